/*
 * Static factory methods hand out the chat, session, notice, image, voice and avatar repositories.
 * Each one is obtained through the target class's getInstance, and the database helper it is built
 * over is looked up from the given Context. Four of the providers pass DBHelperChat, so the chat,
 * message, image and voice repositories are all built over the same chat helper accessor.
 */
package com.dortavo.yxx.android.injection;

import android.content.Context;

import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.db.DBHelperNoticeDir;
import com.dortavo.yxx.android.db.DBHelperSession;
import com.dortavo.yxx.android.db.TongZhiDBHelper;
import com.dortavo.yxx.android.hudong.hh.chat.v2.ChatMessageRepository;
import com.dortavo.yxx.android.hudong.hh.chat.v2.ChatRepository;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.image.ChatImageRepository;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.image.UploadImageRepository;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.voice.ChatVoiceRepository;
import com.dortavo.yxx.android.hudong.hh.v2.HuDongHuiHuaRepository;
import com.dortavo.yxx.android.hudong.hh.v2.UserAvatorManager;
import com.dortavo.yxx.android.hudong.tz.v2.HuDongTongZhiRepository;

/**
 * Provides the repository and manager instances used by the chat and notice screens.
 */
public class Injection {

    /**
     * The session-list repository is the only one given two helpers, the session store and the
     * notice directory store, and both are resolved from the same Context.
     */
    public static HuDongHuiHuaRepository provideHuDongHuiHuaRepository(Context context) {
        return HuDongHuiHuaRepository.getInstance(
                DBHelperSession.getInstance(context),
                DBHelperNoticeDir.getInstance(context));
    }

    public static HuDongTongZhiRepository provideHuDongTongZhiRepository(Context context) {
        return HuDongTongZhiRepository.getInstance(TongZhiDBHelper.getInstance(context));
    }

    public static ChatRepository provideChatRepository(Context context) {
        return ChatRepository.getInstance(DBHelperChat.getInstance(context));
    }

    public static ChatMessageRepository provideChatMessageRepository(Context context) {
        return ChatMessageRepository.getInstance(DBHelperChat.getInstance(context));
    }

    public static UserAvatorManager provideUserAvatorManager(Context context) {
        return UserAvatorManager.getInstance(context);
    }

    /**
     * Unlike the other chat-backed repositories, the image one also receives the Context itself
     * next to the chat helper.
     */
    public static ChatImageRepository provideChatImageRepository(Context context) {
        return ChatImageRepository.getInstance(context, DBHelperChat.getInstance(context));
    }

    /**
     * Takes no Context and no helper, so callers can obtain it without one.
     */
    public static UploadImageRepository provideUploadImageRepository() {
        return UploadImageRepository.getInstance();
    }

    public static ChatVoiceRepository provideChatVoiceRepository(Context context) {
        return ChatVoiceRepository.getInstance(DBHelperChat.getInstance(context));
    }
}
