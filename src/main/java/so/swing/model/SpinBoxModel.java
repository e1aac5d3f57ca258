/*
 * A combo box model that can also find an object's index.
 */
package so.swing.model;

import javax.swing.ComboBoxModel;

public interface SpinBoxModel extends ComboBoxModel {

  public int indexOf( Object anObject );

}
