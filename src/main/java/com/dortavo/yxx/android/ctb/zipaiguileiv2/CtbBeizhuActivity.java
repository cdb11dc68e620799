/*
 * Lets the user edit one note text and hand it back to the screen that started this one. The note
 * arrives in, and leaves through, the "beizhu" intent extra. Saving returns it with result code 1,
 * while the back button finishes without setting a result.
 */
package com.dortavo.yxx.android.ctb.zipaiguileiv2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dortavo.yxx.android.R;

public class CtbBeizhuActivity extends Activity implements
		CtbBeizhuActivityContract.MyView {
	private EditText edtBeizhu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ctb_beizhu);
		initViewListener();
	}

	private void initViewListener() {
		edtBeizhu = (EditText) findViewById(R.id.edt_beizhu);
		// A missing "beizhu" extra leaves the field empty, so the same screen serves a new note.
		Intent data = getIntent();
		if (data.hasExtra("beizhu")) {
			edtBeizhu.setText(data.getStringExtra("beizhu"));
		}
		findViewById(R.id.btn_top_ok).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_top_title)).setText("备注");
		findViewById(R.id.ib_top_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CtbBeizhuActivity.this.finish();
					}
				});

		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String beizhu = edtBeizhu.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("beizhu", beizhu);
				// The result code is 1 rather than RESULT_OK; an empty field still returns an
				// empty string.
				CtbBeizhuActivity.this.setResult(1, intent);
				CtbBeizhuActivity.this.finish();
			}
		});
	}

	@Override
	public void setPresenter(CtbBeizhuActivityContract.Presenter presenter) {
	}
}
