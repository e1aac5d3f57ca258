package so.swing;

import java.awt.Component;
import java.awt.Container;
import java.util.function.Predicate;

/**
 * Finds a component in a component tree, for the tests that press buttons and read fields of
 * the windows the library opens.
 */
public class ComponentSearch {

	/**
	 * @return the first component, depth first from root itself, that p accepts, or null
	 */
	public static Component find(Component root, Predicate<Component> p) {
		// The root is tested before its children, so a matching container is returned ahead of any
		// match inside it.
		if (p.test(root)) {
			return root;
		}
		if (root instanceof Container) {
			for (Component c : ((Container) root).getComponents()) {
				Component found = find(c, p);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
