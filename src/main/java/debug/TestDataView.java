/*
 * Shows a block of text in a line-wrapped, scrollable text area inside its own frame. The
 * constructor builds the components, fills the area and puts the caret at the start. Components
 * are created and laid out in initComponents, which has to run before the text area is used. The
 * font is looked up through the application's resource map, so the frame only works while
 * NroffEditApp is the running Application.
 */
package debug;

import norrotro.NroffEditApp;

import org.jdesktop.layout.GroupLayout;

public class TestDataView extends javax.swing.JFrame {
    
    /** Creates new form TestDataView */
    public TestDataView(String inpText) {
        // Has to come first, because jTestText is created inside initComponents and would still be
        // null before it.
        initComponents();
        jTestText.setText(inpText);
        // setText leaves the caret at the end, so moving it back to 0 makes the view open at the
        // first line.
        jTestText.setCaretPosition(0);
    }
    
  
    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        jTestText = new javax.swing.JTextArea();

        // Closing this window ends the whole JVM, not just the frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setName("Form");
        jScrollPane1.setName("jScrollPane1");
        
        // NroffEditApp must be the running Application instance. The font comes from this class's
        // resource map under "jTestText.font".
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(NroffEditApp.class).getContext().getResourceMap(TestDataView.class);
        jTestText.setColumns(20);
        jTestText.setFont(resourceMap.getFont("jTestText.font")); // NOI18N
        jTestText.setLineWrap(true);
        jTestText.setRows(5);
        jTestText.setName("jTestText"); // NOI18N
        jScrollPane1.setViewportView(jTestText);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The scroll pane starts at 1357 by 764 and may stretch up to Short.MAX_VALUE, so it grows
        // with the window, with container gaps on each side.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 1357, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 764, Short.MAX_VALUE)
                .addContainerGap())
        );
     
        // Sizes the frame from the preferred sizes set by the layout.
        pack();
    }
  
    // Variables declaration - do not modify
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea jTestText;
    // End of variables declaration
}
