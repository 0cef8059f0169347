/*
 * Drives the one running editor window as a user does, through its named actions and its menus.
 * Each test puts nroff text in the left pane with Gui.setNroff. It then runs an action: Gui.run
 * blocks until the action ends, while Gui.start suits an action that opens a dialog, which
 * Gui.choose then answers. Finally it checks the panes' text and styles, the files written, and
 * the stored configuration. Expected rendered text comes from NroffToTextTest.render. Tests that
 * change stored preferences or the static served folder put them back in a finally block, because
 * the program and its configuration outlive each test.
 */
package norrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.BeforeClass;
import org.junit.Test;

import debug.TestDataView;
import utils.ConfigData;
import utils.FileOps;
import utils.NeFonts;
import utils.TextEdit;
import utils.TextFrame;

/**
 * The main window's jobs, through its actions and menus.
 */
public class EditorViewTest {

    /**
     * The single main view shared by every test in the class. Each test sets the nroff pane
     * itself, so none relies on text left by another.
     */
    static EditorView view;

    @BeforeClass
    public static void startProgram() throws Exception {
        // Gui.start launches the program only on its first call, so test classes run in the same
        // JVM all share this window.
        view = Gui.start();
    }

    static File tempFile(String name, String text) throws Exception {
        // A new temporary folder on each call keeps the given name free of earlier runs. The text
        // is saved before the file is returned, so an open action reads it at once.
        File file = new File(Files.createTempDirectory("drafts").toFile(), name);
        FileOps.saveTxtFile(file, text);
        return file;
    }

    @Test
    public void renderFillsAndColorsTheTextPane() throws Exception {
        Gui.setNroff(NroffToTextTest.DRAFT);
        Gui.run("render");
        assertEquals(NroffToTextTest.render(NroffToTextTest.DRAFT), view.textPane.getText());
        // Rendering leaves the caret at the top of the rendered text.
        assertEquals(0, view.textPane.getCaretPosition());
        // The offset is taken from the string handed to setNroff, which is also the pane's text,
        // so it points at the ".ad l" line in the nroff pane.
        int adjust = NroffToTextTest.DRAFT.indexOf(".ad l");
        assertEquals(Color.blue, StyleConstants.getForeground(view.nroffPane.getStyledDocument().getCharacterElement(adjust).getAttributes()));
    }

    /**
     * Returns the style at the first occurrence of the text only. For example, "TOC" first occurs
     * inside the marker line ".\" \# TOC", so the lookup lands on the marker's name rather than on
     * its leading ".\" \#".
     */
    static AttributeSet attributesAt(JTextPane pane, String text) {
        return pane.getStyledDocument().getCharacterElement(pane.getText().indexOf(text)).getAttributes();
    }

    @Test
    public void renderColorsMarkersCommentsAndGeneratedLines() throws Exception {
        // The trailing comment goes on the "old text" line inside the REF/ERF block, so one line
        // carries both the generated-line background and comment coloring.
        Gui.setNroff(UpdateNroffTest.DRAFT.replace("old text", "old text \\\" a comment"));
        Gui.run("render");
        JTextPane pane = view.nroffPane;
        assertEquals(new Color(0, 128, 0), StyleConstants.getForeground(attributesAt(pane, ".\\\" \\# TOC")));
        assertEquals(new Color(210, 105, 0), StyleConstants.getForeground(attributesAt(pane, "TOC")));
        assertEquals(new Color(230, 230, 230), StyleConstants.getBackground(attributesAt(pane, "old text")));
        assertEquals(Color.gray, StyleConstants.getForeground(attributesAt(pane, "\\\" a comment")));
        assertTrue(StyleConstants.isBold(attributesAt(pane, "1.  Introduction")));
    }

    @Test
    public void renderMarksHeadingsPageBreaksAndLongLinesInTheText() throws Exception {
        // The line is 87 characters long, wider than the 72 columns of a draft page, and the test
        // expects it to be shown in red.
        String longLine = "This no-fill line runs on past the seventy-two columns that a line of a draft may hold.";
        Gui.setNroff(DocumentJobsTest.TEMPLATE.replace("Example Org\n", "Example Org\n" + longLine + "\n"));
        Gui.run("render");
        JTextPane pane = view.textPane;
        assertTrue(StyleConstants.isBold(attributesAt(pane, "Abstract")));
        // A footer line of the rendered page, which is expected in gray.
        assertEquals(Color.gray, StyleConstants.getForeground(attributesAt(pane, "Author                   Expires")));
        assertEquals(Color.red, StyleConstants.getForeground(attributesAt(pane, longLine)));
        assertEquals(Color.black, StyleConstants.getForeground(attributesAt(pane, "This is the introduction.")));
    }

    @Test
    public void scrollingTheNroffScrollsTheTextAlong() throws Exception {
        Gui.setNroff(DocumentJobsTest.TEMPLATE);
        Gui.run("render");
        JScrollBar nroffBar = ((JScrollPane) view.nroffPane.getParent().getParent()).getVerticalScrollBar();
        JScrollBar textBar = ((JScrollPane) view.textPane.getParent().getParent()).getVerticalScrollBar();
        // Setting the text bar to the top first shows that the later movement comes from the nroff
        // bar alone.
        Gui.onEdt(() -> textBar.setValue(0));
        Gui.onEdt(() -> nroffBar.setValue(nroffBar.getMaximum()));
        // The check runs right after invokeAndWait returns, so the text bar must follow within the
        // same event.
        assertTrue(textBar.getValue() > 0);
        Gui.onEdt(() -> nroffBar.setValue(0));
        assertEquals(0, textBar.getValue());
    }

    @Test
    public void openReadsTheDraftAndListsItInOpenRecent() throws Exception {
        // The file is written with CRLF line ends, but the pane is expected to hold the LF-only
        // DRAFT, so opening converts the line ends.
        File file = tempFile("draft.nroff", NroffToTextTest.DRAFT.replace("\n", "\r\n"));
        Gui.start("open");
        Gui.choose(file);
        // The probe returns null until the text matches, which makes waitFor keep polling.
        Gui.waitFor(() -> view.nroffPane.getText().equals(NroffToTextTest.DRAFT) ? true : null);
        assertEquals(NroffToTextTest.render(NroffToTextTest.DRAFT), view.textPane.getText());
        ConfigData conf = new ConfigData();
        // Opening records the file's folder as the home directory and puts the file first in the
        // recent list.
        assertEquals(file.getParent(), FileOps.readTextFile(conf.getHomeDirFile()));
        assertEquals(file.getPath(), FileOps.readTextLineFile(conf.getRecentFiles()).get(0));

        // Clearing the pane first proves that the recent-menu click, not leftover text, reloads
        // the draft.
        Gui.setNroff("");
        JMenuItem recent = view.recentMenu.getItem(0);
        assertEquals(file.getPath(), recent.getText());
        Gui.onEdt(() -> recent.doClick());
        assertEquals(NroffToTextTest.DRAFT, view.nroffPane.getText());
    }

    @Test
    public void saveAsThenSaveWriteTheNroffAndSaveTextTheRenderedText() throws Exception {
        // The draft name "draft-author-save-test-03" is placed in the text so that Save Text can
        // propose a file name from it.
        Gui.setNroff(UpdateNroffTest.DRAFT.replace("2.  References", "draft-author-save-test-03"));
        Gui.run("render");
        File file = tempFile("saved.nroff", "");
        Gui.start("saveAs");
        Gui.choose(file);
        // Save As runs inside the dialog flow, so the test polls until the file's content matches
        // the pane.
        Gui.waitFor(() -> FileOps.readTextFile(file).equals(view.nroffPane.getText()) ? true : null);
        Gui.setNroff("changed\n");
        // Save writes to the file chosen by Save As without opening a dialog, so run can block on
        // it.
        Gui.run("save");
        assertEquals("changed\n", FileOps.readTextFile(file));

        Gui.setNroff(UpdateNroffTest.DRAFT.replace("2.  References", "draft-author-save-test-03"));
        Gui.run("render");
        Gui.start("saveText");
        javax.swing.JFileChooser fc = Gui.find(Gui.window(javax.swing.JDialog.class), javax.swing.JFileChooser.class, null);
        // The chooser proposes the draft name plus ".txt".
        assertEquals("draft-author-save-test-03.txt", fc.getSelectedFile().getName());
        File text = new File(file.getParent(), "saved.txt");
        Gui.choose(text);
        Gui.waitFor(() -> text.exists() ? true : null);
        assertEquals(view.textPane.getText(), FileOps.readTextFile(text));
    }

    @Test
    public void newDraftDownloadsTheMissingTemplate() throws Exception {
        ConfigData conf = new ConfigData();
        File template = new File(conf.getNroffTemplateFileName());
        // With the template deleted, newDraft has to fetch it over HTTP. The request reaches the
        // test's own server through the proxy settings.
        template.delete();
        Gui.run("newDraft");
        // The server maps the request path under Gui.served, so this file is exactly what was
        // sent.
        String served = FileOps.readTextFile(new File(Gui.served, "pub/NroffEdit/empty.nroff"));
        assertEquals(served, FileOps.readTextFile(template));
        assertEquals(served, view.nroffPane.getText());
        assertTrue(view.textPane.getText().contains("draft-author-example-template-00"));
    }

    @Test
    public void newDraftShowsTheLogWhenTheTemplateCantBeFetched() throws Exception {
        ConfigData conf = new ConfigData();
        new File(conf.getNroffTemplateFileName()).delete();
        File served = Gui.served;
        // The server reads Gui.served on each request, so swapping in an empty folder makes the
        // next fetch get a 404 at once.
        Gui.served = Files.createTempDirectory("empty").toFile();
        try {
            Gui.setNroff("kept\n");
            Gui.run("newDraft");
            TextFrame log = Gui.window(TextFrame.class);
            assertTrue(Gui.find(log, JTextArea.class, null).getText().contains("I/O Error"));
            // A failed fetch leaves the draft being edited untouched.
            assertEquals("kept\n", view.nroffPane.getText());
            Gui.close(log);
        } finally {
            // Gui.served is static and shared, so later tests need the real folder back.
            Gui.served = served;
        }
    }

    @Test
    public void replaceIllegalCharsReplacesAndRenders() throws Exception {
        // Curly quotes, an en dash and an ellipsis are placed in the text to be replaced.
        Gui.setNroff(NroffToTextTest.DRAFT.replace("Second page.", "\u201cSecond\u201d page \u2013 done\u2026"));
        Gui.run("replaceIllegalChars");
        assertEquals(NroffToTextTest.DRAFT.replace("Second page.", "\"Second\" page - done..."), view.nroffPane.getText());
        // The three-space indent comes from the draft's ".in 3".
        assertTrue(view.textPane.getText().contains("   \"Second\" page - done..."));
    }

    @Test
    public void pageViewShowsTwoPagesAndPages() throws Exception {
        // An extra .bp gives three pages in all.
        Gui.setNroff(NroffToTextTest.DRAFT.replace("Second page.\n", "Second page.\n.bp\nThird page.\n"));
        Gui.run("render");
        Gui.run("pageView");
        PageView pageView = Gui.window(PageView.class);
        JTextPane left = Gui.find(pageView, JTextPane.class, "jTextPaneLeft");
        JTextPane right = Gui.find(pageView, JTextPane.class, "jTextPaneRight");
        assertEquals(3, pageView.textPages.size());
        assertTrue(left.getText().contains("A Centered Title"));
        assertTrue(right.getText().contains("Second page."));
        // Item 1 of the first menu moves the view one page forward. Left and right then show pages
        // 2 and 3, not 3 and 4.
        JMenuItem next = Gui.find(pageView.getJMenuBar(), JMenu.class, "jMenu1").getItem(1);
        Gui.onEdt(() -> next.doClick());
        assertTrue(left.getText().contains("Second page."));
        assertTrue(right.getText().contains("Third page."));
        Gui.onEdt(() -> pageView.dispatchEvent(new WindowEvent(pageView, WindowEvent.WINDOW_CLOSING)));
        // Closing the window disposes it rather than just hiding it.
        assertFalse(pageView.isDisplayable());
    }

    @Test
    public void aFontChoiceSetsThePaneFontAndItsPreference() throws Exception {
        ConfigData conf = new ConfigData();
        // Preference 1 holds the index of the nroff font. It is kept here so the finally block can
        // click that item again, because the choice is written to the stored preferences.
        int stored = conf.getPreference(1);
        JMenu nroffFonts = (JMenu) Gui.find(view.getMenuBar(), JMenu.class, "viewMenu").getItem(0);
        try {
            Gui.onEdt(() -> nroffFonts.getItem(3).doClick());
            Font chosen = new NeFonts().getNroffFonts().get(3);
            assertEquals(chosen, view.nroffPane.getFont());
            // Rereading the stored preferences proves that the click saved the choice, not only
            // applied it to the pane.
            conf.reloadPreferences();
            assertEquals(3, conf.getPreference(1));
        } finally {
            Gui.onEdt(() -> nroffFonts.getItem(stored).doClick());
        }
    }

    @Test
    public void testDataOpensWithItsFont() throws Exception {
        // displayTestData opens its window, so it is called on the event thread.
        Gui.onEdt(() -> TextEdit.displayTestData("test data"));
        TestDataView testData = Gui.window(TestDataView.class);
        JTextArea area = Gui.find(testData, JTextArea.class, null);
        assertEquals("test data", area.getText());
        assertEquals(new Font("Monospaced", Font.PLAIN, 13), area.getFont());
        Gui.close(testData);
    }
}
