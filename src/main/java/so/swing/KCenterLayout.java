/*
 * Centres every child of a container at its preferred size, each cut down to the room inside the
 * insets, so several children overlap at the same centre. The preferred and minimum sizes are the
 * largest child size plus the insets.
 */
package so.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Layout that centres its child at its preferred size, cut down to the space there is.
 */
public class KCenterLayout implements LayoutManager {

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	/**
	 * The largest child size plus the insets.
	 */
	private Dimension layoutSize(Container parent, boolean preferred) {
		// Starts at 0 by 0, so a container with no children asks only for its insets.
		Dimension size = new Dimension();
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponent(i);
			Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
			size.width = Math.max(size.width, d.width);
			size.height = Math.max(size.height, d.height);
		}
		Insets in = parent.getInsets();
		size.width += in.left + in.right;
		size.height += in.top + in.bottom;
		return size;
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int width = parent.getWidth() - in.left - in.right;
		int height = parent.getHeight() - in.top - in.bottom;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponent(i);
			Dimension d = c.getPreferredSize();
			// With an inner width of 100, a preferred width of 60 gives w 60 and a left gap of 20,
			// while 150 is cut to 100 with no gap.
			int w = Math.min(d.width, width);
			int h = Math.min(d.height, height);
			// Integer halving puts an odd leftover pixel on the right or bottom side.
			c.setBounds(in.left + (width - w) / 2, in.top + (height - h) / 2, w, h);
		}
	}
}
