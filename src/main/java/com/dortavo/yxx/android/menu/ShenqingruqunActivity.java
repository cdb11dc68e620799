/*
 * A screen where the user types a group ID and asks to join that group. Tapping the apply button
 * with a non-empty ID opens a dialog for extra text. Confirming runs a background task that calls
 * applyJoinQun and turns the outcome into a result code. That code picks a toast, and on success
 * the group cache is refreshed and the screen closes. The soft keyboard is hidden on touch-down,
 * on the back button and on the back press. The nested FindFriendsAdapter lists FindFriend
 * entries, and each row can open FindFriendDataActivity or send a friend request through its own
 * dialog and background task.
 */
package com.dortavo.yxx.android.menu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.controls.view.swipebackactivity.SwipeBackActivity;
import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.service.IMCService;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.hudong.tz.v2.XiaoxiToZhiXun;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialog and row layouts below are inflated with a null parent, which is the warning this
 * suppresses.
 */
@SuppressLint("InflateParams")
public class ShenqingruqunActivity extends SwipeBackActivity {
    private TextView tvTitle;//title
    private View btnBack;//返回
    private Button btnOk;//右边按钮
    private Button btnSqjr;//申请加入请求
    private EditText etTextName;
    /**
     * Stays null if the lookup in onCreate fails, so every use checks for null first.
     */
    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hudong_sqjrqz);
        IMApplication.getInstance().addActivity(this);
        // Catching both Exception and Error means a failed lookup leaves imm null instead of
        // aborting onCreate.
        try {
            imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        } catch (Exception | Error ignored) {
        }
        // initView must run first, because initListener attaches listeners to the views it finds.
        initView();
        initListener();
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // Only ACTION_DOWN triggers the check, using the currently focused view (which may be
        // null). Every event still goes to super, so normal touch handling continues.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                View view = getCurrentFocus();
                Utils.hideKeyboard(ev, view, this);//调用方法判断是否需要隐藏键盘

                break;
            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    private void initView() {
        btnBack = findViewById(R.id.ib_top_back);
        tvTitle = (TextView) findViewById(R.id.tv_top_title);
        tvTitle.setText("加入群组");
        btnOk = (Button) findViewById(R.id.btn_top_ok);
        // The shared title bar's right-hand button is hidden because this screen has no action for
        // it.
        btnOk.setVisibility(View.GONE);
        btnSqjr = (Button) findViewById(R.id.btn_shenqingruqun_sqjr);
        etTextName = (EditText) findViewById(R.id.et_shenqingruqun_name);

    }

    private void initListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imm != null) {
                    // The token comes from etTextName's window, so the keyboard is closed before
                    // finish() tears the window down.
                    imm.hideSoftInputFromWindow(etTextName.getWindowToken(), 0);
                }
                finish();
            }
        });
        btnSqjr.setOnClickListener(new View.OnClickListener() {
            // Kept as a listener field so the dialog's positive-button callback, and the task it
            // starts, can read the text typed into the dialog. It is reassigned on every click
            // that opens a dialog.
            private EditText edQqxx;

            @Override
            public void onClick(View v) {
                // A null or empty group ID shows a toast and opens no dialog. Whitespace-only
                // input still counts as non-empty.
                if (etTextName.getText() != null && !"".equals(etTextName.getText().toString())) {
                    View view = LayoutInflater.from(ShenqingruqunActivity.this).inflate(R.layout.hudong_sqrq, null);
                    edQqxx = (EditText) view.findViewById(R.id.et_hudong_sqrq_qqxx);
                    new AlertDialog.Builder(ShenqingruqunActivity.this).setTitle("发送请求").setView(view)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // execute produces the code: 1 when applyJoinQun returns
                                    // normally, 2 when it throws with the group-not-found message,
                                    // and 0 for any other exception. doResult turns that code into
                                    // a toast.
                                    ProgressExecutor<Integer> applyJoinQun = new ProgressExecutor<Integer>(
                                            ShenqingruqunActivity.this, R.drawable.progress_bar_loading) {
                                        @Override
                                        public Integer execute() throws Exception {
                                            // Both texts are read when the task runs, not when the
                                            // dialog button is pressed.
                                            String qid = etTextName.getText().toString();
                                            String bz = edQqxx.getText().toString();
                                            Integer code = 0;
                                            try {
                                                IMManager.imAppProvider.createIMCQunService().applyJoinQun(qid, bz);
                                                code = 1;
                                            } catch (Exception e) {
                                                // Only the exact exception message separates "group
                                                // not found" from other failures. If the message
                                                // text changed, that case would fall through to code
                                                // 0 and the generic failure toast.
                                                if ("群不存在".equals(e.getMessage())) {
                                                    code = 2;
                                                }
                                            }
                                            return code;
                                        }

                                        @Override
                                        public void doResult(Integer result) {
                                            // On success the cached group list is refreshed before
                                            // the activity closes, so the screen the user returns
                                            // to can pick up the new state.
                                            if (result == 1) {
                                                DialogUtils.showShortToast(ShenqingruqunActivity.this, "已申请加入该群！");
                                                IMQunAndDiscusCache.cache.refresh();
                                                ShenqingruqunActivity.this.finish();
                                            } else if (result == 2) {
                                                DialogUtils.showShortToast(ShenqingruqunActivity.this, "群不存在");
                                            } else {
                                                DialogUtils.showShortToast(ShenqingruqunActivity.this, "申请失败");
                                            }
                                        }
                                    };
                                    applyJoinQun.start();
                                }
                            }).setNegativeButton("取消", null).show();
                } else {
                    DialogUtils.showShortToast(ShenqingruqunActivity.this, "请输入群ID");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard on a system back press as well as on the title-bar back button.
        if (imm != null) {
            imm.hideSoftInputFromWindow(etTextName.getWindowToken(), 0);
        }
        super.onBackPressed();
    }

    /**
     * Adapter over FindFriend entries. A null list becomes an empty list, so getCount returns 0
     * instead of failing. Item ids are simply the positions.
     */
    class FindFriendsAdapter extends BaseAdapter {
        private List<XiaoxiToZhiXun.FindFriend> findFriends;
        private LayoutInflater inflater;

        public FindFriendsAdapter(List<XiaoxiToZhiXun.FindFriend> findFriends) {
            if (findFriends != null) {
                this.findFriends = findFriends;
            } else {
                this.findFriends = new ArrayList<XiaoxiToZhiXun.FindFriend>();
            }
            inflater = LayoutInflater.from(ShenqingruqunActivity.this);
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.hudong_add_new_friend_item, null);
                holder.tvXm = (TextView) convertView.findViewById(R.id.tv_add_new_friend_item_xm);
                // The underline flag is OR'd into the existing paint flags once, when the row is
                // created. Recycled rows keep it without reapplying it.
                holder.tvXm.getPaint().setFlags(holder.tvXm.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
                holder.tvXx = (TextView) convertView.findViewById(R.id.tv_add_new_friend_item_xx);
                holder.btnJwhy = (Button) convertView.findViewById(R.id.btn_add_new_friend_item_jwhy);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Both listeners are replaced on every getView call and capture this final item. A
            // recycled row therefore always acts on the entry now shown, not the one it held
            // before.
            final XiaoxiToZhiXun.FindFriend findFriend = findFriends.get(position);
            holder.tvXm.setText(findFriend.getXm());
            holder.tvXm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ShenqingruqunActivity.this, FindFriendDataActivity.class);
                    Bundle extras = new Bundle();
                    // The entry is passed to FindFriendDataActivity as a Serializable extra under
                    // the key "findFriend".
                    extras.putSerializable("findFriend", findFriend);
                    intent.putExtras(extras);
                    startActivity(intent);
                }
            });
            holder.tvXx.setText(findFriend.getXx());

            holder.btnJwhy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    View view = LayoutInflater.from(ShenqingruqunActivity.this).inflate(
                            R.layout.hudong_add_new_friend_dialog, null);
                    final EditText etBz = (EditText) view.findViewById(R.id.ed_add_new_friend_dialog_qqxx);
                    // The id is taken once, when the dialog opens, and used by the task it starts.
                    final String newFriendId = findFriend.getId();
                    new AlertDialog.Builder(ShenqingruqunActivity.this).setTitle("发送请求").setView(view)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ProgressExecutor<Short> applyFriend = new ProgressExecutor<Short>(
                                            ShenqingruqunActivity.this, R.drawable.progress_bar_loading) {
                                        @Override
                                        public Short execute() throws Exception {
                                            IMCService service = ClientFactory.createService(IMCService.class);
                                            String bz = etBz.getText().toString();
                                            Short code = 0;
                                            // If the friend cache already holds newFriendId, no
                                            // request is sent and code stays 0, which doResult
                                            // reports as already being friends. Otherwise
                                            // applyMakeFriend is called and code becomes 1.
                                            // Exceptions from that call are not caught in this
                                            // method.
                                            if (IMFriendCache.cache.getFriend(newFriendId) != null) {

                                            } else {
                                                service.applyMakeFriend(newFriendId, bz);
                                                code = 1;
                                            }
                                            return code;
                                        }

                                        @Override
                                        public void doResult(Short result) {
                                            if (result == 1) {
                                                // The friend cache is refreshed, and the cache
                                                // lookup for the new id is then written to the log.
                                                IMFriendCache.cache.refresh();
                                                DialogUtils.showILog("TAG", "isFriend ="
                                                        + IMFriendCache.cache.getFriend(newFriendId));
                                                DialogUtils.showShortToast(ShenqingruqunActivity.this, "已发送申请");
                                            } else {
                                                DialogUtils.showShortToast(ShenqingruqunActivity.this, "已经是好友，无需重复申请");
                                            }
                                        }
                                    };
                                    applyFriend.start();
                                }
                            }).setNegativeButton("取消", null).show();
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
