/*
 * An ImageView that flips a checked flag on each click and shows one of two image resources for
 * the current state. The flag starts unchecked.
 */
package eb.android.view.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 勾选按钮：点击在选中/未选中之间切换，分别显示 setResource 给出的两张图。
 */
public class CheckButton extends ImageView {
	private int onResource;
	private int offResource;
	private boolean checked;

	public CheckButton(Context context) {
		this(context, null);
	}

	public CheckButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		super.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChecked(!checked);
			}
		});
	}

	/** 选中与未选中时的图 */
	public void setResource(int on, int off) {
		this.onResource = on;
		this.offResource = off;
		refresh();
	}

	private void setChecked(boolean checked) {
		this.checked = checked;
		refresh();
	}

	private void refresh() {
		int res = checked ? onResource : offResource;
		// A 0 resource leaves the previous image in place, which is the case for both states until
		// setResource supplies nonzero ids.
		if (res != 0) {
			setImageResource(res);
		}
	}
}
