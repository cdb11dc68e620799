/*
 * Streams entries from a ZipInputStream into files under the target directory, checking each
 * entry's canonical path before writing; any failure throws IOException and leaves the files
 * already extracted in place.
 */
package com.dortavo.yxx.android.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * zip 解压。
 */
public class ZipUtil {

	/**
	 * 把 zipFileString 解压到目录 outPathString（已有的同名文件被覆盖）；
	 * 指向目标目录之外的条目（如 "../x"）被拒绝。
	 */
	public static void UnZipFolder(String zipFileString, String outPathString) throws IOException {
		File outDir = new File(outPathString);
		outDir.mkdirs();
		String outCanon = outDir.getCanonicalPath() + File.separator;
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipFileString));
		try {
			ZipEntry entry;
			byte[] buf = new byte[8192];
			while ((entry = in.getNextEntry()) != null) {
				File f = new File(outDir, entry.getName());
				// outCanon ends in a separator, so a sibling such as /out2 doesn't pass as inside
				// /out; a directory's canonical path lacks one, so it is added: "sub/" gives
				// "/out/sub/" and passes, while "../x" resolves outside and is rejected.
				if (!(f.getCanonicalPath() + (entry.isDirectory() ? File.separator : "")).startsWith(outCanon)) {
					throw new IOException("非法的压缩条目：" + entry.getName());
				}
				if (entry.isDirectory()) {
					f.mkdirs();
				} else {
					File parent = f.getParentFile();
					if (parent != null) {
						parent.mkdirs();
					}
					OutputStream out = new BufferedOutputStream(new FileOutputStream(f));
					try {
						int n;
						// read returns -1 at the end of the current entry rather than the archive,
						// so this loop copies exactly one entry.
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
						}
					} finally {
						out.close();
					}
				}
				in.closeEntry();
			}
		} finally {
			in.close();
		}
	}
}
