package com.seldara.android.internal;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

public class FileUtils {

	private static File cacheDir;

	/**
	 * The folder name under the app's cache, made if missing; ensureCacheDirExists makes it again.
	 */
	public static File getCacheDir(Context context, String name) {
		cacheDir = new File(context.getCacheDir(), name);
		ensureCacheDirExists();
		return cacheDir;
	}

	public static void ensureCacheDirExists() {
		if(cacheDir != null && !cacheDir.exists() && !cacheDir.mkdirs()) {
			Seldara.warn("Unable to create " + cacheDir);
		}
	}

	/**
	 * A file name for a URL.
	 */
	public static String hash(String url) {
		return ByteString.encodeUtf8(url).md5().hex();
	}

	/**
	 * Writes the source to file; a failed write leaves no file behind.
	 */
	public static void writeToFile(BufferedSource source, File file) throws IOException {
		File part = new File(file.getPath() + ".part");
		BufferedSink sink = Okio.buffer(Okio.sink(part));
		try {
			sink.writeAll(source);
		} catch(IOException e) {
			part.delete();
			throw e;
		} finally {
			closeQuietly(sink);
		}
		if(!part.renameTo(file)) {
			part.delete();
			throw new IOException("Unable to write " + file);
		}
	}

	public static void closeQuietly(Closeable closeable) {
		try {
			closeable.close();
		} catch(IOException e) {
			// ignore
		}
	}
}
