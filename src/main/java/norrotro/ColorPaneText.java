package norrotro;

import java.awt.Color;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import utils.LinkedScroll;
import utils.NeUtils;

/**
 * Colors the rendered text pane and pairs headings in the text with nroff lines as scroll points
 * in LinkedScroll.
 */
public class ColorPaneText {
    JTextPane cTextPane;
    JTextPane nroffPane;
    private List<String> nroffLines;
    private List<String> textLines;
    private List<String> keyWords;
    private List<String> matchStrings;
    private List<String> titleStrings;
    private List<TextLinePara> textParas;
    private StyledDocument styledDoc;
    private LinkedScroll linkScroll;
    private List<Integer> illegalCharPos;

    public ColorPaneText(JTextPane cTextPane, JTextPane nroffPane, LinkedScroll ls) {
        this.cTextPane = cTextPane;
        this.nroffPane = nroffPane;
        keyWords = new LinkedList<String>();
        linkScroll = ls;
        // keyWords must be filled before getHeadingContext reads it.
        setMatchStrings();
    }

    /**
     * Call this on a pane before either styling method, because they look these styles up by name.
     */
    public void initStyles(JTextPane targetPane) {
        // setup text pane context styles as needed
        Style style = targetPane.addStyle("Red", null);
        StyleConstants.setForeground(style, Color.red);
        style = targetPane.addStyle("Gray", null);
        StyleConstants.setForeground(style, Color.gray);
        style = targetPane.addStyle("Bold", null);
        StyleConstants.setBold(style, true);
        style = targetPane.addStyle("RedUnderline", null);
        StyleConstants.setForeground(style, Color.red);
        StyleConstants.setUnderline(style, true);
        StyleConstants.setBold(style, true);
        style = targetPane.addStyle("Normal", null);
        StyleConstants.setForeground(style, Color.black);
        StyleConstants.setBold(style, false);
    }

    /**
     * Keywords are matched as case-ignoring substrings by addValidHeading, and the first match
     * wins.
     */
    private void setMatchStrings() {
        // The following strings in the text will be used to add scroll request
        // jumps between the text and nroff file for page layout instead of
        // just percentage scroll of the two panes. This assumes that
        // matches in text and nroff have a 1 to 1 match. This is mostly true.
        keyWords.add("Status of");
        keyWords.add("Abstract");
        keyWords.add("Table of");
        keyWords.add("Author");
        keyWords.add("Appendix");
        keyWords.add("Copyright");
        keyWords.add("Full Copyright");
        keyWords.add("Intellectual");
        keyWords.add("Contributors");
        keyWords.add("Working group");
        keyWords.add("Editor");

    }

    /**
     * Scroll data is cleared first. The context passes add the nroff points and getTextParameters
     * pushes the text points, all before initalize receives both line counts.
     */
    public void setTextColor() {
        linkScroll.clearScrollData();
        styledDoc = cTextPane.getStyledDocument();
        // Need to be able to map postiion in text vs nroff doc
        textLines = NeUtils.toStringList(cTextPane.getText());
        // Comments are stripped so title and heading lines can equal the rendered text. The
        // trimmed list is changed in place.
        nroffLines = stripNroffComments(NeUtils.toTrimmedStringList(nroffPane.getText()));
        // Look for text content area match candidates titles (paired .ce and text pairs)
        // and citation strings
        getTitleContext();
        getHeadingContext();
        textParas = getTextParameters();
        linkScroll.initalize(nroffLines.size(), textLines.size());
        setPaneStyles();
    }





    /**
     * Check for chars outside 7-bit ASCII.
     */
    private void checkIllegalChars(String inpText) {
        illegalCharPos = new LinkedList<Integer>();
        for (int i = 0; i < inpText.length(); i++) {
            char c = inpText.charAt(i);
            if (c > 127) {
                illegalCharPos.add(i);
            }
        }
    }

   /**
    * Each line's offset is the length of all earlier lines plus one '\n' each. This matches the
    * document only with single-character line ends.
    */
   private void setPaneStyles() {
        StringBuilder b = new StringBuilder();
        int offset = 0;
        int lineLen = 0;
        // With no lines, nothing is styled and illegal characters are not marked.
        if (textLines.size() < 1) {
            return;
        }
        for (int i = 0; i < textLines.size(); i++) {
            String line = textLines.get(i);
            // textParas holds one entry per text line, because getTextParameters builds it from
            // the same textLines.
            TextLinePara cLine = textParas.get(i);
            lineLen = line.length();
            offset = b.toString().length();
            boolean norm = true;
            // Each tag replaces the attributes of the one before, so Red overrides Bold, which
            // overrides Gray.
            if (cLine.headerFooter) {
                norm = false;
                styledDoc.setCharacterAttributes(offset, lineLen, cTextPane.getStyle("Gray"), true);
            }
            if (cLine.heading) {
                norm = false;
                styledDoc.setCharacterAttributes(offset, lineLen, cTextPane.getStyle("Bold"), true);
            }
            if (cLine.tooLong) {
                norm = false;
                styledDoc.setCharacterAttributes(offset, lineLen, cTextPane.getStyle("Red"), true);
            }
            if (norm) {
                // not tagged
                styledDoc.setCharacterAttributes(offset, lineLen, cTextPane.getStyle("Normal"), true);
            }
            // offset counts one '\n' per line
            b.append(line).append('\n');
        }
        // color illegal chars
        checkIllegalChars(b.toString());
        // Merged last so the underline stays on top of the line styles.
        for (int i = 0; i < illegalCharPos.size(); i++) {
            styledDoc.setCharacterAttributes(illegalCharPos.get(i).intValue(), 1, cTextPane.getStyle("RedUnderline"), false);
        }
    }
     
    // Builds the color context only; styles are applied per page
    // by setPagePaneStyles.
    public void setPageColorContext() {
        // Need to be able to map postiion in text vs nroff doc
        this.textLines = NeUtils.toStringList(cTextPane.getText());
        this.nroffLines = stripNroffComments(NeUtils.toTrimmedStringList(nroffPane.getText()));
        // Look for text content area match candidates titles (paired .ce and text pairs)
        // and citation strings
        getTitleContext();
        getHeadingContext();
        this.textParas = getTextParameters();
    }
    
    /**
     * Lines firstLine to lastLine inclusive index both renderLines and textParas. Offsets restart
     * at 0, so targetPane must hold only those lines. For 10 to 12, line 10 sits at offset 0. Call
     * setPageColorContext first.
     */
    public void setPagePaneStyles(JTextPane targetPane, int firstLine, int lastLine, List<String> renderLines) {
        styledDoc = targetPane.getStyledDocument();
        StringBuilder b = new StringBuilder();
        int offset = 0;
        int lineLen = 0;
        if (renderLines.size() < 1) return;
        // Returns without styling when lastLine is past the end of renderLines.
        if (renderLines.size() < lastLine + 1) return;
        for (int i = firstLine; i < lastLine + 1; i++) {
            String line = renderLines.get(i);
            TextLinePara cLine = textParas.get(i);
            lineLen = line.length();
            offset = b.toString().length();
            boolean norm = true;
            if (cLine.headerFooter) {
                norm = false;
                styledDoc.setCharacterAttributes(offset, lineLen, targetPane.getStyle("Gray"), true);
            }
            if (cLine.heading) {
                norm = false;
                styledDoc.setCharacterAttributes(offset, lineLen, targetPane.getStyle("Bold"), true);
            }
            if (cLine.tooLong) {
                norm = false;
                styledDoc.setCharacterAttributes(offset, lineLen, targetPane.getStyle("Red"), true);
            }
            if (norm) {
                // not tagged
                styledDoc.setCharacterAttributes(offset, lineLen, targetPane.getStyle("Normal"), true);
            }
            // offset counts one '\n' per line
            b.append(line).append('\n');
        }
        // color illegal chars
        checkIllegalChars(b.toString());
        for (int i = 0; i < illegalCharPos.size(); i++) {
            styledDoc.setCharacterAttributes(illegalCharPos.get(i).intValue(), 1, targetPane.getStyle("RedUnderline"), false);
        }
    }

    /**
     * Returns a linked list of TextLinePara entries matching the
     * order in which lines appear in the text area.
     */
    private List<TextLinePara> getTextParameters() {
        // pos advances by the line length plus one newline. "abc" at 0 gives lineLen 3 and eol 3,
        // and the next line starts at 4.
        List<TextLinePara> tpl = new LinkedList<TextLinePara>();
        int pos = 0;
        int headerFooterDecrement = 0;
        for (int i = 0; i < textLines.size(); i++) {
            String str = textLines.get(i);
            TextLinePara tp = new TextLinePara();
            tpl.add(tp);
            tp.lineStart = pos;
            tp.lineLen = str.length();
            pos += str.length();
            tp.eol = pos++;     // one was added; assumes eol of '\n'
            // Match title strings near the start of the document
            if (i < 40) {
                for (String tStr : titleStrings) {
                    if (str.trim().equals(tStr)) {
                        tp.heading = true;
                        linkScroll.pushTextScrollPoint(tStr, i);
                    }
                }
            }
            // Heading prefixes are checked on every line, and each match pushes a text scroll
            // point.
            for (String hStr : matchStrings) {
                if (str.startsWith(hStr)) {
                    tp.heading = true;
                    linkScroll.pushTextScrollPoint(hStr, i);
                }
            }
            // Look for lines that run over the 72 char expectation.
            if (str.length() > 72) {
                tp.tooLong = true;
            }
            // Look for page header and footer. These need to be specifically
            // searched for and the line tagged. this assumes that the next
            // line pattern is for the paired page header.
            // If the header has been anchored, the header lines can need tagging
            if (headerFooterDecrement > 0) {
                tp.headerFooter = true;
                headerFooterDecrement--;
            }
            // Skips the first 41 lines. The upper bound keeps i + 2 in range. A footer needs
            // exactly 72 characters with "[Page", and the header two lines down needs exactly 72
            // characters starting "RFC" or containing "Internet".
            if (i > 40 && i < textLines.size() - 5) {
                if (str.contains("[Page") && str.length() == 72) {
                        String header = textLines.get(i + 2);
                        if (NeUtils.isCaseIgnoreSubstring("Internet", header) ||
                            header.startsWith("RFC")) {
                            if (header.length() == 72) {
                                headerFooterDecrement = 2;
                                tp.headerFooter = true;
                            }
                        }
                    }
                }
            // In the last 9 lines a footer has no header after it, so it is tagged on its own.
            if (i > textLines.size() - 10) {
                if (str.contains("[Page") && str.length() == 72) {
                    tp.headerFooter = true;
                }
            }
        }
        return tpl;
    }

    /**
     * Collects the centered title lines (.ce) near the start of the nroff
     * file and records them as scroll points.
     */
    private void getTitleContext() {
        // Needs more than 40 nroff lines and scans indexes 15 to 39. Only the first accepted .ce
        // block is used.
        titleStrings = new LinkedList<String>();
        if (nroffLines.size() <= 40) return;
        for (int i = 15; i < 40; i++) {
            String nroffLine = nroffLines.get(i);
            // An exact length of 5 allows a one-digit count only. ".ce 3" takes the next three
            // lines, and 1 to 5 are accepted.
            if (nroffLine.startsWith(".ce ") && nroffLine.length() == 5) {
                int lines = NeUtils.getInt(nroffLine.substring(4).trim());
                if (lines > 0 && lines < 6) {
                    for (int j = i + 1; j < i + lines + 1; j++) {
                        String str = nroffLines.get(j);
                        // A leading \% escape is dropped so the title compares equal to the
                        // rendered text.
                        if (str.startsWith("\\%")) {
                            str = str.substring(2);
                        }
                        titleStrings.add(str.trim());
                        linkScroll.addNroffScrollPoint(str, j);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Looks for heading candidates on lines that follow '.ti 0', and for
     * the Table of Contents following '.in 0'.
     */
    private void getHeadingContext() {
        // Needs more than 40 lines. Stopping one line early keeps i + 1 in range.
        matchStrings = new LinkedList<String>();
        if (nroffLines.size() <= 40) return;
        for (int i = 15; i < nroffLines.size()-1; i++) {
            String nroffLine = nroffLines.get(i);
            String nextNroffLine = nroffLines.get(i + 1);
            if (nroffLine.startsWith(".ti 0") && nroffLine.trim().length() == 5) {
                addValidHeading(nextNroffLine, i + 1);
                continue;
            }
            // The Table of Contents scroll point is recorded at the .in line, not at the heading
            // line.
            if (nroffLine.startsWith(".in 0") && nroffLine.trim().length() == 5) {
                if (nextNroffLine.startsWith("Table of Contents")) {
                    String str = nextNroffLine.trim();
                    matchStrings.add(str);
                    linkScroll.addNroffScrollPoint(str, i);
                    continue;
                }
            }
            }
        }

    /**
     * Accepts lines starting with a digit, with an upper case letter followed
     * by '.' or space, or containing a keyword.
     */
    private void addValidHeading(String nroffLine, int line) {
        // Lines of 2 characters or fewer are ignored. "1. Intro" passes the digit rule and "A.
        // Terms" the upper-case rule, and each line is added at most once.
        if (nroffLine.length() > 2) {
            int c1 = nroffLine.charAt(0);
            int c2 = nroffLine.charAt(1);
            // find number lines start
            if (c1 >= '0' && c1 <= '9') {
                String str = nroffLine.trim();
                matchStrings.add(nroffLine.trim());
                linkScroll.addNroffScrollPoint(str, line);
                return;
            }
            // or find lines that start with upper case and are followed by '.' or space
            if (c1 >= 'A' && c1 <= 'Z') {
                if ((c2 == '.') || (c2 == ' ')) {
                    String str = nroffLine.trim();
                    matchStrings.add(nroffLine.trim());
                    linkScroll.addNroffScrollPoint(str, line);
                    return;
                }
            }
            // or find keywords
            for (String kw : keyWords) {
                if (NeUtils.isCaseIgnoreSubstring(kw, nroffLine)) {
                    String str = nroffLine.trim();
                    matchStrings.add(str);
                    linkScroll.addNroffScrollPoint(str, line);
                    return;
                }
            }
        }
    }
    /**
     * Remove all text from nroff comment chars to eol.
     */
    private List<String> stripNroffComments(List<String> stringList) {

        // Cuts each line at its first .\" and then at its first \". The input list is changed and
        // returned.
        for (int i = 0; i < stringList.size(); i++) {
            String str = stringList.get(i);
            if (str.length() > 2) {
                for (int j = 0; j < str.length() - 2; j++) {
                    int c1 = str.charAt(j);
                    int c2 = str.charAt(j + 1);
                    int c3 = str.charAt(j + 2);
                    if (c1 == '.' && c2 == '\\' && c3 == '"') {
                        str = str.substring(0, j);
                        stringList.set(i, str);
                    }
                }
            }
            if (str.length() > 1) {
                for (int j = 0; j < str.length() - 1; j++) {
                    int c1 = str.charAt(j);
                    int c2 = str.charAt(j + 1);
                    if (c1 == '\\' && c2 == '"') {
                        str = str.substring(0, j);
                        stringList.set(i, str);
                    }
                }
            }
        }
        return stringList;
    }
    
    /**
     * Offsets of one text line. eol is the position of its '\n'.
     */
    class TextLinePara {

        int lineStart;
        int eol;
        int lineLen;
        boolean tooLong = false;
        boolean heading = false;
        boolean headerFooter = false;

        public TextLinePara() {}
    }
} // end ColorPaneText class
