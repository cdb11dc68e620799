/*
 * Reads and writes rows of the xskcb table through the inherited db handle, and maps rows to and
 * from StudentEntity. Every statement filters by the four ints xdh, xxh, njh and bjh plus userid,
 * and most also filter by kcbmz, so together these values pick one course package row. Methods
 * fetch the handle with getWritableDatabase just before running SQL, and every cursor is closed in
 * a finally block.
 */
package com.dortavo.yxx.android.db;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类主要封装了对xskcb表的操作，包括增删改查多种方，以及对xml字段的操作。
 * 也是对数据库操作中重要的一个类。
 *
 */
public class DBHelperCourse extends DBOtherBaseHelper{
	
	public DBHelperCourse(Context context) {
		super(context);
	}
	
	/**
	 * 向数据库插入数据
	 * @param stu 要插入的值的集合类
	 */
	public void insertStudent(StudentEntity stu){
		// Values bind by position to the table's column order, so the getter order below must
		// match the columns. The first column always receives null.
		String sql = "insert into xskcb values(?,?,?,?,?,?,?,?,?,?,?)";
			db = this.getWritableDatabase();
			db.execSQL(sql,new Object[]{null, stu.getXdh(), stu.getXxh(), 
					stu.getNjh(), stu.getBjh(), stu.getKcbmz(), stu.getXz(),
					stu.getCjr(), stu.getCjsj(), stu.getUserid(), stu.getXml()});
	}
	
	/**
	 * 根据传递的参数，进行查询相关的数据集合
	 */
	public List<StudentEntity> queryStudent(int xdh, int xxh, int njh, int bjh, String userid){
		List<StudentEntity> listStu = null;
		// Returns null, not an empty list, when any id is 0 or userid is null. For example, bjh =
		// 0 skips the query and yields null, so callers must check for it.
		if(xdh != 0 && xxh != 0 && njh != 0 && bjh != 0&& userid != null){
			String sql = "select * from xskcb where xdh=\"" + xdh + "\" and xxh=\"" + xxh + "\" and njh=\"" + njh + "\" and bjh=\"" + bjh + "\" and userid=?" ;
			db = this.getWritableDatabase();
			Cursor c1 = null;
			listStu = new ArrayList<StudentEntity>();
			try {
				c1 = db.rawQuery(sql, new String[]{userid});
				while(c1.moveToNext()){
					StudentEntity stu = new StudentEntity();
					int xz = c1.getInt(c1.getColumnIndex("xz"));
					String kcbmz = c1.getString(c1.getColumnIndex("kcbmz"));
					String xml = c1.getString(c1.getColumnIndex("xml"));
					String cjsj = c1.getString(c1.getColumnIndex("cjsj"));
					String cjrs = c1.getString(c1.getColumnIndex("cjr"));
					// The four ids are copied from the arguments rather than read from the row,
					// and setUserid is never called, so userid stays null in the returned
					// entities.
					stu.setBjh(bjh);
					stu.setCjr(cjrs);
					stu.setCjsj(cjsj);
					stu.setKcbmz(kcbmz);
					stu.setNjh(njh);
					stu.setXdh(xdh);
					stu.setXml(xml);
					stu.setXxh(xxh);
					stu.setXz(xz);
					listStu.add(stu);
				}
			} finally{
				if(c1 != null)c1.close();
			}
		}
		return listStu;
	}
	
	/**
	 * 将xml的值更新到xskcb表里
	 */
	public void updateXml(StudentEntity stu){
		// Only rows matching the ids, userid and kcbmz get the new xml. If none match, nothing
		// changes and no error is raised.
		String sql = "update xskcb set xml=? where xdh=\"" 
		+ stu.getXdh() + "\" and xxh=\"" + stu.getXxh() + "\" and njh=\"" + 
		stu.getNjh() + "\" and bjh=\"" + stu.getBjh() + "\" and userid=? and kcbmz=?";
		db = this.getWritableDatabase();
		db.execSQL(sql, new Object[]{stu.getXml(), stu.getUserid(), stu.getKcbmz()});
	}
	
	/**
	 * 修改上课状态从0到1
	 */
	public void updateNXzToXz(StudentEntity stu){
		// The two statements together make the named package the only row with xz 0. The first
		// turns every 0 into 1, then the second sets the chosen package back to 0.
		String sql10 = "update xskcb set xz=\"1\" where xdh=\"" + stu.getXdh() + "\" and xxh=\"" + stu.getXxh() + "\" and njh=\"" + stu.getNjh() + "\" and bjh=\"" + stu.getBjh() + "\" and userid=? and xz=\"0\""; // 0---->1
		String sql01 = "update xskcb set xz=\"0\" where xdh=\"" + stu.getXdh() + "\" and xxh=\"" + stu.getXxh() + "\" and njh=\"" + stu.getNjh() + "\" and bjh=\"" + stu.getBjh() + "\" and userid=? and kcbmz=?" ;
		db = this.getWritableDatabase();
		// The order matters. With rows A(xz 0) and B(xz 1) and kcbmz B, the first statement makes
		// A=1, B=1 and the second makes B=0. Run the other way round, B would be set to 0 and then
		// flipped back to 1.
		db.execSQL(sql10, new Object[]{stu.getUserid()});
		db.execSQL(sql01, new Object[]{stu.getUserid(), stu.getKcbmz()});
	}
	
	
	/**
	 * 构造修改上课状态的语句并打印，语句本身不执行
	 */
	public void updateXzToNXz(StudentEntity stu){
		String sql20 = "update xskcb set xz=\"1\" where xdh=\"" + stu.getXdh() + "\" and xxh=\"" + stu.getXxh() + "\" and njh=\"" + stu.getNjh() + "\" and bjh=\"" + stu.getBjh() + "\" and userid=\"" + stu.getUserid() + "\" and kcbmz=\""+stu.getKcbmz()+"\"";
		db = this.getWritableDatabase();
		db.equals(sql20);
		System.out.println("sql:"+sql20);
	}


	
	/**
	 * 删除数据库表记录
	 */
	public void deleteStudent(StudentEntity stu){
		// Deletes every row matching the ids, userid and kcbmz, so duplicates with the same
		// package name all go.
		String sql = "delete from xskcb where xdh=\"" + stu.getXdh() + "\" and xxh=\"" + stu.getXxh() + "\" and njh=\"" + stu.getNjh() + "\" and bjh=\"" + stu.getBjh() + "\" and userid=? and kcbmz=?";
		db = this.getWritableDatabase();
		db.execSQL(sql, new Object[]{stu.getUserid(), stu.getKcbmz()});
	}
	
	/**
	 * 根据相关参数得到课件包里的内容
	 */
	public String queryCourseContent(int xdh, int xxh, int njh, int bjh, String userid, String courseName){
		String sql = "select xml from xskcb where xdh=\"" + xdh + "\" and xxh=\"" + xxh + "\" and njh=\"" + njh + "\" and bjh=\"" + bjh + "\" and userid=? and kcbmz=?";
		db = this.getWritableDatabase();
		Cursor c1 = null;
		try {
			// String.valueOf turns a null userid or courseName into the text "null", so a null
			// argument matches no real row instead of throwing.
			c1 = db.rawQuery(sql, new String[]{String.valueOf(userid), String.valueOf(courseName)});
			// With no matching row the method returns an empty string, not null. With several
			// matches the loop keeps the last row's xml.
			String xml = "";
			while(c1.moveToNext()){

				xml = c1.getString(c1.getColumnIndex("xml"));
			}
			return xml;
		} finally{
			if(c1 != null) c1.close();
		}
	}
	
	/**
	 * 根据用户id判断课件包名字是否相同
	 */
	public boolean querySameCourseName(int xdh, int xxh, int njh, int bjh, String userid, String newCourseName){
		// The match is exact and case-sensitive. The loop keeps scanning after a hit and returns
		// true if any row matches.
		boolean isSame = false;
		String sql = "select kcbmz from xskcb where xdh=\"" + xdh + "\" and xxh=\"" + xxh + "\" and njh=\"" + njh + "\" and bjh=\"" + bjh + "\" and userid=?";
		db = this.getWritableDatabase();
		Cursor c1 = null;
		try {
			c1 = db.rawQuery(sql, new String[]{String.valueOf(userid)});
			while(c1.moveToNext()){
				String kcbmz = c1.getString(c1.getColumnIndex("kcbmz"));
				if(kcbmz.equals(newCourseName)){
					isSame = true;
				}
			}
		} finally{
			if(c1 != null) c1.close();
		}
		return isSame;
	}
	
	/**
	 * 通过用户id反查学生课程包
	 */
	public List<String> queryAllKcbName(int xdh, int xxh, int njh, int bjh, String userid){
		// The list is created up front, so no matching rows gives an empty list rather than null,
		// in the order the cursor returns the rows.
		List<String> kcbNames = new ArrayList<String>();
		String sql = "select kcbmz from xskcb where xdh=\"" + xdh + "\" and xxh=\"" + xxh + "\" and njh=\"" + njh + "\" and bjh=\"" + bjh + "\" and userid=?";
		db = this.getWritableDatabase();
		Cursor c1 = null;
		try {
			c1 = db.rawQuery(sql, new String[]{String.valueOf(userid)});
			while(c1.moveToNext()){
				String kcbmz = c1.getString(c1.getColumnIndex("kcbmz"));
				kcbNames.add(kcbmz);
			}
			return kcbNames;
		} finally{
			if(c1 != null) c1.close();
		}
	}
	
	/**
	 * 根据id查课件包内容
	 */
	public StudentEntity queryZdKcb(int xdh, int xxh, int njh, int bjh, String userid, String kcbName){
		// A new entity is always returned, even when no row matches; it then has zero ids and null
		// strings. When several rows match, the last row's values win. kcbmz and userid are never
		// set on it.
		StudentEntity stu = new StudentEntity();
		String sql = "select * from xskcb where xdh=\"" + xdh + "\" and xxh=\"" + xxh + "\" and njh=\"" + njh + "\" and bjh=\"" + bjh + "\" and userid=? and kcbmz=?";
		db = this.getWritableDatabase();
		Cursor c1 = null;
		try {
			int xz;
			String xml, cjsj, cjrs;
			c1 = db.rawQuery(sql, new String[]{String.valueOf(userid), String.valueOf(kcbName)});
			while(c1.moveToNext()){
				xz = c1.getInt(c1.getColumnIndex("xz"));
				xml = c1.getString(c1.getColumnIndex("xml"));
				cjsj = c1.getString(c1.getColumnIndex("cjsj"));
				cjrs = c1.getString(c1.getColumnIndex("cjr"));
				stu.setBjh(bjh);
				stu.setCjr(cjrs);
				stu.setCjsj(cjsj);
				stu.setNjh(njh);
				stu.setXdh(xdh);
				stu.setXml(xml);
				stu.setXxh(xxh);
				stu.setXz(xz);
			}
			return stu;
		} finally{
			if(c1 != null) c1.close();
		}
	}
	
	/**
	 * Closes the shared handle when this helper is garbage-collected, if it is still open.
	 */
	@Override
	protected void finalize() throws Throwable {
		if(db.isOpen()){
			db.close();
		}
		super.finalize();
	}

}
