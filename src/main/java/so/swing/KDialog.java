/*
 * Extends JDialog so that show() applies the default locale's component orientation. When a modal
 * dialog is shown from a thread other than the event dispatch thread, show() runs itself again on
 * that thread through SwingUtilities.invokeAndWait. Before blocking, it checks whether the calling
 * thread holds the AWT tree lock and throws InternalError if it does. The constructors only pass
 * their arguments on to JDialog.
 */
package so.swing;

import java.awt.ComponentOrientation;
import java.awt.Dialog;
import java.awt.Frame;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * 拡張ダイアログクラスです。 イベントディスパッチスレッド以外からモーダルダイアログを表示しようとした場合、
 * SwingUtilities.invokeAndWait() によりイベントディスパッチスレッド上で表示します。
 */
public class KDialog extends JDialog {

    private static final long serialVersionUID = 599376985172167327L;

    public KDialog() {
        super();
    }

    /**
     *
     * @param owner
     * @throws HeadlessException
     */
    public KDialog(final Frame owner) {
        super(owner);
    }

    /**
     *
     * @param owner
     * @param modal
     * @throws HeadlessException
     */
    public KDialog(final Frame owner, final boolean modal) {
        super(owner, modal);
    }

    /**
     *
     * @param owner
     * @param title
     * @throws HeadlessException
     */
    public KDialog(final Frame owner, final String title) {
        super(owner, title);
    }

    /**
     *
     * @param owner
     * @param title
     * @param modal
     * @throws HeadlessException
     */
    public KDialog(final Frame owner, final String title, final boolean modal) {
        super(owner, title, modal);
    }

    /**
     *
     * @param owner
     * @throws HeadlessException
     */
    public KDialog(final Dialog owner) {
        super(owner);
    }

    /**
     *
     * @param owner
     * @param modal
     * @throws HeadlessException
     */
    public KDialog(final Dialog owner, final boolean modal) {
        super(owner, modal);
    }

    /**
     *
     * @param owner
     * @param title
     * @throws HeadlessException
     */
    public KDialog(final Dialog owner, final String title) {
        super(owner, title);
    }

    /**
     *
     * @param owner
     * @param title
     * @param modal
     * @throws HeadlessException
     */
    public KDialog(final Dialog owner, final String title, final boolean modal) {
        super(owner, title, modal);
    }

    /**
     * @see java.awt.Window#show()
     * @deprecated
     */
    @Override
    public void show() {
        // Runs on every call, so a call redirected to the event thread applies the orientation
        // twice, once on each thread.
        applyComponentOrientation(ComponentOrientation
                .getOrientation(JComponent.getDefaultLocale()));

        if (isModal() && !SwingUtilities.isEventDispatchThread()) {
            // ツリーロックを保持したままイベントディスパッチスレッドでの表示を待つことはできない
            if (isCurrentThreadInMonitorLocked(getTreeLock())) {
                throw new InternalError(
                        "Cannot display modal dialog outside the event dispatch thread"
                        + " while owning the tree lock.");
            }

            try {
                // The nested call runs on the event dispatch thread, so it takes the else branch
                // and calls JDialog.show directly; the calling thread waits until that call
                // returns, which for a modal dialog is after the dialog closes.
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        KDialog.this.show();
                    }
                });
            } catch (final InterruptedException e) {
                // Either failure is only printed, so show returns normally whether or not the
                // dialog was displayed.
                e.printStackTrace();
            } catch (final InvocationTargetException ite) {
                ite.printStackTrace();
            }
        } else {
            super.show();
        }
    }

    /**
     * このスレッドが指定のオブジェクトのモニターをロックしているかどうかを決定する
     */
    private static boolean isCurrentThreadInMonitorLocked(final Object lock) {
        // Object.wait throws IllegalMonitorStateException when the current thread does not own the
        // monitor, so reaching the final return means it does; in that case the wait briefly gives
        // up the lock and takes it back. An interruption is swallowed and also leads to true.
        try {
            // 最小限の遅延でこのロックを待機する
            lock.wait(1);
        } catch (final InterruptedException x) {
        } catch (final IllegalMonitorStateException e) {
            return false;
        }

        return true;
    }
}
