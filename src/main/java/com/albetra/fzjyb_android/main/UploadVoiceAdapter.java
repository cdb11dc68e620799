/*
 * Backs a list of recorded voice items, drawing each row's name, creation time, a still animation
 * frame, a formatted duration and an upload button. getView stores each row's AnimationDrawable in
 * animList and sets hasUpload once any drawn row is marked uploaded. The button listener reads
 * hasUpload and isLuYinZhong to choose between a toast, a confirm dialog or an immediate upload.
 * uploadVoice sends the file, then rewrites upload_state in the database and in memory so only the
 * chosen item stays marked uploaded.
 */
package com.albetra.fzjyb_android.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetra.fzjyb_android.R;
import com.albetra.fzjyb_android.main.db.DBVoiceHelper;
import com.albetra.fzjyb_android.main.model.Voice;
import com.dortavo.jeecms.service.ZcyqService;
import com.dortavo.yxx.android.view.dialog.ConfirmDialog;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.io.IOUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传语音适配器
 *
 */
public class UploadVoiceAdapter extends BaseAdapter {
    private DBVoiceHelper helper;
    private Context context;
    /**
     * Replaced by the constructor's list, which is assigned directly; getCount, getItem and
     * uploadVoice all index into that same list.
     */
    private List<Voice> voiceList = new ArrayList<>();
    //判断是否有过上传
    private boolean hasUpload = false;
    //判断是否录音中
    private boolean isLuYinZhong;
    /**
     * getView writes into this array by row position, so it must first be set through setAnimList
     * to an array with at least getCount() slots; the default empty array has none.
     */
    private AnimationDrawable[] animList = new AnimationDrawable[0];

    public UploadVoiceAdapter(Context context, List<Voice> voiceList, DBVoiceHelper helper) {

        this.context = context;
        this.voiceList = voiceList;
        this.helper = helper;
    }

    /**
     * While this is true, taps on every upload button do nothing until it is set back to false.
     */
    public void setLuYinZhuangTai(boolean luYinZhong){
        this.isLuYinZhong = luYinZhong;
    }

    @Override
    public int getCount() {
        return this.voiceList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.voiceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // A recycled row reuses the Holder from its tag and skips the findViewById lookups; a new
        // row inflates the layout and tags itself with a fresh Holder.
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.upload_voice_item, null);
            holder = new Holder();
            holder.playing = (ImageView) convertView.findViewById(R.id.iv_playing);
            holder.name = (TextView) convertView.findViewById(R.id.tv_upload_voice_item_name);
            holder.createTime = (TextView) convertView.findViewById(R.id.tv_upload_voice_item_createTime);
            holder.time = (TextView) convertView.findViewById(R.id.tv_upload_voice_item_time);
            holder.uploadState = (Button) convertView.findViewById(R.id.btn_upload_voice_item_uploadState);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final Voice voice = this.voiceList.get(position);
        holder.name.setText(voice.getVoiceName());
        holder.createTime.setText(voice.getCreateTime());
        // The background is reset on every bind, so a recycled row never keeps another row's
        // drawable; selectDrawable(2) shows that one frame without starting the animation.
        holder.playing.setBackgroundResource(R.anim.playing_anim);
        AnimationDrawable ad = (AnimationDrawable) holder.playing.getBackground();
        ad.selectDrawable(2);
        animList[position] = ad;
        // The voice length string is split as whole seconds, and Integer.valueOf throws
        // NumberFormatException if it is not numeric; 3725 gives mini 62 and second 5.
        int mini = Integer.valueOf(voice.getVoiceLength()) / 60;
        int second = Integer.valueOf(voice.getVoiceLength()) % 60;
        String time;
        // An hour or more gives hh:mm:ss, so 3725 becomes 01:02:05; otherwise mm:ss, so 75 becomes
        // 01:15; each part under 10 gets a leading zero.
        if (mini >= 60) {
            time = (mini / 60 >= 10 ? (mini / 60) : ("0" + mini / 60)) + ":" + (mini % 60 >= 10 ? (mini % 60) : ("0" + mini % 60)) + ":" + (second >= 10 ? (second) : ("0" + second));
        } else {
            time = (mini >= 10 ? (mini) : ("0" + mini)) + ":" + (second >= 10 ? (second) : ("0" + second));
        }
        holder.time.setText(time);
        // State 1 draws a grey inactive button and any other state the active one; hasUpload
        // becomes true here and is not cleared anywhere in this class.
        if (voice.getUploadState() == 1) {
            holder.uploadState.setText("已上传");
            holder.uploadState.setBackgroundResource(R.drawable.ts_cp_zizhu_button_normal);
            holder.uploadState.setTextColor(Color.parseColor("#aaaaaa"));
            this.hasUpload = true;
        } else {
            holder.uploadState.setBackgroundResource(R.drawable.ts_cp_zizhu_button_selected);
            holder.uploadState.setText("  上传  ");
            holder.uploadState.setTextColor(Color.parseColor("#ffffff"));
        }

        // A new listener is attached on every bind, so the captured voice and position match the
        // row a recycled view currently shows.
        holder.uploadState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLuYinZhong) {
                    if (voice.getUploadState() == 1) {
                        DialogUtils.showShortToast(UploadVoiceAdapter.this.context, "此作品已上传过不能再上传");
                    } else if (hasUpload) {
                        final ConfirmDialog dialog = new ConfirmDialog(UploadVoiceAdapter.this.context,
                                R.drawable.ic_arrow_down_black, "提示",
                                "您已上传过作品，继续上传将会覆盖原有作品，是否上传?","是", "否");
                        dialog.show();
                        dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                            @Override
                            public void doConfirm() {
                                uploadVoice(position);
                                dialog.dismiss();
                            }

                            @Override
                            public void doCancel() {
                                dialog.dismiss();
                            }
                        });
                    } else {
                        uploadVoice(position);
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * 上传操作的方法
     *
     * @param position
     */
    protected void uploadVoice(final int position) {

        // execute sends the data; doResult updates state; doException only shows a failure toast
        // and leaves the database and list unchanged.
        new ProgressExecutor<Void>(context, R.drawable.progress_bar_loading) {

            @Override
            public Void execute() throws Exception {

                String path = voiceList.get(position).getVoiceUrl();
                String length = voiceList.get(position).getVoiceLength();
                String name = voiceList.get(position).getVoiceName();
                String docId = voiceList.get(position).getDocId();
                String userId = LoginUser.getUserid();
                ZcyqService service = ClientFactory.createService(ZcyqService.class);
                // The file bytes loaded from the stored path are sent with the current user id,
                // docId, name, the fixed format amr and the length string.
                service.uploadFile(IOUtils.loadFromFile(path), userId, docId, name, "amr", length);
                return null;
            }

            @Override
            public void doException(Exception e) {
                DialogUtils.showShortToast(context, "上传失败");
            }

            @Override
            public void doResult(Void jsonData) {
                Voice voice = voiceList.get(position);
                // Order matters: every row sharing this docId is first set to 2, then only this
                // row, matched by id, is set back to 1.
                helper.execSQL("update FzUploadVoiceFile set upload_state=2 where docId=?", new Object[] { voice.getDocId() });
                helper.execSQL("update FzUploadVoiceFile set upload_state=1 where id=" + voice.getId());
                // The same change is mirrored in memory, so the redraw after notifyDataSetChanged
                // shows a single uploaded row.
                for (Voice v : voiceList) {
                    v.setUploadState(2);
                }
                voice.setUploadState(1);
                UploadVoiceAdapter.this.notifyDataSetChanged();
            }

        }.start();
    }

    private class Holder {
        ImageView playing;
        TextView name, createTime, time;
        Button uploadState;
    }

    public AnimationDrawable[] getAnimList() {
        return animList;
    }

    public void setAnimList(AnimationDrawable[] animList) {
        this.animList = animList;
    }
}
