/*
 * Saves the play-together, welfare record and welfare money beans with Java serialization, one
 * object per file at the given path. Each getter casts what read returns to its own type. Failures
 * are printed and swallowed: a failed read gives null and a failed write is only logged.
 */
package com.selvaren.app.utils;

import com.selvaren.app.bean.PlayUserData;
import com.selvaren.app.bean.WelfareMoney;
import com.selvaren.app.bean.WelfareNews;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps a bean in a file and reads it back: null when there is none.
 */
public class ObjectUtil {
	public static PlayUserData getPlayDataFromFile(String path) {
		// The path must hold a PlayUserData written by the matching save, because this cast
		// happens outside read's catch.
		return (PlayUserData) read(path);
	}

	public static void savePlayDataObjInFile(String path, PlayUserData data) {
		write(path, data);
	}

	public static WelfareNews getWelfareExchangeRecordDataObjInFile(String path) {
		return (WelfareNews) read(path);
	}

	public static void saveWelfareExchangeRecordDataObjInFile(String path, WelfareNews data) {
		write(path, data);
	}

	public static WelfareMoney getWelfareMoneyDataObjInFile(String path) {
		return (WelfareMoney) read(path);
	}

	public static void saveWelfareMoneyDataObjInFile(String path, WelfareMoney data) {
		write(path, data);
	}

	private static Object read(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			// A corrupt file or an unknown class is caught below and gives null, the same as a
			// missing file.
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	private static void write(String path, Serializable data) {
		File file = new File(path);
		// Creates missing parent folders, such as APP_PATH on the first save.
		file.getParentFile().mkdirs();
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * Skips a null stream, which is what a failed open leaves behind.
	 */
	private static void close(java.io.Closeable stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
