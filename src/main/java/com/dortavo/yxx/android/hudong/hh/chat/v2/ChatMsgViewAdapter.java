/*
 * Adapts a list of chat message view objects to a ListView, creating one item presenter per new
 * row according to the message type. setData swaps the list and notifies on the UI thread. getView
 * reuses the presenter stored in a recycled row's tag, refreshes it with the current message, then
 * decides whether the row shows a time header by comparing it with the previous message.
 * getItemViewPresenter picks the left or right item view and presenter for each type and gives
 * every presenter the chat presenter, group flag and member list.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.controls.allutils.DateUtils;
import com.dortavo.im.android.R;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.ItemView;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.ItemViewContract;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.ItemViewPresenter;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.file.FileItemViewPresenter;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.file.LeftFileItemView;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.file.RightFileItemView;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.file_hz.FileHzItemView;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.file_hz.FileHzPresenter;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.image.ImageItemViewPresenter;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.image.LeftImageItemView;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.image.RightImageItemView;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.text.LeftTextItemView;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.text.RightTextItemView;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.text.TextItemViewPresenter;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.voice.LeftVoiceItemView;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.voice.RightVoiceItemView;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.voice.VoiceItemViewPresenter;
import com.dortavo.yxx.android.hudong.hh.chat.v2.vo.ChatMsgEntityVO;
import com.dortavo.yxx.android.injection.Injection;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息List适配器
 */
public class ChatMsgViewAdapter extends BaseAdapter  {
	
	/**
	 * Backing list; it stays null until setData's runnable runs, and getCount reports zero
	 * meanwhile.
	 */
	public List<ChatMsgEntityVO> mChatMsgEntitys;
	public Context mContext;
	public Activity mActivity;
	public ChatContract.Presenter mPresenter;
	public boolean isGr;
	public ArrayList<String> mListQunMember;
	
	/**
	 * The activity serves both as the context for item views and as the target of runOnUiThread in
	 * setData.
	 */
	public ChatMsgViewAdapter( Activity activity,
			ChatContract.Presenter presenter, boolean isGr,
			ArrayList<String> listQunMember) {
		this.mContext = activity;
		this.mActivity = activity;
		mPresenter = presenter;
		this.isGr = isGr;
		mListQunMember = listQunMember;
	}
	
	/**
	 * A null list is replaced by an empty one, so getItem and getView never see null. The list is
	 * swapped on the UI thread together with the refresh, so this
	 * may be called from a background thread.
	 */
	public void setData(List<ChatMsgEntityVO> msgs){
		final List<ChatMsgEntityVO> data = msgs == null ? new ArrayList<ChatMsgEntityVO>() : msgs ;
		
		final Runnable r = new Runnable() {  
            public void run() {  
            	ChatMsgViewAdapter.this.mChatMsgEntitys = data;
            	ChatMsgViewAdapter.this.notifyDataSetChanged();
            }
        };  
        mActivity.runOnUiThread(r);  
	}
	
	public List<ChatMsgEntityVO> getData(){
		return this.mChatMsgEntitys;
	}

	@Override
	public int getCount() {
		return mChatMsgEntitys != null ? mChatMsgEntitys.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mChatMsgEntitys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * The raw message type is used as the view type; ListView expects a value from 0 to
	 * getViewTypeCount() - 1, so every type constant must stay below 14.
	 */
	@Override
	public int getItemViewType(int position) {
		ChatMsgEntityVO entity = mChatMsgEntitys.get(position);
		return entity.getMsgType();
	}
	
	@Override
	public int getViewTypeCount() {
		//目前只分了14种
		return 14;
	}

	@SuppressLint("NewApi") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		//获取数据
		ChatMsgEntityVO current = mChatMsgEntitys.get(position);
		
		int itemType = current.getMsgType();
		
		ItemViewPresenter itemViewPresenter = null;
		ItemViewContract.View itemView = null;
		
		// A new row gets a presenter chosen by type and stored in the view's tag. A recycled row
		// reuses its tag presenter, which fits because ListView only recycles rows of the same
		// view type.
		if (convertView == null) {
			
			itemViewPresenter = getItemViewPresenter(itemType);
			itemViewPresenter.refreshView(current);
			itemView = itemViewPresenter.getView();
			convertView = itemView.getView();
			convertView.setTag(itemViewPresenter);
        } else {
        	itemViewPresenter = (ItemViewPresenter)convertView.getTag();
        	itemViewPresenter.refreshView(current);
        }
		
		// Only item layouts that contain ll_sendtime get a time header; other layouts skip this
		// block.
		LinearLayout llTime = (LinearLayout) convertView.findViewById(R.id.ll_sendtime);
		if(llTime!=null){
			TextView tvSendTime = (TextView) llTime.findViewById(R.id.tv_sendtime);
			try {
				if (position != 0) {
					ChatMsgEntityVO item =  mChatMsgEntitys.get(position - 1);
					long beforeTime = item.getServertime(); //比较的出现时间
					long curTime = current.getServertime();  //当前出现时间
					
					//servertime为0时使用消息的发送时间
					if(beforeTime == 0 || curTime == 0){
						beforeTime = item.getChattime();
						curTime = current.getChattime();
					}
					
					long time = DateUtils.getDistanceTime(DateUtils.longToString(beforeTime), DateUtils.longToString(curTime));
					// The header shows only when the distance is more than 3; a distance of
					// exactly 3 hides it, and the shown text is the current message's time.
					if (time > 3) {
						tvSendTime.setVisibility(View.VISIBLE);
						tvSendTime.setText(DateUtils.longToString(curTime));
					}else{
						tvSendTime.setVisibility(View.GONE);
					}
				} else {
					// The first row always shows its time, using server time and falling back to
					// chat time when server time is 0.
					tvSendTime.setVisibility(View.VISIBLE);
					long time1 = current.getServertime();
					//servertime为0时使用消息的发送时间
					if(time1 == 0){
						time1 = current.getChattime();
					}
					tvSendTime.setText(DateUtils.longToString(time1));
				}
			} catch (ParseException e) {
				// A parse failure leaves the header's visibility untouched, so a recycled row may
				// keep the state it had for an earlier message.
				e.printStackTrace();
			}
		}
		
		return convertView;
	}
	
	/**
	 * Builds the item view and presenter for one message type. The application context is used
	 * only to obtain repositories, while item views are built with the activity.
	 */
	private ItemViewPresenter getItemViewPresenter(int itemType){
		ItemViewPresenter itemViewPresenter = null;
		ItemView itemView = null;
		
		Context context = mActivity.getApplicationContext();
        ChatRepository chatRepository = Injection.provideChatRepository(context);

		switch(itemType){
			case ChatMsgEntityVO.TYPE_TEXT_RECEIVE: //左侧文本
				itemView = new LeftTextItemView(mContext);
				itemViewPresenter = new TextItemViewPresenter(itemView, true, chatRepository);
				break;
			case ChatMsgEntityVO.TYPE_TEXT_SEND: //右侧文本
				itemView = new RightTextItemView(mContext);
				itemViewPresenter = new TextItemViewPresenter(itemView, false, chatRepository);
				break;
			case ChatMsgEntityVO.TYPE_SOUND_RECEIVE: //左侧语音
				itemView = new LeftVoiceItemView(mContext);
				Injection.provideChatVoiceRepository(context);
				itemViewPresenter = new VoiceItemViewPresenter(itemView, true, chatRepository);
				break;
			case ChatMsgEntityVO.TYPE_SOUND_SEND: //右侧语音
				itemView = new RightVoiceItemView(mContext);
				Injection.provideChatVoiceRepository(context);
				itemViewPresenter = new VoiceItemViewPresenter(itemView, false, chatRepository);
				break;
			case ChatMsgEntityVO.TYPE_IMAGE_RECEIVE: //左侧图片
				itemView = new LeftImageItemView(mContext);
				Injection.provideChatImageRepository(context);
	            Injection.provideUploadImageRepository();
				itemViewPresenter = new ImageItemViewPresenter(itemView, true, chatRepository, mContext);
				break;
			case ChatMsgEntityVO.TYPE_IMAGE_SEND: //右侧图片
				itemView = new RightImageItemView(mContext);
				Injection.provideChatImageRepository(context);
	            Injection.provideUploadImageRepository();
				itemViewPresenter = new ImageItemViewPresenter(itemView, false, chatRepository, mContext);
				break;
			case ChatMsgEntityVO.TYPE_FILE_RECEIVE: //左侧文件
				itemView = new LeftFileItemView(mContext);
				itemViewPresenter = new FileItemViewPresenter(itemView, true, chatRepository);
				break;
			case ChatMsgEntityVO.TYPE_FILE_SEND: //右侧文件
				itemView = new RightFileItemView(mContext);
				itemViewPresenter = new FileItemViewPresenter(itemView, false, chatRepository);
				break;
			case ChatMsgEntityVO.TYPE_FILE_HZ: //文件回执
				itemView = new FileHzItemView(mContext);
				itemViewPresenter = new FileHzPresenter(itemView);
				break;
			// Unknown types fall back to a left-hand text row, so getView always receives a
			// presenter.
			default:
				itemView = new LeftTextItemView(mContext);
				itemViewPresenter = new TextItemViewPresenter(itemView, true, chatRepository);
				break;
		}
		
		// Every presenter, including the fallback one, gets the chat presenter, group flag and
		// member list before it is returned.
		itemViewPresenter.setChatPresenter(mPresenter, isGr, mListQunMember);
		return itemViewPresenter;
	}

}
