/*
 * Shows the detail screen for the item passed in as the "xxb" intent extra. A background task
 * fills the shared Test model, and its result step shows from that model the learner count, the
 * price, the star rating with its percentage, the detail label and the collection icon. Views are
 * looked up once in initView, and the click handlers set up in initListener read the same test
 * field, so they rely on initData having run. Collecting sends the logged-in student id and the
 * item id to XsXxbService.scXxb and updates the model. Sharing opens a grid popup anchored at the
 * root view, and activity results are passed on to the sharing helper.
 */
package com.dortavo.yxx.android.ts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.hd.hh.chat.ListViewSelected;
import com.dortavo.yxx.android.main.MyLoginUser;
import com.dortavo.yxx.android.utils.ShareEntity;
import com.dortavo.yxx.android.utils.ShareUntils;
import com.dortavo.yxx.android.utils.WeiboShareActivity;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;
import com.dortavo.znpc2.student.ts.service.XsXxbService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.io.Serializable;

import java.util.ArrayList;
import java.util.List;

public class TsXxbDetailActivity extends Activity {

    /**
     * Tapping this layout opens the pay screen and closes this one.
     */
    private LinearLayout llPay;
    private TextView tvZhishishuli;
    private TextView tvZaixueRenshu;
    private TextView tvMoney;
    private TextView tvBaifenbi;
    private TextView tvJianJie;
    private ImageView ivStar1;
    private ImageView ivStar2;
    private ImageView ivStar3;
    private ImageView ivStar4;
    private ImageView ivStar5;
    private ImageView ivCollection;
    /**
     * Model shared by the background load, the rating display and every click handler. It stays
     * null until initData's execute step has run, and collection() sets its collection flag after
     * a successful call.
     */
    private Test test;
    /**
     * Item received through the "xxb" extra; only its id is used here, as the target of the
     * collect request.
     */
    private Ts_xxb ts_xxb;
    private ShareEntity shareEntity = null;
    /**
     * 分享的对象
     */
    private ShareUntils shareutils = null;
    /**
     * Share grid popup built once in initView; share() shows it and the grid's item handler
     * dismisses it after a choice.
     */
    private PopupWindow pop = null;
    /**
     * Root view kept from onCreate because the popup needs an anchor view for showAtLocation.
     */
    private View parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any view exists; if the extra is missing the field stays null until
        // collection() reads its id.
        ts_xxb = (Ts_xxb) getIntent().getSerializableExtra("xxb");
        // Inflated by hand rather than by layout id, so the root can be kept in parent.
        parent = View.inflate(this, R.layout.ts_xxb_detail_activity, null);
        setContentView(parent);
        // Order matters: initListener attaches handlers to views that initView finds, and the
        // result step of initData writes into those same views.
        initView();
        initListener();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData() {
        // The list type is not used for data: execute returns null, and doResult ignores its
        // argument and reads the test field instead.
        ProgressExecutor<List<Test>> xxbDetail = new ProgressExecutor<List<Test>>(null) {

            @Override
            public List<Test> execute() throws Exception {
                // Fills the shared test field instead of returning a value. Two items are added,
                // so the size check in doResult changes the detail label.
                test = new Test();
                List<TestItem> items = new ArrayList<TestItem>();
                TestItem item = new TestItem();
                item.setId("1");
                item.setVideoUrl("");
                item.setZhishishuli("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
                items.add(item);
                TestItem item2 = new TestItem();
                item2.setId("1");
                item2.setVideoUrl("");
                item2.setZhishishuli("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
                items.add(item2);
                test.setItems(items);
                test.setId("aaa");
                test.setJiajie("44aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
                test.setMoney("44");
                test.setPeopleNum("33");
                test.setPingjia(4.6);
                return null;
            }

            @Override
            public void doException(Exception ex) {

            }

            @Override
            public void doResult(List<Test> lxiaotiList) {
                tvZaixueRenshu.setText(test.getPeopleNum() + "人在学");
                // The rating is rounded by its string form: only the first digit after the dot is
                // used. Example: 4.6 gives the text "4.6" and tenths 6, so four full stars and a
                // half star are shown.
                String strPingjia = test.getPingjia() + "";
                if (strPingjia.indexOf(".") == -1) {
                    buildStar(test.getPingjia().intValue(), false);
                } else {
                    String tenthsText = strPingjia.substring(strPingjia.indexOf(".") + 1,
                            strPingjia.indexOf(".") + 2);
                    // Only one digit is taken, so 4.65 and 4.6 round the same way.
                    int tenths = Integer.valueOf(tenthsText);
                    // Tenths 2 through 8 add a half star after the whole stars, 0 or 1 drop the
                    // fraction, and 9 adds a whole star; for example 3.9 shows four full stars and
                    // 2.1 shows two.
                    if (tenths >= 2 && tenths <= 8) {
                        buildStar(test.getPingjia().intValue(), true);
                    } else if (tenths < 2) {
                        buildStar(test.getPingjia().intValue(), false);
                    } else {
                        buildStar(test.getPingjia().intValue() + 1, false);
                    }
                }
                tvMoney.setText(test.getMoney());
                // The label changes only when there is more than one item; with zero items, one
                // item or a null list it keeps its layout text.
                if (test.getItems() != null && test.getItems().size() > 1) {
                    tvZhishishuli.setText("详情");
                }
                // The icon is only switched to the collected image here, never back.
                if (test.isCollection()) {
                    ivCollection.setImageResource(R.drawable.ts_xxb_collection_allready);
                }
            }
        };
        xxbDetail.start();
    }

    /**
     * 按整数位和是否半星设置星级图标，并显示评价百分比
     */
    private void buildStar(int zhengshuwei, boolean isHalf) {
        // The cases have no break, so entering at n sets stars n down to 1 to full, and because
        // isHalf is cleared after its first check, only star n+1 can get the half image. Example
        // buildStar(4, true): star4 full, star5 half, then stars 3, 2 and 1 full. Stars above that
        // keep their layout image, and a value outside 0 to 5 matches no case and changes no icon.
        switch (zhengshuwei) {
            case 5:
                // Five full stars leave no room for a half star, so the flag is dropped.
                isHalf = false;
                ivStar5.setImageResource(R.drawable.star);
            case 4:
                ivStar4.setImageResource(R.drawable.star);
                if (isHalf) {
                    ivStar5.setImageResource(R.drawable.star3);
                }
                isHalf = false;
            case 3:
                ivStar3.setImageResource(R.drawable.star);
                if (isHalf) {
                    ivStar4.setImageResource(R.drawable.star3);
                }
                isHalf = false;
            case 2:
                ivStar2.setImageResource(R.drawable.star);
                if (isHalf) {
                    ivStar3.setImageResource(R.drawable.star3);
                }
                isHalf = false;
            case 1:
                ivStar1.setImageResource(R.drawable.star);
                if (isHalf) {
                    ivStar2.setImageResource(R.drawable.star3);
                }
                isHalf = false;
            // With zero whole stars, a half rating turns only the first star into the half image.
            case 0:
                if (isHalf) {
                    ivStar1.setImageResource(R.drawable.star3);
                }
                break;
        }
        // The percentage uses the stored rating, not the rounded star count, truncated to int: 4.6
        // * 100 / 5 = 92.0, shown as 92%.
        int baifenbi = (int) (test.getPingjia() * 100 / 5);
        tvBaifenbi.setText(baifenbi
                + "%");
    }

    private void initView() {
        llPay = (LinearLayout) findViewById(R.id.ll_tx_xxb_detail_by);
        tvZhishishuli = (TextView) findViewById(R.id.tv_ts_xxb_detail_zhishishuli);
        tvZaixueRenshu = (TextView) findViewById(R.id.tv_ts_xxb_detail_zaizuerenshu);
        tvMoney = (TextView) findViewById(R.id.tv_ts_xxb_detail_money);
        tvBaifenbi = (TextView) findViewById(R.id.tv_ts_xxb_detail_baifenbi);
        tvJianJie = (TextView) findViewById(R.id.tv_ts_xxb_detail_jj);
        ivStar1 = (ImageView) findViewById(R.id.iv_star1);
        ivStar2 = (ImageView) findViewById(R.id.iv_star2);
        ivStar3 = (ImageView) findViewById(R.id.iv_star3);
        ivStar4 = (ImageView) findViewById(R.id.iv_star4);
        ivStar5 = (ImageView) findViewById(R.id.iv_star5);
        ivCollection = (ImageView) findViewById(R.id.iv_collection);
        // 初始化要分享的内容和分享的对象
        shareEntity = new ShareEntity();
        shareEntity.setContent_id("test");
        shareEntity.setTitle("test");
        shareEntity.setType_img("http://pic44.nipic.com/20140721/11624852_001107119409_2.jpg");
        shareEntity.setUrl("https://www.baidu.com/");
        // Helper built from the entity above; the grid handler checks it for null before sharing.
        shareutils = new ShareUntils(this, shareEntity);
        // 以GridView模仿PopUwindow形式的分享对话框
        pop = ShareUntils.initPopGridview(this, new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the popup grid order: 0 and 1 call shareToQQ and shareToQzone
                // with the position, 2 and 3 call wechatShare with 0 and 1, and 4 opens
                // WeiboShareActivity with the entity under "shareEntity". Any other position only
                // closes the popup.
                if (shareutils != null) {
                    if (position == 0) {
                        shareutils.shareToQQ(position);
                    } else if (position == 1) {
                        shareutils.shareToQzone(position);
                    } else if (position == 2) {
                        shareutils.wechatShare(0);
                    } else if (position == 3) {
                        shareutils.wechatShare(1);
                    } else if (position == 4) {
                        Intent i = new Intent(TsXxbDetailActivity.this, WeiboShareActivity.class);
                        Bundle b = new Bundle();
                        b.putSerializable("shareEntity", shareEntity);
                        i.putExtras(b);
                        startActivity(i);
                    }
                    // 分享完成后关闭对话框
                    if (pop.isShowing()) {
                        pop.dismiss();
                    }
                }
            }
        });
    }

    private void initListener() {
        llPay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the price from test as "money", a new ListViewSelected as "tc", type 1 and
                // a fixed "sjid". It reads test, so it relies on initData having filled that
                // field.
                Intent intent = new Intent(TsXxbDetailActivity.this, TsPayOrderActivity.class);
                Bundle b = new Bundle();
                b.putString("money",test.getMoney());
                b.putSerializable("tc", new ListViewSelected());
                b.putInt("type", 1);
                b.putString("sjid", "test");
                intent.putExtras(b);
                startActivity(intent);
                // This screen is finished, so going back from the pay screen does not return to
                // it.
                finish();
            }
        });
        tvZhishishuli.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The detail label and the download button give the same purchase prompt.
                DialogUtils.showShortToast(TsXxbDetailActivity.this, "请先购买");
            }
        });
        // 关闭
        findViewById(R.id.ib_top_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.iv_download).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogUtils.showShortToast(TsXxbDetailActivity.this, "请先购买");
            }
        });
        ivCollection.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag comes from test, which collection() sets on success, so a later tap
                // shows the already-collected prompt instead of calling the service again.
                if (test.isCollection()) {
                    DialogUtils.showShortToast(TsXxbDetailActivity.this, "已收藏");
                } else {
                    collection();
                }
            }
        });
        findViewById(R.id.iv_share).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    /**
     * 收藏
     */
    private void collection() {
        // The anonymous executor keeps the service reply in its own field: execute writes it and
        // doResult reads it, and it is 0 until the call has returned.
        new ProgressExecutor<List<Test>>(null) {
            int result = 0;

            @Override
            public List<Test> execute() throws Exception {
                // Needs a logged-in student and the ts_xxb extra from onCreate.
                String ksh = MyLoginUser.getStudent().getId();
                result = ClientFactory.createService(XsXxbService.class).scXxb(ksh,
                        ts_xxb.getId());
                return null;
            }

            @Override
            public void doException(Exception ex) {
                // Shows the first failure message and logs the exception with empty tag and text.
                DialogUtils.showShortToast(TsXxbDetailActivity.this, "收藏失败1");
                Log.e("", "", ex);
            }

            @Override
            public void doResult(List<Test> lxiaotiList) {
                // Only a reply of 1 counts as success; it updates the model and the icon together,
                // so both agree for later taps. Any other reply shows the second failure message.
                if (result == 1) {
                    DialogUtils.showShortToast(TsXxbDetailActivity.this, "收藏成功");
                    test.setCollection(true);
                    ivCollection.setImageResource(R.drawable.ts_xxb_collection_allready);
                } else {
                    DialogUtils.showShortToast(TsXxbDetailActivity.this, "收藏失败2");
                }
            }
        }.start();
    }

    /**
     * 分享
     */
    private void share() {
        // Shown at the bottom of the window with zero offsets, anchored to the root view.
        pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Detail model for one item, built in initData and passed to TsXxbDetailJjFragment through a
     * Bundle. pingjia is read as a rating out of five, and money is shown as-is and sent to the
     * pay screen.
     */
    public static class Test implements Serializable {
        /**
         * 主键
         */
        private String id;
        /**
         * 知识书立集合
         */
        private List<TestItem> items;
        /**
         * 在学人数
         */
        private String peopleNum;
        /**
         * 平均评价
         */
        private Double pingjia;
        /**
         * 我的评价
         */
        private String mypingjia;
        /**
         * 简洁计
         */
        private String jiajie;
        /**
         * 金额
         */
        private String money;
        private boolean shiFouGouMai = false;
        /**
         * Decides both the collection icon and whether tapping it calls the service.
         */
        private boolean collection = false;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public List<TestItem> getItems() {
            return items;
        }

        public void setItems(List<TestItem> items) {
            this.items = items;
        }

        public String getPeopleNum() {
            return peopleNum;
        }

        public void setPeopleNum(String peopleNum) {
            this.peopleNum = peopleNum;
        }

        public Double getPingjia() {
            return pingjia;
        }

        public void setPingjia(Double pingjia) {
            this.pingjia = pingjia;
        }

        public String getMypingjia() {
            return mypingjia;
        }

        public void setMypingjia(String mypingjia) {
            this.mypingjia = mypingjia;
        }

        public String getJiajie() {
            return jiajie;
        }

        public void setJiajie(String jiajie) {
            this.jiajie = jiajie;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public boolean isShiFouGouMai() {
            return shiFouGouMai;
        }

        public void setShiFouGouMai(boolean shiFouGouMai) {
            this.shiFouGouMai = shiFouGouMai;
        }

        public boolean isCollection() {
            return collection;
        }

        public void setCollection(boolean collection) {
            this.collection = collection;
        }
    }

    /**
     * One entry of the items list; this screen reads only the list size.
     */
    public static class TestItem implements Serializable {
        /**
         * 主键
         */
        private String id;
        private String videoUrl;
        private String zhishishuli;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        public String getZhishishuli() {
            return zhishishuli;
        }

        public void setZhishishuli(String zhishishuli) {
            this.zhishishuli = zhishishuli;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Has the public void (View) signature Android requires for a layout android:onClick handler,
     * and shows the same purchase prompt as the other locked actions.
     */
    public void testonclick(View v) {
        DialogUtils.showShortToast(this, "请先购买");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result goes first to the static mTencent field on ShareUntils, then to the default
        // handling.
        ShareUntils.mTencent.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
