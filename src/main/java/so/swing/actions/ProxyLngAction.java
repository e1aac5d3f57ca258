/*
 * Presents another Action through a separate object. Values, enabled state, keys and firing all go
 * to the wrapped parent. The parent's property changes are re-fired from this proxy, so components
 * bound to it follow along, for example when the parent's name is translated.
 */
package so.swing.actions;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Proxy action for multilinguistic support without need to write the same code
 * again and again.
 * 
 * 
 */
public class ProxyLngAction extends AbstractAction {

	private static final long serialVersionUID = -8861095779632705207L;
	private final Action parent;
	private final PropertyChangeListener pcl = new PCLImpl();

	public ProxyLngAction(Action action) {
		parent = action;
		parent.addPropertyChangeListener(pcl);
	}

	@Override
	public Object getValue(String key) {
		return parent.getValue(key);
	}

	@Override
	public void putValue(String key, Object newValue) {
		parent.putValue(key, newValue);
	}

	@Override
	public boolean isEnabled() {
		return parent.isEnabled();
	}

	@Override
	public void setEnabled(boolean newValue) {
		parent.setEnabled(newValue);
	}

	@Override
	public Object[] getKeys() {
		// getKeys is public only on AbstractAction, so for other Action types there is no key list
		// and null is returned.
		if (parent instanceof AbstractAction) {
			return ((AbstractAction) parent).getKeys();
		} else {
			return null;
		}
		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		parent.actionPerformed(e);
	}
	
	private class PCLImpl implements PropertyChangeListener{

		public PCLImpl() {
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			ProxyLngAction.this.firePropertyChange(
					evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
		}
		
	}

}
