/*
 * Feeds the session page: start shows the stored notice folders and sessions at once, then asks
 * the view for its pull-down refresh, which the contract says loads from the server. Both loads
 * hand a mixed list of NoticeDirBean and ChatSessionEntity rows to show, which splits them and
 * totals the unread counts. Changes come in two ways, the bus event and IM messages, and both call
 * setRefresh on the repository before reloading the stored rows. Opening a row resets its unread
 * count before the view shows it. Deleting a session resets its count, marks it deleted and calls
 * setRefresh, but starts no reload.
 */
package com.dortavo.yxx.android.hudong.hh.v2;

import android.content.Context;

import com.dortavo.jsxx.imc.android.MsgReceiveHandler;
import com.dortavo.jsxx.imc.android.PushMessage;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.db.entity.ChatSessionEntity;
import com.dortavo.yxx.android.eventbus.event.ChatSessionDataChangeEventData;
import com.dortavo.yxx.android.hudong.tz.v2.HuDongTongZhiRepository;
import com.dortavo.yxx.android.hudong.tz.v2.NoticeDirBean;
import com.squareup.otto.Subscribe;

import eb.client.LoginUser;
import eb.client.ParamProviderFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the session page: stored sessions and notice folders first, then the server's; reloads when a
 * session changes (bus event) or a chat message / IM notice arrives; opens and deletes rows.
 */
public class HuDongHuiHuaPresenter_new implements HuDongHuiHuaContract_new.Presenter, MsgReceiveHandler {

	private final HuDongHuiHuaContract_new.View mView;
	private final HuDongHuiHuaRepository mRepository;
	private final HuDongTongZhiRepository mTongZhiRepository;

	/**
	 * Registers itself on the view through setPresenter, so the view holds this presenter from
	 * construction on.
	 */
	public HuDongHuiHuaPresenter_new(HuDongHuiHuaContract_new.View view, HuDongHuiHuaRepository repository,
			HuDongTongZhiRepository tongZhiRepository) {
		mView = view;
		mRepository = repository;
		mTongZhiRepository = tongZhiRepository;
		mView.setPresenter(this);
	}

	/**
	 * Read fresh on every call, so a later login or logout is seen at once; null stands for no
	 * logged-in user.
	 */
	private static String userId() {
		return LoginUser.getUserid();
	}

	private static String appId() {
		return ParamProviderFactory.getParamProvider().getAppURL();
	}

	@Override
	public void start() {
		loadLocalData();
		mView.autoPullDownToRefresh();
	}

	@Override
	public void loadLocalData() {
		// With no user nothing is loaded, no callback runs and the view is left unchanged.
		if (userId() == null) {
			return;
		}
		mRepository.loadLocalData(userId(), appId(), new DataSourceCallBack<List<Object>>() {
			@Override
			public void onSuccess(List<Object> rows) {
				show(rows);
			}

			@Override
			public void onFail(Exception e) {
				mView.showExceptionToast(e);
			}
		});
	}

	@Override
	public void loadServiceData() {
		// Unlike loadLocalData, the indicator is switched off here, because this load ends a
		// pull-down refresh that the view started.
		if (userId() == null) {
			mView.setRefreshView(false);
			return;
		}
		mRepository.loadServiceData(userId(), appId(), new DataSourceCallBack<List<Object>>() {
			@Override
			public void onSuccess(List<Object> rows) {
				show(rows);
				mView.setRefreshView(false);
			}

			@Override
			public void onFail(Exception e) {
				// The indicator goes off on both paths, so a failed load does not leave the
				// spinner turning.
				mView.setRefreshView(false);
				mView.showExceptionToast(e);
			}
		});
	}

	/** Splits the rows into folders and sessions, shows them and the unread total. */
	private void show(List<Object> rows) {
		// Rows of any other type are skipped. Example: folders with 2 and 3 unread and one session
		// with 4 give a total of 9, which is both shown and broadcast.
		List<NoticeDirBean> notices = new ArrayList<NoticeDirBean>();
		List<ChatSessionEntity> sessions = new ArrayList<ChatSessionEntity>();
		int unread = 0;
		for (Object o : rows) {
			if (o instanceof NoticeDirBean) {
				NoticeDirBean n = (NoticeDirBean) o;
				notices.add(n);
				unread += n.getNoReadNums();
			} else if (o instanceof ChatSessionEntity) {
				ChatSessionEntity s = (ChatSessionEntity) o;
				sessions.add(s);
				unread += s.getNewMsgCount();
			}
		}
		mView.setHuiHuaAndTongZhiData(notices, sessions);
		mView.setTotalNewMsgNumText(unread);
		mView.sendNewMsgBroadCast(unread);
	}

	@Override
	public void deleteNoticeDir(NoticeDirBean bean) {
		mRepository.setNoticeDirIsDelete(bean);
	}

	@Override
	public void deleteSession(Context context, ChatSessionEntity entity) {
		// The count is reset with the entity's own user and app ids, while openDetailSession uses
		// the logged-in user and current app.
		mRepository.resetSessionNewMsgCount(entity.getUserId(), entity.getFriendId(), entity.getAppId());
		mRepository.setSessionIsDelete(entity.getFriendId());
		mRepository.setRefresh();
	}

	@Override
	public void openDetailNotice(NoticeDirBean bean) {
		// A null bean skips the reset but is still handed to showDetailNoticeUi.
		if (bean != null && userId() != null) {
			mRepository.resetNoticeNewMsgCount(userId(), bean.getTy(), appId());
		}
		mView.showDetailNoticeUi(bean);
	}

	@Override
	public void openDetailSession(ChatSessionEntity entity) {
		if (userId() != null) {
			mRepository.resetSessionNewMsgCount(userId(), entity.getFriendId(), appId());
		}
		mView.showDetailSessionUi(entity);
	}

	/** A session was saved or changed: the list reloads from the database. */
	@Subscribe
	public void onChatSessionDataChange(ChatSessionDataChangeEventData event) {
		// setRefresh runs before the reload, the same order used in onMessageReceived.
		mRepository.setRefresh();
		loadLocalData();
	}

	/** Chat messages, send states and IM notices concern the session list. */
	@Override
	public boolean acceptMsg(List<PushMessage> msgs) {
		// The whole batch is accepted if any one message is a personal chat, a group chat, or a
		// push message carrying the IM notice flag; an empty list gives false.
		boolean accept = false;
		for (PushMessage m : msgs) {
			if (m.isGrMessage() || m.isQunMessage() || (m.isPushMessage() && m.getImNoticeFlag())) {
				accept = true;
			}
		}
		return accept;
	}

	@Override
	public void onMessageReceived(List<PushMessage> msgs) {
		mRepository.setRefresh();
		// Notices are stored first, then the folders; loadLocalData runs in both callbacks, so a
		// failed folder insert still redraws the list.
		mTongZhiRepository.insertReceiverData(msgs);
		mRepository.insertReceiverNoticeDir(msgs, new DataSourceCallBack<Integer>() {
			@Override
			public void onSuccess(Integer result) {
				loadLocalData();
			}

			@Override
			public void onFail(Exception e) {
				loadLocalData();
			}
		});
	}
}
