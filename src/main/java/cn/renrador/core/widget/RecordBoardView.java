/*
 * Extends the whiteboard so its content can be recorded as video: the photo frame, pen strokes and
 * page info are redrawn, scaled, into an offscreen bitmap at the recording module's video size,
 * and its pixels are copied into an int buffer that RecordModule takes through
 * getRecordByteBuffer. Redraws are triggered when the pen route goes idle or the photo changes,
 * and run on a single worker thread that holds at most one waiting task. initViews creates the
 * module and worker, initPenDrawView allocates the bitmap and buffer, then startRecord, setIsPause
 * and endRecord drive the module. The module reports time, encoding progress and warnings back
 * through the callbacks here, which are forwarded to the host's RecordManageListener. dispose
 * releases the module and stops the worker.
 */
package cn.renrador.core.widget;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrador.core.R;
import cn.renrador.core.module.RecordModule;
import cn.renrador.model.symbol.RecordState;
import cn.renrador.utils.FileUtils;
import cn.renrador.utils.LogUtil;
import cn.renrador.utils.StringUtil;

import java.io.File;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Implements the module's image interface so the module can pull frames and push status back into
 * this view.
 */
public class RecordBoardView extends WhiteBoardView implements RecordModule.ImageRecordInterface {

    /*--------------------------------=【公共常量】-----------------------------*/
    public static final int REQUEST_PERMISSION_RECORD = 32;
    /**
     * Button type passed to onRecordButClick when the extra confirm button of the completion
     * dialog is pressed.
     */
    public static final int EVENT_CONFIRM_EXT_CLICK = 1;
    /**
     * 画布
     */
    private Bitmap mRecordBitmap;
    /**
     * Draws into mRecordBitmap, with anti-alias and bitmap filtering turned on by initPenDrawView.
     */
    private Canvas mRecordCanvas;
    /**
     * Holds one ARGB int per pixel of mRecordBitmap, so its length is video width times video
     * height.
     */
    private int[] mRecordBuffer;
    /**
     * True while mRecordBuffer holds a frame the module has not yet taken; updateViewBitmapCache
     * skips redrawing while it is set, and getRecordByteBuffer clears it.
     */
    private boolean isRecordBufferUpdated;
    /**
     * 录像模块
     */
    private RecordModule mRecordModule;
    /**
     * 确认按钮是否显示
     */
    private boolean isShowConfirmExtBut;
    private RecordManageListener mRecordManageListener;
    /**
     * One thread with a queue of capacity one and DiscardPolicy: at most one redraw runs and one
     * waits, and any further request is silently dropped, so bursts of refresh events collapse
     * into one.
     */
    private ThreadPoolExecutor mBuildViewCacheThread;

    public RecordBoardView(Context context) {
        super(context);
    }

    public RecordBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The hosting context must implement the listener; otherwise view setup fails with a
        // RuntimeException.
        if (getContext() instanceof RecordManageListener) {
            mRecordManageListener = (RecordManageListener) getContext();
        } else {
            throw new RuntimeException(getContext().toString() + " must implement RecordManageListener");
        }

        mRecordModule = new RecordModule(this);
        // The record level comes from the host before the video size is set in initPenDrawView.
        mRecordModule.setRecordLevel(mRecordManageListener.getRecordLevel());
        mBuildViewCacheThread = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(1), new ThreadPoolExecutor.DiscardPolicy());
    }

    @Override
    public boolean initPenDrawView() {
        final boolean isInitSucc = super.initPenDrawView();

        // The record bitmap, canvas and buffer are only allocated when the base view initialised
        // successfully.
        if (isInitSucc) {
            mRecordModule.initVideoSize(getDrawAreaWidth(), getDrawAreaHeight());
            // Sized from the module's video size rather than the draw area, so the two may differ
            // and drawing is scaled in updateViewBitmapCache.
            mRecordBitmap = Bitmap.createBitmap(mRecordModule.getVideoWidth(), mRecordModule.getVideoHeight(), Bitmap.Config.ARGB_8888);
            mRecordCanvas = new Canvas();
            mRecordCanvas.setBitmap(mRecordBitmap);
            mRecordCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // For example a 640 by 360 video gives a buffer of 230400 ints.
            mRecordBuffer = new int[mRecordModule.getVideoWidth() * mRecordModule.getVideoHeight()];
        }

        return isInitSucc;
    }

    @Override
    public void reportPenRouteStatus(boolean isIdle) {
        super.reportPenRouteStatus(isIdle);

        // Busy reports schedule nothing; a frame is only requested once the pen route reports
        // idle.
        if (isIdle) refreshViewBitmapCache();
    }

    @Override
    public void reportPhotoChange() {
        super.reportPhotoChange();
        refreshViewBitmapCache();
    }

    /*--------------------------------=【界面状态】-------------------------*/
    @Override
    public Parcelable onSaveInstanceState() {
        // The extra fields of RecordSavedState are never set here, so they are written as 0, null
        // and 0.
        Parcelable superState = super.onSaveInstanceState();
        RecordSavedState ss = new RecordSavedState(superState);

        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast requires the state produced by onSaveInstanceState; any other Parcelable type
        // throws ClassCastException.
        RecordSavedState ss = (RecordSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
    }

    /*-------------------------------=【销毁】-----------------------------*/
    @Override
    public void dispose() {
        super.dispose();

        if (mRecordModule != null) {
            mRecordModule.release();
            // After this, getIsRecording, getIsStopped, setIsPause and endRecord all see a null
            // module and report false.
            mRecordModule = null;
        }
        // Already queued redraws may still run after shutdown; later execute calls are discarded
        // by the DiscardPolicy.
        mBuildViewCacheThread.shutdown();
    }

    @Override
    public String saveSnapshot() {
        String result = null;
        // While recording, the snapshot is taken from the composed record bitmap rather than
        // through the base view.
        if (getIsRecording() && mRecordBitmap != null) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) getContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(getContext(), R.string.renrador_permission_request, Toast.LENGTH_SHORT).show();
                }
                // Without storage permission the request is made with code 16 and null is
                // returned, so the caller has to try again after the grant.
                ActivityCompat.requestPermissions((Activity) getContext(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        16);
            } else {
                // The directory is concatenated directly, so mSaveSnapshotDir must already end
                // with a separator.
                String savePath = mSaveSnapshotDir != null ? mSaveSnapshotDir : FileUtils.getExternalSdCardPath() + "/";
                savePath = savePath + FileUtils.getDateFormatName() + ".jpg";
                // result stays null when writing the file fails.
                if (FileUtils.saveBitmap(mRecordBitmap, savePath)) {
                    result = savePath;
                }
            }
        } else {
            result = super.saveSnapshot();
        }
        return result;
    }

    /*-------------------------------=【录像业务】-------------------------*/
    @Override
    public int[] getRecordByteBuffer() {
        int[] result = null;
        // Each drawn frame is handed out once; further calls return null until the next redraw,
        // and clearing the flag lets updateViewBitmapCache draw again.
        if (isRecordBufferUpdated) {
            isRecordBufferUpdated = false;
            // The live buffer array itself is returned, and the next redraw overwrites it.
            result = mRecordBuffer;
        }

        return result;
    }

    @Override
    public void onRecordTimeChange(int recordTimeSecond) {
        if (mTimeShowDate != null) {
            // Seconds become milliseconds for the Date, for example 75 seconds gives 75000.
            mTimeShowDate.setTime(recordTimeSecond * 1000);
        }

        // A listener returning true takes over the time display; otherwise, or without a listener,
        // the view shows the time itself.
        if ((mRecordManageListener == null) || !mRecordManageListener.onRecordTimeChange(mTimeShowDate)) {
            setTopRecordTime();
        }
    }

    @Override
    public void onVideoCodeState(int state) {
        // Codes above 100 mean the video is finished, codes of 0 or below are errors, and codes
        // from 1 to 100 are shown as progress only once the module has stopped recording.
        if (state > 100) {
            setTopInfoVisibility(View.GONE);
            final String fileName = mRecordModule.getVideoName();
            final String suffix = mRecordModule.getVideoSuffix();
            View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.renrador_alert_rename, null);
            final EditText edit = (EditText) dialogView.findViewById(R.id.editText);
            final TextView msgText = (TextView) dialogView.findViewById(R.id.msgText);
            final TextView suffixText = (TextView) dialogView.findViewById(R.id.suffixText);
            // The suffix is stripped from the editable name, for example "rec.mp4" with suffix
            // ".mp4" shows "rec", and the suffix is shown separately.
            edit.setText(fileName.replace(suffix, ""));
            suffixText.setText(suffix);
            edit.selectAll();
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setTitle(R.string.renrador_record_complete);
            alert.setView(dialogView);
            alert.setPositiveButton(R.string.renrador_but_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    msgText.setText("");
                    // The positive button dismisses the dialog on its own after this listener
                    // returns.
                    renameVideo(edit, fileName, suffix);
                }
            });
            if (isShowConfirmExtBut) {
                alert.setNegativeButton(R.string.renrador_but_confirm_ext, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        msgText.setText("");
                        renameVideo(edit, fileName, suffix);
                        dialog.dismiss();
                        if (mRecordManageListener != null) {
                            mRecordManageListener.onRecordButClick(EVENT_CONFIRM_EXT_CLICK);
                        }
                    }
                });
            }
            // The dialog cannot be cancelled, so one of its buttons must be pressed to leave it.
            alert.setCancelable(false);
            alert.show();

            if (mRecordManageListener != null) {
                // COMPLETE is reported as soon as the dialog shows, with the name before any
                // rename.
                mRecordManageListener.onRecordState(RecordState.COMPLETE, fileName);
            }
        } else if (state <= 0) {
            setTopInfoVisibility(View.GONE);
            // endRecord itself reports END, so the listener sees END before onRecordError.
            endRecord();
            if (mRecordManageListener != null) {
                mRecordManageListener.onRecordError(state);
            }
        } else if (!mRecordModule.getIsRecording()) {
            RecordState recordState;
            String msg;
            // CODE_SAVING shows the saving text; any other progress code is formatted into the
            // coding message.
            if (state == RecordModule.CODE_SAVING) {
                recordState = RecordState.SAVING;
                msg = getContext().getString(R.string.renrador_saving);
            } else {
                recordState = RecordState.CODING;
                msg = String.format(getContext().getString(R.string.renrador_coding), state);
            }
            // A listener returning true means it showed the state; otherwise the message goes into
            // the top info bar.
            if (mRecordManageListener == null || !mRecordManageListener.onRecordState(recordState, msg)) {
                setTopInfo(msg);
            }
        }
    }

    private void renameVideo(EditText edit, String fileName, String videoSuffix) {
        String name = edit.getText().toString();
        // An empty entry falls back to the original file name, which leaves the file unchanged.
        if (StringUtil.isEmpty(name)) {
            name = fileName;
        }
        // The suffix is appended unless ".mp4" appears anywhere in the name, so "a" becomes "a"
        // plus the suffix while "x.mp4.bak" is kept.
        if (!name.contains(".mp4")) {
            name += videoSuffix;
        }
        String dir = mRecordModule.getSaveVideoDir();
        File dirFileName = new File(dir, name);
        File last = new File(dir, fileName);
        // The boolean result is ignored; if the rename fails the file keeps its original name.
        last.renameTo(dirFileName);
    }

    @Override
    public void onRecordWarning(RecordState warningState) {
        // Only RESISTANCE is handled: recording is paused, which reports PAUSE, and then
        // RESISTANCE is reported with its message.
        if (warningState == RecordState.RESISTANCE) {
            setIsPause(true);

            if (mRecordManageListener != null) {
                mRecordManageListener.onRecordState(warningState,
                        getContext().getString(R.string.renrador_record_resistance));
            }
        }
    }

    public void setSaveVideoDir(String dir) {
        mRecordModule.setSaveVideoDir(dir);
    }

    public void setShowConfirmExtBut(boolean isShowConfirmExtBut) {
        this.isShowConfirmExtBut = isShowConfirmExtBut;
    }

    public RecordState startRecord() {
        RecordState recordState;

        // From Android M, both storage and audio permissions must be granted; if either is missing
        // nothing starts, and RESISTANCE is reported and returned so the caller can call again
        // after the permission result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) !=
                                PackageManager.PERMISSION_GRANTED)) {
            // The context is cast to Activity here, so the view must be hosted by an Activity.
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale((Activity) getContext(),
                            Manifest.permission.RECORD_AUDIO)) {
                Toast.makeText(getContext(), R.string.renrador_permission_request, Toast.LENGTH_SHORT).show();
            }
            ActivityCompat.requestPermissions((Activity) getContext(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                    REQUEST_PERMISSION_RECORD);
            mRecordManageListener.onRecordState(RecordState.RESISTANCE, null);
            recordState = RecordState.RESISTANCE;
        } else if (mRecordModule != null) {
            // Clearing the flag forces the synchronous redraw below, so the first frame is in the
            // buffer before the module starts.
            isRecordBufferUpdated = false;
            updateViewBitmapCache();
            int record = mRecordModule.startRecord();
            // Only a return of 1 from the module counts as a successful start; any other value
            // reports ERROR with the start error message.
            if (record == 1) {
                recordState = RecordState.START;
                mRecordManageListener.onRecordState(recordState, null);
            } else {
                recordState = RecordState.ERROR;
                mRecordManageListener.onRecordState(recordState,
                        getContext().getString(R.string.renrador_record_start_error));
            }
        } else {
            // With no module the result is ERROR and the listener is not told.
            recordState = RecordState.ERROR;
        }
        return recordState;
    }

    public boolean setIsPause(boolean isPause) {
        if (mRecordModule != null) {
            mRecordModule.setIsPause(isPause);
            // Reports PAUSE or CONTINUE to match the new pause state.
            mRecordManageListener.onRecordState(isPause ? RecordState.PAUSE : RecordState.CONTINUE, null);
            return true;
        } else {
            return false;
        }
    }

    public boolean endRecord() {
        if (mRecordModule != null) {
            mRecordModule.endRecord();
            mRecordManageListener.onRecordState(RecordState.END, null);
            return true;
        }
        return false;
    }

    public boolean getIsRecording() {
        return mRecordModule != null && mRecordModule.getIsRecording();
    }

    public boolean getIsStopped() {
        return mRecordModule != null && mRecordModule.getIsStopped();
    }

    private void refreshViewBitmapCache() {
        // A redraw is only queued while recording and when the module asks for refreshed images.
        if (mRecordModule.getIsRecording() && mRecordModule.isRefreshImage()) {
            mBuildViewCacheThread.execute(new BuildViewCacheRunnable());
        }
    }

    private void updateViewBitmapCache() {
        if (!isRecordBufferUpdated) {
            // Scale from screen to video, for example a 1280 wide record canvas over a 1920 wide
            // draw area gives about 0.667.
            float irate = (float) mRecordCanvas.getWidth() / (float) getDrawAreaWidth();
            // Layers are drawn in order over a cleared background, so photo, pen and page info
            // each cover the ones before.
            mRecordCanvas.drawColor(ContextCompat.getColor(getContext(), R.color.renrador_bg_note));
            LogUtil.show(TAG, "BuildViewCache bg over");
            mPhotoFrame.onRecordDraw(mRecordCanvas, irate);
            LogUtil.show(TAG, "BuildViewCache photo over");
            mPenDrawView.onRecordDraw(mRecordCanvas, irate);
            LogUtil.show(TAG, "BuildViewCache pen over");
            mPageInfoView.onRecordDraw(mRecordCanvas, irate);
            LogUtil.show(TAG, "BuildViewCache info over");
            // The bitmap width is used as the row stride, which matches the buffer size allocated
            // in initPenDrawView.
            mRecordBitmap.getPixels(mRecordBuffer, 0, mRecordBitmap.getWidth(), 0, 0,
                    mRecordBitmap.getWidth(), mRecordBitmap.getHeight());
            LogUtil.show(TAG, "BuildViewCache getPixels over");

            isRecordBufferUpdated = true;
        }
    }

    /**
     * Field order in the Parcel constructor must match writeToParcel: byte, string, then int.
     */
    static class RecordSavedState extends BaseSavedState {

        byte recordState;
        String videoName;
        int timerNum;

        RecordSavedState(Parcelable superState) {
            super(superState);
        }

        RecordSavedState(Parcel in) {
            super(in);

            recordState = in.readByte();
            videoName = in.readString();
            timerNum = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeByte(recordState);
            dest.writeString(videoName);
            dest.writeInt(timerNum);
        }

        /**
         * Required by the Parcelable contract so the framework can rebuild the state from a
         * Parcel.
         */
        public static final Creator<RecordSavedState> CREATOR = new Creator<RecordSavedState>() {
            @Override
            public RecordSavedState createFromParcel(Parcel in) {
                return new RecordSavedState(in);
            }

            @Override
            public RecordSavedState[] newArray(int size) {
                return new RecordSavedState[size];
            }
        };

        public byte getRecordState() {
            return recordState;
        }

        public String getVideoName() {
            return videoName;
        }

        public int getTimerNum() {
            return timerNum;
        }

        public void setRecordState(byte recordState) {
            this.recordState = recordState;
        }

        public void setVideoName(String videoName) {
            this.videoName = videoName;
        }

        public void setTimerNum(int timerNum) {
            this.timerNum = timerNum;
        }
    }

    /**
     * Runs on the single worker thread of mBuildViewCacheThread.
     */
    class BuildViewCacheRunnable implements Runnable {
        @Override
        public void run() {
            LogUtil.show(TAG, "BuildViewCache start");
            final long time = System.currentTimeMillis();
            updateViewBitmapCache();
            LogUtil.show(TAG, "BuildViewCache end");
            final long timeOffset = System.currentTimeMillis() - time;
            // Copied into a local so a dispose running at the same time cannot null the module
            // between the check and the call.
            final RecordModule recordModule = mRecordModule;
            // Sleeps for the rest of the module's refresh interval after the draw time, for
            // example a 100 ms interval and a 30 ms draw give 70 ms; this holds the only worker
            // thread, which limits redraw frequency.
            final long recordRefIntervals = recordModule == null ? 0 : recordModule.getRecordRefIntervals() - timeOffset;
            // Remainders of 10 ms or less, and a null module, skip the sleep.
            if (recordRefIntervals > 10) {
                try {
                    Thread.sleep(recordRefIntervals);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            LogUtil.show(TAG, "BuildViewCache exit gap:" + recordRefIntervals);
        }
    }

    /**
     * Must be implemented by the hosting context; boolean returns tell the view whether the host
     * handled a state or time update itself.
     */
    public interface RecordManageListener {

        boolean onRecordState(RecordState state, String msg);

        boolean onRecordTimeChange(Date time);

        void onRecordError(int state);

        void onRecordButClick(int butType);

        int getRecordLevel();

    }

    static {
        // Loads the native libraries in this order when the class is initialised, before any
        // instance exists; a missing library throws UnsatisfiedLinkError and the class cannot be
        // used.
        System.loadLibrary("avutil-55");
        System.loadLibrary("postproc-54");
        System.loadLibrary("swscale-4");
        System.loadLibrary("swresample-2");
        System.loadLibrary("avresample-3");
        System.loadLibrary("avfilter-6");
        System.loadLibrary("avcodec-57");
        System.loadLibrary("avformat-57");
        System.loadLibrary("RecordImageUtil");
    }
}
