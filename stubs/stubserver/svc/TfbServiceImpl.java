/*
 * 服务器替身 (stand-in server): TfbService (paid knowledge-point lessons) of the stand-in for the app's server.
 */
package stubserver.svc;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dortavo.znpc2.student.tfb.service.TfbService;

import stubserver.Beans;
import stubserver.Data;
import stubserver.StubServer;

/**
 * 服务器替身: the licence of the paid knowledge-point lessons (提分宝). A point is open (status 1) when the user
 * has a paid, unexpired subject package ("tfbPackages") for its subject or a paid order for the point itself;
 * status 2 when such a package expired; otherwise 0 with the free trials left (tfb.freeTrials minus the trials
 * used). Since the stand-in never marks an order paid, the answer stays unpaid.
 */
public class TfbServiceImpl extends Svc implements TfbService {

	private final Orders orders;

	public TfbServiceImpl(StubServer server) {
		super(server);
		this.orders = new Orders(server);
	}

	private JSONObject tfb() {
		JSONObject t = data.root().optJSONObject("tfb");
		return t == null ? new JSONObject() : t;
	}

	/** status "0" unpaid / "1" open / "2" package expired, left_to_trial, and the point's subject. */
	public Map<String, Object> getZsdAuthority(String userId, String zsdh) throws Exception {
		JSONObject z = data.one("zsd", "zsdh", zsdh);
		String kmh = z == null ? null : z.optString("kmh");
		String status = "0";
		Date now = new Date();
		if (!orders.paidFor(userId, zsdh).isEmpty()) {
			status = "1";
		} else {
			for (JSONObject p : data.all("tfbPackages")) {
				String pk = p.optString("kmh", "");
				if (!DdOrderServiceImpl.wholePackage(p) && !pk.equals(kmh)) {
					continue;
				}
				for (JSONObject o : orders.paidFor(userId, p.optString("id"))) {
					Date end = Orders.validUntil(o, p.optInt("qx", 12));
					if (end != null && end.after(now)) {
						status = "1";
					} else if (!"1".equals(status)) {
						status = "2";
					}
				}
			}
		}
		int used = data.count("tfbViews", "userid", userId, "zsdh", zsdh, "trial", Boolean.TRUE);
		int left = Math.max(0, tfb().optInt("freeTrials", 0) - used);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("status", status);
		m.put("left_to_trial", String.valueOf(left));
		m.put("zsdh", zsdh);
		m.put("kmh", kmh);
		return m;
	}

	/** Uses one free trial of a point: 1 when one was left (recorded), else 0. */
	public Integer trial(String userId, String zsdh) throws Exception {
		Map<String, Object> a = getZsdAuthority(userId, zsdh);
		if (Integer.parseInt(String.valueOf(a.get("left_to_trial"))) <= 0) {
			return Integer.valueOf(0);
		}
		record(userId, zsdh, true);
		return Integer.valueOf(1);
	}

	/** Opens a point: 1 when the user holds the licence (recorded as viewed), else 0. */
	public Integer view(String userId, String zsdh) throws Exception {
		if (!"1".equals(getZsdAuthority(userId, zsdh).get("status"))) {
			return Integer.valueOf(0);
		}
		record(userId, zsdh, false);
		return Integer.valueOf(1);
	}

	private void record(String userId, String zsdh, boolean trial) {
		data.insert("tfbViews", Data.row("userid", userId, "zsdh", zsdh, "trial", Boolean.valueOf(trial), "sj", Data.now()));
	}

	/** Price of one knowledge point (tfb.price). */
	public double getPrice() throws Exception {
		return tfb().optDouble("price", 0);
	}

	/** The note shown on the package page (tfb.hint). */
	public String getHint() throws Exception {
		return tfb().optString("hint", "");
	}

	/** Points the user opened (zsdh, mc, url, kmh, sj), newest first, one row per point. */
	public List<Map<String, Object>> getViewRecord(String userid, String kmh) throws Exception {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		List<String> seen = new ArrayList<String>();
		for (JSONObject v : newestFirst(data.find("tfbViews", "userid", userid), "sj")) {
			String zsdh = v.optString("zsdh");
			JSONObject z = data.one("zsd", "zsdh", zsdh);
			if (seen.contains(zsdh) || z == null || (kmh != null && kmh.length() > 0 && !kmh.equals(z.optString("kmh")))) {
				continue;
			}
			seen.add(zsdh);
			l.add(Beans.map("zsdh", zsdh, "mc", z.optString("mc"), "url", z.optString("tsUrl", ""), "kmh", z.optString("kmh"),
					"sj", v.optString("sj")));
		}
		return l;
	}

	/**
	 * The user's orders by month (newest first): month (yyyy年MM月, the form the app's month filter parses),
	 * sum (paid total), orders [type (1 package, 2 point),
	 * name, price, time, zt]. page/size 0 = all months.
	 */
	public List<Map<String, Object>> getTradeRecord(String userid, String kmh, int page, int size) throws Exception {
		Map<String, Map<String, Object>> months = new LinkedHashMap<String, Map<String, Object>>();
		for (JSONObject o : newestFirst(data.find("orders", "userid", userid), "cjsj")) {
			if (kmh != null && kmh.length() > 0 && !ofSubject(o.optJSONArray("items"), kmh)) {
				continue;
			}
			String cjsj = o.optString("cjsj");
			String month = cjsj.length() >= 7 ? cjsj.substring(0, 4) + "年" + cjsj.substring(5, 7) + "月" : "";
			Map<String, Object> m = months.get(month);
			if (m == null) {
				m = new LinkedHashMap<String, Object>();
				m.put("month", month);
				m.put("sum", Double.valueOf(0));
				m.put("orders", new ArrayList<Map<String, Object>>());
				months.put(month, m);
			}
			JSONArray items = o.optJSONArray("items");
			String name = "";
			int type = 2;
			for (int i = 0; items != null && i < items.length(); i++) {
				String prod = items.optJSONObject(i).optString("prodid");
				JSONObject p = data.one("tfbPackages", "id", prod);
				JSONObject z = data.one("zsd", "zsdh", prod);
				if (p != null) {
					type = 1;
				}
				name += (name.length() > 0 ? "、" : "") + (p != null ? p.optString("mc") : z != null ? z.optString("mc") : prod);
			}
			int zt = o.optInt("zt");
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> lo = (List<Map<String, Object>>) m.get("orders");
			lo.add(Beans.map("type", Integer.valueOf(type), "name", name + (zt == Orders.PAID ? "" : zt == Orders.CANCELLED ? "（已取消）" : "（未支付）"),
					"price", Double.valueOf(o.optDouble("je", 0)), "time", o.optString("cjsj"), "zt", Integer.valueOf(zt), "id",
					o.optString("id")));
			if (zt == Orders.PAID) {
				m.put("sum", Double.valueOf(((Double) m.get("sum")).doubleValue() + o.optDouble("je", 0)));
			}
		}
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>(months.values());
		if (page > 0 && size > 0) {
			int from = Math.min(l.size(), (page - 1) * size);
			l = new ArrayList<Map<String, Object>>(l.subList(from, Math.min(l.size(), from + size)));
		}
		return l;
	}

	/** Whether an order's items include a package or knowledge point of the subject. */
	private boolean ofSubject(JSONArray items, String kmh) {
		for (int i = 0; items != null && i < items.length(); i++) {
			String prod = items.optJSONObject(i).optString("prodid");
			JSONObject p = data.one("tfbPackages", "id", prod);
			JSONObject z = data.one("zsd", "zsdh", prod);
			if ((p != null && kmh.equals(p.optString("kmh"))) || (z != null && kmh.equals(z.optString("kmh")))) {
				return true;
			}
		}
		return false;
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
