package norrotro;

/**
 * One output line of the rendered text with its paging marks. A new line is empty, breaks no
 * page, is not bound to its neighbours and keeps no lines together.
 */
class Line {
    String text = "";
    boolean pageBreak = false;
    boolean bind = false;
    int keepTogeather = 0;
}
