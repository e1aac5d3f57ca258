/*
 * Keeps a check-box menu item and its Action in step in both directions. A MenuPCL on the item
 * copies item property changes into the Action, and an item listener on the button model writes
 * the selection state to the Action's "selected" key. The other way, a wrapped Action listener
 * applies the Action's "visible" and "selected" values to the item, while show and hide write
 * "visible" back.
 */
package so.swing.menu;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;

public class SCheckBoxMenuItem extends JCheckBoxMenuItem {
	private static final long serialVersionUID = 3541156426924834841L;
	/**
	 * Built by field initialisation, which runs only after the super constructor, so it is null
	 * while super runs.
	 */
	private MenuPCL menuPCL = new MenuPCL();
	/**
	 * Kept as a single instance so it can be taken off a replaced model and put on the new one.
	 */
	private ItemListener itmListener = new ItemListenerImpl();

	public SCheckBoxMenuItem() {
		initMenuPCL();
	}

	public SCheckBoxMenuItem(Icon icon) {
		super(icon);
		initMenuPCL();
	}

	public SCheckBoxMenuItem(String text) {
		super(text);
		initMenuPCL();
	}

	public SCheckBoxMenuItem(Action a) {
		super(a);
		initMenuPCL();
	}

	public SCheckBoxMenuItem(String text, Icon icon) {
		super(text, icon);
		initMenuPCL();
	}

	public SCheckBoxMenuItem(String text, boolean b) {
		super(text, b);
		initMenuPCL();
	}

	public SCheckBoxMenuItem(String text, Icon icon, boolean b) {
		super(text, icon, b);
		initMenuPCL();
	}

	/**
	 * Each constructor calls this after super, so an Action already installed by super(a) reaches
	 * menuPCL here.
	 */
	private void initMenuPCL() {
		menuPCL.setAction(getAction());
		this.addPropertyChangeListener(menuPCL);
		// Moves the item listener when setModel swaps the button model, so selection changes on
		// the new model still reach the Action.
		this.addPropertyChangeListener("model", new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				ButtonModel oldModel = (ButtonModel) evt.getOldValue();
				ButtonModel newModel = (ButtonModel) evt.getNewValue();
				if (oldModel != null) {
					oldModel.removeItemListener(itmListener);
				}
				if (newModel != null) {
					newModel.addItemListener(itmListener);
				}
			}
		});
		// The model set during construction existed before the "model" listener was added, so it
		// is hooked up directly.
		initSelectListener();
	}

	private void initSelectListener() {
		ButtonModel lModel = getModel();
		if (lModel != null) {
			lModel.addItemListener(itmListener);
		}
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

	private void updateAction(String actKey, Object value) {
		Action act = getAction();
		if (act != null) {
			act.putValue(actKey, value);
		}
	}

	/**
	 * @param a
	 * @see javax.swing.AbstractButton#setAction(javax.swing.Action)
	 */
	@Override
	public void setAction(Action a) {
		super.setAction(a);
		// menuPCL is still null when super(a) calls this from the super constructor; initMenuPCL
		// passes the Action on afterwards.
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

		// Only Boolean values are applied; a missing or non-Boolean "visible" or "selected" leaves
		// the current state.
		value = a.getValue("visible");
		if (value instanceof Boolean) {
			this.setVisible((Boolean) value);
		}
		value = a.getValue("selected");
		if (value instanceof Boolean) {
			this.setSelected((Boolean) value);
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
		// The wrapper handles "visible" and "selected" itself and passes every other Action
		// property to the standard Swing listener.
		PropertyChangeListener pcl = super.createActionPropertyChangeListener(a);
		return new ActionPCLImpl(pcl);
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
				// A null or non-Boolean value shows the item, e.g. removing the "visible" key
				// gives setVisible(true); for "selected" the fallback is false.
				setVisible(convertToBoolean(evt.getNewValue(), true));
			} else if ("selected".equals(propertyName)) {
				setSelected(convertToBoolean(evt.getNewValue(), false));
			} else {
				pcl.propertyChange(evt);
			}
		}
	}

	private class ItemListenerImpl implements ItemListener {

		public ItemListenerImpl() {
			super();
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
		 */
		@Override
		public void itemStateChanged(ItemEvent e) {
			// Maps SELECTED to true and DESELECTED to false, ignores any other state change, and
			// stores the result under the Action's "selected" key.
			if (e.getID() == ItemEvent.ITEM_STATE_CHANGED) {
				boolean b = true;
				if (e.getStateChange() == ItemEvent.DESELECTED) {
					b = false;
				} else if (e.getStateChange() != ItemEvent.SELECTED) {
					return;
				}
				updateAction("selected", b);
			}

		}

	}

}
