package norrotro;

/**
 * Plain data holder for one block's layout state. A new block defaults to fill mode, zero indent,
 * no .ti and not centered.
 */
class Block {
    int start;
    int end;
    int indent = 0;
    int numOfLines = 0;
    int minIndent; // from .in commands or default
    int maxIndent; // = total line length - right adj
    int minIEF;    //  left 5 char stuffing possible from .ti command
    int maxIEF;    //  (minIndent + maxIndent) - 5
    int ti; // from .ti command
    boolean hasTiProp = false;
    boolean isTi = false; // the first line of a .ti propagated block.
    boolean fill = true; // .nf / .fi status
    boolean newPage = false;
    boolean comInd = false; // this indicates if comment lines have been appended.
    boolean isCentered = false; // tagged if ce is set for the block

}
