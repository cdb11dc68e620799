package com.dortavo.yxx.android.hudong.hh.v2;

import android.content.Context;

import com.dortavo.yxx.android.base.BasePresenter;
import com.dortavo.yxx.android.base.BaseView;
import com.dortavo.yxx.android.db.entity.ChatSessionEntity;
import com.dortavo.yxx.android.hudong.tz.v2.NoticeDirBean;

import java.util.List;

/**
 * Contract of the session page (互动 → 会话): notice folders followed by chat sessions with unread counts.
 */
public interface HuDongHuiHuaContract_new {

	interface View extends BaseView<Presenter> {

		void setHuiHuaAndTongZhiData(List<NoticeDirBean> noticeDirBeans, List<ChatSessionEntity> sessions);

		/** Starts a pull-down refresh (loads from the server). */
		void autoPullDownToRefresh();

		void setRefreshView(boolean refreshing);

		void setTotalNewMsgNumText(int newMsgCount);

		/** Tells the other screens the number of unread messages (broadcast HASNEWMSG). */
		void sendNewMsgBroadCast(int newMsgCount);

		void showDetailSessionUi(ChatSessionEntity entity);

		void showDetailNoticeUi(NoticeDirBean noticeDirBean);

		void showExceptionToast(Exception ex);

		void showToast(String s);

		boolean isWindowVisible();
	}

	interface Presenter extends BasePresenter {

		/** Shows the stored sessions and notice folders. */
		void loadLocalData();

		/** Syncs sessions and notice folders with the server and shows them. */
		void loadServiceData();

		void deleteNoticeDir(NoticeDirBean bean);

		void deleteSession(Context context, ChatSessionEntity entity);

		void openDetailNotice(NoticeDirBean bean);

		void openDetailSession(ChatSessionEntity entity);
	}
}
