/*
 * Exercises three action wrappers, logging into one static list. SOAction runs its wrapped parent
 * action first and then its listeners in the order they were added. A listener that throws does
 * not stop the listeners after it. ProxyLngAction refires its target's property changes with
 * itself as the source and passes setEnabled through to the target. HookAction calls a method
 * named by a string, on an object or as a static method of a class. It does nothing when no
 * fitting method exists, and it keeps a failing hook's exception inside actionPerformed.
 */
package so.swing.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.junit.Test;

public class ActionsTest {

	/**
	 * The list is static and shared by every test in the JVM, so each test that asserts on it
	 * clears it first.
	 */
	private static final List<String> calls = new ArrayList<String>();

	private static ActionEvent event() {
		return new ActionEvent(new Object(), ActionEvent.ACTION_PERFORMED, "cmd");
	}

	/**
	 * Returns an action that logs "name:command", so for the event built above the parent logs
	 * "parent:cmd".
	 */
	private static Action recording(final String name) {
		return new AbstractAction(name) {
			public void actionPerformed(ActionEvent e) {
				calls.add(name + ":" + e.getActionCommand());
			}
		};
	}

	@Test
	public void soActionRunsParentThenListenersAndSurvivesAFailingListener() {
		calls.clear();
		SOAction action = new SOAction(recording("parent"));
		action.addActionListener(e -> calls.add("first"));
		// This listener throws, yet the expected log still ends with "last", so actionPerformed
		// must not let the exception escape.
		action.addActionListener(e -> { throw new IllegalStateException("boom"); });
		action.addActionListener(e -> calls.add("last"));
		action.actionPerformed(event());
		assertEquals("[parent:cmd, first, last]", calls.toString());
	}

	@Test
	public void proxyLngActionRefiresTargetChangesAndForwardsValues() {
		Action target = recording("target");
		ProxyLngAction proxy = new ProxyLngAction(target);
		final List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
		proxy.addPropertyChangeListener(events::add);

		// The name is changed on the target, not on the proxy. Two events are expected: the name
		// change, with the proxy as its source, and then the enabled change, which must also reach
		// the target.
		target.putValue(Action.NAME, "renamed");
		proxy.setEnabled(false);

		assertEquals(2, events.size());
		assertEquals(Action.NAME, events.get(0).getPropertyName());
		assertEquals("renamed", events.get(0).getNewValue());
		assertSame(proxy, events.get(0).getSource());
		assertEquals("enabled", events.get(1).getPropertyName());
		assertEquals(Boolean.FALSE, target.isEnabled());
		assertEquals("renamed", proxy.getValue(Action.NAME));
	}

	// hook targets
	private void onInstance(ActionEvent e) {
		calls.add("instance:" + e.getActionCommand());
	}

	static void onStatic(ActionEvent e) {
		calls.add("static:" + e.getActionCommand());
	}

	/** Same name as a static hook looked up on the class, but an instance method. */
	void onlyInstance(ActionEvent e) {
		calls.add("wrong");
	}

	@Test
	public void hookActionCallsInstanceAndStaticMethods() {
		calls.clear();
		new HookAction("Hook", this, "onInstance").actionPerformed(event());
		// The class-based constructor must find and call the static hook, with no instance
		// involved.
		new HookAction(ActionsTest.class, "onStatic").actionPerformed(event());
		assertEquals("[instance:cmd, static:cmd]", calls.toString());
	}

	@Test
	public void hookActionWithoutMatchingMethodDoesNothing() {
		calls.clear();
		// onlyInstance exists, but only as an instance method, so the lookup on the class must not
		// call it. "missing" does not exist at all.
		new HookAction(ActionsTest.class, "onlyInstance").actionPerformed(event());
		new HookAction(this, "missing").actionPerformed(event());
		assertEquals("[]", calls.toString());
	}

	@Test
	public void hookActionFindsInheritedHookAndSwallowsHookFailure() {
		calls.clear();
		Sub sub = new Sub();
		// onInstance is private and declared in ActionsTest, so the lookup on a Sub must climb to
		// the superclass and reach the private method.
		new HookAction(sub, "onInstance").actionPerformed(event());
		// fail throws, and the test still passes only if nothing is logged and the exception stays
		// inside actionPerformed.
		new HookAction(sub, "fail").actionPerformed(event());
		assertEquals("[instance:cmd]", calls.toString());
	}

	/**
	 * A subclass of the test class that supplies an inherited hook and a throwing hook.
	 */
	private static class Sub extends ActionsTest {
		void fail(ActionEvent e) {
			throw new IllegalStateException("hook failure stays inside the action");
		}
	}
}
