package utils;

/**
 * Tells which operating system the program runs on
 */
public class OSValidator {

    public static boolean isMac() {
        return System.getProperty("os.name").toLowerCase().contains("mac");
    }
}
