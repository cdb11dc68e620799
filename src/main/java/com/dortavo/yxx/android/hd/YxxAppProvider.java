/*
 * Turns a push message into the Intent that opens its screen, choosing the target by message type
 * and writing that screen's parameters into the caller's args bundle as a side effect. It returns
 * null when a required parameter is missing, when no type matches, or when a score message reaches
 * a user who is not a parent, student or teacher. Numeric parameters are read with
 * Integer.parseInt, so a value that is present but not numeric throws NumberFormatException
 * instead of giving null.
 */
package com.dortavo.yxx.android.hd;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.cache.KmClientCache;
import com.dortavo.yxx.android.db.DBHelperTiSheng;
import com.dortavo.yxx.android.hd.tz.JjTongzhiActivity;
import com.dortavo.yxx.android.hd.tz.ShiJuanActivity;
import com.dortavo.yxx.android.hd.tz.WeikeActivity;
import com.dortavo.yxx.android.hd.tz.XiaoxiToJpbgActivity;
import com.dortavo.yxx.android.hd.tz.XiaoxiToXtDtkActivity;
import com.dortavo.yxx.android.hd.tz.XiaoxiToXyFengXiActivity;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.DialogUtils;
import com.dortavo.yxx.android.xy.fx.FenxiActivity;
import com.dortavo.yxx.android.xy.xt.XiaotiMainFragmentActivity;
import com.dortavo.yxx.android.zuoye.ZuoyeListActivity_Xuesheng;
import com.dortavo.yxx.im.entity.YXXPushMessage;
import com.dortavo.yxx.im.service.AppProvider;

import eb.client.LoginUser;

import java.io.File;

public class YxxAppProvider extends AppProvider {

	@Override
	public Intent getPushNoSysAction(Activity con, YXXPushMessage pm,
			Bundle args) {
		super.getPushNoSysAction(con, pm, args);
		Intent intent = null;
		// The optional testh, xdh and title values are copied only when present, so any that are
		// absent are simply left out of args.
		if (pm.getTy() == YXXPushMessage.TY_TZ_KSCJ)// 新增消息通知，小提、小程、小评
		{
			intent = new Intent(con, XiaoxiToXyFengXiActivity.class);
			String testh = pm.getParam("testh");
			if (testh != null) {
				args.putInt("testh", Integer.parseInt(testh));
			}
			String xdh = pm.getParam("xdh");
			if (xdh != null) {
				args.putInt("xdh", Integer.parseInt(xdh));
			}
			String title = pm.getTitle();
			if (title != null) {
				args.putString("title", title);
			}
			// 1 表示从消息跳进刷新网络数据 （0：表示从书包点进水平分析）
			args.putInt("type", 0);
		} else if (pm.getTy() == YXXPushMessage.TY_TASK_TS) { // 推送微课或试卷
			String zy_type = pm.getParam("zy_type"); // 任务类型
			intent = new Intent();
			// Without zy_type there is no task to open, so a toast is shown and null is returned.
			if (zy_type == null) {
				DialogUtils.showShortToast(con, "没有相关提升任务");
				intent = null;
			} else if (zy_type.equals("zywk")) { // 微课
				intent.setClass(con, WeikeActivity.class);
				String url = pm.getParam("zy_url");
				args.putString("url", url);
				// Hyphens are removed from the key, and the cache path uses only the file-name
				// part of the key plus .mp4; for the key "ab-12" the cache becomes <external
				// storage>/VideoCache/ab12.mp4.
				String key = pm.getParam("zy_key").replace("-", "");
				args.putString("key", key);
				String hzm = pm.getParam("zy_hzm");
				args.putString("hzm", hzm);
				args.putString("cache", Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/" + "VideoCache/"
						+ new File(key + ".mp4").getName());
			} else if (zy_type.equals("zysj")) { // 考试试卷
				intent.setClass(con, ShiJuanActivity.class);
				String key = pm.getParam("zy_key"); // key
				args.putString("sjid", key);
				String bt = pm.getParam("zy_bt");
				args.putString("sjbt", bt);
				String zy_lxjcjh = pm.getParam("zy_lxjcjh");
				// 查询到的精准讲评 lxjl record

				args.putString("zy_lxjcjh", zy_lxjcjh);
				args.putBoolean("zqda", false);
				// 把数据存入数据库
				DBHelperTiSheng helpers = new DBHelperTiSheng(con);
				// The paper is stored only once per user and key: when isRepeate returns true the
				// insert into tstable is skipped, so repeated pushes of the same paper add no new
				// rows.
				boolean flag = helpers.isRepeate(LoginUser.getUserid(), key);
				if (!flag) {//flag true 数据库已有该记录  false 数据库没有该记录
					// 准备数据
					ContentValues values = new ContentValues();
					values.put("key", key);
					values.put("bt", bt);
					values.put("userid", LoginUser.getUserid());
					// 写入
					helpers.insert(values, "tstable");
				}
			}
		} else if (pm.getTy() == YXXPushMessage.TY_JPBG)// 阅卷消息，打开阅卷报告
		{
			String testhParam = pm.getParam("testh");
			String kmhParam = pm.getParam("kmh");
			if (testhParam == null) {
				intent = null;
			} else {
				int testh = Integer.parseInt(testhParam);
				intent = new Intent(con, XiaoxiToJpbgActivity.class);
				args.putInt("testh", testh);
				// kmh is optional for this type; when it is present, the subject name is looked up
				// in KmClientCache and stored as kmmc next to kmhh.
				if (kmhParam != null) {
					String kmh = kmhParam;
					args.putString("kmhh", kmh);
					String kmmc = KmClientCache.cache.get(kmhParam).toString();
					args.putString("kmmc", kmmc);
				}
			}
		} else if (pm.getTy() == YXXPushMessage.TY_TZ_KMCJ)// 阅卷消息，打开各科分析
		{
			// Parents and students go to the per-subject screen and need both testh and kmh. The
			// student id comes from the login for students and from the selected child for
			// parents, and it is passed with the other values to getDataKmZf.
			if (LoginUser.isParent() || LoginUser.isStudent()) {
				intent = new Intent(con, XiaotiMainFragmentActivity.class);
				String testhParam = pm.getParam("testh");
				String kmhParam = pm.getParam("kmh");
				// kmh is put into args before the null check, so args can hold kmh even when null
				// is returned.
				args.putString("kmh", kmhParam);
				if (testhParam == null || kmhParam==null) {
					intent = null;
				} else {
					int testh = Integer.parseInt(testhParam);
					String kmh = kmhParam;
					String ksh = "";
					if (LoginUser.isStudent()) {
						ksh = LoginUser.getStudent().getId();
					} else if (LoginUser.isParent()) {
						ksh = AppMethod.getStudent(con).getId();
					}
					
					getDataKmZf((ZnpcApplication)con.getApplication(), con, testh, ksh, kmh, args);
				}
			} else if (LoginUser.isTeacher()) {
				String testhParam = pm.getParam("testh");
				String kmhParam = pm.getParam("kmh");
				if (testhParam == null || kmhParam == null) {
					intent = null;
				} else {
					int testh = Integer.parseInt(testhParam);
					String kmh = kmhParam;
					intent = new Intent(con, FenxiActivity.class);
					args.putInt("testh", testh);
					args.putString("kmhh", kmh);
					// 1 表示从消息跳进刷新网络数据 （0：表示从书包点进水平分析）
					args.putInt("type", 1);
					String ksh = "";
					if (LoginUser.isStudent()) {
						ksh = LoginUser.getStudent().getId();
					} else if (LoginUser.isParent()) {
						ksh = AppMethod.getStudent(con).getId();
					}
					String kmmc = KmClientCache.cache.get(kmhParam).toString();
					args.putString("ksh", ksh);
					args.putString("kmmc", kmmc);
				}
			}
		} 
		else if (pm.getTy()==YXXPushMessage.TY_DTK||pm.getTy() == YXXPushMessage.TY_DAJX) {
			intent = new Intent(con, XiaoxiToXtDtkActivity.class);
			// Types 15 and 14 share one screen and the type extra tells them apart. testh is
			// required here; without it there is nothing to open.
			if(pm.getTy()==YXXPushMessage.TY_DTK){
				args.putInt("type", YXXPushMessage.TY_DTK);
			}else if(pm.getTy() == YXXPushMessage.TY_DAJX){
				args.putInt("type", YXXPushMessage.TY_DAJX);
			}
			String testhParam = pm.getParam("testh");
			if (testhParam == null) {
				return null;
			}
			int testh = Integer.parseInt(testhParam);
			args.putInt("testh", testh);
			String kmhParam = pm.getParam("kmh");
			String kmh = kmhParam;
			args.putString("kmhh", kmh);
			args.putString("kmmc", KmClientCache.cache.get(kmh).toString());
		}else if (pm.getTy() == YXXPushMessage.TY_NOTICE) { // 校通知
			intent = new Intent(con, JjTongzhiActivity.class);
			args.putSerializable("pm", pm);
		}else if(pm.isZy()){
			intent=new Intent(con,ZuoyeListActivity_Xuesheng.class);
		}
		return intent;
	}
}
