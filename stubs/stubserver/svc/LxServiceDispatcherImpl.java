/*
 * 服务器替身 (stand-in server): LxServiceDispatcher (practice tests) of the stand-in for the app's server.
 */
package stubserver.svc;

import java.sql.Timestamp;
import java.util.Map;

import com.dortavo.zypt2.lx.service.LxServiceDispatcher;

import stubserver.StubServer;

/**
 * 服务器替身: practice tests of a package (module 2, pk = package id) or of an H5 task: the paper with the
 * caller's answers, saving and grading answers, submitting (see {@link Lx}).
 */
public class LxServiceDispatcherImpl extends Svc implements LxServiceDispatcher {

	private final Lx lx;

	public LxServiceDispatcherImpl(StubServer server) {
		super(server);
		this.lx = new Lx(server);
	}

	/** The paper sjId in record lxjcjh (or the caller's open record, opened when none): lxjcjh, timeSpan, stList. */
	public Map<String, Object> getLxj(String sjId, String lxjcjh, short module, String pk) throws Exception {
		return lx.paper(lx.record(sjId, lxjcjh, Short.valueOf(module), pk));
	}

	public void clearLxjMx(String lxjcjh, short module, String pk) throws Exception {
		lx.clear(lxjcjh);
	}

	/** Saves a text / choice answer. */
	public void saveLxjMx(String lxjcjh, String sth, String da, double df, short pgfs, short module, String pk)
			throws Exception {
		lx.saveAnswer(lxjcjh, sth, da, df, pgfs, null, null, null);
	}

	/** Saves an answer with a file (fileType 1 picture, 2 voice). */
	public void saveLxjMx(String lxjcjh, String sth, String da, double df, short pgfs, short fileType, String path,
			byte[] file, short module, String pk) throws Exception {
		lx.saveAnswer(lxjcjh, sth, da, df, pgfs, Short.valueOf(fileType), path, file);
	}

	/** Saves a spoken answer with its transcript py (kept as the answer text when da is empty). */
	public void saveLxjMx(String lxjcjh, String sth, String da, double df, short pgfs, short fileType, String path,
			byte[] file, String py, short module, String pk) throws Exception {
		lx.saveAnswer(lxjcjh, sth, da == null || da.length() == 0 ? py : da, df, pgfs, Short.valueOf(fileType), path, file);
	}

	/** Hand-grades one answer; answers 1 when graded. */
	public int pgLxjMx(String lxjcjh, String sth, double df, short pgfs, short module, String pk) throws Exception {
		return lx.grade(lxjcjh, sth, df, pgfs);
	}

	public void submitLxjCj(String lxjcjh, Timestamp start, Timestamp end, short module, String pk) throws Exception {
		lx.submit(lxjcjh, start, end);
	}
}
