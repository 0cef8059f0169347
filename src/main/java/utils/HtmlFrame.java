/*
 * A window that shows HTML text in a scrolling text pane. The constructor builds and shows it, and
 * two methods replace the content with fixed local HTML files.
 */
package utils;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import org.jdesktop.layout.GroupLayout;

public class HtmlFrame extends javax.swing.JFrame {

    public HtmlFrame(String htmlText, String frameTitle) {
        super(frameTitle);
        initComponents();
        // initComponents set EXIT_ON_CLOSE, so this call must come after it; closing this frame
        // then disposes only the frame and does not end the program.
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.setVisible(true);
        // The content type has to be set before setText so the string is parsed as HTML and not
        // shown as plain text.
        jTextPaneHtml.setContentType("text/html");
        jTextPaneHtml.setText(htmlText);
    }

    /**
     * Reads a fixed local file through FileOps and shows it as HTML, using the content type set in
     * the constructor.
     */
    public void setDemoText() {
        File f1 = new File(
                "/Users/devuser/Documents/Projects/NroffEdit/rfcdiff.html");
        jTextPaneHtml.setText(FileOps.readTextFile(f1));
    }

    public void setArcText() {
        File f1 = new File(
                "/Users/devuser/Documents/Projects/NroffEdit/rfcdiff_sbs.html");
        jTextPaneHtml.setText(FileOps.readTextFile(f1));
    }

    
    private void initComponents() {
        jScrollPane1 = new JScrollPane();

        jTextPaneHtml = new JTextPane();

        setDefaultCloseOperation(EXIT_ON_CLOSE);

        setName("Form");

        jScrollPane1.setName("jScrollPane1");

        jTextPaneHtml.setName("jTextPaneHtml");
        jScrollPane1.setViewportView(jTextPaneHtml);

        // The scroll pane fills the content pane in both directions, starting at 400 by 300 and
        // growing without limit; pack then sizes the frame to fit.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
        );

        pack();
    }

    private JScrollPane jScrollPane1;

    private JTextPane jTextPaneHtml;

}
