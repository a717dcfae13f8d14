/*
 * Copies all bytes from an input stream to an output stream in chunks from IOUtils.byteArray until
 * end of stream, and returns the byte count.
 */
package hk.syratro.hktaxidriver.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyUtils {
    public static final int EOF = -1;

    public static int copy(InputStream inputStream, OutputStream outputStream)
            throws IOException {

        int size = 0, read;
        byte[] buf = IOUtils.byteArray();
        while (EOF != (read = inputStream.read(buf))) {
            outputStream.write(buf, 0, read);
            // The count is an int, so totals above Integer.MAX_VALUE wrap around.
            size += read;
        }
        return size;
    }
}
