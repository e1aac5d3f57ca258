package so.swing;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import so.swing.graphchart.ChartPoint;
import so.swing.graphchart.ChartPointBasic;
import so.swing.graphchart.ChartPointMultiple;

public class KChartTest {

    private JFrame frame;

    @After
    public void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                if (frame != null)
                    frame.dispose();
            }
        });
    }

    private static String clickAndReadInfo(final KChart chart, final int x, final int y) throws Exception {
        final String[] info = new String[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                                                   0, x, y, 1, false));
                try {
                    Field f = KChart.class.getDeclaredField("info");
                    f.setAccessible(true);
                    info[0] = (String) f.get(chart);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return info[0];
    }

    @Test(timeout = 20000)
    public void clickOnABarShowsThatPointsInfo() throws Exception {
        final KChart chart = new KChart(new Dimension(600, 400), KChart.SORT | KChart.BOTH_SIDES);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame = new JFrame("KChartTest");
                frame.getContentPane().setLayout(null);
                frame.getContentPane().add(chart);
                frame.getContentPane().setPreferredSize(new Dimension(600, 400));
                frame.pack();
                frame.setVisible(true);
            }
        });

        Vector data = new Vector();
        int[][] values = {{40, 50}, {90, 100}, {60, 70}};
        for (int i = 0; i < values.length; i++) {
            ChartPoint p = new ChartPointMultiple("m" + i);
            p.add(values[i][0]);
            p.add(values[i][1]);
            data.add(p);
        }
        ChartPoint basic = new ChartPointBasic("b");
        basic.add(80);
        data.add(basic);
        chart.setData(data);

        // The animator thread lays the bars out.
        long end = System.currentTimeMillis() + 10000;
        for (Object o : data) {
            while (((ChartPoint) o).getRectangle() == null && System.currentTimeMillis() < end)
                Thread.sleep(20);
        }

        for (int i = 0; i < data.size(); i++) {
            ChartPoint p = (ChartPoint) data.get(i);
            Rectangle r = p.getRectangle();
            // The second frame is the taller one, so the bottom of the bar is hit in both frames.
            String info = clickAndReadInfo(chart, r.x + r.width / 2, r.y + r.height - 10);
            assertEquals(i < values.length ? "m" + i + ", " + values[i][0] : "b, 80", info);
        }
        assertEquals("", clickAndReadInfo(chart, 300, 5));
    }
}
