/*
 * 服务器替身 (stand-in server): ScjpService (class exam review report) of the stand-in for the app's server.
 */
package stubserver.svc;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.dortavo.znfx.rkjs.client.service.ScjpService;

import stubserver.Pdf;
import stubserver.StubServer;

/**
 * 服务器替身: a teacher's review report (讲评报告) of one exam subject for a class, as a PDF the app saves and
 * opens: the class summary and every question with the class average and full-mark share.
 */
public class ScjpServiceImpl extends Svc implements ScjpService {

	private final Tables t;

	public ScjpServiceImpl(StubServer server) {
		super(server);
		this.t = new Tables(server);
	}

	/** The report as a PDF (the app saves it as teacherid_testh_kmh_bjh.pdf and opens it with a PDF viewer). */
	public byte[] getJsdpByte(String teacherid, int testh, String kmh, int xxh, short bjh) throws Exception {
		Integer th = Integer.valueOf(testh);
		JSONObject e = t.sc.exam(th);
		JSONObject s = t.summary(th, kmh, String.valueOf(xxh), e.opt("njh"), Short.valueOf(bjh));
		List<String> lines = new ArrayList<String>();
		lines.add("Exam review report / teacher " + teacherid);
		lines.add("Exam " + testh + "  subject " + kmh + "  school " + xxh + "  grade " + e.opt("njh") + "  class " + bjh);
		lines.add("Students " + s.optString("sknum") + "   class average " + s.optString("bpjf") + "   grade average "
				+ s.optString("xpjf") + "   max " + Scores.num(s.optDouble("zgf")) + "   min " + Scores.num(s.optDouble("zdf")));
		lines.add("");
		lines.add("Question   full marks   class average   full-mark share");
		List<String> cls = studentsIn(String.valueOf(xxh), e.opt("njh"), Short.valueOf(bjh));
		for (JSONObject it : t.sc.items(th, kmh)) {
			double fs = it.optDouble("fs", 0);
			lines.add(it.optString("th") + "          " + Scores.num(fs) + "            "
					+ Scores.num(t.sc.itemAvg(th, kmh, it.optString("th"), cls)) + "              "
					+ Math.round(t.sc.itemPass(th, kmh, it.optString("th"), cls, fs) * 100) + "%");
		}
		return Pdf.page(lines);
	}
}
