/*
 * Keeps a plain menu item and its Action in step in both directions. Property changes on the item
 * go through MenuPCL into the Action, while the wrapped Action listener lets the Action's
 * "visible" value show or hide the item and passes every other property to Swing's standard
 * handling. show, hide and setActionCommand push their changes back to the Action as well.
 */
package so.swing.menu;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;

public class SMenuItem extends JMenuItem {
	private static final long serialVersionUID = -3208157829324781278L;
	private MenuPCL menuPCL = new MenuPCL();

	public SMenuItem() {
		initMenuPCL();
	}

	public SMenuItem(Icon icon) {
		super(icon);
		initMenuPCL();
	}

	public SMenuItem(String text) {
		super(text);
		initMenuPCL();
	}

	public SMenuItem(Action a) {
		super(a);
		initMenuPCL();
	}

	public SMenuItem(String text, Icon icon) {
		super(text, icon);
		initMenuPCL();
	}

	public SMenuItem(String text, int mnemonic) {
		super(text, mnemonic);
		initMenuPCL();
	}

	/**
	 * Called after super in each constructor, so an Action already set by super(a) is handed to
	 * menuPCL here.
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

	/**
	 * @param a
	 * @see javax.swing.AbstractButton#setAction(javax.swing.Action)
	 */
	@Override
	public void setAction(Action a) {
		super.setAction(a);
		// menuPCL is null while super(a) runs, since field initialisers run after the super
		// constructor.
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

		// Read whenever Swing configures the item from an Action; only a Boolean "visible" is
		// applied.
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
	public void setActionCommand(String actionCommand) {
		Object oldValue = getActionCommand();
		super.setActionCommand(actionCommand);
		// Fired under the name MenuPCL maps to ACTION_COMMAND_KEY, so the Action gets the new
		// command.
		firePropertyChange("so.setaction", oldValue, actionCommand);
	}

	/**
	 * Silently skipped when no Action is attached.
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
				// Falls back to true, e.g. a "visible" change to null makes the item visible
				// rather than hiding it.
				setVisible(convertToBoolean(evt.getNewValue(), true));
			} else {
				pcl.propertyChange(evt);
			}
		}
	}

}
