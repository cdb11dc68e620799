/*
 * Wraps an IM push message with integer type codes, predicates that classify a message by
 * comparing getTy() against those codes, and extra fields for priority, validity window, push time
 * and sender data. Callers fill an instance from a plain PushMsg and then branch on the
 * predicates. The addParam helpers store exam identifiers as text parameters on the inherited
 * parameter set, and each richer helper first calls the narrower one.
 */
package com.dortavo.yxx.im.entity;

import com.dortavo.jsxx.imc.PushMsg;

import eb.io.Serializable;

import java.sql.Timestamp;

public class YXXPushMessage extends PushMsg implements Serializable
{
	/**
	 * Each predicate compares getTy() directly against these codes. The values are not declared in
	 * numeric order, so a new code must be checked against every existing one and against the
	 * range test in isCj.
	 */
	public static final int TY_GG = 1;
	public static final int TY_NEWS = 2;
	public static final int TY_NOTICE = 3;
	public static final int TY_ZY = 4;
	public static final int TY_COURSE = 8;
	public static final int TY_XYTZ = 19;
	public static final int TY_TZ_KSCJ = 11;
	public static final int TY_TZ_KMCJ = 12;
	public static final int TY_TZ_LJ = 13;
	public static final int TY_DAJX = 14;
	public static final int TY_DTK = 15;
	
	public static final int TY_JPBG = 16; 
	/**
	 * 教研活动
	 */
	public static final int TY_JYHD = 17; 
	/**
	 * 教研通知
	 */
	public static final int TY_JYTZ = 18; 

	/**
	 * 微课：31，试卷：32
	 */
	public static final int TY_ZY_WK = 31;
	public static final int TY_ZY_SJ = 32;
	/*
	 * 微信通知
	 */
	public static final int TY_WXTZ = 51;
	
	/**
	 * OA系统
	 */
	public static final int TY_OA = 41;

	/**
	 * 假条审批：7
	 */
	public static final int TY_LEAVE = 7;
	/**
	 * 任务：21、22
	 */
	public static final int TY_TASK_TS = 21,TY_TASK_FX = 22;
	/**
	 * 是否为系统消息（ty=0）
	 */
	public boolean isSys()
	{
		// A ty of 0 matches none of the codes declared here.
		return this.getTy() == 0;
	}
	/**
	 * 是否为通知
	 */
	public boolean isNotice()
	{
		return this.getTy() == TY_NOTICE;
	}
	
	/**
	 * 是否为公告
	 */
	public boolean isGg(){
		return this.getTy()==TY_GG;
	}
	/**
	 * 是否为课程
	 */
	public boolean isCourse()
	{
		return this.getTy() == TY_COURSE;
	}
	public boolean isXiaoyuanTongzhi(){
		return this.getTy() == TY_XYTZ;
	}
	
	/**
	 * 是否为新闻
	 */
	public boolean isNews()
	{
		return this.getTy() == TY_NEWS;
	}
	public boolean isCj(){
		// This is a range test: it is true for any ty from 11 to 13 inclusive, which is exactly
		// TY_TZ_KSCJ, TY_TZ_KMCJ and TY_TZ_LJ, so it relies on those three staying consecutive.
		return this.getTy()>=TY_TZ_KSCJ && this.getTy()<=TY_TZ_LJ;
	}
	public boolean isJytz()
	{
		return this.getTy() == TY_JYTZ;
	}
	/**
	 * 是否为OA系统
	 */
	public boolean isOA(){
		return this.getTy()==TY_OA;
	}
	/**
	 * 是否为微信通知
	 */
	public boolean isWxtz(){
		return this.getTy()==TY_WXTZ;
	}
	public boolean isKscj(){
		return this.getTy()==TY_TZ_KSCJ;
	}
	public boolean isKmcj(){
		return this.getTy()==TY_TZ_KMCJ;
	}
	public boolean isLjcj(){
		return this.getTy()==TY_TZ_LJ;
	}
	
	/**
	 * ty为14或15
	 */
	public boolean isDajx(){
		return this.getTy()==TY_DAJX || this.getTy() == TY_DTK;
	}
	
	/**
	 * 是否为任务（21或22）
	 */
	public boolean isRw(){
		return this.getTy()==TY_TASK_TS || this.getTy()==TY_TASK_FX;
	}
	/**
	 * 是否为微课、试卷
	 */
	public boolean isZiyuan(){
		return this.getTy()==TY_ZY_WK || this.getTy()==TY_ZY_SJ;
	}
	/**
	 * 是否为假条审批
	 */
	public boolean isQjsp(){
		return this.getTy() == TY_LEAVE;
	}
	/**
	 * ty=4
	 */
	public boolean isZy(){
		return this.getTy()==TY_ZY;
	}
	
	public boolean isJpbg(){
		return this.getTy()==TY_JPBG;
	}
	
	/**
	 * 是否为微课
	 */
	public boolean isWeike(){
		return this.getTy()==TY_ZY_WK;
	}
	
	/**
	 * ty=21
	 */
	public boolean isTishen(){
		return this.getTy()==TY_TASK_TS;
	}
	/**
	 * ty=22
	 */
	public boolean isFuxi(){
		return this.getTy()==TY_TASK_FX;
	}
	/**
	 * 是否为试卷
	 */
	public boolean isShijuan(){
		return this.getTy()==TY_ZY_SJ;
	}
	/**
	 * These fields are held only by this subclass; the predicates above read nothing but the
	 * inherited ty.
	 */
	private short priority;
	/**
	 * 开始时间
	 */
	private Timestamp startTime;
	/**
	 * 结束时间
	 */
	private Timestamp endTime;


	public short getPriority() {
		return priority;
	}
	public void setPriority(short priority) {
		this.priority = priority;
	}
	public Timestamp getStartTime() {
		return startTime;
	}
	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}
	public Timestamp getEndTime() {
		return endTime;
	}
	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}


	//试卷推送
	public void addParamTest(int testh){
		// The id is stored as text under the key testh, the same key AppProvider.TESTNUMBER names,
		// so whoever reads the parameter must parse it back to an int.
		this.addParam("testh", String.valueOf(testh));
	}
	public void addParamKm(int testh, String kmh){
		// Calls chain: testh is added first and addParamXt adds one more, so testh 5, kmh "A" and
		// xth 3 leave testh="5", kmh="A" and xth="3".
		addParamTest(testh);
		this.addParam("kmh", kmh);
	}
	public void addParamXt(int testh, String kmh, short xth){
		addParamKm(testh, kmh);
		this.addParam("xth", String.valueOf(xth));
	}
	private int dx;
	public int getDx()
	{
		return dx;
	}
	public void setDx(int dx)
	{
		this.dx = dx;
	}
	private String diyid;
	public String getDiyid()
	{
		return diyid;
	}
	public void setDiyid(String diyid)
	{
		this.diyid = diyid;
	}
	private String xgks;
	public String getXgks()
	{
		return xgks;
	}
	public void setXgks(String xgks)
	{
		this.xgks = xgks;
	}
	private Timestamp pushTime;
	/**
	 * This overrides the inherited accessor and returns only this class's field, so the time must
	 * be set through setPushTime on this object to be seen even through a PushMsg reference.
	 */
	@Override
	public Timestamp getPushTime() {
		return pushTime;
	}
	public void setPushTime(Timestamp pushTime) {
		this.pushTime = pushTime;
	}
	private String fsr;
	
	public String getFsr() {
		return fsr;
	}
	public void setFsr(String fsr) {
		this.fsr = fsr;
	}
	
	
	private static final long serialVersionUID = 1L;
}
