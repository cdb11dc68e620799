/*
 * Converts text to pinyin initials or full pinyin, one character at a time. A CJK character from
 * U+4E00 to U+9FA5 is first passed through an ICU transliterator that is built on first use. If
 * that is not available or gives no letters, the GB2312 section table supplies an initial, and if
 * that also fails the character is kept as it is. All other characters are lower-cased. The
 * transliterator and the flag saying it was tried are shared static state, guarded because pinyin
 * is synchronized.
 */
package eb.pub;

import java.nio.charset.Charset;

/**
 * 汉字转拼音（用于按首字母/全拼检索联系人、科目等）。非汉字原样保留（字母转小写）。
 * 优先用 ICU 的 Han-Latin 转写；不可用时按 GB2312 一级汉字的拼音区段取首字母。
 */
public class ChineseWord {

	private static Object translit;
	private static boolean translitTried;

	/** GB2312 一级汉字各声母区段的起始区位码及对应字母 */
	private static final int[] GB_BOUNDS = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472,
			3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	private static final char[] GB_LETTERS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o',
			'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	/** 每个汉字取拼音首字母，例："错题本" 得 "ctb" */
	public static String getFirstPinYin(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (isHan(c)) {
				String py = pinyin(c);
				if (py != null && py.length() > 0) {
					sb.append(py.charAt(0));
				} else {
					char f = gbFirstLetter(c);
					sb.append(f != 0 ? f : c);
				}
			} else {
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}

	/** 每个汉字取完整拼音（无声调、无空格），例："错题本" 得 "cuotiben" */
	public static String getFullPinYin(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (isHan(c)) {
				String py = pinyin(c);
				if (py != null && py.length() > 0) {
					sb.append(py);
				} else {
					char f = gbFirstLetter(c);
					sb.append(f != 0 ? f : c);
				}
			} else {
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}

	private static boolean isHan(char c) {
		return c >= '\u4e00' && c <= '\u9fa5';
	}

	private static synchronized String pinyin(char c) {
		if (!translitTried) {
			// Set before the attempt, so a failed lookup is not repeated and later calls return
			// null at once.
			translitTried = true;
			try {
				translit = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
			} catch (Throwable e) {
				translit = null;
			}
		}
		if (translit == null) {
			return null;
		}
		try {
			String r = ((android.icu.text.Transliterator) translit).transliterate(String.valueOf(c));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < r.length(); i++) {
				char x = r.charAt(i);
				// Keeps only a-z, dropping spaces and any other marks left by the transliteration.
				if (x >= 'a' && x <= 'z') {
					sb.append(x);
				}
			}
			return sb.toString();
		} catch (Throwable e) {
			return null;
		}
	}

	private static char gbFirstLetter(char c) {
		try {
			byte[] b = String.valueOf(c).getBytes(Charset.forName("GB2312"));
			if (b.length < 2) {
				return 0;
			}
			// Turns the two GB2312 bytes into a row*100+column code; for example, bytes 0xB0 0xA1
			// give 16*100+1 = 1601, the first bound, which maps to 'a'.
			int code = ((b[0] & 0xff) - 160) * 100 + ((b[1] & 0xff) - 160);
			for (int i = 0; i < GB_LETTERS.length; i++) {
				// Section i runs from GB_BOUNDS[i] up to but not including GB_BOUNDS[i+1]; a code
				// outside the whole table returns 0, and the caller then keeps the character.
				if (code >= GB_BOUNDS[i] && code < GB_BOUNDS[i + 1]) {
					return GB_LETTERS[i];
				}
			}
		} catch (Exception e) {
			// 不支持 GB2312 时无法判断
		}
		return 0;
	}
}
