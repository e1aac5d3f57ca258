/*
 * Keeps a menu and its Action in step in both directions. MenuPCL copies the menu's own property
 * changes into the Action, the Action's "visible" value shows or hides the menu through a wrapped
 * Action listener, and show and hide write "visible" back. Child items built from Actions come
 * from MenuItemFactory, so they get the same syncing.
 */
package so.swing.menu;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JMenuItem;

import so.swing.KMenu;

public class SMenu extends KMenu {

	private static final long serialVersionUID = -1332132118882082668L;
	private MenuPCL menuPCL = new MenuPCL();

	public SMenu() {
		initMenuPCL();
	}

	public SMenu(Action action) {
		super(action);
		initMenuPCL();
	}

	public SMenu(String text) {
		super(text);
		initMenuPCL();
	}

	public SMenu(String text, boolean enabled) {
		super(text, enabled);
		initMenuPCL();
	}

	/**
	 * Listens to every property of this menu; MenuPCL ignores names it has no Action key for.
	 */
	private void initMenuPCL() {
		menuPCL.setAction(getAction());
		this.addPropertyChangeListener(menuPCL);
	}

	/**
	 * 
	 * @see java.awt.Component#show()
	 */
	@Override
	public void show() {
		super.show();
		updateAction("visible", Boolean.TRUE);
	}

	/**
	 * 
	 * @see java.awt.Component#hide()
	 */
	@Override
	public void hide() {
		super.hide();
		updateAction("visible", Boolean.FALSE);
	}

	@Override
	public void setAction(Action a) {
		super.setAction(a);
		// Null during super(action), which calls setAction before this field is initialised;
		// initMenuPCL then catches up.
		if (menuPCL != null) {
			menuPCL.setAction(a);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see javax.swing.AbstractButton#configurePropertiesFromAction(javax.swing.Action)
	 */
	@Override
	protected void configurePropertiesFromAction(Action a) {
		super.configurePropertiesFromAction(a);
		Object value;

		// Applied only when the Action holds a Boolean; otherwise visibility is left as it is.
		value = a.getValue("visible");
		if (value instanceof Boolean) {
			this.setVisible((Boolean) value);
		}
	}

	/**
	 * converts Object to Boolean
	 * 
	 * @param val
	 * @param defValue
	 *            (standardVallue)
	 * @return true or false
	 */
	private boolean convertToBoolean(Object val, boolean defValue) {
		boolean rval = defValue;
		if (val instanceof Boolean) {
			rval = (Boolean) val;
		}
		return rval;
	}

	@Override
	protected PropertyChangeListener createActionPropertyChangeListener(Action a) {
		PropertyChangeListener pcl = super.createActionPropertyChangeListener(a);
		return new ActionPCLImpl(pcl);
	}

	@Override
	protected JMenuItem createActionComponent(Action a) {
		// Item type follows the Action: a check-box item when it has a "selected" value, a submenu
		// when it has "menu", a plain item otherwise.
		return MenuItemFactory.create(a);
	}

	@Override
	public void setActionCommand(String actionCommand) {
		Object oldValue = getActionCommand();
		super.setActionCommand(actionCommand);
		// MenuPCL maps "so.setaction" to ACTION_COMMAND_KEY, so this event copies the new command
		// into the Action.
		firePropertyChange("so.setaction", oldValue, actionCommand);
	}

	/**
	 * Does nothing without an Action, so show and hide also work on menus built from text.
	 */
	private void updateAction(String actKey, Object value) {
		Action act = getAction();
		if (act != null) {
			act.putValue(actKey, value);
		}
	}

	private class ActionPCLImpl implements PropertyChangeListener {
		private final PropertyChangeListener pcl;

		public ActionPCLImpl(PropertyChangeListener pcl) {
			this.pcl = pcl;
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
		 */
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			String propertyName = evt.getPropertyName();
			if ("visible".equals(propertyName)) {
				// A null or non-Boolean value counts as visible, so clearing the Action's
				// "visible" key shows the menu again.
				setVisible(convertToBoolean(evt.getNewValue(), true));
			} else {
				pcl.propertyChange(evt);
			}
		}
	}

}
