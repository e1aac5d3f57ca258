/*
 * These tests drive KImageViewer through its action commands, synthetic mouse events and buttons
 * found by tooltip, all on the event thread through EdtTask.runAndWait. Every image is a 200 x 100
 * PNG in a temporary folder, red on the left half and blue on the right, so the colour at a known
 * point reveals rotation, cropping or colour changes. Results are read back by decoding grabPNG
 * output. Action listeners count the viewer's notifications. The dialog test opens its viewer with
 * invokeLater and polls the windows from the test thread.
 */
package so.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import so.swing.filelist.EdtTask;

public class KImageViewerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private JFrame frame;

	@After
	public void disposeFrame() throws Exception {
		// The dialog test sets JDialog's static decoration default to true, so it is reset here
		// for the tests that follow.
		JDialog.setDefaultLookAndFeelDecorated(false);
		EdtTask.runAndWait(new EdtTask() {
			public void run() {
				if (frame != null) {
					frame.dispose();
				}
			}
		});
	}

	/** 200 x 100 image file, red on the left half and blue on the right half. */
	private File imageFile() throws Exception {
		BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 100, 100);
		g.setColor(Color.blue);
		g.fillRect(100, 0, 100, 100);
		g.dispose();
		// The nanoTime suffix keeps file names distinct if a test creates more than one.
		File f = tmp.newFile("img" + System.nanoTime() + ".png");
		ImageIO.write(img, "png", f);
		return f;
	}

	private static BufferedImage grab(KImageViewer viewer) throws Exception {
		// grabPNG returns PNG bytes; decoding them lets the tests check the width, height and
		// single pixels of what the viewer holds.
		return ImageIO.read(new ByteArrayInputStream(viewer.grabPNG()));
	}

	private static void command(KImageViewer viewer, String command) {
		// The command string goes straight to actionPerformed, so it must match the viewer's
		// command text exactly.
		viewer.actionPerformed(new ActionEvent(viewer, ActionEvent.ACTION_PERFORMED, command));
	}

	/**
	 * This returns the first KButton whose tooltip equals the text, or null when there is none.
	 */
	private static KButton button(Component c, String toolTip) {
		return (KButton) ComponentSearch.find(c, b -> b instanceof KButton
				&& toolTip.equals(((KButton) b).getToolTipText()));
	}

	private static KImageViewer viewerIn(Container c) {
		return (KImageViewer) ComponentSearch.find(c, v -> v instanceof KImageViewer);
	}

	/**
	 * The frame is stored in the field so that disposeFrame closes it after the test.
	 */
	private void show(final Component content) throws Exception {
		EdtTask.runAndWait(new EdtTask() {
			public void run() {
				frame = new JFrame();
				frame.getContentPane().add(content);
				frame.pack();
				frame.setVisible(true);
			}
		});
	}

	@Test(timeout = 30000)
	public void openZoomUndoSaveAndGrab() throws Exception {
		final File file = imageFile();
		final KImageViewer viewer = new KImageViewer();
		final AtomicInteger saved = new AtomicInteger();
		viewer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saved.incrementAndGet();
			}
		});

		EdtTask.runAndWait(new EdtTask() {
			public void run() throws Exception {
				viewer.openFile(file);
				// Opening a file already sends one notification. Zoom-and-save sends a second and
				// Undo a third.
				assertEquals(1, saved.get());
				command(viewer, "Zoom in, and Save");
				// Zooming in scales the width from 200 to 260, a factor of 1.3.
				assertEquals(260, viewer.getImage().getWidth(null));
				assertEquals(2, saved.get());
				command(viewer, "Undo");
				assertEquals(3, saved.get());
				BufferedImage png = grab(viewer);
				assertEquals(200, png.getWidth());
				assertEquals(100, png.getHeight());
				// (10, 50) lies in the red left half, which confirms that Undo restored the
				// original image.
				assertEquals(Color.red.getRGB(), png.getRGB(10, 50));
				// Saving into a folder that does not exist fails.
				String missing = new File(tmp.getRoot(), "no-such-folder/img").getPath();
				// Both save methods report failure by returning false instead of throwing.
				assertFalse(KImageViewer.saveAsPNG(viewer.getImage(), missing + ".png"));
				assertFalse(KImageViewer.saveAsJPEG(viewer.getImage(), missing + ".jpg"));
			}
		});
	}

	@Test(timeout = 30000)
	public void cropKeepsTheSelectionInsideTheImage() throws Exception {
		final KImageViewer viewer = new KImageViewer();
		final File file = imageFile();
		EdtTask.runAndWait(new EdtTask() {
			public void run() throws Exception {
				viewer.openFile(file);
				// Mouse events go to the inner ComponentImage, and their coordinates are relative
				// to it.
				Component image = ComponentSearch.find(viewer, c -> c instanceof KImageViewer.ComponentImage);
				// Shift-drag from (150, 50) to beyond the bottom right corner of the 200 x 100 image.
				image.dispatchEvent(new MouseEvent(image, MouseEvent.MOUSE_PRESSED, 0, InputEvent.SHIFT_DOWN_MASK, 150, 50, 1, false));
				image.dispatchEvent(new MouseEvent(image, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.SHIFT_DOWN_MASK, 260, 130, 0, false));
				// The selection is clamped to the image, so x runs from 150 to 200 and y from 50
				// to 100. That gives a 50 x 50 crop taken entirely from the blue right half.
				command(viewer, "Crop selection");
				BufferedImage png = grab(viewer);
				assertEquals(50, png.getWidth());
				assertEquals(50, png.getHeight());
				assertEquals(Color.blue.getRGB(), png.getRGB(25, 25));

				// A selection without width leaves the image as it is.
				image.dispatchEvent(new MouseEvent(image, MouseEvent.MOUSE_PRESSED, 0, InputEvent.SHIFT_DOWN_MASK, 10, 10, 1, false));
				// Press and drag both at x = 10 give a selection of zero width, so the crop leaves
				// the 50-wide image unchanged.
				image.dispatchEvent(new MouseEvent(image, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.SHIFT_DOWN_MASK, 10, 40, 0, false));
				command(viewer, "Crop selection");
				assertEquals(50, viewer.getImage().getWidth(null));
			}
		});
	}

	@Test(timeout = 30000)
	public void alternationMagentaXorsWithMagenta() throws Exception {
		final KImageViewer viewer = new KImageViewer();
		final File file = imageFile();
		EdtTask.runAndWait(new EdtTask() {
			public void run() throws Exception {
				viewer.openFile(file);
				// This XORs the colour with magenta 0xFF00FF: red 0xFF0000 becomes 0x0000FF and
				// blue 0x0000FF becomes 0xFF0000.
				command(viewer, "Alternation Magenta");
				BufferedImage png = grab(viewer);
				// red ^ magenta is blue, blue ^ magenta is red
				assertEquals(Color.blue.getRGB(), png.getRGB(10, 50));
				assertEquals(Color.red.getRGB(), png.getRGB(190, 50));
			}
		});
	}

	@Test(timeout = 30000)
	public void viewerDialogRotatesAndSavesToItsParent() throws Exception {
		final File file = imageFile();
		final KImageViewer parent = new KImageViewer(KImageViewer.INFO_PANEL | KImageViewer.SCROLL_BARS | KImageViewer.VIEWER);
		final AtomicInteger saved = new AtomicInteger();
		show(parent);
		EdtTask.runAndWait(new EdtTask() {
			public void run() {
				parent.openFile(file);
				parent.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						saved.incrementAndGet();
					}
				});
			}
		});

		// The dialog leaves the decoration default of JDialog as it found it.
		JDialog.setDefaultLookAndFeelDecorated(true);
		final AtomicBoolean closed = new AtomicBoolean();
		// The command does not return until the dialog closes, since closed is checked only after
		// Exit is pressed. It is therefore posted with invokeLater, and the test thread looks for
		// the dialog instead of waiting on it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				command(parent, "Image viewer");
				closed.set(true);
			}
		});
		JDialog dialog = null;
		// The test polls up to 100 times at 100 ms for a showing JDialog that contains a
		// KImageViewer.
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && viewerIn((JDialog) w) != null) {
					dialog = (JDialog) w;
				}
			}
		}
		assertNotNull(dialog);
		// The dialog holds a separate viewer, so its edits reach the parent only through Save;
		// until then the parent stays 200 wide.
		final KImageViewer child = viewerIn(dialog);

		EdtTask.runAndWait(new EdtTask() {
			public void run() throws Exception {
				command(child, "Rotate right");
				// Rotating the 200 x 100 image right gives 100 x 200, with the red left half at
				// the top: (50, 5) is red and (50, 195) is blue.
				BufferedImage png = grab(child);
				assertEquals(100, png.getWidth());
				assertEquals(200, png.getHeight());
				// The left (red) half turns to the top, and nothing is cut off.
				assertEquals(Color.red.getRGB(), png.getRGB(50, 5));
				assertEquals(Color.blue.getRGB(), png.getRGB(50, 195));
				assertEquals(200, parent.getImage().getWidth(null));

				// Save copies the rotated image into the parent. The parent's listener, added
				// after openFile, counts only this one notification.
				button(child, "Save image").doClick();
				assertEquals(100, parent.getImage().getWidth(null));
				assertEquals(200, parent.getImage().getHeight(null));
				assertEquals(1, saved.get());

				// Exit closes the dialog, which lets the posted command return and set closed.
				button(child, "Exit viewer").doClick();
			}
		});
		for (int i = 0; i < 100 && !closed.get(); i++) {
			Thread.sleep(50);
		}
		assertTrue(closed.get());
		assertTrue(JDialog.isDefaultLookAndFeelDecorated());
	}

	@Test(timeout = 30000)
	public void embeddedViewerWithoutALabelSavesOnce() throws Exception {
		final File file = imageFile();
		// With INFO_PANEL | ELF_USE and no label, the Save button sends exactly one notification
		// and leaves the image size unchanged.
		final KImageViewer viewer = new KImageViewer(KImageViewer.INFO_PANEL | KImageViewer.ELF_USE);
		final AtomicInteger saved = new AtomicInteger();
		viewer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saved.incrementAndGet();
			}
		});
		EdtTask.runAndWait(new EdtTask() {
			public void run() {
				viewer.openFile(file);
				button(viewer, "Save image").doClick();
				assertEquals(1, saved.get());
				assertEquals(200, viewer.getImage().getWidth(null));
			}
		});
	}

	@Test(timeout = 30000)
	public void embeddedViewerInAFramePutsItsImageIntoTheLabel() throws Exception {
		final File file = imageFile();
		final JLabel label = new JLabel();
		// With a label passed in, Save puts the image into the label as its icon, at the full 200
		// x 100 size.
		final KImageViewer viewer = new KImageViewer(label);
		show(viewer);

		EdtTask.runAndWait(new EdtTask() {
			public void run() {
				viewer.openFile(file);
				button(viewer, "Save image").doClick();
				Icon icon = label.getIcon();
				assertEquals(200, icon.getIconWidth());
				assertEquals(100, icon.getIconHeight());
				Image image = viewer.getImage();
				assertEquals(200, image.getWidth(null));
			}
		});
	}
}
