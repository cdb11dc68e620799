/*
 * 服务器替身 (stand-in server): KmService of the stand-in for the app's server.
 */
package stubserver.svc;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import com.dortavo.yxx.dy.service.KmService;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import stubserver.Beans;
import stubserver.StubServer;

/**
 * 服务器替身: subjects of a student (from the exams he sat and his wrong answers; a teacher's own subjects) and
 * the address of a student's full answer-sheet image.
 */
public class KmServiceImpl extends Svc implements KmService {

	public KmServiceImpl(StubServer server) {
		super(server);
	}

	/** Subjects of student ksh: those of his answers and wrong answers; for a teacher id, the subjects taught. */
	public List<Tkmbase> getKms(String ksh) throws Exception {
		Set<String> kmhs = new LinkedHashSet<String>();
		for (JSONObject a : data.find("answers", "ksh", ksh)) {
			kmhs.add(a.optString("kmh"));
		}
		for (JSONObject c : data.find("ctj", "ksh", ksh)) {
			kmhs.add(c.optString("kmh"));
		}
		JSONObject u = user(ksh);
		if (u != null && "teacher".equals(role(u)) && u.optJSONObject("obj") != null
				&& u.optJSONObject("obj").optJSONArray("teachBjList") != null) {
			for (int i = 0; i < u.optJSONObject("obj").optJSONArray("teachBjList").length(); i++) {
				kmhs.add(u.optJSONObject("obj").optJSONArray("teachBjList").optJSONObject(i).optString("kmh"));
			}
		}
		List<Tkmbase> l = new ArrayList<Tkmbase>();
		for (JSONObject k : sortBy(data.all("subjects"), "kmh")) {
			if (kmhs.contains(k.optString("kmh"))) {
				l.add(Beans.toBean(k, Tkmbase.class));
			}
		}
		return l;
	}

	/** The answer-sheet image path of a student's exam subject; "" when he did not sit it. */
	public String getFullDtk(int testh, String kmh, String ksh) throws Exception {
		return getFullDtk(testh, kmh, ksh, 0);
	}

	/** Page i of the answer-sheet image. */
	public String getFullDtk(int testh, String kmh, String ksh, int page) throws Exception {
		if (data.find("answers", "testh", testh, "kmh", kmh, "ksh", ksh).isEmpty()) {
			return "";
		}
		return "/res.do?rt=ksdtk&testh=" + testh + "&kmh=" + kmh + "&ksh=" + ksh + "&page=" + page;
	}
}
