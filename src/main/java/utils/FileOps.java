package utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes UTF-8 text files
 */
public class FileOps {

    /**
     * @return the file's text, empty when it can't be read
     */
    public static String readTextFile(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            return "";
        }
    }

    /**
     * @return the file's lines, a list that can be changed; empty when the file can't be read
     */
    public static List<String> readTextLineFile(File file) {
        return new ArrayList<String>(NeUtils.toStringList(readTextFile(file)));
    }

    public static void saveTxtFile(File file, String text) {
        try {
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
