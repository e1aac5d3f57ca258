package so.swing.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;

/**
 * Proxy action that also notifies registered action listeners.
 * 
 * 
 * 
 */

public final class SOAction extends ProxyLngAction {
	/**
	 * Property keys stored in the wrapped action; CHECKBOX is the key "selected".
	 */
	public static final String VISIBLE = "visible";
	public static final String CHECKBOX = "selected";
	public static final String MENU = "menu";

	/** SBAction alternative name */
	public static final String SBTN_NAME = "sbtn.name";
	/** SBAction alternative type */
	public static final String SBTN_TYPE = "sbtn.type";

	private static final long serialVersionUID = 7962350323520539432L;

	/**
	 * Copy-on-write, so listeners may be added or removed while an event is being dispatched.
	 */
	private final CopyOnWriteArrayList<ActionListener> listeners = 
		new CopyOnWriteArrayList<ActionListener>();

	public SOAction(Action action) {
		super(action);
	}

	public void addActionListener(ActionListener listener) {
		listeners.add(listener);
	}

	public void removeActionListener(ActionListener listener) {
		listeners.remove(listener);
	}


	/**
	 * Calls the parent action and then <code>actionPerformed</code> for each
	 * of this action's listeners. Ensures that a failure to launch a
	 * particular action listener doesn't interfere with the launch of later
	 * action listeners.
	 * 
	 * @param e
	 *            the action event
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final void actionPerformed(ActionEvent e) {
		// The wrapped action runs first; if it throws, no listener is called.
		super.actionPerformed(e);

		List<ActionListener> rval;
		if (listeners.isEmpty()) {
			rval = Collections.emptyList();
		} else {
			// Listeners run on a snapshot taken here; changes made during dispatch apply from the
			// next event.
			rval = (List<ActionListener>) listeners.clone();
		}

		for (ActionListener listener : rval) {
			try {
				listener.actionPerformed(e);
			} catch (ThreadDeath death) {
				throw death;
			} catch (Throwable error) {
				Logger.getLogger(SOAction.class.getName()).log(
						Level.FINER, "THROWN", error);
			}
		}
	}

}
