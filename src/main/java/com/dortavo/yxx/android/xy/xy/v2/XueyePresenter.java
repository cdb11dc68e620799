/*
 * Loads a student's exam list and per-subject scores through XueyeRepository and turns the results
 * into calls on XueyeContract.View or into Intents that open detail screens. The selected exam is
 * held in vxsks. loadTestListData and changeTest both set it and then call refreshData, which
 * fetches that exam's subject scores. Every repository call reports back through a
 * DataSourceCallBack, where failures become a toast carrying the exception message. The
 * constructor registers the presenter with the view, so the view is wired before any other call.
 */
package com.dortavo.yxx.android.xy.xy.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.listphotoshow.ListPhotoShowActivity;
import com.dortavo.yxx.android.xy.stjx.ShitijiexiActivity;
import com.dortavo.yxx.android.xy.xt.XiaotiMainFragmentActivity;
import com.dortavo.yxx.android.xy.xt.XiaotiZongFenActivity;
import com.dortavo.yxx.android.xy.xy.XueYeShuJvHuanCun;
import com.dortavo.yxx.android.xy.xy.Zhuizhong_KemuActivity;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.dortavo.znfx.xscx.shared.model.Vxsks;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class XueyePresenter implements XueyeContract.Presenter {
    /**
     * Resolved once in the constructor and sent with every list and score request.
     */
    private String mUserId;
    private XueyeContract.View mView;
    private XueyeRepository mXueyeRepository;
    /**
     * Number of exams asked for when the exam list is first fetched.
     */
    private int count = 50;
    /**
     * Currently selected exam, shared by loadTestListData and changeTest; null means none is
     * selected.
     */
    private Vxsks vxsks;


    public XueyePresenter(XueyeContract.View v, XueyeRepository xueyeRepository, Context context) {
        this.mView = v;
        this.mXueyeRepository = xueyeRepository;
        //初始化id
        if (LoginUser.isParent()) {
            mUserId = AppMethod.getStudent(context).getId();
        } else if (LoginUser.user != null) {
            mUserId = LoginUser.user.getUserid();
        } else {
            mUserId = LoginUser.getUserid();
        }
        mView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void refreshData(Vxsks vxsks) {
        // With no exam selected, the score query is still sent with testh 0 and kszt 0.
        int testh = 0;
        short kszt = 0;
        if (vxsks != null) {
            testh = vxsks.getTesth();
            kszt = vxsks.getKszt();
        }
        mXueyeRepository.loadTestKmData(testh, mUserId, kszt, new DataSourceCallBack<List<DataKmZf>>() {
            @Override
            public void onSuccess(List<DataKmZf> result) {
                mView.showKmzfData(result);
                // The view receives 0 after a successful load and 1 after a failure.
                mView.refreshFinish(0);
            }

            @Override
            public void onFail(Exception e) {
                mView.showExceptionToast(e.getMessage());
                mView.refreshFinish(1);
            }
        });
    }

    @Override
    public void loadTestListData(final int position) {
        mXueyeRepository.loadTestListData(mUserId, count, new DataSourceCallBack<List<Vxsks>>() {
            @Override
            public void onSuccess(final List<Vxsks> result) {
                // An empty list or an out-of-range position clears the selection, but scores are
                // still requested, with the zero defaults from refreshData.
                if (result.isEmpty() || position >= result.size()) {
                    vxsks = null;
                    mView.setTestName(null,position);
                    refreshData(vxsks);
                    return;
                }
                //显示被点击的item对应的成绩
                vxsks = result.get(position);
                mView.setTestName(vxsks,position);
                refreshData(vxsks);
            }

            @Override
            public void onFail(Exception e) {
                mView.showExceptionToast(e.getMessage());
            }
        });
    }

    @Override
    public void openPopMenu(final View v, final Activity activity) {
        mXueyeRepository.getPopMenuData(mUserId, count, new DataSourceCallBack<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> result) {
                // The screen width from the repository is passed on so the view can size the menu.
                int w = mXueyeRepository.getWidth(activity);
                mView.showPopMenu(v, result, w);
            }

            @Override
            public void onFail(Exception e) {
                mView.showExceptionToast(e.getMessage());
            }
        });
    }

    @Override
    public void changeTest(final Map<String, Object> clickItem) {
        // Rebuilds the same one-entry maps the menu shows, so the clicked item can be found again
        // among them.
        mXueyeRepository.getPopMenuData(mUserId, count, new DataSourceCallBack<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> result) {
                int position = 0;
                if (clickItem != null) {
                    for (Map<String, Object> map : result) {
                        // Maps are matched by their toString text; each holds only "key" mapped to
                        // a Vxsks. If nothing matches, position ends equal to the list size and
                        // vxsks keeps the previous exam.
                        if (clickItem.toString().equals(map.toString())) {
                            XueyePresenter.this.vxsks = (Vxsks) map.get("key");
                            break;
                        }
                        position++;
                    }
                } else {
                    // 当前显示最新一次考试成绩
                    XueyePresenter.this.vxsks = result.isEmpty() ? null : (Vxsks) result.get(0).get("key");
                }
                mView.dismissMenu();
                mView.setTestName(vxsks,position);
                refreshData(vxsks);
            }

            @Override
            public void onFail(Exception e) {
                mView.showExceptionToast(e.getMessage());
            }
        });
    }

    @Override
    public void listviewRefresh(int position) {
        // 重新获取数据
        loadTestListData(position);
    }

    /**
     * Never fetches; it only tells the view at once that loading has finished, with 0.
     */
    @Override
    public void loadMoreData(Vxsks v) {
        // 没有更多的数据了
        mView.loadmoreFinish(0);
    }

    @Override
    public void gotoZuizhong(Context c, DataKmZf kmdata) {
        Intent zongfenIntent = new Intent(c, Zhuizhong_KemuActivity.class);
        // The same DataKmZf is sent under both "data" and "km", together with its ksh.
        zongfenIntent.putExtra("data", kmdata);
        zongfenIntent.putExtra("ksh", kmdata.getKsh());
        zongfenIntent.putExtra("km", kmdata);
        c.startActivity(zongfenIntent);
    }

    @Override
    public void gotoDatika(final Context c, final DataKmZf kmdata) {
        mXueyeRepository.getDatikaData(kmdata, new DataSourceCallBack<List<String>>() {
            @Override
            public void onSuccess(List<String> result) {
                Intent intent = new Intent();
                intent.putExtra("type", 0);
                // The URL list is built as an ArrayList in the repository, so the Serializable
                // cast holds.
                intent.putExtra("imgAllDatas", (Serializable) result);
                intent.putExtra("ksh", kmdata.getKsh());
                intent.putExtra("testh", kmdata.getTesth());
                intent.putExtra("kmh", kmdata.getKmh());
                String title = "答题卡";
                intent.putExtra("xth", title);
                intent.setClass(c, ListPhotoShowActivity.class);
                c.startActivity(intent);
            }

            @Override
            public void onFail(Exception e) {
                mView.showExceptionToast(e.getMessage());
            }
        });

    }

    @Override
    public void gotoShitijiexi(final Context c, final DataKmZf kmdata) {
        mXueyeRepository.getShitijiexi(kmdata, new DataSourceCallBack<List<DataKmSt>>() {
            @Override
            public void onSuccess(List<DataKmSt> result) {
                Intent intent = new Intent(c, ShitijiexiActivity.class);
                intent.putExtra("data", (Serializable)result);
                intent.putExtra("kmzf", kmdata);
                c.startActivity(intent);
            }

            @Override
            public void onFail(Exception e) {
                mView.showExceptionToast(e.getMessage());
            }
        });
    }

    @Override
    public void listViewItemClick(Context c, DataKmZf clickData, List<DataKmZf> listData) {
        Intent intent = null;
        // Subject code "00" opens the total-score screen with the whole list. Any other subject
        // opens the per-subject screen, whose arguments travel inside a Bundle under
        // "launchBundle".
        if ("00".equals(clickData.getKmh())) {
            intent = new Intent(c, XiaotiZongFenActivity.class);
            intent.putExtra("listData", (Serializable)listData);
            intent.putExtra("data", clickData);
        } else {
            intent = new Intent(c, XiaotiMainFragmentActivity.class);
            Bundle b = new Bundle();
            b.putSerializable("data", clickData);
            b.putString("type", "gk");
            b.putString("kmh", clickData.getKmh());
            intent.putExtra("launchBundle", b);
        }
        c.startActivity(intent);
    }

    @Override
    public void getPingYu(Context c) {
        // Comment templates are fetched only when the shared cache is null or empty. Once stored,
        // later calls do nothing.
        if (XueYeShuJvHuanCun.getKmCommentMap() == null
                || XueYeShuJvHuanCun.getKmCommentMap().size() == 0
                || XueYeShuJvHuanCun.getKmCommentMap().isEmpty()) {
            ProgressExecutor<Void> getCommentTemplates = new ProgressExecutor<Void>(null,
                    R.drawable.progress_bar_loading) {
                @Override
                public Void execute() throws Exception {
                    Map<Integer, String[]> commentMap = ClientFactory
                            .createService(XscxService.class)
                            .getAllCommentTemplates();
                    // The result is only written to the shared cache, so doResult has nothing left
                    // to do.
                    XueYeShuJvHuanCun.setKmCommentMap(commentMap);
                    return null;
                }

                @Override
                public void doException(Exception ex) {
                    mView.showExceptionToast(ex.getMessage());
                }

                @Override
                public void doResult(Void v) {
                }
            };
            getCommentTemplates.start();
        }
    }

    @Override
    public void getKmSt(final DataKmZf kmzf) {
        Activity activity = mView.getActvity();
        //去解析，先获取到所有的题目
        mXueyeRepository.getKmst(activity, kmzf, new DataSourceCallBack<List<DataKmSt>>() {
            @Override
            public void onSuccess(List<DataKmSt> result) {
                if (result == null || result.isEmpty()) {
                    mView.showExceptionToast("没有试题解析");
                    return;
                }
                mView.gotoJiexi(result);
            }

            @Override
            public void onFail(Exception e) {
                mView.showExceptionToast(e.getMessage());
            }
        });

    }

}
