package com.dortavo.yxx.android.cache;

import android.content.Context;

import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znfx.xscx.shared.model.Txdcode;

import eb.cache.android.AndroidCache;

import java.util.List;

/**
 * Client cache of the school stages (Txdcode) keyed by stage code xdh, bound to the server cache
 * "XdcodeServerCache".
 */
public class XdcodeCache extends AndroidCache<Short, Txdcode> {
	private static final long serialVersionUID = 1L;
	public static XdcodeCache cache = getCache(XdcodeCache.class);

	@Override
	protected String getImplClassName() {
		return "com.dortavo.znfx.xscx.server.cache.XdcodeCacheImpl";
	}

	public XdcodeCache() {
		super("XdcodeServerCache");
	}

	/**
	 * The stage the user works in: the user's default stage (AppMethod.getXdh: the one saved in the
	 * default settings, else the one of the user's classes) when it is one of the cached stages,
	 * otherwise the first cached stage; null when the cache is empty.
	 */
	public Txdcode getCurrentXd() {
		List<Txdcode> list = sequenceValues();
		if (list == null || list.isEmpty()) {
			return null;
		}
		Context context = IMApplication.context;
		if (context != null) {
			short xdh = AppMethod.getXdh(context);
			for (Txdcode xd : list) {
				if (xd.getXdh() == xdh) {
					return xd;
				}
			}
		}
		return list.get(0);
	}
}
