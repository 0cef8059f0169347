/*
 * Network helpers. getData reads a URL's whole body as UTF-8 text, downloadFile copies a URL's
 * bytes into a file, browse opens a URI in the desktop browser, and getPublishedDraft wraps
 * getData so that any logged error yields an empty string. The fetch helpers report errors to the
 * caller's StatusLog instead of throwing them.
 */
package utils;

import java.awt.Desktop;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DerefUrl {

    /**
     * Decodes one char at a time into the buffer. On an error it logs and returns whatever was
     * read before, possibly nothing, so the log, not the result, tells a failure apart from an
     * empty body.
     */
    public static String getData(URL url, StatusLog log) {
        StringBuffer b = new StringBuffer();
        try (InputStream in = url.openStream()) {
            Reader bufIn = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            while(true) {
                int data = bufIn.read();
                if(data == -1) break;
                b.append((char) data);
            }
        } catch (MalformedURLException mue) {
            log.addLogEntry("Invalid URL: " + url.toString());
        } catch (IOException ioe) {
            log.addLogEntry("I/O Error - " + ioe);
        }
        return b.toString();
    }

    /**
     * Copies in 100-byte chunks and writes only len bytes of each read, so the last short chunk
     * adds no leftover bytes. Errors while creating, reading into or writing the file are logged
     * with the file name; a failure to open the URL is logged without it.
     */
    public static void downloadFile (URL url, File file, StatusLog log) {
        try (InputStream in = url.openStream()) {
            BufferedInputStream bufIn = new BufferedInputStream(in);
            try (FileOutputStream fos = new FileOutputStream(file)) {
              byte[] b = new byte[100];
              while(true) {
                  int len = bufIn.read(b);
                  if(len == -1) break;
                  fos.write(b,0,len);
              }
            } catch (IOException ex) {
                log.addLogEntry(file.toString() + " I/O Error - " + ex);
            }
        } catch (MalformedURLException mue) {
            log.addLogEntry("Invalid URL: " + url.toString());
        } catch (IOException ioe) {
            log.addLogEntry("I/O Error - " + ioe);
        }
    }

    public static void browse(URI uri) throws IOException {
        Desktop dt = Desktop.getDesktop();
        dt.browse(uri);
    }

    /**
     * A malformed string is logged at SEVERE and nothing opens, while an IOException from the
     * browser launch still reaches the caller.
     */
    public static void browse(String uriString) throws IOException {
        try {
            URI uri = new URI(uriString);
            Desktop dt = Desktop.getDesktop();
            dt.browse(uri);
        } catch (URISyntaxException ex) {
            Logger.getLogger(DerefUrl.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Uses its own fresh log, so any entry from a failed read turns the result into an empty
     * string and a partial body is never returned.
     */
    static String getPublishedDraft(String tempUrl) {
        StatusLog log = new StatusLog();
        try {
            URL u = new URL(tempUrl);
            String data = getData(u, log);
            if(log.getStatusLogData().length() != 0) {
                return "";
            } else {
                return data;
            }
        } catch (MalformedURLException e) {
            // invalid URL yields an empty result
        }
        return "";
    }
}
