/*
 * Shows the details of a person found in a search, received as the "findFriend" intent extra, and
 * lets the user send them a friend request with a note. onCreate reads the extra first, because
 * initView and initViewData both branch on its type: 0 lists the person's classes as a teacher, 1
 * shows their class as a student, and 2 shows an extra row listing children's names. btn_back_send
 * opens a dialog whose confirm button starts a background job. That job either finds the person
 * already in the friend cache or sends the request, and then refreshes the cache on success.
 */
package com.dortavo.yxx.android.menu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.controls.view.swipebackactivity.SwipeBackActivity;
import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.service.IMCService;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.XdcodeCache;
import com.dortavo.yxx.android.hudong.tz.v2.XiaoxiToZhiXun;
import com.dortavo.znfx.xscx.shared.model.Friend_xs;
import com.dortavo.znfx.xscx.shared.model.Tksbj;
import com.dortavo.znpc.userParam.shared.model.TTeachBjSet;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.List;

@SuppressLint("InflateParams")
public class FindFriendDataActivity extends SwipeBackActivity
{
	public View btnBack;
	public FrameLayout flTitle;
	public TextView tvTitle;
	public Button btnOk;
	private TextView tvXm;
	private TextView tvXx;
	private TextView tvBj;
	private TextView tvHz;
	private RelativeLayout layoutHz;
	private TextView tvBjmc;
	/**
	 * The search result on display; initData sets it, and every later step reads it, so it must be
	 * set before any view is filled.
	 */
	private XiaoxiToZhiXun.FindFriend findFriend;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_person_find);
		IMApplication.getInstance().addActivity(this);
		initData();
		initView();
		initViewData();
		// Runs after initView, so tvTitle is already bound.
		tvTitle.setText("详细信息");
	}

	private void initData()
	{
		// Expects the starting intent to carry a serializable extra under "findFriend".
		findFriend = (XiaoxiToZhiXun.FindFriend) this.getIntent().getExtras().get("findFriend");
	}

	private void initView()
	{
		btnBack = this.findViewById(R.id.ib_top_back);
		tvTitle = (TextView) this.findViewById(R.id.tv_top_title);

		btnOk = (Button) this.findViewById(R.id.btn_top_ok);
		// The confirm button in the top bar is hidden; a request is sent through btn_back_send
		// instead.
		btnOk.setVisibility(View.GONE);

		tvXm = (TextView) this.findViewById(R.id.tv_info_person_find_name);
		tvXx = (TextView) this.findViewById(R.id.tv_info_person_find_xx);
		tvBj = (TextView) this.findViewById(R.id.tv_info_person_find_bj_text);
		tvBjmc = (TextView) this.findViewById(R.id.tv_info_person_find_bj);
		layoutHz = (RelativeLayout) this.findViewById(R.id.layout_info_person_find_hz);

		// The type picks the label for the class row and whether the extra row is visible; tvHz is
		// bound only for type 2, and initViewData writes to it only for that same type.
		if (findFriend.getType() == 0)
		{
			tvBjmc.setText("担任班级：");
			layoutHz.setVisibility(View.GONE);
		}
		else if (findFriend.getType() == 1)
		{
			tvBjmc.setText("所在班级：");
			layoutHz.setVisibility(View.GONE);
		}
		else if (findFriend.getType() == 2)
		{
			layoutHz.setVisibility(View.VISIBLE);
			tvHz = (TextView) this.findViewById(R.id.tv_info_person_find_hz);
		}
	}

	private void initViewData()
	{
		tvXm.setText(findFriend.getXm());
		tvXx.setText(findFriend.getXx());
		if (findFriend.getType() == 0)
		{
			List<TTeachBjSet> jsBj = findFriend.getJsBj();
			if (jsBj != null)
			{
				String bjmc = "";
				for (TTeachBjSet bj : jsBj)
				{
					// Only classes of the current period (xdh) are shown; if no current period is
					// cached, the loop stops at once and an empty text is set.
					if (XdcodeCache.cache.getCurrentXd() == null)
						break;
					else
					{
						short currentXdh = XdcodeCache.cache.getCurrentXd().getXdh();
						if (bj.getXdh() == currentXdh)
							bjmc += bj.getMc() + "、";
					}
				}
				tvBj.setText(bjmc);
			}
		}
		else if (findFriend.getType() == 1)
		{
			List<Tksbj> xsBj = findFriend.getXsBj();
			if (xsBj != null)
			{
				String bjmc = "";
				for (Tksbj bj : xsBj)
				{
					if (XdcodeCache.cache.getCurrentXd() == null)
						break;
					else
					{
						short currentXdh = XdcodeCache.cache.getCurrentXd().getXdh();
						if (bj.getXdh() == currentXdh)
							bjmc = bj.getMc();
					}
				}
				tvBj.setText(bjmc);
			}
		}
		else if (findFriend.getType() == 2)
		{
			List<Friend_xs> jzXs = findFriend.getJzXs();
			if (jzXs != null)
			{
				String xs = "";
				for (Friend_xs friend_xs : jzXs)
				{
					// Every child is listed, with no period filter.
					xs += friend_xs.getXm() + "、";
				}
				tvHz.setText(xs);
			}
		}
	}

	public void btn_back(View v)
	{
		finish();
	}

	public void btn_back_send(View v)
	{
		// The dialog layout is inflated with no parent; the note is read only when confirm runs,
		// so it holds what the user typed by then.
		View view = LayoutInflater.from(this).inflate(R.layout.hudong_add_new_friend_dialog, null);
		final EditText etBz = (EditText) view.findViewById(R.id.ed_add_new_friend_dialog_qqxx);
		final String newFriendId = findFriend.getId();
		new AlertDialog.Builder(this).setTitle("发送请求").setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				ProgressExecutor<Short> applyFriend = new ProgressExecutor<Short>(FindFriendDataActivity.this, R.drawable.progress_bar_loading)
				{

					@Override
					public Short execute() throws Exception
					{
						// The Short returned here is handed to doResult: 1 means a request was
						// sent and 0 means the person was already in the friend cache.
						IMCService service = ClientFactory.createService(IMCService.class);
						String bz = etBz.getText().toString();
						// When the person is already a friend, no request is sent.
						if (IMFriendCache.cache.getFriend(newFriendId) != null)
							return Short.valueOf((short) 0);// 已经是好友
						else
						{
							service.applyMakeFriend(newFriendId, bz);
							return Short.valueOf((short) 1); // 加为好友
						}
					}

					@Override
					public void doResult(Short t)
					{
						if (t.shortValue() == 1)
						{
							// Refreshing after a sent request updates the local friend list, so
							// the next check reflects the change.
							IMFriendCache.cache.refresh();
							DialogUtils.showShortToast(FindFriendDataActivity.this, "成功加为好友");
						}
						else
							DialogUtils.showShortToast(FindFriendDataActivity.this, "已经是好友，无需重复申请");
					}
				};
				applyFriend.start();
			}
		}).setNegativeButton("取消", null).show();
	}
}
