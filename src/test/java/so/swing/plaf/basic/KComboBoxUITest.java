/*
 * Tests the KComboBox and KPopupBox UI delegates in a real, visible JFrame, with every Swing call
 * made on the event dispatch thread. It checks which delegate each look and feel installs, popup
 * opening, mouse and keyboard selection in list and table views, and the wizard button's placement
 * and round trip. It also checks that a value fired by a popup editor becomes the selection. setUp
 * and tearDown put Metal back, and tearDown disposes the last frame that show created. TestWizard
 * and TextPopupEditor stand in for a dialog and an editor.
 */
package so.swing.plaf.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import so.swing.KComboBox;
import so.swing.KPopupBox;
import so.swing.PopupEditor;
import so.swing.Wizard;
import so.swing.plaf.metal.MetalKComboBoxUI;
import so.swing.plaf.metal.MetalKPopupBoxUI;
import so.swing.plaf.motif.MotifKComboBoxUI;
import so.swing.plaf.motif.MotifKPopupBoxUI;
import so.swing.plaf.synth.SynthKComboBoxUI;
import so.swing.plaf.synth.SynthKPopupBoxUI;

public class KComboBoxUITest {

    /**
     * Holds only the last frame that show created; tests that show several boxes dispose each one
     * themselves because the next show overwrites this field.
     */
    private JFrame frame;

    @Before
    public void setUp() throws Exception {
        UIManager.setLookAndFeel(new MetalLookAndFeel());
    }

    @After
    public void tearDown() throws Exception {
        // Disposal runs on the event thread, and resetting Metal afterwards keeps a look and feel
        // switched by one test from reaching the next.
        SwingUtilities.invokeAndWait(() -> {
            if (frame != null) {
                frame.dispose();
            }
        });
        UIManager.setLookAndFeel(new MetalLookAndFeel());
    }

    /**
     * Puts the combo at NORTH of a visible 300x200 frame so that isShowing and layout geometry are
     * real; it also accepts KPopupBox, which is therefore a KComboBox.
     */
    private KComboBox show(KComboBox combo) {
        frame = new JFrame();
        frame.getContentPane().add(combo, BorderLayout.NORTH);
        frame.setSize(300, 200);
        frame.setVisible(true);
        return combo;
    }

    /**
     * A look and feel whose ID is neither Metal, Motif, Windows nor Synth.
     */
    private static LookAndFeel plainLookAndFeel() {
        // Only the ID differs from Metal, so any change in the chosen delegate comes from the ID
        // alone; the editor test expects BasicKPopupBoxUI here.
        return new MetalLookAndFeel() {
            @Override
            public String getID() {
                return "Plain";
            }
        };
    }

    @Test(timeout = 20000)
    public void metalComboBoxSelectsAndOpensItsPopup() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            KComboBox combo = show(new KComboBox(new Object[] {"a", "b", "c"}));
            assertEquals(MetalKComboBoxUI.class, combo.getUI().getClass());
            combo.setSelectedIndex(2);
            assertEquals("c", combo.getSelectedItem());
            combo.setPopupVisible(true);
            assertTrue(combo.isPopupVisible());
            // isShowing, not just isPopupVisible, confirms the popup component really reached the
            // screen.
            assertTrue(((BasicKComboPopup) ((BasicKComboBoxUI) combo.getUI()).popup).isShowing());
        });
    }

    @Test(timeout = 20000)
    public void wizardButtonOpensTheWizardAndSelectsItsItem() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            KComboBox combo = show(new KComboBox(new Object[] {"a", "b", "c"}));
            BasicKComboBoxUI ui = (BasicKComboBoxUI) combo.getUI();
            TestWizard wizard = new TestWizard();
            // Setting a wizard alone leaves the button hidden; only setWizardSupport(true) shows
            // it.
            combo.setWizard(wizard);
            assertFalse(ui.wizardButton.isVisible());
            combo.setWizardSupport(true);
            assertTrue(ui.wizardButton.isVisible());
            // validate lays the combo out so the button's width and x position are real values.
            frame.validate();
            // The button sits between the current value and the arrow button.
            assertTrue(ui.wizardButton.getWidth() > 0);
            assertTrue(ui.wizardButton.getX() + ui.wizardButton.getWidth() <= ui.arrowButton.getX());

            combo.setSelectedItem("b");
            // The click hands the current selection "b" to the wizard and opens it; commit then
            // fires, and the box takes "c" as its selection.
            ui.wizardButton.doClick();
            assertTrue(wizard.isOpen());
            assertEquals("b", wizard.item);
            wizard.commit("c");
            assertEquals("c", combo.getSelectedItem());

            // A wizard replaced while open no longer reports back.
            ui.wizardButton.doClick();
            combo.setWizard(new TestWizard());
            wizard.commit("a");
            assertEquals("c", combo.getSelectedItem());
            // Clearing the wizard hides the button even though wizard support is still on.
            combo.setWizard(null);
            assertFalse(ui.wizardButton.isVisible());
        });
    }

    /**
     * Nimbus stands for the Synth look and feels. The boxes get the delegates of the look and
     * feel's package, and a click in the popup list selects its item.
     */
    @Test(timeout = 20000)
    public void nimbusAndMotifBoxesGetTheirUIAndSelectOnClick() throws Exception {
        // Each row holds a look and feel class name, the expected combo delegate and the expected
        // popup box delegate.
        Object[][] cases = {
            {"javax.swing.plaf.nimbus.NimbusLookAndFeel", SynthKComboBoxUI.class,
                SynthKPopupBoxUI.class},
            {"com.sun.java.swing.plaf.motif.MotifLookAndFeel", MotifKComboBoxUI.class,
                MotifKPopupBoxUI.class}};
        for (Object[] laf : cases) {
            // The look and feel is set before invokeAndWait, so the components created inside the
            // block pick it up.
            UIManager.setLookAndFeel((String) laf[0]);
            SwingUtilities.invokeAndWait(() -> {
                assertEquals(laf[2], new KPopupBox().getUI().getClass());
                KComboBox combo = show(new KComboBox(new Object[] {"a", "b", "c"}));
                assertEquals(laf[1], combo.getUI().getClass());
                combo.setPopupVisible(true);
                JList<?> list =
                        ((BasicKComboPopup) ((BasicKComboBoxUI) combo.getUI()).popup).getList();
                // Bounds of row 1, "b"; the events land 2 pixels inside that cell.
                Rectangle cell = list.getCellBounds(1, 1);
                // The list selects the row the mouse moves over; the release takes it.
                for (int id : new int[] {MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_RELEASED}) {
                    list.dispatchEvent(new MouseEvent(list, id, System.currentTimeMillis(), 0,
                            cell.x + 2, cell.y + 2, 1, false));
                }
                assertEquals("b", combo.getSelectedItem());
                assertFalse(combo.isPopupVisible());
                // Disposed inside the loop because the next iteration's show replaces the frame
                // field.
                frame.dispose();
            });
        }
    }

    @Test(timeout = 20000)
    public void sharedWizardAnswersOnlyTheBoxThatOpenedIt() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // One wizard serves two boxes that are never shown; each box opens it and it is
            // committed in turn, and the separate selections prove each commit reached only the
            // box that opened it.
            TestWizard wizard = new TestWizard();
            Object[] items = {"a", "b", "c"};
            KComboBox[] boxes = {new KComboBox(items), new KComboBox(items)};
            for (KComboBox box : boxes) {
                box.setWizard(wizard);
                box.setWizardSupport(true);
                ((BasicKComboBoxUI) box.getUI()).wizardButton.doClick();
                wizard.commit(box == boxes[0] ? "b" : "c");
            }
            assertEquals("b", boxes[0].getSelectedItem());
            assertEquals("c", boxes[1].getSelectedItem());
        });
    }

    @Test(timeout = 20000)
    public void tableViewShowsOneColumnPerArrayElement() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            KComboBox combo = show(new KComboBox(new Object[] {
                new Object[] {"1", "one"}, new Object[] {"2", "two"}, "3"}));
            combo.setTableViewInPopup(true);
            combo.setMinSizeAt(1, 80);
            combo.setPreferredPopupSize(new Dimension(250, 120));
            combo.setSelectedIndex(1);
            combo.setPopupVisible(true);

            JTable table = ((BasicKComboPopup) ((BasicKComboBoxUI) combo.getUI()).popup).table;
            assertTrue(table.isShowing());
            assertEquals(3, table.getRowCount());
            assertEquals(2, table.getColumnCount());
            assertEquals("two", table.getValueAt(1, 1));
            assertEquals("3", table.getValueAt(2, 0));
            assertNull(table.getValueAt(2, 1));
            assertEquals(80, table.getColumnModel().getColumn(1).getMinWidth());
            assertEquals(1, table.getSelectedRow());
            // The header stays absent until setVisibleTableHeader(true) is called further down.
            assertNull(table.getTableHeader());
            // The component two levels above the table is the one expected to take the preferred
            // popup size of 250x120.
            assertEquals(new Dimension(250, 120), table.getParent().getParent().getSize());

            Rectangle cell = table.getCellRect(0, 0, true);
            // A release alone on row 0, with no move before it, selects that row and closes the
            // popup.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED,
                    System.currentTimeMillis(), 0, cell.x + 2, cell.y + 2, 1, false));
            assertEquals(0, combo.getSelectedIndex());
            assertFalse(combo.isPopupVisible());

            combo.setVisibleTableHeader(true);
            combo.setPopupVisible(true);
            assertNotNull(table.getTableHeader());
            assertTrue(table.getTableHeader().isShowing());
        });
    }

    @Test(timeout = 20000)
    public void tableViewScrollsToTheRowTheKeyboardSelects() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Thirty two-column rows, enough that row 20 must be scrolled into view.
            Object[] items = new Object[30];
            for (int i = 0; i < items.length; i++) {
                items[i] = new Object[] {i, "item " + i};
            }
            KComboBox combo = show(new KComboBox(items));
            combo.setTableViewInPopup(true);
            combo.setPopupVisible(true);
            // Twenty "selectNext" actions from the initial row 0 leave row 20 selected, and that
            // row must lie inside the visible rect.
            for (int i = 0; i < 20; i++) {
                combo.getActionMap().get("selectNext").actionPerformed(
                        new ActionEvent(combo, ActionEvent.ACTION_PERFORMED, "selectNext"));
            }
            JTable table = ((BasicKComboPopup) ((BasicKComboBoxUI) combo.getUI()).popup).table;
            assertEquals(20, table.getSelectedRow());
            assertTrue(table.getVisibleRect().contains(table.getCellRect(20, 0, true)));
        });
    }

    /**
     * Under Metal and under a look and feel that gets the Basic UI: the popup shows the editor
     * with the current selection, and the value the editor fires becomes the selection even
     * though it is not one of the items.
     */
    @Test(timeout = 20000)
    public void editorValueBecomesTheSelection() throws Exception {
        LookAndFeel plain = plainLookAndFeel();
        for (LookAndFeel laf : new LookAndFeel[] {new MetalLookAndFeel(), plain}) {
            UIManager.setLookAndFeel(laf);
            SwingUtilities.invokeAndWait(() -> {
                KPopupBox box = new KPopupBox();
                // The plain look and feel must fall back to the Basic delegate, and Metal must get
                // its own.
                assertEquals(laf == plain ? BasicKPopupBoxUI.class : MetalKPopupBoxUI.class,
                        box.getUI().getClass());
                box.addItem("start");
                TextPopupEditor editor = new TextPopupEditor();
                box.setPopupEditor(editor);
                show(box);

                box.setPopupVisible(true);
                assertTrue(editor.field.isShowing());
                // Opening the popup hands the current selection "start" to the editor through
                // setItem.
                assertEquals("start", editor.field.getText());

                editor.field.setText("picked");
                // postActionEvent fires the field's listeners, including the one the box added
                // through addActionListener; the box reads "picked" from getItem and closes,
                // although "picked" is not among its items.
                editor.field.postActionEvent();
                assertFalse(box.isPopupVisible());
                assertEquals("picked", box.getSelectedItem());
                frame.dispose();
            });
        }
    }

    /**
     * A wizard that is committed by the test, as a dialog would be by its user.
     */
    private static class TestWizard implements Wizard {

        /**
         * Package-visible so assertions can read what the box passed to setItem or what commit
         * set.
         */
        Object item;

        private boolean open;

        private final List<ActionListener> listeners = new ArrayList<>();

        /**
         * Notifies a copy of the listener list, so a listener that removes itself during the call
         * cannot break the loop.
         */
        void commit(Object newItem) {
            item = newItem;
            open = false;
            for (ActionListener l : new ArrayList<>(listeners)) {
                l.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ok"));
            }
        }

        public void show() {
            open = true;
        }

        public boolean isOpen() {
            return open;
        }

        public void hide() {
            open = false;
        }

        public void addActionListener(ActionListener l) {
            listeners.add(l);
        }

        public void removeActionListener(ActionListener l) {
            listeners.remove(l);
        }

        public void setItem(Object anObject) {
            item = anObject;
        }

        public Object getItem() {
            return item;
        }
    }

    private static class TextPopupEditor implements PopupEditor {

        /**
         * Exposed for the test, and listeners are added straight to the field, so posting its
         * action event reaches the box.
         */
        final JTextField field = new JTextField(10);

        public JComponent getEditorComponent() {
            return field;
        }

        public void addActionListener(ActionListener l) {
            field.addActionListener(l);
        }

        public void removeActionListener(ActionListener l) {
            field.removeActionListener(l);
        }

        public void setItem(Object anObject) {
            // Null shows as empty text; since getItem returns the text, every value comes back
            // from the editor as a String.
            field.setText(anObject == null ? "" : anObject.toString());
        }

        public Object getItem() {
            return field.getText();
        }
    }
}
