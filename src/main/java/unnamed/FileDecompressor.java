package unnamed;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/** Unpacks a gzip-compressed backup file. */
public final class FileDecompressor {
	/** Writes the decompressed source to target; the number of bytes written, or -1 on failure. */
	public static int decompress(Context context, String source, String target) {
		try (InputStream in = new GZIPInputStream(new FileInputStream(source));
				OutputStream out = new FileOutputStream(target)) {
			int total = 0;
			byte[] buffer = new byte[4096];
			// total is an int, so the count is exact only below 2^31 bytes.
			for (int n; (n = in.read(buffer)) != -1; total += n) {
				out.write(buffer, 0, n);
			}
			return total;
		} catch (IOException e) {
			if (AppPreferences.getInstance(context).isLogEnabled(false))
				LogUtils.log("LOG::FileDecompressor::decompress()::" + e);
			return -1;
		}
	}
}
