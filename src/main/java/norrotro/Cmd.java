/*
 * Plain holder of a command string, integer parameter, length and text.
 */
package norrotro;

class Cmd {
    String command = "";
    int parameter = 0;
    int length = 0;
    String pText = "";
}
