package so.swing;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * This interface represents behavior of a popup component to open
 *  and get value from this.
 */

public interface PopupEditor {

  /**
   * Returns component for particular editor
   * @return javax.swing.JComponent
   */
  public JComponent getEditorComponent();

  /**
   * Adds an ActionListener to the editor.
   *
   * @param l the ActionListener to be added
   */
  public void addActionListener(ActionListener l);

  /**
   * Removes an ActionListener from the editor.
   *
   * @param l the ActionListener to be removed
   */
  public void removeActionListener(ActionListener l);

  /**
   * Sets the object as a current object to edit by popup
   * @param anObject The object to edit
   */
  public void setItem(Object anObject);

  /**
   * Returns the object which was chose.
   * @return The object this editor got.
   */
  public Object getItem();
}
