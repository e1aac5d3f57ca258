/*
 * A spin box model whose elements can be added, inserted and removed.
 */
package so.swing.model;

public interface MutableSpinBoxModel extends SpinBoxModel {

  public void addElement(Object obj);
  public void removeElement(Object obj);
  public void insertElementAt(Object obj,int index);
  public void removeElementAt(int index);

}
