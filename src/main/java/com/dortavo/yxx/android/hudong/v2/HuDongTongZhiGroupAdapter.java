/*
 * Renders one list row per notification category, showing a title, an icon, a total-message line
 * and an unread badge. getView reuses rows through a holder kept in each row's tag. It picks the
 * title and icon from the first type flag the GroupBean reports and sets the badge from its unread
 * count. The list is held by reference and can be swapped with setvGroups, after which notifyData
 * must be called so the list redraws.
 */
package com.dortavo.yxx.android.hudong.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.im.android.R;
import com.dortavo.yxx.android.hudong.tz.v2.GroupBean;
import com.dortavo.yxx.android.utils.BadgeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息通知主界面，列表适配器
 * 
 */
public class HuDongTongZhiGroupAdapter extends BaseAdapter {

    /** * Context */
    private Context mContext;
    /**
     * Held by reference, not copied, so edits the caller makes to the passed list appear once
     * notifyData is called.
     */
    private List<GroupBean> vGroups;
    private LayoutInflater minflater;

    public List<GroupBean> getvGroups() {
        return vGroups;
    }

    public void setvGroups(List<GroupBean> vGroups) {
        this.vGroups = vGroups;
    }

    /**
     * A null list is replaced by an empty ArrayList, so with this constructor getCount returns 0
     * instead of reading a null list.
     */
    public HuDongTongZhiGroupAdapter(Context context, List<GroupBean> vGroups) {
        super();
        this.mContext = context;
        if (vGroups != null)
            this.vGroups = vGroups;
        else
            this.vGroups = new ArrayList<GroupBean>();
        // Built once from the context and reused for every newly inflated row.
        minflater = LayoutInflater.from(mContext);
    }

    /**
     * Leaves the context, list and inflater unset, so setvGroups has to supply a list before the
     * adapter is attached to a list view.
     */
    public HuDongTongZhiGroupAdapter() {
        super();
    }

    /**
     * 刷新列表
     */
    public void notifyData() {
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return vGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return vGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids follow list order and are not tied to a
        // particular GroupBean.
        return position;
    }

    /**
     * 通知类型名称
     */
    public static String[] titles = { "系统", "公告", "新闻", "紧急通知", "作业", "考试成绩", "科目成绩", "临界通知", "答案解析", "答题卡", "提升任务", "复习任务", "微课资源", "试卷资源", "讲评报告", "请假审批", "OA审批" };
    /**
     * 通知类型icon
     */
    public static int[] icons = { R.drawable.tz_sys, R.drawable.tz_gg, R.drawable.tz_news, R.drawable.tz_notice, R.drawable.tz_zy, R.drawable.tz_cj, R.drawable.tz_da, R.drawable.tz_rw, R.drawable.tz_ziyuan, R.drawable.tz_jpbg, R.drawable.tz_qjsp, R.drawable.tz_oa };

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder = null;
        // A fresh row is inflated and its child views are looked up once into a holder stored as
        // the tag; a recycled row reads that holder back, so views are not searched again on each
        // scroll.
        if (convertView == null) {
            holder = new viewHolder();
            convertView = minflater.inflate(R.layout.hd_main_tz_group_item, null);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_hudong_tongzhi_title);
            holder.layoutIcon = (LinearLayout) convertView.findViewById(R.id.layout_hudong_tongzhi_icon);
            holder.tvConter = (TextView) convertView.findViewById(R.id.tv_hudong_tongzhi_zaixian);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_hudong_tongzhi_icon);
            // The badge is anchored to the icon layout and created once per row view, then reused
            // for whichever bean the row later shows.
            holder.bgNoReadMsg = new BadgeView(mContext, holder.layoutIcon);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        // The flags are tested in a fixed order and the first true one wins; a bean reporting both
        // isSys and isGg gets the system title.
        GroupBean bean = vGroups.get(position);
        if (bean.isSys()) {
            holder.tvTitle.setText(titles[0]);
            holder.ivIcon.setImageResource(icons[0]);
        } else if (bean.isGg()) {
            holder.tvTitle.setText(titles[1]);
            holder.ivIcon.setImageResource(icons[1]);

        } else if (bean.isNews()) {
            holder.tvTitle.setText(titles[2]);
            holder.ivIcon.setImageResource(icons[2]);
        } else if (bean.isNotice()) {
            holder.tvTitle.setText(titles[3]);
            holder.ivIcon.setImageResource(icons[3]);
        } else if (bean.isZy()) {
            holder.tvTitle.setText(titles[4]);
            holder.ivIcon.setImageResource(icons[4]);
        } else if (bean.isKscj()) {
            holder.tvTitle.setText(titles[5]);
            holder.ivIcon.setImageResource(icons[5]);
        } else if (bean.isKmcj()) {
            // The title and icon indexes diverge from here on because several categories share an
            // icon: isKmcj shows titles[6] with icons[5], and 17 titles map onto 12 icons.
            holder.tvTitle.setText(titles[6]);
            holder.ivIcon.setImageResource(icons[5]);
        } else if (bean.isLjcj()) {
            holder.tvTitle.setText(titles[7]);
            holder.ivIcon.setImageResource(icons[5]);
        } else if (bean.isDajx()) {
            holder.tvTitle.setText(titles[8]);
            holder.ivIcon.setImageResource(icons[6]);
        } else if (bean.isDtk()) {
            holder.tvTitle.setText(titles[9]);
            holder.ivIcon.setImageResource(icons[6]);
        } else if (bean.isTsrw()) {
            holder.tvTitle.setText(titles[10]);
            holder.ivIcon.setImageResource(icons[7]);
        } else if (bean.isFxrw()) {
            holder.tvTitle.setText(titles[11]);
            holder.ivIcon.setImageResource(icons[7]);
        } else if (bean.isWkzy()) {
            holder.tvTitle.setText(titles[12]);
            holder.ivIcon.setImageResource(icons[8]);
        } else if (bean.isSjzy()) {
            holder.tvTitle.setText(titles[13]);
            holder.ivIcon.setImageResource(icons[8]);
        } else if (bean.isJpbg()) {
            holder.tvTitle.setText(titles[14]);
            holder.ivIcon.setImageResource(icons[9]);
        } else if (bean.isQjsp()) {
            holder.tvTitle.setText(titles[15]);
            holder.ivIcon.setImageResource(icons[10]);
        }else if (bean.isOA()) {
            holder.tvTitle.setText(titles[16]);
            holder.ivIcon.setImageResource(icons[11]);
        } else {
            holder.tvTitle.setText(titles[0]);
            holder.ivIcon.setImageResource(icons[0]);
        }
        holder.tvConter.setText("共" + bean.getNums() + "条消息");

        // Counts from 1 to 99 show the number and 100 or more show an ellipsis. For example, 7
        // gives "7" and 150 gives "…". Zero or less hides the badge, which must be done explicitly
        // because a recycled row may still show the previous bean's badge.
        if (bean.getNoReadNums() > 0) {
            if (bean.getNoReadNums() < 100)
                holder.bgNoReadMsg.setText((bean.getNoReadNums()) + "");
            else
                holder.bgNoReadMsg.setText("…");
            holder.bgNoReadMsg.show();
        } else {
            holder.bgNoReadMsg.hide();
        }
        return convertView;
    }

    /**
     * Caches the child views of one inflated row so getView can rebind them without further
     * lookups.
     */
    class viewHolder {
        private TextView tvTitle;
        private ImageView ivIcon;
        private LinearLayout layoutIcon;
        private TextView tvConter;
        private BadgeView bgNoReadMsg;
    }
}
