/*
 * Saves and loads MessageObject records as Java properties files named after the object id, all in
 * IMManager.getMsgObjDir(). read returns null when the device has no file for the id, and write
 * overwrites any earlier file.
 */
package com.dortavo.jsxx.imc.service;

import com.dortavo.jsxx.imc.android.IMManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Keeps the {@link MessageObject} records as small property files (objid + ".mo") in
 * IMManager.getMsgObjDir().
 */
public class MessageObjectFile {

	private MessageObjectFile() {
	}

	private static File fileOf(String objid) {
		return new File(IMManager.getMsgObjDir(), objid + ".mo");
	}

	/** The record of an object, or null when this device has none. */
	public static MessageObject read(String objid) throws IOException {
		if (objid == null) {
			return null;
		}
		File f = fileOf(objid);
		// A missing file, or a directory of that name, gives null rather than an IOException.
		if (!f.isFile()) {
			return null;
		}
		Properties p = new Properties();
		FileInputStream in = new FileInputStream(f);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		MessageObject mo = new MessageObject();
		mo.setObjid(objid);
		mo.setLocalPath(p.getProperty("localPath"));
		mo.setTo(p.getProperty("to"));
		// Absent keys fall back to defaults, so a file without "seconds" reads as 0. A value that
		// is not a number makes the parse call throw NumberFormatException.
		mo.setQun(Boolean.parseBoolean(p.getProperty("qun", "false")));
		mo.setSeconds(Integer.parseInt(p.getProperty("seconds", "0")));
		mo.setTotalLen(Long.parseLong(p.getProperty("totalLen", "0")));
		mo.setUploadZt(Short.parseShort(p.getProperty("uploadZt", "0")));
		mo.setDownloadZt(Short.parseShort(p.getProperty("downloadZt", "0")));
		return mo;
	}

	/** Stores the record (replacing an earlier one). */
	public static void write(MessageObject mo) throws IOException {
		Properties p = new Properties();
		// Null localPath or to is left out, and read then gets null back for it from getProperty.
		if (mo.getLocalPath() != null) p.setProperty("localPath", mo.getLocalPath());
		if (mo.getTo() != null) p.setProperty("to", mo.getTo());
		p.setProperty("qun", String.valueOf(mo.isQun()));
		p.setProperty("seconds", String.valueOf(mo.getSeconds()));
		p.setProperty("totalLen", String.valueOf(mo.getTotalLen()));
		p.setProperty("uploadZt", String.valueOf(mo.getUploadZt()));
		p.setProperty("downloadZt", String.valueOf(mo.getDownloadZt()));
		File f = fileOf(mo.getObjid());
		// Creates the directory on the first write.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		try {
			// Properties.load skips this header comment when the file is read back.
			p.store(out, "message object " + mo.getObjid());
		} finally {
			out.close();
		}
	}
}
