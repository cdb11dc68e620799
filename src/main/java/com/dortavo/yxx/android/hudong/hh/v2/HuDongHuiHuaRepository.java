/*
 * Keeps the chat session list and the notice directory list for a user and app, reading them from
 * two local database helpers and, on request, first syncing both from the IM service. One shared
 * instance holds an in-memory map of sessions keyed by userId joined to friendId, plus a stale
 * flag: saveSession and setRefresh raise the flag, and refreshCache rebuilds the map and clears
 * it. The load methods and insertReceiverNoticeDir each start a new thread and report through a
 * DataSourceHandler that wraps the caller's callback. Sessions read from the database are dropped
 * when their friend or group is missing from the in-memory friend and group caches.
 */
package com.dortavo.yxx.android.hudong.hh.v2;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.PushMessage;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.service.IMCService;
import com.dortavo.jsxx.imp.bean.IMMsg;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.base.DataSourceHandler;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.db.DBHelperNoticeDir;
import com.dortavo.yxx.android.db.DBHelperSession;
import com.dortavo.yxx.android.db.entity.ChatSessionEntity;
import com.dortavo.yxx.android.eventbus.AppBus;
import com.dortavo.yxx.android.eventbus.event.ChatSessionDataChangeEventData;
import com.dortavo.yxx.android.hudong.tz.v2.NoticeDirBean;
import com.dortavo.yxx.im.entity.YXXPushMessage;

import eb.dao.BaseRowSet;
import eb.dao.paging.PagingResultSetData;
import eb.pub.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HuDongHuiHuaRepository {
    private static final String TAG = "HuDongHuiHuaRepository";

    /**
     * Created on the first getInstance call and shared after that.
     */
    private static HuDongHuiHuaRepository sInstance;

    public DBHelperSession mDBHelperSession;
    private DBHelperNoticeDir mDBHelperNoticeDir;

    /**
     * When true, loadLocalData rereads the database instead of using the map; getSessionEntity
     * checks only whether the map exists, not this flag.
     */
    private boolean mCacheIsDirty = false;
    /**
     * Null until the first refreshCache. As a LinkedHashMap it yields entities in the order of the
     * list it was last filled from.
     */
    private Map<String, ChatSessionEntity> mCache;

    private HuDongHuiHuaRepository(DBHelperSession dBHelperSession, DBHelperNoticeDir noticeDB) {
        mDBHelperSession = dBHelperSession;
        this.mDBHelperNoticeDir = noticeDB;

    }

    /**
     * Only the helpers passed on the first call are kept; later calls return the same instance and
     * ignore their arguments.
     */
    public synchronized static HuDongHuiHuaRepository getInstance(DBHelperSession dBHelperSession, DBHelperNoticeDir noticeDir) {
        if(sInstance==null){
            sInstance= new HuDongHuiHuaRepository(dBHelperSession, noticeDir);
        }
        return sInstance;
    }

    /**
     * 保存session
     *
     * @param sessionEntity
     * @param newChatCount
     */
    public void saveSession(ChatSessionEntity sessionEntity, int newChatCount) {
        mDBHelperSession.saveSession(sessionEntity, newChatCount);
        // Marks the map stale so the next loadLocalData reloads from the database and picks up
        // this write.
        setRefresh();
    }

    /**
     * 设置session的isdelete为1
     *
     * @param friendId
     */
    public void setSessionIsDelete(String friendId) {
        // Unlike saveSession, this does not mark the in-memory map stale.
        mDBHelperSession.setSessionIsDelete(friendId);
    }

    /**
     * 获取本地的会话 和通知目录数据本地 （session没和服务器同步）
     *
     * @param appId
     * @param userId
     * @param callBack
     */
    public void loadLocalData(final String userId, final String appId, DataSourceCallBack<List<Object>> callBack) {
        // Runs on a new thread, so the callback is reached only through the handler.
        final DataSourceHandler<List<Object>> handler=new DataSourceHandler(callBack);
        new Thread(){
            @Override
            public void run() {
                try {
                    List<Object> resultList=new ArrayList<>();
                    List<ChatSessionEntity> sesionDatas;
                    List<ChatSessionEntity> cachedDatas;
                    // The map is copied while holding the instance lock, so a refreshCache running
                    // on another thread cannot clear it mid-read; the copy keeps the same entity
                    // objects.
                    synchronized (HuDongHuiHuaRepository.this) {
                        cachedDatas = (!mCacheIsDirty&&mCache!=null) ? new ArrayList<ChatSessionEntity>(mCache.values()) : null;
                    }
                    if(cachedDatas!=null) {
                        sesionDatas=cachedDatas;
                        List<NoticeDirBean> noticsDatas;
                        try {
                            // A notice directory failure yields an empty list, so sessions are
                            // still delivered.
                            noticsDatas= getLocalNoticeDirDatas(userId, appId);
                        } catch (Exception e) {
                            noticsDatas=new ArrayList<>();
                            e.printStackTrace();
                        }
                        // Notice directories come first and sessions after, in one List<Object>;
                        // callers must tell the two types apart by class.
                        resultList.addAll(noticsDatas );
                        resultList.addAll(sesionDatas);
                    }else{
                        // Stale or missing map: read and filter the database rows, then rebuild
                        // the map from them.
                        sesionDatas= getLocalSessionDatas(userId, appId);
                        refreshCache(sesionDatas);
                        List<NoticeDirBean> noticsDatas;
                        try {
                            noticsDatas= getLocalNoticeDirDatas(userId, appId);
                        } catch (Exception e) {
                            noticsDatas=new ArrayList<>();
                            e.printStackTrace();
                        }
                        resultList.addAll(noticsDatas );
                        resultList.addAll(sesionDatas);
                    }
                    handler.postSuccessRunnable(resultList);
                }catch (Exception e){
                    // Reached by errors outside the inner try blocks, such as a failing database
                    // query for sessions.
                    handler.postFailRunnable(e);
                }
            }
        }.start();

    }

    /**
     * 设置session需要刷新
     */
    public synchronized void setRefresh() {
        mCacheIsDirty = true;
    }

    /**
     * 获取最新的数据 session会和服务器进行同步
     */
    public void loadServiceData(final String userId, final String appId, DataSourceCallBack<List<Object>> callBack) {
        final DataSourceHandler<List<Object>> handler=new DataSourceHandler(callBack);
        new Thread(){
            @Override
            public void run() {
                try {
                    List<Object> resultList=new ArrayList<>();

                    List<ChatSessionEntity> localSessionDatas;
                    try {
                        localSessionDatas = getRemoteSessionDatas(userId, appId);
                        // Runs only if the server sync succeeded, replacing the map with the
                        // freshly read rows and clearing the stale flag.
                        refreshCache(localSessionDatas);
                    } catch (Exception e) {
                        localSessionDatas=new ArrayList<>();
                        e.printStackTrace();
                    }
                    // If the server call failed, the cache is left as it was and an empty session
                    // list is returned.
                    List<NoticeDirBean> noticsDatas;
                    try {
                        // Syncs notice directories from the service into the database before
                        // reading them back.
                        noticsDatas= getServiceNoticeDirDatas(userId, appId);
                    } catch (Exception e) {
                        noticsDatas=new ArrayList<>();
                        e.printStackTrace();
                    }
                    resultList.addAll(noticsDatas );
                    resultList.addAll(localSessionDatas);
                    handler.postSuccessRunnable(resultList);
                }catch (Exception e){
                    handler.postFailRunnable(e);
                }
            }
        }.start();
    }

    /**
     * 获取本地数据库存储的session
     *
     * @param userId
     * @param appId
     */
    public List<ChatSessionEntity> getLocalSessionDatas(String userId, String appId) {
        // Each row is kept only if its ty is 0 and the friend cache has friendId, or its ty is
        // nonzero and the group cache has it. For example, a ty 0 row for a friend absent from the
        // cache is left out.
        List<ChatSessionEntity> localSessionDatas = mDBHelperSession.query(userId, appId);
        List<ChatSessionEntity> resultList=new ArrayList<>();
        // A null or empty query result gives an empty list.
        if (Utils.isEmpty(localSessionDatas)) {
            resultList = new ArrayList<ChatSessionEntity>();
        } else {
            for (ChatSessionEntity entity : localSessionDatas) {
                boolean hasFriend=false;
                String friendId = entity.getFriendId();
                if (entity.getTy() == 0) {
                    IM_Friend friend = IMFriendCache.cache.getFriend(friendId);
                    if (friend != null) {
                        hasFriend=true;
                    }
                } else {
                    IM_Qun qun = IMQunAndDiscusCache.cache.getQun(friendId);
                    if (qun != null) {
                        hasFriend=true;
                    }
                }
                if(hasFriend) {
                    resultList.add(entity);
                }
            }
        }
        return resultList;
    }

    /**
     * 获取服务器的session和本地同步
     * @param userId
     * @param appId
     * @return
     */
    private List<ChatSessionEntity> getRemoteSessionDatas(String userId, String appId) throws Exception {
        List<ChatSessionEntity> list;
        // With no user id the service is not contacted and an empty list is returned.
        if (userId == null) {
            list = new ArrayList<ChatSessionEntity>();
        } else {
            long latestChatTime = 0;
            IMCService service =  IMManager.imAppProvider.createIMCService();
            List<IMMsg> sessionMsgs = service.listSessionAfterTime(userId, latestChatTime);//获取会话
            Comparator<IMMsg> timeComparator = new DesTimeImMsgComparator();
            // Sorted newest first by getSj before saving, so sessions are written to the database
            // in descending time order.
            Collections.sort(sessionMsgs, timeComparator);
            int listSize = sessionMsgs.size();
            for (int i = 0; i < listSize; i++) {
                IMMsg msg = sessionMsgs.get(i);
                boolean hasFriend;
                if (msg.getTy() == 0) {
                    hasFriend = IMFriendCache.cache.existFriend(msg.getFriendid());
                }else{
                    hasFriend = IMQunAndDiscusCache.cache.existQun(msg.getFriendid());
                }
                boolean isOAFlag=msg.isOAMessage();
                // Only sessions whose friend or group is cached and that are not OA messages are
                // stored, each with a new-message count of 0.
                if (hasFriend&&!isOAFlag) {//如果好友存在才进行保存
                    ChatSessionEntity chatSessionEntity = new ChatSessionEntity(msg);
                    // This writes through the helper directly, so the stale flag is not raised
                    // here; loadServiceData rebuilds the map afterwards.
                    mDBHelperSession.saveSession(chatSessionEntity, 0);
                }
            }
            // The result is reread from the database, so it also holds stored sessions that the
            // server did not return this time, filtered as in getLocalSessionDatas.
            list= getLocalSessionDatas(userId, appId);
        }
        return list;
    }

    /**
     * 更新缓存
     *
     * @param list
     */
    private synchronized void refreshCache(List<ChatSessionEntity> list) {
        if (mCache == null) {
            mCache = new LinkedHashMap<>();
        }
        // Contents are fully replaced, so an empty or null list leaves an empty map that is not
        // stale.
        mCache.clear();
        if (!Utils.isEmpty(list)) {
            for (ChatSessionEntity entity : list) {
                // Key is the plain concatenation, e.g. userId "u1" and friendId "f9" give "u1f9".
                // A later entity with the same key replaces the earlier value but keeps the
                // earlier position.
                mCache.put(entity.getUserId() + entity.getFriendId(), entity);
            }
        }
        mCacheIsDirty = false;
    }

    /**
     * 获取会话实体
     *
     * @param userId
     * @param friendId
     * @param appId
     * @return
     */
    public synchronized ChatSessionEntity getSessionEntity(String userId, String friendId, String appId) {
        ChatSessionEntity entity;
        // An existing map is used even when stale; it is built from the database only when it has
        // never been filled.
        if (mCache != null) {
            entity = mCache.get(userId + friendId);
        } else {
            List<ChatSessionEntity> resultList = getLocalSessionDatas(userId, appId);
            // refreshCache is also synchronized on this instance, so calling it here while holding
            // the lock is allowed.
            refreshCache(resultList);
            entity = mCache.get(userId + friendId);
        }
        return entity;
    }

    /**
     * 重置通知目录数量
     *
     * @param userId
     * @param ty
     * @param appId
     */
    public void resetNoticeNewMsgCount(String userId, int ty, String appId) {
        mDBHelperNoticeDir.resetNoReadNums(userId, ty, appId);
        // Posted after the database write so listeners that reload see the reset counts.
        AppBus.getInstance().post(new ChatSessionDataChangeEventData());
    }

    /**
     * 重置session的消息数量
     *
     * @param friendId
     * @param userId
     * @param appId
     */
    public void resetSessionNewMsgCount(String userId, String friendId, String appId) {
        // The database is reset first, then the cached entity is zeroed in place, which also shows
        // in any snapshot list holding that same object.
        mDBHelperSession.resetNewMsgCount(userId, friendId, appId);
        ChatSessionEntity entity = getSessionEntity(userId, friendId, appId);
        if (entity != null) {
            entity.setNewMsgCount(0);
        }
        // Zeroes the count on the friend or group cache entry too, so the in-memory counts match
        // the database.
        setFriendCacheNewMsgNum(friendId, 0);
        AppBus.getInstance().post(new ChatSessionDataChangeEventData());
    }

    /**
     * 设置内存中qun/friend中的数量
     * @param friendId
     * @param num
     */
    public void setFriendCacheNewMsgNum(String friendId, int num) {
        // Both caches are checked, so an id present in both gets the count set in each.
        IM_Friend imFriend = IMFriendCache.cache.getFriend(friendId);
        if (imFriend != null) {
            imFriend.setNewMsgNum(num);
        }
        IM_Qun im_QunandDiscus = IMQunAndDiscusCache.cache.getQun(friendId);
        if (im_QunandDiscus != null) {
            im_QunandDiscus.setNewMsgNum(num);
        }
    }

    /**
     * 设置通知服务目录是否显示
     *
     * @param noticeDir
     */
    public void setNoticeDirIsDelete(NoticeDirBean noticeDir) {
        // Writes the value 1 to the directory's show setting in the database.
        mDBHelperNoticeDir.setNoticeDirIsShow(noticeDir, 1);
    }

    public void insertNotice(PushMessage msg){
        YXXPushMessage pushMessage = new YXXPushMessage();

    }
    public void insertReceiverNoticeDir(final List<PushMessage> msgs,DataSourceCallBack<Integer> callBack){
        final DataSourceHandler<Integer> handler=new DataSourceHandler<>(callBack);
        new Thread(){
            @Override
            public void run() {
                try {
                    ArrayList<NoticeDirBean> noticeDirs=new ArrayList<>();
                    // Only messages carrying the IM notice flag become directory entries; each
                    // gets its message type as ty and a show value of 0.
                    for(PushMessage msg: msgs){
                        if(msg.getImNoticeFlag()){
                            NoticeDirBean noticeDir=new NoticeDirBean();
                            String appId = msg.getAppId();
                            noticeDir.setAppId(appId);
                            String userId = msg.getUserId();
                            noticeDir.setUserId(userId);
                            noticeDir.setTy(msg.getMessageType());
                            noticeDir.setIsShow(0);
                            noticeDirs.add(noticeDir);
                        }
                    }
                    // The database is written only when at least one entry was built, in a single
                    // batch call.
                    if (!noticeDirs.isEmpty()) {
                        mDBHelperNoticeDir.savePushNoticeDir(noticeDirs);
                    }
                    // Success always passes 0, not the number of entries saved.
                    handler.postSuccessRunnable(0);
                }catch (Exception e){
                    handler.postFailRunnable(e);
                }
            }
        }.start();
    }
    /**
     * 获取通知服务的目录数据
     * @param userId
     * @param appId
     * @return
     */
    public List<NoticeDirBean> getServiceNoticeDirDatas(String userId, String appId) throws Exception {
        List<NoticeDirBean> list;
        // With no user id the service is not contacted and an empty list is returned.
        if (userId == null) {
            list=new ArrayList<>();
        } else {
            IMCService service = IMManager.imAppProvider.createIMCService();
            PagingResultSetData data = service.queryPushHistoryTys(IMManager.getImUrl(), true, 0L, Integer.MAX_VALUE);
            List<NoticeDirBean> noticeDirs = new ArrayList<NoticeDirBean>();
            BaseRowSet brs = data.getData().toBaseRowSet();
            // Each row's TY and NUMS columns become one directory bean for this user and app.
            while (brs.next()) {
                NoticeDirBean bean = new NoticeDirBean();
                int ty = brs.getInt("TY");
                int nums = brs.getInt("NUMS");
                bean.setUserId(userId);
                bean.setAppId(appId);
                bean.setTy(ty);
                bean.setNums(nums);
                noticeDirs.add(bean);
            }
            for (NoticeDirBean noticeDir : noticeDirs) {
                mDBHelperNoticeDir.saveNoticeDir(noticeDir);
            }
            // Read back from the database, so the result is whatever queryNoticeDirIsShow returns
            // after the save, not just the rows from the service.
            list = getLocalNoticeDirDatas(userId, appId);
        }
        return list;
    }

    public List<NoticeDirBean> getLocalNoticeDirDatas(String userId, String appId) {
        return mDBHelperNoticeDir.queryNoticeDirIsShow(userId, appId);
    }

    //时间比较器 按时间降序排序
    private class DesTimeImMsgComparator implements Comparator<IMMsg> {
        @Override
        public int compare(IMMsg lhs, IMMsg rhs) {
            return rhs.getSj().compareTo(lhs.getSj());
        }

    }
}
