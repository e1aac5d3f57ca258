/*
 * A modal Swing dialog for picking an SDK folder, then a module in it, then a class from that
 * module's compiled classes. Static choose* methods show one dialog per mode and return the
 * internal value of the picked entry. The SDK path goes to loadGlobalProperties and
 * getAllModulesForSDK, which fill the module combo with a MyComboBoxModel. The selected module is
 * then scanned by getAllDocumentClassesForModule and getAllClassesForModule to fill the class
 * combo. Loads run on worker threads that lock WORKERS_LOCK and use txt as a busy flag, and they
 * hand results to the Swing thread. The static path field and module combo are shared by every
 * dialog.
 */
package so.swing.devel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.Vector;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import so.swing.KButton;
import so.swing.KComboBox;
import so.swing.KOptionPane;
import so.util.AlertPropertyResourceBundle;
import so.util.java.BinaryClass;

public class DocumentChooser extends JDialog {

	/**
	 * The mode picks the root class names seeded in getAllClassesForModule and the class-row label
	 * in jbInit; LOAD_MODULE drops the class row and makes launchModuleLoad(String) return at
	 * once.
	 */
	private static final int LOAD_DOCUMENT = 0;
	private static final int LOAD_KDOCUMENT = 1;
	private static final int LOAD_VISUAL_DOCUMENT = 2;
	private static final int LOAD_DOCUNENT_CLIENT = 3;
	private static final int LOAD_SERVER_BINDER = 4;
	private static final int LOAD_MODULE = 5;
	private static final int LOAD_VISUAL_PAGE = 6;

	/**
	 * Placeholder put in jTextField1 when a module is chosen directly; launchADKLoad() returns
	 * without loading while the field holds exactly this text.
	 */
	private static final String NO_ADK = " - - - - -";

	/**
	 * Every worker thread this dialog starts locks this object, so at most one module or class
	 * scan of a dialog runs at a time.
	 */
	Object WORKERS_LOCK = new Object();

	/**
	 * Set only by chooseVisualPage. When non-null, getAllClassesForModule accepts only the class
	 * with this exact name, and an empty result makes the module combo step to the next module.
	 */
	private String exactClass = null;

	int mode = LOAD_DOCUMENT;

	GridBagLayout gridBagLayout1 = new GridBagLayout();

	JLabel jLabel1 = new JLabel();

	JLabel jLabel2 = new JLabel();

	JLabel jLabel3 = new JLabel();

	JLabel jLabel4 = new JLabel("Please choose the development kit!");

	/**
	 * Stays true unless OK, or an approved file in chooseVisualPage, clears it; every choose*
	 * method returns null while it is true.
	 */
	boolean canceled = true;

	/**
	 * Static, so the SDK path text is shared by all dialogs; jbInit adds it to each dialog built,
	 * and Swing moves a component from its old parent when it is added to a new one.
	 */
	static JTextField jTextField1 = new JTextField();

	/**
	 * Placeholder model; code compares getModel() == model1 to tell "nothing loaded yet" from a
	 * loaded MyComboBoxModel.
	 */
	static DefaultComboBoxModel model1 = new DefaultComboBoxModel(
			new Object[] { "No module selected yet" });

	DefaultComboBoxModel model2 = new DefaultComboBoxModel(
			new Object[] { "No document selected yet" });

	/**
	 * Module combo: displays module names, while MyComboBoxModel maps each name back to its module
	 * directory.
	 */
	static JComboBox jComboBox1 = new KComboBox(model1);

	/**
	 * Class combo: displays class names, mapped by its MyComboBoxModel back to the class file
	 * paths.
	 */
	JComboBox jComboBox2 = new KComboBox(model2);

	/**
	 * Opens the SDK chooser (loadADK).
	 */
	KButton jToggleButton1 = new KButton("Open");

	KButton jToggleButton2 = new KButton("OK");

	KButton jToggleButton3 = new KButton("Cancel");

	/**
	 * Opens the direct module chooser (directlyChoiceModule).
	 */
	KButton jToggleButton4 = new KButton("Open");

	/**
	 * Rebuilds the selected module with ant, then reloads its class list (recompileCurrentModule).
	 */
	KButton jToggleButton5 = new KButton("Refresh");

	/**
	 * Orientation copied from the parent frame in the constructor and reapplied by fixOrientation
	 * after each model change.
	 */
	ComponentOrientation or = ComponentOrientation.LEFT_TO_RIGHT;

	/**
	 * The dialog whose listeners the static jTextField1 and jComboBox1 carry.
	 */
	private static DocumentChooser listening;

	/**
	 * Listeners for the static components are kept in fields so that construct can later remove
	 * them from the components when another dialog takes them over.
	 */
	ActionListener jTextField1Listener;

	ActionListener jComboBox1Listener;

	FocusListener jComboBox1FocusListener;

	/**
	 * Wires the buttons of this dialog and creates, but does not attach, the listeners for the
	 * static components; construct attaches them, lays out the dialog and starts the first load.
	 */
	private DocumentChooser(JFrame parent, int mode) {
		super(parent, "Choose the location...", true);
		if (parent != null) {
			this.or = parent.getComponentOrientation();
		}
		this.mode = mode;
		jToggleButton3.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}

		});
		jToggleButton2.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The result is read from the class combo before dispose, while its current
				// MyComboBoxModel is still installed.
				choosenDocument = calcChoosenDocument();
				canceled = false;
				dispose();
			}

		});
		jToggleButton1.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				loadADK();
			}

		});
		jTextField1Listener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				launchADKLoad();
			}

		};
		jComboBox1Listener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				launchModuleLoad(false);
			}

		};
		// Leaving the module combo loads that module's classes; entering it rechecks the SDK path,
		// which reloads modules only when the text changed since the last load.
		jComboBox1FocusListener = new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				launchModuleLoad(false);
			}

			@Override
			public void focusGained(FocusEvent e) {
				launchADKLoad();
			}

		};
		// Focusing the class combo makes sure the class list belongs to the selected module;
		// launchModuleLoad(false) does nothing when that module was the last one loaded.
		jComboBox2.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
			}

			@Override
			public void focusGained(FocusEvent e) {
				launchModuleLoad(false);
			}

		});
		jToggleButton4.addActionListener(new DocumentChooser_jToggleButton4_actionAdapter(
				this));
		jToggleButton5.addActionListener(new DocumentChooser_jToggleButton5_actionAdapter(
				this));
		construct();
	}

	/**
	 * The static components carry the listeners of the dialog built or rebuilt last, which is the
	 * one that holds them: construct takes them from the previous one.
	 */
	public void construct() {
		// Detach the listeners of the dialog that held the static components, so one action on
		// them does not drive two dialogs.
		if (listening != null) {
			jTextField1.removeActionListener(listening.jTextField1Listener);
			jComboBox1.removeActionListener(listening.jComboBox1Listener);
			jComboBox1.removeFocusListener(listening.jComboBox1FocusListener);
		}
		listening = this;
		jTextField1.addActionListener(jTextField1Listener);
		jComboBox1.addActionListener(jComboBox1Listener);
		jComboBox1.addFocusListener(jComboBox1FocusListener);
		// Layout errors are printed and construction carries on, so the dialog may still be shown,
		// only partly laid out.
		try {
			jbInit();
			postInit(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Starts loading modules for the path now in the field; it returns at once if this dialog
		// already has a load running.
		launchADKLoad();
	}

	/**
	 * One-shot tooltip text for the next dialog's OK button; postInit uses it once and then resets
	 * it to null.
	 */
	private static String okButtonText = null;

	public static void setOkButtonText(String text) {
		okButtonText = text;
	}

	/**
	 * Rejects a fixed list of folder names and every name starting with '.'; for example "CVS" and
	 * ".x" give false, while "src" gives true.
	 */
	private static boolean filterClassLoaderFile(File f) {
		String s = f.getName();
		if (s == null) {
			return false;
		}

		if (("docs").equals(s)) {
			return false;
		} else if (("doc").equals(s)) {
			return false;
		} else if (("bak").equals(s)) {
			return false;
		} else if (("CVS").equals(s)) {
			return false;
		} else if (("bin").equals(s)) {
			return false;
		} else if (("som").equals(s)) {
			return false;
		} else if (("lib").equals(s)) {
			return false;
		} else if (("hlp").equals(s)) {
			return false;
		} else if (("img").equals(s)) {
			return false;
		} else if (s.startsWith(".")) {
			return false;
		}

		return true;
	}

	/**
	 * Breadth-first walk from the SDK folder, plus the project folder when given, through
	 * subdirectories that filterClassLoaderFile accepts. Every directory named "src" becomes one
	 * URL of the returned URLClassLoader. Canonical files in exploredFiles keep a folder reached
	 * twice, for example through a link, from being scanned again.
	 */
	static ClassLoader getSrcURLClassLoaderForSDK(String sdk,
			String baseProjectFolder) throws IOException {
		Vector srcDirs = new Vector();
		HashSet exploredFiles = new HashSet();
		Vector toExplore = new Vector();
		{
			File f = new File(sdk).getCanonicalFile();
			toExplore.add(f);
			if (baseProjectFolder != null) {
				toExplore.add(new File(baseProjectFolder).getCanonicalFile());
			}
		}
		while (!toExplore.isEmpty()) {
			File first = (File) toExplore.remove(0);

			if (exploredFiles.contains(first)) {
				continue;
			}
			exploredFiles.add(first);

			// A "src" folder is recorded and not descended into, so src folders nested inside it
			// never become roots of their own.
			if (first.isDirectory() && first.getName().equals("src")) {
				srcDirs.add(first.toURL());
				continue;
			}

			File[] fa = first.listFiles(new FileFilter() {

				@Override
				public boolean accept(File pathname) {
					if (!filterClassLoaderFile(pathname)) {
						return false;
					}

					if (!pathname.isDirectory()) {
						return false;
					}
					return true;
				}

			});
			for (int i = 0; i < fa.length; i++) {
				toExplore.add(fa[i].getCanonicalFile());
			}
		}
		return new URLClassLoader(
				(URL[]) srcDirs.toArray(new URL[0]));
	}

	/**
	 * Finds the SDK for a file in one of two ways. The first is the nearest ancestor holding
	 * build/global.properties. Otherwise it looks for the nearest ancestor holding
	 * build.properties, whose build.dir parent is taken as the SDK. Failing that, it uses the
	 * stored SDK location moved up two levels. It returns null when no project or SDK can be
	 * found.
	 */
	static ClassLoader getSrcURLClassLoaderForFile(String file) {
		try {
			for (File f = new File(file).getCanonicalFile(); f != null; f = f
					.getParentFile()) {
				File f1 = new File(f.getAbsolutePath(), "build/global.properties");
				if (f1.isFile()) {
					return getSrcURLClassLoaderForSDK(f.getAbsolutePath(), null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// no SDK found above the file, look for the project's build.properties
		File projectDir = null;
		try {
			for (File f = new File(file).getCanonicalFile(); f != null; f = f
					.getParentFile()) {
				File f1 = new File(f.getAbsolutePath(), "build.properties");
				if (f1.isFile()) {
					projectDir = f;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String sdk = null;

		try {
			File bp = new File(projectDir, "build.properties");
			Properties prop = new Properties();
			prop.load(new FileInputStream(bp));
			String buildDir = (String) prop.get("build.dir");
			if (buildDir != null) {
				File f;
				// A build.dir starting with "." is resolved against the project folder; for
				// example "./../sdk/build" under /w/p becomes /w/p/./../sdk/build, whose parent
				// canonicalises to /w/sdk.
				if (buildDir.startsWith(".")) {
					f = new File(projectDir, buildDir);
				} else {
					f = new File(buildDir);
				}
				if (f.getParentFile() != null) {
					f = f.getParentFile();
				}
				sdk = f.getCanonicalPath();
			}
			// The derived SDK is kept only if it is a directory with a "build" subfolder;
			// otherwise the stored location is moved up two parents, for example /a/b/c becomes
			// /a.
			if (sdk == null || !new File(sdk).isDirectory()
					|| !new File(sdk, "build").isDirectory()) {
				sdk = getRecommendedModuleDir();
				if (sdk != null) {
					File f = new File(sdk);
					f = f.getParentFile();
					if (f != null) {
						f = f.getParentFile();
					}
					if (f != null) {
						sdk = f.getPath();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty sdk is rejected here as well as null, since getRecommendedModuleDir returns ""
		// when no stored location qualifies.
		if (projectDir == null || sdk == null || "".equals(sdk)) {
			System.err.println("Cannot find the SDK dir or incorrect build file.");
			return null;
		}

		try {
			return getSrcURLClassLoaderForSDK(sdk, projectDir.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Seeds result with the mode's root class names, then reads each class file header with
	 * BinaryClass and adds any class whose superclass is already in result. Its file is added to
	 * fileRes at the same moment. After the seeds are removed, files[i] is the class file of
	 * classNames[i]. A class that extends a listed class through any chain of classes in the
	 * module is kept.
	 */
	private String[][] getAllClassesForModule(String modulePath,
			Vector clazzFiles) {
		Vector result = new Vector();
		Vector fileRes = new Vector();
		if (mode == LOAD_DOCUMENT) {
			result.add("so.kernel.core.Document");
			result.add("so.kernel.core.KDocument");
			result.add("so.kernel.tableseditor.D_AbstractEditor");
		} else if (mode == LOAD_KDOCUMENT) {
			result.add("so.kernel.core.KDocument");
		} else if (mode == LOAD_VISUAL_DOCUMENT) {
			result.add("so.kernel.client.VisualBinder");
			result.add("so.kernel.client.VisualDocument");
			result.add("so.kernel.client.KVisualDocument");
			result.add("so.kernel.tableseditor.client.VD_AbstractEditor");
		} else if (mode == LOAD_DOCUNENT_CLIENT) {
			result.add("so.kernel.client.ClientDocument");
		} else if (mode == LOAD_SERVER_BINDER) {
			result.add("so.kernel.server.ServerBinder");
			result.add("so.kernel.server.GCFServerBinder");
			result.add("so.kernel.tableseditor.server.S_AbstractEditor");
		} else if (mode == LOAD_VISUAL_PAGE) {
			result.add("so.kernel.client.VisualPage");
			result.add("so.kernel.client.KVisualPage");
			result.add("so.kernel.client.elf.ElfVisualPage");
		}

		boolean found;
		// The scan repeats while a pass adds a class, so a subclass listed before its parent's
		// file is found in a later pass.
		do {
			found = false;

			for (int i = 0; i < clazzFiles.size(); i++) {
				String filename = (String) clazzFiles.get(i);
				try {
					DataInputStream dis = new DataInputStream(
							new FileInputStream(new File(filename)));
					BinaryClass bc = BinaryClass.load(dis);
					String superName = bc.getSuperClassName();
					if (exactClass != null) {
						exactClass = exactClass.trim();
					}
					// With exactClass set, only that one class can be added, and only if its
					// direct superclass is already in the list.
					if ((exactClass == null || exactClass
							.equals(bc.getClassName()))) {
						if (result.contains(superName) && !result.contains(bc.getClassName())) {
							final String s = bc.getClassName();
							result.add(s);
							fileRes.add(filename);
							found = true;
							// The status text is posted to the Swing thread, and checked for null
							// there because the worker clears txt when it finishes.
							SwingUtilities.invokeLater(new Runnable() {

								@Override
								public void run() {
									if (txt != null) {
										txt.setText("Added: " + s);
									}
								}

							});
						}
					}
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} while (found);
		// Remove exactly as many entries as were seeded above (three, one, four, one, three or
		// three by mode), so only the classes found remain, aligned with fileRes.
		result.remove(0);
		if (mode == LOAD_DOCUMENT) {
			result.remove(0);
			result.remove(0);
		} else if (mode == LOAD_VISUAL_DOCUMENT) {
			result.remove(0);
			result.remove(0);
			result.remove(0);
		} else if (mode == LOAD_SERVER_BINDER) {
			result.remove(0);
			result.remove(0);
		} else if (mode == LOAD_VISUAL_PAGE) {
			result.remove(0);
			result.remove(0);
		}

		String[] files = (String[]) fileRes.toArray(new String[0]);
		String[] classNames = (String[]) result.toArray(new String[0]);
		if (files.length > 0) {
			txt.setText("Document class list successfully found!");
		} else {
			txt
					.setText("Cannot find proper document classes in this module!");
		}
		// Returns {files, classNames}, in the shape MyComboBoxModel expects: internal values
		// first, display names second.
		return new String[][] { files, classNames };
	}

	/**
	 * Climbs from f toward the root and returns the first folder holding build/global.properties,
	 * or null; for example, from /a/sdk/mod/x it returns /a/sdk when that folder holds the file.
	 */
	private String getSDKBy(String f) {
		do {
			if (new File(f, "build/global.properties").isFile()) {
				return f;
			}
			f = new File(f).getParent();
		} while (f != null);
		return null;
	}

	/**
	 * Start location for the SDK chooser; getRecommendedModuleDir returns "" when no stored
	 * location qualifies, which gives a relative empty path.
	 */
	File lastfc = new File(getRecommendedModuleDir());

	/**
	 * The user may pick the SDK folder or any file or folder inside it; the SDK is the nearest
	 * ancestor holding build/global.properties, and if none exists the field keeps its old text.
	 */
	void loadADK() {
		JFileChooser ch = new JFileChooser(lastfc.getAbsoluteFile());
		ch.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		ch.setSelectedFile(lastfc);
		ch.setDialogTitle("Choose the ADK folder of file in its scope...");
		ch.setFileFilter(new javax.swing.filechooser.FileFilter() {

			@Override
			public boolean accept(File f) {
				return true;
			}

			@Override
			public String getDescription() {
				return "ADK Directory or file in it";
			}

		});
		int returnVal = ch.showOpenDialog(this);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			lastfc = ch.getSelectedFile();
			try {
				String str = getSDKBy(lastfc.getCanonicalPath());
				if (str != null) {
					jTextField1.setText(str);
					launchADKLoad();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Static, like the path field: the path most recently sent to a module load by any dialog.
	 */
	private static String lastADKLoaded = null;

	/**
	 * With an unchanged path, only the module's classes are rechecked (and that is skipped when
	 * the module is unchanged too); a new path is recorded and its modules are reloaded.
	 */
	void launchADKLoad() {
		String str = jTextField1.getText();
		if (NO_ADK.equals(jTextField1.getText())) {
			return;
		}
		if (lastADKLoaded != null && lastADKLoaded.equals(str)) {
			launchModuleLoad(false);
		} else if (str != null) {
			lastADKLoaded = str;
			launchADKLoad(str);
		}
	}

	private String lastModuleLoaded = null;

	/**
	 * Resolves the selected module name, or the first one when nothing is selected, to its
	 * directory through MyComboBoxModel and loads its classes. Without always, it skips the
	 * placeholder model and the module loaded last; always forces a reload after a recompile, when
	 * the name is the same.
	 */
	void launchModuleLoad(boolean always) {
		if (!always) {
			if (jComboBox1.getModel() == model1) {
				return;
			}
		}

		if (!(jComboBox1.getModel() instanceof MyComboBoxModel)) {
			return;
		}

		if (jComboBox1.getItemCount() == 0) {
			return;
		}
		String str = (String) jComboBox1.getSelectedItem();
		if (str == null) {
			str = (String) jComboBox1.getItemAt(0);
		}

		if (str != null) {
			if ((lastModuleLoaded == null || !lastModuleLoaded.equals(str) || always)) {
				lastModuleLoaded = str;
				MyComboBoxModel model = (MyComboBoxModel) jComboBox1
						.getModel();
				launchModuleLoad(model.getDefaultInternalValue(str));
			}
		}
	}

	/**
	 * A non-null txt means a load of this dialog is running, so the call is dropped. Otherwise the
	 * method claims txt, shows the placeholder, stores the path under "so.sdk.last" (read back by
	 * getRecommendedModuleDir and getLastVPFile), and lists the modules on a worker thread.
	 */
	void launchADKLoad(final String f) {
		if (txt != null) {
			return;
		}
		txt = jLabel4;
		jComboBox1.setModel(model1);
		jComboBox1.setEnabled(false);

		Preferences.userRoot().put("so.sdk.last", f);
		Thread th = new Thread() {

			@Override
			public void run() {
				synchronized (WORKERS_LOCK) {
					try {
						final String[][] modules = getAllModulesForSDK(f);
						// Without an SDK there are no modules, and the status keeps asking for one.
						if (modules[0].length > 0) {
							txt.setText("SDK loaded successfully!");
						}
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								// The combo is enabled only when modules exist, but the new model
								// is installed either way, which replaces the placeholder.
								if (modules[0] != null && modules[0].length > 0) {
									jComboBox1.setEnabled(true);
								}
								jComboBox1.setModel(new MyComboBoxModel(modules));
								launchModuleLoad(false);

								fixOrientation();
							}

						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					txt = null;
				}
			}

		};

		th.start();
	}

	/**
	 * Climbs from s toward the root. The first ancestor that isModule accepts is loaded as a
	 * one-entry model, in which the internal value and the display name are both its path.
	 */
	void launchDirectModuleLoad(String s) {
		for (File f = new File(s); f != null; f = f.getParentFile()) {
			if (isModule(f)) {
				setStatus("Loading external module...");
				final String cp = f.getAbsolutePath();

				// Same busy guard as launchADKLoad(String): a load already running in this dialog
				// makes the call return.
				if (txt != null) {
					return;
				}
				txt = jLabel4;
				jComboBox1.setModel(model1);
				jComboBox1.setEnabled(false);

				// Switching the field to the placeholder stops SDK reloads from focus or Enter;
				// clearing lastADKLoaded makes a later return to the old path reload it, and
				// lastfc keeps the old path as the SDK chooser's start.
				String oldTxt = jTextField1.getText();
				if (!NO_ADK.equals(oldTxt)) {
					jTextField1.setText(NO_ADK);
					lastADKLoaded = null;
					if (oldTxt != null) {
						lastfc = new File(oldTxt);
					}
				}
				Thread th = new Thread() {

					@Override
					public void run() {
						synchronized (WORKERS_LOCK) {
							try {
								final String[] module = { cp };
								final String[][] modules = new String[][] {
										module, module };
								SwingUtilities.invokeLater(new Runnable() {

									@Override
									public void run() {
										if (modules[0] != null
												&& modules[0].length > 0) {
											jComboBox1.setEnabled(true);
										}
										jComboBox1
												.setModel(new MyComboBoxModel(
														modules));
										launchModuleLoad(false);
									}

								});
							} catch (Exception e) {
								e.printStackTrace();
							}
							txt = null;
						}
					}

				};

				th.start();
				// Only the nearest module ancestor is used.
				break;
			}
		}
	}

	/**
	 * Non-null while a worker of this dialog is loading: it then holds jLabel4, acts as the busy
	 * flag, and is the target of status text.
	 */
	JLabel txt = null;

	/**
	 * The class scan runs on a worker thread under WORKERS_LOCK and is skipped when another load
	 * holds txt. On the Swing thread, a non-empty result fills the class combo and selects the
	 * best prefix match. An empty result with exactClass set moves the module combo to the next
	 * entry. That selection change fires the combo's action listener, so modules are tried in turn
	 * until the class is found or the list ends.
	 */
	void launchModuleLoad(final String f) {
		if (mode == LOAD_MODULE) {
			return;
		}
		setStatus("Loading the document list...");
		Thread th = new Thread() {

			@Override
			public void run() {
				synchronized (WORKERS_LOCK) {
					try {
						if (txt != null) {
							return;
						}
						txt = jLabel4;
						final String[][] documents = getAllDocumentClassesForModule(f);
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								if (documents[0] != null && documents[0].length > 0) {
									jComboBox2
											.setModel(new MyComboBoxModel(documents));
									jComboBox2
											.setSelectedIndex(getBestMatchingDocument(documents[1]));
								} else {
									if (exactClass != null) {
										if (jComboBox1.getModel() instanceof MyComboBoxModel) {
											MyComboBoxModel m1 = (MyComboBoxModel) jComboBox1
													.getModel();
											int sz = m1.getSize();
											int ndx = jComboBox1
													.getSelectedIndex();
											// nothing found here: try the next module
											if (ndx >= 0 && ndx < sz - 1) {
												jComboBox1
														.setSelectedIndex(ndx + 1);
											}
										}
									}
								}
							}

						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					txt = null;
				}
			}

		};

		th.start();
	}

	/**
	 * Breadth-first walk of every non-hidden folder under the module, collecting .class files
	 * without '$' in their names, so nested and anonymous classes are left out;
	 * getAllClassesForModule then filters them. A failure to resolve a canonical path returns
	 * null.
	 */
	String[][] getAllDocumentClassesForModule(String sdk) {
		Vector toExplore = new Vector();
		Vector explored = new Vector();
		Vector result = new Vector();
		try {
			File f = new File(sdk).getCanonicalFile();
			toExplore.add(f);

			while (!toExplore.isEmpty()) {
				File first = (File) toExplore.remove(0);

				if (explored.contains(first)) {
					continue;
				}
				explored.add(first);
				File[] fa = first.listFiles();
				if (fa != null) {
					for (int i = 0; i < fa.length; i++) {
						File f1 = fa[i].getCanonicalFile();

						if (!f1.isHidden()) {
							if (f1.isDirectory()) {
								toExplore.add(f1);
							}
							if (f1.isFile() && f1.getName().endsWith(".class")
									&& f1.getName().indexOf('$') == -1) {
								result.add(f1.getAbsolutePath());
							}
						}
					}
				}
			}
			return getAllClassesForModule(sdk, result);
		} catch (IOException ee) {
			ee.printStackTrace();
			return null;
		}
	}

	/**
	 * The "mod." entries of the last loaded global.properties, shared by module listing and
	 * module-name lookup; loadGlobalProperties replaces the whole map at once.
	 */
	private static Map properties = new HashMap();

	/**
	 * Cache key: loadGlobalProperties returns at once when asked for this same SDK again.
	 */
	private static String lastSDK = null;

	/**
	 * Reads the whole file into an array sized by file.length(); if the stream ends before the
	 * array is full, the IOException below is thrown.
	 */
	public static byte[] getBytesFromFile(File file) throws IOException {
		InputStream is = new FileInputStream(file);

		// Get the size of the file
		long length = file.length();

		// You cannot create an array using a long type.
		// It needs to be an int type.
		byte[] bytes = new byte[(int) length];

		// Read in the bytes
		int offset = 0;
		{
			int numRead = 0;
			while (offset < bytes.length
					&& (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
				offset += numRead;
			}
		}

		// Ensure all the bytes have been read in
		if (offset < bytes.length) {
			throw new IOException("Could not completely read file "
					+ file.getName());
		}

		// Close the input stream and return bytes
		is.close();
		return bytes;
	}

	/**
	 * Reads build/global.properties, expands ${name} references by text replacement, parses the
	 * expanded text again, and keeps only the keys starting with "mod.". A missing file or a read
	 * error leaves the previous map and lastSDK in place.
	 */
	static void loadGlobalProperties(String sdk) {
		if (lastSDK != null && lastSDK.equals(sdk)) {
			return;
		}
		File f = new File(sdk, "build/global.properties");
		if (!f.isFile()) {
			System.err
					.println(" Cannot find the following file: " + f);
			return;
		}
		AlertPropertyResourceBundle pr;
		try {
			byte[] glob = getBytesFromFile(f);
			String s = new String(glob);
			pr = new AlertPropertyResourceBundle(new ByteArrayInputStream(glob));
			int lastTotalCnt;
			int totalCnt = Integer.MAX_VALUE;
			// expand ${...} references with the values of the properties
			do {
				Pattern p = Pattern.compile("\\$\\{.*?\\}");
				Matcher m = p.matcher(s);
				lastTotalCnt = totalCnt;
				totalCnt = 0;
				String expanded = s;
				while (m.find()) {
					// Name between "${" and "}"; for example "${a.b}" gives "a.b".
					String name = s.substring(m.start(0) + 2, m.end(0) - 1);
					totalCnt++;
					try {
						String value = pr.getString(name);
						// Backslashes in values become '/', and each character is then escaped, so
						// '$' and '\' in the value are inserted literally by replaceAll; the name
						// is quoted with \Q...\E for the same reason.
						value = value.replace('\\', '/');
						StringBuffer escaped = new StringBuffer();
						for (int i = 0; i < value.length(); i++) {
							escaped.append("\\");
							escaped.append(value.charAt(i));
						}
						expanded = expanded.replaceAll("\\Q${" + name + "}\\E", escaped
								.toString());
					} catch (MissingResourceException ex) {
					}
				}
				s = expanded;
			} while (totalCnt > 0 && totalCnt < lastTotalCnt);
			pr = new AlertPropertyResourceBundle(new ByteArrayInputStream(s.getBytes()));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Enumeration enume = pr.getKeys();
		HashMap modProperties = new HashMap();
		while (enume.hasMoreElements()) {
			Object key = enume.nextElement();
			if (("" + key).startsWith("mod.")) {
				modProperties.put(key, pr.getObject("" + key));
			}
		}
		properties = modProperties;
		lastSDK = sdk;
	}

	/**
	 * dsc must end with ".dsc"; those 4 characters are cut off. Lookup order is ".client.jar",
	 * ".shared.jar", ".jar", then ".server.jar".
	 */
	private static String getLocationByDsc(String dsc) {
		// For example, "mod.x.dsc" becomes "mod.x", and then "mod.x.client.jar" is tried first.
		dsc = dsc.substring(0, dsc.length() - 4);
		String dsc1 = dsc + ".client.jar";
		String res = (String) properties.get(dsc1);
		if (res != null) {
			return res;
		}
		dsc1 = dsc + ".shared.jar";
		res = (String) properties.get(dsc1);
		if (res != null) {
			return res;
		}
		dsc1 = dsc + ".jar";
		res = (String) properties.get(dsc1);
		if (res != null) {
			return res;
		}
		dsc1 = dsc + ".server.jar";
		return (String) properties.get(dsc1);
	}

	/**
	 * For each ".dsc" key, takes its jar location and climbs to the first ancestor isModule
	 * accepts. That folder and getModuleNameInternal(location) go at the same index of the two
	 * arrays. Keys without a location are logged, and locations with no module ancestor are
	 * dropped. The order follows the HashMap's iteration order.
	 */
	static String[][] getAllModulesForSDK(String sdk) {
		loadGlobalProperties(sdk);
		Iterator it = properties.keySet().iterator();
		Vector moduleDirs = new Vector();
		Vector moduleNames = new Vector();
		while (it.hasNext()) {
			Object key = it.next();
			if (("" + key).endsWith(".dsc")) {
				String s = getLocationByDsc("" + key);
				if (s != null) {
					for (File f = new File(s); f != null; f = f.getParentFile()) {
						if (isModule(f)) {
							String cp = f.getAbsolutePath();
							moduleDirs.add(cp);
							moduleNames.add(getModuleNameInternal(s));
							break;
						}
					}
				} else {
					System.err
							.println("global.properties - Cannot find matching info for the following key: " + key);
				}
			}
		}
		String[] dirs = (String[]) moduleDirs.toArray(new String[0]);
		String[] names = (String[]) moduleNames.toArray(new String[0]);
		return new String[][] { dirs, names };
	}

	/**
	 * True when dir holds build.xml and at least one subfolder whose name starts with "Client" or
	 * "Server"; a null or unlistable dir gives false.
	 */
	private static boolean isModule(File dir) {
		try {
			if (dir == null) {
				return false;
			}
			File[] fa = dir.listFiles();
			if (fa == null) {
				return false;
			}

			for (int i = 0; i < fa.length; i++) {
				File f1 = fa[i].getCanonicalFile();
				if (!f1.isDirectory()
						|| !(f1.getName().startsWith("Client") || f1.getName()
								.startsWith("Server"))) {
					continue;
				}
				String ap = dir.getAbsolutePath();
				File buildFile = new File(ap, "build.xml");
				if (buildFile.isFile()) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	String lastDocLoaded = null;

	/**
	 * Returns the class-file path behind the selected class name, or behind the first item when
	 * none is selected; it returns null when no loaded MyComboBoxModel is present or the list is
	 * empty.
	 */
	String calcChoosenDocument() {
		if (jComboBox2.getModel() == model1) {
			return null;
		}

		if (!(jComboBox2.getModel() instanceof MyComboBoxModel)) {
			return null;
		}

		if (jComboBox2.getItemCount() == 0) {
			return null;
		}
		String str = (String) jComboBox2.getSelectedItem();
		if (str == null) {
			str = (String) jComboBox2.getItemAt(0);
		}
		if (str != null) {
			if ((lastDocLoaded == null || !lastDocLoaded.equals(str))) {
				if (str != null) {
					lastDocLoaded = str;
				}
			}
			if (str != null) {
				MyComboBoxModel model = (MyComboBoxModel) jComboBox2
						.getModel();
				return model.getDefaultInternalValue(str);
			}
		}
		return null;
	}

	/**
	 * Set by OK through calcChoosenDocument, or by approveSelection in chooseVisualPage; returned
	 * by the choose* methods unless the dialog was canceled.
	 */
	private String choosenDocument = null;

	TitledBorder titledBorder1;

	/**
	 * One dialog per mode. chooseDocument reuses its dialog for the same owner, chooseKDocument
	 * always reuses its dialog, and the other choose* methods build a new one on every call.
	 */
	private static DocumentChooser instance;

	private static DocumentChooser kInstance;

	private static DocumentChooser dcInstance;

	private static DocumentChooser vdInstance;

	private static DocumentChooser sInstance;

	private static DocumentChooser mInstance;

	private static DocumentChooser vpInstance;

	/**
	 * Last loader built by getSDKClassLoader(String).
	 */
	private static ClassLoader SDKClassLoader;

	public String getChoosenDocument() {
		return choosenDocument;
	}

	/**
	 * Returns the module directory behind the selected module name, or behind the first one; it
	 * returns null when no module list is loaded.
	 */
	public String getChoosenModule() {
		if (jComboBox1.getModel() == model1) {
			return null;
		}

		if (!(jComboBox1.getModel() instanceof MyComboBoxModel)) {
			return null;
		}

		if (jComboBox1.getItemCount() == 0) {
			return null;
		}
		String str = (String) jComboBox1.getSelectedItem();
		if (str == null) {
			str = (String) jComboBox1.getItemAt(0);
		}

		if (str != null) {
			MyComboBoxModel model = (MyComboBoxModel) jComboBox1.getModel();
			return model.getDefaultInternalValue(str);
		}
		return null;
	}

	/**
	 * Shows the document dialog with no owner and prints the chosen class-file path.
	 */
	public static void main(String[] args) {
		String choice = chooseDocument(null);
		if (choice != null) {
			System.out.println(choice);
		}
	}

	/**
	 * Places the static path field and module combo into this dialog, which takes them from any
	 * earlier dialog. Rows are: 0 path and SDK Open; 1 module, Refresh and module Open; 2 class
	 * (absent in LOAD_MODULE); 3 OK/Cancel; 6 status.
	 */
	private void jbInit() throws Exception {
		this.titledBorder1 = new TitledBorder("");
		this.jLabel1.setText("Choose SDK Folder:");
		this.getContentPane().setLayout(gridBagLayout1);
		this.jLabel2.setAlignmentX((float) 0.0);
		this.jLabel2.setMaximumSize(new Dimension(34, 15));
		this.jLabel2.setText("Document module:");
		this.jLabel3.setAlignmentX((float) 0.0);
		switch (mode) {
		case LOAD_DOCUMENT:
			this.jLabel3.setText("Choose Document:");
			break;
		case LOAD_KDOCUMENT:
			this.jLabel3.setText("Choose KDocument:");
			break;
		case LOAD_VISUAL_DOCUMENT:
			this.jLabel3.setText("Visual skin:");
			break;
		case LOAD_DOCUNENT_CLIENT:
			this.jLabel3.setText("Document Client:");
			break;
		case LOAD_SERVER_BINDER:
			this.jLabel3.setText("Document Server:");
			break;
		case LOAD_VISUAL_PAGE:
			this.jLabel3.setText("Visual Page:");
			break;
		default:
			break;
		}
		this.jTextField1.setBackground(Color.white);
		this.jTextField1.setAlignmentX((float) 0.5);
		// The shared field is reset to lastfc on every build, so text typed in an earlier dialog
		// is replaced.
		this.jTextField1.setText(lastfc.getAbsolutePath());
		this.jComboBox1.setBackground(Color.white);
		this.jComboBox1.setBorder(BorderFactory.createLoweredBevelBorder());
		this.jComboBox2.setBackground(Color.white);
		this.jComboBox2.setBorder(BorderFactory.createLoweredBevelBorder());
		this.jLabel4.setBackground(Color.white);
		this.jLabel4.setForeground(Color.darkGray);
		this.jLabel4.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(0,
				10, 0, 10)));
		this.jLabel4.setOpaque(true);
		this.setFont(new Font("SansSerif", Font.PLAIN, 15));
		this.jPanel1.setMinimumSize(new Dimension(10, 3));
		this.jPanel1.setPreferredSize(new Dimension(10, 3));
		this.jPanel1.setRequestFocusEnabled(true);
		jToggleButton1.setToolTipText("Choose the SDK Folder");
		jToggleButton4.setToolTipText("Directly choose a module outside of SDK");
		jToggleButton5.setToolTipText("Recompile the module and refresh");
		this.getContentPane().add(
				jLabel1,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
						new Insets(30, 5, 6, 10), 0, 0));
		if (mode != LOAD_MODULE) {
			this.getContentPane().add(
					jLabel3,
					new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
							GridBagConstraints.EAST, GridBagConstraints.NONE,
							new Insets(25, 5, 5, 10), 0, 0));
		}
		this.getContentPane().add(
				jTextField1,
				new GridBagConstraints(1, 0, GridBagConstraints.RELATIVE, 1, 0.5, 0.0,
						GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 6, 0), 230, 0));
		this.getContentPane().add(
				jLabel2,
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
						new Insets(25, 5, 5, 10), 0, 0));
		if (mode != LOAD_MODULE) {
			this.getContentPane().add(
					jComboBox2,
					new GridBagConstraints(1, 2, GridBagConstraints.REMAINDER, 1, 0.6, 0.0,
							GridBagConstraints.SOUTH,
							GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0,
									10), 0, 0));
		}
		JPanel okCancelPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20,
				0));
		okCancelPanel.add(jToggleButton2);
		okCancelPanel.add(jToggleButton3);
		this.getContentPane().add(
				okCancelPanel,
				new GridBagConstraints(0, 3, 3, 3, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(20, 10, 20, 0), 0, 0));
		this.getContentPane().add(
				jLabel4,
				new GridBagConstraints(0, 6, GridBagConstraints.REMAINDER, 1, 0.0, 0.0,
						GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),
						5, 5));
		this.getContentPane().add(
				jPanel1,
				new GridBagConstraints(1, 3, 1, GridBagConstraints.RELATIVE, 0.0, 0.1,
						GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
						new Insets(0, 0, 0, 0), 0, 0));
		this.getContentPane().add(
				jToggleButton5,
				new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
						new Insets(1, 0, 3, 6), 1, 0));
		this.getContentPane().add(
				jToggleButton1,
				new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
						new Insets(0, 0, 3, 6), 0, 0));
		this.getContentPane().add(
				jToggleButton4,
				new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
						new Insets(1, 0, 3, 6), 1, 0));
		this.getContentPane().add(
				jComboBox1,
				new GridBagConstraints(1, 1, 1, 1, 0.5, 0.0,
						GridBagConstraints.SOUTH,
						GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 6),
						210, 1));
	}

	/**
	 * Returns the first of three stored locations whose build/global.properties exists, with
	 * backslashes turned into '/', or "" when none qualifies.
	 */
	public static String getRecommendedModuleDir() {
		String lastSDKLocation = Preferences.userRoot().get("so.sdk.last", null);
		String adkLocation = Preferences.userRoot().get("so.adk.location", null);
		String mdkLocation = Preferences.userRoot().get("so.mdk.location", null);
		if (lastSDKLocation != null) {
			String s = lastSDKLocation.replaceAll("\\\\", "/");
			File f = new File(s + "/build/global.properties");
			if (f.isFile()) {
				return s;
			}
		}
		if (adkLocation != null) {
			String s = adkLocation.replaceAll("\\\\", "/");
			File f = new File(s + "/build/global.properties");
			if (f.isFile()) {
				return s;
			}
		}
		if (mdkLocation != null) {
			String s = mdkLocation.replaceAll("\\\\", "/");
			File f = new File(s + "/build/global.properties");
			if (f.isFile()) {
				return s;
			}
		}
		return "";
	}

	private void initDialog(String mdk) {
	}

	/**
	 * Index of the name that shares the longest common prefix, of more than one character, with
	 * the class currently shown in the main document dialog. For example, with "so.a.Foo" current
	 * and ["x.B", "so.a.Bar", "so.a.Foo"], the prefixes are 0, 5 and 8, so the result is 2.
	 * Otherwise it returns 0.
	 */
	private static int getBestMatchingDocument(String[] filenames) {
		if (instance == null) {
			return 0;
		}
		String documentName = getDocumentName();
		if (documentName == null) {
			return 0;
		}
		int bestNDX = 0;
		int best = 1;
		for (int i = 0; i < filenames.length; i++) {
			int match = 0;
			for (int j = 0; j < documentName.length() && j < filenames[i].length(); j++) {
				if (documentName.charAt(j) == filenames[i].charAt(j)) {
					match++;
				} else {
					break;
				}
			}
			if (match > best) {
				best = match;
				bestNDX = i;
			}
		}
		return bestNDX;
	}

	/**
	 * Shows s[1] as the items and maps each shown item back to s[0] at the same index; the two
	 * arrays must have equal length. For duplicate names the first index wins, and an unknown item
	 * gives null.
	 */
	private static class MyComboBoxModel extends DefaultComboBoxModel {

		String[][] values;

		public MyComboBoxModel(String[][] s) {
			super(s[1]);
			this.values = s;
		}

		public String getDefaultInternalValue(Object value) {
			int i = getIndexOf(value);
			if (i >= 0) {
				return values[0][i];
			}
			return null;
		}

	}

	private JPanel jPanel1 = new JPanel();

	/**
	 * The OK tooltip is a one-shot text set by setOkButtonText, and the localized "OK" otherwise.
	 */
	private static void postInit(DocumentChooser chooser) {
		if (okButtonText != null) {
			chooser.jToggleButton2.setToolTipText(okButtonText);
		} else {
			chooser.jToggleButton2.setToolTipText(KOptionPane.lng("OK"));
		}
		okButtonText = null;
	}

	/**
	 * Packs the dialog, then caps its width at two thirds of the screen when it is wider than
	 * three quarters; for example, 1300 on a 1600 screen becomes 1066.
	 */
	private static void packToScreen(DocumentChooser chooser) {
		chooser.fixOrientation();
		chooser.pack();
		Dimension dimension = chooser.getSize();
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		if (dimension.getWidth() > screenSize.getWidth() * 3.0 / 4.0) {
			dimension.width = screenSize.width * 2 / 3;
			chooser.setSize(dimension);
		}
	}

	/**
	 * Deferred to the Swing thread so it runs after models queued before it have been installed;
	 * the combos are included explicitly since their new models build new item views.
	 */
	private void fixOrientation() {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				applyComponentOrientation(or);
				jComboBox1.applyComponentOrientation(or);
				jComboBox2.applyComponentOrientation(or);
				repaint(100);
			}

		});
	}

	/**
	 * Returns null if this dialog is already showing. For the same owner the dialog is reused:
	 * canceled is reset, and construct rebuilds the layout, takes back the static components and
	 * reloads. Any other owner gets a new dialog. The dialog is centered and shown; being modal,
	 * show blocks until OK, Cancel or closing disposes it.
	 */
	public static synchronized String chooseDocument(JFrame parent) {
		if (instance != null && instance.isVisible()) {
			return null;
		}
		if (instance != null && (instance.getOwner() == parent)) {
			instance.canceled = true;
			instance.getContentPane().removeAll();
			instance.construct();
		} else {
			instance = new DocumentChooser(parent, LOAD_DOCUMENT);
		}
		packToScreen(instance);
		Dimension dimension = instance.getSize();
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		instance.setLocation((screenSize.width - dimension.width) / 2,
				(screenSize.height - dimension.height) / 2);
		instance.fixOrientation();
		instance.show();
		if (instance.canceled) {
			return null;
		}
		return instance.getChoosenDocument();
	}

	/**
	 * The KDocument dialog is built once and reused as it is, whatever parent is passed later.
	 */
	public static synchronized String chooseKDocument(JFrame parent) {
		if (kInstance != null && kInstance.isVisible()) {
			return null;
		}
		if (kInstance == null) {
			kInstance = new DocumentChooser(parent, LOAD_KDOCUMENT);
		}
		packToScreen(kInstance);
		Dimension dimension = kInstance.getSize();
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		kInstance.setLocation((screenSize.width - dimension.width) / 2,
				(screenSize.height - dimension.height) / 2);
		kInstance.fixOrientation();
		kInstance.show();
		if (kInstance.canceled) {
			return null;
		}
		return kInstance.getChoosenDocument();
	}

	/**
	 * Builds a new visual-document dialog on every call.
	 */
	public static synchronized String chooseVisualDocument(JFrame parent) {
		if (vdInstance != null && vdInstance.isVisible()) {
			return null;
		}
		vdInstance = new DocumentChooser(parent, LOAD_VISUAL_DOCUMENT);
		packToScreen(vdInstance);
		Dimension dimension = vdInstance.getSize();
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		vdInstance.setLocation((screenSize.width - dimension.width) / 2,
				(screenSize.height - dimension.height) / 2);
		vdInstance.fixOrientation();
		vdInstance.show();
		if (vdInstance.canceled) {
			return null;
		}
		return vdInstance.getChoosenDocument();
	}

	/**
	 * Builds a new visual-page dialog and moves its content into the second of two bottom tabs.
	 * The first tab is a file chooser for .class or .java files of exactClassName; approving one
	 * sets the result and closes the dialog. The module search is limited to exactClassName. The
	 * chosen path is stored as the next chooser's start.
	 */
	public static synchronized String chooseVisualPage(JFrame parent,
			final String exactClassName) {
		vpInstance = new DocumentChooser(parent, LOAD_VISUAL_PAGE);
		Container panel = vpInstance.getContentPane();
		JTabbedPane tab = new JTabbedPane();
		tab.setTabPlacement(JTabbedPane.BOTTOM);
		javax.swing.filechooser.FileFilter filter = new javax.swing.filechooser.FileFilter() {

			@Override
			public boolean accept(File f) {
				if (f.isDirectory()) {
					return true;
				} else if (f.getName().endsWith(".class")
						|| f.getName().endsWith(".java")) {
					try {
						String str = f.getCanonicalPath();
						// For example, /w/src/a/b/Page.java becomes ".w.src.a.b.Page", which ends
						// with "a.b.Page" and is accepted.
						String dotted = str.replace('/', '.');
						dotted = dotted.replace('\\', '.');
						dotted = dotted.replaceAll("\\.java$", "");
						dotted = dotted.replaceAll("\\.class$", "");
						if (!dotted.endsWith(exactClassName)) {
							return false;
						}
						return true;
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				return false;
			}

			@Override
			public String getDescription() {
				return "Corresponding files for " + exactClassName;
			}

		};
		JFileChooser ch = new JFileChooser(getLastVPFile()) {

					@Override
					public Dimension getPreferredSize() {
						Dimension dim = super.getPreferredSize();
						// With the chooser's preferred height fixed at 30, the tabbed pane's
						// packed height comes from the search tab.
						dim.height = 30;
						return dim;
					}

					// Folders and files the filter rejects leave the chooser open; super is not
					// called, since the result is stored directly on the dialog.
					public void approveSelection() {
						File f = getSelectedFile();
						if (!f.isFile() || !filter.accept(f)) {
							return;
						}
						vpInstance.choosenDocument = f.getAbsolutePath();
						vpInstance.canceled = false;
						vpInstance.dispose();
					}

					// Closes the whole dialog with canceled left true, so chooseVisualPage returns
					// null.
					public void cancelSelection() {
						vpInstance.dispose();
						super.cancelSelection();
					}

		};
		ch.setSelectedFile(getLastVPFile());
		ch.setFileFilter(filter);

		tab.add("File selection", ch);
		tab.add("Search inside modules", panel);

		JPanel pane = new JPanel();
		pane.setLayout(new BorderLayout());
		pane.add(tab, BorderLayout.CENTER);

		vpInstance.setContentPane(pane);
		vpInstance.setTitle("Choose the file location of  " + exactClassName);
		packToScreen(vpInstance);
		// Restricts the module search to this class name.
		vpInstance.exactClass = exactClassName;
		Dimension dimension = vpInstance.getSize();
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		vpInstance.setLocation((screenSize.width - dimension.width) / 2,
				(screenSize.height - dimension.height) / 2);
		vpInstance.fixOrientation();
		vpInstance.show();
		if (vpInstance.canceled) {
			return null;
		}
		String str = vpInstance.getChoosenDocument();
		if (str != null) {
			setLastVPFile(new File(str));
		}
		return str;
	}

	/**
	 * Builds a new document-client dialog on every call.
	 */
	public static synchronized String chooseDocumentClient(JFrame parent) {
		if (dcInstance != null && dcInstance.isVisible()) {
			return null;
		}
		dcInstance = new DocumentChooser(parent, LOAD_DOCUNENT_CLIENT);
		packToScreen(dcInstance);
		Dimension dimension = dcInstance.getSize();
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		dcInstance.setLocation((screenSize.width - dimension.width) / 2,
				(screenSize.height - dimension.height) / 2);
		dcInstance.fixOrientation();
		dcInstance.show();
		if (dcInstance.canceled) {
			return null;
		}
		return dcInstance.getChoosenDocument();
	}

	/**
	 * Builds a new document-server dialog on every call.
	 */
	public static synchronized String chooseDocumentServer(JFrame parent) {
		if (sInstance != null && sInstance.isVisible()) {
			return null;
		}
		sInstance = new DocumentChooser(parent, LOAD_SERVER_BINDER);
		packToScreen(sInstance);
		Dimension dimension = sInstance.getSize();
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		sInstance.setLocation((screenSize.width - dimension.width) / 2,
				(screenSize.height - dimension.height) / 2);
		sInstance.fixOrientation();
		sInstance.show();
		if (sInstance.canceled) {
			return null;
		}
		return sInstance.getChoosenDocument();
	}

	/**
	 * Builds a new LOAD_MODULE dialog and returns the chosen module directory, not a class.
	 */
	public static synchronized String chooseDocumentModule(JFrame parent) {
		if (mInstance != null && mInstance.isVisible()) {
			return null;
		}
		mInstance = new DocumentChooser(parent, LOAD_MODULE);
		packToScreen(mInstance);
		Dimension dimension = mInstance.getSize();
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		mInstance.setLocation((screenSize.width - dimension.width) / 2,
				(screenSize.height - dimension.height) / 2);
		mInstance.fixOrientation();
		mInstance.show();
		if (mInstance.canceled) {
			return null;
		}
		return mInstance.getChoosenModule();
	}

	public static synchronized ClassLoader getSDKClassLoader() {
		return SDKClassLoader;
	}

	/**
	 * Reads the static module combo, so it reports the selection of whichever dialog last built
	 * it, or its first item when nothing is selected.
	 */
	public static synchronized String getModuleName() {
		String str = (String) jComboBox1.getSelectedItem();
		if (str == null) {
			str = (String) jComboBox1.getItemAt(0);
		}
		return str;
	}

	public static synchronized String getModuleName(String insideFile) {
		return getModuleNameInternal(insideFile);
	}

	/**
	 * First tries "module.name" from moduleinfo.properties in the nearest ancestor folder that has
	 * it. Failing that, it uses the ".dsc" key whose jar location shares the longest common path
	 * prefix with the file, more than one character. That key is returned without "mod." and
	 * ".dsc"; for example "mod.foo.dsc" gives "foo". Errors give null.
	 */
	private static String getModuleNameInternal(String insideFile) {
		try {
			// search for moduleinfo.properties
			for (File f = new File(insideFile); f != null; f = f.getParentFile()) {
				if (f.isDirectory()) {
					File mi = new File(f.getAbsolutePath(),
							"moduleinfo.properties");
					if (mi.isFile()) {
						Properties prop = new Properties();
						prop.load(new FileInputStream(mi));
						String ret = (String) prop.get("module.name");
						if (ret != null) {
							return ret;
						}
					}
				}
			}
			Iterator i = properties.keySet().iterator();
			if (insideFile == null) {
				return null;
			}
			insideFile = new File(insideFile).getCanonicalPath();
			String bestMatch = null;
			int best = 1;
			while (i.hasNext()) {
				Object key = i.next();
				if (("" + key).endsWith(".dsc")) {
					String s = getLocationByDsc("" + key);
					// a key without a jar location cannot match the file
					if (s == null) {
						continue;
					}
					s = new File(s).getCanonicalPath();
					int match = 0;
					for (int j = 0; j < s.length() && j < insideFile.length(); j++) {
						if (s.charAt(j) == insideFile.charAt(j)) {
							match++;
						} else {
							break;
						}
					}
					if (match > best) {
						best = match;
						bestMatch = "" + key;
					}
				}
			}
			if (bestMatch != null) {
				if (bestMatch.startsWith("mod.")) {
					bestMatch = bestMatch.substring(4);
				}
				if (bestMatch.endsWith(".dsc")) {
					bestMatch = bestMatch.substring(0, bestMatch.length() - 4);
				}
			}
			return bestMatch;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Reads the class combo of the main document dialog (instance), falling back to its first
	 * item.
	 */
	public static String getDocumentName() {
		String str = (String) instance.jComboBox2.getSelectedItem();
		if (str == null) {
			str = (String) instance.jComboBox2.getItemAt(0);
		}
		return str;
	}

	/**
	 * Writes the status directly on the Swing thread; from any other thread the update is posted
	 * there.
	 */
	private void setStatus(final String status) {
		if (SwingUtilities.isEventDispatchThread()) {
			jLabel4.setText(status);
		} else {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					jLabel4.setText(status);
				}

			});
		}
	}

	/**
	 * Start location of the direct module chooser, kept in this package's preferences under
	 * "lastMFileDirect".
	 */
	private static File lastMFile = getLastMFile();

	private static File getLastMFile() {
		return new File(Preferences.userNodeForPackage(DocumentChooser.class)
				.get("lastMFileDirect", ""));
	}

	private static void setLastMFile(File f) {
		Preferences.userNodeForPackage(DocumentChooser.class).put(
				"lastMFileDirect", f.getAbsolutePath());
	}

	/**
	 * Start file for the visual-page chooser: "lastVP", then the last SDK path, then an empty
	 * path.
	 */
	private static File getLastVPFile() {
		String str = Preferences.userNodeForPackage(DocumentChooser.class)
				.get("lastVP", null);
		if (str == null) {
			str = Preferences.userRoot().get("so.sdk.last", null);
		}
		if (str == null) {
			str = "";
		}
		return new File(str);
	}

	private static void setLastVPFile(File f) {
		Preferences.userNodeForPackage(DocumentChooser.class).put("lastVP",
				f.getAbsolutePath());
	}

	/**
	 * The user picks a module folder or any file inside it; the path is saved and
	 * launchDirectModuleLoad climbs to the module. When a file was picked, later choosers in this
	 * run start in its folder.
	 */
	private void directlyChoiceModule() {
		JFileChooser ch = new JFileChooser(lastMFile);
		ch.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		ch.setDialogTitle("Choose the module of file in its scope...");
		ch.setFileFilter(new javax.swing.filechooser.FileFilter() {

			@Override
			public boolean accept(File f) {
				return true;
			}

			@Override
			public String getDescription() {
				return "Module folder or file in it";
			}

		});
		int returnVal = ch.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			lastMFile = ch.getSelectedFile();
			setLastMFile(lastMFile);
			launchDirectModuleLoad(lastMFile.getAbsolutePath());
			if (lastMFile.isFile()) {
				lastMFile = lastMFile.getParentFile();
			}
		}
	}

	/**
	 * Runs ant on the selected module's build.xml; when the process ends, the class list is
	 * reloaded with always set, because the module name has not changed.
	 */
	private void recompileCurrentModule() {
		Runnable atEnd = new Runnable() {

			@Override
			public void run() {
				launchModuleLoad(true);
			}

		};
		execAnt(getChoosenModule() + "/build.xml", atEnd);
	}

	/**
	 * The listener turns the process's output bytes into lines and shows only some of them in the
	 * status label; it returns false when the process could not be started.
	 */
	public boolean execAnt(String ant, final Runnable atEnd) {
		AntExecListener listener = new AntExecListener() {

			@Override
			public void executeLine(String cmdline) {
				setStatus(cmdline);
			}

			StringBuffer sbout = new StringBuffer();

			StringBuffer sberr = new StringBuffer();

			// ISO-8859-1 maps each byte to one character, so a read that splits a line between
			// chunks never splits a character.
			Charset charset = Charset.forName("ISO-8859-1");

			private String convert(byte[] data, int size) {
				if (data == null || size == 0) {
					return null;
				}
				return charset.decode(ByteBuffer.wrap(data, 0, size))
						.toString();
			}

			// Emits every complete line with any trailing '\r' removed, and keeps the unfinished
			// tail in the buffer; for example, "a\nb" prints "a" and leaves "b".
			private synchronized void print(StringBuffer sb) {
				String str = sb.toString();
				if (str.indexOf('\n') == -1) {
					return;
				}
				int start = 0;
				for (int end = str.indexOf('\n'); end != -1; end = str.indexOf(
						'\n', start)) {
					String s = str.substring(start, end);
					if (s.endsWith("\r")) {
						s = s.substring(0, s.length() - 1);
					}
					println(s);
					start = end + 1;
				}
				sb.setLength(0);
				sb.append(str.substring(start));
			}

			private void println(String cmdline) {
				cmdline = cmdline.trim();
				// Only lines that contain "echo" after their first character, contain "BUILD", or
				// contain "err" in any case reach the status; for example, "[echo] x" and "BUILD
				// SUCCESSFUL" do.
				if (cmdline.indexOf("echo") > 0) {
					setStatus(cmdline);
				} else if (cmdline.indexOf("BUILD") >= 0) {
					setStatus(cmdline);
				} else if (cmdline.toLowerCase().indexOf("err") >= 0) {
					setStatus(cmdline);
				}
			}

			@Override
			public synchronized void outputData(byte[] data, int size) {
				String str = convert(data, size);

				if (str != null && str.length() > 0) {
					sbout.append(str);
					print(sbout);
				}
			}

			@Override
			public synchronized void errorData(byte[] data, int size) {
				String str = convert(data, size);

				if (str != null && str.length() > 0) {
					sberr.append(str);
					print(sberr);
				}
			}

			@Override
			public synchronized void finish(int code) {
				// A newline is appended so that a last line without one is still printed, and only
				// then is atEnd run.
				if (sbout.length() > 0) {
					sbout.append("\n");
				}
				if (sberr.length() > 0) {
					sberr.append("\n");
				}
				print(sbout);
				print(sberr);
				println("Finished ");
				atEnd.run();
			}

		};
		AntExec antExec = AntExec.createAntExec(new File(ant));
		return antExec.exec(listener);
	}

	/**
	 * Uses the selected module's directory and takes the first subfolder starting with "Client"
	 * that has a "src" folder. It appends the current document name without its last dotted part,
	 * as a path; for example "so.a.Foo" adds "/so/a". It returns null when no such folder exists.
	 */
	public static synchronized String getClientSrc() {
		String moduleDir = ((MyComboBoxModel) jComboBox1.getModel())
				.getDefaultInternalValue(getModuleName());
		File modDir = new File(moduleDir);
		File[] dirs = modDir.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				return pathname.getName().startsWith("Client");
			}

		});
		for (int i = 0; i < dirs.length; i++) {
			File srcDir = new File(dirs[i], "src");
			if (srcDir.isDirectory()) {
				String s = srcDir.getAbsolutePath().replaceAll("\\\\", "/");
				s = s
						+ "/"
						+ getDocumentName().replaceFirst("\\.[^\\.]*$", "")
								.replaceAll("\\.", "/");
				return s;
			}
		}
		return null;
	}

	/**
	 * Same as getClientSrc, with subfolders starting with "Server".
	 */
	public static synchronized String getServerSrc() {
		MyComboBoxModel mdl = (MyComboBoxModel) jComboBox1.getModel();
		String moduleDir = mdl.getDefaultInternalValue(getModuleName());
		File modDir = new File(moduleDir);
		File[] dirs = modDir.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				return pathname.getName().startsWith("Server");
			}

		});
		for (int i = 0; i < dirs.length; i++) {
			File srcDir = new File(dirs[i], "src");
			if (srcDir.isDirectory()) {
				String s = srcDir.getAbsolutePath().replaceAll("\\\\", "/");
				s = s
						+ "/"
						+ getDocumentName().replaceFirst("\\.[^\\.]*$", "")
								.replaceAll("\\.", "/");
				return s;
			}
		}
		return null;
	}

	/**
	 * From the main dialog's chosen class file, keeps everything up to the last "/src" and appends
	 * the package path. For example, /w/m/src/so/a/Foo.class with "so.a.Foo" gives /w/m/src/so/a.
	 */
	public static synchronized String getCommonSrc() {
		String s = instance.choosenDocument;
		s = s.replaceAll("\\\\", "/");
		int i = s.lastIndexOf("/src/");
		s = s.substring(0, i + 4);
		s = s
				+ "/"
				+ getDocumentName().replaceFirst("\\.[^\\.]*$", "").replaceAll(
						"\\.", "/");
		return s;
	}

	/**
	 * Rebuilds the SDK class loader for the file's location and keeps it for getSDKClassLoader().
	 */
	public static synchronized ClassLoader getSDKClassLoader(String f) {
		SDKClassLoader = getSrcURLClassLoaderForFile(f);
		return SDKClassLoader;
	}

	final static class AntExec {

		private File buildFile;

		private AntExec(File buildFile) {
			this.buildFile = buildFile;
		}

		public boolean exec(AntExecListener listener) {
			return exec(listener, (String[]) null);
		}

		public boolean exec(AntExecListener listener, String target) {
			return exec(listener, new String[] { target });
		}

		/**
		 * Builds "ant -f <canonical build file> [targets]", prefixed with "cmd /c" on Windows,
		 * which is why the arrays have 5 or 3 fixed slots. It starts the process, reports the
		 * command line, and lets Executor pump the output; it returns false only if starting
		 * fails.
		 */
		public boolean exec(AntExecListener listener, String[] targets) {
			try {
				String[] ant;

				int pos = 0;
				if (System.getProperty("os.name").startsWith("Windows")) {
					if (targets != null && targets.length > 0) {
						ant = new String[5 + targets.length];
					} else {
						ant = new String[5];
					}
					ant[0] = "cmd";
					ant[1] = "/c";
					pos = 2;
				} else {
					if (targets != null && targets.length > 0) {
						ant = new String[3 + targets.length];
					} else {
						ant = new String[3];
					}
				}
				ant[pos++] = "ant";
				ant[pos++] = "-f";
				ant[pos++] = buildFile.getCanonicalPath();
				if (targets != null && targets.length > 0) {
					System.arraycopy(targets, 0, ant, pos, targets.length);
				}
				Process antProcess = Runtime.getRuntime().exec(ant);
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < ant.length; i++) {
					String s = ant[i];
					sb.append(s);
					sb.append(" ");
				}
				// Drops the trailing space appended after the last argument.
				sb.setLength(sb.length() - 1);
				listener.executeLine(sb.toString());
				new Executor(antProcess, listener);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		public static AntExec createAntExec(File buildFile) {
			return new AntExec(buildFile);
		}
	}

	interface AntExecListener {

		public void executeLine(String cmdline);

		public void outputData(byte[] data, int size);

		public void errorData(byte[] data, int size);

		public void finish(int code);
	}

	/**
	 * Two reader threads drain the process's stdout and stderr while a third waits for it to exit.
	 * finish is called only after both readers end, so all output reaches the listener first. An
	 * interrupt gives code -1.
	 */
	static class Executor implements Runnable {

		private Process process;

		private AntExecListener listener;

		private OutputProxy output;

		private OutputProxy error;

		Executor(Process process, AntExecListener listener) {
			this.process = process;
			this.listener = listener;
			this.output = new OutputProxy(process.getInputStream());
			this.error = new OutputProxy(process.getErrorStream());
			output.start();
			error.start();
			new Thread(this).start();
		}

		@Override
		public void run() {
			int code = -1;
			try {
				code = process.waitFor();
				output.join();
				error.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			listener.finish(code);
		}

		/**
		 * The source stream is identified by which proxy object calls.
		 */
		void writeData(OutputProxy proxy, byte[] data, int size) {
			if (proxy == output) {
				listener.outputData(data, size);
			} else if (proxy == error) {
				listener.errorData(data, size);
			} else {
				throw new Error();
			}
		}

		class OutputProxy extends Thread {

			private InputStream in;

			OutputProxy(InputStream in) {
				this.in = in;
			}

			@Override
			public void run() {
				// The 512-byte buffer is reused for every read, so the listener has to use the
				// bytes before the call returns, as convert does. An IOException ends the reading
				// without a report.
				byte[] buf = new byte[512];
				try {
					int count = in.read(buf);
					while (count != -1) {
						writeData(this, buf, count);
						count = in.read(buf);
					}
				} catch (IOException e) {
				}
			}
		}
	}

	void jToggleButton5_actionPerformed(ActionEvent e) {
		recompileCurrentModule();
	}

	void jToggleButton4_actionPerformed(ActionEvent e) {
		directlyChoiceModule();
	}

	/**
	 * Applies the default locale's orientation each time the dialog is made visible.
	 */
	@Override
	public void setVisible(boolean b) {
		if (b) {
			applyComponentOrientation(ComponentOrientation
					.getOrientation(JComponent.getDefaultLocale()));
		}
		super.setVisible(b);
	}
}

/**
 * Forwards the module Open button's action to the dialog's handler.
 */
class DocumentChooser_jToggleButton4_actionAdapter implements
		ActionListener {

	private DocumentChooser adaptee;

	DocumentChooser_jToggleButton4_actionAdapter(
			DocumentChooser adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		adaptee.jToggleButton4_actionPerformed(e);
	}
}

/**
 * Forwards the Refresh button's action to the dialog's handler.
 */
class DocumentChooser_jToggleButton5_actionAdapter implements
		ActionListener {

	private DocumentChooser adaptee;

	DocumentChooser_jToggleButton5_actionAdapter(
			DocumentChooser adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		adaptee.jToggleButton5_actionPerformed(e);
	}
}
