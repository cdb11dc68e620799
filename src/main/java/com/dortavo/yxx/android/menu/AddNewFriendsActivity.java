/*
 * Searches for people by keyword and a chosen category, lists only those not yet in the local
 * friend cache, and lets the user send one of them a friend request. initView binds the views and
 * sets a default category, and initListener wires the handlers that read that shared state. The
 * radio group writes lx, which the search task passes with the trimmed keyword to
 * FriendsService.queryFriends. The three returned sub-lists are merged into FindFriend items shown
 * by FindFriendsAdapter. Each row can open FindFriendDataActivity or start a request through
 * IMCService.
 */
package com.dortavo.yxx.android.menu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.controls.view.swipebackactivity.SwipeBackActivity;
import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.service.IMCService;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.hudong.tz.v2.XiaoxiToZhiXun.FindFriend;
import com.dortavo.znfx.bzr.client.service.FriendsService;
import com.dortavo.znfx.xscx.shared.model.Friend_js;
import com.dortavo.znfx.xscx.shared.model.Friend_jz;
import com.dortavo.znfx.xscx.shared.model.Friend_xs;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen that turns a keyword and the selected radio button into a friend search, then shows the
 * results and handles friend requests.
 */
@SuppressLint("InflateParams")
public class AddNewFriendsActivity extends SwipeBackActivity {
	public FrameLayout flTitle;
	public View btnBack;
	public TextView tvTitle;
	public Button btnOk;
	private EditText etTextName;//姓名关键字
	private Button btnSearch;
	private ListView lvFindFriend;
	private RadioGroup rgLx;
	private RadioButton rbJs;
	private RadioButton rbXs;
	private RadioButton rbJz;
	private RadioButton rbOther;
	/**
	 * Holds 1, 2, 4 or 7 according to the checked radio button, and is sent as the second argument
	 * of queryFriends.
	 */
	private short lx;
	/**
	 * May stay null when the lookup in onCreate fails, which is why each use here checks it first.
	 */
	private InputMethodManager imm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with the application object before any layout is set.
		IMApplication.getInstance().addActivity(this);
		setContentView(R.layout.hudong_add_new_friend);
		// Any Exception or Error from the lookup is swallowed, so the screen still opens without
		// keyboard control.
		try {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}catch (Exception e) {
		}catch (Error e) {
		}
		initView();
		initListener();
	}
	
	
	private void initView() {
		btnBack = findViewById(R.id.ib_top_back);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTitle.setText("查找好友");
		btnOk = (Button) findViewById(R.id.btn_top_ok);
		btnOk.setVisibility(View.GONE);
		btnSearch = (Button) findViewById(R.id.btn_add_new_friend_search);
		etTextName = (EditText) findViewById(R.id.et_add_new_friend_name);
		lvFindFriend = (ListView) findViewById(R.id.lv_find_friends);
		rgLx = (RadioGroup) findViewById(R.id.rg_add_new_friend_lx);
		rbJs =  (RadioButton) findViewById(R.id.rb_add_new_friend_js);
		rbXs =  (RadioButton) findViewById(R.id.rb_add_new_friend_xs);
		rbXs.setChecked(true);
		// setChecked runs before initListener attaches the change listener, so the listener never
		// sees this first check and lx has to be set by hand to match rbXs.
		lx = 2;
		rbJz =  (RadioButton) findViewById(R.id.rb_add_new_friend_jz);
		rbOther =  (RadioButton) findViewById(R.id.rb_add_new_friend_all);
	}
	
	/**
	 * Must run after initView, because every listener here uses views that initView has already
	 * looked up.
	 */
	private void initListener() {
		rgLx.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==rbJs.getId()) {
					lx = 1;
				}else if (checkedId==rbXs.getId()) {
					lx=2;
				} else if (checkedId==rbJz.getId()) {
					lx = 4;	
				} else if (checkedId==rbOther.getId()) {
					lx=7;
				}
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard from the name field before finishing, so it does not stay on
				// screen over the previous activity.
				if(imm!=null) {
					imm.hideSoftInputFromWindow(etTextName.getWindowToken(), 0);
				}
				AddNewFriendsActivity.this.finish();
			}
		});
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new task is built on every click but only started below when the keyword is
				// not blank.
				ProgressExecutor<Integer> findFriends = new ProgressExecutor<Integer>(AddNewFriendsActivity.this,R.drawable.progress_bar_loading) {
					// Filled by execute and read by doResult when the result code is 0.
					private List<FindFriend> findFriends;
					@Override
					public Integer execute() throws Exception {
						String gjc = etTextName.getText().toString().trim();
						FriendsService service = ClientFactory.createService(FriendsService.class);
						List<Friend_js> dataJs = null;
						List<Friend_xs> dataXs = null;
						List<Friend_jz> dataJz = null;
						@SuppressWarnings("rawtypes")
						List[] data = service.queryFriends(gjc, lx);
						findFriends = new ArrayList<FindFriend>();
						// Set when at least one match is already in the friend cache, and it only
						// changes the result when nothing new is left to show.
						boolean hasCached = false;
						if(data!=null) {
							dataJs = data[0];
							//老师类型
							if (dataJs!=null) {
								for (Friend_js js : dataJs) {
									//本地不存在则显示给用户，否则提示已是好友
									if(IMFriendCache.cache.getFriend(js.getUserid())==null) {
										FindFriend friend = new FindFriend();
										friend.setXm(js.getXm());
										friend.setXx(js.getXxmc());
										// The type code 0, 1 or 2 records which sub-list the item
										// came from, and the type is set together with the
										// source-specific field copied just below it.
										friend.setType((short) 0);
										friend.setId(js.getUserid());
										friend.setJsBj(js.getLsBj());
										findFriends.add(friend);
									} else {
										// A cached match is skipped and only noted, so the other
										// matches are still shown.
										hasCached = true;
									}
								}
							}
							//学生类型
							dataXs = data[1];
							if (dataXs!=null) {
								for (Friend_xs xs : dataXs) {
									//本地不存在则显示给用户，否则提示已是好友
									if(IMFriendCache.cache.getFriend(xs.getUserid())==null) {
										FindFriend friend = new FindFriend();
										friend.setXm(xs.getXm());
										friend.setXx(xs.getXxmc());
										friend.setType((short) 1);
										friend.setId(xs.getUserid());
										friend.setXsBj(xs.getLsBj());
										findFriends.add(friend);
									} else {
										hasCached = true;
									}
								}
							}
							//家长类型
							dataJz = data[2];
							if (dataJz!=null) {
								for (Friend_jz jz : dataJz) {
									//本地不存在则显示给用户，否则提示已是好友
									if(IMFriendCache.cache.getFriend(jz.getUserid())==null) {
										FindFriend friend = new FindFriend();
										friend.setXm(jz.getXm());
										friend.setXx(jz.getXxmc());
										friend.setType((short) 2);
										friend.setId(jz.getUserid());
										friend.setJzXs(jz.getLsXs());
										findFriends.add(friend);
									} else {
										hasCached = true;
									}
								}
							}
							
						}
						// Reached with an empty list when data is null, every sub-list is null
						// or empty, or every match is already cached.
						if(findFriends==null || findFriends.isEmpty()) {
							// Worked example: three matches with two cached give a list of one and
							// return 0. Three matches with all three cached return 2, and no
							// matches at all return 1.
							return hasCached ? 2 : 1;
						}
						return 0;
					}

					@Override
					public void doResult(Integer t) {
						// Code 0 shows the new adapter and hides the keyboard. Codes 1 and 2 show
						// a toast and clear the list, so earlier results do not stay on screen.
						if(t==0) {
							FindFriendsAdapter adapter = new FindFriendsAdapter(findFriends);
							lvFindFriend.setAdapter(adapter);
							InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						} else if(t==1) {
							DialogUtils.showShortToast(AddNewFriendsActivity.this, "没有找到符合条件的人选");
							lvFindFriend.setAdapter(null);
						} else if (t==2) {
							DialogUtils.showShortToast(AddNewFriendsActivity.this, "此人已经是您的好友");
							lvFindFriend.setAdapter(null);
						}
					}
					
				};
				// The trimmed keyword is checked here, so a blank or all-space entry only shows a
				// long toast and never reaches the service.
				if(!etTextName.getText().toString().trim().equals("")) {
					findFriends.start();
				} else {
					DialogUtils.showLongToast(AddNewFriendsActivity.this, "提示：请输入关键字或者ID");
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Hides the keyboard before the normal back handling finishes the screen.
		if(imm!=null) {
			imm.hideSoftInputFromWindow(etTextName.getWindowToken(), 0);
		}
		super.onBackPressed();
	}
	
	/**
	 * Shows one row per FindFriend, holding the list it was given and not a copy of it.
	 */
	class FindFriendsAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<FindFriend> findFriends;
		public FindFriendsAdapter(List<FindFriend> findFriends) {
			// A null list becomes an empty one, so getCount returns 0 and does not throw.
			if(findFriends!=null) {
				this.findFriends = findFriends;
			} else {
				this.findFriends = new ArrayList<FindFriend>();
			}
			inflater = LayoutInflater.from(AddNewFriendsActivity.this);
		}
		@Override
		public int getCount() {
			return findFriends.size();
		}

		@Override
		public Object getItem(int position) {
			return findFriends.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable key, so the position itself serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when there is no view to reuse. The holder is kept in the
			// view's tag so a reused row skips the findViewById calls.
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.hudong_add_new_friend_item, null);
				holder.tvXm = (TextView) convertView.findViewById(R.id.tv_add_new_friend_item_xm);
				// The underline flag is added once at inflation and stays on the reused view.
				holder.tvXm.getPaint().setFlags(holder.tvXm.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
				holder.tvXx = (TextView) convertView.findViewById(R.id.tv_add_new_friend_item_xx);
				holder.btnJwhy = (Button) convertView.findViewById(R.id.btn_add_new_friend_item_jwhy);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final FindFriend findFriend = findFriends.get(position);
			holder.tvXm.setText(findFriend.getXm());
			// Both click listeners are set on every call, not only at inflation, because a reused
			// row may now show a different item.
			holder.tvXm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AddNewFriendsActivity.this,FindFriendDataActivity.class);
					Bundle bundle = new Bundle();
					// The whole item is passed as a serializable extra under the key "findFriend".
					bundle.putSerializable("findFriend", findFriend);
					intent.putExtras(bundle);
					AddNewFriendsActivity.this.startActivity(intent);
				}
			});
			holder.tvXx.setText(findFriend.getXx());
			holder.btnJwhy.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("InflateParams")
				@Override
				public void onClick(View v) {
					View view = LayoutInflater.from(AddNewFriendsActivity.this).inflate(R.layout.hudong_add_new_friend_dialog, null);
					final EditText etBz = (EditText) view.findViewById(R.id.ed_add_new_friend_dialog_qqxx);
					// The id is captured when the button is clicked, so the dialog and its task
					// keep acting on this row's person even if the row is reused later.
					final String newFriendId = findFriend.getId();
					new AlertDialog.Builder(AddNewFriendsActivity.this)
						.setTitle("发送请求").setView(view)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ProgressExecutor<Short> applyFriend = 
										new ProgressExecutor<Short>(AddNewFriendsActivity.this,R.drawable.progress_bar_loading) {
									@Override
									public Short execute() throws Exception {
										IMCService service = ClientFactory.createService(IMCService.class);
										String bz = etBz.getText().toString();
										//再判断好友本地是否存在
										if(IMFriendCache.cache.getFriend(newFriendId)!=null) {
											return 0;
										} 
										service.applyMakeFriend(newFriendId, bz);
										return 1;
									}

									@Override
									public void doResult(Short t) {
										// 1 means the request was sent, and the cache is then
										// refreshed. Any other value means the cache already held
										// the person and no request was made.
										if(t==1) {
											//好友申请成功后，重新刷新好友缓存
											IMFriendCache.cache.refresh();
											DialogUtils.showILog("TAG", "isFriend ="+IMFriendCache.cache.getFriend(newFriendId));
											DialogUtils.showShortToast(AddNewFriendsActivity.this, "已发送申请");
										} else {
											DialogUtils.showShortToast(AddNewFriendsActivity.this, "已经是好友，无需重复申请");
										}
									}
								};
								applyFriend.start();
							}
						})
						.setNegativeButton("取消", null).show();
				}
			});
			return convertView;
		}
		
		class ViewHolder {
			private TextView tvXm;
			private TextView tvXx;
			private Button btnJwhy;
		}
		
	}

}
