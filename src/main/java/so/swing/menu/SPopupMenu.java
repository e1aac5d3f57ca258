package so.swing.menu;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class SPopupMenu extends JPopupMenu {
	private static final long serialVersionUID = 8361175729450215229L;

	/**
	 * Constructs a <code>SPopupMenu</code> without an "invoker".
	 */
	public SPopupMenu() {
		super();
	}

	/**
	 * Constructs a <code>SPopupMenu</code> with the specified title.
	 *
	 * @param label
	 *            the string that a UI may use to display as a title for the
	 *            popup menu.
	 */
	public SPopupMenu(String label) {
		super(label);
	}

	@Override
	protected JMenuItem createActionComponent(Action action) {
		// Lets actions added to this popup become check box, submenu or plain items through the
		// shared factory.
		return MenuItemFactory.create(action);
	}

}
