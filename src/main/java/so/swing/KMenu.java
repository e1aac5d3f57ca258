/*
 * Extends JMenu so that each constructor replaces the menu's popup with a KPopupMenu whose invoker
 * is this menu and whose cancellation is passed on through fireMenuCanceled. The replacement is
 * written into JMenu's private popupMenu field by reflection, and JMenu's protected popupListener
 * is set to a window listener for the new popup. getPopupMenuOrigin places the popup beside or
 * below the menu and flips it to the other side when the default position would run past the
 * screen bounds.
 */
package so.swing;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.lang.reflect.Field;
import java.lang.reflect.InaccessibleObjectException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * 機能拡張版メニュークラスです。
 */
public class KMenu extends JMenu {

    private static final long serialVersionUID = 870648039337542043L;

    /**
     * 標準のコンストラクタです。
     */
    public KMenu() {
        initPopup();
    }

    /**
     *
     * @param a Action
     */
    public KMenu(final Action a) {
        super(a);
        initPopup();
    }

    /**
     *
     * @param s String
     */
    public KMenu(final String s) {
        super(s);
        initPopup();
    }

    /**
     *
     * @param s String
     * @param b boolean
     */
    public KMenu(final String s, final boolean b) {
        super(s, b);
        initPopup();
    }

    /**
     * 標準の popup メニューを拡張版の {@link KPopupMenu} に差し替えます。
     */
    private void initPopup() {
        final KPopupMenu kpm = new KPopupMenu();
        kpm.setInvoker(this);
        // Assigned before the field is replaced, so the listener is tied to the KPopupMenu even if
        // the reflective write below fails.
        popupListener = createWinListener(kpm);
        kpm.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
            }

            @Override
            public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
            }

            @Override
            public void popupMenuCanceled(final PopupMenuEvent e) {
                fireMenuCanceled();
            }
        });

        // private 定義されている popupMenu にリフレクションでアクセスし拡張版メニューに置き換える
        try {
            final Class<JMenu> clazz = JMenu.class;
            final Field field = clazz.getDeclaredField("popupMenu");
            field.setAccessible(true);
            field.set(this, kpm);
        } catch (final IllegalArgumentException ex) {
            Logger.getLogger(KMenu.class.getName())
                    .log(Level.SEVERE, null, ex);
        } catch (final IllegalAccessException ex) {
            Logger.getLogger(KMenu.class.getName())
                    .log(Level.SEVERE, null, ex);
        } catch (final NoSuchFieldException ex) {
            Logger.getLogger(KMenu.class.getName())
                    .log(Level.SEVERE, null, ex);
        } catch (final SecurityException ex) {
            Logger.getLogger(KMenu.class.getName())
                    .log(Level.SEVERE, null, ex);
        } catch (final InaccessibleObjectException ex) {
            Logger.getLogger(KMenu.class.getName())
                    .log(Level.SEVERE, null, ex);
        }
    }

    /**
     * ポップアップメニューの表示位置を返します。
     *
     * 必ずスクリーンにポップアップが表示されるように制御します。
     *
     * @return メニューの表示位置を表す {@link Point} オブジェクト
     */
    @Override
    protected Point getPopupMenuOrigin() {
        int x = 0;
        int y = 0;
        final JPopupMenu pm = getPopupMenu();
        final Rectangle screenBounds = Utilities.getScreenBounds(this);
        final Dimension s = getSize();
        // A popup that has not been laid out yet reports a width of 0, so its preferred size is
        // used instead.
        Dimension pmSize = pm.getSize();

        if (pmSize.width == 0) {
            pmSize = pm.getPreferredSize();
        }

        final Point position = getLocationOnScreen();
        final Container parent = getParent();

        // The returned point is relative to this menu, not to the screen.
        if (parent instanceof JPopupMenu) {
            // We are a submenu (pull-right)
            if (Utilities.isLeftToRight(this)) {
                // A submenu opens to the right if it fits on screen, otherwise to the left. For
                // example, at screen x 900 with menu width 100, popup width 200 and a screen from
                // 0 to 1200, 900 + 100 + 200 is not below 1200, so x becomes -200.
                x = position.x + s.width + pmSize.width < screenBounds.x + screenBounds.width
                        ? s.width
                        : 0 - pmSize.width;
            } else {
                // In right-to-left order the popup opens to the left, unless the menu's screen x
                // is less than the popup width, in which case it opens to the right.
                x = position.x < pmSize.width ? s.width : 0 - pmSize.width;
            }

            // The top edges line up when the popup fits vertically; otherwise the popup's bottom
            // lines up with the menu's bottom.
            y = position.y + pmSize.height < screenBounds.y + screenBounds.height
                    ? 0
                    : s.height - pmSize.height;
        } else {
            // We are a toplevel menu (pull-down)
            if (Utilities.isLeftToRight(this)) {
                // The left edges line up when the popup fits to the right; otherwise the right
                // edges line up.
                x = position.x + pmSize.width < screenBounds.x + screenBounds.width
                        ? 0
                        : s.width - pmSize.width;
            } else {
                x = position.x + s.width < pmSize.width
                        ? 0
                        : s.width - pmSize.width;
            }

            // The popup drops below the menu if it fits, otherwise it opens above. For example, at
            // y 700 with menu height 20, popup height 100 and a screen bottom of 800, 820 + 100 is
            // not below 800, so y becomes -100.
            y = position.y + s.height + pmSize.height < screenBounds.y + screenBounds.height
                    ? s.height
                    : 0 - pmSize.height;
        }

        return new Point(x, y);
    }
}
