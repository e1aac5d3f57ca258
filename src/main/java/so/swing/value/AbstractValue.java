package so.swing.value;

/**
 * Holder of a value of one class, for use as an item of the spin and combo boxes.
 */
public abstract class AbstractValue {

    private Object value;

    /**
     * gets the held value
     */
    public Object getValue() {
        return value;
    }

    /**
     * sets the held value
     */
    public void setValue(Object value) {
        // The value is not checked against getValueClass.
        this.value = value;
    }

    /**
     * gets the class of the values this holder is meant for
     */
    public abstract Class getValueClass();
}
