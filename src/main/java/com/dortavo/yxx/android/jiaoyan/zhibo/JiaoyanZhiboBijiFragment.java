/*
 * A fragment shows a pull-to-refresh list of notes for one jyhdId inside the playback activity. It
 * lets the user post a note stamped with the player's current position, and a long press offers to
 * share one note, share every listed note, or delete one. Loading is lazy: onCreateView inflates
 * the view and sets isPrepared, onVisible calls lazyLoad, and lazyLoad wires views, adapter and
 * listeners once both the view and visibility allow it. Every server call runs through
 * ProgressExecutor against ResnoteService, and a reply counts as success only when its "code"
 * reads "0". A successful save, share or delete reloads the list through initViewData(1),
 * refilling the mDataList instance that the adapter shares.
 */
package com.dortavo.yxx.android.jiaoyan.zhibo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.bottompopmenu.BottomMenuFragment;
import com.android.controls.bottompopmenu.MenuItem;
import com.android.controls.bottompopmenu.MenuItemOnClickListener;
import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.utils.DialogUtils;
import com.dortavo.zypt2.zzxx.service.ResnoteService;

import eb.android.ProgressExecutor;
import eb.android.view.pulltorefresh.library.PullToRefreshBase;
import eb.android.view.pulltorefresh.library.PullToRefreshListView;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class JiaoyanZhiboBijiFragment extends BaseFragment {
	/**
	 * Set once the layout is inflated, so lazyLoad never looks up views before they exist.
	 */
	private boolean isPrepared;
	/**
	 * Becomes true at the end of the first lazyLoad, so later visibility changes do not rebuild
	 * the adapter or add listeners again.
	 */
	private boolean mHasLoadedOnce;
	private String jyhdId;
	private View mFragmentView;
	private PullToRefreshListView mListView;
	private JiaoyanBijiAdapter mAdapter;
	/**
	 * The adapter holds this same list instance, so reloads must clear and refill it in place
	 * rather than assign a new list.
	 */
	private ArrayList<Map<String, Object>> mDataList;
	private Button mBtnSend;
	private EditText mEtNr;
	private CheckBox cbGk;
	/**
	 * Passed as the last argument of saveNote when a note is posted.
	 */
	private int mType;
	/**
	 * Left empty because onCreateView restores jyhdId and mType from the arguments Bundle when the
	 * fragment is built without them.
	 */
	public JiaoyanZhiboBijiFragment() {
	}

	/**
	 * jyhdId and type are kept in fields. newInstance also puts them into the arguments Bundle with position.
	 */
	public JiaoyanZhiboBijiFragment(String jyhdId,int type) {
		this.jyhdId = jyhdId;
		mType=type;
	}

	/**
	 * The Bundle copy lets onCreateView recover jyhdId and type when only the no-arg constructor
	 * ran; "position" is stored but not read in this file.
	 */
	@SuppressLint("ValidFragment")
	public static JiaoyanZhiboBijiFragment newInstance(int position,String jyhdId,int type) {
		JiaoyanZhiboBijiFragment f = new JiaoyanZhiboBijiFragment(jyhdId,type);
		Bundle b = new Bundle();
		b.putInt("position", position);
		b.putString("jyhdId", jyhdId);
		b.putInt("type", type);
		f.setArguments(b);
		return f;
	}
	
	@Override
    protected void onVisible() {
        if (!mHasLoadedOnce) {
            lazyLoad();
        }
        super.onVisible();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Bundle args = getArguments();
		// When arguments are present they override the values set by the constructor.
		if (args != null && args.containsKey("jyhdId")) {
			jyhdId = args.getString("jyhdId");
			mType = args.getInt("type");
		}
		// The inflated view is cached and reused by later onCreateView calls, so lazyLoad is
		// attempted here only on the first inflation.
		if(mFragmentView == null){
			mFragmentView = inflater.inflate(R.layout.jiaoyan_biji_fragment, container, false);
			isPrepared = true;
			lazyLoad();
		}
		// The cached view may still be attached to an earlier container, and Android refuses to
		// add a child that already has a parent.
		ViewGroup parent = (ViewGroup)mFragmentView.getParent();
        if (parent != null) {
            parent.removeView(mFragmentView);
        }
		return mFragmentView;
	}

	@Override
	protected void lazyLoad() {
		// Runs only when the view exists, the inherited isVisible flag is set and no load has
		// happened yet; whichever of onCreateView or onVisible comes second does the work.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        } 
		
		initView();
		List<Map<String, Object>> mDataLists = new ArrayList<Map<String, Object>>();
		mDataList = new ArrayList<Map<String, Object>>();
		mAdapter = new JiaoyanBijiAdapter(JiaoyanZhiboBijiFragment.this.getActivity(), mDataList);
		mListView.setAdapter(mAdapter);
		// Type 0 marks the first load, the only one that gives ProgressExecutor the activity as
		// its context.
		initViewData(0);
		initListener();
		mHasLoadedOnce =true;
	}

	private void initView() {
		mListView = (PullToRefreshListView) mFragmentView
				.findViewById(R.id.listview);
		mBtnSend = (Button) mFragmentView.findViewById(R.id.btn_share);
		mEtNr = (EditText) mFragmentView.findViewById(R.id.et_sendmessage);
		cbGk = (CheckBox) mFragmentView.findViewById(R.id.cb_jiaoyan_gk);
		// Starts checked, so a new note is saved with gkjb 2 unless the user unchecks the box.
		cbGk.setChecked(true);
	}

	private void initViewData(int type) {
		// Pull-to-refresh and the reloads after save, share or delete pass 1, which yields a null
		// context here.
		final Context context = type == 0 ? (Context)getActivity() : null;
		new ProgressExecutor<Map<String, Object>>(context,
				R.drawable.progress_bar_loading) {
			@Override
			public Map<String, Object> execute() throws Exception {
				return ClientFactory.createService(ResnoteService.class)
						.getNoteList("", jyhdId,2, -1);
			}

			@Override
			public void doException(Exception e) {
				DialogUtils.showShortToast(getActivity(), e.getMessage());
				// Ends the pull-to-refresh indicator on error as well as on a result.
				mListView.onRefreshComplete();
			}

			@Override
			public void doResult(Map<String, Object> resultMap) {
				// A missing code defaults to "-1" and is treated as failure; comparing
				// String.valueOf lets a numeric 0 or the text "0" both count as success.
				String resultCode = "-1";
				if (resultMap.get("code") != null) {
					resultCode = String.valueOf(resultMap.get("code"));
				}
				if ("0".equals(resultCode)) {
					// 成功
					if (resultMap.get("result") != null) {
						// 得到数据
						ArrayList<Map<String, Object>> dataList = (ArrayList<Map<String, Object>>) ((Map<String, Object>) resultMap
								.get("result")).get("list");
						// Copies into the shared list rather than replacing it, so the adapter
						// sees the new rows after notifyDataSetChanged.
						mDataList.clear();
						for (Map<String, Object> map : dataList) {
							mDataList.add(map);
						}
						mAdapter.notifyDataSetChanged();
					} else {
						// 没有数据
						DialogUtils.showShortToast(getActivity(), "没有找到笔记数据");
					}
				} else {
					// 返回失败
					String msg = "";
					if (resultMap.get("msg") != null) {
						msg = String.valueOf(resultMap.get("msg"));
					}
					DialogUtils.showShortToast(getActivity(), msg);
				}
				// Reached on every doResult branch, so the refresh indicator always stops.
				mListView.onRefreshComplete();
			}
		}.start();
	}

	private void initListener() {
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Records the refresh time, formatted with abbreviated date and time, as the
				// list's last-updated label.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				initViewData(1);
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					final View view, final int position, long id) {
				final Map<String, Object> bijiMap = (Map<String, Object>) parent
						.getItemAtPosition(position);
				BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
				List<MenuItem> menuItemList = new ArrayList<MenuItem>();
				MenuItem shareItem = new MenuItem();
				shareItem.setStyle(MenuItem.MenuItemStyle.COMMON);
				shareItem.setText("分享笔记");
				shareItem.setMenuItemOnClickListener(new MenuItemOnClickListener(
						bottomMenuFragment, shareItem) {

					@Override
					public void onClickMenuItem(View v,
							com.android.controls.bottompopmenu.MenuItem menuItem) {
						// A single-slot array; if the note has no id the slot stays null and is
						// still sent.
						String[] ls_noteid = new String[1];
						if (bijiMap.get("id") != null) {
							ls_noteid[0] = bijiMap.get("id").toString();
						}
						shareNotes(ls_noteid);
					}
				});

				MenuItem shareAllItem = new MenuItem();
				shareAllItem.setText("分享全部笔记");
				shareAllItem.setStyle(MenuItem.MenuItemStyle.COMMON);
				shareAllItem
						.setMenuItemOnClickListener(new MenuItemOnClickListener(
								bottomMenuFragment, shareAllItem) {

							@Override
							public void onClickMenuItem(
									View v,
									com.android.controls.bottompopmenu.MenuItem menuItem) {
								// Built from mDataList at click time, one slot per listed note;
								// notes without an id leave a null slot.
								String[] ls_noteid = new String[mDataList.size()];
								for (int i = 0; i < mDataList.size(); i++) {
									Map<String, Object> map = mDataList.get(i);
									if (map.get("id") != null) {
										ls_noteid[i] = map.get("id").toString();
									}
								}
								shareNotes(ls_noteid);
							}
						});

				MenuItem deleteItem = new MenuItem();
				deleteItem.setText("删除笔记");
				deleteItem.setStyle(MenuItem.MenuItemStyle.COMMON);
				deleteItem
						.setMenuItemOnClickListener(new MenuItemOnClickListener(
								bottomMenuFragment, deleteItem) {

							@Override
							public void onClickMenuItem(
									View v,
									com.android.controls.bottompopmenu.MenuItem menuItem) {
								String[] ls_noteid = new String[1];
								if (bijiMap.get("id") != null) {
									ls_noteid[0] = bijiMap.get("id").toString();
								}
								delNotes(ls_noteid);
							}
						});

				menuItemList.add(shareItem);
				menuItemList.add(shareAllItem);
				menuItemList.add(deleteItem);
				bottomMenuFragment.setMenuItems(menuItemList);
				bottomMenuFragment.show(
						JiaoyanZhiboBijiFragment.this.getActivity()
								.getFragmentManager(), "BottomMenuFragment");
				// Returning true consumes the long press so it is not also handled as a normal
				// click.
				return true;
			}
		});

		mBtnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取当前时间并转换成秒
				JiaoyanZhiboBofangqiActivity activity = (JiaoyanZhiboBofangqiActivity) getActivity();
				String controllerCurrentTime = activity
						.getControllerCurrentTime();
				// Stays 1 when the time string splits into neither two nor three parts; for
				// example "01:02:03" gives 3600+120+3 = 3723 and "05:30" gives 330. Non-numeric
				// parts throw NumberFormatException.
				int nowSeconds = 1;
				String[] times = controllerCurrentTime.split(":");
				if (times.length == 3) {
					// 小时：分：秒
					nowSeconds = Integer.parseInt(times[0]) * 60 * 60
							+ Integer.parseInt(times[1]) * 60
							+ Integer.parseInt(times[2]);
				} else if (times.length == 2) {
					// 分：秒
					nowSeconds = Integer.parseInt(times[0]) * 60
							+ Integer.parseInt(times[1]);
				}

				// The position is parsed before this check, so an empty note still needs a
				// parsable time string.
				if (mEtNr.getText() == null || mEtNr.getText().toString().isEmpty()) {
					DialogUtils.showShortToast(JiaoyanZhiboBijiFragment.this.getActivity(), "笔记内容不能为空");
				} else {
					// 发送笔记
					final int timeSeconds = nowSeconds;
					new ProgressExecutor<Map<String, Object>>(
							JiaoyanZhiboBijiFragment.this.getActivity(),
							R.drawable.progress_bar_loading) {
						@Override
						public Map<String, Object> execute() throws Exception {
							String userid=LoginUser.user.getUserid();
							String nr = mEtNr.getText().toString();
							// gkjb is 1 when unchecked and 2 when checked; the adapter shows the
							// public tag on the user's own notes only for gkjb 2.
							int gkjb = 1;
							if (cbGk.isChecked()) {
								gkjb=2;
							}
							return ClientFactory.createService(
									ResnoteService.class).saveNote(null, jyhdId,
									userid, "教研笔记标题", nr,
									0, timeSeconds, 2, gkjb,mType);
						}

						@Override
						public void doException(Exception e) {
							DialogUtils.showShortToast(
									JiaoyanZhiboBijiFragment.this.getActivity(),
									"保存笔记失败:" + e.getMessage());
						}

						@Override
						public void doResult(Map<String, Object> resultMap) {
							String resultCode = "-1";
							if (resultMap.get("code") != null) {
								resultCode = String.valueOf(resultMap
										.get("code"));
							}
							// On success the input is cleared and the list reloads through the
							// refresh path.
							if ("0".equals(resultCode)) {
								// 成功
								mEtNr.setText("");
								initViewData(1);
							} else {
								// Concatenating with "" shows the text "null" when the reply has
								// no msg.
								DialogUtils.showShortToast(
										JiaoyanZhiboBijiFragment.this.getActivity(),
										"" + resultMap.get("msg"));
							}
						}
					}.start();

				}
			}
		});
	}

	/* 删除笔记 */
	private void delNotes(final String[] ls_noteid) {
		// Deletes the given ids; success reloads the list and then confirms with a toast.
		new ProgressExecutor<Map<String, Object>>(this.getActivity(),
				R.drawable.progress_bar_loading) {

			@Override
			public Map<String, Object> execute() throws Exception {
				return ClientFactory.createService(ResnoteService.class)
						.deleteNotes(ls_noteid);
			}

			public void doException(Exception e) {
				DialogUtils.showShortToast(
						JiaoyanZhiboBijiFragment.this.getActivity(), "删除笔记失败："
								+ e.getMessage());
			}

			public void doResult(Map<String, Object> resultMap) {
				// Success needs a non-null code whose string form is "0"; a missing code and any
				// other value both show the same failure toast.
				if (resultMap.get("code") != null) {
					String resultCode = resultMap.get("code").toString();
					if ("0".equals(resultCode)) {
						// 成功
						initViewData(1);
						DialogUtils.showShortToast(
								JiaoyanZhiboBijiFragment.this.getActivity(), "成功删除笔记");
						return;
					} else {
						DialogUtils.showShortToast(
								JiaoyanZhiboBijiFragment.this.getActivity(), "删除笔记失败");
					}
				} else {
					DialogUtils.showShortToast(
							JiaoyanZhiboBijiFragment.this.getActivity(), "删除笔记失败");
				}
				return;
			}
		}.start();
	}

	/** 分享笔记 */
	private void shareNotes(final String[] ls_noteid) {
		// Mirrors delNotes, calling shareNotes instead; success reloads the list so server-side
		// changes appear.
		new ProgressExecutor<Map<String, Object>>(this.getActivity(),
				R.drawable.progress_bar_loading) {

			@Override
			public Map<String, Object> execute() throws Exception {
				return ClientFactory.createService(ResnoteService.class)
						.shareNotes(ls_noteid);
			}

			public void doException(Exception e) {
				DialogUtils.showShortToast(
						JiaoyanZhiboBijiFragment.this.getActivity(), "分享笔记失败："
								+ e.getMessage());
			}

			// Same code handling as in delNotes: only a code that reads "0" counts as success.
			public void doResult(Map<String, Object> resultMap) {
				if (resultMap.get("code") != null) {
					String resultCode = resultMap.get("code").toString();
					if ("0".equals(resultCode)) {
						// 成功
						initViewData(1);
						DialogUtils.showShortToast(
								JiaoyanZhiboBijiFragment.this.getActivity(), "成功分享笔记");
						return;
					} else {
						DialogUtils.showShortToast(
								JiaoyanZhiboBijiFragment.this.getActivity(), "分享笔记失败");
					}
				} else {
					DialogUtils.showShortToast(
							JiaoyanZhiboBijiFragment.this.getActivity(), "分享笔记失败");
				}
				return;
			}
		}.start();
	}


	/**
	 * Renders each note map as a row with the playback time, the note text and an owner or
	 * visibility tag.
	 */
	class JiaoyanBijiAdapter extends BaseAdapter {

		private Activity mContext;
		private List<Map<String, Object>> mAdapterDatas;

		public JiaoyanBijiAdapter(Activity context,
				List<Map<String, Object>> dataLists) {
			this.mContext = context;
			this.mAdapterDatas = dataLists;
			// A null list is swapped for an empty one, which is then no longer the fragment's
			// list.
			if (mAdapterDatas == null) {
				mAdapterDatas = new ArrayList<Map<String, Object>>();
			}
		}

		@Override
		public int getCount() {
			return mAdapterDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mAdapterDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View item = null;
			// Rows are inflated only when none is recycled; a recycled row keeps its ViewHolder in
			// its tag so views are not looked up again.
			if (convertView == null) {
				item = View.inflate(mContext, R.layout.jiaoyan_biji_fragment_item,
						null);
				holder = new ViewHolder();
				holder.tvTime = (TextView) item.findViewById(R.id.tv_time);
				holder.tvNr = (TextView) item.findViewById(R.id.tv_nr);
				holder.tvZt = (TextView) item.findViewById(R.id.tv_zt);
				item.setTag(holder);
			} else {
				item = convertView;
				holder = (ViewHolder) item.getTag();
			}

			Map<String, Object> map = mAdapterDatas.get(position);

			String timeStr = "时间进度";
			// Seconds become hh:mm:ss; for example 3723 gives hour 1, minute (3723-3600)/60 = 2
			// and second 3, shown as "01:02:03". Hours of 100 or more print three digits.
			if (map.get("seconds") != null) {
				// Concatenating with "" lets parseInt accept either a number or a string, but a
				// value such as "12.0" throws NumberFormatException.
				int time = Integer.parseInt(map.get("seconds") + "");
				int timeHour = time / 3600;
				int timeMinute = (time - timeHour * 60 * 60) / 60;
				int timeSecond = time - timeHour * 60 * 60 - timeMinute * 60;
				timeStr = ((timeHour < 10) ? ("0" + timeHour) : ("" + timeHour))
						+ ":"
						+ ((timeMinute < 10) ? ("0" + timeMinute)
								: ("" + timeMinute))
						+ ":"
						+ ((timeSecond < 10) ? ("0" + timeSecond)
								: ("" + timeSecond));
			}
			holder.tvTime.setText(timeStr);
			// A missing nr shows the text "null".
			holder.tvNr.setText(map.get("nr") + "");
			String ztStr = "";
			// The user's own notes show "[公开]" only for gkjb "2" and otherwise no tag; another
			// user's note shows that userid in brackets; a note without a userid gets the
			// unknown-user tag.
			if (map.get("userid") != null) {
				if (LoginUser.user.getUserid().equals((map.get("userid") + ""))) {
					if (map.get("gkjb") != null) {
						if ("2".equals(map.get("gkjb") + "")) {
							ztStr += "[公开]";
						} else {
							ztStr += "";
						}
					} else {
						ztStr += "";
					}
				} else {
					ztStr += "[" + map.get("userid").toString() + "]";
				}

			} else {
				ztStr += "[未知用户笔记]";
			}

			holder.tvZt.setText(ztStr);

			return item;
		}

		/**
		 * Caches the three row TextViews so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			private TextView tvZt;
			private TextView tvTime;
			private TextView tvNr;
		}

	}

}
