/*
 * Static queries about the currently logged-in user, all read from the inherited user field. Role
 * checks compare the user type code against Constants values, while finer teacher roles come from
 * flags on the user object cast to TTeacher. Typed getters cast the same user object to the class
 * the caller expects. The subject number is taken from the parsed user profile, with a fallback to
 * the teacher's class list. Feature rights are read character by character from a system parameter
 * string.
 */
package com.dortavo.yxx.android.main;

import com.dortavo.znfx.xscx.client.cache.XdcodeCache;
import com.dortavo.znfx.xscx.shared.model.Txdcode;
import com.dortavo.znpc.userParam.shared.Constants;
import com.dortavo.znpc.userParam.shared.model.JyjUser;
import com.dortavo.znpc.userParam.shared.model.Parent;
import com.dortavo.znpc.userParam.shared.model.Student;
import com.dortavo.znpc.userParam.shared.model.TTeachBjSet;
import com.dortavo.znpc.userParam.shared.model.TTeachLbSet;
import com.dortavo.znpc.userParam.shared.model.TTeacher;

import eb.cache.android.SysparamCache;
import eb.client.ClientLoginUser;
import eb.user.model.TUserProfile;

import java.util.ArrayList;
import java.util.List;

public class LoginUser extends ClientLoginUser {

	/**
	 * True only when getClientUser() and its user record are both non-null and the type code
	 * matches UTY_XS; any exception is printed and the method returns false.
	 */
	public static boolean isStudent() {
		boolean ret = false;
		try {
			if (getClientUser()!=null && user.getUser() != null) {
				Short uty=user.getUser().getUty();
				if (uty == Constants.UTY_XS)
					ret = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same checks as isStudent, matching UTY_JS instead.
	 */
	public static boolean isTeacher() {
		boolean ret = false;
		try {
			if (getClientUser()!=null && user.getUser() != null) {
				Short uty=user.getUser().getUty();
				if (uty == Constants.UTY_JS)
					ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * getClientUser() is called for its effect only, with exceptions printed and ignored; a null
	 * user object then yields false.
	 */
	public static boolean isBzr() {

		boolean isBzr = false;
		try {

			getClientUser();
		} catch (Exception e) {
			e.printStackTrace();
		}

		TTeacher t = (TTeacher) user.getUserObject();

		if (t != null) {
			isBzr = t.isBzr();
		}
		return isBzr;

	}
	/**
	 * isNjz, isJdzr and isXz follow the same pattern as isBzr, each reading its own flag from
	 * TTeacher.
	 */
	public static boolean isNjz() {

		boolean isNjz = false;
		try {

			getClientUser();
		} catch (Exception e) {
			e.printStackTrace();
		}

		TTeacher t = (TTeacher) user.getUserObject();

		if (t != null) {
			isNjz = t.isNjz();
		}
		return isNjz;

	}
	public static boolean isJdzr() {
		
		boolean isJdzr = false;
		try {
			
			getClientUser();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		TTeacher t = (TTeacher) user.getUserObject();
		
		if (t != null) {
			isJdzr = t.isJdzr();
		}
		return isJdzr;
		
	}
	public static boolean isXz() {
		boolean isXz = false;
		try {
			
			getClientUser();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		TTeacher t = (TTeacher) user.getUserObject();
		
		if (t != null) {
			isXz = t.isXz();
		}
		return isXz;
	}
	/**
	 * Looks only at the first entry of the student's class list, e.g. njh 10 gives true and njh 9
	 * gives false; a failed cast or any other exception gives false.
	 */
	public static boolean isGzs() {
		boolean isGzs=false;
		try {
			
			getClientUser();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Student stu = (Student) user.getUserObject();
			if(stu!=null && stu.getXsbjList()!=null && stu.getXsbjList().size()>0){
				if(stu.getXsbjList().get(0).getNjh()>9){
					isGzs=true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isGzs;
	}

	/**
	 * Keeps only teaching entries with lb 3, then picks the one whose school-section code has the
	 * latest getJssj value in XdcodeCache.
	 */
	public static TTeachLbSet getBzr() {
		TTeachLbSet bzrlb = null;
		TTeacher t = (TTeacher) user.getUserObject();
		
		if (t.isBzr()) {// 班主任

			List<Txdcode> xdList = XdcodeCache.cache.sequenceValues();// 学段
			List<TTeachLbSet> bzrlist = new ArrayList<TTeachLbSet>();

			
			if (xdList != null && !xdList.isEmpty()) {
				List<TTeachLbSet> bjlist = t.getTeachLbList();
				
				Txdcode maxXd = null;
				for (TTeachLbSet bj : bjlist) {
					if (bj.getLb() == 3) {// 班主任
						bzrlist.add(bj);
					}
				}
				for (TTeachLbSet bj : bzrlist) {
					Txdcode xd = XdcodeCache.cache.get(bj.getXdh());
					// The comparison is strictly greater, so on equal end values the earlier entry
					// in the list wins.
					if (bzrlb == null || xd.getJssj().compareTo(maxXd.getJssj()) > 0) {
						maxXd = xd;
						bzrlb = bj;
					}
				}

			}
			if (bzrlb == null && !bzrlist.isEmpty()) {

				bzrlb = bzrlist.get(bzrlist.size() - 1);

			}
		}
		return bzrlb;
	}
	/**
	 * Unlike isStudent, this checks the user field directly rather than the return value of
	 * getClientUser().
	 */
	public static boolean isParent() {
		boolean ret=false;
		try {
			getClientUser();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(user!=null && user.getUser()!=null){
			Short uty=user.getUser().getUty();
			if(uty == Constants.UTY_JZ)
				ret=true;
		}
		return ret;
	}

	public static boolean isJyjUser() {

		boolean isJyjUser = false;
		try {

			getClientUser();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (user != null && user.getUser() != null) {
			Short uty = user.getUser().getUty();
			if (uty == Constants.UTY_JYJ) {
				isJyjUser = true;
			}
		}
		return isJyjUser;
	}

	/**
	 * These getters cast without checking the type, so pair each with its role check (for example
	 * getStudent after isStudent) to avoid a ClassCastException.
	 */
	public static JyjUser getJyjUser() {
		if (user != null) {
			return (JyjUser) user.getUserObject();
		}
		return null;
	}

	public static Student getStudent() {

		if (user != null) {
			return (Student) user.getUserObject();
		}
		return null;
	}
	public static TTeacher getTeacher() {

		if(user!=null){
			return (TTeacher)user.getUserObject();
		}
		return null;
	}

	public static Parent getParent() {
		
		if(user!=null){
			return (Parent)user.getUserObject();
		}
		return null;
	}
	public static List<TUserProfile> getUserProvile(){
		if(user!=null){
			return user.getvProfile();
		}
		return null;
	}
	/**
	 * A subject from the parsed profile takes priority; otherwise, for teachers, the subject of
	 * the class entry with the highest xdh above 0 is used.
	 */
	public static String getKmh(){
		List<TUserProfile> v=getUserProvile();
		if(v!=null){
			com.dortavo.zntk.jbzl.shared.model.TUserProfile p=com.dortavo.zntk.jbzl.shared.model.TUserProfile.parserTkUpf(v);
			if(p!=null){
				return p.getKmh();
			}
		}
		String kmh=null;
		if(isTeacher()){
			TTeacher t=getTeacher();
			short xdh=0;
			List<TTeachBjSet> bjList=t.getTeachBjList();
			for(TTeachBjSet bjSet:bjList){
				// Strictly greater: entries (xdh 1, "A"), (3, "B"), (3, "C") give "B".
				if(bjSet.getXdh()>xdh){
					xdh=bjSet.getXdh();
					kmh=bjSet.getKmh();
				}
			}
		}
		return kmh;
	}
	public static com.dortavo.zntk.jbzl.shared.model.TUserProfile getUserProfile(){
		List<TUserProfile> v=getUserProvile();
		if(v!=null){
			return com.dortavo.zntk.jbzl.shared.model.TUserProfile.parserTkUpf(v);
		}
		return null;
	}
	/**
	 * Looks up the funcctrl value under znpc/android in SysparamCache; it may be null, and
	 * hasRight then grants the right.
	 */
	public static String getFunctionCtrl(){
		return SysparamCache.cache.getValue("znpc", "android", "funcctrl");
	}
	// 功能开关串中第idx位为"1"时有权限，串不够长时默认有权限
	private static boolean hasRight(int idx){
		String funcCtrl=getFunctionCtrl();
		if(funcCtrl!=null && funcCtrl.length()>idx){
			// idx is 1-based: with "101", hasRight(1) reads "1" and returns true, hasRight(2)
			// reads "0" and returns false, and hasRight(3) fails the length check and returns
			// true.
			String r=funcCtrl.substring(idx-1,idx);
			return "1".equals(r);
		}
		return true;
	}
	/**
	 * The hasXxx methods map to positions 1 through 9 of the switch string.
	 */
	public static boolean hasFx(){
		return hasRight(1);
	}
	public static boolean hasZz(){
		return hasRight(2);
	}
	public static boolean hasCtj(){
		return hasRight(3);
	}
	public static boolean hasTk(){
		return hasRight(4);
	}
	public static boolean hasZy(){
		return hasRight(5);
	}
	public static boolean hasYj(){
		return hasRight(6);
	}
	public static boolean hasTs(){
		return hasRight(7);
	}
	public static boolean hasHd(){
		return hasRight(8);
	}
	public static boolean hasTxzs(){
		return hasRight(9);
	}
	/**
	 * Returns null only when there is no user.
	 */
	public static String getToken(){
		return user != null?user.getUser().getToken():null;
	}
}
