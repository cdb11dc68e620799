package com.dortavo.yxx.android.hudong.hh.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrFeel;
import com.dortavo.jsxx.imc.msg.NrFile;
import com.dortavo.jsxx.imc.msg.NrHelper;
import com.dortavo.jsxx.imc.msg.NrImage;
import com.dortavo.jsxx.imc.msg.NrKcb;
import com.dortavo.jsxx.imc.msg.NrObject;
import com.dortavo.jsxx.imc.msg.NrSound;
import com.dortavo.jsxx.imc.msg.NrSys;
import com.dortavo.jsxx.imc.msg.NrVideo;
import com.dortavo.jsxx.imc.msg.NrWithdraw;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.db.entity.ChatSessionEntity;
import com.dortavo.yxx.android.hudong.tz.v2.GroupBean;
import com.dortavo.yxx.android.hudong.tz.v2.HuDongTongZhiGroupAdapter;
import com.dortavo.yxx.android.hudong.tz.v2.NoticeDirBean;
import com.dortavo.yxx.android.injection.Injection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the session page: the notice folders (drawn like the notice types of the notice page), then
 * the chat sessions (avatar or group icon, name, unread count, last message, time).
 */
public class HuDongHuihuaAdapter_new extends BaseAdapter {

	private static final int TYPE_NOTICE = 0;
	private static final int TYPE_SESSION = 1;

	private final Context mContext;
	private final LayoutInflater mInflater;
	private List<NoticeDirBean> mNotices = new ArrayList<NoticeDirBean>();
	private List<ChatSessionEntity> mSessions = new ArrayList<ChatSessionEntity>();
	private HuDongTongZhiGroupAdapter mNoticeRows;

	public HuDongHuihuaAdapter_new(Context context, List<NoticeDirBean> notices, List<ChatSessionEntity> sessions) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		setLists(notices, sessions);
	}

	private void setLists(List<NoticeDirBean> notices, List<ChatSessionEntity> sessions) {
		mNotices = notices == null ? new ArrayList<NoticeDirBean>() : notices;
		mSessions = sessions == null ? new ArrayList<ChatSessionEntity>() : sessions;
		List<GroupBean> groups = new ArrayList<GroupBean>();
		for (NoticeDirBean n : mNotices) {
			GroupBean g = new GroupBean();
			g.setTy(n.getTy());
			g.setNums(n.getNums());
			g.setNoReadNums(n.getNoReadNums());
			groups.add(g);
		}
		mNoticeRows = new HuDongTongZhiGroupAdapter(mContext, groups);
	}

	/** Replaces the rows. */
	public void setData(List<NoticeDirBean> notices, List<ChatSessionEntity> sessions) {
		setLists(notices, sessions);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mNotices.size() + mSessions.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < mNotices.size()) {
			return mNotices.get(position);
		}
		return mSessions.get(position - mNotices.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position < mNotices.size() ? TYPE_NOTICE : TYPE_SESSION;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_NOTICE) {
			return mNoticeRows.getView(position, convertView, parent);
		}
		final Holder h;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.hd_main_hh_item, parent, false);
			h = new Holder();
			h.img = (ImageView) convertView.findViewById(R.id.iv_huodong_xiaoxi_img);
			h.tvTitle = (TextView) convertView.findViewById(R.id.tv_hudong_xiaoxi_title);
			h.tvNews = (TextView) convertView.findViewById(R.id.tv_hudong_xiaoxi_news);
			h.tvContent = (TextView) convertView.findViewById(R.id.tv_hudong_xiaoxi_content);
			h.tvTime = (TextView) convertView.findViewById(R.id.tv_hudong_xiaoxi_time);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		ChatSessionEntity s = mSessions.get(position - mNotices.size());
		if (s.isGrMsg()) {
			IM_Friend f = IMFriendCache.cache.getFriend(s.getFriendId());
			h.tvTitle.setText(f != null ? f.getXm() : s.getFriendId());
			h.img.setImageResource(R.drawable.chat_person);
			final String userId = s.getFriendId();
			h.img.setTag(userId);
			Injection.provideUserAvatorManager(mContext).getIcon(userId, UserAvatorManager.CONERSTYLE,
					new UserAvatorManager.LoadImageListener() {
						@Override
						public void loadSucess(Bitmap bitmap) {
							if (userId.equals(h.img.getTag()) && bitmap != null) {
								h.img.setImageBitmap(bitmap);
							}
						}

						@Override
						public void loadFail() {
						}
					});
		} else {
			IM_Qun q = IMQunAndDiscusCache.cache.getQun(s.getFriendId());
			h.tvTitle.setText(q != null ? q.getMc() : s.getFriendId());
			h.img.setTag(null);
			h.img.setImageResource(s.isDisMsg() ? R.drawable.chat_taolunzu : R.drawable.chat_qunzu);
		}
		int n = s.getNewMsgCount();
		if (n > 0) {
			h.tvNews.setVisibility(View.VISIBLE);
			h.tvNews.setText(n > 99 ? "…" : String.valueOf(n));
		} else {
			h.tvNews.setVisibility(View.GONE);
		}
		h.tvContent.setText(preview(s.getContent()));
		if (s.getSj() != null) {
			long days = (System.currentTimeMillis() - s.getSj().getTime()) / (24L * 60 * 60 * 1000);
			h.tvTime.setText(new SimpleDateFormat(days == 0 ? "HH:mm" : "MM月dd日").format(s.getSj()));
		} else {
			h.tvTime.setText("");
		}
		return convertView;
	}

	/** The last message as one line: its text, or [图片], [语音], [文件]... */
	static String preview(String content) {
		if (content == null) {
			return "";
		}
		MsgParse mp = new MsgParse();
		mp.setBody(content);
		NrObject nr = NrHelper.getNr(mp);
		String id = nr.getId();
		if (NrImage.isMe(id)) return "[图片]";
		if (NrSound.isMe(id)) return "[语音]";
		if (NrFile.isMe(id)) return "[文件]";
		if (NrVideo.isMe(id)) return "[视频]";
		if (NrFeel.isMe(id)) return "[表情]";
		if (NrKcb.isMe(id)) return "[课表]";
		if (NrSys.isMe(id) || NrWithdraw.isMe(id)) {
			return nr.getDesc() == null ? "" : nr.getDesc();
		}
		return NrHelper.getText(mp);
	}

	private static class Holder {
		ImageView img;
		TextView tvTitle;
		TextView tvNews;
		TextView tvContent;
		TextView tvTime;
	}
}
