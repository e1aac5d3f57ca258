/*
 * Drives the selector models only through the DefaultListModels they expose and checks how edits
 * to one list reach the other. A listener records each side's add and remove events in order.
 * Sorting reorders the views, and a later edit returns them to held order. ListSorter sorts
 * numbers naturally and puts null last, and it drops its listener when moved to another model.
 */
package so.swing.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

import org.junit.Test;

import so.swing.events.ListSelectorDataEvent;
import so.swing.events.ListSelectorDataListener;

/**
 * The list selector models move each element added to or removed from one list to the other one.
 */
public class ListSelectorModelTest {

	/**
	 * Reads the model through getElementAt index by index, so assertions see the view order, which
	 * for a sorter can differ from the held order.
	 */
	private static Object[] shown(ListModel model) {
		Object[] values = new Object[model.getSize()];
		for (int i = 0; i < values.length; i++) {
			values[i] = model.getElementAt(i);
		}
		return values;
	}

	@Test
	public void sorterMovesElementsBothWaysAndSortsBothLists() {
		DefaultListSelectorSorter selector = new DefaultListSelectorSorter(
				new Object[] { "c", "a", "b" }, new Object[] { "z", "y" });
		final List<String> events = new ArrayList<String>();
		final ListModel source = selector.getSourceListModel();
		selector.addListSelectorDataListener(new ListSelectorDataListener() {
			public void elementsAdded(ListSelectorDataEvent e) {
				// Each event is recorded as side plus first value, so the expected string fixes
				// the order: a removal from the source fires the destination add before the source
				// remove.
				events.add((e.getModel() == source ? "source+" : "destination+") + e.getValues()[0]);
			}
			public void elementsRemoved(ListSelectorDataEvent e) {
				events.add((e.getModel() == source ? "source-" : "destination-") + e.getValues()[0]);
			}
		});
		// The source model is also cast to ListSorter further down, so here it is both a
		// DefaultListModel and a sorter.
		DefaultListModel src = (DefaultListModel) source;
		DefaultListModel dst = (DefaultListModel) selector.getDestinationListModel();

		// Removing the middle element moves that very element.
		src.removeElement("a");
		assertArrayEquals(new Object[] { "c", "b" }, shown(src));
		assertArrayEquals(new Object[] { "z", "y", "a" }, shown(dst));
		// Adding "z" to the source takes it out of the destination, which had held it first.
		src.addElement("z");
		assertArrayEquals(new Object[] { "c", "b", "z" }, shown(src));
		assertArrayEquals(new Object[] { "y", "a" }, shown(dst));
		assertEquals("[destination+a, source-a, destination-z, source+z]", events.toString());

		// Sorting gives b, c, z; getOriginalIndex(0) is 1 because b was held at index 1 of c, b,
		// z.
		selector.sort();
		assertArrayEquals(new Object[] { "b", "c", "z" }, shown(src));
		assertArrayEquals(new Object[] { "a", "y" }, shown(dst));
		assertEquals(1, ((ListSorter) src).getOriginalIndex(0));
		// A change of the list puts it back in the order it holds its elements.
		dst.removeElement("y");
		// The source falls back to its held order c, b, z, and the moved "y" is appended after it.
		assertArrayEquals(new Object[] { "c", "b", "z", "y" }, shown(src));
		assertArrayEquals(new Object[] { "a" }, shown(dst));
	}

	@Test
	public void listSorterOrdersComparablesNaturallyAndOthersByText() {
		DefaultListModel numbers = new DefaultListModel();
		// Integers are compared naturally: 10, 9 becomes 9, 10, whereas text order would put "10"
		// first.
		numbers.addElement(10);
		numbers.addElement(9);
		ListSorter sorter = new ListSorter(numbers);
		sorter.sort();
		assertArrayEquals(new Object[] { 9, 10 }, shown(sorter));

		DefaultListModel others = new DefaultListModel();
		others.addElement(new StringBuilder("b"));
		others.addElement(null);
		others.addElement(new StringBuilder("a"));
		sorter = new ListSorter(others);
		sorter.sort();
		// From b, null, a the sorter gives a, b, null, so null goes last.
		assertEquals("[a, b, null]", java.util.Arrays.toString(shown(sorter)));
		// Moved to another model, the sorter no longer listens to the first one.
		sorter.setModel(numbers);
		// A listener count of zero on the first model shows setModel removed the sorter's
		// listener.
		assertEquals(0, others.getListDataListeners().length);
	}

	@Test
	public void plainModelMovesTheRemovedLastElementsAndAddedOnes() {
		DefaultListSelectorModel selector = new DefaultListSelectorModel(
				new Object[] { 1, 2, 3 }, new Object[] { 4 });
		DefaultListModel src = (DefaultListModel) selector.getSourceListModel();
		DefaultListModel dst = (DefaultListModel) selector.getDestinationListModel();

		// The plain model does not sort: 3 removed from the source is appended to the destination
		// after 4.
		src.removeElement(3);
		assertArrayEquals(new Object[] { 4, 3 }, shown(dst));
		// Adding 1 to the destination removes it from the source, leaving only 2.
		dst.addElement(1);
		assertArrayEquals(new Object[] { 2 }, shown(src));
		// removeRange(0, 1) takes 4 and 3 out of the destination; they are appended to the source
		// after 2, in that order.
		dst.removeRange(0, 1);
		assertArrayEquals(new Object[] { 2, 4, 3 }, shown(src));
		assertArrayEquals(new Object[] { 1 }, shown(dst));
	}
}
