package so.swing.menu;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;

/**
 * Der {@link MenuPCL}, hat eine Liste mit MenuItem-PropertyNamen und
 * Action-PropertyNamen wenn ein MenuItemPropertyChanged wurde <br>
 * wird der gleiche Wert an der Action-Objekt gesetzt.
 * 
 * z.b. es wird ein MenuItem ohne Icon (MenuItem ist einfaches Menu-Item,
 * SCheckBox-MenuItem)aber mit verschiedenen Action zur Menge zusammengemischt,
 * wenn die Icon gesetzt , so wird die Zugehorische Action auch um Gleichen Wert
 * geandert.
 * 
 * 
 */
public class MenuPCL implements PropertyChangeListener {
	/**
	 * <p>
	 * Standard-Zuordnung von MenuItem-PropertyNamen zu Action-PropertyNamen;
	 * eine eigene Zuordnung im Konstruktor hat Vorrang.
	 */
	private static final Map<String, String> PCL2ACTION = new HashMap<String, String>();
	private Action action;
	private final Map<String, String> pcl2Action;
	static {
		String[][] args = {
				{ "mnemonic", Action.MNEMONIC_KEY },
				{ "text", Action.NAME },
				{ "ToolTipText", Action.SHORT_DESCRIPTION },
				{ "icon", Action.SMALL_ICON },
				{ "so.setaction", Action.ACTION_COMMAND_KEY },
				{ "enabled", "enabled" },
				{ "accelerator", Action.ACCELERATOR_KEY } };
		for (int i = 0; i < args.length; i++) {
			PCL2ACTION.put(args[i][0], args[i][1]);
		}
	}

	public MenuPCL() {
		this.pcl2Action = null;

	}

	public MenuPCL(Map<String, String> newPCL2Action) {
		// An empty or null map falls back entirely to the defaults; a non-empty map is copied, so
		// later changes by the caller are not seen.
		if (newPCL2Action == null || newPCL2Action.isEmpty()) {
			this.pcl2Action = null;
		} else {
			this.pcl2Action = new HashMap<String, String>(newPCL2Action);
		}
	}

	public void setAction(Action action) {
		this.action = action;
	}

	private Action getAction() {
		return action;
	}

	private void updateAction(String actKey, Object value) {
		Action act = getAction();
		// Without an action set, changes to the item are dropped.
		if (act != null) {
			if ("enabled".equals(actKey)) {
				act.setEnabled((Boolean) value);
			} else {
				act.putValue(actKey, value);
			}
		}
	}

	private String getActKey(String propName) {
		String rval = null;
		if (pcl2Action != null) {
			rval = pcl2Action.get(propName);
			if (rval == null) {
				// A custom map entry with a null value blocks the default mapping, so that
				// property is never forwarded.
				if (pcl2Action.containsKey(propName)) {
					return rval;
				}
			}
		}
		if (rval == null) {
			rval = PCL2ACTION.get(propName);
		}
		return rval;
	}

	/**
	 * @param evt
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String propertyName = evt.getPropertyName();
		String actKey = getActKey(propertyName);
		// Unmapped property names are ignored; nothing reaches the action.
		if (actKey != null) {
			updateAction(actKey, evt.getNewValue());
		}
	}

}
