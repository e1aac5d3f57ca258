package so.swing;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.LayoutManager;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

/**
 * Wrap JTabbedPane.<br>
 * - if there is only one tab in tabbed panel - hide tabbed panel<br>
 * - when add second tab - show tabbed panel<br>
 * </p>
 * Implementation:<br>
 *   use JTabbedPane.<br>
 *   use empty JPanel insted of tab.<br>
 *   to correct process change events - use internal JPanel.<br>
 *   correct set internal JTabBedPane to internal JPanel.<br>
 *   use CardLayout to control show and an visible and empty tab.<br>
 *   to work with internal JTabbedPane - don't show on internal JPanel.<br>
 * </p>
 */
public class KTabbedPane extends JPanel
{
  /** Generated serialVersionUID */
  private static final long serialVersionUID = -6241332691794429940L;

  // Internal JTabbedPane object
  private JTabbedPane internalTab;

  // Alternative panel
  private JPanel alternative;

  // True, if internal tabbed panel is visible
  // False, if internal tabbed panel is invisible
  // useSingleTab is constant in one time.
  private boolean useSingleTab = true;

  /**
   * If True - we now remove or add componnent -
   * if use invokeLater, then we can get a recursive call
   * for for many elements of application.
   */
  private boolean fixingStructure = false;

  /**
   * If there is one item in tab and tab is invisible, then information about it.
   * This panel is invisible, then we add him to internal tab.<br>
   * Only one object at a time.
   */
  private Component movedPanel = null;

  /**
   * If the panel is hidden, then movedPage preserves the page name.<br>
   * Only one object at a time.
   */
  private transient Page movedPage = null;

  /**
   * Selected index while the single page is shown without tabs.<br>
   * -1 - no selected index.<br>
   * Only one object at a time.
   */
  private int iSelectedIndex = -1;

  /**
   * Creates KTabbedPane, always showing tabs, and initializes new JTabbedPane.
   */
  public KTabbedPane()
  {
    this(true);
  }

  /**
   * Creates KTabbedPane wrapping internalTab
   * @param internalTab JTabbedPane, wrapped by this KTabbedPane
   */
  public KTabbedPane(JTabbedPane internalTab)
  {
    this(internalTab, true);
  }

  /**
   * creates KTabbedPane and initialized new JTabbedPane.<br>
   * If <code>useSingleTab</code> is <code>false</code> and there is only one
   * tab in pane, then display tab insted pane, and if there are two and more tab's
   * displays tab.<br>
   * If <code>useSingleTab</code> is <code>true</code> always display tab on
   * tabbed pane.
   * @param useSingleTab true - display tab whenewer, otherwese display tab if and only if there are two and more pages.<br>
   *  Default value - true.
   */
  public KTabbedPane(boolean useSingleTab)
  {
    this(new JTabbedPane(), useSingleTab);
  }

  /**
   * Creates KTabbedPane wrapping internalTab
   * @param internalTab JTabbedPane, wrapped by this KTabbedPane
   * @param useSingleTab true - display tab whenewer, otherwese display tab if and only if there are two and more pages.<br>
   *  Default value - true.
   */
  public KTabbedPane(JTabbedPane internalTab, boolean useSingleTab)
  {
    this(internalTab, new JPanel(), useSingleTab);
  }

  /**
   * Creates KTabbedPane wrapping internalTab
   * @param internalTab JTabbedPane, wrapped by this KTabbedPane
   * @param alternative JPanel insted internalTab, if and only if when false display tab if and only if there are two and more pages and false, and if-false display tab whenewer.<br>
   * @param useSingleTab true - display tab whenewer, otherwese display tab if and only if there are two and more pages.<br>
   *  Default value - true.
   */
  public KTabbedPane(JTabbedPane internalTab, JPanel alternative, boolean useSingleTab)
  {
    // The chained constructors all end here, so the layout chosen below depends only on
    // useSingleTab and never changes afterwards.
    this.internalTab = internalTab;
    this.alternative = alternative;
    this.useSingleTab = useSingleTab;

    // With tabs always shown, BorderLayout holds only the tabbed pane, and the single-tab
    // bookkeeping (movedPanel, movedPage, the container listener) stays unused.
    if( useSingleTab )
    {
      setLayout(new BorderLayout());
      add(internalTab, BorderLayout.CENTER);
    }
    else
    {
      // The CardLayout card order matters: "Tabbed panel" is added first and "Nontabbed panel"
      // last, because fixStructure switches cards with first() and last(), not by name.
      setLayout(new CardLayout());
      add(internalTab, "Tabbed panel");
      add(alternative, "Nontabbed panel");

      alternative.setLayout(new BorderLayout());
      // Only this mode listens for child add and remove on the tabbed pane, so adding or removing
      // a tab can move the lone page in or out of the alternative panel.
      createChangeListener(internalTab);
      // In single-page mode the lone page counts as selected at index 0 until setSelectedIndex
      // changes it.
      iSelectedIndex = 0;
    }
  }

  /**
   * @return Enclosired JTabbedPane object.
   */
  public JTabbedPane getTabbedPane()
  {
    return internalTab;
  }

  /**
   * @see javax.swing.JTabbedPane#addChangeListener(javax.swing.event.ChangeListener)
   */
  public void addChangeListener(ChangeListener changeListener)
  {
    internalTab.addChangeListener(changeListener);
  }

  /**
   * @see javax.swing.JTabbedPane#addMouseListener(java.awt.event.MouseListener)
   */
  public void addMouseListener(MouseListener mouseListener)
  {
    internalTab.addMouseListener(mouseListener);
  }

  /**
   * @see javax.swing.JTabbedPane#addTab(java.lang.String, java.awt.Component)
   */
  public void addTab(String sTitle, Component component)
  {
    internalTab.addTab(sTitle, component);
    fixShowing();
  }

  /**
   * @see javax.swing.JTabbedPane#addTab(java.lang.String, javax.swing.Icon, java.awt.Component)
   */
  public void addTab(String sTitle, Icon icon, Component component)
  {
    internalTab.addTab(sTitle, icon, component);
    fixShowing();
  }

  /**
   * @see javax.swing.JTabbedPane#addTab(java.lang.String, javax.swing.Icon, java.awt.Component, java.lang.String)
   */
  public void addTab(String sTitle, Icon icon, Component component, String sTip)
  {
    internalTab.addTab(sTitle, icon, component, sTip);
    fixShowing();
  }

  /**
   * @see javax.swing.JTabbedPane#insertTab(java.lang.String, javax.swing.Icon, java.awt.Component, java.lang.String, int)
   */
  public void insertTab(String sTitle, Icon icon, Component component, String sTip, int iIndex)
  {
    // While the single page sits outside, the tabbed pane is empty: a tab inserted after that page
    // goes in at 0, and fixStructure puts the page back in front of it.
    if( !useSingleTab && internalTab.getTabCount()<1 && (movedPanel != null) && (iIndex == 1) )
      iIndex = 0;
    internalTab.insertTab(sTitle, icon, component, sTip, iIndex);
    fixShowing();
  }

  /**
   * @see javax.swing.JTabbedPane#remove(java.awt.Component)
   */
  public void removeTab(Component component)
  {
    // The bypass branch holds when the tabbed pane has no tabs in single-tab mode. Then at most
    // one page exists, and it lives in the alternative panel as movedPanel.
    if( !useSingleTab && internalTab.getTabCount()<1 )
    {
      // bypass internal tab.
      if( movedPanel != null )
      {
        alternative.remove(component);
        movedPanel = null;
        movedPage = null;
      }
    }
    else
    {
      // Removing a tab fires componentRemoved, which may pull the last remaining tab out into the
      // alternative panel before fixShowing runs.
      internalTab.remove(component);
      // correct set visible settings
      fixShowing();
    }
  }

  /**
   * @see javax.swing.JTabbedPane#removeAll()
   */
  public void removeAllTabs()
  {
    if( !useSingleTab && internalTab.getTabCount()<1 )
    {
      // bypass internal tab.
      if( movedPanel != null )
      {
        alternative.removeAll();
        movedPanel = null;
        movedPage = null;
      }
    }
    else
    {
      // Tabs go one by one from the end: when fixStructure moves the last tab out into the
      // alternative panel, the bypass branch of removeTabAt removes it there.
      while( getTabCount() > 0 )
        removeTabAt(getTabCount() - 1);
    }
  }

  /**
   * @see javax.swing.JTabbedPane#removeTabAt(int)
   */
  public void removeTabAt(int iIndex)
  {
    if( !useSingleTab && internalTab.getTabCount()<1 )
    {
      // Only index 0 can exist while the page sits outside the tabbed pane. Any other index gets
      // the same exception the tabbed pane would throw.
      if( (movedPanel != null) && (iIndex == 0) )
      {
        alternative.remove(movedPanel);
        movedPanel = null;
        movedPage = null;
      }
      else
        throw new IndexOutOfBoundsException("No such index: " + iIndex);
    }
    else
    {
      internalTab.removeTabAt(iIndex);

      // correct set visible settings
      fixShowing();
    }
  }

  /**
   * @see javax.swing.JTabbedPane#getTabCount()
   */
  public int getTabCount()
  {
    // The same condition guards every accessor below. An empty tabbed pane in single-tab mode
    // means the real page count is 1 if movedPanel is set and 0 otherwise.
    if( !useSingleTab && internalTab.getTabCount()<1 )
    {
      // bypass internal tab.
      return (movedPanel != null) ? 1 : 0;
    }
    return internalTab.getTabCount();
  }

  /**
   * @see javax.swing.JTabbedPane#getComponentAt(int)
   */
  public Component getComponentAt(int iIndex)
  {
    if( !useSingleTab && internalTab.getTabCount()<1 )
    {
      // bypass internal tab.
      if( iIndex == 0 )
      {
        return movedPanel;
      }
      else
      {
        throw new IndexOutOfBoundsException("No such index: " + iIndex);
      }
    }
    return internalTab.getComponentAt(iIndex);
  }

  /**
   * @see javax.swing.JTabbedPane#setSelectedIndex(int)
   */
	public void setSelectedIndex(final int iIndex)
	{
    // The update is applied on the event dispatch thread. Called from another thread, it runs
    // later, so getSelectedIndex right after the call may still return the old value, and an
    // IndexOutOfBoundsException is thrown on the event thread, not to the caller.
    Runnable run = new Runnable() {
			public void run() {
			    if( !useSingleTab && internalTab.getTabCount()<1 )
			    {
			      // bypass internal tab.
			      if( !( (iIndex == -1)
			             ||
			             ( (iIndex == 0)&&(movedPanel != null) )
			           )
			        )
			        throw new IndexOutOfBoundsException("No such index: " + iIndex);

			      iSelectedIndex = iIndex;
			    }
			    else
			    {
			      internalTab.setSelectedIndex(iIndex);
			    }
			}
    };
   	if (SwingUtilities.isEventDispatchThread()){
   		run.run();
   	}else{
   		SwingUtilities.invokeLater(run);
   	}	  
	}

  /**
   * @see javax.swing.JTabbedPane#getSelectedIndex()
   */
  public int getSelectedIndex()
  {
    if( !useSingleTab && internalTab.getTabCount()<1 )
    {
      // bypass internal tab.
      return (movedPage != null) ? iSelectedIndex : -1;
    }
    return internalTab.getSelectedIndex();
  }

  /**
   * @see javax.swing.JTabbedPane#indexOfTab(java.lang.String)
   */
  public int indexOfTab(String sTitle)
  {
    if( !useSingleTab && internalTab.getTabCount()<1 )
    {
      // bypass internal tab.
      return ( (movedPage != null) && movedPage.title.equals(sTitle) ) ? 0 : -1;
    }
    return internalTab.indexOfTab(sTitle);
  }

  /**
   * @see javax.swing.JTabbedPane#getSelectedComponent()
   */
  public Component getSelectedComponent()
  {
    if( !useSingleTab && internalTab.getTabCount()<1 )
    {
      // bypass internal tab.
      return ( (movedPanel != null) && (iSelectedIndex == 0) ) ? movedPanel : null;
    }
    return internalTab.getSelectedComponent();
  }

  /**
   * @see javax.swing.JTabbedPane#setSelectedComponent(java.awt.Component)
   */
  public void setSelectedComponent(Component component)
  {
    if( !useSingleTab && internalTab.getTabCount()<1 )
    {
      // bypass internal tab.
      if( (movedPanel != null) && movedPanel.equals(component) )
      {
        iSelectedIndex = 0;
      }
      else
      {
        throw new IllegalArgumentException("component not found in tabbed pane");
      }
    }
    else
    {
      internalTab.setSelectedComponent(component);
    }
  }

  /**
   * @see javax.swing.JTabbedPane#indexOfComponent(java.awt.Component)
   */
  public int indexOfComponent(Component component)
  {
      if( !useSingleTab && internalTab.getTabCount()<1 )
      {
        // bypass internal tab.
        return (
                 ( (movedPanel != null) && movedPanel.equals(component) )
                 ||
                 ( (movedPanel == null) && (movedPanel == component) )
               )
               ? 0 : -1;
      }
      return internalTab.indexOfComponent(component);
  }

  /**
   * @see javax.swing.JTabbedPane#setTitleAt(int, java.lang.String)
   */
  public void setTitleAt(int iIndex, String sTitle)
  {
    if( !useSingleTab && internalTab.getTabCount()<1 )
    {
      // bypass internal tab.
      if( (movedPage != null) && (iIndex == 0) )
      {
        movedPage.title = sTitle;
      }
      else
        throw new IndexOutOfBoundsException("No such index: " + iIndex);
    }
    else
    {
      internalTab.setTitleAt(iIndex, sTitle);
    }
  }

  /**
   * @see javax.swing.JTabbedPane#getTitleAt(int)
   */
  public String getTitleAt(int iIndex)
  {
      if( !useSingleTab && internalTab.getTabCount()<1 )
      {
        // bypass internal tab.
        if( (movedPage != null) && (iIndex == 0) )
        {
          return movedPage.title;
        }
        else
        {
          throw new IndexOutOfBoundsException("No such index: " + iIndex);
        }
      }
      else
      {
        return internalTab.getTitleAt(iIndex);
      }
  }

  /**
   * @see javax.swing.JTabbedPane#setTabPlacement(int)
   */
  public void setTabPlacement(int iTabPlacement)
  {
    internalTab.setTabPlacement(iTabPlacement);
  }

  /**
  * Sets the tab placement for this tabbedpane. Possible values are:
  * {@code TabPlacement.TOP},
  * {@code TabPlacement.LEFT},
  * {@code TabPlacement.BOTTOM},
  * {@code TabPlacement.RIGHT},
  * {@code TabPlacement.LEADING}, and
  * {@code TabPlacement.TRAILING}.
  */
  public void setTabPlacement(TabPlacement tabPlacement)
  {
    // LEADING and TRAILING are resolved against this panel's orientation at call time. A later
    // orientation change does not move the tabs again.
    ComponentOrientation co = getComponentOrientation();

    if( tabPlacement == TabPlacement.LEADING )
    {
      if( co.isLeftToRight() )
        setTabPlacement(SwingConstants.LEFT);
      else
        setTabPlacement(SwingConstants.RIGHT);
    }
    else if( tabPlacement == TabPlacement.TRAILING )
    {
      if( co.isLeftToRight() )
        setTabPlacement(SwingConstants.RIGHT);
      else
        setTabPlacement(SwingConstants.LEFT);
    }
    else if( tabPlacement != null )
    {
      // TOP, LEFT, BOTTOM and RIGHT map directly to their SwingConstants value.
      setTabPlacement(tabPlacement.val);
    }
    else
    {
      throw new IllegalArgumentException("Cannot invoke this method with null");
    }

  }

  /**
   * @see javax.swing.JTabbedPane#setTabLayoutPolicy(int)
   */
  public void setTabLayoutPolicy(int tabLayoutPolicy)
  {
    internalTab.setTabLayoutPolicy(tabLayoutPolicy);
  }

  /**
   * @see javax.swing.JTabbedPane#setTabLayoutPolicy(int)
   */
  public void setTabLayoutPolicy(TabLayoutPolicy tabLayoutPolicy)
  {
    if( tabLayoutPolicy != null )
    {
      internalTab.setTabLayoutPolicy(tabLayoutPolicy.val);
    }
    else
    {
      throw new IllegalArgumentException("Cannot invoke this method with null");
    }
  }

  /**
   * Hook for add viewer to container's listener.
   */
  private void createChangeListener(JTabbedPane tabbedPane)
  {
    // The listener is attached to the tabbed pane, not to this panel, so it sees each tab's
    // component being added and removed.
    tabbedPane.addContainerListener(
      new ContainerAdapter()
      {
        public void componentAdded(ContainerEvent e)
        {
          fixStructure();
        }

        public void componentRemoved(ContainerEvent e)
        {
          fixStructure();
        }
      }
    );
  }

  /**
   * Correct visible internal tab piane
   */
  private void fixShowing()
  {
    // Tab orientation is copied from this panel only when tabs are at the bottom. Other placements
    // keep whatever orientation the tabbed pane already has.
    if( (internalTab.getTabPlacement()==SwingConstants.BOTTOM) )
    {
      // Set correct tab order
      internalTab.applyComponentOrientation(getComponentOrientation());
    }

    // A moved page that was hidden is made visible again, but only while the tabbed pane has no
    // tabs, that is, while it is shown alone.
    if( (movedPanel != null) && !movedPanel.isVisible() )
    {
      // if one mode update fix visible tab.
      if( internalTab.getTabCount() == 0 )
      {
        movedPanel.setVisible(true);
      }
    }
  }

  /**
   * Correct change structure internal tab piane
   */
  private void fixStructure()
  {
    try
    {
      LayoutManager man = getLayout();

      // The guard stops re-entry: removeTabAt and insertTab below fire the same container events
      // that call this method. In BorderLayout mode it does nothing.
      if( !(man instanceof CardLayout) || fixingStructure )
        return;

      fixingStructure = true;

      // This is the logical page count. Example: 1 tab inside plus a moved page gives 2, so the
      // moved page goes back into the tabs.
      int size = internalTab.getTabCount();
      if( movedPanel != null )
      {
        size++;
      }

      // When the count is 0 with no moved page, getComponentAt(0) throws. This path runs only when
      // at least one tab is left.
      if( size <= 1 )
      {
        if( movedPanel == null )
        {
          movedPanel = internalTab.getComponentAt(0);
          movedPage = new Page();
          movedPage.title = internalTab.getTitleAt(0);
          movedPage.icon = internalTab.getIconAt(0);
          // The page is read from the tab before removeTabAt, because removing the tab takes its
          // title, icon and component away.
          internalTab.removeTabAt(0);

          alternative.add(movedPanel, BorderLayout.CENTER);

          // set non imaged panel .
          ((CardLayout)man).last(this);
        }
      }
      else if( movedPanel != null )
      {
        alternative.remove(movedPanel);

        // The moved page is always put back at index 0 and selected, whatever its position or
        // selection was before it moved out.
        internalTab.insertTab(movedPage.title, movedPage.icon, movedPanel, null, 0);
        internalTab.setSelectedIndex(0);

        movedPanel = null;
        movedPage = null;

        // set imaged panel .
        ((CardLayout)man).first(this);
      }
    }
    finally
    {
      // The flag is reset even if the move throws, so later structure changes are still handled.
      fixingStructure = false;
    }

  }

  /**
   * Save page info
   */
  private static class Page
  {
    /** Generated serialVersionUID */
    private static final long serialVersionUID = -1157653890142843811L;

    // Title of page
    String title;

    // Icon of page
    Icon icon;

    /**
     * Default constructor
     */
    Page()
    {
    }
  }

  /**
   * Chain spec class for JTabbedPane.WRAP_TAB_LAYOUT and JTabbedPane.SCROLL_TAB_LAYOUT.<br>
   * Layout for scrolling display tab in window - if it not fit on size.<br>
   * If win layout - all tabs are in one row and if scoroll - with scroll arrows.<br>
   */
  public static enum TabLayoutPolicy
  {
    /**
     * Each constant keeps the JTabbedPane int it stands for, which setTabLayoutPolicy passes
     * through.
     */
    WRAP(JTabbedPane.WRAP_TAB_LAYOUT),
    SCROLL(JTabbedPane.SCROLL_TAB_LAYOUT);

    private final int val;

    /**
     * @param layout JTabbedPane.SCROLL_TAB_LAYOUT or JTabbedPane.WRAP_TAB_LAYOUT.
     */
    private TabLayoutPolicy(int layout)
    {
      val = layout;
    }
  }

  /**
   * Chain spec class for JTabbedPane.TOP etc.<br>
   * Tab placement on this.component - to top, bottom, left, or right.<br>
   * Chain support: SwingConstants.LEADING, SwingConstants.TRAILING
   */
  public static enum TabPlacement
  {
    TOP(SwingConstants.TOP),
    LEFT(SwingConstants.LEFT),
    BOTTOM(SwingConstants.BOTTOM),
    RIGHT(SwingConstants.RIGHT),
    LEADING(SwingConstants.LEADING),
    TRAILING(SwingConstants.TRAILING);
    
    private final int val;
    
    /**
     * @param layout JTabbedPane.TOP, LEFT, BOTTOM, RIGHT, LEADING, TRAILING.
     */
    private TabPlacement(int layout)
    {
      val = layout;
    }
    
    /**
     * @param val tab placement number
     * @return TabPlacement or null if val is invalid.
     */
    public static TabPlacement get(int val)
    {
      // This is a linear search over six values. An unknown int gives null, not an exception.
      TabPlacement values[] = values();
      for( int i = 0; i < values.length; ++i )
      {
        if( values[i].val == val )
        {
          return values[i];
        }  
      }
      return null;
    }
    
  }

}
