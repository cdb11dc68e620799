/*
 * Binds a list of chat message entities to list rows. Each row uses one of up to thirteen view
 * types taken from the entity's stored message type. getView inflates a row or reuses one along
 * with its ViewHolder, then parses the entity body with MsgParse. It passes the first parsed
 * element to setChatStyle, or, when that element is an NrOAStep followed by another, the second
 * element plus a copy of the step. setChatStyle either shows or removes NrSys rows, or fills text,
 * approve button, media helpers, avatar, sender name and time separator. Caches, download settings
 * and hhType live on the adapter and are shared by every row and by the helpers that receive this
 * adapter.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrFile;
import com.dortavo.jsxx.imc.msg.NrImage;
import com.dortavo.jsxx.imc.msg.NrOAStep;
import com.dortavo.jsxx.imc.msg.NrObject;
import com.dortavo.jsxx.imc.msg.NrSound;
import com.dortavo.jsxx.imc.msg.NrSys;
import com.dortavo.jsxx.imc.msg.NrText;
import com.dortavo.jsxx.imc.msg.NrVideo;
import com.dortavo.jsxx.imp.bean.IMMsg;
import com.dortavo.oa.im.entity.OAProcessInst;
import com.dortavo.oa.im.entity.OAProcessInstFlow;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.utils.CusTextView;
import com.dortavo.yxx.android.utils.MemoryCache;

import eb.android.DialogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

@SuppressLint("HandlerLeak")
public class ChatMsgViewAdapter extends BaseAdapter {

    private static final String TAG = ChatMsgViewAdapter.class.getSimpleName();
    /**
     * Avatar bitmap cache passed to ChatUntils.getIcon on every bind, together with imageViews and
     * set.
     */
    public MemoryCache memoryCache = new MemoryCache();
    /**
     * WeakHashMap keys let an ImageView that is no longer referenced elsewhere drop out of the
     * map, and the synchronized wrapper locks each single call on the map.
     */
    public Map<ImageView, String> imageViews = Collections
            .synchronizedMap(new WeakHashMap<ImageView, String>());
    public AnimationDrawable anim;
    public String kcbDownload;
    /**
     * Passed to every ChatUntils.getIcon call; this class never reads or changes it directly.
     */
    private Set<String> set = new HashSet<String>();
    public Context ctx;
    public List<ChatMsgEntity> coll;
    public List<String> listContent;
    public PopupWindow mPopupWindow;
    public DBHelperChat helper;
    public String userid;
    public String appid;
    /**
     * Assigned only inside the text-row approval loop and never reset to null, so once any bound
     * row has matched the user as spr it stays non-null for later clicks.
     */
    private OAProcessInstFlow flowSpr = null;

    public String[] texts;
    public LayoutInflater mInflater;
    public Map<Integer, Object> map;
    public Map<String, String> mDownloadStatus;// 下载状态

    /**
     * These three are copied from mDownloadStatus under the keys "img", "voice" and "file" once,
     * in the constructor; later edits to the map reach them only through their setters.
     */
    public String imgDownload;
    public String voiceDownload;
    public String fileDownload;
    public List<String> FileContent;
    public IM_Friend friend;
    public IM_Qun im_Qun;
    /**
     * Overwritten from the entity on every getView, so it holds the hhType of the row bound most
     * recently; setChatStyle reads it right after for avatar id and name visibility.
     */
    public int hhType;
    private ChatActivity chat;

    /**
     * context and mDownloadStatus must be non-null, because the constructor reads resources from
     * the one and calls get on the other.
     */
    @SuppressLint("UseSparseArrays")
    public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll,
            List<String> listContent, DBHelperChat helper, String userid,
            String appid, Map<String, String> mDownloadStatus,
            IM_Friend friend, IM_Qun im_Qun,ChatActivity chat) {
        ctx = context;
        this.coll = coll;
        this.listContent = listContent;
        this.helper = helper;
        this.userid = userid;
        this.appid = appid;
        this.mDownloadStatus = mDownloadStatus;
        this.friend = friend;
        this.im_Qun = im_Qun;
        this.chat = chat;
        // Smiley texts paired with Expressions.DEFAULT_SMILEY_RES_IDS4 when text rows containing
        // brackets are rendered.
        texts = ctx.getResources().getStringArray(
                R.array.default_smiley_texts4);
        mInflater = LayoutInflater.from(context);
        map = new HashMap<Integer, Object>();
        imgDownload = mDownloadStatus.get("img");
        voiceDownload = mDownloadStatus.get("voice");
        fileDownload = mDownloadStatus.get("file");
        FileContent = new ArrayList<String>();
    }

    /**
     * Reads coll live, so any change to that list must be followed by notifyDataSetChanged on the
     * UI thread, as handlerDeleteFileHz does.
     */
    public int getCount() {
        return coll.size();
    }

    public Object getItem(int position) {
        return coll.get(position);
    }

    /**
     * Ids are plain positions, so they shift for every later row when an entity is removed.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * 返回指定位置的ViewType
     */
    public int getItemViewType(int position) {
        // Every case maps the stored number to the IMsgViewType constant of equal value, for
        // example 4 to TYPE_IMAGE_RECEIVE, which is 4. Unlisted values such as 6 fall to default
        // unchanged, so the result always equals the stored type. It must lie in 0..12 to fit
        // getViewTypeCount.
        ChatMsgEntity entity = coll.get(position);
        int msgType = (int) entity.getMsgType();
        switch (msgType) {
        case 0:
            msgType = IMsgViewType.TYPE_TEXT_RECEIVE;
            break;
        case 1:
            msgType = IMsgViewType.TYPE_TEXT_SEND;
            break;
        case 2:
            msgType =IMsgViewType.TYPE_SOUND_RECEIVE;
            break;
        case 3:
            msgType = IMsgViewType.TYPE_SOUND_SEND;
            break;
        case 4:
            msgType = IMsgViewType.TYPE_IMAGE_RECEIVE;
            break;
        case 5:
            msgType = IMsgViewType.TYPE_IMAGE_SEND;
            break;
        case 7:
            msgType = IMsgViewType.TYPE_FILE_RECEIVE;
            break;
        case 8:
            msgType = IMsgViewType.TYPE_FILE_SEND;
            break;
        case 9:
            msgType = IMsgViewType.TYPE_KCB_RECEIVE;
            break;
        case 10:
            msgType = IMsgViewType.TYPE_KCB_SEND;
            break;
        case 11:
            msgType = IMsgViewType.TYPE_FILE_HZ;
            break;
        case 12:
            msgType = IMsgViewType.TYPE_FILE_NOHZ;
            break;
        default:
            break;
        }
        return msgType;
    }

    @Override
    public int getViewTypeCount() {
        // Thirteen covers the IMsgViewType values 0 through 12, including TYPE_URL, which
        // createConvertView inflates through its default branch.
        return 13;
    }

    @SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        ChatMsgEntity entity = coll.get(position);
        // The layout is chosen from this raw msgType, while recycling is keyed by getItemViewType,
        // which returns the same number, so a reused convertView always has the layout this entity
        // needs.
        int msgType = (int) entity.getMsgType();
        boolean isSend = entity.isSend();
        
        	//检测是否有convertView，如果有就不需要重新设置布局和id。
            if (convertView == null) {
            	// createConvertView ignores the null it is given and returns a freshly inflated
            	// view.
            	convertView = createConvertView(convertView,msgType);
            	viewHolder = new ViewHolder();
            	// Looks up only the children the layout kind has; holder fields belonging to other
            	// kinds stay null for the life of this view.
            	createCovertViewId(viewHolder,isSend,msgType,convertView);
            	convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                if(viewHolder==null){
                	// A recycled view without a holder tag produces a toast and a null row instead
                	// of a bound one.
                	DialogUtils.showLongToast(getCtx(), "内部错误，viewHoler为空！");
                	return null;
                }
            }
            
            // Set before setChatStyle runs, because that method reads the field rather than the
            // entity for avatar and name choices.
            hhType = entity.getHhType();
            //MsgParse类，MsgParse对象
            MsgParse parse = new MsgParse();
            //设置消息body字符串内容
            parse.setBody(entity.getText());
            //解析Body字符串到NrObject类中，存储在vNr中
            List<NrObject> vNr = parse.list();
            //验证是否有效Body消息
            if ((vNr!=null)&&(!vNr.isEmpty())) {
                // Only the first parsed element decides how the row looks; storing it with setNr
                // lets the helper classes read it from the entity.
                NrObject nr = (NrObject) vNr.get(0);
                //设置解析后的消息
                entity.setNr(nr);
                //获取ImMsg
                IMMsg immsg = entity.getImMsg();
                // flag is true only when an IMMsg exists and isTz returns true. This guarantees
                // entity.getImMsg() is non-null where setChatStyle later reads its inst.
                boolean flag;
                if(immsg == null ){
                	flag = false;
                }else{
                	flag = immsg.isTz();
                }
                String id = nr.getId();
                // A step followed by another element shows that second element and keeps the step
                // copy for the approve button. A lone step is shown itself with nos null, so its
                // approve click sends nothing.
                if (NrOAStep.isMe(id)) {
                    NrObject nrT;
                    NrOAStep nos;
                    if(vNr.size() > 1){
                        nrT = (NrObject)vNr.get(1);
                        nos = NrOAStep.copyFrom(nr);
                    }else{
                    	nrT = nr;
                    	nos = null;
                    }
                    setChatStyle(nrT,nos, entity, position, viewHolder, parse, isSend, flag, convertView);
                }else{
                	setChatStyle(nr,null,entity, position, viewHolder, parse, isSend, flag, convertView);
                }
                
            }
            // When the body parses to nothing, the view is returned as it was inflated or
            // recycled, with no field rebound.
            return convertView;
       
    }
	/**
	 * objid, total length and position are written to the entity first, so ChatMsgFailure and the
	 * voice, image and file helpers created below can read them from it.
	 */
	private void setChatStyle(NrObject nr, NrOAStep nos, ChatMsgEntity entity, int position,
            ViewHolder viewHolder, MsgParse parse, boolean isSend,
            boolean isTz ,View convertView) {
        //消息类型
        String id = nr.getId();
        //消息的网络序列号objid
        String objid = (String) nr.getHref();
        //设置网络序列号
        entity.setObjid(objid);
        int totalLen = (int) nr.getLength();
        entity.setTotalLen(totalLen);
        entity.setPosition(position);
        
        // The description is shown when the jsz param equals the current userid or "yxx_all" or
        // "~all", all compared ignoring case; "~ALL" therefore matches. Any other value removes
        // the entity. This branch sets only tvFileHz, which exists only in TYPE_FILE_HZ and
        // TYPE_FILE_NOHZ layouts, and skips avatar, name and time handling.
        if (NrSys.isMe(id)){
        	if(userid.equalsIgnoreCase(nr.getParam("jsz"))||(nr.getParam("jsz").equalsIgnoreCase("yxx_all")||nr.getParam("jsz").equalsIgnoreCase("~all")))
        	{
        		viewHolder.tvFileHz.setText(nr.getDesc());
        	}else{
        		
        		// The row is removed from the main thread: the worker only posts to
        		// handlerDeleteFileHz, which runs on the looper of the thread that built the
        		// adapter. The entity and the bound position travel in the message, and the
        		// entity itself is removed from the list.
        		new Thread(new Runnable() {
					
					@Override
					public void run() {
						Message msg = new Message();
						Map<String, Object> maps = new HashMap<String, Object>();
						maps.put("entity", entity);
						msg.obj = maps;
						msg.arg2 = position;
						handlerDeleteFileHz.sendMessage(msg);
					}
				}).start();
        	}
        }else{
        	 //发送成功（状态为1）时隐藏重发按钮
            if(entity.getStatus() == 1){
          	   viewHolder.btnReload.setVisibility(View.GONE);
            }
            ChatMsgFailure failure = new ChatMsgFailure(ctx, entity,
                    viewHolder, this, chat, id, helper, im_Qun, userid, appid);
            //判断消息是否发送失败
            boolean isFailure = failure.ChatFail(parse);
            /**
             * 文字解析部分
             */
            final ViewHolder viewHolders = viewHolder;
            if (NrText.isMe(id)) {
                // tvContent exists only in text, sound and file layouts; a text element bound
                // elsewhere is only logged, and its text and approve button handling are skipped.
                if(viewHolder.tvContent==null){
                	System.out.println("TVConntent is Null:"+nr.getDesc());
                }else{
                	//文本消息content字体颜色为黑色
                	if(isSend)
                		viewHolder.tvContent.setTextColor(Color.BLACK);
                	//设置文本消息content内容
                    viewHolder.tvContent.setText(nr.getDesc());
                    //清除文本消息content的图标
                    viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    
                    // Runs when the raw body holds both '[' and ']' in any order, for example "[a]
                    // b" or "] [". The plain text set just above is replaced with the
                    // smiley-expanded version, and tvTime is cleared.
                    if(entity.getText().contains("[") && entity.getText().contains("]")){
                    	  viewHolder.tvContent.setText(Expressions.replace(
                                  ctx, nr.getDesc(), texts, Expressions.DEFAULT_SMILEY_RES_IDS4));
                          viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                          viewHolder.tvTime.setText("");
                    }
                  //设置文本消息content控件长按监听器
                  viewHolder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {
                   
                   // Each long click builds a new CusTextView popup, tints the text with
                   // cus_bg_theme and stores the popup in mPopupWindow, where other code can reach
                   // it through getmPopupWindow. It returns false, so the long click is reported
                   // as not consumed.
                   public boolean onLongClick(View v) {
                    CusTextView cus = new CusTextView(ctx,viewHolders.tvContent);
                    viewHolders.tvContent.setTextColor(ctx.getResources().getColor(R.color.cus_bg_theme));
                    mPopupWindow=cus.getPopupWindowsInstance(isSend);
                    mPopupWindow.showAsDropDown(viewHolders.tvContent);
                    return false;
                   }
                  });
                  
                  // Flows are walked in list order. Each non-matching flow hides btnTzOk, and the
                  // first flow where the user is spr, spjg is 0 and cjr equals the entity name
                  // shows it and stops the loop. Example: flows A(spr=me, spjg=1) and B(spr=me,
                  // spjg=0, cjr=sender) first hide the button at A, then show it at B.
                  if(isTz){
                  	OAProcessInst process = entity.getImMsg().getInst();
                  	List<OAProcessInstFlow> listProcess= process.getFlowList();
                  	if(listProcess != null){
                  		for(OAProcessInstFlow flow:listProcess){
                  			String spr = flow.getSpr();
                  			String cjr = flow.getCjr();
                  			int spjg = flow.getSpjg();
                  			//记录自己是否为审批人
                  			if(userid.equalsIgnoreCase(spr)){
                  				// flowSpr is an adapter field, not per row. The approve click
                  				// uses the approver flow of its own row instead.
                  				flowSpr = flow;
                  			}
                  				
                  			//如果自己是审批人，而且是待审批，而且创建人为消息发送者
                  			if(userid.equalsIgnoreCase(spr) && spjg == 0 && entity.getName().equalsIgnoreCase(cjr)){
                  				viewHolder.btnTzOk.setVisibility(View.VISIBLE);
                  				viewHolder.btnTzOk.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View view) { 
										
										// The click sends only when this row carried a step
										// element and flowSpr is non-null. It sends that step with
										// the id of the flow matched in this row's loop and with
										// the row's IMMsg, building a new ChatSendNos from chat's
										// packet on each click.
										if(nos != null){
											ChatSendNos nosSend = new ChatSendNos(chat,coll,chat.getmPacket(),helper);
											if(flowSpr != null){
												nosSend.sendNos(nos, flow.getId(),entity.getImMsg());
											}
										}
									} 
								});
                  				break;
                  			}else{
                  				viewHolder.btnTzOk.setVisibility(View.GONE);
                  			}
                  		}
                  	}
                  }else{
                  	viewHolder.btnTzOk.setVisibility(View.GONE);
                  }
                }
            } // end of (NrText.isMe(id))

            /**
             * 语音解析部分
             */
            if (NrSound.isMe(id)) {
                // The sound check and the image/file chain exclude each other, so at most one
                // media helper runs per element, and text elements get none.
                ChatMsgVoiceUpDown chatVoiceUpDown = new ChatMsgVoiceUpDown(ctx, entity, viewHolder,
                        this, helper, userid, appid);
                chatVoiceUpDown.ChatVoice(isFailure);
            } else {
            	/**************************图片解析部分********************************************************/
            	 if (NrImage.isMe(id)) {
                    ChatMsgImgUpDown chatImgUpDown = new ChatMsgImgUpDown(ctx, entity, viewHolder, this, helper, userid, appid);
                    chatImgUpDown.chatImg(isFailure);
            	/**************************文件、视频部分********************************************************/
                } else if (NrFile.isMe(id) || NrVideo.isMe(id)) {
                	// Status 1 hides the file progress bar before ChatFile runs; other statuses
                	// leave it to that helper.
                	if(entity.getStatus() == 1){
                		viewHolder.pbJd.setVisibility(View.GONE);
                	}
                	ChatMsgFileUpDown chatFileUpDown = new ChatMsgFileUpDown(ctx, entity, viewHolder, this, chat, im_Qun,helper, userid, appid);
                  	chatFileUpDown.ChatFile(isFailure);

                }
            }

            // Only NrFile elements keep their objid on the holder; video and every other element
            // write "", so a recycled holder never carries an earlier file's objid.
            if (NrFile.isMe(id)) {
                viewHolder.objid = objid;
            } else {
                viewHolder.objid = "";
            }

            // Sent rows load the current user's avatar. Received rows use friendid when hhType is
            // 0 and senderid when it is 1, and pass null for any other hhType.
            if (isSend) {
                ChatUntils.getIcon(ctx, imageViews, memoryCache, userid, viewHolder.ivUserHeadSend,set);
            }else{
            	String ids = null;
            	if(hhType == 0){
            		ids = entity.getFriendid();
            	}else if(hhType == 1){
            		ids = entity.getSenderid();
            	}
            	ChatUntils.getIcon(ctx, imageViews, memoryCache, ids,viewHolder.ivUserHeadReceive,set);
            }
            
            // Received rows show the sender name when hhType is 1 and hide and clear it when it is
            // 0; sent rows and other hhType values leave tvUserName as it was.
            if(!isSend && hhType == 1){
            	if(viewHolder.tvUserName!=null){
            		//显示发送人姓名
            		viewHolder.tvUserName.setVisibility(View.VISIBLE);
            		viewHolder.tvUserName.setText(entity.getName());
            	}
        	}else if(!isSend && hhType == 0){
        		if(viewHolder.tvUserName!=null){
        			//隐藏发送人姓名
            		viewHolder.tvUserName.setVisibility(View.GONE);
            		viewHolder.tvUserName.setText("");
            	}
        	}

            // The time shows on the first row and whenever getDistanceTime between the previous
            // entity's server time and this one exceeds 3. A result of 3 hides it and 4 shows it.
            // The previous entity is compared whatever its type.
            if (position != 0) {
            	//如果不是第一个position，判断每个消息的的发送时间
                ChatMsgEntity lastEntity = coll.get(position - 1);
                long distance = ChatUntils.getDistanceTime(
                        lastEntity.getServertimeString(),
                        entity.getServertimeString());
                //如果与上一条消息的时间间隔不超过3，隐藏发送时间
                if (distance > 3) {
                    viewHolder.tvSendTime.setVisibility(View.VISIBLE);
                    viewHolder.tvSendTime.setText(entity.getServertimeString());
                } else {
                    viewHolder.tvSendTime.setVisibility(View.GONE);
                }
            } else {
                //如果是第一个发送的消息，显示消息的发送时间
                viewHolder.tvSendTime.setVisibility(View.VISIBLE);
                viewHolder.tvSendTime.setText(entity.getServertimeString());
            }
        }
	}
	/**
	 * Text and sound share the same left and right layouts. TYPE_URL and any unlisted number fall
	 * to the left text layout. Inflating with a null parent means the root's layout params are not
	 * generated against the list.
	 */
	private View createConvertView(View convertView,int msgType) {
		switch (msgType) {
		case IMsgViewType.TYPE_TEXT_RECEIVE:
			convertView = mInflater.inflate(R.layout.chatting_item_msg_text_lefts, null);
			break;
		case IMsgViewType.TYPE_TEXT_SEND:
			convertView = mInflater.inflate(R.layout.chatting_item_msg_text_rights, null);
			break;
		case IMsgViewType.TYPE_SOUND_RECEIVE:
			convertView = mInflater.inflate(R.layout.chatting_item_msg_text_lefts, null);
			break;
		case IMsgViewType.TYPE_SOUND_SEND:
			convertView = mInflater.inflate(R.layout.chatting_item_msg_text_rights, null);
			break;
		case IMsgViewType.TYPE_IMAGE_RECEIVE:
			convertView = mInflater.inflate(R.layout.chatting_item_msg_img_lefts, null);
			break;
		case IMsgViewType.TYPE_IMAGE_SEND:
			convertView = mInflater.inflate(R.layout.chatting_item_msg_img_rights, null);
			break;
		case IMsgViewType.TYPE_FILE_RECEIVE:
			convertView = mInflater.inflate(R.layout.chatting_item_msg_file_lefts, null);
			break;
		case IMsgViewType.TYPE_FILE_SEND:
			convertView = mInflater.inflate(R.layout.chatting_item_msg_file_rights, null);
			break;
		case IMsgViewType.TYPE_KCB_RECEIVE:
			convertView = mInflater.inflate(R.layout.chatting_item_msg_kcb_lefts, null);
			break;
		case IMsgViewType.TYPE_KCB_SEND:
			convertView = mInflater.inflate(R.layout.chatting_item_msg_kcb_rights, null);
			break;
		case IMsgViewType.TYPE_FILE_HZ:
			convertView = mInflater.inflate(R.layout.chatting_item_msg_file_hz, null);
			break;
		case IMsgViewType.TYPE_FILE_NOHZ:
			convertView = mInflater.inflate(R.layout.chatting_item_msg_file_hz_nojsz, null);
			break;
		default:
			System.out.println("default");
			convertView = mInflater.inflate(R.layout.chatting_item_msg_text_lefts, null);
			break;
		}
		return convertView;
	}
	/**
	 * Fills the holder once per inflated view. Children missing from a layout come back null from
	 * findViewById. KCB layouts match no branch, so only the shared fields are set for them.
	 */
	private void createCovertViewId(ViewHolder viewHolder,boolean isSend,int msgType,View convertView) {
		viewHolder.isSend = isSend;
		viewHolder.msgType = msgType;
		viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
		viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
		viewHolder.btnReload = (Button) convertView.findViewById(R.id.btn_reload);
		viewHolder.ivUserHeadReceive = (ImageView) convertView.findViewById(R.id.iv_userhead_left);
		viewHolder.ivUserHeadSend = (ImageView) convertView.findViewById(R.id.iv_userhead_right);
		// Sound rows take the same children as text rows because createConvertView gives them the
		// same layouts.
		if(msgType == IMsgViewType.TYPE_TEXT_RECEIVE || msgType == IMsgViewType.TYPE_TEXT_SEND || msgType == IMsgViewType.TYPE_SOUND_RECEIVE || msgType == IMsgViewType.TYPE_SOUND_SEND){
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.btnTzOk = (Button) convertView.findViewById(R.id.btn_tz_ok);
		}else if(msgType == IMsgViewType.TYPE_FILE_RECEIVE || msgType == IMsgViewType.TYPE_FILE_SEND){
			viewHolder.ivContent = (ImageView) convertView.findViewById(R.id.iv_chatcontent);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			viewHolder.tvTipForDownload = (TextView) convertView.findViewById(R.id.tv_download_file);
			viewHolder.pbJd = (ProgressBar) convertView.findViewById(R.id.pb_jd);
			viewHolder.rlFile = (RelativeLayout) convertView.findViewById(R.id.rl_center_content);
		}
		else if(msgType == IMsgViewType.TYPE_FILE_HZ || msgType == IMsgViewType.TYPE_FILE_NOHZ){
			viewHolder.tvFileHz = (TextView)convertView.findViewById(R.id.tv_file_hz_content);
			viewHolder.llFileHz = (LinearLayout)convertView.findViewById(R.id.ll_file_hz);
		}
		else if (msgType == IMsgViewType.TYPE_IMAGE_RECEIVE || msgType == IMsgViewType.TYPE_IMAGE_SEND ) {
			viewHolder.tvJd = (TextView) convertView.findViewById(R.id.tv_jd);
			viewHolder.ivContent = (ImageView) convertView.findViewById(R.id.iv_chatcontent);
		}
	}
	
	/**
	 * The no-argument Handler binds to the looper of the constructing thread, which is where coll
	 * is changed and the list is notified. coll.remove drops the first equal entity and does
	 * nothing if it is already gone. The database row is then deleted with userid and the entity's
	 * friendid, and the list is scrolled to position 1.
	 */
	Handler handlerDeleteFileHz = new Handler(){
		public void handleMessage(Message msg) {
			 ChatMsgEntity entity = (ChatMsgEntity) ((Map<String,Object>)msg.obj).get("entity");
			 coll.remove(entity);
			 ChatMsgViewAdapter.this.notifyDataSetChanged();
			 helper.deleteFileHz(entity, userid,entity.getFriendid());
			 chat.getmListView().setSelection(1);
		};
	};

    /* 获得最初始的文字表情 */
    public String[] getTexts() {
        return texts;
    }

    /* 设置文字表情 */
    public void setTexts(String[] texts) {
        this.texts = texts;
    }

    /**
     * Returns the live list the adapter reads; setColl swaps it without notifying, so callers must
     * call notifyDataSetChanged afterwards.
     */
    public List<ChatMsgEntity> getColl() {
        return coll;
    }

    public void setColl(List<ChatMsgEntity> coll) {
        this.coll = coll;
    }

    public Context getCtx() {
        return ctx;
    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    public LayoutInflater getmInflater() {
        return mInflater;
    }

    public void setmInflater(LayoutInflater mInflater) {
        this.mInflater = mInflater;
    }

    public List<String> getListContent() {
        return listContent;
    }

    public void setListContent(List<String> listContent) {
        this.listContent = listContent;
    }

    public List<String> getFileContent() {
        return FileContent;
    }

    public void setFileContent(List<String> fileContent) {
        FileContent = fileContent;
    }

    public MemoryCache getMemoryCache() {
        return memoryCache;
    }

    public void setMemoryCache(MemoryCache memoryCache) {
        this.memoryCache = memoryCache;
    }

    public Map<ImageView, String> getImageViews() {
        return imageViews;
    }

    public void setImageViews(Map<ImageView, String> imageViews) {
        this.imageViews = imageViews;
    }

    public Map<Integer, Object> getMap() {
        return map;
    }

    public void setMap(Map<Integer, Object> map) {
        this.map = map;
    }

    public AnimationDrawable getAnim() {
        return anim;
    }

    public void setAnim(AnimationDrawable anim) {
        this.anim = anim;
    }

    public Map<String, String> getmDownloadStatus() {
        return mDownloadStatus;
    }

    public void setmDownloadStatus(Map<String, String> mDownloadStatus) {
        this.mDownloadStatus = mDownloadStatus;
    }

    public String getImgDownload() {
        return imgDownload;
    }

    public void setImgDownload(String imgDownload) {
        this.imgDownload = imgDownload;
    }

    public String getVoiceDownload() {
        return voiceDownload;
    }

    public void setVoiceDownload(String voiceDownload) {
        this.voiceDownload = voiceDownload;
    }

    public String getFileDownload() {
        return fileDownload;
    }

    public void setFileDownload(String fileDownload) {
        this.fileDownload = fileDownload;
    }

    public IM_Friend getFriend() {
        return friend;
    }

    public void setFriend(IM_Friend friend) {
        this.friend = friend;
    }

    public IM_Qun getIm_Qun() {
        return im_Qun;
    }

    public void setIm_Qun(IM_Qun im_Qun) {
        this.im_Qun = im_Qun;
    }

    public PopupWindow getmPopupWindow() {
        return mPopupWindow;
    }

    public void setmPopupWindow(PopupWindow mPopupWindow) {
        this.mPopupWindow = mPopupWindow;
    }

    public int getHhType() {
        return hhType;
    }

    public void setHhType(int hhType) {
        this.hhType = hhType;
    }

    /**
     * Values run contiguously from 0 to 12, matching the stored message types one for one and the
     * count returned by getViewTypeCount.
     */
    public interface IMsgViewType {
		public static final int TYPE_TEXT_RECEIVE = 0;
		public static final int TYPE_TEXT_SEND = 1;
		public static final int TYPE_SOUND_RECEIVE = 2;
		public static final int TYPE_SOUND_SEND = 3;
		public static final int TYPE_IMAGE_RECEIVE = 4;
		public static final int TYPE_IMAGE_SEND = 5;
		public static final int TYPE_URL = 6;
		public static final int TYPE_FILE_RECEIVE = 7;
		public static final int TYPE_FILE_SEND = 8;
		public static final int TYPE_KCB_RECEIVE = 9;
		public static final int TYPE_KCB_SEND = 10;
		public static final int TYPE_FILE_HZ = 11;	//有权限的看到的文件回执
		public static final int TYPE_FILE_NOHZ = 12;	//没有权限看到的文件回执
		 
	}
    
	/**
	 * Which fields are non-null depends on the layout kind the holder was created for in
	 * createCovertViewId; objid is rewritten by setChatStyle on every bind that reaches it.
	 */
	public static class ViewHolder {
		public String objid;
		public ImageView ivUserHeadReceive;// 接受人的头像
		public ImageView ivUserHeadSend;// 发送人的头像
		public TextView tvUserName; // 接受人的名字
		public TextView tvSendTime;// 消息发送的时间
		public boolean isSend; // 标志是否为自己发的消息
		public int msgType;
		public TextView tvContent;// 消息内容
        public TextView tvChatcontentTip;// 文件描述
        public TextView tvFileHz;		// 文件回执描述
		public TextView tvTime;			// 语音时间
		public TextView tvTipForDownload;// 下载提示:下载文件
		public ImageView ivContent;		// 消息内容（图片）
		public ProgressBar pbJd;		// 文件进度
		public TextView tvJd;			// 图片进度
		public Button btnReload;		// 设置重发消息按钮
        public RelativeLayout rlFile;
        public Button btnTzOk;			// 通知提交按钮
        public LinearLayout llFileHz;			//文件回执标识
	}
}
