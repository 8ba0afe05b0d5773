/*
 * Reads and writes three integer camera settings in a GBK-encoded key=value text file on primary
 * storage. SetCameraAt writes exactly the format that GetCameraAt parses.
 */
package com.telvavo.launcher_cameragame;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 摄像头设置，保存在 <sd>/system/etc/camera.txt，每行一个 key=value
 */
public class Settings {
	public int camera_num;
	public int camera_data;
	public int camera_resolution;

	private File mFile;

	public Settings(Launcher launcher) {
		mFile = new File(Environment.getExternalStorageDirectory(), "system/etc/camera.txt");
	}

	public void GetCameraAt() throws IOException {
		// Throws if the file is missing; the fields then keep their current values.
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(mFile), "GBK"));
		try {
			String str;
			while ((str = reader.readLine()) != null) {
				// The value is parsed before the key is checked, so every line, including blank or
				// unknown ones, must hold an integer after its first '='. Otherwise
				// NumberFormatException escapes, and fields read so far keep their new values.
				// Keys are matched together with their '=', so a line starting with camera_numX is
				// ignored.
				int value = Integer.parseInt(str.substring(str.indexOf("=") + 1).trim());
				if (str.startsWith("camera_num=")) {
					camera_num = value;
				} else if (str.startsWith("camera_data=")) {
					camera_data = value;
				} else if (str.startsWith("camera_resolution=")) {
					camera_resolution = value;
				}
			}
		} finally {
			reader.close();
		}
	}

	public void SetCameraAt() {
		try {
			// Creates the folder chain first. The whole file is then replaced, and I/O errors are
			// only printed.
			mFile.getParentFile().mkdirs();
			Writer writer = new OutputStreamWriter(new FileOutputStream(mFile), "GBK");
			writer.write("camera_num=" + camera_num + "\ncamera_data=" + camera_data
					+ "\ncamera_resolution=" + camera_resolution + "\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
