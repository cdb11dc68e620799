package com.dortavo.zntk.jbzl.shared.model;

import java.util.List;

/**
 * The question bank's (题库) settings of a user: default subject and school stage.
 */
public class TUserProfile implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;

	/** the app name of these profile entries */
	public static final String APP = "zntk";
	public static final String KEY_KMH = "kmh";
	public static final String KEY_XD = "xd";

	private String kmh;
	private Short xd;

	public TUserProfile() {
	}

	public String getKmh() {
		return kmh;
	}

	public Short getXd() {
		return xd;
	}

	/**
	 * Reads the 题库 (app "zntk") entries of the user's profile list: "kmh" is the default subject, "xd" the
	 * default school stage. Entries of other apps are skipped; a non-numeric xd is left unset.
	 *
	 * @return the parsed profile, or null when the list holds no zntk entry
	 */
	public static TUserProfile parserTkUpf(List<eb.user.model.TUserProfile> profiles) {
		if (profiles == null) {
			return null;
		}
		TUserProfile p = null;
		for (eb.user.model.TUserProfile up : profiles) {
			if (up == null || !APP.equals(up.getApp())) {
				continue;
			}
			if (p == null) {
				p = new TUserProfile();
			}
			String v = up.getValue();
			if (KEY_KMH.equals(up.getName())) {
				p.kmh = v;
			} else if (KEY_XD.equals(up.getName()) && v != null) {
				try {
					p.xd = Short.valueOf(v.trim());
				} catch (NumberFormatException e) {
					p.xd = null;
				}
			}
		}
		return p;
	}
}
