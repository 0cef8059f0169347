/*
 * Builds fixed lists of plain fonts in sizes 11 to 17. nroffFonts holds seven sizes for each of
 * four families, 28 in all, grouped family by family. textFonts holds the same sizes of one
 * monospaced family chosen with OSValidator.isMac.
 */
package utils;

import java.awt.Font;
import java.util.LinkedList;
import java.util.List;

/**
 * Fixed set of fonts offered for the nroff and text panes
 */
public class NeFonts {
    private List<Font> nroffFonts = new LinkedList<Font>();
    private List<Font> textFonts;
    private List<String> fontTypes = new LinkedList<String>();
    private String textFontType;

    public NeFonts() {
        textFonts = new LinkedList<Font>();
        initFontData();
    }

    private void initFontData(){
        fontTypes.add("Arial");
        // The second family, which is also the text family, is Courier on Mac and Courier New
        // otherwise.
        if(OSValidator.isMac()) {
            fontTypes.add("Courier");            
            textFontType = "Courier";
        } else {
            fontTypes.add("Courier New");
            textFontType = "Courier New";
        }
        fontTypes.add("Lucida Grande");
        fontTypes.add("Times New Roman");
        // In this family-major order the font for family f and size s sits at index f*7 + (s -
        // 11); for example, Lucida Grande size 13 is at 2*7 + 2 = 16.
        for(String fontType: fontTypes) {
            for (int i = 11; i < 18; i++) {
                nroffFonts.add(new Font(fontType, Font.PLAIN, i));
            }
        }
        for (int i = 11; i < 18; i++) {
            textFonts
                    .add(new Font(textFontType, Font.PLAIN, i));
        }
    }

    /**
     * @return the nroffFonts
     */
    public List<Font> getNroffFonts() {
        return nroffFonts;
    }

    /**
     * @return the textFonts
     */
    public List<Font> getTextFonts() {
        return textFonts;
    }

    public String getTextFontType() {
        return textFontType;
}

}
