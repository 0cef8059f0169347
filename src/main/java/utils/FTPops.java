/*
 * Uploads files to an FTP server through the ftp4j client. Each call uses a new client and runs
 * connect, login, change directory, upload and disconnect in that order. uploadFTP turns any
 * failure into a message string. testFTP writes a small test file into the data folder from
 * ConfigData, uploads it and lets exceptions reach the caller.
 */
package utils;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FTPops {

    /**
     * Uploads given file to FTP server
     * @param ftpServer
     * @param userName
     * @param password
     * @param path
     * @param filename
     * @return errrorlog, empty if everythings is ok
     */
    public static String uploadFTP(
        String ftpServer,
        String userName,
        String password,
        String path,
        String filename
    ) {
        // Only the first failing step is reached, so a returned log holds a single entry with that
        // exception's localized message.
        StatusLog log = new StatusLog();
        FTPClient client = new FTPClient();
        try {
            client.connect(ftpServer);
            client.login(userName, password);
            client.changeDirectory(path);
            client.upload(new File(filename));
            client.disconnect(true);
            // An empty string tells the caller the upload succeeded.
            return "";
        } catch (FileNotFoundException ex) {
            log.addLogEntry(ex.getLocalizedMessage());
            return log.getStatusLogData();
        } catch (FTPDataTransferException ex) {
            log.addLogEntry(ex.getLocalizedMessage());
            return log.getStatusLogData();
        } catch (FTPAbortedException ex) {
            log.addLogEntry(ex.getLocalizedMessage());
            return log.getStatusLogData();
        } catch (IllegalStateException ex) {
            log.addLogEntry(ex.getLocalizedMessage());
            return log.getStatusLogData();
        } catch (IOException ex) {
            log.addLogEntry(ex.getLocalizedMessage());
            return log.getStatusLogData();
        } catch (FTPIllegalReplyException ex) {
            log.addLogEntry(ex.getLocalizedMessage());
            return log.getStatusLogData();
        } catch (FTPException ex) {
            log.addLogEntry(ex.getLocalizedMessage());
            return log.getStatusLogData();
        }
    }
    

    public static void testFTP(
        String ftpServer,
        String userName,
        String password,
        String path,
        ConfigData conf
    ) throws
    IllegalStateException,
    IOException,
    FTPIllegalReplyException,
    FTPException,
    FTPDataTransferException,
    FTPAbortedException {
        FTPClient client = new FTPClient();
        // Same connect, login and change-directory order as uploadFTP, but every failure
        // propagates to the caller as an exception.
        client.connect(ftpServer);
        client.login(userName, password);
        client.changeDirectory(path);
        String testString =
            "NroffEdit FTP Config Test is OK";
        // Uses the static data prefix, so a ConfigData must have been constructed before this
        // call.
        File tempFile = new File(ConfigData.getOsDataPrefix()
                + "temp.txt");
        FileOps.saveTxtFile(tempFile, testString);
        client.upload(tempFile);
        client.disconnect(true);
    }
}
