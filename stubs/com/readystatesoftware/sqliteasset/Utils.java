// Stand-in for com.readystatesoftware.sqliteasset.Utils of the changed SQLiteAssetHelper copy the
// app was written against (the served 2.0.1 keeps this method package-private).
package com.readystatesoftware.sqliteasset;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Utils {

    private Utils() {
    }

    /**
     * Copies the whole input to the output, then flushes and closes the output. The input is left
     * open for its owner to close.
     */
    public static void writeExtractedFileToDisk(InputStream in, OutputStream out) throws IOException {
        if (in == null || out == null) {
            if (out != null) {
                out.close();
            }
            throw new IOException("Nothing to copy: missing " + (in == null ? "input" : "output") + " stream");
        }
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            out.close();
        }
    }
}
