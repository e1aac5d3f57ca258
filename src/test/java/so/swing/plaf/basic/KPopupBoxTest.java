package so.swing.plaf.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.After;
import org.junit.Test;

import so.swing.KPopupBox;
import so.swing.PopupEditor;
import so.swing.plaf.metal.MetalKPopupBoxUI;

public class KPopupBoxTest {

    private JFrame frame;

    @After
    public void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            if (frame != null) {
                frame.dispose();
            }
        });
        UIManager.setLookAndFeel(new MetalLookAndFeel());
    }

    /**
     * Under Metal and under a look and feel that gets the Basic UI: the popup shows the editor
     * with the current selection, and the value the editor fires becomes the selection even
     * though it is not one of the items.
     */
    @Test(timeout = 20000)
    public void editorValueBecomesTheSelection() throws Exception {
        LookAndFeel plain = new MetalLookAndFeel() {
            @Override
            public String getID() {
                return "Plain";
            }
        };
        for (LookAndFeel laf : new LookAndFeel[] {new MetalLookAndFeel(), plain}) {
            UIManager.setLookAndFeel(laf);
            SwingUtilities.invokeAndWait(() -> {
                KPopupBox box = new KPopupBox();
                assertEquals(laf == plain ? BasicKPopupBoxUI.class : MetalKPopupBoxUI.class,
                        box.getUI().getClass());
                box.addItem("start");
                TextPopupEditor editor = new TextPopupEditor();
                box.setPopupEditor(editor);
                frame = new JFrame();
                frame.getContentPane().add(box, BorderLayout.NORTH);
                frame.setSize(300, 200);
                frame.setVisible(true);

                box.setPopupVisible(true);
                assertTrue(editor.field.isShowing());
                assertEquals("start", editor.field.getText());

                editor.field.setText("picked");
                editor.field.postActionEvent();
                assertFalse(box.isPopupVisible());
                assertEquals("picked", box.getSelectedItem());
                frame.dispose();
            });
        }
    }

    private static class TextPopupEditor implements PopupEditor {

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
            field.setText(anObject == null ? "" : anObject.toString());
        }

        public Object getItem() {
            return field.getText();
        }
    }
}
