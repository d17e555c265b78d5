/*
 * Picks a directory with enough free space and builds File paths inside it, reports free bytes per
 * storage area, lists mounted storage paths from the kernel mount table, and turns streams and
 * timestamps into strings. makeFile uses the size helpers, which rely on StatFs, and
 * isExternalStorageAvailable to decide where a file goes. Every helper is static and keeps no
 * state apart from the shared logger.
 */
package com.braverex.mobile.bms.batman.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.NonNull;

import com.braverex.mobile.bms.batman.common.logging.Logger;
import com.braverex.mobile.bms.batman.common.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class StorageUtils {
	/**
	 * Minimum number of free bytes (one million) an area must have before makeFile will choose it.
	 */
	public static final long STORAGE_REQUIREMENT = 1000000L;
	private static final String ANTI_THEFT_DIR_NAME = "batman";
	private static final Logger LOGGER = LoggerFactory.getLogger("StorageUtils");
	
	/**
	 * Returned by getAvailableExternalStorageSize when external storage is not mounted, so it is
	 * never above STORAGE_REQUIREMENT.
	 */
	public static final int ERROR = -1;

	public static File makeFile(Context context, @NonNull String fileName) {

		// 0: private app dir, 1: app cache dir, 2: external storage dir
		int storageFlag = 0;

		// The checks run from least to most preferred, and each later match overrides the earlier
		// one, so private storage wins whenever it has room, then the cache, then external
		// storage. If no area has more than STORAGE_REQUIREMENT free bytes, the flag stays 0 and
		// the private dir is still used.
		if (getAvailableExternalStorageSize() > STORAGE_REQUIREMENT) {
			storageFlag = 2;
		}
		if (getAvailableAppCacheSize(context) > STORAGE_REQUIREMENT) {
			storageFlag = 1;
		}
		if (getAvailableAppStorageSize(context) > STORAGE_REQUIREMENT) {
			storageFlag = 0;
		}

		// This package name forces external storage whatever the free-space results above were.
		if ("com.braverex.bphone.bms".equalsIgnoreCase(context.getApplicationInfo().packageName)) {
			storageFlag = 2;
		}

		LOGGER.debug("Package name: " + context.getApplicationInfo().packageName);
		File storeFile;
		switch (storageFlag) {
		case 0:
			LOGGER.debug("USE_PRIVATE_DIR");
			try {
				// getDir creates the directory when it is missing, so this branch needs no mkdirs
				// call.
				File parent = context.getDir(ANTI_THEFT_DIR_NAME, Context.MODE_PRIVATE);
				storeFile = new File(parent, fileName);
			} catch (Exception e) {
				LOGGER.warn("Error when creating file", e);
				return null;
			}
			break;
		case 1:
			LOGGER.debug("USE_CACHE_DIR");
			try {
				File parent = new File(context.getCacheDir(), ANTI_THEFT_DIR_NAME);
				// Creates only the subfolder under the cache dir; the returned File is a path, and
				// the file itself is not created here or in the other branches.
				parent.mkdirs();
				storeFile = new File(parent, fileName);

			} catch (Exception e) {
				LOGGER.warn("Error when creating file", e);
				return null;
			}

			break;
		case 2:
			LOGGER.debug("USE_EXTERNAL_DIR");
			try {
				// Returns null instead of a path when storage is not mounted, which can happen
				// when the package check forced this branch.
				if (!isExternalStorageAvailable()) {
					LOGGER.warn("External storage is not available!");
					return null;
				}

				// Files go under a fixed vendor folder, then the same subfolder name the other two
				// branches use.
				File appDir = new File(Environment.getExternalStorageDirectory(), "BKAV");
				File dataDir = new File(appDir, ANTI_THEFT_DIR_NAME);
				dataDir.mkdirs();

				storeFile = new File(dataDir, fileName);
			} catch (Exception e) {
				LOGGER.warn("Error when creating file", e);
				return null;
			}
			break;
		default:
			LOGGER.warn("No mode was selected!");
			return null;
		}
		return storeFile;
	}

	/**
	 * Only builds a path in the cache dir root; nothing is created on disk and no free-space check
	 * is made.
	 */
	public static File makeTemporaryFile(Context context, String fileName) {
		File result;
		try {
			result = new File(context.getCacheDir(), fileName);
		} catch (Exception e) {
			LOGGER.warn("Error when creating file", e);
			return null;
		}
		return result;
	}

	/**
	 * The result is a timestamp followed by the given extension, for example "x.jpg" with extension
	 * "jpg".
	 */
	public static String generateFileName(@NonNull String extension) {
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		// The timestamp has second resolution, so names generated within the same second are
		// identical.
		String dt = dateFormat.format(new Date());
		return dt + "." + extension;
	}

	/**
	 * Checks if external storage is available for read and write
	 * */
	public static boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		// Only the mounted read-write state counts; media mounted read-only returns false.
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	public static String[] getStorageDirectories() {
		BufferedReader bufReader = null;
		try {

			bufReader = new BufferedReader(new FileReader("/proc/mounts"));
			// The set removes duplicates, such as the primary external path showing up again in
			// the mount table; the order of the resulting array is not defined.
			HashSet<String> paths = new HashSet<>();
			paths.add(Environment.getExternalStorageDirectory().getPath());

			String line;

			while ((line = bufReader.readLine()) != null) {
				// Only lines mentioning vfat or /mnt are parsed; each /proc/mounts line reads
				// "device mountpoint type options ...", so the second token is the mount point.
				if (line.contains("vfat") || line.contains("/mnt")) {
					StringTokenizer tokens = new StringTokenizer(line, " ");
					tokens.nextToken();
					String mountPoint = tokens.nextToken();
					// Keeps only vold-managed block devices and drops secure, asec, obb,
					// device-mapper and tmpfs mounts.
					if (line.contains("/dev/block/vold") && !line.contains("/mnt/secure") && !line.contains("/mnt/asec")
							&& !line.contains("/mnt/obb") && !line.contains("/dev/mapper") && !line.contains("tmpfs")) {
						paths.add(mountPoint);
					}
				}
			}
			List<String> pathList = new ArrayList<>();
			for (String path : paths) {
				pathList.add(path);
			}
			String[] result = new String[pathList.size()];
			for (int i = 0; i < pathList.size(); i++) {
				result[i] = pathList.get(i);
			}

			return result;
		} catch (Exception ignored) {
			// Any failure while reading or tokenizing falls back to the primary external storage
			// path alone.
			return new String[] { Environment.getExternalStorageDirectory().getAbsolutePath() };
		} finally {
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException e) {
					LOGGER.info("GetStorageDirectories {0}", e);
				}
			}
		}
	}

	/**
	 * @return number of bytes available on Anti-Theft app storage
	 */
	public static long getAvailableAppStorageSize(Context context) {
		return getAvailableStorageSize(context.getFilesDir());
	}

	/**
	 * @return number of bytes available on Anti-Theft app cache storage
	 */
	public static long getAvailableAppCacheSize(Context context) {
		return getAvailableStorageSize(context.getCacheDir());
	}

	/**
	 * @return number of bytes available on the storage holding the given directory
	 */
	public static long getAvailableStorageSize(File storageDir) {
		StatFs stat = new StatFs(storageDir.getPath());
		// getAvailableBlocks is an int but blocSize is a long, so the product is computed in long;
		// for example, 1000000 blocks of 4096 bytes give 4096000000 bytes, which is beyond the int
		// range.
		long blocSize = stat.getBlockSize();
		return stat.getAvailableBlocks() * blocSize;
	}

	/**
	 * @return number of bytes available on External storage
	 */
	public static long getAvailableExternalStorageSize() {
		if (isExternalStorageAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blocSize = stat.getBlockSize();
			return stat.getAvailableBlocks() * blocSize;
		} else {
			return ERROR;
		}

	}

	public static String inputStreamToString(InputStream is) throws IOException {
		BufferedReader buffIn = new BufferedReader(new InputStreamReader(is));

		String line;

		StringBuilder builder = new StringBuilder();
		while ((line = buffIn.readLine()) != null) {
			// Every line, the last one included, gets "\n" appended, so non-empty input always
			// ends with a newline; readLine strips the original endings, so "\r\n" input comes
			// back as "\n".
			builder.append(line).append("\n");
		}
		// Closing the reader also closes the caller's stream.
		buffIn.close();
		return builder.toString();
	}

	/**
	 * Uses the same timestamp format as generateFileName and puts the given postfix after the dot.
	 */
	public static String generatePostfixFileName(@NonNull String postfix) {
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		String dt = dateFormat.format(new Date());
		return dt + "." + postfix;
	}
}
