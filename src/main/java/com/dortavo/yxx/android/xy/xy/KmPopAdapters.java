/*
 * Adapter for a pop-up list of Tkmbase items, each row showing an icon and the item's getMc()
 * name. The icon address is built from the item's getKmh() value and given to a shared
 * AsyncBitmapLoader. When loadBitmap returns a bitmap it is shown at once; otherwise the launcher
 * icon is shown, and the loader's callback sets the image on that ImageView if it runs later.
 */
package com.dortavo.yxx.android.xy.xy;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.view.AsyncBitmapLoader;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import java.util.ArrayList;
import java.util.List;

public class KmPopAdapters extends BaseAdapter
{
	private LayoutInflater					inflater;
	private List<Tkmbase>							datas;
	private AsyncBitmapLoader						asyncBitmapLoader;

	public KmPopAdapters(Context context, List<Tkmbase> kmDatas)
	{
		inflater = LayoutInflater.from(context);
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if (kmDatas != null)
		{
			datas = kmDatas;
		}
		else
		{
			datas = new ArrayList<Tkmbase>();
		}
		// One loader serves every row of this adapter.
		asyncBitmapLoader = new AsyncBitmapLoader();
	}

	public int getCount()
	{
		return datas.size();
	}

	public Object getItem(int position)
	{
		return datas.get(position);
	}

	public long getItemId(int position)
	{
		// Every row reports id 0, so ids cannot tell rows apart and callers have only the
		// position.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// New row views keep their ViewHolder as a tag; reused ones read it back and skip the view
		// lookups.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.pop_list_km_item, null);
			holder = new ViewHolder();
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.iv_pop_list_item_kmicon);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_pop_list_item_kmtitle);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		Tkmbase bean = datas.get(position);
		String kmh = bean.getKmh();

		// The address is a fixed prefix, then the item's kmh, then ".png".
		String iconUrl = "http://www.edu-portal.example/public/kmicon/" + kmh + ".png";
		Bitmap bitmap = asyncBitmapLoader.loadBitmap(holder.imgIcon, iconUrl, new AsyncBitmapLoader.ImageCallBack()
		{

			public void imageLoad(ImageView imageView, Bitmap bitmap)
			{
				imageView.setImageBitmap(bitmap);
			}
		});

		// Setting an image in both branches keeps a reused row from showing the previous row's
		// icon.
		if (bitmap == null)
		{
			holder.imgIcon.setImageResource(R.drawable.ic_launcher);
		}
		else
		{
			holder.imgIcon.setImageBitmap(bitmap);
		}

		holder.tvName.setText(bean.getMc());

		return convertView;
	}

	class ViewHolder
	{
		public ImageView	imgIcon;
		public TextView		tvName;
	}

}
