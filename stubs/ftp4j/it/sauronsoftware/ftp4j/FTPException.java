// Stand-in for ftp4j's FTPException (not served by Maven Central): a reply by which the FTP
// server refused a command, with the server's code and message.
package it.sauronsoftware.ftp4j;

public class FTPException extends Exception {

    private final int code;

    public FTPException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
