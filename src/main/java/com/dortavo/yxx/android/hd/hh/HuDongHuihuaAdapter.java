package com.dortavo.yxx.android.hd.hh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrFeel;
import com.dortavo.jsxx.imc.msg.NrFile;
import com.dortavo.jsxx.imc.msg.NrImage;
import com.dortavo.jsxx.imc.msg.NrKcb;
import com.dortavo.jsxx.imc.msg.NrObject;
import com.dortavo.jsxx.imc.msg.NrSound;
import com.dortavo.jsxx.imc.msg.NrSys;
import com.dortavo.jsxx.imc.msg.NrText;
import com.dortavo.jsxx.imc.msg.NrVideo;
import com.dortavo.jsxx.imp.bean.IMMsg;
import com.dortavo.oa.im.entity.FormVal;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.hd.hh.chat.ChatUntils;
import com.dortavo.yxx.android.hd.hh.chat.Expressions;
import com.dortavo.yxx.android.utils.MemoryCache;
import com.dortavo.yxx.android.view.BadgeView;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

@SuppressLint("SimpleDateFormat")
public class HuDongHuihuaAdapter extends BaseAdapter {

	public MemoryCache memoryCache = new MemoryCache();
	/**
	 * Weak keys let an ImageView drop out once nothing else references it. The map, the memory
	 * cache and the set are passed together to ChatUntils.getIcon for every single-chat row.
	 */
	public Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private Set<String> set = new HashSet<String>();

	class ViewHolder {
		private ImageView img;
		private TextView tvTitle;
		private TextView tvNews;
		private TextView tvContent;
		private TextView tvTime;
		private BadgeView bgNewMsg;
	}

	private Context mContext;
	private LayoutInflater minflater;
	private List<IMMsg> xiaoxiList;

	public HuDongHuihuaAdapter() {
	}

	public HuDongHuihuaAdapter(Context context, List<IMMsg> xiaoxiList) {
		this.mContext = context;
		// A null list is replaced by an empty one, so getCount and getItem never dereference null.
		// notify keeps the same rule.
		if (xiaoxiList != null) {
			this.xiaoxiList = xiaoxiList;
		} else {
			this.xiaoxiList = new ArrayList<IMMsg>();
		}
		minflater = LayoutInflater.from(context);
	}

	public void notify(List<IMMsg> xiaoxiList) {
		if (xiaoxiList != null) {
			this.xiaoxiList = xiaoxiList;
		} else {
			this.xiaoxiList = new ArrayList<IMMsg>();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return xiaoxiList.size();
	}

	@Override
	public Object getItem(int position) {
		return xiaoxiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so ids change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = minflater.inflate(R.layout.hd_main_hh_item, null);
			holder.img = (ImageView) convertView
					.findViewById(R.id.iv_huodong_xiaoxi_img);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_hudong_xiaoxi_title);
			holder.tvNews = (TextView) convertView
					.findViewById(R.id.tv_hudong_xiaoxi_news);

			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_hudong_xiaoxi_content);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_hudong_xiaoxi_time);
			// One badge is created per inflated row and reused whenever the view is recycled.
			holder.bgNewMsg = new BadgeView(mContext, holder.tvNews);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		IMMsg msg = xiaoxiList.get(position);
		IM_Qun ty0Qun = null;
		if (msg.getTy() == 0) {
			// 单聊
			IM_Friend person = IMFriendCache.cache.getFriend(msg.getFriendid());

			ChatUntils.getIcon(mContext, imageViews, memoryCache,
					msg.getFriendid(), holder.img, set);

			if (person != null) {
				holder.tvTitle.setText(person.getXm());
				if (!"".equals(person.getNewMsgNum())) {
					int newMsg = person.getNewMsgNum();
					// The badge shows at most two digits. For example, 100 or more shows "…" and
					// 99 shows "99".
					if (newMsg > 99) {
						holder.bgNewMsg.setText("…");
					} else {
						holder.bgNewMsg.setText(String.valueOf(newMsg));
					}
				}
				// 判断消息的条数，如果为零，则隐藏组件
				if (person.getNewMsgNum() > 0) {
					holder.bgNewMsg.show();
				} else {
					holder.bgNewMsg.hide();
				}
				this.notifyDataSetChanged();
			} else {
				holder.tvTitle.setText(msg.getFriendid() + ",找不到用户姓名");
			}

		} else if (msg.getTy() == 2 || msg.getTy() == 1) {
			ty0Qun = IMQunAndDiscusCache.cache.getQun(msg.getFriendid());
			// 群聊组

			if (ty0Qun != null) {
				holder.tvTitle.setText(ty0Qun.getMc());
				holder.bgNewMsg.setText(String.valueOf(ty0Qun.getNewMsgNum()));

				// 判断消息的条数，如果为零，则隐藏组件
				if (ty0Qun.getNewMsgNum() > 0) {
					holder.bgNewMsg.show();
				} else {
					holder.bgNewMsg.hide();
				}

				this.notifyDataSetChanged();
			} else {
				// 找不到群组，用户可能已经退出群组，但群组消息遗留未清除

				// 重新缓存
				IMQunAndDiscusCache.cache.destroy();
				// destroy() clears the cache, so this lookup reloads it once. If the group is
				// still missing, the title falls back to the id plus a note.
				ty0Qun = IMQunAndDiscusCache.cache.getQun(msg.getFriendid());
				if (ty0Qun != null) {
					holder.tvTitle.setText(ty0Qun.getMc());
					holder.bgNewMsg.setText(String.valueOf(ty0Qun
							.getNewMsgNum()));

					// 判断消息的条数，如果为零，则隐藏组件
					if (ty0Qun.getNewMsgNum() > 0) {
						holder.bgNewMsg.show();
					} else {
						holder.bgNewMsg.hide();
					}

					this.notifyDataSetChanged();
				} else {
					holder.tvTitle.setText(msg.getFriendid() + ",找不到群组名");
				}
			}

			// 群聊
			if (msg.getTy() == 2) {
				holder.img
						.setImageDrawable(mContext.getResources().getDrawable(
								R.drawable.chat_qunzu));
			} else if (msg.getTy() == 1) {
				// 讨论组
				holder.img
						.setImageDrawable(mContext.getResources().getDrawable(
								R.drawable.chat_taolunzu));
			} else {
				holder.img.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.chat_qunzu));
			}

		}

		MsgParse mp = new MsgParse();
		mp.setBody(msg.getContent());
		List<NrObject> vNr = mp.list();

		// The OA check depends on ty0Qun, so it applies only to group rows whose group was found.
		// These rows take title and content from the form's "bt" and "nr" entries.
		if (ty0Qun != null && msg.getFriendid().equals("zzjg_199s_oa")) {
			// 来自OA应用的消息
			if (msg.getInst() != null) {
				FormVal fv = new FormVal(msg.getInst().getFormval());
				Map<String, String> val = fv.getMap();
				String bt = val.get("bt");
				String nr = val.get("nr");
				holder.tvTitle.setText("[通知]：" + bt);
				holder.tvContent.setText(nr);

				holder.bgNewMsg.hide();
			} else {
				holder.tvTitle.setText("[通知]");
				holder.tvContent.setText("");
			}
		} else if (vNr != null && !vNr.isEmpty()) {
			// Only the first content part sets the preview. Its id is matched against each content
			// type in turn, and anything unmatched shows "[其他]".
			NrObject nrText = vNr.get(0);

			String senderid = nrText.getId();
			if (NrText.isMe(senderid)) {
				String msgTxt = "";
				if (nrText != null && nrText.getDesc() != null) {
					// Text sent by "sys" is shown as an empty preview.
					if (msg.getSenderid().equals("sys")) {
						msgTxt = "";
					} else {
						msgTxt = Expressions.TxtType.translateTxt(nrText
								.getDesc());
					}
				}
				holder.tvContent.setText(msgTxt);
			} else if (NrImage.isMe(senderid)) {
				holder.tvContent.setText("[图片]");
			} else if (NrSound.isMe(senderid)) {
				holder.tvContent.setText("[语音]");
			} else if (NrFeel.isMe(senderid)) {
				holder.tvContent.setText("[表情]");
			} else if (NrFile.isMe(senderid)) {
				holder.tvContent.setText("[文件]");
			} else if (NrVideo.isMe(senderid)) {
				holder.tvContent.setText("[视频]");
			} else if (NrKcb.isMe(senderid)) {
				holder.tvContent.setText("[课表]");
			} else if (NrSys.isMe(senderid)) {
				holder.tvContent.setText("");
			} else {
				holder.tvContent.setText("[其他]");
			}

			Timestamp sjStart = msg.getSj();
			Timestamp sjEnd = new java.sql.Timestamp(System.currentTimeMillis());
			// This counts whole 24-hour spans, not calendar days. For example, a message sent at
			// 23:50 and read at 00:10 gives 20 minutes, so days is 0 and "23:50" is shown. A
			// message 25 hours old gives days 1 and shows month and day.
			long days = (sjEnd.getTime() - sjStart.getTime()) / 1000 / 60 / 60
					/ 24;
			SimpleDateFormat sdf = null;
			if (days == 0) {
				// 当天内是为显示小时分钟
				sdf = new SimpleDateFormat("HH:mm");
			} else {
				// 否则是显示月、日
				sdf = new SimpleDateFormat("MM月dd日");
			}
			String sendtime = sdf.format(sjStart);

			holder.tvTime.setText(sendtime);
		}

		return convertView;
	}

	// 忽略yxxeb_前缀
	private String ignoreYxx(String str) {
		String rStr = str.replace("yxxeb_", "");
		return rStr;
	}

}
