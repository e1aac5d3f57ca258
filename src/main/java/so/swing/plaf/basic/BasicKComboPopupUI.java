/*
 * Takes Swing's standard menu keyboard helper off the default MenuSelectionManager and puts a
 * wrapper in its place. Installing listeners calls updatePopupMenuListener, which finds the
 * standard helper by reflection, removes it, and adds one shared MenuKeyboardHelperImpl the first
 * time. The wrapper passes each selection change on to the standard helper unless the innermost
 * popup on the selected path is a ComboPopup.
 */
package so.swing.plaf.basic;

import java.lang.reflect.Field;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPopupMenuUI;
import javax.swing.plaf.basic.ComboPopup;

import sun.awt.AppContext;

/**
 * The PopupMenu UI delegate for KComboPopup.
 */
public class BasicKComboPopupUI extends BasicPopupMenuUI {

    public static ComponentUI createUI(JComponent x) {
        return new BasicKComboPopupUI();
    }

    @Override
    protected void installListeners() {
        super.installListeners();
        // Runs on every install, so the standard helper is removed again each time, while the
        // wrapper is added only once.
        updatePopupMenuListener();
    }

    /**
     * The standard menu keyboard helper is taken off the menu selection manager, and a wrapper is
     * added once for the whole application. If the helper cannot be found, both are left as they
     * are.
     */
    public static void updatePopupMenuListener() {
        ChangeListener listener = getMenuKeyboardHelper();
        if (listener == null) {
            return;
        }
        MenuSelectionManager msm = MenuSelectionManager.defaultManager();
        msm.removeChangeListener(listener);
        if (_menuKeyboardHelper == null) {
            _menuKeyboardHelper = new MenuKeyboardHelperImpl();
            msm.addChangeListener(_menuKeyboardHelper);
        }
    }

    // Looks up the keyboard helper of BasicPopupMenuUI, either from its
    // static field or from the AppContext.
    private static ChangeListener getMenuKeyboardHelper() {
        Class clazz = BasicPopupMenuUI.class;
        try {
            // A missing static field is not an error here; the lookup falls through to the
            // AppContext key.
            Field menuKeyboardHelper = clazz.getDeclaredField("menuKeyboardHelper");
            menuKeyboardHelper.setAccessible(true);
            return (ChangeListener) menuKeyboardHelper.get(null);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        try {
            Field keyField = clazz.getDeclaredField("MENU_KEYBOARD_HELPER_KEY");
            keyField.setAccessible(true);

            AppContext appContext = AppContext.getAppContext();
            Object key = keyField.get(null);
            return (ChangeListener) appContext.get(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shared by every instance; it stays null until the first successful update, which keeps the
     * wrapper from being added twice.
     */
    private static MenuKeyboardHelperImpl _menuKeyboardHelper = null;

    private static class MenuKeyboardHelperImpl implements ChangeListener {

        /**
         * The standard helper, looked up once when the wrapper is built; every change not for a
         * combo popup goes to it.
         */
        private ChangeListener parent = getMenuKeyboardHelper();

        public void stateChanged(ChangeEvent e) {
            MenuSelectionManager msm = (MenuSelectionManager) e.getSource();
            MenuElement[] path = msm.getSelectedPath();
            JPopupMenu popup = getActivePopup(path);
            if (popup != null && popup instanceof ComboPopup) {
                return;
            }
            parent.stateChanged(e);
        }

        JPopupMenu getActivePopup(MenuElement[] path) {
            // Walks from the end so the innermost popup wins: for a path of menu bar, menu, popup,
            // item it returns the popup; an empty path gives null.
            for (int i = path.length - 1; i >= 0; i--) {
                MenuElement elem = path[i];
                if (elem instanceof JPopupMenu) {
                    return (JPopupMenu) elem;
                }
            }
            return null;
        }
    }
}
