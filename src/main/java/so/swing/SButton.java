/*
 * Extends JButton so that an icon set can be loaded by base name from image resources, and so that
 * an Action can drive it through the extra keys "visible", "sbtn.name" and "sbtn.type". Those keys
 * are read when the action is attached and again whenever the action fires a change for them, and
 * show and hide write "visible" back to the action. Tooltip text passes through the "Desktop"
 * message lookup.
 */
package so.swing;

import java.awt.Dimension;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

import so.i18n.IntlObj;

public class SButton extends JButton {
  private static final long serialVersionUID = 4054961272555116743L;

  public enum Type {ROLLOVER_TYPE, TOOLBAR_TYPE, ROLLOVER_TOOLBAR_TYPE};

  public SButton() {
    super();
  }

  public SButton(Icon icon) {
    super(icon);
  }

  public SButton(String text) {
    super(text);
  }

  public SButton(Action action) {
    super(action);
  }

  public SButton(String text, Icon icon) {
    super(text, icon);
  }

  /**
   * Loads icons for name in the given style; a null type sets only the normal icon and the
   * tooltip.
   */
  public SButton(String name, String tipText, Type type) {
    super();
    init(name, tipText, type);
    setEnabled(true);
  }

  /**
   * Builds a resource path such as img/Btn_Save_Normal.gif for name Save and type _Normal.
   */
  private ImageIcon createIcon(String name, String type) {
    StringBuilder sb = new StringBuilder();
    sb.append("img/Btn_").append(name);
    if (type != null) sb.append(type);
    sb.append(".gif");
    return IconResourcer.getIcon(sb.toString());
  }

  private void init(String name, String tipText, Type type) {
    ImageIcon icon = createIcon(name, "_Normal");
    // Toolbar styles scale the normal icon to a Util.ICON_SIZE_BUTTON square, 24 by 24 by default.
    if (type == Type.TOOLBAR_TYPE ||  type == Type.ROLLOVER_TOOLBAR_TYPE) {
      icon = new ImageIcon(icon.getImage().getScaledInstance(
                                   Util.ICON_SIZE_BUTTON,
                                   Util.ICON_SIZE_BUTTON,
                                   Image.SCALE_DEFAULT));
    }
    this.setIcon(icon);
    if (type == Type.ROLLOVER_TYPE || type == Type.ROLLOVER_TOOLBAR_TYPE) {
      this.setPressedIcon(createIcon(name, "_Pressed"));
      this.setRolloverIcon(createIcon(name, "_Rollover"));
      this.setDisabledIcon(createIcon(name, "_Disabled"));
      this.setRolloverEnabled(true);
      // Sized two pixels larger than the icon each way, e.g. 26 by 26 for a 24-pixel icon.
      this.setPreferredSize(new Dimension(icon.getIconWidth() + 2, icon.getIconHeight() + 2));
      this.setSize(icon.getIconWidth() + 2, icon.getIconHeight() + 2);
    }
    this.setToolTipText(lng(tipText));
    this.setRolloverEnabled(true);
    this.setBorderPainted(false);
    this.setOpaque(false);
  }

  /**
   * After the standard action setup, a Boolean "visible" value sets visibility and a String
   * "sbtn.name" reloads the icons.
   */
  protected void configurePropertiesFromAction(Action action) {
    super.configurePropertiesFromAction(action);
    Object value = action.getValue("visible");
    if (value instanceof Boolean) {
      this.setVisible(((Boolean)value).booleanValue());
    }
    value = action.getValue("sbtn.name");
    if (value instanceof String) {
      configButton(action, (String)value);
    }
  }

  /**
   * Tooltip text is the action's LONG_DESCRIPTION when it is a String, otherwise the icon base
   * name; a "sbtn.type" that is not a Type means no style.
   */
  private void configButton(Action action, String name) {
    Type type = null;
    Object value = action.getValue("sbtn.type");
    if (value instanceof Type) {
      type = (Type)value;
    }
    setName(null);
    value = action.getValue(Action.LONG_DESCRIPTION);
    String tipText = name;
    if (value instanceof String) {
      tipText = (String)value;
    }
    init(name, tipText, type);
  }

  /**
   * Records the new visibility in the action so other listeners on the same action see it.
   */
  public void show() {
    super.show();
    this.updateAction("visible", Boolean.TRUE);
  }

  public void hide() {
    super.hide();
    this.updateAction("visible", Boolean.FALSE);
  }

  private void updateAction(String actKey, Object value) {
    Action act = getAction();
    if (act != null) {
      act.putValue(actKey, value);
    }
  }

  private boolean convertToBoolean(Object val, boolean defValue) {
    boolean rval = defValue;
    if (val instanceof Boolean) {
      rval = ((Boolean)val).booleanValue();
    }
    return rval;
  }

  protected PropertyChangeListener createActionPropertyChangeListener(Action action) {
    PropertyChangeListener pcl = super.createActionPropertyChangeListener(action);
    return new ActionPCLImpl(pcl);
  }

  private class ActionPCLImpl implements PropertyChangeListener {

    private final PropertyChangeListener pcl;

    public ActionPCLImpl(PropertyChangeListener pcl) {
      this.pcl = pcl;
    }

    /**
     * A non-Boolean "visible" value counts as true; a change to either sbtn key reloads the icons
     * from the current "sbtn.name"; every other property goes to the standard Swing listener.
     */
    public void propertyChange(PropertyChangeEvent evt) {
      String propertyName = evt.getPropertyName();
      if ("visible".equals(propertyName)) {
        SButton.this.setVisible(convertToBoolean(
                evt.getNewValue(),
                true));
      }
      else if ("sbtn.name".equals(propertyName) || "sbtn.type".equals(propertyName)) {
        Action action = SButton.this.getAction();
        Object value = action.getValue("sbtn.name");
        if (value instanceof String) {
          SButton.this.configButton(action, (String)value);
        }
      }
      else pcl.propertyChange(evt);
    }
  }

  public static String lng(String s) {
    return IntlObj.createMessage("Desktop", s);
  }


}
