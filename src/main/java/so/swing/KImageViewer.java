/*
 * Displays an image in a scroll pane as a Swing panel, with drag-to-pan, shift-drag selection and
 * a right-click menu for zooming, rotating, filtering, cropping and undoing. Zoom methods and
 * addNewImage push the current Image onto an undo stack before replacing it, and setComponentImage
 * then resizes the paint surface and refreshes the size label and menu states. A viewer with a
 * parent, or built with ELF_USE, acts as a dialog viewer: it starts from the parent's image, and
 * its Save button hands the result to the elf label or to the parent through setIcon. Other
 * viewers click their own save button after each edit, which notifies listeners added through
 * addActionListener. The popup menu is built on the first popup trigger, and menu syncing is
 * skipped until then.
 */
package so.swing;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BandCombineOp;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.awt.image.Raster;
import java.awt.image.RescaleOp;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Stack;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;

import so.i18n.IntlObj;
import so.swing.filechooser.FileFilterImpl;
import so.swing.filechooser.ImageFileView;
import so.swing.filechooser.ImageFilter;
import so.swing.filechooser.ImagePreview;
import so.swing.scale.ScaleManager;

/**
 * Provides an interactive image viewer and edit component. Multiple viewers may be chained together. Modification events do not alter the original
 * image, unless it is at the root of the hierarchy.
 * 
 * <pre>
 * <b>Example Usage:</b>
 *    KImageViewer viewer = new KImageViewer(KImageViewer.INFO_PANEL | KImageViewer.SCROLL_BARS, null); // show status panel and scroll bars
 *    viewer.setToolTipText("This is tooltip");
 *    viewer.setIcon(standardIcon1);
 *    viewer.scaleToFit(width, height);
 *    viewer.openFile(imageFile);
 * </pre>
 * 
 */

public class KImageViewer extends JPanel implements ActionListener {

	// ----
	private static final long serialVersionUID = -9030646126749032445L;

	/**
	 * IMAGE VIEWER OPTIONS
	 */

	public static final int INFO_PANEL = (1 << 0); // flag for visible info panel
	/**
	 * When this flag is clear, the scroll pane is built with both bars hidden, but dragging still
	 * pans the view through setViewPosition.
	 */
	public static final int SCROLL_BARS = (1 << 1); // flag for visible scroll bars
	/**
	 * Adds the "Image viewer" entry to the non-dialog popup, and spawnViewer returns at once
	 * unless this flag is set.
	 */
	public static final int VIEWER = (1 << 2); // flag for enabled global image viewer
	/**
	 * Makes isDialogViewer true even without a parent viewer, so the viewer gets the full edit
	 * menu, saves into elfLabel instead of auto-saving, and shows Save and Cancel.
	 */
	public static final int ELF_USE = (1 << 3); // flag for ELF (embedded or inline) usage

	// static variables
	private static final double ZOOM_COEFF = 1.3;
	/**
	 * Bounds applied after pack in spawnViewer and openFile. For example, a packed size of 800 x
	 * 120 becomes 600 x 150.
	 */
	private static final int MAX_WIDTH = 600;
	private static final int MAX_HEIGHT = 500;
	private static final int MIN_WIDTH = 150;
	private static final int MIN_HEIGHT = 150;

	// menu strings
	private static final String MA_VIEWER = "Image viewer";
	/**
	 * These strings serve as action commands that actionPerformed compares with equals, and as
	 * keys passed to lng for the visible labels.
	 */
	private static final String MA_ZOOM_IN = "Zoom in";
	private static final String MA_ZOOM_OUT = "Zoom out";
	private static final String MA_ZOOM_FIT = "Fit";
	/**
	 * The "and Save" commands are used only by the non-dialog popup. They zoom and then call
	 * saveImage, because the zoom methods do not save by themselves.
	 */
	private static final String MA_ZOOM_IN_AND_SAVE = "Zoom in, and Save";
	private static final String MA_ZOOM_OUT_AND_SAVE = "Zoom out, and Save";
	private static final String MA_ZOOM_FIT_AND_SAVE = "Fit, and Save";

	// Rotate Effects
	private static final String MA_ROTATE_RIGHT = "Rotate right";
	private static final String MA_ROTATE_LEFT = "Rotate left";
	private static final String MA_ROTATE_180 = "Rotate upside down";
	// Image Effects
	private static final String MA_BRIGHTEN = "Brighten";
	private static final String MA_DARKEN = "Darken";
	private static final String MA_EDGE_DETECTION = "Edge detection";
	private static final String MA_SHARPENING = "Sharpening";
	private static final String MA_EMBOSSING = "Embossing";
	private static final String MA_BLUR = "Blur";
	// Filter Effects
	private static final String MA_RED_FILTER = "Red filter";
	private static final String MA_GREEN_FILTER = "Green filter";
	private static final String MA_BLUE_FILTER = "Blue filter";
	private static final String MA_ALTERNATION_ORANGE = "Alternation Orange";
	private static final String MA_ALTERNATION_GREEN = "Alternation Green";
	private static final String MA_ALTERNATION_MAGENTA = "Alternation Magenta";
	private static final String MA_ALTERNATION_GRAY = "Alternation Gray";

	// Utility
	private static final String MA_CROP = "Crop selection";
	private static final String MA_UNDO = "Undo";
	private static final String MA_ORIGINAL = "Original";
	private static final String MA_CLEAN = "Clean";
	private static final String MA_IMPORT = "Import";
	private static final String MA_EXIT = "Exit";

	// all menu items
	private JMenuItem menuItem_ZoomIn = null;
	/**
	 * Only one menu builder fills these fields. The dialog builder fills the zoom, rotate, effect,
	 * filter, crop and import items, and the non-dialog builder fills the "and Save" items. Both
	 * builders fill Undo, Original and Clean. Until the popup is built, all of these stay null.
	 */
	private JMenuItem menuItem_ZoomOut = null;
	private JMenuItem menuItem_ZoomFit = null;
	private JMenuItem menuItem_ZoomInAndSave = null;
	private JMenuItem menuItem_ZoomOutAndSave = null;
	private JMenuItem menuItem_ZoomFitAndSave = null;
	private JMenuItem menuItem_RotateRight = null;
	private JMenuItem menuItem_RotateLeft = null;
	private JMenuItem menuItem_Rotate180 = null;
	private JMenuItem menuItem_Brighten = null;
	private JMenuItem menuItem_Darken = null;
	private JMenuItem menuItem_EdgeDetection = null;
	private JMenuItem menuItem_Sharpening = null;
	private JMenuItem menuItem_Embossing = null;
	private JMenuItem menuItem_Blur = null;
	private JMenuItem menuItem_RedFilter = null;
	private JMenuItem menuItem_GreenFilter = null;
	private JMenuItem menuItem_BlueFilter = null;
	private JMenuItem menuItem_orange = null;
	private JMenuItem menuItem_green = null;
	private JMenuItem menuItem_magenta = null;
	private JMenuItem menuItem_lightGray = null;
	private JMenuItem menuItem_Crop = null;
	private JMenuItem menuItem_Original = null;
	private JMenuItem menuItem_Clean = null;
	private JMenuItem menuItem_Undo = null;
	private JMenuItem menuItem_Import = null;

	// state variables
	private transient Image image = null;
	/**
	 * A null value means the viewer is its own parent, as getParentImageViewer returns this.
	 */
	private KImageViewer parentImageViewer = null;
	/**
	 * When set in a dialog viewer, Save puts the current image on this label as its icon and stops
	 * there.
	 */
	private JLabel elfLabel = null;

	/**
	 * Bit set of the INFO_PANEL, SCROLL_BARS, VIEWER and ELF_USE flags, fixed at construction.
	 */
	private int option = 0;
	/**
	 * The paint surface placed in the scroll pane. Its size follows the image, and its mouse
	 * events give image-space coordinates.
	 */
	private ComponentImage componentImage = null;
	private JScrollPane scrollPane = null;
	/**
	 * Stays null until the first popup trigger, and setMenuEnabled and setSelection skip all menu
	 * updates while it is null.
	 */
	private JPopupMenu popup = null;

	/**
	 * Used only with id 0, to wait until a scaled instance knows its size. The image is removed
	 * again after each wait.
	 */
	private MediaTracker mediaTracker = null;

	/**
	 * Holds earlier images, with the most recent on top. Undo pops one, Original pops all of them,
	 * and setIcon clears the stack, so history never reaches past the last loaded image.
	 */
	private final Stack stack = new Stack();
	/**
	 * The last press point in component coordinates. It is the origin for pan and selection drags,
	 * and the anchor that zoomIn and zoomOut keep in place.
	 */
	private int mouseX = 0, mouseY = 0;
	/**
	 * The origin is the shift-press point and the size is the drag offset. The width or height is
	 * negative when dragging left or up, and painting and crop normalize the rectangle.
	 */
	private int selectX = 0, selectY = 0, selectWidth = 0, selectHeight = 0;
	/**
	 * When true, paintImage draws the selection rectangle, and setSelection enables Crop to match.
	 */
	private boolean selection = false;

	// buttons
	private KButton saveButton = null;
	/**
	 * Stays null unless getButtonPanel ran, that is, unless INFO_PANEL was given, so setEnabled
	 * checks for null.
	 */
	private KButton openButton = null;

	// filechooser
	private JFileChooser fileChooser = null;
	/**
	 * The image filter installed by initFileChooser.
	 */
	private transient FileFilterImpl filter = null;

	// info tracking
	private final JLabel imageInfoLabel = new JLabel();
	/**
	 * The path of the last file loaded through openFile, and null until one is loaded.
	 */
	private String currentImageFile = null;

	/* -----------------------------------------------------------------------------------------------------------------------------------------
	 * CONSTRUCTORS
	 * ----------------------------------------------------------------------------------------------------------------------------------------- */

	/**
	 * Create image viewer without button panel
	 */
	public KImageViewer() {
		// VIEWER only, with no info panel and with scroll bars hidden.
		this(VIEWER);
	}

	/**
	 * Create image viewer with button panel, if <i>option</i> has INFO_PANEL set
	 * 
	 * @param option Bit flags that configure image viewer (aka componentimage) visual appearance features.
	 */
	public KImageViewer(int option) {
		this(option, null);
	}

	/**
	 * Create embedded image viewer with button panel and scroll bars
	 * 
	 * @param elfLabel
	 *            indicates no image source choice available, therefore image considered an element.
	 */
	public KImageViewer(JLabel elfLabel) {
		// Embedded use with every flag set, so the viewer behaves as a dialog viewer that saves
		// into the label.
		this(elfLabel, INFO_PANEL | SCROLL_BARS | VIEWER | ELF_USE);
	}

	/**
	 * Create embedded image viewer with button panel, if <i>option</i> has INFO_PANEL set.
	 * 
	 * @param elfLabel
	 *            indicates no image source choice available, therefore image considered an element.
	 * @param option Bit flags that configure image viewer (aka componentimage) visual appearance features.
	 */
	public KImageViewer(JLabel elfLabel, int option) {
		this(option, null);
		// Assigned after the delegated constructor has finished, so elfLabel is still null during
		// construction.
		this.elfLabel = elfLabel;
	}

	/**
	 * Create image viewer bound to a parent viewer.
	 * 
	 * @param option Bit flags that configure image viewer (aka componentimage) visual appearance features.
	 * @param parentImageViewer viewer responsible for the upstream image source. Used to determine where image viewer dialog is displayed.
	 */
	public KImageViewer(int option, KImageViewer parentImageViewer) {
		this.option = option;
		this.parentImageViewer = parentImageViewer;

		// Created first because getButtonPanel adds this same instance, and addActionListener and
		// setEnabled use it even when no panel is shown.
		saveButton = new SaveButton();
		mediaTracker = new MediaTracker(this);
		// Starts with a null image, which ComponentImage.setImage ignores, so the surface has no
		// size yet.
		componentImage = new ComponentImage(image);

		if ((option & SCROLL_BARS) == SCROLL_BARS) {
			scrollPane = new JScrollPane(componentImage);
		} else {
			scrollPane = new JScrollPane(componentImage, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		}

		scrollPane.setToolTipText(getToolTipText());
		scrollPane.setBorder(BorderFactory.createEmptyBorder());

		// setup panel

		setLayout(new BorderLayout(0, 4));
		add(scrollPane, BorderLayout.CENTER);

		if ((option & INFO_PANEL) == INFO_PANEL) {
			// Building the panel here also assigns openButton.
			add(getButtonPanel(), BorderLayout.SOUTH);
		}

		// Registered on the image surface, so press and drag coordinates are image pixels at scale
		// 100.
		MouseMultiListener mouseMultiListener = new MouseMultiListener();
		componentImage.addMouseMotionListener(mouseMultiListener);
		componentImage.addMouseListener(mouseMultiListener);

		// Also registered on the viewport, so right-clicking the empty area around a small image
		// still opens the menu.
		MouseListener mouseListener = new PopupActivateMouseListener();
		scrollPane.getViewport().addMouseListener(mouseListener);
		componentImage.addMouseListener(mouseListener);

		if (isDialogViewer()) {
			// The dialog viewer shares the parent's Image reference. Edits produce new images, so
			// the parent's image stays unchanged until Save hands the result back.
			image = getParentImageViewer().image;
			setComponentImage(image);
		} else {
			// With image still null, this sets the info label to "[0 x 0]".
			setComponentImage(image);
		}

	}

	/**
	 * User-implementable callback invoked when mouse is moved over component.
	 * 
	 * @param x mouse position
	 * @param y mouse position
	 */
	public void mouseMovedTo(int x, int y) {
	};

	/**
	 * User-implementable callback invoked when mouse is clicked on component.
	 * 
	 * @param x mouse position
	 * @param y mouse position
	 */
	public void mouseClickedAt(int x, int y) {
	};

	/* -----------------------------------------------------------------------------------------------------------------------------------------
	 * VARIOUS SETTERS
	 * ----------------------------------------------------------------------------------------------------------------------------------------- */

	/**
	 * Set label that receives the image in embedded (ELF) viewer.
	 * 
	 * @param elfLabel indicates no image source choice available, therefore image considered an element.
	 */
	public void setElfImage(JLabel elfLabel) {
		this.elfLabel = elfLabel;
	}

	/**
	 * Set tooltip text on component
	 * 
	 * @param s New tooltip text.
	 */
	@Override
	public void setToolTipText(String s) {
		// Tooltips go to the image surface, not to this panel.
		componentImage.setToolTipText(s);
	}

	/**
	 * Get tooltip text
	 * 
	 * @return Component's tooltip text, or <i>null</i> if none was specified.
	 */
	@Override
	public String getToolTipText() {
		// componentImage is null until the constructor assigns it, so calls made before then
		// return null.
		return componentImage == null ? null : componentImage.getToolTipText();
	}

	/**
	 * Get view rect
	 * 
	 * @return view rect
	 */
	public Rectangle getViewRect() {
		// The visible part of the image surface, in that surface's coordinates.
		return scrollPane.getViewport().getViewRect();
	}

	/**
	 * Get view port
	 * 
	 * @return view port
	 */
	public JViewport getViewport() {
		return scrollPane.getViewport();
	}

	/**
	 * Add arbitrary element inside component
	 * 
	 * @param c arbitrary element to add
	 */
	public void addJComponent(JComponent c) {
		componentImage.add(c);
	}

	/**
	 * Get button panel
	 * 
	 * @return button panel
	 */
	public KPanel getButtonPanel() {
		// Each call builds a new panel and a new Open button, and reassigns openButton to it. The
		// one shared save button is added only for dialog viewers.
		KPanel buttonPanel = new KPanel();
		buttonPanel.setBackgroundGradientFilter(50, 50, new Color(255, 255, 255, 0), -100, 1, new Color(12, 4, 140, 116), 1);
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.setBackgroundImage(IconResourcer.getIcon("img/BG_Mail.gif"), KPanel.NORMAL);
		buttonPanel.setBackgroundGradientFilter(50, 50, new Color(255, 255, 255, 0), -100, 1, new Color(12, 4, 140, 116), 1);
		buttonPanel.setBorder(BorderFactory.createLoweredBevelBorder());

		buttonPanel.add(imageInfoLabel);
		buttonPanel.add(new ZoomInButton());
		buttonPanel.add(new ZoomOutButton());

		openButton = new OpenButton();
		buttonPanel.add(openButton);

		// Save and Cancel appear only in dialog viewers, where Save hands the image on and Cancel
		// closes the window.
		if (isDialogViewer()) {
			buttonPanel.add(saveButton);
			buttonPanel.add(new CancelButton());
		}

		return buttonPanel;
	}

	/**
	 * Get popup menu
	 * 
	 * @return popup menu
	 */
	public JPopupMenu getPopupMenu() {
		// Each call builds a fresh menu and reassigns the item fields. The dialog branch first
		// disables Crop, Undo and Original. maybeShowPopup then runs setMenuEnabled and
		// setSelection, which enable them again as the stack and selection allow. Import follows
		// the viewer's enabled state.
		JPopupMenu rval;

		if (isDialogViewer()) {
			rval = getViewerDialogPopupMenu();

			// disable certain stuff
			menuItem_Crop.setEnabled(false);
			menuItem_Undo.setEnabled(false);
			menuItem_Original.setEnabled(false);

			if (menuItem_Import != null) {
				menuItem_Import.setEnabled(isEnabled());
			}
		} else {
			rval = getViewerPopupMenu();

			if (menuItem_Import != null) {
				menuItem_Import.setEnabled(isEnabled());
			}
		}
		return rval;
	}

	/**
	 * Set background for this component, as well as subcomponents.
	 */
	@Override
	public void setBackground(Color c) {
		// super.setBackground can run before the constructor assigns scrollPane, so scrollPane is
		// checked for null. The viewport is colored too, because it shows around an image smaller
		// than the view.
		super.setBackground(c);
		if (scrollPane != null) {
			scrollPane.setBackground(c);
			if (scrollPane.getViewport() != null) {
				scrollPane.getViewport().setBackground(c);
			}
		}
	}

	/**
	 * Add ActionListener to component.
	 * 
	 * @param l listener
	 */
	public void addActionListener(ActionListener l) {
		// Listeners hear the save button's clicks: from auto-save after edits in a non-dialog
		// viewer, and from a child dialog's Save reaching this viewer through saveImage.
		saveButton.addActionListener(l);
	}

	/**
	 * RemoveActionListener from component.
	 * 
	 * @param l listener
	 */
	public void removeActionListener(ActionListener l) {
		saveButton.removeActionListener(l);
	}

	/**
	 * override to hide save and open buttons aswell
	 */
	@Override
	public void setEnabled(boolean b) {
		// Disabling hides Save and Open, and saveImage then does nothing. The Import item takes
		// its state from isEnabled when the popup is built.
		super.setEnabled(b);

		if (b) {
			saveButton.setVisible(true);

			if (openButton != null) {
				openButton.setVisible(true);
			}

		} else {
			saveButton.setVisible(false);

			if (openButton != null) {
				openButton.setVisible(false);
			}
		}
	}

	/**
	 * Get parent image viewer (where the dialog show up), or this viewer if it has no parent
	 * 
	 * @return parent image viewer
	 */
	public KImageViewer getParentImageViewer() {
		return parentImageViewer == null ? this : parentImageViewer;
	}

	/**
	 * Clicks the parent's save button, or this viewer's own button when it has no parent, so
	 * listeners registered on that viewer are notified. Only this viewer's enabled state is
	 * checked.
	 */
	private void saveImage() {
		if (isEnabled()) {
			getParentImageViewer().saveButton.doClick();
		}
	}

	// ------------------------------------------------------------------------

	/**
	 * Painter layer
	 * 
	 * @param graphics graphics the image was drawn on
	 */
	public void addPaintLayer(Graphics graphics) {
	}

	/**
	 * contains ComponentImage that can be inserted into JScrollPanes or freely into arbitrary containers
	 */
	class ComponentImage extends JComponent {

		/**
		 * The surface that draws the image and the selection rectangle. It is sized to the image
		 * so the scroll pane can scroll over it.
		 */
		private static final long serialVersionUID = 8411580409622657719L;
		// ---
		private transient Image image = null;
		/**
		 * The last known image size, which is also used as the component size.
		 */
		private int w, h;

		// ----------------------------------------------------------
		// CONSTRUCTORS
		// ----------------------------------------------------------

		ComponentImage(Image image) {
			// A null image leaves the size unset, as setImage shows.
			setImage(image);
		}

		/**
		 * A null image keeps the previous size and preferred size, so after Clean the surface
		 * keeps its old extent but paints nothing. revalidate lets the scroll pane pick up the new
		 * size.
		 */
		public final void setImage(Image image) {
			this.image = image;

			if (image != null) {
				w = image.getWidth(null);
				h = image.getHeight(null);
				setSize(w, h);
				setPreferredSize(getSize());
				revalidate();
			}

		}

		/**
		 * override paint method for scaling
		 */
		@Override
		public void paint(Graphics g) {
			// The scale is a percentage. At 150, the image draws at 1.5 times its size, while the
			// component size and mouse coordinates stay in unscaled pixels.
			int scale = ScaleManager.getScale(this);

			if (scale != 100) {
				Graphics2D g2 = (Graphics2D) g;
				// A copy of the graphics gets the transform and hints, so the caller's graphics
				// stays unscaled, and the copy is disposed afterwards.
				Graphics2D scaled = (Graphics2D) g2.create();
				scaled.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				scaled.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
				scaled.scale(scale / 100.0, scale / 100.0);

				paintImage(scaled);

				scaled.dispose();
			} else {
				paintImage(g);
			}
		}

		/**
		 * Draws in order: the image at the origin, the addPaintLayer hook, then the selection
		 * rectangle. Nothing is drawn when there is no image.
		 */
		public void paintImage(Graphics graphics) {

			if (image != null) {
				graphics.drawImage(image, 0, 0, null);
				addPaintLayer(graphics);

				if (selection) {
					// XOR drawing with red keeps the outline visible over both light and dark
					// pixels.
					graphics.setXORMode(Color.red);
					// setup selection dimensions
					int x = selectX, y = selectY, width = selectWidth, height = selectHeight;
					// adjust for negative width
					if (width < 0) {
						// For example, selectX 100 with width -30 becomes x 70 and width 30, so
						// drawRect gets a non-negative size.
						x += width;
						width = -width;
					}
					// adjust for negative height
					if (height < 0) {
						y += height;
						height = -height;
					}
					graphics.drawRect(x, y, width, height);
				}
			}
		}
	}

	private class SaveButton extends KButton {
		// ---------------------------------------------------------------------

		public SaveButton() {
			// The button is built with the name "Save" and a localized tooltip text.
			super("Save", KImageViewer.lng("Save image"));
		}

		@Override
		public void actionPerformed() {
			// Only dialog viewers act here. A non-dialog viewer's button exists so that doClick
			// can notify listeners.
			if (isDialogViewer()) {
				if (elfLabel != null && image != null) {
					// The embedded case hands the image to the label and returns, so the parent
					// viewer is not touched.
					elfLabel.setIcon(new ImageIcon(image));
					return;
				}

				// set inline (if available); a viewer without a parent is its own parent and has
				// nothing to hand its image to
				if (getParentImageViewer() != KImageViewer.this && image != null) {
					// setIcon on the parent replaces its image and clears its undo stack.
					// saveImage then clicks the parent's save button. If the parent is itself a
					// dialog viewer, that click repeats this step one level up.
					getParentImageViewer().setIcon(new ImageIcon(image));
					saveImage();
				}
			}
		}
	}

	private class ZoomInButton extends KButton {
		// ---------------------------------------------------------------------

		public ZoomInButton() {
			super("ZoomIn", KImageViewer.lng("Zoom In"));
		}

		@Override
		public void actionPerformed() {
			// A button click does not update mouseX or mouseY, so the zoom anchor is the last
			// press made inside the image.
			zoomIn();
		}

	}

	private class ZoomOutButton extends KButton {
		// ---------------------------------------------------------------------

		public ZoomOutButton() {
			super("ZoomOut", KImageViewer.lng("Zoom Out"));
		}

		@Override
		public void actionPerformed() {
			zoomOut();
		}
	}

	private class OpenButton extends KButton {
		// ---------------------------------------------------------------------

		public OpenButton() {
			super("Open", KImageViewer.lng("Import from image file"));
		}

		@Override
		public void actionPerformed() {
			// Opens the chooser, and loads the file only if one is approved.
			openFile();
		}

	}

	private class CancelButton extends KButton {
		// ---------------------------------------------------------------------

		public CancelButton() {
			super("Cancel", KImageViewer.lng("Exit viewer"));
		}

		@Override
		public void actionPerformed() {
			// Closes the whole window that holds this viewer without handing the image back, so
			// the parent keeps its own image.
			Window window = KOptionPane.getParentWindow(KImageViewer.this);
			window.setVisible(false);
			window.dispose();
		}
	}

	/**
	 * The popup is checked on both press and release, because platforms differ in which of the two
	 * is the popup trigger.
	 */
	private class PopupActivateMouseListener extends MouseInputAdapter {

		@Override
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				// The menu is built once per viewer. The two sync calls bring the new items in
				// line with the stack, the image and the selection, since earlier changes skipped
				// the menu while it was null.
				if (popup == null) {
					popup = getPopupMenu();
					setMenuEnabled();
					setSelection(selection);
				}

				if (popup != null) {
					popup.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		}
	}

	class MouseMultiListener extends MouseInputAdapter {

		@Override
		public void mousePressed(MouseEvent e) {
			// Without Shift, the press point is the pan origin. With Shift, it also starts a new
			// zero-size selection at that point.
			mouseX = e.getX();
			mouseY = e.getY();

			if (!e.isShiftDown()) {
				scrollPane.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

			} else {
				scrollPane.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
				selectX = mouseX;
				selectY = mouseY;
				selectWidth = 0;
				selectHeight = 0;

			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			// Restores the default cursor set on the scroll pane after a pan or selection drag.
			scrollPane.setCursor(Cursor.getDefaultCursor());
		}

		/**
		 * Drag -> usual functionality... Shift+Drag -> special crop paint
		 */
		@Override
		public void mouseDragged(MouseEvent e) {
			if (!e.isShiftDown()) {
				// The view moves opposite to the drag, and the surface moves with the view, so the
				// pixel under the pointer stays the pressed one. For example, press at x 150 with
				// the view at 50, drag left 10: x reads 140, the view goes to 60, and the pointer
				// is back over 150.
				int incX = e.getX() - mouseX;
				int incY = e.getY() - mouseY;
				setViewPosition(-incX, -incY);

			} else {
				// The offset from the press point becomes the selection size. It is negative when
				// dragging up or left, and releasing Shift mid-drag switches the drag back to
				// panning.
				selectWidth = e.getX() - mouseX;
				selectHeight = e.getY() - mouseY;
				repaint();

				// Marks the selection as shown and, in dialog viewers with a built menu, enables
				// Crop.
				setSelection(true);
			}
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			// Forwards to the overridable hook with component coordinates.
			mouseMovedTo(e.getX(), e.getY());
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			// Forwards to the overridable hook with component coordinates.
			mouseClickedAt(e.getX(), e.getY());
		}
	}

	// ----------------------------------------------------------------
	// INTERFACE COMPONENTS
	// ----------------------------------------------------------------

	public static String lng(String property) {
		// Returns the text IntlObj produces for the property under "Desktop", used for labels and
		// tooltips.
		return IntlObj.createMessage("Desktop", property);
	}

	/**
	 * Builds the menu for non-dialog viewers: an optional viewer entry, the three zoom-and-save
	 * commands, then Undo, Original and Clean. Every item reports to actionPerformed.
	 */
	public JPopupMenu getViewerPopupMenu() {
		// create menu
		JPopupMenu popupMenu = new JPopupMenu();

		// Shown only when VIEWER is set, since spawnViewer refuses otherwise.
		if (isDialogViewerEnabled()) {
			JMenuItem menuItem_Viewer = new JMenuItem(lng(MA_VIEWER));
			menuItem_Viewer.setActionCommand(MA_VIEWER);
			menuItem_Viewer.addActionListener(this);
			popupMenu.add(menuItem_Viewer);
			popupMenu.addSeparator();
		}

		// The label reads as a plain zoom, but the command is the saving variant.
		menuItem_ZoomInAndSave = new JMenuItem(lng(MA_ZOOM_IN));
		menuItem_ZoomInAndSave.setActionCommand(MA_ZOOM_IN_AND_SAVE);
		menuItem_ZoomInAndSave.addActionListener(this);
		popupMenu.add(menuItem_ZoomInAndSave);

		menuItem_ZoomOutAndSave = new JMenuItem(lng(MA_ZOOM_OUT));
		menuItem_ZoomOutAndSave.setActionCommand(MA_ZOOM_OUT_AND_SAVE);
		menuItem_ZoomOutAndSave.addActionListener(this);
		popupMenu.add(menuItem_ZoomOutAndSave);

		menuItem_ZoomFitAndSave = new JMenuItem(lng("Zoom fit"));
		menuItem_ZoomFitAndSave.setActionCommand(MA_ZOOM_FIT_AND_SAVE);
		menuItem_ZoomFitAndSave.addActionListener(this);
		popupMenu.add(menuItem_ZoomFitAndSave);

		// -------------
		popupMenu.addSeparator();
		// -------------

		menuItem_Undo = new JMenuItem(MA_UNDO);
		// Undo and Original start in whatever state setMenuEnabled later gives them from the
		// stack.
		menuItem_Undo.setActionCommand(MA_UNDO);
		menuItem_Undo.addActionListener(this);
		popupMenu.add(menuItem_Undo);

		menuItem_Original = new JMenuItem(MA_ORIGINAL);
		menuItem_Original.setActionCommand(MA_ORIGINAL);
		menuItem_Original.addActionListener(this);
		popupMenu.add(menuItem_Original);

		menuItem_Clean = new JMenuItem(MA_CLEAN);
		menuItem_Clean.setActionCommand(MA_CLEAN);
		menuItem_Clean.addActionListener(this);
		popupMenu.add(menuItem_Clean);

		return popupMenu;
	}

	/**
	 * Builds the menu for dialog viewers, with submenus for zoom, rotation, effects and filters,
	 * then crop, history items and import. Labels pass through lng, while commands are the raw
	 * constants that actionPerformed matches.
	 */
	public JPopupMenu getViewerDialogPopupMenu() {
		// create menu
		JPopupMenu popupMenu = new JPopupMenu();

		JMenu submenu_ActionZoom = new JMenu(lng("Zoom"));
		popupMenu.add(submenu_ActionZoom);

		menuItem_ZoomIn = new JMenuItem(lng("Zoom in"));
		menuItem_ZoomIn.setActionCommand(MA_ZOOM_IN);
		menuItem_ZoomIn.addActionListener(this);
		submenu_ActionZoom.add(menuItem_ZoomIn);

		menuItem_ZoomOut = new JMenuItem(lng("Zoom out"));
		menuItem_ZoomOut.setActionCommand(MA_ZOOM_OUT);
		menuItem_ZoomOut.addActionListener(this);
		submenu_ActionZoom.add(menuItem_ZoomOut);

		menuItem_ZoomFit = new JMenuItem(lng("Zoom fit"));
		menuItem_ZoomFit.setActionCommand(MA_ZOOM_FIT);
		menuItem_ZoomFit.addActionListener(this);
		submenu_ActionZoom.add(menuItem_ZoomFit);

		JMenu submenu_ActionRotation = new JMenu(lng("Rotation"));
		popupMenu.add(submenu_ActionRotation);

		// The label key adds the angle, as in "Rotate right (90)", while the action command stays
		// the plain constant.
		menuItem_RotateRight = new JMenuItem(lng(MA_ROTATE_RIGHT + " (90)"));
		menuItem_RotateRight.setActionCommand(MA_ROTATE_RIGHT);
		menuItem_RotateRight.addActionListener(this);
		submenu_ActionRotation.add(menuItem_RotateRight);

		menuItem_RotateLeft = new JMenuItem(lng(MA_ROTATE_LEFT + " (-90)"));
		menuItem_RotateLeft.setActionCommand(MA_ROTATE_LEFT);
		menuItem_RotateLeft.addActionListener(this);
		submenu_ActionRotation.add(menuItem_RotateLeft);

		menuItem_Rotate180 = new JMenuItem(lng(MA_ROTATE_180 + " (180)"));
		menuItem_Rotate180.setActionCommand(MA_ROTATE_180);
		menuItem_Rotate180.addActionListener(this);
		submenu_ActionRotation.add(menuItem_Rotate180);

		JMenu submenu_ActionEffect = new JMenu(lng("Special effects"));
		popupMenu.add(submenu_ActionEffect);

		menuItem_Brighten = new JMenuItem(lng(MA_BRIGHTEN));
		menuItem_Brighten.setActionCommand(MA_BRIGHTEN);
		menuItem_Brighten.addActionListener(this);
		submenu_ActionEffect.add(menuItem_Brighten);

		menuItem_Darken = new JMenuItem(lng(MA_DARKEN));
		menuItem_Darken.setActionCommand(MA_DARKEN);
		menuItem_Darken.addActionListener(this);
		submenu_ActionEffect.add(menuItem_Darken);

		menuItem_EdgeDetection = new JMenuItem(lng(MA_EDGE_DETECTION));
		menuItem_EdgeDetection.setActionCommand(MA_EDGE_DETECTION);
		menuItem_EdgeDetection.addActionListener(this);
		submenu_ActionEffect.add(menuItem_EdgeDetection);

		menuItem_Sharpening = new JMenuItem(lng(MA_SHARPENING));
		menuItem_Sharpening.setActionCommand(MA_SHARPENING);
		menuItem_Sharpening.addActionListener(this);
		submenu_ActionEffect.add(menuItem_Sharpening);

		menuItem_Embossing = new JMenuItem(lng(MA_EMBOSSING));
		menuItem_Embossing.setActionCommand(MA_EMBOSSING);
		menuItem_Embossing.addActionListener(this);
		submenu_ActionEffect.add(menuItem_Embossing);

		menuItem_Blur = new JMenuItem(lng(MA_BLUR));
		menuItem_Blur.setActionCommand(MA_BLUR);
		menuItem_Blur.addActionListener(this);
		submenu_ActionEffect.add(menuItem_Blur);

		JMenu submenu_ActionFilter = new JMenu(lng("Filter"));
		popupMenu.add(submenu_ActionFilter);

		menuItem_RedFilter = new JMenuItem(lng(MA_RED_FILTER));
		menuItem_RedFilter.setActionCommand(MA_RED_FILTER);
		menuItem_RedFilter.addActionListener(this);
		submenu_ActionFilter.add(menuItem_RedFilter);

		menuItem_GreenFilter = new JMenuItem(lng(MA_GREEN_FILTER));
		menuItem_GreenFilter.setActionCommand(MA_GREEN_FILTER);
		menuItem_GreenFilter.addActionListener(this);
		submenu_ActionFilter.add(menuItem_GreenFilter);

		menuItem_BlueFilter = new JMenuItem(lng(MA_BLUE_FILTER));
		menuItem_BlueFilter.setActionCommand(MA_BLUE_FILTER);
		menuItem_BlueFilter.addActionListener(this);
		submenu_ActionFilter.add(menuItem_BlueFilter);

		// Separates the channel-mixing filters from the XOR alternation filters.
		submenu_ActionFilter.addSeparator();
		menuItem_orange = new JMenuItem(lng(MA_ALTERNATION_ORANGE));
		menuItem_orange.setActionCommand(MA_ALTERNATION_ORANGE);
		menuItem_orange.addActionListener(this);
		submenu_ActionFilter.add(menuItem_orange);

		menuItem_green = new JMenuItem(lng(MA_ALTERNATION_GREEN));
		menuItem_green.setActionCommand(MA_ALTERNATION_GREEN);
		menuItem_green.addActionListener(this);
		submenu_ActionFilter.add(menuItem_green);

		menuItem_magenta = new JMenuItem(lng(MA_ALTERNATION_MAGENTA));
		menuItem_magenta.setActionCommand(MA_ALTERNATION_MAGENTA);
		menuItem_magenta.addActionListener(this);
		submenu_ActionFilter.add(menuItem_magenta);

		menuItem_lightGray = new JMenuItem(lng(MA_ALTERNATION_GRAY));
		menuItem_lightGray.setActionCommand(MA_ALTERNATION_GRAY);
		menuItem_lightGray.addActionListener(this);
		submenu_ActionFilter.add(menuItem_lightGray);

		// -------------
		popupMenu.addSeparator();
		// -------------

		menuItem_Crop = new JMenuItem(MA_CROP);
		menuItem_Crop.setActionCommand(MA_CROP);
		menuItem_Crop.addActionListener(this);
		popupMenu.add(menuItem_Crop);

		// -------------
		popupMenu.addSeparator();
		// -------------

		menuItem_Undo = new JMenuItem(MA_UNDO);
		menuItem_Undo.setActionCommand(MA_UNDO);
		menuItem_Undo.addActionListener(this);
		popupMenu.add(menuItem_Undo);

		menuItem_Original = new JMenuItem(MA_ORIGINAL);
		menuItem_Original.setActionCommand(MA_ORIGINAL);
		menuItem_Original.addActionListener(this);
		popupMenu.add(menuItem_Original);

		menuItem_Clean = new JMenuItem(MA_CLEAN);
		menuItem_Clean.setActionCommand(MA_CLEAN);
		menuItem_Clean.addActionListener(this);
		popupMenu.add(menuItem_Clean);

		// -------------
		popupMenu.addSeparator();
		// -------------

		menuItem_Import = new JMenuItem(MA_IMPORT);
		menuItem_Import.setActionCommand(MA_IMPORT);
		menuItem_Import.addActionListener(this);
		popupMenu.add(menuItem_Import);

		return popupMenu;
	}

	/**
	 * Dispatches on the action command string. Rotations, crop, effects, filters and Clean go
	 * through addNewImage, which pushes undo history and auto-saves. Zoom methods push history
	 * themselves, and only the "and Save" variants save afterwards.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		// zoom operations
		if (MA_ZOOM_IN.equals(e.getActionCommand())) {
			zoomIn();

		} else if (MA_ZOOM_OUT.equals(e.getActionCommand())) {
			zoomOut();

		} else if (MA_ZOOM_FIT.equals(e.getActionCommand())) {
			zoomFit();

			// special cases
		} else if (MA_ZOOM_IN_AND_SAVE.equals(e.getActionCommand())) {
			zoomIn();
			saveImage();

		} else if (MA_ZOOM_OUT_AND_SAVE.equals(e.getActionCommand())) {
			zoomOut();
			saveImage();

		} else if (MA_ZOOM_FIT_AND_SAVE.equals(e.getActionCommand())) {
			zoomFit();
			saveImage();
			// ------------------------------------------------------------------------------------------------------------------------

			// rotation
		} else if (MA_ROTATE_RIGHT.equals(e.getActionCommand())) {
			// A positive angle turns the image clockwise on screen, because the y axis points down
			// in Java2D.
			addNewImage(rotateFilter(image, Math.PI / 2.0));

		} else if (MA_ROTATE_LEFT.equals(e.getActionCommand())) {
			addNewImage(rotateFilter(image, -Math.PI / 2.0));

		} else if (MA_ROTATE_180.equals(e.getActionCommand())) {
			addNewImage(rotateFilter(image, Math.PI));

			// cropping
		} else if (MA_CROP.equals(e.getActionCommand())) {
			// Crops to the current selection rectangle, which crop normalizes and clips to the
			// image.
			addNewImage(crop(image));

			// ------------------------------------------------------------------------------------------------------------------------

			// special effects...

		} else if (MA_ALTERNATION_ORANGE.equals(e.getActionCommand())) {
			// The XOR with the color is its own inverse, so applying the same alternation twice
			// restores an opaque image.
			addNewImage(alternationFilter(image, Color.orange));

		} else if (MA_ALTERNATION_GREEN.equals(e.getActionCommand())) {
			addNewImage(alternationFilter(image, Color.green));

		} else if (MA_ALTERNATION_MAGENTA.equals(e.getActionCommand())) {
			addNewImage(alternationFilter(image, Color.magenta));

		} else if (MA_ALTERNATION_GRAY.equals(e.getActionCommand())) {
			addNewImage(alternationFilter(image, Color.lightGray));

		} else if (MA_BRIGHTEN.equals(e.getActionCommand())) {
			// RescaleOp multiplies every band and clamps the result. A channel of 100 becomes 150,
			// and 200 becomes 255.
			addNewImage(brightenFilter(image, 1.5f));

		} else if (MA_DARKEN.equals(e.getActionCommand())) {
			// Halves every band, so a channel of 200 becomes 100.
			addNewImage(brightenFilter(image, 0.5f));

		} else if (MA_EDGE_DETECTION.equals(e.getActionCommand())) {
			// The weights sum to zero, so flat regions turn black and only changes between
			// neighbours survive.
			float[] edge_detection = { -1, -1, -1, -1, 8, -1, -1, -1, -1 };
			Kernel kernel = new Kernel(3, 3, edge_detection);
			addNewImage(convolveFilter(image, kernel));

		} else if (MA_SHARPENING.equals(e.getActionCommand())) {
			// The weights sum to one, so flat regions keep their value. With all nine pixels at
			// 100, 9 x 100 - 8 x 100 gives 100, while edges are amplified.
			float[] sharpening = { -1, -1, -1, -1, 9, -1, -1, -1, -1 };
			Kernel kernel = new Kernel(3, 3, sharpening);
			addNewImage(convolveFilter(image, kernel));

		} else if (MA_EMBOSSING.equals(e.getActionCommand())) {
			// The weights sum to one, so flat areas are kept and diagonal differences are raised
			// or lowered.
			float[] embossing = { -2, 0, 0, 0, 1, 0, 0, 0, 2 };
			Kernel kernel = new Kernel(3, 3, embossing);
			addNewImage(convolveFilter(image, kernel));

		} else if (MA_BLUR.equals(e.getActionCommand())) {
			float x = 1f / 9f; // equal weight for each cell of the 3x3 kernel
			float[] blur = { x, x, x, x, x, x, x, x, x };
			Kernel kernel = new Kernel(3, 3, blur);
			addNewImage(convolveFilter(image, kernel));

		} else if (MA_RED_FILTER.equals(e.getActionCommand())) {

			// Each row gives one output band (R, G, B) as a weighted sum of the input R, G and B.
			// Here the output is R = R, G = R + 0.5G, B = R, so (100, 40, 0) becomes (100, 120,
			// 100).
			float[][] redMatrix = { { 1.0f, 0.0f, 0.0f }, { 1.0f, 0.5f, 0.0f }, { 1.0f, 0.0f, 0.0f } };
			BandCombineOp combine = new BandCombineOp(redMatrix, null);
			addNewImage(combineFilter(image, combine));

		} else if (MA_GREEN_FILTER.equals(e.getActionCommand())) {

			// The output is R = 0.5R + G, G = G, B = G + 0.5B, so the green channel feeds every
			// band.
			float[][] greenMatrix = { { 0.5f, 1.0f, 0.0f }, { 0.0f, 1.0f, 0.0f }, { 0.0f, 1.0f, 0.5f } };
			BandCombineOp combine = new BandCombineOp(greenMatrix, null);
			addNewImage(combineFilter(image, combine));

		} else if (MA_BLUE_FILTER.equals(e.getActionCommand())) {

			// The output is R = 0.5R + B, G = 0.5G + B, B = B, so the blue channel feeds every
			// band.
			float[][] blueMatrix = { { 0.5f, 0.0f, 1.0f }, { 0.0f, 0.5f, 1.0f }, { 0.0f, 0.0f, 1.0f } };
			BandCombineOp combine = new BandCombineOp(blueMatrix, null);
			addNewImage(combineFilter(image, combine));

			// utility operations ------------------------------------------------------------------------
		} else if (MA_UNDO.equals(e.getActionCommand())) {
			// Undo pops one step and does not push the current image, so there is no redo. It does
			// nothing when the stack is empty.
			if (!stack.isEmpty()) {
				image = (Image) stack.pop();
				setComponentImage(image);
				setSelection(false);
				repaint();
				// Only non-dialog viewers save after an undo. Dialog viewers wait for the Save
				// button.
				if (isAutoSave()) {
					saveButton.doClick();
				}
			}

		} else if (MA_ORIGINAL.equals(e.getActionCommand())) {
			if (!stack.isEmpty()) {
				// The loop empties the stack and keeps the bottom entry, which is the image from
				// before the first edit since the last setIcon. A stack of A, B, C with C on top
				// yields A.
				Image newImage = (Image) stack.pop();

				while (!stack.isEmpty()) {
					newImage = (Image) stack.pop();
				}

				image = newImage;
				setComponentImage(image);
				// The view is reset to the top-left, because the original may be far smaller than
				// the current zoom.
				scrollPane.getViewport().setViewPosition(new Point(0, 0));
				setSelection(false);
				repaint();
				if (isAutoSave()) {
					saveButton.doClick();
				}
			}

		} else if (MA_CLEAN.equals(e.getActionCommand())) {
			// The current image is pushed, so Undo can bring it back. With a null image, the info
			// label shows "[0 x 0]" and the edit items are disabled.
			addNewImage(null);
			setSelection(false);
			repaint();

		} else if (MA_IMPORT.equals(e.getActionCommand())) {
			openFile();

		} else if (MA_VIEWER.equals(e.getActionCommand())) {
			spawnViewer();
		}
	}

	/**
	 * Pushes before replacing, so the stack is non-empty when setComponentImage syncs the menu,
	 * and Undo becomes enabled. Any selection is dropped, because its coordinates belong to the
	 * old image.
	 */
	private void addNewImage(Image newImage) {
		stack.push(image);
		image = newImage;
		setComponentImage(image);
		setSelection(false);
		repaint();
		if (isAutoSave()) {
			saveButton.doClick();
		}
	}

	/**
	 * Every image change goes through here, so the surface size, the size label and the menu
	 * states stay in step with the image field.
	 */
	private void setComponentImage(Image image) {
		componentImage.setImage(image);
		setImageInfoLabel();
		setMenuEnabled();
	}

	/**
	 * Get Image held in this component. May be null
	 * 
	 * @return current image held in this component.
	 */
	public Image getImage() {
		return image;
	}

	/**
	 * Shows the image's own pixel size, not the painted size under ScaleManager.
	 */
	private void setImageInfoLabel() {
		if (isNullImage()) {
			imageInfoLabel.setText("[0 x 0]");

		} else {
			imageInfoLabel.setText("[" + image.getWidth(null) + " x " + image.getHeight(null) + "]");
		}
	}

	/**
	 * 
	 * @return label attached to this component that holds information about the image's dimensions.
	 * 
	 */
	public JLabel getImageInfoLabel() {
		return imageInfoLabel;
	}

	private boolean isNullImage() {
		// Image.getWidth returns -1 while the size is not yet known, so an image that has not
		// loaded counts as empty, like null.
		return image == null || image.getWidth(null) <= 0 || image.getHeight(null) <= 0;
	}

	private void setMenuEnabled() {
		// The item fields are still null before the first popup, so all syncing waits until then.
		if (popup == null) {
			return;
		}

		if (stack.isEmpty()) {
			menuItem_Original.setEnabled(false);
			menuItem_Undo.setEnabled(false);

		} else {
			menuItem_Original.setEnabled(true);
			menuItem_Undo.setEnabled(true);
		}

		// Only the current viewer's kind of items are touched, because the other builder's fields
		// are still null here.
		if (isNullImage()) {
			if (isDialogViewer()) {
				menuItem_ZoomIn.setEnabled(false);
				menuItem_ZoomOut.setEnabled(false);
				menuItem_ZoomFit.setEnabled(false);

				menuItem_RotateRight.setEnabled(false);
				menuItem_RotateLeft.setEnabled(false);
				menuItem_Rotate180.setEnabled(false);

				menuItem_Brighten.setEnabled(false);
				menuItem_Darken.setEnabled(false);
				menuItem_EdgeDetection.setEnabled(false);
				menuItem_Sharpening.setEnabled(false);
				menuItem_Embossing.setEnabled(false);
				menuItem_Blur.setEnabled(false);

				menuItem_RedFilter.setEnabled(false);
				menuItem_GreenFilter.setEnabled(false);
				menuItem_BlueFilter.setEnabled(false);

				menuItem_orange.setEnabled(false);
				menuItem_green.setEnabled(false);
				menuItem_magenta.setEnabled(false);
				menuItem_lightGray.setEnabled(false);

			} else {
				menuItem_ZoomInAndSave.setEnabled(false);
				menuItem_ZoomOutAndSave.setEnabled(false);
				menuItem_ZoomFitAndSave.setEnabled(false);

				menuItem_Clean.setEnabled(false);
			}

		} else {
			if (isDialogViewer()) {
				menuItem_ZoomIn.setEnabled(true);
				menuItem_ZoomOut.setEnabled(true);
				menuItem_ZoomFit.setEnabled(true);

				menuItem_RotateRight.setEnabled(true);
				menuItem_RotateLeft.setEnabled(true);
				menuItem_Rotate180.setEnabled(true);

				menuItem_Brighten.setEnabled(true);
				menuItem_Darken.setEnabled(true);
				menuItem_EdgeDetection.setEnabled(true);
				menuItem_Sharpening.setEnabled(true);
				menuItem_Embossing.setEnabled(true);
				menuItem_Blur.setEnabled(true);

				menuItem_RedFilter.setEnabled(true);
				menuItem_GreenFilter.setEnabled(true);
				menuItem_BlueFilter.setEnabled(true);

				menuItem_orange.setEnabled(true);
				menuItem_green.setEnabled(true);
				menuItem_magenta.setEnabled(true);
				menuItem_lightGray.setEnabled(true);

			} else {
				menuItem_ZoomInAndSave.setEnabled(true);
				menuItem_ZoomOutAndSave.setEnabled(true);
				menuItem_ZoomFitAndSave.setEnabled(true);

				menuItem_Clean.setEnabled(true);
			}
		}
	}

	private void zoomIn() {
		// An empty image has no size to scale from, so the zoom is skipped.
		if (isNullImage()) {
			return;
		}

		// Sizes are truncated toward zero. For example, 200 x 100 becomes 260 x 130, and a width
		// of 7 becomes 9.
		Image newImage = image.getScaledInstance((int) (image.getWidth(null) * ZOOM_COEFF), (int) (image.getHeight(null) * ZOOM_COEFF),
				Image.SCALE_DEFAULT);

		// getScaledInstance produces its pixels lazily. Waiting on the tracker makes the new width
		// and height known before setComponentImage sizes the component. An interrupt is only
		// printed, and the method goes on with the image as it is. The tracker then lets the image
		// go, so it holds no image of an earlier step.
		mediaTracker.addImage(newImage, 0);

		try {
			mediaTracker.waitForID(0);

		} catch (InterruptedException ie) {
			System.err.println(ie);
		}
		mediaTracker.removeImage(newImage, 0);

		// The old image is pushed only after the scaled one is ready. Each zoom is its own undo
		// step, and zooming out then in rescales from the scaled copy, not from the source.
		stack.push(image);
		image = newImage;

		setComponentImage(image);

		// modify scroll considering image expansion
		int incX = (int) (mouseX * (ZOOM_COEFF - 1.0));
		int incY = (int) (mouseY * (ZOOM_COEFF - 1.0));
		setSelection(false);
		setViewPosition(incX, incY);
	}

	private void zoomOut() {
		if (isNullImage()) {
			return;
		}

		// Dividing by 1.3 and truncating turns 260 x 130 back into 200 x 100.
		Image newImage = image.getScaledInstance((int) (image.getWidth(null) / ZOOM_COEFF), (int) (image.getHeight(null) / ZOOM_COEFF), Image.SCALE_DEFAULT);
		mediaTracker.addImage(newImage, 0);

		try {
			mediaTracker.waitForID(0);

		} catch (InterruptedException ie) {
			System.err.println(ie);
		}
		mediaTracker.removeImage(newImage, 0);

		stack.push(image);
		image = newImage;

		setComponentImage(image);

		// modify scroll considering image expansion

		int incX = (int) (mouseX * (1.0 / ZOOM_COEFF - 1.0));
		int incY = (int) (mouseY * (1.0 / ZOOM_COEFF - 1.0));

		setSelection(false);
		setViewPosition(incX, incY);
	}

	private void zoomFit() {
		if (isNullImage()) {
			return;
		}

		// Stretches the image to the scroll pane's current size without keeping the aspect ratio.
		// An 800 x 200 image in a 400 x 300 pane becomes 400 x 300.
		Image newImage = image.getScaledInstance(scrollPane.getWidth(), scrollPane.getHeight(), Image.SCALE_DEFAULT);
		mediaTracker.addImage(newImage, 0);

		try {
			mediaTracker.waitForID(0);

		} catch (InterruptedException ie) {
			System.err.println(ie);
		}
		mediaTracker.removeImage(newImage, 0);

		stack.push(image);
		image = newImage;
		setComponentImage(image);
		scrollPane.repaint();
	}

	/**
	 * Import from image file, from the file system.
	 */
	public void openFile() {
		// lazy instantiation
		if (fileChooser == null) {
			// The chooser is built once and reused, so it keeps its last directory between
			// imports.
			initFileChooser();
		}

		// The dialog is centred over the scroll pane. A cancelled dialog leaves the viewer
		// unchanged.
		int returnVal = fileChooser.showOpenDialog(scrollPane);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			openFile(fileChooser.getSelectedFile());
		}
	}

	/**
	 * Import from provided image file. Resize parent as appropriate.
	 * 
	 * @param imageFile image file to load
	 */
	public void openFile(File imageFile) {
		// Loading goes through setIcon, which clears the undo stack, so the new file becomes the
		// base for Original.
		setImageFile(imageFile);
		setSelection(false);

		if (isDialogViewer() && KOptionPane.getParentWindow(this) instanceof JDialog) {
			// The dialog is hidden, repacked to the new image's preferred size, clamped to the
			// same limits as spawnViewer, and shown again at the top-left scroll position. An
			// embedded viewer in any other window leaves that window as it is.
			JDialog dialog = (JDialog) KOptionPane.getParentWindow(this);

			dialog.setVisible(false);
			dialog.pack();
			Dimension dimension = dialog.getSize();

			if (dimension.width > MAX_WIDTH) {
				dimension.width = MAX_WIDTH;
			}
			if (dimension.height > MAX_HEIGHT) {
				dimension.height = MAX_HEIGHT;
			}

			if (dimension.width < MIN_WIDTH) {
				dimension.width = MIN_WIDTH;
			}

			if (dimension.height < MIN_HEIGHT) {
				dimension.height = MIN_HEIGHT;
			}

			dialog.setSize(dimension);

			scrollPane.getViewport().setViewPosition(new Point(0, 0));
			dialog.setVisible(true);
		}

		// Non-dialog viewers report the new image at once. Dialog viewers report it only when Save
		// is pressed.
		if (isAutoSave()) {
			saveButton.doClick();
		}
	}

	private void spawnViewer() {
		// Nothing happens unless VIEWER was given at construction.
		if (!isDialogViewerEnabled()) {
			return;
		}

		// The decoration default is a global static setting, so it is switched on only around the
		// constructor, and later windows keep the default.
		boolean decor = JDialog.isDefaultLookAndFeelDecorated();

		if (!decor) { // --- temporarily enable L&F decorations for the dialog
			JDialog.setDefaultLookAndFeelDecorated(true);
		}
		// The dialog is modal and owned by the window holding this viewer, which is cast to Frame.
		JDialog viewer = new JDialog((Frame) KOptionPane.getParentWindow(this), true);

		// use L&F window decorations where supported
		if (UIManager.getLookAndFeel().getSupportsWindowDecorations()) {
			viewer.getRootPane().setWindowDecorationStyle(JRootPane.INFORMATION_DIALOG);
		}

		if (!decor) { // --- switch back to default;
			JDialog.setDefaultLookAndFeelDecorated(false);
		}

		// The child viewer takes this viewer as its parent, so it opens with this image and gets
		// Save and Cancel. Save sends the result back here through setIcon.
		KImageViewer imageViewer = new KImageViewer(INFO_PANEL | SCROLL_BARS | VIEWER, this);
		imageViewer.setEnabled(isEnabled());
		imageViewer.setBackground(getBackground());
		imageViewer.setBorder(getBorder());
		viewer.getContentPane().add(imageViewer);
		viewer.setTitle(lng(MA_VIEWER));
		// Packing sizes the dialog to the image. For example, a 1000 x 80 image is then clamped to
		// a width of 600 and a height of at least 150.
		viewer.pack();

		Dimension dimension = viewer.getSize();

		if (dimension.width > MAX_WIDTH) {
			dimension.width = MAX_WIDTH;
		}
		if (dimension.height > MAX_HEIGHT) {
			dimension.height = MAX_HEIGHT;
		}

		if (dimension.width < MIN_WIDTH) {
			dimension.width = MIN_WIDTH;
		}

		if (dimension.height < MIN_HEIGHT) {
			dimension.height = MIN_HEIGHT;
		}

		viewer.setSize(dimension);

		setDialogLocationRelative(viewer, this);
		// Showing a modal dialog blocks, so spawnViewer returns only after the child is saved,
		// cancelled or closed.
		viewer.setVisible(true);
	}

	private void initFileChooser() {
		// Only image files can be chosen, since the accept-all filter is removed. A preview
		// accessory shows the selected file.
		fileChooser = new JFileChooser();
		fileChooser.addChoosableFileFilter(filter = new ImageFilter());
		fileChooser.removeChoosableFileFilter(fileChooser.getAcceptAllFileFilter());
		fileChooser.setFileView(new ImageFileView());
		fileChooser.setFileFilter(filter);
		fileChooser.setAccessory(new ImagePreview(fileChooser));
	}

	private void setImageFile(File file) {
		// The stored path is what getCurrentImageFile returns. ImageIcon loads the image from that
		// path.
		currentImageFile = file.getPath();

		ImageIcon icon = new ImageIcon(currentImageFile);
		setIcon(icon);
	}

	/**
	 * Get name of current image file
	 * 
	 * @return name of current image, or <i>null</i>, if no file was set.
	 */
	public String getCurrentImageFile() {
		return currentImageFile;
	}

	/**
	 * Set current image. Clears undo stack, and sets image size, if provided icon is valid.
	 * 
	 * @param icon the image icon
	 * 
	 */
	public void setIcon(ImageIcon icon) {
		// New content clears the history, so Undo and Original cannot return to an earlier file.
		if (!stack.isEmpty()) {
			stack.clear();
		}

		if (icon != null) {
			// A null icon leaves no image, and setComponentImage then shows "[0 x 0]" and disables
			// the edit items.
			image = icon.getImage();

		} else {

			image = null;
		}

		setComponentImage(image);
	}

	/**
	 * Scale loaded image to fit specific width/height parameters. Aspect ration not maintained.
	 * 
	 * @param width result image width
	 * @param height result image height
	 */
	public void scaleToFit(int width, int height) {
		// An empty image or a non-positive target size leaves everything unchanged. Otherwise 640
		// x 480 with a target of 100, 100 becomes 100 x 100, pushed as one undo step without
		// auto-save.
		if (isNullImage() || width <= 0 || height <= 0) {
			return;
		}

		Image newImage = image.getScaledInstance(width, height, Image.SCALE_DEFAULT);
		mediaTracker.addImage(newImage, 0);

		try {
			mediaTracker.waitForID(0);

		} catch (InterruptedException ie) {
			System.err.println(ie);
		}
		mediaTracker.removeImage(newImage, 0);

		stack.push(image);
		image = newImage;
		setComponentImage(image);
		scrollPane.repaint();
	}

	private void setSelection(boolean selection) {
		// The flag decides whether paintImage draws the rectangle. The Crop item exists only in
		// the dialog menu, so it is synced only there.
		this.selection = selection;

		if (popup == null) {
			return;
		}

		if (isDialogViewer()) {
			menuItem_Crop.setEnabled(selection);
		}
	}

	/**
	 * Moves the view by the delta and clamps it to the range 0 to (image size - viewport size).
	 * With a 1000-wide image and a 400-wide viewport, x stays within 0 to 600. The upper clamp
	 * runs first, so an image smaller than the viewport ends at 0.
	 */
	private void setViewPosition(int deltaX, int deltaY) {
		Point point = scrollPane.getViewport().getViewPosition();
		point.translate(deltaX, deltaY);
		// check if scroll is beyond limits
		if (point.x > componentImage.getWidth() - scrollPane.getViewport().getWidth()) {
			point.x = componentImage.getWidth() - scrollPane.getViewport().getWidth();
		}

		if (point.y > componentImage.getHeight() - scrollPane.getViewport().getHeight()) {
			point.y = componentImage.getHeight() - scrollPane.getViewport().getHeight();
		}

		if (point.x < 0) {
			point.x = 0;
		}
		if (point.y < 0) {
			point.y = 0;
		}

		scrollPane.getViewport().setViewPosition(point);
		repaint();
	}

	/* -----------------------------------------------------------------------------------------------------------------------------------------
	 * CORE HELPER METHODS
	 * ----------------------------------------------------------------------------------------------------------------------------------------- */

	private Image crop(Image image) {
		// The image is first drawn into a new RGB buffer, which starts black. Any transparency is
		// flattened over black, and the result has no alpha.
		BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics2D = bufferedImage.createGraphics();
		graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		graphics2D.drawImage(image, 0, 0, null);
		graphics2D.dispose();

		// The rectangle is normalized the same way as in paintImage, so the crop matches the
		// outline the user saw.
		int x = selectX;
		int y = selectY;
		int width = selectWidth;
		int height = selectHeight;

		// adjust for negative width
		if (width < 0) {
			x += width;
			width = -width;
		}

		// adjust for negative height
		if (height < 0) {
			y += height;
			height = -height;
		}

		// The normalized rectangle is cut to the image, as getSubimage takes no pixel outside it;
		// a selection with nothing inside the image leaves the image as it is. The selection is in
		// component coordinates, which match image pixels while the painting scale is 100.
		Rectangle area = new Rectangle(x, y, width, height).intersection(new Rectangle(bufferedImage.getWidth(), bufferedImage.getHeight()));
		if (area.isEmpty()) {
			return image;
		}
		return bufferedImage.getSubimage(area.x, area.y, area.width, area.height);
	}

	/**
	 * Each source pixel is XORed with the color over the black buffer. A white pixel with light
	 * gray (192, 192, 192) gives (63, 63, 63).
	 */
	private Image alternationFilter(Image image, Color color) {
		BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics2D = bufferedImage.createGraphics();
		graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		graphics2D.setXORMode(color);
		graphics2D.drawImage(image, 0, 0, null);
		graphics2D.dispose();

		return bufferedImage;
	}

	private Image rotateFilter(Image image, double angle) {
		// Redrawing the image into an RGB buffer gives AffineTransformOp a BufferedImage to work
		// on.
		BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics2D = bufferedImage.createGraphics();
		graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		graphics2D.drawImage(image, 0, 0, null);
		graphics2D.dispose();

		// The destination holds the whole turned image: a quarter turn of 200 x 100 gives 100 x 200.
		int width = bufferedImage.getWidth();
		int height = bufferedImage.getHeight();
		// For a half turn, the sine is about 1e-16 and rounding keeps 200 x 100. Only quarter
		// turns swap the sides.
		double sin = Math.abs(Math.sin(angle));
		double cos = Math.abs(Math.cos(angle));
		int newWidth = (int) Math.round(width * cos + height * sin);
		int newHeight = (int) Math.round(height * cos + width * sin);

		AffineTransform rotation = new AffineTransform();
		// Rotates about the image centre, which is moved to the centre of the destination.
		rotation.translate(newWidth / 2.0, newHeight / 2.0);
		rotation.rotate(angle);
		rotation.translate(-width / 2.0, -height / 2.0);
		// Bilinear sampling fills each destination pixel, and any part not covered by the turned
		// image stays black.
		AffineTransformOp op = new AffineTransformOp(rotation, AffineTransformOp.TYPE_BILINEAR);
		return op.filter(bufferedImage, new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_RGB));
	    }

	private Image convolveFilter(Image image, Kernel kernel) {
		BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics2D = bufferedImage.createGraphics();
		graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		graphics2D.drawImage(image, 0, 0, null);
		graphics2D.dispose();

		// By default ConvolveOp zero-fills the edges, so with a 3 x 3 kernel the outermost
		// one-pixel border turns black.
		ConvolveOp op = new ConvolveOp(kernel);
		// A null destination makes the op create a new image, so the input buffer is not modified.
		return op.filter(bufferedImage, null);
	    }

	private Image brightenFilter(Image image, float coeff) {
		BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics2D = bufferedImage.createGraphics();
		graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		graphics2D.drawImage(image, 0, 0, null);
		graphics2D.dispose();

		// A single factor with offset 0 is applied to every band, and the results are clamped to
		// the channel range.
		RescaleOp op = new RescaleOp(coeff, 0, null);
		return op.filter(bufferedImage, null);
	    }

	private Image combineFilter(Image image, BandCombineOp combine) {
		BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics2D = bufferedImage.createGraphics();
		graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		graphics2D.drawImage(image, 0, 0, null);
		graphics2D.dispose();

		Raster imageRaster = bufferedImage.getRaster();
		// The RGB buffer's raster has three bands, matching the 3 x 3 matrices that have no offset
		// column. The output goes into a fresh raster of the same layout.
		WritableRaster dstRaster = imageRaster.createCompatibleWritableRaster();

		combine.filter(imageRaster, dstRaster);

		// The filtered raster is wrapped with the source color model, so it reads as the same RGB
		// layout.
		return new BufferedImage(bufferedImage.getColorModel(), dstRaster, true, null);
	    }

	/**
	 * The image is converted to RGB, which drops alpha, and written as PNG. The method returns
	 * false only when an IOException is caught and printed.
	 */
	public static boolean saveAsPNG(Image image, String fileName) {
		boolean done = false;
		BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics2D = bufferedImage.createGraphics();
		graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		graphics2D.drawImage(image, 0, 0, null);
		graphics2D.dispose();

		File f = new File(fileName);

		try {
			ImageIO.write(bufferedImage, "png", f);
			done = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return done;
	}

	/**
	 * The conversion to TYPE_INT_RGB leaves no alpha band for the JPEG writer. The method returns
	 * false only when an IOException is caught and printed.
	 */
	public static boolean saveAsJPEG(Image image, String fileName) {
		boolean done = false;
		BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics2D = bufferedImage.createGraphics();
		graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		graphics2D.drawImage(image, 0, 0, null);
		graphics2D.dispose();

		File f = new File(fileName);

		try {
			ImageIO.write(bufferedImage, "jpeg", f);
			done = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return done;
	}

	/**
	 * Encodes the current image as JPEG bytes in memory. It returns null when the image is empty
	 * or encoding fails.
	 */
	public byte[] grabJPEG() {
		if (!isNullImage()) {
			BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
			Graphics2D graphics2D = bufferedImage.createGraphics();
			graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			graphics2D.drawImage(image, 0, 0, null);
			graphics2D.dispose();
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ImageIO.write(bufferedImage, "jpeg", baos);
				return baos.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	/**
	 * Encodes the current image as PNG bytes in memory, after flattening it to RGB. It returns
	 * null when the image is empty or encoding fails.
	 */
	public byte[] grabPNG() {
		if (!isNullImage()) {
			BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
			Graphics2D graphics2D = bufferedImage.createGraphics();
			graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			graphics2D.drawImage(image, 0, 0, null);
			graphics2D.dispose();

			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ImageIO.write(bufferedImage, "png", baos);
				return baos.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	/**
	 * Centres the dialog over the visible part of the component and keeps it on screen. For
	 * example, a 200 x 150 dialog over a 400 x 300 component at (100, 100) lands at (200, 175).
	 */
	private void setDialogLocationRelative(JDialog dialog, Component parentComponent) {
		// Windows, applets and hidden components get no placement, and the dialog keeps its
		// default location.
		if (parentComponent == null || !parentComponent.isVisible() || (parentComponent instanceof Window) || (parentComponent instanceof Applet)) {
			return;
		}

		Window win = KOptionPane.getParentWindow(parentComponent);

		if (win == null) {
			return;
		}

		Component c = parentComponent;
		Rectangle b = c.getBounds();

		// Each step moves the rectangle into the ancestor's parent's coordinates and cuts it to
		// that ancestor's bounds. A hidden ancestor ends the placement.
		for (c = c.getParent(); c != null; c = c.getParent()) {
			if (!c.isVisible()) {
				return;
			}
			Rectangle pb = c.getBounds();
			b.x += pb.x;
			b.y += pb.y;
			b = SwingUtilities.computeIntersection(pb.x, pb.y, pb.width, pb.height, b);
		}

		if (b.width > 0 && b.height > 0) {
			Dimension invokerSize = new Dimension(b.width, b.height);
			Point invokerScreenLocation = parentComponent.getLocationOnScreen();
			Rectangle dialogBounds = dialog.getBounds();
			int dx = invokerScreenLocation.x + ((invokerSize.width - dialogBounds.width) >> 1);
			int dy = invokerScreenLocation.y + ((invokerSize.height - dialogBounds.height) >> 1);

			Dimension ss = win.getToolkit().getScreenSize();

			// If the dialog would run past the bottom, it is pinned to the bottom and moved beside
			// the component, on the side of the screen with more room.
			if (dy + dialogBounds.height > ss.height) {
				dy = ss.height - dialogBounds.height;
				dx = (invokerScreenLocation.x < (ss.width >> 1)) ? invokerScreenLocation.x + invokerSize.width : invokerScreenLocation.x - dialogBounds.width;
			}

			if (dx + dialogBounds.width > ss.width) {
				dx = ss.width - dialogBounds.width;
			}

			if (dx < 0) {
				dx = 0;
			}

			if (dy < 0) {
				dy = 0;
			}

			dialog.setLocation(dx, dy);

		} else {
			// When none of the component is visible, the dialog is centred on the screen instead.
			Dimension paneSize = dialog.getSize();
			Dimension screenSize = win.getToolkit().getScreenSize();
			dialog.setLocation((screenSize.width - paneSize.width) / 2, (screenSize.height - paneSize.height) / 2);
		}
	}

	private boolean isDialogViewer() {
		// A dialog viewer is either an embedded one or one bound to a parent. Its Save hands the
		// image on, and it does not save after each edit.
		return ((option & ELF_USE) == ELF_USE ? true : getParentImageViewer() != this);
	}

	private boolean isAutoSave() {
		// Viewers that are not dialogs click their own save button after every edit, undo and file
		// load.
		return !isDialogViewer();
	}

	private boolean isDialogViewerEnabled() {
		// True only when the VIEWER flag was given at construction.
		return (((option & VIEWER) == VIEWER));
	}

	/**
	 * Force repaint
	 */
	public void repaintComponentImage() {
		// Repaints only the image surface, for example after an addPaintLayer override changes
		// what it draws.
		componentImage.repaint();
	}

}
