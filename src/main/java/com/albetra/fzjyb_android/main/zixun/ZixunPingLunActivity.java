/*
 * Shows the comments on one news item and posts new ones. onCreate finds the views and then reads
 * the extras. With type "write" it first posts the comment passed in and then loads the list; with
 * any other type it only loads the list. getAllComment fetches the comments, and JxCommentToMap
 * parses the reply into listComments, the same list object that PingLunAdapter displays. Sending
 * from the input box opens the login screen when LoginUser.user is null; otherwise it calls
 * addComment, which reloads the list afterwards. Each server call runs in a ProgressExecutor:
 * execute makes the CommentService call and doResult updates the views.
 */
package com.albetra.fzjyb_android.main.zixun;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.albetra.fzjyb_android.R;
import com.albetra.fzjyb_android.main.FzLogin;
import com.dortavo.jeecms.service.CommentService;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.hudong.hh.chat.ChatUntils;
import com.dortavo.yxx.android.main.BaseTopActivity;
import com.dortavo.yxx.android.utils.MemoryCache;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.pub.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONException;

/**
 * @category 资讯评论
 */
public class ZixunPingLunActivity extends BaseTopActivity {

	private Button btnBack;
	private ListView lvZixunPinglun;
	private EditText etXpl;
	/**
	 * Holds the text passed in the extras when the type is "write"; stays "" otherwise.
	 */
	private String commentContent = "";
	/**
	 * Read from LoginUser in initData and again on each send; getAllComment turns a null into ""
	 * before its request.
	 */
	private String userId;
	/**
	 * Set once from the extras; every fetch, post and reload uses it.
	 */
	private String contentId;
	/**
	 * The one list for this screen: JxCommentToMap clears and refills it, and each PingLunAdapter
	 * keeps this list itself rather than a copy, so a refill changes what the adapter shows.
	 */
	private List<CommentEntity> listComments;
	private Animation animation;
	private Button btnSendPl;
	/**
	 * Replaced by a new adapter on every successful fetch; upsComment notifies whichever adapter
	 * is current.
	 */
	private PingLunAdapter adapter;
	/**
	 * This cache, the view map and the set are passed together to ChatUntils.getIcon for every
	 * row, so all rows share them.
	 */
	public MemoryCache memoryCache = new MemoryCache();
	/**
	 * Weak keys let a discarded row ImageView drop out of the map; the synchronized wrapper
	 * serialises access to it.
	 */
	public Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private Set<String> set = new HashSet<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZnpcApplication.getInstance().addActivity(this);
		setContentView(R.layout.zixun_pinlun_main_activity);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		TextView mTvTitile = (TextView) findViewById(R.id.tv_top_title);
		mTvTitile.setText("资讯评论");
		btnBack = (Button) findViewById(R.id.ib_top_back);
		lvZixunPinglun = (ListView) findViewById(R.id.lv_zixun_pinglun);
		etXpl = (EditText) findViewById(R.id.et_pinglun_xpl);
		// Loaded once here and reused for every like animation.
		animation = AnimationUtils.loadAnimation(ZixunPingLunActivity.this, R.anim.nn);
		btnSendPl=(Button) findViewById(R.id.btn_send_pinlun);
		
	}

	private void initData() {
		listComments = new ArrayList<CommentEntity>();
		userId = LoginUser.getUserid();
		//获取操作类型和资讯ID
		Bundle bundle = getIntent().getExtras();
		String type = bundle.getString("type");
		contentId = bundle.getString("contentId");
		// The extras must carry "type"; any value other than "write" only loads the list.
		if (type.equals("write")) {
			// The comment arrives ready in the extras and is posted without going through the
			// input box.
			commentContent = bundle.getString("commentContent");
			addComment(commentContent);
		} else {
			getAllComment(contentId);
		}

	}

	private void initListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		etXpl.addTextChangedListener(new TextWatcher() {
			CharSequence str;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				str=s;
			}
            
			@Override
			public void afterTextChanged(Editable s) {
				// The send button is visible only while the box holds at least one character, so
				// an empty comment cannot be sent from it; clearing the box after a post hides the
				// button again.
				if(s.length()>0){
					btnSendPl.setVisibility(View.VISIBLE);
					Drawable d=getResources().getDrawable(R.drawable.send_btn);
					btnSendPl.setBackgroundDrawable(d);
					btnSendPl.setText("发送");
				}else{
					btnSendPl.setVisibility(View.GONE);
					Drawable d=getResources().getDrawable(R.drawable.type_select_btn_nor);
					btnSendPl.setBackgroundDrawable(d);
					btnSendPl.setText("");
				}
			}
        });
		
		btnSendPl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no logged-in user the login screen opens, and the typed text stays in the
				// box to be sent later.
				if (LoginUser.user == null) {
					Intent intent = new Intent();
					intent.setClass(ZixunPingLunActivity.this.getBaseContext(), FzLogin.class);
					startActivity(intent);
				}else{
					userId = LoginUser.getUserid(); // the user may have logged in since the screen opened
					addComment(etXpl.getText().toString());
				}
				
			}
		});
	}

	/**
	 * 获取评论列表并显示
	 * 
	 * @param contentId
	 *            资讯ID
	 */
	private void getAllComment(final String contentId) {
		ProgressExecutor<String> getPl = new ProgressExecutor<String>(this, R.drawable.progress_bar_loading) {
			@Override
			public String execute() throws Exception {
				CommentService service = ClientFactory.createService(CommentService.class);
				// Sends "" rather than null when no user is logged in.
				if (userId == null) {
					userId = "";
				}
				return service.getComment(contentId, userId);
			}

			@Override
			public void doResult(String result) {
				// Parse first: the adapter below is built over the refilled listComments.
				JxCommentToMap(result);
				// A new adapter is made on each load and the old one is dropped.
				adapter = new PingLunAdapter(ZixunPingLunActivity.this, listComments);
				lvZixunPinglun.setAdapter(adapter);
			}

			@Override
			public void doException(Exception ex) {
				super.doException(ex);
				Log.i("push", "" + ex.getLocalizedMessage());
			}
		};
		getPl.start();
	}

	/**
	 * 写评论
	 * 
	 * @param commentContent
	 *            评论内容
	 */
	private void addComment(final String commentContent) {
		ProgressExecutor<String> addPl = new ProgressExecutor<String>(ZixunPingLunActivity.this,
				R.drawable.progress_bar_loading) {
			@Override
			public String execute() throws Exception {
				CommentService service = ClientFactory.createService(CommentService.class);
				// userId is whatever the field holds at this point: refreshed on a send from the
				// box, or read in initData when the comment comes from the extras.
				String result = service.addComment(userId, contentId, commentContent);
				Log.i("push", "MSG:" + result);
				return result;
			}

			@Override
			public void doResult(String result) {
				// The toast and the clearing of the box follow a reply whose "success" is true; the
				// reload follows any returned result.
				try {
					// The reply is parsed only to read "success"; a missing key gives the string
					// "null", which parses as false, so no toast is shown.
					if (Boolean.parseBoolean(String.valueOf(CommentEntity.jsonToMap(result).get("success")))) {
						Toast.makeText(ZixunPingLunActivity.this.getBaseContext(), "评论成功", Toast.LENGTH_SHORT).show();
						// Emptying the box also fires afterTextChanged, which hides the send
						// button.
						etXpl.setText("");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Also runs when the reply could not be parsed, because it comes after the
				// try/catch.
				getAllComment(contentId);
			}

			@Override
			public void doException(Exception ex) {
				super.doException(ex);
				Log.i("push", "" + ex.getLocalizedMessage());
			}
		};
		addPl.start();
	}

	/**
	 * 点赞
	 * 
	 * @param commentId
	 *            评论ID
	 */
	private void upsComment(final String commentId, final TextView tvOnePl, final TextView tvDzAdd, final int dzNum,
			final CommentEntity entity) {
		// Unlike getAllComment and addComment, this executor is built with a null context.
		ProgressExecutor<String> upsPl = new ProgressExecutor<String>(null, R.drawable.progress_bar_loading) {
			@Override
			public String execute() throws Exception {
				CommentService service = ClientFactory.createService(CommentService.class);
				return service.upsComment(userId, commentId);
			}

			@Override
			public void doResult(String result) {
				try {
					boolean success = Boolean.parseBoolean(CommentEntity.jsonToMap(result).get("success").toString());
					// Only a reply whose "success" reads true triggers the feedback; a false reply
					// changes nothing on screen.
					if (success) {
						// 点赞成功
						tvOnePl.setVisibility(View.VISIBLE);
						// tvOnePl is shown and animated before the delayed task below updates the
						// count.
						tvOnePl.startAnimation(animation);
						// 点赞数值加1
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								tvOnePl.setVisibility(View.GONE);
								Drawable drawable = getResources().getDrawable(R.drawable.good_hover);
								// The bounds shrink the icon by 45 pixels in each dimension; an
								// icon with a minimum size of 90 by 90 is drawn at 45 by 45.
								drawable.setBounds(0, 0, drawable.getMinimumWidth() - 45,
										drawable.getMinimumHeight() - 45);
								tvDzAdd.setCompoundDrawables(drawable, null, null, null);
								// Shows dzNum plus one, so 7 becomes "8"; the entity passed in is
								// not changed here.
								tvDzAdd.setText((dzNum + 1) + "");
								adapter.notifyDataSetChanged();
							}
						}, 1000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		upsPl.start();
	}

	/**
	 * 解析评论的json数据(String)并填充评论列表
	 * 
	 * @param result
	 *            服务端返回的json
	 */
	private void JxCommentToMap(String result) {
		// The list is cleared first, so reloading after a post replaces the comments instead of
		// appending to them. An empty result, or one that is not JSON, leaves the list empty.
		listComments.clear();
		if (!Utils.isEmpty(result)) {
			Map<String, Object> map = null;

			try {
				map = CommentEntity.jsonToMap(result);
			} catch (JSONException e1) {
				e1.printStackTrace();
				return;
			}

			// A false "success" leaves the list empty.
			boolean success = Boolean.parseBoolean(map.get("success").toString());
			if (success) {
				String strResult = map.get("result").toString();
				// Drops the first and last characters of the result text, so "[{a},{b}]" becomes
				// "{a},{b}".
				strResult = strResult.substring(1, strResult.length() - 1);

				// Splitting on "}," separates the objects but also removes the closing brace of
				// each piece it cuts: "{a},{b}" gives "{a" and "{b}".
				String[] strComment = strResult.split("\\},");
				Map<String, Object> mapComment;
				// JSON to Map
				for (String str : strComment) {
					StringBuffer sb = new StringBuffer(str);
					// Puts back the brace that the split removed, so "{a" becomes "{a}".
					sb.append("}");
					try {
						mapComment = CommentEntity.jsonToMap(sb.toString());
						CommentEntity entity = new CommentEntity();

						// Each field missing from the object becomes "" rather than null, which
						// lets getView call string methods such as lastIndexOf on it.
						Object obj = mapComment.get("comment_id");
						String comment_id = "";
						if (obj == null) {
							comment_id = "";
						} else {
							comment_id = obj.toString();
						}

						obj = mapComment.get("content_id");
						String content_id = "";
						if (obj == null) {
							content_id = "";
						} else {
							content_id = obj.toString();
						}

						obj = mapComment.get("comment_user");
						String comment_user = "";
						if (obj == null) {
							comment_user = "";
						} else {
							comment_user = obj.toString();
						}

						obj = mapComment.get("ext_ip");
						String ext_ip = "";
						if (obj == null) {
							ext_ip = "";
						} else {
							ext_ip = obj.toString();
						}

						obj = mapComment.get("create_time");
						String create_time = "";
						if (obj == null) {
							create_time = "";
						} else {
							create_time = obj.toString();
						}

						obj = mapComment.get("reply_user");
						String reply_user = "";
						if (obj == null) {
							reply_user = "";
						} else {
							reply_user = obj.toString();
						}

						obj = mapComment.get("ext_text");
						String ext_text = "";
						if (obj == null) {
							ext_text = "";
						} else {
							ext_text = obj.toString();
						}

						obj = mapComment.get("downs");
						String downs = "";
						if (obj == null) {
							downs = "";
						} else {
							downs = obj.toString();
						}

						obj = mapComment.get("ups");
						String ups = "";
						if (obj == null) {
							ups = "";
						} else {
							ups = obj.toString();
						}
						
						entity.setComment_id(comment_id);
						entity.setContent_id(content_id);
						entity.setComment_user(comment_user);
						entity.setExt_ip(ext_ip);
						entity.setCreate_time(create_time);
						entity.setReply_user(reply_user);
						entity.setExt_text(ext_text);
						entity.setDowns(downs);
						// Inserting at index 0 reverses the server order, so the last object in
						// the reply is shown first.
						listComments.add(0, entity);
						
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 将评论对象转换为ContentValues
	 * 
	 * @param entity
	 *            评论对象
	 * @param isDz
	 *            状态
	 */
	private ContentValues insertComment(CommentEntity entity, String isDz) {
		// Maps each entity field to a key of the same name, and stores the given flag under
		// "isDz".
		ContentValues values = new ContentValues();

		values.put("content_id", entity.getContent_id());
		values.put("comment_id", entity.getComment_id());
		values.put("comment_user", entity.getComment_user());
		values.put("ext_ip", entity.getExt_ip());
		values.put("comment_user", entity.getComment_user());
		values.put("create_time", entity.getCreate_time());
		values.put("ext_text", entity.getExt_text());
		values.put("reply_user", entity.getReply_user());
		values.put("reply_time", entity.getReply_time());
		values.put("downs", entity.getDowns());
		values.put("isDz", isDz);

		return values;
	}

	/**
	 * 评论列表适配器
	 */
	class PingLunAdapter extends BaseAdapter {
		private Context context;
		private List<CommentEntity> listData;

		public PingLunAdapter(Context context, List<CommentEntity> listData) {
			this.context = context;
			// Keeps the caller's list itself, so changes to listComments appear on the next notify
			// or redraw.
			this.listData = listData;
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across reloads.
			return position;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold hold;

			// A new row is inflated and its views are looked up once; a recycled row reuses the
			// ViewHold stored in its tag.
			if (convertView == null) {
				hold = new ViewHold();
				convertView = LayoutInflater.from(context).inflate(R.layout.zixun_pinlun_listview_item, null);

				hold.ivTx = (ImageView) convertView.findViewById(R.id.iv_pinlun_tx);
				hold.tvMc = (TextView) convertView.findViewById(R.id.tv_pinlun_mc);
				hold.tvSj = (TextView) convertView.findViewById(R.id.tv_pinlun_sj);
				hold.tvNr = (TextView) convertView.findViewById(R.id.tv_pinlun_nr);
				hold.tvDz = (TextView) convertView.findViewById(R.id.tv_pinlun_dz);
				hold.tvDzJ1 = (TextView) convertView.findViewById(R.id.tv_dz_j1);
				convertView.setTag(hold);
			} else {
				hold = (ViewHold) convertView.getTag();
			}

			final CommentEntity entity = listData.get(position);

			// Looks up the avatar by the commenter's name and passes in the activity's cache, view
			// map and set, which all rows share.
			ChatUntils.getIcon(context, imageViews, memoryCache, entity.getComment_user(), hold.ivTx, set,
					0);
			
			hold.tvMc.setText(entity.getComment_user());
			String startTime = entity.getCreate_time();
			// Drops everything from the last "." of create_time. For example, "12:30:45.0" becomes
			// "12:30:45". A time without a "." (or an empty one) is shown as it is.
			int begin = startTime.lastIndexOf(".");
			if (begin >= 0) {
				startTime = startTime.substring(0, begin);
			}
			hold.tvSj.setText(startTime);
			hold.tvNr.setText(entity.getExt_text());

			return convertView;
		}

		/**
		 * Caches a row's views so that a recycled row skips the findViewById lookups.
		 */
		class ViewHold {
			ImageView ivTx;
			TextView tvMc, tvSj, tvNr, tvDz,tvDzJ1;
		}
	}

}
