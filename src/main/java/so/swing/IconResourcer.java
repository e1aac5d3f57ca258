/*
 * Loads image resources named by class-relative paths into a static cache keyed by the resolved
 * URL string, trying an animated or non-animated subfolder copy and a client override location
 * before the plain resource, and falling back to a default icon. The static getIcon methods find
 * the base class (given, taken from the call stack, a kernel replacement, a replaced class, or
 * this class), getIconInternal handles the cache, and loadImage performs the loads.
 * animationChanged empties the cache and walks every open frame and a caller-supplied set of
 * objects, swapping their icons for freshly loaded ones. Instances are Icons wrapping a
 * language-dependent image that reloads when the translator reports a language change. The scaling
 * helpers turn target sizes into integer percentages for IconScale, and the nested loader classes
 * retry aborted loads.
 */
package so.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import so.i18n.IntlObj;
import so.i18n.MultiLinguisticListener;
import so.i18n.Translator;
import so.swing.scale.IconScale;
import so.util.DebugOutput;
import so.util.PropertyUtils;

/**
 * Central class to load and cache image resources for Swing applications.
 */
public class IconResourcer implements Icon {
   private static final boolean DEBUG_PRIVATE = false;
   private static final int CLASSIC_LOADING = 0;
   private static final int SAFE_LOADING = 1;
   private static final int LOAD_WITH_NIO = 2;
   private static final int LOADING_MODE = LOAD_WITH_NIO;

   /**
    * Directory name inserted just after the classpath root by findOverrider for resources that are
    * not inside a jar.
    */
   private static final String OVERRIDEN_IMAGE_DIR = "clientimg";

   /**
    * Jar name that findOverrider puts in place of the jar holding the resource, in that jar's own
    * directory.
    */
   private static final String OVERRIDEN_IMAGE_JAR = "clientimg.jar";

   /**
    * Cache from requested URL string to loaded icon, filled by getIconInternal under a lock on the
    * map itself and emptied by animationChanged; a failed load is cached as the default icon, so
    * it is not retried until the cache is cleared.
    */
   private static Map<String, ImageIcon> icons = new HashMap<String, ImageIcon>();

   // used by the animationChanged method - see below
   private static Map<String, String> paths = null;

   /**
    * Third base class getIcon tries, after the caller's class (and the kernel replacement), when
    * those give no icon.
    */
   private static Class replacedClass;

   /**
    * Base class tried before the caller's own class whenever the caller's package name starts with
    * "so.".
    */
   private static Class kernelReplacementClass;

   public static final String DEFAULT_ICON = "img/default.gif";
   public static final String FRAME_ICON = "img/Logo.gif";
   public static final String CUT = "img/cut.gif";
   public static final String PASTE = "img/paste.gif";
   public static final String COPY = "img/copy.gif";
   public static final String DOCUMENT_TITLE = "img/document_title.gif";
   public static final String FOLDER_TITLE = "img/Icon_Folder.gif";

   /**
    * Segment that getSubFolderURL inserts before the file name, e.g. ".../img/cut.gif" becomes
    * ".../img/oif-a/cut.gif".
    */
   private static final String ANIMATED_FOLDER = "/oif-a";

   private static final String NON_ANIMATED_FOLDER = "/oif-n";

   /**
    * Icons registered under brace-wrapped property keys, read by getIcon before any resource
    * lookup.
    */
   private static Map<String, ImageIcon> propertyIcons = new HashMap<String, ImageIcon>(11, 1.0f);

   private static JApplet applet;

   /**
    * Chooses which subfolder loadImage tries first and whether a URL-built ImageIcon or an ImageIO
    * read is used.
    */
   private static boolean animatedIconsEnabled = true;

   /**
    * When set, findOverrider returns null, so no client override location is ever tried.
    */
   private static boolean webStart = false;

   public static void setApplet(JApplet anApplet) {
      applet = anApplet;
   }

   public static void setKernelReplacementClass(Class clazz) {
      kernelReplacementClass = clazz;
   }

   public static void setReplacedClass(Class clazz) {
      replacedClass = clazz;
   }

   public static boolean isAnimatedIconsEnabled() {
      return animatedIconsEnabled;
   }

   /**
    * Returns true only when the new value differs from the old one.
    */
   public static boolean setAnimatedIconsEnabled(boolean b) {
      boolean changed = b != animatedIconsEnabled;
      animatedIconsEnabled = b;
      return changed;
   }

   public static void setWebStart(boolean b) {
      webStart = b;
   }

   /**
    * Loads an image and applies a tracker for synchronization.
    */
   private static ImageIcon loadImage(URL url) {
      ImageIcon image = null;

      // A URL-built ImageIcon goes through Toolkit loading, which keeps GIF animation, while
      // ImageIO.read yields a single still image, so the animated branch falls back to the former
      // once the override copy is missing. The description is set to the URL actually loaded so
      // buildPathMap can map it back later.
      if (isAnimatedIconsEnabled()) {
         URL newurl = getAnimatedURL(url);
         String overriderURL = findOverrider(newurl.toString());
         image = loadImageNIO(overriderURL);
         if (image == null) {
            if (isAnimatedIconsEnabled()) {
               image = new ImageIcon(newurl, newurl.toString());
               waitImg(image.getImage()); // this will only happen if animated
            } else {
               image = loadImageNIO(newurl.toString());
            }
         }
      } else {
         // Mirror of the animated branch using the "/oif-n" subfolder; here the inner test is
         // false, so the variant is read through ImageIO.
         URL newurl = getNonAnimatedURL(url);
         String overriderURL = findOverrider(newurl.toString());
         image = loadImageNIO(overriderURL);
         if (image == null) {
            if (isAnimatedIconsEnabled()) {
               image = new ImageIcon(newurl, newurl.toString());
               waitImg(image.getImage()); // this will only happen if animated
            } else {
               image = loadImageNIO(newurl.toString());
            }
         }
      }

      // Neither the override nor the subfolder variant loaded, so the URL exactly as requested is
      // read.
      if (image == null) {
         image = loadImageNIO(url.toString());
      }

      // Only a URL-built ImageIcon can still be ERRORED here, since loadImageNIO returns null for
      // that status; the original URL's override and then the original URL itself are tried once
      // more.
      if (image != null && (image.getImageLoadStatus() & MediaTracker.ERRORED) != 0) {
         String overriderURL = findOverrider(url.toString());
         image = loadImageNIO(overriderURL);
         if (image == null) {
            if (isAnimatedIconsEnabled()) {
               image = new ImageIcon(url, url.toString());
               waitImg(image.getImage());
            } else {
               image = loadImageNIO(url.toString());
            }
         }
      }

      // image is null when no load returned an icon, e.g. for a URL that cannot be read while
      // animation is disabled.
      if (image != null && Util.logLevel() >= 10) {
         // Logged only at log level 10 or higher.
         if (image.getImageLoadStatus() == MediaTracker.ABORTED) {
            DebugOutput.error("The following image was not loaded, loading aborted: " + url);
         }
         if (image.getImageLoadStatus() == MediaTracker.ERRORED) {
            DebugOutput.error("The following image was not loaded, loading error: " + url);
         }
      }

      // For an icon that still reports ERRORED, or none at all, the default icon is returned
      // instead, so this method only returns null if that lookup does too.
      if (image != null && (image.getImageLoadStatus() & MediaTracker.ERRORED) == 0) {
         return image;
      }

      return getIcon(DEFAULT_ICON);
   }

   /**
    * Inserts subfolder before the last '/', so "jar:file:/a.jar!/img/x.gif" with "/oif-n" becomes
    * "jar:file:/a.jar!/img/oif-n/x.gif"; if the result is not a valid URL the stack trace is
    * printed and the input URL is returned.
    */
   private static URL getSubFolderURL(URL url, String subfolder) {
      StringBuilder sburl = new StringBuilder(url.toString());
      int idx = sburl.lastIndexOf("/");
      sburl.insert(idx, subfolder);
      try {
         return new URL(sburl.toString());
      }

      catch (MalformedURLException e) {
         e.printStackTrace();
      }

      return url;
   }

   private static URL getAnimatedURL(URL url) {
      return getSubFolderURL(url, ANIMATED_FOLDER);
   }

   private static URL getNonAnimatedURL(URL url) {
      return getSubFolderURL(url, NON_ANIMATED_FOLDER);
   }

   /**
    * Fills the hash map used to switch animated-images to non-animated versions - 
    * which is used when the user disables animation.
    */
   private static void buildPathMap() {
      // An icon's toString is its description, the URL it was actually loaded from, so this maps
      // loaded URL back to requested key, e.g. ".../img/oif-a/cut.gif" to ".../img/cut.gif";
      // entries whose two URLs match are left out. It must run before icons is cleared.
      paths = new HashMap<String, String>();
      for (Iterator itr = icons.keySet().iterator(); itr.hasNext(); ) {
         String key = (String)itr.next();
         String loadedURL = icons.get(key).toString();
         if (!loadedURL.equals(key)) {
            paths.put(loadedURL, key);
         }
      }
   }

   /**
    * Zoom wrappers are unwrapped, their original reloaded, and a new wrapper made around the
    * result. Plain icons have their description mapped back through paths to the originally
    * requested URL (or used as-is when unmapped) and fetched again; since the cache was just
    * cleared this reaches loadImage with the current animation setting. Null means no replacement,
    * so callers keep the old icon. paths must be built first.
    */
   private static ImageIcon reloadIcon(ImageIcon icon) {
      if (icon instanceof IconScale.ZoomImageIcon) {
         ImageIcon ii = ((IconScale.ZoomImageIcon)icon).getOriginalIcon();
         ii = reloadIcon(ii);
         if (ii != null) {
            return ((IconScale.ZoomImageIcon)icon).newZoomIcon(ii);
         } else {
            return null;
         }
      }

      if (icon.getDescription() == null) {
         return null;
      }

      String requestedURL = paths.get(icon.getDescription());
      try {
         if (requestedURL == null) {
            return getIconInternal(new URL(icon.getDescription()));
         }
         return getIconInternal(new URL(requestedURL));
      }

      catch (MalformedURLException e) {
         return null;
      }
   }

   /**
    * Depth-first walk over every frame's component tree: children are pushed onto the front in
    * reverse, so they are visited in their normal order before the next sibling.
    */
   private static void scanDesktopTree() {
      LinkedList ll = new LinkedList();
      Frame[] frames = Frame.getFrames();
      int i;
      for (i = 0; i < frames.length; i++) {
         ll.addLast(frames[i]);
      }

      while (!ll.isEmpty()) {
         Object next = ll.removeFirst();
         if (next instanceof Container) {
            Container cont = (Container)next;
            Component[] comps = cont.getComponents();
            for (i = comps.length - 1; i >= 0; i--) {
               ll.addFirst(comps[i]);
            }
         }

         // Menu items are reached through getItem rather than as children; getItem gives null for
         // entries that are not menu items, and the indexOf check keeps an item already queued
         // from being queued again.
         if (next instanceof JMenu) {
            JMenu menu = (JMenu)next;
            for (i = 0; i < menu.getItemCount(); i++) {
               JMenuItem jmi = menu.getItem(i);
               if (jmi != null && ll.indexOf(jmi) == -1) {
                  ll.addFirst(jmi);
               }
            }
         }

         // Only ImageIcon slots are reloaded; any other Icon implementation, including instances
         // of this class, is left as it is.
         if (next instanceof JInternalFrame) {
            JInternalFrame frame = (JInternalFrame)next;
            Icon icon = frame.getFrameIcon();
            if (icon instanceof ImageIcon) {
               ImageIcon ii = (ImageIcon)icon;
               ii = reloadIcon(ii);
               if (ii != null) {
                  frame.setFrameIcon(ii);
               }
            }
         }

         if (next instanceof JLabel) {
            JLabel label = (JLabel)next;
            Icon icon = label.getIcon();
            if (icon instanceof ImageIcon) {
               ImageIcon ii = (ImageIcon)icon;

               ii = reloadIcon(ii);
               if (ii != null) {
                  label.setIcon(ii);
               }
            }

            // A reloaded icon may differ in size, so the label is marked for layout again.
            label.invalidate();
         }

         // Every icon slot of the button (default, disabled, disabled-selected, pressed, rollover,
         // rollover-selected, selected) is reloaded in turn.
         if (next instanceof AbstractButton) {
            AbstractButton btn = (AbstractButton)next;
            Icon icon = btn.getIcon();
            if (icon instanceof ImageIcon) {
               ImageIcon ii = (ImageIcon)icon;
               ii = reloadIcon(ii);
               if (ii != null) {
                  btn.setIcon(ii);
               }
            }

            icon = btn.getDisabledIcon();
            if (icon instanceof ImageIcon) {
               ImageIcon ii = (ImageIcon)icon;
               ii = reloadIcon(ii);
               if (ii != null) {
                  btn.setDisabledIcon(ii);
               }
            }

            icon = btn.getDisabledSelectedIcon();
            if (icon instanceof ImageIcon) {
               ImageIcon ii = (ImageIcon)icon;
               ii = reloadIcon(ii);
               if (ii != null) {
                  btn.setDisabledSelectedIcon(ii);
               }
            }

            icon = btn.getPressedIcon();
            if (icon instanceof ImageIcon) {
               ImageIcon ii = (ImageIcon)icon;
               ii = reloadIcon(ii);
               if (ii != null) {
                  btn.setPressedIcon(ii);
               }
            }

            icon = btn.getRolloverIcon();
            if (icon instanceof ImageIcon) {
               ImageIcon ii = (ImageIcon)icon;
               ii = reloadIcon(ii);
               if (ii != null) {
                  btn.setRolloverIcon(ii);
               }
            }

            icon = btn.getRolloverSelectedIcon();
            if (icon instanceof ImageIcon) {
               ImageIcon ii = (ImageIcon)icon;
               ii = reloadIcon(ii);
               if (ii != null) {
                  btn.setRolloverSelectedIcon(ii);
               }
            }

            icon = btn.getSelectedIcon();
            if (icon instanceof ImageIcon) {
               ImageIcon ii = (ImageIcon)icon;
               ii = reloadIcon(ii);
               if (ii != null) {
                  btn.setSelectedIcon(ii);
               }
            }

            btn.invalidate();
         }
      }
   }

   /**
    * For each object that is an instance of targetClass, every field declared directly on its
    * runtime class (inherited fields are not included) whose type is ImageIcon or a subclass is
    * read, reloaded and written back by reflection. Null or non-matching objects are skipped, and
    * access failures are printed and skipped.
    */
   private static void scanMenuItemsContainer(Iterator itr, Class targetClass) {
      while (itr.hasNext()) {
         Object obj = itr.next();
         if (obj == null || !targetClass.isInstance(obj)) {
            continue;
         }
         Class cls = obj.getClass();
         Field[] fields = cls.getDeclaredFields();
         for (int i = 0; i < fields.length; i++) {
            if (ImageIcon.class.isAssignableFrom(fields[i].getType())) {
               try {
                  fields[i].setAccessible(true);
                  ImageIcon ii = (ImageIcon)fields[i].get(obj);
                  if (ii != null) {
                     ii = reloadIcon(ii);
                     if (ii != null) {
                        fields[i].set(obj, ii);
                     }
                  }
               }

               catch (IllegalAccessException e) {
                  e.printStackTrace();
               }
            }
         }
      }
   }

   /**
    * This method is called when the user selects or deselects animated images.  The
    * animated or non-animated image with then be reloaded as necessary.
    */
   public static synchronized void animationChanged(Iterator menuItemContIter, Class menuItemCont) {
      // The path map has to be built from the cache before it is cleared, and clearing forces
      // reloadIcon to load anew instead of returning cached icons; paths is only meant to exist
      // during this call.
      buildPathMap();
      icons.clear();

      scanDesktopTree();
      scanMenuItemsContainer(menuItemContIter, menuItemCont);

      paths = null;
   }

   /**
    * Element 0 of the trace is this method, so layer N reads index N-1: layer 1 gives
    * IconResourcer itself, and from a public getIcon(String) the private getIcon passes 4, which
    * lands on the caller of that public method. Class.forName resolves the name with this class's
    * loader; on failure the trace is printed and null returned.
    */
   public static synchronized Class getClassFromStack(int layer) {
      Throwable t = new Throwable();
      t.fillInStackTrace();
      StackTraceElement[] ste = t.getStackTrace();
      String str = ste[layer - 1].getClassName();
      try {
         return Class.forName(str);
      }

      catch (ClassNotFoundException e) {
         e.printStackTrace();
      }
      return null;
   }

   /**
    * Same layer convention as getClassFromStack, worked out from printed stack text: the first
    * printed line (the exception itself) is read and the line counter reset to 0, so layer N stops
    * on the Nth frame line. Example: "at so.swing.Foo.bar(Foo.java:10)" loses "at", then the text
    * from '(' on, then the method name after the last '.', giving "so.swing.Foo".
    */
   public static synchronized Class getClassFromStackOldJDK(int layer) {
      if (layer < 1) {
         return null;
      }
      try {
         CharArrayWriter caw = new CharArrayWriter();
         PrintWriter pw = new PrintWriter(caw);
         Exception e = new Exception();
         e.fillInStackTrace();
         e.printStackTrace(pw);
         pw.flush();
         char[] c = caw.toCharArray();
         CharArrayReader car = new CharArrayReader(c);
         LineNumberReader in = new LineNumberReader(car);
         String line = in.readLine();
         int index;
         in.setLineNumber(0);
         line = null;
         do {
            if (in.getLineNumber() >= layer) {
               break;
            }
            line = in.readLine();
         } while (line != null);
         if (line != null) {
            line = line.trim();
            String str = line.substring(2).trim();
            index = str.indexOf('(');
            str = str.substring(0, index);
            index = str.lastIndexOf('.');
            String className = str.substring(0, index);
            try {
               return Class.forName(className);
            }

            catch (ClassNotFoundException ex) {
               ex.printStackTrace();
               return null;
            }
         } else {
            return null;
         }
      }

      catch (IOException e) {
         e.printStackTrace();
      }
      return null;
   }

   /**
    * An ImageIcon built from a URL waits for its load in the constructor, so the status checked
    * here is already final; null covers a null string, a malformed URL or an ERRORED load.
    */
   private static ImageIcon loadImageOverriden(String url) {
      try {
         if (url == null) return null;
         URL resourceURL = new URL(url);
         ImageIcon icon = new ImageIcon(resourceURL, resourceURL.toString());
         if ((icon.getImageLoadStatus() & MediaTracker.ERRORED) != 0) {
            return null;
         }

         return icon;
      }

      catch (MalformedURLException e) {
         return null;
      }
   }

   /**
    * ImageIO.read is synchronous, so the result is available at once; a missing or unreadable
    * resource raises IOException and yields null. The description is the resource URL string,
    * which buildPathMap later uses.
    */
   private static ImageIcon loadImageNIO(String url) {
      try {
         if (url == null) return null;
         URL resourceURL = new URL(url);
         Image img = ImageIO.read(resourceURL);
         ImageIcon icn = new ImageIcon(img, resourceURL.toString());
         if ((icn.getImageLoadStatus() & MediaTracker.ERRORED) != 0) return null;
         return icn;
      }

      catch (MalformedURLException mue) {
         return null;
      }

      catch (IOException io) {
         return null;
      }
   }

   /**
    * Returns the client override location for resource URL s, or null if none can be formed. For a
    * jar URL the jar file name is replaced: "jar:file:/app/lib/core.jar!/img/cut.gif" becomes
    * "jar:file:/app/lib/clientimg.jar!/img/cut.gif". The cut is made after the last '/', ':' or
    * file separator, so "jar:file:core.jar!/x.gif" becomes "jar:file:clientimg.jar!/x.gif".
    */
   private static String findOverrider(String s) {
      String sep = System.getProperty("file.separator");
      String clientImgURL = null;
      if (webStart) {
         // bypass
         return null;
      }
      if (s.startsWith("jar:")) {
         int jarEnd = s.lastIndexOf(".jar!");
         if (jarEnd > 0) {
            String homeStart = s.substring(0, jarEnd);
            int slashIndex = homeStart.lastIndexOf('/');
            int colonIndex = homeStart.lastIndexOf(':');
            int sepIndex = homeStart.lastIndexOf(sep);
            if (slashIndex < colonIndex) {
               slashIndex = colonIndex;
            }
            if (slashIndex < sepIndex) {
               slashIndex = sepIndex;
            }
            if (slashIndex > 0) {
               homeStart = homeStart.substring(0, slashIndex + 1);
               String homeEnd = s.substring(jarEnd + 5);
               clientImgURL = homeStart + OVERRIDEN_IMAGE_JAR + "!" + // NON-NLS
                  homeEnd;
            }
         }
      } else {
         // Two levels up from this class's package resolves to the classpath root for a class in
         // so.swing.
         URL homeURL = IconResourcer.class.getResource(".." + sep + "..");
         // Only URLs below the root get an override, e.g. root "file:/app/classes/" and
         // "file:/app/classes/so/img/a.gif" give "file:/app/classes/clientimg/so/img/a.gif"; no
         // '/' is added, so this relies on the root URL ending with one.
         if (homeURL != null && s.startsWith(homeURL.toString())) {
            clientImgURL = homeURL + OVERRIDEN_IMAGE_DIR + "/" + // NON-NLS
               s.substring(homeURL.toString().length());
         }
      }
      return clientImgURL;
   }

   /**
    * Layer 4 makes the stack lookup land on the caller of this public overload, counting
    * getClassFromStack, the private getIcon and this method.
    */
   public static ImageIcon getIcon(String url) {
      return getIcon(url, null, 4, null);
   }

   public static ImageIcon getIcon(String url, ImageIcon defaultIcon) {
      return getIcon(url, null, 4, defaultIcon);
   }

   public static ImageIcon getIcon(String url, Class clazz) {
      return getIcon(url, clazz, 4, null);
   }

   public static ImageIcon getIcon(String url, Class clazz, ImageIcon defaultIcon) {
      return getIcon(url, clazz, 4, defaultIcon);
   }

   /**
    * Loads an image with a given URL (classpath relative) and an option to specify a default
    * image icon.
    * @param layer here identifies the stack-level of the class that is to be used as base
    *               for loading the resource.
    * @param defaultIcon worst case fallback.
    */
   private static ImageIcon getIcon(String url, Class clazz, int layer, ImageIcon defaultIcon) {
      // Lookup order is property icon, kernel replacement class (for "so." callers), the caller's
      // class, the replaced class, this class, then the supplied default and finally DEFAULT_ICON.
      // A null or empty url skips every lookup and returns the default icon quietly.
      ImageIcon result = null;

      boolean emptyURL = url == null || url.length() == 0;

      if (!emptyURL) {
         // Placeholders of the form "{$...}" are expanded first, so the braced-key test below sees
         // the expanded string.
         if (url.indexOf("{$") >= 0) {
            url = PropertyUtils.expand(url, true);
         }

         // A brace-wrapped key that has no registered property icon falls through to the normal
         // resource lookup with the same string.
         if (url.startsWith("{") && url.endsWith("}")) {
            result = getPropertyIcon(url);
            if (result != null) {
               return result;
            }
         }
      }

      if (!emptyURL) {
         // Conditional loading (stack might not be available)
         if (clazz != null) {
            // Classes in "so." packages are resolved against the kernel replacement first, letting
            // it supply the image; the caller's class is used only if that gives nothing.
            if (kernelReplacementClass != null
                && clazz.getPackage().getName().startsWith("so.")) {
               URL resourceURL = kernelReplacementClass.getResource(url);
               result = getIconInternal(resourceURL);
            }

            if (result == null) {
               URL resourceURL = clazz.getResource(url);
               result = getIconInternal(resourceURL);
            }
         } else {
            // No class was given, so the caller's class is taken from the stack at the given
            // depth; if that fails, only replacedClass and this class are tried.
            clazz = getClassFromStack(layer);
            if (clazz != null) {
               if (kernelReplacementClass != null
                   && clazz.getPackage().getName().startsWith("so.")) {
                  URL resourceURL = kernelReplacementClass.getResource(url);
                  result = getIconInternal(resourceURL);
               }

               if (result == null) {
                  URL resourceURL = clazz.getResource(url);
                  result = getIconInternal(resourceURL);
               }
            }
         }

         // Relative lookup in the replaced class
         if (result == null && replacedClass != null) {
            URL resourceURL = replacedClass.getResource(url);
            result = getIconInternal(resourceURL);
         }

         // Lookup relative to this class
         if (result == null) {
            URL resourceURL = IconResourcer.class.getResource(url);
            result = getIconInternal(resourceURL);
         }
      }

      // An explicit default wins over DEFAULT_ICON, and a miss is printed only when a non-empty
      // path was asked for.
      if (result == null && defaultIcon != null) {
         if (url != null && !"".equals(url)) {
            System.out.println("Cannot find \"" + url + "\" by class " + clazz);
         }
         result = defaultIcon;
      }

      // The equality test keeps a failed DEFAULT_ICON lookup from asking for DEFAULT_ICON again
      // from here.
      if (result == null && !DEFAULT_ICON.equals(url)) {
         if (url != null && !"".equals(url)) {
            System.out.println("Cannot find \"" + url + "\" by class " + clazz);
         }
         result = getIcon(DEFAULT_ICON);
      }

      return result;
   }

   /**
    * For an absolute URL: cached lookup with DEFAULT_ICON as fallback. Because loadImage already
    * substitutes the default on a failed load, the fallback here mainly covers a null url.
    */
   public static ImageIcon getIcon(URL url) {
      ImageIcon result = getIconInternal(url);

      if (result != null) {
         return result;
      }

      return getIcon(DEFAULT_ICON);
   }

   private static ImageIcon getIconInternal(URL url) {
      ImageIcon result = null;

      if (url == null) {
         return null;
      }

      // The whole load runs under the map lock, so concurrent requests are serialized; the nested
      // getIcon(DEFAULT_ICON) that loadImage may make happens on the same thread and re-enters the
      // lock.
      synchronized(icons) {
         result  = icons.get(url.toString());
         if (result == null) {
            result  = loadImage(url);

            if (result != null) {
               icons.put(url.toString(), result);
            }
         }
      }

      return result;
   }

   /**
    * Scale an image proportionnally based on its height.
    * @param img the image to scale
    * @param newY the new height requested
    * @return scaled <code>img</code>
    */
   public static ImageIcon getScaledIconHeight(ImageIcon img, int newY) {
      // Width keeps the aspect ratio with integer division, e.g. 40x20 at height 10 gives width
      // 20; an icon of height 0 raises ArithmeticException.
      int x = img.getIconWidth();
      int y = img.getIconHeight();
      int newX = newY * x / y;

      return getScaledIcon(img, newX, newY);
   }

   /**
    * Scale an image proportionnally based on its width.
    * @param img the image to scale
    * @param newX the new width requested
    * @return scaled <code>img</code>
    */
   public static ImageIcon getScaledIconWidth(ImageIcon img, int newX) {
      // Height keeps the aspect ratio, e.g. 40x20 at width 10 gives height 5; an icon of width 0
      // raises ArithmeticException.
      int x = img.getIconWidth();
      int y = img.getIconHeight();
      int newY = newX * y / x;

      return getScaledIcon(img, newX, newY);
   }

   /**
    * Scale an image to a size that fit either in <code>max x max</code> or
    * <code>max x width</code> or <code>int height x max</code>.
    * @return scaled <code>img</code>
    * @param max the max width or height
    * @param img the image to scale
    */
   public static ImageIcon getScaledIconMax(ImageIcon img, int max) {
      int x = img.getIconWidth();
      int y = img.getIconHeight();

      // The longer side is fitted to max, e.g. 40x20 with max 16 gives 16x8; square or taller
      // images go through the height path.
      if (x > y) {
         return getScaledIconWidth(img, max);
      } else {
         return getScaledIconHeight(img, max);
      }
   }

   /**
    * Scale an image icon to the requested X and Y.
    *
    * @param img the image to scale
    * @param newX the new width requested
    * @param newY the new height requested
    * @return scaled <code>img</code>
    */
   public static ImageIcon getScaledIcon(ImageIcon img, int newX, int newY) {
      // Targets are turned into whole percentages that truncate, e.g. 32x32 to 16x16 gives 50 and
      // 50, but 30 wide to 20 gives 66. Waiting for the image first makes its size known; if the
      // size is still not positive the icon is returned unscaled, and a target that is not
      // positive throws Error.
      if (newY > 0 && newX > 0) {
         Image image = img.getImage();
         waitImg(image);

         int width = img.getIconWidth();
         int height = img.getIconHeight();

         if (width > 0 && height > 0) {
            int scaleX = 100 * newX / width;
            int scaleY = 100 * newY / height;
            return IconScale.doScaleImageIcon(img, scaleX, scaleY);
         } else {
            return img;
         }
      } else {
         throw new Error("Bad image size.");
      }
   }

   /**
    * Scale an icon proportionnally based on its height.
    * @param img the icon to scale
    * @param newY the new height requested
    * @return scaled <code>img</code>
    */
   public static Icon getScaledBaseIconHeight(Icon img, int newY) {
      int x = img.getIconWidth();
      int y = img.getIconHeight();

      int newX = newY * x / y;

      return getScaledBaseIcon(img, newX, newY);
   }

   /**
    * Scale an icon proportionnally based on its width.
    * @param img the icon to scale
    * @param newX the new width requested
    * @return scaled <code>img</code>
    */
   public static Icon getScaledBaseIconWidth(Icon img, int newX) {
      int x = img.getIconWidth();
      int y = img.getIconHeight();
      int newY = newX * y / x;

      return getScaledBaseIcon(img, newX, newY);
   }

   /**
    * Scale an icon to a size that fit either in <code>max x max</code> or
    * <code>max x width</code> or <code>int height x max</code>.
    * @return scaled <code>img</code>
    * @param max the max width or height
    * @param img the icon to scale
    */
   public static Icon getScaledBaseIconMax(Icon img, int max) {
      int x = img.getIconWidth();
      int y = img.getIconHeight();

      if (x > y) {
         return getScaledBaseIconWidth(img, max);
      } else {
         return getScaledBaseIconHeight(img, max);
      }
   }

   /**
    * Scale an icon to the requested X and Y.
    *
    * @param img the icon to scale
    * @param newX the new width requested
    * @param newY the new height requested
    * @return scaled <code>img</code>
    */
   public static Icon getScaledBaseIcon(Icon img, int newX, int newY) {
      // Same percentage conversion as getScaledIcon; only ImageIcons are waited on, since other
      // Icons report their size directly.
      if (newY > 0 && newX > 0) {
         if (img instanceof ImageIcon) {
            Image image = ((ImageIcon)img).getImage();
            waitImg(image);
         }

         int width = img.getIconWidth();
         int height = img.getIconHeight();

         if (width > 0 && height > 0) {
            int scaleX = 100 * newX / width;
            int scaleY = 100 * newY / height;
            return IconScale.doScaleIcon(img, scaleX, scaleY);
         } else {
            return img;
         }
      } else {
         throw new Error("Bad image size.");
      }
   }

   /*
    * Various
    */

   // Needed to load images
   static MediaTracker mtrack = new MediaTracker(new Component() {
      });

   /**
    * Wait for completion of loading of this image.
    *
    * @param image the image to track
    */
   private static void waitImg(Image image) {
		// The shared tracker is locked so that only this image carries ID 0 while waiting; timeout
		// 0 waits without limit, and removal in finally keeps the tracker from holding images
		// after any outcome.
		synchronized (mtrack) {
			try {
				mtrack.addImage(image, 0);
				mtrack.waitForID(0, 0);
			} catch (InterruptedException e) {
				DebugOutput.error("INTERRUPTED while loading Image: "
						+ image.toString());
			} finally {
				mtrack.removeImage(image);
			}
		}
   }

   private String baseName;
   private String originalName;
   /**
    * Current image path; replaced with the translated path on each language change.
    */
   private String url;
   private Class clazz;
   /**
    * Caller class captured when the wrapper was created, since later reloads run from listener and
    * init stacks where a stack lookup would find other classes.
    */
   private Class clazzFromStack;
   private ImageIcon defaultIcon;
   /**
    * Icon that painting and sizing delegate to; null only when url is null and no default was
    * given.
    */
   private ImageIcon image;

   private MultiLinguisticListener mlListener;

	/**
	 * Retrives the icon associated with the <code>property</code>.
	 * 
	 * @param property
	 *            property
	 * @return icon (ImageIcon)
	 */
   public static ImageIcon getPropertyIcon(String property) {
      // Null when nothing is registered for the key, which getIcon treats as "continue with the
      // resource lookup".
      return propertyIcons.get(property);
   }

	/**
	 * Associates an icon with a given <code>property</code>.
	 * 
	 * @param property
	 *            property
	 * @param icon
	 *            icon
	 */
   public static void setPropertyIcon(String property, ImageIcon icon) {
      // Registering null removes the key instead of storing a null icon.
      if (icon == null) {
         propertyIcons.remove(property);
      } else {
         propertyIcons.put(property, icon);
      }
   }

   /**
    * Empties property icons LUT
    */
   public static void clearPropertyIcons() {
      propertyIcons.clear();
   }

	/**
	 * Load lng icon.
	 * 
	 * @param url
	 *            url
	 * 
	 * @return image icon
	 */
   public static Icon getLngIcon(String url) {

      // Layer 4 lands on the caller of this public overload, as for getIcon.
      return getLngIcon(url, null, 4, null);
   }

   public static Icon getLngIcon(String url, ImageIcon defaultIcon) {
      return getLngIcon(url, null, 4, defaultIcon);
   }

   public static Icon getLngIcon(String url, Class clazz) {
      return getLngIcon(url, clazz, 4, null);
   }

   public static Icon getLngIcon(String url, Class clazz, ImageIcon defaultIcon) {
      return getLngIcon(url, clazz, 4, defaultIcon);
   }

   private static Icon getLngIcon(String url, Class clazz, int layer, ImageIcon defaultIcon) {

      // When the translator gives no base name the path is not translatable and a plain cached
      // icon is returned; layer 5 accounts for the extra getLngIcon frame. Otherwise a live
      // wrapper is returned, with the caller's class captured now.
      Translator translator = Translator.getTranslator();
      String baseName = translator.getBase(url);
      String originalName = translator.getKey(url);

      if (baseName == null) {
         return getIcon(url, clazz, 5, defaultIcon);
      } else {
         Class clazzFromStack = getClassFromStack(layer);
         return new IconResourcer(baseName, originalName, url, clazz, clazzFromStack,
            defaultIcon);
      }
   }

   private IconResourcer(String baseName, String originalName, String url, Class clazz,
      Class clazzFromStack, ImageIcon defaultIcon) {

      this.baseName = baseName;
      this.originalName = originalName;
      this.url = url;
      this.clazz = clazz;
      this.clazzFromStack = clazzFromStack;
      this.defaultIcon = defaultIcon;
      init();

      // The source object is kept so every language change translates from the same source rather
      // than from the last translated path.
      final IntlObj srcObj = Translator.getTranslator().getIntlObj(url);

      // need strong reference
      mlListener = new MultiLinguisticListener() {

         // Recomputes the path for the new language and reloads; through the cache each translated
         // image is loaded only once.
         public void languageChanged(Locale loc) {
            IconResourcer.this.url = Translator.getTranslator().translate(srcObj);
            image = null;
            init();
         }
      };
      Translator.getTranslator().addMultiLinguisticListener(mlListener);
   }

   /**
    * When both classes are present the explicitly given clazz overwrites the stack-derived result;
    * with neither, getIcon(url, defaultIcon) does its own stack lookup, which lands on this class.
    * Layer 1 is never used, since a class is always passed with it.
    */
   private void init() {
      if (url != null) {
         if (clazzFromStack != null) {
            image = getIcon(url, clazzFromStack, 1, defaultIcon);
         }
         if (clazz != null) {
            image = getIcon(url, clazz, 1, defaultIcon);
         } else if (clazzFromStack == null) {
            image = getIcon(url, defaultIcon);
         }
      } else {
         image = defaultIcon;
      }
   }

   /**
    * {@inheritDoc}
    */
   public void paintIcon(Component c, Graphics g, int x, int y) {
      // With no image nothing is painted and both size methods report 0.
      if (image != null) {
         image.paintIcon(c, g, x, y);
      }
   }

   /**
    * {@inheritDoc}
    */
   public int getIconWidth() {
      if (image != null) {
         return image.getIconWidth();
      } else {
         return 0;
      }
   }

   /**
    * {@inheritDoc}
    */
   public int getIconHeight() {
      if (image != null) {
         return image.getIconHeight();
      } else {
         return 0;
      }
   }

   /**
    * Return the wrapped ImageIcon.
    * Shorthand it might replace cast to ImageIcon
    *
    * @return image contained in this wrapper
    */
   public ImageIcon getImageIcon() {
      return image;
   }

   /**
    * Single worker that SafeLoadingImage hands its ABORTED images to for later retry.
    */
   static LoadingThread loadingThread = new LoadingThread();

   /**
    * ImageIcon whose load waits in bounded steps and writes the measured status and size into
    * ImageIcon's private fields, so getImageLoadStatus and the size getters report them.
    */
   private static class SafeLoadingImage extends ImageIcon {
      private static final long serialVersionUID = -6978998626712056967L;

      /**
       * The superclass constructor calls loadImage before these initializers run, so they reset
       * the fields to 0 and -1 afterwards; the values already copied into the superclass by
       * updateSuper remain.
       */
      private int _status = 0;
      private int _width = -1;
      private int _height = -1;

      public SafeLoadingImage(URL url, String des) {
         super(url, des);
      }

      /**
       * setAccessible is needed because the target fields are private in ImageIcon; a null field
       * is skipped.
       */
      private void updateField(Field field, int val)
         throws IllegalAccessException {
         if (field != null) {
            field.setAccessible(true);
            field.setInt(this, val);
         }
      }

      /**
       * Any failure, such as a missing field or denied access, is printed and ignored, leaving the
       * superclass's own values.
       */
      private void updateSuper() {
         Class clazz = getClass().getSuperclass();
         try {
            Field field = clazz.getDeclaredField("loadStatus");
            updateField(field, _status);

            field = clazz.getDeclaredField("width");
            updateField(field, _width);

            field = clazz.getDeclaredField("height");
            updateField(field, _height);
         } catch (Throwable e) {
            // don't care if this fails...
            e.printStackTrace();
         }
      }

      /**
       * {@inheritDoc}
       * synchronized part contains IO operations
       */
      protected void loadImage(Image image) {
         // Locking ImageIcon's shared static tracker serializes this load with every other
         // ImageIcon load. Up to 60 one-second waits give at most about a minute; the loop ends
         // early on COMPLETE or ERRORED, or on interrupt.
         synchronized (tracker) {
            tracker.checkAll();
            tracker.addImage(image, 0);

            boolean f = true;
            int max = 60;

            while (f && max > 0) {
               try {
                  tracker.waitForID(0, 1000);
               } catch (InterruptedException e) {
                  DebugOutput.error("INTERRUPTED while loading Image: " + toString());
                  f = false;
               }
               _status = tracker.statusID(0, false);
               if (_status == MediaTracker.COMPLETE || _status == MediaTracker.ERRORED) break;
               max -= 1;
            }

            tracker.removeImage(image, 0);

            _width = image.getWidth(this.getImageObserver());
            _height = image.getHeight(this.getImageObserver());
            updateSuper();

            // Only an ABORTED load is queued for retry; a load still in progress after the last
            // wait is not.
            if (_status == MediaTracker.ABORTED) {
               if (Util.logLevel() >= 10) {
                  DebugOutput.print("<=> IconResourcer.loadImage -> !!! Could not load image, status = "
                     + tracker.statusID(0, false) + " in " + toString());
               }
               loadingThread.addLoad(this, image);
            }
         }
      }
   }

   /**
    * images and imageIcons are parallel lists in which index i pairs an image with its icon; every
    * change to them happens under this thread's monitor so the two stay aligned.
    */
   private static class LoadingThread extends Thread {
      List<Image> images = new ArrayList<Image>();
      List<ImageIcon> imageIcons = new ArrayList<ImageIcon>();

      private LoadingThread() {
         super("LoadingThread");
      }

      /**
       * notify wakes a getLoad call waiting on an empty queue.
       */
      public synchronized void addLoad(ImageIcon imageIcon, Image image) {
         images.add(image);
         imageIcons.add(imageIcon);
         notify();
      }

      /**
       * Blocks until the queue is non-empty and copies the head pair out through the one-element
       * arrays without removing it; remove() does that once the image is settled. Interrupts are
       * ignored and the wait resumes.
       */
      private synchronized void getLoad(ImageIcon[] imageIcon
         , Image[] image) {
         while (imageIcons.isEmpty()) {
            try {
               wait();
            }
            catch (InterruptedException e) {
            }
         }
         imageIcon[0] = imageIcons.get(0);
         image[0] = images.get(0);
      }

      /**
       * Rotates the head to the tail, so an image still loading does not block those behind it.
       */
      private void moveDown(List v) {
         Object o = v.get(0);
         v.remove(0);
         v.add(o);
      }

      /**
       * Both lists rotate together to keep the pairs aligned; the one-second wait releases the
       * monitor so addLoad can still proceed, and it paces the polling.
       */
      private synchronized void moveDown() {
         long ms = 1000; // 1s
         if (!imageIcons.isEmpty()) {
            moveDown(imageIcons);
            moveDown(images);
         }
         try {
            wait(ms);
         }
         catch (InterruptedException e) {
         }
      }

      private synchronized void remove() {
         imageIcons.remove(0);
         images.remove(0);
      }

      private void setImage(ImageIcon imageIcon, Image image) {
         imageIcon.setImage(image);
      }

      public void run() {
         ImageIcon[] imageIcon = {null};
         Image[] image = {null};
         int state;

         while (true) {
            getLoad(imageIcon, image);

            // checkImage with -1 sizes asks about the unscaled image and only reports progress; it
            // does not start loading.
            state = Toolkit.getDefaultToolkit().checkImage
               (image[0]
               , -1
               , -1
               , imageIcon[0].getImageObserver());

            // PROPERTIES means the image has progressed far enough to be handed back to its icon;
            // on ERROR the entry is dropped, and anything else is rotated and retried after the
            // pause.
            if ((state & ImageObserver.PROPERTIES) != 0) {
               setImage(imageIcon[0], image[0]);
               remove();
            } else if ((state & ImageObserver.ERROR) != 0) {
               remove();
            } else {
               moveDown();
            }
         }
      }
   }
}
