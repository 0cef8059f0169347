// Stand-in for ftp4j's FTPIllegalReplyException (not served by Maven Central): the server sent a
// reply that is not an FTP reply.
package it.sauronsoftware.ftp4j;

public class FTPIllegalReplyException extends Exception {

    public FTPIllegalReplyException(String message) {
        super(message);
    }
}
