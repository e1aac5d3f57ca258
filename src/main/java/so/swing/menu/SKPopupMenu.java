package so.swing.menu;

import javax.swing.Action;
import javax.swing.JMenuItem;

import so.swing.KPopupMenu;

public class SKPopupMenu extends KPopupMenu {
    private static final long serialVersionUID = 8361175729450215229L;

    /**
     * Constructs a <code>SKPopupMenu</code> without an "invoker".
     */
    public SKPopupMenu() {
        super();
    }

    /**
     * Constructs a <code>SKPopupMenu</code> with the specified title.
     *
     * @param label
     *            the string that a UI may use to display as a title for the
     *            popup menu.
     */
    public SKPopupMenu(String label) {
        super(label);
    }

    @Override
    protected JMenuItem createActionComponent(Action action) {
        // Routes every action added to this popup through the same factory, so entries get check
        // box, submenu or plain item types.
        return MenuItemFactory.create(action);
    }

}
