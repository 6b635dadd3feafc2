// Stand-in for the zxing demo's QR scanner activity (MipcaActivityCapture): the camera. This
// device has no camera to scan with, so it scans nothing and ends at once with RESULT_CANCELED.
package com.example.qr_codescan;

import android.app.Activity;
import android.os.Bundle;

public class MipcaActivityCapture extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
