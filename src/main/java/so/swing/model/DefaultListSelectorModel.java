/*
 * Keeps two lists, source and destination, as complements. Whatever is added to one list is taken
 * out of the other, and whatever is removed from one is appended to the other. A private listener
 * on both models mirrors each change and then refreshes a snapshot of both lists, so a removal can
 * still read the values that just left. After each mirrored move, registered
 * ListSelectorDataListeners hear that the values were added to one list and removed from the
 * other.
 */
package so.swing.model;

import java.util.Arrays;
import java.util.EventListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import so.swing.events.ListSelectorDataEvent;
import so.swing.events.ListSelectorDataListener;

public class DefaultListSelectorModel implements ListSelectorModel {
  private DefaultListModel sourceModel, destinationModel;
  protected ListDataListener listDataHandler;
  /**
   * True only while a mirrored move runs; list events raised by that move are then ignored,
   * otherwise the two lists would keep passing the same values back and forth.
   */
  private boolean processing = false;
  /**
   * What each list held after its last change, so the values of a removal can still be read once
   * the model has dropped them.
   */
  private Object sourceHeld[], destinationHeld[];
  protected EventListenerList listenerList = new EventListenerList();

  public DefaultListSelectorModel( Object source[], Object destination[] ){
    // Created before the models, because createListModel registers this listener on each of them.
    listDataHandler = createListDataListener();
    sourceModel      = createListModel(source);
    destinationModel = createListModel(destination);
    // Takes the first snapshot once both lists are filled.
    hold();
  }
  protected ListDataListener createListDataListener(){
    return new ListDataHandler();
  }
  protected DefaultListModel createListModel(){
    return new DefaultListModel();
  }
  /**
   * A null array gives an empty model; the listener is added only after filling, so the initial
   * elements raise no mirroring.
   */
  protected DefaultListModel createListModel(Object values[]){
    DefaultListModel model = createListModel();
    if ( values != null ){
      for(int i=0; i<values.length; i++){
        model.addElement( values[i] );
      }
    }
    model.addListDataListener( listDataHandler );
    return model;
  }
  public ListModel getDestinationListModel(){
    return destinationModel;
  }
  public ListModel getSourceListModel(){
    return sourceModel;
  }
  public boolean isSupportAdvancedRender(){
    return false;
  }
  public boolean isEnabled(ListModel model, int index){
    return true;
  }
  public boolean supportHidden(ListModel model){
    return false;
  }
  public boolean isHidden(ListModel model, int index){
    return false;
  }
  protected void reinit(){}
  /**
   * Runs the reinit hook, which does nothing here and is for subclasses to override.
   */
  public final void update(){
    reinit();
  }
  /**
   * Returns true for the source list and false for the destination; an event from any other model
   * throws InternalError.
   */
  protected boolean fireBySource( ListDataEvent event ){
    if ( event.getSource() == sourceModel       ) return true;
    if ( event.getSource() == destinationModel  ) return false;
    throw new InternalError("Event is not fired by models from this list selector!");
  }
  /**
   * Reads from the wrapped model of a ListSorter, or from the model itself otherwise. Bounds si..ei
   * are inclusive, so si=2, ei=4 returns three elements.
   */
  protected final Object[] getElements( DefaultListModel model, int si, int ei ){
    ListModel unsorted = model;
    if ( model instanceof ListSorter ) unsorted = ((ListSorter)model).getModel();
    // When ei is below si, as with si=0 and ei=-1 for an empty list, the result is an empty array.
    Vector v = new Vector();
    while( si <= ei ) v.add( unsorted.getElementAt(si++) );
    return v.toArray();
  }
  /**
   * Removes the first equal entry for each value, then reports those values as removed from model
   * and added to the other list; a null array changes and reports nothing.
   */
  protected void deleteElementsFrom( DefaultListModel model, Object values[] ){
    if ( values == null ) return;
    for(int i=0; i<values.length; i++){
      model.removeElement( values[i] );
    }
    fireElementsRemoved( this, model, values );
    DefaultListModel opposite = sourceModel;
    if ( model == sourceModel ) opposite = destinationModel;
    fireElementsAdded( this, opposite, values );
  }
  /**
   * Counterpart of deleteElementsFrom: appends each value, then reports them as added to model and
   * removed from the other list.
   */
  protected void addElementsTo( DefaultListModel model, Object values[] ){
    if ( values == null ) return;
    for(int i=0; i<values.length; i++){
      model.addElement( values[i] );
    }
    fireElementsAdded( this, model, values );
    DefaultListModel opposite = sourceModel;
    if ( model == sourceModel ) opposite = destinationModel;
    fireElementsRemoved( this, opposite, values );
  }

  private void hold(){
    sourceHeld      = getElements( sourceModel, 0, sourceModel.getSize()-1 );
    destinationHeld = getElements( destinationModel, 0, destinationModel.getSize()-1 );
  }

  /**
   * Each event is handled before the snapshot is refreshed, so intervalRemoved still sees what the
   * lists held before the removal.
   */
  private class ListDataHandler implements ListDataListener {

    public void contentsChanged(ListDataEvent e) {
      DefaultListSelectorModel.this.contentsChanged( e );
      hold();
    }
    public void intervalAdded(ListDataEvent e) {
      DefaultListSelectorModel.this.intervalAdded( e );
      hold();
    }
    public void intervalRemoved(ListDataEvent e) {
      DefaultListSelectorModel.this.intervalRemoved( e );
      hold();
    }

  }

  /**
   * Changes in place are not mirrored; the handler only refreshes the snapshot afterwards.
   */
  protected final void contentsChanged( ListDataEvent event ){
  }
  /**
   * An interval added to one list is removed from the other: if source gains elements at 3..4,
   * those two values are deleted from destination.
   */
  protected final void intervalAdded( ListDataEvent event ){
    if ( !processing ){
      int si = event.getIndex0();
      int ei = event.getIndex1();
      DefaultListModel src,dst;
      src = sourceModel;
      dst = destinationModel;
      if ( !fireBySource( event ) ){
        src = destinationModel;
        dst = sourceModel;
      }
      Object toBeDeleted[] = getElements( src, si, ei );
      // Set around the deletion so the intervalRemoved events it raises on the other list do not
      // add the values back.
      processing = true;
      deleteElementsFrom( dst, toBeDeleted );
      processing = false;
    }
  }
  /**
   * Elements removed from one side are appended to the other, read from the event's index range
   * in what that side held before the removal.
   */
  protected final void intervalRemoved( ListDataEvent event ){
    if ( !processing ){
      int si = event.getIndex0();
      int ei = event.getIndex1();
      DefaultListModel src,dst;
      src = sourceModel;
      dst = destinationModel;
      if ( !fireBySource( event ) ){
        src = destinationModel;
        dst = sourceModel;
      }
      // copyOfRange takes an exclusive end, hence ei+1: with source holding a,b,c,d and an event
      // range of 1..2, it yields b,c, which are appended to destination.
      Object toBeAdded[] = Arrays.copyOfRange( src == sourceModel ? sourceHeld : destinationHeld, si, ei+1 );
      processing = true;
      addElementsTo( dst, toBeAdded );
      processing = false;
    }
  }

  public void addListSelectorDataListener(ListSelectorDataListener l) {
    listenerList.add( ListSelectorDataListener.class, l);
  }
  public void removeListSelectorDataListener(ListSelectorDataListener l) {
    listenerList.remove( ListSelectorDataListener.class, l);
  }
  protected void fireElementsAdded( Object source, ListModel model, Object values[] ){
    Object listeners[] = listenerList.getListenerList();
    ListSelectorDataEvent e = null;
    // Walks the listener array from the end in class/listener pairs and builds the event only once
    // a match is found, so later-registered listeners are notified first.
    for (int i = listeners.length - 2; i >= 0; i-=2) {
      if (listeners[i]==ListSelectorDataListener.class) {
        if (e == null) e = new ListSelectorDataEvent(source, model, values );
        ((ListSelectorDataListener)listeners[i+1]).elementsAdded( e );
      }
    }
  }
  protected void fireElementsRemoved( Object source, ListModel model, Object values[] ){
    Object listeners[] = listenerList.getListenerList();
    ListSelectorDataEvent e = null;
    for (int i = listeners.length - 2; i >= 0; i-=2) {
      if (listeners[i]==ListSelectorDataListener.class) {
        if (e == null) e = new ListSelectorDataEvent(source, model, values );
        ((ListSelectorDataListener)listeners[i+1]).elementsRemoved( e );
      }
    }
  }
  public EventListener[] getListeners(Class listenerType) {
    return listenerList.getListeners(listenerType);
  }

}
