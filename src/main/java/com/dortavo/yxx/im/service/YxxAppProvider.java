/*
 * Gives the IM layer this app's service clients and turns incoming push messages into actions.
 * Each push body is wrapped in a YXXPushMessage. System messages either start an accept call for a
 * group invite, group join request or friend request, or open the system-message screen when
 * tapped. After an accept call, a toast shows the result and, for invites and friends, the
 * matching cache is refreshed. Other messages are routed by their ty code and params to a screen
 * Intent with extras, or to null when a target, required param or sub-type is missing.
 */
package com.dortavo.yxx.im.service;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.msg.SysMsg;
import com.dortavo.jsxx.imc.service.DefaultAppProvider;
import com.dortavo.jsxx.imc.service.IMCQunService;
import com.dortavo.jsxx.imc.service.IMCService;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.cache.KmClientCache;
import com.dortavo.yxx.android.db.DBHelperTiSheng;
import com.dortavo.yxx.android.hd.tz.HuDongSysMsgActivity;
import com.dortavo.yxx.android.hd.tz.JjTongzhiActivity;
import com.dortavo.yxx.android.hd.tz.PushWebActivity;
import com.dortavo.yxx.android.hd.tz.ShiJuanActivity;
import com.dortavo.yxx.android.hd.tz.WeikeActivity;
import com.dortavo.yxx.android.hd.tz.XiaoxiToJpbgActivity;
import com.dortavo.yxx.android.hd.tz.XiaoxiToXtDtkActivity;
import com.dortavo.yxx.android.hd.tz.XiaoxiToXyFengXiActivity;
import com.dortavo.yxx.android.hd.tz.XiaoxiToZhiXun;
import com.dortavo.yxx.android.hd.tz.ZuoyeXiangxiActivity;
import com.dortavo.yxx.android.main.LoginUser;
import com.dortavo.yxx.android.main.MyLoginUser;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.xy.fx.FenxiActivity;
import com.dortavo.yxx.android.xy.xt.XiaotiMActivity;
import com.dortavo.yxx.im.entity.YXXPushMessage;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

public class YxxAppProvider extends DefaultAppProvider {

	@Override
	public IMCQunService createIMCQunService() {
		// Both services are built by ClientFactory from the yxx-specific interface classes,
		// replacing what DefaultAppProvider would create.
		return ClientFactory.createService(IMCYxxQunService.class);
	}

	@Override
	public IMCService createIMCService() {
		return ClientFactory.createService(IMCYxxService.class);
	}

	@Override
	public boolean supportOA() {
		return true;
	}

	@Override
	public int getPushSysAction(final Activity con, PushMsg pushMsg) {
		YXXPushMessage pm = new YXXPushMessage();
		pm.setBody(pushMsg.getBody());
		if (SysMsg.isMe(pm)) {
			final SysMsg sm = SysMsg.init(pm);
			// A system message with no type carries no action, so its text is only shown in a
			// dialog.
			if (sm.getType() == null) {
				DialogUtils.showMessageDialog(con, pm.getNr());
			} else if ("qun_member_invite".equals(sm.getType())) {
				// 同意群邀请
				ProgressExecutor<Integer> agreeInviteJoinQun = new ProgressExecutor<Integer>(con) {

					@Override
					public Integer execute() throws Exception {
						// execute makes the remote call and maps success to 1 and any exception to
						// 0; doResult turns that number into a toast.
						String sqid = sm.getParam("sqid");
						try {
							// Accepts (true) with an empty remark and passes the push message id
							// along with the request id.
							IMManager.imAppProvider.createIMCQunService().agreeInviteJoinQun(sqid, true, "", pm.getId());
							return 1;
						} catch (Exception e) {
							return 0;
						}
					}

					@Override
					public void doResult(Integer result) {
						if (result == 1) {
							// Only on success is the group and discussion cache refreshed; the
							// join-request branch below shows its toast without a refresh.
							IMQunAndDiscusCache.cache.refresh();
							DialogUtils.showShortToast(con, "操作成功！");
						} else {
							DialogUtils.showShortToast(con, "操作失败！");
						}
					}

				};
				agreeInviteJoinQun.start();
			} else if ("qun_member_join_find".equals(sm.getType())) {
				// 同意申请
				final String bz = sm.getNr();
				ProgressExecutor<Integer> agreeApplyJoinQun = new ProgressExecutor<Integer>(con) {

					@Override
					public Integer execute() throws Exception {
						String sqid = sm.getParam("sqid");
						try {
							IMManager.imAppProvider.createIMCQunService().agreeApplyJoinQun(sqid, true, bz, pm.getId());
							return 1;
						} catch (Exception e) {
							return 0;
						}
					}

					@Override
					public void doResult(Integer result) {
						if (result == 1) {
							DialogUtils.showShortToast(con, "操作成功！");
						} else {
							DialogUtils.showShortToast(con, "操作失败！");
						}
					}

				};
				agreeApplyJoinQun.start();
			} else if ("friend_find".equals(sm.getType()) || "friend_introduce".equals(sm.getType())) {
				// Uses the opposite result encoding to the group branches: 0 means success and 1
				// failure, and the exception is logged before returning 1.
				ProgressExecutor<Short> agreeMakeFriend = new ProgressExecutor<Short>(con) {

					@Override
					public Short execute() throws Exception {
						String sqid = sm.getParam("sqid");
						// Here the remark comes from the push message text, not from the SysMsg as
						// in the join-request branch.
						String nr = pm.getNr();
						try {
							IMManager.imAppProvider.createIMCService().agreeMakeFriend(sqid, true, nr, pm.getId());
							return 0;
						} catch (Exception e) {
							Log.i("TAG", "", e);
							return 1;
						}
					}

					@Override
					public void doResult(Short result) {
						if (result == 0) {
							DialogUtils.showShortToast(con, "操作成功！");
							IMFriendCache.cache.refresh();
						} else {
							DialogUtils.showShortToast(con, "操作失败！");
						}
					}
				};
				agreeMakeFriend.start();
			}
		}
		return 0;
	}

	@Override
	public Intent getPushAction(Activity con, PushMsg pushMsg) {
		YXXPushMessage pm = new YXXPushMessage();
		pm.setBody(pushMsg.getBody());
		Intent intent;
		if (SysMsg.isMe(pm)) {
			intent = new Intent();
			intent.setClass(con, HuDongSysMsgActivity.class);
			intent.putExtra("pm", pm);
		} else {
			if (pm.isTargetActivity()) {
				// ty 11: testh and xdh are parsed with Integer.parseInt only when present, the
				// title is added only if set, and type is fixed at 0.
				if (pm.getTy() == 11) {
					intent = new Intent(con, XiaoxiToXyFengXiActivity.class);
					String testh = pm.getParam("testh");
					if (testh != null)
						intent.putExtra("testh", Integer.parseInt(testh));
					String xdh = pm.getParam("xdh");
					if (xdh != null)
						intent.putExtra("xdh", Integer.parseInt(xdh));
					String title = pm.getTitle();
					if (title != null)
						intent.putExtra("title", title);
					intent.putExtra("type", 0);
					return intent;
				} else if (pm.getTy() == 21) {
					// ty 21 splits on zy_type: zywk opens a micro-lesson video, zysj a paper with
					// homework, and any other value yields null.
					String zy_type = pm.getParam("zy_type");
					intent = new Intent();

					if ("zywk".equals(zy_type)) {
						intent.setClass(con, WeikeActivity.class);
						String url = pm.getParam("zy_url");
						intent.putExtra("url", url);
						String key = pm.getParam("zy_key");
						// Dashes are stripped before use, and the stripped key serves both as the
						// extra and as the cache file name; for example key a-b-c gives
						// VideoCache/abc.mp4 under the external storage root.
						key = key.replace("-", "");
						intent.putExtra("key", key);
						String hzm = pm.getParam("zy_hzm");
						intent.putExtra("hzm", hzm);
						intent.putExtra("cache",
								Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoCache/" + key
										+ ".mp4");

					} else if ("zysj".equals(zy_type)) { // 布置入库的 试卷+作业
						intent.setClass(con, ShiJuanActivity.class);
						String key = pm.getParam("zy_key");
						intent.putExtra("sjid", key);
						String bt = pm.getParam("zy_bt");
						intent.putExtra("sjbt", bt);
						String zy_lxjcjh = pm.getParam("zy_lxjcjh");
						intent.putExtra("zy_lxjcjh", zy_lxjcjh);
						intent.putExtra("zqda", false);

						// Records the paper in tstable for the current user only if isRepeate
						// reports it is not there yet, so repeated taps on the same push add no
						// duplicate rows.
						DBHelperTiSheng helpers = new DBHelperTiSheng(con);

						boolean flag = helpers.isRepeate(MyLoginUser.getUserid(), key);
						if (flag == false) {
							ContentValues c = new ContentValues();
							c.put("key", key);
							c.put("bt", bt);
							c.put("userid", MyLoginUser.getUserid());
							helpers.insert(c, "tstable");
						}
					} else {
						return null;
					}
					return intent;
				} else if (pm.getTy() == 16) {
					// ty 16: testh is required, while kmh is optional; when kmh is present it is
					// sent as kmhh together with the subject name looked up in KmClientCache.
					String testhStr = pm.getParam("testh");
					String kmhStr = pm.getParam("kmh");
					if (testhStr == null) {
						return null;
					}
					int testh = Integer.parseInt(testhStr);
					intent = new Intent(con, XiaoxiToJpbgActivity.class);
					intent.putExtra("testh", testh);
					if (kmhStr != null) {
						String kmh = kmhStr;
						intent.putExtra("kmhh", kmh);
						String kmmc = KmClientCache.cache.get(kmhStr).toString();
						intent.putExtra("kmmc", kmmc);
					}

					return intent;

				} else if (pm.getTy() == 12) {
					// ty 12 routes by role: parents and students go to XiaotiMActivity, teachers
					// to FenxiActivity. Both need testh and kmh, and any other role gets null.
					if (LoginUser.isParent() || LoginUser.isStudent()) { // 教学评价反馈通知
						// 维度分数
						String testhStr = pm.getParam("testh");
						String kmhStr = pm.getParam("kmh");
						if (testhStr == null || kmhStr == null) {
							return null;
						}
						int testh = Integer.parseInt(testhStr);
						String kmh = kmhStr;
						intent = new Intent(con, XiaotiMActivity.class);
						intent.putExtra("testh", testh);
						intent.putExtra("kmhh", kmh);
						intent.putExtra("type", 1);
						// ksh is a student id: a student's own id, or for a parent the student
						// that AppMethod.getStudent returns for that parent.
						String ksh = "";
						if (MyLoginUser.isStudent()) {
							ksh = MyLoginUser.getStudent().getId();
						} else if (MyLoginUser.isParent()) {
							ksh = AppMethod.getStudent(MyLoginUser.getParent(), con).getId();
						}

						String kmmc = KmClientCache.cache.get(kmhStr).toString();
						intent.putExtra("ksh", ksh);
						intent.putExtra("kmmc", kmmc);
						return intent;
					} else if (LoginUser.isTeacher()) { // 教学评价反馈通知
														// 维度分数
						String testhStr = pm.getParam("testh");
						String kmhStr = pm.getParam("kmh");
						if (testhStr == null || kmhStr == null) {
							return null;
						}
						int testh = Integer.parseInt(testhStr);
						String kmh = kmhStr;
						intent = new Intent(con, FenxiActivity.class);
						intent.putExtra("testh", testh);
						intent.putExtra("kmhh", kmh);
						intent.putExtra("type", 1);
						// Same lookup as the student branch; ksh stays empty unless MyLoginUser
						// reports a student or a parent.
						String ksh = "";
						if (MyLoginUser.isStudent()) {
							ksh = MyLoginUser.getStudent().getId();
						} else if (MyLoginUser.isParent()) {
							ksh = AppMethod.getStudent(MyLoginUser.getParent(), con).getId();
						}
						String kmmc = KmClientCache.cache.get(kmhStr).toString();
						intent.putExtra("ksh", ksh);
						intent.putExtra("kmmc", kmmc);
						return intent;
					}
					return null;

				} else if (pm.getTy() == 15 || pm.getTy() == 14)// 个人消灭错题或则中考添充纠错题
				{

					// ty 14 and 15 share one screen and pass their own code as the type extra so
					// the screen can tell them apart.
					intent = new Intent(con, XiaoxiToXtDtkActivity.class);
					if (pm.getTy() == 15) {
						intent.putExtra("type", 15); // 15：个人消灭错题
					} else if (pm.getTy() == 14) {
						intent.putExtra("type", 14); // 14：中考添充纠错题
					}
					String testhStr = pm.getParam("testh");
					// testh is required here; without it there is nothing to open.
					if (testhStr == null) {
						return null;
					}
					int testh = Integer.parseInt(testhStr);
					intent.putExtra("testh", testh);
					// The subject code goes out as kmhh and is also the key for the subject-name
					// lookup that fills kmmc.
					String kmhStr = pm.getParam("kmh");
					String kmh = kmhStr;
					intent.putExtra("kmhh", kmh);
					String kmmc = KmClientCache.cache.get(kmh).toString();
					intent.putExtra("kmmc", kmmc);
					return intent;

				} else if (pm.getTy() == 1 || pm.getTy() == 2) {
					// Maps ty 1 to zxlx 1 and ty 2 to zxlx 0.
					intent = new Intent(con, XiaoxiToZhiXun.class);

					if (pm.getTy() == 1) {
						intent.putExtra("zxlx", 1);
					} else if (pm.getTy() == 2) {
						intent.putExtra("zxlx", 0);
					} else if (pm.getTy() == 3) {
						intent.putExtra("zxlx", 2);
					}

					// Only one of zxnr and infoId gets a value. With an infoId param the screen
					// receives that id; otherwise it receives the message text inline, and the
					// other extra is put as null.
					String zxnr = null;
					String infoId = null;
					if (pm.getParam("infoId") == null) {
						zxnr = pm.getNr();
					} else {
						infoId = pm.getParam("infoId");
					}

					intent.putExtra("zxnr", zxnr);
					intent.putExtra("infoId", infoId);
					intent.putExtra("pmId", pm.getId());
					return intent;

				}

				else if (pm.getTy() == 3) {// 加急通知
					// ty 3, an urgent notice, hands the whole message to its screen.
					intent = new Intent(con, JjTongzhiActivity.class);
					intent.putExtra("pm", pm);
					return intent;
				} else if (pm.isTargetWeb()) {
					// Web targets pass the URL under PushWebActivity.INTENT_URL with type 2 and
					// reach the final return.
					intent = new Intent(con, PushWebActivity.class);
					intent.putExtra(PushWebActivity.INTENT_URL, pm.getUrl());
					intent.putExtra("type", 2);
				} else if (pm.isZy()) {// 布置作业或布置试卷
					// A homework or paper push needs zyid; without it the user sees a toast and no
					// screen opens.
					if (pm.getParam("zyid") != null) {
						String zyid = pm.getParam("zyid").toString();
						intent = new Intent(con, ZuoyeXiangxiActivity.class);
						intent.putExtra("pm", pm);
						intent.putExtra("zyid", zyid);
					} else {
						DialogUtils.showShortToast(con, "无法查看详情");
						return null;
					}
				} else {
					return null;
				}
			} else {
				return null;
			}
		}
		// Reached only by the system-message, web and homework branches, each of which has set
		// intent.
		return intent;
	}
}
