/*
 * Keeps a plain-text view scrolled in step with an nroff source view. Callers register
 * checkpoints, each a match string with its nroff line that is later paired with its text line,
 * then call initalize with the line counts of both documents. getTextScrollPos maps the nroff
 * scrollbar's value to a text scrollbar value by interpolating between the nearest paired
 * checkpoints around the middle of the visible nroff page. clearScrollData empties the lists and
 * clears the initialized flag so the cycle can start again.
 */
package utils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * Link-scrolls two JScrollPane
 */
public class LinkedScroll {
    /**
     * checkpoints, nroffLines and textLines are parallel lists that share one index per
     * checkpoint; indexMap leads from a match string to that index.
     */
    List<String> checkpoints;
    JScrollBar nroffScroll;
    JScrollBar textScroll;
    List<Integer> nroffLines;
    List<Integer> textLines;
    Map<String, Integer> indexMap;
    int nroffSize = 0;
    int textSize = 0;
    private boolean initialized;
    JTextPane nroffPane;

    public LinkedScroll(JScrollPane jscrNroff, JScrollPane jscTxt, JTextPane nroffPane) {
        nroffScroll =jscrNroff.getVerticalScrollBar();
        textScroll = jscTxt.getVerticalScrollBar();
        this.nroffPane = nroffPane;
        clearScrollData();
    }

    public void clearScrollData() {
        checkpoints = new LinkedList<String>();
        nroffLines = new LinkedList<Integer>();
        textLines = new LinkedList<Integer>();
        indexMap = new HashMap<String, Integer>();
        nroffSize = 0;
        textSize = 0;
        initialized = false;
    }

    /**
     * Checkpoints must be added in rising nroffLine order, because getTextScrollPos stops at the
     * first one past the view. The text line starts as -1, meaning unmatched. A repeated
     * matchString points indexMap at the new entry, so the older entry keeps -1 and is skipped.
     */
    public void addNroffScrollPoint(String matchString, int nroffLine) {
        checkpoints.add(matchString);
        nroffLines.add(Integer.valueOf(nroffLine));
        textLines.add(Integer.valueOf(-1));
        indexMap.put(matchString, checkpoints.size() - 1);
    }

    /**
     * Strings never added as nroff points are ignored, and for a repeated string only its latest
     * entry is set.
     */
    public void pushTextScrollPoint(String matchsString, int txtLine) {
        if(indexMap.containsKey(matchsString)) {
            textLines.set(indexMap.get(matchsString), txtLine);
        }
    }

    public int getTextScrollPos() {
        int nroffScrollMax = nroffScroll.getMaximum();
        int nroffScrollVis = nroffScroll.getVisibleAmount();
        int textScrollMax = textScroll.getMaximum();
        int textScrollVis = textScroll.getVisibleAmount();
        int currentNroffScrollPos = nroffScroll.getValue();

        int nsLen = nroffScrollMax - nroffScrollVis;
        int txLen = textScrollMax - textScrollVis;

        // The visible fraction of the bar times the line count estimates how many lines one page
        // shows.
        float ratio = (float) nroffScrollVis / nroffScrollMax;
        int nroffPageLen = (int) (nroffSize * ratio);
        int midNroffPage = nroffPageLen / 2;

        ratio = (float) textScrollVis / textScrollMax;
        int textPageLen = (int) (textSize * ratio);
        int midTxtPage = textPageLen / 2;

        ratio =(float)currentNroffScrollPos / nsLen;
        // Adding half a page targets the middle of the visible nroff text instead of its top.
        int scrollLine = (int) (ratio * nroffSize) + midNroffPage;
        if(scrollLine < 0) scrollLine = 0;

        // Find the nearest matched checkpoints around the visible nroff line
        int lowNroffCheckLine = 0;
        // Where no paired checkpoint lies on a side, the document start or end serves as the
        // bound, so with no pairs at all the mapping is purely proportional.
        int highNroffCheckLine = nroffSize;
        int lowTxtLine = 0;
        int highTxtLine = textSize;
        for(int i = 0; i < checkpoints.size(); i++) {
            int txtPos = textLines.get(i);
            // Unmatched checkpoints, with text line -1, are skipped.
            if(txtPos != -1) {
            int nroffPos = nroffLines.get(i);
            // A checkpoint exactly on scrollLine passes neither test, and the loop moves on to the
            // next one.
            if(scrollLine > nroffPos) {
                lowNroffCheckLine = nroffPos;
                lowTxtLine = txtPos;
            }
            if(scrollLine < nroffPos) {
                highNroffCheckLine = nroffPos;
                highTxtLine = txtPos;
                break;
            }
            }
        }
        int nroffOffset = scrollLine - lowNroffCheckLine;
        ratio = (float) nroffOffset
                / (highNroffCheckLine - lowNroffCheckLine);
        int txtOffset = (int) (ratio * (highTxtLine - lowTxtLine));
        // Subtracting half a text page puts the mapped line in the middle of the text view; a
        // negative result is clamped to 0 below.
        int txtScrollLine = lowTxtLine + txtOffset - midTxtPage;

        if(txtScrollLine < 0) txtScrollLine = 0;
        float txtScrollRatio = (float) txtScrollLine / textSize;
        int txtScrollPos = (int) ((float) txLen * txtScrollRatio);
        return txtScrollPos;
    }

    /**
     * Returns the scroll value for the text line of checkpoint 20, scaled over the bar's full
     * minimum-to-maximum range, or 0 when there are 20 or fewer checkpoints.
     */
    private int testAlgorithm() {
    int nroffScrollMax = nroffScroll.getMaximum();
    int nroffScrollMin = nroffScroll.getMinimum();
    int textScrollMax = textScroll.getMaximum();
    int textScrollMin = textScroll.getMinimum();
    int currentNroffScrollPos = nroffScroll.getValue();
    if(textLines.size() > 20) {
    int textRow = textLines.get(20);
    String mStr = checkpoints.get(20);
    float txtScrollRatio = (float) textRow / textSize;
        int txtScrollPos = (int) ((float) (textScrollMax - textScrollMin)
                * txtScrollRatio);
    return txtScrollPos;
    }
    return 0;
    }

    /**
     * The sizes are the line counts used by getTextScrollPos. clearScrollData zeroes them and
     * clears the flag, so this is called again after each reset.
     */
    public void initalize(int nroffSize, int textSize) {
        this.nroffSize = nroffSize;
        this.textSize = textSize;
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
