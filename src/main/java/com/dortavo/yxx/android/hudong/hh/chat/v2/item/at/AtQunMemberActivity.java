/*
 * Shows the members of one group so the user can pick one to mention, then hands the choice back
 * to the calling screen. The group id arrives as the "qid" extra. The member list is fetched
 * through the IM group service, and a synthetic "All" entry is put in front. The adapter renders
 * each row from the member at that position. Tapping a row ends the screen with RESULT_OK and an
 * intent holding that member's id, an "@name " label and the names of every loaded member.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2.item.at;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;
import com.dortavo.yxx.android.cache.IMFriendCache;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * @的群组成员列表
 */
public class AtQunMemberActivity extends Activity {
    /**
     * Extra keys: KEY_SELECTED is read from the starting intent, while KEY_MAP, KEY_CID and
     * KEY_NAME carry the result back to the caller.
     */
    public static final String KEY_SELECTED = "selected";
    public static final String KEY_MAP = "map";
    public static final String KEY_CID = "cid";
    public static final String KEY_NAME = "name";

    private String qid;
    private ListView mListView;

    private String mIniSelectedCids;
    /**
     * Filled by the adapter when it is created, then returned under KEY_MAP when a member is
     * picked.
     */
    private ArrayList<String> mQunMemberMap = new ArrayList<>();
    private AtQunMemberAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_at_qun_member);

        Intent intent = getIntent();
        mIniSelectedCids = intent.getStringExtra(KEY_SELECTED);
        qid = intent.getStringExtra("qid");

        initView();
        initData();
        initListener();
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.lv_qun_member);
    }

    private void initData() {

        // execute performs the service call for the group, and doResult receives whatever it
        // returned, including null.
        ProgressExecutor<List<IM_Qun_Member>> loader = new ProgressExecutor<List<IM_Qun_Member>>(null, R.drawable.progress_bar_loading) {
            @Override
            public List<IM_Qun_Member> execute() throws Exception {
                return IMManager.imAppProvider.createIMCQunService().listQunMember(qid);
            }

            @Override
            public void doResult(List<IM_Qun_Member> result) {

                // The synthetic entry only has its name set, and it always sits at position 0
                // ahead of the real members.
                IM_Qun_Member member = new IM_Qun_Member();
                member.setXm("All");
                List<IM_Qun_Member> members = new ArrayList<IM_Qun_Member>();
                members.add(member);
                if (result != null) {
                    members.addAll(result);
                }

                // Only a non-null result gets an adapter. On null the toast is shown, the list
                // stays empty and even the "All" row is never displayed. An empty but non-null
                // list still yields one row, "All".
                if (result != null) {
                    mAdapter = new AtQunMemberAdapter(members, AtQunMemberActivity.this);
                    mListView.setAdapter(mAdapter);

                } else {
                    DialogUtils.showShortToast(getBaseContext(), "无法获取讨论组成员");
                }
            }

        };
        loader.start();

    }

    private void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // getItemAtPosition reads from the adapter's getItem, so position 0 returns the
                // "All" entry.
                IM_Qun_Member person = (IM_Qun_Member)adapterView.getItemAtPosition(position);

                Intent intent = new Intent();
                // A space is appended to both values, so a member named Li gives the name extra
                // "@Li ".
                intent.putExtra(AtQunMemberActivity.KEY_CID, person.getUserid() + " ");
                intent.putExtra(AtQunMemberActivity.KEY_NAME, "@" + person.getXm() + " ");
                // The list holds names in row order, e.g. ["All", "Li", "Wang"], as built when the
                // adapter was created.
                intent.putStringArrayListExtra(AtQunMemberActivity.KEY_MAP,mQunMemberMap);
                setResult(RESULT_OK, intent);
                finish();

            }
        });
    }

    /**
     * The adapter is an inner class, not a static one, so its constructor can append to the
     * activity's mQunMemberMap.
     */
    class AtQunMemberAdapter extends BaseAdapter {
        private Context mContext;
        private List<IM_Qun_Member> members;
        private LayoutInflater inflater;

        public AtQunMemberAdapter(List<IM_Qun_Member> list, Context context) {
            if (list != null) {
                this.members = list;
            } else {
                this.members = new ArrayList<>();
            }
            // Null members are left out of the name list but still get a row, so after a null
            // entry the list index no longer matches the row position.
            for (IM_Qun_Member m : this.members) {
                if (m != null) {
                    mQunMemberMap.add(m.getXm().toString());
                }
            }
            inflater = LayoutInflater.from(context);
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;

            // Rows are recycled: a new view is inflated and its holder stored as the tag only when
            // no view is offered for reuse.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.hudong_qun_chengyuan_list_item, null);
                viewHolder.tvSf = (TextView) convertView.findViewById(R.id.tv_hudong_qun_chengyuan_shenfen);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_hudong_qun_chengyuan_title);
                viewHolder.tvZx = (TextView) convertView.findViewById(R.id.tv_hudong_qun_chengyuan_zaixian);
                viewHolder.cbCheck = (CheckBox) convertView.findViewById(R.id.cb_hudong_tcq);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            // The identity label and the check box from the shared row layout are not used here.
            viewHolder.tvSf.setVisibility(View.GONE);
            viewHolder.cbCheck.setVisibility(View.GONE);

            IM_Qun_Member member = members.get(position);
            if (member != null) {
                viewHolder.tvName.setText(member.getXm().toString());
            } else {
                viewHolder.tvName.setText("无法获取用户姓名");
            }

            // Online status comes from the friend cache by user id. The status label is hidden for
            // each row, yet its text and colour are still set: green "[在线]" when online, and gray
            // "[离线]" otherwise or when the member is not a cached friend.
            IM_Friend friend = member != null ? IMFriendCache.cache.getFriend(member.getUserid()) : null;
            viewHolder.tvZx.setVisibility(View.GONE);
            if (friend != null && friend.isOnline()) {
                viewHolder.tvZx.setText("[在线]");
                viewHolder.tvZx.setTextColor(mContext.getResources().getColor(R.color.green_lianxiren_zaixian));
            } else {
                viewHolder.tvZx.setText("[离线]");
                viewHolder.tvZx.setTextColor(Color.GRAY);
            }
            return convertView;
        }

        class ViewHolder {
            private TextView tvSf;
            private TextView tvName;
            private TextView tvZx;
            private CheckBox cbCheck;
        }
    }


}
