/*
 * Holds one xskcb row as plain fields with getters and setters, and builds such rows for the
 * logged-in user. getStudentEntity takes the class ids from getBaseInfo, which picks them by the
 * LoginUser role. A student gets their own current class and a parent gets their student's class
 * via AppMethod, while teachers and other users get zeros. The builder never writes path or cjrid.
 */
package com.dortavo.yxx.android.db;

import android.content.Context;

import com.dortavo.yxx.android.main.LoginUser;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znpc.userParam.shared.model.Student;
import com.dortavo.znpc.userParam.shared.model.Xsbj;

import java.util.HashMap;
import java.util.Map;

/**
 * 该类代表数据库中xskcb的一条记录。即学生信息的集合类，
 * 这些学生信息包括系院号、学校号、年级号、班级号、是否属于当前选中的班级、课件包名字、课件包内容（XML）、创建者、创建时间
 *
 */
public class StudentEntity {

	private int xdh;	//系院号
	private int xxh;	//学校号
	private int njh;	//年级号
	private int bjh;	//班级号
	private String kcbmz;
	private int xz;
	private String xml;
	private String userid;
	private String cjrid;
	private String cjr; //创建人
	private String cjsj;	//创建时间
	
	/**
	 * path and cjrid are not among the columns that DBHelperCourse.insertStudent writes, so they
	 * are not stored with the row.
	 */
	private String path;
	
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getCjrid() {
		return cjrid;
	}
	public void setCjrid(String cjrid) {
		this.cjrid = cjrid;
	}
	public int getXdh() {
		return xdh;
	}
	public void setXdh(int xdh) {
		this.xdh = xdh;
	}
	public int getXxh() {
		return xxh;
	}
	public void setXxh(int xxh) {
		this.xxh = xxh;
	}
	public int getNjh() {
		return njh;
	}
	public void setNjh(int njh) {
		this.njh = njh;
	}
	public int getBjh() {
		return bjh;
	}
	public void setBjh(int bjh) {
		this.bjh = bjh;
	}
	public String getCjr() {
		return cjr;
	}
	public void setCjr(String cjr) {
		this.cjr = cjr;
	}
	public String getCjsj() {
		return cjsj;
	}
	public void setCjsj(String cjsj) {
		this.cjsj = cjsj;
	}
	public String getXml() {
		return xml;
	}
	public void setXml(String xml) {
		this.xml = xml;
	}
	public String getKcbmz() {
		return kcbmz;
	}
	public void setKcbmz(String kcbmz) {
		this.kcbmz = kcbmz;
	}
	public int getXz() {
		return xz;
	}
	public void setXz(int xz) {
		this.xz = xz;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	
	public static StudentEntity getStudentEntity(String xmlName,int xz,String text,String cjr,String cjsj,Context context,String userid){
		StudentEntity student = new StudentEntity();
		
		Map<String, Object> map = getBaseInfo(context);
		
		// The map values are autoboxed ints put under exactly these keys by getBaseInfo, so each
		// Integer cast and unboxing matches what was stored.
		student.setBjh((Integer)map.get("bjh"));
		student.setNjh((Integer) map.get("njh"));
		student.setXdh((Integer) map.get("xdh"));
		student.setXxh((Integer) map.get("xxh"));
		
		// The cjr entry from getBaseInfo is ignored here; the creator comes from the cjr argument
		// instead.
		student.setKcbmz(xmlName);
		student.setXz(xz);
		student.setXml(text);
		student.setCjr(cjr);
		student.setCjsj(cjsj);
		student.setUserid(userid);
		return student;
	}
	
	/**
	 * 得到基本的班级信息
	 */
	public static Map<String, Object> getBaseInfo(Context context){
		Map<String, Object> map = new HashMap<String, Object>();
		
		String userName = "";
		int bjh = 0;
		int njh = 0;
		int xdh = 0;
		int xxh = 0;
		// The role checks run in order: student, then parent, then teacher, then the fallback.
		// Only the first true branch fills the values.
		if (LoginUser.isStudent()) {
			Student stu = LoginUser.getStudent();
			userName = stu.getName();
			Xsbj xsbj = stu.getCurrXsbj();
			if (xsbj != null) {
				// shortValue narrows to 16 bits before widening back to int. For example, 70000
				// would become 4464, so ids are only preserved in the range -32768 to 32767.
				bjh = xsbj.getBjh().shortValue();
				njh = xsbj.getNjh().shortValue();
				xdh = xsbj.getXdh().shortValue();
			}
			// xxh is set even when the current class is null, which leaves bjh, njh and xdh at 0
			// while xxh is filled.
			xxh = stu.getXxh();
		} else if(LoginUser.isParent()){
			Student stu = AppMethod.getStudent(LoginUser.getParent(),context);
			userName = stu.getName();
			Xsbj xsbj = stu.getCurrXsbj();
			if (xsbj != null) {
				bjh = xsbj.getBjh().shortValue();
				njh = xsbj.getNjh().shortValue();
				xdh = xsbj.getXdh().shortValue();
			}
			xxh = stu.getXxh();
		} else if (LoginUser.isTeacher()) {
			// Teachers and the fallback branch leave all four ids at 0, so their rows are keyed by
			// zeros.
			userName = LoginUser.getTeacher().getTeacherId();
			
		} else {
			userName = LoginUser.getUserid();
		}
		
		// Holds the student's name for the student and parent branches, the teacherId for
		// teachers, and the userid otherwise.
		map.put("cjr", userName);	//创建人
		
		map.put("bjh", bjh);
		map.put("njh", njh);
		map.put("xdh", xdh);
		map.put("xxh", xxh);
		return map;
	}
}
