/*
 * Binds a list of push messages to list rows that use up to four layouts, one per view type.
 * getItemViewType classifies each message from its flags, and getView inflates or recycles the
 * matching layout through a cached holder and fills it. For four kinds of system request, the row
 * shows either an accept button or a result label. Pressing the button runs BtnOkClick, which
 * marks the message as handled in memory and in the database and then refreshes the list, so the
 * next bind shows the result label. The adapter holds the caller's list directly, so callers
 * change it and then call notifydata.
 */
package com.dortavo.yxx.android.hd.tz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.msg.SysMsg;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.db.DBHelper;
import com.dortavo.yxx.im.entity.YXXPushMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 互动通知列表展示
 */
@SuppressLint("SimpleDateFormat")
public class HuDongTongZhiChildAdapter_1 extends BaseAdapter {

    /**
     * Parallel to icons: titles[i] labels the category whose icon is icons[i], so both arrays must
     * keep the same order and length; for example, index 3 pairs 紧急通知 with tz_notice.
     */
    public static String[] titles = {"系统", "公告", "新闻", "紧急通知", "作业",
            "成绩", "答案", "任务", "资源", "讲评报告", "请假审批"};
    public static int[] icons = {R.drawable.tz_sys, R.drawable.tz_gg,
            R.drawable.tz_news, R.drawable.tz_notice, R.drawable.tz_zy,
            R.drawable.tz_cj, R.drawable.tz_da, R.drawable.tz_rw,
            R.drawable.tz_ziyuan, R.drawable.tz_jpbg, R.drawable.tz_qjsp

    };

    /**
     * These values are the view types handed to the list. They must stay within 0 to
     * getViewTypeCount()-1, which is why they run from 0 to 3 without gaps.
     */
    private final int TYPE_SYS = 0; // 系统
    private final int TYPE_NOTICE = 1; // 通知
    private final int TYPE_NEWS_SINGLE = 2; // 新闻（只有一条簡要新闻信息）
    private final int TYPE_NEWS_LIST = 3; // 新闻（列表显示，最多三条，带更多，点击可显示更多）
    private LayoutInflater minflater;
    /**
     * Never null after construction, because a null argument is replaced by an empty list.
     */
    private List<YXXPushMessage> pmag;
    private Map<Integer, Boolean> checkMap;
    private CheckBox cbTz;
    /**
     * Holds a visibility constant (View.VISIBLE or View.GONE) for each position's delete checkbox,
     * keyed by index and filled once for the list size at construction.
     */
    private Map<Integer, Integer> checkStates;
    private Activity mContext;
    private boolean isShowDel; // 是否显示删除

    /**
     * The caller's list and checkMap are stored by reference, so later changes the caller makes to
     * them are seen by the adapter.
     */
    public HuDongTongZhiChildAdapter_1(Activity context,
                                     List<YXXPushMessage> pmag, boolean isShowDel , Map<Integer, Boolean> checkMap) {
        super();
        mContext = context;
        minflater = LayoutInflater.from(context);
        if (pmag != null) {
            this.pmag = pmag;
        } else {
            this.pmag = new ArrayList<YXXPushMessage>();
        }
        this.isShowDel = isShowDel;
        this.checkMap = checkMap;
        checkStates = new HashMap<>();
        // With delete mode on, every current position starts VISIBLE, otherwise GONE. Positions
        // added to the list later get no entry.
        if (this.isShowDel) {
            if (pmag == null) {
                this.pmag = new ArrayList<YXXPushMessage>();
            }
            for (int j = 0; j < this.pmag.size(); j++) {
                checkStates.put(j, View.VISIBLE);

            }
        } else {
            if (pmag == null) {
                this.pmag = new ArrayList<YXXPushMessage>();
            }
            for (int j = 0; j < this.pmag.size(); j++) {
                checkStates.put(j, View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The default is TYPE_NOTICE, so every category not matched below (homework, grades, tasks
        // and the rest) is drawn with the notice layout.
        int type = 1;

        YXXPushMessage pm = pmag.get(position);

        // The first true check wins, so if a message had both the system and announcement flags it
        // would be treated as system.
        if (pm.isSys()) {
            // 系统
            type = TYPE_SYS;
        } else if (pm.isGg()) {
            // 公告
            type = TYPE_NOTICE;
        } else if (pm.isNotice()) {
            // 紧急通知
            type = TYPE_NOTICE;
        } else if (pm.isNews()) {
            // 新闻
            type = TYPE_NEWS_SINGLE;
        } else if (pm.isZy()) {
            // 作业
        } else if (pm.isCj()) {
            // 成绩
        } else if (pm.isDajx()) {
            // 答案
        } else if (pm.isRw()) {
            // 任务
        } else if (pm.isZiyuan()) {
            // 资源
        } else if (pm.isJpbg()) {
            // 讲评报告
        } else if (pm.isQjsp()) {
            // 请假审批
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType can return, because the list keeps one recycle
        // pool per type and indexes it by that value.
        return 4;
    }

    /**
     * Same as notifyDataSetChanged. Call it after changing the shared list so rows are rebuilt
     * from it.
     */
    public void notifydata() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pmag.size();
    }

    @Override
    public Object getItem(int position) {
        return pmag.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderSys holderSys = null;
        ViewHolderNotice holderNotice = null;
        ViewHolderNewSingle holderNewSingle = null;
        ViewHolderNewsList holderNewList = null;

        // The list recycles views only within the same view type, so a non-null convertView here
        // was inflated for this type and its tag holds the matching holder class.
        int type = getItemViewType(position);

        // A new row looks up its child views once and keeps them in a holder set as the view tag,
        // so recycled rows skip findViewById.
        if (convertView == null) {
            switch (type) {
                case TYPE_SYS:
                    holderSys = new ViewHolderSys();
                    convertView = minflater
                            .inflate(R.layout.hd_tz_item_syss, null);

                    holderSys.imgTzType = (ImageView) convertView
                            .findViewById(R.id.iv_hd_tz_item_sys_icon);
                    holderSys.tvTitle = (TextView) convertView
                            .findViewById(R.id.tv_hd_tz_item_sys_title);
                    holderSys.tvTime = (TextView) convertView
                            .findViewById(R.id.tv_hd_tz_item_sys_time);
                    holderSys.btnOk=(Button) convertView.findViewById(R.id.btn_hd_tz_item_sys_yes);
                    holderSys.tvOk = (TextView) convertView.findViewById(R.id.tv_hd_tz_item_sys_yes);

                    convertView.setTag(holderSys);
                    break;
                case TYPE_NOTICE:
                    holderNotice = new ViewHolderNotice();
                    convertView = minflater.inflate(R.layout.hd_tz_item_notice,
                            null);

                    holderNotice.tvTitle = (TextView) convertView
                            .findViewById(R.id.tv_hd_tz_item_notice_title);
                    holderNotice.tvTime = (TextView) convertView
                            .findViewById(R.id.tv_hd_tz_item_notice_time);
                    holderNotice.tvConter = (TextView) convertView
                            .findViewById(R.id.tv_hd_tz_item_notice_conter);
                    convertView.setTag(holderNotice);
                    break;
                case TYPE_NEWS_SINGLE:
                    holderNewSingle = new ViewHolderNewSingle();
                    convertView = minflater.inflate(
                            R.layout.hd_tz_item_new_single, null);

                    holderNewSingle.tvTitle = (TextView) convertView
                            .findViewById(R.id.tv_hd_tz_item_newsingle_title);
                    holderNewSingle.tvTime = (TextView) convertView
                            .findViewById(R.id.tv_hd_tz_item_newsingle_time);
                    holderNewSingle.tvConter = (TextView) convertView
                            .findViewById(R.id.tv_hd_tz_item_newsingle_conter);
                    holderNewSingle.imgConter = (ImageView) convertView
                            .findViewById(R.id.img_hd_tz_item_newsingle_conter);

                    convertView.setTag(holderNewSingle);
                    break;
                case TYPE_NEWS_LIST:
                    holderNewList = new ViewHolderNewsList();
                    convertView = minflater.inflate(R.layout.hd_tz_item_news,
                            null);
                    convertView.setTag(holderNewList);
                    break;

                default:
                    break;
            }

        } else {
            switch (type) {
                case TYPE_SYS:
                    holderSys = (ViewHolderSys) convertView.getTag();
                    break;
                case TYPE_NOTICE:
                    holderNotice = (ViewHolderNotice) convertView.getTag();
                    break;
                case TYPE_NEWS_SINGLE:
                    holderNewSingle = (ViewHolderNewSingle) convertView.getTag();
                    break;
                case TYPE_NEWS_LIST:
                    holderNewList = (ViewHolderNewsList) convertView.getTag();
                    break;
                default:
                    break;
            }
        }

        // None of the case labels has a break, so all fall through to default and every type runs
        // the one shared block below, which then branches on type itself.
        switch (type) {
            case TYPE_SYS:

            case TYPE_NOTICE:

            case TYPE_NEWS_SINGLE:

            case TYPE_NEWS_LIST:

            default:
                YXXPushMessage pm = pmag.get(position);

                Timestamp ts = pm.getPushTime();
                // The pattern gives a four-digit year and two-digit month and day joined by
                // slashes, then hours in 24-hour form and minutes.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                String tsStr = sdf.format(ts);


                // 系统
                if (type == TYPE_SYS) {
                    // The icon comes from the first matching flag in this chain. Only the isSys
                    // branch touches the accept button and its label.
                    if (pm.isNotice()) {
                        holderSys.imgTzType.setImageResource(R.drawable.tz_notice);
                    } else if (pm.isSys()) {
                        holderSys.imgTzType.setImageResource(R.drawable.tz_sys);
                        // Only system messages that SysMsg recognises are parsed. A null type, or
                        // any type other than the four request kinds, hides both the button and
                        // the label, which also clears whatever a recycled row showed before.
                        if (SysMsg.isMe(pm)) {
                            SysMsg sm = SysMsg.init(pm);
                            String smType = sm.getType();
                            if (smType ==null){
                                holderSys.btnOk.setVisibility(View.GONE);
                                holderSys.tvOk.setVisibility(View.GONE);
                            }else
                            if ("friend_find".equals(smType)
                                    || "friend_introduce".equals(smType)
                                    || "qun_member_invite".equals(smType)
                                    || "qun_member_join_find".equals(smType)) {
                                // These four request kinds are the ones the user can act on. The
                                // row shows either the button or the outcome through
                                // myButtonStyle, and the click handler is rebound to this row's
                                // message on every bind.
                                myButtonStyle(holderSys, pm);
                                holderSys.btnOk.setOnClickListener(new BtnOkClick(pm));
                            } else {
                                holderSys.btnOk.setVisibility(View.GONE);
                                holderSys.tvOk.setVisibility(View.GONE);
                            }


                        } else {
                            holderSys.btnOk.setVisibility(View.GONE);
                            holderSys.tvOk.setVisibility(View.GONE);
                        }

                    } else if (pm.isGg()) {
                        holderSys.imgTzType.setImageResource(R.drawable.tz_gg);
                    } else if (pm.isNews()) {
                        holderSys.imgTzType.setImageResource(R.drawable.tz_news);
                    } else if (pm.isCj()) {
                        holderSys.imgTzType.setImageResource(R.drawable.tz_cj);
                    } else if (pm.isZy()) {
                        holderSys.imgTzType.setImageResource(R.drawable.tz_zy);
                    } else if (pm.isTishen()) {
                        holderSys.imgTzType.setImageResource(R.drawable.tz_zy);
                    } else if (pm.isFuxi()) {
                        holderSys.imgTzType.setImageResource(R.drawable.tz_rw);
                    } else if (pm.isWeike()) {
                        holderSys.imgTzType.setImageResource(R.drawable.tz_ziyuan);
                    } else if (pm.isShijuan()) {
                        holderSys.imgTzType.setImageResource(R.drawable.tz_ziyuan);
                    } else if (pm.isJpbg()) {
                        holderSys.imgTzType.setImageResource(R.drawable.tz_jpbg);
                    }

                    holderSys.tvTitle.setText(pm.getNr() + "");
                    holderSys.tvTime.setText(tsStr);
                }
                // 新闻（列表显示，最多三条，带更多，点击可显示更多）
                else if (type == TYPE_NEWS_LIST) {
                    holderNewList.tvTitle.setText(Html.fromHtml(pm.getTitle()
                            + ""));
                    holderNewList.tvTime.setText(tsStr);
                    holderNewList.imgConter.setImageDrawable(mContext
                            .getResources().getDrawable(R.drawable.nopicture));
                }
                // 新闻（只有一条簡要新闻信息）
                else if (type == TYPE_NEWS_SINGLE) {
                    // The title is parsed as HTML, so any markup in it is rendered.
                    holderNewSingle.tvTitle.setText(Html.fromHtml(pm.getTitle()
                            + ""));
                    holderNewSingle.tvTime.setText(tsStr);

                    // The two full-width spaces indent the first line. Joining them with a String
                    // turns the parsed HTML into plain text, so tags are removed and no styling
                    // survives. A null description shows only the indent.
                    holderNewSingle.tvConter.setText("　　"
                            + Html.fromHtml(pm.getDes() == null ? "" : pm
                            .getDes().trim()));// 简介

                    final String picUrl = pm.getParam("picUrl");
                    if (picUrl == null || picUrl.isEmpty()) {
                        holderNewSingle.imgConter.setVisibility(View.GONE);
                    } else {
                        // Visibility must be set back to VISIBLE here, because this view may be
                        // recycled from a row where the picture was hidden.
                        holderNewSingle.imgConter.setVisibility(View.VISIBLE);
                        final ImageView img = holderNewSingle.imgConter;
                        // The tag records which URL this view is waiting for, and the callback
                        // compares against it before drawing.
                        img.setTag(picUrl);
                        img.setImageDrawable(null);

                        // The bitmap is set from the loader callback once loading finishes.
                        // The view is cleared before that.
                        ImageLoader.getInstance().loadImage(picUrl,
                                new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(
                                            String imageUri, View view,
                                            Bitmap loadedImage) {
                                        super.onLoadingComplete(imageUri, view,
                                                loadedImage);
                                        // While the image loads, the list may reuse this ImageView
                                        // for another row with a different URL. The tag check then
                                        // drops the late bitmap so it does not overwrite the newer
                                        // row's picture.
                                        if (picUrl.equals(img.getTag())) {
                                            img.setImageBitmap(loadedImage);
                                        }
                                    }
                                });
                    }
                }
                // 通知
                else if (type == TYPE_NOTICE) {
                    holderNotice.tvTitle.setText(Html.fromHtml(pm.getTitle()
                            + ""));
                    holderNotice.tvTime.setText(tsStr);
                    // Notices show their body (getNr) instead of a description, with the same
                    // indent and the same HTML-to-plain-text handling as the news summary.
                    holderNotice.tvConter.setText("　　"
                            + Html.fromHtml(pm.getNr() == null ? "" : pm
                            .getNr().trim()));// 正文
                }

                break;
        }

        return convertView;
    }

    /**
     * Maps the stored operation status to the row's controls: 0 shows the accept button, 1 shows
     * the label 已同意, 2 shows 已拒绝, and any other value falls back to the button as 0 does. Each
     * branch sets both views, so a recycled row never keeps both the button and the label visible.
     */
    private void myButtonStyle(ViewHolderSys holderSys, YXXPushMessage pm) {
        if (pm.getOpertatus() == 0) {
            holderSys.btnOk.setVisibility(View.VISIBLE);
            holderSys.tvOk.setVisibility(View.GONE);
        } else if (pm.getOpertatus() == 1) {
            holderSys.btnOk.setVisibility(View.GONE);
            holderSys.tvOk.setVisibility(View.VISIBLE);
            holderSys.tvOk.setText("已同意");
        } else if (pm.getOpertatus() == 2) {
            holderSys.btnOk.setVisibility(View.GONE);
            holderSys.tvOk.setVisibility(View.VISIBLE);
            holderSys.tvOk.setText("已拒绝");
        }else {
            holderSys.btnOk.setVisibility(View.VISIBLE);
            holderSys.tvOk.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the child views of the system layout and is stored as that row's tag.
     */
    class ViewHolderSys {
        private ImageView imgTzType;
        private TextView tvTitle;
        private TextView tvTime;
        private Button btnOk;
        private TextView tvOk;
    }

    class ViewHolderNotice {
        private TextView tvTitle;
        private TextView tvTime;
        private TextView tvConter;
    }

    /**
     * Caches the single-news layout's views. The image view's own tag is separately used for the
     * pending picture URL.
     */
    class ViewHolderNewSingle {
        private TextView tvTitle;
        private TextView tvTime;
        private TextView tvConter;
        private ImageView imgConter;
    }

    class ViewHolderNewsList {
        private LinearLayout layoutMore;
        private TextView tvTitle;
        private TextView tvTime;
        private ImageView imgConter;
    }

    /**
     * Keeps the message of the row it was bound to, because the handler is replaced on every bind
     * and positions shift as the list changes.
     */
    class BtnOkClick implements View.OnClickListener {
        private YXXPushMessage pm;
        public BtnOkClick(YXXPushMessage pm){
            this.pm=pm;
        }

        @Override
        public void onClick(View v) {
            // Runs the provider's action for this system message first, then records the message
            // as accepted.
            IMManager.imAppProvider.getPushSysAction(mContext, pm);
            // Status 1 is written both to the in-memory message and to the database row with the
            // same id. That way this refresh and later reloads from storage both show 已同意 instead
            // of the button. notifyDataSetChanged then rebinds the visible rows through
            // myButtonStyle.
            pm.setOpertatus((short)1);
            DBHelper helper = new DBHelper(mContext);
            helper.modifyOpertatus(1, pm.getId());
            notifyDataSetChanged();
        }
    }

}
