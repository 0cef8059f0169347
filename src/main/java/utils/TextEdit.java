package utils;

import debug.TestDataView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import javax.swing.JFrame;

public class TextEdit {

    /**
     * Space out the characters to aid in debugging
     *
     * @param in
     * @return Input with spaces between them
     */
    public static String addSpace(String in) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < in.length(); i++) {
            b.append(in.charAt(i));
            b.append(" ");
        }
        return b.toString();
    }

    /**
     * Write out the contents of the ASCII array as a StringBuffer
     *
     * @param inAsc
     * @param length
     * @return A StringBuffer of the array as a String
     */
    public static String asciiStr(int[] inAsc, int length) {
        StringBuffer b = new StringBuffer();
        b.append("ASCII:\n");
        for (int i = 0; i < length; i++) {
            b.append(inAsc[i]);
            if (inAsc[i] == '\n') {
                b.append('\n');
            } else {
                b.append(" ");
            }
        }
        return b.toString();
    }

    /**
     * Return the contents of the input file as a String
     *
     * @param aFile - the name of the input file
     * @return A String containing the file contents
     */
    public static String getContents(File aFile) {
        final StringBuilder contents = new StringBuilder();

        try {
            //use buffering, reading one line at a time
            //FileReader always assumes default encoding is OK!
            final BufferedReader input = new BufferedReader(new FileReader(aFile));
            try {
                String line;                                        //not declared within while loop
                while ((line = input.readLine()) != null) {
                    contents.append(line);
                    contents.append(System.getProperty("line.separator"));
                }
            } finally {
                input.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return contents.toString();
    }

    /**
     * Analyze the text to determine which characters should be escaped from
     * checking for possible line breaks
     *
     * Protection characters: \&. ... Line start .\& ... Line start
     *
     * @param aText
     * @return A String of the modified text
     */
    public static String maskText(String aText) {
        StringBuilder b = new StringBuilder();
        int i;
        String nc;
        int cCA;
        int cCB;
        int cCC;
        final String npc = "\\&";
        final String bs = "\\";
        final String dbs = bs + bs;
        final List<String> nroffLines = NeUtils.toStringList(aText);
        for (String str : nroffLines) {
            i = 0;
            if(str.startsWith(npc + ".")){
                i = 3;
            }
            // keep a leading \&. unchanged
            StringBuilder lb = new StringBuilder(str.substring(0, i));
            while (i < str.length()) {
                // handle escape sequences
                if (str.substring(i).startsWith(dbs)) {
                    lb.append((char) 0x14);
                    i += 2;
                    continue;
                }
                if (str.substring(i).startsWith(npc)) {
                    i += 2;
                    continue;
                }
                if (str.substring(i).startsWith(bs)) {
                    if (i + 1 < str.length()) {
                        nc = String.valueOf(str.charAt(i + 1));
                        // Preserve these at all costs.
                        if (nc.equals("%") || nc.equals("\"") || nc.equals("0")) {
                            lb.append(str.substring(i, i + 2));
                            i += 2;
                            continue;
                        }
                    }
                    i++;
                    continue;
                }
                // ordinary character
                lb.append(str.charAt(i++));
            }
            b.append(lb.toString()).append('\n');
        }
        aText = b.toString();

        b = new StringBuilder();
        boolean noHyphenate = false;
        if (aText.length() > 3) {
            for (i = 0; i < aText.length() - 2; i++) {
                cCA = aText.charAt(i);
                cCB = aText.charAt(i + 1);
                cCC = aText.charAt(i + 2);
                switch (cCA) {
                    // This is kludgy, but it works
                    // æææ analyze the logic and fix it.
                    case '\\': {
                        // check for escape sequence
                        switch (cCB) {
                            case '%': {
                                noHyphenate = true;
                                i++;
                                break;
                            }
                            case '\'': {
                                continue;
                            }
                            case '0': {
                                b.append((char) 0x12);
                                i++;
                                break;
                            }
                            default: {
                                b.append(aText.charAt(i)); //put back \
                                break;
                            }
                        }
                        break;
                    }
                    case '\n':
                    case ' ': {
                        noHyphenate = false; // reset flag
                    }
                    default: {
                        b.append(aText.charAt(i));
                        break; // default
                    }
                    case '-': {
                        if (noHyphenate) {
                            if (cCC != ' ') {
                                b.append((char) 0xad);
                            } else {
                                b.append(aText.charAt(i));
                            }
                        } else {
                            b.append(aText.charAt(i));
                        }
                        break; // case '-'
                    }
                } // switch
            } // for
            b.append(aText.substring(i, aText.length()));
            aText = b.toString();

            b.delete(0, b.length());
            String tLine;
            boolean fill = true;
            boolean supHyph = false;

            List<String> tLines = NeUtils.toStringList(aText);
            for (i = 0; i < tLines.size(); i++) {
                tLine = tLines.get(i);
                // Check fill mode
                if (tLine.startsWith(".fi")) {
                    fill = true;
                }
                if (tLine.startsWith(".nf")) {
                    fill = false;
                }
                // Check for no Line Break character
                if (tLine.endsWith(String.valueOf((char) 0x11))) {
                    supHyph = true;
                } else {
                    supHyph = false;
                }
                if (fill && supHyph && i != tLines.size() - 1) {
                    if (tLines.get(i + 1).length() == 0) {
                        b.append(tLine).append('\n');
                    } else {
                        cCC = tLines.get(i + 1).charAt(0);
                        if ((cCC != ' '
                                & cCC != '\\')
                                & cCC != '.'
                                & (cCC != '|'
                                & cCC != '-')
                                & cCC != '+'
                                & cCC != ',') {
                            b.append(tLine);
                        } else {
                            b.append(tLine).append('\n');
                        }
                    }
                } else {
                    b.append(tLine).append('\n');
                }
            }

            return b.toString();
        } else {
            return aText;
        }
    }

    /**
     * Remove the previously added line break prevention characters
     *
     * @param aText
     * @return A String of the unmasked version
     */
    public static String unmaskText(String aText) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < aText.length(); i++) {
            switch (aText.charAt(i)) {
                case 0x12: {
                    b.append(' ');
                    break;
                }
                case 0x13: {
                    b.append("\"");
                    break;
                }
                case 0x14: {
                    b.append("\\");
                    break;
                }
                case 0xad: {
                    b.append('-');
                    break;
                }
                default: {
                    b.append(aText.charAt(i));
                    break;
                }
            }
        }
        return b.toString();
    }

    /**
     * Add carriage return to any existing LF
     *
     * @param aText
     * @return A String with CR before each LF
     */
    public static String addCR(String aText) {
        StringBuffer b = new StringBuffer();
        int cCA;
        for (int i = 0; i < aText.length(); i++) {
            cCA = aText.charAt(i);
            switch (cCA) {
                case '\n': {
                    b.append('\r');
                }
                default: {
                    b.append(aText.charAt(i));
                    break;
                }
                case '\r': {
                    b.append(aText.charAt(i++));
                    if (i < aText.length()) {
                        b.append(aText.charAt(i));
                    }
                    break;
                }
            }
        }
        return b.toString();
    }

    /**
     * Remove CR from text
     *
     * @param aText
     * @return A String without CR
     */
    public static String removeCR(String aText) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < aText.length(); i++) {
            if (aText.charAt(i) != '\r') {
                b.append(aText.charAt(i));
            }
        }
        return b.toString();
    }

    /**
     * Remove trailing spaces
     *
     * @param inpString
     * @return A String without trailing spaces
     */
    public static String trimRight(String inpString) {
        String trimmed = "";
        int lastCharPos = -1;
        for (int i = 0; i < inpString.length(); i++) {
            if (inpString.charAt(i) != ' ') {
                lastCharPos = i;
            }
        }
        if (lastCharPos >= 0 && lastCharPos < inpString.length()) {
            trimmed = inpString.substring(0, lastCharPos + 1);
        }
        return trimmed;
    }

    /**
     * If the string is greater than 65 characters cut it off at the last white
     * space in the bounds starting at pos 25 and ending at pos 65. If there is
     * no white space at pos 65 or less cut it off at pos 65. If a String is
     * less than 65 characters simply return it.
     *
     * @param inpString
     * @return String truncated at last space
     */
    public static String cutToOneLine(String inpString) {
        String trimmed = inpString;
        int lastSpace = 0;
        if (trimmed.length() > 65) {
            for (int i = 25; i < 65; i++) {
                if (trimmed.charAt(i) == ' ') {
                    lastSpace = i;
                }
            }
            if (lastSpace == 0) {
                lastSpace = 65;
            }
            trimmed = trimRight(trimmed.substring(0, lastSpace + 1));
        }
        return trimmed;
    }

    /**
     * Return the name corresponding to the month
     *
     * @param month
     * @return The month name
     */
    public static String getMonthName(int month) {
        String monthName;
        switch (month) {
            case 1:
                monthName = "January";
                break;
            case 2:
                monthName = "February";
                break;
            case 3:
                monthName = "March";
                break;
            case 4:
                monthName = "April";
                break;
            case 5:
                monthName = "May";
                break;
            case 6:
                monthName = "June";
                break;
            case 7:
                monthName = "July";
                break;
            case 8:
                monthName = "August";
                break;
            case 9:
                monthName = "September";
                break;
            case 10:
                monthName = "October";
                break;
            case 11:
                monthName = "November";
                break;
            case 12:
                monthName = "December";
                break;
            default:
                monthName = "";
                break;
        }
        return monthName;
    }

    /**
     * Return the location of the white-space block of the longest length.
     *
     * @param inpStr
     * @return Location in the String
     */
    public static int getMaxSpaceLoc(String inpStr) {
        String str = trimRight(inpStr);
        int len = str.length();
        int leaderPos = 0;
        int c1;
        int start = 0;
        int count = 0;
        int maxCount = 0;
        for (int i = 0; i < len; i++) {
            c1 = str.charAt(i);
            switch (c1) {
                case '\u0020': {
                    if (++count == 1) {
                        start = i;
                    }
                    break;
                }
                default: {
                    if (count > maxCount) {
                        leaderPos = start;
                        maxCount = count;
                    }
                    count = 0;
                }
            }
        }
        return leaderPos;
    }

    /**
     * Frame for viewing test data
     *
     * @param testData
     */
    public static void displayTestData(String testData) {
        JFrame td = new TestDataView(testData);
        td.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        td.setVisible(true);
    }

    public static String inheritInitCap(String fromWord, String toWord) {
        StringBuffer b = new StringBuffer();
        if (toWord.length() > 0 && fromWord.length() > 0) {
            int f1 = fromWord.charAt(0);
            int t1 = toWord.charAt(0);
            // upper case
            if (f1 > 'A' - 1 && f1 < 'Z' + 1
                    && t1 > 'a' - 1 && t1 < 'z' + 1) {
                t1 -= 32;
                b.append((char) t1).append(toWord.substring(1));
                toWord = b.toString();
            }
            // to lower case
            if (f1 > 'a' - 1 && f1 < 'z' + 1
                    && t1 > 'A' - 1 && t1 < 'Z' + 1) {
                t1 += 32;
                b.append((char) t1).append(toWord.substring(1));
                toWord = b.toString();
            }
        }
        return toWord;
    }

    public static String addNpcToEscapeSequence(String inpString) {

        int i = 0;
        StringBuilder b = new StringBuilder();

        while (i < inpString.length()) {
            if (inpString.substring(i).startsWith("\\")) {
                b.append("\\\\");
                i++;
            } else {
                b.append(inpString.charAt(i++));
            }
        }
        return b.toString();
    }
} // end class TextEdit
