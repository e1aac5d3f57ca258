/*
 * A JButton that, once at least one Action has been added, reserves a strip on its trailing edge
 * for a small down-pointing triangle and opens a popup menu built from those actions when the left
 * mouse button is pressed. The strip width is added to the preferred, minimum and maximum sizes,
 * and during painting a thread-local flag widens the reported insets so the superclass lays out
 * text and icon clear of the strip before the arrow is drawn into it. A mouse press sets a client
 * property that the inner button model checks to suppress the button's own action until that press
 * ends. In arrow-only mode, a press on the main area with no menu open clears that block so the
 * button acts normally. While a menu is shown, popupMenu holds it and the button is selected,
 * which the model turns into a pressed look during painting.
 */
package so.swing;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import so.swing.menu.SPopupMenu;

/**
 * JButton with popup menu.
 * 
 */

public class KMenuButton extends JButton {
	private static final long serialVersionUID = 8909696143720243972L;
	/**
	 * Holds TRUE only while super.paintComponent runs; getInsets and InnerButtonModel read it, so
	 * the widened insets and forced pressed look affect painting but not sizing or hit testing.
	 */
	private final ThreadLocal inPaint = new ThreadLocal();
	/**
	 * Actions listed in the popup; the arrow, extra width and menu behaviour exist only while this
	 * list is non-empty.
	 */
	private final List childActions = new ArrayList();
	private final MenuButtonIcon icon = new MenuButtonIcon();
	/**
	 * The popup currently shown, or null when none is open; mousePressed and ChangeHandler both
	 * branch on it.
	 */
	private JPopupMenu popupMenu = null;
	/**
	 * Left and right gaps plus arrowWidth make the strip width, 3 + 4 + 2 = 9 pixels; top and
	 * bottom only shorten the separator line.
	 */
	private Insets arrowInsets = new Insets(5, 3, 5, 2);
	private int arrowWidth = 4;
	private int arrowHeight = 3;
	/**
	 * popup menu only active when mouse cursor on the arrow area of the button
	 */
	private boolean onlyArrorwAreaActivatePopup = false;
	private boolean separatorVisible = false;
	/**
	 * Cache flag for separatorX, reset by setBorder, reshape and setComponentOrientation because
	 * the value depends on size, insets and orientation.
	 */
	private boolean computedSeparatorX = false;
	private int separatorX;

	public KMenuButton() {
		super();
	}

	public KMenuButton(Icon icon) {
		super(icon);
	}

	public KMenuButton(String text) {
		super(text);
	}

	public KMenuButton(Action action) {
		super(action);
	}

	public KMenuButton(String text, Icon icon) {
		super(text, icon);
	}

	private boolean isLeftToRight() {
		ComponentOrientation componentOrientation = getComponentOrientation();
		return componentOrientation == null || componentOrientation.isLeftToRight();
	}

	protected final boolean hasChildActions() {
		return childActions != null && !childActions.isEmpty();
	}

	/**
	 * Only the change from zero to one action alters size and look, so only then is layout
	 * invalidated; later adds matter only to the next menu, which is rebuilt on each show.
	 */
	public void add(Action action) {
		childActions.add(action);
		if (childActions.size() == 1) {
			invalidate();
			updateUI();
		}
	}

	/**
	 * Removes one occurrence; when the list becomes empty the button returns to plain JButton size
	 * and painting.
	 */
	public void remove(Action action) {
		childActions.remove(action);
		if (childActions.isEmpty()) {
			invalidate();
			updateUI();
		}
	}

	public void setOnlyArrorwAreaActivatePopup(boolean onlyArrorwAreaActivatePopup) {
		this.onlyArrorwAreaActivatePopup = onlyArrorwAreaActivatePopup;
	}

	public boolean isOnlyArrorwAreaActivatePopup() {
		return onlyArrorwAreaActivatePopup;
	}

	/* init button */

	protected void init(String text, Icon icon) {
		// The overriding setModel below ignores every call, so the inner model that blocks actions
		// is installed here, before the superclass finishes initialising.
		super.setModel(new InnerButtonModel());
		super.init(text, icon);

		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (!hasChildActions()) {
					return;
				}
				if (!SwingUtilities.isLeftMouseButton(e)) {
					return;
				}
				// Marks the click so InnerButtonModel suppresses the button's own action; it is
				// cleared when the press lands on the main area in arrow-only mode with no menu
				// open, and otherwise when the press ends.
				putClientProperty("SO_KPopupButton_CBlock", Boolean.TRUE);
				// A press on the main area while a menu is open keeps the block, so the press that
				// dismisses the menu does not also fire the action.
				if (onlyArrorwAreaActivatePopup && inButtonArea(e.getX(), e.getY())) {
					if (popupMenu == null) {
						putClientProperty("SO_KPopupButton_CBlock", null);
					}
				} else if (popupMenu == null) {
					showMenu();
				}

			}
		});
		addMouseMotionListener(new MouseMotionAdapter() {

			// In arrow-only mode the separator is shown while the pointer is over the main area
			// and hidden over the arrow strip; setSeparator repaints only on change.
			public void mouseMoved(MouseEvent e) {
				if (onlyArrorwAreaActivatePopup && getModel().isRollover()) {
					setSeparator(inButtonArea(e.getX(), e.getY()));
				}
			}
		});
	}

	/**
	 * Deliberately empty, so callers cannot replace InnerButtonModel.
	 */
	public final void setModel(ButtonModel newModel) {
	}

	/* override the addActionListener mechanism */
	protected ActionListener createActionListener() {
		// Built once and cached in the inherited field; the wrapper forwards every event to the
		// superclass listener unchanged.
		if (actionListener == null) {
			ActionListener parent = super.createActionListener();
			actionListener = new ActionHandler(parent);
		}
		return actionListener;
	}

	protected ChangeListener createChangeListener() {
		// Wraps the superclass listener so separator visibility follows rollover before the normal
		// state handling runs.
		if (changeListener == null) {
			ChangeListener parent = super.createChangeListener();
			changeListener = new ChangeHandler(parent);
		}
		return changeListener;
	}

	/* paint button */

	protected void paintComponent(Graphics g) {
		// The flag is cleared in finally so a failed paint cannot leave insets permanently
		// widened; separator and arrow are drawn afterwards, outside the shrunken content area.
		if (inPaint != null && hasChildActions()) {
			inPaint.set(Boolean.TRUE);
			try {
				super.paintComponent(g);
			} finally {
				inPaint.set(null);
			}

			Rectangle bounds = getBounds();
			Insets insets = getInsets();
			int buttonSeparatorX = getButtonSeparatorX();
			if (onlyArrorwAreaActivatePopup && isSeparatorVisible()) {
				paintSeparator(g, buttonSeparatorX);
			}
			// paint icon
			int x;
			if (isLeftToRight()) {
				// For example, with the separator at 86 the arrow starts at 89 in left-to-right;
				// in right-to-left it ends arrowInsets.left pixels before the separator.
				x = buttonSeparatorX + arrowInsets.left;
			} else {
				x = buttonSeparatorX - arrowInsets.left - icon.getIconWidth();
			}
			int h = (bounds.height - insets.top - insets.bottom);
			// Centres the arrow vertically inside the insets: height 25 with top and bottom insets
			// of 5 gives h = 15 and y = 5 + (15 - 3) / 2 = 11.
			int y = insets.top + (h - icon.getIconHeight()) / 2;
			icon.paintIcon(this, g, x, y);

		} else {
			super.paintComponent(g);
		}
	}

	/* component size management */

	public Dimension getPreferredSize() {
		Dimension prefSize = super.getPreferredSize();
		// A copy is widened so the Dimension returned by the superclass is not altered.
		if (hasChildActions()) {
			prefSize = new Dimension(prefSize);
			prefSize.width += getArrowAreaWidth();
		}
		return prefSize;
	}

	public Dimension getMinimumSize() {
		Dimension minSize = super.getMinimumSize();
		if (hasChildActions()) {
			minSize = new Dimension(minSize);
			minSize.width += getArrowAreaWidth();
		}
		return minSize;
	}

	public Dimension getMaximumSize() {
		Dimension maxSize = super.getMaximumSize();
		if (hasChildActions()) {
			maxSize = new Dimension(maxSize);
			maxSize.width += getArrowAreaWidth();
		}
		return maxSize;
	}

	public Insets getInsets() {
		Insets rval = super.getInsets();
		// Adds the strip to the right edge in left-to-right and to the left edge otherwise,
		// returning a new Insets instead of editing the superclass result.
		if (inPaint != null && inPaint.get() != null) {
			if (isLeftToRight()) {
				rval = new Insets(rval.top, rval.left, rval.bottom, rval.right + getArrowAreaWidth());
			} else {
				rval = new Insets(rval.top, rval.left + getArrowAreaWidth(), rval.bottom, rval.right);
			}
		}
		return rval;
	}

	public Insets getInsets(Insets insets) {
		// Same widening as getInsets(); when widened it returns a fresh object rather than the one
		// passed in.
		Insets rval = super.getInsets(insets);
		if (inPaint != null && inPaint.get() != null) {
			if (isLeftToRight()) {
				rval = new Insets(rval.top, rval.left, rval.bottom, rval.right + getArrowAreaWidth());
			} else {
				rval = new Insets(rval.top, rval.left + getArrowAreaWidth(), rval.bottom, rval.right);
			}
		}
		return rval;
	}

	/* cache to compute things */

	public void setBorder(Border border) {
		this.computedSeparatorX = false;
		super.setBorder(border);
	}

	public void reshape(int x, int y, int w, int h) {
		this.computedSeparatorX = false;
		super.reshape(x, y, w, h);
	}

	public void setComponentOrientation(ComponentOrientation o) {
		this.computedSeparatorX = false;
		super.setComponentOrientation(o);
	}

	/* separator problem */
	protected void setSeparator(boolean visible) {
		// Repaints only when visibility really changes, so repeated mouse moves over the same area
		// cost nothing.
		boolean changed = (separatorVisible != visible);
		separatorVisible = visible;
		if (changed) {
			repaint();
		}
	}

	protected boolean isSeparatorVisible() {
		return separatorVisible;
	}

	protected int getButtonSeparatorX() {

		// Callers run this while inPaint is clear, so the cached value uses unwidened insets:
		// width 100 with right inset 5 gives 100 - 5 - 9 = 86 in left-to-right.
		if (!computedSeparatorX) {
			System.out.println("compute separator x");
			// cache the button area value
			Dimension size = getSize();
			Insets insets = getInsets();
			if (isLeftToRight()) {
				separatorX = size.width - insets.right - getArrowAreaWidth();
			} else {
				separatorX = insets.left + getArrowAreaWidth();
			}

			computedSeparatorX = true;
		}
		return separatorX;
	}

	private void paintSeparator(Graphics g, int buttonSeparatorX) {
		Color oldColor = g.getColor();
		Insets inset = getInsets();
		Dimension size = getSize();

		int x = buttonSeparatorX;
		// With height 25 and insets of 5 the line runs from y = 10 for h = 5 pixels; a lighter
		// then a darker column give an etched look.
		int y = inset.top + arrowInsets.top;
		int h = size.height - inset.bottom - arrowInsets.bottom - y;
		g.translate(x, y);

		Color c = getBackground().brighter();
		g.setColor(c);
		g.drawLine(0, 0, 0, h);

		c = getBackground().darker();
		g.setColor(c);
		g.drawLine(1, 0, 1, h);

		// Translation and colour are restored because the same Graphics is used next to paint the
		// arrow.
		g.translate(-x, -y);
		g.setColor(oldColor);

	}

	/* creating and showing the menu */

	private JPopupMenu createMenu() {
		// A new menu is built on every show, so it always lists the current actions.
		JPopupMenu menu = new SPopupMenu();

		menu.addPopupMenuListener(new PopupMenuListener() {

			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				popupMenu = (JPopupMenu) e.getSource();
				// Selecting the button makes InnerButtonModel report armed and pressed while
				// painting, so the button looks held down while the menu is open.
				setSelected(true);
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				// Clearing is deferred to a later event, so a mouse press handled before the
				// runnable still sees a menu and does not reopen it.
				SwingUtilities.invokeLater(new Runnable() {

					public void run() {
						popupMenu = null;
						setSelected(false);
					}
				});
			}

			public void popupMenuCanceled(PopupMenuEvent e) {
				// Cancel goes through the same cleanup; setting null and unselecting twice has no
				// further effect.
				popupMenuWillBecomeInvisible(e);
			}
		});
		for (Iterator it = childActions.iterator(); it.hasNext();) {
			Action act = (Action) it.next();
			menu.add(act);
		}
		return menu;
	}

	private void showMenu() {
		JPopupMenu menu = createMenu();
		if (menu != null) {
			// Opens flush with the button's left edge, directly below it.
			menu.show(this, 0, getHeight());
		}
	}

	/* compute the area for draw things */
	private int getArrowAreaWidth() {
		return arrowWidth + arrowInsets.left + arrowInsets.right;
	}

	/**
	 * Only x is tested. In left-to-right the main area lies left of the separator; in
	 * right-to-left the test is inverted, so x equal to the separator counts as main area there.
	 */
	protected boolean inButtonArea(int x, int y) {
		int maxX = getButtonSeparatorX();
		boolean inArea = x < maxX;
		if (!isLeftToRight()) {
			inArea = !inArea;
		}
		return inArea;
	}

	/**
	 * The triangle shape uses the WIDTH and HEIGHT constants while placement uses arrowWidth and
	 * arrowHeight; both pairs are 4 by 3 here.
	 */
	private class MenuButtonIcon implements Icon {
		private final static int WIDTH = 4;
		private final static int HEIGHT = 3;

		public void paintIcon(Component cmp, Graphics graphics, int x, int y) {
			// Draws on a copy so the colour and antialiasing hint do not leak into later painting;
			// points are (x, y), (x + 4, y), (x + 2, y + 3).
			Graphics2D iconGraphics = (Graphics2D) graphics.create();

			iconGraphics.setColor(Color.BLACK);
			iconGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			//triangle pointing down

			Polygon triangle = new Polygon(new int[] { x, x + WIDTH, x + WIDTH / 2 }, new int[] { y, y, y + HEIGHT }, 3);
			iconGraphics.drawPolygon(triangle);
			iconGraphics.fillPolygon(triangle);
		}

		public int getIconWidth() {
			return arrowWidth;
		}

		public int getIconHeight() {
			return arrowHeight;
		}
	}

	private class ActionHandler implements ActionListener {
		private ActionListener parent;

		public ActionHandler(ActionListener parent) {
			super();
			this.parent = parent;
		}

		public void actionPerformed(ActionEvent e) {
			parent.actionPerformed(e);
		}
	}

	private class ChangeHandler implements ChangeListener {
		private ChangeListener parent;

		public ChangeHandler(ChangeListener parent) {
			super();
			this.parent = parent;
		}

		/**
		 * Only with actions and no open menu: in arrow-only mode, a rollover caused by a mouse
		 * event on this button shows the separator when the pointer is in the main area and
		 * otherwise leaves it unchanged; other cases simply follow rollover.
		 */
		public void stateChanged(ChangeEvent e) {
			if (hasChildActions()) {
				if (popupMenu == null) {
					ButtonModel model = (ButtonModel) e.getSource();
					if (onlyArrorwAreaActivatePopup && model.isRollover()) {
						AWTEvent currentEvent = EventQueue.getCurrentEvent();
						if (currentEvent.getSource() == KMenuButton.this) {
							if (currentEvent instanceof MouseEvent) {
								MouseEvent event = (MouseEvent) currentEvent;
								if (inButtonArea(event.getX(), event.getY())) {
									setSeparator(true);
								}
							}
							parent.stateChanged(e);
							return;
						}
					}
					setSeparator(model.isRollover());
				}
			}
			parent.stateChanged(e);
		}
	}

	/* inner models to overwrite some methods for painting the button */
	private class InnerButtonModel extends DefaultButtonModel {
		private static final long serialVersionUID = 8275662933808509055L;

		/**
		 * True while painting and selected, that is while the menu is open, so the look-and-feel
		 * draws the pressed state.
		 */
		public boolean isArmed() {
			/* the button can not receive the pressed event to be show armed
			 * the only condition to be armed is when popupMenu is visible
			 */
			if (Boolean.TRUE.equals(inPaint.get()) && isSelected()) {
				return true;
			}
			return super.isArmed();
		}

		public boolean isPressed() {
			if (Boolean.TRUE.equals(inPaint.get()) && isSelected()) {
				return true;
			}
			return super.isPressed();
		}

		/**
		 * The block set by a mouse press lasts until that press ends, so it stops only the action of
		 * the press that opened or closed the menu.
		 */
		public void setPressed(boolean b) {
			// The superclass fires any release action before the block is cleared, so the block
			// still suppresses the release of the press that set it.
			super.setPressed(b);
			if (!b) {
				putClientProperty("SO_KPopupButton_CBlock", null);
			}
		}

		protected void fireActionPerformed(ActionEvent e) {
			// Suppresses the event for every listener, including an Action set on the button,
			// while the block is set.
			Boolean blocked = (Boolean) getClientProperty("SO_KPopupButton_CBlock");
			if (!Boolean.TRUE.equals(blocked)) {
				super.fireActionPerformed(e);
			}
		}
	}

}
