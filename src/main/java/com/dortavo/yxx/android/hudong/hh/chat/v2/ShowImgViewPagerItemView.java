/*
 * Shows one page of an image pager and lets the user save that image and hand its new path back to
 * the opening screen. setData reads path, position, total and a sign flag from a JSON object and
 * sets up the custom image view and save button. It then decodes the file and rotates it by the
 * degree PictureUtils reads from it. recycle frees that bitmap and reload decodes it again from
 * the kept JSON, so a page can drop and later restore its memory.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.android.IMManager;

import eb.android.utils.PictureUtils;
import eb.android.view.image.ImageView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowImgViewPagerItemView extends FrameLayout {

    private JSONObject mObject;
    /**
     * Cast to Activity when saving; a non-Activity context throws ClassCastException there, which
     * the click handler catches and prints.
     */
    private Context context;
    private Button btnSaveSend;
    private boolean isSign;
    private String path;
    private TextView mAlbumTextView;
    private Bitmap mBitmap;
    public ImageView mAlbumImageView;

    public ShowImgViewPagerItemView(Context context) {
        super(context);
        this.context = context;
        setupViews();
    }

    public ShowImgViewPagerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupViews();
    }

    private void setupViews() {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.hudong_chat_camera_viewpager_item, null);
        mAlbumImageView = (ImageView) view.findViewById(R.id.iv_hudong_chat_camera);
        mAlbumTextView = (TextView) view.findViewById(R.id.tv_hudong_chat_camera_sequence);
        btnSaveSend = (Button) view.findViewById(R.id.btn_save_send);
        addView(view);

    }

    public void setData(JSONObject object) {
        mObject = object;
        try {
            // org.json getters throw JSONException on a missing or mistyped key, so every later
            // step is skipped, including the save listener and the image load.
            path = object.getString("path");
            int sequence = object.getInt("sequence");
            int total = object.getInt("imgTotal");
            isSign = object.getBoolean("isSign");
            if (isSign) {
                mAlbumTextView.setVisibility(View.GONE);
                mAlbumImageView.setDrawType((short) 7);
                mAlbumImageView.setOpButtonVisibility(View.VISIBLE);
                mAlbumImageView.setDrawTypeButtonVisibility(View.VISIBLE);
                mAlbumImageView.zoomFitWidth();
            } else {
                mAlbumTextView.setVisibility(View.GONE);
                btnSaveSend.setVisibility(View.GONE);

                mAlbumImageView.setDrawType((short) 2);
                mAlbumImageView.setDrawTypeButtonVisibility(View.GONE);
                mAlbumImageView.setOpButtonVisibility(View.GONE);
                mAlbumImageView.zoomFitWidth();

            }
            // The shown position is one-based: sequence 0 with imgTotal 5 shows "1 / 5".
            mAlbumTextView.setText((sequence + 1) + " / " + total);

            btnSaveSend.setVisibility(View.VISIBLE);
            btnSaveSend.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        String dirPath = IMManager.getMsgObjDir();
                        // suffixName already starts with "."
                        String suffixName = path.substring(path.lastIndexOf("."));
                        // The file is named by the current milliseconds plus the source suffix, so
                        // "/x/a.jpg" gives dir/<millis>.jpg. A path without a dot makes
                        // substring(-1) throw, so nothing is saved and the screen stays open.
                        String imageFilePath = dirPath + File.separator + System.currentTimeMillis()
                                + suffixName;
                        mAlbumImageView.getImageView().save(imageFilePath, 80);
                        Intent intent = new Intent();
                        // Once finish closes this screen, the caller receives result code 3 with
                        // the saved file under "path".
                        intent.putExtra("path", imageFilePath);
                        ((Activity) context).setResult(3, intent);
                        ((Activity) context).finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            int degree = PictureUtils.readPictureDegree(path);
            mBitmap = PictureUtils.getSmallBitmap(path, 480, 800);
            mBitmap = PictureUtils.rotaingImageView(degree, mBitmap);
            mAlbumImageView.setImage(mBitmap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void recycle() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            // Nulling the field after recycling makes a repeat call a no-op.
            mBitmap.recycle();
            mBitmap = null;
        }

    }

    public void reload() {

        try {
            // Needs setData to have run first; with mObject null this throws NullPointerException,
            // which the JSONException catch does not handle.
            String path = mObject.getString("path");
            int degree = PictureUtils.readPictureDegree(path);
            mBitmap = PictureUtils.getSmallBitmap(path, 480, 800);
            mBitmap = PictureUtils.rotaingImageView(degree, mBitmap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a parse failure, so the view gets whatever mBitmap holds, which is null
        // after recycle.
        mAlbumImageView.setImage(mBitmap);
    }
}
