/*
 * Colors an nroff source pane in place by setting character attributes on its StyledDocument. The
 * constructor takes a snapshot of the pane's text, its length and its document, so a text change
 * needs a new instance. setColor runs three scans in a fixed order: checkIllegalChars records
 * offsets of characters above 127, getLines splits the text into LineColData entries with document
 * offsets and tags marker lines, and getLineContext adds command, comment, fill and inline-comment
 * flags. setColor then maps each line's flags to named styles, which must already be registered on
 * the pane.
 */
package norrotro;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.text.StyledDocument;

import utils.NeUtils;

public class ColorPaneNroff {
    private JTextPane pane;
    private String pText;
    private int pLen;
    private StyledDocument sd;
    private List<LineColData> cLines;
    private List<Integer> illegalCharPos;

    public ColorPaneNroff(JTextPane cPane) {
        pane = cPane;
        pText = pane.getText();
        pLen = pText.length();
        sd = pane.getStyledDocument();
    }

    /**
     * Replacing calls (last argument true) come first for each line, and the non-replacing Nofill,
     * Bold and GrayBack calls are laid over them afterwards; if that order were reversed, the
     * replacing calls would erase those overlays.
     */
    public void setColor() {
        // An empty pane is left as it is, and none of the lists are built.
        if (pLen < 1) {
            return; // char count
        }
        checkIllegalChars(pText);
        getLines(pText);
        getLineContext();
        for (int i = 0; i < cLines.size(); i++) {
            LineColData cLine = cLines.get(i);
            boolean norm = true;
            if (cLine.nroffEditCom) {
                norm = false;
                // header callout in green
                sd.setCharacterAttributes(cLine.lineStart, 6, pane.getStyle("Green"), true);
                // Orange for rest of the line
                sd.setCharacterAttributes(cLine.lineStart + 6, cLine.lineLen - 6, pane.getStyle("Orange"), true);
                // Set all non rendered
                sd.setCharacterAttributes(cLine.lineStart, cLine.lineLen, pane.getStyle("Nofill"), false);
                if (!cLine.nroffEditComData) {
                    sd.setCharacterAttributes(cLine.lineStart + 6, cLine.lineLen - 6, pane.getStyle("Bold"), false);
                    if (cLine.tocDeapth) {
                        // Offset 7 is just past the marker and its following space, so the three
                        // characters begin with the TD tag.
                        sd.setCharacterAttributes(cLine.lineStart + 7, 3, pane.getStyle("RFCList"), true);
                        sd.setCharacterAttributes(cLine.lineStart + 7, 3, pane.getStyle("Nofill"), false);
                    }
                } else {    // nroffEditDataLine
                    sd.setCharacterAttributes(cLine.lineStart + 6, cLine.lineLen - 6, pane.getStyle("RFCList"), true);
                    sd.setCharacterAttributes(cLine.lineStart + 6, cLine.lineLen - 6, pane.getStyle("Nofill"), false);
                }
            } else {    // all other lines
                if (cLine.command && !cLine.comment) {
                    norm = false;
                    sd.setCharacterAttributes(cLine.lineStart, cLine.lineLen, pane.getStyle("Blue"), true);
                    // Guards charAt(3). For ".sp 2", the name ".sp" stays blue and the text from
                    // offset 4 ("2") turns green.
                    if (cLine.lineLen > 3) {
                        if (cLine.text.charAt(3) == ' ') {
                            // split cmd as para to color cmd and parms differently
                            sd.setCharacterAttributes(cLine.lineStart, 3, pane.getStyle("Blue"), true);
                            sd.setCharacterAttributes(cLine.lineStart + 4, cLine.lineLen - 4, pane.getStyle("Green"), true);
                        }
                    }
                    sd.setCharacterAttributes(cLine.lineStart, cLine.lineLen, pane.getStyle("Nofill"), false);
                }
                if (cLine.comment) {
                    // also set whole line in gray
                    norm = false;
                    sd.setCharacterAttributes(cLine.lineStart, cLine.lineLen, pane.getStyle("Gray"), true);
                }
                // Look for ".ti 0" and tag following line if any
                if (i > 0) {
                    // A length of at least 5 makes substring(0, 5) safe. This is a prefix test
                    // only, so a previous line ".ti 0" or ".TI 0 x" makes this line bold.
                    if (cLines.get(i - 1).lineLen > 4) {
                        boolean ti = cLines.get(i - 1).text.substring(0, 5).equalsIgnoreCase(".ti 0");
                        if (ti) {
                            norm = false;
                            sd.setCharacterAttributes(cLine.lineStart, cLine.lineLen, pane.getStyle("Bold"), true);
                        }
                    }
                }
                // Normal is applied only when no earlier branch has styled the line.
                if (norm) {
                    // not tagged as nroffedit, command, comment or tagged line
                    sd.setCharacterAttributes(cLine.lineStart, cLine.lineLen, pane.getStyle("Normal"), true);
                }
                if (!cLine.fill) {
                    // tag unrendered lines
                    sd.setCharacterAttributes(cLine.lineStart, cLine.lineLen, pane.getStyle("Nofill"), false);
                }
                // commentStart is an absolute document offset, and 0 means no comment was found.
                // The length runs from the comment marker to the end of the line; for example,
                // lineStart 100, lineLen 20 and commentStart 110 color 10 characters.
                if (cLine.commentStart > 0) {
                    // set back color for comments
                    sd.setCharacterAttributes(cLine.commentStart, cLine.lineLen - (cLine.commentStart - cLine.lineStart), pane.getStyle("Gray"), true);
                }
                // Lines between a TOC, TD or REF marker and the next ETC or ERF marker get a gray
                // background on top of their other styles.
                if (cLine.generated) {
                    sd.setCharacterAttributes(cLine.lineStart, cLine.lineLen, pane.getStyle("GrayBack"), false);
                }
            }
        }
        // color illegal chars
        for (int i = 0; i < illegalCharPos.size(); i++) {
            // Positions come from the pane's own text, so they can be used as document offsets
            // directly.
            sd.setCharacterAttributes(illegalCharPos.get(i).intValue(), 1, pane.getStyle("RedUnderline"), false);
        }
    }

    /**
     * Check for chars outside 7-bit ASCII.
     */
    private void checkIllegalChars(String inpText) {
        illegalCharPos = new LinkedList<Integer>();
        for (int i = 0; i < inpText.length(); i++) {
            char c = inpText.charAt(i);
            // Every character above 127 is flagged, not only those that can be printed.
            if (c > 127) {
                illegalCharPos.add(i);
            }
        }
    }

    private void getLines(String inpText) {
        cLines = new LinkedList<LineColData>();
        // Offsets assume each line is followed by exactly one separator character, so pos moves
        // forward by lineLen + 1. For example, lines "ab" and "c" start at 0 and 3.
        List<String> lines = NeUtils.toStringList(inpText);
        int pos = 0;
        boolean generated = false;  // set for lines inside a generated block

        for (String lineTxt : lines) {
            LineColData cLine = new LineColData();
            cLine.text = lineTxt;
            cLine.lineStart = pos;
            cLine.lineLen = lineTxt.length();
            cLines.add(cLine);
            pos += cLine.lineLen + 1;    // plus eol
            // this is what is added by auto toc.
            if (lineTxt.startsWith(".\\\" \\# TOC")) {
                cLine.nroffEditCom = true;
                generated = true;
                continue;
            }
            if (lineTxt.startsWith(".\\\" \\# TD")) {
                cLine.nroffEditCom = true;
                cLine.tocDeapth = true;
                generated = true;
                continue;
            }
            if (lineTxt.startsWith(".\\\" \\# REF")) {
                cLine.nroffEditCom = true;
                generated = true;
                continue;
            }
            // these two end a generated block
            if (lineTxt.startsWith(".\\\" \\# ETC")) {
                cLine.nroffEditCom = true;
                generated = false;
                continue;
            }
            if (lineTxt.startsWith(".\\\" \\# ERF")) {
                cLine.nroffEditCom = true;
                generated = false;
                continue;
            }
            // any other entry
            if (lineTxt.startsWith(".\\\" \\#")) {
                cLine.nroffEditCom = true;
                cLine.nroffEditComData = true;
                continue;
            }
            // continue to set status of added generated lines
            cLine.generated = generated;
        }
    } // end getLines

    private void getLineContext() {
        boolean fill = true;    //.fi -- .nf for command lines;
        // set command lines
        for (LineColData cLine : cLines) {
            // Lines shorter than two characters, including a lone ".", count as empty and are
            // never commands.
            if (cLine.lineLen < 2) {
                cLine.empty = true;
            } else {
                cLine.empty = false;
                int c1 = cLine.text.charAt(0);
                if (c1 == '.') {
                    cLine.command = true;
                }
            }
        }
        // set comment and rendered lines
        for (LineColData cLine : cLines) {
            int len = cLine.lineLen;
            if (cLine.command && len > 2) {
                // The two characters after the dot form the request name. For example, ".nf" gives
                // "nf", and ".\"" gives backslash-quote, which marks a comment.
                String cmd = cLine.text.substring(1, 3);
                int c1 = cmd.charAt(0);
                int c2 = cmd.charAt(1);
                if (c1 == '\\' && c2 == '"') {
                    cLine.comment = true;
                }
                if (cmd.equalsIgnoreCase("fi")) {
                    fill = true;
                }
                if (cmd.equalsIgnoreCase("nf")) {
                    fill = false;
                }
            }
            // The flag is assigned after the toggle, so the .nf line is already unfilled and the
            // .fi line is filled again. For ".nf", "x", ".fi" the values are false, false, true.
            cLine.fill = fill;
        }
        // set inline comment
        for (LineColData cLine : cLines) {
            if (!cLine.empty) {
                boolean comm = false;
                String txt = cLine.text;
                int len = txt.length();
                for (int j = 0; j < len; j++) {
                    // Once comm is set, the loop keeps going without doing anything, so only the
                    // first comment start is recorded.
                    if (j < len - 1 && !comm) {
                        int c1 = txt.charAt(j);
                        int c2 = txt.charAt(j + 1);
                        switch (c1) {

                            case '\\':
                                switch (c2) {
                                    case '&':      // env.
                                    case '%':
                                        // The escape and its following character are skipped
                                        // together (j++ here plus the loop's j++), so the second
                                        // character is never read as the start of another escape.
                                        j++;
                                        break;
                                    case '\'':     // ' env.
                                        j++;
                                        break;
                                    case '0':
                                        j++;
                                        break;     // digit width space
                                    case '"':
                                        {
                                            // A backslash just before it means this backslash is
                                            // itself escaped, so the quote does not begin a
                                            // comment.
                                            if (j > 0 && txt.charAt(j - 1) == '\\') {
                                                break;    // looks like escape
                                            }
                                            comm = true;
                                            cLine.commentStart = cLine.lineStart + j;
                                            break;
                                        }
                                }
                                break;

                        }

                    }
                }
            }
        }
    }    // end getLineContext

    /**
     * One nroff line: its text, document offsets and the tags that decide its colors.
     */
    class LineColData {

        String text;
        int lineStart;
        int lineLen;
        /**
         * Absolute document offset of the first inline comment marker, or 0 if there is none.
         */
        int commentStart = 0;
        boolean nroffEditCom = false;
        boolean nroffEditComData = false;
        /**
         * Set only for TD marker lines, whose three characters at offset 7 get extra styling.
         */
        boolean tocDeapth = false;
        /**
         * True for lines between a TOC, TD or REF marker and the next ETC or ERF marker; marker
         * lines stay false.
         */
        boolean generated = false;
        boolean empty = false;
        boolean command = false;
        boolean comment = false;
        boolean fill = true;

        public LineColData() {}
    }
} // end ColorPaneNroff class
