package so.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Instead of null action you can use this one.<br>
 * It does nothing but store values like name, icon and so on.
 *
 */
public class EmptyLngAction extends LngAction {

	private static final long serialVersionUID = -4450464912774840219L;

	/**
	 * Still registers with the Translator through LngAction, so its name and descriptions follow
	 * language changes.
	 */
	public EmptyLngAction() {
	}

	public EmptyLngAction(String name) {
		super(name);
	}

	public EmptyLngAction(String name, Icon icon) {
		super(name, icon);
	}

	/**
	 * Do nothing.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
	}

}
