/*
 * A file chooser accessory that draws a thumbnail of the currently selected file. propertyChange
 * records the new file and drops the old thumbnail. paintComponent then builds a thumbnail
 * (through loadImage) whenever none is cached, and centres it in the component.
 */
package so.swing.filechooser;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * Generic Image Preview, shown as accessory of the given JFileChooser;
 * it follows the selected file of that chooser.
 */
public class ImagePreview extends JComponent implements PropertyChangeListener {

    private File      file  = null;
    private ImageIcon thumb = null;

    /** Creates a new instance of ImagePreview */
    public ImagePreview(JFileChooser fileChooser) {
        // The preferred size matches the 90 by 50 limit in loadImage plus a small margin.
        setPreferredSize(new Dimension(100, 50));
        fileChooser.addPropertyChangeListener(this);
    }

    public void propertyChange(PropertyChangeEvent evt) {
        String propName = evt.getPropertyName();

        if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(propName)) {
            file = (File) evt.getNewValue();
            // The thumbnail is cleared even while hidden, so the next paint rebuilds it for the
            // new file.
            thumb = null;

            if (isShowing()) {
                loadImage();
                repaint();
            }
        }
    }

    /**
     * Scales the file's image so that it fits in 90 by 50 and keeps its aspect ratio, since a -1
     * dimension tells getScaledInstance to preserve it. Example: for 180x120, 120*90/180 = 60 is
     * over 50, so the height becomes 50 and the width 75. For 300x100 the result is 30, so the
     * width becomes 90 and the height 30. A 60x80 image is scaled to height 50.
     */
    private void loadImage() {
        // With no selection, thumb stays null and paintComponent draws nothing.
        if (file == null) {
            return;
        }

        ImageIcon tmpIcon = new ImageIcon(file.getPath());
        int _w = tmpIcon.getIconWidth();
        int _h = tmpIcon.getIconHeight();

        if (_w > 90) {
            if (((_h * 90) / _w) > 50) {
                thumb = new ImageIcon(tmpIcon.getImage().getScaledInstance(-1, 50,
                        Image.SCALE_DEFAULT));
            } else {
                thumb = new ImageIcon(tmpIcon.getImage().getScaledInstance(90, -1,
                        Image.SCALE_DEFAULT));
            }
        } else if (_h > 50) {
            thumb = new ImageIcon(tmpIcon.getImage().getScaledInstance(-1, 50,
                    Image.SCALE_DEFAULT));
        } else {
            thumb = tmpIcon;
        }
    }

    public void paintComponent(Graphics g) {
        if (thumb == null) {
            loadImage();
        }

        if (thumb != null) {
            int x = (getWidth() / 2) - (thumb.getIconWidth() / 2);
            int y = (getHeight() / 2) - (thumb.getIconHeight() / 2);

            // Keeps a left margin of at least 5 pixels and keeps the top edge inside the component
            // when the thumbnail is wider or taller than the space.
            if (x < 5) {
                x = 5;
            }

            if (y < 0) {
                y = 0;
            }

            thumb.paintIcon(this, g, x, y);
        }
    }
}
