/*
 * Shows a modal dialog in which the user picks a folder of jars, then a module jar in it, then a
 * class in that jar that descends from one of the framework base classes the dialog's mode names.
 * The static choose methods build or reuse a dialog, center it and block on the modal show, then
 * return the chosen entry unless the dialog was cancelled. Folder and jar scans run on background
 * threads that take WORKERS_LOCK in turn, with the txt field marking a scan in progress. Results
 * reach the event thread as MyComboBoxModel instances, which display labels and map them back to
 * jar paths or class-file entry names. Subclasses are found by reading class headers with
 * BinaryClass and following superclass links, and last-used folders are kept in user Preferences
 * to suggest where to start.
 */
package so.swing.devel;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.prefs.Preferences;
import java.util.zip.ZipEntry;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

import so.swing.KButton;
import so.swing.KComboBox;
import so.util.java.BinaryClass;

public class LibDocumentChooser extends JDialog {

  /**
   * The mode picks the base classes that seed the class search, the label over the second combo
   * and, through isClientMode, which preference keys and default folder apply.
   */
  private static final int LOAD_DOCUMENT = 0;
  private static final int LOAD_KDOCUMENT = 1;
  private static final int LOAD_VISUAL_DOCUMENT = 2;
  private static final int LOAD_DOCUNENT_CLIENT = 3;
  private static final int LOAD_SERVER_BINDER = 4;
  private static final int LOAD_VISUAL_PAGE = 6;
  /**
   * Every mode except LOAD_SERVER_BINDER counts as client mode.
   */
  private boolean isClientMode(){
    return mode != LOAD_SERVER_BINDER;
  }
  /**
   * Static and so shared by all dialogs; every jar scanned whose manifest has a Module attribute
   * overwrites it, including jars probed while a folder is being listed.
   */
  private static String manifestModuleName = "";
  String [] jarTypeIdFolders = {"/D_", "/D_", "/client/", "/client/", "/server/", null, "/server/",};
  /**
   * Set only by chooseVisualPage; when non-null, the jar scan considers only the class with
   * exactly this name.
   */
  private String exactClass = null;
  int mode = LOAD_DOCUMENT;
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JLabel jLabel1 = new JLabel();
  JLabel jLabel2 = new JLabel();
  JLabel jLabel3 = new JLabel();
  JLabel jLabel4 = new JLabel("Please choose the development kit!");
  /**
   * Starts true and only the OK button clears it, so closing the window or pressing Cancel both
   * read as cancelled.
   */
  boolean canceled = true;
  JTextField jTextField1 = new JTextField();


  /**
   * The placeholder models also act as markers: launchModuleLoad and getChoosenModule return early
   * while a combo holds a placeholder rather than a MyComboBoxModel.
   */
  DefaultComboBoxModel model1 = new DefaultComboBoxModel(new Object[] {"No module selected yet"});
  DefaultComboBoxModel model2 = new DefaultComboBoxModel(new Object[] {"No document selected yet"});

  JComboBox jComboBox1 = new KComboBox(model1);
  JComboBox jComboBox2 = new KComboBox(model2);
  KButton jToggleButton1 = new KButton("Open");
  KButton jToggleButton2 = new KButton("OK");
  KButton jToggleButton3 = new KButton("Cancel");
  /**
   * Held for the whole body of each scan worker, so a folder scan and a module scan never overlap.
   */
  Object WORKERS_LOCK = new Object();
  /**
   * The parent's orientation, reapplied by fixOrientation after combo models are replaced.
   */
  ComponentOrientation or = ComponentOrientation.LEFT_TO_RIGHT;
  /**
   * mode is assigned before getRecommendedLibDir because that method branches on isClientMode, and
   * lastfc is set before construct because jbInit copies its path into the text field.
   */
  private LibDocumentChooser(JFrame parent, int mode) {
    super(parent, "Choose the location...", true);
    if (parent != null) {
      or = parent.getComponentOrientation();
    }
    this.mode = mode;
    lastfc = new File(getRecommendedLibDir());
    jToggleButton3.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
    // The chosen document is captured before dispose, while the combo still holds the user's
    // selection.
    jToggleButton2.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        choosenDocument = calcChoosenDocument();
        canceled = false;
        dispose();
      }
    });
    jToggleButton1.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        loadADK();
      }
    });
    // Pressing Enter in the folder field rescans the typed folder.
    jTextField1.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        launchLibDirLoad();
      }
    });
    // Fires on user selection and on programmatic setSelectedIndex calls too, such as those from
    // setBestMatchingIndex and the exactClass walk.
    jComboBox1.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        launchModuleLoad();
      }
    });
    // Entering the module combo applies a folder typed but not confirmed with Enter; leaving it
    // loads the classes of the selected module.
    jComboBox1.addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent e) {
        launchLibDirLoad();
      }

      public void focusLost(FocusEvent e) {
        launchModuleLoad();
      }

    });
    // Entering the class combo also starts a module load; launchModuleLoad skips it when the
    // module is unchanged.
    jComboBox2.addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent e) {
        launchModuleLoad();
      }

      public void focusLost(FocusEvent e) {
      }

    });
    construct();
  }

  /**
   * Public so chooseDocument can rebuild a reused dialog after removing its components; it lays
   * out the form and then starts scanning the folder in the text field.
   */
  public void construct() {
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    launchLibDirLoad();
  }

  /**
   * Selects the destination item that shares the longest leading run of characters with the
   * source's selection. For a selection "abc.jar" and items "abd.jar" (2 chars) and "abc2.jar" (3
   * chars), index 1 is chosen.
   */
  private void setBestMatchingIndex(JComboBox source, JComboBox destination) {
    String selected = (String) source.getSelectedItem();
    if (selected == null) {
      return;
    }
    int bestCnt = -1;
    int bestNDX = -1;
    if (destination.getItemCount() == 0) {
      return;
    }
    for (int i = 0; i < destination.getItemCount(); i++) {
      String item = (String) destination.getItemAt(i);
      int j = 0;
      // The loop has an empty body; it only advances j past the common prefix.
      for (j = 0; j < item.length() && j < selected.length() && item.charAt(j) == selected.charAt(j); j++);
      // The strict comparison keeps the earlier item on ties, and because bestCnt starts at -1,
      // any non-empty destination always ends with a selection.
      if (j > bestCnt) {
        bestCnt = j;
        bestNDX = i;
      }
    }
    if (bestNDX != -1) {
      destination.setSelectedIndex(bestNDX);
    }
  }

  /**
   * Copies the module choice of the dialog held in instance (created by chooseDocument) into this
   * one; the instance dialog itself and the case with no instance are skipped.
   */
  private void setBestMatchingIndexModule() {
    if (this == instance) {
      return;
    }
    if (instance == null) {
      return;
    }
    setBestMatchingIndex(instance.jComboBox1, jComboBox1);
  }

  private void setBestMatchingIndexLibrary() {
    if (this == instance) {
      return;
    }
    if (instance == null) {
      return;
    }
    setBestMatchingIndex(instance.jComboBox2, jComboBox2);
  }

  /**
   * Lets the user browse for the library folder, or for any file inside it, in which case its
   * parent folder is used.
   */
  void loadADK() {
    JFileChooser chooser = new JFileChooser(lastfc.getAbsoluteFile());
    chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    chooser.setSelectedFile(lastfc);
    chooser.setDialogTitle("Choose the library folder of file in its scope...");
    chooser.setFileFilter(new FileFilter() {
      public boolean accept(File f) {
        return true;
      }

      public String getDescription() {
        return "Library folder or file in it";
      }
    });

    chooser.applyComponentOrientation(ComponentOrientation.getOrientation(JComponent.getDefaultLocale()));
    int returnVal = chooser.showOpenDialog(this);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      lastfc = chooser.getSelectedFile();
      // Picking a file means its folder, so a jar can be picked directly to select the folder that
      // holds it.
      if (lastfc.isFile()) {
        lastfc = lastfc.getParentFile();
      }
      String names[] = lastfc.list(new FilenameFilter() {
        public boolean accept(File dir, String name) {
          return name.endsWith(".jar");
        }
      });
      // Folders without any .jar are ignored silently, leaving the text field as it was, although
      // lastfc has already moved.
      if (names != null && names.length > 0) {
        jTextField1.setText(lastfc.getAbsolutePath());
        launchLibDirLoad();
      }
    }

  }

  /**
   * Label updates must happen on the event thread, so calls from worker threads are queued with
   * invokeLater.
   */
  private void setStatus(final String status) {
    if (SwingUtilities.isEventDispatchThread()) {
      jLabel4.setText(status);
    }
    else {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          jLabel4.setText(status);
        }
      });
    }
  }

  /**
   * The folder most recently handed to launchADKLoad; reloading the same text skips the folder
   * rescan.
   */
  private String lastLibDirLoaded = null;
  /**
   * Stores the typed path under a client or server preference key, then either rescans the folder
   * or, when the path is unchanged, only reloads the module.
   */
  void launchLibDirLoad() {
    setStatus("Analyzing the library folder - please wait! ");
    String path = jTextField1.getText();
    if (isClientMode()) {
      Preferences.userNodeForPackage(LibDocumentChooser.class).put("so.client.lib.last", path);
    } else {
      Preferences.userNodeForPackage(LibDocumentChooser.class).put("so.server.lib.last", path);
    }


    if (lastLibDirLoaded != null && lastLibDirLoaded.equals(path)) {
      launchModuleLoad();
    }
    else if (path != null) {
      lastLibDirLoaded = path;
      launchADKLoad(path);
    }
  }

  private String lastModuleLoaded = null;
  /**
   * Resolves the selected module, falling back to the first item when nothing is selected, and
   * starts a class scan unless that module was the last one loaded.
   */
  void launchModuleLoad() {
    if (jComboBox1.getModel() == model1) {
      return;
    }
    if (!(jComboBox1.getModel() instanceof MyComboBoxModel)) {
      return;
    }
    if (jComboBox1.getItemCount() == 0) {
      return;
    }
    String moduleName = (String) jComboBox1.getSelectedItem();
    if (moduleName == null) {
      moduleName = (String) jComboBox1.getItemAt(0);
    }
    if (moduleName == null) {
      return;
    }
    if (lastModuleLoaded != null && lastModuleLoaded.equals(moduleName)) {
      return;
    }
    if (moduleName == null) {
      return;
    }
    lastModuleLoaded = moduleName;
    MyComboBoxModel model = (MyComboBoxModel)jComboBox1.getModel();
    // The model maps the displayed label back to the absolute path of the jar.
    launchModuleLoad(model.getDefaultInternalValue(moduleName));
  }

  /**
   * Scans the library folder on a background thread and installs the matching module jars in the
   * first combo.
   */
  void launchADKLoad(final String sdkDir) {
    // A non-null txt means another worker is running, so no second folder scan is started.
    if (txt != null) {
      return;
    }
    // Set on the calling thread so the busy mark exists before the worker starts; the combo is
    // reset to the placeholder and disabled until results arrive.
    txt = jLabel4;
    jComboBox1.setModel(model1);
    jComboBox1.setEnabled(false);

    // getRecommendedLibDir later looks for build/global.properties beneath this stored folder.
    Preferences.userRoot().put("so.sdk.last", sdkDir);
    Thread worker = new Thread() {
      public void run() {
        synchronized (WORKERS_LOCK) {
          try {
            final String[][] libs = getAllModuleLibsForSDK(sdkDir);
            txt.setText("Library dir analyzed successfully!");
            // Model changes happen on the event thread; installing the new model, copying the best
            // matching module from the instance dialog and loading its classes run in that order.
            SwingUtilities.invokeLater(new Runnable() {
              public void run() {

                if (libs[0] != null && libs[0].length > 0) {
                  fixOrientation();
                }
                jComboBox1.setEnabled(true);
                jComboBox1.setModel(new MyComboBoxModel(libs));
                setBestMatchingIndexModule();
                launchModuleLoad();
                fixOrientation();
              }
            });

          }
          catch (Exception e) {
            e.printStackTrace();
          }
          // Cleared after both success and failure so later scans can start.
          txt = null;
        }
      }
    };
    worker.start();
  }

  /**
   * Both the status label that workers write to and the busy flag they test.
   */
  JLabel txt = null;
  /**
   * Scans one module jar for document classes on a background thread and installs them in the
   * second combo.
   */
  void launchModuleLoad(final String moduleName) {
    Thread worker = new Thread() {
      public void run() {
        synchronized (WORKERS_LOCK) {
          try {
            // This return inside the try also skips the txt = null below, leaving the busy mark to
            // the worker that set it.
            if (txt != null) {
              return;
            }
            txt = jLabel4;

            // loadAll true collects every matching class and reports progress in the status label.
            final String[][] docs = getAllDocumentClassesForModule(moduleName, true);
            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                if (docs[0] != null && docs[0].length > 0) {
                  jComboBox2.setModel(new MyComboBoxModel(docs));
                  setBestMatchingIndexLibrary();
                }
                else {
                  // With no match and an exact class requested, selection moves to the next
                  // module. For three modules with index 0 selected, index 1 is selected, and the
                  // combo's action listener then loads that jar, so the search walks forward until
                  // the class is found.
                  if (exactClass != null) {
                    if (jComboBox1.getModel() instanceof MyComboBoxModel) {
                      MyComboBoxModel m1 = (MyComboBoxModel)jComboBox1.getModel();
                      int sz = m1.getSize();
                      int ndx = jComboBox1.getSelectedIndex();
                      if (ndx >= 0 && ndx < sz - 1) {
                        jComboBox1.setSelectedIndex(ndx+1);
                      }
                      else {
                        // At the last module or with nothing selected, launchModuleLoad only loads
                        // if the resolved module differs from the last one loaded.
                        launchModuleLoad();
                      }
                    }
                  }
                }
              }
            });
          }
          catch (Exception e) {
            e.printStackTrace();
          }
          txt = null;
        }
      }
    };
    worker.start();
  }

  /**
   * A class found in the jar whose superclass has not been accepted yet, kept with its jar entry
   * name.
   */
  private class JarClassItem {
    public String className;
    public String fileName;

    public JarClassItem(String className, String fileName) {
      this.className = className;
      this.fileName = fileName;
    }
  }
  // Returns false when only the first match is wanted, so the caller can stop scanning.
  private boolean addClassToTarget(final String className, String fileName, Vector result, Vector fileRes, boolean loadAll){
    result.add(className);
    fileRes.add(fileName);
    if (loadAll) {
      // Progress is queued to the event thread and checks txt again because the worker may have
      // cleared it by then.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          if (txt != null) {
            txt.setText("Added: " + className);
          }
        }
      });
      return true;
    } else {
      return false;
    }
  }
  /**
   * Starts the recursive adds only from pending groups whose superclass is already accepted. If C
   * extends B, B extends a base class and C is scanned first, C waits under "B" until B is
   * accepted and is added here.
   */
  private void addPendingClassesToTarget(Map pendingClasses, Vector result, Vector fileRes, boolean loadAll){
    Iterator entries = pendingClasses.entrySet().iterator();
    while (entries.hasNext()) {
      Map.Entry entry = (Map.Entry)entries.next();
      List items = (List)entry.getValue();
      String superClass = (String)entry.getKey();
      if (result.contains(superClass)) {
        addPendingClassesToTarget(pendingClasses, items, result, fileRes, loadAll);
      }
    }
  }
  /**
   * Adds every item not yet in result and recurses into the classes that were waiting on it. The
   * recursion depth equals the length of the inheritance chain inside the jar.
   */
  private void addPendingClassesToTarget(Map pendingClassesMap, List pendingClassesList, Vector result, Vector fileRes, boolean loadAll){
    for (int i = 0; i < pendingClassesList.size(); i++) {
      JarClassItem item = (JarClassItem)pendingClassesList.get(i);
      if (!result.contains(item.className)) {
        addClassToTarget(item.className, item.fileName, result, fileRes, loadAll);
      }
      // The classes waiting on this one are visited even if it was already in result, so deeper
      // subclasses are still reached.
      Object itemsList = pendingClassesMap.get(item.className);
      if (itemsList instanceof List) {
        addPendingClassesToTarget(pendingClassesMap, (List)itemsList, result, fileRes, loadAll);
      }
    }
  }
  /**
   * Returns two parallel arrays: jar entry names of the matching class files and their class
   * names. A class matches when its superclass is a seeded base class or another match, so whole
   * inheritance chains inside the jar are found. With loadAll false the direct scan stops at the
   * first match.
   */
  String[][] getAllDocumentClassesForModule(final String jar, boolean loadAll) {
    // Any name not ending in .jar yields null rather than the two arrays.
    if (!jar.endsWith(".jar")) {
      return null;
    }
    Vector result = new Vector();
    Vector fileRes = new Vector();
    // The base classes are placed in result so that the membership test on superclass names treats
    // them as already accepted.
    if (mode == LOAD_DOCUMENT) {
      result.add("so.kernel.core.Document");
      result.add("so.kernel.core.KDocument");
      result.add("so.kernel.tableseditor.D_AbstractEditor");
    }
    else if (mode == LOAD_KDOCUMENT) {
      result.add("so.kernel.core.KDocument");
    }
    else if (mode == LOAD_VISUAL_DOCUMENT) {
      result.add("so.kernel.client.VisualBinder");
      result.add("so.kernel.client.VisualDocument");
      result.add("so.kernel.client.KVisualDocument");
      result.add("so.kernel.tableseditor.client.VD_AbstractEditor");
    }
    else if (mode == LOAD_DOCUNENT_CLIENT) {
      result.add("so.kernel.client.ClientDocument");
    }
    else if (mode == LOAD_SERVER_BINDER) {
      result.add("so.kernel.server.ServerBinder");
      result.add("so.kernel.server.GCFServerBinder");
      result.add("so.kernel.tableseditor.server.S_AbstractEditor");
    }
    else if (mode == LOAD_VISUAL_PAGE) {
      result.add("so.kernel.client.VisualPage");
      result.add("so.kernel.client.KVisualPage");
    }

    try {
      JarFile jarFile = new JarFile(jar);
      Manifest manifest = jarFile.getManifest();
      if (manifest != null) {
        Attributes attrs = manifest.getMainAttributes();
        if (attrs != null) {
          // The attribute is cut at its last slash, so "abc/def" becomes "abc"; a slash at index 0
          // leaves the value whole.
          String attr = attrs.getValue("Module");
          if (attr != null) {
            int slash = attr.lastIndexOf('/');
            if (slash > 0) {
              attr = attr.substring(0, slash);
            }
            manifestModuleName = attr;
          }
        }
      }
      // Maps a superclass name to the classes in this jar that extend it, for superclasses not yet
      // accepted when the subclass was read.
      HashMap pending = new HashMap();
      for (Enumeration entries = jarFile.entries(); entries.hasMoreElements(); ) {
        ZipEntry entry = (ZipEntry) entries.nextElement();
        if (!entry.getName().endsWith(".class")) {
          continue;
        }
        DataInputStream input = new DataInputStream(jarFile.getInputStream(entry));
        // Only the class header is needed, to learn the class's own name and its superclass name.
        BinaryClass binaryClass = BinaryClass.load(input);
        String superName = binaryClass.getSuperClassName();
        if (exactClass != null) {
          exactClass = exactClass.trim();
        }
        // With an exact class requested, every other class is neither added nor recorded as
        // pending.
        if (exactClass == null || exactClass.equals(binaryClass.getClassName())) {
          if (result.contains(superName)) {
            // A false return means only the first match was requested, so the scan of the jar ends
            // here.
            if (!addClassToTarget(binaryClass.getClassName(), entry.getName(), result, fileRes, loadAll)) {
              input.close();
              break;
            }

          }
          else {
            // Classes that extend Object directly are never recorded, because Object is not a base
            // class.
            if (!Object.class.getName().equals(superName)) {
              List docs = (List)pending.get(superName);
              if (docs == null) {
                docs = new ArrayList();
                pending.put(superName, docs);
              }
              docs.add(new JarClassItem(binaryClass.getClassName(), entry.getName()));
            }
          }
        }
        input.close();
      }
      jarFile.close();
      // Resolves the waiting classes once the whole jar has been read, since entry order does not
      // follow inheritance order.
      if (pending.size() > 0) {
        addPendingClassesToTarget(pending, result, fileRes, loadAll);
      }
    }
    catch (IOException e) {
      // On failure the partial lists are still returned after the base classes are removed.
      System.err.println("-- cannot open the following jar " + jar);
      e.printStackTrace();
    }
    // drop the base classes seeded above, keeping only the classes found in the jar
    result.remove(0);
    // The total removed per mode equals the count seeded, which lines result up index for index
    // with fileRes, since fileRes is never seeded.
    if (mode == LOAD_DOCUMENT) {
      result.remove(0);
      result.remove(0);
    }
    else if (mode == LOAD_VISUAL_DOCUMENT) {
      result.remove(0);
      result.remove(0);
      result.remove(0);
    }
    else if (mode == LOAD_SERVER_BINDER) {
      result.remove(0);
      result.remove(0);
    }
    else if (mode == LOAD_VISUAL_PAGE) {
      result.remove(0);
    }
    String[] documentFiles = (String[])fileRes.toArray(new String[0]);
    String[] documentClasses = (String[])result.toArray(new String[0]);
    // loadAll callers must have set txt, as this writes the status without a null check.
    if (loadAll) {
      if (documentFiles.length > 0) {
        txt.setText("Document class list successfully found!");
      }
      else {
        txt.setText("Cannot find proper document classes in this module!");
      }
    }
    // Element 0 holds the internal values and element 1 the displayed names, the layout
    // MyComboBoxModel expects.
    return new String[][] {
        documentFiles, documentClasses};
  }

  /**
   * Returns a combo label for a jar that holds at least one matching class, or null otherwise.
   */
  private String isMatchingModuleLibrary(File f) {
    String[][] found = getAllDocumentClassesForModule(f.getAbsolutePath(), false);
    final String[] entries = found[0];
    final String[] classNames = found[1];
    if (entries == null) {
      return null;
    }
    if (entries.length == 0) {
      return null;
    }
    String label = f.getName();
    // Two trailing name segments are removed from the first match: for "a.b.c.MyDoc" the label
    // becomes the jar name followed by "  -  a.b, ... ".
    int dot = classNames[0].lastIndexOf('.');
    if (dot > 0) {
      classNames[0] = classNames[0].substring(0, dot);
    }
    dot = classNames[0].lastIndexOf('.');
    if (dot > 0) {
      label += ("  -  " + classNames[0].substring(0, dot) + ", ... ");
    }
    return label;
  }

  /**
   * Lists the top-level jars of the folder that hold a matching class, returning their absolute
   * paths and labels as parallel arrays.
   */
  String[][] getAllModuleLibsForSDK(String sdk) {
    OutputStream nullStream = new OutputStream() {
      public void write(int b) {
      }
    };
    PrintStream ps = new PrintStream(nullStream) {
      public void println(final String line) {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            if (txt != null) {
              txt.setText("Exploring: " + line);
            }
          }
        });
      }
    };
    Vector jarPaths = new Vector();
    Vector jarLabels = new Vector();
    File f = new File(sdk);
    // listFiles gives null for a path that is not a readable directory, which yields two empty
    // arrays.
    File[] files = f.listFiles();
    if (files != null) {
      for (int i = 0; i < files.length; i++) {
        if (files[i].isFile() && files[i].getName().endsWith(".jar")) {
          String match = isMatchingModuleLibrary(files[i]);
          if (match != null) {
            jarPaths.add(files[i].getAbsolutePath());
            jarLabels.add(match);
          }
        }
      }
    }
    String[] paths = (String[])jarPaths.toArray(new String[0]);
    String[] labels = (String[])jarLabels.toArray(new String[0]);
    return new String[][] {
        paths, labels};
  }

  private boolean isModule(File dir) {
    try {
      if (dir.getName().startsWith("admin")) {
          return false;
      }
      if (dir == null) {
        return false;
      }
      File[] fa = dir.listFiles();
      if (fa == null) {
        return false;
      }
      for (int i = 0; i < fa.length; i++) {
        File f1 = fa[i].getCanonicalFile();
        if (f1.isDirectory() && (f1.getName().startsWith("Client") || f1.getName().startsWith("Server"))) {
          String ap = dir.getAbsolutePath();
          File buildFile = new File(ap, "build.xml");
          if (buildFile.isFile()) {
            return true;
          }
        }
      }
      return false;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  String lastDocLoaded = null;
  /**
   * Returns the jar entry name of the class shown in the second combo, or null while that combo
   * still holds a placeholder or is empty.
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
    String docName = (String) jComboBox2.getSelectedItem();
    if (docName == null) {
      docName = (String) jComboBox2.getItemAt(0);
    }
    if (docName == null) {
      return null;
    }

    if (lastDocLoaded == null || !lastDocLoaded.equals(docName)) {
      if (docName == null) {
        return null;
      }
      lastDocLoaded = docName;
    }
    MyComboBoxModel model = (MyComboBoxModel)jComboBox2.getModel();
    // The displayed class name is mapped back to the class-file entry name inside the jar.
    return model.getDefaultInternalValue(docName);
  }

  private String choosenDocument = null;

  TitledBorder titledBorder1;
  File lastfc;
  private static LibDocumentChooser instance;
  private static LibDocumentChooser kInstance;
  private static LibDocumentChooser dcInstance;
  private static LibDocumentChooser vdInstance;
  private static LibDocumentChooser sInstance;
  private static LibDocumentChooser mInstance;
  private static LibDocumentChooser vpInstance;

  /**
   * Null until OK is pressed; that button stores it.
   */
  public String getChoosenDocument() {
    return choosenDocument;
  }

  /**
   * Returns the absolute path of the selected module jar, or null while no scan result is shown.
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
    String moduleName = (String) jComboBox1.getSelectedItem();
    if (moduleName == null) {
      moduleName = (String) jComboBox1.getItemAt(0);
    }
    if (moduleName == null) {
      return null;
    }
    MyComboBoxModel model = (MyComboBoxModel)jComboBox1.getModel();
    return model.getDefaultInternalValue(moduleName);
  }

  /**
   * Runs the visual document chooser with no parent and prints the chosen entry name.
   */
  public static void main(String[] args) {
    String choice = chooseVisualDocument(null);
    if (choice != null) {
      System.out.println(choice);
    }
  }
  /**
   * Lays out a grid of label and field rows for folder, module and class, then the OK and Cancel
   * buttons and a full-width status label on the last row.
   */
  private void jbInit() throws Exception {
    titledBorder1 = new TitledBorder("");
    jLabel1.setText("Library jars folder:");
    getContentPane().setLayout(gridBagLayout1);
    jLabel2.setAlignmentX( (float) 0.0);
    jLabel2.setMaximumSize(new Dimension(34, 15));
    jLabel2.setText("Document module:");
    jLabel3.setAlignmentX( (float) 0.0);

    // Only the label over the class combo depends on the mode.
    switch (mode) {
      case LOAD_DOCUMENT:
        jLabel3.setText("Choose Document:");
        break;
      case LOAD_KDOCUMENT:
        jLabel3.setText("Choose KDocument:");
        break;
      case LOAD_VISUAL_DOCUMENT:
        jLabel3.setText("Visual skin:");
        break;
      case LOAD_DOCUNENT_CLIENT:
        jLabel3.setText("Document Client:");
        break;
      case LOAD_SERVER_BINDER:
        jLabel3.setText("Document Server:");
        break;
      case LOAD_VISUAL_PAGE:
        jLabel3.setText("Visual Page:");
        break;
    }
    jTextField1.setBackground(Color.white);
    jTextField1.setAlignmentX( (float) 0.5);
    jTextField1.setText(lastfc.getAbsolutePath());
    jComboBox1.setBackground(Color.white);
    jComboBox1.setBorder(BorderFactory.createLoweredBevelBorder());
    jComboBox2.setBackground(Color.white);
    jComboBox2.setBorder(BorderFactory.createLoweredBevelBorder());
    jLabel4.setBackground(Color.white);
    jLabel4.setForeground(Color.darkGray);
    jLabel4.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createRaisedBevelBorder(),
        BorderFactory.createEmptyBorder(0, 10, 0, 10)));
    jLabel4.setOpaque(true);
    setFont(new Font("SansSerif", Font.PLAIN, 15));
    jPanel1.setMinimumSize(new Dimension(10, 3));
    jPanel1.setPreferredSize(new Dimension(10, 3));
    jPanel1.setRequestFocusEnabled(true);
    getContentPane().add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
    ,
        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(30, 5, 6, 10)
        , 0, 0));
    getContentPane().add(jLabel3, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
    ,
        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(25, 5, 5, 10)
        , 0, 0));
    getContentPane().add(jTextField1, new GridBagConstraints(1, 0, GridBagConstraints.RELATIVE, 1, 0.5,
        0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 0, 6, 0), 250, 1));
    getContentPane().add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
    ,
        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(25, 5, 5, 10)
        , 0, 0));
    getContentPane().add(jComboBox1, new GridBagConstraints(1, 1, GridBagConstraints.REMAINDER, 1, 0.6,
        0.0
        , GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
        new Insets(0, 0, 0, 10), 0, 0));
    getContentPane().add(jToggleButton1, new GridBagConstraints(2, 0, 1, 1,
        0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
        new Insets(16, 0, 0, 6), 1, 0));
    getContentPane().add(jComboBox2, new GridBagConstraints(1, 2, GridBagConstraints.REMAINDER, 1, 0.6,
        0.0
        , GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
        new Insets(0, 0, 0, 10), 0, 0));
    getContentPane().add(jToggleButton2, new GridBagConstraints(0, 3, 1, 1,
        0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(20, 10, 20, 0), 0, 0));
    getContentPane().add(jToggleButton3, new GridBagConstraints(2, 3, 1, 1,
        0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
        new Insets(0, 0, 0, 10), 0, 0));
    getContentPane().add(jLabel4, new GridBagConstraints(0, 4, GridBagConstraints.REMAINDER, 1, 0, 0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
        new Insets(0, 0, 0, 0), 5, 5));
    getContentPane().add(jPanel1, new GridBagConstraints(1, 3, 1, GridBagConstraints.RELATIVE, 0, .1,
        GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
        new Insets(0, 0, 0, 0), 0, 0));
  }

  /**
   * Returns the first candidate folder that holds at least one jar: the saved folder for this
   * side, then a client.jar location on the class path (client) or the saved server location's
   * modules folder (server), then install folders read from build/global.properties. Returns ""
   * when none applies.
   */
  public String getRecommendedLibDir() {

    ClassLoader loader = LibDocumentChooser.class.getClassLoader();
    if (isClientMode()) {
      String clientLibLocation =Preferences.userNodeForPackage(LibDocumentChooser.class).get("so.client.lib.last", null);
      if (clientLibLocation != null) {
        if(testLibDir(clientLibLocation)) {
          return clientLibLocation;
        }
      }

      // Only URL-based class loaders expose their class path entries, so other loaders skip this
      // step.
      if (loader instanceof URLClassLoader) {
        URL[] urls = ((URLClassLoader) loader).getURLs();
        for (int i = 0; i < urls.length; i++) {
          if (urls[i].getFile().endsWith("client.jar")) {
            String ret = new File(urls[i].getFile()).getParentFile().getAbsolutePath();
            if(testLibDir(ret)) {
              return ret;
            }
          }
        }
      }
    } else {
      String serverLibLocation =Preferences.userNodeForPackage(LibDocumentChooser.class).get("so.server.lib.last", null);
      if (serverLibLocation != null && testLibDir(serverLibLocation)) {
        return serverLibLocation;
      } else {
        String serverLocation = Preferences.userRoot().get("so.server.location", null);
        if (serverLocation != null && testLibDir(serverLocation + "/modules")) {
          return serverLocation + "/modules";
        }
      }
    }

    // The three locations are tried in this order, and the first that has a
    // build/global.properties file is used.
    String lastSDKLocation =Preferences.userRoot().get("so.sdk.last", null);

    String adkLocation =Preferences.userRoot().get("so.adk.location", null);
    String mdkLocation =Preferences.userRoot().get("so.mdk.location", null);
    File gp = null;

    if (lastSDKLocation != null) {
      // The regex matches a single backslash, so "C:\sdk" becomes "C:/sdk".
      String base = lastSDKLocation.replaceAll("\\\\", "/");
      gp = new File(base+"/build/global.properties");
      if (!gp.isFile()) {
          gp = null;
      }
    }
    if (gp == null) {
      if (adkLocation != null) {
        String base = adkLocation.replaceAll("\\\\", "/");
        gp = new File(base+"/build/global.properties");
        if (!gp.isFile()) {
          gp = null;
        }
      }
    }

    if (gp == null) {
      if (mdkLocation != null) {
        String base = mdkLocation.replaceAll("\\\\", "/");
        gp = new File(base+"/build/global.properties");
        if (!gp.isFile()) {
          gp = null;
        }
      }
    }

    if (gp != null) {
      Properties props = new Properties();
      try {
        props.load(new FileInputStream(gp));
        String client = (String)props.get("so.client.install.dir");
        String server = (String)props.get("so.server.install.dir");
        if (client != null && isClientMode()) {
          String clientDir = client+"/lib";
          if (testLibDir(clientDir)) {
            return clientDir;
          }
        }
        if (server != null && !isClientMode()) {
          String serverDir = server+"/modules";
          if (testLibDir(serverDir)) {
            return serverDir;
          }
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
	// An empty result gives lastfc an empty path, whose absolute form is the working directory,
	// and that becomes the starting text of the field.
	return "";
  }

  /**
   * True only when the path lists at least one name ending in .jar; a missing or unreadable
   * directory gives null from list and so false.
   */
  private boolean testLibDir(String lib) {
    File dir = new File(lib);
    String[] names = dir.list(new FilenameFilter() {
      public boolean accept(File dir, String name) {
        return name.endsWith(".jar");
      }
    });
    if (names == null || names.length == 0) {
      return false;
    } else {
      return true;
    }
  }
  /**
   * Displays s[1] and keeps s[0], a parallel array of internal values, for lookups.
   */
  private static class MyComboBoxModel extends DefaultComboBoxModel {
    String[][] values;
    public MyComboBoxModel(String[][] s) {
      super(s[1]);
      values = s;
    }
    /**
     * Finds the index of the first displayed element equal to value and returns the internal value
     * at that index, or null if not present.
     */
    public String getDefaultInternalValue(Object value) {
      int i = getIndexOf(value);
      if (i >= 0) {
        return values[0][i];
      }
      return null;
    }
  }

  private void initDialog(String mdk) {
  }
  private JPanel jPanel1 = new JPanel();
  /**
   * Reuses the existing dialog only when the owner is the same, resetting canceled and rebuilding
   * its content; any other owner gets a new dialog. Returns the chosen entry name, or null when
   * cancelled or when this dialog is already showing.
   */
  public static synchronized String chooseDocument(JFrame parent) {
    if (instance != null && instance.isVisible()) {
      return null;
    }
    if (instance != null && instance.getOwner() == parent) {
      instance.canceled = true;
      instance.getContentPane().removeAll();
      instance.construct();
    }
    else {
      instance = new LibDocumentChooser(parent, LOAD_DOCUMENT);
    }

    packToScreen(instance);
    Dimension dimension = instance.getSize();
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Dimension screenSize = toolkit.getScreenSize();
    // Centering: a 600 pixel wide dialog on a 1920 pixel screen is placed at x = 660.
    instance.setLocation( (screenSize.width - dimension.width) / 2,
                         (screenSize.height -
                          dimension.height) / 2);
    // The dialog is modal, so this call blocks until OK or Cancel disposes it.
    instance.show();
    if (instance.canceled) {
      return null;
    }
    else {

      return instance.getChoosenDocument();
    }
  }

  /**
   * Creates a new dialog on every call, unlike chooseDocument; the same holds for the other choose
   * methods below.
   */
  public static synchronized String chooseKDocument(JFrame parent) {
    if (kInstance != null && kInstance.isVisible()) {
      return null;
    }

    kInstance = new LibDocumentChooser(parent, LOAD_KDOCUMENT);

    packToScreen(kInstance);
    Dimension dimension = kInstance.getSize();
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Dimension screenSize = toolkit.getScreenSize();
    kInstance.setLocation( (screenSize.width - dimension.width) / 2,
                          (screenSize.height -
                           dimension.height) / 2);
    kInstance.show();
    if (kInstance.canceled) {
      return null;
    }
    else {

      return kInstance.getChoosenDocument();
    }
  }

  public static synchronized String chooseVisualDocument(JFrame parent) {
    if (vdInstance != null && vdInstance.isVisible()) {
      return null;
    }

    vdInstance = new LibDocumentChooser(parent, LOAD_VISUAL_DOCUMENT);

    packToScreen(vdInstance);
    Dimension dimension = vdInstance.getSize();
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Dimension screenSize = toolkit.getScreenSize();
    vdInstance.setLocation( (screenSize.width - dimension.width) / 2,
                           (screenSize.height -
                            dimension.height) / 2);
    vdInstance.show();
    if (vdInstance.canceled) {
      return null;
    }
    else {

      return vdInstance.getChoosenDocument();
    }
  }

  /**
   * The exact class filter is stored after the dialog is built and its folder scan started; it
   * takes effect when the scan worker reads it.
   */
  public static synchronized String chooseVisualPage(JFrame parent, String exactClassName) {
    if (vpInstance != null && vpInstance.isVisible()) {
      return null;
    }

    vpInstance = new LibDocumentChooser(parent, LOAD_VISUAL_PAGE);

    packToScreen(vpInstance);
    // Class names read from jars are compared with this after it is trimmed.
    vpInstance.exactClass = exactClassName;
    Dimension dimension = vpInstance.getSize();
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Dimension screenSize = toolkit.getScreenSize();
    vpInstance.setLocation( (screenSize.width - dimension.width) / 2,
                           (screenSize.height -
                            dimension.height) / 2);
    vpInstance.show();
    if (vpInstance.canceled) {
      return null;
    }
    else {

      return vpInstance.getChoosenDocument();
    }
  }

  public static synchronized String chooseDocumentClient(JFrame parent) {
    if (dcInstance != null && dcInstance.isVisible()) {
      return null;
    }

    dcInstance = new LibDocumentChooser(parent, LOAD_DOCUNENT_CLIENT);

    packToScreen(dcInstance);
    Dimension dimension = dcInstance.getSize();
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Dimension screenSize = toolkit.getScreenSize();
    dcInstance.setLocation( (screenSize.width - dimension.width) / 2,
                           (screenSize.height -
                            dimension.height) / 2);
    dcInstance.show();
    if (dcInstance.canceled) {
      return null;
    }
    else {

      return dcInstance.getChoosenDocument();
    }
  }

  public static synchronized String chooseDocumentServer(JFrame parent) {
    if (sInstance != null && sInstance.isVisible()) {
      return null;
    }

    sInstance = new LibDocumentChooser(parent, LOAD_SERVER_BINDER);

    packToScreen(sInstance);
    Dimension dimension = sInstance.getSize();
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Dimension screenSize = toolkit.getScreenSize();
    sInstance.setLocation( (screenSize.width - dimension.width) / 2,
                          (screenSize.height -
                           dimension.height) / 2);
    sInstance.show();
    if (sInstance.canceled) {
      return null;
    }
    else {

      return sInstance.getChoosenDocument();
    }
  }

  /**
   * Runs in LOAD_DOCUMENT mode but returns the module jar path instead of a class entry name.
   */
  public static synchronized String chooseDocumentModule(JFrame parent) {
    if (mInstance != null && mInstance.isVisible()) {
      return null;
    }

    mInstance = new LibDocumentChooser(parent, LOAD_DOCUMENT);

    packToScreen(mInstance);
    Dimension dimension = mInstance.getSize();
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Dimension screenSize = toolkit.getScreenSize();
    mInstance.setLocation( (screenSize.width - dimension.width) / 2,
                          (screenSize.height -
                           dimension.height) / 2);
    mInstance.show();
    if (mInstance.canceled) {
      return null;
    }
    else {
      return mInstance.getChoosenModule();
    }
  }

  /**
   * Returns the Module manifest value of the most recently scanned jar that had one, across all
   * dialogs.
   */
  public static synchronized String getManifestModuleName() { return manifestModuleName;}

  /**
   * Reads the displayed class name from the chooseDocument dialog, so that dialog must have been
   * created first.
   */
  public static String getDocumentName() {
    String name = (String) instance.jComboBox2.getSelectedItem();
    if (name == null) {
      name = (String) instance.jComboBox2.getItemAt(0);
    }
    return name;
  }

  /**
   * Packs the dialog and caps its width at three quarters of the screen: on a 1920 pixel screen
   * the limit is 1440.
   */
  private static void packToScreen(LibDocumentChooser chooser) {
     chooser.fixOrientation();
     chooser.pack();
     Dimension dimension = chooser.getSize();
     Toolkit toolkit = Toolkit.getDefaultToolkit();
     Dimension screenSize = toolkit.getScreenSize();
     if (dimension.getWidth() > screenSize.getWidth() * 3.0 / 4.0) {
       dimension.width = screenSize.width * 3 / 4;
       chooser.setSize(dimension);
     }
   }

  /**
   * Each time the dialog is shown, it takes the orientation of the default locale.
   */
  public void setVisible(boolean b) {
    if (b) {
      applyComponentOrientation(ComponentOrientation.getOrientation(
          JComponent.getDefaultLocale()));
    }
    super.setVisible(b);
  }

  /**
   * Runs later on the event thread so it also reaches components added or models replaced before
   * the queued task runs.
   */
  private void fixOrientation() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        applyComponentOrientation(or);
        jComboBox1.applyComponentOrientation(or);
        jComboBox2.applyComponentOrientation(or);
        repaint(100);
      }
    });
  }




}
