/*
 * Helpers that read a whole file into a byte array or write a byte array over a file; each closes
 * its stream even when an IOException is thrown.
 */
package eb.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写工具。
 */
public class IOUtils {

	/** 读出整个文件的内容 */
	public static byte[] loadFromFile(String fileName) throws IOException {
		InputStream in = new FileInputStream(fileName);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at end of file, and only the n bytes actually read are copied from
			// the 8 KB buffer.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** 把内容写入文件（覆盖），上级目录不存在时先建立 */
	public static void saveToFile(String fileName, byte[] data) throws IOException {
		File f = new File(fileName);
		File dir = f.getParentFile();
		if (dir != null && !dir.exists()) {
			// The result of mkdirs is not checked; if the directory could not be made, opening the
			// stream fails instead.
			dir.mkdirs();
		}
		OutputStream out = new FileOutputStream(f);
		try {
			// A null array leaves an empty file, because opening the stream has already truncated
			// it.
			if (data != null) {
				out.write(data);
			}
			out.flush();
		} finally {
			out.close();
		}
	}
}
