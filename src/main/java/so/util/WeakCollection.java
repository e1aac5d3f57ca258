package so.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A list whose elements are held by weak references, so an element that nothing else holds can
 * be garbage collected. Its slot stays until the element is removed, and reads null.
 */
public class WeakCollection {

	private final List refs = new ArrayList();

	/**
	 * Adds an element at the end.
	 * @param o the element
	 */
	public synchronized void add(Object o) {
		// Null may be added; its slot then reads like a collected one.
		refs.add(new WeakReference(o));
	}

	/**
	 * Removes the first slot that holds this very element; the later slots move down.
	 * @param o the element
	 */
	public synchronized void remove(Object o) {
		int i = indexOf(o);
		if (i >= 0) {
			refs.remove(i);
		}
	}

	/**
	 * @param o the element
	 * @return whether this very element is held
	 */
	public synchronized boolean contains(Object o) {
		return indexOf(o) >= 0;
	}

	/**
	 * @return the number of slots, collected elements included
	 */
	public synchronized int size() {
		return refs.size();
	}

	/**
	 * @param i the slot
	 * @return the element, or null when it has been collected
	 */
	public synchronized Object get(int i) {
		return ((WeakReference)refs.get(i)).get();
	}

	/**
	 * @return whether no live element is left
	 */
	public synchronized boolean isEmpty() {
		// size can be above zero while this returns true, as collected slots stay.
		for (int i = 0; i < refs.size(); i++) {
			if (get(i) != null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Compares by identity. With null it finds the first slot whose element is gone. Called only
	 * under the lock.
	 */
	private int indexOf(Object o) {
		for (int i = 0; i < refs.size(); i++) {
			if (get(i) == o) {
				return i;
			}
		}
		return -1;
	}
}
