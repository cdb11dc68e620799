/*
 * Collects the static helpers the screens share. Stored settings read here come from one private
 * preferences file through sp(), whose keys must match those written by the settings screen. The
 * child and class-level lookups combine those stored choices with the logged-in user held by
 * LoginUser. The URL helpers all derive from the application address returned by the parameter
 * provider, so relative resource paths and HTML image sources resolve against that one server. The
 * remaining methods format text, dates and numbers, read screen and network state, and handle
 * logout.
 */
package com.dortavo.yxx.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.znpc.userParam.shared.model.Parent;
import com.dortavo.znpc.userParam.shared.model.Student;
import com.dortavo.znpc.userParam.shared.model.TTeachBjSet;
import com.dortavo.znpc.userParam.shared.model.TTeacher;
import com.dortavo.znpc.userParam.shared.model.Xsbj;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import eb.android.utils.PictureUtils;
import eb.client.LoginUser;
import eb.client.ParamProviderFactory;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 应用公共方法：当前学生/科目/学段、本地保存路径、服务器地址拼接、日期与数字格式化、屏幕尺寸、标题栏等。
 * 用户的默认设置都存放在 SharedPreferences "znpc_sp" 中（与设置界面写入的键一致）。
 */
public class AppMethod {

	/** 设置界面与各页面共用的 SharedPreferences 名称。 */
	private static final String SP_NAME = "znpc_sp";
	/** 拍照时保存照片路径的键（拍照界面返回时本 Activity 可能已被重建）。 */
	private static final String CAMERA_PATH = "cameraPath";

	/**
	 * MODE_PRIVATE keeps the preferences file readable only by this app.
	 */
	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	// ---------------------------------------------------------------- 用户、学生、科目、学段

	/** 家长账号取当前选中的孩子，其他账号取登录的学生本人（非学生账号时为 null）。 */
	public static Student getStudent(Context context) {
		// Parents have no student record of their own, so the selected child stands in for them.
		if (LoginUser.isParent()) {
			return getStudent(LoginUser.getParent(), context);
		}
		return LoginUser.getStudent();
	}

	/**
	 * 家长的当前孩子：按 用户id+"defaultChild" 中保存的姓名查找，未保存或找不到时取第一个孩子；
	 * 没有孩子时返回 null。
	 */
	public static Student getStudent(Parent parent, Context context) {
		if (parent == null || parent.getStudents() == null) {
			return null;
		}
		// The key is prefixed with the user id so that each account on the device keeps its own
		// child choice.
		String name = sp(context).getString(LoginUser.getUserid() + "defaultChild", "");
		Student first = null;
		// Walks the children once, remembering the first as a fallback and returning at once on a
		// name match. With children A and B and stored name "B", B is returned; with nothing
		// stored or a stored "C", A is returned.
		for (Object o : parent.getStudents()) {
			Student s = (Student) o;
			if (first == null) {
				first = s;
			}
			// The length test means an empty stored name never matches, even a child whose name is
			// empty.
			if (name != null && name.length() > 0 && name.equals(s.getName())) {
				return s;
			}
		}
		return first;
	}

	/** 家长的全部孩子姓名（非家长或没有孩子时为空数组）。 */
	public static String[] getChildsName() {
		List<String> names = new ArrayList<String>();
		// Non-parent accounts fall through with an empty list, giving a zero-length array.
		Parent parent = LoginUser.isParent() ? LoginUser.getParent() : null;
		if (parent != null && parent.getStudents() != null) {
			for (Object o : parent.getStudents()) {
				names.add(((Student) o).getName());
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * 家长选定的孩子姓名；尚未选择时，只有一个孩子则为该孩子，否则为 ""（登录时据此弹出选择框）。
	 */
	public static String getDefaultChildName(Context context) {
		String name = sp(context).getString(LoginUser.getUserid() + "defaultChild", "");
		// A stored name is returned as is, without checking that such a child still exists.
		if (name != null && name.length() > 0) {
			return name;
		}
		String[] names = getChildsName();
		// Zero children also yields "", the same as several children.
		return names.length == 1 ? names[0] : "";
	}

	/** 学生号：家长取当前孩子的 id，其他账号取本人用户 id。 */
	public static String getKsh(Context context) {
		return ZnpcApplication.getKsh(context);
	}

	/** 默认科目号（设置中保存的 defaultKmh，未设置时取科目缓存中的第一个）。 */
	public static String getKmh(Context context) {
		return ZnpcApplication.getKmh(context);
	}

	/** 登录用户档案中的科目号（教师取所教学段最高的科目）。 */
	public static String getKmh() {
		return LoginUser.getKmh();
	}

	/**
	 * 默认学段号：设置中保存的 defaultXdh；未设置时学生取当前班级的学段，教师取所教班级中最高的学段，
	 * 都取不到时为 0。
	 */
	public static short getXdh(Context context) {
		// A stored value takes precedence over anything derived from the profile; it is trimmed
		// before parsing, so " 3 " gives 3.
		String s = sp(context).getString("defaultXdh", "");
		if (s != null && s.trim().length() > 0) {
			// A non-numeric value such as "abc" throws here and is ignored, so the profile-based
			// lookup below runs instead.
			try {
				return Short.parseShort(s.trim());
			} catch (NumberFormatException e) {
				// 存的值无效时按用户信息取
			}
		}
		// 0 is the result whenever no level can be found.
		short xdh = 0;
		try {
			if (LoginUser.isTeacher()) {
				TTeacher t = LoginUser.getTeacher();
				if (t != null && t.getTeachBjList() != null) {
					// For teachers the highest class level wins, e.g. classes at levels 2 and 3
					// give 3.
					for (Object o : t.getTeachBjList()) {
						TTeachBjSet bj = (TTeachBjSet) o;
						if (bj.getXdh() > xdh) {
							xdh = bj.getXdh();
						}
					}
				}
			} else {
				// Non-teachers, parents included, use the current class of the student from
				// getStudent, so a parent gets the selected child's level.
				Student stu = getStudent(context);
				if (stu != null) {
					Xsbj xsbj = stu.getCurrXsbj();
					if (xsbj != null) {
						xdh = xsbj.getXdh();
					}
				}
			}
		} catch (Exception e) {
			// Any failure while reading the profile is printed and the level found so far is
			// returned.
			e.printStackTrace();
		}
		return xdh;
	}

	/** 从服务器取学生 ksh 的科目列表，失败时为 null。 */
	public static List<Tkmbase> getServiceKmList(Context context, String ksh) {
		return ZnpcApplication.getServiceKmList(context, ksh);
	}

	// ---------------------------------------------------------------- 设置开关（"true"/"false" 字符串）

	/** 聊天中图片是否自动下载。 */
	public static String getImgStatus(Context context) {
		return sp(context).getString("defaultImgStatus", "true");
	}

	/** 聊天中语音是否自动下载。 */
	public static String getVoiceStatus(Context context) {
		return sp(context).getString("defaultVoiceStatus", "true");
	}

	/** 聊天中文件是否自动下载。 */
	public static String getFileStatus(Context context) {
		return sp(context).getString("defaultFileStatus", "false");
	}

	/** 通知是否响铃。 */
	public static String getRingStatus(Context context) {
		return sp(context).getString("defaultRingStatus", "true");
	}

	/** 通知是否震动。 */
	public static String getSharkStatus(Context context) {
		return sp(context).getString("defaultSharkStatus", "true");
	}

	/**
	 * Returns the theme flag held by the application class; nothing is read from preferences.
	 */
	public static boolean isBlueTheme() {
		return ZnpcApplication.blueTheme;
	}

	// ---------------------------------------------------------------- 路径

	/**
	 * 拍照照片路径：fn 非空时记下并返回它；fn 为空时返回上次记下的路径（拍照返回时 Activity 可能已重建）。
	 */
	public static String getCameraPath(Context context, String fn) {
		SharedPreferences sp = sp(context);
		if (fn != null && fn.length() > 0) {
			// commit writes synchronously, so the path is on disk before the camera screen opens
			// and survives this activity being recreated.
			sp.edit().putString(CAMERA_PATH, fn).commit();
			return fn;
		}
		// Gives "" when no path has been recorded.
		return sp.getString(CAMERA_PATH, "");
	}

	/** 应用保存目录下的子目录 dir（不存在时建立），以分隔符结尾。 */
	public static String getSaveFilePath(Context context, String dir) {
		// The trailing separator lets callers append a file name directly.
		String path = PictureUtils.SAVE_PIC_PATH + File.separator + PictureUtils.getApplicationName(context)
				+ File.separator + dir + File.separator;
		// mkdirs creates any missing parent directories and does nothing when the directory
		// already exists.
		new File(path).mkdirs();
		return path;
	}

	/** 系统下载目录中本应用的子目录 dir（不存在时建立），以分隔符结尾。 */
	public static String getDownloadFilePath(Context context, String dir) {
		File base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// The resulting layout is Downloads, then the application name, then dir.
		File d = new File(new File(base, PictureUtils.getApplicationName(context)), dir);
		d.mkdirs();
		return d.getAbsolutePath() + File.separator;
	}

	// ---------------------------------------------------------------- 服务器地址

	/** 当前区域的应用服务地址（如 http://host:port/app）。 */
	public static String getAppUrl() {
		return ParamProviderFactory.getParamProvider().getAppURL();
	}

	private static boolean isAbsolute(String url) {
		String u = url.toLowerCase(Locale.US);
		return u.startsWith("http://") || u.startsWith("https://") || u.startsWith("file:") || u.startsWith("data:");
	}

	/** 应用地址的 "协议://主机:端口" 部分。 */
	private static String getHostRoot() {
		String app = getAppUrl();
		int i = app.indexOf("://");
		int j = i < 0 ? -1 : app.indexOf('/', i + 3);
		return j < 0 ? app : app.substring(0, j);
	}

	private static String stripSlash(String url) {
		// Removes every trailing slash, so "app//" becomes "app".
		while (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		return url;
	}

	/**
	 * 资源路径转为完整地址：完整地址原样返回；以 "/" 开头的接在服务器根上；其余接在应用地址后。
	 */
	public static String resdoImageURL(String path) {
		// Null, empty and absolute inputs are returned unchanged, including data: and file: URIs.
		if (path == null || path.length() == 0 || isAbsolute(path)) {
			return path;
		}
		if (path.startsWith("/")) {
			return getHostRoot() + path;
		}
		return stripSlash(getAppUrl()) + "/" + path;
	}

	/** 阅卷（答题卡图片）服务的根地址，不以 "/" 结尾；服务器没有给出时用应用地址。 */
	public static String getPjmarkUrl(String url) {
		if (url == null || url.trim().length() == 0) {
			return stripSlash(getAppUrl());
		}
		return stripSlash(resdoImageURL(url.trim()));
	}

	/**
	 * Group 1 is the tag text up to and including "src=", group 2 the optional opening quote, and
	 * group 3 the address up to the next quote, whitespace or '>'; the closing quote lies outside
	 * the match and stays in place.
	 */
	private static final Pattern IMG_SRC = Pattern.compile("(<img\\b[^>]*?\\bsrc\\s*=\\s*)([\"']?)([^\"'\\s>]+)",
			Pattern.CASE_INSENSITIVE);

	/** 把 HTML 中图片的相对地址改为服务器上的完整地址。 */
	public static String replaceHtmlImageURL(String html) {
		if (html == null || html.length() == 0) {
			return html;
		}
		Matcher m = IMG_SRC.matcher(html);
		StringBuffer sb = new StringBuffer();
		// Each src goes through resdoImageURL, so absolute addresses come back unchanged.
		while (m.find()) {
			String src = m.group(3);
			String full = resdoImageURL(src);
			// quoteReplacement is needed because addresses may contain '$' or '\', which
			// appendReplacement would otherwise treat as group references or escapes.
			m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + m.group(2) + full));
		}
		// appendTail copies the text after the last match; without it the end of the document
		// would be lost.
		m.appendTail(sb);
		return sb.toString();
	}

	// ---------------------------------------------------------------- 文本、日期、数字

	/** 去掉 HTML 的 script/style 内容和所有标签，并还原常见实体。 */
	public static String delHTMLTag(String html) {
		if (html == null) {
			return "";
		}
		// Script and style blocks go first, with their contents, because the generic tag pattern
		// would strip only their tags and leave the code as text; (?is) makes matching
		// case-insensitive and lets '.' cross newlines.
		String s = html.replaceAll("(?is)<script[^>]*?>.*?</script>", "");
		s = s.replaceAll("(?is)<style[^>]*?>.*?</style>", "");
		s = s.replaceAll("(?s)<[^>]+>", "");
		// "&amp;" is decoded last so that "&amp;lt;" becomes "&lt;" rather than "<".
		s = s.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&amp;", "&");
		return s.trim();
	}

	/** 日期字符串由 fromPattern 格式转为 toPattern 格式，无法解析时原样返回。 */
	public static String StringPattern(String date, String fromPattern, String toPattern) {
		if (date == null || date.length() == 0) {
			return date;
		}
		try {
			// SimpleDateFormat is lenient by default and parse may stop before the end of the
			// string, so trailing text after a matching prefix is accepted.
			Date d = new SimpleDateFormat(fromPattern, Locale.CHINA).parse(date);
			return new SimpleDateFormat(toPattern, Locale.CHINA).format(d);
		} catch (ParseException e) {
			// Unparseable input is returned unchanged rather than reported.
			return date;
		}
	}

	/** 今天的日期，如 2016-05-04。 */
	public static String getDateString() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	/** 时间戳按 pattern 格式化（pattern 为 null 时用 yyyy-MM-dd HH:mm），时间戳为 null 时为 ""。 */
	public static String timestamValueOf(Timestamp timestamp, String pattern) {
		if (timestamp == null) {
			return "";
		}
		// SimpleDateFormat is not thread-safe, so a new instance per call avoids sharing one
		// between threads.
		return new SimpleDateFormat(pattern == null ? "yyyy-MM-dd HH:mm" : pattern, Locale.CHINA).format(timestamp);
	}

	/** 四舍五入保留两位小数。 */
	public static double get2decimal(double d) {
		// NaN and infinities are passed through because Double.toString gives "NaN" or "Infinity",
		// which the BigDecimal constructor rejects.
		if (Double.isNaN(d) || Double.isInfinite(d)) {
			return d;
		}
		// Going through Double.toString keeps the shortest decimal form: 2.675 becomes "2.675" and
		// rounds to 2.68, whereas its exact binary value lies slightly below 2.675 and would round
		// to 2.67.
		return new BigDecimal(Double.toString(d)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static boolean isEmail(String email) {
		if (email == null) {
			return false;
		}
		return Pattern.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$", email.trim());
	}

	// ---------------------------------------------------------------- 界面、网络

	/** 屏幕宽和高（像素）：{宽, 高}。 */
	public static int[] getWidthandHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/** 公共标题栏：标题文字设为 title，返回按钮关闭当前界面。 */
	public static void initBaseTitle(final Activity activity, String title) {
		View tv = activity.findViewById(R.id.tv_top_title);
		// The instanceof test also covers layouts that lack the title view, where findViewById
		// returns null.
		if (tv instanceof TextView) {
			((TextView) tv).setText(title == null ? "" : title);
		}
		View back = activity.findViewById(R.id.ib_top_back);
		if (back != null) {
			// The listener captures the activity, so the back button finishes the screen whose
			// title bar it belongs to.
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		}
	}

	/** 当前是否连着 WiFi。 */
	public static boolean isWifiActive(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		// getActiveNetworkInfo returns null when no network is active.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 退出登录：清除登录状态（记住的密码也清除，下次启动不再自动登录），回到登录界面并关闭当前界面。 */
	public static void exit(Activity activity, Class<?> loginActivity) {
		// The flag is cleared first, so the logged-out state holds even if saving the parameters
		// fails below.
		ZnpcApplication.isLogin = false;
		eb.android.AppParam.getInstance().setRememberPassword(null);
		try {
			eb.android.AppParam.getInstance().save();
		} catch (Exception e) {
			// A failed save is only logged; the user is still sent to the login screen.
			android.util.Log.w("AppMethod", "logout not saved: " + e.getMessage());
		}
		Intent intent = new Intent(activity, loginActivity);
		// CLEAR_TOP closes any screens stacked above an existing login activity in the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		activity.finish();
	}
}
