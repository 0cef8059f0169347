/*
 * Static helpers that parse version strings and integers from text, split text into lines, find a
 * Draft name in nroff source and build its published URLs, and reversibly encrypt a string with a
 * password-based cipher. getInt is the shared number parser behind the version and draft methods,
 * and the two line-splitting methods feed every line-based scan. getLatestPublishedDraftUrl
 * repeats the name search of getCurrentDraftName, then fetches the published text through DerefUrl
 * and rescans it with getVersionFromDraft. encryptPW2String and decryptPW2String wrap encryptPW
 * and decryptPW in Base64 text, so a string produced by one is only readable by its partner.
 */
package utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import biz.source_code.base64Coder.Base64Coder;

/**
 * General utilities
 */
public class NeUtils {

    /**
     * Display the ASCII decimal value of each character in a string
     *
     * @param aText
     */
    public static void debugDisplayASCII(String aText) {
        // Each line's characters become decimal codes followed by a space, one output line per
        // input line; for example "Ab" becomes "65 98 ".
        StringBuilder b = new StringBuilder();
        List<String> lines = toStringList(aText);
        for (String line : lines) {
            for (int i = 0; i < line.length(); i++) {
                b.append(String.valueOf((int) line.charAt(i))).append(" ");
            }
            b.append('\n');
        }
        // The TextFrame constructor shows the window itself, so no reference needs to be kept.
        new TextFrame(b);
    }

    /**
     * Splits a six-character string into three two-character fields read by getInt; for example
     * "060200" gives 6, 2, 0 and returns "6.02", while "060201" returns "6.02.01". The major
     * number is not padded.
     */
    public static String getVisibleVersion(String rawVersion) {
        // Assume: 060200 form - 2 byte entries

        if (rawVersion.length() != 6) {
            return "unspecified";
        }

        int major = getInt(rawVersion.substring(0, 2));
        int minor = getInt(rawVersion.substring(2, 4));
        int micro = getInt(rawVersion.substring(4, 6));

        StringBuilder sb = new StringBuilder();
        sb.append(major).append(".").append(getVersionString(minor));
        // A zero micro field is left out entirely rather than shown as ".00".
        if (micro > 0) {
            sb.append(".").append(getVersionString(micro));
        }
        return sb.toString();
    }

    /**
     * Pads values below 10 to two digits, so 2 gives "02" and 12 stays "12".
     */
    private static String getVersionString(int version) {
        String versionStr = String.valueOf(version);
        if (version < 10) {
            versionStr = "0" + versionStr;
        }
        return versionStr;
    }

    /**
     * Reads only the first four characters, so leading zeros vanish: "060200" gives "0602", then
     * 602, then "602". Input shorter than four characters makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public static String getCompressedVersion(String rawVersion) {
        // Assume: 060200 form - 2 byte entries

        int ver = getInt(rawVersion.substring(0, 4));

        return String.valueOf(ver);
    }

    /**
     * Return the integer value present in the String. Ignore non-digit
     * characters
     *
     * @param inpString
     * @return The integer value
     */
    public static int getInt(String inpString) {
        if (inpString == null) {
            return 0;
        }
        if (inpString.trim().length() == 0) {
            return 0;
        }

        // Keeps ASCII digits (48 to 57) and a minus sign (45) only while nothing has been kept
        // yet. For example "v-1.2" gives "-12", which is -12, and "3-4" gives "34". A digit run
        // beyond int range makes parseInt throw NumberFormatException.
        StringBuilder b = new StringBuilder();
        int ch;
        for (int i = 0; i < inpString.length(); i++) {
            ch = inpString.charAt(i);
            if (ch >= 48 && ch <= 57) {
                b.append((char) ch);
            }
            if (ch == 45 && b.length() == 0) {
                b.append((char) ch);
            }
        }

        // A lone minus sign would make parseInt throw, so it counts as 0, like input with no
        // digits.
        if (b.length() == 0 || b.toString().equals("-")) {
            return 0;
        }
        return Integer.parseInt(b.toString());
    }

    /**
     * Change 4 digit RFC key to RFCnnnn
     *
     * @param inpKey
     * @return The normalized RFC key
     */
    public static String normalizeRfcKey(String inpKey) {
        // Only a trimmed key of exactly four ASCII digits gets the prefix, so " 2119 " becomes
        // "RFC2119". Any other key is returned trimmed but otherwise unchanged.
        inpKey = inpKey.trim();
        if (inpKey.length() != 4) {
            return inpKey;
        }
        int ch;
        for (int i = 0; i < inpKey.length(); i++) {
            ch = inpKey.charAt(i);
            if (ch < 48 || ch > 57) {
                return inpKey;
            }
        }
        return "RFC" + inpKey;
    }

    /**
     * Return a List of trimmed/cooked String elements found in the input
     * parameter separated by newlines
     *
     * @param inpString
     * @return trimmed/cooked String elements
     */
    public static List<String> toTrimmedStringList(String inpString) {
        List<String> strList = new LinkedList<String>();
        // readLine splits on \n, \r or \r\n and drops the terminators; empty input gives an empty
        // list. An IOException is swallowed, and the lines read so far are returned.
        BufferedReader reader = new BufferedReader(new StringReader(inpString));
        String str;
        try {
            while ((str = reader.readLine()) != null) {
                strList.add(str.trim());
            }
        } catch (IOException iOE) {
        }
        return strList;
    }

    /**
     * Return a List of String elements found in the input parameter separated
     * by newlines
     *
     * @param inpString
     * @return String elements
     */
    public static List<String> toStringList(String inpString) {
        // Same split as toTrimmedStringList but keeps each line's surrounding spaces.
        List<String> strList = new LinkedList<String>();
        BufferedReader reader = new BufferedReader(new StringReader(inpString));
        String str;
        try {
            while ((str = reader.readLine()) != null) {
                strList.add(str);
            }
        } catch (IOException iOE) {
        }
        return strList;
    }

    /**
     * Determine whether one string is a substring of the other
     *
     * @param prefix
     * @param matchString
     * @return boolean value; true if the strings are caseless substrings
     */
    public static boolean isCaseIgnoreSubstring(String prefix, String matchString) {
        // Despite its name, this is a case-insensitive prefix test. An empty prefix, or one longer
        // than matchString, is false; "dr" against "Draft" is true, and "raft" against "Draft" is
        // false.
        int len = prefix.length();
        if (len > matchString.length()) {
            return false;
        }
        if (len < 1) {
            return false;
        }
        if (prefix.equalsIgnoreCase(matchString.substring(0, len))) {
            return true;
        }
        return false;
    }

    /**
     * Compute the current and full Draft names by searching the words (text
     * lines) in the nroff text for one containing "draft-". Extract the base
     * name and number from the selected text line.
     *
     * @param nroffText
     * @return The Draft name
     */
    public static String getCurrentDraftName(final String nroffText) {

        final List<String> lines = toTrimmedStringList(nroffText);
        String draftName = "";
        int version = 0;
        String str;
        int i;
        for (i = 0; i < lines.size(); i++) {
            str = lines.get(i);
            if (str.contains("draft-")) {
                // Strips leading markers in a fixed order (backslash, %, <, backslash, %), each at
                // most once, so a prefix such as \%< is removed before the name is cut.
                if (str.charAt(0) == '\\') {
                    str = str.substring(1);
                }
                if (str.startsWith("%")) {
                    str = str.substring(1);
                }
                if (str.startsWith("<")) {
                    str = str.substring(1);
                }
                if (str.charAt(0) == '\\') {
                    str = str.substring(1);
                }
                if (str.startsWith("%")) {
                    str = str.substring(1);
                }
                // Splits at the last hyphen: "draft-ietf-foo-bar-03.txt" gives the name
                // "draft-ietf-foo-bar" and, through getInt, version 3.
                final int index = str.lastIndexOf("-");
                draftName = str.substring(0, index);
                version = getInt(str.substring(index + 1, str.length()));
                break;
            }
            if (i > 50) {
                break;
            }
        }
        // If no line matched, the name stays empty and this returns null. Names shorter than 12
        // characters are rejected the same way.
        if (draftName.length() < 12) {
            return null;
        }

        // The version is padded again, so version 3 is returned as "-03".
        return draftName + "-" + getVersionString(version);
    }

    /**
     * Compute the actual full Draft/html bookmarkable URLs by fetching the
     * Draft named in the nroff text and using the version number found in the
     * published text to compute the URLs that point to the selected Draft.
     *
     * @param nroffText
     * @return the Draft URL
     */
    public static List<String> getLatestPublishedDraftUrl(final String nroffText) {

        // Finds the name and version exactly as getCurrentDraftName does, including the 52-line
        // limit and the null result for a short or missing name.
        final List<String> lines = toTrimmedStringList(nroffText);
        String draftName = "";
        int version = 0;
        final String urlPrefix = "http://tools.ietf.org/";
        String str;
        int i;
        final List<String> urlString = new LinkedList<String>();
        for (i = 0; i < lines.size(); i++) {
            str = lines.get(i);
            if (str.contains("draft-")) {
                if (str.charAt(0) == '\\') {
                    str = str.substring(1);
                }
                if (str.startsWith("%")) {
                    str = str.substring(1);
                }
                if (str.startsWith("<")) {
                    str = str.substring(1);
                }
                if (str.charAt(0) == '\\') {
                    str = str.substring(1);
                }
                if (str.startsWith("%")) {
                    str = str.substring(1);
                }
                final int index = str.lastIndexOf("-");
                draftName = str.substring(0, index);
                version = getInt(str.substring(index + 1, str.length()));
                break;
            }
            if (i > 50) {
                break;
            }
        }
        if (draftName.length() < 12) {
            return null;
        }

        // The version from the nroff text is used only to fetch the published text. The returned
        // URLs use the version found in that text instead.
        String tempUrl = urlPrefix + "id/" + draftName + "-" + getVersionString(version) + ".txt";
        final String draftText = DerefUrl.getPublishedDraft(tempUrl);
        // If the fetched text has no matching line in its first 22 lines, realVersion is 0 and
        // both URLs end in "-00".
        final int realVersion = getVersionFromDraft(draftText, draftName);
        // The list holds the text URL, ending in .txt, first and the html URL, with no extension,
        // second.
        urlString.add(urlPrefix + "id/" + draftName + "-" + getVersionString(realVersion) + ".txt");
        urlString.add(urlPrefix + "html/" + draftName + "-" + getVersionString(realVersion));
        return urlString;
    }

    private static int getVersionFromDraft(final String draftText, final String draftName) {

        final List<String> lines = toTrimmedStringList(draftText);
        String str;
        int version = 0;
        int i;
        for (i = 0; i < lines.size(); i++) {
            str = lines.get(i);
            if (str.contains(draftName)) {
                final int index = str.lastIndexOf("-");
                version = getInt(str.substring(index + 1, str.length()));
            }
            if (i > 20) {
                break;
            }
        }
        return version;
    }


    /**
     * The Base64 line separators are replaced by commas so the result fits on one line.
     * decryptPW2String turns them back using the same platform separator.
     */
    public static String encryptPW2String(final String inpString) throws Exception {
        final String LF = System.getProperty("line.separator");
        String result = (Base64Coder.encodeLines(encryptPW(inpString)));
        result = result.replace(LF, ",");
        return result;
    }

    public static String decryptPW2String(String inpString) throws Exception {
        final String LF = System.getProperty("line.separator");
        inpString = inpString.replace(",", LF);
        return decryptPW(Base64Coder.decodeLines(inpString));
    }

    /**
     * Uses a PBEWithMD5AndDES cipher keyed from a fixed password, salt and 100 iterations.
     * decryptPW must use the same three values, or decryption fails.
     */
    public static byte[] encryptPW(final String inpString) throws Exception {
        final String password = "PASSWORD_PLACEHOLDER";
        final PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray());

        final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
        final SecretKey passwordKey = keyFactory.generateSecret(keySpec);
        final byte[] salt = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00};
        final int iterations = 100;
        final PBEParameterSpec parameterSpec = new PBEParameterSpec(salt, iterations);
        final Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
        cipher.init(Cipher.ENCRYPT_MODE, passwordKey, parameterSpec);
        final InputStream is = new ByteArrayInputStream(inpString.getBytes());
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Input goes through update in 64-byte chunks. update can return null while less than a
        // block is buffered, and doFinal writes the last padded block, so output grows to the next
        // multiple of 8 bytes: 5 bytes give 8, and 8 bytes give 16.
        final byte[] input = new byte[64];
        int bytesRead;
        while ((bytesRead = is.read(input)) != -1) {
            final byte[] output = cipher.update(input, 0, bytesRead);
            if (output != null) {
                os.write(output);
            }
        }
        final byte[] output = cipher.doFinal();
        if (output != null) {
            os.write(output);
        }
        final byte[] outbytes = os.toByteArray();
        is.close();
        os.flush();
        os.close();
        return outbytes;
    }

    /**
     * Mirrors encryptPW in DECRYPT_MODE with the same password, salt and iteration count.
     */
    public static String decryptPW(byte[] encPW) throws Exception {
        final String password = "PASSWORD_PLACEHOLDER";

        final InputStream is = new ByteArrayInputStream(encPW);
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        final PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray());
        final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
        final SecretKey passwordKey = keyFactory.generateSecret(keySpec);
        final byte[] salt = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00};
        final int iterations = 100;
        final PBEParameterSpec parameterSpec = new PBEParameterSpec(salt, iterations);
        final Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
        cipher.init(Cipher.DECRYPT_MODE, passwordKey, parameterSpec);
        final byte[] input = new byte[64];
        int bytesRead;
        while ((bytesRead = is.read(input)) != -1) {
            final byte[] output = cipher.update(input, 0, bytesRead);
            if (output != null) {
                os.write(output);
            }
        }
        // doFinal strips the padding and throws if the input length is not a multiple of 8 or the
        // padding does not check.
        final byte[] output = cipher.doFinal();
        if (output != null) {
            os.write(output);
        }
        final byte[] result = os.toByteArray();
        is.close();
        os.flush();
        os.close();
        // The recovered bytes are decoded as UTF-8.
        return new String(result, "UTF8");
    }
} // end class NeUtils
