/*
 * Collects one line of text for a caller: openTextEdit starts this screen for a result with a
 * default text and a length cap, onCreate applies both to the field, and the done button sends
 * back the trimmed text with RESULT_OK.
 */
package com.zc.tanchi1.v2.view.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.zc.tanchi1.R;
import com.zc.tanchi1.view.MyBaseActivity;

/**
 * Asks for a label's text, at most PARAM_MAX_SIZE characters, and returns it as PARAM_EDIT_TEXT.
 */
public class EditTextActivity extends MyBaseActivity {

	public static final String PARAM_EDIT_TEXT = "PARAM_EDIT_TEXT";
	public static final String PARAM_MAX_SIZE = "PARAM_MAX_SIZE";

	private EditText contentEdit;

	/**
	 * The same key PARAM_EDIT_TEXT carries the default in and the answer back, so the caller reads
	 * it in onActivityResult under requestCode.
	 */
	public static void openTextEdit(Activity context, String defaultStr, int maxLength, int requestCode) {
		Intent intent = new Intent(context, EditTextActivity.class);
		intent.putExtra(PARAM_EDIT_TEXT, defaultStr);
		intent.putExtra(PARAM_MAX_SIZE, maxLength);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_edit_text);
		contentEdit = (EditText) findViewById(R.id.text_input);
		// Without PARAM_MAX_SIZE the cap falls back to 8 characters; the filter is set before the
		// default text, so a longer default is cut to the cap.
		contentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(getIntent().getIntExtra(PARAM_MAX_SIZE, 8)) });
		contentEdit.setText(getIntent().getStringExtra(PARAM_EDIT_TEXT));
		findViewById(R.id.text_done).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// Trimmed, so input of only spaces comes back as an empty string rather than null.
				data.putExtra(PARAM_EDIT_TEXT, contentEdit.getText().toString().trim());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
