/*
 * Puts a drawing board into the layout and wires the tool buttons to it. The pen and colour
 * buttons open BoardPenPopMenu lists whose row positions index PenPopApadter's PEN_SIZES and
 * PEN_COLORS. Recording works only when the board is a RecordBoardView, and both 完成 and the
 * recorder's confirm button end in finishWithSnapshot. Videos and snapshots go to the app's
 * private "whiteboard" folder.
 */
package com.dortavo.yxx.android.renrador.show;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.dortavo.yxx.android.R;

import cn.renrador.core.widget.RecordBoardView;
import cn.renrador.core.widget.WhiteBoardView;
import cn.renrador.model.symbol.RecordState;

import java.io.File;
import java.util.Date;

/**
 * A whiteboard to write down how a question was solved: draw with a chosen stroke width and
 * colour, erase, undo, clear, and record the writing as a video (RecordBoardView). "完成" saves the
 * board as a picture and returns its path as the extra "snapshotPath" (RESULT_OK); back returns
 * nothing. Where the recorder's native video libraries cannot be loaded, the board is the plain
 * whiteboard and the record button is hidden.
 */
public class WhiteBoardWithMethodActivity extends Activity implements RecordBoardView.RecordManageListener {
	/**
	 * Four names each, matching the four entries of PenPopApadter.PEN_SIZES and PEN_COLORS by
	 * position.
	 */
	private static final String[] PEN_NAMES = { "细", "中", "粗", "特粗" };
	private static final String[] COLOR_NAMES = { "红", "绿", "蓝", "黑" };

	private WhiteBoardView board;
	private Button btnRecord;
	private BoardPenPopMenu penMenu;
	private BoardPenPopMenu colorMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whiteboard_method);
		File dir = new File(getFilesDir(), "whiteboard");
		dir.mkdirs();
		btnRecord = (Button) findViewById(R.id.btn_wb_record);
		try {
			RecordBoardView recorder = new RecordBoardView(this);
			recorder.setSaveVideoDir(dir.getAbsolutePath() + File.separator);
			recorder.setShowConfirmExtBut(true);
			board = recorder;
		} catch (LinkageError e) {
			board = new WhiteBoardView(this);
			btnRecord.setVisibility(View.GONE);
		}
		((android.view.ViewGroup) findViewById(R.id.fl_whiteboard)).addView(board,
				new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		board.setSaveSnapshotDir(dir.getAbsolutePath() + File.separator);
		// The board starts with black ink (index 3) at stroke width 3 (index 1).
		board.setPenColor(PenPopApadter.PEN_COLORS[3]);
		board.setPenSize(PenPopApadter.PEN_SIZES[1]);

		findViewById(R.id.ib_top_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_top_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithSnapshot();
			}
		});
		findViewById(R.id.btn_wb_pen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each menu is built the first time it is needed, sized at twice the button's
				// width, and reused after that.
				if (penMenu == null) {
					penMenu = new BoardPenPopMenu(v, WhiteBoardWithMethodActivity.this, PEN_NAMES,
							new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									// Picking a width or a colour also leaves eraser mode, so the
									// next stroke draws again.
									board.setEraser(false, 0);
									board.setPenSize(PenPopApadter.PEN_SIZES[position]);
									penMenu.closeMenu();
								}
							}, v.getWidth() * 2);
				}
				// Group 0 is the widths group of PenPopApadter; the current width is passed so the
				// menu can show it.
				penMenu.changPopState(v, 0, (int) board.getPenSize());
			}
		});
		findViewById(R.id.btn_wb_color).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (colorMenu == null) {
					colorMenu = new BoardPenPopMenu(v, WhiteBoardWithMethodActivity.this, COLOR_NAMES,
							new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									board.setEraser(false, 0);
									board.setPenColor(PenPopApadter.PEN_COLORS[position]);
									colorMenu.closeMenu();
								}
							}, v.getWidth() * 2);
				}
				// Group 1 is the colours group.
				colorMenu.changPopState(v, 1, board.getPenColor());
			}
		});
		findViewById(R.id.btn_wb_eraser).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles eraser mode; when it is switched on, the eraser uses the widest stroke,
				// 50.
				board.setEraser(!board.isEraser(), PenPopApadter.PEN_SIZES[3]);
			}
		});
		findViewById(R.id.btn_wb_undo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				board.undo();
			}
		});
		findViewById(R.id.btn_wb_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				board.clearBoard();
			}
		});
		btnRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is hidden for a plain board, but this check still keeps the cast
				// below from failing.
				if (!(board instanceof RecordBoardView)) {
					return;
				}
				RecordBoardView recorder = (RecordBoardView) board;
				if (recorder.getIsRecording()) {
					recorder.endRecord();
				} else {
					recorder.startRecord();
				}
			}
		});
	}

	/**
	 * Saves the board as a picture and returns its path; stays on the board when nothing could be
	 * saved.
	 */
	void finishWithSnapshot() {
		String path = board.saveSnapshot();
		if (path == null) {
			Toast.makeText(this, "保存失败，请重试", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent data = new Intent();
		data.putExtra("snapshotPath", path);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public boolean onRecordState(RecordState state, String msg) {
		// The button text follows the recorder: 停止 while a recording runs or continues, 录制 after
		// it ends, fails or completes.
		if (state == RecordState.START || state == RecordState.CONTINUE) {
			btnRecord.setText("停止");
		} else if (state == RecordState.END || state == RecordState.ERROR || state == RecordState.COMPLETE) {
			btnRecord.setText("录制");
		}
		// Returns true only when the message was shown here as a toast.
		if (msg != null) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	@Override
	public boolean onRecordTimeChange(Date time) {
		return false;
	}

	@Override
	public void onRecordError(int state) {
		Toast.makeText(this, "录制出错：" + state, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRecordButClick(int butType) {
		// The extra confirm button, shown through setShowConfirmExtBut(true) above, finishes the
		// same way as 完成.
		if (butType == RecordBoardView.EVENT_CONFIRM_EXT_CLICK) {
			finishWithSnapshot();
		}
	}

	@Override
	public int getRecordLevel() {
		return 1;
	}

	@Override
	protected void onDestroy() {
		if (board != null) {
			// The board may not exist if onCreate failed before assigning it, hence the null
			// check.
			board.dispose();
		}
		super.onDestroy();
	}
}
