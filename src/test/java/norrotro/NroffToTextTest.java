/*
 * Checks how NroffToText lays out small drafts. It covers page header and footer lines built from
 * the .ds strings, filling and wrapping at 72 columns, centering, indenting and page breaks. It
 * also checks the notice given for text that is not a draft.
 */
package norrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import utils.NeUtils;
import utils.TextEdit;

public class NroffToTextTest {

    /**
     * These strings give the page footer (LF, CF and RF, where "%" becomes the page number) and
     * the header (LH, CH and RH). ".ad l" marks the text as a draft.
     */
    static final String HEADER = ".ds LF Author\n"
            + ".ds RF FORMFEED[Page %]\n"
            + ".ds LH Internet-Draft\n"
            + ".ds RH May 4, 2026\n"
            + ".ds CH Test\n"
            + ".ds CF Expires November 5, 2026\n"
            + ".ad l\n";

    static final String DRAFT = HEADER
            + ".ce\n"
            + "A Centered Title\n"
            + "\n"
            + ".in 3\n"
            + "This filled paragraph is long enough that it has to wrap at the seventy-two\n"
            + "column limit of the page.\n"
            + ".bp\n"
            + "Second page.\n";

    static String render(String nroff) {
        // The text is masked before the conversion and unmasked after, as the program does. The
        // third argument is left empty here.
        return TextEdit.unmaskText(new NroffToText(TextEdit.maskText(nroff), nroff, "").convertedText());
    }

    @Test
    public void rendersPagedFilledAndCenteredText() {
        String text = render(DRAFT);
        List<String> lines = NeUtils.toStringList(text);
        assertTrue(lines.contains("                            A Centered Title"));
        assertTrue(lines.contains("   This filled paragraph is long enough that it has to wrap at the"));
        assertTrue(lines.contains("   seventy-two column limit of the page."));
        // LF, CF and RF make up page 1's footer, in that order.
        int footer = lines.indexOf("Author                  Expires November 5, 2026                [Page 1]");
        assertTrue(footer > 0);
        assertTrue(lines.contains("Internet-Draft                    Test                       May 4, 2026"));
        assertTrue(lines.get(lines.size() - 1).endsWith("[Page 2]"));
        // FORMFEED in RF puts a form-feed line right after each footer.
        assertEquals("\f", lines.get(footer + 1));
        assertTrue(lines.contains("   Second page."));
    }

    @Test
    public void aPageBreakInNoFillModeBreaksOnce() {
        // In no-fill mode, a .bp followed by a blank line, or by another .nf, must still give
        // exactly two pages.
        String breakThenBlank = render(HEADER + "Page one.\n.nf\n.bp\n\nNext.\n");
        assertTrue(breakThenBlank.endsWith("[Page 2]\n"));
        assertTrue(breakThenBlank.contains("Next."));
        String breakThenNoFill = render(HEADER + "Page one.\n.nf\n.bp\n.nf\nNext.\n");
        assertTrue(breakThenNoFill.endsWith("[Page 2]\n"));
    }

    @Test
    public void textWithoutAdjustLeftIsNoDraft() {
        // Without ".ad l", the whole result is a fixed notice instead of rendered text.
        assertEquals("Not a valid nroff I-D", render(DRAFT.replace(".ad l\n", "")));
    }
}
