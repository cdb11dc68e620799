/*
 * 服务器替身 (stand-in server): orders and licences shared by the purchase services of the stand-in for the app's server.
 */
package stubserver.svc;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Data;
import stubserver.StubServer;

/**
 * 服务器替身: orders ("orders": id, userid, kind dd/dy, items [catid, prodid, sl, dj, sfje], je, zffs, zt 0 unpaid /
 * 1 paid / 2 cancelled, cjsj, zfsj). Nothing here ever sets zt to 1: the stand-in takes no payment, so every
 * licence check answers unpaid unless a test put a paid order into the data itself.
 */
class Orders extends Svc {

	static final int UNPAID = 0;
	static final int PAID = 1;
	static final int CANCELLED = 2;

	Orders(StubServer server) {
		super(server);
	}

	/** Stores a new unpaid order; answers its id. */
	String create(String userid, String kind, JSONArray items, double je, int zffs, String memo) {
		if (userid == null) {
			throw new IllegalStateException("未登录");
		}
		if (items == null || items.length() == 0) {
			throw new IllegalArgumentException("订单没有商品");
		}
		JSONObject o = Data.row("userid", userid, "kind", kind, "items", items, "je", Double.valueOf(je), "zffs",
				Integer.valueOf(zffs), "zt", Integer.valueOf(UNPAID), "memo", memo, "cjsj", Data.now());
		data.insert("orders", o);
		Data.put(o, "id", "D" + new java.text.SimpleDateFormat("yyyyMMdd").format(new Date()) + o.optString("id"));
		return o.optString("id");
	}

	/** Cancels an unpaid order of the signed-in user; answers 1, or 0 when there is none. */
	int cancel(String id) {
		JSONObject o = data.one("orders", "id", id);
		String me = myId();
		if (o == null || o.optInt("zt") != UNPAID || (me != null && !me.equals(o.optString("userid")))) {
			return 0;
		}
		Data.put(o, "zt", Integer.valueOf(CANCELLED));
		return 1;
	}

	/** Paid orders of a user that hold a product (prodid), newest first. */
	List<JSONObject> paidFor(String userid, String prodid) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : newestFirst(data.find("orders", "userid", userid, "zt", Integer.valueOf(PAID)), "cjsj")) {
			JSONArray items = o.optJSONArray("items");
			for (int i = 0; items != null && i < items.length(); i++) {
				if (prodid == null || prodid.equals(items.optJSONObject(i).optString("prodid"))) {
					l.add(o);
					break;
				}
			}
		}
		return l;
	}

	/** End of validity of a paid order for a package lasting months (qx) from payment (zfsj, else cjsj). */
	static Date validUntil(JSONObject order, int months) {
		Date from = Data.date(order.optString("zfsj", order.optString("cjsj")));
		if (from == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(from);
		c.add(Calendar.MONTH, months);
		return c.getTime();
	}
}
