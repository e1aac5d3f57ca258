/*
 * A list selector model whose two lists can also be sorted.
 */
package so.swing.model;

public interface ListSelectorSorter extends ListSelectorModel {

  public void sort();

}
