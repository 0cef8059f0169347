package norrotro;

/**
 * One source line of the nroff text as UpdateNroff classifies it. Strings start empty, the value
 * at zero and all flags false.
 */
class InpLine {
    String text = "";
    String normText = "";
    String cmdType = "";
    String parameter = "";
    int value = 0;
    boolean empty = false;
    boolean command = false;
    boolean comment = false;
    boolean comCommand = false;
}
