/*
 * Collects status messages in one string, adding a newline after each, until clearLog empties it.
 */
package utils;

public class StatusLog {

    private String statusLogData = "";
    final static char LF = '\n';

    public void addLogEntry(final String logString) {
        statusLogData += logString + LF;
    }

    public void clearLog() {
        statusLogData = "";
    }

    public String getStatusLogData() {
        return statusLogData;
    }
} // end class StatusLog
