/*
 * Lets a user download or open the PDF review report ("讲评报告") for one exam and one subject, with
 * one file per class. onCreate reads the exam number, subject code and name from the launch
 * bundle. It then uses a ProgressExecutor to fetch the subject list, with each subject's classes,
 * for the logged-in user. Only when both the subject list and the class list are non-empty are the
 * two spinners and the button wired. The spinner selections set vrkkm and vrkkmbj, and openordown
 * then checks for a local file named from teacher, exam, subject and class to label the button.
 * The button opens that file or downloads its bytes and writes them under the user directory.
 */
package com.dortavo.yxx.android.hd.tz;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.utils.FileUtils;
import com.dortavo.yxx.android.utils.HttpDownloader;
import com.dortavo.yxx.android.utils.openFiles;
import com.dortavo.znfx.rkjs.client.service.RkjscxService;
import com.dortavo.znfx.rkjs.client.service.ScjpService;
import com.dortavo.znfx.xscx.shared.model.Vrkkm;
import com.dortavo.znfx.xscx.shared.model.Vrkkmbj;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.io.File;
import java.util.List;

public class XiaoxiToJpbgActivity extends BaseActivity {

	/**
	 * Both adapters read these lists on every call. vrkkmbjs starts as the first subject's class
	 * list and is replaced when a chosen subject has its own classes.
	 */
	private List<Vrkkm> vrkkms;
	private List<Vrkkmbj> vrkkmbjs;


	private String testName,kmhh,kmMc,teacherid;
	private int testh;
	/**
	 * True when the PDF for the current subject and class already exists locally.
	 */
	private boolean openordown;//当前是需要下载还是展开；
	private Spinner spKm,spBj;
	private Button btnDown;

	/**
	 * The current subject and class selections, null until initKm, initBj or a spinner callback
	 * sets them.
	 */
	private Vrkkm vrkkm;
	private Vrkkmbj vrkkmbj;


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.jpbg);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.xy_top);
		//接收上一个界面传来的数据
		initData();
		//下载和讲评记录数据
		new ProgressExecutor<Void>(this, R.drawable.progress_bar_loading) {
			@Override
			public Void execute() throws Exception {
				String userId = LoginUser.getClientUser().getUserid();
				RkjscxService rkjscxService = ClientFactory.createService(RkjscxService.class);
				vrkkms = rkjscxService.getRkkmList(userId, testh, kmhh);
				// The initial class list comes only from the first subject; later subjects supply
				// theirs when they are selected.
				if (vrkkms != null && !vrkkms.isEmpty()) {
					vrkkmbjs = vrkkms.get(0).getLsKmbj();
				}
				return null;
			}

			@Override
			public void doResult(Void result) {
				// If either list is missing or empty, only a toast is shown and no views or
				// listeners are set up, so the page stays inert.
				if(vrkkms == null || vrkkms.isEmpty() || vrkkmbjs == null || vrkkmbjs.isEmpty()) {
					DialogUtils.showShortToast(XiaoxiToJpbgActivity.this, "该学段下没有对应的分析数据，请前往设置界面设置默认学段！");
				} else {
					//得到各各控件
					initView();

					//初始化显示内容。
					openordown();

					//监听
					initListener();
				}
			}
		}.start();
	}

	private void initData(){
		// teacherid is filled only for teachers and stays null otherwise; it is part of every
		// report file name.
		if(LoginUser.isTeacher()){
			teacherid = LoginUser.getTeacher().getTeacherId();
		}

		Bundle bundle;
		if (getIntent().hasExtra("launchBundle")) {
			bundle = getIntent().getBundleExtra("launchBundle");
		} else {
			bundle = getIntent().getExtras();
		}
		bundle.get("rowdata");
		// getInt yields 0 when "testh" is absent, and kmhh may be null, which initKm handles by
		// choosing the first subject.
		testh = bundle.getInt("testh");
		kmhh = bundle.getString("kmhh");
		this.testName = bundle.getString("testName");
		this.kmMc = bundle.getString("kmmc");

		this.vrkkm = null;
		this.vrkkmbj = null;
	}

	private void initView() {
		TextView top_text = (TextView) findViewById(R.id.xsjz_center);
		top_text.setText("讲评报告");
		ImageButton btBack = (ImageButton) findViewById(R.id.xsjz_back);
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		this.spKm = (Spinner) this.findViewById(R.id.sp_jpbg_km);
		this.spBj = (Spinner) this.findViewById(R.id.sp_jpbg_bj);
		this.btnDown = (Button) this.findViewById(R.id.btn_jpbg_down);

		// initKm runs before initBj because it may set vrkkm and kmhh, which openordown later
		// needs.
		initKm();
		initBj();
	}

	private void initListener() {
		btnDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String selectedKmhh;
				// Uses the subject chosen in the spinner, falling back to the subject code passed
				// at launch.
				if(XiaoxiToJpbgActivity.this.vrkkm != null) {
					selectedKmhh = XiaoxiToJpbgActivity.this.vrkkm.getKmh();
				}else{
					selectedKmhh = XiaoxiToJpbgActivity.this.kmhh;
				}
				final String kmhh = selectedKmhh;
				final int xxh = XiaoxiToJpbgActivity.this.vrkkmbj.getXxh();
				final short bjh = XiaoxiToJpbgActivity.this.vrkkmbj.getBjh();
				//下载路径
				final String path = LoginUser.getUserDir() + "/jpbg/";
				// For example, teacherid "T1", testh 12, kmhh "03" and bjh 2 give
				// "T1_12_03_2.pdf", the same pattern openordown checks, so both agree on which
				// file exists.
				final String fileName = XiaoxiToJpbgActivity.this.teacherid + "_" + XiaoxiToJpbgActivity.this.testh + "_" + kmhh+"_"+bjh+".pdf";

				File file = new File(path + fileName);
				// An existing file is opened at once and never downloaded again.
				if(file.exists()){
					openPdf(file, kmhh, xxh, bjh);
				}else{
					ProgressExecutor<Integer> scjpbg = new ProgressExecutor<Integer>(XiaoxiToJpbgActivity.this,R.drawable.progress_bar_loading){
						@Override
						public Integer execute() throws Exception {
							byte[] data = ClientFactory.createService(ScjpService.class).getJsdpByte(XiaoxiToJpbgActivity.this.teacherid, XiaoxiToJpbgActivity.this.testh, kmhh, xxh, bjh);
							HttpDownloader httpDownLoader = new HttpDownloader();
							return httpDownLoader.downfile(data, path, fileName);
						}
						@Override
						public void doResult(Integer result) {
							// Result codes: 0 means downloaded and relabels the button, 1 means
							// the file already existed and -1 means failure; any other value shows
							// nothing.
							if(result==0){
								DialogUtils.showShortToast(XiaoxiToJpbgActivity.this, "下载成功！");
								btnDown.setText("打开讲评报告");
							}else if(result==1){
								DialogUtils.showShortToast(XiaoxiToJpbgActivity.this, "已有文件！");
							}else if(result==-1){
								DialogUtils.showShortToast(XiaoxiToJpbgActivity.this, "下载失败！");
							}
						}
					};
					scjpbg.start();
				}
			}
		});

		this.spBj.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View view, int position,
					long id) {
				// The position indexes vrkkmbjs directly, matching the order BjAdapter shows.
				XiaoxiToJpbgActivity.this.vrkkmbj = XiaoxiToJpbgActivity.this.vrkkmbjs.get(position);

				openordown();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		this.spKm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View view, int position,
					long id) {
				// The class list is replaced by the selected subject's classes when it has any.
				XiaoxiToJpbgActivity.this.vrkkm = XiaoxiToJpbgActivity.this.vrkkms.get(position);
				List<Vrkkmbj> selectedKmBjs = XiaoxiToJpbgActivity.this.vrkkm.getLsKmbj();

				// A null or empty class list keeps the previous list and the current class
				// selection.
				if(selectedKmBjs != null && !selectedKmBjs.isEmpty()) {
					XiaoxiToJpbgActivity.this.vrkkmbjs = selectedKmBjs;
					initBj();
				}

				openordown();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	private void openordown() {
		// Both selections are required; if either is null, the button label is left as it was.
		if(this.vrkkm != null && this.vrkkmbj!=null){

			new FileUtils();
			String path = LoginUser.getUserDir() + "/jpbg/";
			// The file name must match the one built in the download handler, otherwise an
			// existing file would be downloaded again.
			String fileName = this.teacherid + "_" + this.testh + "_" + vrkkm.getKmh() + "_" + this.vrkkmbj.getBjh() + ".pdf";
			if(FileUtils.isFileExist(path + fileName)) {
				btnDown.setText("打开讲评报告");
				openordown=true;
			}
			else {
				openordown=false;
				btnDown.setText("下载讲评报告");
			}
		}
	}

	public void initBj(){
		// Preselects the first class so openordown has a class before the spinner reports a
		// selection.
		if(vrkkmbjs != null && vrkkmbjs.size() >0){
			this.vrkkmbj = vrkkmbjs.get(0);
		}
		String[] bjmcs=new String[vrkkmbjs.size()];
		for (int i = 0; i < vrkkmbjs.size(); i++) {
			bjmcs[i] = vrkkmbjs.get(i).getBjmc();
		}
		BjAdapter adapter = new BjAdapter();
		// A new adapter is installed because the spinner must redraw from the replaced vrkkmbjs
		// list.
		this.spBj.setAdapter(adapter);
	}

	/**
	 * Shows class names from the live vrkkmbjs field, using the list position as the item id.
	 */
	class BjAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return vrkkmbjs.size();
		}

		@Override
		public Object getItem(int position) {
			return vrkkmbjs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is built for every call, and convertView is ignored.
			TextView tv = new TextView(XiaoxiToJpbgActivity.this);
			tv.setText(vrkkmbjs.get(position).getBjmc());
			tv.setTextSize(18);
			tv.setTextColor(Color.BLACK);
			tv.setPadding(5, 25, 0, 25);
			return tv;
		}

	}

	public void initKm(){
		// Without a launch subject code, the first fetched subject becomes the selection and
		// supplies kmhh; with one, vrkkm stays null until the spinner callback sets it.
		if(kmhh == null) {
			if(vrkkms != null && vrkkms.size() > 0)
			{
				this.vrkkm = vrkkms.get(0);
				kmhh = this.vrkkm.getKmh();
			}
			String[] kmmcs=new String[vrkkms.size()];
			for (int i = 0; i < vrkkms.size(); i++) {
				kmmcs[i] = vrkkms.get(i).getKmmc();
			}
		}else {
			String[] kmmcs=new String[1];
			kmmcs[0]=this.kmMc;
		}

		// The adapter always lists every fetched subject, whichever branch ran above.
		KmAdapter adapter = new KmAdapter();
		this.spKm.setAdapter(adapter);
	}

	/**
	 * Shows subject names from the live vrkkms field, using the list position as the item id.
	 */
	class KmAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return vrkkms.size();
		}

		@Override
		public Object getItem(int position) {
			return vrkkms.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = new TextView(XiaoxiToJpbgActivity.this);
			tv.setText(vrkkms.get(position).getKmmc());
			tv.setTextSize(18);
			tv.setTextColor(Color.BLACK);
			tv.setPadding(5, 25, 0, 25);
			return tv;
		}

	}

	/**
	 * 把对应的文件用pdf文档按打开。
	 */
	private void openPdf(File file, final String kmhh2, final int xxh, final int bjh){
		// Without a PDF viewer, the file is kept and a toast asks the user to install one. Any
		// other failure deletes the file so the next tap downloads it again.
		try{
			Intent intent = openFiles.getPdfFileIntent(this, file);
			startActivity(intent);
		}catch (ActivityNotFoundException e) {
			DialogUtils.showShortToast(getBaseContext(), "请先安装打开pdf的工具");
		} catch (Exception e) {
			file.delete();
			DialogUtils.showShortToast(getBaseContext(), "异常：" + e + " 请重新尝试！");
		}
	}
}
