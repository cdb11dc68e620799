/*
 * Backs a checkable list whose rows can be contact groups, friends, chat groups or plain maps,
 * choosing the row layout by each item's runtime type. Selection is kept separately in
 * mSelectData, keyed by row position, and is applied to the checkbox each time a row is bound.
 * Group rows open CreateTaolunzuChildActivity with the group, the type string and the current
 * check state. Friend rows load avatars through UserAvatorManager. The ImageView's tag holds a
 * UserAvator, so a recycled row can unregister the listener of the user it showed before.
 */
package com.dortavo.yxx.android.hudong.hh.create.qunzu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.yxx.android.hudong.hh.v2.UserAvatorManager;
import com.dortavo.yxx.android.hudong.hh.v2.UserAvatorManager.LoadImageListener;
import com.dortavo.yxx.android.injection.Injection;

import eb.android.EBApplication;
import eb.android.utils.PictureUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateTaolunzuAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List mOrgabuzations;
	private Context mContext;
	/**
	 * Keyed by position, not by item, so removing or reordering items shifts which rows appear
	 * checked.
	 */
	private Map<Integer, Boolean> mSelectData;
	private String type;

	public CreateTaolunzuAdapter(Context context, List orgabuzations,
			String type) {
		this.type = type;
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		// A null list is replaced by an empty one so getCount never sees null. The initial
		// selection marks every position false.
		mOrgabuzations = orgabuzations == null ? new ArrayList() : orgabuzations;
		mSelectData = new HashMap();
		for (int i = 0; i < this.mOrgabuzations.size(); i++) {
			mSelectData.put(i, false);
		}
	}

	public void setData(List orgabuzations) {
		// When a different list is passed, the previous list object is cleared in place, which
		// also empties it for any other holder of that reference. Selections are not reset here.
		if (mOrgabuzations != orgabuzations) {
			mOrgabuzations.clear();
		}
		mOrgabuzations = orgabuzations == null ? new ArrayList() : orgabuzations;
		this.notifyDataSetChanged();
	}

	public void setSelectData(Map<Integer, Boolean> selectData) {
		if (selectData == null) {
			mSelectData = new HashMap();
			for (int i = 0; i < this.mOrgabuzations.size(); i++) {
				mSelectData.put(i, false);
			}
		} else {
			// The caller's map is kept by reference, so later changes to it show on the next
			// redraw.
			mSelectData = selectData;
		}
		this.notifyDataSetChanged();
	}

	public boolean getPositionSelect(int position) {
		// An empty map is rebuilt with false for every position. An absent key also returns false
		// because of Boolean.TRUE.equals.
		if (this.mSelectData == null || this.mSelectData.isEmpty()) {
			setSelectData(null);
		}
		return Boolean.TRUE.equals(mSelectData.get(position));
	}

	public List getOrgabuzations() {
		if (mOrgabuzations == null) {
			mOrgabuzations = new ArrayList();
		}
		return mOrgabuzations;
	}

	class ViewHolder {
		private TextView tvName;
		private TextView tvStatus;
		private ImageView ivIcon;
		private CheckBox cbCheck;
		private Button btnNextGroup;
	}

	@Override
	public int getCount() {
		return mOrgabuzations.size();
	}

	@Override
	public Object getItem(int position) {
		return mOrgabuzations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.hudong_create_taolunzu_item, null);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_hudong_create_taolunzu_name);
			holder.tvStatus = (TextView) convertView
					.findViewById(R.id.tv_hudong_create_taolunzu_status);
			holder.ivIcon = (ImageView) convertView
					.findViewById(R.id.iv_hudong_create_taolunzu_icon);
			holder.cbCheck = (CheckBox) convertView
					.findViewById(R.id.cb_select);
			holder.btnNextGroup = (Button) convertView
					.findViewById(R.id.btn_hudong_create_taolunzu_nextgroup);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if( this.getItem(position) instanceof IM_Group){
			final IM_Group group = (IM_Group)this.getItem(position);
			holder.ivIcon.setVisibility(View.GONE);
			holder.tvName.setText(group.getZm());
			holder.tvStatus.setVisibility(View.VISIBLE);
			holder.tvStatus.setText("(" + group.getFriendNum() + ")");
			holder.btnNextGroup.setVisibility(View.VISIBLE);
			final ViewHolder finalHolder = holder;
			// The listener reads the checkbox when clicked, so the child screen gets the state
			// shown at that moment.
			holder.btnNextGroup.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, CreateTaolunzuChildActivity.class);
					intent.putExtra("IM_Group", group);
					intent.putExtra("type", type);
					intent.putExtra("isSelect", finalHolder.cbCheck.isChecked());
					mContext.startActivity(intent);
				}
			});
		}
		// 如果是好友列表
		else if (this.getItem(position) instanceof IM_Friend) {
			IM_Friend friend = (IM_Friend) this.getItem(position);
			holder.ivIcon.setVisibility(View.VISIBLE);
			holder.tvStatus.setVisibility(View.GONE);
			holder.tvName.setText(friend.getXm());
			String friendId = friend.getFriendid();
			setUserAvator(friendId, holder.ivIcon);//设置头像
			holder.btnNextGroup.setVisibility(View.GONE);
		}else if (this.getItem(position) instanceof IM_Qun) {
			IM_Qun qun = (IM_Qun) this.getItem(position);
			// A chat group with this id is removed from the list while its row is being bound.
			// This call still fills the row, and notifyDataSetChanged redraws the list without it.
			if( qun.getQid().equals("zzjg_199s_oa")){
				this.mOrgabuzations.remove(qun);
				notifyDataSetChanged();
			}
			holder.ivIcon.setVisibility(View.VISIBLE);
			// A recycled row may still carry a pending friend avatar load. Unregistering it stops
			// that load from replacing the group icon.
			UserAvator userAvator = (UserAvator) holder.ivIcon.getTag();
			if (userAvator != null) {
				Injection.provideUserAvatorManager(EBApplication.app).removeLoadImageListener(
						userAvator.userId, 1, userAvator.loadImageListener);
				holder.ivIcon.setTag(null);
			}
			// For lx values other than 0 and 1, the image view keeps whatever the recycled row
			// showed before.
			if( qun.getLx()==0){
				holder.ivIcon.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.chat_qunzu));
			}else if(qun.getLx()==1){
				holder.ivIcon.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.chat_taolunzu));
			}
			holder.tvName.setText(qun.getMc());
			holder.tvStatus.setVisibility(View.GONE);
			holder.btnNextGroup.setVisibility(View.GONE);
		}else if( this.getItem(position) instanceof Map){
			holder.ivIcon.setVisibility(View.GONE);
			holder.tvStatus.setVisibility(View.GONE);
			Map<String, Object> map = (Map)this.getItem(position);
			// Map items need a non-null "name" entry.
			holder.tvName.setText(map.get("name").toString());
			holder.btnNextGroup.setVisibility(View.GONE);
		}

		// 设置该位置的选中状态
		holder.cbCheck
				.setChecked((mSelectData.get(position) == null) ? false
						: mSelectData.get(position));
		return convertView;
	}

	private void setUserAvator(String userId, final ImageView userAvatorImageView) {
		// The default rounded avatar is set first, so a recycled row does not show the previous
		// user's picture while the new one loads.
		userAvatorImageView
				.setImageBitmap(PictureUtils.getRoundedCornerBitmap(
						BitmapFactory.decodeResource(
								mContext.getResources(),
								R.drawable.chat_person), 180));//默认头像
		UserAvatorManager userAvatorManager = Injection.provideUserAvatorManager(EBApplication.app);
		UserAvator userAvator = (UserAvator) userAvatorImageView.getTag();
		
		if (userAvator != null) {
			// 取消之前用户图像的加载
			userAvatorManager.removeLoadImageListener(userAvator.userId, 1, userAvator.loadImageListener);
		}

		// A null bitmap and a failed load both fall back to the default rounded avatar.
		LoadImageListener loadImageListener = new LoadImageListener() {
			
			@Override
			public void loadSucess(Bitmap bitmap) {
				if(bitmap!=null){
					userAvatorImageView.setImageBitmap(bitmap);
				}else{
					Bitmap df = PictureUtils.getRoundedCornerBitmap(
							BitmapFactory.decodeResource(
									mContext.getResources(),
									R.drawable.chat_person), 180);
					userAvatorImageView.setImageBitmap(df);
				}
			}
			
			@Override
			public void loadFail() {
				Drawable d = mContext.getResources().getDrawable(R.drawable.chat_person);
				Bitmap df = PictureUtils.getRoundedCornerBitmap(((BitmapDrawable)d).getBitmap(), 180);
				userAvatorImageView.setImageBitmap(df);
			}
		};
		
		userAvator = new UserAvator(userId, loadImageListener);
		userAvatorImageView.setTag(userAvator);
		userAvatorManager.getIcon(userId, 0, loadImageListener);
	}
	/**
	 * 记录用户ID，以及加载图片listener
	 */
	public class UserAvator {

		/**
		 * Pairs the user id with its listener, so the next bind of the same ImageView can call
		 * removeLoadImageListener for exactly that load.
		 */
		public UserAvator(String userId,
				LoadImageListener loadImageListener) {
			super();
			this.userId = userId;
			this.loadImageListener = loadImageListener;
		}

		public String userId;
		public LoadImageListener loadImageListener;
	}

}
