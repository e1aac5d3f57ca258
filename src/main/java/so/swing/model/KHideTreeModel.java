/*
 * Wraps a TreeModel and hides chosen nodes by translating child counts and indices. Each query
 * looks up where the hidden nodes sit under the given parent and shifts indices past them. The
 * root, leaf test, value changes and listeners go straight to the wrapped model, so events carry
 * the wrapped model's indices.
 */
package so.swing.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class KHideTreeModel implements TreeModel {

  private TreeModel model;
  /**
   * hideNode adds a node even if it is already here, and showNode removes one occurrence, so a
   * node hidden twice needs two showNode calls; matching uses equals.
   */
  private List hidden;

  public KHideTreeModel( TreeModel model ) {
    this.hidden  = new ArrayList();
    this.model = model;
  }

  public void addTreeModelListener(TreeModelListener l) {
    model.addTreeModelListener( l );
  }
  public void removeTreeModelListener(TreeModelListener l) {
    model.removeTreeModelListener( l );
  }
  /**
   * Collects the wrapped-model indices of the hidden nodes under parent, each index once; this
   * takes one getIndexOfChild call per hidden node.
   */
  private List getHiddenChildren( Object parent ){
    List spots = new ArrayList();
    Iterator it = hidden.iterator();
    while( it.hasNext() ){
      Object hiddenItm = it.next();
      int idx = model.getIndexOfChild( parent, hiddenItm );
      if ( idx != -1 && !spots.contains( new Integer(idx) ) ) spots.add( new Integer(idx) );
    }
    return spots;
  }
  public Object getChild(Object parent, int index) {
    List spots = getHiddenChildren( parent );
    // Sorting ascending lets each hidden slot be checked against the already shifted index: with
    // hidden slots 1 and 3, view index 2 becomes 3 and then 4.
    Collections.sort( spots );
    Iterator it = spots.iterator();
    while( it.hasNext() ){
      int num = ((Integer)it.next()).intValue();
      if ( num <= index ) index++;
    }
    return model.getChild( parent, index );
  }
  public int getChildCount(Object parent) {
    List list = getHiddenChildren(parent);
    return model.getChildCount( parent ) - list.size();
  }
  /**
   * With hidden slots 1 and 3, wrapped index 4 maps to 2; a child not under parent keeps index -1.
   */
  public int getIndexOfChild(Object parent, Object child) {
    // A hidden child has no view index; others are shifted by the hidden nodes before them.
    if ( hidden.contains( child ) ) return -1;
    int index = model.getIndexOfChild( parent, child );
    List spots = getHiddenChildren( parent );
    Collections.sort( spots );
    Iterator it = spots.iterator();
    int toSub = 0;
    while( it.hasNext() ){
      int num = ((Integer)it.next()).intValue();
      if ( num <= index ) toSub++;
    }
    return index - toSub;
  }
  public Object getRoot() {
    return model.getRoot();
  }
  public boolean isLeaf(Object node) {
    return model.isLeaf( node );
  }
  public void valueForPathChanged(TreePath path, Object newValue) {
    model.valueForPathChanged(path, newValue);
  }

  public void hideNode( Object node ){
    // A TreePath hides its last component.
    if ( node instanceof TreePath )
      node = ((TreePath)node).getLastPathComponent();
    hidden.add( node );
  }
  public void showNode( Object node ){
    hidden.remove( node );
  }
  public void showAll(){
    hidden.clear();
  }

}
