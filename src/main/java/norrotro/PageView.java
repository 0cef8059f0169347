/*
 * Shows the text of a source text pane as a read-only spread of two pages, split into pages at
 * lines that begin with a form feed. The constructor builds textPages along with firstLine and
 * lastLine, the inclusive source line range of each page, and then shows pages 0 and 1. The
 * slider, the keyUp and keyDown actions and the mouse-wheel handlers all move focusPage, the index
 * of the left page, and re-render both panes through updateColors. Window size and position are
 * read from ConfigData preference slots 3 to 6 and written back to them.
 */
package norrotro;

import java.awt.Font;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JTextPane;
import javax.swing.border.Border;

import org.jdesktop.application.Action;

import utils.ConfigData;
import utils.LinkedScroll;
import utils.NeUtils;

public class PageView extends javax.swing.JFrame {

    /**
     * textLines holds the source text, one line per entry; textPages holds the display text of
     * each page.
     */
    List<String> textLines, textPages;
    /**
     * For each page, firstLine and lastLine hold the inclusive indexes into textLines that the
     * page covers, which updateColors passes on when styling each pane.
     */
    List<Integer> firstLine, lastLine;
    String inpText;
    /**
     * Index of the page in the left pane; the right pane shows focusPage + 1, so paging keeps it
     * between 0 and textPages.size() - 2.
     */
    int focusPage = 0;
    ColorPaneText txtColor;
    private JTextPane nroffPane;
    private ConfigData conf;
    private Font textFont;
    
    /**
     * cTextPane supplies the text and, together with nroffPane and ls, the ColorPaneText used for
     * styling; window geometry is restored only after initComponents, whose pack() would otherwise
     * set the size.
     */
    public PageView(JTextPane cTextPane, JTextPane nroffPane, Font textFont, ConfigData confDat, LinkedScroll ls) {
        super("NroffEdit Page View");
        
        initComponents();
        // Adds 9 pixels of left padding and 2 of right padding inside each text pane.
        Border border = BorderFactory.createEmptyBorder(0, 9, 0, 2);
        jTextPaneLeft.setBorder(border);
        jTextPaneRight.setBorder(border);
        
        
        conf = confDat;
        this.textFont = textFont;
        
        // Preferences are reloaded before they are read, so the window opens at the width, height,
        // x and y last saved by the resize and move listeners.
        conf.reloadPreferences();
        setSize(conf.getPreference(3), conf.getPreference(4));
        setLocation(conf.getPreference(5), conf.getPreference(6));
       // Places the divider at about half the split pane's width less 9 pixels, so the two panes
       // come out roughly equal; the resize handler repeats this each time the split pane changes
       // size.
       int width = jSplitPane1.getWidth(); 
        jSplitPane1.setDividerLocation((width - 9)/2);
        
        jTextPaneLeft.setFont(textFont);
        jTextPaneRight.setFont(textFont);
        
        // The text is taken once as a String, so later edits in cTextPane do not change this view.
        inpText = cTextPane.getText();
        textLines = NeUtils.toStringList(inpText);
        textPages = new LinkedList<>();
        firstLine = new LinkedList<>();
        lastLine = new LinkedList<>();
        
        this.nroffPane = nroffPane;
        txtColor = new ColorPaneText(cTextPane, nroffPane, ls);
        
        // Both panes get their styles before updateColors styles any page text.
        txtColor.initStyles(jTextPaneLeft);
        txtColor.initStyles(jTextPaneRight);
        txtColor.setPageColorContext();
        
        // Load pages and determine first/last line
        
        StringBuilder pageBuilder = new StringBuilder();
        
        firstLine.add(0);

        // Split pages at form feed characters
        
        for (int i = 0; i < textLines.size(); i++) {
            // Empty lines are kept as bare newlines so that line positions stay aligned with
            // textLines.
            if (textLines.get(i).length() > 0) {
                if (textLines.get(i).charAt(0) == '\f') {
                    //Finish this page
                    textPages.add(pageBuilder.toString());
                    lastLine.add(i - 1);
                    //Start next page
                    pageBuilder = new StringBuilder();
                    pageBuilder.append(" ").append('\n');
                    firstLine.add(i);
                }
                else {
                    pageBuilder.append(textLines.get(i)).append('\n');
                }
            }
            else pageBuilder.append('\n');
        }
        // Text after the last form feed becomes a page only if it holds more than whitespace, so a
        // trailing form feed followed by blank lines adds no final page.
        if (pageBuilder.toString().trim().length() > 0) {
            textPages.add(pageBuilder.toString());
            lastLine.add(textLines.size()-1);
        }
        
        // Pads the list to at least two pages so that both panes, and updateColors(0), which reads
        // entries 0 and 1, have a page; each padded page is empty and gets the line range 0 to 1.
        while (textPages.size() < 2) {
            textPages.add("");
            firstLine.add(0);
            lastLine.add(1);
        }
       
        jTextPaneLeft.setText(textPages.get(0));
        jTextPaneLeft.setCaretPosition(0);
        jTextPaneRight.setText(textPages.get(1));
        jTextPaneRight.setCaretPosition(0);
        
        updateColors(0);
        
        // Major tick spacing scales with length: 1 below 20 pages, 5 below 50, otherwise 10.
        int sMTic = 10;
        if (textPages.size() < 50) sMTic = 5;
        if (textPages.size() < 20) sMTic = 1;
        
        // The slider value is the index of the left page, so its maximum is the last index that
        // still leaves a right page; with 5 pages it runs from 0 to 3.
        if (textPages.size() > 1)
            jSlider1.setMaximum(textPages.size()-2);
        else jSlider1.setMaximum(0);
        
        jSlider1.setMajorTickSpacing(sMTic);
        jSlider1.setFocusCycleRoot(true);
        
        
    }

     // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
     private void initComponents() {

         jPanel1 = new javax.swing.JPanel();
         jSlider1 = new javax.swing.JSlider();
         jSplitPane1 = new javax.swing.JSplitPane();
         jScrollPane1 = new javax.swing.JScrollPane();
         jTextPaneLeft = new javax.swing.JTextPane();
         jScrollPane2 = new javax.swing.JScrollPane();
         jTextPaneRight = new javax.swing.JTextPane();
         jMenuBar1 = new javax.swing.JMenuBar();
         jMenu1 = new javax.swing.JMenu();
         jMenuItem1 = new javax.swing.JMenuItem();
         jMenuItem2 = new javax.swing.JMenuItem();
         jSeparator1 = new javax.swing.JSeparator();
         jMenuItem4 = new javax.swing.JMenuItem();

         // Closing the window from its title bar disposes this frame only, as the endFrame menu
         // action does.
         setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
         // Background colour and menu texts come from the application framework's resource map for
         // PageView.
         org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(norrotro.NroffEditApp.class).getContext().getResourceMap(PageView.class);
         setBackground(resourceMap.getColor("Form.background")); // NOI18N
         setName("Form"); // NOI18N
         // The move and resize listeners save the window geometry to preferences on every change.
         addComponentListener(new java.awt.event.ComponentAdapter() {
             public void componentResized(java.awt.event.ComponentEvent evt) {
                 formComponentResized(evt);
             }
             public void componentMoved(java.awt.event.ComponentEvent evt) {
                 formComponentMoved(evt);
             }
         });

         jPanel1.setBorder(new javax.swing.border.MatteBorder(null));
         jPanel1.setFocusable(false);
         jPanel1.setName("jPanel1"); // NOI18N

         // These are defaults only; the constructor replaces the maximum and the major spacing
         // once the page count is known, and snapping with a minor spacing of 1 keeps the value on
         // whole page indexes.
         jSlider1.setMajorTickSpacing(5);
         jSlider1.setMaximum(99);
         jSlider1.setMinorTickSpacing(1);
         jSlider1.setPaintTicks(true);
         jSlider1.setSnapToTicks(true);
         jSlider1.setValue(0);
         jSlider1.setName("jSlider1"); // NOI18N
         // The wheel over the slider turns pages the same way as the wheel over either pane.
         jSlider1.addMouseWheelListener(new java.awt.event.MouseWheelListener() {
             public void mouseWheelMoved(java.awt.event.MouseWheelEvent evt) {
                 jSlider1MouseWheelMoved(evt);
             }
         });
         // Any value change, whether from dragging or from setValue in pageUp or pageDown, runs
         // slideAdjust.
         jSlider1.addChangeListener(new javax.swing.event.ChangeListener() {
             public void stateChanged(javax.swing.event.ChangeEvent evt) {
                 jSlider1StateChanged(evt);
             }
         });

         jSplitPane1.setDividerLocation(605);
         jSplitPane1.setName("jSplitPane1"); // NOI18N
         jSplitPane1.addComponentListener(new java.awt.event.ComponentAdapter() {
             public void componentResized(java.awt.event.ComponentEvent evt) {
                 jSplitPane1ComponentResized(evt);
             }
         });

         jScrollPane1.setName("jScrollPane1"); // NOI18N

         // The panes are read-only, and the wheel over either one turns pages.
         jTextPaneLeft.setEditable(false);
         jTextPaneLeft.setName("jTextPaneLeft"); // NOI18N
         jTextPaneLeft.addMouseWheelListener(new java.awt.event.MouseWheelListener() {
             public void mouseWheelMoved(java.awt.event.MouseWheelEvent evt) {
                 jTextPaneLeftMouseWheelMoved(evt);
             }
         });
         jScrollPane1.setViewportView(jTextPaneLeft);

         jSplitPane1.setLeftComponent(jScrollPane1);

         jScrollPane2.setName("jScrollPane2"); // NOI18N

         jTextPaneRight.setEditable(false);
         jTextPaneRight.setName("jTextPaneRight"); // NOI18N
         jTextPaneRight.addMouseWheelListener(new java.awt.event.MouseWheelListener() {
             public void mouseWheelMoved(java.awt.event.MouseWheelEvent evt) {
                 jTextPaneRightMouseWheelMoved(evt);
             }
         });
         jScrollPane2.setViewportView(jTextPaneRight);

         jSplitPane1.setRightComponent(jScrollPane2);

         // The split pane fills the panel; the slider sits below it with 20-pixel and 6-pixel side
         // gaps and a fixed height of 27 pixels.
         org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
         jPanel1.setLayout(jPanel1Layout);
         jPanel1Layout.setHorizontalGroup(
             jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
             .add(jSplitPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 1264, Short.MAX_VALUE)
             .add(jPanel1Layout.createSequentialGroup()
                 .add(20, 20, 20)
                 .add(jSlider1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 1238, Short.MAX_VALUE)
                 .add(6, 6, 6))
         );
         jPanel1Layout.setVerticalGroup(
             jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
             .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                 .add(jSplitPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 849, Short.MAX_VALUE)
                 .add(18, 18, 18)
                 .add(jSlider1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 27, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                 .addContainerGap())
         );

         jMenuBar1.setName("jMenuBar1"); // NOI18N

         ActionMap actionMap = org.jdesktop.application.Application.getInstance(norrotro.NroffEditApp.class).getContext().getActionMap(PageView.class, this);
         jMenu1.setAction(actionMap.get("pageUp")); // NOI18N
         jMenu1.setText(resourceMap.getString("jMenu1.text")); // NOI18N
         jMenu1.setFocusCycleRoot(true);
         jMenu1.setName("jMenu1"); // NOI18N

         // keyUp, keyDown and endFrame are looked up by name in the framework's action map for
         // this instance, which holds its @Action methods, so each key must match its method name.
         jMenuItem1.setAction(actionMap.get("keyUp")); // NOI18N
         jMenuItem1.setText(resourceMap.getString("jMenuItem1.text")); // NOI18N
         jMenuItem1.setName("jMenuItem1"); // NOI18N
         jMenu1.add(jMenuItem1);

         jMenuItem2.setAction(actionMap.get("keyDown")); // NOI18N
         jMenuItem2.setText(resourceMap.getString("jMenuItem2.text")); // NOI18N
         jMenuItem2.setName("jMenuItem2"); // NOI18N
         jMenu1.add(jMenuItem2);

         jSeparator1.setName("jSeparator1"); // NOI18N
         jMenu1.add(jSeparator1);

         jMenuItem4.setAction(actionMap.get("endFrame")); // NOI18N
         jMenuItem4.setText(resourceMap.getString("jMenuItem4.text")); // NOI18N
         jMenuItem4.setName("jMenuItem4"); // NOI18N
         jMenu1.add(jMenuItem4);

         jMenuBar1.add(jMenu1);

         setJMenuBar(jMenuBar1);

         org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
         getContentPane().setLayout(layout);
         layout.setHorizontalGroup(
             layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
             .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
         );
         layout.setVerticalGroup(
             layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
             .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
         );

         // pack sizes the frame to its preferred sizes; the constructor then overrides the size
         // and location from preferences.
         pack();
     }// </editor-fold>//GEN-END:initComponents

    private void jSlider1StateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jSlider1StateChanged
        slideAdjust();
    }//GEN-LAST:event_jSlider1StateChanged

    private void jSplitPane1ComponentResized(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_jSplitPane1ComponentResized
        // For example, a width of 1209 puts the divider at 600.
        int width = jSplitPane1.getWidth();
        jSplitPane1.setDividerLocation((width - 9)/2);
    }//GEN-LAST:event_jSplitPane1ComponentResized

    private void jTextPaneLeftMouseWheelMoved(java.awt.event.MouseWheelEvent evt) {//GEN-FIRST:event_jTextPaneLeftMouseWheelMoved
        // getWheelRotation counts notches and is positive when the wheel turns toward the user;
        // each notch turns one page, and a rotation of zero does nothing.
        int rotation = evt.getWheelRotation();
        int steps = Math.abs(rotation);
        
        if (rotation > 0) pageDown(steps);
        if (rotation < 0) pageUp(steps);
   
    }//GEN-LAST:event_jTextPaneLeftMouseWheelMoved

    private void jTextPaneRightMouseWheelMoved(java.awt.event.MouseWheelEvent evt) {//GEN-FIRST:event_jTextPaneRightMouseWheelMoved
       // Same paging rule as the left pane, so the wheel behaves alike over both pages.
       int rotation = evt.getWheelRotation();
       int steps = Math.abs(rotation);
        
        if (rotation > 0) pageDown(steps);
        if (rotation < 0) pageUp(steps);
   
    }//GEN-LAST:event_jTextPaneRightMouseWheelMoved

    private void jSlider1MouseWheelMoved(java.awt.event.MouseWheelEvent evt) {//GEN-FIRST:event_jSlider1MouseWheelMoved
        // Same notch-to-page rule as over the panes.
        int rotation = evt.getWheelRotation();
        int steps = Math.abs(rotation);
        if (rotation > 0) pageDown(steps);
        if (rotation < 0) pageUp(steps);
    }//GEN-LAST:event_jSlider1MouseWheelMoved

    private void formComponentMoved(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentMoved
        // setPreference takes the value first and the slot second; the constructor reads slots 5
        // and 6 back as x and y.
        conf.setPreference(getX(), 5);
        conf.setPreference(getY(), 6);
        
    }//GEN-LAST:event_formComponentMoved

    private void formComponentResized(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentResized
        // The constructor reads slots 3 and 4 back as width and height.
        conf.setPreference(getWidth(), 3);
        conf.setPreference(getHeight(), 4);
    }//GEN-LAST:event_formComponentResized
     
    /**
     * Closes only this window, the same as closing it from the title bar.
     */
    @Action
    public void endFrame() {
        dispose();
    }
    
    @Action
    public void slideAdjust() {
        // The slider value is taken as the index of the left page.
        int pos = jSlider1.getValue();
        if (pos == textPages.size()) pos--;
        
        // focusPage follows the slider so that later wheel or key paging continues from the page
        // chosen by dragging.
        focusPage = pos;
        
        jTextPaneLeft.setText(textPages.get(pos));
        jTextPaneLeft.setCaretPosition(0);
        if (pos < textPages.size()) {
            jTextPaneRight.setText(textPages.get(pos+1));
            jTextPaneRight.setCaretPosition(0); 
        }
        updateColors(pos);
    }
    
    /**
     * Moves back one whole spread of two pages.
     */
    @Action
    public void keyUp() {
        pageUp(2);
    }
    
    /**
     * Moves focusPage back by steps, clamped at 0, then redraws both panes and moves the slider;
     * when the value differs, setValue fires the change listener, which runs slideAdjust and
     * redraws the same spread. For example, focusPage 1 with 2 steps gives -1, clamped to 0.
     */
    public void pageUp(int steps) {
        focusPage -= steps;
        if (focusPage<0) focusPage = 0;
        
        jTextPaneLeft.setText(textPages.get(focusPage));
        jTextPaneLeft.setCaretPosition(0);
        jTextPaneRight.setText(textPages.get(focusPage + 1));
        jTextPaneRight.setCaretPosition(0);
        jSlider1.setValue(focusPage); 
        updateColors(focusPage);
                
    }
    
    @Action
    public void keyDown() {
        // Moves forward one whole spread of two pages.
        pageDown(2);
    }
    
    /**
     * Moves focusPage forward by steps, clamped to textPages.size() - 2 so that the right pane
     * holds the last page; with 5 pages, focusPage 2 and 2 steps give 4, clamped to 3, which shows
     * pages 3 and 4.
     */
    public void pageDown(int steps) {
        
        focusPage += steps;
        if (focusPage > textPages.size()-2) focusPage = textPages.size()-2;
        
        jTextPaneLeft.setText(textPages.get(focusPage));
        jTextPaneLeft.setCaretPosition(0);
        jTextPaneRight.setText(textPages.get(focusPage + 1));
        jTextPaneRight.setCaretPosition(0);
        jSlider1.setValue(focusPage); 
        
        updateColors(focusPage);
        
    }
    
    /**
     * Styles the left pane with the line range of page and the right pane with that of page + 1,
     * passing all of textLines so each pane's lines can be matched to source lines; page + 1 must
     * be a valid index into firstLine and lastLine.
     */
    public void updateColors(int page) {
        txtColor.setPagePaneStyles(jTextPaneLeft, firstLine.get(page), lastLine.get(page), textLines);
        txtColor.setPagePaneStyles(jTextPaneRight, firstLine.get(page+1), lastLine.get(page + 1), textLines);

    }

    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JMenuItem jMenuItem1;
    private javax.swing.JMenuItem jMenuItem2;
    private javax.swing.JMenuItem jMenuItem4;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSlider jSlider1;
    private javax.swing.JSplitPane jSplitPane1;
    private javax.swing.JTextPane jTextPaneLeft;
    private javax.swing.JTextPane jTextPaneRight;
    // End of variables declaration//GEN-END:variables

    
}
