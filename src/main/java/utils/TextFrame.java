/*
 * A scrollable, word-wrapping text window titled "Status Info". Every constructor runs the same
 * sequence: build the components, set dispose-on-close, show the frame, then fill the text area.
 * The list and array constructors join their elements, adding LF after each. setText replaces the
 * area's whole content.
 */
package utils;

import java.awt.Font;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jdesktop.layout.GroupLayout;

/**
 * A Frame that contains a scrollable TextArea
 */
public class TextFrame extends JFrame {

    /**
     * Line separator taken from Constants; one is added after each joined element.
     */
    private String LF = Constants.LF;

    /**
     * initComponents must run before setText because it creates jTextArea1; calling setText
     * earlier would throw NullPointerException.
     */
    public TextFrame(StringBuffer b) {
        super("Status Info");
        initComponents();
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setVisible(true);
        setText(b.toString());
    }

    public TextFrame(StringBuilder b) {
        super("Status Info");
        initComponents();
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setVisible(true);
        setText(b.toString());
    }

    public TextFrame(String displayText) {
        super("Status Info");
        initComponents();
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setVisible(true);
        setText(displayText);
    }

    public TextFrame(List<String> displayText) {
        super("Status Info");
        initComponents();
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setVisible(true);
        StringBuilder b = new StringBuilder();
        for (String str : displayText) {
            b.append(str).append(LF);
        }
        setText(b.toString());
    }

    public TextFrame(String[] displayText) {
        super("Status Info");
        initComponents();
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setVisible(true);
        StringBuilder b = new StringBuilder();
        for (String str : displayText) {
            b.append(str).append(LF);
        }
        setText(b.toString());
    }

    private void setText(String displayText) {
        jTextArea1.setText(displayText);
    }

    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        jTextArea1 = new JTextArea();

        // The constructors replace this with DISPOSE_ON_CLOSE after initComponents returns, so
        // closing one frame only disposes that frame.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        jTextArea1.setColumns(20);
        jTextArea1.setFont(new Font("Courier", Font.PLAIN, 13));
        jTextArea1.setLineWrap(true);
        jTextArea1.setRows(5);
        jTextArea1.setWrapStyleWord(true);
        jScrollPane1.setViewportView(jTextArea1);

        // The scroll pane fills the content pane at a preferred 797 by 655 pixels and can grow to
        // Short.MAX_VALUE; pack then sizes the frame to that preference.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 797, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 655, Short.MAX_VALUE));

        pack();
    }
    // Variables declaration - do not modify
    private JScrollPane jScrollPane1;
    private JTextArea jTextArea1;
    // End of variables declaration
} // end class TextFrame
