/*
 * Abstract base activity that sets its layout from getLayoutResID and turns model lists into rows
 * for pop-up menus. Each row is a one-entry map holding its display text under KEY. The subject
 * list gets a leading "全部" row, so menu position p matches kmList index p - 1 and position 0 is
 * the extra row; the other two lists map row to index directly.
 */
package com.dortavo.yxx.android.xy.xy;

import android.os.Bundle;

import com.dortavo.xmfx.jxzljc.kszlfx.xk.shared.model.Vkscj;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.znfx.xscx.shared.model.Txdcode;
import com.dortavo.znfx.xscx.shared.model.Vbjks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class NjzFenxiActivity extends BaseActivity
{
	protected static final String KEY = "key";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The base getLayoutResID returns its argument, so a subclass that does not override it
		// passes 0 as the layout.
		setContentView(getLayoutResID(0));
	}

	protected int getLayoutResID(int layoutResId)
	{
		return layoutResId;
	}
	
	/**
	 * 科目弹窗数据
	 * @param kmList
	 */
	protected  List<Map<String, Object>> getKmToPopData(List<Vkscj> kmList)
	{
		List<Map<String, Object>> kmmcList = new ArrayList<Map<String, Object>>();
		// A null or empty list gives no rows at all, not even the "全部" row.
		if (kmList != null && !kmList.isEmpty())
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(KEY, "全部");
			kmmcList.add(map);
			for (Vkscj km : kmList)
			{
				Map<String, Object> map1 = new HashMap<String, Object>();
				map1.put(KEY, km.getMc());
				kmmcList.add(map1);
			}
		}
		return kmmcList;
	}
	
	/**
	 * 学段、类别弹窗数据
	 * @param xdList
	 */
	protected  List<Map<String, Object>> getXdToPopData(List<Txdcode> xdList)
	{
		List<Map<String, Object>> xdmcList = new ArrayList<Map<String, Object>>();
		// A null or empty list gives an empty menu list.
		if (xdList != null && !xdList.isEmpty())
		{
			for (Txdcode xd : xdList)
			{
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(KEY, xd.getJc());
				xdmcList.add(map);
			}
		}
		return xdmcList;
	}
	
	/**
	 * 考试弹窗数据
	 * @param listTest
	 */
	protected  List<Map<String, Object>> getTestToPopData(List<Vbjks> listTest)
	{
		List<Map<String, Object>> testmcList = new ArrayList<Map<String, Object>>();
		if (listTest != null && !listTest.isEmpty())
		{
			for (Vbjks test : listTest)
			{
				Map<String, Object> map = new HashMap<String, Object>();
				// The row text comes from getTestmc(), so menu position p matches listTest index
				// p.
				map.put(KEY, test.getTestmc());
				testmcList.add(map);
			}
		}
		return testmcList;
	
	}
}
