/*
 * Base view for a chat row that shows a sender avatar, an optional sender name and an optional
 * send time. setViewHolder must come before initViewHolder, which binds the shared widgets into
 * the holder, and before initView, which wires the avatar click; both read the holder. The avatar
 * click asks the presenter to open the user page. The presenter drives the rest through the show
 * and hidden methods and setUserAvator, and it calls showUserInfo to launch the profile screen.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.yxx.android.hudong.hh.chat.InfoPerson;
import com.dortavo.yxx.android.hudong.hh.v2.UserAvatorManager;
import com.dortavo.yxx.android.injection.Injection;

import eb.android.EBApplication;

/**
 * 元素基类
 */
public abstract class ItemChatView extends ItemView implements ItemChatViewContract.View {

    private ViewHolder mViewHolder;
    private ItemChatViewContract.Presenter mPresenter;

    public ItemChatView(Context context, int layoutRes) {
        super(context, layoutRes);
    }

    public void setViewHolder(ViewHolder viewHolder) {
        this.mViewHolder = viewHolder;
    }

    protected void initViewHolder(View rootView) {
        mViewHolder.userNameTextView = (TextView) rootView.findViewById(R.id.tv_username);
        mViewHolder.userAvatorImageView = (ImageView) rootView.findViewById(R.id.iv_user_avator);
        mViewHolder.msgTimeTextView = (TextView) rootView.findViewById(R.id.tv_sendtime);
    }

    protected void initView() {
        mViewHolder.userAvatorImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mPresenter.openUserInfoPage();
            }
        });
    }

    @Override
    public void setPresenter(ItemViewContract.Presenter presenter) {
        // The cast requires the chat-level presenter; any other ItemViewContract.Presenter throws
        // ClassCastException here.
        mPresenter = (ItemChatViewContract.Presenter) presenter;
    }

    @Override
    public void setUserAvator(String userId) {
        final ImageView userAvatorImageView = mViewHolder.userAvatorImageView;
        // Resetting to the placeholder first keeps a reused row from showing the previous user's
        // avatar while the new one loads.
        userAvatorImageView.setImageResource(R.drawable.chat_person);
        final UserAvatorManager userAvatorManager = Injection.provideUserAvatorManager(EBApplication.app);
        // The tag holds the request last started on this image view. Removing its listener stops a
        // slow earlier load from overwriting the avatar after the row is rebound to another user.
        UserAvator userAvato = (UserAvator) userAvatorImageView.getTag();
        if (userAvato != null) {
            // 移除之前的图片监听
            userAvatorManager.removeLoadImageListener(
                    userAvato.userId, 1,
                    userAvato.loadImageListener);
        }
        // 图片监听
        UserAvatorManager.LoadImageListener loadImageListener = new UserAvatorManager.LoadImageListener() {

            @Override
            public void loadSucess(Bitmap bitmap) {
                if (bitmap != null) {
                    userAvatorImageView.setImageBitmap(bitmap);
                } else {
                    userAvatorImageView
                            .setImageResource(R.drawable.chat_person);
                }
            }

            @Override
            public void loadFail() {
                userAvatorImageView.setImageResource(R.drawable.chat_person);
            }
        };
        // Stored on the view so that the next call can find and remove this listener.
        UserAvator ua = new UserAvator(userId, loadImageListener);
        userAvatorImageView.setTag(ua);
        // 获取图片
        userAvatorManager.getIcon(userId, 1, loadImageListener);
    }

    @Override
    public void showUserName(String userName) {
        mViewHolder.userNameTextView.setVisibility(View.VISIBLE);
        mViewHolder.userNameTextView.setText(userName);
    }

    @Override
    public void hiddenUserName() {
        mViewHolder.userNameTextView.setVisibility(View.GONE);
        // Also clears the text, whereas hiddenChatTime leaves its text in place.
        mViewHolder.userNameTextView.setText("");
    }

    @Override
    public void showChatTime(String chatTime) {
        mViewHolder.msgTimeTextView.setVisibility(View.VISIBLE);
        mViewHolder.msgTimeTextView.setText(chatTime);
    }

    @Override
    public void hiddenChatTime() {
        mViewHolder.msgTimeTextView.setVisibility(View.GONE);
    }

    @Override
    public void showUserInfo(IM_Friend friend) {
        Intent intent = new Intent(mContext, InfoPerson.class);
        intent.putExtra("friend", friend);
        intent.putExtra("type", "other_chat");
        mContext.startActivity(intent);
    }

    public static class ViewHolder {
        public TextView userNameTextView;// 用户名
        public ImageView userAvatorImageView;// 用户头像
        public TextView msgTimeTextView;// 消息时间
    }

    /**
     * As an inner non-static class, each instance also keeps a reference to its ItemChatView; it
     * pairs a user id with the listener registered for it.
     */
    public class UserAvator {

        public String userId;

        public UserAvatorManager.LoadImageListener loadImageListener;

        public UserAvator(String userId, UserAvatorManager.LoadImageListener loadImageListener) {
            this.userId = userId;
            this.loadImageListener = loadImageListener;
        }
    }
}
