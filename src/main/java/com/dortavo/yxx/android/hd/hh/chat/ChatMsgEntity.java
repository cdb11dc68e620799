/*
 * Holds one chat message for display and sending: its kind code, send flag, text, file path, ids,
 * local and server times, and delivery status. genSendChatMsgEntity fills an entity from a parsed
 * message and its metadata. ReceiveTypeForChat and SendTypeForChat map a content id plus a
 * recipient value to one of the TYPE_ codes. Times are kept as epoch milliseconds and formatted
 * through the shared FT_DATE pattern, which shows a zero or negative value as the current time.
 * Status holds one of the STATUS_ codes, and isFinish reads it to tell whether a message is done.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.annotation.SuppressLint;

import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrFile;
import com.dortavo.jsxx.imc.msg.NrImage;
import com.dortavo.jsxx.imc.msg.NrKcb;
import com.dortavo.jsxx.imc.msg.NrObject;
import com.dortavo.jsxx.imc.msg.NrSound;
import com.dortavo.jsxx.imc.msg.NrSys;
import com.dortavo.jsxx.imc.msg.NrText;
import com.dortavo.jsxx.imp.bean.IMMsg;
import com.dortavo.yxx.android.main.MyLoginUser;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class ChatMsgEntity {
    private IMMsg imMsg;

    public IMMsg getImMsg() {
        return imMsg;
    }

    public void setImMsg(IMMsg imMsg) {
        this.imMsg = imMsg;
    }

    // 文本收发自己的标识
    public static final int TYPE_TEXT_RECEIVE = 0;
    /**
     * Codes come in receive/send pairs per content kind. TYPE_URL is the one code neither type
     * method ever returns.
     */
    public static final int TYPE_TEXT_SEND = 1;

    // 语音收发自己的标识
    public static final int TYPE_SOUND_RECEIVE = 2;
    public static final int TYPE_SOUND_SEND = 3;

    // 图片收发自己的标识
    public static final int TYPE_IMAGE_RECEIVE = 4;
    public static final int TYPE_IMAGE_SEND = 5;

    public static final int TYPE_URL = 6;
    // 文件收发自己的标识
    public static final int TYPE_FILE_RECEIVE = 7;
    public static final int TYPE_FILE_SEND = 8;

    // 高清课程表收发自己的标识
    public static final int TYPE_KCB_RECEIVE = 9;
    public static final int TYPE_KCB_SEND = 10;

    // 系统消息的标识
    public static final int TYPE_FILE_HZ = 11;
    /**
     * The two system-message codes are shared by both directions. Which one is chosen depends on
     * the recipient flag computed in the type methods, not on whether the message was sent or
     * received.
     */
    public static final int TYPE_FILE_NOHZ = 12;

    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat FT_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private static final String TAG = ChatMsgEntity.class.getSimpleName();

    /**
     * Local chat time in epoch milliseconds. It is 0 when never set or when a string failed to
     * parse.
     */
    private long date;

    private String text;
    private String href;

    private String path;
    private String name;
    private boolean isSelected;

    private boolean isSend = false;
    /**
     * An entity whose type is never set is treated as an outgoing text message.
     */
    private int msgType = TYPE_TEXT_SEND;

    private MsgParse msg;

    private String id;
    // 每一条聊天消息的服务器时间
    private long servertime;
    // 每一条聊天消息的发送状态
    private short status;

    private int voiceTime;

    private int hhType;

    private int isShowHz;
    private int isReceiveMsg;
    private NrObject nr;
    private String senderid;
    private String objid;
    private String friendid;
    private int position;
    // 是否更新成功
    private boolean isSuccess;

    /**
     * An entity with no id counts as finished whatever its status. Otherwise only STATUS_SUCCESS
     * does, so READY, FAILED and the default status 0, which equals STATUS_SENDING, all return
     * false.
     */
    public boolean isFinish() {
        if (null == id)
            return true;

        if (status == STATUS_SUCCESS) {
            return true;
        }

        return false;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public int getIsShowHz() {
        return isShowHz;
    }

    public int getIsReceiveMsg() {
        return isReceiveMsg;
    }

    public void setIsReceiveMsg(int isReceiveMsg) {
        this.isReceiveMsg = isReceiveMsg;
    }

    public void setIsShowHz(int isShowHz) {
        this.isShowHz = isShowHz;
    }

    private int totalLen;

    public int getTotalLen() {
        return totalLen;
    }

    public void setTotalLen(int totalLen) {
        this.totalLen = totalLen;
    }

    public long getServertime() {
        return servertime;
    }

    public void setServertime(long servertime) {
        this.servertime = servertime;
    }

    public NrObject getNr() {
        return nr;
    }

    public void setNr(NrObject nr) {
        this.nr = nr;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getObjid() {
        return objid;
    }

    public void setObjid(String objid) {
        this.objid = objid;
    }

    public String getFriendid() {
        return friendid;
    }

    public void setFriendid(String friendid) {
        this.friendid = friendid;
    }

    public String getSenderid() {
        return senderid;
    }

    public void setSenderid(String senderid) {
        this.senderid = senderid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public int getHhType() {
        return hhType;
    }

    public void setHhType(int hhType) {
        this.hhType = hhType;
    }

    /**
     * The values are not ordered by progress (sending 0, success 1, ready 8, failed 9), so compare
     * against the named constants rather than numeric ranges. A new entity's status field defaults
     * to 0, which reads as STATUS_SENDING.
     */
    public static final short STATUS_READY = 8;
    public static final short STATUS_SENDING = 0;
    public static final short STATUS_SUCCESS = 1;
    public static final short STATUS_FAILED = 9;

    public void setStatus(short status) {
        this.status = status;
    }

    public short getStatus() {
        return status;
    }

    public int getVoiceTime() {
        return voiceTime;
    }

    public void setVoiceTime(int voiceTime) {
        this.voiceTime = voiceTime;
    }

    public MsgParse getMsg() {
        return msg;
    }

    public void setMsg(MsgParse msg) {
        this.msg = msg;
    }

    public boolean isSend() {
        return isSend;
    }

    public void setSend(boolean isSend) {
        this.isSend = isSend;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A date of 0 or below falls back to the current time. The result has minute precision, so
     * seconds are dropped.
     */
    public String getDateString() {
        return FT_DATE.format(new Timestamp(date <= 0 ? System.currentTimeMillis() : date));
    }

    public long getDate() {

        return date;
    }

    /**
     * Same fallback as getDateString, but applied to the server time.
     */
    public String getServertimeString() {
        return FT_DATE.format(new Timestamp(servertime <= 0 ? System.currentTimeMillis() : servertime));
    }

    /**
     * Appending ".0" supplies the fractional-second part that Timestamp.valueOf requires, so
     * "yyyy-mm-dd hh:mm:ss" text parses. Any other shape, or a null argument (which becomes
     * "null.0"), throws and leaves date at 0, which getDateString then renders as the current
     * time.
     */
    public void setDate(String date) {
        try {
            String str = date + ".0";
            Timestamp t = Timestamp.valueOf(str);
            this.date = t.getTime();
        } catch (Exception e) {
            this.date = 0;
        }
    }

    public void setDate(long ts) {
        this.date = ts;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Unlike the String overload, a null here stores the current time rather than 0.
     */
    public void setDate(Timestamp ts) {
        if (null == ts)
            this.date = System.currentTimeMillis();
        else
            this.date = ts.getTime();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * @Title: genSendChatMsgEntity
     * @Description: 根据参数生成相应类型的对象
     * @param msgType
     *            （代表每个消息的类型）
     * @param msg
     *            （消息 MsgParse）
     * @param path
     *            （声音图片等路径）
     * @param packedId
     *            (消息的id)
     * @param lon
     *            (语音的时间)
     * @param chatDate
     *            (时间)
     * @param isReceive
     *            （是否为发送的消息）
     * @param name
     *            (发送者姓名)
     * @return ChatMsgEntity
     */
    public static ChatMsgEntity genSendChatMsgEntity(int msgType, MsgParse msg, String path, String packedId, int lon, Timestamp chatDate,
            boolean isReceive, String name, int hhType, String senderid, String friendId, String objid, long date, int isReciveMsg) {
        // The long date argument becomes the server time, while chatDate becomes the local date
        // through the Timestamp overload, where null means now. href, nr, position, isShowHz and
        // totalLen are left at their defaults.
        ChatMsgEntity chatMsgEntity = new ChatMsgEntity();

        chatMsgEntity.setServertime(date);

        chatMsgEntity.setMsgType(msgType);
        chatMsgEntity.setMsg(msg);
        chatMsgEntity.setPath(path);

        chatMsgEntity.setId(packedId);
        chatMsgEntity.setVoiceTime(lon);
        chatMsgEntity.setDate(chatDate);
        // The isReceive argument is stored directly as the isSend flag.
        chatMsgEntity.setSend(isReceive);
        chatMsgEntity.setName(name);

        // msg must not be null, because its body is read here to become the entity's text.
        chatMsgEntity.setText(msg.getBody());
        chatMsgEntity.setHhType(hhType);

        chatMsgEntity.setSenderid(senderid);
        chatMsgEntity.setFriendid(friendId);
        chatMsgEntity.setObjid(objid);
        chatMsgEntity.setIsReceiveMsg(isReciveMsg);

        return chatMsgEntity;
    }

    /**
     * 接收信息判断类型
     * 
     * @param id
     * @return
     */
    public static int ReceiveTypeForChat(String id, String jsz) {
        // The recipient flag is set when jsz is present, is not the literal text "null", and
        // equals the logged-in user's id or one of the broadcast markers "yxx_all" or "~all".
        boolean flag = false;

        if (jsz != null && !jsz.equals("null")) {
            if (MyLoginUser.getUserid().equals(jsz) || jsz.equals("yxx_all") || jsz.equals("~all")) {
                flag = true;
            }
        }

        // The first matching isMe check wins, in the order image, sound, text, kcb, file, system.
        // An id that matches none of them falls back to text. For example, a system id with jsz
        // "~all" yields TYPE_FILE_HZ (11), and with any other jsz it yields TYPE_FILE_NOHZ (12).
        int type = TYPE_TEXT_RECEIVE;
        if (NrImage.isMe(id))
            type = TYPE_IMAGE_RECEIVE;
        else if (NrSound.isMe(id))
            type = TYPE_SOUND_RECEIVE;
        else if (NrText.isMe(id))
            type = TYPE_TEXT_RECEIVE;
        else if (NrKcb.isMe(id))
            type = TYPE_KCB_RECEIVE;
        else if (NrFile.isMe(id))
            type = TYPE_FILE_RECEIVE;
        else if (NrSys.isMe(id) && flag)
            type = TYPE_FILE_HZ;
        else if (NrSys.isMe(id) && !flag)
            type = TYPE_FILE_NOHZ;
        return type;
    }

    /**
     * 发出信息判断类型
     * 
     * @param id(Nr的id)
     * @return
     */
    public static int SendTypeForChat(String id, String jsz) {

        // Same recipient test as ReceiveTypeForChat.
        boolean flag = false;

        if (jsz != null && !jsz.equals("null")) {
            if (MyLoginUser.getUserid().equals(jsz) || jsz.equals("yxx_all") || jsz.equals("~all")) {
                flag = true;
            }
        }

        // Same matching order as the receive version, but it returns the SEND codes and falls back
        // to TYPE_TEXT_SEND. System ids map to the same HZ/NOHZ codes in both directions.
        int type = TYPE_TEXT_SEND;
        if (NrImage.isMe(id))
            type = TYPE_IMAGE_SEND;
        else if (NrSound.isMe(id))
            type = TYPE_SOUND_SEND;
        else if (NrText.isMe(id))
            type = TYPE_TEXT_SEND;
        else if (NrKcb.isMe(id))
            type = TYPE_KCB_SEND;
        else if (NrFile.isMe(id))
            type = TYPE_FILE_SEND;
        else if (NrSys.isMe(id) && flag)
            type = TYPE_FILE_HZ;
        else if (NrSys.isMe(id) && !flag)
            type = TYPE_FILE_NOHZ;
        return type;
    }
}
