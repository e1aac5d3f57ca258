/*
 * Lets a Swing action run any method that takes one ActionEvent. Construction resolves the method
 * by name through reflection, starting at the given class and moving up its superclasses, and
 * stores it with its receiver; actionPerformed then invokes it. A Class argument selects a static
 * method, with no receiver kept. A failed lookup is only logged, which leaves an action that does
 * nothing.
 */
package so.swing.actions;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

/**
 * Action creates hook to any method with ActionEvent parameter.<br>
 * Think of it like anonymous ActionListener leading to other method.<br>
 * Pass a Class instead of an instance to hook a static method.
 *
 */

public class HookAction extends LngAction {
	private static final long serialVersionUID = -6593238425275388938L;

	/**
	 * The exact parameter list that a hooked method must declare.
	 */
	private static Class<?>[] HOOK_PARAM_TYPE = {
			ActionEvent.class
	};

	private Method hook;
	/**
	 * Stays null for static hooks, where invoke ignores the receiver.
	 */
	private Object instance;

	public HookAction(Object instance, String method) {
		setHook(null, instance, method);
	}

	public HookAction(String name, Object instance, String method) {
		super(name);
		setHook(name, instance, method);
	}

	public HookAction(String name, Icon icon, Object instance, String method) {
		super(name, icon);
		setHook(name, instance, method);
	}

	private void setHook(String name, Object instance, String method) {
		if (instance == null) {
			String errorMsg = "Cannot create HooksAction with null instance. "
					+ "Please use method with class for static methods.";
			Logger.getLogger(HookAction.class.getName()).warning(errorMsg);
			throw new IllegalArgumentException("NPE: Argument instance is null.");
		}
		Class<?> clazz = null;
		boolean isStatic = false;
		// Any object other than a Class is both the receiver and the class where the search
		// starts.
		if (instance instanceof Class) {
			clazz = (Class<?>)instance;
			isStatic = true;
		} else {
			this.instance = instance;
			clazz = instance.getClass();
		}

		if (!setHook(clazz, method, isStatic)) {
			String msg = "Action=\"{0}\" - Cannot find {4} method {1} with {2} in class {3}.";
			Logger.getLogger(HookAction.class.getName())
			.log(Level.WARNING,
					msg,
					new Object[] { name, method, HOOK_PARAM_TYPE[0].getName(),
							clazz, isStatic ? "static" : "instance" });
		}
	}

	/**
	 * Returns true at the first declared match found while walking up the superclass chain, so a
	 * subclass method wins over an inherited one. Only the first exception of each kind is kept,
	 * for FINER logging.
	 */
	private boolean setHook(Class<?> clazz, String method, boolean isStatic) {
		NoSuchMethodException noSuchMethodException = null;
		SecurityException securityException = null;
		do {
			try {
				Method candidate = clazz.getDeclaredMethod(method,
						HookAction.HOOK_PARAM_TYPE);
				// A static search skips non-static matches and goes on upward; setAccessible lets
				// private hooks be called.
				if (!isStatic || (candidate.getModifiers() & Modifier.STATIC) != 0) {
					candidate.setAccessible(true);
					this.hook = candidate;
					return true;
				}
			} catch (NoSuchMethodException ex) {
				if (noSuchMethodException == null) {
					noSuchMethodException = ex;
				}
			} catch (SecurityException ex) {
				if (securityException == null) {
					securityException = ex;
				}
			}
			clazz = clazz.getSuperclass();
		} while (clazz != null);

		if (noSuchMethodException != null) {
			Logger.getLogger(HookAction.class.getName()).log(Level.FINER,
					"THROWN", noSuchMethodException);
		}
		if (securityException != null) {
			Logger.getLogger(HookAction.class.getName()).log(Level.FINER,
					"THROWN", securityException);
		}

		return false;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (hook == null) {
			return;
		}
		try {
			hook.invoke(instance, e);
		} catch (IllegalAccessException ex) {
			Logger.getLogger(HookAction.class.getName()).log(Level.FINER,
					"THROWN", ex);
		} catch (IllegalArgumentException ex) {
			Logger.getLogger(HookAction.class.getName()).log(Level.FINER,
					"THROWN", ex);
		} catch (InvocationTargetException ex) {
			// Exceptions thrown by the hooked method are unwrapped and logged at FINER, not
			// rethrown.
			Logger.getLogger(HookAction.class.getName()).log(Level.FINER,
					"THROWN", ex.getTargetException());
		}
	}

}
