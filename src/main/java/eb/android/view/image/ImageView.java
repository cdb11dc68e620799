/*
 * A FrameLayout that stacks a full-size DrawImageView under two button rows, with the pen and move
 * switches at the top right and undo and clear at the bottom right. The switches go through
 * selectPen, which sets the inner view's mode and marks exactly one switch as selected, and undo
 * and clear forward to the inner view. setDrawType enables buttons from bit flags, and the
 * constructor starts in move mode.
 */
package eb.android.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 可标注的图片视图：中间为 DrawImageView，上方是切换“画笔/移动”的按钮，下方是“撤销/清除”操作按钮。
 * setDrawType 的取值按位组合：1 画笔标注，2 移动缩放，4 撤销清除（如 7 = 全部，2 = 只能查看）。
 */
public class ImageView extends FrameLayout {
	/**
	 * Bit flags to be combined with | for setDrawType. DRAW_EDIT governs undo and clear together.
	 */
	public static final short DRAW_PEN = 1;
	public static final short DRAW_MOVE = 2;
	public static final short DRAW_EDIT = 4;

	private final DrawImageView imageView;
	private final LinearLayout drawTypeBar;
	private final LinearLayout opBar;
	private final Button btnPen;
	private final Button btnMove;

	public ImageView(Context context) {
		this(context, null);
	}

	public ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageView = new DrawImageView(context);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		drawTypeBar = new LinearLayout(context);
		drawTypeBar.setOrientation(LinearLayout.HORIZONTAL);
		btnPen = button(context, "画笔");
		btnMove = button(context, "移动");
		btnPen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPen(true);
			}
		});
		btnMove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPen(false);
			}
		});
		drawTypeBar.addView(btnPen);
		drawTypeBar.addView(btnMove);
		addView(drawTypeBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT));

		opBar = new LinearLayout(context);
		opBar.setOrientation(LinearLayout.HORIZONTAL);
		Button undo = button(context, "撤销");
		Button clear = button(context, "清除");
		undo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imageView.undo();
			}
		});
		clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imageView.clearStrokes();
			}
		});
		opBar.addView(undo);
		opBar.addView(clear);
		addView(opBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT));
		// By default only the move switch is enabled and pen mode is off.
		setDrawType(DRAW_MOVE);
	}

	private static Button button(Context ctx, String text) {
		Button b = new Button(ctx);
		b.setText(text);
		b.setTextColor(Color.WHITE);
		b.setBackgroundColor(0x80000000);
		return b;
	}

	/**
	 * Keeps the inner view's mode and the selected state of both switches in step.
	 */
	private void selectPen(boolean pen) {
		imageView.setPenMode(pen);
		btnPen.setSelected(pen);
		btnMove.setSelected(!pen);
	}

	public void setImage(Bitmap bitmap) {
		imageView.setImage(bitmap);
	}

	/** 可用的操作（按位：1 画笔，2 移动缩放，4 撤销清除）；有画笔时默认进入画笔模式 */
	public void setDrawType(short drawType) {
		// Example: 5 (pen + edit) enables pen, undo and clear, disables move, and turns pen mode
		// on. With 2 only move is enabled and pen mode is off. Enabling affects only the buttons;
		// the inner view's touch handling depends on pen mode alone.
		boolean pen = (drawType & DRAW_PEN) != 0;
		btnPen.setEnabled(pen);
		btnMove.setEnabled((drawType & DRAW_MOVE) != 0);
		// Applies to every child of opBar, so any button added there follows DRAW_EDIT too.
		for (int i = 0; i < opBar.getChildCount(); i++) {
			opBar.getChildAt(i).setEnabled((drawType & DRAW_EDIT) != 0);
		}
		selectPen(pen);
	}

	/** “画笔/移动”按钮的可见性 */
	public void setDrawTypeButtonVisibility(int visibility) {
		drawTypeBar.setVisibility(visibility);
	}

	/** “撤销/清除”按钮的可见性 */
	public void setOpButtonVisibility(int visibility) {
		opBar.setVisibility(visibility);
	}

	public void zoomFitWidth() {
		imageView.zoomFitWidth();
	}

	/** 显示与标注图片的视图（用于保存标注后的图片） */
	public DrawImageView getImageView() {
		return imageView;
	}
}
