package com.dortavo.yxx.android.cache;

import android.content.Context;
import android.util.Log;

import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.znpc.main.shared.model.TRegister_qy;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The regions a user can log in to, keyed by region name. The list is a setting of this install,
 * not a server answer (it is needed before any server is known): the entries region.1, region.2,
 * ... of assets/server.properties, each "name|app URL|IM app id", ordered by their number.
 * It stays empty until refresh(); getDefaultQys() reads the settings directly.
 */
public class RegisterQyCache {
	private static final String TAG = "RegisterQyCache";
	public static final String SETTINGS_FILE = "server.properties";
	public static RegisterQyCache cache = new RegisterQyCache();

	private final Map<String, TRegister_qy> qys = new LinkedHashMap<String, TRegister_qy>();

	public synchronized Set<String> keys() {
		return new java.util.LinkedHashSet<String>(qys.keySet());
	}

	public synchronized TRegister_qy get(String qymc) {
		return qys.get(qymc);
	}

	/**
	 * The cached regions in settings order, as a new list the caller may change.
	 */
	public synchronized List<TRegister_qy> sequenceValues() {
		return new ArrayList<TRegister_qy>(qys.values());
	}

	/**
	 * Reloads the regions from the settings file.
	 */
	public synchronized void refresh() {
		List<TRegister_qy> list = getDefaultQys();
		qys.clear();
		for (TRegister_qy qy : list) {
			qys.put(qy.getQymc(), qy);
		}
	}

	/**
	 * Reads the regions from assets/server.properties of the running application; an empty list
	 * when the file is missing or holds no region.
	 */
	public List<TRegister_qy> getDefaultQys() {
		Context context = IMApplication.context;
		List<TRegister_qy> list = new ArrayList<TRegister_qy>();
		if (context == null) {
			return list;
		}
		try {
			InputStream in = context.getAssets().open(SETTINGS_FILE);
			try {
				list = parse(new InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.w(TAG, "cannot read " + SETTINGS_FILE, e);
		}
		return list;
	}

	/**
	 * Parses region.N=name|appURL|imAppId entries; pxh is N. Entries without a name or URL are
	 * skipped.
	 */
	static List<TRegister_qy> parse(Reader reader) throws java.io.IOException {
		Properties p = new Properties();
		p.load(reader);
		final Map<TRegister_qy, Integer> order = new java.util.IdentityHashMap<TRegister_qy, Integer>();
		List<TRegister_qy> list = new ArrayList<TRegister_qy>();
		for (String key : p.stringPropertyNames()) {
			if (!key.startsWith("region.")) {
				continue;
			}
			int n;
			try {
				n = Integer.parseInt(key.substring("region.".length()).trim());
			} catch (NumberFormatException e) {
				continue;
			}
			String[] parts = p.getProperty(key).split("\\|", -1);
			if (parts.length < 2 || parts[0].trim().isEmpty() || parts[1].trim().isEmpty()) {
				continue;
			}
			TRegister_qy qy = new TRegister_qy();
			qy.setQymc(parts[0].trim());
			qy.setQyurl(parts[1].trim());
			qy.setImAppID(parts.length > 2 ? parts[2].trim() : "");
			qy.setPxh(String.valueOf(n));
			order.put(qy, n);
			list.add(qy);
		}
		Collections.sort(list, new Comparator<TRegister_qy>() {
			@Override
			public int compare(TRegister_qy a, TRegister_qy b) {
				return order.get(a).compareTo(order.get(b));
			}
		});
		return list;
	}
}
