/*
 * Gives the Scan tab a single full-screen button, built in code with no layout, that starts the
 * barcode capture activity again.
 */
package com.welsavel.barcodescan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.zxing.client.android.CaptureActivity;
import com.welsavel.MainActivity;
import com.welsavel.esteelauder.R;

/**
 * The Scan tab's screen, shown while the scanner runs and its result is handled. Its button starts
 * the scanner again; the result reaches MainActivity as the tab's first scan does.
 */
public class BarcodeScanFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Button view = new Button(getActivity());
		view.setText(R.string.tab_scan);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The intent names the capture class directly, so only this app's scanner can take
				// it.
				Intent intent = new Intent(getActivity(), CaptureActivity.class);
				intent.setAction("com.google.zxing.client.android.SCAN");
				// It is started from the activity, not the fragment, so the request code arrives
				// unchanged in MainActivity's result handling.
				getActivity().startActivityForResult(intent, MainActivity.BAR_CODE_SCANNER_ACTIVITY);
			}
		});
		return view;
	}
}
