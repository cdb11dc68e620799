/*
 * 服务器替身 (stand-in server): com.dortavo.yxx.dy.service.OrderService (legacy subscriptions) of the stand-in for the app's server.
 */
package stubserver.svc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dortavo.yxx.dy.model.Dy_order;
import com.dortavo.yxx.dy.model.Dy_tc;
import com.dortavo.yxx.dy.service.OrderService;

import stubserver.Beans;
import stubserver.Data;
import stubserver.StubServer;

/**
 * 服务器替身: legacy subscriptions ("dyPackages") and their orders (kind dy), the payment providers
 * ("payProviders": tgsbh 4 Alipay / 5 WeChat, app_id). Orders stay unpaid.
 */
public class DyOrderServiceImpl extends Svc implements OrderService {

	private final Orders orders;

	public DyOrderServiceImpl(StubServer server) {
		super(server);
		this.orders = new Orders(server);
	}

	/** Cancels an unpaid order; answers 1, else 0. */
	public int cancelOrder(String id) throws Exception {
		return orders.cancel(id);
	}

	/**
	 * Stores an unpaid order of one package for student ksh (a package of "dyPackages" or "xxb", or an unnamed
	 * one with its price); answers the order id ("" when refused: no package and no price).
	 */
	public String createOrder(Dy_tc tc, String ksh, short zffs, String memo) throws Exception {
		JSONObject t = row(tc);
		JSONObject p = data.one("dyPackages", "id", t.optString("id"));
		JSONObject x = p == null ? data.one("xxb", "id", t.optString("id")) : null;
		double price = p != null ? p.optDouble("jg", 0) : x != null ? x.optDouble("price", 0) : t.optDouble("jg", 0);
		if (p == null && x == null && price <= 0) {
			return "";
		}
		JSONArray items = new JSONArray();
		items.put(Data.row("catid", p != null ? "dy" : "xxb", "prodid", t.optString("id"), "sl", Integer.valueOf(1), "dj",
				Double.valueOf(price), "sfje", Double.valueOf(price), "ksh", ksh));
		String user = myId() != null ? myId() : ksh;
		return orders.create(user, "dy", items, price, zffs, memo);
	}

	/** The caller's legacy orders with their package, newest first. */
	public List<Dy_order> getOrders(String userid) throws Exception {
		List<Dy_order> l = new ArrayList<Dy_order>();
		for (JSONObject o : newestFirst(data.find("orders", "userid", userid, "kind", "dy"), "cjsj")) {
			JSONObject r = Data.row("id", o.optString("id"), "zt", Integer.valueOf(o.optInt("zt")), "cjsj", o.optString("cjsj"));
			JSONArray items = o.optJSONArray("items");
			if (items != null && items.length() > 0) {
				JSONObject p = data.one("dyPackages", "id", items.optJSONObject(0).optString("prodid"));
				if (p != null) {
					Data.put(r, "tc", p);
					if (o.optInt("zt") == Orders.PAID) {
						Data.put(r, "jssj", Data.format(Orders.validUntil(o, p.optInt("qx", 365))));
					}
				}
			}
			l.add(Beans.toBean(r, Dy_order.class));
		}
		return l;
	}

	/** Payment providers of a kind (lx). */
	public List<Map<String, Object>> getPayProvider(short lx) throws Exception {
		return Beans.toMaps(data.find("payProviders", "lx", Short.valueOf(lx)));
	}

	/** Packages on offer (zt 1), by sxh. */
	public List<Dy_tc> getTcs(int lx) throws Exception {
		return Beans.toBeans(sortBy(data.find("dyPackages", "zt", Integer.valueOf(1)), "sxh"), Dy_tc.class);
	}
}
