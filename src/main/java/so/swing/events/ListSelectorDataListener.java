/*
 * A listener that is told when values are added to or removed from a list model.
 */
package so.swing.events;

import java.util.EventListener;

public interface ListSelectorDataListener extends EventListener {

    void elementsAdded(ListSelectorDataEvent evt);

    void elementsRemoved(ListSelectorDataEvent evt);

}
