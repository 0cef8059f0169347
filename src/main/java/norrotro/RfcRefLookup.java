/*
 * Opens a small window, kept above other windows, that looks up an RFC citation, and the RFCs that
 * make it obsolete, as the user types. On each key release the search text is normalised and the
 * matching entries of the ExternalData maps rfcRefMap and rfcObsoleteMap are shown, and an area is
 * cleared when its map has no match. When the library is not initialised, the search field is
 * disabled and a message is shown in its place.
 */
package norrotro;

import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import utils.NeUtils;

public class RfcRefLookup extends javax.swing.JFrame {

    /**
     * Source of both lookup maps; each lookup reads the maps through this reference.
     */
    private ExternalData rfcLib;
    
    public RfcRefLookup(ExternalData extData) {
        super("RFC Lookup");
        // initComponents sets EXIT_ON_CLOSE, and the next line must come after it so that closing
        // this lookup window disposes only the window instead of ending the application.
        initComponents();
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setLocation(200, 250);
        // Shown at a fixed position of 200, 250 and kept above other windows.
        setVisible(true);
        setAlwaysOnTop(true);

        rfcLib = extData;
        
        // With the search field disabled, no key releases reach rfcLookup, and the info area keeps
        // the message.
        if (!extData.isRefLibInitialized()){
            jTextFieldSearchKey.setEnabled(false);
            jTextAreaRfcInfo.setText("RFC citation library not present. Update library and try again");
        }
        
        
        
    }
    
    /**
     * Trims the input and normalises it with NeUtils.normalizeRfcKey before the lookup. Each area
     * is set on its own, and a missing key empties it, so results from an earlier keystroke never
     * stay behind.
     */
    public void rfcLookup() {
        String searchKey = NeUtils.normalizeRfcKey(jTextFieldSearchKey.getText().trim());
        if (rfcLib.rfcRefMap.containsKey(searchKey)){
            jTextAreaRfcInfo.setText(rfcLib.rfcRefMap.get(searchKey));
        }
            else {
            jTextAreaRfcInfo.setText("");
        }
        
        if (rfcLib.rfcObsoleteMap.containsKey(searchKey)){
            jTextAreaObsoleteInfo.setText(rfcLib.rfcObsoleteMap.get(searchKey));
        }
        else{
            jTextAreaObsoleteInfo.setText("");
        }
        
    }
    
    
    
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        jTextAreaRfcInfo = new JTextArea();
        jScrollPane2 = new JScrollPane();
        jTextAreaObsoleteInfo = new JTextArea();
        jLabel1 = new JLabel();
        jTextFieldSearchKey = new JTextField();

        // This default is replaced in the constructor right after initComponents returns.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        jTextAreaRfcInfo.setColumns(20);
        // The info area wraps at word boundaries; the obsolete area does not wrap.
        jTextAreaRfcInfo.setFont(new Font("Arial", Font.PLAIN, 13));
        jTextAreaRfcInfo.setLineWrap(true);
        jTextAreaRfcInfo.setRows(5);
        jTextAreaRfcInfo.setWrapStyleWord(true);
        jTextAreaRfcInfo.setBorder(BorderFactory.createTitledBorder("RFC Information"));
        jScrollPane1.setViewportView(jTextAreaRfcInfo);

        jTextAreaObsoleteInfo.setColumns(20);
        jTextAreaObsoleteInfo.setRows(2);
        jTextAreaObsoleteInfo.setBorder(BorderFactory.createTitledBorder("Obsoleteted by:"));
        jScrollPane2.setViewportView(jTextAreaObsoleteInfo);

        jLabel1.setText("RFC number or name (E.g \"0001\" or \"RFC0001\")");

        // Every key release, including arrow and modifier keys, runs the lookup again.
        jTextFieldSearchKey.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                jTextFieldSearchKeyKeyReleased(evt);
            }
        });

        // Stacks the label, the 162-pixel search field, the info area, which grows with the
        // window, and the obsolete area, which keeps its preferred height.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, jScrollPane1, GroupLayout.DEFAULT_SIZE, 390, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, jLabel1)
                    .add(GroupLayout.LEADING, jTextFieldSearchKey, GroupLayout.PREFERRED_SIZE, 162, GroupLayout.PREFERRED_SIZE)
                    .add(jScrollPane2, GroupLayout.DEFAULT_SIZE, 390, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel1)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jTextFieldSearchKey, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 177, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jScrollPane2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jTextFieldSearchKeyKeyReleased(KeyEvent evt) {//GEN-FIRST:event_jTextFieldSearchKeyKeyReleased
        rfcLookup();
    }//GEN-LAST:event_jTextFieldSearchKeyKeyReleased
        
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel jLabel1;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JTextArea jTextAreaObsoleteInfo;
    private JTextArea jTextAreaRfcInfo;
    private JTextField jTextFieldSearchKey;
    // End of variables declaration//GEN-END:variables
    
}
