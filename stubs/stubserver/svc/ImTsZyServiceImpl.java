/*
 * 服务器替身 (stand-in server): com.dortavo.yxx.im.ts.service.ZyService (simple homework) of the stand-in for the app's server.
 */
package stubserver.svc;

import java.util.List;

import org.json.JSONObject;

import com.dortavo.yxx.im.ts.model.TTs_zy;
import com.dortavo.yxx.im.ts.service.ZyService;

import stubserver.Beans;
import stubserver.Data;
import stubserver.StubServer;

/**
 * 服务器替身: the simple homework of the old menu screens, kept in the same store as {@link Homework}: a
 * published homework of one class (callers pass xxh, njh, bjh, kmh, text, picture, sender), its detail and the
 * receiver's receipt.
 */
public class ImTsZyServiceImpl extends Svc implements ZyService {

	private final Homework hw;
	private final java.util.Map<String, byte[]> pictures = new java.util.HashMap<String, byte[]>();

	public ImTsZyServiceImpl(StubServer server) {
		super(server);
		this.hw = new Homework(server);
	}

	/** Publishes a homework for class (xxh, njh, bjh) in subject kmh; answers 1. */
	public int createZy(int xxh, short njh, short bjh, String kmh, String nr, byte[] pic, String cjr) throws Exception {
		if (nr == null || nr.trim().length() == 0) {
			throw new IllegalArgumentException("作业内容不能为空");
		}
		JSONObject cls = data.one("classes", "xxh", String.valueOf(xxh), "njh", Short.valueOf(njh), "bjh", Short.valueOf(bjh));
		if (cls == null) {
			throw new IllegalArgumentException("班级不存在");
		}
		JSONObject r = data.insert("homework", Data.row("xxh", Integer.valueOf(xxh), "xdh", cls.opt("xdh"), "njh", Short.valueOf(njh),
				"bjh", Short.valueOf(bjh), "bjmc", cls.optString("mc"), "kmh", kmh, "bt", kmName(kmh) + "作业", "nr", nr.trim(), "xyqr",
				Integer.valueOf(0), "zt", Integer.valueOf(1), "fbsj", Data.now(), "cjr", cjr));
		if (pic != null && pic.length > 0) {
			pictures.put(r.optString("id"), pic);
			Data.put(r, "picUrl", hw.picture(pic, ".jpg"));
		}
		return 1;
	}

	/** Records that a user received a homework; answers 1 (0 for an unknown homework). */
	public int saveReceipt(String zyId, String userid) throws Exception {
		if (data.one("homework", "id", zyId) == null) {
			return 0;
		}
		if (data.one("homeworkConfirms", "zyid", zyId, "ksh", userid) == null) {
			data.insert("homeworkConfirms", Data.row("zyid", zyId, "ksh", userid, "qrsj", Data.now()));
		}
		return 1;
	}

	public TTs_zy getZy(String zyId) throws Exception {
		JSONObject r = data.one("homework", "id", zyId);
		if (r == null) {
			throw new IllegalArgumentException("作业不存在");
		}
		TTs_zy z = Beans.toBean(Data.row("id", zyId, "nr", r.optString("nr")), TTs_zy.class);
		Beans.set(z, "pic", pictures.get(zyId));
		return z;
	}

	/** No caller in the app. */
	public List<TTs_zy> listCreateZy(String zyLx, int jgId) throws Exception {
		throw unused("ZyService.listCreateZy");
	}
}
