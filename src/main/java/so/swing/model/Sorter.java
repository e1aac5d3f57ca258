/*
 * A combo box model that can sort itself and report original indices.
 */
package so.swing.model;

import javax.swing.ComboBoxModel;

public interface Sorter extends ComboBoxModel {

  public void sort();
  public int getOriginalIndex( int index );

}
