/*
 * Turns a log record and its formatted message into the ErrorInfo that the error pane shows: the
 * first line of the message becomes the short text, the whole message becomes the details, and the
 * record's throwable and level are passed through.
 */
package so.swing.logging;

import java.util.logging.LogRecord;

import org.jdesktop.swingx.error.ErrorInfo;

import so.i18n.IntlObj;

/**
 * Implement of an ErrorMessage from a LogRecord.
 */
public class LoggerErrorMessage implements ErrorMessage {
    private LogRecord logRecord;
    private String msg;

    /**
     * Create an ErrorMessage from a LogRecord.
     * @param logRecord
     * @param msg message
     */
    public LoggerErrorMessage(LogRecord logRecord,String msg) {
        this.logRecord = logRecord;
        this.msg = msg;
    }

    public ErrorInfo getErrorInfo() {
        String shortMsg = lng("Check details.");
        if(msg != null) {
            // For example, "Disk full\nat X" gives index 9 and the short text "Disk full".
            int index = msg.indexOf('\n');
            if(index == -1)
                index = msg.length();
            shortMsg = msg.substring(0,index);
        }
        return new ErrorInfo(null,shortMsg,msg,null,logRecord.getThrown(),logRecord.getLevel(),null);
    }

    public static String lng(String property) {
        return IntlObj.createMessage("Desktop",property);
    }
}
