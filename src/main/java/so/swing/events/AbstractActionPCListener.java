package so.swing.events;

import java.beans.PropertyChangeListener;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Property listener tied weakly to a component, so that listening on an action does not keep that
 * component reachable.
 */
public abstract class AbstractActionPCListener implements PropertyChangeListener {

    /**
     * Shared by every instance, so any call to setTarget cleans up listeners whose components were
     * collected.
     */
    private static ReferenceQueue queue = new ReferenceQueue();
    private WeakReference            reference;
    private Action                   action;

    public AbstractActionPCListener(JComponent aComponent, Action anAction) {
        setTarget(aComponent);
        action = anAction;
    }

    /**
     * Before taking the new target, detaches from its action every listener whose old target has
     * been collected.
     */
    public void setTarget(JComponent aTarget) {
        // Also handles reference to target
        WeakReferenceImpl ref;

        // Each queued reference carries the listener that created it, so that listener can be
        // removed from its own action. A reference its listener no longer holds, or that of this
        // listener, which is taking a new target, leaves the listener in place.
        while ((ref = (WeakReferenceImpl) queue.poll()) != null) {
            AbstractActionPCListener old = (AbstractActionPCListener) ref.getInstance();
            Action oldAction = old.getAction();

            if (oldAction != null && old != this && old.reference == ref) {
                oldAction.removePropertyChangeListener(old);
            }
        }

        // The old reference is dropped without being cleared; queued later, it is skipped above.
        reference = new WeakReferenceImpl(aTarget, queue, this);
    }

    /**
     * Returns null once the component has been garbage collected.
     */
    public JComponent getTarget() {
        return (JComponent) reference.get();
    }

    public Action getAction() {
        return action;
    }

    /**
     * Weak reference that also holds its listener strongly, so the listener is still reachable
     * when the reference is polled.
     */
    private static class WeakReferenceImpl extends WeakReference {

        private Object instance;

        WeakReferenceImpl(Object target, ReferenceQueue queue, Object instance) {
            super(target, queue);
            this.instance = instance;
        }

        public Object getInstance() {
            return instance;
        }
    }
}
