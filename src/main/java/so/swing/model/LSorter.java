/*
 * A list model that can sort itself and report original indices.
 */
package so.swing.model;

import javax.swing.ListModel;

public interface LSorter extends ListModel {

  public void sort();
  public int getOriginalIndex( int index );

}
