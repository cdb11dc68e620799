/*
 * 服务器替身 (stand-in server): homework store shared by the homework services of the stand-in for the app's server.
 */
package stubserver.svc;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import stubserver.Data;
import stubserver.StubServer;

/**
 * 服务器替身: homework ("homework": id, xxh, xdh, njh, bjh, bjmc, kmh, bt, nr, picUrl, xyqr 1 = confirmation asked,
 * zt 0 draft / 1 published, fbsj, cjr) and the students' confirmations ("homeworkConfirms": zyid, ksh, qrsj).
 */
class Homework extends Svc {

	Homework(StubServer server) {
		super(server);
	}

	/** Rows newer than days (0 or less = all), newest first. */
	static List<JSONObject> within(List<JSONObject> rows, int days) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -days);
		for (JSONObject r : newestFirst(rows, "fbsj")) {
			Date d = Data.date(r.optString("fbsj"));
			if (days <= 0 || (d != null && d.after(c.getTime()))) {
				l.add(r);
			}
		}
		return l;
	}

	/** One page: totalPage, total, data. */
	static <T> Map<String, Object> page(List<T> all, int pageNum, int pageSize) {
		int size = pageSize <= 0 ? 15 : pageSize;
		int p = pageNum <= 0 ? 1 : pageNum;
		List<T> l = new ArrayList<T>();
		for (int i = (p - 1) * size; i < all.size() && i < p * size; i++) {
			l.add(all.get(i));
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("totalPage", Integer.valueOf((all.size() + size - 1) / size));
		m.put("total", Integer.valueOf(all.size()));
		m.put("data", l);
		return m;
	}

	/** Stores the picture of a homework and answers its address (null without one). */
	String picture(byte[] pic, String ext) {
		if (pic == null || pic.length == 0) {
			return null;
		}
		String e = ext == null || ext.length() == 0 ? ".jpg" : ext.startsWith(".") ? ext : "." + ext;
		if (pic.length > 3 && (pic[0] & 0xff) == 0x89 && pic[1] == 'P' && pic[2] == 'N' && pic[3] == 'G') {
			e = ".png"; // the app labels every picture ".jpg" whatever its bytes
		}
		return server.publish("zy" + e, ".png".equalsIgnoreCase(e) ? "image/png" : "image/jpeg", pic);
	}

	/** Students a homework goes to (its class). */
	List<String> receivers(JSONObject zy) {
		return studentsIn(zy.optString("xxh"), zy.opt("njh"), zy.opt("bjh"));
	}
}
