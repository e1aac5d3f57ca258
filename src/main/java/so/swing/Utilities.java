/*
 * Static helpers for placing components on multi-screen setups: finding the screen a component
 * mostly covers, centring a component on a screen, and finding the window that holds a component.
 * A point test and an orientation check round them out.
 */
package so.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JOptionPane;

/** Some utility methods.
 */
public class Utilities {

  private Utilities() { }

  /**
   * Unlike Rectangle.contains, both far edges are inclusive: for a 10 by 10 rectangle at 0,0 the
   * point 10,10 counts as inside.
   */
  public static boolean contains(Rectangle rect, Point point) {
    return
      (rect.x <= point.x) && (point.x <= (rect.x + rect.width)) &&
      (rect.y <= point.y) && (point.y <= (rect.y + rect.height));
  }

  /** Returns bounds of the screen with maximal area intersection with the Component bounds
   *
   */
  public static Rectangle getScreenBounds(Component comp) {
    GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
    env.getDefaultScreenDevice();
    GraphicsDevice[] devices = env.getScreenDevices();
    GraphicsConfiguration conf = comp.getGraphicsConfiguration();
    Rectangle rect = new Rectangle(0,0);
    GraphicsConfiguration foundConf = null;
    Rectangle bounds = new Rectangle(0,0);
    // Walks from comp up its parents and stops at the first level whose bounds overlap any screen;
    // the screen with the largest overlap wins and its full bounds are returned, not the overlap.
    Component c = comp;
    while(foundConf == null && c != null) {
      c.getBounds(bounds);
      if(!(c instanceof Window)) {
        // Non-window bounds are relative to the parent, so they are moved to screen coordinates;
        // c must be showing or getLocationOnScreen throws.
        Point locOnScreen = c.getLocationOnScreen();
        bounds.x = locOnScreen.x;
        bounds.y = locOnScreen.y;
      }
      for(int i = 0; i <devices.length; i++) {
        conf = devices[i].getDefaultConfiguration();
        Rectangle confBounds = conf.getBounds();
        Rectangle inters = confBounds.intersection(bounds);
        if(inters.width <= 0 || inters.height <= 0) {
          continue;
        }
        if(rect.width*rect.height < inters.width*inters.height) {
          rect = inters;
          foundConf = conf;
        }
      }
      c = c.getParent();
    }
    // With no overlap at any level the default toolkit's screen size at 0,0 is used.
    if(foundConf == null) {
      rect.x = 0;
      rect.y = 0;
      rect.width = Toolkit.getDefaultToolkit().getScreenSize().width;
      rect.height = Toolkit.getDefaultToolkit().getScreenSize().height;
    }
    else rect = foundConf.getBounds();
    return rect;
  }

  public static Window getRealParent(Component comp) {
    // Starts at the parent, so a Window passed in is not returned itself; the result is null if no
    // ancestor is a Window.
    Container parent = comp.getParent();
    while(parent != null) {
      if(parent instanceof Window) return (Window)parent;
      parent = parent.getParent();
    }
    return null;
  }

  public static Window getWindowForComponent(Component component)
      throws HeadlessException {
    // A null component uses JOptionPane's shared root frame.
    if(component == null) {
      return JOptionPane.getRootFrame();
    }
    //choose the parameter component as the parent as the default
    if(component instanceof Frame || component instanceof Dialog) {
      return (Window)component;
    }
    //search the tree for the next higher frame or dialog
    return getRealParent(component);
  }

  public static boolean isLeftToRight(Component c) {
    return c.getComponentOrientation().isLeftToRight();
  }

  /** Centers the component on the first Screen it intersects
   *
   */
  public static void centerComponentToScreen(Component comp) {
    GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice[] devices = env.getScreenDevices();
    GraphicsConfiguration conf = comp.getGraphicsConfiguration();
    Rectangle bounds = comp.getBounds();
    int x = 0;
    int y = 0;
    // Only the first screen that overlaps the component is used; with no overlap the component
    // moves to 0,0.
    for(int i = 0; i <devices.length; i++) {
      conf = devices[i].getDefaultConfiguration();
      Rectangle screenBounds = conf.getBounds();
      Rectangle inters = screenBounds.intersection(bounds);
      if(inters.width <= 0 || inters.height <= 0) {
        continue;
      }
      // If the overlap covers the full width, centre on that screen: a 400 by 300 component on a
      // 1920 by 1080 screen at x 1920 goes to 2680, 390.
      if(inters.width >= bounds.width) {
        x = screenBounds.x + (screenBounds.width - bounds.width)/2;
        y = screenBounds.y + (screenBounds.height - bounds.height)/2;
      }
      else {
        // Otherwise centre on the default toolkit's screen size.
        x =  (Toolkit.getDefaultToolkit().getScreenSize().width -  bounds.width)/2;
        y = (Toolkit.getDefaultToolkit().getScreenSize().height -  bounds.height)/2;
      }
      break;
    }
    comp.setLocation(new Point(x,y));
  }

}
