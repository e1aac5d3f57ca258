package so.swing.logging;

import org.jdesktop.swingx.error.ErrorInfo;

/**
 * Help class to dispatch errors.
 */
public interface ErrorMessage {
    /**
     *
     * @return The JXErrorPane ErrorInfo
     */
    public ErrorInfo getErrorInfo();
}
