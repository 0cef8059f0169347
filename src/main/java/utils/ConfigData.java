/*
 * Builds the program's file locations and settings once, at construction. It picks a base
 * directory, derives data and library folders and file paths from it, then loads the preference
 * file of one value per line, resetting it to defaults when it is unreadable or short. It then
 * reads saved FTP settings if present and builds a table of non-ASCII characters with ASCII
 * replacements. The prefix fields are static, so every instance shares them and the most recent
 * constructor decides them. Preferences live in a list indexed by position, and setPreference
 * writes the whole list back to disk on each change.
 */
package utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTextPane;

public class ConfigData {

    /**
     * When true, the constructor switches the static prefixes to development locations and takes
     * the first branch of the path setup. As initialized it is false, so the working-directory
     * layout with data/ and lib/ subfolders is used.
     */
    private boolean devMode = false;
    private String thisVersion = "020800";
    private String releaseDate = "April 22, 2011";
    /**
     * Static and set only in the constructor, so it holds whatever the most recent ConfigData
     * chose.
     */
    private static String osPrefix;
    private static String macPrefix = System.getProperty("user.dir") + "/";
    private static String macDevPrefix = "_datafiles/";
    private static String winPrefix = System.getProperty("user.dir") + "/";
    private static String winDevPrefix = "C:/NroffEdit_DevTest/";
    /**
     * Static data folder, which is the working directory plus data/ in the normal layout.
     * FTPops.testFTP reads it through getOsDataPrefix, so a ConfigData must exist before that
     * call.
     */
    private static String osDataPrefix;
    private static String osLibPrefix;
    /**
     * Scratch builder used by initPrefFile and both setPreference overloads to assemble file text;
     * each of them replaces it with a new builder before use.
     */
    private StringBuilder sb;
    private String LF = Constants.LF;
    private String nroffTemplateFileName;
    private String propertiesFileName;
    private String citationLibFileName;
    private String latestAppVersionFileName;
    private String citationLibUrl =
            "ftp://ftp.rfc-editor.org/in-notes/rfc-ref.txt";
    private String nroffTemplateUrl =
            "http://appdownloads.example/pub/NroffEdit/empty.nroff";
    private String latestAppVersionUrl =
            "http://appdownloads.example/pub/NroffEdit/latestver.txt";
    private String downloadUrl =
            "http://appdownloads.example/pub/NroffEdit/NroffEdit";
    private File recentFiles;
    private File prefFile;
    private File ftpSettingsFile;
    private File homeDirFile;
    private List<String> preferences;
    private String defFTPServer = "uploads.example";
    private String defFTPUserName = "YOUR_FTP_USER";
    private String defFTPPW = "YOUR_FTP_PASSWORD";
    private String defFTPDir = "drafts";
    private String defFTPhttp = "http://uploads.example/drafts/";
    private String pubFTPServer;
    private String pubFTPUserName;
    private String pubFTPEncPassword;
    private String pubFTPDir;
    private String pubFTPhttp;
    /**
     * Keys are char code points above 127 and values are ASCII replacements, some of them longer
     * than one character.
     */
    private Map<Integer, String> illegalCharMap;

    public ConfigData() {
        // The dev prefixes overwrite static fields, so they stay in effect for instances built
        // later too.
        if(devMode) {
            macPrefix = macDevPrefix;
            winPrefix = winDevPrefix;
        }

        if(devMode) {
            osPrefix    = macPrefix;
            osDataPrefix = macPrefix + "_tempdata/";
            osLibPrefix = macPrefix;
            this.propertiesFileName = osPrefix
                    + "SpellCheck.properties";
            if(devMode) {
                this.propertiesFileName = osDataPrefix
                        + "SpellCheck.properties";
            }
            this.downloadUrl += "Mac";
        } else {
            osPrefix    = winPrefix;
            osDataPrefix = winPrefix + "data/";
            osLibPrefix = winPrefix + "lib/";
            this.propertiesFileName = osPrefix
                    + "lex/SpellCheck.properties";
            this.downloadUrl += "Jar";
        }
        // These paths are built from the prefixes chosen above, so they must come after the
        // branch.
        this.nroffTemplateFileName = osLibPrefix
                + "empty.nroff";
        this.citationLibFileName = osLibPrefix
                + "rfc-ref.txt";
        this.latestAppVersionFileName = osDataPrefix
                + "latestver.txt";
        recentFiles = new File(osDataPrefix
                + "recent.txt");
        prefFile = new File(osDataPrefix
                + "prefSettings.txt");
        ftpSettingsFile = new File(osDataPrefix
                + "ftpSettings.txt");
        homeDirFile = new File(osDataPrefix + "homedir.txt");

        // This matches the number of lines initPrefFile writes. A shorter file is treated as
        // incomplete and replaced with defaults, which also discards the values it did hold.
        int requiredValues = 9;
        // The File objects must be created before this point because initPrefFile writes to
        // prefFile.
        if(! prefFile.canRead()) {
            initPrefFile();
        }
        preferences = FileOps.readTextLineFile(prefFile);
        if(preferences.size() < requiredValues) {
            initPrefFile();
        }
        // If ftpSettings.txt cannot be read, the pub FTP fields stay null while the def values
        // remain available through their getters.
        retrieveFTPPresets();
        createIllegalCharMap();
    }

    /**
     * Overwrites the preference file with nine default lines and reloads them, so the in-memory
     * list matches the file. It is public, so callers can reset the preferences with it as well.
     */
    public void initPrefFile() {
        // Creates the data folder on first run, so the save below has a directory to write into.
        prefFile.getParentFile().mkdirs();
        // Default values, one preference per line
        sb = new StringBuilder();
        sb.append("0").append(LF);
        sb.append("7").append(LF);
        sb.append("2").append(LF);
        sb.append("1260").append(LF);
        sb.append("995").append(LF);
        sb.append("10").append(LF);
        sb.append("10").append(LF);
        sb.append("0").append(LF);
        sb.append("0").append(LF);

        FileOps.saveTxtFile(prefFile, sb.toString());
        // Re-reading instead of building the list directly keeps the list exactly as FileOps
        // parses the file.
        preferences = FileOps.readTextLineFile(prefFile);
    }

    /**
     * The file must hold at least five lines, in the order server, user name, encoded password,
     * directory and http base.
     */
    private void retrieveFTPPresets() {
        if(ftpSettingsFile.canRead()) {
            List<String> ftpSettings = FileOps.readTextLineFile(ftpSettingsFile);
            pubFTPServer = ftpSettings.get(0);
            pubFTPUserName = ftpSettings.get(1);
            pubFTPEncPassword = ftpSettings.get(2);
            pubFTPDir = ftpSettings.get(3);
            pubFTPhttp = ftpSettings.get(4);
        }
    }

    private void createIllegalCharMap() {
        Map<Integer,String> icm = new HashMap<Integer, String>();
        icm.put(173, "-");
        icm.put(8211, "-");
        icm.put(8216, "'");
        icm.put(8217, "'");
        icm.put(8220, "\"");
        icm.put(8221, "\"");
        icm.put(8226, "o");
        icm.put(8482, "(TM)");
        icm.put(8230, "...");
        illegalCharMap = icm;
    }

    /**
     * Rebuilds the pane text with mapped characters replaced and keeps the caret on the same
     * logical spot. Each replacement before the caret shifts it by the replacement length minus
     * one. For the text a, a character mapped to three dots, then b, with the caret at 3, the
     * offset becomes 2 and the caret lands at 5 in a...b.
     */
    public void replaceIllegalChars(JTextPane pane) {
        String inpString = pane.getText();
        int cursor = pane.getCaretPosition();
        int carretOffset = 0;
        boolean replaced = false;
        StringBuilder b = new StringBuilder();
        for(int i = 0; i < inpString.length(); i++) {
            char c = inpString.charAt(i);
            // The c > 127 test skips the map lookup for plain ASCII; every key is above 127, so
            // the test drops no match.
            if(c > 127 && illegalCharMap.containsKey((int) c)) {
                String repl = illegalCharMap.get((int) c);
                b.append(repl);
                if(i < cursor) carretOffset += repl.length() - 1;
                replaced = true;
            } else {
                b.append(c);
            }
        }
        // The pane is rewritten only when something changed, because setText replaces the whole
        // document.
        if(replaced) {
            pane.setText(b.toString());
            // Puts the caret back at its old position, shifted by the summed growth of the
            // replacements before it.
            pane.setCaretPosition(cursor + carretOffset);   
		}
	}

    /**
     * Joins the platform base (with the Jar or Mac suffix added in the constructor), the form of
     * ver returned by NeUtils.getCompressedVersion, and .zip.
     */
    public String getDownloadUrl(String ver) {
        return downloadUrl + NeUtils.getCompressedVersion(ver) + ".zip";
    }

    /**
     * @return the osPrefix
     */
    public String getOsPrefix() {
        return osPrefix;
    }

    /**
     * @return the nroffTemplateFileName
     */
    public String getNroffTemplateFileName() {
        return nroffTemplateFileName;
    }

    /**
     * @return the propertiesFileName
     */
    public String getPropertiesFileName() {
        return propertiesFileName;
    }

    /**
     * @return the recentFiles
     */
    public File getRecentFiles() {
        return recentFiles;
    }

    /**
     * @return the citationLibFileName
     */
    public String getCitationLibFileName() {
        return citationLibFileName;
    }

    /**
     * @return the citationLibUrl
     */
    public String getCitationLibUrl() {
        return citationLibUrl;
    }

    /**
     * @return the latestAppVersionFileName
     */
    public String getLatestAppVersionFileName() {
        return latestAppVersionFileName;
    }

    /**
     * @return the latestAppVersionUrl
     */
    public String getLatestAppVersionUrl() {
        return latestAppVersionUrl;
    }

    /**
     * @return the nroffTemplateUrl
     */
    public String getNroffTemplateUrl() {
        return nroffTemplateUrl;
    }

    /**
     * @return the thisVersion
     */
    public String getThisVersion() {
        return thisVersion;
    }

    /**
     * Replaces the list object with the file's current lines; a caller still holding the old list
     * from getPreferences keeps a stale copy.
     */
    public void reloadPreferences() {
        preferences = FileOps.readTextLineFile(prefFile);
    }

    /**
     * Returns the live list, so a caller's changes alter the in-memory preferences but reach the
     * file only when a setPreference call saves the whole list.
     */
    public List<String> getPreferences() {
        return preferences;
    }

    /**
     * index must be below the list size, which the constructor makes at least nine. The stored
     * string is converted by NeUtils.getInt.
     */
    public int getPreference(int index){
        return NeUtils.getInt(preferences.get(index));
    }

    /**
     * Stores true as 1 and false as 0, then rewrites the whole file one value per line, so line
     * positions stay aligned with list indices.
     */
    public void setPreference(Boolean state, int index) {
        String value = "0";
        if(state) value = "1";
        preferences.set(index, value);
        sb = new StringBuilder();
        for(String str: preferences) sb.append(str).append(LF);
        FileOps.saveTxtFile(prefFile, sb.toString());
    }

    /**
     * Same write-back as the Boolean overload but with the decimal text of the integer; for
     * example, value 12 at index 5 makes the file's sixth line read 12.
     */
    public void setPreference(int value, int index) {
        preferences.set(index, String.valueOf(value));
        sb = new StringBuilder();
        for(String str: preferences) sb.append(str).append(LF);
        FileOps.saveTxtFile(prefFile, sb.toString());
    }

    /**
     * @return the releaseDate
     */
    public String getReleaseDate() {
        return releaseDate;
    }

    /**
     * @return the osDataPrefix
     */
    public static String getOsDataPrefix() {
        return osDataPrefix;
    }

    /**
     * @return the ftpSettingsFile
     */
    public File getFtpSettingsFile() {
        return ftpSettingsFile;
    }

    /**
     * @return the defFTPDir
     */
    public String getDefFTPDir() {
        return defFTPDir;
    }

    /**
     * @return the defFTPPW
     */
    public String getDefFTPPW() {
        return defFTPPW;
    }

    /**
     * @return the defFTPServer
     */
    public String getDefFTPServer() {
        return defFTPServer;
    }

    /**
     * @return the defFTPUserName
     */
    public String getDefFTPUserName() {
        return defFTPUserName;
    }

    /**
     * @return the defFTPhttp
     */
    public String getDefFTPhttp() {
        return defFTPhttp;
    }

    /**
     * @return the pubFTPDir
     */
    public String getPubFTPDir() {
        return pubFTPDir;
    }

    /**
     * @return the pubFTPEncPassword
     */
    public String getPubFTPEncPassword() {
        return pubFTPEncPassword;
    }

    /**
     * @return the pubFTPServer
     */
    public String getPubFTPServer() {
        return pubFTPServer;
    }

    /**
     * @return the pubFTPUserName
     */
    public String getPubFTPUserName() {
        return pubFTPUserName;
    }

    /**
     * @return the pubFTPhttp
     */
    public String getPubFTPhttp() {
        return pubFTPhttp;
    }

    /**
     * @param pubFTPDir the pubFTPDir to set
     */
    public void setPubFTPDir(String pubFTPDir) {
        this.pubFTPDir = pubFTPDir;
    }

    /**
     * @param pubFTPEncPassword the pubFTPEncPassword to set
     */
    public void setPubFTPEncPassword(String pubFTPEncPassword) {
        this.pubFTPEncPassword = pubFTPEncPassword;
    }

    /**
     * @param pubFTPServer the pubFTPServer to set
     */
    public void setPubFTPServer(String pubFTPServer) {
        this.pubFTPServer = pubFTPServer;
    }

    /**
     * @param pubFTPUserName the pubFTPUserName to set
     */
    public void setPubFTPUserName(String pubFTPUserName) {
        this.pubFTPUserName = pubFTPUserName;
    }

    /**
     * @param pubFTPhttp the pubFTPhttp to set
     */
    public void setPubFTPhttp(String pubFTPhttp) {
        this.pubFTPhttp = pubFTPhttp;
    }

    /**
     * @return the homeDirFile
     */
    public File getHomeDirFile() {
        return homeDirFile;
    }

    /**
     * @return the illegalCharMap
     */
    public Map<Integer, String> getIllegalCharMap() {
        return illegalCharMap;
    }

}
