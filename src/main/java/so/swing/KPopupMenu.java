/*
 * A popup menu that keeps its own items within the screen height by moving overflow items into a
 * nested "Continue" submenu, whose popup can overflow again in turn. The add, remove, count and
 * getComponent overrides show callers one flat list that spans this menu and its continue chain. A
 * blocking counter switches them back to plain Container behaviour during internal moves, painting
 * and layout. Each of these operations locks the root of the parentPopup chain. show keeps the
 * popup on screen and records it in a static weak collection that can be queried per window.
 */
package so.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ContainerEvent;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.plaf.basic.DefaultMenuLayout;

import so.swing.scale.ComponentAdoption;
import so.swing.scale.ScaleLeaf;
import so.swing.scale.ScaleManager;
import so.util.DebugOutput;
import so.util.WeakCollection;

/**
 * 弹出菜单.
 */
public class KPopupMenu extends JPopupMenu implements ScaleLeaf {

  private static final long serialVersionUID = -1484283271329783018L;

  /**
   * Gap in pixels kept between the top of the screen and the popup's top in show.
   */
  private static int UPPER_PAD = 5;

  /**
   * Pixels taken off the bottom of the screen height, both in show and in computeMaxVisibleItems.
   */
  private static int DOWN_PAD = 24;

  /**
   * Overflow submenu; when not null, its entry is the last raw child of this menu.
   */
  private transient JMenu continueMenu = null;
  
  /**
   * Nesting counter; while it is nonzero, the overridden container methods act on raw children
   * only. block and unblock always come in try/finally pairs.
   */
  transient int blocking = 0;

  /**
   * Set on a continue menu's popup to the menu that owns it, forming the chain that
   * getRootPopupMenu climbs.
   */
  transient KPopupMenu parentPopup = null;
  
  /**
   * Percentage scale, where 100 means unscaled; read from the root when a continue menu is created
   * or sized.
   */
  private transient int currentScale = 100;

  /**
   * 构造函数.
   * 
   */
  public KPopupMenu() {
    super();
    // The proxied layout runs blocked, so it measures raw children, including the Continue entry.
    setLayout(createKPopupMenuLayout(this, BoxLayout.Y_AXIS));
  }

  /**
   * 构造函数.
   * 
   * @param label 标签.
   */
  public KPopupMenu(String label) {
    super(label);
    setLayout(createKPopupMenuLayout(this, BoxLayout.Y_AXIS));
  }

  /**
   * The root serves as the shared lock, so a menu and all its continue menus are serialized
   * together.
   */
  private KPopupMenu getRootPopupMenu() {
    if (parentPopup == null) return this;
    else
      return parentPopup.getRootPopupMenu();
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.JPopupMenu#show(java.awt.Component, int, int)
   */
  public void show(Component invoker, int x, int y) {
    synchronized (getRootPopupMenu()) {
      if (invoker == null)
        return;
      if (ComponentAdoption.getFather(this) == null)
        ScaleManager.adoptAndScale(invoker, this);
      // Refreshes the UI of visible raw children before showing.
      updateAllMenuItemsUI();
      super.show(invoker, x, y);
      // Moves items between this menu and its continue menu if the capacity changed; pack then
      // sizes to the result, and the width and height read below come from it.
      initPopup();
      pack();
      int old_x = x, old_y = y;
      int invoker_x = invoker.getLocationOnScreen().x;
      int invoker_y = invoker.getLocationOnScreen().y;
      // x and y are relative to the invoker; adding invoker_x or invoker_y gives screen
      // coordinates.
      Rectangle screenBounds = Utilities.getScreenBounds(invoker);
      int screen_x = screenBounds.x;
      int screen_y = screenBounds.y;
      int screen_height = screenBounds.height - DOWN_PAD;
      int screen_width = screenBounds.width;
      int my_h = getHeight();
      int my_w = getWidth();
      // Example: screen at 0 with width 1920, invoker at 1800, width 200, x 10: 10+200+1800=2010
      // exceeds 1920, so x becomes 1920-200-1800=-80 and the right edge lands on 1920.
      if (x + my_w + invoker_x > screen_x + screen_width) {
        x = screen_x + screen_width - my_w - invoker_x;
      }
      if (x + invoker_x < screen_x) {
        x = screen_x - invoker_x;
      }
      // If the popup fits neither below the invoker's top nor above it, it goes beside the invoker
      // at 26/27 of its width, or to its left when that would cross the right edge.
      if (invoker_y + my_h > screen_y + screen_height && invoker_y - my_h < screen_y + UPPER_PAD) {
        x = invoker.getWidth() * 26 / 27;
        if (x + my_w + invoker_x > screen_x + screen_width)
          x = -my_w;
      }
      // The bottom is pulled up first; the top check then wins when both apply.
      if (y + invoker_y + my_h > screen_y + screen_height) {
        y = screen_y + screen_height - my_h - invoker_y;
      }
      if (y + invoker_y < screen_y + UPPER_PAD) {
        y = screen_y + UPPER_PAD - invoker_y;
      }
      if (Util.logLevel >= 20)
        DebugOutput.print("KPopup menu shown: x=" + x + " y=" + y);
      // Only a moved popup is hidden and shown again at the corrected place.
      if (old_x != x || old_y != y) {
        this.setVisible(false);
        super.show(invoker, x, y);
      }
      // setVisible(false) takes the popup out of this collection again.
      shownPopups.add(this);
    }
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.JComponent#setLocation(int, int)
   */
  public void setLocation(int x, int y) {
    if (Util.logLevel >= 20)
      DebugOutput.print("KPopup menu moved: x=" + x + " y=" + y);
    super.setLocation(x, y);

  }

  /**
   * The new popup is linked back by parentPopup and, unless the root scale is 100, scaled to match
   * it.
   */
  private void createContinueMenu() {
    continueMenu = new KMenu("Continue");
    ((KPopupMenu)continueMenu.getPopupMenu()).parentPopup = this;
    if (getRootPopupMenu().currentScale != 100) {
      ScaleManager.scale(continueMenu, getRootPopupMenu().currentScale);
    }
  }

  /**
   * Raw child count minus the Continue entry; super.countComponents avoids the flattened count.
   */
  private int getVisibleComponentCount() {
    int cnt = super.countComponents();
    if (continueMenu != null)
      cnt--;
    return cnt;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.Container#addImpl(java.awt.Component, java.lang.Object, int)
   */
  protected void addImpl(Component comp, Object constraints, int index) {
    // Blocked calls do a plain add. Otherwise, an append (index -1) or an index at or past this
    // menu's own items goes to the continue menu, shifted: with 5 own items, index 7 becomes 2.
    // Only the root adopts the component and dispatches the add event. correctMenuUp then pushes
    // any overflow down.
    synchronized (getRootPopupMenu()) {
      if (isBlocked()) {
        if (comp != null)
          super.addImpl(comp, constraints, index);
        return;
      }
      if (continueMenu != null && (index < 0 || index >= getVisibleComponentCount())) {
        continueMenu.add(comp, index >= 0 ? index - getVisibleComponentCount() : index);
        continueMenu.getPopupMenu().pack();
        if (getRootPopupMenu() == this) {
          ComponentAdoption.adopt(getRootPopupMenu(), comp);
          ContainerEvent e = new ContainerEvent(this, ContainerEvent.COMPONENT_ADDED, comp);
          processContainerEvent(e);
        }
      } else {
        // Blocking makes any overridden container call made during the raw add see raw children.
        block();
        try {
          if (comp != null)
            super.addImpl(comp, constraints, index);
        } finally {
          unblock();
        }

      }
      correctMenuUp();
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.Container#remove(int)
   */
  public void remove(int index) {
    // The flat index is mapped the same way as in addImpl: with 5 own items, index 6 removes item
    // 1 of the continue popup. An emptied continue menu is dropped, and correctMenuDown pulls
    // items back up to fill the freed space.
    synchronized (getRootPopupMenu()) {
      if (isBlocked()) {
        super.remove(index);
        return;
      }
      if (continueMenu != null && index >= getVisibleComponentCount()) {
        Component comp =
            continueMenu.getPopupMenu().getComponent(index - getVisibleComponentCount());
        continueMenu.getPopupMenu().remove(index - getVisibleComponentCount());
        checkContinueMenu();
        if (getRootPopupMenu() == this) {
          ContainerEvent e = new ContainerEvent(this, ContainerEvent.COMPONENT_REMOVED, comp);
          processContainerEvent(e);
        }
      } else {
        block();
        try {
          super.remove(index);
        } finally {
          unblock();
        }
      }
      correctMenuDown();
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.Container#remove(java.awt.Component)
   */
  public void remove(Component comp) {
    synchronized (getRootPopupMenu()) {
      // With a continue menu, the component is looked up in the flat list and removed by its flat
      // index.
      if (continueMenu == null) {
        super.remove(comp);
        return;
      }
      for (int i = 0; i < getComponentCount(); i++) {
        if (getComponent(i) == comp)
          remove(i);
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.Container#removeAll()
   */
  public void removeAll() {
    // The continue menu is emptied first; super.removeAll then also drops its entry from the raw
    // children.
    synchronized (getRootPopupMenu()) {
      if (continueMenu != null)
        continueMenu.removeAll();
      super.removeAll();
      continueMenu = null;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.Container#countComponents()
   */
  public int countComponents() {
    // AWT's getComponentCount delegates to countComponents, so it sees this flattened count too.
    // Example: 20 raw children (19 items plus Continue) and 8 items in the continue popup give
    // 19+8=27.
    synchronized (getRootPopupMenu()) {
      int count = super.countComponents();
      if (!isBlocked() && continueMenu != null) {
        count--;
        count += continueMenu.getPopupMenu().getComponentCount();
      }
      return count;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.Container#getComponent(int)
   */
  public Component getComponent(int n) {
    // Indices below the own item count read raw children; higher ones read the continue popup. If
    // there is no continue menu, an index past the end gives null.
    synchronized (getRootPopupMenu()) {
      if (isBlocked()) {
        return super.getComponent(n);
      }
      int parentCount = getVisibleComponentCount();
      if (n < parentCount)
        return super.getComponent(n);
      else if (continueMenu != null)
        return continueMenu.getPopupMenu().getComponent(n - parentCount);
      else
        return null;
    }
  }

  /**
   * Built from the flat getComponent, so continue-menu items are included unless the menu is
   * blocked.
   */
  public Component[] getComponents() {
    synchronized (getRootPopupMenu()) {
      if (isBlocked()) {
        return super.getComponents();
      }
      List comp = new ArrayList();
      for (int i = 0; i < getComponentCount(); i++) {
        comp.add(getComponent(i));
      }
      return (Component[])comp.toArray(new Component[comp.size()]);
    }
  }

  /**
   * Moves the last own item, which sits just before the Continue entry, to the top of the continue
   * menu. The entry is created on first overflow, and the continue popup may push items on into
   * its own continue menu. The Error guards the rule that the entry itself never moves.
   */
  private void moveUp() {
    int count = getVisibleComponentCount();
    block();
    try {
      Component mv = getComponent(count - 1);
      remove(count - 1);
      if (continueMenu == null) {
        createContinueMenu();
        super.add(continueMenu);
      }
      if (mv == continueMenu) {
        throw new Error(
            "Error in KPopupMenu! The move component is a continue menu.");
      }
      continueMenu.add(mv, 0);
      ((KPopupMenu)continueMenu.getPopupMenu()).correctMenuUp();
      pack();
    } finally {
      unblock();
    }
  }

  /**
   * Moves the first continue item to index count, just before the Continue entry; the continue
   * popup then refills from its own chain, and an emptied entry is removed.
   */
  private void moveDown() {
    int count = getVisibleComponentCount();
    if (continueMenu == null)
      return;
    block();
    try {
      Component mv = continueMenu.getPopupMenu().getComponent(0);
      continueMenu.getPopupMenu().remove(mv);
      add(mv, count);
      ((KPopupMenu)continueMenu.getPopupMenu()).correctMenuDown();
      checkContinueMenu();
    } finally {
      unblock();
    }
  }

  private void correctMenuUp() {
    // The capacity is computed again after each move, as the first move adds the continue menu.
    while (getVisibleComponentCount() > computeMaxVisibleItems()) {
      moveUp();
    }
  }

  /**
   * The capacity is taken once before the loop, so it includes the continue entry's reserved
   * height.
   */
  private void correctMenuDown() {
    int vis = computeMaxVisibleItems();
    while (getVisibleComponentCount() < vis) {
      moveDown();
    }
  }

  /**
   * Relies on the Continue entry being the last raw child.
   */
  private void checkContinueMenu() {
    if (continueMenu != null && continueMenu.getPopupMenu().getComponentCount() == 0) {
      block();
      try {
        super.remove(super.countComponents() - 1);
      } finally {
        unblock();
      }
      continueMenu = null;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.JComponent#paintChildren(java.awt.Graphics)
   */
  protected void paintChildren(Graphics g) {
    // Painting walks raw children, so the Continue entry is drawn and continue items are not.
    synchronized (getRootPopupMenu()) {
      block();
      try {
        super.paintChildren(g);
      } finally {
        unblock();
      }
    }
  }

  /**
   * Works on raw children only; hidden ones are skipped.
   */
  private void updateAllMenuItemsUI() {
    for (int i = 0; i < super.countComponents(); i++) {
      Component c = super.getComponent(i);
      if (!(c instanceof JComponent) || !c.isVisible())
        continue;
      JComponent m = (JComponent)c;
      m.updateUI();
    }
  }
  
  /**
   * Popups passed through show, held weakly.
   */
  private static WeakCollection shownPopups = new WeakCollection();
  
  /**
   * 获取正在显示的弹出菜单.
   * 
   * @param frame 窗口.
   * @return 弹出菜单.
   */
  public static KPopupMenu[] getShownPopups(Window frame){
    // Keeps each entry still present whose invoker's parent window is the given frame and that is
    // still visible.
    List v = new ArrayList();
    for(int i=0;i<shownPopups.size();i++){
      Object o = shownPopups.get(i);
      if(o!=null){
        KPopupMenu k = (KPopupMenu)o;
        Component inv;
        if((inv=k.getInvoker())!=null
         && KOptionPane.getParentWindow(inv)==frame
         && k.isVisible()){
          v.add(k);
        }
      }
    }
    return (KPopupMenu[])v.toArray(new KPopupMenu[v.size()]);
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.JComponent#setVisible(boolean)
   */
  public void setVisible(boolean vis){
    if(!vis) {
      shownPopups.remove(this);
    }
    super.setVisible(vis);
  }
  
  /**
   * -1 makes the first initPopup always run the correction.
   */
  int lastVis = -1;

  /**
   * Redistribution runs only when the capacity differs from the previous show.
   */
  private void initPopup() {
    int vis = computeMaxVisibleItems();
    if (vis != lastVis) {
      lastVis = vis;
      if (Util.logLevel >= 10) {
        DebugOutput.print("KPopupMenu.initPopup(), vis=" + vis + " lastVis="
            + lastVis);
      }
      correctMenuUp();
      correctMenuDown();
    }
  }

  /**
   * Uses this menu's own entry if present, else the root's, else 21 pixels scaled: at scale 150,
   * 21*150/100 truncates to 31.
   */
  private int getContinueMenuHeight() {
    if (continueMenu != null)
      return getComponentHeight(continueMenu);
    else if (getRootPopupMenu() != this)
      return getRootPopupMenu().getContinueMenuHeight();
    else
      return 21*currentScale/100;
  }

  /**
   * Reads the default toolkit screen size, not the invoker's screen as show does. Example: height
   * 1080 minus 24 gives 1056, minus a 21-pixel continue entry gives 1035; with 20-pixel items, 51
   * fit (1020) and the 52nd would make 1040, so 51 is returned.
   */
  private int computeMaxVisibleItems() {
    int screen_height = (int)Toolkit.getDefaultToolkit().getScreenSize()
        .getHeight() - DOWN_PAD;
    if (continueMenu != null) {
      screen_height -= getContinueMenuHeight();
    }
    int max = 0, total = 0;
    for (; max < getComponentCount(); max++) {
      Component c = getComponent(max);
      int height = getComponentHeight(c);
      if (total + height > screen_height)
        break;
      total += height;
    }
    return max;
  }

  /**
   * Tries preferred, then current, then minimum size, returning the first nonzero height, or 0.
   */
  private int getComponentHeight(Component c) {
    int height = 0;
    Dimension size = c.getPreferredSize();
    if (size != null) {
      height = size.height;
      if (height != 0)
        return height;
    }
    size = c.getSize();
    if (size != null) {
      height = size.height;
      if (height != 0)
        return height;
    }
    size = c.getMinimumSize();
    if (size != null) {
      height = size.height;
      if (height != 0)
        return height;
    }
    return height;
  }

  /**
   * Wraps a DefaultMenuLayout in a dynamic LayoutManager2 proxy; each call takes the root lock and
   * runs blocked, so the layout sees raw children.
   */
  private LayoutManager2 createKPopupMenuLayout(final KPopupMenu menu, int axis) {
    final BoxLayout myLayout;
    final InvocationHandler myHandler;
    myLayout = new DefaultMenuLayout(menu, axis);
    myHandler = new InvocationHandler() {
      public Object invoke(Object proxy, Method method, Object[] args)
          throws Throwable {
        synchronized (menu.getRootPopupMenu()) {
          menu.block();
          try {
            return method.invoke(myLayout, args);
          } finally {
            menu.unblock();
          }
        }
      }
    };
    return (LayoutManager2)Proxy.newProxyInstance(BoxLayout.class
        .getClassLoader(), new Class[] {LayoutManager2.class}, myHandler);
  }

  /**
   * Synchronized on this menu itself, separate from the root lock the callers hold.
   */
  private synchronized void block() {
    blocking++;
  }

  private synchronized void unblock() {
    blocking--;
  }

  /**
   * 判断是否已被锁定.
   * 
   * @return 是否已被锁定.
   */
  public synchronized boolean isBlocked() {
    return blocking != 0;
  }

  /*
   * (non-Javadoc)
   * 
   * @see so.swing.scale.ScaleLeaf#scaleChanged(int)
   */
  public void scaleChanged(int scale) {
    // Passes the scale on to the Continue entry and, recursively, to its popup chain.
    currentScale = scale;
    if (continueMenu != null) {
      ScaleManager.scale(continueMenu, scale);
      ((KPopupMenu)continueMenu.getPopupMenu()).scaleChanged(scale);
    }
  }

}
