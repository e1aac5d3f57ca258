/*
 * Tests the scaling helpers directly, with no ScaleManager. doScaleIcon resizes an icon by a
 * percentage, and a rejectable icon or a scale of 100 returns the icon unchanged. scaleLayout
 * builds a rescaled BorderLayout or GridBagLayout that still places the same components.
 * ComponentAdoption links children to an adopting component, releases them all on disconnect and
 * refuses an adoption loop. Painted results are checked pixel by pixel on ARGB images, where
 * untouched pixels read 0.
 */
package so.swing.scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.lang.ref.WeakReference;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Test;

/**
 * IconScale, LayoutScale and ComponentAdoption, the parts ScaleManager scales with.
 */
public class ScaleToolsTest {

	@Test
	public void doScaleIconGivesTheScaledSize() {
		ImageIcon image = new ImageIcon(new BufferedImage(16, 10, BufferedImage.TYPE_INT_ARGB));
		// A scale of 200 doubles both sides, so the 16x10 image becomes 32x20.
		Icon scaled = IconScale.doScaleIcon(image, 200);
		assertEquals(32, scaled.getIconWidth());
		assertEquals(20, scaled.getIconHeight());
		// At 50 the 10x5 icon gives 5 and 2.5, and the asserted height shows the half pixel is
		// dropped.
		Icon half = IconScale.doScaleIcon(new PlainIcon(), 50);
		assertEquals(5, half.getIconWidth());
		assertEquals(2, half.getIconHeight());
		BufferedImage painted = new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB);
		Graphics g = painted.getGraphics();
		// At 300 the icon is 30x15 at the origin, so (29,14) is its last pixel, while (31,10) lies
		// past its width and (10,16) below its height.
		IconScale.doScaleIcon(new PlainIcon(), 300).paintIcon(null, g, 0, 0);
		g.dispose();
		assertEquals(0xFF00FF00, painted.getRGB(29, 14));
		assertEquals(0, painted.getRGB(31, 10));
		assertEquals(0, painted.getRGB(10, 16));
	}

	@Test
	public void flippedIconPaintsWholeAndDisabledIconLeavesTheOriginalAlone() {
		BufferedImage red = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
		Graphics g = red.getGraphics();
		g.setColor(java.awt.Color.RED);
		g.fillRect(0, 0, 10, 10);
		// Scaling a 10x10 image icon by 150 both ways yields a ZoomImageIcon of 15x15, which the
		// cast relies on.
		IconScale.ZoomImageIcon zoom = (IconScale.ZoomImageIcon) IconScale.doScaleImageIcon(new ImageIcon(red), 150, 150);
		Icon disabled = zoom.getDisabledIcn();
		BufferedImage painted = new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB);
		g = painted.getGraphics();
		zoom.paintIcon(null, g, 0, 0);
		// The disabled copy is drawn at x 20. Its pixel reads gray while the zoomed icon's pixel
		// at (5,5) stays fully red, so producing it did not alter the source image.
		disabled.paintIcon(null, g, 20, 0);
		// This form takes separate width and height percentages and three flags; at 200 the icon
		// is 20x10 drawn at y 20, and (10,25) in its middle must be green.
		IconScale.doScaleIcon(new PlainIcon(), 200, 200, false, false, true).paintIcon(null, g, 0, 20);
		g.dispose();
		assertEquals(0xFFFF0000, painted.getRGB(5, 5));
		assertEquals(0xFF8C8C8C, painted.getRGB(25, 5));
		assertEquals(0xFF00FF00, painted.getRGB(10, 25));
	}

	@Test
	public void doScaleIconLeavesRejectableAndFullSizeIconsAlone() {
		Icon rejectable = new RejectableIcon();
		// The ScaleRejectable marker makes doScaleIcon hand back the same instance even at 300.
		assertSame(rejectable, IconScale.doScaleIcon(rejectable, 300));
		Icon plain = new PlainIcon();
		// At 100 there is nothing to change, so the same instance comes back.
		assertSame(plain, IconScale.doScaleIcon(plain, 100));
	}

	@Test
	public void scaleLayoutScalesBorderGapsAndGridBagInsets() {
		JPanel panel = new JPanel(new BorderLayout(4, 6));
		JLabel north = new JLabel("n"), center = new JLabel("c");
		panel.add(north, BorderLayout.NORTH);
		panel.add(center, BorderLayout.CENTER);
		// At 150, gaps 4 and 6 become 6 and 9; the components added under the old layout must
		// still be found in their regions.
		BorderLayout border = (BorderLayout) LayoutScale.scaleLayout(panel, panel.getLayout(), 150);
		assertEquals(6, border.getHgap());
		assertEquals(9, border.getVgap());
		assertSame(north, border.getLayoutComponent(BorderLayout.NORTH));
		assertSame(center, border.getLayoutComponent(BorderLayout.CENTER));
		// At 100 the current layout object itself is returned.
		assertSame(panel.getLayout(), LayoutScale.scaleLayout(panel, panel.getLayout(), 100));

		GridBagLayout gridBag = new GridBagLayout();
		JPanel grid = new JPanel(gridBag);
		GridBagConstraints gc = new GridBagConstraints();
		gc.insets = new Insets(2, 4, 6, 8);
		gc.ipadx = 10;
		grid.add(north, gc);
		// At 200 every inset and ipadx doubles in the returned layout, while the original keeps
		// its values.
		GridBagLayout scaled = (GridBagLayout) LayoutScale.scaleLayout(grid, gridBag, 200);
		assertEquals(new Insets(4, 8, 12, 16), scaled.getConstraints(north).insets);
		assertEquals(20, scaled.getConstraints(north).ipadx);
		assertEquals(new Insets(2, 4, 6, 8), gridBag.getConstraints(north).insets);
	}

	@Test
	public void disconnectComponentReleasesEveryAdoptedChild() {
		JPanel adopter = new JPanel();
		Component[] children = { new JLabel("1"), new JLabel("2"), new JLabel("3"), new JLabel("4") };
		for (Component c : children) {
			// Each of the four labels gets the same adopter.
			ComponentAdoption.adopt(adopter, c);
		}
		assertSame(adopter, ComponentAdoption.getFather(children[2]));
		// One disconnect must clear the father of every child and drop the adopter's child list to
		// null.
		ComponentAdoption.disconnectComponent(adopter);
		for (Component c : children) {
			assertNull(ComponentAdoption.getFather(c));
		}
		assertNull(ComponentAdoption.getAdoptedChildren(adopter));
	}

	@Test(timeout = 30000)
	public void childWithARealParentIsAdoptedAgainOnceItsAdoptorIsCollected() {
		JPanel parent = new JPanel(), adopter = new JPanel(), next = new JPanel();
		JLabel child = new JLabel("c");
		parent.add(child);
		// The adoption must not keep the adopter reachable, or the loop below would spin until the
		// 30 s timeout.
		ComponentAdoption.adopt(adopter, child);
		WeakReference<JPanel> gone = new WeakReference<JPanel>(adopter);
		adopter = null;
		while (gone.get() != null) {
			System.gc();
		}
		// Once the adopter is collected, the child, which still has its real parent, can be
		// adopted by another component.
		ComponentAdoption.adopt(next, child);
		assertSame(next, ComponentAdoption.getFather(child));
	}

	@Test(expected = InternalError.class)
	public void adoptRefusesALoop() {
		JPanel parent = new JPanel(), child = new JPanel();
		ComponentAdoption.adopt(parent, child);
		// The child already has parent as its adopter, so making parent its child would close a
		// loop, which must throw InternalError.
		ComponentAdoption.adopt(child, parent);
	}

	/** A 10x5 green square drawn in code. */
	static class PlainIcon implements Icon {
		public void paintIcon(Component c, Graphics g, int x, int y) {
			g.setColor(java.awt.Color.GREEN);
			g.fillRect(x, y, getIconWidth(), getIconHeight());
		}

		public int getIconWidth() {
			return 10;
		}

		public int getIconHeight() {
			return 5;
		}
	}

	/**
	 * Only the ScaleRejectable marker differs from PlainIcon, so size and painting stay 10x5
	 * green.
	 */
	static class RejectableIcon extends PlainIcon implements ScaleRejectable {
	}
}
