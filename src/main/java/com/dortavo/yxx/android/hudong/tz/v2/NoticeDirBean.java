/*
 * Holds one notice-directory entry for a user and app: its type code, the last notice text and
 * time, a show value, and the total and unread counts. The is* predicates each compare the stored
 * type code with fixed values so callers can branch on the kind of notice. getContentValues maps
 * the fields to columns for a local database row.
 */
package com.dortavo.yxx.android.hudong.tz.v2;

import android.content.ContentValues;

import eb.io.Serializable;

import java.sql.Timestamp;

public class NoticeDirBean implements Serializable {

    private String id;
    private String name;
    private String userId;
    private String appId;
    /**
     * Read and written through getTy and setTy rather than accessors named after the field. It is
     * tested by every is* predicate and also becomes the id column.
     */
    private int noticeType;
    private String lastNotice;
    private Timestamp lastNoticeTime;
    /**
     * An int rather than a boolean, written unchanged to the isshow column.
     */
    private int isShow;
    private int nums;
    private int noReadNums;

    public String getLastNotice() {
        return lastNotice;
    }

    public void setLastNotice(String lastNotice) {
        this.lastNotice = lastNotice;
    }

    public Timestamp getLastNoticeTime() {
        return lastNoticeTime;
    }

    public void setLastNoticeTime(
            Timestamp lastNoticeTime) {
        this.lastNoticeTime = lastNoticeTime;
    }

    public int getNoReadNums() {
        return noReadNums;
    }

    public void setNoReadNums(int noReadNums) {
        this.noReadNums = noReadNums;
    }

    public int getTy() {
        return noticeType;
    }

    public void setTy(int ty) {
        this.noticeType = ty;
    }

    public int getNums() {
        return nums;
    }

    public void setNums(int nums) {
        this.nums = nums;
    }

    public boolean isJytz() {
        return getTy() == 18;
    }

    //校园通知
    public boolean isXiaoyuanTongzhi() {
        return getTy() == 19;
    }

    //课程
    public boolean isCourse() {
        return getTy() == 8;
    }

    //系统消息
    public boolean isSys() {
        return getTy() == 0;
    }

    //紧急通知
    public boolean isNotice() {
        return getTy() == 3;
    }

    //公告消息
    public boolean isGg() {
        return getTy() == 1;
    }

    //新闻消息
    public boolean isNews() {
        return getTy() == 2;
    }

    //成绩消息
    public boolean isCj() {
        int ty = getTy();
        // Covers codes 11 to 13, so any entry for which isKscj, isKmcj or isLjcj is true is also
        // true here; for example, type 12 passes both isCj and isKmcj.
        return ty >= 11 && ty <= 13;
    }

    //临界通知
    public boolean isLjcj() {
        return getTy() == 13;
    }

    //考试成绩
    public boolean isKscj() {
        return getTy() == 11;
    }

    //科目成绩
    public boolean isKmcj() {
        return getTy() == 12;
    }

    //答案解析
    public boolean isDajx() {
        return getTy() == 14;
    }

    //答题卡
    public boolean isDtk() {
        return getTy() == 15;
    }

    //提升任务
    public boolean isTsrw() {
        return getTy() == 21;
    }

    //复习任务
    public boolean isFxrw() {
        return getTy() == 22;
    }

    //微课资源
    public boolean isWkzy() {
        return getTy() == 31;
    }

    //试卷资源
    public boolean isSjzy() {
        return getTy() == 32;
    }

    //复习任务
    public boolean isFuxi(){
        // Makes the same test as isFxrw, so type 22 answers true to both.
        return getTy() == 22;
    }

    //作业
    public boolean isZy() {
        return getTy() == 4;
    }

    //讲评报告
    public boolean isJpbg() {
        return getTy() == 16;
    }

    //微课资源
    public boolean isWeike() {
        // Makes the same test as isWkzy, so type 31 answers true to both.
        return getTy() == 31;
    }

    //试卷资源
    public boolean isShijuan() {
        // Makes the same test as isSjzy, so type 32 answers true to both.
        return getTy() == 32;
    }

    //提升任务
    public boolean isTishen() {
        // Makes the same test as isTsrw, so type 21 answers true to both.
        return getTy() == 21;
    }

    //请假审批
    public boolean isQjsp() {
        return getTy() == 7;
    }

    public boolean isOA(){
        return getTy() == 41;
    }

    public boolean isWxtz(){
        return getTy() == 51;
    }

    public boolean isJyhd(){
        return getTy() == 17;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public ContentValues getContentValues(){
        ContentValues values = new ContentValues();
        // The id column takes the type code as text; for example, type 19 gives "19", so two
        // entries of the same type produce the same id value.
        values.put("id", noticeType + "");
        // The name column is filled from appId, the same value that goes into appid, and the name
        // field is not written anywhere in this map.
        values.put("name", appId);
        values.put("userId", userId);
        values.put("appid", appId);
        values.put("noticetype", noticeType);
        values.put("lastnotice", lastNotice);
        // A null time is stored as null; otherwise it is stored as epoch milliseconds from
        // Timestamp.getTime.
        values.put("lastnoticetime", lastNoticeTime == null ? null : lastNoticeTime.getTime());
        values.put("isshow", isShow);
        values.put("nums", nums);
        values.put("noreadnums", noReadNums);
        return values;
    }
}
