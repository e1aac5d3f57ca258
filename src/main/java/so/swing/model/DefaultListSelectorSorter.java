/*
 * Wraps each of the two selector lists in a ListSorter, so both can be sorted on request while
 * still mirroring each other. Events from either the wrapper or its inner model count as coming
 * from that side.
 */
package so.swing.model;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;

public class DefaultListSelectorSorter extends DefaultListSelectorModel implements ListSelectorSorter {

  public DefaultListSelectorSorter(Object[] source, Object[] destination) {
    super(source, destination);
  }
  protected DefaultListModel createListModel(Object values[]){
    DefaultListModel model = super.createListModel(values);
    // Moves the listener from the inner model to the ListSorter wrapper, so mirroring reacts to
    // the wrapper's events.
    model.removeListDataListener( listDataHandler );
    model = new ListSorter( model );
    model.addListDataListener( listDataHandler );
    return model;
  }
  protected boolean fireBySource( ListDataEvent event ){
    ListSorter sorter = (ListSorter)getSourceListModel();
    if ( event.getSource() == sorter || event.getSource() == sorter.getModel() ) return true;
    sorter = (ListSorter)getDestinationListModel();
    if ( event.getSource() == sorter || event.getSource() == sorter.getModel() ) return false;
    throw new Error("Event is not fired by models from this list selector!");
  }

  /**
   * Models that are not ListSorters are left unsorted.
   */
  private void sort( ListModel model ){
    if ( model instanceof ListSorter ){
      ListSorter sorter = (ListSorter)model;
      sorter.sort();
    }
  }
  public void sort(){
    sort( getSourceListModel() );
    sort( getDestinationListModel() );
  }

}
