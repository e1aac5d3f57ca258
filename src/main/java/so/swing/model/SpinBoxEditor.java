/*
 * An editor for a spin box: supplies its component, gets and sets the item, selects all, and takes
 * action listeners.
 */
package so.swing.model;

import java.awt.Component;
import java.awt.event.ActionListener;

public interface SpinBoxEditor {

	public Component getEditorComponent();

	public void setItem(Object anObject);
	public Object getItem();

  public void selectAll();
  public void addActionListener(ActionListener l);
  public void removeActionListener(ActionListener l);

}
