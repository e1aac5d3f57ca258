/*
 * Shows error messages to the user in one dialog that pages through them. addMessage queues
 * messages from any thread. A dispatcher thread takes each one and passes it to the event dispatch
 * thread, which builds a FixedErrorPane and either opens a new ErrorDialog or adds the pane as
 * another card to the open one. FixedErrorPane uses reflection on its UI delegate to hide the
 * close button, hook the details button and rerun reinit when its info changes. The static dialog
 * field is shared by the panes, the dialog and close(), which clears it so that the next message
 * opens a fresh dialog.
 */
package so.swing.logging;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXButton;
import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.error.ErrorInfo;
import org.jdesktop.swingx.plaf.ErrorPaneUI;

import so.i18n.IntlObj;
import so.swing.IconResourcer;

/**
 * Create an dialog for showing error messages for the user.
 */
public class MessageDialog {
    /**
     * The deque is unbounded, so add never blocks the logging caller, and the dispatcher takes
     * from the head in arrival order.
     */
    private static BlockingDeque<ErrorMessage> messages = new LinkedBlockingDeque<ErrorMessage>();
    /**
     * Volatile because stop() writes it on the caller's thread while the dispatcher thread reads
     * it.
     */
    private static volatile boolean stop = false;
    /** Read and set on the event dispatch thread only. */
    private static ErrorDialog dialog = null;
    private static final Thread dispatcher = new Thread(new MessageDispatcher());
    static {
        UIManager.put("JXErrorPane.warningIcon", IconResourcer.getIcon("img/Icon_Warning.gif"));
        UIManager.put("JXErrorPane.errorIcon", IconResourcer.getIcon("img/Icon_Error.gif"));
        // A single dispatcher thread starts when the class loads; it is non-daemon, so it keeps
        // running until stop().
        dispatcher.start();
    }

    private static class MessageDispatcher implements Runnable {
        public void run() {
            // stop() interrupts the blocking takeFirst, so the loop ends without a further message.
            while(!stop) {
                try {
                    // Blocks until a message arrives; the message is held in a final local so the
                    // runnable can read it later on the event dispatch thread.
                    final ErrorMessage message = messages.takeFirst();
                    // The pane and the dialog are built and shown on the event dispatch thread,
                    // where the user closes the dialog, so a closed dialog is never reused.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            ErrorInfo errorInfo = message.getErrorInfo();
                            final FixedErrorPane pane = new FixedErrorPane();
                            pane.setErrorInfo(errorInfo);
                            // Simple queueing of error dialog
                            if(dialog == null) {
                                // The first message, at startup or after a close, creates the
                                // dialog with this pane as its first card; the dialog is modeless,
                                // so setVisible returns at once.
                                dialog = new ErrorDialog(pane);
                                dialog.setVisible(true);
                            }
                            else {
                                // While a dialog is open, later errors become extra cards that the
                                // user reaches with Next.
                                dialog.addError(pane);
                            }
                        }
                    });
                }
                catch(InterruptedException e) {
                    // An interrupt caused by stop() ends the loop silently; any other interrupt is
                    // printed and the loop waits again.
                    if(!stop)
                        e.printStackTrace();
                }
            }
        }
    }

    /**
     * detail holds the delegate's details button, and isDetailsOpened tracks whether this pane's
     * details are expanded.
     */
    private static class FixedErrorPane extends JXErrorPane {
        private boolean isDetailsOpened = false;
        private AbstractButton detail;

        public FixedErrorPane() {
            fixPropertyListener();
        }

        /**
         * Each new UI delegate brings new buttons, so after super.updateUI they are found and
         * patched again and the details state resets to closed.
         */
        public void updateUI() {
            super.updateUI();
            fixPane();
            isDetailsOpened = false;
        }

        /**
         * Expands the details only if an earlier details click already enlarged the dialog and
         * this pane's details are still closed; doClick runs the listener added in fixPane, which
         * sets isDetailsOpened to true.
         */
        public void openDetail() {
            if(dialog != null && detail != null && dialog.isSizeChanged() && !isDetailsOpened)
                detail.doClick();

        }

        /**
         * Removes every listener registered so far, including any the UI delegate installed, and
         * installs one that calls the delegate's reinit for the errorInfo, icon and errorReporter
         * properties.
         */
        private void fixPropertyListener() {
            PropertyChangeListener[] listeners = getPropertyChangeListeners();
            for (int i=0;i<listeners.length;i++)
                removePropertyChangeListener(listeners[i]);

            addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    if("errorInfo".equals(evt.getPropertyName()) ||
                       "icon".equals(evt.getPropertyName()) ||
                       "errorReporter".equals(evt.getPropertyName())) {
                        try {
                            ErrorPaneUI ui = getUI();
                            Class clazz = ui.getClass();
                            // getDeclaredMethod searches only the delegate's own class and not its
                            // superclasses, so reinit must be declared there; otherwise the
                            // exception is printed.
                            Method method = clazz.getDeclaredMethod("reinit");
                            method.setAccessible(true);
                            method.invoke(ui);
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        }

        /**
         * Scans the declared fields of the delegate class and then of each superclass, stopping
         * when both buttons are found or the class hierarchy runs out.
         */
        private void fixPane() {
            ErrorPaneUI ui = getUI();
            Class clazz = ui.getClass();
                Field[] fields = clazz.getDeclaredFields();
            JButton closeButton = null;
            AbstractButton detailButton = null;

            do {
                for(int i=0;i<fields.length;i++) {
                    if("closeButton".equals(fields[i].getName())) {
                        try {
                            fields[i].setAccessible(true);
                            closeButton = (JButton)fields[i].get(ui);
                        }
                        catch(IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                    else if("detailButton".equals(fields[i].getName())) {
                        try {
                            fields[i].setAccessible(true);
                            detailButton = (AbstractButton)fields[i].get(ui);
                        }
                        catch(IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Moving up to the superclass lets fields declared in a base UI class be found;
                // after Object the superclass is null and the loop ends.
                clazz = clazz.getSuperclass();
                if(clazz != null)
                    fields = clazz.getDeclaredFields();
            } while(clazz != null && (closeButton == null || detailButton == null));
            // The dialog's own Close button takes the place of the pane's close button.
            if (closeButton != null) {
                closeButton.setVisible(false);
                closeButton.updateUI();
            }

            if (detailButton != null) {
                detail = detailButton;
                // The first details click enlarges the dialog through changeSize, and every click
                // toggles isDetailsOpened; for example open, close, open leaves it true.
                detailButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        dialog.changeSize();
                        isDetailsOpened = !isDetailsOpened;
                    }
                });
            }
        }
    }

    /**
     * Holds one card per error in centerPanel, where index is the card shown and size is the card
     * count; with three errors index runs from 0 to 2, and Next is disabled at 2.
     */
    private static class ErrorDialog extends JDialog {
        private JXErrorPane pane;
        private JXButton previous;
        private JXButton next;
        private JXButton cancel;
        private JXPanel centerPanel;
        private CardLayout card;
        private int index;
        private int size;

        /**
         * Flips once, on the first details click, and never back, so each dialog is enlarged at
         * most once.
         */
        private boolean sizeNotChanged = true;

        public ErrorDialog(JXErrorPane pane) {
            this.pane = pane;
            initClosing();
            init();
            pack();
            index = 0;
            size = 1;
        }

        public void addError(JXErrorPane pane) {
            // The pane's toString serves as its card name; paging uses only next and previous, so
            // the order of adds decides the order of the cards.
            centerPanel.add(pane,pane.toString());
            size++;
            // Turns Next back on when the last card was showing; for example size goes from 1 to 2
            // with index 0.
            if(!next.isEnabled())
                next.setEnabled(true);
        }

        public void changeSize() {
            if(sizeNotChanged) {
                setSize(400,500);
                validate();
                sizeNotChanged = false;
            }
        }

        public boolean isSizeChanged() {
            return !sizeNotChanged;
        }

        /**
         * Cards are added in order, so the card index equals the component index; a component that
         * is not a FixedErrorPane gives null.
         */
        private FixedErrorPane getPaneAt(int index) {
            Component comp = centerPanel.getComponent(index);
            if(comp instanceof FixedErrorPane)
                return (FixedErrorPane)comp;
            return null;
        }

        private void initClosing() {
            // The window's close button goes through close() so that the shared dialog field is
            // cleared just as with the Close button.
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
            addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    close();
                }
            });
        }

        private void init() {
            setTitle(lng("Error Window"));
            getContentPane().setLayout(new BorderLayout());
            card = new CardLayout(0,0);
            centerPanel = new JXPanel(card);
            centerPanel.add(pane,"pane");
            add(centerPanel,BorderLayout.CENTER);
            JXPanel buttonPanel = new JXPanel(new FlowLayout(FlowLayout.CENTER,10,5));
            previous = new JXButton(new PreviousAction());
            previous.setText(lng("Previous"));
            previous.setEnabled(false);
            next = new JXButton(new NextAction());
            next.setText(lng("Next"));
            next.setEnabled(false);
            cancel = new JXButton(new CloseAction());
            cancel.setText(lng("Close"));
            buttonPanel.add(previous);
            buttonPanel.add(next);
            buttonPanel.add(cancel);
            add(buttonPanel,BorderLayout.SOUTH);
        }

        private class PreviousAction extends AbstractAction {
            public PreviousAction() {
                super("Previous");
            }

            public void actionPerformed(ActionEvent e) {
                card.previous(centerPanel);
                // Next is enabled when leaving the last card; for example, with size 3, index goes
                // from 2 to 1 and Next turns on, and reaching index 0 disables Previous.
                if(index == size-1)
                    next.setEnabled(true);
                index--;
                if(index == 0)
                    previous.setEnabled(false);
                openDetail(index);
            }
        }

        private class NextAction extends AbstractAction {
            public NextAction() {
                super("Next");
            }

            public void actionPerformed(ActionEvent e) {
                card.next(centerPanel);
                index++;
                // For example, with size 3 and index 1, Next shows card 2 and disables Next;
                // Previous turns on only when index first reaches 1.
                if(index == size-1)
                    next.setEnabled(false);
                if(index == 1)
                    previous.setEnabled(true);
                openDetail(index);
            }
        }

        /**
         * Once details have been opened and the dialog enlarged, each newly shown pane opens its
         * details too, which keeps the enlarged view filled while paging.
         */
        private void openDetail(int index) {
            FixedErrorPane pane = getPaneAt(index);
            if(pane != null) {
                pane.openDetail();
            }
        }
    }

    private static class CloseAction extends AbstractAction {
        public CloseAction() {
            super("Close");
        }

        public void actionPerformed(ActionEvent e) {
            close();
        }
    }

    /**
     * Hides and disposes the dialog and clears the shared field, so the dispatcher's next message
     * creates a fresh dialog; it runs on the event dispatch thread from either close path.
     */
    private static void close() {
        dialog.setVisible(false);
        dialog.dispose();
        dialog = null;
    }

    /**
     * Translates the message to the current locale.
     *
     * @param message the message to translate
     * @return the translated message
     */
    public static String lng(String message) {
        return IntlObj.createMessage("Desktop",message);
    }

    /**
     * Add message to shown to the user..
     *
     * @param message
     */
    public static void addMessage(ErrorMessage message) {
        // Returns without waiting; the message is shown later by the dispatcher and the event
        // dispatch thread.
        messages.add(message);
    }

    /**
     * Stop the message dispatcher.
     */
    public static void stop() {
        // stop is set before the interrupt so the dispatcher treats the InterruptedException as
        // shutdown and leaves its loop; messages still queued are not shown.
        stop = true;
        dispatcher.interrupt();
    }
}
