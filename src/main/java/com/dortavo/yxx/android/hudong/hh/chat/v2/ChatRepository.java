/*
 * Keeps the messages of one open chat in an in-memory cache keyed by database row id and moves
 * them between that cache, the local chat database and the IM server. Loads read a page from the
 * database, or fetch server history on a worker thread, save it, and rebuild the cache on the
 * thread owning mHandler. Sends save a row first, then run a tracker in mSendingTextMessages;
 * image, voice and file sends get an object id and upload the file before sending the text.
 * Downloads share one DownloadingObject per object id in mDownloadingObjects. initParams must run
 * before loads or sends, and setContext before a text send completes or a download notice is sent.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrFile;
import com.dortavo.jsxx.imc.msg.NrImage;
import com.dortavo.jsxx.imc.msg.NrSound;
import com.dortavo.jsxx.imc.msg.NrSysFile;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.base.DataSourceHandler;
import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.hudong.hh.chat.v2.po.ChatMsgEntity;
import com.dortavo.yxx.android.hudong.hh.chat.v2.vo.ChatMsgEntityVO;
import com.dortavo.yxx.android.utils.MemoryCache;

import eb.android.DialogUtils;
import eb.android.utils.PictureUtils;
import eb.client.LoginUser;
import eb.client.ParamProviderFactory;
import eb.dao.BaseRowSet;
import eb.dao.paging.PagingResultSetData;
import eb.io.StreamMonitor;
import eb.pub.Callback;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide singleton; cache, trackers and handlers live as long as the instance, so they
 * outlast any one screen.
 */
public class ChatRepository {
	/**
	 * Callback for getVoiceFile: loadSuccess fires at once when the file is on disk, otherwise
	 * after a download through DownloadVoiceFileListener.
	 */
	public interface  LoadVoiceFileListener{
		void loadSuccess(String localPath);
		void loadFail();
	}
	/**
	 * sendingMessage is called on the caller's thread right after the row is saved; fail and
	 * success come later from the tracker's handler callbacks.
	 */
	public interface SendMessageListener{
		void sendingMessage(ChatMsgEntity entity);
		void sendMessageFail(ChatMsgEntity entity);
		void sendMessageSucess(ChatMsgEntity entity);
	}
	/**
	 * Fed by the StreamMonitor callbacks of SendingUploadObjectMessage, each posted to that
	 * tracker's Handler before the listener runs.
	 */
	public interface UploadFileListener{
		void startUpload();
		void updateProgress(long value);
		void uploadFail();
		void uploadSuccess();
	}
	/**
	 * Driven by DownloadingObject; DownloadVoiceFileListener and DownloadImageListenerWrapper
	 * adapt it to the voice and image listeners.
	 */
	public interface DownloadListener{
		void startDownload();
		void updateDownloadProgessValue(long value);
		void finishDownload();
		void loadFail();
		void loadSuccess(String objId,String localPath);
	}
	public interface LoadImageListener{
		void startDownLoadImage();
		void updateDownLoadProgessValue(long value);
		void finishDownLoadImage(String filePath);
		void loadFail();
		void loadSucess(Bitmap bitmap);
	}
	/**
	 * Page length for local and remote loads; loadData treats a local page as complete only when
	 * exactly this many rows come back.
	 */
	public static final int PAGE_SIZE =20;
	/**
	 * Corner radius given to getRoundedCornerBitmap for chat images, both in loadLocalImage and
	 * again in getChatContentImage.
	 */
	private static final int IMAGE_CORNER_SIZE = 25;
	/**
	 * Passed with IMAGE_WIDTH to getSmallBitmap as 160 by 268 when a chat image is decoded from
	 * disk.
	 */
	private static final int IMAGE_HEIGHT=268;
	private static final int IMAGE_WIDTH=160;
	/**
	 * Created lazily without locking; the DBHelperChat given to later getInstance calls is ignored
	 * once this is set.
	 */
	private static ChatRepository sInstance;
	/**
	 * Style codes for getBitMap: CONERSTYLE rounds with radius 180, SQUARE with 17.
	 */
	public static final int CONERSTYLE = 0;
	public static final int SQUARE = 1;//方形
	private static final String TAG = ChatRepository.class.getName();
	private DBHelperChat mChatDBHelper;
	/**
	 * LinkedHashMap keeps insertion order, so getEntitys lists messages in the order their ids
	 * were first added; putting an existing id replaces the object but keeps its place.
	 */
	private Map<Integer,ChatMsgEntity> mChatMsgEntitysCache =new LinkedHashMap<Integer,ChatMsgEntity>();
	/**
	 * Every in-flight send, text or upload subclass, keyed by row id; trackers remove themselves
	 * on success or failure. Methods that cast entries to SendingUploadObjectMessage expect that
	 * id to belong to an upload send.
	 */
	private Map<Integer,SendingTextMessage> mSendingTextMessages = new HashMap<Integer, ChatRepository.SendingTextMessage>();
	/**
	 * At most one download per object id; later requests replace the listener of the running one
	 * rather than start another.
	 */
	private Map<String,DownloadingObject> mDownloadingObjects = new HashMap<String,DownloadingObject>();
	private Context mContext;
	private String mFriendId;
	private String mUserId;
	private String mAppId;
	/**
	 * Values other than 0 and 1 make every server query and send branch below skip.
	 */
	private int mHhType ;// 0：单聊 1：群聊
	/**
	 * Decoded chat images keyed by object id, filled only by loadLocalImage.
	 */
	private MemoryCache mBitMapMemoryCache = new MemoryCache();
	/**
	 * Created with no arguments, so it is bound to the looper of the thread that first builds the
	 * singleton; cache rebuilds and load results run there.
	 */
	private Handler mHandler = new Handler();
	private ChatRepository(DBHelperChat chatDBHelper) {
		mChatDBHelper = chatDBHelper;
	}
	public static ChatRepository getInstance(DBHelperChat chatDBHelper){
		if(sInstance==null){
			sInstance = new ChatRepository(chatDBHelper);
		}
		return sInstance;
	}
	public String getFriendId(){
		return mFriendId;
	}
	/**
	 * Blanks the ids but keeps the cache; afterwards addEntityCache accepts only entities whose
	 * friend id is also empty.
	 */
	public void clearChatInfo(){
		mUserId = "";
		mFriendId = "";
	}
	/**
	 * Switches the repository to a conversation: 0 for hhType sends to a friend, 1 to a group. The
	 * app id comes from the param provider, and the cache is cleared because it belongs to the
	 * previous chat; in-flight sends and downloads are kept.
	 */
	public void initParams(String userId,String friendId,int hhType){
		mUserId = userId;
		mFriendId = friendId;
		mHhType = hhType;
		mAppId = ParamProviderFactory.getParamProvider().getAppURL();
		clearAllCache();
	}
	
	public void loadChatMessage(){
		
	}
	/**
	 * 获取第一条消息的服务器时间
	 * @return
	 */
	public long getFirstChatServerTime(){
		// Smallest server time among cached entries whose getIsReceiveMsg() is 0, starting from
		// Long.MAX_VALUE; e.g. times 300, 100, 200 give 100.
		long serverTime = Long.MAX_VALUE;
		Collection<ChatMsgEntity> entitys = mChatMsgEntitysCache.values();
		for(ChatMsgEntity entity:entitys){
			if(entity.getIsReceiveMsg()==0&&entity.getServertime()<serverTime){
				serverTime = entity.getServertime();
			}
		}
		// No matching entry leaves the sentinel, which is reported as 0, the same value the
		// loaders pass for an unanchored query.
		if(serverTime ==Long.MAX_VALUE){
			serverTime = 0;
		}
		return serverTime;
	}
	/**
	 * 获取最后一条消息的服务器时间
	 * @return
	 */
	public long getLastChatServerTime(){
		// Starting at 0 means an empty cache, or one with no matching entry, yields 0; e.g. times
		// 300, 100, 200 give 300.
		long serverTime = 0;
		Collection<ChatMsgEntity> entitys = mChatMsgEntitysCache.values();
		for(ChatMsgEntity entity:entitys){
			if(entity.getIsReceiveMsg()==0&&entity.getServertime()>serverTime){
				serverTime = entity.getServertime();
			}
		}
		return serverTime;
	}
	/**
	 * 返回缓存的聊天消息数据
	 * @return
	 */
	public List<ChatMsgEntity> getEntitys() {
		// A new list so callers cannot change the cache through it; the entity objects themselves
		// are shared.
		List<ChatMsgEntity> result = new ArrayList<ChatMsgEntity>();
		result.addAll(mChatMsgEntitysCache.values());
		return result;
	}
	public ChatMsgEntity getEnity(Integer id) {
		return mChatMsgEntitysCache.get(id);
	}
	/**
	 * 从本地获取pageSize条聊天消息
	 * @param pageSize
	 * @param callBack
	 */
	public void loadLocalData(final int pageSize,final DataSourceCallBack<List<ChatMsgEntity>> callBack){
		// Queries with server time 0, merges the rows into the cache without clearing it, and
		// calls back synchronously on the caller's thread.
		List<ChatMsgEntity> queryResult = _loadLocalData(0,pageSize);
		addEntitysCache(queryResult);
		List<ChatMsgEntity> result = getEntitys();
	    callBack.onSuccess(result);
	}
	
	/**
	 * 从本地加载聊天消息
	 * @param1:moreFlag true：向下加载 false:向上加载
	 */
	public void loadData(boolean moreFlag,final DataSourceCallBack<List<ChatMsgEntity>> callBack){
		// moreFlag picks the anchor: newest cached time when true, oldest when false. With 20
		// local rows the cache is returned at once; with e.g. 7 rows they are cached and
		// loadRemoteData runs asynchronously, always with false, so the server is paged from the
		// oldest cached time.
		long chatServerTime = 0;
		if(moreFlag){
			chatServerTime = getLastChatServerTime();
		}else{
			chatServerTime = getFirstChatServerTime();
		}
		List<ChatMsgEntity> queryResult = _loadLocalData(chatServerTime,PAGE_SIZE);
		if(queryResult.size()>0){
			addEntitysCache(queryResult);
		}
		
		if(queryResult.size()==PAGE_SIZE){
			List<ChatMsgEntity> result = getEntitys();
			callBack.onSuccess(result);
		}else{
			loadRemoteData(false, callBack);
		}
		
	}
	
	/**
	 * 把聊天的一条聊天消息存入缓存
	 * @param entity
	 */
	public void addEntityCache(ChatMsgEntity entity) {
		// Only entities of the current friend id, compared ignoring case, are cached; others are
		// dropped silently, and a null friend id on the entity throws. The same object is also
		// handed to any in-flight send or download for that id or object id, so their later status
		// writes land on the cached instance.
		if(entity.getFriendid().equalsIgnoreCase(mFriendId)){
			mChatMsgEntitysCache.put(entity.getId(), entity);
			SendingTextMessage sendingTextMessage = mSendingTextMessages.get(entity.getId());
			if(sendingTextMessage!=null){
				sendingTextMessage.mEntity = entity;
			}
			String objId = entity.getObjid();
			if(!TextUtils.isEmpty(objId)){
				DownloadingObject downloading = mDownloadingObjects.get(objId);
				if(downloading!=null){
					downloading.mChatMsgEntity = entity;
				}
			}
		}
	}
	
	/**
	 * Adds in list order, so new ids enter the cache in the order the query returned them.
	 */
	public void addEntitysCache(List<ChatMsgEntity> entitys) {
		for(ChatMsgEntity entity:entitys){
			addEntityCache(entity);
		}      
	}
	/**
	 * 根据聊天服务器时间获取本地数据库聊天记录
	 * @param chatServerTime
	 * @return
	 */
	public List<ChatMsgEntity> _loadLocalData(long chatServerTime,int pageSize){
		// Reads up to pageSize rows of this user, app and friend from DBHelperChat using
		// chatServerTime as the anchor. Runs on the handler thread in most callers but on a worker
		// thread inside loadPrePageNew.
		List<Map<String,Object>> rets  = mChatDBHelper.queryChat(mUserId, mAppId, mFriendId, chatServerTime, pageSize);
		List<ChatMsgEntity> entitys = new ArrayList<ChatMsgEntity>();
		int num = rets.size();
		for(int i=0;i<num;i++){
			Map<String,Object> map = rets.get(i);
			ChatMsgEntity entity = ChatMsgEntity.convertMapToEntity(map);
			// A send still in flight keeps its own entity (this row may be older than it) and is not failed here.
			SendingTextMessage sending = mSendingTextMessages.get(entity.getId());
			//判断聊天状态，如果为正在发送和等待发送，则修改数据库中此记录为发送失败
			if(sending!=null){
				entity = sending.mEntity;
			}else if(entity.getSendStatus()==0||entity.getSendStatus()==7){
				entity.setSendStatus((short)1);
				// Written back by row id so the database matches the status now shown.
				updateMsg(entity);
			}
			entitys.add(entity);
		}
		return entitys;
	}
	
	/**
	 * 从远程服务器获取消息
	 * @param loadMoreFlag
	 * @param callBack
	 */
	public void loadRemoteData(final boolean loadMoreFlag,final DataSourceCallBack<List<ChatMsgEntity>> callBack){
		// The server fetch and the database save run on a new thread; only the cache rebuild is
		// posted to mHandler. Errors in either stage reach the callback through postFailRunnable
		// on the DataSourceHandler.
		final DataSourceHandler<List<ChatMsgEntity>> handler = new DataSourceHandler<List<ChatMsgEntity>>(callBack);
		new Thread(){
			public void run(){
				try {
					List<ChatMsgEntity> entitys = _loadRemoteData(loadMoreFlag);
					final int insertCount = mChatDBHelper.saveChatMsgs(entitys);
					mHandler.post(new Runnable(){
						public void run(){
							try {
								// Reloads enough rows to cover what was shown plus what was just
								// inserted; e.g. 30 cached and 12 inserted reloads the first 42
								// rows from time 0.
								int loadSize = mChatMsgEntitysCache.size()+insertCount;
								List<ChatMsgEntity> queryEntitys = _loadLocalData(0, loadSize);
								// Clearing before refilling makes cache order follow the query
								// order and keeps only database rows, not the server objects.
								clearAllCache();
								addEntitysCache(queryEntitys);
								List<ChatMsgEntity> result = getEntitys();
							    handler.postSuccessRunnable(result);
							} catch (Exception e) {
								handler.postFailRunnable(e);
							}
						}
					});
				} catch (Exception e) {
					handler.postFailRunnable(e);
				}
			}
		}.start();
	}
	/**
	 * 加载往上的20条记录
	 * @param callBack
	 * @param entity
	 */
	public void loadPrePageNew(final DataSourceCallBack<List<ChatMsgEntity>> callBack,final ChatMsgEntity entity){
		// Loads older messages before entity on a worker thread. With a preId the local preId
		// chain is walked back from entity; without one the server is asked for history before
		// entity's server time and the local page at that time is returned.
		final DataSourceHandler<List<ChatMsgEntity>> handler = new DataSourceHandler<List<ChatMsgEntity>>(callBack);
        new Thread(){
           
			public void run(){
				 try {
					 
					   
					    List<ChatMsgEntity>  queryEntitys =  new ArrayList<ChatMsgEntity>();
					    
	                   // A non-empty preId means entity is linked to an older row that may already
	                   // be stored locally.
	                   if(entity.getPreid()!=null&&!entity.getPreid().isEmpty()){
	                	
	                	    int resultsize =0;
	                	    ChatMsgEntity interChatMsgEntity = entity;
	                	    // resultsize counts chained rows that still have a preId; reaching a
	                	    // row without one ends the walk after one server round, because
	                	    // resultsize is then set to PAGE_SIZE.
	                	    while(resultsize<ChatRepository.PAGE_SIZE){
	                	    
		                	//执行数据库查询
	                	      ChatMsgEntity localChatMsg = ChatMsgEntity.convertMapToEntity(mChatDBHelper.getChat(interChatMsgEntity.getPreid() ,interChatMsgEntity.getUserId()));
	                	      // Each step moves the anchor to the row just read, so the next
	                	      // getChat follows its preId.
	                	      interChatMsgEntity = localChatMsg;
	                	      queryEntitys.add(localChatMsg);
	                	      if(localChatMsg.getPreid()!=null&&!localChatMsg.getPreid().isEmpty()){
	                	           resultsize++;
	                	           continue;
	                	      }	 
	                	      
	                	      // The chain is broken here, so the server is asked for the messages
	                	      // older than this row; getServiceMsg also saves them and links their
	                	      // preIds.
	                	      List<ChatMsgEntity> entitys =  getServiceMsg(localChatMsg, ChatRepository.PAGE_SIZE-resultsize);
	                	      
	                	      // If the first request is empty, sizes 20, 40, and so on up to 1980
	                	      // are tried, at most 99 more requests, until one returns rows.
	                	      int i =20;
	                	 
	                		  while( entitys.size()==0&&i<2000){
	                			 
		                		   entitys =  getServiceMsg(localChatMsg,i);
		                		   i =i+ChatRepository.PAGE_SIZE;
	                		  }
	                	      // Local rows are read from one after the first server row's time, or
	                	      // from 1 when the server returned nothing, for the slots the walk
	                	      // did not fill.
	                	      List<ChatMsgEntity> localEntitys = _loadLocalData(entitys.size()>0&&entitys.get(0)!=null?entitys.get(0).getServertime()+1:1,ChatRepository.PAGE_SIZE-resultsize);
	                	      
	                	      
	                		  
	                		  // Local rows are added only when the server round produced rows.
	                		  if(entitys!=null&&!entitys.isEmpty()){
	                			  queryEntitys.addAll(localEntitys);
	                		  }
	                		  resultsize = ChatRepository.PAGE_SIZE;
	                	 }
	                	
						   // The cache is changed on the UI thread, where arriving messages also
						   // reload it.
						   final List<ChatMsgEntity> loadedEntitys = queryEntitys;
						   mHandler.post(new Runnable(){
							   public void run(){
								   try {
									   addEntitysCache(loadedEntitys);
									   List<ChatMsgEntity> result = getEntitys();
									   handler.postSuccessRunnable(result);
								   } catch (Exception e) {
									   handler.postFailRunnable(e);
								   }
							   }
						   });
	                 
	                    }else{	 
					    
					  
						  // The server rows are used only for the saves and preId links
						  // getServiceMsg writes; the page itself is read back from the database.
						  List<ChatMsgEntity> entitys =  getServiceMsg(entity, ChatRepository.PAGE_SIZE);
						  
		                	      // Retries while empty with sizes doubling from 20: 20, 40, 80,
		                	      // 160, 320, 640, so at most six more requests.
		                	      int i =ChatRepository.PAGE_SIZE;
		                	 
		                		  while( entitys.size()==0&&i<1000){
		                			 
		                			  entitys =  getServiceMsg(entity,i);
			                		  i = i*2;
		                		  }
						  // Anchored at entity's own server time, so the page sits next to the
						  // message the user scrolled from.
						  queryEntitys = _loadLocalData(entity.getServertime(),ChatRepository.PAGE_SIZE);
						  final List<ChatMsgEntity> loadedEntitys = queryEntitys;
						  mHandler.post(new Runnable(){
							  public void run(){
								  try {
									  addEntitysCache(loadedEntitys);
									  List<ChatMsgEntity> result = getEntitys();
									  handler.postSuccessRunnable(result);
								  } catch (Exception e) {
									  handler.postFailRunnable(e);
								  }
							  }
						  });
	                    }	
					} catch (Exception e) {
						handler.postFailRunnable(e);
					}
			}
		}.start();
	}
	/**
	 * Fetches up to size messages before entity's server time (direction flag false) and stores
	 * them with preId links. Example: rows A, B, C give entity.preId = A, A.preId = B, B.preId = C
	 * and C.preId = null. Rows already stored locally are updated by packed id, others inserted.
	 * entity itself is changed and saved. Any exception is swallowed, returning what was
	 * collected, often an empty list.
	 */
	public List<ChatMsgEntity> getServiceMsg(ChatMsgEntity entity,int size){
		List<ChatMsgEntity> entitys = new ArrayList<ChatMsgEntity>();
        try{
	  //1.请求远程消息
	     
			PagingResultSetData prs = null;
			if (mHhType == 0) {
				prs = IMManager.imAppProvider
						.createIMCService().queryHistoryMessage(
		                   IMManager.getImUserid(mUserId),
		                   IMManager.getImUserid(mFriendId), false, entity.getServertime(), size);
		} else if (mHhType == 1) {
			prs = IMManager.imAppProvider
					.createIMCQunService().queryHistoryQunMessage(
							mFriendId,false, entity.getServertime(), size);
	     }
			if(prs!=null){
				// Rows that convertBaseRowSetToEntity turns into null are skipped, so the list can
				// be shorter than the row count.
				BaseRowSet brs = prs.getData().toBaseRowSet();
				int num = brs.getRowCount();
				for(int i=0;i<num;i++){
					brs.move(i);
					ChatMsgEntity serviceEntity = ChatMsgEntity.convertBaseRowSetToEntity(brs, mUserId, mFriendId, mHhType);
					if(serviceEntity!=null){
						entitys.add(serviceEntity);
					}
				}
			}
		  //2.依次保存或更新新的消息，同时设置其preId
		  for(int i=0;i<entitys.size();i++){
			  
			
			  //查询得到本地数据库对应的记录
			  Map<String,Object> map = getChatMsg(entitys.get(i).getPackedid(), entitys.get(i).getUserId());
			  
			  // The first server row is the one directly older than entity, so entity's preId
			  // points to it and entity is saved or updated with that link.
			  if(i==0){ //更新之前的一条记录

					entity.setPreid(entitys.get(i).getPackedid());
				   
				   Map<String,Object> entitysMap = getChatMsg(entity.getPackedid(), entitys.get(i).getUserId());
				   
					if(entitysMap!=null){
						 
						updateMsgWhithPackedId(entity);	
					   
					}else{
						
					    saveChatMessage(entity);
					    
					    
					}
				  
				  if(map!=null){
					  // A stored first row that already has a preId keeps it; only an empty link
					  // is filled from the next server row.
					  String preId = map.get("preId")==null?"":map.get("preId").toString();    
					  //更新本地数据库中preId=null的记录
					  if(preId==null||preId.isEmpty()){
						  
						  if(i<entitys.size()-1){//除开最后一条消息
							  entitys.get(i).setPreid(entitys.get(i+1).getPackedid());
						  }
						  updateMsgWhithPackedId(entitys.get(i)); 
					  }
				  }else{ //可能之前的记录不存在则插入数据库
					  if(i<entitys.size()-1){//除开最后一条消息
						  entitys.get(i).setPreid(entitys.get(i+1).getPackedid());
					  }
				    
					  saveChatMessage(entitys.get(i)); 
					  
					   
				  }
				   
			  }else{
				 
				  // Rows after the first link to their successor in the list; the last row's link
				  // is cleared, since what precedes it is not known yet.
				  if(i<entitys.size()-1){ //除开最后一条消息
					  entitys.get(i).setPreid(entitys.get(i+1).getPackedid());
				  }else{
					  entitys.get(i).setPreid(null);
				  }
				  if(map!=null){
					  updateMsgWhithPackedId(entitys.get(i));
				  }else{
					
					  saveChatMessage(entitys.get(i));
					   
					  
				  }
			  }
			   
		  }
       } catch (Exception e) {
 		//请求失败
	 }
       return entitys;
	}
	/**
	 * 获取最新20条服务器历史消息
	 * @param callBack
	 */
	public void getFristServiceHistoryMessage(final DataSourceCallBack<List<ChatMsgEntity>> callBack
			){
		final DataSourceHandler<List<ChatMsgEntity>> handler = new DataSourceHandler<List<ChatMsgEntity>>(callBack);
        new Thread(){
	
			public void run(){
				try {
					List<ChatMsgEntity> entitys = new ArrayList<ChatMsgEntity>();
					PagingResultSetData prs = null;
					if (mHhType == 0) {
						prs = IMManager.imAppProvider
								.createIMCService().queryHistoryMessage(
										IMManager.getImUserid(mUserId),
										IMManager.getImUserid(mFriendId), true, 0, PAGE_SIZE);
					} else if (mHhType == 1) {
						prs = IMManager.imAppProvider
								.createIMCQunService().queryHistoryQunMessage(
										mFriendId,true, 0, PAGE_SIZE);
					}
					if(prs!=null){
						BaseRowSet brs = prs.getData().toBaseRowSet();
						int num = brs.getRowCount();
						// Rows are read back to front, so the list is in reverse server order.
						for(int i=num-1;i>=0;i--){
							brs.move(i);
							ChatMsgEntity serviceEntity = ChatMsgEntity.convertBaseRowSetToEntity(brs, mUserId, mFriendId, mHhType);
							if(serviceEntity!=null){
								entitys.add(serviceEntity);
							}
						}
					}
					// Links run the other way from getServiceMsg: each row's preId is the previous
					// list element. Server rows R0, R1, R2 become R2, R1, R0 with R1.preId = R2
					// and R0.preId = R1. The first element is saved if absent and updated only
					// when its stored preId is empty.
					for(int i=0;i<entitys.size();i++){
						Map<String, Object> map = getChatMsg(
								entitys.get(i).getPackedid(), entitys.get(i).getUserId());
						if (i == 0) {
							if (map != null) {
								String preId = map.get("preId") == null ? ""
										: map.get("preId").toString();
								if(preId==null||preId.isEmpty()){
									updateMsgWhithPackedId(entitys.get(i));
								}
							} else {
								saveChatMessage(entitys.get(i));
							}
						} else {
							entitys.get(i).setPreid(entitys.get(i-1).getPackedid());
							if (map != null) {
								updateMsgWhithPackedId(entitys.get(i));
							} else {
								saveChatMessage(entitys.get(i));
							}
						}
					}
					// After the server page is stored, the first page is re-read from the
					// database, so the cache holds database rows rather than server objects.
					// That is done on the UI thread, where arriving messages also reload the cache.
					mHandler.post(new Runnable(){
						public void run(){
							try {
								List<ChatMsgEntity> queryEntitys = _loadLocalData(0,PAGE_SIZE);
								clearAllCache();
								addEntitysCache(queryEntitys);
								List<ChatMsgEntity> result = getEntitys();
								handler.postSuccessRunnable(result);
							} catch (Exception e) {
								handler.postFailRunnable(e);
							}
						}
					});
				} catch (Exception e) {
					handler.postFailRunnable(e);
				}
			}
		}.start();
	}
	
	
	/**
	 * Anchors at the newest or oldest cached time, then requests pages of PAGE_SIZE until more
	 * than PAGE_SIZE entities are collected or a short page shows the history is exhausted.
	 * Exceptions are printed and the partial list is returned.
	 */
	private List<ChatMsgEntity> _loadRemoteData(boolean loadMoreFlag){
		long servertime =0;
		if(loadMoreFlag){
			servertime = getLastChatServerTime();
		}else{
			servertime = getFirstChatServerTime();
		}
		List<ChatMsgEntity> entitys = new ArrayList<ChatMsgEntity>();
		try {
			  boolean notMoreData =false;
			  // Full pages of 20 keep the loop going while the count is at most 20; e.g. two full
			  // pages give 40 entities and stop it, while a page of 8 sets notMoreData.
			  while(entitys.size()<=PAGE_SIZE&&!notMoreData){
					PagingResultSetData prs = null;
					if (mHhType == 0) {
						prs = IMManager.imAppProvider
								.createIMCService().queryHistoryMessage(
										IMManager.getImUserid(mUserId),
										IMManager.getImUserid(mFriendId),
										loadMoreFlag, servertime, PAGE_SIZE);
					} else if (mHhType == 1) {
						prs = IMManager.imAppProvider
								.createIMCQunService().queryHistoryQunMessage(
										mFriendId,loadMoreFlag, servertime, PAGE_SIZE);
					}
					if(prs!=null){
						BaseRowSet brs = prs.getData().toBaseRowSet();
						int num = brs.getRowCount();
						if(num<PAGE_SIZE){//说明已经下载所有数据
							notMoreData = true;
						}
						for(int i=num-1;i>=0;i--){
							brs.move(i);
							// Only a full page moves the anchor: down to the smallest send_time
							// seen, or to the first time seen when the anchor was 0, and
							// loadMoreFlag flips to false so later requests page backward from
							// there.
							if(!notMoreData){
								long _servertime = brs.getLong("send_time");
								if(loadMoreFlag){
									loadMoreFlag = false;
								}
								if(_servertime<servertime){
									servertime=_servertime;
								}
								if(servertime==0){
									servertime =_servertime;
								}
							}
							ChatMsgEntity serviceEntity = ChatMsgEntity.convertBaseRowSetToEntity(brs, mUserId, mFriendId, mHhType);
							if(serviceEntity!=null){
								entitys.add(serviceEntity);
							}
						}
					}
			  }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entitys;
	}
	
	/**
	 * 清除缓存
	 */
	public void clearAllCache(){
		mChatMsgEntitysCache.clear();
	}
	/**
	 * 根据id 清除聊天缓存
	 * @param entityId
	 * 
	 */

	public void removeCache(Integer entityId){

		if(mChatMsgEntitysCache!=null){
			mChatMsgEntitysCache.remove(entityId);
		}
	}
	
	/**
	 * The live map, not a copy; changes through it alter the cache directly.
	 */
	public Map<Integer,ChatMsgEntity> getChatMsgEntitysCache(){
		return mChatMsgEntitysCache;
	}
	
	/**
	 * 更新发送图片，语音，文件状态栏
	 * @param entity
	 */
	public void updateChatMessageEntityStatus(ChatMsgEntity entity){
		// Copies send, upload and download status onto the cached object for the same id and
		// persists that object; ids not in the cache are ignored.
		ChatMsgEntity chatMsgEntity = mChatMsgEntitysCache.get(entity.getId());
		if(chatMsgEntity!=null){
			chatMsgEntity.setSendStatus(entity.getSendStatus());
			chatMsgEntity.setIsUpload(entity.getIsUpload());
			chatMsgEntity.setIsDownload(entity.getIsDownload());
			mChatDBHelper.updateChatMessage(chatMsgEntity);
		}
	}
	public void setContext(Context context){
		mContext = context;
	}
	/**
	 * Reattaches listener to a running send. A cached message with no running send is marked
	 * failed (status 1), saved and reported as failed at once, so a message left in a sending
	 * state without a tracker is shown as failed.
	 */
	public void setSendTextMessageListener(int id,SendMessageListener listener) {
		SendingTextMessage sendingTextMessage = mSendingTextMessages.get(id);
		if(sendingTextMessage!=null){
			sendingTextMessage.setTextMessageListener(listener);
		}else {
			ChatMsgEntity entity = mChatMsgEntitysCache.get(id);
			if(entity!=null){
				entity.setSendStatus((short) 1);

				mChatDBHelper.updateChatMessage(entity);
				listener.sendMessageFail(entity);
			}
		}
	}
	/**
	 * Also used by each tracker when it finishes, before it calls its listener, so
	 * isSendingMessage is already false inside those callbacks.
	 */
	public void removeSendingMessage(int id) {
		mSendingTextMessages.remove(id);
	}
	
	/**
	 * 把当前会话中正在发送的消息的监听器换成listener
	 * @param listener
	 */
	public void observerSendMessageQueue(SendMessageListener listener) {
		Set<Integer> keys = mSendingTextMessages.keySet();
		for(Integer key:keys){
			SendingTextMessage sendingTextMessage = mSendingTextMessages.get(key);
			// The friend id is compared case-sensitively here, unlike the case-insensitive check
			// in addEntityCache.
			if(sendingTextMessage.mEntity.getFriendid().equals(mFriendId)){
				sendingTextMessage.setTextMessageListener(listener);
			}
		}
	}
	/**
	   *  发送文本消息
	 * @param content
	 * @param listener
	 */
	public void sendTextMessage(String content,SendMessageListener listener){
		// The row is saved first to get its id. A negative id means the save failed: the listener
		// fails synchronously and nothing is cached. Otherwise the tracker is registered before
		// its thread starts, so lookups by id find it at once.
		ChatMsgEntity entity = new ChatMsgEntity(mHhType,mAppId,mUserId,mFriendId,content,"",0);
		int id = mChatDBHelper.saveChatMessage(entity);
		entity.setId(id);
		if(id<0){
			listener.sendMessageFail(entity);
		}else{
			addEntityCache(entity);
			listener.sendingMessage(entity);
			SendingTextMessage sendingTextMessage = new SendingTextMessage(entity,listener);
			mSendingTextMessages.put(id, sendingTextMessage);
			sendingTextMessage.sendMessage();
		}
	}
	/**
	 * 重发文本消息
	 * @param id
	 * @param sendMessageListener
	 */
	public void resendTextMessage(int id, SendMessageListener sendMessageListener) {
		// Only cached ids are resent; if the send is still running only the listener is swapped,
		// so no second copy goes out. The cached entity's status is not reset before the new send.
		ChatMsgEntity entity = mChatMsgEntitysCache.get(id);
		if(entity!=null){
			SendingTextMessage sendingMessage = mSendingTextMessages.get(id);
			if(sendingMessage!=null){
				sendingMessage.setTextMessageListener(sendMessageListener);
			}else{
				sendingMessage = new SendingTextMessage(entity, sendMessageListener);
				mSendingTextMessages.put(id, sendingMessage);
				sendingMessage.sendMessage();
			}
		}
	}
	private void removeSendingUploadFileMessage(int id){
		mSendingTextMessages.remove(id);
	}
	public void removeSendMessageUploadListener(int id) {
		// Must only be called with ids of image, voice or file sends; a plain text tracker under
		// that id fails the cast.
		SendingUploadObjectMessage sendingUploadOjectMessage = (SendingUploadObjectMessage)mSendingTextMessages.get(id);
		if(sendingUploadOjectMessage!=null){
			sendingUploadOjectMessage.setUploadListener(null);
		}
	}
	public boolean isSendingMessage(int id){
		boolean flag = false;
		if(mSendingTextMessages.get(id)!=null){
			flag = true;
		}
		return flag;
	}
	public void setSendMessageUploadListener(int id, UploadFileListener uploadImageListener) {
		SendingUploadObjectMessage sendingUploadingMessage = (SendingUploadObjectMessage)mSendingTextMessages.get(id);
		if(sendingUploadingMessage!=null){
			sendingUploadingMessage.setUploadListener(uploadImageListener);
		}
	}
	public boolean isSendingUploadFileMessage(int id){
		SendingUploadObjectMessage sendingUploadFileMessage = (SendingUploadObjectMessage)mSendingTextMessages.get(id);
		return sendingUploadFileMessage!=null;
	}
	/**
	 * Bytes done as last reported by the upload stream, or 0 when no upload is running for the id.
	 */
	public long getUploadFileProgess(int id){
		SendingUploadObjectMessage sendingUploadFileMessage = (SendingUploadObjectMessage)mSendingTextMessages.get(id);
		long uploadedSize = 0;
		if(sendingUploadFileMessage!=null){
			uploadedSize = sendingUploadFileMessage.getUploadedSize();
		}
		return uploadedSize;
	}
	/**
	 * 发送图片消息
	 * @param path
	 * @param sendMessageListener
	 * @param uploadImageListener
	 */
	public void sendImageMessage(String path,SendMessageListener sendMessageListener,UploadFileListener uploadImageListener) {
		// The first content is built from the local path; SendingUploadObjectMessage replaces it
		// with object-id content after step one. A failed save (negative id) gives no callback.
		MsgParse msgParse = new MsgParse();
		NrImage nr = new NrImage(path);
		msgParse.add(nr);
		String content = msgParse.getBody();
		ChatMsgEntity entity = new ChatMsgEntity(mHhType,mAppId,mUserId,mFriendId,content,path,0);
		int id = mChatDBHelper.saveChatMessage(entity);
		entity.setId(id);
		if(id>=0){
			addEntityCache(entity);
			sendMessageListener.sendingMessage(entity);
			SendingImageMessage sendingImageMessage = new SendingImageMessage(entity, sendMessageListener, uploadImageListener);
			mSendingTextMessages.put(entity.getId(), sendingImageMessage);
			sendingImageMessage.start();
		}
	}

	/**
	 * 重新发送图片
	 *
	 * @param sendMessageListener
	 */
	public void resendImageMessage(int id, SendMessageListener sendMessageListener,UploadFileListener uploadImageListener) {
		// If no tracker is running, the id must be in the cache, since its entity is used
		// directly. start() picks the step from the stored status, so a resend resumes at the step
		// that failed.
		SendingImageMessage sendingImageMessage = (SendingImageMessage)mSendingTextMessages.get(id);
		if(sendingImageMessage!=null){
			sendingImageMessage.setTextMessageListener(sendMessageListener);
			sendingImageMessage.setUploadListener(uploadImageListener);
		}else{
			ChatMsgEntity entity = mChatMsgEntitysCache.get(id);
			sendingImageMessage = new SendingImageMessage(entity, sendMessageListener, uploadImageListener);
			mSendingTextMessages.put(entity.getId(), sendingImageMessage);
			sendingImageMessage.start();
		}
	}

	/**
	 * 发送语音消息
	 *
	 * @param voicePath
	 * @param voicePlayTime
	 * @param sendMessageListener
	 * @param uploadImageListener
	 */
	public void sendVoiceMessage(String voicePath, int voicePlayTime, SendMessageListener sendMessageListener, UploadFileListener uploadImageListener) {
		// The local path doubles as the sound description, and the play time is set as its size.
		MsgParse msgParse = new MsgParse();
		//发送三个参数：文件路径、语音内容描述、语音长度
		NrSound nr = new NrSound(voicePath);
		nr.setDesc(voicePath);
		nr.setSize(voicePlayTime);
		msgParse.add(nr);
		String content = msgParse.getBody();
		ChatMsgEntity entity = new ChatMsgEntity(mHhType,mAppId,mUserId,mFriendId,content,voicePath,voicePlayTime);
		int id = mChatDBHelper.saveChatMessage(entity);
		entity.setId(id);
		if(id>=0){
			addEntityCache(entity);
			sendMessageListener.sendingMessage(entity);
			SendingVoiceMessage sendingMessage = new SendingVoiceMessage(entity, sendMessageListener, uploadImageListener);
			mSendingTextMessages.put(entity.getId(), sendingMessage);
			sendingMessage.start();
		}
	}
	/**
	 * 重新发送语音消息
	 *
	 * @param sendMessageListener
	 */
	public void resendVoiceMessage(int id, SendMessageListener sendMessageListener) {
		// A new tracker here has no upload listener, so progress is silent until
		// setSendMessageUploadListener attaches one.
		ChatMsgEntity entity = mChatMsgEntitysCache.get(id);
		if(entity!=null){
			SendingVoiceMessage sendingMessage = (SendingVoiceMessage)mSendingTextMessages.get(id);
			if(sendingMessage!=null){
				sendingMessage.setTextMessageListener(sendMessageListener);
			}else{
				sendingMessage = new SendingVoiceMessage(entity, sendMessageListener, null);
				mSendingTextMessages.put(id, sendingMessage);
				sendingMessage.start();
			}
		}
	}
	/**
	 * Describes the file as name plus size: under 1024 bytes in B, under 1 MiB in whole KB rounded
	 * down, else MiB with two decimals rounded down. E.g. 500 gives "(500B)", 2048 gives "(2KB)",
	 * 1572864 gives "(1.50M)". A missing file has length 0, and the int cast of the length wraps
	 * at 2 GiB or more.
	 */
	private String getFileMessageContent(String objId,String filePath){
		//处理文件名，加上文件大小
		File f = new File(filePath);
		String fileName = f.getName();
		long fileSize = f.length() ;
		String desc = fileName;
		if(fileSize<1024){
			desc+=" (" + fileSize +"B)";
		}else if(fileSize<1024*1024){
			desc+=" (" + fileSize/1024 +"KB)";
		}else{
			BigDecimal bd = new BigDecimal(1.0*fileSize/(1024*1024));
			bd  = bd.setScale(2,BigDecimal.ROUND_DOWN);
			desc+=" (" +  bd.toString() + "M)";
		}
		//传入文件objid和文件长度
		NrFile nr = new NrFile(objId);
		nr.setDesc(desc);
		nr.setLength((int) fileSize);
		MsgParse msgParse = new MsgParse();
		msgParse.add(nr);
		return msgParse.getBody();
	}
	/**
	 * Same size text as above, but headed by the given display name instead of the file's own
	 * name.
	 */
	private String getFileMessageContent(String objId,String filePath,String fileName){
		//处理文件名，加上文件大小
		File f = new File(filePath);
		long fileSize = f.length() ;
		String desc = fileName;
		if(fileSize<1024){
			desc+=" (" + fileSize +"B)";
		}else if(fileSize<1024*1024){
			desc+=" (" + fileSize/1024 +"KB)";
		}else{
			BigDecimal bd = new BigDecimal(1.0*fileSize/(1024*1024));
			bd  = bd.setScale(2,BigDecimal.ROUND_DOWN);
			desc+=" (" +  bd.toString() + "M)";
		}
		//传入文件objid和文件长度
		NrFile nr = new NrFile(objId);
		nr.setDesc(desc);
		nr.setLength((int) fileSize);
		MsgParse msgParse = new MsgParse();
		msgParse.add(nr);
		return msgParse.getBody();
	}
	/**
	 * 发送文件消息
	 * @param path:文件绝对路径
	 * @param sendMessageListener
	 * @param uploadImageListener
	 */
	public  void sendFileMessage(String path,SendMessageListener sendMessageListener,UploadFileListener uploadImageListener){
		//处理文件名，加上文件大小
	   String content = getFileMessageContent("", path); 
	   // Built with an empty object id; getContent rebuilds the content with the real id after
	   // step one.
	   ChatMsgEntity entity = new ChatMsgEntity(mHhType,mAppId,mUserId,mFriendId,content,path,0);
	   int id = mChatDBHelper.saveChatMessage(entity);
	   entity.setId(id);
	   if(id>=0){
		    addEntityCache(entity);
			sendMessageListener.sendingMessage(entity);
			SendingFileMessage sendingMessage = new SendingFileMessage(entity, sendMessageListener, uploadImageListener);
			mSendingTextMessages.put(entity.getId(), sendingMessage);
			sendingMessage.start();
		}
	}
	/*
	 * 发送文件
	 */
	public  void sendFileMessage(String path,String fileName,SendMessageListener sendMessageListener,UploadFileListener uploadImageListener){
		    // The display name is kept on the tracker so getContent uses it again after upload.
		    String content = getFileMessageContent("", path,fileName); 
		    ChatMsgEntity entity = new ChatMsgEntity(mHhType,mAppId,mUserId,mFriendId,content,path,0);
		    int id = mChatDBHelper.saveChatMessage(entity);
		    entity.setId(id);
		    if(id>=0){
			   addEntityCache(entity);
			   sendMessageListener.sendingMessage(entity);
			   SendingFileMessage sendingMessage = new SendingFileMessage(entity, sendMessageListener, uploadImageListener);
			   sendingMessage.setFileName(fileName);
			   mSendingTextMessages.put(entity.getId(), sendingMessage);
			   sendingMessage.start();
		}
	}
	
	/**
	 * 重新发送文件消息
	 * @param id
	 * @param sendMessageListener
	 * @param uploadImageListener
	 */
	public  void resendFileMessage(int id,SendMessageListener sendMessageListener,UploadFileListener uploadImageListener){
		// A tracker created here has no display name, so the rebuilt content falls back to the
		// file's own name.
		SendingFileMessage sendingMessage = (SendingFileMessage)mSendingTextMessages.get(id);
		if(sendingMessage!=null){
			sendingMessage.setTextMessageListener(sendMessageListener);
			sendingMessage.setUploadListener(uploadImageListener);
		}else{
			ChatMsgEntity entity = mChatMsgEntitysCache.get(id);
			sendingMessage = new SendingFileMessage(entity, sendMessageListener, uploadImageListener);
			mSendingTextMessages.put(entity.getId(), sendingMessage);
			sendingMessage.start();
		}
	}
	public  void resendFileHzMessage(int id,SendMessageListener sendMessageListener,UploadFileListener uploadImageListener){
	}
	
	/**
	 * 获取语音文件，本地文件存在则直接回调路径，否则下载文件，下载完毕后回调
	 * @param entity
	 * @param loadVoiceListener
	 */
	public void getVoiceFile(ChatMsgEntity entity,LoadVoiceFileListener loadVoiceListener) {
		// An existing local file is reported at once on the caller's thread. Otherwise one
		// download per object id is shared, and a second request replaces the first caller's
		// listener.
		String path = entity.getPath();
		String objId= entity.getObjid();
		String localVoiceFilePath = getLocalVoiceFile(path);
		if(localVoiceFilePath!=null){
			loadVoiceListener.loadSuccess(localVoiceFilePath);
		}else{
			DownloadingObject downLoadingVoice = mDownloadingObjects.get(objId);
			if(downLoadingVoice!=null){
				downLoadingVoice.setDownloadListener(new DownloadVoiceFileListener(loadVoiceListener));
			}else{
				downLoadingVoice = new DownloadingObject(entity, new DownloadVoiceFileListener(loadVoiceListener));
				mDownloadingObjects.put(objId, downLoadingVoice);
				downLoadingVoice.startDownload();
			}
		}
	}
	/**
	 * Forwards only failure and success; a null inner listener makes it silent.
	 */
	public  class DownloadVoiceFileListener implements DownloadListener{
	    private LoadVoiceFileListener mListener;
		public DownloadVoiceFileListener(LoadVoiceFileListener listener) {
			mListener = listener;
		}
		@Override
		public void updateDownloadProgessValue(long value) {
			
		}
		@Override
		public void startDownload() {
			
		}
		@Override
		public void finishDownload() {
			
		}
		@Override
		public void loadFail() {
			if(mListener!=null){
				mListener.loadFail();
			}
		}
		@Override
		public void loadSuccess(String objId, String localPath) {
			if(mListener!=null){
				mListener.loadSuccess(localPath);
			}
		}
	}
	/**
	 * Installs a silent listener instead of null; the download still runs and still updates the
	 * database and cache.
	 */
	public void removeLoadVoiceFileListener(String objId){
		DownloadingObject downLoadingVoice = mDownloadingObjects.get(objId);
		if(downLoadingVoice!=null){
			downLoadingVoice.setDownloadListener(new DownloadVoiceFileListener(null));
		}
	}
	/**
	 * Returns the path only when it is non-empty and the file exists, else null, which makes
	 * getVoiceFile download.
	 */
	private String getLocalVoiceFile(String path) {
		String localVoiceFilePath = null;
		if(!TextUtils.isEmpty(path)){
			File file = new File(path);
			if(file.exists()){
				localVoiceFilePath = path;
			}
		}
		return localVoiceFilePath;
	}
	
	/**
	 * 获取圆角样式bitMap
	 *
	 * @param path
	 * @param style
	 * @return
	 */
	public Bitmap getBitMap(String path, int style) {
		// Decodes at a requested 120 by 120 and rounds the corners; a style other than the two
		// constants gives radius 0.
		float w = 0;
		if (style == CONERSTYLE) {
			w = 180;
		} else if (style == SQUARE) {
			w = 17;
		}
		return PictureUtils.getRoundedCornerBitmap(PictureUtils.getSmallBitmap(path, 120, 120), w);
	}
	/**
	 * Sends a file in three steps: get an object id for the file (status 4, content rebuilt),
	 * upload it (status 6 with isUpload 2, or 5 with isUpload 1 on failure), then send the text
	 * content (status 2). A step-one failure writes status 3. Inside this class mHandler is its
	 * own Handler, bound to the thread that creates the tracker.
	 */
	private  abstract class SendingUploadObjectMessage extends SendingTextMessage implements StreamMonitor{
		private long mUploadedSize;
		private DataSourceHandler<String> mFirstStepHandler = new DataSourceHandler<String>(new DataSourceCallBack<String>() {
			@Override
			public void onSuccess(String objId) {
				String content = getContent(objId);
				mEntity.setSendStatus((short)4);
				mEntity.setContent(content);
				mEntity.setObjid(objId);
				mChatDBHelper.updateChatMessage(mEntity);
				sendSecondStep();
			}
			@Override
			public void onFail(Exception e) {
				mEntity.setSendStatus((short)3);
				mChatDBHelper.updateChatMessage(mEntity);
				// Removing the tracker means a resend builds a new one, which restarts at step one
				// because the status is 3.
				removeSendingMessage(mEntity.getId());
				if(mSendMessageListener!=null){
					mSendMessageListener.sendMessageFail(mEntity);
				}
			}
		});
		private Handler mHandler = new Handler();
		private Callback<String> mUploadCallback =new Callback<String>() {

			@Override
			public void onFailure(Throwable caught) {
				mEntity.setSendStatus((short)5);
				mEntity.setIsUpload(1);
				mChatDBHelper.updateChatMessage(mEntity);
				// The object id from step one stays stored, so a resend with status 5 repeats only
				// the upload.
				removeSendingMessage(mEntity.getId());
				if(mSendMessageListener!=null){
					mSendMessageListener.sendMessageFail(mEntity);
				}
			}
			@Override
			public void onSuccess(String result) {
				mEntity.setSendStatus((short)6);
				mEntity.setIsUpload(2);
				mChatDBHelper.updateChatMessage(mEntity);
				// Status 6 is saved before sending, so if the final text send fails a later
				// start() goes straight to step three.
				sendThirdStep();
			}
		};
		private UploadFileListener mUploadListener;

		public SendingUploadObjectMessage(ChatMsgEntity entity,SendMessageListener sendMessageListener,UploadFileListener uploadImageListener) {
			super(entity,sendMessageListener);
			mUploadListener = uploadImageListener;
		}
		public long getUploadedSize(){
			return mUploadedSize;
		}
		public void setUploadListener(UploadFileListener uploadListener){
			mUploadListener = uploadListener;
		}
		/**
		 * Status picks the step: 0 or 3 step one, 4 or 5 the upload, 6 the final send. Statuses
		 * not listed start no step.
		 */
		public void start(){
			int sendStatus = mEntity.getSendStatus();
			switch(sendStatus){
				case 0:
				case 3:
					sendFirstStep();
					break;
				case 4:
				case 5:
					sendSecondStep();
					break;
				case 6:
					sendThirdStep();
					break;
			}
		}
		@Override
		public void fireStreamStart(String name) {
			// Stream callbacks arrive on the upload thread and are posted to the Handler; the
			// listener is read when the runnable runs, so swapping it mid-upload redirects later
			// events.
			mHandler.post(new Runnable(){
				public void run(){
					if(mUploadListener!=null){
						mUploadListener.startUpload();
					}
				}
			});
		}
		@Override
		public void fireStreamProcess(String name, long total, long done) {
			// Stored before posting so getUploadFileProgess can show progress to a newly attached
			// listener; the runnable reads the field, so it may report a later value than done.
			mUploadedSize = done;
			mHandler.post(new Runnable(){
				public void run(){
					if(mUploadListener!=null){
						mUploadListener.updateProgress(mUploadedSize);
					}
				}
			});
		}
		
		@Override
		public void fireStreamFinish(String name, long total) {
			mHandler.post(new Runnable(){
				public void run(){
					if(mUploadListener!=null){
						mUploadListener.uploadSuccess();
					}
				}
			});
		}
		@Override
		public void fireInterruped(String name, long total, long done) {
			
		}
		protected abstract String getContent(String objId);
		/**
		 * Runs on a worker thread; a group chat passes the group or discussion URL and true, a
		 * single chat the friend URL and false. With another hhType objId stays null and is still
		 * reported as success.
		 */
		public void sendFirstStep() {
			new Thread(){
				public void run(){
					int hhType = mEntity.getHhType();
					String path = mEntity.getPath() ;
					int playTime = mEntity.getVoiceTime();
					try {
						String objId = null;
						if(hhType == 0){
							objId = IMManager.getFileObjId(IMManager.getImUrl(mFriendId), path, playTime, false) ;
						}else if(hhType == 1){
							objId = IMManager.getFileObjId(IMManager.getImQunOrDiscussUrl(mFriendId), path, playTime, true);
						}
						mFirstStepHandler.postSuccessRunnable(objId);
					} catch (Exception e) {
						mFirstStepHandler.postFailRunnable(e);
					}
				}
			}.start();
		}
		/**
		 * Uploads under the object id stored in step one, with this tracker as the stream monitor;
		 * exceptions are passed to the upload failure callback on the Handler.
		 */
		public void sendSecondStep() {
			new Thread(){
				public void run(){
					try {
						String objId = mEntity.getObjid();
						IMManager.syncProcessUploadMessage(objId, mUploadCallback, SendingUploadObjectMessage.this) ;
						
					} catch (final Exception e) {
						mHandler.post(new Runnable(){
							public void run(){
								mUploadCallback.onFailure(e);
							}
						});
						e.printStackTrace();
					}
				}
			}.start();
		}
		/**
		 * The final step is the inherited text send of the content rebuilt in step one.
		 */
		public void sendThirdStep(){
			sendMessage();
		}
	}
	private class SendingImageMessage extends SendingUploadObjectMessage{

		public SendingImageMessage(ChatMsgEntity entity,
				SendMessageListener sendMessageListener,
				UploadFileListener uploadImageListener) {
			super(entity, sendMessageListener, uploadImageListener);
		}
		@Override
		protected String getContent(String objId){
			MsgParse msgParse = new MsgParse();
			NrImage nr = new NrImage(objId);
			nr.setLength((int) mEntity.getFileSize());
			msgParse.add(nr);
			return msgParse.getBody() ;
		}
	}
	private class SendingVoiceMessage extends SendingUploadObjectMessage{
		public SendingVoiceMessage(ChatMsgEntity entity,
				SendMessageListener sendMessageListener,
				UploadFileListener uploadImageListener) {
			super(entity, sendMessageListener, uploadImageListener);
		}
		/**
		 * Voice content keeps the local path as description and the voice time as size, as when
		 * the message was first built.
		 */
		protected String getContent(String objId) {
			MsgParse msgParse = new MsgParse();
			NrSound nr = new NrSound(objId);
			nr.setLength((int) mEntity.getFileSize());
			nr.setDesc(mEntity.getPath());
			nr.setSize(mEntity.getVoiceTime());
			msgParse.add(nr);
			return msgParse.getBody() ;
		}
		
		
	}

	/**
	 * The display name is set only by the sendFileMessage overload that takes one.
	 */
	private class SendingFileMessage extends SendingUploadObjectMessage {
		private String fileName;
       
	    public void setFileName(String fileName){
	    	this.fileName = fileName;
	    }
		public SendingFileMessage(ChatMsgEntity entity,
				SendMessageListener sendMessageListener,
				UploadFileListener uploadImageListener) {
			super(entity, sendMessageListener, uploadImageListener);

		}

		protected String getContent(String objId) {
			String content;
			if(fileName!=null){
				 content = getFileMessageContent(objId,mEntity.getPath(),fileName);
			}else{
				 content = getFileMessageContent(objId,mEntity.getPath());
			}
			return content;
		}
}
	/**
	 * On success the bitmap is decoded from the downloaded path, which also fills the memory
	 * cache, then finishDownLoadImage and loadSucess are called in that order; the bitmap can be
	 * null if decoding fails.
	 */
	public class DownloadImageListenerWrapper implements DownloadListener{
		private LoadImageListener mLoadImagelistener;

		public DownloadImageListenerWrapper(
				LoadImageListener loadImagelistener) {
			super();
			mLoadImagelistener = loadImagelistener;
		}

		@Override
		public void updateDownloadProgessValue(long value) {
			if (mLoadImagelistener != null) {
				mLoadImagelistener.updateDownLoadProgessValue(value);
			}
		}

		@Override
		public void loadSuccess(String objId, String localPath) {
			if (mLoadImagelistener != null) {
				Bitmap bitmap = loadLocalImage(objId, localPath);
				if (mLoadImagelistener != null) {
					mLoadImagelistener.finishDownLoadImage(localPath);
					mLoadImagelistener.loadSucess(bitmap);
				}
			}
		}

		@Override
		public void startDownload() {

		}

		@Override
		public void finishDownload() {

		}

		@Override
		public void loadFail() {
			if (mLoadImagelistener != null) {
				mLoadImagelistener.loadFail();
			}
		}
	}
	/**
	 * The id must be in the cache. A running download for the same object id only gets the new
	 * listener, which is immediately told the bytes downloaded so far.
	 */
	public void downloadFile(int id,DownloadListener downloadListener){
		ChatMsgEntity entity = getEnity(id);
		String objId = entity.getObjid();
		DownloadingObject downloadingImage = mDownloadingObjects.get(objId);
		if(downloadingImage==null){
			downloadingImage = new DownloadingObject(entity, downloadListener);
			mDownloadingObjects.put(objId, downloadingImage);
			downloadingImage.startDownload();
		}else{
			downloadingImage.setDownloadListener(downloadListener);
			long downloadedSize = downloadingImage.getDownloadedSize();
			downloadListener.updateDownloadProgessValue(downloadedSize);
		}
	}
	/**
	 * Only messages from someone else trigger the notice, so downloading one's own file sends
	 * nothing. A system notice naming the sender is built; single chat sends it to the sender,
	 * group chat to the group, whose text names the current user. Results are ignored and errors
	 * printed.
	 */
	public void sendHasDownloadFileMessage(ChatMsgEntityVO entity) {
		if(!entity.getSenderid().equalsIgnoreCase(LoginUser.getUserid())){
			String fileName = entity.getDesc();
			MsgParse msg = new MsgParse();
			NrSysFile nrSys = new NrSysFile();
			nrSys.setJsz(entity.getSenderid());
			if(entity.getHhType()==0){
				nrSys.setText("文件 \""+ fileName +"\"已被接收");
			}else if(entity.getHhType()==1){
				try {
					nrSys.setText(LoginUser.getClientUser().getUserName()+"下载了文件\""+ fileName +"\"");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			msg.add(nrSys);
			Callback<MsgParse> downLoadFileCallback = new Callback<MsgParse>() {
				@Override
				public void onFailure(Throwable caught) {

				}

				@Override
				public void onSuccess(MsgParse result) {

				}
			};
			try {
				if(entity.getHhType()==0){
					String to = IMManager.getImUrl(entity.getSenderid()) ;
					IMManager.sendMessage(mContext, to, msg, downLoadFileCallback);
				}else if(entity.getHhType()==1){
					String to = IMManager.getImQunOrDiscussUrl(entity.getFriendid()) ;
					IMManager.sendQunOrDiscusMessage(mContext, to, msg, downLoadFileCallback);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Tracks one attachment download by object id. Results and progress are posted to its own
	 * Handler, created on the thread that builds it, and both outcomes re-cache the entity and
	 * remove the tracker before the listener is called.
	 */
	public  class DownloadingObject implements StreamMonitor{
		private ChatMsgEntity mChatMsgEntity;
		private DownloadListener mLoadListener;
		private long mDownloadedSize;
		private String mLocalPath;
		private Handler mHandler = new Handler();
		private Runnable mDownloadImageSuccessRunnable = new Runnable(){

			@Override
			public void run() {
				loadSuccess(mLocalPath);
			}
		};
		private Runnable mDownloadImageFailRunnable = new Runnable(){

			@Override
			public void run() {
				loadFail();
			}
		};

		public void setDownloadListener(
				DownloadListener downloadListener) {
			mLoadListener = downloadListener;
		}
		private DownloadingObject(ChatMsgEntity chatMsgEntity,DownloadListener loadListener){
			mChatMsgEntity = chatMsgEntity;
			mLoadListener = loadListener;
		}
		public long getDownloadedSize(){
			return mDownloadedSize;
		}
		public void loadSuccess(String filePath) {
			mChatMsgEntity.setIsDownload(2);
			mChatMsgEntity.setPath(filePath);
			// The row is found by object id; if no row is updated the download counts as failed
			// and the path is cleared.
			boolean updateDbFlag = updateImageDownloadStatus(mChatMsgEntity.getObjid(), mChatMsgEntity.getIsDownload(), mChatMsgEntity.getPath());
			if(updateDbFlag){
				addEntityCache(mChatMsgEntity);
				String objId = mChatMsgEntity.getObjid();
				removeDownloadingObject(objId);
				if(mLoadListener!=null){
					mLoadListener.loadSuccess(objId,filePath);
				}
			}else{
				this.loadFail();
			}
		}
		public void loadFail() {
			// Download flag 1 and an empty path are saved, so the next request starts a new
			// download.
			mChatMsgEntity.setIsDownload(1);
			mChatMsgEntity.setPath("");
			mChatDBHelper.updateDownloadStatus(mChatMsgEntity.getIsDownload(), mChatMsgEntity.getPath(), mChatMsgEntity.getObjid());
			addEntityCache(mChatMsgEntity);
			String objId = mChatMsgEntity.getObjid();
			removeDownloadingObject(objId);
			if(mLoadListener!=null){
				mLoadListener.loadFail();
			}
		}
		public void startDownload(){
			Thread thread = new Thread(){
				public void run(){
					try {
						String objId = mChatMsgEntity.getObjid();
						long fileSize = mChatMsgEntity.getFileSize();
						// The returned local path is null on failure; the file size is cast to int
						// for the call.
						mLocalPath = IMManager.synProcessDownloadMessage(objId, (int)fileSize, DownloadingObject.this);
						if(mLocalPath==null){
							mHandler.post(mDownloadImageFailRunnable);
						}else{
							mHandler.post(mDownloadImageSuccessRunnable);
						}
					} catch (Exception e) {
						mHandler.post(mDownloadImageFailRunnable);
					}
				}
			};
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
		}

		@Override
		public void fireStreamStart(String name) {
			mHandler.post(new Runnable(){
				public void run(){
					if(mLoadListener!=null){
						mLoadListener.startDownload();
					}
				}
			});
		}
		@Override
		public void fireStreamProcess(String name, long total, final long done) {
			mHandler.post(new Runnable(){
				public void run(){
					// Progress is stored on the Handler thread, where getDownloadedSize is read
					// for listeners that attach later.
					mDownloadedSize = done;
					// Only logged; done is still passed to the listener even when it exceeds the
					// stored file size.
					if(mChatMsgEntity.fileSize<mDownloadedSize){
						DialogUtils.showILog(TAG, mChatMsgEntity.objid+" process more than 100% fileSize:"+mChatMsgEntity.fileSize);
					}
					if(mLoadListener!=null){
						mLoadListener.updateDownloadProgessValue(done);
					}
				}
			});
		}
		
		@Override
		public void fireInterruped(String name, long total, long done) {
			
		}
		
		@Override
		public void fireStreamFinish(String name, long total) {
			mHandler.post(new Runnable(){
				public void run(){
					if(mLoadListener!=null){
						mLoadListener.finishDownload();
					}
				}
			});
		}
	}
	/**
	 * Only forgets the tracker; a running thread still posts its result and updates the database.
	 */
	public void removeDownloadingObject(String objId){
		mDownloadingObjects.remove(objId);
	}
	/**
	 * The download continues without reporting; the entity and database are still updated when it
	 * ends.
	 */
	public void removeDownloadingListener(String objId){
		DownloadingObject downloadingObject = mDownloadingObjects.get(objId);
		if(downloadingObject!=null){
			downloadingObject.setDownloadListener(null);
		}
	}
	public boolean isDownload(String objId){
		DownloadingObject downloadingObject = mDownloadingObjects.get(objId);
		return downloadingObject!=null;
	}
	public long getDownloadProgess(String objId){
		DownloadingObject downloadingObject = mDownloadingObjects.get(objId);
		long downloadedSize = 0;
		if(downloadingObject!=null){
			downloadedSize = downloadingObject.getDownloadedSize();
		}
		return downloadedSize;
	}
	/**
	 * True when at least one row with this object id was updated.
	 */
	public boolean updateImageDownloadStatus(String objId, int downloadFlag, String filePath) {
		int updateCount = mChatDBHelper.updateDownloadStatus(downloadFlag, filePath, objId);
		return updateCount>0;
	}
	/**
	 * Looks in the memory cache by object id, then decodes the local path, then downloads. A found
	 * bitmap is rounded with radius 25 and returned synchronously; ids not in the cache do
	 * nothing.
	 */
	public void getChatContentImage(int id,LoadImageListener loadImagelistener) {
		ChatMsgEntity entity = getEnity(id);
		if(entity!=null){
			String path = entity.getPath();
			String objId = entity.getObjid();
			Bitmap bitmap = null;
			if(!TextUtils.isEmpty(objId)){
				bitmap = mBitMapMemoryCache.get(objId);	
			}
			if(bitmap==null){
				if(!TextUtils.isEmpty(path)){
					bitmap = loadLocalImage(objId, path);
				}
			}
			if (bitmap != null) {
				bitmap = PictureUtils.getRoundedCornerBitmap(bitmap,IMAGE_CORNER_SIZE);
				loadImagelistener.loadSucess(bitmap);
			}else{
				DownloadingObject downloadingImage = mDownloadingObjects.get(objId);
				if(downloadingImage==null){
					downloadingImage = new DownloadingObject(entity,new DownloadImageListenerWrapper(loadImagelistener));
					mDownloadingObjects.put(objId, downloadingImage);
					downloadingImage.startDownload();
				}else{
					downloadingImage.setDownloadListener(new DownloadImageListenerWrapper(loadImagelistener));
					long downloadedSize = downloadingImage.getDownloadedSize();
					loadImagelistener.updateDownLoadProgessValue(downloadedSize);
				}
			}
		}
	}
	/**
	 * 加载本地图片
	 * @param objId
	 * @param path
	 * @return
	 */
	private Bitmap loadLocalImage(String objId,String path){
		// Decodes a reduced bitmap, rotates it by the degree read from the file and rounds it. An
		// OutOfMemoryError is swallowed: whatever was assigned before it, possibly null, is
		// returned uncached.
		Bitmap bitmap = null;
		File file = new File(path);
		if(file.exists()){
			int degree = PictureUtils.readPictureDegree(path);
			try {
				bitmap = PictureUtils.rotaingImageView(degree,PictureUtils.getSmallBitmap(path, IMAGE_WIDTH, IMAGE_HEIGHT));
				bitmap = PictureUtils.getRoundedCornerBitmap(bitmap,IMAGE_CORNER_SIZE);
				mBitMapMemoryCache.put(objId, bitmap);
			} catch (OutOfMemoryError e) {
			}
		}
		return bitmap;
	}

	public List<String> getAllImage() {
		return mChatDBHelper.getAllImgPath(mUserId, mFriendId);
	}
	/**
	 * Callers treat a null map as no local row for that packed id.
	 */
	public Map<String, Object> getChatMsg(String packedId, String userId) {
		return mChatDBHelper.getChat(packedId, userId) ;
	}
	public long updateMsg(ChatMsgEntity entity) {
		return mChatDBHelper.updateChatMessage(entity) ;
	}
	
	/**
	 * Matches by packed id, which server rows carry before they have a local row id.
	 */
	public long updateMsgWhithPackedId(ChatMsgEntity entity){
		return mChatDBHelper.updateChatMessageWhithPackedId(entity);
	}
	public long updateChatMessageWhithPath(ChatMsgEntity entity){
		
		return mChatDBHelper.updateChatMessageWhithPath(entity) ;
	}
	public int saveChatMessage(ChatMsgEntity entity) {
		
		return mChatDBHelper.saveChatMessage(entity) ;
	}
	public int removeChatMessage(ChatMsgEntity entity) {
		return mChatDBHelper.removeChatMessage(entity);
	}
	/**
	 * Base send tracker: sends the entity's content on a worker thread and reports through a
	 * DataSourceHandler. Success stores the packed id, status 2 and download and upload flags 2,
	 * then broadcasts the "textissuccess" action with mContext. Failure stores status 1 and
	 * re-caches the entity.
	 */
	private class SendingTextMessage{
		private DataSourceHandler<String> mHandler = new DataSourceHandler<String>(new DataSourceCallBack<String>() {
			@Override
			public void onSuccess(String packetId) {
				mEntity.setPackedid(packetId);
				mEntity.setSendStatus((short) 2);
				mEntity.setIsDownload(2);
				mEntity.setIsUpload(2);
				mChatDBHelper.updateChatMessage(mEntity);
				// Removed before the listener runs, so a resend from inside the callback starts a
				// fresh tracker.
				removeSendingMessage(mEntity.getId());
				if(mSendMessageListener!=null){
					mSendMessageListener.sendMessageSucess(mEntity);
				}
				Intent intent = new Intent();
				intent.setAction("textissuccess");
				mContext.sendBroadcast(intent);
			}
			@Override
			public void onFail(Exception e) {
				mEntity.setSendStatus((short)1);
				updateMsg(mEntity);
				// Re-caching only takes effect if the chat is still the current one.
				addEntityCache(mEntity);
				removeSendingMessage(mEntity.getId());
				if(mSendMessageListener!=null){
					mSendMessageListener.sendMessageFail(mEntity);
				}
			}
		});
		/**
		 * Replaced by addEntityCache when an object with the same id is cached, so later status
		 * writes update what the cache shows.
		 */
		protected ChatMsgEntity mEntity;
		protected SendMessageListener mSendMessageListener;
		public SendingTextMessage(ChatMsgEntity entity,SendMessageListener listener){
			mEntity = entity;
			mSendMessageListener = listener;
		}
		public void setTextMessageListener(SendMessageListener listener){
			mSendMessageListener = listener;
		}
		/**
		 * hhType and friend id come from the entity, not the repository, so a send keeps its
		 * target after initParams switches chats.
		 */
		public void sendMessage(){
			new Thread(){
				public void run(){
					int hhType = mEntity.getHhType();
					String friendId = mEntity.getFriendid();
					String content = mEntity.getContent();
					try {
						String packedId = null;
						if(hhType == 0){
							String to = IMManager.getImUrl(friendId);
							packedId = IMManager.sendFriendMessage(to, content);
						}else if(hhType == 1){
							String to = IMManager.getImQunOrDiscussUrl(friendId);
							packedId = IMManager.sendQunOrDiscusMessage(to, content);
						}
						 if(TextUtils.isEmpty(packedId)){
							 //发送返回空packedId，按发送失败处理
							Exception e = new NullPointerException("李明添加，查找关键字：NullPointerException(\"李明添加，消息发送返回空packedId，认为是上传失败");
							mHandler.postFailRunnable(e);
						}else{
							mHandler.postSuccessRunnable(packedId);
						}
					} catch (Exception e) {
						mHandler.postFailRunnable(e);
					}
				}
			}.start();
		}
		
	}
}
