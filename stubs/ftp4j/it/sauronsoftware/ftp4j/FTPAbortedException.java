// Stand-in for ftp4j's FTPAbortedException (not served by Maven Central): a transfer that was
// aborted. This stand-in offers no abort, so nothing throws it.
package it.sauronsoftware.ftp4j;

public class FTPAbortedException extends Exception {
}
