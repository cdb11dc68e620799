/*
 * Shows a table of score statistics per subject for one chosen test, with popup pickers for the
 * test and the subject. On create, upDate looks up the teacher's xxh and the first testSize tests,
 * then loads the first test's subjects and table rows. It stores testh, testmc, xxh, listTest and
 * kmList in fields that later calls reuse. Picking from a menu sets those fields and calls
 * queryNjzb, which refetches subjects and rows for testh and keeps only the chosen subject's rows
 * when kmVkscj is set. Service calls run in ProgressExecutor.execute, and widget updates run in
 * doResult.
 */
package com.dortavo.yxx.android.xy.xy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.popmenu.PopMenu;
import com.dortavo.xmfx.jxzljc.kszlfx.xk.client.service.MKsXkCxService;
import com.dortavo.xmfx.jxzljc.kszlfx.xk.shared.model.Vkscj;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znfx.njz.client.service.NjzcxService;
import com.dortavo.znfx.xscx.shared.model.DataBjKmZf;
import com.dortavo.znfx.xscx.shared.model.Vbjks;
import com.dortavo.znpc.userParam.shared.model.TTeachLbSet;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NjzFenxiNjzbActivity extends NjzFenxiActivity{

	private ListView mListView;
	/**
	 * Rows shown in the table. When no subject is selected, queryNjzb replaces it with the list
	 * the service returned, so later clear() calls empty that list.
	 */
	private List<DataBjKmZf> njzbList;
	/**
	 * The popup currently open, shared by all three buttons so each item listener can dismiss the
	 * popup it came from.
	 */
	private PopMenu menu;
	private Button btnKm, btnKs,btnAddTest;
	/**
	 * Selected subject; null means all subjects are shown. Choosing a test resets it to null.
	 */
	private Vkscj kmVkscj;
	private List<Vbjks> listTest;
	private List<Vkscj> kmList;
	private NjzbAdapter adapter;
	/**
	 * Id of the selected test, passed to both the subject query and the table query.
	 */
	private int testh;
	/**
	 * Set only in upDate's execute from LoginUser.getTeacher(), and reused by queryNjzb and the
	 * add-test request.
	 */
	private int xxh;
	private String testmc;
	/**
	 * Number of tests to request. Each add-test click adds 5, so the requests go 5, 10, 15, and so
	 * on.
	 */
	private int testSize = 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initViewData();
		initListener();
	}
	
	@Override
	protected int getLayoutResID(int layoutResId) {
		// The argument is ignored, so this layout is always used.
		layoutResId = R.layout.njz_fx_njzb_main;
		return layoutResId;
	}
	
	private void initView() {
		ImageButton btnBack = (ImageButton) findViewById(R.id.xsjz_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		btnKm = (Button) findViewById(R.id.xsjz_km);
		btnKs = (Button) findViewById(R.id.btnKs);
		btnAddTest = (Button) findViewById(R.id.bt_add);
		mListView = (ListView) findViewById(android.R.id.list);
	}
	
	private void initViewData() {
		listTest = new ArrayList<Vbjks>();
		kmList = new ArrayList<Vkscj>();
		njzbList = new ArrayList<DataBjKmZf>();
		
		// Starts the async first load. The table stays empty until its doResult runs.
		upDate();
	}
	
	private void initListener() {
		btnKm.setOnClickListener(new View.OnClickListener() {
			// Maps the picked menu row back to a subject by comparing names with kmList.
			private AdapterView.OnItemClickListener kmitemClickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View arg1, int position,
						long arg3) {
					Map<String, Object> map = (Map<String, Object>) parent
							.getItemAtPosition(position);
					String kmMc = (String) map.get("key");
					Vkscj vkscj = null;
					// Each name that does not match resets the selection to all subjects, and the
					// first match sets it and stops. For names [A, B] and a pick of B, index 0
					// clears the selection and index 1 selects B. If no name matches, the result
					// is all subjects. If kmList is empty the loop never runs, and the earlier
					// selection stays.
					for (int i = 0; i < kmList.size(); i++) {
						vkscj = kmList.get(i);
						if (vkscj.getMc().equals(kmMc)) {
							kmVkscj = vkscj;
							btnKm.setText(kmVkscj.getMc());
							break;
						} else {
							kmVkscj = null;
							btnKm.setText("全部");
						}
					}

					if (menu != null) {
						menu.window.dismiss();
					}
					// Refetches the rows for testh and applies the subject filter that was just
					// chosen.
					queryNjzb();
				}
			};

			@Override
			public void onClick(View v) {
				// The subject menu is half the screen width. It is rebuilt on every click, so it
				// always reflects the current kmList.
				int width = (int) (AppMethod
						.getWidthandHeight(NjzFenxiNjzbActivity.this)[0] * 0.5);
				menu = new PopMenu(v, NjzFenxiNjzbActivity.this,
						getKmToPopData(kmList), kmitemClickListener, width);
				menu.changPopState(v);
			}
		});
		
		btnKs.setOnClickListener(new View.OnClickListener() {
			
			AdapterView.OnItemClickListener ksClickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Map<String, Object> map = (Map<String, Object>) parent
							.getItemAtPosition(position);
					testmc = map.get("key") + "";
					// Menu rows are built in the same order as listTest, so the picked row selects
					// its own test even when names repeat.
					testh = listTest.get(position).getTesth();
					btnKs.setText(testmc + "");
					// A new test means new subjects, which queryNjzb reloads into kmList, so the
					// subject selection goes back to all.
					kmVkscj = null;
					btnKm.setText("全部");
					queryNjzb();

					if (menu != null) {
						menu.window.dismiss();
					}
				}
			};
			
			@Override
			public void onClick(View v) {
				// The test menu uses the full screen width.
				menu = new PopMenu(v, NjzFenxiNjzbActivity.this,
						getTestToPopData(listTest), ksClickListener,
						AppMethod.getWidthandHeight(NjzFenxiNjzbActivity.this)[0]);
				menu.changPopState(v);
			}
		});
		
		btnAddTest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				testSize = testSize + 5;
				ProgressExecutor<Void> executor=new ProgressExecutor<Void>(NjzFenxiNjzbActivity.this,R.drawable.progress_bar_loading) {

					@Override
					public Void execute() throws Exception {
						// Runs on the worker thread. It uses the same user, TTeachLbSet.LB_NJZ and
						// xxh as upDate, and asks for the enlarged testSize. The listTest
						// reference is replaced, so menu positions now index this new list.
						listTest = ClientFactory.createService(NjzcxService.class).getJsbjks(LoginUser.getUserid(),TTeachLbSet.LB_NJZ, null, xxh, testSize);
						return null;
					}

					@Override
					public void doResult(Void t) {
						// Same behaviour as the btnKs listener. It indexes listTest, which now
						// holds the enlarged list.
						AdapterView.OnItemClickListener ksClickListener = new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								Map<String, Object> map = (Map<String, Object>) parent
										.getItemAtPosition(position);
								testmc = map.get("key") + "";
								testh = listTest.get(position).getTesth();
								btnKs.setText(testmc + "");
								kmVkscj = null;
								btnKm.setText("全部");
								queryNjzb();

								if (menu != null) {
									menu.window.dismiss();
								}
							}
						};
						// The menu is anchored on the add button and opens straight away with the
						// refreshed tests.
						menu = new PopMenu(btnAddTest, getBaseContext(),
								getTestToPopData(listTest), ksClickListener,
								AppMethod.getWidthandHeight(NjzFenxiNjzbActivity.this)[0]);
						menu.changPopState(btnAddTest);
					}
				};
				executor.start();
			}
		});
	}
	
	private void upDate() {
		ProgressExecutor<List<DataBjKmZf>> initData = new ProgressExecutor<List<DataBjKmZf>>(NjzFenxiNjzbActivity.this, R.drawable.progress_bar_loading) {
			
			@Override
			public List<DataBjKmZf> execute() throws Exception {
				List<DataBjKmZf> list = null;
				// Stored in fields during execute, so queryNjzb and later menus reuse them.
				xxh = LoginUser.getTeacher().getXxh();
				String userid = LoginUser.getUserid();
				listTest = ClientFactory.createService(NjzcxService.class).getJsbjks(userid,TTeachLbSet.LB_NJZ, null, xxh, testSize);
				// Only when at least one test comes back are the first test, its subjects and its
				// rows loaded. Otherwise list stays null and doResult takes the empty branch.
				if(listTest!=null&&listTest.size()>0)
				{
					testh = listTest.get(0).getTesth();
					testmc = listTest.get(0).getTestmc().toString();
					kmList = ClientFactory.createService(MKsXkCxService.class).getUserVkscj(testh, true, true, null);
					list = ClientFactory.createService(NjzcxService.class).queryNjzb_M(xxh, testh, (short)-1);
				}
				else
				{
					testmc="";
				}
				return list;
			}

			@Override
			public void doResult(List<DataBjKmZf> t) {
				// A null or empty test name shows the "choose a test" prompt instead.
				if(testmc!=null&&!"".equals(testmc))
				{
					btnKs.setText(testmc);
				}
				else
				{
					btnKs.setText("请选择考试");
				}
				
				if(t!=null&&t.size()>0)
				{
					// Copies the rows into the existing njzbList object rather than keeping the
					// returned list, then builds a fresh adapter over it.
					njzbList.clear();
					for (DataBjKmZf dataBjKmZf : t) {
						njzbList.add(dataBjKmZf);
					}
					if(kmVkscj == null)
						btnKm.setText("全部");
					else
						btnKm.setText(kmVkscj.getMc());
					adapter = new NjzbAdapter(NjzFenxiNjzbActivity.this, njzbList);
			        mListView.setAdapter(adapter);
				}
				else
				{
					njzbList.clear();
					kmList.clear();
					btnKs.setText("请选择考试");
					btnKm.setText("全部");
					adapter = new NjzbAdapter(NjzFenxiNjzbActivity.this, null);
			        mListView.setAdapter(adapter);
					DialogUtils.showShortToast(NjzFenxiNjzbActivity.this, "没有找到该考试的年级总表信息！");
				}
			}
		};
		initData.start();
	}

	private void queryNjzb() {
		ProgressExecutor<List<DataBjKmZf>> executor = new ProgressExecutor<List<DataBjKmZf>>(
				NjzFenxiNjzbActivity.this, R.drawable.progress_bar_loading) {
		
			@Override
			public List<DataBjKmZf> execute() throws Exception {
				// Reloads the subjects for the current testh on every query, so the subject menu
				// matches the selected test.
				kmList = ClientFactory.createService(MKsXkCxService.class).getUserVkscj(testh, true, true, null);
				return ClientFactory.createService(NjzcxService.class).queryNjzb_M(xxh,testh, (short)-1);
			}

			@Override
			public void doResult(List<DataBjKmZf> t) {
				if(t!=null&&t.size()>0)
				{
					if(njzbList != null)
					{
						njzbList.clear();
					}
					
					// Keeps only rows whose getKmh equals the selected subject's. If the selected
					// subject has kmh 2, only rows with kmh 2 remain.
					if(kmVkscj != null)
					{
						for (DataBjKmZf dataBjKmZf : t) {
							if(kmVkscj.getKmh().equals(dataBjKmZf.getKmh()))
							{
								njzbList.add(dataBjKmZf);
							}
						}
					}
					else
					{
						njzbList = t;
					}
					
					// Reuses the adapter by swapping in the new list. An adapter is only created
					// if none has been set yet.
					if(adapter!=null)
					{
						adapter.notifyData(njzbList);
					}
					else
					{
						adapter = new NjzbAdapter(NjzFenxiNjzbActivity.this, njzbList);
				        mListView.setAdapter(adapter);
					}
				}
				else
				{
					// Empty or null result: the table is emptied through the same adapter paths,
					// and a toast is shown.
					if(adapter!=null)
					{
						njzbList.clear();
						adapter.notifyData(njzbList);
					}
					else
					{
						njzbList.clear();
						adapter = new NjzbAdapter(NjzFenxiNjzbActivity.this, njzbList);
				        mListView.setAdapter(adapter);
					}
					DialogUtils.showShortToast(NjzFenxiNjzbActivity.this, "没有找到该考试的年级总表信息！");
				}
			}
		};
		executor.start();
	}
	
	/**
	 * A null list is replaced by an empty one in both the constructor and notifyData, so getCount
	 * and getView never see null. Rows are not exposed through getItem, which always returns null.
	 */
	private class NjzbAdapter extends BaseAdapter {

		private List<DataBjKmZf> bjKmZfList;
		private LayoutInflater mInflater;

		public NjzbAdapter(Context context, List<DataBjKmZf> bjKmZfList) {
			if(bjKmZfList != null) this.bjKmZfList = bjKmZfList;
			else this.bjKmZfList = new ArrayList<DataBjKmZf>();
			mInflater = LayoutInflater.from(context);
		}
		
		public void notifyData(List<DataBjKmZf> bjKmZfList) {
			if(bjKmZfList != null) this.bjKmZfList = bjKmZfList;
			else this.bjKmZfList = new ArrayList<DataBjKmZf>();
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return bjKmZfList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// View holder pattern: a row layout is inflated and its views looked up only once, and
			// recycled rows read them back from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.njz_fenxi_njzb_item,
						null);
				holder = new ViewHolder();
				holder.km = (TextView) convertView
						.findViewById(R.id.tv_njz_fx_njzb_km);
				holder.skrs = (TextView) convertView
						.findViewById(R.id.tv_njz_fx_njzb_skrs);
				holder.dfrs = (TextView) convertView
						.findViewById(R.id.tv_njz_fx_njzb_dfrs);
				holder.yxrs = (TextView) convertView
						.findViewById(R.id.tv_njz_fx_njzb_yxrs);
				holder.zdf = (TextView) convertView
						.findViewById(R.id.tv_njz_fx_njzb_zdf);
				holder.zgf = (TextView) convertView
						.findViewById(R.id.tv_njz_fx_njzb_zuigaofen);
				holder.pjf = (TextView) convertView
						.findViewById(R.id.tv_njz_fx_njzb_pjf);
				holder.jgl = (TextView) convertView
						.findViewById(R.id.tv_njz_fx_njzb_jgl);
				holder.pjf1 = (TextView) convertView
						.findViewById(R.id.tv_njz_fx_njzb_pjf1);
				holder.dfl = (TextView) convertView
						.findViewById(R.id.tv_njz_fx_njzb_dfl1);
				holder.yxl = (TextView) convertView
						.findViewById(R.id.tv_njz_fx_njzb_yxl);
				holder.difenlv = (TextView) convertView
						.findViewById(R.id.tv_njz_fx_njzb_difenlv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			DataBjKmZf zf = bjKmZfList.get(position);
			// A row with no name shows "未知".
			holder.km.setText(zf.getMc()==null?"未知":zf.getMc());
			holder.skrs.setText(zf.getSknum()+"");
			holder.dfrs.setText(zf.getDfrs()+"");
			holder.yxrs.setText(zf.getYxrs()+"");
			holder.zdf.setText(zf.getZdf()+"");
			holder.zgf.setText(zf.getZgf()+"");
			// One decimal, with the integer digit always shown. For example, 0.8537 × 100 shows
			// as "85.4%", and 0.0 shows as "0.0%".
			DecimalFormat df = new DecimalFormat("0.0");
			// Both average fields show the same getXpjf value.
			holder.pjf.setText(zf.getXpjf()+"");
			holder.pjf1.setText(zf.getXpjf()+"");
			// Each rate is scaled by 100 before formatting, so a stored fraction of 0.5 shows as
			// "50.0%".
			String jgl = df.format(zf.getXjgl() * 100.0)+"%";
			holder.jgl.setText(jgl+"");
			String dfl  = df.format(zf.getXdfl() * 100.0)+"";
			holder.dfl.setText(dfl+"%");
			String yxDl = df.format(zf.getYdl() * 100.0)+"%";
			holder.yxl.setText(yxDl+"");
			String dfDl = df.format(zf.getDdl() * 100.0)+"%";
			holder.difenlv.setText(dfDl+"");
			return convertView;
		}

		/**
		 * Caches the twelve text views of one row so recycled rows skip findViewById.
		 */
		class ViewHolder {
			TextView km;
			TextView skrs;
			TextView dfrs;
			TextView yxrs;
			TextView zdf;
			TextView zgf;
			TextView pjf;
			TextView jgl;
			TextView pjf1;
			TextView dfl;
			TextView yxl;
			TextView difenlv;
		}
	}
}
