package so.swing.plaf.basic;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicComboPopup;

import so.swing.KComboBox;
import so.swing.PopupEditor;
import so.swing.Utilities;

/**
 * Implementation class of Combo Box Popup.
 */
public class BasicKComboPopupAdvanced extends BasicComboPopup {

    /**
     * Only one popup editor is attached at a time; setPopupEditor swaps it out.
     */
    private PopupEditor editor;

    private PopupEditorHandler popupEditorListener = new PopupEditorHandler();

    public BasicKComboPopupAdvanced(KComboBox comboBox) {
        super(comboBox);
    }

    /**
     * Replaces the default handler so a press toggles open only while hidden and releases never
     * hide the popup.
     */
    protected MouseListener createMouseListener() {
        return new InvocationMouseHandlerAdvanced();
    }

    /**
     * An empty adapter, so clicks in the list neither select an item nor close the popup.
     */
    protected MouseListener createListMouseListener() {
        return new MouseAdapter() {
        };
    }

    @Override
    protected void configurePopup() {
        // The popup stacks its single editor component vertically instead of holding the scrolling
        // list.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorderPainted(true);
        setBorder(BorderFactory.createLineBorder(Color.black));
        setOpaque(false);
        setDoubleBuffered(true);
        // The popup itself never takes focus away from the combo box.
        setRequestFocusEnabled(false);
    }

    public void setPopupEditor(PopupEditor anEditor) {
        // A null editor is ignored, so the current editor stays in place and cannot be cleared
        // this way.
        if (anEditor == null) {
            return;
        }

        // Detach the old editor component and listener first, or both editors would stay in the
        // popup and both would fire.
        if (editor != null) {
            remove(editor.getEditorComponent());
            editor.removeActionListener(this.popupEditorListener);
        }

        editor = anEditor;

        add(editor.getEditorComponent());
        editor.addActionListener(this.popupEditorListener);
        JComponent editorComponent = editor.getEditorComponent();
        // Clicking inside the editor must not pull focus, which would make the combo box close the
        // popup.
        setRequestFocusEnabledOnTree(editorComponent, false);
    }

    /**
     * Sets focus flags on c and, recursively, on every child, so nested fields cannot take focus
     * either.
     */
    protected void setRequestFocusEnabledOnTree(Component c, boolean state) {
        if (c == null) {
            return;
        }

        if (c instanceof JComponent) {
            ((JComponent) c).setRequestFocusEnabled(state);
        }
        c.setFocusable(state);

        if (c instanceof Container) {
            Component[] comps = ((Container) c).getComponents();
            for (int i = 0; i < comps.length; i++) {
                setRequestFocusEnabledOnTree(comps[i], state);
            }
        }
    }

    @Override
    public void show() {
        // Without an editor component there is nothing to show.
        if (editor == null || editor.getEditorComponent() == null) {
            return;
        }
        // Set the editor first.. the size of the popup after
        // is determined by the current item being displayed.
        Object item = comboBox.getSelectedItem();

        // An editable combo may hold typed text not yet committed, so the editor's current item is
        // preferred over the selection.
        if (comboBox.isEditable() && comboBox.isEnabled()) {
            ComboBoxEditor comboBoxEditor = comboBox.getEditor();
            item = comboBoxEditor.getItem();
        }
        editor.setItem(item);

        Dimension dimension = comboBox.getSize();
        // This dimension is not used afterwards.
        dimension.setSize(dimension.width, 200);
        Rectangle rectangle = computePopupBounds(0,
                comboBox.getBounds().height, editor.getEditorComponent()
                .getWidth(), editor.getEditorComponent()
                .getHeight());

        // If the rectangle is empty, show and hide the popup once so the
        // editor component gets a size, then compute the bounds again.
        if ((rectangle.width == 0) && (rectangle.height == 0)) {
            // A first show lets the editor component be laid out so it gets a real width and
            // height for the second bounds pass.
            setLightWeightPopupEnabled(comboBox
                    .isLightWeightPopupEnabled());
            show(comboBox, rectangle.x, rectangle.y);

            setPopupSize(editor.getEditorComponent()
                    .getPreferredSize());
            setSize(editor.getEditorComponent()
                    .getPreferredSize());

            hide();

            rectangle = computePopupBounds(0,
                    comboBox.getBounds().height, editor.getEditorComponent()
                    .getWidth(), editor.getEditorComponent()
                    .getHeight());
        }

        // Follows the combo box setting on each show, since it can change between shows.
        setLightWeightPopupEnabled(comboBox.isLightWeightPopupEnabled());

        // set the component orientation to that of the default locale
        applyComponentOrientation(ComponentOrientation
                .getOrientation(JComponent.getDefaultLocale()));

        show(comboBox, rectangle.x, rectangle.y);

        // And update the size of the popup
        setPopupSize(editor.getEditorComponent()
                .getPreferredSize());
        // The size is taken from the preferred size after showing, because the item set above can
        // change it.
        setSize(editor.getEditorComponent()
                .getPreferredSize());

        // Re-lays out the parent that holds the popup so the new size takes effect.
        getParent().invalidate();
        getParent().validate();
    }

    /**
     * Hides the popup.
     */
    @Override
    public void hide() {
        // Kept as an override point; it only delegates.
        super.hide();
    }

    /**
     * Create the popup geometry.
     */
    @Override
    protected Rectangle computePopupBounds(int px, int py, int pw, int ph) {
        // absBounds is the screen in combo box coordinates, so it can be compared with r, which is
        // relative to the combo box.
        Rectangle absBounds = new Rectangle();
        Rectangle r = new Rectangle(px, py, pw, ph);
        Point p = new Point(0, 0);
        Rectangle screenBounds = Utilities.getScreenBounds(comboBox);

        SwingUtilities.convertPointFromScreen(p, comboBox);
        absBounds.x = p.x + screenBounds.x;
        absBounds.y = p.y + screenBounds.y;
        absBounds.width = screenBounds.width;
        absBounds.height = screenBounds.height;

        // First case. Place the popupbox at its preferred size if it is
        // inside the screen
        if (SwingUtilities.isRectangleContainingRectangle(absBounds, r)) {
            return r;
        }

        // Second Case: try to show the popup 'above' the combobox, leaving
        // the base of the popup attached to the top of the combobox
        r.y = -r.height;

        if (SwingUtilities.isRectangleContainingRectangle(absBounds, r)) {
            return r;
        }

        // ------------------------------
        // Third case. If the popup is wider than the combobox, try
        // to align its right edge with the right edge of the combobox,
        // if it is inside the screen.

        if (r.width > comboBox.getWidth()) {
            r.y = py;
            // With combo width 100 and popup width 160, x = -60, so both right edges line up.
            r.x = comboBox.getWidth() - r.width;

            if (SwingUtilities.isRectangleContainingRectangle(absBounds, r)) {
                return r;
            } else {
                // Fourth thing. Try to show the right-aligned popup
                // above the comboBox.
                r.y = -r.height;

                if (SwingUtilities.isRectangleContainingRectangle(absBounds, r)) {
                    return r;
                }
            }
        }

        // ----------------------------------------
        // Last case. If after all the possible cases we are still
        // in trouble, move the popup so that as much of it as possible
        // is inside the screen, if it fits at all.

        if (screenBounds.width < r.width || screenBounds.height < r.height) {
            return r;
        }

        r.x = px;
        r.y = py;

        if (px < absBounds.x) {
            r.x = absBounds.x;
        }

        if (py < absBounds.y) {
            r.y = absBounds.y;
        }

        if ((r.x + r.width) > (absBounds.x + absBounds.width)) {
            r.x = (absBounds.x + absBounds.width) - r.width;
        }

        if ((r.y + r.height) > absBounds.y + absBounds.height) {
            // This stores into the parameter only; the value is not read again.
            py = r.y;
            r.y = -r.height;

            if (!SwingUtilities.isRectangleContainingRectangle(absBounds, r)) {
                // Here we allow popup to overlap the combobox
                r.y += (absBounds.y + absBounds.height);
            }
        }

        return r;
    }

    private JComboBox comboBox() {
        return comboBox;
    }

    private class PopupEditorHandler implements ActionListener {

        /**
         * Hides the popup before committing, so any listeners on the selection see it closed.
         * The value goes to the model, because a non-editable combo box refuses a value that
         * is not one of its items.
         */
        public void actionPerformed(ActionEvent event) {
            BasicKComboPopupAdvanced.this.hide();
            BasicKComboPopupAdvanced.this.comboBox().getModel().setSelectedItem(editor.getItem());
        }
    }

    /**
     * Mouse handler that only opens the popup when it is not visible and
     * ignores mouse releases.
     */
    protected class InvocationMouseHandlerAdvanced
            extends BasicComboPopup.InvocationMouseHandler {

        protected InvocationMouseHandlerAdvanced() {
            super();
        }

        /**
         * Passes the press on to the default handling only while the popup
         * is hidden.
         */
        public void mousePressed(MouseEvent e) {
            // A press while the popup is open is ignored, so the default toggle cannot close it.
            if (!isVisible()) {
                super.mousePressed(e);
            }
        }

        /**
         * Ignores mouse releases.
         */
        public void mouseReleased(MouseEvent e) {
        }
    }
}
