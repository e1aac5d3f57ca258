package so.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Transparency chooser panel.
 * 
 */
public class KTransparencychooserPanel extends AbstractColorChooserPanel implements ChangeListener {

	/** alpha slider reference */
	protected JSlider alphaSlider;
	/** alpha value */
	protected KIntegerTextField alphaField;
	/** scale limits */
	private final int minValue = 0, maxValue = 255;
	/** to avoid going in a loop */
	boolean isAdjusting = false;

	/**
	 * Only the slider is moved here; its change listener then pushes the new alpha back into the
	 * selection model together with the model's current RGB.
	 */
	public void setColor(Color newColor) {
		alphaSlider.setValue(newColor.getAlpha());
	}

	/**
	 * Returns how to describe this particular panel.
	 * 
	 * @return the string {@code Transparency}
	 */
	public String getDisplayName() {
		return "Transparency";
	}

	/**
	 * Provides a hint to the look and feel as to what Icon should be used to represent this ColorChooser. If null is returned, the look and feel will use a default Icon.
	 * 
	 * @see javax.swing.colorchooser.AbstractColorChooserPanel#getSmallDisplayIcon()
	 */
	@Override
	public Icon getSmallDisplayIcon() {
		return null;
	}

	/**
	 * Provides a hint to the look and feel as to what Icon should be used to represent this ColorChooser. If null is returned, the look and feel will use a default Icon.
	 * 
	 * @see javax.swing.colorchooser.AbstractColorChooserPanel#getLargeDisplayIcon()
	 */
	@Override
	public Icon getLargeDisplayIcon() {
		return null;
	}

	/**
	 * Creates any listeners that may be needed to reflect changes in the model to the chooser, and reflect changes in the chooser to the model. Subclasses that override this method must make sure to call super.installChooserPanel()
	 * 
	 * @param enclosingChooser
	 *            the JColorChooser to install the panel into.
	 * @see javax.swing.colorchooser.AbstractColorChooserPanel#installChooserPanel(JColorChooser)
	 */
	@Override
	public void installChooserPanel(JColorChooser enclosingChooser) {
		super.installChooserPanel(enclosingChooser);
	}

	/**
	 * Given the state of the data model, creates the necessary components to represent the state, and adds them to this panel.
	 * 
	 * @see javax.swing.colorchooser.AbstractColorChooserPanel#buildChooser()
	 */
	@Override
	protected void buildChooser() {
		String alphaString = "transparency";
		setLayout(new BorderLayout());
		Color color = getColorFromModel();

		JPanel enclosure = new JPanel();
		enclosure.setLayout(new KSmartGridLayout(3, 1));
		add(enclosure, BorderLayout.CENTER);

		DocumentListener numberChange = new NumberListener();

		JLabel l = new JLabel(alphaString);
		enclosure.add(l);
		// The slider starts at the alpha of the model color seen at build time, so a later model
		// change reaches it only through updateChooser.
		alphaSlider = new JSlider(JSlider.HORIZONTAL, minValue, maxValue, color.getAlpha());
		// 85 splits the 0..255 range into three major steps: 0, 85, 170, 255.
		alphaSlider.setMajorTickSpacing(85);
		// 85 / 5 is 17 in integer division, so the minor ticks fall at 0, 17, 34, and so on.
		alphaSlider.setMinorTickSpacing(85 / 5);
		alphaSlider.setPaintTicks(true);
		alphaSlider.setPaintLabels(true);
		enclosure.add(alphaSlider);
		// The text field uses the same 0..255 bounds as the slider, so either control can only
		// hand Color a legal alpha.
		alphaField = new KIntegerTextField(minValue, maxValue, color.getAlpha());

		l.setLabelFor(alphaSlider);
		JPanel alphaFieldHolder = new JPanel(new KCenterLayout());
		alphaField.getDocument().addDocumentListener(numberChange);
		alphaFieldHolder.add(alphaField);
		enclosure.add(alphaFieldHolder);
		// The listener is attached last, so the setup calls above fire no change event into the
		// model.
		alphaSlider.addChangeListener(this);
		alphaSlider.putClientProperty("JSlider.isFilled", Boolean.TRUE);
	}

	/**
	 * The default implementation removes the JPanel that contains this ColorChooser from itself. This method should be overriden if the ColorChooser has listeners that need to be removed.
	 * 
	 * @param enclosingChooser
	 *            the JColorChooser installed into
	 * @see javax.swing.colorchooser.AbstractColorChooserPanel#uninstallChooserPanel(JColorChooser)
	 */
	@Override
	public void uninstallChooserPanel(JColorChooser enclosingChooser) {
		super.uninstallChooserPanel(enclosingChooser);
	}

	/**
	 * This method is invoked every time the ColorSelectionModel fires a change event. To understand when this method will be invoked, refer to ColorSelectionModel#setSelectedColor(). updateChooser is the place to update the values of your ColorChooser from the ColorSelectionModel
	 * 
	 * @see javax.swing.colorchooser.AbstractColorChooserPanel#updateChooser()
	 */
	@Override
	public void updateChooser() {
		// Setting the slider below fires stateChanged, which writes to the model, which calls this
		// method again; the flag cuts that re-entry off.
		if (isAdjusting) {
			return; // to avoid going in a loop
		}
		isAdjusting = true;
		Color color = getColorFromModel();
		int alpha = color.getAlpha();
		alphaSlider.setValue(alpha);
		// The text is rewritten only when it differs, so the document listener does not fire a
		// redundant model update.
		if (alphaField.getIntegerValue() != alpha) {
			alphaField.setText(String.valueOf(color.getAlpha()));
		}
		// This flag is not reset in a finally block, so an exception thrown above would leave it
		// set and block every later update.
		isAdjusting = false;
	}

	/**
	 * Invoked when the target of the listener has changed its state.
	 * 
	 * @param e
	 *            a ChangeEvent object
	 */
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() instanceof JSlider) {
			int alpha = alphaSlider.getValue();
			// RGB is read from the model each time, so only alpha changes; red, green and blue
			// stay as they were.
			int red = getColorFromModel().getRed();
			int green = getColorFromModel().getGreen();
			int blue = getColorFromModel().getBlue();
			Color color = new Color(red, green, blue, alpha);
			getColorSelectionModel().setSelectedColor(color);
		}
	}

	class NumberListener implements DocumentListener, Serializable {

		public void insertUpdate(DocumentEvent e) {
			updatePanel(e);
		}

		public void removeUpdate(DocumentEvent e) {
			updatePanel(e);
		}

		/**
		 * Attribute changes do not alter the typed number, so they are ignored.
		 */
		public void changedUpdate(DocumentEvent e) {
		}

		private void updatePanel(DocumentEvent e) {
			// Every insert or remove, including the one made by setText in updateChooser, pushes
			// the field's value into the model.
			int alpha = alphaField.getIntegerValue();
			int red = getColorFromModel().getRed();
			int green = getColorFromModel().getGreen();
			int blue = getColorFromModel().getBlue();
			Color color = new Color(red, green, blue, alpha);
			getColorSelectionModel().setSelectedColor(color);
		}
	}
}
