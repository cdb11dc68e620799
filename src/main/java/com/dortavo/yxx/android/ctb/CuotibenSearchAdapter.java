/*
 * List adapter that shows one row per map in a list, with the "name" and "memo" values in two text
 * fields. The list is supplied through setMlistInfo, and getCount reports 0 while it is null.
 * getView reuses recycled row views through a viewHolder stored as the view's tag, so each row
 * looks up its widgets only once.
 */
package com.dortavo.yxx.android.ctb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortavo.yxx.android.R;

import java.util.List;
import java.util.Map;

public class CuotibenSearchAdapter extends BaseAdapter {

    private Context mContext;
    private List<Map<String, Object>> data;
    private LayoutInflater minflater;

    /**
     * Only this constructor creates the inflater that getView needs to build new rows; the
     * no-argument one leaves it null.
     */
    public CuotibenSearchAdapter(Context context) {
        this.mContext = context;
        minflater = LayoutInflater.from(mContext);
    }
    public List<Map<String, Object>> getMlistInfo() {
        return data;
    }

    /**
     * Keeps the list reference as given; after changing it, callers call notifyDataSetChanged so a
     * visible list redraws.
     */
    public void setMlistInfo(List<Map<String, Object>> mlistInfo) {
        this.data = mlistInfo;
    }

    public CuotibenSearchAdapter() {
        super();
    }

    @Override
    public int getCount() {
        // A null list yields 0, so the list view requests no rows until data is set.
        return getMlistInfo() == null ? 0 : this.getMlistInfo().size();
    }

    @Override
    public Object getItem(int position) {
        return getMlistInfo() == null ? null : this.getMlistInfo().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder = null;
        // A null convertView means no recycled row is available; a new one is inflated and its
        // holder is attached as the tag for later reuse.
        if (convertView == null) {
            holder = new viewHolder();
            convertView = minflater.inflate(R.layout.cuotiben_search_item, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_cuotiben_search_name);
            holder.tvBz = (TextView) convertView.findViewById(R.id.tv_cuotiben_search_ztai);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        if (this.getMlistInfo() != null) {
            // Each map must hold a non-null "id", since calling toString on a missing id throws
            // NullPointerException; null name or memo values show as empty text.
            holder.id = this.getMlistInfo().get(position).get("id").toString();
            String name = "";
            if (this.getMlistInfo().get(position).get("name") != null) {
                name = this.getMlistInfo().get(position).get("name").toString();
            }
            String memo = "";
            if (this.getMlistInfo().get(position).get("memo") != null) {
                memo = this.getMlistInfo().get(position).get("memo").toString();
            }

            holder.tvName.setText(name);

            holder.tvBz.setText(memo);
        }
        return convertView;
    }

    class viewHolder {
        private String id;
        private TextView tvName;
        private TextView tvBz;
    }
}
