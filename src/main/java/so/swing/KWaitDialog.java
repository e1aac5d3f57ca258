package so.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Modal dialog shown while a possibly long task is running. The dialog is
 * closed as soon as the task has terminated. <br>
 * While the dialog is shown the owner window is disabled and its glass pane is
 * shown over it. <br>
 * The task is executed into a separated thread, so that the dialog is not
 * blocked. <br>
 * The dialog appears like this:
 * 
 * <PRE>
 * ------------------------------------------------------------------------
 * |                                                    -  [] X |
 * |----------------------------------------------------------------------|
 * |                                                                      |
 * | [Label containing the first and the last line of the dialog]         |
 * | [Particular progress bar of the menu]                                |
 * |                                                                      |
 * |----------------------------------------------------------------------|
 * |                                                      [Cancel button] |
 * ------------------------------------------------------------------------
 * </PRE>
 * 
 *  
 */

public final class KWaitDialog extends JDialog {

	/* Particular progress bar of the menu. */
	private final JProgressBar pbar;

	/** Parent dialog */
	private JDialog owner;

	/** Parent frame */

	private JFrame frameOwner;

	/** Is the owner a frame? */
	private boolean ownerIsFrame = false;
	/** Messages used to show and refresh dialog */
	private String[] messages;

	/** Reference to JLabel associated to refreshed message */
	private JLabel elapsedLabel;

	/** The main operation to do */
	private Thread workToDo;

	/** This thread starts workToDo Thread and closes the dialog when such a thread is ended, or interrupted */
	private WorkerThread worker;

	/** Chosed button */
	private int option = 0;

	/**
	 * Waits dialog Dialog constructor
	 * @param owner main window
	 * @param title title for dialog
	 * @param msgs messages are:<ul><li> first message is the permanent message to show for the operation being done,<li>second is the refreshed message followed by a number representing elapsed seconds from starting time</ul><p>
	 * @param workToDo The work to do as soon as the dialog is displayed. If this method withdraws out, this dialog is closed.
	 */
	public KWaitDialog(JFrame owner, String title, String msgs[], Thread workToDo) {
		super(owner, title, true);
		// The 1..20 range set here is later reset to 0..20 in initGUI.
		pbar = new JProgressBar(1, 20);
		 this.messages = msgs;
		this.frameOwner = owner;

		// ownerIsFrame selects which owner field show, dispose and placement read, so only this
		// constructor sets it.
		ownerIsFrame = true;
		this.workToDo = workToDo;
		initGUI();
		// The worker starts inside the constructor, before the dialog is shown, so a very short
		// task can dispose the dialog before show is called; show then does nothing.
		startWork();
	}

	/**
	 * Waits dialog Dialog constructor
	 * @param owner main window
	 * @param title title for dialog
	 * @param msgs messages are:<ul><li> first message is the permanent message to show for the operation being done,<li>second is the refreshed message followed by a number representing elapsed seconds from starting time</ul><p>
	 * @param workToDo The work to do as soon as the dialog is displayed. If this method withdraws out, this dialog is closed.
	 */

	public KWaitDialog(JDialog owner, String title, String msgs[], Thread workToDo) {
		super(owner, title, true);
		pbar = new JProgressBar(1, 20);
		this.messages = msgs;
		this.owner = owner;
		this.workToDo = workToDo;
		initGUI();
		startWork();
	}


	/** Centers the dialog. */
	public void setPosition() {
		GraphicsConfiguration gc = getGraphicsConfiguration();
		Rectangle bounds = gc.getBounds();
		Dimension size = getSize();
		// Centers the dialog on the screen of its graphics configuration rather than on the owner.
		int x = bounds.x + (bounds.width - size.width) / 2;
		int y = bounds.y + (bounds.height - size.height) / 2;
		setLocation(x, y);
	}
	/**
	 * Sets the location of the dialog relative to <code>parentComponent</code>.
	 * The invoking thread must have show lock on the AWT otherwise this method
	 * may return incorrect bounding rectangle.
	 * 
	 * @param parentComponent
	 *            - reference component
	 */
	private void setDialogLocationRelative(Component parentComponent) {
		if (parentComponent == null) {
			setPosition();
			return;
		}

		Component c = parentComponent;
		Rectangle b = c.getBounds();
		// Walks up the visible parents, adding each parent's offset and clipping to that parent's
		// bounds, so b ends as the visible part of the component.
		for (c = c.getParent(); c != null && c.isVisible(); c = c.getParent()) {
			Rectangle pb = c.getBounds();
			b.x += pb.x;
			b.y += pb.y;
			b = SwingUtilities.computeIntersection(pb.x, pb.y, pb.width, pb.height, b);
		}

		// An empty intersection means nothing is visible, so the else branch centers the dialog on
		// the screen.
		if (b.width > 0 && b.height > 0) {
			Dimension invokerSize = new Dimension(b.width, b.height);
			Point invokerScreenLocation = new Point(b.x, b.y);
			Rectangle dialogBounds = getBounds();

			// A shift right by 1 halves the value, which centers the dialog over the visible area.
			int dx = invokerScreenLocation.x + ((invokerSize.width - dialogBounds.width) >> 1);
			int dy = invokerScreenLocation.y + ((invokerSize.height - dialogBounds.height) >> 1);

			Rectangle sr = Utilities.getScreenBounds(parentComponent);

			// If the dialog would hang below the screen, it is moved up and shifted to the side of
			// the invoker that faces the middle of the screen.
			if (dy + dialogBounds.height > sr.y + sr.height) {
				dy = sr.y + sr.height - dialogBounds.height;
				dx = invokerScreenLocation.x < (sr.width >> 1) ? invokerScreenLocation.x + invokerSize.width : invokerScreenLocation.x - dialogBounds.width;
			}

			// The two clamps below keep the dialog inside the screen, and the left and top edges
			// win over the right and bottom.
			if (dx + dialogBounds.width > sr.x + sr.width) {
				dx = sr.x + sr.width - dialogBounds.width;
			}

			if (dx < sr.x) {
				dx = sr.x;
			}

			if (dy < sr.y) {
				dy = sr.y;
			}
			setLocation(dx, dy);
		} else {
			Dimension paneSize = getSize();
			Rectangle sr = Utilities.getScreenBounds(parentComponent);
			setLocation(sr.x + ((sr.width - paneSize.width) / 2), sr.y + ((sr.height - paneSize.height) / 2));
		}
	}

	/**
	 * Creates the components of this dialog and adds an Action. . The panel
	 * contains a label with the operation that the program is doing, a
	 * progressBar. At the bottom there is also a button saying "Cancel", that
	 * terminates the action that the program is doing. An EventListener is
	 * linked to this button.
	 */
	private void initGUI() {
		// This dialog is not resizable.
		setResizable(false);

		getContentPane().setLayout(new BorderLayout(5, 5));

		setSize(310, 130);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Creates and prepares the panel containing the text and the progress
		// bar.
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 7, 7));
		// 310 x 86 leaves room for the first label, the bar and the optional elapsed-time label in
		// a 7-pixel flow.
		mainPanel.setPreferredSize(new Dimension(310, 86));
		if (messages != null && messages.length > 0) {
			JLabel messageLabel = new JLabel(messages[0]);
			messageLabel.setPreferredSize(new Dimension(290, 24));
			mainPanel.add(messageLabel);
		}
		// Creates and prepares the progress bar. The progress bar does not
		// show any text. The use of the progress bar is to signal that any
		// operation is proceeding.
		pbar.setStringPainted(false);
		pbar.setPreferredSize(new Dimension(290, 20));
		pbar.setMinimum(0);
		pbar.setMaximum(20);
		pbar.setValue(0);
		pbar.setBounds(20, 35, 290, 20);
		mainPanel.add(pbar);
		// The elapsed-time label exists only when exactly two messages are given, because the
		// worker adds messages[1] to it.
		if (messages != null && messages.length == 2) {
			elapsedLabel = new JLabel(" ", SwingConstants.CENTER);
			elapsedLabel.setPreferredSize(new Dimension(290, 24));
			mainPanel.add(elapsedLabel);
		}
		getContentPane().add(mainPanel, BorderLayout.NORTH);
		// Creates and prepares the button panel
		JPanel buttonPanel = new JPanel();

		KButton cancelButton = new KButton("Cancel", "Cancel");
		cancelButton.setEnabled(true);
		cancelButton.setHorizontalAlignment(SwingConstants.CENTER);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cancelButtonPressed();
			}
		});
		buttonPanel.add(cancelButton);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		// Catches the window closed event.
		addWindowListener(new WindowListener());
		// Sizes the dialog to its contents.
		pack();

		// For a frame owner, the content pane is used so that the placement reference excludes the
		// title bar and menu.
		setDialogLocationRelative(ownerIsFrame ? frameOwner.getContentPane() : owner);
	}
	private void startWork() {
		worker = new WorkerThread(workToDo, this);
		worker.start();
	}

	/** Disables the owner and shows the dialog, unless the worker has already disposed it */
	public void show() {
		// The worker's dispose after the work ended leaves the dialog not displayable; shown then,
		// the modal dialog would never be closed.
		if (!isDisplayable()) {
			return;
		}
		// Animates the progress bar's indicator.
		pbar.setIndeterminate(true);
		// The owner is disabled and covered by its glass pane while the dialog is up; dispose
		// undoes both in reverse order.
		if (ownerIsFrame) {
			if (frameOwner != null) {
				frameOwner.getGlassPane().setVisible(true);
				frameOwner.setEnabled(false);
			}
		} else {
			if (owner != null) {
				owner.getGlassPane().setVisible(true);
				owner.setEnabled(false);
			}
		}
		super.show();
	}

	/** Re-enables the owner and disposes the dialog */
	public void dispose() {
		// Stops the progress bar's animation.
		pbar.setIndeterminate(false);
		if (ownerIsFrame) {
			if (frameOwner != null) {
				frameOwner.setEnabled(true);
				frameOwner.getGlassPane().setVisible(false);
			}
		} else {
			if (owner != null) {
				owner.setEnabled(true);
				owner.getGlassPane().setVisible(false);
			}
		}
		super.dispose();
	}

	/**
	 * Listener of windows. This Windows listener handles only the close
	 * listener. When the user closes the window it is managed like if the cancel
	 * button was pressed.
	 */
	private class WindowListener extends WindowAdapter {

		/**
		 * Invoked when the user closes the window; a dispose after the work has ended does not
		 * come here.
		 * 
		 * @param event
		 *            Object representing the event that has occurred.
		 */
		public void windowClosing(WindowEvent event) {
			// 2 is the value getOption returns after cancel or a close by the user; otherwise it
			// stays 0.
			option = KOptionPane.CANCEL_OPTION;
			if (worker != null) {
				worker.stopit();
			}
		}
	}

	/**
	 * Actions to do when the "Cancel" button is pressed.
	 * 
	 */
	private void cancelButtonPressed() {
		option = KOptionPane.CANCEL_OPTION;
		// Both the task and the worker are interrupted, and the worker's catch branch then
		// disposes the dialog once more.
		worker.stopit();
		dispose();

	}

	/** Returns the option chosen by the user */
	public int getOption() {
		return option;
	}

	/** If this thread end it's work, then the dialog is closed */
	private class WorkerThread extends Thread {
		/** The main operation to do */
		private Thread workToDo;

		/** Window to dispose */
		private Window toDispose;

		/**
		 * Creates this thread given the thread and the window to dispose when
		 * the thread ends
		 */
		public WorkerThread(Thread workToDo, Window toDispose) {
			this.workToDo = workToDo;
			this.toDispose = toDispose;
		}

		/**
		 * Starts the worker thread and terminate the dialog as soon as the work
		 * is done. If withdraws out, closes dialog
		 */
		public void run() {
			// The task thread is started here rather than by the caller, so it must not already be
			// running.
			workToDo.start();
			int seconds = 0;
			try {
				// The loop polls once per second until the task ends or is interrupted; a daemon
				// task is not waited for, so the dialog closes right away.
				while (workToDo != null && !workToDo.isDaemon() && workToDo.isAlive() && !workToDo.isInterrupted()) {
					sleep(1000);
					if (elapsedLabel != null) {
						// Example: after 3 seconds with messages[1] " s elapsed", the label reads
						// "3 s elapsed". It is set off the event thread.
						elapsedLabel.setText(++seconds + messages[1]);
					}
				}
				toDispose.dispose();

			} catch (InterruptedException ex) {
				// An interrupt from stopit lands here, and the task is interrupted too if it is
				// still running.
				if (workToDo.isAlive() && !workToDo.isInterrupted()) {
					workToDo.interrupt();
				}
				toDispose.dispose();

			}
		}

		/** Stops the thread, if this thread is waiting or sleeping */
		public void stopit() {
			// The task is interrupted first, so the worker's loop test sees it even if the worker
			// is not sleeping.
			workToDo.interrupt();
			this.interrupt();
		}
	}
}
