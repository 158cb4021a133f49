/*
 * Copies one file's bytes into another through an 8 KB buffer and returns how many bytes it
 * copied.
 */
package com.mm.android.mobilecommon.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File copies. */
public class FileUtils {
    /** Copies src over dst and returns the number of bytes copied. */
    public static long copyFile(File src, File dst) throws IOException {
        long total = 0;
        // Both streams are closed even when a read or write throws, and opening dst creates it or
        // empties it first.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the file, which ends the loop; a 20000-byte file takes
            // three passes, of 8192, 8192 and 3616 bytes.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                total += n;
            }
        }
        return total;
    }
}
