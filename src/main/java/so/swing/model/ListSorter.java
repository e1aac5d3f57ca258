package so.swing.model;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;

/**
 * ListMap whose view can be sorted. Until the first sort, and again after every change of the
 * wrapped model, the view follows the wrapped model's order, so the passed-on events name the same
 * indices in both.
 */
public class ListSorter extends ListMap implements LSorter {
  /**
   * Index in the wrapped model for each view index.
   */
  protected transient Integer indexes[];

  public ListSorter( ListModel model ){
    setModel( model );
    reset();
  }
  /**
   * Puts the view back in the wrapped model's order.
   */
  protected void reset(){
    indexes = new Integer[ model.getSize() ];
    for(int i=0; i<indexes.length; i++) indexes[i] = Integer.valueOf(i);
  }
  public Object getElementAt(int index) {
    // index is a view index, looked up in indexes, which holds one entry per model row as of the
    // last reset.
    return model.getElementAt( indexes[index].intValue() );
  }
  public int getOriginalIndex( int index ){
    return indexes[index].intValue();
  }
  /**
   * Orders the view: Comparable elements by their natural order, others by their String.valueOf
   * text; equal elements keep their order.
   */
  public void sort(){
    Arrays.sort( indexes, new Comparator(){
      public int compare(Object o1, Object o2) {
        Object e1 = model.getElementAt( ((Integer)o1).intValue() );
        Object e2 = model.getElementAt( ((Integer)o2).intValue() );
        if ( e1 instanceof Comparable && e2 instanceof Comparable )
          return ((Comparable)e1).compareTo(e2);
        return String.valueOf(e1).compareTo( String.valueOf(e2) );
      }
    });
    // The whole view is reported as changed, since any row may have moved; with an empty model the
    // range is 0 to -1.
    fireContentsChanged( this, 0, indexes.length-1 );
  }
  public void intervalAdded(ListDataEvent e) {
    // Reset before passing the event on, so listeners reading the view see the model's order,
    // which matches the event's indices.
    reset();
    super.intervalAdded(e);
  }
  public void intervalRemoved(ListDataEvent e) {
    reset();
    super.intervalRemoved(e);
  }
  public void contentsChanged(ListDataEvent e) {
    reset();
    super.contentsChanged(e);
  }
}
