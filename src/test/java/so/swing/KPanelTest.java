/*
 * Paints KPanel into offscreen images and reads single pixels back, to check tiling, stretching,
 * centring, the colour filter and docked icons. It also checks that KTitleStripe lays out its
 * label and that KPanelProxy forwards settings to the panel attached to it. The square helper
 * builds solid icons so that any pixel shows which image covered it. The painted helper renders at
 * the panel's current size, so each test sizes the panel before painting it.
 */
package so.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.junit.Test;

/**
 * KPanel paints its background image, KTitleStripe shows its label and KPanelProxy hands its
 * settings to the attached panel.
 */
public class KPanelTest {

	/**
	 * Builds a size-by-size image filled with one colour, so a pixel read back from a painting is
	 * either that colour or something else covered it.
	 */
	private static ImageIcon square(int size, Color color) {
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, size, size);
		g.dispose();
		return new ImageIcon(image);
	}

	/** The panel painted at its size. */
	private static BufferedImage painted(KPanel panel) {
		// BufferedImage rejects a width or height of zero, so the panel must have a size before
		// this is called. TYPE_INT_RGB has no alpha, so getRGB can be compared directly with
		// opaque Color values.
		BufferedImage out = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		panel.paint(g);
		g.dispose();
		return out;
	}

	@Test
	public void tiledBackgroundCoversThePanel() {
		KPanel panel = new KPanel();
		panel.setBackground(Color.WHITE);
		panel.setBackgroundImage(square(4, Color.RED));
		// The one-argument setter picks TILE, as this assertion requires.
		assertEquals(KPanel.TILE, panel.getBackgroundImageType());
		panel.setSize(21, 13);
		BufferedImage out = painted(panel);
		// 21 by 13 is not a multiple of the 4-pixel tile, so these two corners check the first
		// tile and a partly drawn last tile: column 20 is 5 times 4 and row 12 is 3 times 4.
		assertEquals(Color.RED.getRGB(), out.getRGB(0, 0));
		assertEquals(Color.RED.getRGB(), out.getRGB(20, 12));

		// new Color(0, 0, 255) has the same RGB as Color.BLUE, so at the centre the filter is
		// expected to fully hide the red tiles.
		panel.setBackgroundFilter(new Color(0, 0, 255));
		assertEquals(Color.BLUE.getRGB(), painted(panel).getRGB(10, 6));
	}

	@Test
	public void filterAndDockedIconsShowWithoutAnIcon() {
		KPanel panel = new KPanel();
		panel.setBackground(Color.WHITE);
		panel.setBackgroundFilter(Color.BLUE);
		// No background image is set, yet both the filter and a 5-pixel docked icon at the
		// north-west corner are expected to paint.
		panel.setDockedIconAt(square(5, Color.RED), KPanel.DOCK_NORTH_WEST);
		panel.setSize(20, 20);
		BufferedImage out = painted(panel);
		assertEquals(Color.BLUE.getRGB(), out.getRGB(10, 10));
		assertEquals(Color.RED.getRGB(), out.getRGB(2, 2));
	}

	@Test
	public void stretchedImageFollowsANewIcon() {
		KPanel panel = new KPanel();
		panel.setSize(20, 20);
		panel.setBackgroundImage(square(4, Color.RED), KPanel.STRETCH);
		// Paints once in red so that any stretched copy gets built, then swaps the icon. Green at
		// the centre shows that the copy follows the new icon.
		painted(panel);
		panel.setBackgroundImage(square(4, Color.GREEN), KPanel.STRETCH);
		assertEquals(Color.GREEN.getRGB(), painted(panel).getRGB(10, 10));
	}

	@Test(timeout = 10000)
	public void tilingAnImageThatFailedToLoadEnds() {
		KPanel panel = new KPanel();
		// A zero-length byte array gives an ImageIcon that failed to load. The timeout turns a
		// tiling loop that never advances into a failure.
		panel.setBackgroundImage(new ImageIcon(new byte[0]), KPanel.TILE);
		panel.setSize(20, 20);
		painted(panel);
	}

	@Test
	public void backgroundImageRules() {
		KPanel panel = new KPanel();
		// An Icon that is not an ImageIcon. The assertion below expects STRETCH to fall back to
		// CENTER for it.
		Icon plain = new Icon() {
			public void paintIcon(Component c, Graphics g, int x, int y) {
			}

			public int getIconWidth() {
				return 8;
			}

			public int getIconHeight() {
				return 8;
			}
		};
		panel.setBackgroundImage(plain, KPanel.STRETCH);
		assertEquals(KPanel.CENTER, panel.getBackgroundImageType());
		panel.setBackgroundImage(square(10, Color.GREEN), KPanel.NORMAL);
		// With 200 the 10-pixel icon comes back 20 pixels wide, so the argument acts as a
		// percentage.
		panel.scaleChanged(200);
		assertEquals(20, panel.getScaledImage().getIconWidth());
	}

	@Test
	public void centredImageKeepsTheOriginAndPrintShowsDockedIcons() {
		KPanel panel = new KPanel();
		panel.setBackgroundImage(square(10, Color.RED), KPanel.CENTER);
		BufferedImage out = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		// The image is centred in the given area and not in the panel: 100 + 300 / 2 = 250 and 100
		// + 200 / 2 = 200.
		panel.paintComponent(g, 100, 100, 300, 200);
		assertEquals(Color.RED.getRGB(), out.getRGB(250, 200));

		panel.setSize(40, 40);
		panel.setDockedIconAt(square(5, Color.BLUE), KPanel.DOCK_NORTH_WEST);
		// printComponent draws into the same graphics, and the docked icon must appear there too,
		// at the panel's top-left corner.
		panel.printComponent(g);
		g.dispose();
		assertEquals(Color.BLUE.getRGB(), out.getRGB(2, 2));
	}

	@Test
	public void titleStripeShowsItsLabelIndented() {
		JLabel label = new JLabel("Title");
		label.setOpaque(true);
		KTitleStripe stripe = new KTitleStripe(label);
		assertSame(label, stripe.getLabel());
		assertSame(stripe, label.getParent());
		assertFalse(label.isOpaque());
		stripe.setSize(stripe.getPreferredSize().width + 50, stripe.getPreferredSize().height);
		stripe.doLayout();
		// There are 50 spare pixels, and the label still starts 12 pixels in and keeps at least
		// its preferred width.
		assertEquals(12, label.getX());
		assertTrue(label.getWidth() >= label.getPreferredSize().width);
	}

	@Test
	public void proxyPassesItsSettingsToTheAttachedPanel() {
		KPanel target = new KPanel();
		KPanelProxy proxy = new KPanelProxy();
		proxy.setAttachedPanel(target);
		ImageIcon icon = square(5, Color.RED);
		proxy.setBackgroundImage(icon, KPanel.CENTER);
		proxy.setBackgroundFilter(Color.BLUE, false);
		proxy.setOpaque(true);

		assertSame(icon, target.getBackgroundImageIcon());
		assertEquals(KPanel.CENTER, target.getBackgroundImageType());
		assertEquals(Color.BLUE, target.getBackgroundFilter());
		assertFalse(target.getBackgroundFilterFlag());
		assertSame(icon, proxy.getBackgroundImageIcon());
		assertTrue(target.isOpaque());
		// setOpaque goes to the attached panel and leaves the proxy itself non-opaque.
		assertFalse(proxy.isOpaque());

		proxy.setAttachedPanel(null);
		// Once detached, the getters return null, so the proxy reads its values from the attached
		// panel rather than keeping its own copies.
		assertNull(proxy.getBackgroundImageIcon());
		assertNull(proxy.getBackgroundFilter());
	}
}
