package so.swing.scale;

import java.awt.Component;
import java.awt.Window;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.WeakHashMap;

import so.util.WeakCollection;

/**
 * Keeps "adopted" parent links outside the AWT hierarchy; all state is static and every public
 * method synchronizes on the class.
 */
public class ComponentAdoption {
	
	/** Коллекция слабых связей детей к отцам ( WeakReference ).
	 */
	static WeakHashMap children = new WeakHashMap();

	/** Коллекция детей для компонентов. WeakCollection.
	 */
	static WeakHashMap adopters = new WeakHashMap();
  

  /** Хранит все варианты (Class) отцов-компонентов-усыновителей.
  * Анализ adopterClasses.contains(father.getClass()) используется как быстрая
  * предварительная проверка.
  */
  static HashSet adopterClasses = new HashSet();
  
	/** Хранит все варианты (Class) различных детей-усыновленных компонентов.
	* Список для ускорения. (аналогично adopterClasses)
	*/
	static HashSet childClasses = new HashSet();

	
   public synchronized static void adopt(Component adoptor, Component child) {
		Object p = children.get(child);
		if( p != null ){
			// Re-adopting by the same adoptor is a no-op; any other adoptor is first detached so a
			// child is held by at most one collection.
			if( adoptor == p ) return;
			// Child have other adoptor. Let cancel and re-establish.
			cancelAdoption( child );
		}
  	// Walks the virtual ancestry of the adoptor; finding the child there would make getFather loop
  	// forever, so the link is refused.
  	for( Component c=adoptor; c != null; c=getFather(c) ){
	  	if( c == child ) throw new InternalError("assertion failed");
	  }
 		WeakReference adoptorRef = new WeakReference(adoptor);
		// The value is a WeakReference so the map does not keep the adoptor alive through its
		// child.
		children.put( child, adoptorRef );
		WeakCollection col = getAdoptedChildren(adoptor);
		if( col == null ){
			col = new WeakCollection();
			adopters.put( adoptor, col );
		}
		
		col.add( child );
		// Class sets only grow; they let getFather and getAdoptedChildren skip the map lookup for
		// classes never adopted.
		childClasses.add( child.getClass() );
		adopterClasses.add( adoptor.getClass() );
	}
	
	
	public synchronized static void cancelAdoption(Component child) {
		if( !children.containsKey( child ) )
			return;
		// The adoptor itself, not getFather, which falls back to the real parent.
		Component parent = (Component)((WeakReference)children.get(child)).get();
		// If the adoptor was already collected there is no collection to clean, and the stale
		// child entry is left in place.
		if( parent == null ) return ;
		WeakCollection col = getAdoptedChildren(parent);
		if( col == null ) throw new InternalError("assertion failed");
		col.remove( child );
		// Drops empty collections so adopters holds only components that still have adopted
		// children.
		if( col.isEmpty() ) adopters.remove( parent );

		children.remove( child );
	}
	

 	/** <i>Virtual</i> или "усыновленный"-отец, если он есть,
 	*   иначе настоящий родитель в иерархии GUI.
 	*/
	public synchronized static Component getFather(Component c) {
		// Adoption wins over the real parent; a cleared reference falls back to getParent.
		if( childClasses.contains( c.getClass() ) ){
			WeakReference adoptorRef = (WeakReference)children.get(c);
			if( adoptorRef != null ){
				Component adoptor = (Component)adoptorRef.get();
				if( adoptor != null ) return adoptor;
			}
		}
		return c.getParent();
	}

 	/** Настоящий родитель в иерархии GUI, если он есть,
 	*   иначе "усыновленный"-отец. Для окон всегда null.
 	*/
	public synchronized static Component getRealFather(Component c) {
		// Windows never report a father, even when adopted.
		if( c instanceof Window ) return null;
		
		Component parent = c.getParent();
		if( parent != null ) return parent;
		if( childClasses.contains( c.getClass() ) ){
			WeakReference adoptorRef = (WeakReference)children.get(c);
			if( adoptorRef != null ){
				Component adoptor = (Component)adoptorRef.get();
				if( adoptor != null ) return adoptor;
			}
		}
		return null;
	}
	
		
	/** Return collection of children(not parent) of given Adoptor or null.
	*/
	public synchronized static WeakCollection getAdoptedChildren(Component adoptor) {
		if( adopterClasses.contains( adoptor.getClass() ) ){
			return (WeakCollection)adopters.get(adoptor);
		}
		return null;
	}
	
	
	/** Disconnects tree with root "tree". Removes the adoption of the root
	* and the adoptions of its directly adopted children.
	*/
	public synchronized static void disconnectComponent( Component tree ){
		cancelAdoption( tree );
		WeakCollection col = getAdoptedChildren( tree );
		// Walks col from the end, so the slots cancelAdoption removes are never revisited or skipped.
		if( col != null ) for( int i=col.size()-1; i >= 0; i-- ){
			Object o = col.get(i); 
			if( o != null ) cancelAdoption( (Component)o );
		}
	}
	
}
