/*
 * An event that carries the list model and the values added to it or removed from it. Listeners
 * read both through its getters.
 */
package so.swing.events;

import java.util.EventObject;

import javax.swing.ListModel;

public class ListSelectorDataEvent extends EventObject {

    /**
     * Both fields are transient, so serializing the event keeps only what EventObject keeps.
     */
    private transient ListModel model;
    private transient Object[]  values;

    public ListSelectorDataEvent(Object source, ListModel model, Object[] values) {
        super(source);
        this.model = model;
        this.values = values;
    }

    public ListModel getModel() {
        return model;
    }

    public Object[] getValues() {
        return values;
    }

}
