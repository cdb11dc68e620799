/*
 * 服务器替身 (stand-in server): PDF documents written by the stand-in for the app's server.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务器替身: writes a one-page PDF of text lines (standard Helvetica font, so Latin letters and digits only;
 * other characters are replaced by '?'). Used for the reports the app saves as .pdf files.
 */
public final class Pdf {

	private Pdf() {
	}

	/** A PDF page (A4) with the lines from the top, 14 pt apart. */
	public static byte[] page(List<String> lines) {
		StringBuilder content = new StringBuilder("BT /F1 11 Tf 50 800 Td 14 TL\n");
		for (String l : lines) {
			content.append('(').append(escape(l)).append(") Tj T*\n");
		}
		content.append("ET\n");
		List<String> objs = new ArrayList<String>();
		objs.add("<< /Type /Catalog /Pages 2 0 R >>");
		objs.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
		objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>");
		objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
		objs.add("<< /Length " + content.length() + " >>\nstream\n" + content + "endstream");
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write("%PDF-1.4\n".getBytes("ISO-8859-1"));
			List<Integer> offsets = new ArrayList<Integer>();
			for (int i = 0; i < objs.size(); i++) {
				offsets.add(Integer.valueOf(out.size()));
				out.write(((i + 1) + " 0 obj\n" + objs.get(i) + "\nendobj\n").getBytes("ISO-8859-1"));
			}
			int xref = out.size();
			StringBuilder x = new StringBuilder("xref\n0 " + (objs.size() + 1) + "\n0000000000 65535 f \n");
			for (Integer o : offsets) {
				x.append(String.format("%010d 00000 n \n", o));
			}
			x.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
			out.write(x.toString().getBytes("ISO-8859-1"));
			return out.toByteArray();
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String escape(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '(' || c == ')' || c == '\\') {
				b.append('\\').append(c);
			} else if (c >= 32 && c < 127) {
				b.append(c);
			} else {
				b.append('?');
			}
		}
		return b.toString();
	}
}
