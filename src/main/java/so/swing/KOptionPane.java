/*
 * Shows modal input, message, confirm and option dialogs through a wrapped JOptionPane whose
 * buttons are this class's own KButtons, so actionPerformed can turn a click into a
 * YES/NO/CANCEL/OK/SEARCH constant or into an option index. The public static entry points move
 * onto the event dispatch thread with invokeAndWait when needed. A private showInputDialog or
 * showOptionDialog then builds the dialog, positions it, hides the visible modal dialogs of the
 * same owner window, and blocks in show(). Two weak maps shared by all instances record which
 * dialogs had their native peer hidden and which dialogs this class opened. A close listener on
 * each shown dialog reveals the owner's next hidden modal dialog, so only the newest dialog is on
 * screen. The top-level frame, mouse pointer moving, decoration style and localized button labels
 * are static and process-wide.
 */
package so.swing;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.peer.ComponentPeer;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.plaf.OptionPaneUI;
import javax.swing.text.JTextComponent;

import so.i18n.IntlObj;
import so.i18n.Translator;
import so.util.DebugOutput;
import so.util.DispatchThreadInvoker;

import sun.awt.AWTAccessor;

/**
 * The KOptionPane is a wrapper around JOptionPane. It offers input, message,
 * confirm and option dialogs and supports customized icons and buttons.
 *
 */
public class KOptionPane implements ActionListener {

	/**
	 * The values match JOptionPane's except SEARCH_CANCEL_OPTION. YES_OPTION, OK_OPTION and
	 * SEARCH_OPTION are all 0, so a caller must know which button set was shown to read a result.
	 */
	public static final int DEFAULT_OPTION        = -1;
	public static final int YES_NO_OPTION         =  0;
	public static final int YES_NO_CANCEL_OPTION  =  1;
	public static final int OK_CANCEL_OPTION      =  2;
	public static final int SEARCH_CANCEL_OPTION  =  1002;
	public static final int YES_OPTION            =  0;
	public static final int NO_OPTION             =  1;
	public static final int CANCEL_OPTION         =  2;
	public static final int OK_OPTION             =  0;
	public static final int SEARCH_OPTION         =  0;
	public static final int CLOSED_OPTION         = -1;
	public static final int ERROR_MESSAGE         =  0;
	public static final int INFORMATION_MESSAGE   =  1;
	public static final int WARNING_MESSAGE       =  2;
	public static final int QUESTION_MESSAGE      =  3;
	public static final int PLAIN_MESSAGE         = -1;

	/**
	 * Read by styleFromMessageType; while false, every dialog gets the PLAIN_DIALOG root pane
	 * style.
	 */
	private static boolean useTypeDependentDecoration = false;
	/**
	 * Fallback component for repaintParent when a dialog has no parent window.
	 */
	private static JFrame topLevelFrame=null;
	/**
	 * Gates moveMouseToDefaultButton; while false, the pointer is left where it is.
	 */
	private static boolean smartMousePointer=false;

	public static void setTopLevelFrame(JFrame value) {
		topLevelFrame=value;
	}
	public static void setSmartMousePointer(boolean value) {
		smartMousePointer=value;
	}
	public static boolean isSmartMousePointer() {
		return smartMousePointer;
	}

	// about text dialog
	public static String showInputDialog(Component parentComponent,Object message) {
		// The title is localized through lng, and the overload below takes the icon from
		// getIcon(QUESTION_MESSAGE).
		return showInputDialog(parentComponent,message,
		                       lng("Input"),QUESTION_MESSAGE);
	}
	public static String showInputDialog(Component parentComponent,Object message,
	                                     String title,int messageType) {
		// With null selection values the pane's input is a text field, so the result is a String,
		// or null when no input was committed.
		return (String)showInputDialog(parentComponent,message,title,messageType,
									   getIcon(messageType),
									   null,null);
	}
	// message dialog
	public static void showMessageDialog(Component parentComponent,Object message) {
		showMessageDialog(parentComponent,message,lng("Message"),INFORMATION_MESSAGE);
	}
	public static void showMessageDialog(Component parentComponent,Object message,
										 String title,int messageType)
	{
		// getIcon returns null for PLAIN_MESSAGE and for unknown types, and then the dialog shows
		// no icon.
		showMessageDialog(parentComponent,message, title, messageType, getIcon(messageType));
	}
	public static void showMessageDialog(Component parentComponent,Object message,
	                                     String title, int messageType, Icon icon)
	{
		// PLAIN_MESSAGE is passed as the option type; its value -1 equals DEFAULT_OPTION, so
		// getOptionObject gives a lone OK button. The returned index is discarded.
		KOptionPane.showOptionDialog(parentComponent,message,title,
									 PLAIN_MESSAGE,
									 messageType,icon,null,null);

	}
	// about confirm dialog
	public static int showConfirmDialog(Component parentComponent,Object message) {
		// Defaults to the Yes/No/Cancel button set with a localized title.
		return showConfirmDialog(parentComponent,message,
		                         lng("Select an Option"),YES_NO_CANCEL_OPTION);
	}
	public static int showConfirmDialog(Component parentComponent,Object message,
	                                    String title,int optionType)
	{
		return showConfirmDialog(parentComponent,message,title,optionType,QUESTION_MESSAGE);
	}
	public static int showConfirmDialog(Component parentComponent,Object message,
	                                    String title,int optionType,int messageType) {
		return showConfirmDialog(parentComponent,message,title,optionType,messageType,
		                         getIcon(messageType));
	}
	public static int showConfirmDialog(Component parentComponent,Object message,
	                                    String title,int optionType,int messageType,Icon icon) {
		// With null options the built-in buttons of optionType are used, and the result is their
		// constant or CLOSED_OPTION.
		return showOptionDialog(parentComponent,message,title,optionType,messageType,
		                        icon,null,null);
	}
	/**
	 * Object.wait throws IllegalMonitorStateException when the calling thread does not own the
	 * lock's monitor, so that exception means "not held". If the monitor is held, wait(1) releases
	 * and reacquires it and the method returns true; an InterruptedException also ends in true.
	 */
	private static boolean isCurrentThreadInMonitorLocked(final Object lock) {
		try {
			// JDK doesn't provide isCurrentThreadInMonitorLocked normal way,
			// so we need to check monitor lock by this way
			lock.wait(1);
		}
		catch(java.lang.InterruptedException ex) {
		}
		catch(java.lang.IllegalMonitorStateException ex) {
			return false;
		}
		return true;
	}
	public static Object showInputDialog(final Component parentComponent,final Object message,
	                                     final String title,final int messageType,
	                                     final Icon icon,final Object[] selectionValues,
	                                     final Object initialSelectionValue)
	{
		// Off the event dispatch thread, the dialog is built and shown on that thread while this
		// thread blocks in invokeAndWait.
		if( !SwingUtilities.isEventDispatchThread() ){
			// getTreeLock returns the one lock shared by all AWT components, so a thread holding
			// it must not wait for the event thread, which takes that lock during layout.
			if( isCurrentThreadInMonitorLocked(new JLabel().getTreeLock()) ){
				throw new Error("Cannot display modal dialog outside the event dispatch thread while owning the tree lock.");
			}
			final KOptionPane kOptionPane=new KOptionPane(message,messageType,YES_NO_OPTION);
			// A one-element array lets the anonymous Runnable hand its result back through a final
			// variable.
			final Object[] result=new Object[1];
			try{
				SwingUtilities.invokeAndWait(new Runnable(){
					public void run() {
						result[0]=KOptionPane.
						          showInputDialog(kOptionPane,
						                          parentComponent, message, title, messageType,
						                          icon, selectionValues,
						                          initialSelectionValue);
					}
				});
			}
			catch(InterruptedException e){
				// An interrupt, or an exception thrown while showing, prints the trace and returns
				// null, the same value a cancelled input gives.
				e.printStackTrace();
				return null;
			}
			catch(InvocationTargetException ite){
				ite.printStackTrace();
				return null;
			}
			return result[0];
		}
		final KOptionPane kOptionPane=new KOptionPane(message,messageType,YES_NO_OPTION);
		return KOptionPane.
		showInputDialog(kOptionPane,
						parentComponent, message, title, messageType,
						icon, selectionValues,
						initialSelectionValue);
	}
	private static Object showInputDialog(KOptionPane kOptionPane,  Component parentComponent, Object message,
	                                      String title, int messageType,
	                                      Icon icon, Object[] selectionValues,
	                                      Object initialSelectionValue) {

		// A null icon keeps the one the constructor took from getIcon(messageType).
		if(icon!=null){
			kOptionPane.jOptionPane.setIcon(icon);
		}

		// Turns the pane into an input pane: a text field when selectionValues is null, otherwise
		// a selector over those values.
		kOptionPane.jOptionPane.setWantsInput(true);
		kOptionPane.jOptionPane.setSelectionValues(selectionValues);
		kOptionPane.jOptionPane.setInitialSelectionValue(initialSelectionValue);

		// The decorated flag is forced on only while createDialog runs, then restored, so later
		// plain JDialogs keep the global default.
		boolean decor=JDialog.isDefaultLookAndFeelDecorated();
		if(!decor){
			JDialog.setDefaultLookAndFeelDecorated(true);
		}
		// createDialog returns a modal dialog sized to the pane, which setDialogLocationRelative
		// needs before it can compute a position.
		kOptionPane.jDialog=kOptionPane.jOptionPane.createDialog(parentComponent,title);
		// The root pane style only has an effect when the look and feel draws its own window
		// decorations.
		if(UIManager.getLookAndFeel().getSupportsWindowDecorations()) {
			kOptionPane.jDialog.getRootPane().setWindowDecorationStyle(styleFromMessageType(messageType));
		}

		if(!decor){
			JDialog.setDefaultLookAndFeelDecorated(false);
		}

		// Moves the dialog only when the parent is visible; otherwise the dialog keeps the
		// location createDialog gave it.
		kOptionPane.setDialogLocationRelative(parentComponent);

		kOptionPane.jOptionPane.selectInitialValue();

		if(Util.logLevel>=10) {
			DebugOutput.print(">+< KOptionPane.showInputDialog - selectionValues="+
			                  selectionValues);
			DebugOutput.print(">+< KOptionPane.showInputDialog - initialSelectionValue="+
			                  initialSelectionValue);
		}
		// The owner window is also the component whose events repaintParent pumps after the dialog
		// closes.
		Window parentWin=getParentWindow(parentComponent);

		// Hides the peers of the owner's visible modal dialogs, so only this new dialog is shown
		// on top.
		if(parentWin!=null) protectAndHideAllModalDialogs(parentWin);

// register dialog discoverer
		hShownDialogs.put(kOptionPane.jDialog, PHANTOM);
		// On close, the listener disposes this dialog and reveals the owner's next hidden modal
		// dialog.
		addClosingUnprotectListener(kOptionPane.jDialog);

		// The pane and dialog take the default locale and its text direction, so right-to-left
		// locales mirror the button order.
		Locale locale=JComponent.getDefaultLocale();
		kOptionPane.jOptionPane.setLocale(locale);
		kOptionPane.
		jOptionPane.applyComponentOrientation(ComponentOrientation.getOrientation(locale));
		kOptionPane.jDialog.setLocale(locale);
		kOptionPane.
		jDialog.applyComponentOrientation(ComponentOrientation.getOrientation(locale));
		kOptionPane.moveMouseToDefaultButton();

		// Blocks until actionPerformed or a window close disposes the modal dialog, while a nested
		// loop keeps dispatching events.
		kOptionPane.jDialog.show();

		// Pumps pending events for up to 250 ms, so the parent is repainted where the dialog
		// covered it.
		repaintParent(parentWin);

		Object value=kOptionPane.jOptionPane.getInputValue();
		if(Util.logLevel>=10) DebugOutput.print(">+< KOptionPane.showInputDialog - value="+value);
		// The input value is committed only by checkInputValue on Yes. Clicking No or closing the
		// window leaves UNINITIALIZED_VALUE, which is returned as null.
		if(value==JOptionPane.UNINITIALIZED_VALUE){
			return null;
		}
		return value;
	}
	/**
	 * Runs a nested event loop on the event dispatch thread for a limited time, using the thread's
	 * non-public getEventQueue and pumpEventsForHierarchy methods through reflection. Off that
	 * thread it does nothing, and any reflection failure prints a trace and returns without
	 * pumping.
	 */
	private static void pumpSomeEvents(Component parent, final long until){
		if(SwingUtilities.isEventDispatchThread()){
			try{
				Thread t=Thread.currentThread();
				Method m;
				m=t.getClass().getDeclaredMethod("getEventQueue");
				m.setAccessible(true);
				final EventQueue eventQueue=(EventQueue)m.invoke(t);

				// The condition type that pumpEventsForHierarchy expects is loaded by name, so a
				// dynamic proxy can implement it.
				Class clazz = ClassLoader.getSystemClassLoader().loadClass("java.awt.Conditional");
				InvocationHandler inv;

				inv = new InvocationHandler(){
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						// The pump loop continues while this returns TRUE. With until = now + 250,
						// it stops after 250 ms or as soon as no event is pending, whichever comes
						// first.
						if(System.currentTimeMillis()<until && eventQueue.peekEvent()!=null){
							return Boolean.TRUE;
						}
						return Boolean.FALSE;
					}
				};

				Object cond = Proxy.newProxyInstance(Proxy.class.getClassLoader(),
				new Class[] {clazz}, inv);

				m=t.getClass().getDeclaredMethod("pumpEventsForHierarchy", clazz, Component.class);
				m.setAccessible(true);
				// Events for components outside the parent's hierarchy may be held back while this
				// nested loop runs.
				m.invoke(t, cond, parent);
			}
			catch(NoSuchMethodException e){
				e.printStackTrace();
			}
			catch(ClassNotFoundException cnf){
				cnf.printStackTrace();
			}
			catch(IllegalAccessException iae){
				iae.printStackTrace();
			}
			catch(InvocationTargetException ite){
				ite.printStackTrace();
			}
		}
	}
	/**
	 * With no parent the topLevelFrame is used; without either the method returns without pumping.
	 */
	private static void repaintParent(Component parentComponent){
		if(parentComponent==null){
			parentComponent=topLevelFrame;
			if(parentComponent==null) return;
		}
		// The 250 ms budget bounds how long the caller is held after the dialog closes.
		pumpSomeEvents(parentComponent,System.currentTimeMillis()+250);
	}
	/**
	* String options whose translation key is Yes, No, OK, Cancel or Search
	* are replaced by the standard localized buttons.
	*/
	public static int showOptionDialog(final Component parentComponent,final Object message,
	                                   final String title,final int optionType,
	                                   final int messageType,final Icon icon,
	                                   final Object[] options,final Object initialValue)
	{
		// Same thread handoff as the input dialog; here failures return CLOSED_OPTION instead of
		// null.
		if( !SwingUtilities.isEventDispatchThread() ){
			if( isCurrentThreadInMonitorLocked(new JLabel().getTreeLock()) ){
				throw new Error("Cannot display modal dialog outside the event dispatch thread while owning the tree lock.");
			}
			// The button set is built from optionType here; the private method replaces it when
			// the caller passes its own options.
			final KOptionPane kOptionPane=new KOptionPane(message,messageType,optionType);
			final int[] result=new int[1];
			try{
				SwingUtilities.invokeAndWait(new Runnable(){
					public void run() {
						result[0]=KOptionPane.
						          showOptionDialog(kOptionPane,
						                           parentComponent, message, title, optionType,
						                           messageType, icon, options,
						                           initialValue);
					}
				});
				// Reached after invokeAndWait returns, so result[0] already holds the value set on
				// the event thread.
				return result[0];
			}
			catch(InterruptedException e){
				e.printStackTrace();
				return JOptionPane.CLOSED_OPTION;
			}
			catch(InvocationTargetException ite){
				ite.printStackTrace();
				return JOptionPane.CLOSED_OPTION;
			}
		}
		final KOptionPane kOptionPane=new KOptionPane(message,messageType,optionType);
		return KOptionPane.
		showOptionDialog(kOptionPane,
						 parentComponent, message, title, optionType,
						 messageType, icon, options,
						 initialValue);
	}
	private static int showOptionDialog(final KOptionPane kOptionPane,final Component parentComponent,
	                                    final Object message,
	                                    final String title, final int optionType,
	                                    final int messageType, final Icon icon,
	                                    final Object[] options, final Object initialValue)
	{
		if(icon!=null) {
			kOptionPane.jOptionPane.setIcon(icon);
		}
		// Caller options are converted so that known strings become the shared KButtons.
		// setOptions clears builtInOptions, so a click stores the button's index.
		if(options!=null){
			Object[] newOptions=kOptionPane.convertOptionObject(options);
			kOptionPane.setOptions(newOptions);
			if(initialValue!=null){
				// The initial value is matched by identity in the caller's array, then taken from
				// the same index in the converted array, because conversion may have replaced the
				// string. Example: options {"Yes","Later"} with initialValue the same "Yes" object
				// make btn_YES the initial button.
				for(int i=0; i<options.length; ++i){
					if(options[i]==initialValue){
						kOptionPane.jOptionPane.setInitialValue(newOptions[i]);
						break;
					}
				}
			}
		}
		else{
			if(initialValue!=null){
				// Without caller options, the given initial value is passed to the pane unchanged
				// over the built-in buttons.
				kOptionPane.jOptionPane.setInitialValue(initialValue);
			}
		}

		boolean decor=JDialog.isDefaultLookAndFeelDecorated();
		if(!decor){
			JDialog.setDefaultLookAndFeelDecorated(true);
		}
		kOptionPane.jDialog=kOptionPane.jOptionPane.createDialog(parentComponent,title);
		if(UIManager.getLookAndFeel().getSupportsWindowDecorations()) {
			kOptionPane.jDialog.getRootPane().setWindowDecorationStyle(styleFromMessageType(messageType));
		}
		if(!decor){
			JDialog.setDefaultLookAndFeelDecorated(false);
		}

		kOptionPane.setDialogLocationRelative(parentComponent);

		kOptionPane.jOptionPane.selectInitialValue();

		Window parentWin=getParentWindow(parentComponent);

		if(parentWin!=null) protectAndHideAllModalDialogs(parentWin);

// register dialog discoverer
		hShownDialogs.put(kOptionPane.jDialog, PHANTOM);
		addClosingUnprotectListener(kOptionPane.jDialog);

		Locale locale=JComponent.getDefaultLocale();
		kOptionPane.jOptionPane.setLocale(locale);
		kOptionPane.
		jOptionPane.applyComponentOrientation(ComponentOrientation.getOrientation(locale));
		kOptionPane.jDialog.setLocale(locale);
		kOptionPane.
		jDialog.applyComponentOrientation(ComponentOrientation.getOrientation(locale));

		// Queued with invokeLater, so the pointer moves only after show() below has started the
		// dialog's event loop.
		kOptionPane.moveMouseToDefaultButton();
		{
			// Puts focus on the first text component, combo box or check box in the message,
			// searched as findMessageComponent describes.
			Runnable run=new Runnable(){
				public void run() {
					if(message!=null) {
						Component comp=findMessageComponent(message);
						if(comp!=null) {
							comp.requestFocus();
						}
					}
				}
			};
                        // (delayed) invoke is needed for some focus component selection
			DispatchThreadInvoker.invokeAfterMillis(run,100);
		}

		kOptionPane.jDialog.show();

		repaintParent(parentWin);

		// A null value is treated as the dialog being closed without a button.
		Object selectedValue=kOptionPane.jOptionPane.getValue();

		if(selectedValue==null){
			return JOptionPane.CLOSED_OPTION;
		}
		// An option that is itself the stored value returns its index. Otherwise an Integer stored
		// by actionPerformed is returned as is. Example: caller options {"Yes","Later"} with Later
		// clicked store 1 and return 1; with built-in Yes/No/Cancel, clicking Cancel returns 2.
		if(options!=null){
			for(int counter=0,maxCounter=options.length;
				counter<maxCounter;counter++)
			{
				if(options[counter]==selectedValue) {
					return counter;
				}
			}
		}
		if(selectedValue instanceof Integer) {
			return ((Integer)selectedValue).intValue();
		}
		// Any other kind of stored value is reported as CLOSED_OPTION.
		return JOptionPane.CLOSED_OPTION;
	}
	/**
	 * Depth-first search for the first input component in a message. Text components and check
	 * boxes are returned themselves, a combo box gives itself or, when editable, its editor
	 * component, and arrays and containers are searched in order. It returns null when nothing
	 * matches; the explicit type checks come before the Container branch, since those components
	 * are Containers too.
	 */
	private static Component findMessageComponent(Object obj){
		if(obj instanceof JTextComponent) {
			return (Component)obj;
		}
		if(obj instanceof JComboBox) {
			JComboBox combo=(JComboBox)obj;
			if(!combo.isEditable())
				return (Component)obj;
			else
				return combo.getEditor().getEditorComponent();
		}
		if(obj instanceof JCheckBox) {
			return (Component)obj;
		}
		if(obj instanceof Object[]){
			Object[] objs=(Object[])obj;
			for(int i=0;i<objs.length;i++){
				Component c=findMessageComponent(objs[i]);
				if(c!=null) return c;
			}
			return null;
		}
		if(obj instanceof Container){
			Container cont=(Container)obj;
			for(int i=0;i<cont.getComponentCount();i++){
				Component c=findMessageComponent(cont.getComponent(i));
				if(c!=null) return c;
			}
			return null;
		}
		return null;
	}

	/**
	 * Public so callers can adjust the pane before it is shown; the static show methods configure
	 * it through this field.
	 */
	public JOptionPane jOptionPane;
	/**
	 * Each instance has its own buttons, so actionPerformed can recognize the clicked one by
	 * identity.
	 */
	private KButton btn_YES=new KButton("Yes");
	private KButton btn_NO=new KButton("No");
	private KButton btn_OK=new KButton("OK");
	private KButton btn_SEARCH=new KButton("Search");
	private KButton btn_CANCEL=new KButton("Cancel");
	/**
	 * Assigned by the static show methods after createDialog; actionPerformed disposes it to end
	 * the modal show().
	 */
	private JDialog jDialog=null;
	private JInternalFrame jInternalFrame=null;
	/**
	 * True while the pane shows the option set of its optionType, whose clicks give constants.
	 */
	private boolean builtInOptions=false;
	/**
	 * messageType is passed as PLAIN_MESSAGE and optionType as 0 to the JOptionPane, because the
	 * icon and the KButton options that replace the pane's standard ones come from this class;
	 * without an icon of this class the pane shows none. Options are
	 * never empty, because unknown option types fall back to a lone OK button, so options[0]
	 * always exists as the initial value.
	 */
	public KOptionPane(Object message,int messageType,int optionType) {
		this(message,PLAIN_MESSAGE,0,getIcon(messageType),null,null);
		Object[] options=getOptionObject(optionType);
		jOptionPane.setOptions(options);
		jOptionPane.setInitialValue(options[0]);
		builtInOptions=true;
	}
	/**
	 * Registers this instance as the action listener of its five buttons and of any JButton among
	 * the options, so every click reaches actionPerformed.
	 */
	public KOptionPane(Object message,int messageType,int optionType, Icon icon,
	                   Object[] options, Object initialValue) {
		jOptionPane=new JOptionPane(message,messageType,optionType,icon, options,
		                            initialValue) ;
		btn_YES.addActionListener(this);
		btn_NO.addActionListener(this);
		btn_CANCEL.addActionListener(this);
		btn_OK.addActionListener(this);
		btn_SEARCH.addActionListener(this);
		if(options!=null) {
			for(int i=0; i<options.length; ++i){
				if(options[i] instanceof JButton) {
					((JButton)options[i]).addActionListener(this);
				}
			}
		}
	}
	/**
	 * Clearing builtInOptions switches actionPerformed to storing option indexes. The listener is
	 * added to each JButton option so that clicks on caller-supplied buttons are handled.
	 */
	public void setOptions( final Object[] newOptions) {
		builtInOptions=false;
		if(newOptions!=null) {
			for(int i=0; i<newOptions.length; ++i){
				if(newOptions[i] instanceof JButton) {
					((JButton)newOptions[i]).addActionListener(this);
				}
			}
		}
		jOptionPane.setOptions( newOptions ) ;
	}
	/**
	 * Maps a message type to a JRootPane decoration style; unknown types, and all types while the
	 * flag is off, give PLAIN_DIALOG.
	 */
	private static int styleFromMessageType(int messageType) {
		if(useTypeDependentDecoration) {
			switch (messageType) {
			case ERROR_MESSAGE:
				return JRootPane.ERROR_DIALOG;
			case QUESTION_MESSAGE:
				return JRootPane.QUESTION_DIALOG;
			case WARNING_MESSAGE:
				return JRootPane.WARNING_DIALOG;
			case INFORMATION_MESSAGE:
				return JRootPane.INFORMATION_DIALOG;
			default:
				return JRootPane.PLAIN_DIALOG;
			}
		} else {
			return JRootPane.PLAIN_DIALOG;
		}
	}
	/**
	 * With caller-supplied options, the value stored is the clicked button's index in the pane's
	 * options. With no options or a built-in option set, the constant branches below store the
	 * YES/NO/CANCEL/OK/SEARCH constant of the clicked button. The dialog is disposed even if the
	 * source is not one of the options.
	 */
	public void actionPerformed(ActionEvent e) {
		Object[] options=jOptionPane.getOptions();
		// Caller options are identified by identity in the pane's current options array, so a
		// converted "Cancel" string found at index 1 stores 1, not CANCEL_OPTION.
		if(options!=null && !builtInOptions){
			int i;
			Object o=e.getSource();
			for(i=0; i<options.length; i++) {
				if(options[i]==o) {
					// Yes first commits the input component's contents, so an input dialog returns
					// the typed text.
					if(o==btn_YES) {
						checkInputValue();
					}
					setValue(i);
					break;
				}
			}
			// Disposal lets the blocking show() in the static methods return and read the stored
			// value.
			if(jDialog!=null) jDialog.dispose();
			if(jInternalFrame!=null) jInternalFrame.dispose();

			return;
		}

		// Built-in branch example: with YES_NO_CANCEL_OPTION, clicking No stores 1, which
		// showOptionDialog returns as NO_OPTION.
		if(e.getSource()==btn_YES){
			checkInputValue();
			setValue(KOptionPane.YES_OPTION);
			if(Util.logLevel>=10) DebugOutput.print(">+< KOptionPane.actionPerformed - e.getSource()=btn_YES");
		}
		if(e.getSource()==btn_NO){
			setValue(KOptionPane.NO_OPTION);
			if(Util.logLevel>=10) DebugOutput.print(">+< KOptionPane.actionPerformed - e.getSource()=btn_NO");
		}
		if(e.getSource()==btn_CANCEL){
			setValue(KOptionPane.CANCEL_OPTION);
			if(Util.logLevel>=10) DebugOutput.print(">+< KOptionPane.actionPerformed - e.getSource()=btn_CANCEL");
		}
		if(e.getSource()==btn_OK) {
			// OK and Search also commit input, while No and Cancel do not, so those leave the
			// input value uninitialized.
			checkInputValue();
			setValue(KOptionPane.OK_OPTION);
			if(Util.logLevel>=10) DebugOutput.print(">+< KOptionPane.actionPerformed - e.getSource()=btn_OK");
		}
		if (e.getSource()==btn_SEARCH) {
			checkInputValue();
			setValue(KOptionPane.SEARCH_OPTION);
			if(Util.logLevel>=10) DebugOutput.print(">+< KOptionPane.actionPerformed - e.getSource()=btn_SEARCH");
		}
		if (jDialog!=null) jDialog.dispose();
		if (jInternalFrame!=null) jInternalFrame.dispose();
	}
	/**
	 * Copies the input component's contents into the pane's input value. It walks up the UI class
	 * hierarchy to find the private field inputComponent and the method resetInputValue, and makes
	 * them accessible inside doPrivileged. When the field is missing or null, as on panes without
	 * input, it does nothing; reflection failures print a trace.
	 */
	private void checkInputValue() {
		final OptionPaneUI ui=jOptionPane.getUI();
		if(ui==null) return;
		AccessController.doPrivileged(new PrivilegedAction(){
			public Object run(){
				try{
					Class clazz=ui.getClass();
					Field field=null;
					while(field==null && clazz!=null){
						try{
							field=clazz.getDeclaredField("inputComponent");
						}
						catch(NoSuchFieldException e){
						}
						catch(SecurityException se){
						}
						clazz=clazz.getSuperclass();
					}
					if(field==null) return null;
					field.setAccessible(true);
					// A null input component means the pane has no input, so there is nothing to
					// commit.
					if(field.get(ui)==null) return null;

					Method method=null;
					clazz=ui.getClass();
					Class[] paramsType=new Class[0];
					Object[] params=new Object[0];

					while(method==null && clazz!=null){
						try{
							method=clazz.getDeclaredMethod("resetInputValue", paramsType);
						}
						catch(NoSuchMethodException e){
						}
						catch(SecurityException se){
						}
						clazz=clazz.getSuperclass();
					}
					if(method!=null){
						method.setAccessible(true);
						method.invoke(ui, params);
					}
				}
				catch(IllegalAccessException e){
					e.printStackTrace();
				}
				catch(InvocationTargetException ite){
					ite.printStackTrace();
				}
				return null;
			}
		});
	}
	public void setValue(Object newValue) {
		jOptionPane.setValue(newValue);
	}
	/**
	 * Each image path is first passed through lng and then loaded by IconResourcer. PLAIN_MESSAGE
	 * and unknown types give null.
	 */
	private static Icon getIcon(int messageType) {
		if(messageType==KOptionPane.ERROR_MESSAGE) {
			return IconResourcer.getLngIcon(lng("img/Icon_Error.gif"));
		}
		if(messageType==KOptionPane.INFORMATION_MESSAGE) {
			return IconResourcer.getLngIcon(lng("img/Icon_Information.gif"));
		}
		if(messageType==KOptionPane.WARNING_MESSAGE) {
			return IconResourcer.getLngIcon(lng("img/Icon_Warning.gif"));
		}
		if(messageType==KOptionPane.QUESTION_MESSAGE) {
			return IconResourcer.getLngIcon(lng("img/Icon_Question.gif"));
		}
		return null;
	}
	/**
	 * Maps an option type to this instance's buttons. Example: SEARCH_CANCEL_OPTION (1002) gives
	 * Search and Cancel, while DEFAULT_OPTION (-1) or any unknown type gives a lone OK.
	 */
	private Object[] getOptionObject(int optionType){
		if(optionType==KOptionPane.YES_NO_OPTION) {
			Object[] option={btn_YES, btn_NO};
			return option;
		}
		if(optionType==KOptionPane.YES_NO_CANCEL_OPTION) {
			Object[] option={btn_YES, btn_NO, btn_CANCEL};
			return option;
		}
		if(optionType==KOptionPane.OK_CANCEL_OPTION) {
			Object[] option={btn_OK, btn_CANCEL};
			return option;
		}
		if(optionType==KOptionPane.SEARCH_CANCEL_OPTION) {
			Object[] option={btn_SEARCH, btn_CANCEL};
			return option;
		}
		Object[] option={btn_OK};
		return option;
	}
	/**
	 * Returns a new array of the same length and order, so indexes match the caller's options. A
	 * String whose translator key equals Yes, OK, Search, No or Cancel, ignoring case, becomes the
	 * matching shared button; every other element is copied as is.
	 */
	private Object[] convertOptionObject(Object[] options){
		Object[] rslt=new Object [options.length];
		for(int i=0;i<options.length;i++){
			if(options[i] instanceof String){
				String str=(String)options[i];
				String key=Translator.getTranslator().getKey(str);
				if("YES".equalsIgnoreCase(key)){
					rslt[i]=btn_YES;
				}
				else if("OK".equalsIgnoreCase(key)){
					rslt[i]=btn_OK;
				}
				else if("SEARCH".equalsIgnoreCase(key)){
					rslt[i]=btn_SEARCH;
				}
				else if("NO".equalsIgnoreCase(key)){
					rslt[i]=btn_NO;
				}
				else if("CANCEL".equalsIgnoreCase(key)){
					rslt[i]=btn_CANCEL;
				}
				else{
					rslt[i]=options[i];
				}
			}
			else rslt[i]=options[i];
		}
		return rslt;
	}
	/**
	 * Centers the dialog over the visible part of the parent and keeps it on the parent's screen.
	 * If any ancestor is hidden, the dialog is left where createDialog put it.
	 */
	private void setDialogLocationRelative(Component parentComponent) {
		if(parentComponent==null || !parentComponent.isVisible()) return;
		Window win=getParentWindow(parentComponent);
		if(win==null) return;
		{
			// intersection
			Component c=parentComponent;
			// The parent's bounds are shifted into each ancestor's coordinate space in turn and
			// clipped to that ancestor, which leaves the part of the parent that is visible.
			Rectangle b=c.getBounds();
			c=c.getParent();
			while(c!=null) {
				if(!c.isVisible()) return;
				Rectangle pb=c.getBounds();
				b.x+=pb.x;b.y+=pb.y;
				b=SwingUtilities.computeIntersection(pb.x,pb.y,pb.width,pb.height,b);
				c=c.getParent();
			}
			// With no visible area left, the else branch centers the dialog on the parent's screen
			// instead.
			if(b.width>0&&b.height>0) {
				Dimension invokerSize=new Dimension(b.width,b.height);


				Point invokerScreenLocation = parentComponent.getLocationOnScreen();

				Rectangle dialogBounds = jDialog.getBounds();

				int dx = invokerScreenLocation.x +
				         ((invokerSize.width - dialogBounds.width) >> 1);

				int dy = invokerScreenLocation.y + ((invokerSize.height - dialogBounds.height) >> 1);

				// Ensure the dialog is fully on the screen
				Rectangle sr=Utilities.getScreenBounds(parentComponent);

				// If the dialog would run past the bottom of the screen, it is moved up to the
				// bottom edge and beside the parent. Example: screen 1920x1080, parent at
				// (100,1000) sized 200x60, dialog 300x200 give dy=930, which becomes 880; x=100 is
				// in the left half, so dx=300.
				if((dy+dialogBounds.height) > (sr.y+sr.height) ){
					dy = sr.y + sr.height - dialogBounds.height;
					dx = (invokerScreenLocation.x < (sr.width>>1))?(invokerScreenLocation.x+invokerSize.width):
					     (invokerScreenLocation.x-dialogBounds.width);
				}
				// These final clamps keep the right, left and top edges of the dialog inside the
				// screen bounds.
				if((dx+dialogBounds.width) > (sr.x+sr.width) ) {
					dx = sr.x + sr.width - dialogBounds.width;
				}
				if(dx < sr.x) dx=sr.x;
				if(dy < sr.y) dy=sr.y;

				jDialog.setLocation(dx, dy);
			}
			else{
				Dimension paneSize = jDialog.getSize();
				Rectangle sr=Utilities.getScreenBounds(parentComponent);
				jDialog.
				setLocation(sr.x + (sr.width - paneSize.width)/2,
				            sr.y+ (sr.height - paneSize.height)/2);
			}
		}
	} // setDialogLocationRelative()
	/**
	 * These getters return the shared arrays themselves, which initLanguageDependentVariables
	 * fills in place.
	 */
	public static String[] getYesNoCancel(){
		return yesNoCancel;
	}
	public static String[] getYesNo(){
		return yesNo;
	}
	public static String[] getOk(){
		return ok;
	}
	/**
	 * An unset os.name reads as "", which does not match and returns false.
	 */
	private static boolean isLinuxOs() {
		// try to detect that we are on XWindow
		String osName = System.getProperty("os.name", "");
		if(osName.toUpperCase().trim().startsWith("LINUX")){
			return true;
		}
		return false;
	}
	/**
	 * When smart pointer mode is on, moves the mouse pointer with a Robot to the center of the
	 * root pane's default button. The runnable is queued, so it runs after show() begins, and it
	 * returns early when there is no default button.
	 */
	private void moveMouseToDefaultButton() {
		Runnable doit=new Runnable() {
			                  public void run() {
				                  if(jOptionPane==null) return;
				                  if(!isSmartMousePointer()) return;
				                  if(Util.logLevel>=20) DebugOutput.print("KOptionPane.moveMouseToDefaultButton");
				                  JButton button = jOptionPane.getRootPane().getDefaultButton();
				                  if(button==null) return;

				                  Point r=button.getLocation();
				                  SwingUtilities.convertPointToScreen(r,button.getParent());
				                  // Example: a button at screen point (500,400) sized 80x30 puts
				                  // the pointer at (540,415).
				                  r.x += button.getWidth()/2;
				                  r.y += button.getHeight()/2;

				                  if( isLinuxOs() ){
					                  // On Linux with multiple X Screens, the real screen bounds may be different than the one which the program uses.
					                  // For example, it is in the main screen of XScreen.
					                  Window window = SwingUtilities.getWindowAncestor( button );
					                  GraphicsConfiguration gc = window.getGraphicsConfiguration();
					                  Rectangle screenBounds = gc.getBounds();

					                  GraphicsDevice defdevice = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
					                  Rectangle defScreenBounds = defdevice.getDefaultConfiguration().getBounds();
					                  // On Linux the target is made relative to the default
					                  // screen's origin, whichever screen the dialog is on.
					                  if(!screenBounds.equals(defScreenBounds)){
						                  screenBounds = defScreenBounds;
					                  }
					                  r.x -= screenBounds.x;
					                  r.y -= screenBounds.y;
				                  }
				                  try {
					                  // If a Robot cannot be created, the AWTException is
					                  // swallowed and the pointer stays where it was.
					                  Robot robot=new Robot();
					                  robot.mouseMove(r.x,r.y);
				                  }
				                  catch(AWTException e) {
				                  }
			                  }
		                  };
		SwingUtilities.invokeLater(doit);
	}
	/**
	 * Owned windows are scanned newest first. A visible, displayable modal dialog has its peer
	 * hidden at once. A dialog this class opened that does not pass that test, such as one not yet
	 * visible, is protected later through invokeLater.
	 */
	private static void protectAndHideAllModalDialogs(Window w) {
		if(w==null) return;

		Window[] windows=w.getOwnedWindows();
		if(windows!=null) {
			for(int i=windows.length-1; i>=0; --i){
				if(windows[i] instanceof JDialog){
					JDialog dialog=(JDialog)windows[i];
					if(dialog.isModal() && dialog.isVisible() && dialog.isDisplayable()){
						protectModalDialog(dialog);
					}
					else if(hShownDialogs.containsKey(dialog)) {
						final JDialog fdialog=dialog;
						SwingUtilities.invokeLater(new Runnable(){
										  public void run() {
											  protectModalDialog(fdialog);
										  }
									  });
					}
				}
			}
		}
	}
	/**
	 * Recurses through the owned windows of each visible owned window, so a modal dialog owned by
	 * a non-modal child also counts.
	 */
	public static boolean isSomeModalDialogVisible(Window w) {
		if(w==null) return false;
		Window[] windows=w.getOwnedWindows();
		if(windows!=null) {
			for(int i=windows.length-1; i>=0; --i){
				if(windows[i].isVisible()) {
					final Window cur=windows[i];
					if(cur instanceof JDialog && ((JDialog)cur).isModal())
						return true;
					if(isSomeModalDialogVisible(cur)){
					    return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Hides the native peers of the visible non-modal owned windows and records them in the
	 * caller's map, so unprotectOwnedWindows can show them again. Windows already in
	 * hProtectedDialogs are skipped. Only the peer is hidden, so isVisible still reports true for
	 * these windows.
	 */
	public static void protectOwnedWindows(Window w, Map<Window, Object> wstore) {
		if(w==null) return;
		Window[] windows=w.getOwnedWindows();
		if(windows!=null) {
			for(int i=windows.length-1; i>=0; --i){
				if(windows[i].isVisible() && !hProtectedDialogs.containsKey(windows[i])) {
					final Window cur=windows[i];
					if(cur instanceof JDialog && ((JDialog)cur).isModal()) continue;
					wstore.put(windows[i], PHANTOM);
					SwingUtilities.invokeLater(new Runnable(){
									  public void run() {
										  ComponentPeer peer=AWTAccessor.getComponentAccessor().getPeer(cur);
										  if(peer!=null) peer.setVisible(false);
									  }
								  });
				}
			}
		}
	}
	/**
	 * Shows the peers of the recorded windows that are still owned by w, then empties the map so
	 * it can be reused.
	 */
	public static void unprotectOwnedWindows(Window w, Map<Window, Object> wstore) {
		if(w==null) return;
		Window[] windows=w.getOwnedWindows();
		if(windows!=null) {
			for(int i=windows.length-1; i>=0; --i){
				if(wstore.containsKey(windows[i])){
					final Window cur=windows[i];
					SwingUtilities.invokeLater(new Runnable(){
									  public void run() {
										  ComponentPeer peer=AWTAccessor.getComponentAccessor().getPeer(cur);
										  if(peer!=null) peer.setVisible(true);
									  }
								  });
				}
			}
		}
		wstore.clear();
	}
	/**
	 * Scans the owner's modal dialogs newest first and reveals the first one that this class had
	 * hidden; dialogs it did not hide are passed over.
	 */
	private static void unprotectNextModalDialog(Window w) {
		if(w==null) return;
		Window[] windows=w.getOwnedWindows();
		if(windows!=null) {
			JDialog dialog=null;
			for(int i=windows.length-1; i>=0; --i){
				if(windows[i] instanceof JDialog && ((JDialog)windows[i]).isModal() &&
				   ((JDialog)windows[i]).isVisible())
				{
					dialog=(JDialog)windows[i];
					if(unprotectModalDialog(dialog)) return;
				}
			}
		}
	}
	/**
	 * Weak keys let disposed dialogs be garbage collected without removal. PHANTOM is only a
	 * placeholder value, so both maps act as sets.
	 */
	private static WeakHashMap hProtectedDialogs=new WeakHashMap();
	private static WeakHashMap hShownDialogs=new WeakHashMap();
	private static Object PHANTOM=new Object();
	/**
	 * A dialog without a peer, not yet displayable, is left alone. The containsKey check makes
	 * repeated calls harmless.
	 */
	private static void protectModalDialog(JDialog dialog){
		ComponentPeer peer=AWTAccessor.getComponentAccessor().getPeer(dialog);
		if(peer==null) return;
		if(hProtectedDialogs.containsKey(dialog)) return;
		hProtectedDialogs.put(dialog, PHANTOM);
		peer.setVisible(false);
	}
	/**
	 * Returns false for a dialog this class did not hide. Otherwise it unmarks the dialog and
	 * shows its peer later on the event thread. A dialog this class did not open gets a close
	 * listener, so closing it continues the reveal chain.
	 */
	private static boolean unprotectModalDialog(JDialog dialog){
		if(!hProtectedDialogs.containsKey(dialog)) return false;
		hProtectedDialogs.remove(dialog);
		final ComponentPeer peer=AWTAccessor.getComponentAccessor().getPeer(dialog);

		if(hShownDialogs.containsKey(dialog)){
			hShownDialogs.remove(dialog);
		}
		else{
			addClosingUnprotectListener(dialog);
		}
		SwingUtilities.invokeLater(new Runnable(){
						  public void run() {
							  peer.setVisible(true);
						  }
					  });
		return true;
	}
	/**
	 * DISPOSE_ON_CLOSE makes closing fire windowClosed. The listener removes itself, so it reveals
	 * one hidden dialog per close; getParent of a dialog is its owner window.
	 */
	private static void addClosingUnprotectListener(final JDialog dialog) {
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter(){
						  public void windowClosed(WindowEvent we) {
							  dialog.dispose();
							  // show the next hidden modal dialog of the owner
							  unprotectNextModalDialog((Window)dialog.getParent());
							  dialog.removeWindowListener(this);
						  }
					  });
	}
	/**
	 * Hides and disposes the visible modal dialogs owned by w, except those whose peers this class
	 * has hidden, which stay open.
	 */
	public static void closeOwnedModalDialogs(Window w) {
		if(w==null) return;
		Window[] windows=w.getOwnedWindows();
		if(windows!=null) {
			JDialog dialog=null;
			for(int i=0; i<windows.length; ++i){
				if(windows[i] instanceof JDialog && ((JDialog)windows[i]).isModal() &&
				   ((JDialog)windows[i]).isVisible()){
					dialog=(JDialog)windows[i];
					if(!hProtectedDialogs.containsKey(dialog)){
						dialog.setVisible(false);
						dialog.dispose();
					}
				}
			}
		}
	}
	/**
	 * Hides and disposes every window owned by w, modal or not and whether or not it is protected.
	 */
	public static void closeOwnedWindows(Window w) {
		if(w==null) return;
		Window[] windows=w.getOwnedWindows();
		if(windows!=null) {
			for(int i=0; i<windows.length; ++i){
				windows[i].setVisible(false);
				windows[i].dispose();
			}
		}
	}
	public static void closeOwnedKPopupMenus(Window w) {
		if(w==null) return;
		KPopupMenu[] popups=KPopupMenu.getShownPopups(w);
		for(int i=0;i<popups.length;i++){
			popups[i].setVisible(false);
		}
	}
	public static void setUseTypeDependentDecoration(boolean use) {
		useTypeDependentDecoration = use;
	}
        /**
         * Walks up the parent chain to the first Window. Example: a button in a frame's content
         * pane resolves to the JFrame; a component not inside any window gives null.
         */
        public static Window getParentWindow(Component parentComponent){
		if(parentComponent==null) return null;
		if(parentComponent instanceof Window){
			return (Window)parentComponent;
		}
		return getParentWindow(parentComponent.getParent());
	}

	/**
	 * Resolves the property through IntlObj, with "Desktop" as the first argument.
	 */
	public static String lng(String property) {
		return IntlObj.createMessage("Desktop",property);
	}
	static String[] yesNoCancel=new String[]{"Yes","No","Cancel"};
	static String[] yesNo=new String[]{"Yes","No"};
	static String[] ok=new String[]{"OK"};
	/**
	 * Installs fresh English arrays, so arrays returned by the getters earlier are no longer
	 * updated by initLanguageDependentVariables.
	 */
	public static void cleanVariables() {
		yesNoCancel=new String[]{"Yes","No","Cancel"};
		yesNo=new String[]{"Yes","No"};
		ok=new String[]{"OK"};
	}
	/**
	 * Overwrites the current arrays in place, so arrays already returned by the getters also show
	 * the localized labels.
	 */
	public static void initLanguageDependentVariables() {
		// Button names for default ok/yes/no/cancel buttons
		yesNoCancel[0] = lng("Yes");
		yesNoCancel[1] = lng("No");
		yesNoCancel[2] = lng("Cancel");
		yesNo[0] = lng("Yes");
		yesNo[1] = lng("No");
		ok[0] = lng("OK");
	}
}
