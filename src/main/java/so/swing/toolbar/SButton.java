package so.swing.toolbar;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

import so.swing.menu.MenuPCL;

public class SButton extends JButton {
	
	private static final long serialVersionUID = -691077469197337166L;
	
	/**
	 * Action key holding the icon used by the toolbar button, kept apart from Action.SMALL_ICON.
	 */
	public static final String TOOLBAR_ICON = "ToolbarIcon";

   /**
    * Used to determine which values to read from the Action to init
    * from.
    */
   private static final Map PCL2ACTION;

   /**
    * Listener installed on the Action.
    */
   private MenuPCL pcl;

   static
   {
      PCL2ACTION = new HashMap();
      // The Action's "icon" property is mapped to TOOLBAR_ICON for the listener built in initPCL.
      PCL2ACTION.put("icon", TOOLBAR_ICON);
   }


	public SButton() {
		super();
		initPCL();
	}


	public SButton(Icon icon) {
		super(icon);
		initPCL();
	}


	public SButton(String text) {
		super(text);
		initPCL();
	}


	public SButton(Action a) {
		super(a);
		initPCL();
	}


	public SButton(String text, Icon icon) {
		super(text, icon);
		initPCL();
	}
	
	
	private void initPCL() {
		pcl = new MenuPCL(SButton.PCL2ACTION);
		pcl.setAction(getAction());
		addPropertyChangeListener(pcl);
	}

	/**
	 * Hiding or showing the button writes "visible" back into its Action, so other components
	 * sharing that Action follow it.
	 */
	public void show() {
		super.show();
		updateAction("visible", Boolean.TRUE);
	}


	public void hide() {
		super.hide();
		updateAction("visible", Boolean.FALSE);
	}


   public void setAction(Action a)
   {
      super.setAction(a);

	  // super.setAction runs during JButton construction, before initPCL has created pcl, so the
	  // null check is needed.
	  if (pcl != null) {
		  pcl.setAction(a);
	  }
   }

   protected void configurePropertiesFromAction(Action a)
   {
      super.configurePropertiesFromAction(a);

	  // Only a Boolean "visible" value applies; any other value or no value leaves visibility as
	  // it is.
	  Object value = a.getValue("visible");
	  if (value instanceof Boolean) {
		  setVisible((Boolean) value);
	  }
	  value = a.getValue(TOOLBAR_ICON);
	  if (value instanceof Icon) {
		  setIcon((Icon) value);
	  }
   }

   private boolean convertToBoolean(Object val, boolean defValue) {
	   boolean rval = defValue;
	   if (val instanceof Boolean) {
		   rval = ((Boolean)val).booleanValue();
	   }
	   return rval;
   }


   protected PropertyChangeListener createActionPropertyChangeListener(Action a)
   {
		PropertyChangeListener pcl = super.createActionPropertyChangeListener(a);
		return new ActionPCLImpl(pcl);
	}


	public void setActionCommand(String actionCommand) {
		Object oldValue = getActionCommand();
		super.setActionCommand(actionCommand);
		firePropertyChange("so.setaction", oldValue, actionCommand);
	}


	private void updateAction(String actKey, Object value) {
		Action act = getAction();
		if (act != null) {
			act.putValue(actKey, value);
		}
	}


	/**
    * Used to set ToolBarButton specific properties from an Action.
    */
   private class ActionPCLImpl implements PropertyChangeListener
   {
      private final PropertyChangeListener pcl;

      public ActionPCLImpl(PropertyChangeListener pcl)
      {
		 this.pcl = pcl;
	  }

      /**
       * Visibility and the toolbar icon are handled here; SMALL_ICON changes are dropped and all
       * other properties go to the standard listener.
       */
      public void propertyChange(PropertyChangeEvent evt)
      {
		 String propertyName = evt.getPropertyName();
		 if ("visible".equals(propertyName)) {
			 // A missing or non-Boolean "visible" value makes the button visible.
			 setVisible(convertToBoolean(evt.getNewValue(),true));
		 } else if (TOOLBAR_ICON.equals(propertyName)) {
			 setIcon((Icon)evt.getNewValue());			 
		 } else if (!Action.SMALL_ICON.equals(propertyName)) {
		// SMALL_ICON is never changed via update from an Action
			 pcl.propertyChange(evt);
		 }
	  }
   }
}
