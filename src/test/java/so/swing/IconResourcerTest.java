/*
 * These tests write small PNG files under the compiled test-class folder, load them through
 * IconResourcer by classpath-relative names, and delete them afterwards. They check the loaded
 * size and painted colour, that a repeated request returns the same instance, that the default
 * icon or a given fallback is used for missing images, that property icons work, and that icons
 * scale. System properties, property icons and the animated-icon flag are static state, so each
 * test restores what it changed in a finally block.
 */
package so.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.junit.Test;

/**
 * IconResourcer loads images from the caller's classpath, falls back to the default icon and
 * scales icons.
 */
public class IconResourcerTest {

	@Test(timeout = 20000)
	public void getIconLoadsAnImageNextToTheCallingClass() throws Exception {
		// The image must sit next to this compiled class, so its folder is found from the class
		// resource. new File(URI) accepts only file: URIs, so this needs the test classes as plain
		// files, not inside a jar.
		URL here = IconResourcerTest.class.getResource("IconResourcerTest.class");
		File dir = new File(new File(here.toURI()).getParentFile(), "img");
		dir.mkdirs();
		File file = new File(dir, "i12-probe.png");
		// The whole 6 x 4 image has one colour, so any pixel read back after painting, such as (3,
		// 2), must be 0xCC2211.
		BufferedImage image = new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 6; x++) {
			for (int y = 0; y < 4; y++) {
				image.setRGB(x, y, 0xCC2211);
			}
		}
		ImageIO.write(image, "png", file);
		try {
			ImageIcon icon = IconResourcer.getIcon("img/i12-probe.png");
			assertEquals(6, icon.getIconWidth());
			assertEquals(4, icon.getIconHeight());
			BufferedImage painted = new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB);
			icon.paintIcon(null, painted.getGraphics(), 0, 0);
			// getRGB returns ARGB with the alpha byte set, so the mask keeps only the 24 colour
			// bits to compare with 0xCC2211.
			assertEquals(0xCC2211, painted.getRGB(3, 2) & 0xFFFFFF);
			// A second request for the same name must return the identical object, which shows the
			// loaded icon is cached.
			assertSame(icon, IconResourcer.getIcon("img/i12-probe.png"));
		} finally {
			file.delete();
		}
	}

	@Test(timeout = 20000)
	public void propertyInThePathIsExpandedAndTheClientImageFolderOverrides() throws Exception {
		// Resource "/" is the classpath root folder. The test's own copy is 6 wide and the copy
		// under clientimg is 3 wide, so a width of 3 shows the client folder took precedence.
		File root = new File(IconResourcerTest.class.getResource("/").toURI());
		File own = new File(root, "so/swing/img/i15-probe.png");
		File client = new File(root, "clientimg/so/swing/img/i15-probe.png");
		own.getParentFile().mkdirs();
		client.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", own);
		ImageIO.write(new BufferedImage(3, 3, BufferedImage.TYPE_INT_RGB), "png", client);
		// "{$i15.name}" is replaced by the value of system property i15.name, so "img/{$i15.name}"
		// resolves to "img/i15-probe.png".
		System.setProperty("i15.name", "i15-probe.png");
		System.setProperty("i26.dir", "img");
		try {
			assertEquals(3, IconResourcer.getIcon("img/{$i15.name}").getIconWidth());
			// a property at the start of the path
			assertEquals(3, IconResourcer.getIcon("{$i26.dir}/i15-probe.png").getIconWidth());
		} finally {
			own.delete();
			client.delete();
			System.clearProperty("i15.name");
			System.clearProperty("i26.dir");
		}
	}

	@Test(timeout = 20000)
	public void missingNameGivesTheDefaultIcon() throws Exception {
		// The default icon is loaded first so that later fallbacks can be compared with it by
		// identity.
		ImageIcon defaultIcon = IconResourcer.getIcon(IconResourcer.DEFAULT_ICON);
		assertNotNull(defaultIcon);
		assertTrue(defaultIcon.getIconWidth() > 0);
		assertSame(defaultIcon, IconResourcer.getIcon("img/i12-no-such-image.png"));
		ImageIcon fallback = new ImageIcon(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB));
		// When a fallback is passed explicitly, a missing name returns that object instead of the
		// default icon.
		assertSame(fallback, IconResourcer.getIcon("img/i12-no-such-image.png", fallback));
		// With animated icons turned off, a URL to a file that does not exist also yields the
		// default icon. The flag is static, so it is turned back on in finally.
		IconResourcer.setAnimatedIconsEnabled(false);
		try {
			assertSame(defaultIcon, IconResourcer.getIcon(new File("i26-no-such-image.png").toURI().toURL()));
		} finally {
			IconResourcer.setAnimatedIconsEnabled(true);
		}
	}

	@Test
	public void propertyIconComesBackForItsBracedName() {
		ImageIcon icon = new ImageIcon(new BufferedImage(3, 3, BufferedImage.TYPE_INT_RGB));
		// A braced name registered with setPropertyIcon returns that icon. Setting it to null
		// removes it, and the name then falls back to the default icon, as checked below.
		IconResourcer.setPropertyIcon("{i12.logo}", icon);
		try {
			assertSame(icon, IconResourcer.getIcon("{i12.logo}"));
		} finally {
			IconResourcer.setPropertyIcon("{i12.logo}", null);
		}
		assertSame(IconResourcer.getIcon(IconResourcer.DEFAULT_ICON), IconResourcer.getIcon("{i12.logo}"));
	}

	@Test
	public void getScaledIconGivesTheAskedSize() {
		ImageIcon icon = new ImageIcon(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB));
		// getScaledIcon sets width and height independently, so 40 x 20 becomes 20 x 30.
		// getScaledIconHeight keeps the ratio: height 10 is half of 20, so the width halves from
		// 40 to 20.
		ImageIcon scaled = IconResourcer.getScaledIcon(icon, 20, 30);
		assertEquals(20, scaled.getIconWidth());
		assertEquals(30, scaled.getIconHeight());
		ImageIcon byHeight = IconResourcer.getScaledIconHeight(icon, 10);
		assertEquals(20, byHeight.getIconWidth());
		assertEquals(10, byHeight.getIconHeight());
	}
}
