/*
 * Runs the wrong-question book screen for one subject: a header with totals and a progress ring,
 * above one list that can show four groupings (exams, knowledge points, error causes, levels).
 * Loading goes through the presenter, keyed by the current subject code kmh, and results come back
 * through the view methods implemented here. The knowledge-point grouping is a three-level tree
 * whose visible rows are rebuilt from the keys in showParentIds. Camera or gallery pictures are
 * downscaled, saved as JPEG and handed to the crop screen. Returning from the crop or detail
 * screens clears every cached tab and reloads the current one and the totals.
 */
package com.dortavo.yxx.android.ctb.newv2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.permission.PermissionsUtil;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.ctb.CuotibenImageCut;
import com.dortavo.yxx.android.ctb.daochuv2.CtbDaoChuActivity;
import com.dortavo.yxx.android.ctb.xqv2.CuotibenXqNewFragmentActivity;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.colorprogressbar.RoundProgressBar;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;

import eb.android.AppParam;
import eb.android.DialogUtils;
import eb.android.utils.PictureUtils;
import eb.client.LoginUser;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class CtbTabNewActivity extends Activity implements CtbTabNewActivityContract.ActivityView {
	// --------------------变量区--------------------
	private String kmh;
	/**
	 * Selected tab as index + 1 (1 exams, 2 knowledge points, 3 error causes, 4 levels). Only
	 * changeListType sets it, so it stays null until a tab is chosen. Item clicks and
	 * onActivityResult switch on it, and it is passed on as the "type" extra.
	 */
	private Integer type;
	/**
	 * List position of the last clicked row. The handler scrolls back to it after showHideZSD
	 * replaces the adapter.
	 */
	private int listAdapterItem;
	// --------------------控件区--------------------
	// 顶部科目区
	private TextView title;
	private Button btnKm;
	// 主list区
	private ListView list;
	// 主list区-head区
	private View head;
	private RoundProgressBar bar;
	private TextView tvWeizhangwuo, tvYizhangwuo, tvKaoshicuoti, tvYipaicuoti, tvLiangxicuoti, tvZhengli;
	private LinearLayout llLianxicuoti;
	private Button tvListTypeKaoShi, tvListTypeZhishidian, tvListTypeCuoyin, tvListTypeJiebie, btnDaoChu;

	// --------------------适配器区--------------------
	private CtbTabNewAcivityZSDAdapter adapter;

	// --------------------数据集合区--------------------
	private List<CtbTabBean> ksList = new ArrayList<>();
	/**
	 * Per-tab caches. An empty list means "not loaded", so the tab buttons fetch data instead of
	 * switching. zsdList is the whole knowledge-point tree in display order. zsdShowList is the
	 * visible subset that showHideZSD rebuilds from it.
	 */
	private List<CtbTabBean> zsdList = new ArrayList<>();
	private List<CtbTabBean> zsdShowList = new ArrayList<>();
	private List<CtbTabBean> cyList = new ArrayList<>();
	private List<CtbTabBean> jbList = new ArrayList<>();
	/**
	 * Expansion keys. A level-1 row's key is its id, a level-2 row's key is "parentId:id", and a
	 * level-3 parentId is added when its level-1 ancestor opens. Duplicates are possible, because
	 * the child ids are added once per map entry.
	 */
	private List<String> showParentIds = new ArrayList<>();
	/**
	 * Maps each level-1 id to the comma-joined parentIds of the level-3 rows listed after it.
	 * setZsdList fills it.
	 */
	private Map<String, String> parentIdMap = new HashMap<>();

	// --------------------标识区--------------------
	private boolean isFromActivityResult = false;
	// --------------------处理区--------------------
	private CtbTabNewActivityContract.Presenter presenter;
	/**
	 * setSelection is posted as a message, so it runs after the current setAdapter call returns.
	 * Replacing the adapter would otherwise leave the list scrolled back to the top.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			list.setSelection(listAdapterItem);
			super.handleMessage(msg);
		}
	};

	/**
	 * Views are found before listeners are attached. The presenter is set before getKm and before
	 * any handler can fire, because every handler calls through it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuotiben_new_main);
		initView();
		initViewListener();
		setPresenter(new CtbTabNewActivityPresenter(this, this));
		presenter.getKm();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_top_title);
		btnKm = (Button) findViewById(R.id.btn_top_ok);
		list = (ListView) findViewById(R.id.lv_ctb_list);
		head = View.inflate(this, R.layout.cuotiben_new_main_head, null);
		// The header is added before setAdapter, and it takes list position 0. Every data index is
		// therefore position - 1.
		list.addHeaderView(head);
		list.setAdapter(new CtbTabNewAcivityOtherAdapter(ksList, this));

		bar = (RoundProgressBar) head.findViewById(R.id.rpb_ctb_new);
		tvWeizhangwuo = (TextView) head.findViewById(R.id.tv_ctb_weizhangwuo);
		tvYizhangwuo = (TextView) head.findViewById(R.id.tv_ctb_yizhangwuo);
		tvKaoshicuoti = (TextView) head.findViewById(R.id.tv_ctb_kaoshicuoti);
		tvYipaicuoti = (TextView) head.findViewById(R.id.tv_ctb_yipaicuoti);
		tvLiangxicuoti = (TextView) head.findViewById(R.id.tv_ctb_lianxicuoti);
		tvZhengli = (TextView) head.findViewById(R.id.tv_ctb_zhengli);

		tvListTypeKaoShi = (Button) head.findViewById(R.id.tv_listtype_kaoshi);
		tvListTypeZhishidian = (Button) head.findViewById(R.id.tv_listtype_zhishidian);
		tvListTypeCuoyin = (Button) head.findViewById(R.id.tv_listtype_cuoyin);
		tvListTypeJiebie = (Button) head.findViewById(R.id.tv_listtype_jibie);
		btnDaoChu = (Button) head.findViewById(R.id.btn_ctb_daochu);
		llLianxicuoti = (LinearLayout) head.findViewById(R.id.ll_lianxicuoti);

		// The practice-errors block shows only when the configured spec app URL equals this exact
		// string. For any other URL it stays invisible.
		if ("http://res.example:8001/res_m".equals(AppParam.getInstance().getSpecAppUrl())) {
			setLianXiVisible(View.VISIBLE);
		} else {
			setLianXiVisible(View.INVISIBLE);
		}

		title.setText("错题本");

	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void setKsList(List<CtbTabBean> ksList) {
		this.ksList = ksList;
	}

	@Override
	public void setZsdList(List<CtbTabBean> zsdList) {
		this.zsdList = zsdList;
		parentIdMap.clear();

		// Walks the tree in order and remembers the latest level-1 id. Each level-3 parentId is
		// appended under that id. For example, A(jb 1), x(jb 3, parent p1), y(jb 3, parent p2)
		// gives A -> "p1,p2". Level-3 rows that come before any level-1 row are stored under the
		// key "".
		String firstLevelId = "";
		for (CtbTabBean item : zsdList) {
			if (item.getZsdJb() == 1) {
				firstLevelId = item.getId();
			}
			if (item.getZsdJb() == 3) {
				if (parentIdMap.containsKey(firstLevelId)) {
					parentIdMap.put(firstLevelId, parentIdMap.get(firstLevelId) + "," + item.getParentId());
				} else {
					parentIdMap.put(firstLevelId, item.getParentId());
				}
			}
		}

		// The empty key at level 0 touches no children. This call toggles "" in showParentIds and
		// rebuilds zsdShowList from the new tree.
		showHideZSD("", 0, 0);
	}

	@Override
	public void setCyList(List<CtbTabBean> cyList) {
		this.cyList = cyList;
	}

	@Override
	public void setJbList(List<CtbTabBean> jbList) {
		this.jbList = jbList;
	}

	private void initViewListener() {
		findViewById(R.id.ib_top_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvListTypeKaoShi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a cached list, the tab switches at once. Otherwise it only asks the
				// presenter to load that grouping for kmh, and does not switch here.
				if (ksList != null && ksList.size() > 0) {
					changeListType(0);
				} else {
					getKsList();
				}
			}
		});
		tvListTypeZhishidian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (zsdList != null && zsdList.size() > 0) {
					changeListType(1);
				} else {
					getZsdList();
				}
			}
		});
		tvListTypeCuoyin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cyList != null && cyList.size() > 0) {
					changeListType(2);
				} else {
					getCyList();
				}
			}
		});
		tvListTypeJiebie.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (jbList != null && jbList.size() > 0) {
					changeListType(3);
				} else {
					getJbList();
				}
			}
		});

		btnKm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				presenter.selectKm(v);
			}
		});

		// 导出
		btnDaoChu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CtbTabNewActivity.this, CtbDaoChuActivity.class));
			}
		});

		findViewById(R.id.iv_camera).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chooser opens only when PermissionChecker reports no missing permission from
				// PERMISSIONS.
				boolean isLack = PermissionsUtil.PermissionChecker(CtbTabNewActivity.this, PERMISSIONS);
				if (!isLack) {
					String[] mItems = { "拍照", "图库选择", "取消" };
					AlertDialog.Builder choose = new AlertDialog.Builder(CtbTabNewActivity.this);
					choose.setItems(mItems, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							switch (id) {
							case 0:// 拍照
								Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
								try {
									// The camera writes its picture to fn, a new path in the user
									// directory. onActivityResult reads it back through
									// setFromCamera.
									fn = PictureUtils.getImagePath(LoginUser.getUserDir());
									AppMethod.getCameraPath(CtbTabNewActivity.this, fn);
									intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fn)));
									intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.3);
									startActivityForResult(intent, 0);
								} catch (Exception e) {
									DialogUtils.showMessageDialog(CtbTabNewActivity.this, e);
								}
								break;
							case 1:// 图库
								Intent picintent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(picintent, 1);
								break;
							case 2:
								choose.create().dismiss();
								break;
							default:
								break;
							}
						}
					});
					choose.create().show();
				}
			}
		});

		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap on the header row gives a position below the header count and is ignored.
				if (position < list.getHeaderViewsCount()) {
					return;
				}
				Map<String, Object> map = new HashMap<String, Object>();
				listAdapterItem = position;

				// type is the tab index + 1, so case 1 is the exam list, case 2 the visible
				// knowledge-point rows, and so on.
				switch (type) {
				case 1:
					if (ksList == null || ksList.size() == 0) {
						return;
					}
					CtbTabBean bean = ksList.get(position - 1);
					String testh = bean.getId();
					String mc = bean.getName();
					// Ids and counts are parsed with Integer.valueOf, so non-numeric strings throw
					// here. yzw is total minus errors: allNum "10" and errorNum "3" give yzw 7.
					map.put("testh", Integer.valueOf(bean.getId()));
					map.put("mc", mc);
					map.put("num", Integer.valueOf(bean.getAllNum()));
					map.put("yzw", Integer.valueOf(bean.getAllNum()) - Integer.valueOf(bean.getErrorNum()));
					presenter.getTestCtj(testh, mc, map);

					break;
				case 2:
					if (zsdShowList == null || zsdShowList.size() == 0) {
						return;
					}
					CtbTabBean bean2 = zsdShowList.get(position - 1);
					// Only level-1 or level-2 rows with children respond, by toggling their
					// expansion. Level-1 rows use their id as the key, and level-2 rows use
					// "parentId:id". Other knowledge-point rows do nothing in this handler.
					if (bean2.getZsdJb() == 1 && bean2.isHasChiled()) {
						showHideZSD(bean2.getId(), position, bean2.getZsdJb());
					} else if (bean2.getZsdJb() == 2 && bean2.isHasChiled()) {
						showHideZSD(bean2.getParentId() + ":" + bean2.getId(), position, bean2.getZsdJb());
					}
					break;
				case 3:
					if (cyList == null || cyList.size() == 0) {
						return;
					}
					CtbTabBean bean3 = cyList.get(position - 1);
					String cwlx_id = bean3.getId();
					String title2 = bean3.getName();
					presenter.getCwlxCtj(title2, cwlx_id);

					break;
				case 4:
					CtbTabBean bean4 = jbList.get(position - 1);
					// The level id must parse as a short.
					short cwjb = Short.valueOf(bean4.getId());
					String title4 = bean4.getName();
					presenter.getCwjbCtj(title4, cwjb);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Forwards the knowledge-point name, code and map unchanged to presenter.getZsdCtj.
	 */
	public void goZsdCtj(String mc, String zsdh, Map<String, Object> map) {
		presenter.getZsdCtj(mc, zsdh, map);
	}

	@Override
	public void getKsList() {
		// The flag is consumed once. The first getKsList call after onActivityResult has set it
		// skips the fetch and clears the flag.
		if (isFromActivityResult) {
			isFromActivityResult = false;
		} else {
			presenter.getKsShujv(kmh);
		}
	}

	@Override
	public void getZsdList() {
		presenter.getZsdShujv(kmh);
	}

	@Override
	public void getCyList() {
		presenter.getCyShujv(kmh);
	}

	@Override
	public void getJbList() {
		presenter.getJbShujv(kmh);
	}

	/**
	 * Path of the picture being taken. It is set before the camera starts and read when the result
	 * arrives.
	 */
	private String fn;
	/**
	 * Permissions checked before the camera/gallery chooser is shown.
	 */
	static final String[] PERMISSIONS = new String[] { Manifest.permission.CAMERA };

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// 111 is the request code of the image-cut and detail screens. Returning from any of
			// them drops every cached tab and reloads the current one. 0 is the camera request and
			// 1 the gallery request.
			if (requestCode != 111 && resultCode != 111) {
				// A cancelled camera returns without touching fn. The gallery branch also needs
				// RESULT_OK.
				if (requestCode == 0) {
					if (resultCode != RESULT_OK)
						return;
					setFromCamera(fn);
				}
				if (requestCode == 1) {
					if (resultCode == RESULT_OK) {
						setFromGallery(data);
					}

				}
			} else {
				// All caches are emptied, so each other tab refetches on its next click.
				// showParentIds keeps its keys, so expanded knowledge points stay open after the
				// reload.
				ksList = new ArrayList<>();
				zsdList = new ArrayList<>();
				zsdShowList = new ArrayList<>();
				cyList = new ArrayList<>();
				jbList = new ArrayList<>();

				switch (type) {
				case 1:
					getKsList();
					break;
				case 2:
					getZsdList();
					break;
				case 3:
					getCyList();
					break;
				case 4:
					getJbList();
					break;
				default:
					break;
				}
				// 有数据变化，要重新设置错题的统计
				isFromActivityResult = true;
				presenter.getCtjShujv(kmh);
			}
		} catch (Exception e) {
			// Failures while reading, decoding or saving the picture, and any other exception in
			// this method, end in this toast.
			DialogUtils.showShortToast(this, "获取相机相册图片出现异常，请重新尝试！");
		}

	}

	@Override
	public void setBar(int zs, int xianshishuliang) {

		// Dimensions are converted to pixels and cast down to int before being passed to the ring.
		int textsize = (int) getResources().getDimension(R.dimen.s16);
		int roundWidth = (int) getResources().getDimension(R.dimen.d5);
		bar.setCricleColor(getResources().getColor(R.color.fuse_orange));
		bar.setCricleProgressColor(getResources().getColor(R.color.zhuse));
		bar.setTextColor(getResources().getColor(R.color.gray_9));
		bar.setTextIsDisplayable(true);
		bar.setRoundWidth(roundWidth);
		bar.setTextSize(textsize);

		// Html.fromHtml(...).toString() keeps only the text. For zs = 25 the ring's text type
		// becomes "25道".
		String html = "<html><head><title></title></head><body><font color=\"#35a3dd\">" + zs + "道</body></html>";
		bar.setTextType(Html.fromHtml(html).toString());
		bar.setText("错题总数");

		// The ring is full when xianshishuliang equals zs. zs is the maximum and xianshishuliang
		// the filled part.
		bar.setMax(zs);
		bar.setProgress(xianshishuliang);
	}

	@Override
	public void setKm(String kmName, String kmh) {
		btnKm.setText(kmName);
		this.kmh = kmh;
		// 初始化
		ksList = new ArrayList<>();
		// Changing the subject drops every cached tab and every expansion key, so nothing from the
		// old subject is reused. Totals are then reloaded for the new kmh.
		zsdList = new ArrayList<>();
		zsdShowList = new ArrayList<>();
		cyList = new ArrayList<>();
		jbList = new ArrayList<>();
		showParentIds = new ArrayList<>();

		presenter.getCtjShujv(kmh);
	}

	@Override
	public void setLianXiVisible(int visible) {
		llLianxicuoti.setVisibility(visible);
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public void changeListType(int type) {
		// Stored one above the index, matching the cases in the item-click and onActivityResult
		// switches.
		this.type = type + 1;
		tvListTypeKaoShi.setBackgroundResource(R.drawable.ctb_new_main_list_title_normal_bg);
		tvListTypeZhishidian.setBackgroundResource(R.drawable.ctb_new_main_list_title_normal_bg);
		tvListTypeCuoyin.setBackgroundResource(R.drawable.ctb_new_main_list_title_normal_bg);
		tvListTypeJiebie.setBackgroundResource(R.drawable.ctb_new_main_list_title_normal_bg);

		// All four buttons are first reset to the normal look. Only the selected one is then
		// highlighted below.
		tvListTypeKaoShi.setTextColor(Color.parseColor("#666666"));
		tvListTypeZhishidian.setTextColor(Color.parseColor("#666666"));
		tvListTypeCuoyin.setTextColor(Color.parseColor("#666666"));
		tvListTypeJiebie.setTextColor(Color.parseColor("#666666"));

		switch (type) {
		case 0:
			tvListTypeKaoShi.setBackgroundResource(R.drawable.ctb_new_main_list_title_select_bg);
			list.setAdapter(new CtbTabNewAcivityOtherAdapter(ksList, this));
			// An empty tab gets an adapter holding only a message. It replaces the data adapter
			// that was just set.
			if (ksList == null || ksList.size() == 0) {
				list.setAdapter(new CtbTabNewAcivityNullAdapter(this, "该分类暂时没有错题，看看其他的吧"));
			}
			tvListTypeKaoShi.setTextColor(Color.parseColor("#35a3dd"));
			break;
		case 1:
			tvListTypeZhishidian.setBackgroundResource(R.drawable.ctb_new_main_list_title_select_bg);
			list.setAdapter(new CtbTabNewAcivityZSDAdapter(zsdShowList, this));
			if (zsdShowList == null || zsdShowList.size() == 0) {
				list.setAdapter(new CtbTabNewAcivityNullAdapter(this, "该分类暂时没有错题，看看其他的吧"));
			}
			tvListTypeZhishidian.setTextColor(Color.parseColor("#35a3dd"));

			break;
		case 2:
			tvListTypeCuoyin.setBackgroundResource(R.drawable.ctb_new_main_list_title_select_bg);
			list.setAdapter(new CtbTabNewAcivityOtherAdapter(cyList, this));
			if (cyList == null || cyList.size() == 0) {
				list.setAdapter(new CtbTabNewAcivityNullAdapter(this, "该分类暂时没有错题，看看其他的吧"));
			}
			tvListTypeCuoyin.setTextColor(Color.parseColor("#35a3dd"));

			break;
		case 3:
			tvListTypeJiebie.setBackgroundResource(R.drawable.ctb_new_main_list_title_select_bg);
			list.setAdapter(new CtbTabNewAcivityOtherAdapter(jbList, this));
			tvListTypeJiebie.setTextColor(Color.parseColor("#35a3dd"));

			break;

		default:
			break;
		}

		// setBackgroundResource can replace a view's padding with the drawable's own, so padding
		// is applied after all backgrounds are set.
		int bottom = (int) getResources().getDimension(R.dimen.d20);
		tvListTypeKaoShi.setPadding(10, 10, 10, bottom);
		tvListTypeZhishidian.setPadding(10, 10, 10, bottom);
		tvListTypeCuoyin.setPadding(10, 10, 10, bottom);
		tvListTypeJiebie.setPadding(10, 10, 10, bottom);
	}

	@Override
	public void setTms(String yizhangwuo, String weizhangwuo, String kaoshicuoti, String yipaicuoti, String lianxicuoti, String xingzencuoti,
			String zhenglicuoti) {
		tvYizhangwuo.setText(yizhangwuo);
		tvWeizhangwuo.setText(weizhangwuo);
		tvKaoshicuoti.setText(kaoshicuoti);
		tvYipaicuoti.setText(yipaicuoti);
		tvLiangxicuoti.setText(lianxicuoti);
		// Builds one line from two counts. For example, "5" and "2" read 本月新增错题5道/已整理2道.
		tvZhengli.setText("本月新增错题" + xingzencuoti + "道/已整理" + zhenglicuoti + "道");

	}

	/**
	 * 知识点list显示隐藏
	 */
	@Override
	public void showHideZSD(String parentId, int position, int level) {
		// A key already present collapses its row. Otherwise the row expands. The same click
		// therefore toggles.
		if (showParentIds.contains(parentId)) {
			// removeAll clears every copy of the key, so one collapse undoes repeated expands.
			showParentIds.removeAll(Collections.singleton(parentId));
			// 一级隐藏的话，保存要隐藏的二级的parentId
			if (level == 1) {
				String parents = parentIdMap.get(parentId);
				if (parents != null) {
					String[] parentIds = parents.split(",");
					if (parentIds != null && parentIds.length > 0) {
						for (String pId : parentIds) {
							// remove(Object) drops one occurrence per listed child. Because each
							// map entry was added once on expand, the counts stay balanced.
							showParentIds.remove(pId);
						}
					}
				}
			}
		} else {
			showParentIds.add(parentId);
			// 一级显示的话，保存要显示的二级的parentId
			if (level == 1) {
				String parents = parentIdMap.get(parentId);
				if (parents != null) {
					String[] parentIds = parents.split(",");
					if (parentIds != null && parentIds.length > 0) {
						for (String pId : parentIds) {
							showParentIds.add(pId);
						}
					}
				}
			}
		}

		// Rebuilds the visible rows in tree order. Level-1 rows are always listed, with the hide
		// flag cleared only when they are expanded. Level-2 rows are listed when their level-1
		// parent is expanded, and are marked open when their own "parentId:id" key is present.
		// Level-3 rows are listed when their parentId is in the set.
		zsdShowList.clear();
		for (CtbTabBean item : zsdList) {
			if (item.getZsdJb() == 1) {
				if (showParentIds.contains(item.getId())) {
					item.setHide(false);
				} else {
					item.setHide(true);
				}
				zsdShowList.add(item);
			} else if (item.getZsdJb() == 2) {
				if (showParentIds.contains(item.getParentId())) {
					if (showParentIds.contains(item.getParentId() + ":" + item.getId())) {
						item.setHide(false);
					} else {
						item.setHide(true);
					}
					zsdShowList.add(item);
				}
			} else if (item.getZsdJb() == 3) {
				if (showParentIds.contains(item.getParentId())) {
					zsdShowList.add(item);
				}
			}
		}

		// One adapter is kept for the tree and gets the new list. setAdapter is called again in
		// both branches, because another tab may have replaced it.
		if (adapter == null) {
			adapter = new CtbTabNewAcivityZSDAdapter(zsdShowList, this);
			list.setAdapter(adapter);
		} else {
			adapter.setList(zsdShowList);
			list.setAdapter(adapter);
		}

		// Queues the scroll back to listAdapterItem, which runs after this method returns.
		handler.sendEmptyMessage(1);
	}

	@Override
	public void setPresenter(CtbTabNewActivityContract.Presenter presenter) {
		this.presenter = presenter;
	}

	private void setFromCamera(String path) throws Exception {
		// When fn is null or empty, the path comes from AppMethod.getCameraPath with an empty
		// name. Passing type 0 makes save overwrite that same file.
		skipToShowImg(path == null || path.equals("") ? AppMethod.getCameraPath(getBaseContext(), "") : path, 0);
	}

	private void setFromGallery(Intent data) throws Exception {
		if (data == null) {
			return;
		}
		Uri uri = data.getData();

		String[] filePathColumn = { MediaStore.Images.Media.DATA };

		// Reads the file path of the picked image from the MediaStore DATA column of the first
		// row. The cursor is closed even if reading fails.
		Cursor cursor = getBaseContext().getContentResolver().query(uri, filePathColumn, null, null, null);
		String picturePath;
		try {
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

			picturePath = cursor.getString(columnIndex);
		} finally {
			cursor.close();
		}
		// Passing type 1 makes save write a copy into the user directory. The gallery file is not
		// rewritten.
		skipToShowImg(picturePath, 1);
	}

	private void skipToShowImg(String path, int type) throws Exception {
		// The crop screen receives the saved path. Its result arrives with request code 111 and
		// triggers the full reload in onActivityResult.
		path = save(path, 1500, 1500, type);
		Intent intent = new Intent(this, CuotibenImageCut.class);
		intent.putExtra("zpct", true);
		intent.putExtra("path", path);
		startActivityForResult(intent, 111);
	}

	public String save(String path, int width, int height, int type) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode only fills the bounds fields without allocating pixels; the second
		// decodes the bitmap scaled down to fit within width and height.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// The sample size is the larger ratio of size to bound, at least 1. For a 4000x3000 image
		// with bounds of 1500, both ratios are 2 and the image decodes at about 2000x1500. A
		// 1000x800 image gives ratios of 0, so the size is 1 and it keeps full size.
		opts.inSampleSize = Math.max(1, Math.max(opts.outWidth / width, opts.outHeight / height));
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		// 图库图片另存到用户目录
		if (type == 1) {
			// Gallery pictures get a fresh path in the user directory. Camera pictures keep their
			// path and are overwritten.
			try {
				path = PictureUtils.getImagePath(LoginUser.getUserDir());
			} catch (Exception e) {

				throw new IOException(e);
			}
		}
		Log.i("TAG", "PATH=" + path);
		File file = new File(path);
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
			// The picture is written as JPEG at quality 90. Stream errors are logged and rethrown,
			// and the stream is closed in finally.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
			bos.flush();
		} catch (FileNotFoundException e) {

			e.printStackTrace();
			throw e;
		} catch (IOException e) {

			e.printStackTrace();
			throw e;
		} finally {
			if (bos != null) {
				bos.close();
			}
		}
		// The bitmap is recycled once written. Only the path is returned.
		if (bitmap != null) {
			bitmap.recycle();
		}
		return path;
	}

	@Override
	public void getTestCtj(String testh, String mc, Map<String, Object> map) {
		// 跳转试卷错题集合
		@SuppressWarnings("unchecked")
		List<Ts_Ctj> ctjDatas = (List<Ts_Ctj>) map.get("ctjDatas");
		// The detail screen opens only when the map carries a non-empty ctjDatas list. Otherwise a
		// toast says the group has no wrong questions.
		if (ctjDatas != null && ctjDatas.size() > 0) {
			Intent intent = new Intent(this, CuotibenXqNewFragmentActivity.class);
			intent.putExtra("testh", testh);
			intent.putExtra("title", mc + "错题");
			intent.putExtra("map", (Serializable) map);
			intent.putExtra("type", type);
			intent.putExtra("kmh", kmh);
			// Request code 111 makes the return from the detail screen clear the caches and reload
			// the current tab and the totals.
			startActivityForResult(intent, 111);
		} else {
			DialogUtils.showShortToast(this, "该分类没有错题！");
		}
	}

	@Override
	public void getCwlxCtj(String mc, String cwlx_id, Map<String, Object> map) {
		// 跳转错误类型错题集合
		@SuppressWarnings("unchecked")
		List<Ts_Ctj> ctjDatas = (List<Ts_Ctj>) map.get("ctjDatas");
		// Same pattern as getTestCtj, sending the error-cause id in place of testh and kmh.
		if (ctjDatas != null && ctjDatas.size() > 0) {
			Intent intent = new Intent(this, CuotibenXqNewFragmentActivity.class);
			intent.putExtra("title", mc + "类型错题");
			intent.putExtra("cwlx_id", cwlx_id);
			intent.putExtra("type", type);
			intent.putExtra("map", (Serializable) map);
			startActivityForResult(intent, 111);
		} else {
			DialogUtils.showShortToast(this, "该分类没有错题！");
		}
	}

	@Override
	public void getZsdCtj(String mc, String zsdh, Map<String, Object> map) {
		// 跳转知识点错题集合
		@SuppressWarnings("unchecked")
		List<Ts_Ctj> ctjDatas = (List<Ts_Ctj>) map.get("ctjDatas");
		// Same pattern, sending the knowledge-point code zsdh.
		if (ctjDatas != null && ctjDatas.size() > 0) {
			Intent intent = new Intent(this, CuotibenXqNewFragmentActivity.class);
			intent.putExtra("title", mc + "错题");
			intent.putExtra("map", (Serializable) map);
			intent.putExtra("type", type);
			intent.putExtra("zsdh", zsdh);
			startActivityForResult(intent, 111);
		} else {
			DialogUtils.showShortToast(this, "该分类没有错题！");
		}
	}

	@Override
	public void getCwjbCtj(String mc, short cwjb, Map<String, Object> map) {
		// 跳转错误级别错题集合
		@SuppressWarnings("unchecked")
		List<Ts_Ctj> ctjDatas = (List<Ts_Ctj>) map.get("ctjDatas");
		// Same pattern, sending the level cwjb as a short extra.
		if (ctjDatas != null && ctjDatas.size() > 0) {
			Intent intent = new Intent(this, CuotibenXqNewFragmentActivity.class);
			intent.putExtra("title", mc + "级别错题");
			intent.putExtra("map", (Serializable) map);
			intent.putExtra("cwjb", cwjb);
			intent.putExtra("type", type);
			startActivityForResult(intent, 111);
		} else {
			DialogUtils.showShortToast(this, "该分类没有错题！");
		}
	}

	@Override
	public void showToast(String string) {
		DialogUtils.showShortToast(this, string);
	}

}
