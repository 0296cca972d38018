package com.dravivo.carfactoryandroid;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes a text cache file in the background, replacing what was there; Utils.readFile reads it
 * back. The parent folder is created when missing.
 */
public class WriteFileThread extends Thread {

	private static final String TAG = "WriteFileThread";

	private String content;
	private String path;

	public WriteFileThread(String content, String path) {
		this.content = content;
		this.path = path;
	}

	@Override
	public void run() {
		Writer writer = null;
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			// Same (default) charset as Utils.readFile uses to read it back.
			writer = new OutputStreamWriter(new FileOutputStream(file));
			writer.write(content);
			writer.flush();
		} catch (Exception e) {
			Log.e(TAG, "写入缓存文件失败：" + path, e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
