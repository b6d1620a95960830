/*
 * Reads a whole file into memory and returns it as a single line of Base64, or "" when reading
 * fails.
 */
package vdcs.app.lib;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers.
 */
public class AppIO {

	/** The file's bytes in Base64, "" when it cannot be read. */
	public static String file2basecode(String path) {
		try {
			InputStream in = new FileInputStream(path);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				// Copies in 8 KB chunks until the end of the stream.
				for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
				// NO_WRAP keeps line breaks out of the output.
				return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
			} finally {
				// The stream is closed on both the return path and the failure path; an error on
				// close also yields "".
				in.close();
			}
		} catch (IOException e) {
			return "";
		}
	}
}
