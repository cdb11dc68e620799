/*
 * 服务器替身 (stand-in server): com.dortavo.yxx.dd.service.OrderService (subscription orders) of the stand-in for the app's server.
 */
package stubserver.svc;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dortavo.yxx.dd.model.Dd_order_item;
import com.dortavo.yxx.dd.model.Dd_tc;
import com.dortavo.yxx.dd.model.Dd_trial_record;
import com.dortavo.yxx.dd.service.OrderService;

import eb.dao.DataAccessException;
import stubserver.Beans;
import stubserver.Data;
import stubserver.StubServer;

/**
 * 服务器替身: subject packages ("tfbPackages": id, proid, mc, kmh ("00" = all subjects), jg, qx months) and their
 * orders. Orders are stored unpaid and stay so (see {@link Orders}); "bought" packages are those of paid orders only.
 * An order line must carry the price the data give (package jg, knowledge point tfb.price).
 */
public class DdOrderServiceImpl extends Svc implements OrderService {

	private final Orders orders;

	public DdOrderServiceImpl(StubServer server) {
		super(server);
		this.orders = new Orders(server);
	}

	private Dd_tc tc(JSONObject p, String yxq) {
		JSONObject r = Data.copy(p);
		Data.put(r, "cateid", p.optString("proid"));
		Data.put(r, "zt", Integer.valueOf(1));
		if (yxq != null) {
			Data.put(r, "yxq", yxq);
		}
		return Beans.toBean(r, Dd_tc.class);
	}

	/** Whether a package covers every subject (kmh "00", or none). */
	static boolean wholePackage(JSONObject p) {
		String k = p.optString("kmh", "");
		return k.length() == 0 || "00".equals(k);
	}

	/** Packages: lx 0 all, 1 all-subject packages, 2 single-subject ones; key = a product id or a user id. */
	private List<Dd_tc> packages(int lx, String key, String kmh) {
		boolean isProduct = key != null && data.one("tfbPackages", "proid", key) != null;
		List<Dd_tc> l = new ArrayList<Dd_tc>();
		for (JSONObject p : data.all("tfbPackages")) {
			boolean whole = wholePackage(p);
			if ((lx == 1 && !whole) || (lx == 2 && whole) || (isProduct && !key.equals(p.optString("proid")))) {
				continue;
			}
			if (kmh != null && kmh.length() > 0 && !whole && !kmh.equals(p.optString("kmh"))) {
				continue;
			}
			l.add(tc(p, null));
		}
		return l;
	}

	/** Stores an unpaid order of the items (catid, prodid, sl, dj, sfje); answers the order id. */
	public String createOrder(String userid, List<Dd_order_item> items, double je, short mthd, String p_order_id)
			throws Exception {
		JSONArray a = new JSONArray();
		double sum = 0;
		for (Dd_order_item it : items) {
			JSONObject r = line(it);
			String prod = r.optString("prodid");
			JSONObject p = data.one("tfbPackages", "id", prod);
			if (p == null && data.one("zsd", "zsdh", prod) == null) {
				throw new IllegalArgumentException("商品不存在：" + prod);
			}
			double price = p != null ? p.optDouble("jg", 0) : data.root().optJSONObject("tfb").optDouble("price", 0);
			if (Math.abs(r.optDouble("dj", -1) - price) > 0.005) {
				throw new IllegalArgumentException("商品价格不符：" + prod);
			}
			sum += r.optDouble("sfje", r.optDouble("dj", 0) * Math.max(1, r.optInt("sl", 1)));
			a.put(r);
		}
		if (Math.abs(sum - je) > 0.005) {
			throw new IllegalArgumentException("订单金额不符");
		}
		return orders.create(userid, "dd", a, je, mthd, p_order_id);
	}

	/** An order line's fields (the bean has setters only: the app never reads a line back). */
	private static JSONObject line(Dd_order_item it) throws IllegalAccessException {
		JSONObject r = new JSONObject();
		for (java.lang.reflect.Field f : Dd_order_item.class.getDeclaredFields()) {
			if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
				f.setAccessible(true);
				Data.put(r, f.getName(), f.get(it));
			}
		}
		return r;
	}

	public List<Dd_tc> getTcs(int lx) throws Exception {
		return packages(lx, null, null);
	}

	public List<Dd_tc> getTcs(int lx, String userid) throws Exception {
		return packages(lx, userid, null);
	}

	public List<Dd_tc> getTcs(int lx, String dw_id, String dw_lb) throws Exception {
		return packages(lx, null, null);
	}

	public List<Dd_tc> getTcFxs(int lx, String userid, String yhdm) throws Exception {
		return packages(lx, userid, null);
	}

	/** Every subject: kmh, mc, enable ("1" when a single-subject package of it is on offer, else "0"). */
	public List<Map<String, String>> getTcKm(int lx, String userid) throws Exception {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (JSONObject s : data.all("subjects")) {
			String kmh = s.optString("kmh");
			Map<String, String> m = new LinkedHashMap<String, String>();
			m.put("kmh", kmh);
			m.put("mc", s.optString("mc"));
			m.put("enable", data.one("tfbPackages", "kmh", kmh) != null ? "1" : "0");
			l.add(m);
		}
		return l;
	}

	/** Packages of one subject (and the all-subject ones). */
	public List<Dd_tc> getKmTcs(int lx, String userid, String subject_Id) throws Exception {
		return packages(lx, userid, subject_Id);
	}

	/** The note shown with the packages (tfb.hint). */
	public String getHint() throws Exception {
		JSONObject t = data.root().optJSONObject("tfb");
		return t == null ? "" : t.optString("hint", "");
	}

	/** Whether an order of the user is paid (never, unless the data say so). */
	public boolean check(String userid, String orderid, String outTradeNo) throws Exception {
		JSONObject o = data.one("orders", "id", orderid, "userid", userid);
		return o != null && o.optInt("zt") == Orders.PAID;
	}

	/** Packages the user paid for, with their end of validity (yxq, yyyy-MM-dd); expired ones included. */
	public List<Dd_tc> getYhTc(String userid, String proid, int isForDept) {
		List<Dd_tc> l = new ArrayList<Dd_tc>();
		for (JSONObject p : data.all("tfbPackages")) {
			if (proid != null && !proid.equals(p.optString("proid"))) {
				continue;
			}
			Date best = null;
			for (JSONObject o : orders.paidFor(userid, p.optString("id"))) {
				Date end = Orders.validUntil(o, p.optInt("qx", 12));
				if (end != null && (best == null || end.after(best))) {
					best = end;
				}
			}
			if (best != null) {
				l.add(tc(p, new java.text.SimpleDateFormat("yyyy-MM-dd").format(best)));
			}
		}
		return l;
	}

	/** Trials the user took of a product. */
	public List<Dd_trial_record> getProTrialRecord(String userId, String proId) throws DataAccessException {
		return Beans.toBeans(data.find("trials", "userid", userId, "proid", proId), Dd_trial_record.class);
	}

	/** Records a trial of a product; false when the user already had one. */
	public boolean addUserProTrial(String userId, String proId) throws DataAccessException {
		if (data.one("trials", "userid", userId, "proid", proId) != null) {
			return false;
		}
		data.insert("trials", Data.row("userid", userId, "proid", proId, "sj", Data.now()));
		return true;
	}

	/** Every package on offer. */
	public List<Dd_tc> getAllProduct(String userId) throws DataAccessException {
		return packages(0, null, null);
	}
}
