package com.selvaren.app.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app's folder on the device: the cached pages' files, and a folder per picture zip.
 */
public class FileUtils {
	/**
	 * Fixed when the class loads. The .dat files sit directly in this folder, so deleteDir, which
	 * removes only subfolders, keeps them.
	 */
	public static final String APP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/selvaren/";
	public static final String PTO_PATH = APP_PATH + "play_together.dat";
	public static final String WELFARE_EXCHANGE_LIST_PATH = APP_PATH + "welfare_exchange.dat";
	public static final String WELFARE_MONEY_PATH = APP_PATH + "welfare_money.dat";

	/**
	 * Writes files into folder/name.zip, each under its own name. False when a file can't be read or
	 * the zip can't be written.
	 */
	public static boolean fileToZip(List<String> files, String folder, String name) {
		// Makes folder when it is missing; an existing name.zip is overwritten.
		File dir = new File(folder);
		dir.mkdirs();
		ZipOutputStream zip = null;
		try {
			zip = new ZipOutputStream(new FileOutputStream(new File(dir, name + ".zip")));
			byte[] buf = new byte[4096];
			// Entries take only the file name, so two paths with the same name make a duplicate
			// entry; that throws, and the call returns false.
			for (String path : files) {
				File file = new File(path);
				InputStream in = new FileInputStream(file);
				zip.putNextEntry(new ZipEntry(file.getName()));
				for (int n; (n = in.read(buf)) != -1; ) {
					zip.write(buf, 0, n);
				}
				in.close();
				zip.closeEntry();
			}
			// An empty files list still writes an empty zip and returns true.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (zip != null) {
					zip.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Removes the zips' folders under APP_PATH; the cached files stay.
	 */
	public static void deleteDir() {
		// listFiles gives null when APP_PATH is missing or not a folder; then nothing is removed.
		File[] children = new File(APP_PATH).listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			if (children[i].isDirectory()) {
				delete(children[i]);
			}
		}
	}

	/**
	 * Empties a folder depth first, because File.delete removes only empty folders.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}
}
