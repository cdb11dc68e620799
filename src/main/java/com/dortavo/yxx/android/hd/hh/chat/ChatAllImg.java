/*
 * Shows every chat image path passed in the launching Intent as a thumbnail grid, titles it with
 * the image count and the folder of the first path, and opens a tapped image in HuDongShowImage.
 * onCreate binds the views first. initData then reads the extras and attaches the adapter.
 * initListener fills the header and wires the clicks, and because it reads listContent it has to
 * run after initData. The friend, group and session type taken from the extras are only carried
 * forward into the viewer Intent.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseFragmentActivity;
import com.dortavo.yxx.android.view.HuDongShowImage;

import eb.android.utils.PictureUtils;
import eb.pub.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 在huihua中查看所有的图片
 * 
 */

public class ChatAllImg extends BaseFragmentActivity {

    private GridView gvAllImg;
    /**
     * Image file paths from the "listContent" extra. The adapter, the header texts and the click
     * handler all read this one list, so its order is the grid order.
     */
    private List<String> listContent;
    private ImageButton ibtnBack;
    private TextView tvCenter;
    private TextView tvAddress;
    private IM_Friend friend;
    private IM_Qun qun;
    private int hhType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hudong_chat_all_img);
        initView();
        initData();
        initListener();
    }

    public void initView() {
        ibtnBack = (ImageButton) findViewById(R.id.all_img_back);
        tvCenter = (TextView) findViewById(R.id.all_img_center);
        gvAllImg = (GridView) findViewById(R.id.gv_all_img);
        tvAddress = (TextView) findViewById(R.id.tv_all_img_address);
    }

    public void initData() {
        Intent intent = getIntent();
        listContent = intent.getStringArrayListExtra("listContent");
        friend = (IM_Friend) intent.getExtras().get("friend");
        qun = (IM_Qun) intent.getExtras().get("im_Qun");
        // getInt returns 0 when the "huihuatype" key is absent, so a missing session type arrives
        // in the viewer as 0.
        hhType = intent.getExtras().getInt("huihuatype");
        AllImgAdapter adapter = new AllImgAdapter(getBaseContext(), listContent);
        gvAllImg.setAdapter(adapter);
    }

    public void initListener() {
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The count is the list size, so five paths give the title "聊天图片(5张)".
        tvCenter.setText("聊天图片(" + listContent.size() + "张)");
        // The folder line comes from the first entry alone. If the first path is /a/b/c.jpg, the
        // address shows /a/b, even when later paths sit in other folders.
        String firstPath = Utils.getFirstValue(listContent);
        File f = new File(firstPath);
        tvAddress.setText("图片地址：" + f.getParentFile().getAbsolutePath());

        gvAllImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String localPath = listContent.get(position);
                Intent intent = new Intent();
                intent.putExtra("path", localPath);
                intent.putExtra("isSign", false);
                intent.putExtra("friend", friend);
                intent.putExtra("im_Qun", qun);
                // The cast holds because listContent came from getStringArrayListExtra, which
                // returns an ArrayList. The viewer receives the whole list alongside the tapped
                // path.
                intent.putStringArrayListExtra("imgTotalNumPath", (ArrayList<String>) listContent);
                intent.putExtra("huihuatype", hhType);
                intent.putExtra("position", 100);
                intent.setClass(ChatAllImg.this, HuDongShowImage.class);
                startActivity(intent);
            }
        });
    }

    class AllImgAdapter extends BaseAdapter {

        private LayoutInflater minflater;
        private Context mContext;

        /**
         * Rows are read from the enclosing activity's listContent field rather than from the
         * constructor argument. The constructor only keeps the context and builds an inflater from
         * it.
         */
        public AllImgAdapter(Context context, List<String> listContent) {
            mContext = context;
            minflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {

            return listContent.size();
        }

        @Override
        public Object getItem(int position) {
            return listContent.get(position);
        }

        @Override
        public long getItemId(int position) {
            // A row's id is simply its position in listContent.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // ViewHolder pattern: the item layout is inflated and its ImageView looked up once per
            // new row view. Recycled views return the holder through their tag instead.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = minflater.inflate(R.layout.hudong_chat_all_img_item, null);

                holder.img = (ImageView) convertView.findViewById(R.id.iv_all_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String path = listContent.get(position);
            // Every bind decodes the file again. The degree read from the file at path is applied
            // by rotaingImageView to the bitmap getSmallBitmap returns. Nothing is cached, so
            // scrolling back over a row repeats the disk work.
            int degree = PictureUtils.readPictureDegree(path);
            Bitmap bm = PictureUtils.rotaingImageView(degree, PictureUtils.getSmallBitmap(path, 80, 134));
            holder.img.setImageBitmap(bm);
            return convertView;

        }

        class ViewHolder {
            private ImageView img;
        }

    }
}
