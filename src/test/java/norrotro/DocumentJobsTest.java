/*
 * Drives the main window's document and network actions against local servers: a served folder for
 * HTTP fetches and an FTP server started once for the class. One EditorView is shared by all
 * tests, so the stored configuration, the citation library and the FTP settings carry over between
 * them. Tests that need the library load it themselves with loadLibrary. Tests that swap
 * Gui.served to a temporary folder restore the old one in finally, so later tests see the usual
 * content.
 */
package norrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import utils.ConfigData;
import utils.FTPopsTest;
import utils.FileOps;
import utils.NeUtils;
import utils.TextFrame;

/**
 * The document and network jobs of the main window, against the test's own HTTP and FTP servers.
 */
public class DocumentJobsTest {

    /**
     * One window for the whole class, started before the first test.
     */
    static EditorView view;
    /**
     * Read at class load from the default served folder, before any test replaces it.
     */
    static final String TEMPLATE = FileOps.readTextFile(new File(Gui.served, "pub/NroffEdit/empty.nroff"));

    @BeforeClass
    public static void startProgram() throws Exception {
        view = Gui.start();
        // The FTP server runs for all tests and is stopped once after them.
        FTPopsTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        FTPopsTest.stopServer();
    }

    /**
     * Each call makes a fresh temporary folder holding just this file and points Gui.served at it
     * until the caller restores the old folder.
     */
    static String serve(String path, String text) throws Exception {
        File root = Files.createTempDirectory("www").toFile();
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        FileOps.saveTxtFile(file, text);
        Gui.served = root;
        return text;
    }

    /**
     * Reads the frame's text area and then closes the frame.
     */
    static String textOf(TextFrame frame) throws Exception {
        String text = Gui.find(frame, JTextArea.class, null).getText();
        Gui.close(frame);
        return text;
    }

    static void loadLibrary() throws Exception {
        Gui.start("updateCitationLibrary");
        // The count of 12 is the number of references in the served library file.
        assertEquals("The RFC citation library holds 12 references", Gui.message());
    }

    @Test
    public void updateTocWritesTheContentsAndRenders() throws Exception {
        Gui.setNroff(UpdateNroffTest.DRAFT);
        Gui.run("updateToc");
        String nroff = view.nroffPane.getText();
        assertTrue(nroff.contains("   1.  Introduction . . . . . . . . . . . . . . . . . . . . . . . . .  1\n"));
        // The caret must sit at the contents marker comment after the update.
        assertEquals(nroff.indexOf(".\\\" \\# TOC"), view.nroffPane.getCaretPosition());
        assertTrue(view.textPane.getText().contains("\nTable of Contents\n"));
    }

    @Test
    public void updateReferencesFillsTheBlockWithObsoletesWhenChecked() throws Exception {
        loadLibrary();
        // Item 2 of the View menu is the obsolete-references check box.
        JCheckBoxMenuItem obsoletes = (JCheckBoxMenuItem) Gui.find(view.getMenuBar(), JMenu.class, "viewMenu").getItem(2);
        boolean shown = obsoletes.isSelected();
        try {
            Gui.setNroff(UpdateNroffTest.DRAFT);
            // Clicks only when unchecked; the finally block clicks again if needed to restore the
            // original state.
            if (!shown) {
                Gui.onEdt(() -> obsoletes.doClick());
            }
            // A fresh ConfigData reads the stored preference, showing the click was persisted.
            assertEquals(1, new ConfigData().getPreference(8));
            Gui.run("updateReferences");
            assertTrue(view.nroffPane.getText().contains("[RFC0822]  Crocker, D., \"Standard for the format of ARPA Internet text messages\", STD 11, RFC\\0822, August 1982. Obsoleted by RFC2822.\n"));
            assertTrue(view.textPane.getText().contains("[RFC2119]  Bradner, S."));
        } finally {
            if (obsoletes.isSelected() != shown) {
                Gui.onEdt(() -> obsoletes.doClick());
            }
        }
    }

    @Test
    public void updateReferencesWithoutALibrarySaysSo() throws Exception {
        File served = Gui.served;
        try {
            // An empty library file loads zero references, which leaves the library empty for the
            // checks below.
            serve("in-notes/rfc-ref.txt", "");
            Gui.start("updateCitationLibrary");
            assertEquals("The RFC citation library holds 0 references", Gui.message());
        } finally {
            Gui.served = served;
        }
        Gui.setNroff(UpdateNroffTest.DRAFT);
        Gui.start("updateReferences");
        assertEquals("RFC citation library not present. Update library and try again", Gui.message());
        // The refused update must leave the source exactly as it was set.
        assertEquals(UpdateNroffTest.DRAFT, view.nroffPane.getText());
        Gui.run("rfcLookup");
        RfcRefLookup lookup = Gui.window(RfcRefLookup.class);
        // With no library the lookup window disables its key field and shows the message in its
        // text area.
        assertFalse(Gui.find(lookup, JTextField.class, null).isEnabled());
        assertEquals("RFC citation library not present. Update library and try again",
                Gui.find(lookup, JTextArea.class, null).getText());
        Gui.close(lookup);
    }

    @Test
    public void updateDatesDatesTheDraftTodayAndExpiresIt185DaysLater() throws Exception {
        Gui.setNroff(UpdateNroffTest.DRAFT);
        Gui.run("updateDates");
        // English month names with an unpadded day, matching the format the window writes.
        DateTimeFormatter format = DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.ENGLISH);
        String nroff = view.nroffPane.getText();
        assertTrue(nroff.contains(".ds RH " + LocalDate.now().format(format) + "\n"));
        assertTrue(nroff.contains(".ds CF Expires " + LocalDate.now().plusDays(185).format(format) + "\n"));
        assertTrue(view.textPane.getText().contains("Expires " + LocalDate.now().plusDays(185).format(format)));
    }

    @Test
    public void rfcLookupFindsTheTypedKey() throws Exception {
        loadLibrary();
        Gui.run("rfcLookup");
        RfcRefLookup lookup = Gui.window(RfcRefLookup.class);
        JTextField key = Gui.find(lookup, JTextField.class, null);
        Gui.onEdt(() -> {
            key.setText("0822");
            // After setting the text a key release is sent, as a typed key would produce.
            key.dispatchEvent(new KeyEvent(key, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_2, '2'));
        });
        String shown = "";
        // Joins the text of each scroll pane's text area with "|": the citation first, then the
        // obsoleting RFC.
        for (Component c : lookup.getContentPane().getComponents()) {
            if (c instanceof JScrollPane) {
                shown += Gui.find((JScrollPane) c, JTextArea.class, null).getText() + "|";
            }
        }
        assertEquals("Crocker, D., \"Standard for the format of ARPA Internet text messages\", STD 11, RFC 822, August 1982.|RFC2822|", shown);
        Gui.close(lookup);
    }

    @Test
    public void updateCitationLibraryFetchesTheLibrary() throws Exception {
        loadLibrary();
        // The fetched library must equal the served file byte for byte as text.
        assertEquals(FileOps.readTextFile(new File(Gui.served, "in-notes/rfc-ref.txt")),
                FileOps.readTextFile(new File(new ConfigData().getCitationLibFileName())));
    }

    @Test
    public void publishedDraftShowsTheAddressesOfThePublishedVersion() throws Exception {
        // Changes the draft's revision so its name matches the served file, which names a newer
        // revision.
        Gui.setNroff(TEMPLATE.replace("template-00", "template-01"));
        File served = Gui.served;
        try {
            serve("id/draft-author-example-template-01.txt", "\n   draft-author-example-template-02\n");
            Gui.start("publishedDraft");
            assertEquals("http://tools.ietf.org/id/draft-author-example-template-02.txt\n"
                    + "http://tools.ietf.org/html/draft-author-example-template-02\n", textOf(Gui.window(TextFrame.class)));
            // Only checks that some message appeared, since the outcome of opening a browser
            // varies.
            assertTrue(Gui.message().length() > 0);
        } finally {
            Gui.served = served;
        }
        Gui.setNroff("no name\n");
        Gui.start("publishedDraft");
        assertEquals("No draft name (draft-...) found in the nroff text", Gui.message());
    }

    @Test
    public void checkForUpdatesComparesTheLatestVersion() throws Exception {
        Gui.start("checkForUpdates");
        // Answering No keeps the browser from opening the download address.
        assertEquals("Version 2.09 is out at http://appdownloads.example/pub/NroffEdit/NroffEditJar209.zip. Open that address?",
                Gui.answer(JOptionPane.NO_OPTION));
        File served = Gui.served;
        try {
            // A lower served version must be reported as the latest.
            serve("pub/NroffEdit/latestver.txt", "020800\n");
            Gui.start("checkForUpdates");
            assertEquals("This version is the latest", Gui.message());
            // The new folder lacks the version file, so the fetch logs an error that is shown in a
            // text frame.
            serve("pub/NroffEdit/other.txt", "");
            Gui.run("checkForUpdates");
            assertTrue(textOf(Gui.window(TextFrame.class)).startsWith("I/O Error"));
        } finally {
            Gui.served = served;
        }
    }

    /**
     * Fills the settings dialog by the field names the window sets, confirms with OK and returns
     * the message that follows.
     */
    static String enterFtpSettings(String password) throws Exception {
        Gui.start("ftpSettings");
        JDialog dialog = Gui.window(JDialog.class);
        Gui.onEdt(() -> {
            Gui.find(dialog, JTextField.class, "ftpServer").setText("127.0.0.1");
            Gui.find(dialog, JTextField.class, "ftpUserName").setText("author");
            Gui.find(dialog, JTextField.class, "ftpPassword").setText(password);
            Gui.find(dialog, JTextField.class, "ftpDir").setText("drafts");
            Gui.find(dialog, JTextField.class, "ftpHttp").setText("http://127.0.0.1/drafts/");
        });
        Gui.answer(JOptionPane.OK_OPTION);
        return Gui.message();
    }

    @Test
    public void ftpSettingsStoresAndTestsTheSettings() throws Exception {
        // A wrong password makes the connection test fail with the server's 530 reply.
        assertTrue(enterFtpSettings("wrong").startsWith("530 "));
        assertEquals("The FTP test passed", enterFtpSettings("secret"));
        List<String> stored = FileOps.readTextLineFile(new ConfigData().getFtpSettingsFile());
        assertEquals("127.0.0.1", stored.get(0));
        assertEquals("author", stored.get(1));
        // The stored password line is not the plain password but decrypts back to it.
        assertFalse(stored.get(2).contains("secret"));
        assertEquals("secret", NeUtils.decryptPW2String(stored.get(2)));
        assertEquals("drafts", stored.get(3));
        assertEquals("http://127.0.0.1/drafts/", stored.get(4));
        // The FTP test writes this file into the configured folder.
        assertEquals("NroffEdit FTP Config Test is OK", FileOps.readTextFile(new File(FTPopsTest.home, "drafts/temp.txt")));
    }

    @Test
    public void uploadPutsTheRenderedDraftOnTheServer() throws Exception {
        // Upload needs stored FTP settings, so they are entered first.
        enterFtpSettings("secret");
        Gui.setNroff(TEMPLATE);
        Gui.start("upload");
        assertEquals("Uploaded to http://127.0.0.1/drafts/draft-author-example-template-00.txt", Gui.message());
        // The uploaded file must hold exactly the rendered text shown in the window.
        assertEquals(view.textPane.getText(),
                FileOps.readTextFile(new File(FTPopsTest.home, "drafts/draft-author-example-template-00.txt")));
        Gui.setNroff("no name\n");
        Gui.start("upload");
        assertEquals("No draft name (draft-...) found in the nroff text", Gui.message());
    }
}
