package utils;

/**
 * Values shared by the utilities and windows
 */
public class Constants {
    public static final String LF = "\n";
}
