package hk.syratro.hktaxidriver.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Whole-file reads and writes, used to replace a photo by its encrypted form before it is
 * uploaded.
 */
public class FileUtils {

    /**
     * Reads the whole file into memory.
     */
    public static ByteArrayOutputStream readFileToByteArrayOutputStream(File file) throws IOException {
        InputStream input = new FileInputStream(file);
        try {
            // The whole file is held in memory, so a large photo costs that much heap.
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            CopyUtils.copy(input, output);
            return output;
        } finally {
            // Closed even when the copy fails; the IOException still reaches the caller.
            input.close();
        }
    }

    /**
     * Replaces the file's content with data, creating the file if needed.
     */
    public static void writeByteArrayToFile(File file, byte[] data) throws IOException {
        // False truncates the file, so a shorter new content leaves no old bytes behind.
        OutputStream output = new FileOutputStream(file, false);
        try {
            output.write(data);
        } finally {
            output.close();
        }
    }
}
