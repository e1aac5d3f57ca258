/*
 * Keeps two sorted lists of LocaleItem objects for Swing locale pickers: every locale the JVM
 * reports plus a fixed set it may lack, and a subset marked as supported from code strings, headed
 * by an item for the default locale. A static block first builds display data for the fixed
 * locales, then fills the available list; setSupportedLng fills the supported list and, on its
 * first call, registers a Translator listener. On a language change each item is re-initialised
 * for the new locale, both lists are re-sorted, and every combo box model handed out earlier is
 * rebuilt in the new order with its selection kept. A cell renderer draws supported items in bold
 * or italic.
 */
package so.swing;

import java.awt.Component;
import java.awt.Font;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import so.i18n.MultiLinguisticListener;
import so.i18n.Translator;
import so.util.WeakCollection;

public final class LocaleUtil {

  /**
   * Positions in FIX_LOCALES of ro_MD (0) and ar_PS (9), used to key the two filled rows of the
   * display table.
   */
  private static final int MD_FIX_LOCALE_INDEX = 0;
  private static final int PS_FIX_LOCALE_INDEX = 9;

  /**
   * Both lists hold LocaleItem objects in TreeSet order and are cleared and refilled by init and
   * sort, so the same list objects are kept.
   */
  private static List supportedLocales = new Vector();
  private static List availableLocales = new Vector();

  /**
   * Combo box models from createAvailableModel and createSupportedModel; sortModel rebuilds each
   * non-null entry when the language changes.
   */
  private static WeakCollection aModels = new WeakCollection();
  private static WeakCollection sModels = new WeakCollection();

  /**
   * Created and registered with the Translator only on the first setSupportedLng call.
   */
  private static MultiLinguisticListener mlListener;

  /**
   * Locales added to the available list when the JVM does not report them; their order must match
   * the rows of defdisplay and display in initLocaleData.
   */
  private static final List FIX_LOCALES = Arrays.asList(
      new Locale[] {
        new Locale("ro","MD"),
        new Locale("fa"),
        new Locale("fa","IR"),
        new Locale("ka"),
        new Locale("ka","GE"),
        new Locale("km"),
        new Locale("km","KHM"),
        new Locale("hy"),
        new Locale("hy","ARM"),
        new Locale("ar","PS"),
        new Locale("lo"),
        new Locale("lo","LA")
          // IMPORTANT NOTE: when add new Locale, add it to method initLocaleData, variables defdisplay, display when Locale have special Language name
      }
    );

  /**
   * Maps each FIX_LOCALES entry to its LocaleData; read by createFixLocaleItem.
   */
  private static final Map localeData = new HashMap();

  static {
    // Must run before init, since init looks up localeData for every available locale.
    initLocaleData();
    init();
  }

  /**
   * Builds one LocaleData per fixed locale from two tables read with the same index i as
   * FIX_LOCALES.
   */
  private static void initLocaleData() {
    // Three strings per locale (language, country, variant) at index 3*i; for i = 9 (ar_PS) that
    // is entries 27 to 29: Arabic, Palestine and an empty variant.
    String[] defdisplay = new String[] {
      // language, country, variant
      "Romanian", "Moldova", "",
      "Farsi", "", "",
      "Farsi", "Iran", "",
      "Georgian", "", "",
      "Georgian", "Georgia", "",
      "Khmer", "", "",
      "Khmer", "Cambodia", "",
      "Armenian", "", "",
      "Armenian", "Armenia", "",
      "Arabic", "Palestine", "",
      "Lao", "", "",
      "Lao", "Laos", ""
        // IMPORTANT NOTE: when add new Locale, add it to method initLocaleData, variable FIX_LOCALES, display when Locale have special Language name
    };
    // One row per fixed locale, read in groups of four: the display locale, then the language,
    // country and variant names to show when rendering in that locale. An empty row adds no
    // per-locale names, and a null name leaves that map unset.
    Object[][] display = new Object[][] {
      new Object[] {
        FIX_LOCALES.get(MD_FIX_LOCALE_INDEX),                // current locale for which define display lang,cnt,var
        (new Locale("ro")).getDisplayLanguage(new Locale("ro")), // language for current locale
        "Moldova",                                           // country for current locale
        null                                                 // variant for current locale
      },
      new Object[] {

      },
      new Object[] {

      },
      new Object[] {

      },
      new Object[] {

      }, new Object[] {

      },new Object[] {

      },new Object[] {

      },new Object[] {

      },
      new Object[] {
        FIX_LOCALES.get(PS_FIX_LOCALE_INDEX),                             // current locale for which define display lang,cnt,var
        (new Locale("ar")).getDisplayLanguage(new Locale("ar")),          // language for current locale
        "Palestine",                             // country for current locale
        null                                                              // variant for current locale
      },
      new Object[] {

      },
      new Object[] {

      }
        // IMPORTANT NOTE: when add new Locale, add it to method initLocaleData, variables defdisplay, FIX_LOCALES when Locale have special Language name
    };
    for(int i = 0; i < FIX_LOCALES.size(); i++) {
      Locale locale = (Locale)FIX_LOCALES.get(i);
      Map mDisplayLanguage = null;
      Map mDisplayCountry  = null;
      Map mDisplayVariant  = null;
      // j advances four times per pass, so a row's length must be a multiple of four; an empty row
      // skips the loop and all three maps stay null.
      for(int j = 0; j < display[i].length; ) {
        Locale loc = (Locale)display[i][j++];
        String s = (String)display[i][j++];
        if(s != null) {
          if(mDisplayLanguage == null) mDisplayLanguage = new HashMap();
          mDisplayLanguage.put(loc, s);
        }
        s = (String)display[i][j++];
        if(s != null) {
          if(mDisplayCountry  == null) mDisplayCountry  = new HashMap();
          mDisplayCountry.put(loc, s);
        }
        s = (String)display[i][j++];
        if(s != null) {
          if(mDisplayVariant  == null) mDisplayVariant  = new HashMap();
          mDisplayVariant.put(loc, s);
        }
      }
      // For ro_MD the maps give ro_MD the Romanian name of Romanian and Moldova, with no variant
      // map; for rows without entries LocaleData receives three null maps.
      LocaleData data = new LocaleData(
          locale, defdisplay[0 + 3 * i], defdisplay[1 + 3 * i], defdisplay[2 + 3 * i],
          mDisplayLanguage, mDisplayCountry, mDisplayVariant);
      localeData.put(locale, data);
    }
  }


  private LocaleUtil() {}

  //if one locale not in available list then list of not found locales is returned, in other case empty list is returned
  private static List fixLocaleISO(List available) {
    List retval = null;
    for(int i = 0; i < FIX_LOCALES.size(); i++) {
      // contains uses Locale.equals, so a fixed locale is skipped only when the JVM reports one
      // with the same language, country and variant.
      if(!available.contains(FIX_LOCALES.get(i))) {
        if(retval == null) retval = new Vector();
        retval.add(FIX_LOCALES.get(i));
      }
    }
    // Returns the shared immutable empty list when nothing is missing; init only reads it through
    // addAll.
    if(retval == null) retval = Collections.EMPTY_LIST;
    return retval;
  }

  /**
   * Locales with an entry in localeData get a FixLocaleItem that takes its names from LocaleData;
   * all others get a plain LocaleItem.
   */
  private static LocaleItem createFixLocaleItem(Locale locale, boolean supported, Locale defLocale) {
    LocaleData data = (LocaleData)localeData.get(locale);
    LocaleItem retval;
    if(data == null) retval = new LocaleItem(locale, supported, defLocale);
    else retval = new FixLocaleItem(locale, supported, defLocale, data);
    return retval;
  }

  /**
   * Rebuilds addTo from the JVM's locales plus any missing fixed locales, marking each item
   * supported when its toString code is in lSupported. Items go through a TreeSet, so the result
   * follows LocaleItem's natural order and items that compare equal are kept once.
   */
  private static void init(List addTo, List lSupported, boolean addDefault) {
    // A null list means no locale is supported, which is how the available list is built.
    if(lSupported == null) lSupported = Collections.EMPTY_LIST;
    List lAvailable = new Vector(Arrays.asList(Locale.getAvailableLocales()));
    lAvailable.addAll(fixLocaleISO(lAvailable));
    TreeSet tree = new TreeSet();
    boolean supported = false;
    if(addDefault) {
      // The default item is checked without removing its code, so the matching real locale further
      // down is still marked supported.
      supported = isSupported(lSupported, Locale.getDefault(), false);
      // A null locale marks the default-locale item; getSupportedLocales and
      // getSupportedLocaleItems skip it as the first element.
      tree.add(new LocaleItem(null, supported, Translator.getTranslator().getCurrentLocale()));
    }
    for(Iterator iter = lAvailable.iterator(); iter.hasNext(); ) {
      Locale locale = (Locale)iter.next();
      // Each match removes its code from lSupported, which is the list the caller passed to
      // setSupportedLng.
      supported = isSupported(lSupported, locale, true);
      tree.add(createFixLocaleItem(locale, supported, Translator.getTranslator().getCurrentLocale()));
    }
    addTo.clear();
    addTo.addAll(tree);
  }

  private static void init() {
    init(availableLocales, null, false);
  }

  private static void initSupported(List lSupported) {
    init(supportedLocales, lSupported, true);
  }

  /**
   * Re-initialises each item for newLocale, then rebuilds the list in TreeSet order.
   */
  private static void sort(List /*LocaleItem*/ list, Locale newLocale) {
    TreeSet tree = new TreeSet();
    for(Iterator iter = list.iterator(); iter.hasNext(); ) {
      LocaleItem item = (LocaleItem)iter.next();
      item.init(newLocale);
      tree.add(item);
    }
    list.clear();
    list.addAll(tree);
  }

  /**
   * Rewrites every model to match sorted while keeping any items the model holds that are not in
   * sorted; those are merged through the TreeSet. The selection is read before removeAllElements
   * and set again afterwards.
   */
  private static void sortModel(List sorted, WeakCollection models) {
    TreeSet tree = new TreeSet();
    Vector v = new Vector();
    // Entries can come back null; those are skipped.
    for(int i = 0; i < models.size(); i++) {
      DefaultComboBoxModel model = (DefaultComboBoxModel)models.get(i);
      if(model != null) {
        v.clear();
        Object sel = model.getSelectedItem();
        for(int j = 0; j < model.getSize(); j++) {
          LocaleItem item = (LocaleItem)model.getElementAt(j);
          if(!sorted.contains(item)) {
            v.add(item);
          }
        }
        model.removeAllElements();
        Iterator iter;
        if(v.isEmpty()) {
          iter = sorted.iterator();
        }
        else {
          tree.clear();
          tree.addAll(sorted);
          tree.addAll(v);
          iter = tree.iterator();
        }
        while(iter.hasNext()) {
          model.addElement(iter.next());
        }
        if(sel != null) model.setSelectedItem(sel);
      }
    }
  }

  /**
   * Lists are sorted before the models, since sortModel copies the lists' new order into each
   * model.
   */
  private static void sort(Locale newLocale) {
    sort(availableLocales, newLocale);
    sort(supportedLocales, newLocale);
    sortModel(availableLocales, aModels);
    sortModel(supportedLocales, sModels);
  }

  /**
   * Matches by the locale's toString form, e.g. new Locale("pt","BR") as "pt_BR", so the list must
   * hold codes in that form.
   */
  private static boolean isSupported(List list, Locale l, boolean remove) {
    String s = l.toString();
    int index = list.indexOf(s);
    if(index != -1) {
      if(remove) list.remove(index);
      return true;
    }
    return false;
  }

  /**
   * Each call rebuilds the supported list from vSupported; the listener is added only once.
   */
  public static void setSupportedLng(List<String> vSupported) {
    initSupported(vSupported);
    if(mlListener == null) {
      mlListener = new MultiLinguisticListenerImpl();
      Translator.getTranslator().addMultiLinguisticListener(mlListener);
    }
  }

  /**
   * Splits at the first two underscores: "pt_BR" gives pt and BR, "de_DE_EURO" gives de, DE and
   * EURO, and "en" gives a language only. Missing parts become empty strings.
   */
  public static Locale code2Locale(String code) {
    String s_lng = "";
    String s_cty = "";
    String s_var = "";
    int ctyIndex = code.indexOf("_");
    if (ctyIndex >= 0) {
      s_lng = code.substring(0, ctyIndex);
      int varIndex = code.indexOf("_", ctyIndex + 1);
      if (varIndex > 0) {
        s_cty = code.substring(ctyIndex + 1, varIndex);
        s_var = code.substring(varIndex + 1);
      }
      else s_cty = code.substring(ctyIndex + 1);
    }
    else s_lng = code;

    return new Locale(s_lng, s_cty, s_var);
  }

  /**
   * The available list is built without a default item, so every element maps to one locale.
   */
  public static Locale[] getAvailableLocales() {
    Locale[] retval = new Locale[availableLocales.size()];
    if(retval.length == 0) return retval;
    Iterator iter = availableLocales.iterator();
    for(int i = 0; iter.hasNext(); i++) {
      LocaleItem item = (LocaleItem)iter.next();
      retval[i] = item.getLocale();
    }
    return retval;
  }

  public static Locale[] getSupportedLocales() {
    // One less than the list size to leave out the default item; setSupportedLng must have run
    // first, as an empty list gives a length of -1.
    Locale[] retval = new Locale[supportedLocales.size() - 1];
    if(retval.length == 0) return retval;
    Iterator iter = supportedLocales.iterator();
    int i = 0;
    iter.next(); // skip "def-loc" item
    while(iter.hasNext()) {
      LocaleItem item = (LocaleItem)iter.next();
      retval[i++] = item.getLocale();
    }
    return retval;
  }

  public static LocaleItem[] getAvailableLocaleItems() {
    // Includes every item, since the available list has no default entry.
    return (LocaleItem[])availableLocales.toArray(new LocaleItem[availableLocales.size()]);
  }

  public static LocaleItem[] getSupportedLocaleItems() {
    // Same layout as getSupportedLocales: the first, default item is left out.
    LocaleItem[] retval = new LocaleItem[supportedLocales.size() - 1];
    if(retval.length == 0) return retval;
    Iterator iter = supportedLocales.iterator();
    int i = 0;
      iter.next(); // skip "def-loc" item
      while(iter.hasNext()) {
        retval[i++] = (LocaleItem)iter.next();
      }
    return retval;
  }

  public static DefaultComboBoxModel createAvailableModel() {
    // The model gets its own copy of the list and is registered in aModels so a language change
    // rebuilds it.
    DefaultComboBoxModel model = new DefaultComboBoxModel(new Vector(availableLocales));
    aModels.add(model);
    return model;
  }

  public static DefaultComboBoxModel createSupportedModel() {
    // The model copy includes the default item and is registered in sModels for rebuilding on a
    // language change.
    DefaultComboBoxModel model = new DefaultComboBoxModel(new Vector(supportedLocales));
    sModels.add(model);
    return model;
  }

  public static DefaultListCellRenderer createCellRenderer() {
    return new LocaleListCellRender();
  }

  private static class LocaleListCellRender extends DefaultListCellRenderer {

    /**
     * Supported items get BOLD added; if the font is already bold, ITALIC is added instead, or the
     * style is masked when both are set. Unsupported items keep the standard look.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      Component retval = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      if(value instanceof LocaleItem) {
        Font font = retval.getFont();
        String name = font.getName();
        int style = font.getStyle();
        int size = font.getSize();
        LocaleItem item = (LocaleItem)value;
        if(item.isSupport()) {
          if((style & Font.BOLD) == 0) {
            style|=Font.BOLD;
            font = new Font(name, style, size);
            retval.setFont(font);
          }
          else {
            if((style & Font.ITALIC) == 0) {
              style|=Font.ITALIC;
            }
            else {
              style&=0xfd;
            }
            font = new Font(name, style, size);
            retval.setFont(font);
          }
        }
      }
      return retval;
    }
  }

  /**
   * Registered by setSupportedLng; each language change re-initialises and re-sorts both lists and
   * all registered models.
   */
  private static class MultiLinguisticListenerImpl implements MultiLinguisticListener {

    public void languageChanged(Locale newLocale) {
      sort(newLocale);
    }
  }

  /**
   * Display names for one fixed locale: the per-display-locale map is tried first, then the
   * default string, then the locale's own code.
   */
  private static class LocaleData implements Serializable {
    private Locale locale;
    private String displayLanguage;
    private String displayCountry;
    private String displayVariant;
    private Map mDisplayLanguage;
    private Map mDisplayCountry;
    private Map mDisplayVariant;

    LocaleData(Locale locale, String displayLanguage, String displayCountry, String displayVariant,
               Map mDisplayLanguage, Map mDisplayCountry, Map mDisplayVariant) {
      this.locale = locale;
      this.displayLanguage = displayLanguage;
      this.displayCountry = displayCountry;
      this.displayVariant = displayVariant;
      this.mDisplayLanguage = mDisplayLanguage;
      this.mDisplayCountry = mDisplayCountry;
      this.mDisplayVariant = mDisplayVariant;
    }

    /**
     * For ro_MD rendered in ro_MD the map entry wins; rendered in any other locale the result is
     * Romanian.
     */
    public String getDisplayLanguage(Locale def) {
      String retval = null;
      if(mDisplayLanguage != null) retval = (String)mDisplayLanguage.get(def);
      if(retval == null) {
        if(displayLanguage != null) retval = displayLanguage;
        else retval = locale.getLanguage();
      }
      return retval;
    }

    public String getDisplayCountry(Locale def) {
      String retval = null;
      if(mDisplayCountry != null) retval = (String)mDisplayCountry.get(def);
      if(retval == null) {
        if(displayCountry != null) retval = displayCountry;
        else retval = locale.getCountry();
      }
      return retval;
    }

    /**
     * The default variants in defdisplay are empty strings, not null, so for the fixed locales
     * this returns "" rather than locale.getVariant().
     */
    public String getDisplayVariant(Locale def) {
      String retval = null;
      if(mDisplayVariant != null) retval = (String)mDisplayVariant.get(def);
      if(retval == null) {
        if(displayVariant != null) retval = displayVariant;
        else retval = locale.getVariant();
      }
      return retval;
    }
  }

  /**
   * LocaleItem whose display names come from LocaleData instead of from the Locale itself.
   */
  private static class FixLocaleItem extends LocaleItem {

    LocaleData data;

    FixLocaleItem(Locale l, boolean supported, Locale curr, LocaleData data) {
      super(l,supported,curr);
      this.data = data;
      // Runs init again once data is set, so the item's text uses the LocaleData names; while data
      // is null the getters fall back to LocaleItem's own.
      init(curr);
    }

    protected String getDisplayLanguage(Locale inLocale) {
      String retval;
      if(data == null) retval = super.getDisplayLanguage(inLocale);
      else             retval = data.getDisplayLanguage(inLocale);
      return retval;
    }

    protected String getDisplayCountry(Locale inLocale) {
      String retval;
      if(data == null) retval = super.getDisplayCountry(inLocale);
      else             retval = data.getDisplayCountry(inLocale);
      return retval;
    }

    protected String getDisplayVariant(Locale inLocale) {
      String retval;
      if(data == null) retval = super.getDisplayVariant(inLocale);
      else             retval = data.getDisplayVariant(inLocale);
      return retval;
    }
  }
}
