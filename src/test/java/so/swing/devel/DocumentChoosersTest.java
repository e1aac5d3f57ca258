/*
 * Drives the DocumentChooser and LibDocumentChooser dialogs end to end on kits made at run time:
 * an SDK folder with a properties file and module folders, or a library folder holding jars of
 * freshly compiled classes. Each test points a chooser at its kit through a user preference. It
 * then starts the chooser's entry point on its own thread and polls on the event thread until the
 * dialog is showing and its background loading is done. Finally it clicks a button and checks
 * either the last printed line or the value the entry point returned. The dialogs share static
 * fields, and the tests run in name order.
 */
package so.swing.devel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.jar.JarOutputStream;
import java.util.prefs.Preferences;
import java.util.zip.ZipEntry;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Runs the two chooser programs on kits made here: an SDK with one module, and a library folder.
 * The first start without an SDK runs first: a loaded SDK stays loaded for the whole program.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DocumentChoosersTest {

	/**
	 * Creates any missing parent folders, writes the text as UTF-8, and returns the file so
	 * compile can take its path.
	 */
	private static File write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	/** Compiles the sources (name, text pairs) into dir. */
	private static void compile(File dir, String... sources) throws Exception {
		File src = Files.createTempDirectory("src").toFile();
		// Sources come in name/text pairs, so there is one path argument per pair after "-d dir".
		// Six strings give three files and five arguments, and the pair at i = 4 goes to args[4].
		String[] args = new String[sources.length / 2 + 2];
		args[0] = "-d";
		args[1] = dir.getPath();
		for (int i = 0; i < sources.length; i += 2) {
			args[i / 2 + 2] = write(new File(src, sources[i]), sources[i + 1]).getPath();
		}
		// Null streams use the process's standard streams, and 0 means success.
		// getSystemJavaCompiler returns null when no compiler is present, so this needs a full
		// JDK.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args));
	}

	/**
	 * An SDK whose module "demo" is found through the given jar key, beside a module "gone" with
	 * no jar.
	 */
	private static File makeSdk(String jarKey) throws Exception {
		// The module "demo" is listed through its mod.demo.dsc entry and given a jar path under
		// the chosen key. The module folder gets a ClientDemo folder and a build.xml.
		File sdk = Files.createTempDirectory("sdk").toFile();
		// two levels of ${} references: jar -> root -> base
		write(new File(sdk, "build/global.properties"), "mod.demo.dsc=Demo\nmod.gone.dsc=Gone\n"
				+ "mod.demo." + jarKey + "=${root}/demo/lib/demo.jar\n"
				+ "root=${base}/modules\nbase=" + sdk.getPath() + "\n");
		File module = new File(sdk, "modules/demo");
		new File(module, "ClientDemo").mkdirs();
		write(new File(module, "build.xml"), "<project/>");
		return sdk;
	}

	private static Object onEdt(final Callable<?> c) throws Exception {
		// A one-element array carries the result out of the anonymous Runnable. Checked exceptions
		// are wrapped because run cannot throw them, and invokeAndWait passes them on inside an
		// InvocationTargetException.
		final Object[] r = new Object[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					r[0] = c.call();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return r[0];
	}

	/** The showing window of the given type, or null; called on the event thread. */
	private static Window showing(Class<?> type) {
		// Window.getWindows also returns windows that are hidden or disposed, so only a showing
		// window of the type counts. This tells a dialog from an earlier test apart from the new
		// one.
		for (Window w : Window.getWindows()) {
			if (type.isInstance(w) && w.isShowing()) {
				return w;
			}
		}
		return null;
	}

	private static JDialog waitForDialog(final Class<?> type) throws Exception {
		// Polls every 50 ms with no limit of its own; the test's timeout is what ends a dialog
		// that never appears.
		while (true) {
			JDialog d = (JDialog)onEdt(new Callable<Object>() {
				public Object call() {
					return showing(type);
				}
			});
			if (d != null) {
				return d;
			}
			Thread.sleep(50);
		}
	}

	/**
	 * Runs a program's main, waits until ready says so, clicks the button and gives the last line
	 * of the output (the lines before it tell of missing button images).
	 */
	private static String run(final Runnable main, Class<?> type, final Callable<Boolean> ready,
			final Callable<Object> button) throws Exception {
		// System.out is swapped for an autoflush stream into a buffer and restored in finally,
		// even when waiting fails.
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			Thread t = new Thread(main);
			t.start();
			waitForDialog(type);
			while (!Boolean.TRUE.equals(onEdt(ready))) {
				Thread.sleep(50);
			}
			onEdt(button);
			// Joining waits until main has returned after the click, so all of its output is in
			// the buffer before it is read.
			t.join();
		} finally {
			System.setOut(out);
		}
		// Only the last line after trimming counts: for "img missing\n/x/MySub.class\n" the result
		// is "/x/MySub.class".
		String[] lines = bytes.toString().trim().split("\n");
		return lines[lines.length - 1];
	}

	/** The number of listeners on the static components the dialogs share. */
	private static int sharedListeners() {
		// These fields are static, so every dialog instance adds to the same components.
		return DocumentChooser.jTextField1.getActionListeners().length
				+ DocumentChooser.jComboBox1.getActionListeners().length
				+ DocumentChooser.jComboBox1.getFocusListeners().length;
	}

	@Test(timeout = 60000)
	public void chooserDialogsOneAfterTheOtherLeaveOneSetOfListenersOnTheSharedFields() throws Exception {
		int[] counts = new int[2];
		// Opens and cancels the chooser twice. Equal counts show the second dialog did not stack
		// its listeners on top of those left by the first.
		for (int i = 0; i < 2; i++) {
			Thread t = new Thread() {
				public void run() {
					DocumentChooser.chooseDocumentClient(null);
				}
			};
			t.start();
			final DocumentChooser dc = (DocumentChooser)waitForDialog(DocumentChooser.class);
			// waits for the SDK worker
			while (onEdt(new Callable<Object>() {
				public Object call() {
					// The test keeps waiting while dc.txt is set or the module combo still holds
					// model1.
					return dc.txt != null || DocumentChooser.jComboBox1.getModel() == DocumentChooser.model1;
				}
			}).equals(Boolean.TRUE)) {
				Thread.sleep(50);
			}
			counts[i] = (Integer)onEdt(new Callable<Object>() {
				public Object call() {
					// jToggleButton3 closes the dialog, which lets chooseDocumentClient return so
					// the thread can be joined.
					dc.jToggleButton3.doClick();
					return sharedListeners();
				}
			});
			t.join();
		}
		assertEquals(counts[0], counts[1]);
	}

	@Test(timeout = 60000)
	public void documentChooserListsTheModulesDocumentsAndPrintsTheChosenClassFile() throws Exception {
		// The jar is given under the "client.jar" key; moduleIsFoundByItsSharedJar covers
		// "shared.jar".
		File sdk = makeSdk("client.jar");
		// MySub sits above MyDoc, so the scan meets the subclass before its parent
		File classes = new File(sdk, "modules/demo/ClientDemo/classes");
		compile(classes, "so/kernel/core/Document.java", "package so.kernel.core; public class Document {}",
				"demo/MyDoc.java", "package demo; public class MyDoc extends so.kernel.core.Document {}",
				"demo/MySub.java", "package demo; public class MySub extends MyDoc {}");
		File sub = new File(classes, "MySub.class");
		// The class file is moved out of its package folder. The chosen entry is still selected as
		// "demo.MySub", and the printed path must be the new location.
		new File(classes, "demo/MySub.class").renameTo(sub);
		// The stored SDK path makes the chooser load this kit on startup.
		Preferences.userRoot().put("so.sdk.last", sdk.getPath());

		final DocumentChooser[] dc = new DocumentChooser[1];
		String out = run(new Runnable() {
			public void run() {
				DocumentChooser.main(new String[0]);
			}
		}, DocumentChooser.class, new Callable<Boolean>() {
			public Boolean call() {
				dc[0] = (DocumentChooser)showing(DocumentChooser.class);
				// The chooser is ready once the module's two document classes are listed.
				return dc[0].jComboBox2.getItemCount() == 2;
			}
		}, new Callable<Object>() {
			public Object call() {
				assertEquals("demo", DocumentChooser.jComboBox1.getSelectedItem());
				assertTrue("demo.MyDoc".equals(dc[0].jComboBox2.getItemAt(0))
						|| "demo.MyDoc".equals(dc[0].jComboBox2.getItemAt(1)));
				dc[0].jComboBox2.setSelectedItem("demo.MySub");
				dc[0].jToggleButton2.doClick();
				return null;
			}
		});
		assertEquals(sub.getCanonicalPath(), out);
	}

	@Test
	public void moduleIsFoundByItsSharedJar() throws Exception {
		File sdk = makeSdk("shared.jar");
		// The result holds two parallel arrays: [0] has absolute module folders and [1] has module
		// names. "gone" has only a description, so only "demo" is expected.
		String[][] modules = DocumentChooser.getAllModulesForSDK(sdk.getPath());
		assertArrayEquals(new String[] {new File(sdk, "modules/demo").getAbsolutePath()}, modules[0]);
		assertArrayEquals(new String[] {"demo"}, modules[1]);
	}

	@Test(timeout = 60000)
	public void cancelOnTheFirstStartWithoutSdkGivesNullWhileTheStatusAsksForTheKit() throws Exception {
		// "none" marks that the thread never assigned a value, which keeps it apart from a
		// returned null.
		final String[] choice = {"none"};
		Thread t = new Thread() {
			public void run() {
				choice[0] = DocumentChooser.chooseKDocument(null);
			}
		};
		// The SDK preference is removed so the dialog starts without a kit.
		Preferences.userRoot().remove("so.sdk.last");
		t.start();
		final DocumentChooser dc = (DocumentChooser)waitForDialog(DocumentChooser.class);
		// the SDK worker is done once it has put its (empty) module list in place
		while (onEdt(new Callable<Object>() {
			public Object call() {
				return DocumentChooser.jComboBox1.getModel();
			}
		}) == DocumentChooser.model1) {
			Thread.sleep(50);
		}
		onEdt(new Callable<Object>() {
			public Object call() {
				assertEquals("Please choose the development kit!", dc.jLabel4.getText());
				// The text field's path must give no modules.
				assertEquals(0, DocumentChooser.getAllModulesForSDK(dc.jTextField1.getText())[0].length);
				dc.jToggleButton3.doClick();
				return null;
			}
		});
		t.join();
		assertNull(choice[0]);
	}

	/** Named to run last: the direct load blanks the SDK field. */
	@Test(timeout = 60000)
	public void nestedModuleFolderLoadsTheInnerModule() throws Exception {
		// The outer and inner folders both get a ClientA folder and a build.xml, so both look like
		// modules.
		File outer = Files.createTempDirectory("outer").toFile();
		final File inner = new File(outer, "many/inner");
		for (File module : new File[] {outer, inner}) {
			new File(module, "ClientA").mkdirs();
			write(new File(module, "build.xml"), "<project/>");
		}
		// many entries slow the climb, so the inner load has ended before the outer module is met
		for (int i = 0; i < 2000; i++) {
			new File(inner.getParentFile(), "f" + i).createNewFile();
		}
		final String[] choice = {"none"};
		Thread t = new Thread() {
			public void run() {
				choice[0] = DocumentChooser.chooseDocumentModule(null);
			}
		};
		t.start();
		final DocumentChooser dc = (DocumentChooser)waitForDialog(DocumentChooser.class);
		// The flag makes the direct load start only once, on the first poll after dc.txt is null.
		// Polling then goes on until the module workers clear dc.txt again.
		final boolean[] started = {false};
		// waits for any SDK worker, then for the module workers
		while (onEdt(new Callable<Object>() {
			public Object call() {
				if (dc.txt == null && !started[0]) {
					dc.launchDirectModuleLoad(inner.getAbsolutePath());
					started[0] = true;
				}
				return dc.txt;
			}
		}) != null) {
			Thread.sleep(50);
		}
		onEdt(new Callable<Object>() {
			public Object call() {
				dc.jToggleButton2.doClick();
				return null;
			}
		});
		t.join();
		// The inner module, not the outer one found higher up, must be returned.
		assertEquals(inner.getAbsolutePath(), choice[0]);
	}

	@Test(timeout = 60000)
	public void libChooserListsTheJarOfAVisualDocumentAndPrintsTheChosenEntry() throws Exception {
		// A three-level chain under VisualDocument, so all three classes qualify only through
		// their parents.
		File classes = Files.createTempDirectory("cls").toFile();
		compile(classes, "so/kernel/client/VisualDocument.java", "package so.kernel.client; public class VisualDocument {}",
				"a/b/skins/MySkin.java", "package a.b.skins; public class MySkin extends so.kernel.client.VisualDocument {}",
				"a/b/skins/FancySkin.java", "package a.b.skins; public class FancySkin extends MySkin {}",
				"a/b/skins/Fancier.java", "package a.b.skins; public class Fancier extends FancySkin {}");
		File lib = Files.createTempDirectory("lib").toFile();
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(lib, "skins.jar")));
		// subclasses first, so both wait for their parents
		for (String name : new String[] {"Fancier", "FancySkin", "MySkin"}) {
			jar.putNextEntry(new ZipEntry("a/b/skins/" + name + ".class"));
			jar.write(Files.readAllBytes(new File(classes, "a/b/skins/" + name + ".class").toPath()));
		}
		jar.close();
		// The library preference sits on the node of LibDocumentChooser's package, a different
		// node from the SDK one.
		Preferences.userNodeForPackage(LibDocumentChooser.class).put("so.client.lib.last", lib.getPath());

		final LibDocumentChooser[] lc = new LibDocumentChooser[1];
		String out = run(new Runnable() {
			public void run() {
				LibDocumentChooser.main(new String[0]);
			}
		}, LibDocumentChooser.class, new Callable<Boolean>() {
			public Boolean call() {
				lc[0] = (LibDocumentChooser)showing(LibDocumentChooser.class);
				// The chooser is ready once MySkin, the direct subclass, is the first item, and
				// all three classes must be listed. The printed result is that first entry's path
				// inside the jar.
				return "a.b.skins.MySkin".equals(lc[0].jComboBox2.getItemAt(0));
			}
		}, new Callable<Object>() {
			public Object call() {
				assertEquals(3, lc[0].jComboBox2.getItemCount());
				lc[0].jToggleButton2.doClick();
				return null;
			}
		});
		assertEquals("a/b/skins/MySkin.class", out);
	}

	@Test(timeout = 60000)
	public void libModuleChooserGivesTheChosenJar() throws Exception {
		File classes = Files.createTempDirectory("cls").toFile();
		compile(classes, "so/kernel/core/Document.java", "package so.kernel.core; public class Document {}",
				"a/b/docs/MyDoc.java", "package a.b.docs; public class MyDoc extends so.kernel.core.Document {}");
		File lib = Files.createTempDirectory("lib").toFile();
		File docs = new File(lib, "docs.jar");
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(docs));
		jar.putNextEntry(new ZipEntry("a/b/docs/MyDoc.class"));
		jar.write(Files.readAllBytes(new File(classes, "a/b/docs/MyDoc.class").toPath()));
		jar.close();
		Preferences.userNodeForPackage(LibDocumentChooser.class).put("so.client.lib.last", lib.getPath());

		// The test checks the value chooseDocumentModule returns instead of the printed output.
		final String[] choice = {"none"};
		final LibDocumentChooser[] lc = new LibDocumentChooser[1];
		run(new Runnable() {
			public void run() {
				choice[0] = LibDocumentChooser.chooseDocumentModule(null);
			}
		}, LibDocumentChooser.class, new Callable<Boolean>() {
			public Boolean call() {
				lc[0] = (LibDocumentChooser)showing(LibDocumentChooser.class);
				// Polling goes on until the chooser has picked a module from the library folder.
				return lc[0].getChoosenModule() != null;
			}
		}, new Callable<Object>() {
			public Object call() {
				lc[0].jToggleButton2.doClick();
				return null;
			}
		});
		// The expected value is the jar's absolute path, not a class entry inside it.
		assertEquals(docs.getAbsolutePath(), choice[0]);
	}
}
