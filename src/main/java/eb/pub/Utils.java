/*
 * Static helpers for blank checks, adding a login token to a web address, taking the first item of
 * a list, and hiding the soft keyboard when a touch falls outside the focused text field.
 */
package eb.pub;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.List;

/**
 * 常用工具：判空、单点登录地址、键盘隐藏。
 */
public class Utils {

	/** 单点登录地址中携带登录令牌的参数名 */
	public static final String SSO_TOKEN_PARAM = "token";

	/** null 或空串（含只有空白）为空 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** null 或没有元素为空 */
	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	/**
	 * 在地址后加上登录令牌参数，使网页端据此识别当前用户；令牌为空时原样返回。
	 * 例：genSsoUrl("http://h/app/a.html?x=1", "T") 得 "http://h/app/a.html?x=1&token=T"。
	 */
	public static String genSsoUrl(String url, String token) {
		if (url == null || isEmpty(token)) {
			return url;
		}
		String enc;
		try {
			enc = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// The Java platform must support UTF-8, so the raw token is only a formal fallback.
			enc = token;
		}
		// The token goes before any fragment, because text after # is not part of the query:
		// "a.html#f" becomes "a.html?token=T#f".
		int hash = url.indexOf('#');
		String base = hash >= 0 ? url.substring(0, hash) : url;
		String frag = hash >= 0 ? url.substring(hash) : "";
		// Uses ? when there is no query, nothing after a trailing ? or &, and & otherwise; for
		// example, "a.html?" gives "a.html?token=T".
		String sep = base.indexOf('?') >= 0 ? (base.endsWith("?") || base.endsWith("&") ? "" : "&") : "?";
		return base + sep + SSO_TOKEN_PARAM + "=" + enc + frag;
	}

	/** 第一个值；列表为空时返回 null */
	public static String getFirstValue(List<String> values) {
		if (values == null || values.isEmpty()) {
			return null;
		}
		return values.get(0);
	}

	/**
	 * 按下位置不在当前输入框 view 内时隐藏软键盘。
	 */
	public static void hideKeyboard(MotionEvent ev, View view, Activity activity) {
		// Reacts only to the start of a touch; moves and releases are ignored.
		if (ev == null || activity == null || ev.getAction() != MotionEvent.ACTION_DOWN) {
			return;
		}
		// When no view is passed, the focused view is tested instead; a touch inside an EditText's
		// on-screen rectangle keeps the keyboard open.
		View focus = view != null ? view : activity.getCurrentFocus();
		if (focus instanceof EditText) {
			Rect r = new Rect();
			int[] loc = new int[2];
			focus.getLocationOnScreen(loc);
			r.set(loc[0], loc[1], loc[0] + focus.getWidth(), loc[1] + focus.getHeight());
			if (r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				return;
			}
		}
		// Hides the keyboard for whatever view holds focus now, which may not be the view passed
		// in.
		View cur = activity.getCurrentFocus();
		if (cur != null && cur.getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(cur.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
}
