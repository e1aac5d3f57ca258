/*
 * Adds KTransparencychooserPanel to a JColorChooser and checks that the alpha value stays in step
 * across the chooser, the slider and the text field. It also checks the grid and centring layouts
 * by their exact preferred sizes and child bounds.
 */
package so.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.junit.Test;

/**
 * The transparency panel in a JColorChooser, and the layouts it is built with.
 */
public class KTransparencychooserPanelTest {

	@Test(timeout = 20000)
	public void alphaFollowsChooserAndField() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JColorChooser chooser = new JColorChooser(new Color(10, 20, 30));
				KTransparencychooserPanel panel = new KTransparencychooserPanel();
				// Once added, the panel is expected to track the chooser: a colour set on the
				// chooser shows up in the slider and the field.
				chooser.addChooserPanel(panel);

				chooser.setColor(new Color(10, 20, 30, 77));
				assertColor(chooser.getColor(), 77);
				assertEquals(77, panel.alphaSlider.getValue());
				assertEquals("77", panel.alphaField.getText());

				panel.alphaField.selectAll();
				// replaceSelection edits the field's document directly. The chooser's colour and
				// the slider follow at once, without any Enter.
				panel.alphaField.replaceSelection("128");
				assertColor(chooser.getColor(), 128);
				assertEquals(128, panel.alphaSlider.getValue());

				// An empty field is expected to mean alpha 0.
				panel.alphaField.setText("");
				assertColor(chooser.getColor(), 0);
			}
		});
	}

	private static void assertColor(Color color, int alpha) {
		assertEquals(alpha, color.getAlpha());
		// Masking with 0xFFFFFF drops the alpha byte, so only red, green and blue are compared.
		// This shows that editing alpha keeps 10, 20, 30.
		assertEquals(new Color(10, 20, 30).getRGB() & 0xFFFFFF, color.getRGB() & 0xFFFFFF);
	}

	@Test
	public void smartGridSizesRowsAndColumnsByTheirLargestChild() {
		// Two rows and 0, with four children added, make a 2 by 2 grid, as the comment below works
		// out.
		JPanel grid = new JPanel(new KSmartGridLayout(2, 0));
		grid.setBorder(new EmptyBorder(1, 2, 3, 4));
		int[][] sizes = { { 10, 5 }, { 30, 7 }, { 20, 9 }, { 15, 11 } };
		for (int[] s : sizes) {
			JLabel l = new JLabel();
			l.setPreferredSize(new Dimension(s[0], s[1]));
			grid.add(l);
		}
		// columns: max(10, 20) and max(30, 15); rows: max(5, 7) and max(9, 11)
		assertEquals(new Dimension(20 + 30 + 6, 7 + 11 + 4), grid.getPreferredSize());
		grid.setSize(grid.getPreferredSize());
		grid.doLayout();
		// Child 3 (15 by 11) is in row 1, column 1. Its x is the left inset 2 plus column 0's
		// width 20, giving 22. Its y is the top inset 1 plus row 0's height 7, giving 8. It is
		// stretched to its cell, 30 by 11.
		assertEquals(new java.awt.Rectangle(22, 8, 30, 11), grid.getComponent(3).getBounds());
	}

	@Test
	public void centerLayoutCentresAtPreferredSize() {
		JPanel holder = new JPanel(new KCenterLayout());
		JLabel l = new JLabel();
		l.setPreferredSize(new Dimension(20, 10));
		holder.add(l);
		assertEquals(new Dimension(20, 10), holder.getPreferredSize());
		holder.setSize(100, 50);
		holder.doLayout();
		// Centring gives x = (100 - 20) / 2 = 40 and y = (50 - 10) / 2 = 20.
		assertEquals(new java.awt.Rectangle(40, 20, 20, 10), l.getBounds());
		holder.setSize(10, 50);
		holder.doLayout();
		// When the holder is narrower than the child's preferred width, the child is expected to
		// shrink to fit and not overflow.
		assertTrue(l.getWidth() <= 10);
	}
}
