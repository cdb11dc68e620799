package com.dortavo.yxx.android.hudong.tz.v2;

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
import com.dortavo.yxx.android.utils.BadgeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps each group's type to a title and an icon. Titles and icons use separate indexes: 17 titles
 * share 12 icons, so several related types reuse one icon.
 */
public class HuDongTongZhiGroupAdapter extends BaseAdapter {

    //标题
    public static String[] titles = {"系统", "公告", "新闻", "紧急通知", "作业", "考试成绩", "科目成绩",
                                    "临界通知", "答案解析", "答题卡", "提升任务", "复习任务",
                                    "微课资源", "试卷资源", "讲评报告", "请假审批", "OA审批"
                                    };

    //对应的图标资源
    public static int[] icons = {R.drawable.tz_sys, R.drawable.tz_gg, R.drawable.tz_news, R.drawable.tz_notice,
                                 R.drawable.tz_zy, R.drawable.tz_cj, R.drawable.tz_da, R.drawable.tz_rw,
                                 R.drawable.tz_ziyuan, R.drawable.tz_jpbg, R.drawable.tz_qjsp, R.drawable.tz_oa};

    /**
     * 上下文对象
     */
    private Context          mContext;

    /**
     * 转换器
     */
    private LayoutInflater    minflater;

    /**
     * 消息的数据
     */
    private List<GroupBean> vGroups;

    public List<GroupBean> getvGroups() {
        return vGroups;
    }

    public void setvGroups(List<GroupBean> vGroups) {
        this.vGroups = vGroups;
    }

    /**
     * A null list is replaced with an empty one, so getCount starts at 0 instead of throwing.
     */
    public HuDongTongZhiGroupAdapter(Context context, List<GroupBean> vGroups) {
        mContext = context;
        if (null != vGroups) {
            this.vGroups = vGroups;
        } else {
            this.vGroups = new ArrayList<GroupBean>();
        }
        minflater = LayoutInflater.from(mContext);
    }

    public HuDongTongZhiGroupAdapter() {
        super();
    }

    /**
     * 刷新数据
     */
    public void notifyData() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return vGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return vGroups.get(position);
    }

    /**
     * The id is the row position, so it does not follow an item when the list is reordered or
     * replaced.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("NewApi")
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a new view and holder are built only when there is no convertView.
        // The badge is attached once to the icon layout and reused with the holder.
        viewHolder viewholder = null;
        if (convertView == null) {
            viewholder = new viewHolder();
            convertView = minflater.inflate(R.layout.hd_main_tz_group_item, null);
            viewholder.tvTitle = (TextView) convertView.findViewById(R.id.tv_hudong_tongzhi_title);
            viewholder.layoutIcon = (LinearLayout) convertView.findViewById(R.id.layout_hudong_tongzhi_icon);
            viewholder.tvConter = (TextView) convertView.findViewById(R.id.tv_hudong_tongzhi_zaixian);
            viewholder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_hudong_tongzhi_icon);
            viewholder.bgNoReadMsg = new BadgeView(mContext, viewholder.layoutIcon);
            convertView.setTag(viewholder);
        } else {
            viewholder = (viewHolder) convertView.getTag();
        }
        // Checks run in order and the first match wins. A bean that matches none of them shows the
        // system title and icon.
        GroupBean bean = vGroups.get(position);
        if (bean.isSys()) {
            viewholder.tvTitle.setText(titles[0]);
            viewholder.ivIcon.setImageResource(icons[0]);
        } else if (bean.isGg()) {
            viewholder.tvTitle.setText(titles[1]);
            viewholder.ivIcon.setImageResource(icons[1]);
        } else if (bean.isNews()) {
            viewholder.tvTitle.setText(titles[2]);
            viewholder.ivIcon.setImageResource(icons[2]);
        } else if (bean.isNotice()) {
            viewholder.tvTitle.setText(titles[3]);
            viewholder.ivIcon.setImageResource(icons[3]);
        } else if (bean.isZy()) {
            viewholder.tvTitle.setText(titles[4]);
            viewholder.ivIcon.setImageResource(icons[4]);
        } else if (bean.isKscj()) {
            viewholder.tvTitle.setText(titles[5]);
            viewholder.ivIcon.setImageResource(icons[5]);
        } else if (bean.isKmcj()) {
            // Score-related titles all share icons[5].
            viewholder.tvTitle.setText(titles[6]);
            viewholder.ivIcon.setImageResource(icons[5]);
        } else if (bean.isLjcj()) {
            viewholder.tvTitle.setText(titles[7]);
            viewholder.ivIcon.setImageResource(icons[5]);
        } else if (bean.isDajx()) {
            viewholder.tvTitle.setText(titles[8]);
            viewholder.ivIcon.setImageResource(icons[6]);
        } else if (bean.isDtk()) {
            viewholder.tvTitle.setText(titles[9]);
            viewholder.ivIcon.setImageResource(icons[6]);
        } else if (bean.isTsrw()) {
            viewholder.tvTitle.setText(titles[10]);
            viewholder.ivIcon.setImageResource(icons[7]);
        } else if (bean.isFxrw()) {
            viewholder.tvTitle.setText(titles[11]);
            viewholder.ivIcon.setImageResource(icons[7]);
        } else if (bean.isWkzy()) {
            viewholder.tvTitle.setText(titles[12]);
            viewholder.ivIcon.setImageResource(icons[8]);
        } else if (bean.isSjzy()) {
            viewholder.tvTitle.setText(titles[13]);
            viewholder.ivIcon.setImageResource(icons[8]);
        } else if (bean.isJpbg()) {
            viewholder.tvTitle.setText(titles[14]);
            viewholder.ivIcon.setImageResource(icons[9]);
        } else if (bean.isQjsp()) {
            viewholder.tvTitle.setText(titles[15]);
            viewholder.ivIcon.setImageResource(icons[10]);
        } else if (bean.isOA()) {
            viewholder.tvTitle.setText(titles[16]);
            viewholder.ivIcon.setImageResource(icons[11]);
        } else {
            viewholder.tvTitle.setText(titles[0]);
            viewholder.ivIcon.setImageResource(icons[0]);
        }
        // Total message count, e.g. 12 gives "共12条消息".
        viewholder.tvConter.setText("共" + bean.getNums() + "条消息");
        // The badge shows 1 to 99 as a number and 100 or more as "…". It is hidden at 0 or below.
        // Hiding is needed because a recycled row may still show the previous item's badge.
        if (bean.getNoReadNums() > 0) {
            if (bean.getNoReadNums() < 100) {
                viewholder.bgNoReadMsg.setText(bean.getNoReadNums() + "");
            } else {
                viewholder.bgNoReadMsg.setText("…");
            }
            viewholder.bgNoReadMsg.show();
        } else {
            viewholder.bgNoReadMsg.hide();
        }
        return convertView;
    }

    class viewHolder {

        private TextView  tvTitle;
        private LinearLayout layoutIcon;
        private TextView  tvConter;
        private ImageView ivIcon;
        private BadgeView bgNoReadMsg;
    }

}
