/*
 * Holds three string parameters, each with a start offset and a length, plus a completion flag;
 * all of them start empty, zero or false.
 */
package norrotro;

class TlParams {
    String p1, p2, p3;
    boolean complete;
    int p1Start, p2Start, p3Start, p1Len, p2Len, p3Len;
    public TlParams() {
        p1 = "";
        p2 = "";
        p3 = "";
        complete = false;
        p1Start = 0;
        p2Start = 0;
        p3Start = 0;
        p1Len = 0;
        p2Len = 0;
        p3Len = 0;
        
    }
}
