/*
 * Reads input streams into byte arrays, either to end of stream through CopyUtils or for an exact
 * length. It also supplies the shared copy buffer size.
 */
package hk.syratro.hktaxidriver.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

    public static final int DEFAULT_BUFFER_SIZE = 1024 * 8;

    public static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = null;
        try {
            output = new ByteArrayOutputStream();
            // This reads until the stream ends; the input stream is not closed here.
            CopyUtils.copy(input, output);
            return output.toByteArray();
        } finally {
            if (output != null)
                output.close();
        }
    }

    public static byte[] toByteArray(InputStream input, long size)
            throws IOException {

        // Sizes too large for a Java array index are rejected before allocation.
        if (size > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Size cannot be greater than Integer max value"
                            + size);
        }
        return readFully(input, (int) size);
    }

    private static byte[] readFully(InputStream input, int size) throws IOException {
        byte[] data = new byte[size];
        int offset = 0;
        int read;
        // A read call may return fewer bytes than asked for, so the loop runs until the array is
        // full or the stream ends.
        while (offset < size && (read = input.read(data, offset, size - offset)) != -1) {
            offset += read;
        }
        // A short stream fails here. For example, size 10 with only 6 bytes available reports
        // "current: 6, expected: 10".
        if (offset != size) {
            throw new IOException("Unexpected read size. current: " + offset + ", expected: " + size);
        }
        return data;
    }

    public static byte[] byteArray() {
        // Each call allocates a new 8 KB buffer, so callers never share one.
        return new byte[DEFAULT_BUFFER_SIZE];
    }
}
