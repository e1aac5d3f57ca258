/*
 * Logging handler that passes each loggable record to MessageDialog's queue, formatted when a
 * formatter is set and otherwise as its raw message; closing the handler stops that dialog's
 * dispatcher thread.
 */
package so.swing.logging;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * A logging Handler for showing exceptions to the user.
 */
public class VisualHandler extends Handler {
    public void publish(LogRecord record) {
        if(!isLoggable(record))
            return;
        Formatter format = getFormatter();
        String msg = record.getMessage();
        if(format != null)
            msg = format.format(record);
        MessageDialog.addMessage(new LoggerErrorMessage(record,msg));
    }

    public void flush() {
    }

    public void close() throws SecurityException {
        MessageDialog.stop();
    }
}
