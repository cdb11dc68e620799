/*
 * Drives the list screen. It builds the price and subject menu rows, opens them as popups, turns a
 * chosen row into a filter value on the view, and loads pages through the repository. Results go
 * back to the view through setList, then setTotalPage, then the view's refresh. start must run
 * before showMenu because it creates the item listeners the menus use, and createKeMuData must run
 * before a subject is picked because the subject listener looks names up in listKm. Each refresh
 * records its arguments so that a finish broadcast, once startReceiver has registered for it,
 * reloads page 1 with the same filters.
 */
package com.dortavo.yxx.android.ts.v2;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.cache.KmClientCache;
import com.dortavo.yxx.android.ts.TsFinishReceiver;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.TsPopMenu;
import com.dortavo.znfx.xscx.shared.model.Vxsks;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import eb.client.LoginUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TsXxbActivityV2Presenter implements TsXxbActivityV2Contract.Presenter {
	
	private TsXxbActivityV2Contract.View mView ; 
	private TsXxbActivityV2Repository repository ;
	/**
	 * Replaced each time showMenu runs; the item listeners and the dismiss listener act on the
	 * current instance.
	 */
	private TsPopMenu menu;
	
	/**
	 * Filter for the finish broadcast; startReceiver adds its action.
	 */
	private IntentFilter filter = new IntentFilter();
	
	private AdapterView.OnItemClickListener jiageClickListener ;
	private AdapterView.OnItemClickListener kemuClickListener ;
	
	/**
	 * True once a price row other than row 0 is chosen. On dismiss it selects #35a3dd over #666666
	 * for the price header.
	 */
	private boolean jiageBlueText = false;// 纯为了点击事件
	/**
	 * The same as jiageBlueText, but for the subject header.
	 */
	private boolean kemuBlueText = false;// 纯为了点击事件
    private TsFinishReceiver finishReceiver = new TsFinishReceiver();
	/**
	 * True while the subject menu is the one opened last. It is set when a menu opens, so a
	 * dismiss without choosing restores the header of the menu just closed.
	 */
	private boolean kemuOrJiage = false;
	
	/**
	 * Arguments of the last refresh, reused when the finish broadcast reloads page 1.
	 */
	private Integer lastSflx = 1;
	/**
	 * These stay null until the first refresh. If the broadcast arrives before any refresh, the
	 * reload uses lastSflx 1 and lastPageSize 10.
	 */
	private String lastSearchName;
	private String lastKmh;
	private Integer lastFree;
	private Integer lastWczt;
	private int lastPageSize = 10;
	/**
	 * The context of the last refresh, passed again to the repository on reload.
	 */
	private Context lastContext;
	
	public TsXxbActivityV2Presenter(TsXxbActivityV2Contract.View mView){
		this.mView = mView ;
		this.repository = new TsXxbActivityV2Repository();
	}
	
	private TsFinishReceiver.TsFinishCallBack callBack = new TsFinishReceiver.TsFinishCallBack() {
		@Override
		public void onFinish() {
			String ksh = "";
			if (LoginUser.isStudent()) {
				ksh = LoginUser.getStudent().getId();
			} else {
				ksh = LoginUser.getUserid();
			}
			// Reloads page 1 with the filters, page size and context of the last refresh.
			refresh(ksh, lastSflx, lastSearchName, lastKmh, lastFree , lastWczt, 1, lastPageSize , lastContext);
			// Tells the view it is back on page 1, so its next load-more asks for page 2.
			mView.setPage(1);
		}
	};
	
	@Override
	public void start() {
		// Replaces the repository created in the constructor.
		repository = new TsXxbActivityV2Repository();
		jiageClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				// Marks the price header as the one the dismiss listener recolours.
				kemuOrJiage = false ;
				Vxsks jdp = (Vxsks) ((Map<String, Object>) parent
						.getItemAtPosition(position)).get("key");
				String clickJiageMc = jdp.getTestmc();
				// Positions follow createJiaGeData: 0 ("全部") clears the filter to null, 1 ("付费")
				// gives free 2, and 2 ("免费") gives free 1. For example, tapping row 2 sets the
				// header text to "免费" and free to 1.
				if(position == 0){
					jiageBlueText = false;
					mView.setJiaGeText("价格", null);
				}else{
					int free = 1;
					if(position == 1){
						free = 2 ; 
					}else{
						free = 1 ;
					}
					jiageBlueText = true ;
					mView.setJiaGeText(clickJiageMc, free);
				}
				// The view reloads with the new filter, then the popup closes, which fires the
				// dismiss listener that recolours the header.
				mView.menuClick();
				menu.closeMenu();
			}
		};
		
		kemuClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				kemuOrJiage = true ;
				Vxsks km = (Vxsks) ((Map<String, Object>) parent
						.getItemAtPosition(position)).get("key");
				String clickKmMc = km.getTestmc();
				if(position == 0){
					kemuBlueText = false;
					mView.setKemuText("科目", "");
				}else{
					kemuBlueText = true ;
					// Rows hold only names, so the chosen name is matched back to listKm to get
					// its kmh. The first equal name wins, and with no match the header text and
					// kmh are left as they were.
					for(Tkmbase km2 : listKm){
						if(km2.getMc().equals(clickKmMc)){
							mView.setKemuText(clickKmMc, km2.getKmh()+"");
							break;
						}
					}
				}
				mView.menuClick();
				menu.closeMenu();
			}
		};
	}

	@Override
	public void startReceiver(Context context) {
		// Once registered, the broadcast reaches finishReceiver, whose callback reloads page 1.
		filter.addAction("com.txx.tsxxb.uoloadsj");
		finishReceiver.setCallBack(callBack);
		context.registerReceiver(finishReceiver, filter);
	}

	@Override
	public void removeReceiver(Context context) {
		// Any Exception or Error is ignored, so calling this when the receiver is not registered,
		// which makes Android throw, has no effect.
		try {
			context.unregisterReceiver(finishReceiver);
		} catch (Error h) {
		} catch (Exception e) {
		}
	}
	
	private List<Tkmbase> listKm;

	@Override
	public void createKeMuData() {
		// Row 0 is "全部科目", followed by one row per cached subject in the cache's sequence order.
		// Each name is wrapped in a Vxsks under "key", the form both item listeners read back.
		kemuXialaDatas = new ArrayList<Map<String, Object>>();
		listKm = KmClientCache.cache.sequenceValues();
		Vxsks vxskm = new Vxsks();
		Map<String, Object> mapKm = new HashMap<String, Object>();
		vxskm.setTestmc("全部科目");
		mapKm.put("key", vxskm);
		kemuXialaDatas.add(mapKm);
		if (listKm != null) {
			for (Tkmbase km : listKm) {
				vxskm = new Vxsks();
				mapKm = new HashMap<String, Object>();
				vxskm.setTestmc(km.getMc());
				mapKm.put("key", vxskm);
				kemuXialaDatas.add(mapKm);
			}
		}
	}

	private ArrayList<Map<String, Object>> jiageXialaDatas;
	private ArrayList<Map<String, Object>> kemuXialaDatas;
	
	@Override
	public void createJiaGeData() {
		// Builds three rows in fixed order ("全部", "付费", "免费"); the price listener maps positions
		// to filter values by this order.
		jiageXialaDatas = new ArrayList<Map<String, Object>>();
		Vxsks vxsks = new Vxsks();
		Map<String, Object> mapQb = new HashMap<String, Object>();
		vxsks.setTestmc("全部");
		mapQb.put("key", vxsks);
		Vxsks fvxs = new Vxsks();
		Map<String, Object> mapFf = new HashMap<String, Object>();
		fvxs.setTestmc("付费");
		mapFf.put("key", fvxs);
		Vxsks yvxs = new Vxsks();
		Map<String, Object> mapYf = new HashMap<String, Object>();
		yvxs.setTestmc("免费");
		mapYf.put("key", yvxs);

		jiageXialaDatas.add(mapQb);
		jiageXialaDatas.add(mapFf);
		jiageXialaDatas.add(mapYf);
	}

	@Override
	public void refresh(String ksh, Integer sflx, String searchName, String kmh,
			Integer free, Integer wczt, int page, int pageSize , Context context) {
		// Recorded before the request so the finish broadcast can repeat it. loadMore records
		// nothing, so its arguments are never reused.
		lastSflx = sflx;
		lastSearchName = searchName;
		lastKmh = kmh;
		lastFree = free;
		lastWczt = wczt;
		lastPageSize = pageSize;
		lastContext = context;
		
		repository.loadData(ksh, sflx, searchName, kmh, free, wczt, page, pageSize, context, new DataSourceCallBack<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> map) {
				// The result map holds totalPage as an Integer and list as the page rows. setList
				// runs before refresh, so the adapter is handed the new rows.
				int totalPage = (Integer) map.get("totalPage");
				List<Ts_xxb> list = (List<Ts_xxb>) map.get("list");
				mView.setList(list);
				mView.setTotalPage(totalPage);
				mView.refresh(true, true);
			}
			@Override
			public void onFail(Exception e) {
				mView.refresh(true, false);
			}
		});
	}

	@Override
	public void loadMore(String ksh, Integer sflx, String searchName,
			String kmh, Integer free, Integer wczt, int page, int pageSize , Context context) {
		// Handles the result the same way as refresh, but flags it as load-more, so a failure
		// makes the view step its page back.
		repository.loadData(ksh, sflx, searchName, kmh, free, wczt, page, pageSize , context, new DataSourceCallBack<Map<String, Object>>(){
			@Override
			public void onSuccess(Map<String, Object> map) {
				int totalPage = (Integer) map.get("totalPage");
				List<Ts_xxb> list = (List<Ts_xxb>) map.get("list");
				mView.setList(list);
				mView.setTotalPage(totalPage);
				mView.refresh(false, true);
			}
			@Override
			public void onFail(Exception e) {
				mView.refresh(false, false);
			}
		});
	}

	@Override
	public void showMenu(View v, Activity context, int type) {
		// Index 0 of the returned pair is used as the popup width.
		int width = AppMethod.getWidthandHeight(context)[0];
		switch (type) {
			case 1:{
				kemuOrJiage = false ;
				menu = new TsPopMenu(v, context, jiageXialaDatas, jiageClickListener, width);
				break;
			}
			case 2:{
				kemuOrJiage = true ;
				menu = new TsPopMenu(v, context, kemuXialaDatas, kemuClickListener, width);
				break;
			}
			default:break;
		}
		// The dismiss listener is attached after the popup is opened, and to the popup just
		// created, since each showMenu call builds a new menu.
		menu.changPopState(v);
		initMenuListener(context);
	}

	private void initMenuListener(final Activity context) {
		// Restores the down arrow on both headers, but recolours only the header whose menu was
		// opened.
		menu.window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Clears the open flag, the image background and the dimmed background alpha
				// before the header is recoloured.
				menu.isOpenPop = false;
				if(menu.mImageView != null){
					menu.mImageView.setBackgroundResource(0);
				}
				menu.backgroundAlpha(1f);
				if(kemuOrJiage){
					if(kemuBlueText){
						mView.setKemuColor(Color.parseColor("#35a3dd"));
					}else{
						mView.setKemuColor(Color.parseColor("#666666"));
					}
				}else{
					if(jiageBlueText){
						mView.setJiaGeColor(Color.parseColor("#35a3dd"));
					}else{
						mView.setJiaGeColor(Color.parseColor("#666666"));
					}
				}
				// setCompoundDrawables needs bounds, so the down arrow is sized before the same
				// drawable is set on both headers.
				Drawable down = context.getResources().getDrawable(R.drawable.ts_down);
				down.setBounds(0, 0,down.getMinimumWidth(), down.getMinimumHeight());
				mView.setKemuDrawable(down);
				mView.setJiaGeDrawable(down);
			}
		});
		
	}
}
