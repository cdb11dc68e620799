/*
 * Lets the user pick at most two zsd items from a three-level tree and returns their ids and names
 * to the caller. onCreate restores any earlier selection and the kmh from the intent, then asks
 * the presenter for the list. The presenter answers through setZsdList, which indexes the tree and
 * shows the first level. showHideZSD expands and collapses branches by keeping keys in
 * showParentIds and rebuilding zsdShowList, while typing in the search box swaps in a flat name
 * filter. The OK button joins the selection with commas and finishes with result code 11.
 */
package com.dortavo.yxx.android.ctb.zipaiguileiv2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.ctb.newv2.CtbTabBean;

import eb.android.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CtbZsdActivity extends Activity implements CtbZsdActivityContract.MyView{
	private CtbZsdActivityContract.Presenter presenter;

	private Button back, btnSearch1, btnSearch2, btnClear, btnOk;
	private EditText edtSearch;
	private LinearLayout llTitle, llSearch;
	private ListView lvZsd;

	/**
	 * zsdAllList holds the full flat list in presenter order; zsdShowList is the subset currently
	 * handed to the adapter, and row positions index into it.
	 */
	private List<CtbTabBean> zsdAllList = new ArrayList<>();
	private List<CtbTabBean> zsdShowList = new ArrayList<>();
	/**
	 * Expansion keys read by showHideZSD's rebuild: a level-1 id shows its level-2 children,
	 * "parentId:id" un-hides a level-2 row, and a level-3 item's parentId shows that item.
	 */
	private List<String> showParentIds = new ArrayList<>();
	/**
	 * selectedZsdIds and selectedZsdMcs are kept in step, each pair added or removed together, and
	 * hold at most two entries.
	 */
	private List<String> selectedZsdIds = new ArrayList<>();
	private List<String> selectedZsdMcs = new ArrayList<>();
	/**
	 * Built by setZsdList: a level-1 id maps to the comma-joined parentIds of the level-3 items
	 * that follow it. A level-2 parent with two children is listed twice, for example "B,B".
	 */
	private Map<String, String> parentIdMap = new HashMap<String, String>();
	private CtbZSDAdapter adapter;
	private String searchName = "";
	private String kmh = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ctj_zipai_zsd_activity);
		initView();
		initViewListener();
		Intent intent = getIntent();
		String zsdId = intent.getStringExtra("zsdId");
		String zsdMc = intent.getStringExtra("zsdMc");
		kmh = intent.getStringExtra("kmh");
		// Both extras must be present. Each non-empty id is paired with the name at the same
		// index, so ids "5,,7" and names "a,,c" restore 5/a and 7/c.
		if (zsdId != null && zsdMc != null) {
			String[] zsdIds = zsdId.split(",");
			String[] zsdMcs = zsdMc.split(",");
			if (zsdIds != null && zsdIds.length > 0) {
				for (int i = 0; i < zsdIds.length; i++) {
					if (zsdIds[i].length() != 0) {
						selectedZsdIds.add(zsdIds[i]);
						selectedZsdMcs.add(zsdMcs[i]);
					}
				}
			}
		}
		// The presenter has to be set before getZsdList, which calls it straight away.
		setPresenter(new CtbZsdActivityPresenter(this, this));
		getZsdList();
	}

	private void initView() {
		back = (Button) findViewById(R.id.ib_top_back);
		llTitle = (LinearLayout) findViewById(R.id.ll_top_title);
		llSearch = (LinearLayout) findViewById(R.id.ll_top_search);
		btnSearch1 = (Button) findViewById(R.id.btn_top_search);
		btnSearch2 = (Button) findViewById(R.id.btn_top_search_2);
		btnClear = (Button) findViewById(R.id.btn_top_clear);
		edtSearch = (EditText) findViewById(R.id.edt_top_search);
		btnClear.setVisibility(View.GONE);
		btnSearch2.setText("取消");

		lvZsd = (ListView) findViewById(R.id.lv_zsd);
		btnOk = (Button) findViewById(R.id.btn_ctj_zipai_zsd_ok);
	}

	private void initViewListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only non-empty entries are joined with commas: ids ["3","9"] give "3,9", and an
				// empty selection returns "".
				String zsdMc = "";
				String zsdId = "";
				String lin = "";
				for (String id : selectedZsdIds) {
					if (id.length() > 0) {
						zsdId = zsdId + lin + id;
						lin = ",";
					}
				}
				lin = "";
				for (String mc : selectedZsdMcs) {
					if (mc.length() > 0) {
						zsdMc = zsdMc + lin + mc;
						lin = ",";
					}
				}
				Intent intent = new Intent();
				intent.putExtra("zsdMc", zsdMc);
				intent.putExtra("zsdId", zsdId);
				setResult(11, intent);
				finish();
			}
		});

		btnSearch1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llTitle.setVisibility(View.GONE);
				llSearch.setVisibility(View.VISIBLE);
			}
		});

		btnSearch2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edtSearch.setText("");
				// The tree path of searchZsd ignores the name and rebuilds the view from the
				// current expansion state.
				searchName = null;
				llTitle.setVisibility(View.VISIBLE);
				llSearch.setVisibility(View.GONE);
				searchZsd(searchName, false);
			}
		});

		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit filters again over zsdAllList; an empty box matches every item,
				// because indexOf("") is 0.
				searchName = edtSearch.getText().toString();
				searchZsd(searchName, true);
			}
		});

		lvZsd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// position is valid only because zsdShowList is always the list that the current
				// adapter displays.
				CtbTabBean bean = zsdShowList.get(position);
				String id = bean.getId();
				String mc = bean.getName();

				// A tap toggles the item; a third addition is refused with a toast, and the list
				// is not refreshed.
				if (selectedZsdIds.contains(id)) {
					selectedZsdIds.remove(id);
					// Names are removed by value, so the first entry equal to mc is the one taken
					// out.
					selectedZsdMcs.remove(mc);
				}else {
					if (selectedZsdIds.size() >= 2) {
						DialogUtils.showShortToast(CtbZsdActivity.this, "只能选择两个知识点吆~~");
						return;
					}
					selectedZsdIds.add(id);
					selectedZsdMcs.add(mc);
				}
				adapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * True when the id is among the current selection.
	 */
	public boolean checkSelected(String id){
		return selectedZsdIds.contains(id) ? true : false;
	}

	@Override
	public void setPresenter(CtbZsdActivityContract.Presenter presenter) {
		this.presenter = presenter;
	}

	public void searchZsd(String zsdName, boolean isSearch) {
		// A new list is created rather than clearing the old one, because the adapter still holds
		// the old one until it is replaced below.
		zsdShowList = new ArrayList<>();
		if (isSearch) {
			for (CtbTabBean item : zsdAllList) {
				if (item.getName().indexOf(zsdName) != -1) {
					zsdShowList.add(item);
				}
			}
		} else {
			// This also toggles the key "" in showParentIds, which only matters for items whose id
			// or parentId is "".
			showHideZSD("", 0, 0);
		}
		adapter = new CtbZSDAdapter(zsdShowList, this);
		adapter.setFromSearch(isSearch);
		lvZsd.setAdapter(adapter);
	}

	@Override
	public void showHideZSD(String parentId, int position, int level) {
		// A key that is present collapses and an absent key expands. For level 1, every level-2
		// parent recorded in parentIdMap is removed or added along with it, so expanding level-1
		// "A" with map A→"B" also shows B's level-3 items.
		if (showParentIds.contains(parentId)) {
			showParentIds.remove(parentId);
			if (level == 1) {
				String parents = parentIdMap.get(parentId);
				if (parents != null) {
					String parentIds[] = parents.split(",");
					if (parentIds != null && parentIds.length > 0) {
						for (String pId : parentIds) {
							showParentIds.remove(pId);
						}
					}
				}
			}
		} else {
			showParentIds.add(parentId);
			if (level == 1) {
				String parents = parentIdMap.get(parentId);
				if (parents != null) {
					String parentIds[] = parents.split(",");
					if (parentIds != null && parentIds.length > 0) {
						for (String pId : parentIds) {
							showParentIds.add(pId);
						}
					}
				}
			}
		}
		// Rebuilt in zsdAllList order. Level-1 rows are always listed, with the hide flag false
		// when expanded. Level-2 rows are listed only under an expanded level-1 id, and level-3
		// rows only when their parentId is a key.
		zsdShowList.clear();
		for (CtbTabBean item : zsdAllList) {
			if (item.getZsdJb() == 1) {
				if (showParentIds.contains(item.getId())) {
					item.setHide(false);
				} else {
					item.setHide(true);
				}
				zsdShowList.add(item);
			} else if (item.getZsdJb() == 2) {
				if (showParentIds.contains(item.getParentId())) {
					if (showParentIds.contains(item.getParentId() + ":" + item.getId())) {
						item.setHide(false);
					} else {
						item.setHide(true);
					}
					zsdShowList.add(item);
				}
			} else if (item.getZsdJb() == 3) {
				if (showParentIds.contains(item.getParentId())) {
					zsdShowList.add(item);
				}
			}
		}
		// An existing adapter is given the new list and refreshed; otherwise one is created.
		if (adapter != null) {
			adapter.setList(zsdShowList);
			adapter.notifyDataSetChanged();
		} else {
			adapter = new CtbZSDAdapter(zsdShowList, this);
			lvZsd.setAdapter(adapter);
		}
	}

	@Override
	public void setZsdList(List<CtbTabBean> zsdList) {
		zsdAllList = zsdList;
		String firstLevelId = "";
		// Depends on list order: each level-3 item is credited to the most recent level-1 item
		// before it, or to the key "" if none came first.
		for (CtbTabBean item : zsdList) {
			if (item.getZsdJb() == 1) {
				firstLevelId = item.getId();
			}
			if (item.getZsdJb() == 3) {
				if (parentIdMap.containsKey(firstLevelId)) {
					parentIdMap.put(firstLevelId, parentIdMap.get(firstLevelId) + "," + item.getParentId());
				} else {
					parentIdMap.put(firstLevelId, item.getParentId());
				}
			}
		}
		// The first display shows the tree at its current expansion.
		showHideZSD("", 0, 0);
	}

	@Override
	public void getZsdList() {
		presenter.getZsdShujv(kmh);
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
