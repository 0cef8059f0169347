// Stand-in for ftp4j's FTPClient (not served by Maven Central): the calls that utils.FTPops
// makes, each handed on to commons-net's FTPClient.
package it.sauronsoftware.ftp4j;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.MalformedServerReplyException;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

public class FTPClient {

    private final org.apache.commons.net.ftp.FTPClient client = new org.apache.commons.net.ftp.FTPClient();

    public void connect(String host)
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        try {
            client.connect(host, 21);
        } catch (MalformedServerReplyException ex) {
            throw new FTPIllegalReplyException(ex.getMessage());
        }
        checkReply();
    }

    public void login(String userName, String password)
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        client.login(userName, password);
        checkReply();
    }

    public void changeDirectory(String path)
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        client.changeWorkingDirectory(path);
        checkReply();
    }

    /**
     * Stores the file under its own name in the current folder, in binary and passive mode.
     */
    public void upload(File file) throws IllegalStateException, FileNotFoundException, IOException,
            FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException {
        InputStream in = new FileInputStream(file);
        try {
            // Binary type is set on every upload, whereas ftp4j's client by default picks the
            // transfer type from the file's extension.
            client.setFileType(FTP.BINARY_FILE_TYPE);
            checkReply();
            client.enterLocalPassiveMode();
            try {
                client.storeFile(file.getName(), in);
            } catch (IOException ex) {
                throw new FTPDataTransferException(ex.getMessage());
            }
            checkReply();
        } finally {
            in.close();
        }
    }

    public void disconnect(boolean sendQuitCommand)
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        if (sendQuitCommand) {
            client.logout();
        }
        client.disconnect();
    }

    private void checkReply() throws FTPException {
        int code = client.getReplyCode();
        if (!FTPReply.isPositiveCompletion(code)) {
            throw new FTPException(code, client.getReplyString().trim());
        }
    }
}
