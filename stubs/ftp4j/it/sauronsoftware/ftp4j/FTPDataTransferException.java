// Stand-in for ftp4j's FTPDataTransferException (not served by Maven Central): the data
// connection of a transfer failed.
package it.sauronsoftware.ftp4j;

public class FTPDataTransferException extends Exception {

    public FTPDataTransferException(String message) {
        super(message);
    }
}
