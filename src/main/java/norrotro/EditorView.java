/*
 * Builds the editor window: an editable nroff source pane on the left and a read-only pane on the
 * right holding the rendered text, with scrolling on the left driving the right through
 * LinkedScroll. Every action that rewrites the source goes through setNroff, which puts the caret
 * at the start and calls render, so the two panes stay in step. render masks the source, converts
 * it with NroffToText, unmasks the result and then recolors both panes. The shared ConfigData
 * holds the font preferences (indexes 1 and 2), the obsolete-references check (index 8), the
 * recent files and the FTP settings. The network actions fetch files through download, which
 * treats any log entry as a failure.
 */
package norrotro;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.io.File;
import java.net.URL;
import java.time.LocalDate;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.StyleConstants;

import org.jdesktop.application.Action;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;

import utils.ConfigData;
import utils.Constants;
import utils.DerefUrl;
import utils.FTPops;
import utils.FileOps;
import utils.HtmlFrame;
import utils.LinkedScroll;
import utils.NeFonts;
import utils.NeUtils;
import utils.StatusLog;
import utils.TextEdit;
import utils.TextFrame;

/**
 * The main window: the nroff source on the left, its rendered text on the right.
 */
public class EditorView extends FrameView {

    /**
     * One configuration object shared with ExternalData, PageView and UpdateNroff, so a change
     * made here is seen by all of them.
     */
    private ConfigData conf = new ConfigData();
    /**
     * Loads the citation library from disk at construction when the file exists;
     * updateCitationLibrary reloads it after a fetch.
     */
    private ExternalData extData = new ExternalData(conf);
    private NeFonts neFonts = new NeFonts();
    private LinkedScroll linkScroll;
    private ColorPaneText textColor;
    /** The draft's file, null for an unnamed draft. */
    private File draftFile;

    /**
     * initComponents must run first: it creates the panes and scroll panes that LinkedScroll,
     * ColorPaneText and the listener below need.
     */
    public EditorView(SingleFrameApplication app) {
        super(app);
        initComponents();
        linkScroll = new LinkedScroll(nroffScrollPane, textScrollPane, nroffPane);
        textColor = new ColorPaneText(textPane, nroffPane, linkScroll);
        textColor.initStyles(nroffPane);
        textColor.initStyles(textPane);
        // The styles ColorPaneNroff looks up beside those of initStyles
        StyleConstants.setForeground(nroffPane.addStyle("Green", null), new Color(0, 128, 0));
        StyleConstants.setForeground(nroffPane.addStyle("Orange", null), new Color(210, 105, 0));
        StyleConstants.setForeground(nroffPane.addStyle("Blue", null), Color.blue);
        StyleConstants.setForeground(nroffPane.addStyle("RFCList", null), new Color(128, 0, 128));
        StyleConstants.setBackground(nroffPane.addStyle("Nofill", null), new Color(255, 250, 225));
        StyleConstants.setBackground(nroffPane.addStyle("GrayBack", null), new Color(230, 230, 230));
        // The preference is an index into the same font list the View menu is built from, so
        // picking item i there restores that font at the next start.
        nroffPane.setFont(neFonts.getNroffFonts().get(conf.getPreference(1)));
        textPane.setFont(neFonts.getTextFonts().get(conf.getPreference(2)));
        // Each move of the source scroll bar sets the text scroll bar to the position LinkedScroll
        // computes, but only once LinkedScroll reports it is initialized.
        nroffScrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent evt) {
                if (linkScroll.isInitialized()) {
                    textScrollPane.getVerticalScrollBar().setValue(linkScroll.getTextScrollPos());
                }
            }
        });
        // Fills File > Recent from the stored list; an unreadable list gives an empty menu.
        updateRecentMenu();
    }

    /**
     * Renders the nroff pane into the text pane and colors both.
     */
    @Action
    public void render() {
        String nroff = nroffPane.getText();
        // The converter gets the masked source, the raw source and the text currently shown, and
        // its output is unmasked before display.
        String masked = TextEdit.maskText(nroff);
        textPane.setText(TextEdit.unmaskText(new NroffToText(masked, nroff, textPane.getText()).convertedText()));
        textPane.setCaretPosition(0);
        // A new ColorPaneNroff is made on each call, while the text colorer built in the
        // constructor is reused.
        new ColorPaneNroff(nroffPane).setColor();
        textColor.setTextColor();
    }

    /**
     * Starts an unnamed draft from the template, downloading the template first when it is
     * missing.
     */
    @Action
    public void newDraft() {
        File template = new File(conf.getNroffTemplateFileName());
        // The template is fetched only when missing; if the fetch fails the current draft and its
        // file stay as they were.
        if (!template.exists()) {
            if (!download(conf.getNroffTemplateUrl(), template)) {
                return;
            }
        }
        // Cleared so the next Save asks for a name instead of overwriting the file last opened.
        draftFile = null;
        setNroff(FileOps.readTextFile(template));
    }

    @Action
    public void open() {
        JFileChooser fc = chooser();
        if (fc.showOpenDialog(getFrame()) == JFileChooser.APPROVE_OPTION) {
            openFile(fc.getSelectedFile());
        }
    }

    @Action
    public void save() {
        // An unnamed draft falls through to Save As; cancelling that dialog saves nothing.
        if (draftFile == null) {
            saveAs();
        } else {
            FileOps.saveTxtFile(draftFile, nroffPane.getText());
        }
    }

    @Action
    public void saveAs() {
        JFileChooser fc = chooser();
        if (fc.showSaveDialog(getFrame()) == JFileChooser.APPROVE_OPTION) {
            // Set before writing, so later plain saves go to the chosen file.
            draftFile = fc.getSelectedFile();
            FileOps.saveTxtFile(draftFile, nroffPane.getText());
        }
    }

    /**
     * Saves the rendered text, suggesting the draft's name.
     */
    @Action
    public void saveText() {
        JFileChooser fc = chooser();
        String draftName = NeUtils.getCurrentDraftName(nroffPane.getText());
        // Without a draft name the chooser keeps its own default file name.
        if (draftName != null) {
            fc.setSelectedFile(new File(fc.getCurrentDirectory(), draftName + ".txt"));
        }
        if (fc.showSaveDialog(getFrame()) == JFileChooser.APPROVE_OPTION) {
            FileOps.saveTxtFile(fc.getSelectedFile(), textPane.getText());
        }
    }

    @Action
    public void replaceIllegalChars() {
        conf.replaceIllegalChars(nroffPane);
        // Re-renders so the text pane reflects the replaced characters.
        render();
    }

    @Action
    public void pageView() {
        JFrame pv = new PageView(textPane, nroffPane, textPane.getFont(), conf, linkScroll);
        pv.setVisible(true);
    }

    @Action
    public void about() {
        new HtmlFrame(getResourceMap().getString("about.html",
                NeUtils.getVisibleVersion(conf.getThisVersion()), conf.getReleaseDate()),
                getResourceMap().getString("about.Action.text"));
    }

    @Action
    public void updateToc() {
        // Renders first so UpdateNroff is given text that matches the current source.
        render();
        UpdateNroff update = new UpdateNroff(nroffPane.getText(), textPane.getText(), extData, conf);
        setNroff(update.getConvertedTocNroff());
        // Must follow setNroff, which moves the caret to 0; this places it at the contents block.
        nroffPane.setCaretPosition(update.getTocPos());
    }

    @Action
    public void updateReferences() {
        // With an empty library a message is shown and the source is left untouched.
        if (!extData.isRefLibInitialized()) {
            message("noLibrary.message");
            return;
        }
        setNroff(new UpdateNroff(nroffPane.getText(), textPane.getText(), extData, conf).getConvertedRefNroff());
    }

    /**
     * Dates the draft today, expiring 185 days later.
     */
    @Action
    public void updateDates() {
        // LocalDate.plusDays handles month and year rollover for the 185-day expiry.
        LocalDate today = LocalDate.now();
        setNroff(new UpdateNroff(nroffPane.getText(), textPane.getText(), extData, conf)
                .getDateUpdate(dateString(today), dateString(today.plusDays(185))));
    }

    @Action
    public void rfcLookup() {
        new RfcRefLookup(extData);
    }

    @Action
    public void updateCitationLibrary() {
        if (download(conf.getCitationLibUrl(), new File(conf.getCitationLibFileName()))) {
            // loadCitationLib returns the number of citations read, which fills the message.
            message("libraryUpdated.message", extData.loadCitationLib());
        }
    }

    /**
     * Shows the addresses of the draft's latest published version and opens its HTML page.
     */
    @Action
    public void publishedDraft() {
        List<String> urls = NeUtils.getLatestPublishedDraftUrl(nroffPane.getText());
        // No draft name found gives null; the message is shown and nothing is opened.
        if (urls == null) {
            message("noDraftName.message");
            return;
        }
        new TextFrame(urls);
        try {
            // The second address is the HTML page; a failure to open the browser is shown as a
            // message after the address frame is already up.
            DerefUrl.browse(urls.get(1));
        } catch (Exception ex) {
            show(ex.getMessage());
        }
    }

    @Action
    public void ftpSettings() {
        // Each field shows the stored published value when there is one, otherwise the default.
        JTextField server = new JTextField(conf.getPubFTPServer() != null ? conf.getPubFTPServer() : conf.getDefFTPServer());
        JTextField userName = new JTextField(conf.getPubFTPUserName() != null ? conf.getPubFTPUserName() : conf.getDefFTPUserName());
        JPasswordField password = new JPasswordField(conf.getDefFTPPW());
        JTextField dir = new JTextField(conf.getPubFTPDir() != null ? conf.getPubFTPDir() : conf.getDefFTPDir());
        JTextField http = new JTextField(conf.getPubFTPhttp() != null ? conf.getPubFTPhttp() : conf.getDefFTPhttp());
        ResourceMap resourceMap = getResourceMap();
        try {
            if (conf.getPubFTPEncPassword() != null) {
                // A stored encrypted password replaces the default in the password field.
                password.setText(NeUtils.decryptPW2String(conf.getPubFTPEncPassword()));
            }
            // Zero rows with two columns lets the grid grow a row per label and field pair.
            JPanel panel = new JPanel(new GridLayout(0, 2, 6, 6));
            JTextField[] fields = {server, userName, password, dir, http};
            String[] names = {"ftpServer", "ftpUserName", "ftpPassword", "ftpDir", "ftpHttp"};
            for (int i = 0; i < fields.length; i++) {
                // Names the fields so they can be found by name; the same names build the resource
                // keys of the labels.
                fields[i].setName(names[i]);
                panel.add(new JLabel(resourceMap.getString(names[i] + ".text")));
                panel.add(fields[i]);
            }
            // Cancel or closing the dialog returns before anything is stored.
            if (JOptionPane.showConfirmDialog(getFrame(), panel, resourceMap.getString("ftpSettings.Action.text"),
                    JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
                return;
            }
            // The plain password is used only for the connection test; only its encrypted form is
            // stored.
            String pw = new String(password.getPassword());
            conf.setPubFTPServer(server.getText().trim());
            conf.setPubFTPUserName(userName.getText().trim());
            conf.setPubFTPEncPassword(NeUtils.encryptPW2String(pw));
            conf.setPubFTPDir(dir.getText().trim());
            conf.setPubFTPhttp(http.getText().trim());
            // Five lines in fixed order: server, user name, encrypted password, folder and web
            // prefix.
            FileOps.saveTxtFile(conf.getFtpSettingsFile(), conf.getPubFTPServer() + Constants.LF
                    + conf.getPubFTPUserName() + Constants.LF + conf.getPubFTPEncPassword() + Constants.LF
                    + conf.getPubFTPDir() + Constants.LF + conf.getPubFTPhttp() + Constants.LF);
            // Runs after saving, so the settings are kept even when the test fails; the failure
            // text reaches the user through the catch.
            FTPops.testFTP(conf.getPubFTPServer(), conf.getPubFTPUserName(), pw, conf.getPubFTPDir(), conf);
            message("ftpTestPassed.message");
        } catch (Exception ex) {
            show(ex.getMessage());
        }
    }

    /**
     * Uploads the rendered text as the draft's name + ".txt".
     */
    @Action
    public void upload() {
        String draftName = NeUtils.getCurrentDraftName(nroffPane.getText());
        // The FTP settings are checked before the draft name, so with neither the settings message
        // is the one shown.
        if (conf.getPubFTPServer() == null) {
            message("noFtpSettings.message");
            return;
        }
        if (draftName == null) {
            message("noDraftName.message");
            return;
        }
        // Renders first so the uploaded file holds the current source's text.
        render();
        // The local copy is written under the OS data prefix and named after the draft, and that
        // path is what gets uploaded.
        String fileName = ConfigData.getOsDataPrefix() + draftName + ".txt";
        FileOps.saveTxtFile(new File(fileName), textPane.getText());
        try {
            String errors = FTPops.uploadFTP(conf.getPubFTPServer(), conf.getPubFTPUserName(),
                    NeUtils.decryptPW2String(conf.getPubFTPEncPassword()), conf.getPubFTPDir(), fileName);
            // An empty error string means success; the message joins the web prefix, the draft
            // name and ".txt".
            if (errors.length() > 0) {
                show(errors);
            } else {
                message("uploaded.message", conf.getPubFTPhttp() + draftName + ".txt");
            }
        } catch (Exception ex) {
            show(ex.getMessage());
        }
    }

    @Action
    public void obsoleteReferences() {
        // Stores the check state as preference 8, which initComponents reads back as selected when
        // it equals 1.
        conf.setPreference(obsoleteMenuItem.isSelected(), 8);
    }

    @Action
    public void checkForUpdates() {
        File versionFile = new File(conf.getLatestAppVersionFileName());
        if (!download(conf.getLatestAppVersionUrl(), versionFile)) {
            return;
        }
        String latest = FileOps.readTextFile(versionFile).trim();
        // Versions compare as integers from NeUtils.getInt; an equal or lower fetched version
        // counts as up to date.
        if (NeUtils.getInt(latest) <= NeUtils.getInt(conf.getThisVersion())) {
            message("latestVersion.message");
            return;
        }
        String url = conf.getDownloadUrl(latest);
        if (JOptionPane.showConfirmDialog(getFrame(), getResourceMap().getString("newVersion.message",
                NeUtils.getVisibleVersion(latest), url), null, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            try {
                DerefUrl.browse(url);
            } catch (Exception ex) {
                show(ex.getMessage());
            }
        }
    }

    private void message(String key, Object... args) {
        // Looks up the resource string by key, filling its placeholders from the arguments.
        show(getResourceMap().getString(key, args));
    }

    private void show(String text) {
        JOptionPane.showMessageDialog(getFrame(), text);
    }

    /** A file chooser in the folder last opened from. */
    private JFileChooser chooser() {
        // The folder comes from the file openFile writes the last folder into.
        return new JFileChooser(FileOps.readTextFile(conf.getHomeDirFile()).trim());
    }

    private String dateString(LocalDate date) {
        // Gives the month name, the day without a leading zero, a comma and the year.
        return TextEdit.getMonthName(date.getMonthValue()) + " " + date.getDayOfMonth() + ", " + date.getYear();
    }

    private void setNroff(String nroff) {
        nroffPane.setText(nroff);
        // Resets the caret to the top before rendering so the view starts at the beginning.
        nroffPane.setCaretPosition(0);
        render();
    }

    private void openFile(File file) {
        draftFile = file;
        // Carriage returns are removed so the source holds only line feeds.
        setNroff(TextEdit.removeCR(FileOps.readTextFile(file)));
        FileOps.saveTxtFile(conf.getHomeDirFile(), file.getParent());
        List<String> recent = FileOps.readTextLineFile(conf.getRecentFiles());
        // Removing the path first prevents a duplicate: reopening an entry moves it to the top.
        recent.remove(file.getPath());
        recent.add(0, file.getPath());
        StringBuilder b = new StringBuilder();
        // Keeps at most the ten newest paths; older ones drop off the stored list.
        for (int i = 0; i < recent.size() && i < 10; i++) {
            b.append(recent.get(i)).append(Constants.LF);
        }
        FileOps.saveTxtFile(conf.getRecentFiles(), b.toString());
        updateRecentMenu();
    }

    private void updateRecentMenu() {
        // Rebuilt from scratch each time so the menu matches the stored list.
        recentMenu.removeAll();
        for (final String path : FileOps.readTextLineFile(conf.getRecentFiles())) {
            JMenuItem item = new JMenuItem(path);
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // Each item captures its own path and reopens it through openFile, which
                    // reorders the list and rebuilds this menu.
                    openFile(new File(path));
                }
            });
            recentMenu.add(item);
        }
    }

    /**
     * Lists the fonts by family and size; a choice sets the pane's font and stores its index as
     * the preference.
     */
    private void addFontItems(JMenu menu, List<Font> fonts, final JTextPane pane, final int prefIndex) {
        for (int i = 0; i < fonts.size(); i++) {
            final Font font = fonts.get(i);
            // Copied into a final local so each listener keeps its own index rather than the loop
            // variable.
            final int index = i;
            JMenuItem item = new JMenuItem(font.getName() + " " + font.getSize());
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    pane.setFont(font);
                    conf.setPreference(index, prefIndex);
                }
            });
            menu.add(item);
        }
    }

    /**
     * Fetches the address into the file, its folder made first.
     * @return true when fetched; otherwise the log is shown
     */
    private boolean download(String url, File file) {
        StatusLog log = new StatusLog();
        // The target folder is made first so the download can create the file.
        file.getParentFile().mkdirs();
        try {
            DerefUrl.downloadFile(new URL(url), file, log);
        } catch (java.net.MalformedURLException ex) {
            log.addLogEntry("Invalid URL: " + url);
        }
        // Success is judged only by an empty log: any entry opens the log window and reports
        // failure.
        if (log.getStatusLogData().length() > 0) {
            new TextFrame(log.getStatusLogData());
            return false;
        }
        return true;
    }

    private void initComponents() {
        ResourceMap resourceMap = getResourceMap();
        // Menu items come from this map by the names of the @Action methods; quit is not a method
        // here and is resolved through the application context's action map.
        ActionMap actionMap = getContext().getActionMap(EditorView.class, this);

        nroffPane = new JTextPane();
        nroffPane.setName("nroffPane");
        nroffScrollPane = new JScrollPane(nroffPane);
        textPane = new JTextPane();
        textPane.setEditable(false);
        textPane.setName("textPane");
        textScrollPane = new JScrollPane(textPane);
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, nroffScrollPane, textScrollPane);
        // Extra width is shared evenly between the two panes.
        splitPane.setResizeWeight(0.5);
        splitPane.setPreferredSize(new Dimension(1280, 860));
        setComponent(splitPane);

        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = addMenu(menuBar, "fileMenu", resourceMap);
        fileMenu.add(actionMap.get("newDraft"));
        fileMenu.add(actionMap.get("open"));
        // Left empty here; the constructor fills it through updateRecentMenu.
        recentMenu = new JMenu(resourceMap.getString("recentMenu.text"));
        fileMenu.add(recentMenu);
        fileMenu.add(actionMap.get("save"));
        fileMenu.add(actionMap.get("saveAs"));
        fileMenu.add(actionMap.get("saveText"));
        fileMenu.addSeparator();
        fileMenu.add(actionMap.get("ftpSettings"));
        fileMenu.add(actionMap.get("upload"));
        fileMenu.addSeparator();
        fileMenu.add(actionMap.get("quit"));

        JMenu editMenu = addMenu(menuBar, "editMenu", resourceMap);
        editMenu.add(actionMap.get("replaceIllegalChars"));

        JMenu toolsMenu = addMenu(menuBar, "toolsMenu", resourceMap);
        toolsMenu.add(actionMap.get("render"));
        toolsMenu.add(actionMap.get("pageView"));
        toolsMenu.addSeparator();
        toolsMenu.add(actionMap.get("updateToc"));
        toolsMenu.add(actionMap.get("updateReferences"));
        toolsMenu.add(actionMap.get("updateDates"));
        toolsMenu.addSeparator();
        toolsMenu.add(actionMap.get("rfcLookup"));
        toolsMenu.add(actionMap.get("updateCitationLibrary"));
        toolsMenu.add(actionMap.get("publishedDraft"));

        JMenu viewMenu = addMenu(menuBar, "viewMenu", resourceMap);
        JMenu nroffFontMenu = new JMenu(resourceMap.getString("nroffFontMenu.text"));
        addFontItems(nroffFontMenu, neFonts.getNroffFonts(), nroffPane, 1);
        viewMenu.add(nroffFontMenu);
        JMenu textFontMenu = new JMenu(resourceMap.getString("textFontMenu.text"));
        addFontItems(textFontMenu, neFonts.getTextFonts(), textPane, 2);
        viewMenu.add(textFontMenu);
        // The third View item after the two font menus; its state is read from preference 8.
        obsoleteMenuItem = new JCheckBoxMenuItem(actionMap.get("obsoleteReferences"));
        obsoleteMenuItem.setSelected(conf.getPreference(8) == 1);
        viewMenu.add(obsoleteMenuItem);

        JMenu helpMenu = addMenu(menuBar, "helpMenu", resourceMap);
        helpMenu.add(actionMap.get("checkForUpdates"));
        helpMenu.add(actionMap.get("about"));
        setMenuBar(menuBar);
    }

    private JMenu addMenu(JMenuBar menuBar, String name, ResourceMap resourceMap) {
        // The name serves both as the resource key prefix and as the component name used to find
        // the menu.
        JMenu menu = new JMenu(resourceMap.getString(name + ".text"));
        menu.setName(name);
        menuBar.add(menu);
        return menu;
    }

    /**
     * Package-private so code in the same package can read and drive the panes and the recent
     * menu.
     */
    JTextPane nroffPane;
    JTextPane textPane;
    private JScrollPane nroffScrollPane;
    private JScrollPane textScrollPane;
    private JSplitPane splitPane;
    JMenu recentMenu;
    private JCheckBoxMenuItem obsoleteMenuItem;
}
