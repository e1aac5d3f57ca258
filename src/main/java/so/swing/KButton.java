package so.swing;

import com.sun.java.swing.plaf.motif.MotifButtonUI;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.basic.BasicButtonUI;

import so.i18n.IntlObj;

/**
 * 
 * Description: Button mit Icons und Tooltip. fuehrt automatisch eine Uebersetzung des Tooltips durch
 *
 */
public class KButton extends JButton implements ActionListener {
	private static final long serialVersionUID = 8059172386143019305L;

	/**
	 * Texte oder Kuerzel für Button
	 */
	public static final String ARCHIVE = "Archive";
	public static final String BACK = "Back";
	public static final String CANCEL = "Cancel";
	public static final String DELETE = "Delete";
	public static final String DOWNLOAD = "Download";
	public static final String FORWARD = "Forward";
	public static final String FORWARDALT = "ForwardAlt";
	public static final String HELP = "Help";
	public static final String HOME = "Home";
	public static final String KEY = "Key";
	public static final String NEW = "New";
	public static final String NO = "No";
	public static final String OK = "OK";
	public static final String OK_BROWN = "OK_Brown";
	public static final String OK_GREEN = "OK_Green";
	public static final String OK_ORANGE = "OK_Orange";
	public static final String OK_PURPLE = "OK_Purple";
	public static final String OK_RED = "OK_Red";
	public static final String OK_YELLOW = "OK_Yellow";
	public static final String OPEN = "Open";
	public static final String PAUSE = "Pause";
	public static final String PLAY = "Play";
	public static final String PRINT = "Print";
	public static final String PRINTALT = "PrintAlt";
	public static final String REFRESH = "Refresh";
	public static final String SAVE = "Save";
	public static final String SEARCH = "Search";
	public static final String SEND = "Send";
	public static final String STOP = "Stop";
	public static final String STOP_PROCESS = "Stop_Process";
	public static final String VIEW = "View";
	public static final String VIEWALT = "ViewAlt";
	public static final String LOCK = "Lock";
	public static final String UNLOCK = "Unlock";
	public static final String UPLOAD = "Upload";
	public static final String UP_DOWN = "Up-Down";
	public static final String YES = "Yes";
	public static final String COLOR = "Color";
	public static final String ZOOM_IN = "ZoomIn";
	public static final String ZOOM_OUT = "ZoomOut";
	public static final String CLEAR = "Clear";
	public static final String SIGNATURE = "Signature";

	
	/**
	 * Namensendungen der GraphicFiles für Button
	 */
	public static final String NORMAL = "_Normal";
	public static final String PRESSED = "_Pressed";
	public static final String ROLLOVER = "_Rollover";
	public static final String DISABLED = "_Disabled";

	
	/**
	 * Default Source path for the graphic resources
	 */
	public final static String PREFIX = "img/Btn_";
	public final static String SUFFIX = ".gif";
	
	/**
	 * showing the button as rolloverbutton.
	 */
	private final static byte ROLLOVER_TYPE = 0x01;
	/**
	 * showing the button in scaled size as a toolbarbutton.
	 */
	private final static byte TOOLBAR_TYPE = 0x02;

	/**
	 * Creates a Button with the specified name and listener.
	 * The tooltiptext is the specified name.
	 * @param name - defines the graphic(s), the tooltip and the command for some listeners
	 * @param listener - an optional ActionListener, in case the <b>name</b> isn't  used for the actioncommand
	 */
	public KButton(String name, ActionListener listener) {
		this(name, name, 0, 0, ROLLOVER_TYPE, listener, name);
	}

	/**
	 * Creates a Button with the specified name, tooltip and listener.
	 * The actioncommand is the specified name.
	 * @param name
	 * @param tooltip
	 * @param listener - an optional ActionListener
	 */
	public KButton(String name, String tooltip, ActionListener listener) {
		this(name, tooltip, 0, 0, ROLLOVER_TYPE, listener, name);
	}

	/**
	 * Creates a Button with the specified name and listener. The tooltiptext is the specified name.
	 * @param name - defines the graphic(s), the tooltip and the command for some listeners
	 * @param x - X-coordinate of the Button
	 * @param y - Y-coordinate of the Button
	 * @param listener - an optional ActionListener, in case the <b>name</b> isn't  used for the actioncommand
	 */
	public KButton(String name, int x, int y, ActionListener listener) {
		this(name, name, x, y, ROLLOVER_TYPE, listener, name);
	}

	
	/**
	 * Creates a Button with the specified name on the specified x,y-location; no ActionListener,
	 * the ActionCommand is the name
	 * @param name - defines the graphic(s) and the tooltip
	 * @param x - X-coordinate of the Button
	 * @param y - Y-coordinate of the Button
	 */
	public KButton(String name, int x, int y) {
		this(name, name, x, y, ROLLOVER_TYPE, null, name);
	}

	/**
	 * Creates a Button with the specified name on the default x,y-location; no ActionListener,
	 * the ActionCommand is the name
	 * @param name - defines the graphic(s) and the tooltip
	 */
	public KButton(String name) {
		this(name, name, 0, 0, ROLLOVER_TYPE, null, name);
	}

	/**
	 * Creates a Button with name "OK" on the default x,y-location; no ActionListener,
	 * the ActionCommand is "OK"
	 */
	public KButton() {
		this(OK);
	}

	/**
	 * Creates a Button with the specified name and tooltip.
	 * No ActionListener, the ActionCommand is the name
	 * @param name - defines the graphic(s) and the tooltip
	 * @param tooltip - defines the tooltip
	 */
	public KButton(String name, String tooltip) {
		this(name, tooltip, 0, 0, ROLLOVER_TYPE, null, name);
	}

	/**
	 * Creates a Button with the specified name, tooltip and actioncommand.
	 * No ActionListener
	 * @param name - defines the graphic(s)
	 * @param tooltip - defines the tooltip
	 * @param action - the communicated actioncommand
	 */
	public KButton(String name, String tooltip, String action) {
		this(name, tooltip, 0, 0, ROLLOVER_TYPE, null, action);
	}

	/**
	 * Creates a Button with the specified name, tooltip, actioncommand and listener.
	 * @param name - defines the graphic(s)
	 * @param tooltip - defines the tooltip
	 * @param listener - an optional ActionListener, in case the <b>name</b> isn't  used for the actioncommand
	 * @param action - the communicated actioncommand
	 */
	public KButton(String name, String tooltip, ActionListener listener, String action) {
		this(name, tooltip, 0, 0, ROLLOVER_TYPE, listener, action);
	}

	/**
	 * Creates a Button with the specified name, tooltip on the specified x,y-location; no ActionListener,
	 * the ActionCommand is the name
	 * @param name - defines the graphic(s)
	 * @param tooltip - defines the tooltip
	 * @param x - X-coordinate of the Button
	 * @param y - Y-coordinate of the Button
	 */
	public KButton(String name, String tooltip, int x, int y) {
		this(name, tooltip, x, y, ROLLOVER_TYPE, null, name);
	}

	/**
	 * Creates a Button with the specified name, tooltip and listener on the specified x,y-location;
	 * the ActionCommand is the name
	 * @param name - defines the graphic(s)
	 * @param tooltip - defines the tooltip
	 * @param x - X-coordinate of the Button
	 * @param y - Y-coordinate of the Button
	 * @param listener - an optional ActionListener, in case the <b>name</b> isn't  used for the actioncommand
	 */
	public KButton(String name, String tooltip, int x, int y, ActionListener listener) {
		this(name, tooltip, x, y, ROLLOVER_TYPE, listener, name);
	}

	/**
	 * Creates a Button with the specified name, tooltip and listener on the specified x,y-location;
	 * the ActionCommand is the name
	 * @param name - defines the graphic(s)
	 * @param tooltip - defines the tooltip
	 * @param x - X-coordinate of the Button
	 * @param y - Y-coordinate of the Button
	 * @param type - describes the Buttontype
	 * @param listener - the ActionListener
	 */
	public KButton(String name, String tooltip, int x, int y, byte type, ActionListener listener) {
		this(name, tooltip, x, y, type, listener, name);
	}

	/**
	 * Creates a Button with the specified name, tooltip, listener and actioncommand on the specified x,y-location
	 * @param name - defines the graphic(s)
	 * @param tooltip - defines the tooltip
	 * @param x - X-coordinate of the Button
	 * @param y - Y-coordinate of the Button
	 * @param type - describes the Buttontype
	 * @param listener - an optional ActionListener, in case the <b>name</b> isn't  used for the actioncommand
	 * @param action - the communicated actioncommand
	 */
	public KButton(String name, String tooltip, int x, int y, byte type, ActionListener listener, String action) {
		// Ermittle Icons fuer Button
		ImageIcon icon = IconResourcer.getIcon(PREFIX + name + NORMAL + SUFFIX);
		// Both bits are tested separately, so a type of 0x03 gives a scaled toolbar icon that also
		// has rollover graphics.
		if ((type & TOOLBAR_TYPE) == TOOLBAR_TYPE && icon!= null) {
			// Scales only the normal icon; the pressed, rollover and disabled icons loaded below
			// keep their original size.
			icon = new ImageIcon(icon.getImage().getScaledInstance(Util.ICON_SIZE_BUTTON, Util.ICON_SIZE_BUTTON, Image.SCALE_DEFAULT));
		}
		setIcon(icon);
		if ((type & ROLLOVER_TYPE) == ROLLOVER_TYPE) {
			setPressedIcon(IconResourcer.getIcon(PREFIX + name + PRESSED + SUFFIX));
			setRolloverIcon(IconResourcer.getIcon(PREFIX + name + ROLLOVER + SUFFIX));
			setDisabledIcon(IconResourcer.getIcon(PREFIX + name + DISABLED + SUFFIX));
			setRolloverEnabled(true);
			// Without a normal graphic the size the state icons above gave, if any, stays.
			if (icon != null) setPreferredSize(new Dimension(icon.getIconWidth() + 2, icon.getIconHeight() + 2));
			// Width and height are the icon size plus 2, e.g. a 24x24 graphic gives a 26x26 button
			// at (x, y).
			if (icon != null) setBounds(x, y, icon.getIconWidth() + 2, icon.getIconHeight() + 2);
		}

		// Lege Tooltip fest und Uebersetze ihn
		setToolTipText(lng(tooltip));

		// Rand um Button nur bei RollOver darstellen
		setRolloverEnabled(true);
		setBorderPainted(false);

		setOpaque(false);

		// Lege fest, welches Event vom anklicken ausgeloest wird
		setActionCommand(action);

		// Konfiguriere den ActionListener
		setEnabled(true);
		// Without a listener the button handles its own clicks, so an override of
		// actionPerformed() runs when the button is pressed.
		if (listener == null) listener = this;
		addActionListener(listener);

	}

    /**
     * Setzt die skalierten Bilder des Buttons zum angegebenen Namen.
     * Alle anderen Parameter bleiben gleich.
     * @param name
     */
    public void setIcon(String name){
		Icon icn = getIcon();
		if (icn instanceof ImageIcon){
			ImageIcon current = (ImageIcon) icn;
			// Skips reloading when the current icon's description already ends with the requested
			// path. This relies on the description IconResourcer gives the icon, and a newly
			// created scaled ImageIcon may not carry it.
			if (current.getDescription() != null && current.getDescription().endsWith(PREFIX + name + NORMAL + SUFFIX))
				return;
		}
    	// Each of the four graphics is optional; a missing one leaves the icon already set for
    	// that state.
    	ImageIcon icon = IconResourcer.getIcon(PREFIX + name + NORMAL + SUFFIX);
    	if (icon != null) {
    		// Unlike the constructor, every state image is scaled to Util.ICON_SIZE_BUTTON here,
    		// so the button keeps a steady size when the icon set changes.
    		icon = new ImageIcon(icon.getImage().getScaledInstance(Util.ICON_SIZE_BUTTON, Util.ICON_SIZE_BUTTON, Image.SCALE_DEFAULT));
    		setIcon(icon);
    	}
    	icon = IconResourcer.getIcon(PREFIX + name + PRESSED + SUFFIX);
    	if (icon != null) {
    		icon = new ImageIcon(icon.getImage().getScaledInstance(Util.ICON_SIZE_BUTTON, Util.ICON_SIZE_BUTTON, Image.SCALE_DEFAULT));
    		setPressedIcon(icon);
    	}
    	icon = IconResourcer.getIcon(PREFIX + name + ROLLOVER + SUFFIX);
    	if (icon != null) {
    		icon = new ImageIcon(icon.getImage().getScaledInstance(Util.ICON_SIZE_BUTTON, Util.ICON_SIZE_BUTTON, Image.SCALE_DEFAULT));
    		setRolloverIcon(icon);
    	}
    	icon = IconResourcer.getIcon(PREFIX + name + DISABLED + SUFFIX);
    	if (icon != null ) {
    		icon = new ImageIcon(icon.getImage().getScaledInstance(Util.ICON_SIZE_BUTTON, Util.ICON_SIZE_BUTTON, Image.SCALE_DEFAULT));
    		setDisabledIcon(icon);
    	}
    }
    
	/**
	 * @see javax.swing.AbstractButton#setIcon(javax.swing.Icon)
	 */
	public void setIcon(Icon icn) {
		super.setIcon(icn);
		// The preferred size is the icon plus a 2-pixel margin; null removes the icon and leaves the
		// size as it is.
		if (icn != null) setPreferredSize(new Dimension(icn.getIconWidth() + 2, icn.getIconHeight() + 2));
	}
	
	/**
	 * @see javax.swing.AbstractButton#setDisabledIcon(javax.swing.Icon)
	 */
	public void setDisabledIcon(Icon icn) {
		super.setDisabledIcon(icn);
		// Every state setter given an icon resets the preferred size, so the icon set last decides
		// the size. When the sizes differ, the call order matters.
		if (icn != null) setPreferredSize(new Dimension(icn.getIconWidth() + 2, icn.getIconHeight() + 2));
	}
	
	/**
	 * @see javax.swing.AbstractButton#setPressedIcon(javax.swing.Icon)
	 */
	public void setPressedIcon(Icon icn) {
		super.setPressedIcon(icn);
		if (icn != null) setPreferredSize(new Dimension(icn.getIconWidth() + 2, icn.getIconHeight() + 2));
	}
	
	/**
	 * @see javax.swing.AbstractButton#setRolloverIcon(javax.swing.Icon)
	 */
	public void setRolloverIcon(Icon icn) {
		super.setRolloverIcon(icn);
		if (icn != null) setPreferredSize(new Dimension(icn.getIconWidth() + 2, icn.getIconHeight() + 2));
	}
	
	/**
	 * Default actionPerformed method executes an extension of the method actionPerformed() in all KButton,
	 * where this class was assigned as the ActionListener. In other KButton the method isn't called.
	 * Note that if you override the actionPerformed-Method,to assign a new method to the KButton,the 
	 * method actionPerformed()will not executed.
	 */
	public void actionPerformed(ActionEvent e) {
		// The event itself is dropped; overrides of the no-argument method get no source or
		// command.
		actionPerformed();
	}

	/**
	 * Override this method to react on a click of the button.
	 */
	public void actionPerformed() {

	}

	/**
	 * Uebersetzt den Text im Kontext "Desktop".
	 * @param tx
	 * @return uebersetzter String
	 */
	public String lng(String tx) {
		// All tooltips are looked up in the "Desktop" context; the tooltip argument acts as the
		// message key.
		return IntlObj.createMessage("Desktop", tx);
	}

	public void setNewLanguage() {
	}

	/**
	 * Button is never opaque
	 */
	@Override
	public void setOpaque(boolean isOpaque) {
		// Passes the value on and then forces false, so even callers such as the constructor
		// cannot make the button opaque.
		super.setOpaque(isOpaque);
		super.setOpaque(false);
	}

	private transient boolean settingUI = false;

	public void setUI(ButtonUI ui) {
		settingUI = true;
		// A Motif button UI is swapped for the basic UI, so the look of the button stays the same
		// under that look and feel.
		if (ui instanceof MotifButtonUI)
			// = com.sun.java.swing.plaf.motif.MotifButtonUI
			ui = new BasicButtonUI();
		// The flag is reset in finally so that a failing UI install cannot leave it set.
		try {
			super.setUI(ui);
		} finally {
			settingUI = false;
		}
	}
	
	
	/**
	 * Loads the same image path that the constructor uses for the given name and state, without
	 * scaling.
	 */
	public static ImageIcon getNormalIcon(String name) {
		return IconResourcer.getIcon(PREFIX + name + NORMAL + SUFFIX);
	}

	public static ImageIcon getPressedIcon(String name) {
		return IconResourcer.getIcon(PREFIX + name + PRESSED + SUFFIX);
	}

	public static ImageIcon getRolloverIcon(String name) {
		return IconResourcer.getIcon(PREFIX + name + ROLLOVER + SUFFIX);
	}

	public static ImageIcon getDisableIcon(String name) {
		return IconResourcer.getIcon(PREFIX + name + DISABLED + SUFFIX);
	}	
}
