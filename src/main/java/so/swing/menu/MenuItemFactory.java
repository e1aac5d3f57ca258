package so.swing.menu;

import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * {@link MenuItemFactory} erstellt je nach Action der Menu ein spezielles oder
 * ein {@link JMenuItem}
 * 
 */
class MenuItemFactory {

	/**
	 * erstellt anhand der Action das MenuItem: es wird ein
	 * {@link SCheckBoxMenuItem} erstellt wenn der Wert "selected" nicht null ist,
	 * ein {@link SMenu} wenn der Wert "menu" nicht null ist, sonst ein
	 * {@link SMenuItem}
	 * 
	 * @param action
	 * @return {@link JMenuItem}
	 */
	static JMenuItem create(Action action) {
		// Checked before "menu", so an action carrying both keys yields a check box item, never a
		// submenu.
		if (action.getValue("selected") != null) {
			return new SCheckBoxMenuItem(action);
		}
		// Only presence is tested; any non-null value, even Boolean.FALSE, makes this a submenu.
		if (action.getValue("menu") != null) {
			return new SMenu(action);
		}
		return new SMenuItem(action);
	}

}
