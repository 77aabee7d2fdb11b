package Jni;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Stand-in for EpMedia's file helper (EpMedia is not served). */
public class FileUtils {

    /** Writes an ffmpeg concat list ({@code file '<path>'}, one line each) as {@code dir + name}. */
    public static void writeTxtToFile(List<String> paths, String dir, String name) {
        new File(dir).mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(dir + name), StandardCharsets.UTF_8)) {
            for (String path : paths) {
                writer.write("file '" + path + "'\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
