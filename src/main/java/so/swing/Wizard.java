package so.swing;

import java.awt.event.ActionListener;

/**
 * This interface represents behavior of a wizard component to open
 *  and get value from this.
 */

public interface Wizard {

  /**
   * Shows current wizard.
   */
  public void show();


  /**
   * Checking status of the wizard.
   * @return True if the wizard is active.
   */
  public boolean isOpen();

  /**
   * Hides current wizard.
   */
  public void hide();


  /**
   * Adds an ActionListener to the wizard.
   *
   * @param l the ActionListener to be added
   */
  public void addActionListener(ActionListener l);

  /**
   * Removes an ActionListener from the wizard.
   *
   * @param l the ActionListener to be removed
   */
  public void removeActionListener(ActionListener l);

  /**
   * Sets the object as a current object to edit by wizard
   * @param anObject The object to edit
   */
  public void setItem(Object anObject);

  /**
   * Returns the object which was chose by the wizard.
   * @return The object.
   */
  public Object getItem();
}
