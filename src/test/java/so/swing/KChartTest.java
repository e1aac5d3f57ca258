/*
 * These tests cover KChart, whose bars are laid out and animated on an animator thread of its own.
 * One test shows the chart in a frame, waits until each point has a rectangle, clicks inside each
 * bar and reads the private info field. The others check setData before the chart has bounds, and
 * that a second setData leaves only one thread building frames. Swing work runs on the event
 * thread through invokeAndWait, and any frame is disposed after each test.
 */
package so.swing;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import so.swing.graphchart.ChartPoint;
import so.swing.graphchart.ChartPointBasic;
import so.swing.graphchart.ChartPointGrowing;
import so.swing.graphchart.ChartPointMultiple;
import so.swing.graphchart.Composition;

public class KChartTest {

    private JFrame frame;

    @After
    public void tearDown() throws Exception {
        // Tests that never show a window leave frame null, so the null check is needed before
        // dispose.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                if (frame != null)
                    frame.dispose();
            }
        });
    }

    /**
     * The click and the read of "info" happen in one event-thread task, so the value read is the
     * one this click left, with no other event in between. Reading by reflection depends on the
     * private field keeping the name "info".
     */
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
                // With a null layout the content pane does not resize the chart, so it keeps the
                // bounds it already has.
                frame.getContentPane().setLayout(null);
                frame.getContentPane().add(chart);
                frame.getContentPane().setPreferredSize(new Dimension(600, 400));
                frame.pack();
                frame.setVisible(true);
            }
        });

        Vector data = new Vector();
        // There are three multiple points with two values each, plus one basic point holding 80.
        // The info expected for a click is the name and the first value, for example "m1, 90" for
        // the second point.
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
        // All points share one 10-second deadline. A point still without a rectangle when it
        // passes makes the later r.x dereference throw.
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
        // The test expects no bar at (300, 5), so a click there must leave info empty.
        assertEquals("", clickAndReadInfo(chart, 300, 5));
    }

    /**
     * Each call gives one growing point with the single value 10. The slides count sets how long
     * the animation runs: 1 ends it quickly, while 10000000 keeps it running for the whole test.
     */
    private static Vector growing(String name, int slides) {
        ChartPoint p = new ChartPointGrowing(name, slides);
        p.add(10);
        Vector v = new Vector();
        v.add(p);
        return v;
    }

    /** setData before the chart has bounds throws nothing, with either constructor. */
    @Test
    public void setDataBeforeBounds() {
        // Neither chart is added to a container, so both constructors are exercised with no bounds
        // set.
        new KChart(KChart.SORT).setData(growing("a", 1));
        new KChart().setData(growing("b", 1));
    }

    /** A second setData stops the running animation, so only its own animator builds frames. */
    @Test(timeout = 20000)
    public void setDataDuringAnAnimationLeavesOneAnimator() throws Exception {
        // Animator threads add to these collections while the test thread reads them, hence the
        // synchronized and atomic wrappers.
        final Set<Thread> builders = Collections.synchronizedSet(new HashSet<Thread>());
        final AtomicInteger frames = new AtomicInteger();
        final List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());
        // Each frame an animator builds passes through setComposition, which records the calling
        // thread and counts the frame.
        KChart chart = new KChart(new Dimension(600, 400)) {
            public synchronized void setComposition(Composition c) {
                super.setComposition(c);
                builders.add(Thread.currentThread());
                frames.incrementAndGet();
            }
        };
        // Exceptions on animator threads would not fail the test by themselves, so a default
        // handler collects them. The previous handler is restored in finally.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                errors.add(e);
            }
        });
        try {
            chart.setData(growing("a", 10000000));
            // Waiting for 100 frames makes sure the first animation is running when the second
            // setData arrives.
            while (frames.get() < 100)
                Thread.sleep(5);
            chart.setData(growing("b", 10000000));
            // Threads are recorded afresh from here. If the old animator kept building frames, it
            // would add a second thread to the set.
            builders.clear();
            int seen = frames.get();
            // The test waits for 1000 more frames or the first error. Only the 20-second test
            // timeout bounds this loop.
            while (frames.get() < seen + 1000 && errors.isEmpty())
                Thread.sleep(5);
            assertEquals("[]", errors.toString());
            assertEquals(1, builders.size());
        } finally {
            // One frame ends the animation.
            chart.setData(growing("c", 1));
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
