package norrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import utils.ConfigData;
import utils.FileOps;

public class UpdateNroffTest {

    /**
     * The TOC/ETC and REF/ERF marker pairs mark the blocks that get regenerated. "old text" stands
     * in the reference block only to show that it gets replaced.
     */
    static final String DRAFT = NroffToTextTest.HEADER
            + ".nf\n"
            + ".tl 'Network Working Group''A. Author'\n"
            + ".tl 'Intended status: Informational''May 4, 2026'\n"
            + ".tl 'Expires: November 5, 2026'''\n"
            + ".fi\n"
            + "Copyright (c) 2026 IETF Trust and the persons identified as the document authors.\n"
            + ".\\\" \\# TD2\n"
            + ".\\\" \\# TOC\n"
            + ".\\\" \\# ETC\n"
            + ".ti 0\n"
            + "1.  Introduction\n"
            + ".ti 0\n"
            + "1.1.  Terms\n"
            + ".ti 0\n"
            + "1.1.1.  Deeper Terms\n"
            + ".bp\n"
            + ".ti 0\n"
            + "2.  References\n"
            + ".in 14\n"
            + ".\\\" \\# REF\n"
            + ".\\\" \\# RFC2119,0822,RFC9999\n"
            + "old text\n"
            + ".\\\" \\# ERF\n";

    @Test
    public void tocListsHeadingsWithPagesToTheDepthSet() {
        ConfigData conf = new ConfigData();
        // The rendered text is passed in so page numbers can be read from it. Headings 1 and 1.1
        // land on page 1, and heading 2 lands on page 2 after the .bp.
        UpdateNroff update = new UpdateNroff(DRAFT, NroffToTextTest.render(DRAFT), new ExternalData(conf), conf);
        String nroff = update.getConvertedTocNroff();
        String toc = nroff.substring(nroff.indexOf(".\\\" \\# TOC"), nroff.indexOf(".\\\" \\# ETC"));
        assertTrue(toc.contains("Table of Contents\n"));
        assertTrue(toc.contains("   1.  Introduction . . . . . . . . . . . . . . . . . . . . . . . . .  1\n"));
        assertTrue(toc.contains("     1.1.  Terms  . . . . . . . . . . . . . . . . . . . . . . . . . .  1\n"));
        assertTrue(toc.contains("   2.  References . . . . . . . . . . . . . . . . . . . . . . . . . .  2\n"));
        // The third-level heading is left out of the table under the stored depth setting.
        assertFalse(toc.contains("Deeper Terms"));
        // getTocPos gives the offset of the TOC marker in the converted nroff.
        assertEquals(nroff.indexOf(".\\\" \\# TOC"), update.getTocPos());
        // A ".sp 1/2" line with a fractional amount must change nothing but its own line in the
        // result.
        String slashed = DRAFT.replace(".in 14\n", ".in 14\n.sp 1/2\n");
        assertEquals(nroff, new UpdateNroff(slashed, NroffToTextTest.render(slashed), new ExternalData(conf), conf)
                .getConvertedTocNroff().replace(".sp 1/2\n", ""));
    }

    @Test
    public void referencesComeFromTheLibraryWithObsoletesByPreference() {
        ConfigData conf = new ConfigData();
        File lib = new File(conf.getCitationLibFileName());
        lib.getParentFile().mkdirs();
        // The library has one header line, then one entry per line: the RFC number, the number
        // that obsoletes it (blank if none), and the citation, separated by "|".
        FileOps.saveTxtFile(lib, "RFC Index\n"
                + "RFC0822|RFC2822|Crocker, D., \"Standard for the format of ARPA Internet text messages\", STD 11, RFC 822, August 1982.\n"
                + "RFC2119|       |Bradner, S., \"Key words for use in RFCs to Indicate Requirement Levels\", BCP 14, RFC 2119, March 1997.\n");
        // Preference 8 turns the "Obsoleted by" notes on or off. It is stored here and restored in
        // finally.
        int obsoletes = conf.getPreference(8);
        try {
            ExternalData extData = new ExternalData(conf);
            conf.setPreference(false, 8);
            String refs = new UpdateNroff(DRAFT, "", extData, conf).getConvertedRefNroff();
            // Entries follow the order of the list line, and a bare "0822" finds RFC0822. Each
            // entry gets ".ti 3", the bracketed name, two spaces, the citation and a blank line.
            // The spaces in "BCP 14" and "RFC 2119" become "\0", giving BCP\014 and RFC\02119,
            // while "STD 11" keeps its space.
            assertTrue(refs.contains(".\\\" \\# RFC2119,0822,RFC9999\n.ti 3\n[RFC2119]  Bradner, S., \"Key words for use in RFCs to Indicate Requirement Levels\", BCP\\014, RFC\\02119, March 1997.\n\n"
                    + ".ti 3\n[RFC0822]  Crocker, D., \"Standard for the format of ARPA Internet text messages\", STD 11, RFC\\0822, August 1982.\n\n"
                    + ".\\\" \\# ERF\n"));
            assertFalse(refs.contains("old text"));
            // RFC9999 is not in the library and gets no entry.
            assertFalse(refs.contains("RFC9999]"));

            conf.setPreference(true, 8);
            refs = new UpdateNroff(DRAFT, "", extData, conf).getConvertedRefNroff();
            assertTrue(refs.contains("August 1982. Obsoleted by RFC2822.\n"));
            // RFC2119 has a blank obsoleted-by field, so no note is added even with the preference
            // on.
            assertFalse(refs.contains("March 1997. Obsoleted"));
        } finally {
            conf.setPreference(obsoletes, 8);
            lib.delete();
        }
    }

    @Test
    public void dateUpdateSetsHeaderFooterTitlesAndCopyright() {
        ConfigData conf = new ConfigData();
        String nroff = new UpdateNroff(DRAFT, "", new ExternalData(conf), conf).getDateUpdate("January 2, 2027", "July 6, 2027");
        assertTrue(nroff.contains(".ds RH January 2, 2027\n"));
        assertTrue(nroff.contains(".ds CF Expires July 6, 2027\n"));
        assertTrue(nroff.contains(".tl 'Network Working Group''A. Author'\n"));
        assertTrue(nroff.contains(".tl 'Intended status: Informational''January 2, 2027'\n"));
        assertTrue(nroff.contains(".tl 'Expires: July 6, 2027'''\n"));
        assertTrue(nroff.contains("Copyright (c) 2027 IETF Trust and the persons identified as the document authors.\n"));
    }
}
