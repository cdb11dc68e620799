/*
 * Static Android helpers that share no state apart from the SPECIAL pattern. They check for a
 * network, round to two decimals, create subfolders of the login user's current directory, encode
 * bitmaps as JPEG, draw text lines into a PNG file, and add an input filter that removes
 * punctuation and whitespace.
 */
package eb.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import eb.client.ClientLoginUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

/**
 * Android 常用工具：网络状态、数值取整、应用目录、图片转换、输入过滤。
 */
public class AndroidUtils {

	/** 是否有可用的网络连接 */
	public static boolean isNetworkConnect(Context context) {
		// A null context gives false instead of throwing.
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		// getActiveNetworkInfo is null when no network is active, and isConnected is false while a
		// network is still connecting.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 保留两位小数（四舍五入），例 12.345 得 12.35 */
	public static double decimalDouble(double d) {
		if (Double.isNaN(d) || Double.isInfinite(d)) {
			return d;
		}
		// Going through Double.toString rounds the decimal text, so 12.345 becomes 12.35 rather
		// than 12.34 from its binary value. NaN and the infinities are returned earlier because
		// BigDecimal cannot hold them.
		return new BigDecimal(Double.toString(d)).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/** 工作目录下的子目录，不存在时建立 */
	public static String getAppDir(String sub) {
		// The result of mkdirs is not checked, so the path is returned even if the folder could
		// not be created.
		File dir = new File(ClientLoginUser.getCurDir(), sub);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/** JPEG 字节，quality 为 0-100 */
	public static byte[] toJpgByteArray(Bitmap bitmap, int quality) {
		// A null bitmap gives null, not an empty array.
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}

	/**
	 * 把文字画成白底黑字的 PNG 图片保存到 path。每个字符串一段，长段按宽度折行；scale 为字号倍数（1 为 24 像素）。
	 */
	public static void saveWordToBitmap(String[] lines, int scale, String path) throws IOException {
		// A scale of zero or less counts as 1. With scale 2 the text is 48 px high on a 1440 px
		// wide image with 20 px padding.
		int s = scale > 0 ? scale : 1;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setTextSize(24 * s);
		int width = 720 * s;
		int pad = 10 * s;
		java.util.List<String> rows = new java.util.ArrayList<String>();
		if (lines != null) {
			for (String line : lines) {
				String rest = line != null ? line : "";
				// A limit of -1 keeps trailing empty parts, so "a\n" gives two rows, the second
				// one blank.
				for (String para : rest.split("\n", -1)) {
					String p = para;
					if (p.length() == 0) {
						rows.add("");
						continue;
					}
					while (p.length() > 0) {
						// breakText counts how many characters fit in the width less both
						// paddings.
						int n = paint.breakText(p, true, width - 2 * pad, null);
						// At least one character is taken each time, so a glyph wider than the
						// line cannot make the loop spin forever.
						if (n <= 0) {
							n = 1;
						}
						rows.add(p.substring(0, n));
						p = p.substring(n);
					}
				}
			}
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		float lineH = fm.descent - fm.ascent + 4 * s;
		// Room for at least one row is kept, so null or empty input still gives an image of
		// positive height.
		int height = (int) Math.max(lineH * Math.max(rows.size(), 1) + 2 * pad, 1);
		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		c.drawColor(Color.WHITE);
		// ascent is negative, so the first baseline sits one ascent below the top padding.
		float y = pad - fm.ascent;
		for (String r : rows) {
			c.drawText(r, pad, y, paint);
			y += lineH;
		}
		File f = new File(path);
		if (f.getParentFile() != null) {
			f.getParentFile().mkdirs();
		}
		OutputStream os = new FileOutputStream(f);
		try {
			bm.compress(Bitmap.CompressFormat.PNG, 100, os);
		} finally {
			os.close();
		}
	}

	/**
	 * ASCII and full-width punctuation plus whitespace, checked one character at a time.
	 */
	private static final Pattern SPECIAL = Pattern
			.compile("[`~!#$%^&*()+=|{}':;',\\[\\].<>/?！￥…（）—【】‘；：”“’。，、？\\s]");

	/** 禁止在输入框中输入特殊字符和空白（账号、密码框用） */
	public static void setEditTextInhibitInputSpeChat(EditText editText) {
		if (editText == null) {
			return;
		}
		InputFilter filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// While every character is allowed, sb stays null and null is returned, which
				// tells Android to keep the source unchanged. At the first banned character sb
				// takes the text before it and then only collects allowed characters, so pasting
				// "a b" gives "ab".
				StringBuilder sb = null;
				for (int i = start; i < end; i++) {
					char ch = source.charAt(i);
					if (SPECIAL.matcher(String.valueOf(ch)).matches()) {
						if (sb == null) {
							sb = new StringBuilder(source.subSequence(start, i));
						}
					} else if (sb != null) {
						sb.append(ch);
					}
				}
				return sb == null ? null : sb.toString();
			}
		};
		// The filter is added after the existing ones, such as a length limit, instead of
		// replacing them.
		InputFilter[] old = editText.getFilters();
		InputFilter[] nf = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, nf, 0, old.length);
		nf[old.length] = filter;
		editText.setFilters(nf);
	}
}
