/*
 * Lists the children of one contact-cache node, chosen by zid, as either its subgroups or its
 * friends, reading IMFriendCache afresh on every getCount call. Tapping a subgroup drills down: it
 * moves the selection in the group adapter and list, rebuilds the level path through
 * HuDongLianXiRenFragment.getAllLevels, switches zid to that subgroup and redraws. Tapping a
 * friend clears its unread count, closes any open chat activity and opens ChatActivity with the
 * forwarding extras, asking first when pos is 100. Long-pressing a friend opens a popup to dial or
 * text the friend's mobile number.
 */
package com.dortavo.yxx.android.hd.lxr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.hd.hh.HuDongLianXiRenCallPhone;
import com.dortavo.yxx.android.hd.hh.chat.ChatActivity;

import eb.android.DialogUtils;
import eb.pub.Utils;

import java.util.List;

public class HuDongLianXiRenChildAdapter extends BaseAdapter {

	/**
	 * Key of the node in IMFriendCache whose children are listed; a subgroup tap replaces it, so
	 * one adapter walks down the tree.
	 */
	private String zid;
	private Context mContext;
	/**
	 * Refreshed only by getCount; getItem and getView read this copy, so they rely on getCount
	 * having run for the current zid.
	 */
	private IM_Group group;
	private LayoutInflater minflater;
	private HuDongLianXiRenGroupAdapter groupAdapter;
	private int selectedPosition = -1;
	// 标识正在转发哪一条信息
	private int pos;
	/**
	 * Passed on to ChatActivity as the "type" extra.
	 */
	private String type;// 说明正在转发什么类型的消息
	/**
	 * Passed on to ChatActivity as the "forwardPath" extra.
	 */
	private String path;
	/**
	 * The long-press popup is half this value wide.
	 */
	private int width;
	private LinearLayout llTopGroup;
	private ListView lvGroup;
	public HuDongLianXiRenChildAdapter() {

	}

	/**
	 * The inflater is built from the context here, so the context must not be null.
	 */
	public HuDongLianXiRenChildAdapter(Context context, String zid, HuDongLianXiRenGroupAdapter groupAdapter, int pos,
			String path,String type,int width,LinearLayout llTopGroup,ListView lvGroup) {
		this.mContext = context;
		minflater = LayoutInflater.from(mContext);
		this.zid = zid;
		this.groupAdapter = groupAdapter;
		this.pos = pos;
		this.path =path;
		this.type =type;
		this.width =width;
		this.llTopGroup=llTopGroup;
		this.lvGroup=lvGroup;
	}
	

	public String getZid() {
		return zid;
	}

	public void setZid(String zid) {
		this.zid = zid;
	}
	


	public IM_Group getGroup() {
		return group;
	}

	public void setGroup(IM_Group group) {
		this.group = group;
	}

	//注意:如果IM_Group对象中有groupList,这个方法获取到的是这个group的下级个数，
	//这个group下面可能还有其他的group或friend
	//如果IM_Group对象中没有groupList，这个方法获取到的是这个group及下级的friendNum之和
	@Override
	public int getCount() {
		// Re-reading the cache here lets a new zid or cache update show up on the next
		// notifyDataSetChanged.
		group =IMFriendCache.cache.get(zid);
		if (group != null && group.getGroups() != null) {
			return group.getGroups().size();
		}else if(group == null){
			return 0;
		}
		return group.getFriendNum();
	}

	@Override
	public Object getItem(int position) {
		// Uses the same test as getCount: with no group or no groups list, position indexes
		// friends, otherwise subgroups.
		if (group == null || group.getGroups() == null) {
			return IMFriendCache.cache.getFriend(zid, position);
		}
		return IMFriendCache.cache.getGroup(zid, position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewHolder holder;
		// Reuses recycled rows; the holder saves repeated findViewById calls.
		if (convertView == null) {
			holder = new viewHolder();
			convertView = minflater.inflate(R.layout.hudong_lianxiren_childlist_item, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_hudong_lianxiren_title);
			holder.tvZaixian = (TextView) convertView.findViewById(R.id.tv_hudong_lianxiren_zaixian);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		if (getItem(position) instanceof IM_Group) {
			final IM_Group group = (IM_Group) getItem(position);
			holder.tvTitle.setText(group.getZm());
			// The cache builds the text shown beside a group; it is drawn in gray to match offline
			// friends.
			String zaixian = IMFriendCache.cache.getNumber(group);
			holder.tvZaixian.setText(zaixian);
			holder.tvZaixian.setTextColor(Color.GRAY);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Fetched while zid still names the parent; setZid below must come after, or
					// the position would index the child's list.
					List<IM_Group> listGroup = IMFriendCache.cache.getListGroup(zid);

					groupAdapter.setSelectedPosition(position);
					lvGroup.setSelection(position);
					groupAdapter.setvGroup(listGroup,false);
					groupAdapter.notifyDataSetChanged();
					IM_Group g = listGroup.get(position);
					HuDongLianXiRenFragment.getAllLevels(g, position,llTopGroup,mContext);//获取当前点击下的所有层级
					// After the new zid is set, notifyDataSetChanged makes getCount reload group
					// for the chosen subgroup.
					HuDongLianXiRenChildAdapter.this.setZid(listGroup.get(position).getZid());
					notifyDataSetChanged();
				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					
					// Returning false leaves the long press unconsumed, so group rows show no
					// popup.
					return false;
				}
			});
		} else {
			final IM_Friend friend = (IM_Friend) getItem(position);
			// With a null friend the labels are not updated and a recycled row keeps its old text.
			if(friend != null){
				holder.tvTitle.setText(friend.getXm());
				if (friend.isOnline()) {
					holder.tvZaixian.setText("[在线]");
					holder.tvZaixian.setTextColor(mContext.getResources().getColor(R.color.green_lianxiren_zaixian));
				} else {
					holder.tvZaixian.setText("[离线]");
					holder.tvZaixian.setTextColor(Color.GRAY);
				}

			}
			
			convertView.setOnClickListener(new View.OnClickListener() {

				
				@Override
				public void onClick(View v) {
					// The instanceof test also rejects null.
					if(friend != null && friend instanceof IM_Friend){
						friend.setNewMsgNum(0);
						// Redraws this list and the group list so the cleared unread count
						// disappears.
						refresh();
						// Any chat already open is closed before another is started.
						Activity a = ZnpcApplication.getChatActivity();
						if(a!=null)
							a.finish();
						// When pos is 100 the user must confirm the forward; any other value opens
						// the chat at once.
						if(pos==100) {
							final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setTitle("转发");
							builder.setMessage("确定发送消息吗？");
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// mContext is cast to Activity and finished, so on this path
									// the context must be an Activity.
									skipToChatActivity(friend);
									((Activity)mContext).finish();
								}
							});
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									builder.create().dismiss();
								}
							});
							builder.create().show();
						}else {
							skipToChatActivity(friend);
						}
					
					}
				}
			});
			
			// 弹出窗口的锚点
			final View anchor = convertView;
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					View view = minflater.inflate(R.layout.lianxiren_ddh, null);
					Button btnPhoto = (Button) view.findViewById(R.id.btn_ddh);
					btnPhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String phoneNumber = friend.getMobile();
                            // An empty or null number only shows a toast.
                            if (!Utils.isEmpty(phoneNumber)) {
                                Intent intent;
                                // A single number dials directly; a list such as "a,b" splits into
                                // two entries and opens HuDongLianXiRenCallPhone so one can be
                                // picked.
                                if (phoneNumber.indexOf(",") == -1) {
                                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                                    // NEW_TASK lets the dialer start even if mContext is not an
                                    // Activity.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                } else {
                                    String strarrayPhone[] = phoneNumber.split(",");
                                    intent = new Intent(mContext, HuDongLianXiRenCallPhone.class);
                                    intent.putExtra("phonelist", strarrayPhone);
                                }
                                mContext.startActivity(intent);
                            } else {
                                DialogUtils.showShortToast(mContext, "该用户没有登记电话号码");
                            }

                        }
                    });
					
					Button btnText = (Button) view.findViewById(R.id.btn_fdx);
					btnText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String phoneNumber = friend.getMobile();
                            // The SMS body is sent empty, leaving the user to type the text.
                            String message = "";
                            if (!Utils.isEmpty(phoneNumber)) {
                                Intent intent;
                                // Same split as dialing: one number goes straight to the SMS app,
                                // a comma list goes through HuDongLianXiRenCallPhone with the body
                                // attached.
                                if (phoneNumber.indexOf(",") == -1) {
                                    intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
                                    intent.putExtra("sms_body", message);
                                } else {
                                    String strarrayPhone[] = phoneNumber.split(",");
                                    intent = new Intent(mContext, HuDongLianXiRenCallPhone.class);
                                    intent.putExtra("phonelist", strarrayPhone);
                                    intent.putExtra("sms_body", message);
                                }
                                mContext.startActivity(intent);
                            } else {
                                DialogUtils.showShortToast(mContext, "该用户没有登记电话号码");
                            }

                        }
                    });
					
					// Focusable popup; with the background drawable set below it takes focus and
					// closes on outside touches.
					PopupWindow mPopupWindow = new PopupWindow(view, width/2, ViewGroup.LayoutParams.WRAP_CONTENT, true);
					mPopupWindow.setTouchable(true);
					mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Returning false lets every touch reach the popup's own buttons.
							return false;
						}
					});
					
					mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.background_card));
					mPopupWindow.showAsDropDown(anchor);
					// Consuming the long press keeps the row's click listener from also firing.
					return true;
				}
			});
			
		}

		return convertView;
	}

	/**
	 * Both adapters are redrawn, since a friend's state shows in this list and in the group list.
	 */
	private void refresh() {
		this.notifyDataSetChanged();
		if (groupAdapter != null)
			groupAdapter.notifyDataSetChanged();
	}


	class viewHolder {
		private TextView tvTitle;
		private TextView tvZaixian;

	}

	/**
	 * Stores the value only; nothing in this adapter reads it.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}
	
	//回话
	private void skipToChatActivity(IM_Friend f) {
		// Sends the friend with pos, type and path so the chat can forward the chosen message;
		// REORDER_TO_FRONT brings an existing ChatActivity forward instead of stacking a new one.
		Intent intent = new Intent();
		intent.putExtra("friend", f);
		intent.putExtra("huihuatype", 0);
		intent.putExtra("position", pos);
		intent.putExtra("type", type);
		intent.putExtra("forwardPath", path);
		intent.putExtra("isZx", false);
		intent.setClass(mContext, ChatActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		mContext.startActivity(intent);
	}
	
}
