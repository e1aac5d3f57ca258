/*
 * Presents any ListModel as a DefaultListModel. Reads go to the wrapped model. Changes go to it
 * only when it is a DefaultListModel, or for some methods a DefaultComboBoxModel; otherwise they
 * throw UnsupportedOperationException or do nothing. The map listens to the wrapped model and
 * re-fires each event as its own. setModel must be called before any other method, since no
 * constructor sets the model.
 */
package so.swing.model;

import java.util.Enumeration;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class ListMap extends DefaultListModel implements ListDataListener {
  /**
   * Transient, so after deserialization the model is null until setModel is called again.
   */
  protected transient ListModel model;
  public ListModel getModel() {
    return model;
  }
  /**
   * Moves this listener from the previous model to the new one.
   */
  public void setModel(ListModel model) {
    // Detaching from the previous model stops its events from being re-fired here; a null model
    // throws at addListDataListener.
    if ( this.model != null ) this.model.removeListDataListener( this );
    this.model = model;
    model.addListDataListener( this );
  }
  public Object getElementAt(int index) {
    return model.getElementAt(index);
  }
  public int getSize() {
    return model.getSize();
  }
  /**
   * anArray must have at least getSize() slots.
   */
  public void copyInto(Object[] anArray) {
    if ( model instanceof DefaultListModel ){
      ((DefaultListModel)model).copyInto(anArray);
    }else{
      for(int i=0; i<model.getSize(); i++)anArray[i]=model.getElementAt(i);
    }
  }
  /**
   * For other models this does nothing, as does ensureCapacity.
   */
  public void trimToSize() {
    if ( model instanceof DefaultListModel )
      ((DefaultListModel)model).trimToSize();
  }
  public void ensureCapacity(int minCapacity) {
    if ( model instanceof DefaultListModel )
      ((DefaultListModel)model).ensureCapacity(minCapacity);
  }
  public void setSize(int newSize) {
    if ( model instanceof DefaultListModel ){
      ((DefaultListModel)model).setSize(newSize);
    }else
      throw new UnsupportedOperationException("The method setSize(int) is unsupported in original model "+model.getClass());
  }
  /**
   * Other models report their size as capacity.
   */
  public int capacity() {
    if ( model instanceof DefaultListModel )
      return ((DefaultListModel)model).capacity();
    else
      return getSize();
  }
  public int size() {
    return model.getSize();
  }
  public boolean isEmpty() {
    return model.getSize() == 0;
  }
  public Enumeration elements() {
    if ( model instanceof DefaultListModel )
      return ((DefaultListModel)model).elements();
    else
      return new Enumeration(){
        private int index = 0;
        // The size is rechecked on each step, so the enumeration follows changes made while it
        // runs.
        public boolean hasMoreElements() {
          return index < model.getSize();
        }
        public Object nextElement() {
          return model.getElementAt(index++);
        }
      };
  }
  public boolean contains(Object elem) {
    if ( model instanceof DefaultListModel )
      return ((DefaultListModel)model).contains(elem);
    else
      return indexOf(elem) != -1;
  }
  public int indexOf(Object elem) {
    if ( model instanceof DefaultListModel )
      return ((DefaultListModel)model).indexOf( elem );
    else
      return indexOf(elem,0);
  }
  /**
   * Matches null by identity and other values with equals, scanning upward from index; an index at
   * or past the size returns -1.
   */
  public int indexOf(Object elem, int index) {
    if ( model instanceof DefaultListModel )
      return ((DefaultListModel)model).indexOf(elem,index);
    else{
      if(elem == null){
        for(int i = index ; i < getSize() ; i++)
          if(getElementAt(i)==null)
            return i;
      }else{
        for(int i = index ; i < getSize() ; i++)
          if(elem.equals(getElementAt(i)))
            return i;
      }
      return -1;
    }
  }
  public int lastIndexOf(Object elem) {
    if ( model instanceof DefaultListModel )
      return ((DefaultListModel)model).lastIndexOf(elem);
    else
      return lastIndexOf(elem,getSize()-1);
  }
  /**
   * The start index must be below the size, since each step reads getElementAt.
   */
  public int lastIndexOf(Object elem, int index) {
    if ( model instanceof DefaultListModel )
      return ((DefaultListModel)model).lastIndexOf(elem,index);
    else{
      if(elem == null){
        for(int i = index ; 0 <= i ; i--)
          if(getElementAt(i)==null)
            return i;
      }else{
        for(int i = index ; 0 <= i ; i--)
          if(elem.equals(getElementAt(i)))
            return i;
      }
      return -1;
    }
  }
  public Object elementAt(int index) {
    return getElementAt(index);
  }
  /**
   * No empty check here; on an empty list the result is whatever the wrapped getElementAt does for
   * index 0, and likewise for lastElement with index -1.
   */
  public Object firstElement() {
    return getElementAt(0);
  }
  public Object lastElement() {
    return getElementAt(getSize()-1);
  }
  public void setElementAt(Object obj, int index) {
    if ( model instanceof DefaultListModel ){
      ((DefaultListModel)model).setElementAt(obj,index);
    }else
      throw new UnsupportedOperationException("The method setElementAt(Object,int) is unsupported in original model "+model.getClass());
  }
  /**
   * Index and whole-list changes also support DefaultComboBoxModel, whose methods share these
   * names.
   */
  public void removeElementAt(int index) {
    if ( model instanceof DefaultListModel ){
      ((DefaultListModel)model).removeElementAt(index);
    }else
    if ( model instanceof DefaultComboBoxModel ){
      ((DefaultComboBoxModel)model).removeElementAt(index);
    }else
      throw new UnsupportedOperationException("The method removeElementAt(int) is unsupported in original model "+model.getClass());
  }
  public void insertElementAt(Object obj, int index) {
    if ( model instanceof DefaultListModel ){
      ((DefaultListModel)model).insertElementAt(obj,index);
    }else
    if ( model instanceof DefaultComboBoxModel ){
      ((DefaultComboBoxModel)model).insertElementAt(obj,index);
    }else
      throw new UnsupportedOperationException("The method insertElementAt(Object,int) is unsupported in original model "+model.getClass());
  }
  public void addElement(Object obj) {
    if ( model instanceof DefaultListModel ){
      ((DefaultListModel)model).addElement(obj);
    }else
    if ( model instanceof DefaultComboBoxModel ){
      ((DefaultComboBoxModel)model).addElement(obj);
    }else
      throw new UnsupportedOperationException("The method addElement(Object) is unsupported in original model "+model.getClass());
  }
  public boolean removeElement(Object obj) {
    if ( model instanceof DefaultListModel ){
      return ((DefaultListModel)model).removeElement(obj);
    }else
    if ( model instanceof DefaultComboBoxModel ){
      // DefaultComboBoxModel.removeElement returns nothing, so whether the value is present is
      // checked before removing it.
      boolean found = contains(obj);
      ((DefaultComboBoxModel)model).removeElement(obj);
      return found;
    }else
      throw new UnsupportedOperationException("The method removeElement(Object) is unsupported in original model "+model.getClass());
  }
  public void removeAllElements() {
    if ( model instanceof DefaultListModel ){
      ((DefaultListModel)model).removeAllElements();
    }else
    if ( model instanceof DefaultComboBoxModel ){
      ((DefaultComboBoxModel)model).removeAllElements();
    }else
      throw new UnsupportedOperationException("The method removeAllElements() is unsupported in original model "+model.getClass());
  }
  public String toString() {
    return model.toString();
  }
  public Object[] toArray() {
    // Sized from the current size, so copyInto fills it exactly.
    Object array[] = new Object[ model.getSize() ];
    copyInto(array);
    return array;
  }
  public Object get(int index) {
    return elementAt(index);
  }
  public Object set(int index, Object element) {
    // The old value is read before writing, so a throwing setElementAt leaves the list unchanged.
    Object previous = elementAt(index);
    setElementAt( element, index );
    return previous;
  }
  public void add(int index, Object element) {
    insertElementAt( element, index );
  }
  public Object remove(int index) {
    Object removed = elementAt(index);
    removeElementAt(index);
    return removed;
  }
  public void clear() {
    removeAllElements();
  }
  /**
   * Both bounds are inclusive, as in DefaultListModel.
   */
  public void removeRange(int fromIndex, int toIndex) {
    if ( model instanceof DefaultListModel ){
      ((DefaultListModel)model).removeRange(fromIndex,toIndex);
    }else{
      // Removes from the top down so lower indices do not shift: 2..4 removes 4, 3, then 2. If
      // fromIndex is above toIndex, nothing is removed.
      for(int i = toIndex; i >= fromIndex; i--){
        removeElementAt(i);
      }
    }
  }
  public void intervalAdded(ListDataEvent e) {
    // Re-fires with the original event's source, so listeners here see the wrapped model as the
    // source.
    fireIntervalAdded(e.getSource(),e.getIndex0(),e.getIndex1());
  }
  public void intervalRemoved(ListDataEvent e) {
    fireIntervalRemoved(e.getSource(),e.getIndex0(),e.getIndex1());
  }
  public void contentsChanged(ListDataEvent e) {
    fireContentsChanged(e.getSource(),e.getIndex0(),e.getIndex1());
  }
}
