/*
 * Builds Chinese evaluation sentences from a student's results. Each public method picks a band
 * from a ranking value (xbfw) and turns it into an integer key. It fetches that key's template
 * array from XueYeShuJvHuanCun.getKmCommentMap(), takes one template at random through
 * createRandom, and replaces ${...} placeholders with subject names, knowledge-point names or
 * computed percentages. gouZaoDanKe covers one subject and its knowledge points,
 * gouZaoZongFenJunHeng compares each subject with the total entry (kmh "00"), and the two
 * gouZaoZongFenZhuiZong overloads describe the total's trend. The template map must be filled
 * before any call: a missing key yields "", and an empty array makes nextInt throw.
 */
package com.dortavo.yxx.android.xy.xy;

import android.util.Log;

import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.dortavo.znfx.xscx.shared.model.DataKmZsd;

import eb.android.AndroidUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * 学业评语构造
 */
public class XueYePingYuGouZao {

	/**
	 * 构造单科评语
	 * 
	 * @param kmzf
	 * @param zhishidianList
	 */
	public static String gouZaoDanKe(DataKmZf kmzf, List<DataKmZsd> zhishidianList) {
		// Bands are tested top-down, so xbfw 0.9 uses keys 1/5, 0.7 uses keys 2/6, 0.3 uses keys
		// 7/3, and anything below 0.25 uses keys 8/4 with an extra bdfl filter.
		if (kmzf.getXbfw() >= 0.85) {
			// 薄弱知识点计数
			int boruoSize = 0;
			// 薄弱知识点名称
			String boruoName = "";
			String lin = "";

			boolean hasBoruo = false;
			// Until the first "薄弱" point, every non-null point is collected whatever its status;
			// the first "薄弱" point discards that list, and from then on only "薄弱" points are
			// added. Example: [A 良好, B 薄弱, C 优秀, D 薄弱] gives boruoName "B、D", while [A 良好, B 优秀]
			// gives "A、B".
			for (DataKmZsd zsd : zhishidianList) {
				if (zsd == null) continue;
				if ("优秀".equals(zsd.getZwqk()) || "良好".equals(zsd.getZwqk()) || "有待加强".equals(zsd.getZwqk())) {
				} else if ("薄弱".equals(zsd.getZwqk())) {
					// The reset runs only once, on the first "薄弱" point, because hasBoruo is set
					// to true right after it.
					if (!hasBoruo) {
						boruoSize = 0;
						boruoName = "";
						lin = "";
					}
					hasBoruo = true;
					boruoSize++;
					boruoName += lin + zsd.getJc();
					lin = "、";
				}
				// Runs only while no "薄弱" point has been seen; after the "薄弱" branch above,
				// hasBoruo is already true, so the same point is never appended twice.
				if (!hasBoruo) {
					boruoSize++;
					boruoName += lin + zsd.getJc();
					lin = "、";
				}
				// Stops at six names here, while the lower bands use "> 6" and so allow seven; the
				// stop can come before a later "薄弱" point is reached.
				if (boruoSize >= 6) break;
			}
			String[] strs;
			// boruoSize is 0 only when the list holds no non-null point, so key 1 is the no-names
			// case and key 5 is the case with ${zsd} filled.
			if (boruoSize == 0) {
				strs = XueYeShuJvHuanCun.getKmCommentMap().get(1);
			} else {
				strs = XueYeShuJvHuanCun.getKmCommentMap().get(5);
			}
			// A missing template key produces an empty comment rather than an exception.
			if (strs == null) return "";
			int i = createRandom(strs.length);
			String str = strs[i];

			// ${km} becomes the subject name and ${zsd} the joined point names; a template without
			// a placeholder is left unchanged by that call.
			str = str.replaceAll("\\$\\{km\\}", kmzf.getMc());
			str = str.replaceAll("\\$\\{zsd\\}", boruoName);

			return str;
		} else if (kmzf.getXbfw() >= 0.60) {
			// 薄弱知识点计数
			int boruoSize = 0;
			// 薄弱知识点名称
			String boruoName = "";
			String lin = "";

			boolean hasBoruo = false;
			for (DataKmZsd zsd : zhishidianList) {
				if (zsd == null) continue;
				if ("优秀".equals(zsd.getZwqk()) || "良好".equals(zsd.getZwqk()) || "有待加强".equals(zsd.getZwqk())) {
				} else if ("薄弱".equals(zsd.getZwqk())) {
					if (!hasBoruo) {
						boruoSize = 0;
						boruoName = "";
						lin = "";
					}
					hasBoruo = true;
					boruoSize++;
					boruoName += lin + zsd.getJc();
					lin = "、";
				}
				if (!hasBoruo) {
					boruoSize++;
					boruoName += lin + zsd.getJc();
					lin = "、";
				}
				// Same collection as the top band, but the limit here is seven names.
				if (boruoSize > 6) break;
			}
			String[] strs;
			if (boruoSize == 0) {
				strs = XueYeShuJvHuanCun.getKmCommentMap().get(2);
			} else {
				strs = XueYeShuJvHuanCun.getKmCommentMap().get(6);
			}
			if (strs == null) return "";
			int i = createRandom(strs.length);
			String str = strs[i];

			str = str.replaceAll("\\$\\{km\\}", kmzf.getMc());
			str = str.replaceAll("\\$\\{zsd\\}", boruoName);

			return str;
		} else if (kmzf.getXbfw() >= 0.25) {
			// 薄弱知识点计数
			int boruoSize = 0;
			// 薄弱知识点名称
			String boruoName = "";
			String lin = "";

			boolean hasBoruo = false;
			for (DataKmZsd zsd : zhishidianList) {
				if (zsd == null) continue;
				if ("优秀".equals(zsd.getZwqk()) || "良好".equals(zsd.getZwqk()) || "有待加强".equals(zsd.getZwqk())) {
				} else if ("薄弱".equals(zsd.getZwqk())) {
					if (!hasBoruo) {
						boruoSize = 0;
						boruoName = "";
						lin = "";
					}
					hasBoruo = true;
					boruoSize++;
					boruoName += lin + zsd.getJc();
					lin = "、";
				}
				if (!hasBoruo) {
					boruoSize++;
					boruoName += lin + zsd.getJc();
					lin = "、";
				}
				if (boruoSize > 6) break;
			}
			String[] strs;
			// Key 7 is the default and key 3 replaces it only when nothing was collected, which
			// gives the same choice as the if/else of the bands above.
			strs = XueYeShuJvHuanCun.getKmCommentMap().get(7);
			if (boruoSize == 0) {
				strs = XueYeShuJvHuanCun.getKmCommentMap().get(3);
			}
			if (strs == null) return "";
			int i = createRandom(strs.length);
			String str = strs[i];

			str = str.replaceAll("\\$\\{km\\}", kmzf.getMc());
			str = str.replaceAll("\\$\\{zsd\\}", boruoName);

			return str;

		} else {
			// 薄弱知识点计数（只统计 bdfl 大于 0.7 的知识点）
			int boruoSize = 0;
			// 薄弱知识点名称
			String boruoName = "";
			String lin = "";

			boolean hasBoruo = false;
			for (DataKmZsd zsd : zhishidianList) {
				if (zsd == null) continue;
				// bdfl arrives as text; null counts as 0 and so fails the 0.70 filter below, while
				// non-numeric text makes parseDouble throw NumberFormatException.
				double bdfl = Double.parseDouble(zsd.getBdfl() == null ? "0" : zsd.getBdfl());
				// In this lowest band only points with bdfl above 0.70 take part, so with no such
				// point boruoSize stays 0 and key 4 is used.
				if (bdfl > 0.70) {
					if ("优秀".equals(zsd.getZwqk()) || "良好".equals(zsd.getZwqk()) || "有待加强".equals(zsd.getZwqk())) {
					} else if ("薄弱".equals(zsd.getZwqk())) {
						if (!hasBoruo) {
							boruoSize = 0;
							boruoName = "";
							lin = "";
						}
						hasBoruo = true;
						boruoSize++;
						boruoName += lin + zsd.getJc();
						lin = "、";
					}
					if (!hasBoruo) {
						boruoSize++;
						boruoName += lin + zsd.getJc();
						lin = "、";
					}
					if (boruoSize > 6) break;
				}
			}
			String[] strs;
			strs = XueYeShuJvHuanCun.getKmCommentMap().get(8);
			if (boruoSize == 0) {
				strs = XueYeShuJvHuanCun.getKmCommentMap().get(4);
			}
			if (strs == null) return "";
			int i = createRandom(strs.length);
			String str = strs[i];

			str = str.replaceAll("\\$\\{km\\}", kmzf.getMc());
			str = str.replaceAll("\\$\\{zsd\\}", boruoName);

			return str;

		}
	}

	/**
	 * 构造总分均衡程度评语
	 * 
	 * @param kmzfList
	 */
	public static String gouZaoZongFenJunHeng(List<DataKmZf> kmzfList) {
		// Stays 0.0 when no entry has kmh "00", which puts the total in the lowest band.
		Double ZFXBFW = 0.00; // 总分学标分位
		// Sized for all entries, but entries with kmh "00" are not stored, so the trailing slots
		// stay null and are skipped below.
		Double[] PKQK = new Double[kmzfList.size()]; // 偏科程度
		String[] PKMC = new String[kmzfList.size()]; // 学科名称
		for (DataKmZf stc : kmzfList) {
			if (stc.getKmh().equals("00")) {
				ZFXBFW = stc.getXbfw();
				break;
			}
		}
		int i = 0;
		for (DataKmZf stc : kmzfList) {
			if (!stc.getKmh().equals("00")) {
				// A positive gap means the subject ranks below the total; for example, a total of
				// 0.9 and a subject of 0.4 give 0.5.
				PKQK[i] = ZFXBFW - stc.getXbfw();
				PKMC[i] = stc.getMc();
				i++;
			}
		}

		int pkSize1 = 0, pkSize2 = 0, pkSize3 = 0, allPkSize = 0;
		String pkName1 = "", pkName2 = "", pkName3 = "", allPkName = "";
		String pkSep1 = "", pkSep2 = "", pkSep3 = "", allPkSep = "";

		for (i = 0; i < PKQK.length; i++) {
			if (PKQK[i] == null) continue;
			double qk = PKQK[i];
			String mc = PKMC[i];
			// Tiers are tried in order and the first match wins: a gap of 0.65 goes to tier 1,
			// 0.45 to tier 2 and 0.25 to tier 3, and below 0.20 the subject is not named. Every
			// named subject is also added to allPkName, joined with ",".
			if ((qk >= 0.60) || (qk >= 60)) {
				pkSize1++;
				pkName1 += pkSep1 + mc;
				pkSep1 = ",";
				allPkSize++;
				allPkName += allPkSep + mc;
				allPkSep = ",";
			} else if ((qk >= 0.40) || (qk >= 40)) {
				pkSize2++;
				pkName2 += pkSep2 + mc;
				pkSep2 = ",";
				allPkSize++;
				allPkName += allPkSep + mc;
				allPkSep = ",";
			} else if ((qk >= 0.20) || (qk >= 20)) {
				pkSize3++;
				pkName3+= pkSep3 + mc;
				pkSep3 = ",";
				allPkSize++;
				allPkName += allPkSep + mc;
				allPkSep = ",";
			}
		}

		String[] strs;
		String pingyu = "";
		// Within this band, tier 1 (key 9) comes first, then tier 3 (key 11); key 10 is reached
		// only when tier-2 subjects alone exist, and key 12 when no subject lags. Example: a total
		// of 0.9 with subjects at 0.2 and 0.6 gives gaps of 0.7 and 0.3, so key 9 names only the
		// first subject.
		if ((ZFXBFW >= 0.85) || (ZFXBFW >= 85)) {
			if (pkSize1 > 0) {
				strs = XueYeShuJvHuanCun.getKmCommentMap().get(9);
				if (strs == null) return "";
				i = createRandom(strs.length);
				pingyu = strs[i];
				// An exception from replaceAll is logged under the tag "push", and the template is
				// returned with ${km} unreplaced.
				try {
					pingyu = pingyu.replaceAll("\\$\\{km\\}", pkName1);
				} catch (Exception e) {
					Log.e("push", "", e);
				}
			} else if (pkSize3 > 0) {
				strs = XueYeShuJvHuanCun.getKmCommentMap().get(11);
				if (strs == null) return "";
				i = createRandom(strs.length);
				pingyu = strs[i];
				try {
					pingyu = pingyu.replaceAll("\\$\\{km\\}", pkName3);
				} catch (Exception e) {
					Log.e("push", "", e);
				}
			} else if (allPkSize > 0) {
				strs = XueYeShuJvHuanCun.getKmCommentMap().get(10);
				if (strs == null) return "";
				i = createRandom(strs.length);
				pingyu = strs[i];
				try {
					pingyu = pingyu.replaceAll("\\$\\{km\\}", pkName2);
				} catch (Exception e) {
					Log.e("push", "", e);
				}
			} else {
				strs = XueYeShuJvHuanCun.getKmCommentMap().get(12);
				if (strs == null) return "";
				i = createRandom(strs.length);
				pingyu = strs[i];
			}
		} else if ((ZFXBFW >= 0.60) || (ZFXBFW >= 60)) {
			// Here tier 2 goes first (key 14), then tier 3 (key 15); key 13 is reached only when
			// tier-1 subjects alone exist, and key 16 when none lag.
			if (pkSize2 > 0) {
				strs = XueYeShuJvHuanCun.getKmCommentMap().get(14);
				if (strs == null) return "";
				i = createRandom(strs.length);
				pingyu = strs[i];
				pingyu = pingyu.replaceAll("\\$\\{km\\}", pkName2);
			} else if (pkSize3 > 0) {
				strs = XueYeShuJvHuanCun.getKmCommentMap().get(15);
				if (strs == null) return "";
				i = createRandom(strs.length);
				pingyu = strs[i];
				pingyu = pingyu.replaceAll("\\$\\{km\\}", pkName3);
			} else if (allPkSize > 0) {
				strs = XueYeShuJvHuanCun.getKmCommentMap().get(13);
				if (strs == null) return "";
				i = createRandom(strs.length);
				pingyu = strs[i];
				pingyu = pingyu.replaceAll("\\$\\{km\\}", pkName1);
			} else {
				strs = XueYeShuJvHuanCun.getKmCommentMap().get(16);
				if (strs == null) return "";
				i = createRandom(strs.length);
				pingyu = strs[i];
			}
		} else if ((ZFXBFW >= 0.20) || (ZFXBFW >= 20)) {
			// From 0.20 down, all lagging subjects are named together through allPkName with key
			// 17; only the no-lag key differs (18 here, 19 below).
			if (allPkSize > 0) {
				strs = XueYeShuJvHuanCun.getKmCommentMap().get(17);
				if (strs == null) return "";
				i = createRandom(strs.length);
				pingyu = strs[i];
				pingyu = pingyu.replaceAll("\\$\\{km\\}", allPkName);
			} else {
				strs = XueYeShuJvHuanCun.getKmCommentMap().get(18);
				if (strs == null) return "";
				i = createRandom(strs.length);
				pingyu = strs[i];
			}
		} else {
			if (allPkSize > 0) {
				strs = XueYeShuJvHuanCun.getKmCommentMap().get(17);
				if (strs == null) return "";
				i = createRandom(strs.length);
				pingyu = strs[i];
				pingyu = pingyu.replaceAll("\\$\\{km\\}", allPkName);
			} else {
				strs = XueYeShuJvHuanCun.getKmCommentMap().get(19);
				if (strs == null) return "";
				i = createRandom(strs.length);
				pingyu = strs[i];
			}
		}
		return pingyu;
	}

	/**
	 * 构造总分走势评语
	 * 
	 * @param isUp
	 */
	public static String gouZaoZongFenZhuiZong(boolean isUp) {
		String pingyu = "";
		String[] strs;
		// true selects key 24 and false selects key 25; no placeholder is replaced.
		if (isUp) {
			strs = XueYeShuJvHuanCun.getKmCommentMap().get(24);
			if (strs == null) return "";
			pingyu = strs[createRandom(strs.length)];
		} else {
			strs = XueYeShuJvHuanCun.getKmCommentMap().get(25);
			if (strs == null) return "";
			pingyu = strs[createRandom(strs.length)];
		}
		return pingyu;
	}

	public static String gouZaoZongFenZhuiZong(DataKmZf kmzf) {
		String pingyu = "";
		String[] strs;

		// cj and xpjf are numeric text; a null or non-numeric value makes parseFloat throw.
		double totalXBFW = AndroidUtils.decimalDouble(kmzf.getXbfw());
		float totalCJF = Float.parseFloat(kmzf.getCj());
		float totalXPJF = Float.parseFloat(kmzf.getXpjf());
		float cjl;

		// US symbols keep "." as the decimal point, so the formatted ratio parses back with
		// Float.parseFloat on any device locale; df2 uses the default locale's symbols.
		DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		DecimalFormat df2 = new DecimalFormat("0.0");

		// Relative gap to xpjf, rounded to two places; an xpjf of 0 or below gives 0. Example: cj
		// 90 and xpjf 60 give "0.50", so cjl is 0.5.
		cjl = Float.parseFloat((totalXPJF > 0) ? df.format((totalCJF - totalXPJF) / totalXPJF) : "0");

		// Ratios within [-1, 1] become percentages (0.5 becomes 50.0, printed as "50.0%"); larger
		// ratios such as 1.5 stay as they are.
		if (cjl <= 1 && cjl >= -1) cjl *= 100;

		// Keys 20, 21, 22 and 23 cover xbfw ≥0.85, ≥0.60, ≥0.20 and below; each branch fills the
		// same four placeholders.
		if ((totalXBFW >= 0.85) || (totalXBFW >= 85)) {
			strs = XueYeShuJvHuanCun.getKmCommentMap().get(20);
			if (strs == null) return "";
			pingyu = strs[createRandom(strs.length)];
			// ${xbfw} is the ranking value times 100 with "%" appended, and ${cjl} is the float
			// above with "%" appended.
			pingyu = pingyu.replaceAll("\\$\\{xbfw\\}", AndroidUtils.decimalDouble(AndroidUtils.decimalDouble(kmzf.getXbfw()) * 100) + "%");
			pingyu = pingyu.replaceAll("\\$\\{cjl\\}", cjl + "%");
			// A gap of exactly zero is worded as 超过.
			if (cjl >= 0) {
				pingyu = pingyu.replaceAll("\\$\\{cjflag\\}", "超过");
			} else {
				pingyu = pingyu.replaceAll("\\$\\{cjflag\\}", "低于");
			}
			// ${cjbfb} recomputes the gap from the raw floats and formats it to one place: cj 90
			// and xpjf 60 give 3000/60 = 50, so "50.0%"; with xpjf ≤ 0 it is "0%".
			if (totalXPJF > 0)
				pingyu = pingyu.replaceAll("\\$\\{cjbfb\\}", df2.format(((totalCJF - totalXPJF) * 100) / totalXPJF) + "%");
			else
				pingyu = pingyu.replaceAll("\\$\\{cjbfb\\}", "0%");
		} else if ((totalXBFW >= 0.60) || (totalXBFW >= 60)) {
			strs = XueYeShuJvHuanCun.getKmCommentMap().get(21);
			if (strs == null) return "";
			pingyu = strs[createRandom(strs.length)];
			pingyu = pingyu.replaceAll("\\$\\{xbfw\\}", AndroidUtils.decimalDouble(AndroidUtils.decimalDouble(kmzf.getXbfw()) * 100) + "%");
			pingyu = pingyu.replaceAll("\\$\\{cjl\\}", cjl + "%");
			if (cjl >= 0) {
				pingyu = pingyu.replaceAll("\\$\\{cjflag\\}", "超过");
			} else {
				pingyu = pingyu.replaceAll("\\$\\{cjflag\\}", "低于");
			}
			if (totalXPJF > 0)
				pingyu = pingyu.replaceAll("\\$\\{cjbfb\\}", df2.format(((totalCJF - totalXPJF) * 100) / totalXPJF) + "%");
			else
				pingyu = pingyu.replaceAll("\\$\\{cjbfb\\}", "0%");
		} else if ((totalXBFW >= 0.20) || (totalXBFW >= 20)) {
			strs = XueYeShuJvHuanCun.getKmCommentMap().get(22);
			if (strs == null) return "";
			pingyu = strs[createRandom(strs.length)];
			pingyu = pingyu.replaceAll("\\$\\{xbfw\\}", AndroidUtils.decimalDouble(AndroidUtils.decimalDouble(kmzf.getXbfw()) * 100) + "%");
			pingyu = pingyu.replaceAll("\\$\\{cjl\\}", cjl + "%");
			if (cjl >= 0) {
				pingyu = pingyu.replaceAll("\\$\\{cjflag\\}", "超过");
			} else {
				pingyu = pingyu.replaceAll("\\$\\{cjflag\\}", "低于");
			}
			if (totalXPJF > 0)
				pingyu = pingyu.replaceAll("\\$\\{cjbfb\\}", df2.format(((totalCJF - totalXPJF) * 100) / totalXPJF) + "%");
			else
				pingyu = pingyu.replaceAll("\\$\\{cjbfb\\}", "0%");
		} else {
			strs = XueYeShuJvHuanCun.getKmCommentMap().get(23);
			if (strs == null) return "";
			pingyu = strs[createRandom(strs.length)];
			pingyu = pingyu.replaceAll("\\$\\{xbfw\\}", AndroidUtils.decimalDouble(AndroidUtils.decimalDouble(kmzf.getXbfw()) * 100) + "%");
			pingyu = pingyu.replaceAll("\\$\\{cjl\\}", cjl + "%");
			if (cjl >= 0) {
				pingyu = pingyu.replaceAll("\\$\\{cjflag\\}", "超过");
			} else {
				pingyu = pingyu.replaceAll("\\$\\{cjflag\\}", "低于");
			}
			if (totalXPJF > 0)
				pingyu = pingyu.replaceAll("\\$\\{cjbfb\\}", df2.format(((totalCJF - totalXPJF) * 100) / totalXPJF) + "%");
			else
				pingyu = pingyu.replaceAll("\\$\\{cjbfb\\}", "0%");
		}
		return pingyu;
	}

	/**
	 * 生成随机数
	 * 
	 * @param max
	 */
	private static int createRandom(int max) {
		// nextInt returns 0 to max-1, so the result is always a valid index; a max of 0 throws
		// IllegalArgumentException.
		Random random = new Random();
		return random.nextInt(max);
	}

}
