/*
 * Scales Swing component trees by percentage factors attached to ScaleNode components, restoring
 * original values when a factor returns to 100. A node's own factor lives in nodeScales, and
 * calcScale multiplies every factor up the ComponentAdoption chain. nodeScaleChanged walks down
 * through getContainerIterator, which adopts parts that are not plain container children, such as
 * popups, scroll bars and combo arrow buttons. For each component, prepareScaleRecord keeps a
 * ScaleRecord of first-seen originals, and doScale always derives new values from those originals,
 * so factors never compound. ScaleListener sits on scaled components and takes later application
 * changes as new originals, while ban bits and the scaling counter keep the manager's own setters
 * from feeding back.
 */
package so.swing.scale;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.WeakHashMap;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.MenuItemUI;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.plaf.basic.BasicIconFactory;
import javax.swing.plaf.basic.BasicMenuItemUI;
import javax.swing.plaf.basic.BasicScrollBarUI;
import javax.swing.plaf.metal.MetalCheckBoxIcon;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.JTextComponent;

import so.swing.KComboBox;
import so.swing.KPopupBox;
import so.swing.KSpinBox;
import so.swing.Util;
import so.swing.plaf.basic.BasicKComboBoxUI;
import so.util.DebugOutput;
import so.util.WeakCollection;

/**
 * Executor for "tree-style" scaling of Components (and ComponentAdoption-adopted) and nodes.
 */
public class ScaleManager
{
	/**
	 * Each BAN_ value is a bit index into ScaleRecord.banFlags (bit = 1 << value), so values must
	 * stay below 32. While a bit is set, the matching step in doScale and the matching
	 * ScaleListener branch are skipped.
	 */
	public final static int BAN_SCALE_SIZE = 0; 
	public final static int BAN_SCALE_PREFERRED_SIZE = 1;
	public final static int BAN_SCALE_MAXIMUM_SIZE = 2;
	public final static int BAN_SCALE_MINIMUM_SIZE = 3;
	public final static int BAN_SCALE_FONT = 4;	
	public final static int BAN_SCALE_BORDER = 5;
	public final static int BAN_SCALE_ICON = 6;
	public final static int BAN_SCALE_TOOLTIP = 7;
	public final static int BAN_SCALE_MARGIN = 8;
	public final static int BAN_SCALE_TABLE = 9;
	public final static int BAN_SCALE_SPLIT_PANE = 10;
	public final static int BAN_SCALE_SPLIT_LAYOUT = 11;
	public final static int BAN_SCALE_FILLER = 15;	// Filler only
	
	/**
	 * Marker value stored in listenedComponents, which is used as a weak set.
	 */
	static Object PRESENT = new Object();	
	/**
	 * Maps Component to ScaleRecord. Weak keys let an entry vanish once its component is otherwise
	 * unreachable. A record is created only for a factor other than 100, and it is dropped when
	 * the factor goes back to 100.
	 */
	static WeakHashMap scaledComponents = new WeakHashMap();
	/**
	 * Holds only node factors other than 100. A missing entry means 100, and setNodeScale removes
	 * the entry rather than storing 100.
	 */
	static WeakHashMap nodeScales = new WeakHashMap();
	/**
	 * Components that scaleListener is registered on. addMeTo and removeMeFrom consult it so each
	 * component is registered at most once.
	 */
	static WeakHashMap listenedComponents = new WeakHashMap();
	
	/**
	 * Diagnostic counts of live entries. Weak maps may shrink between calls as components are
	 * collected.
	 */
	public static int getScaledComponentsSize() {
		return scaledComponents.size();		
	}

	public static int getListenedComponentsSize() {
		return listenedComponents.size();
	}
	
	public static int getScaledNodesSize() {
		return nodeScales.size();
	}
	
	/**
	 * A factor outside 1..1000 is replaced by 100, e.g. 0 or 1500 both become 100. The comparison
	 * with the old factor happens after this normalization, so asking again for the current factor
	 * does nothing.
	 */
	public static void setNodeScale(final ScaleNode node, int scale) {
		if(scale <= 0 || scale > 1000) 
			scale = 100;
		// Only Components can carry a node factor, because every later step casts the node to
		// Component.
		if(!(node instanceof Component)) {
			DebugOutput.error("!!! Internal error in ScaleManager, " + node.getClass() + " cannot be a ScleNode, only Component can be!");
			return;
		}
		int oldScale = getNodeScale(node);
		getScale((Component) node);
		if(oldScale == scale) 
			return;
		// Keeps the nodeScales invariant that 100 is never stored.
		if(scale != 100)
			nodeScales.put(node, new Integer(scale));
		else 
			nodeScales.remove(node);		

		// The pass rescales the node and its whole subtree, then refreshes listener registration.
		// The node is hidden for the duration and shown again only if it was visible before.
		Runnable run = new Runnable() {
			public void run() {
				boolean visible = ((Component) node).isVisible();
				if(visible)
					((Component) node).setVisible(false);
				// fixPlacement runs only when nodeScaleChanged reports that the node's own record
				// changed or that an error was caught.
				if(nodeScaleChanged((Component) node)) 
					scaleListener.fixPlacement((Component) node);
				if(visible)
					((Component) node).setVisible(true);				
			}					
		};		
		// On the event dispatch thread the pass runs inline. On any other thread the caller blocks
		// in invokeAndWait until it finishes. Errors are printed, not rethrown.
		try {
			if(!SwingUtilities.isEventDispatchThread())
			try {
				SwingUtilities.invokeAndWait(run);
			}
			catch(InterruptedException e1) {
				e1.printStackTrace();
			}
			catch(InvocationTargetException e2) {
				e2.printStackTrace();
			}				
			else run.run();				
		}
		catch(Throwable e) {
		    e.printStackTrace();
		}		
	}
	
	/**
	 * A maximized frame is first taken out of the maximized state, and the new factor is applied
	 * on a later event-queue turn before the frame is maximized again. A frame that is not
	 * maximized is rescaled at once on the calling thread.
	 */
	public static void changeBinderScale(final JInternalFrame binder, final int scale) {
		final boolean maximum = binder.isMaximum();
		Runnable run = new Runnable() {
			public void run() {
				setNodeScale((ScaleNode) binder, scale);
				try {				
					if(maximum)
						binder.setMaximum(true);
				}
				catch(Throwable e) {
					e.printStackTrace();
				}
			}					
		};
		if(maximum) {
			try {
				binder.setMaximum(false);
			}
			catch(Throwable e) {
				e.printStackTrace();
			}
			SwingUtilities.invokeLater(run);
		}
		else 
			run.run();
	}
	
	// Adopt and scale
	public static void adoptAndScale(final Component adopter, final Component child) {
		// Adoption comes first so that calcScale on the child already sees the adopter as its
		// father and includes the adopter's factor.
		ComponentAdoption.adopt(adopter, child);
		Runnable run = new Runnable() {
			public void run() {
				if(nodeScaleChanged(child)) 
					scaleListener.fixPlacement(child);
			}					
		};		
		try {
			if(!SwingUtilities.isEventDispatchThread())
			try {
				SwingUtilities.invokeAndWait(run);
			}
			catch(InterruptedException e1) {
				e1.printStackTrace();
			}
			catch(InvocationTargetException e2) {
				e2.printStackTrace();
			}				
			else run.run();				
		}
		catch(Throwable e) {
		    e.printStackTrace();
		}		
	}
	
	/**
	 * Returns the node's own factor only, never an inherited one. A node with no stored entry
	 * reports 100.
	 */
	public static int getNodeScale(ScaleNode node) {
		Integer scale = (Integer) nodeScales.get(node);
		if(scale == null)
			return 100;
		return scale.intValue();
	}

	/**
	 * Reports the factor last applied to c through its record, which can differ from calcScale
	 * while a pass is still running. Null components and components without a record report 100.
	 */
	public static int getScale(Component c) {		
		if(c == null)
			return 100;
		ScaleRecord record = (ScaleRecord) scaledComponents.get(c);		
		if(record == null)
			return 100;
		return record.scale;
	}

	/**
	 * Returns the unscaled bounds kept in the record. Without one it falls back to the current
	 * bounds, which may already be scaled, and logs this at log level 10 or above.
	 */
	public static Rectangle getOriginalBounds(Component c) {
		ScaleRecord record = (ScaleRecord) scaledComponents.get(c);
		if(record != null && record.bounds != null)
			return record.bounds;
		if(Util.logLevel() >= 10) 
			DebugOutput.error("!!! ScaleManager.getOriginalBounds: Trying to save scale node without bounds history: " + c);
		return c.getBounds();
	}
	
	/**
	 * Same fallback rule as getOriginalBounds, applied to the preferred size.
	 */
	public static Dimension getOriginalPreferredSize(JComponent c) {
		ScaleRecord record = (ScaleRecord) scaledComponents.get(c);
		if(record != null && record.preferredSize != null)
			return record.preferredSize;
		if(Util.logLevel() >= 10) 
			DebugOutput.error("!!! ScaleManager.getOriginalPreferredSize: Trying to save scale node without history: " + c);
		return c.getPreferredSize();
	}

	/**
	 * Multiplies node factors from c upward through adoption fathers, truncating at each step.
	 * Example: a child node at 150 under a parent at 120 gives 100*150/100 = 150, then 150*120/100
	 * = 180. Non-node components contribute nothing.
	 */
	static public int calcScale(Component c) {
		int scale = 100;
		for(; c != null; c = ComponentAdoption.getFather(c)) {
			if(c instanceof ScaleNode) {
				int sc = getNodeScale((ScaleNode) c);
				if(sc != 100)
					scale = scale * sc / 100; 
			}
		}		
		return scale;
	}
	
    /**
     * Null entries, left behind when a weakly held child has been collected, are skipped.
     */
    private static void addAdopted(HashSet set, Container cont) {
    	WeakCollection wc = ComponentAdoption.getAdoptedChildren(cont); 
    	if(wc != null) {    	
	    	for(int i = 0; i < wc.size(); i++) {
				Object o = wc.get(i);
				if(o != null) 
					set.add(o);
	    	}
    	}
    }	


	/**
	 * Collects the components a scaling pass visits below cont into a HashSet, so a child reached
	 * both directly and by adoption is visited once, in no fixed order. Most branches only adopt
	 * hidden parts, which then enter the set through addAdopted at the end. Only the menu-bar
	 * branch and the final else branch add real children directly.
	 */
	static Iterator getContainerIterator(Container cont) {
		HashSet set = new HashSet();
		if(isAtomicComponent(cont)) {	// JMenuItem inherits from AbstractButton
			addAdopted(set, cont);
			return set.iterator();
		}
		// Only the header is adopted. The table's own child components are not added in this
		// branch, so they are visited only if they were adopted.
		if(cont instanceof JTable) {
			JTable table = (JTable) cont;
			if(table.getTableHeader() != null)
				ComponentAdoption.adopt(table, table.getTableHeader());				
		}
	    else if(cont instanceof JMenuBar) {
	    	JMenuBar m = (JMenuBar) cont;
	        for(int i=0; i < m.getMenuCount(); i++) {
		    	JMenu jm = m.getMenu(i);
	    		if(jm != null) 
	    			set.add(jm);
	        }
	    }
	    else if(cont instanceof JMenu) {
	    	// A menu's popup is not part of its container tree, so it is adopted to inherit the
	    	// menu's factor.
	    	ComponentAdoption.adopt(cont, ((JMenu)cont).getPopupMenu());
	    }	    	   
	    else if(cont instanceof JPopupMenu) {
	    	// Only JMenuItem children are adopted. Other popup children, such as separators, are
	    	// not visited from here.
	    	for(int i=0; i < cont.getComponentCount(); i++) {
	    		Component item = cont.getComponent(i);
	    		if(item instanceof JMenuItem)
	    			ComponentAdoption.adopt(cont, item);
	    	}
	    }
		else if(cont instanceof JScrollPane) {
			// The view and both scroll bars are adopted by the scroll pane itself, so the viewport
			// is skipped and the view's father becomes the scroll pane.
			JScrollPane js = (JScrollPane) cont;
			JViewport jv = js.getViewport();
			if(jv != null) {
				Component view = jv.getView();
				if(view != null) 
					ComponentAdoption.adopt(cont, view);
			}
			JScrollBar hor = js.getHorizontalScrollBar();
			if(hor != null)
				ComponentAdoption.adopt(cont, hor);
			JScrollBar ver = js.getVerticalScrollBar();
			if(ver != null)
				ComponentAdoption.adopt(cont, ver);
		}
		else if(cont instanceof KSpinBox) {
			// The spin box's editor component is adopted when both the editor and its component
			// exist.
			if(((KSpinBox)cont).getEditor() != null && 
			   ((KSpinBox)cont).getEditor().getEditorComponent() != null)				
				ComponentAdoption.adopt(cont, ((KSpinBox)cont).getEditor().getEditorComponent());
		}
		else if(cont instanceof JComboBox) {
			if(cont instanceof KComboBox) {
				// Reads the private popup and wizardButton fields of BasicKComboBoxUI by
				// reflection. Any failure, including a UI of another class, is printed and the
				// remaining adoption steps below still run.
				ComboBoxUI ui = ((KComboBox) cont).getUI();
				Class clazz = BasicKComboBoxUI.class;				
				Container c = null;				
				try {
					Field field = clazz.getDeclaredField("popup");
					field.setAccessible(true);
					c = (Container) field.get(ui);
					if(c != null) {							
						ComponentAdoption.adopt(cont, c);
					}
					field = clazz.getDeclaredField("wizardButton");
					field.setAccessible(true);
					c = (Container) field.get(ui);
					if(c != null)							
						ComponentAdoption.adopt(cont, c);					
				} 
				catch (Exception e) {
					e.printStackTrace();
				} 				
			}
			if(cont instanceof KPopupBox)
				if(((KPopupBox)cont).getPopupEditor() != null && 
				   ((KPopupBox)cont).getPopupEditor().getEditorComponent() != null) 
					ComponentAdoption.adopt(cont, ((KPopupBox)cont).getPopupEditor().getEditorComponent());
			// getDeclaredField sees only fields declared by that exact class, so the search climbs
			// the UI class hierarchy until an arrowButton field is found or the hierarchy ends.
			JComboBox combo = (JComboBox) cont;
			ComboBoxUI ui = combo.getUI();
			Class clazz = ui.getClass();
			Field arrowButton = null;
			while(clazz != null && arrowButton == null) {
				try {
					arrowButton = clazz.getDeclaredField("arrowButton");					
				}
				catch(NoSuchFieldException e) {
					// look further in the superclass
				}
				clazz = clazz.getSuperclass();
			}		    
		    if(arrowButton != null) {			    
			    try {
			    	arrowButton.setAccessible(true);
			    	Object button = arrowButton.get(ui);
			    	if(button != null)
			    		ComponentAdoption.adopt(combo, (JButton) button);
			    } 
			    catch (IllegalAccessException e) {
			    	e.printStackTrace();
			    }
		    }
		}
		else if(cont instanceof JScrollBar) {
			// Arrow buttons are adopted only for UIs that derive from BasicScrollBarUI, whose
			// private incrButton and decrButton fields are read here.
			ScrollBarUI ui = ((JScrollBar) cont).getUI();
			if(ui instanceof BasicScrollBarUI) {
				Class clazz = BasicScrollBarUI.class;
				try {
					Field f = clazz.getDeclaredField("incrButton");
					f.setAccessible(true);
					Component button = (Component) f.get(ui);
					if(button != null)
						ComponentAdoption.adopt(cont, button);
					f = clazz.getDeclaredField("decrButton");
					f.setAccessible(true);
					button = (Component) f.get(ui);
					if(button != null)
						ComponentAdoption.adopt(cont, button);
				}
				catch(NoSuchFieldException e) {					
					e.printStackTrace();
				}
				catch(IllegalAccessException e) {					
					e.printStackTrace();
				}
			}
		}
		else {
			// Slider labels in the label table are not children of the slider, so each JLabel
			// value is adopted. Other value types are ignored.
			if(cont instanceof JSlider && ((JSlider)cont).getLabelTable() != null) {
				for(Enumeration labels = ((JSlider)cont).getLabelTable().keys(); labels.hasMoreElements(); ) {
					Object value = ((JSlider)cont).getLabelTable().get(labels.nextElement());
					if(value instanceof JLabel) {
						ComponentAdoption.adopt(cont, (JComponent) value);
					}
				}
			}
			// For every remaining container type, all direct children are visited, followed by
			// adopted ones.
			for(int i=0; i < cont.getComponentCount(); i++)
				set.add(cont.getComponent(i));
		}
		addAdopted(set, cont);
		return set.iterator();
	}
	
	/**
	 * Nesting depth of active scaling work. While it is above zero, ScaleListener's
	 * propertyChange, componentResized and componentMoved return at once, so changes made by the
	 * manager are not mistaken for application changes.
	 */
	static int scaling = 0;
	
	/**
	 * Recursion depth counter that only debugParentPath changes.
	 */
	static int lev = 0;
	/**
	 * True when c or any adoption ancestor is a JTable.
	 */
	static boolean isTableParent(Component c) {
	    for(; c != null; c = ComponentAdoption.getFather(c)) {
			if(c instanceof JTable)
				return true;
		}		
		return false;
	}
	static boolean nodeScaleChanged(Component node) {
		// The counter is raised for the whole recursive pass and lowered in finally, even when an
		// error occurs.
		scaling++;
		try {			
			int newScale = calcScale(node);
			// When the node's own record does not change, its subtree is not visited. This covers
			// components that toScale rejects and components already at the computed factor.
			if(!scale(node, newScale)) 
				return false;
			if(node instanceof Container) {				
				for(Iterator it = getContainerIterator((Container) node); it.hasNext(); ) 
					nodeScaleChanged((Component) it.next());
				((Container) node).invalidate();				
			}
		}
		catch(Throwable t) {
			t.printStackTrace();
			// A caught error still returns true, so callers go on to refresh listener placement.
			return true;
		}			
		finally {
			scaling--;
		}		
		return true;
	}
	
	/**
	 * Synchronized on the class. Returns true only when a record was prepared and doScale finished
	 * without an error.
	 */
	public synchronized static boolean scale(Component c, int scale) {
		try {
			ScaleRecord record = prepareScaleRecord(c, scale);
			if(record == null)
				return false;			
			doScale(c, record);
			return true;
		}
		catch(Throwable t) {
			t.printStackTrace();
		}
		return false;
	}
	
	public static ScaleRecord getScaleRecord(Component c) {
		return (ScaleRecord) scaledComponents.get(c);
	}
	
	public static ScaleRecord prepareScaleRecord(Component c, int scale) {
		// Rejected components keep no record, but a ScaleLeaf among them is still told the new
		// factor.
		if(!toScale(c)) 
			{	if(c instanceof ScaleLeaf) {
					ScaleLeaf leaf = (ScaleLeaf) c;
					leaf.scaleChanged(scale);
				}				
				return null;
			}
		ScaleRecord record = (ScaleRecord) scaledComponents.get(c);
		// An unrecorded component at 100 needs nothing undone.
		if(record == null && scale == 100) 
			return null;
		// At 100 the record leaves the map but is still returned with scale 100, so doScale can
		// restore every original it holds. Example: a record at 150 asked for 100 is removed and
		// returned with scaleBefore 150 and scale 100.
		if(scale == 100)
			scaledComponents.remove(c);		
		// Asking for the factor already applied yields null, which makes nodeScaleChanged skip
		// this subtree.
		if(record != null && record.scale == scale) 
			return null;
		if(record == null) {
			record = new ScaleRecord(scale);
			scaledComponents.put(c, record);
		}
		else {
			record.scaleBefore = record.scale;
			record.scale = scale;
		}
		return record;
	}
	
	/**
	 * Each step claims its ban bit first and releases it in finally, so the property events its
	 * own setters fire are ignored by ScaleListener. Minimum, preferred and maximum sizes are
	 * scaled before bounds because scaleBounds clamps against the already scaled limits.
	 */
	public static void doScale(final Component c, ScaleRecord record) {
		// Exact class match: only Box.Filler itself takes this path, while its subclasses go
		// through the JComponent steps.
		if(c.getClass() == Box.Filler.class) {
			if(!ban(BAN_SCALE_FILLER, record))
				try {
					scaleFiller((Box.Filler) c, record);
				}
				finally {
					cancelBan(BAN_SCALE_FILLER, record);	
				}			
		}
		else if(c instanceof JComponent) {
			JComponent jc = (JComponent) c;
			if(!ban(BAN_SCALE_MINIMUM_SIZE, record))
				try {
					scaleMinimumSize(jc, record);
				}
				finally {
					cancelBan(BAN_SCALE_MINIMUM_SIZE, record);	
				}			
			if(!ban(BAN_SCALE_PREFERRED_SIZE, record))			
				try {
					scalePreferredSize(jc, record);
				}
				finally {
					cancelBan(BAN_SCALE_PREFERRED_SIZE, record);	
				}
			if(!ban(BAN_SCALE_MAXIMUM_SIZE, record))			
				try {
					scaleMaximumSize(jc, record);
				}
				finally {
					cancelBan(BAN_SCALE_MAXIMUM_SIZE, record);	
				}
		}

		if(!ban(BAN_SCALE_SIZE, record))
			try {
				scaleBounds(c, record);
			}
			finally {
				cancelBan(BAN_SCALE_SIZE, record);	
			}
		if(!ban(BAN_SCALE_FONT, record))
			try {
				scaleFont(c, record);
			}
			finally {
				cancelBan(BAN_SCALE_FONT, record);	
			}
		if(c instanceof JComponent) {
			JComponent jc = (JComponent) c;
			if(!ban(BAN_SCALE_BORDER, record))
				try {
					scaleBorder(jc, record);
				}
				finally {
					cancelBan(BAN_SCALE_BORDER, record);	
				}
			if(!ban(BAN_SCALE_ICON, record))
				try {
					scaleIcon(jc, record);
				}
				finally {
					cancelBan(BAN_SCALE_ICON, record);	
				}
			if(!ban(BAN_SCALE_TOOLTIP, record)) 
				try {
					scaleTooltip(jc, record);
				}
				finally {
					cancelBan(BAN_SCALE_TOOLTIP, record);	
				}		
			if(!ban(BAN_SCALE_MARGIN, record))
				try {
					scaleMargin(jc, record);
				}
				finally {
					cancelBan(BAN_SCALE_MARGIN, record);	
				}			
			if(jc instanceof JTable) 
				if(!ban(BAN_SCALE_TABLE, record))
					try {
						scaleTable((JTable) jc, record);
					}
					finally {
						cancelBan(BAN_SCALE_TABLE, record);	
					}
			if(jc instanceof JSplitPane) 
				if(!ban(BAN_SCALE_SPLIT_PANE, record))
					try {
						scaleSplitPane((JSplitPane) jc, record);
					}
					finally {
						cancelBan(BAN_SCALE_SPLIT_PANE, record);	
					}
			if(!ban(BAN_SCALE_SPLIT_LAYOUT, record))		
				try {			
					scaleLayout(jc, record);
				}
				finally {
					cancelBan(BAN_SCALE_SPLIT_LAYOUT, record);	
				}
		}
		// The ScaleLeaf callback comes after all property steps and receives the factor now in
		// effect.
		if(c instanceof ScaleLeaf) {
			ScaleLeaf leaf = (ScaleLeaf) c;
			leaf.scaleChanged(record.scale);
		}
		// Until this line scaleBefore still holds the previous factor, which scaleTable and
		// scaleSplitPane use as the ratio base. Afterwards it equals the new factor for the next
		// pass.
		record.scaleBefore = record.scale;
		// Popup menus are repacked on a later event-queue turn, after the rescaled items have
		// taken their new sizes.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				packIfNeeded(c);
			}
		});
	}
	
	/**
	 * Only popup menus are packed, because they size themselves to their items.
	 */
	private static void packIfNeeded(Component c) {
		if(c instanceof JPopupMenu) 
			((JPopupMenu) c).pack();
	}
	
	/**
	 * Rejects ScaleRejectable components. It also rejects internal-frame title panes, recognised
	 * by class name, except the Metal one.
	 */
	public static boolean toScale(Component c) {
		if(c instanceof ScaleRejectable)
			return false;
		if(c.getClass().toString().indexOf("InternalFrameTitlePane") >= 0 && 
		   !c.getClass().toString().endsWith("MetalInternalFrameTitlePane"))
			return false;
		return true;
	}

	/**
	 * Decides from the current call stack whether a property change the listener sees will be
	 * rescaled. The stack is printed into a string and searched for method names. During
	 * focus-gained or focus-lost dispatch it answers false, unless a facet component-property
	 * update is also on the stack. It also answers false whenever the label's super-set-icon call
	 * is on the stack.
	 */
	public static boolean toAutoScale(Component c, String property) {
		boolean doIt = true;
		try {
			CharArrayWriter caw = new CharArrayWriter();
			PrintWriter pw = new PrintWriter(caw);
			Exception e = new Exception();
			e.fillInStackTrace();
			e.printStackTrace(pw);		    			
			pw.flush();
			String out = new String(caw.toCharArray());
			if(out.indexOf("AbstractVisualFacet.updateComponentProperties(") == -1) {
				if(out.indexOf("java.awt.AWTEventMulticaster.focusGained(") >= 0) {
					doIt = false;
					return doIt;
				}
				if(out.indexOf("java.awt.AWTEventMulticaster.focusLost(") >= 0) {
					doIt = false;
					return doIt;
				}
			}
			if(out.indexOf("KLabel.invokeSuperSetIcon(") >= 0) 
				doIt = false;        
			return doIt;
		}
		finally {
			// The decision is logged at log level 10 or above on every path through the method.
			if(Util.logLevel() >= 10) 
				DebugOutput.print("== ScaleManager.toAutoScale " + doIt + " " + property + " in=" + c.getClass());
		}
	}
	
	/**
	 * Bounds and size scaling skip toolbars, menu items, popups, separators, root panes and the
	 * popup factory's panel popups. Menu bars are always accepted.
	 */
	private static boolean toScaleBounds(Component c) {		
		if(!toScale(c))
			return false;
		
		if(c instanceof JToolBar) 
			return false;
		if(c instanceof JMenuItem) 
			return false;
		if(c instanceof JMenuBar)
			return true;
		if(c instanceof JPopupMenu) 
			return false;
		if(c instanceof JSeparator) 
			return false;
		if(c instanceof JRootPane)
			return false;
		if(c.getClass().toString().indexOf("javax.swing.DefaultPopupFactory$JPanelPopup") >= 0)
			return false;			
		return true;
	}
	
	/**
	 * Internal frames are still scaled in a pass, but their bounds are not rescaled in response to
	 * listener events.
	 */
	private static boolean toAutoScaleBounds(Component c) {
		if(c instanceof JInternalFrame)
			return false;
		return toScaleBounds(c);
	}

	/**
	 * Builds a "%"-separated chain of class names from c up through adoption fathers, such as
	 * "JButton%JPanel" with path false. With path true, only the first element keeps its full
	 * class text; ancestors are always shortened.
	 */
	public synchronized static String debugParentPath(Component c, boolean path) {
		lev++;
		String cl = "" + c.getClass();
		int point = cl.lastIndexOf(".");
		if(point >= 0 && !path) 
			cl = cl.substring(point + 1);
		String s = "";
		if(ComponentAdoption.getFather(c) != null)
			s = "%" + debugParentPath(ComponentAdoption.getFather(c), false);
		lev--;
		return "" + cl + s;
	}
	
	/**
	 * Header, slider, scroll bar and scroll pane sizes are always scaled. A component with a
	 * scalable layout is left to scaleLayout, even inside a viewport, because that check runs
	 * first. Components inside a scroll pane or viewport are scaled next. Everything else is
	 * scaled only when its preferred size was set explicitly.
	 */
	private static boolean toScalePreferredSize(JComponent c) {
		if(c instanceof JTableHeader)
			return true;
		if(c instanceof JSlider)
			return true;
		if(c instanceof JScrollBar)
			return true;
		if(c instanceof JScrollPane)
			return true;
		LayoutManager l = c.getLayout();
		if(l != null)
			if(LayoutScale.isLayoutScalable(l.getClass()))
				return false;	// left to scaleLayout()
		if(c.getParent() instanceof JScrollPane)
			return true;
		if(c.getParent() instanceof JViewport)
			return true;
		if(!c.isPreferredSizeSet())
			return false;
		return true;
	}

	/**
	 * Only a minimum size set explicitly is scaled. A computed one follows the already scaled
	 * content.
	 */
	private static boolean toScaleMinimumSize(JComponent c) {
		if(!c.isMinimumSizeSet())
			return false;
		return true;
	}	
	
	/**
	 * Only a maximum size set explicitly is scaled.
	 */
	private static boolean toScaleMaximumSize(JComponent c) {
		if(!c.isMaximumSizeSet())
			return false;		
		return true;
	}	
	
	/**
	 * Every component that passes toScale gets its font scaled.
	 */
	private static boolean toScaleFont(Component c) {		
		return true;
	}
	
	/**
	 * Atomic containers contribute only adopted children to a pass. JMenu is tested before
	 * AbstractButton because a menu is a button but must have its popup walked.
	 */
	private static boolean isAtomicComponent(Container c) {
		if(c instanceof JTableHeader) 
			return true;
		if(c instanceof JLabel) 
			return true;
		if(c instanceof JTextComponent) 
			return true;
		if(c instanceof JCheckBox) 
			return true;
		if(c instanceof JSeparator) 
			return true;
	    if(c instanceof JMenu) 
	    	return false;	    			
		if(c instanceof AbstractButton) 
			return true;
		return false;
	}

	/**
	 * An open combo popup is closed before the combo's bounds change.
	 */
	private static void beforeScaleBounds(Component c) {
		if(c instanceof JComboBox)
			((JComboBox) c).hidePopup();
	}
		
	/**
	 * Position is scaled by the factor inherited from above and size by the component's full
	 * factor. For a node, parentScale = scale * 100 / ownFactor. Example: parent 150 and node 200
	 * give scale 300 and parentScale 150, so original bounds (10,20,100,40) become
	 * (15,30,300,120).
	 */
	static void scaleBounds(final Component c, ScaleRecord record) {
		if(!toScaleBounds(c)) 
			return;
		Rectangle bounds = record.bounds;
		int scale = record.scale;
		int parentScale = scale;
		if(c instanceof ScaleNode) 
			parentScale = scale * 100 / getNodeScale((ScaleNode) c);	// here parent plus node itself scales 

		// Bounds are captured once as the original. Later passes scale that original rather than
		// the current, already scaled, geometry.
		if(bounds == null) {
			record.bounds = c.getBounds();
			bounds = record.bounds;
		}
		// Zero width or height clears the stored original and leaves the component alone, so real
		// bounds are captured on a later pass.
		if(bounds.width != 0 && bounds.height != 0) {   
			beforeScaleBounds(c);
			if(c instanceof ScaleNode)
				if(!toAutoScaleBounds(c))
				if(parentScale != scale || parentScale != record.scaleBefore) {							
					Point location = undoScalePoint(c.getLocation(), parentScale);
					bounds.x = location.x;
					bounds.y = location.y;
					Dimension size = undoScaleDimension(c.getSize(), record.scaleBefore);
					bounds.width = size.width;
					bounds.height = size.height;
					record.bounds = bounds;
				}
			Rectangle newBounds = doScaleRectangle(bounds, parentScale, scale);
			if(c instanceof JComponent) {
				JComponent jc = (JComponent) c; 
				if(jc.isMaximumSizeSet()) {
					Dimension max = jc.getMaximumSize();
					if(max != null) {
						// A maximum of 0 or less is not treated as a limit.
						if(newBounds.width > max.width && max.width > 0)
							newBounds.width = max.width;
						if(newBounds.height > max.height && max.height > 0)
							newBounds.height = max.height;								
					}
				}
				// The minimum is applied after the maximum, so it wins if the two conflict. A
				// minimum of Short.MAX_VALUE or more is not treated as a limit.
				if(jc.isMinimumSizeSet()) {
					Dimension min = jc.getMinimumSize();
					if(min != null) {
						if(newBounds.width < min.width && min.width < Short.MAX_VALUE)
							newBounds.width = min.width;
						if(newBounds.height < min.height && min.height < Short.MAX_VALUE)
							newBounds.height = min.height;								
					}
				}										
			}			
			c.setBounds(newBounds);
		}
		else 
			record.bounds = null;
	}
	
	/**
	 * Reapplies the stored scale to c. It does nothing when c is null or has no record.
	 */
	public static void scaleBounds(Component c) {
		ScaleRecord record = (ScaleRecord) scaledComponents.get(c);
		if(c != null && record != null)
			scaleBounds(c, record);
	}

	/**
	 * The original preferred size is captured once, and errors while reading it are swallowed.
	 * Sizes of Short.MAX_VALUE or more, or 1 or less in either dimension, are left alone. Example:
	 * 200x30 at 125 becomes 250x37, since 30*125/100 truncates to 37.
	 */
	public static void scalePreferredSize(JComponent c, ScaleRecord record) {
		if(!toScaleBounds(c)) 
			return;		
		if(!toScalePreferredSize(c)) 
			return;
		Dimension size = record.preferredSize;
		int scale = record.scale;
        try {
            if(size == null) {
                record.preferredSize = c.getPreferredSize();
                size = record.preferredSize;
            }
        }
        catch(Throwable t) {
        }
		if(size == null)
			return;
		if(size.width >= Short.MAX_VALUE || size.height >= Short.MAX_VALUE)
			return;
		if(size.width <= 1 | size.height <= 1)
			return;
		c.setPreferredSize(doScaleDimension(size, scale));
	}

	/**
	 * Same capture and truncation rules as scalePreferredSize, except a dimension of 0 or less
	 * blocks scaling.
	 */
	static void scaleMinimumSize(JComponent c, ScaleRecord record) {
		if(!toScaleBounds(c)) 
			return;		
		if(!toScaleMinimumSize(c)) 
			return;
		Dimension size = record.minimumSize;
		int scale = record.scale;
        try {
            if(size == null) {
                record.minimumSize = c.getMinimumSize();
                size = record.minimumSize;
            }
        }
        catch(Throwable t) {
        }
        if(size == null)
			return;
		if(size.width >= Short.MAX_VALUE || size.height >= Short.MAX_VALUE)
			return;
		if(size.width <= 0 | size.height <= 0)
			return;
		c.setMinimumSize(doScaleDimension(size, scale));
	}
	
	/**
	 * Same rules as scaleMinimumSize, applied to the maximum size.
	 */
	static void scaleMaximumSize(JComponent c, ScaleRecord record) {
		if(!toScaleBounds(c)) 
			return;
		if(!toScaleMaximumSize(c)) 
			return;
		Dimension size = record.maximumSize;
		int scale = record.scale;
        try {
            if(size == null) {
                record.maximumSize = c.getMaximumSize();
                size = record.maximumSize;
            }
        }
        catch(Throwable t) {
        }
		if(size == null)
			return;
		if(size.width >= Short.MAX_VALUE || size.height >= Short.MAX_VALUE)
			return;
		if(size.width <= 0 | size.height <= 0)
			return;
		c.setMaximumSize(doScaleDimension(size, scale));
	}
	
	/**
	 * The font is derived from the recorded original, so at 100 the original itself is set back.
	 * Example: a 12 pt original at 150 becomes 12 * 150 / 100 = 18 pt.
	 */
	static void scaleFont(Component c, ScaleRecord record) {
		if(!toScale(c)) 
			return;
		if(!toScaleFont(c)) 
			return;
		Font font = record.font;
		int scale = record.scale;
		if(font == null) {
			record.font = c.getFont();
			font = record.font;
		}
		if(font == null)
			return;
		if(scale != 100) 
			font = font.deriveFont((float) font.getSize() * scale / 100);		
		c.setFont(font);
		// updateUI reinstalls the menu item's UI, so opacity is saved and restored around it. The
		// accelerator font is taken from UIManager, scaled, and written into BasicMenuItemUI's
		// private field. Finally the HTML renderer is rebuilt for the new font.
		if(c instanceof JMenuItem) {
			boolean isOpaque = ((JMenuItem)c).isOpaque();
			((JMenuItem)c).updateUI();
			((JMenuItem)c).setOpaque(isOpaque);
			MenuItemUI ui = (MenuItemUI) ((JMenuItem)c).getUI();
			Class clazz = BasicMenuItemUI.class;
			try {
				Font acf = UIManager.getFont("MenuItem.acceleratorFont");
				Field f = clazz.getDeclaredField("acceleratorFont");
				f.setAccessible(true);
				if(acf != null && scale != 100)
					acf = acf.deriveFont((float) acf.getSize() * scale / 100);
				f.set(ui, acf);
			} 
			catch (NoSuchFieldException e) {
				e.printStackTrace();
			} 
			catch (IllegalAccessException e) {
				e.printStackTrace();
			}			
			BasicHTML.updateRenderer((JComponent) c, ((JMenuItem)c).getText());
		}		
	}	
	
	/**
	 * Plain-text tooltips are rewritten and HTML ones are never touched. At 110 or below the
	 * recorded text is set back. Above 110 the text is wrapped in HTML with a font size picked
	 * from scale bands, e.g. 125 gives size 4 and 150 gives size 5.
	 */
	static void scaleTooltip(JComponent c, ScaleRecord record) {
		if(!toScale(c))
			return;
		String tooltip = record.tooltip;
		int scale = record.scale;
		if(tooltip == null) {
			record.tooltip = c.getToolTipText();
			tooltip = record.tooltip;
		}
		if(tooltip == null)
			return;
		int size;		
			if(tooltip.toUpperCase().indexOf("<HTML>") == -1) {
				if(scale <= 50)
					size = 1;
				else if(scale <= 105)
					size = 2;
				else if(scale < 120)
					size = 3;
				else if(scale < 135)
					size = 4;
				else if(scale < 160)
					size = 5;
				else if(scale < 220)
					size = 6;
				else size = 7;
				if(scale <= 110)
					c.setToolTipText(record.tooltip);
				else
					c.setToolTipText("<HTML><header></header><body>"+
							         "<p><FONT SIZE=\""+size+"\"> " + tooltip + " &nbsp</FONT></p><FONT SIZE=\"1\"</FONT>" +
							         "</body></HTML>");
			}
	}
	
	static void scaleMargin(JComponent c, ScaleRecord record) {
		if(!toScale(c)) 
			return;
		// Only menu bars pass this check. getMargin and setMargin are looked up by name through
		// reflection.
		if(!(c instanceof JMenuBar)) 
			return;
		if(c instanceof JTextComponent)
			return;
		if(c instanceof JToolBar)
			return;
		Insets margin = record.margin;
		int scale = record.scale;		
		if(margin == null) {
			try {
				Method m = c.getClass().getMethod("getMargin");
				record.margin = (Insets) m.invoke(c);
			}
			catch(Throwable e) {
				e.printStackTrace();
			}
			margin = record.margin;
		}
		if(margin == null)
			return;
		if(scale != 100) 
			margin = doScaleInsets(margin, scale);
		try {
			Method m = c.getClass().getMethod("setMargin",
					new Class[] { Insets.class });
			m.invoke(c, new Object[] { margin });
		}		
		catch(Throwable e) {
			e.printStackTrace();
		}
	}	
	
	static void scaleIcon(JComponent jc, ScaleRecord record) {
		if(!toScale(jc)) 
			return;
		int scale = record.scale;
		// A label keeps a single icon slot. A button keeps seven slots in a fixed order: icon,
		// selected, pressed, rollover, rollover-selected, disabled, disabled-selected. The
		// listener's icon branch relies on slot 0 being the main icon.
		if(jc instanceof JLabel) {
			if(record.icon == null) {
				JLabel jl = (JLabel) jc;
				record.icon = new Icon[1];
				record.icon[0] = jl.getIcon();
			}
			if(record.icon[0] != null)
				((JLabel) jc).setIcon(IconScale.doScaleIcon(record.icon[0], scale));
		}
		else if(jc instanceof AbstractButton) {            
			AbstractButton ab = (AbstractButton) jc;			
			if(record.icon == null) {
				record.icon = new Icon[7];
				record.icon[0] = ab.getIcon();
				record.icon[1] = ab.getSelectedIcon();
				record.icon[2] = ab.getPressedIcon();
				record.icon[3] = ab.getRolloverIcon();
				record.icon[4] = ab.getRolloverSelectedIcon();
				record.icon[5] = ab.getDisabledIcon();
				record.icon[6] = ab.getDisabledSelectedIcon();
			}
			else if(record.scale == 100) {// Means do original
				if(record != null) {
					ab.setIcon(record.icon[0]);
					ab.setSelectedIcon(record.icon[1]);
					ab.setPressedIcon(record.icon[2]);
					ab.setRolloverIcon(record.icon[3]);
					ab.setRolloverSelectedIcon(record.icon[4]);
					ab.setDisabledIcon(record.icon[5]);
					ab.setDisabledSelectedIcon(record.icon[6]);
					return;							
				}
			}
			ab.setIcon(IconScale.doScaleIcon(record.icon[0], scale));
			ab.setSelectedIcon(IconScale.doScaleIcon(record.icon[1], scale));
			ab.setPressedIcon(IconScale.doScaleIcon(record.icon[2], scale));
			ab.setRolloverIcon(IconScale.doScaleIcon(record.icon[3], scale));
			ab.setRolloverSelectedIcon(IconScale.doScaleIcon(record.icon[4], scale));
			ab.setDisabledSelectedIcon(IconScale.doScaleIcon(record.icon[6], scale));
			ab.setDisabledIcon(IconScale.doScaleIcon(record.icon[5], scale));

			// A check box with no icon of its own gets a scaled Metal check icon. At 100 it is set
			// back to null, so the look-and-feel default applies again.
			if(record.icon[0] == null)
				if(jc instanceof JCheckBox) {
					if(scale != 100)
						ab.setIcon(IconScale.doScaleIcon(new MetalCheckBoxIcon(), scale));
					else ab.setIcon(null);
				}
			// The check icon of a check-box menu item is held in BasicMenuItemUI's private
			// checkIcon field. It is replaced there with a scaled copy of the basic factory icon.
			if(jc instanceof JCheckBoxMenuItem) {
				Icon icon = BasicIconFactory.getCheckBoxMenuItemIcon();
				icon = IconScale.doScaleIcon(icon, scale);
				JCheckBoxMenuItem jcm = (JCheckBoxMenuItem) jc;
				ButtonUI ui = jcm.getUI();
				Class clazz = BasicMenuItemUI.class;
				try {
					Field f = clazz.getDeclaredField("checkIcon");
					f.setAccessible(true);
					f.set(ui, icon);
				} 
				catch (NoSuchFieldException e) {
					e.printStackTrace();
				} 
				catch (IllegalAccessException e) {
					e.printStackTrace();
				}				
			}
		}
	}
    
	/**
	 * An empty anonymous Component exists only to construct the shared MediaTracker.
	 */
	static Component component = new Component() {};
	static MediaTracker tracker = new MediaTracker(component);
	/**
	 * Every image uses tracker ID 0, so access is serialized on the tracker. Each image is removed
	 * again in finally, so the tracker never holds more than one.
	 */
	private static void waitImg(Image image) {
        synchronized (tracker) {
            try {
                tracker.addImage(image, 0); // ID is 0
                tracker.waitForID(0, 0); // ID is 0
            }
            catch (InterruptedException e) {
            	if(Util.logLevel() >= 10)
            		DebugOutput.error("INTERRUPTED while loading Image: " + image.toString());
            }
        	finally {
                tracker.removeImage(image);
        	}
        }
	}		
		
	/**
	 * The border is always rebuilt from the recorded original, never from the current, already
	 * scaled one.
	 */
	static void scaleBorder(JComponent c, ScaleRecord record) {
		if(!toScale(c)) 
			return;
		Border border = record.border;
		int scale = record.scale;
		if(border == null) {
			record.border = c.getBorder();
			border = record.border;
		}
		if(border == null)
			return;
		c.setBorder(doScaleBorder(c, border, scale));
	} 

	/**
	 * All three filler sizes are captured once and set on every pass, with no size-range checks.
	 * Example: a 10x0 rigid area at 200 becomes 20x0.
	 */
	public static void scaleFiller(Box.Filler f, ScaleRecord record) {
		if(!toScale(f)) 
			return;
		Dimension minOld = record.minimumSize;
		Dimension maxOld = record.maximumSize;
		Dimension prefOld = record.preferredSize;		
		int scale = record.scale;
		if(minOld == null) {
			minOld = f.getMinimumSize();
			record.minimumSize = minOld;
		}
		if(maxOld == null) {
			maxOld = f.getMaximumSize();
			record.maximumSize = maxOld;
		}		
		if(prefOld == null) {
			prefOld = f.getPreferredSize();
			record.preferredSize = prefOld;
		}		
		Dimension minNew = null;
		Dimension prefNew = null;
		Dimension maxNew = null;
		if(minOld != null)
			minNew = doScaleDimension(minOld, scale);
		if(prefOld != null)
			prefNew = doScaleDimension(prefOld, scale);
		if(maxOld != null)
			maxNew = doScaleDimension(maxOld, scale);
		f.setMinimumSize(minNew);
		f.setPreferredSize(prefNew);
		f.setMaximumSize(maxNew);
	}
	
	/**
	 * The recorded original layout is handed to LayoutScale each time, and the returned layout
	 * replaces the current one. Layout types that LayoutScale does not accept are left alone.
	 */
	static void scaleLayout(JComponent c, ScaleRecord record) {
		if(!toScale(c)) 
			return;
		if(!(c instanceof JComponent))
			return;
		LayoutManager layout = record.layout;
		int scale = record.scale;
		if(layout == null) {
			record.layout = c.getLayout();
			layout = record.layout;
		}
		if(layout == null)
			return;
		if(!LayoutScale.isLayoutScalable(layout.getClass()))
			return;
		c.setLayout(LayoutScale.scaleLayout(c, layout, scale));		
	}	
	
	/**
	 * Lets callers set a font on a component that may be scaled. The given font becomes the
	 * recorded original and its scaled form is what gets displayed. Unrecorded components just
	 * receive the font.
	 */
	public static void setFont(Component c, Font f) {
		if(f == null)
			return;
		if(!toScale(c)) 
			return;
		if(!toScaleFont(c)) 
			return;
		ScaleRecord record = getScaleRecord(c);
		if(record == null) {
			c.setFont(f);
			return;
		}
		// A ban already on, e.g. inside a scale pass, is left for its owner to cancel.
		boolean wasBanned = ban(BAN_SCALE_FONT, record);
		record.font = f;
		try {
			scaleFont(c, record);
		}
		catch(Throwable t) {
			t.printStackTrace();
		}
		finally {
			if(!wasBanned)
				cancelBan(BAN_SCALE_FONT, record);	
		}
	}
		
	/**
	 * Same as setFont for borders: the given border becomes the recorded original and the scaled
	 * copy is installed.
	 */
	public static void setBorder(JComponent c, Border b) {
		if(!toScale(c)) 
			return;
		ScaleRecord record = getScaleRecord(c);
		if(record == null) {
			c.setBorder(b);
			return;
		}
		boolean wasBanned = ban(BAN_SCALE_BORDER, record);
		record.border = b;
		try {
			scaleBorder(c, record);
		}
		catch(Throwable t) {
			t.printStackTrace();
		}
		finally {
			if(!wasBanned)
				cancelBan(BAN_SCALE_BORDER, record);	
		}		
	}
	
	/**
	 * Builds a scaled copy and never changes the given border. Bevel, etched and other border
	 * types are returned unchanged. LineBorder thickness is rounded after scaling, e.g. 1 at 150
	 * gives (int)2.0 = 2.
	 */
	public static Border doScaleBorder(Component c, Border border, int scale) {
		Border newBorder = null;
		// The inner border is scaled recursively. A null title font stays null, so the border
		// keeps its default font.
		if(border instanceof TitledBorder) {
			TitledBorder titled = (TitledBorder) border; 
			Border inside = titled.getBorder();
			if(inside != null)
				inside = doScaleBorder(c, inside, scale);
			String title = titled.getTitle();		
			Color titleColor = titled.getTitleColor();
			Font titleFont = titled.getTitleFont();
			if(titleFont != null)
				titleFont = titleFont.deriveFont((float) titleFont.getSize() * scale / 100);
			int titleJustification = titled.getTitleJustification();		
			int titlePosition = titled.getTitlePosition();					
			newBorder = new TitledBorder(inside, title, titleJustification, titlePosition, titleFont, titleColor);
		} 
		else if(border instanceof LineBorder) {
			LineBorder line = (LineBorder) border;   
			Color lineColor = line.getLineColor();
			int lineThickness = (int) (line.getThickness() * scale / 100.0 + 0.5);
			boolean roundedCorners = line.getRoundedCorners();
			newBorder = new LineBorder(lineColor, lineThickness, roundedCorners);
		}
		else if(border instanceof BevelBorder) {
			// left unscaled
		}
		else if(border instanceof EtchedBorder) {
			// left unscaled
		}
		else if(border instanceof EmptyBorder) {
			// Insets are truncated, e.g. 5 at 150 gives 7.
			EmptyBorder empty = (EmptyBorder) border;
			Insets insets = empty.getBorderInsets(c);
			Insets newInsets = null;
			if(insets != null)
				newInsets = new Insets(insets.top * scale / 100, insets.left * scale / 100, insets.bottom * scale / 100, insets.right * scale / 100);
			newBorder = new EmptyBorder(newInsets);
		}
		else if(border instanceof CompoundBorder) {
			CompoundBorder compound = (CompoundBorder) border;
			Border inside = compound.getInsideBorder();
			if(inside != null)
				inside = doScaleBorder(c, inside, scale);
			Border outside = compound.getOutsideBorder();				
			if(outside != null)
				outside = doScaleBorder(c, outside, scale);
			// With neither part present, newBorder stays null and the original border is returned.
			if(outside != null || inside != null)
				newBorder = new CompoundBorder(outside, inside);
		}
		else if(border instanceof MatteBorder) {
			MatteBorder matte = (MatteBorder) border;
			Icon icon = matte.getTileIcon();
			Color color = matte.getMatteColor();
			Insets insets = matte.getBorderInsets(c);
			Insets newInsets = null;
			if(insets != null)
				newInsets = new Insets(insets.top * scale / 100, insets.left * scale / 100, insets.bottom * scale / 100, insets.right * scale / 100);
			// With a tile icon, the icon is scaled as well as the insets.
			if(icon != null) {
				if(insets == null)
					newBorder = new MatteBorder(IconScale.doScaleIcon(icon, scale));									
				else newBorder = new MatteBorder(newInsets, IconScale.doScaleIcon(icon, scale));									
			}
			else {				
				newBorder = new MatteBorder(newInsets, color);
			}
		}
		else if(border instanceof AbstractBorder) {
			// left unscaled
		}		
		if(newBorder != null)
			return newBorder;
		else return border;
	}
	
	/**
	 * Test-and-set on the ban bit. Example: i = 4 gives bit 16. It returns the previous state, so
	 * true means another step already holds the ban and the caller must neither proceed nor cancel
	 * it.
	 */
	public static boolean ban(int i, ScaleRecord record) {
		int bit = 1 << i;
		boolean b = (record.banFlags & bit) == bit;
		if(!b)
			record.banFlags |= bit;
		return b;
	}

	/**
	 * Only tests the bit and never sets it.
	 */
	public static boolean hasBan(int i, ScaleRecord record) {
		int bit = 1 << i;
		return (record.banFlags & bit) == bit;
	}
	
	/**
	 * The bit is cleared two event-queue turns later rather than at once. The XOR toggles the bit,
	 * so each call must pair with a ban() call that returned false; the callers in this class
	 * follow that pairing.
	 */
	public static void cancelBan(final int i, final ScaleRecord record) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						int bit = 1 << i;
						record.banFlags ^= bit;
					}				
				});
			}
		});
	}

	/**
	 * One shared listener instance is registered on every scaled component. removeMeFrom matches
	 * registrations by this identity.
	 */
	public static ScaleListener scaleListener = new ScaleListener();
	
	static class ScaleListener extends ComponentAdapter implements PropertyChangeListener, ContainerListener
	{
		/**
		 * Registers for resize and move events, for font changes, and for JComponent size, border,
		 * icon, tooltip, margin and disposal properties. Tables also register for row height and
		 * row margin, and containers for child events.
		 */
		void addMeTo(Component to) {
			Object o = listenedComponents.get(to);
			if(o != null)
				return;			
			listenedComponents.put(to, PRESENT);
			to.addComponentListener(this);
			to.addPropertyChangeListener("font", this);
			if(to instanceof JComponent) {				
		        to.addPropertyChangeListener("preferredSize", this);
		        to.addPropertyChangeListener("maximumSize", this);
		        to.addPropertyChangeListener("minimumSize", this);
		        to.addPropertyChangeListener("border", this);
		        to.addPropertyChangeListener("icon", this);
		        to.addPropertyChangeListener("ToolTipText", this);
		        to.addPropertyChangeListener("margin", this);
		        to.addPropertyChangeListener("so.kernel.pool.AWTPool.CHECKIN_DISPOSING_PROPERTY.UNIQUE", this);
		        if(to instanceof JTable) {
		            to.addPropertyChangeListener("rowHeight", this);
		            to.addPropertyChangeListener("rowMargin", this);
		        }		        
			}
			if(to instanceof Container) 
				((Container) to).addContainerListener(this);
		}
		
		/**
		 * getPropertyChangeListeners returns named registrations wrapped in
		 * PropertyChangeListenerProxy, which is why only proxies pointing at this listener are
		 * matched.
		 */
		void removeMeFrom(Component from) {
			Object o = listenedComponents.get(from);
			if(o == null)
				return;			
			listenedComponents.remove(from);
			// Each named registration made by addMeTo is removed under its own name.
			PropertyChangeListener[] listeners = from.getPropertyChangeListeners();
			for(int i = 0; i < listeners.length; i++)
				if(listeners[i] instanceof PropertyChangeListenerProxy && ((PropertyChangeListenerProxy) listeners[i]).getListener() == this)
					from.removePropertyChangeListener(((PropertyChangeListenerProxy) listeners[i]).getPropertyName(), this);
			from.removeComponentListener(this);
			if(from instanceof Container)
				((Container) from).removeContainerListener(this);
		}
	
		/**
		 * Listens on each component whose effective factor differs from 100 and unregisters the
		 * rest. It recurses with the same iterator as a scaling pass, so the listened set follows
		 * the scaled tree.
		 */
		public void fixPlacement(Component c) {
			if(calcScale(c) == 100)
				removeMeFrom(c);
			else addMeTo(c);
			if(c instanceof Container) {
				Container cont = (Container) c;
				for(Iterator it = getContainerIterator(cont); it.hasNext(); )
					fixPlacement((Component) it.next());
			}
		}

		/**
		 * A newly added child is scaled to the factor it inherits. Listener placement is refreshed
		 * only if its record changed.
		 */
		public void componentAdded(ContainerEvent e) {			
			Component comp = e.getChild();
			if(comp == null)
				return;
			getScale(comp);
	        if(nodeScaleChanged(comp))
	        	fixPlacement(comp);
		}	
		
		public void componentRemoved(ContainerEvent e) {
			Component comp = e.getChild();
			if(comp == null)
				return;
			if(comp.getParent() != null)
				throw new IllegalArgumentException("The component has a parent!");
		}
		
		/**
		 * Unregisters the whole subtree regardless of factor.
		 */
		private void destroyPlacement(Component c) {			
			removeMeFrom(c);
			if(c instanceof Container) {
				Container cont = (Container) c;
				for(Iterator it = getContainerIterator(cont); it.hasNext(); )
					destroyPlacement((Component) it.next());
			}
		}
		
		/**
		 * Ignored while scaling is active, for components toScaleBounds rejects, and for
		 * unrecorded ones. Each branch stores the new value as the original and, unless the factor
		 * is 100, applies the scaled value. Example: a preferred size of 100x20 set on a component
		 * at 150 is recorded as 100x20 and displayed as 150x30.
		 */
		public void propertyChange(PropertyChangeEvent evt) {			
	        if (scaling > 0) 
	            return;
	        String name = evt.getPropertyName();
	        Component comp = (Component)evt.getSource();
 			if (!toScaleBounds(comp)) 
 			    return;
	        ScaleRecord record = (ScaleRecord) scaledComponents.get(comp);
 			if(record == null) 
 			    return;
	        try {
	        	// Raised for the rest of the handling, so the events fired by the setters below
	        	// return at once.
	        	scaling++;
	            // After the component is detached and disconnected from adoption, calcScale sees
	            // no father, so the rescale uses only its own node factor. The subtree's listeners
	            // are removed afterwards.
	            if ("so.kernel.pool.AWTPool.CHECKIN_DISPOSING_PROPERTY.UNIQUE".equals(name)) {
	                if (comp.getParent() != null)
	                    comp.getParent().remove(comp);
	                ComponentAdoption.disconnectComponent(comp);
	                nodeScaleChanged(comp);
	                destroyPlacement(comp);
	                return;
	            } else if ("preferredSize".equals(name)) {
	                if (!toAutoScale(comp, name)) 
	                    return;
	                if (!toAutoScaleBounds(comp)) 
	                    return;
	    	        if(ban(BAN_SCALE_PREFERRED_SIZE, record))                    
	    	        	return;
	    	        try {
		                if(evt.getNewValue() instanceof Dimension)
		                    record.preferredSize = (Dimension) evt.getNewValue();
		                if(record.scale == 100) // Means do original
		                    return;
		                scalePreferredSize((JComponent) comp, record);
	    	        }
	    	        finally {
	    	        	cancelBan(BAN_SCALE_PREFERRED_SIZE, record);
	    	        }
	    	        return;
	            } else if("maximumSize".equals(name)) {
	                if (!toAutoScale(comp, name)) 
	                    return;
	                if (!toAutoScaleBounds(comp)) 
	                    return;	                
	                if (ban(BAN_SCALE_MAXIMUM_SIZE, record))                    
	                	return;
	                try {
		                if(evt.getNewValue() instanceof Dimension)
		                    record.maximumSize = (Dimension) evt.getNewValue();
		                if(record.scale == 100) // Means do original
		                    return;
		                scaleMaximumSize((JComponent) comp, record);	                
	                }
	                finally {
	                	cancelBan(BAN_SCALE_MAXIMUM_SIZE, record);
	                }
	                return;
	            } else if("minimumSize".equals(name)) {
	                if (!toAutoScale(comp, name)) 
	                    return;
	                if (!toAutoScaleBounds(comp)) 
	                    return;	                
	                if (ban(BAN_SCALE_MINIMUM_SIZE, record))                    
	                	return;
	                try {
		                if(evt.getNewValue() instanceof Dimension)
		                    record.minimumSize = (Dimension) evt.getNewValue();
		                if(record.scale == 100) // Means do original
		                    return;
		                scaleMinimumSize((JComponent) comp, record);	                
	                }
	                finally {
	                	cancelBan(BAN_SCALE_MINIMUM_SIZE, record);
	                }
	                return;
	            } else if ("font".equals(name)) {
	                if (!toAutoScale(comp, name)) 
	                    return;
	                if (ban(BAN_SCALE_FONT, record))
	                	return;
	                try {
		                // The current font, just set by the application, becomes the recorded
		                // original.
		                record.font = comp.getFont();
		                if(record.scale != 100) 
		                	scaleFont(comp, record);
	                }
	                finally {
	                	cancelBan(BAN_SCALE_FONT, record);
	                }
	                return;
	            } else if ("border".equals(name)) {
	                if (!toAutoScale(comp, name)) 
	                    return;
	                if (ban(BAN_SCALE_BORDER, record)) 
	                	return;
	                try {
		                record.border = ((JComponent) comp).getBorder();
		                if(record.scale != 100)
		                	scaleBorder((JComponent) comp, record);		                
	                }
	                finally {
	                	cancelBan(BAN_SCALE_BORDER, record);
	                }
	                return;
	            } 
	            else if ("icon".equals(name)) {
	                if (!toAutoScale(comp, name)) 
	                    return;
	                if(ban(BAN_SCALE_ICON, record))
	                    return;
	                try {
		                if (!(evt.getNewValue() instanceof Icon)) 
		                    return;	                
		                // Only slot 0, the main icon, is replaced. The other button icons keep
		                // their recorded originals.
		                record.icon[0] = (Icon) evt.getNewValue();
		                if(record.scale != 100)
		                	scaleIcon((JComponent) comp, record);	       
	                }
	                finally {
	                	cancelBan(BAN_SCALE_ICON, record);
	                }	           
	                return;
	            }
	            else if ("ToolTipText".equals(name)) {
	                if (!toAutoScale(comp, name)) 
	                    return;
	                if(ban(BAN_SCALE_TOOLTIP, record))
	                    return;
	                try {
		                record.tooltip = ((JComponent) comp).getToolTipText();
		                if(record.scale != 100)
		                	scaleTooltip((JComponent) comp, record);
	                }
	                finally {
	                	cancelBan(BAN_SCALE_TOOLTIP, record);
	                }	           
	                return;
	            }
	            else if ("margin".equals(name)) 
	            {
	                if (!toAutoScale(comp, name)) 
	                    return;
	                if (ban(BAN_SCALE_MARGIN, record)) 
	                	return;
	                try {
		                if (!(evt.getNewValue() instanceof Insets)) 
		                    return;
		                record.margin = (Insets) evt.getNewValue();
		                if(record.scale == 100) // Means do original
		                    return;
		                scaleMargin((JComponent) comp, record);
	                }
	                finally {
	                	cancelBan(BAN_SCALE_MARGIN, record);
	                }                
	                return;
	            }
	            // The remaining properties apply only to tables.
	            if (!(comp instanceof JTable)) 
	            	return;	     
	            if (!toAutoScale(comp, name)) 
                    return;
	            JTable table = (JTable) comp;
	            if("rowHeight".equals(name))
	            {
	                if(ban(BAN_SCALE_TABLE, record))                        
	                	return;
	                try 
	                {
	                    // The application's new row height becomes the original. Example: 16 set
	                    // at 150 is stored as 16 and applied as 24.
	                    record.additional.put(SCALE_TABLE_ROW_HEIGHT, new Integer(table.getRowHeight()));
		                if(record.scale == 100) // Means do original
		                    return;
		                scaleTable(table, record);
	                }
	                finally {
	                	cancelBan(BAN_SCALE_TABLE, record);
	                }
	            } 
	            else if ("rowMargin".equals(name)) 
	            {
	                if (!toAutoScale(comp, name)) 
	                    return;
	                if(ban(BAN_SCALE_TABLE, record)) 
	                	return;
	                try 
	                {
	                    record.additional.put(SCALE_TABLE_ROW_MARGIN, new Integer(table.getRowMargin()));
		                if(record.scale == 100) // Means do original
		                    return;	                    
		                scaleTable(table, record);
	                }
	                finally {
	                	cancelBan(BAN_SCALE_TABLE, record);
	                }	           
	            }	            
	            if(evt.getNewValue() instanceof Insets)
	                record.margin = (Insets) evt.getNewValue();
	            if(record.scale != 100)
	                return;
	        }
	        finally {
	        	scaling--;
	        }
		}
		
		/**
		 * For a component shown up to a window, the original is recovered by undoing the scales:
		 * position by the father's applied factor, size by the component's own. Example:
		 * (30,45,300,60) with both factors 150 gives (20,30,200,40). A hidden component takes its
		 * current bounds as the original and is rescaled.
		 */
		public void componentResized(ComponentEvent e) {
	        if (scaling > 0) 
	            return;
	        Component comp = e.getComponent();
	        ScaleRecord record = (ScaleRecord) scaledComponents.get(comp);
			if(record == null) 
			    return;			
	        if (isVisibleToParent(comp)) {
	        	// A resize caused by scaleBounds itself is not read back.
	        	if(hasBan(BAN_SCALE_SIZE, record))
	        		return;
	        	int parentScale = getScale(ComponentAdoption.getFather(comp));
	            record.bounds = undoScaleRectangle(comp.getBounds(), parentScale, record.scale);
	            return;
	        }			
			if (!toAutoScaleBounds(comp)) 
			    return;
	        if (ban(BAN_SCALE_SIZE, record)) 
	        	return;
	        try {
	        	scaling++;
                record.bounds = comp.getBounds();
                if(record.scale == 100) // Means do original
                    return;
	            scaleBounds(comp, record);	            
	        }
	        finally {
	        	scaling--;
	            cancelBan(BAN_SCALE_SIZE, record);	                	            	
	        }
		}
		/**
		 * Handles moves like componentResized, except that a hidden component's bounds are only
		 * recorded and never rescaled.
		 */
		public void componentMoved(ComponentEvent e) {			
	        if (scaling > 0) 
	            return;
	        Component comp = e.getComponent();
	        ScaleRecord record = (ScaleRecord) scaledComponents.get(comp);
			if(record == null) 
			    return;
			if (!toAutoScaleBounds(comp)) 
			    return;
	        if (hasBan(BAN_SCALE_SIZE, record)) 
	        	return;            	        
	        if (isVisibleToParent(comp)) {	        	
	        	int parentScale = getScale(ComponentAdoption.getFather(comp));
	            record.bounds = undoScaleRectangle(comp.getBounds(), parentScale, record.scale);
	            return;
	        }
            record.bounds = comp.getBounds();
		}
	}
	
	/**
	 * Keys into ScaleRecord.additional under which the original row margin and row height are
	 * kept.
	 */
	final static String SCALE_TABLE_ROW_MARGIN = "JTable.row.margin";
	final static String SCALE_TABLE_ROW_HEIGHT = "JTable.row.height";
	/**
	 * Multiplies the column margin by scale/100 with truncation, e.g. 2 at 150 gives 3.
	 */
	static void doScaleTableColumnModel(TableColumnModel model, int scale) {
		int margin = model.getColumnMargin();
		margin = margin * scale / 100;
		model.setColumnMargin(margin);
	}
	/**
	 * Divides the column margin back out. A scale of 0 throws ArithmeticException.
	 */
	static void undoScaleTableColumnModel(TableColumnModel model, int scale) {
		int margin = model.getColumnMargin();
		margin = margin * 100 / scale;
		model.setColumnMargin(margin);
	}
	static void scaleTable(JTable table, ScaleRecord record) {
		if(!toScale(table))
			return;
        int scale = record.scale;
        
        // Row height comes from the stored original when one exists. At 100 the original is
        // applied and its key removed. Otherwise the current height is stored first. Example: 16
        // at 150 gives 24.
        Integer original = (Integer) record.additional.get(SCALE_TABLE_ROW_HEIGHT);
        int rowHeight;
        if(original != null) {
        	rowHeight = original.intValue();
            if(scale == 100)	// if original
            	record.additional.remove(SCALE_TABLE_ROW_HEIGHT);
        }
        else {
            rowHeight = table.getRowHeight();
            record.additional.put(SCALE_TABLE_ROW_HEIGHT, new Integer(rowHeight));
        }
        rowHeight = rowHeight * scale / 100;
        table.setRowHeight(rowHeight);

        original = (Integer) record.additional.get(SCALE_TABLE_ROW_MARGIN);        
        int rowMargin;
        if(original != null) {
        	rowMargin = original.intValue();
            if(scale == 100)	// if original
            	record.additional.remove(SCALE_TABLE_ROW_MARGIN);
        }
        else {
            rowMargin = table.getRowMargin();
            record.additional.put(SCALE_TABLE_ROW_MARGIN, new Integer(rowMargin));
        }
        rowMargin = rowMargin * scale / 100;
        table.setRowMargin(rowMargin);
        
        TableColumnModel model = table.getColumnModel();
        // The column margin has no stored original. It is divided by scaleBefore and multiplied by
        // the new factor, e.g. 3 at 150 moving to 100 gives 3*100/150 = 2.
        int columnMargin = model.getColumnMargin();
        if(record.scaleBefore != 100)
        	columnMargin = columnMargin * 100 / record.scaleBefore;
        columnMargin = columnMargin * scale / 100;
        model.setColumnMargin(columnMargin);        
        
        // In AUTO_RESIZE_SUBSEQUENT_COLUMNS mode column widths are left to the table. Otherwise
        // each width scales by scale/scaleBefore, e.g. 80 going from 100 to 150 becomes 120.
        if(table.getAutoResizeMode() != JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS) {
	        for(int l = 0; l < table.getColumnCount(); l++)
	        {
	        	TableColumn col = model.getColumn(l);
	        	int width = col.getWidth();	        	
	        	int prefWidth = col.getPreferredWidth();
	        	int minWidth = col.getMinWidth();
	        	int maxWidth = col.getMaxWidth();
	        	width = width * record.scale / record.scaleBefore;	        	
	        	prefWidth = prefWidth * record.scale / record.scaleBefore;
	        	minWidth = minWidth * record.scale / record.scaleBefore;
	        	if(maxWidth < Integer.MAX_VALUE)	// an unbounded maximum stays unbounded
	        		maxWidth = maxWidth * record.scale / record.scaleBefore;
	        	col.setMinWidth(minWidth);
	        	col.setPreferredWidth(prefWidth);
	        	col.setMaxWidth(maxWidth);
	        	col.setWidth(width);
	        }
        }
	}
	/**
	 * The divider location and size are scaled relative to their current values by the ratio of
	 * the new factor to the previous one. Example: location 200 going from 100 to 150 becomes 300.
	 * Values of 0 or less are left alone.
	 */
	static void scaleSplitPane(JSplitPane splitPane, ScaleRecord record) {
		if(!toScale(splitPane))
			return;
		int divider = splitPane.getDividerLocation();
		if(divider > 0)
			splitPane.setDividerLocation(divider * record.scale / record.scaleBefore);
		int divSize = splitPane.getDividerSize();
		if(divSize > 0)
			splitPane.setDividerSize(divSize * record.scale / record.scaleBefore);
	}
		
	/**
	 * Integer math truncates, e.g. x = 5 at 150 gives 7, so a scale followed by an undo may not
	 * return the exact starting value.
	 */
	static Rectangle doScaleRectangle(Rectangle rect, int posScale, int sizeScale) {
		return new Rectangle(
				rect.x * posScale / 100, rect.y * posScale / 100, 
				rect.width * sizeScale / 100, rect.height * sizeScale / 100);
	}

	/**
	 * The inverse of doScaleRectangle, with the same truncation. A factor of 0 throws
	 * ArithmeticException.
	 */
	static Rectangle undoScaleRectangle(Rectangle scaled, int posScale, int sizeScale) {
		return new Rectangle(
				scaled.x * 100 / posScale, scaled.y * 100 / posScale, 
				scaled.width * 100 / sizeScale, scaled.height * 100 / sizeScale);
	}

	static Dimension doScaleDimension(Dimension dim, int scale) {
		return new Dimension(dim.width * scale / 100, dim.height * scale / 100);
	}
	
	/**
	 * Each undo helper divides by scale, so its caller must pass a non-zero factor.
	 */
	static Dimension undoScaleDimension(Dimension dim, int scale) {
		return new Dimension(dim.width * 100 / scale, dim.height * 100 / scale);
	}

	static Point doScalePoint(Point point, int scale) {
		return new Point(point.x * scale / 100, point.y * scale / 100);
	}

	static Point undoScalePoint(Point point, int scale) {
		return new Point(point.x * 100 / scale, point.y * 100 / scale);
	}

	static Insets doScaleInsets(Insets insets, int scale) {
		return new Insets(insets.top * scale / 100, insets.left * scale / 100, insets.bottom * scale / 100, insets.right * scale / 100);
	}
	
	static Insets undoScaleInsets(Insets insets, int scale) {
		return new Insets(insets.top * 100 / scale, insets.left * 100 / scale, insets.bottom * 100 / scale, insets.right * 100 / scale);
	}

	/**
	 * True only when every component from c up the adoption chain is visible and the chain reaches
	 * a Window. A chain that ends without a Window gives false.
	 */
	public static boolean isVisibleToParent(Component c) {
		for(; c != null; c = ComponentAdoption.getFather(c)) {
			if(!c.isVisible()) 
				return false;
			if(c instanceof Window)
				return true;
		}
		return false;
	}

	/**
	 * Returns the recorded unscaled font, or null for an unrecorded component rather than its
	 * current font.
	 */
	public static Font getOriginalFont(Component c) {
		ScaleRecord rec = getScaleRecord(c);
		if(rec != null)
			return rec.font;
		return null;		
	}
}
