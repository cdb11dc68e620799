/*
 * Backs a list view whose rows can be friend groups with a member count, friends with an avatar
 * loaded through the avatar manager, group chats with a type icon, or plain maps that show a name.
 * Rows reuse their views through a holder kept in the row's tag. A friend row's pending avatar
 * listener is kept in the icon's tag, so a recycled row can detach it before a new load starts.
 * getView dispatches on each item's runtime type, and an item of any other type leaves the
 * recycled row as it was.
 */
package com.dortavo.yxx.android.hudong.lianxiren;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.yxx.android.hudong.hh.v2.UserAvatorManager;
import com.dortavo.yxx.android.injection.Injection;

import eb.android.EBApplication;
import eb.android.utils.PictureUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HuDongLianXiRenOrgabuzationAdapter extends BaseAdapter {
    /**
     * Raw list that mixes IM_Group, IM_Friend, IM_Qun and Map items. It holds the caller's list
     * itself, not a copy, and is never null after construction.
     */
    private List mOrgabuzations;
    private LayoutInflater mInflater;
    private Context mContext;

    public HuDongLianXiRenOrgabuzationAdapter(Context context, List data) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        // A null list becomes an empty one, so getCount can call size without a check.
        this.mOrgabuzations = data == null ? new ArrayList() : data;
    }

    public void setData(List data) {
        // The current list is cleared before it is replaced, which also empties the list object a
        // caller passed earlier, since that list is held by reference.
        this.mOrgabuzations.clear();
        this.mOrgabuzations = data == null ? new ArrayList() : data;
        this.notifyDataSetChanged();
    }

    public List getOrgabuzations() {
        if(mOrgabuzations == null) {
            mOrgabuzations = new ArrayList();
        }
        return mOrgabuzations;
    }

    @Override
    public int getCount() {
        return this.mOrgabuzations.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mOrgabuzations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with an item across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.hudong_lianxiren_orgabuzation_item, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_hudong_orgabuzation_name);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_hudong_orgabuzation_status);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_hudong_orgabuzation_icon);
            // The holder is saved in the tag so that recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if(getItem(position) instanceof IM_Group) {
            IM_Group group = (IM_Group) getItem(position);
            // Group rows hide the icon and show the member count in parentheses; for example, 12
            // friends gives "(12)".
            holder.ivIcon.setVisibility(View.GONE);
            holder.tvName.setText(group.getZm());
            holder.tvStatus.setVisibility(View.VISIBLE);
            holder.tvStatus.setText("("+group.getFriendNum()+")");
        } else if(getItem(position) instanceof IM_Friend) {
            IM_Friend friend = (IM_Friend) getItem(position);
            holder.ivIcon.setVisibility(View.VISIBLE);
            holder.tvStatus.setVisibility(View.GONE);
            holder.tvName.setText(friend.getXm());
            final String friendId =friend.getFriendid() ;
            final ImageView userAvatorImageView = holder.ivIcon;
            // The icon view is passed in so the avatar load can replace the placeholder once the
            // image arrives.
            setUserAvator(friendId,userAvatorImageView);
        } else if(getItem(position) instanceof IM_Qun) {
            IM_Qun qun = (IM_Qun) getItem(position);
            // An item with this qid is taken out of the backing list and a redraw is requested,
            // but this call still fills and returns the row for it.
            if (qun.getQid().equals("zzjg_199s_oa")) {
                mOrgabuzations.remove(qun);
                notifyDataSetChanged();
            }
            holder.ivIcon.setVisibility(View.VISIBLE);
            // Detaches a friend-avatar listener that a recycled row may still carry, so a late
            // avatar result cannot overwrite the chat icon.
            UserAvator pendingAvator = (UserAvator) holder.ivIcon.getTag();
            if (pendingAvator != null) {
                Injection.provideUserAvatorManager(EBApplication.app).removeLoadImageListener(pendingAvator.userId, 0, pendingAvator.loadImageListener);
                holder.ivIcon.setTag(null);
            }

            // An lx of 0 selects the group icon and an lx of 1 selects the discussion icon.
            if(qun.getLx() == 0) {
                holder.ivIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.chat_qunzu));
            } else if(qun.getLx() == 1) {
                holder.ivIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.chat_taolunzu));
            }

            holder.tvName.setText(qun.getMc());
            holder.tvStatus.setVisibility(View.GONE);
        } else if(getItem(position) instanceof Map){
            holder.ivIcon.setVisibility(View.GONE);
            holder.tvStatus.setVisibility(View.GONE);
            Map<String, Object> map = (Map<String,Object>) getItem(position);
            // Map items must hold a non-null "name", since toString is called on it.
            holder.tvName.setText(map.get("name").toString());
        }
        return convertView;
    }

    class ViewHolder {
        private TextView tvName;
        private TextView tvStatus;
        private ImageView ivIcon;
    }
    /**
     * Shows the default avatar at once and detaches any listener left by an earlier bind of the
     * same ImageView. It then stores the new listener in the tag before requesting the icon with
     * type 0, so that a later bind can find and remove it.
     */
    private void setUserAvator(final String userId, final ImageView userAvatorImageView) {
        userAvatorImageView.setImageBitmap(PictureUtils.getRoundedCornerBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.chat_person), 180));
        final UserAvatorManager userAvatorManager = Injection.provideUserAvatorManager(EBApplication.app);

        UserAvator userAvator = (UserAvator) userAvatorImageView.getTag();
        if (userAvator != null) {
            userAvatorManager.removeLoadImageListener(userAvator.userId, 0, userAvator.loadImageListener);
        }

        UserAvatorManager.LoadImageListener loadImageListener = new UserAvatorManager.LoadImageListener() {

            @Override
            public void loadSucess(Bitmap bm) {
                // A null bitmap reported as success still falls back to the default avatar.
                if (bm != null) {
                    userAvatorImageView.setImageBitmap(bm);
                } else {
                    Bitmap bitmap = PictureUtils.getRoundedCornerBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.chat_person), 180);
                    userAvatorImageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void loadFail() {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.chat_person);
                // The cast requires chat_person to resolve to a BitmapDrawable.
                Bitmap bitmap = PictureUtils.getRoundedCornerBitmap(((BitmapDrawable) drawable).getBitmap(), 180);
                userAvatorImageView.setImageBitmap(bitmap);
            }
        };

        UserAvator tempUserAvator = new UserAvator(userId, loadImageListener);
        userAvatorImageView.setTag(tempUserAvator);

        userAvatorManager.getIcon(userId, 0, loadImageListener);
    }

    /**
     * Pairs a user id with its pending listener so that a later bind can remove exactly that
     * listener from the manager.
     */
    public class UserAvator {
        public String userId;
        public UserAvatorManager.LoadImageListener loadImageListener;

        public UserAvator(String userId, UserAvatorManager.LoadImageListener loadImageListener) {
            super();
            this.userId = userId;
            this.loadImageListener = loadImageListener;
        }
    }
}
