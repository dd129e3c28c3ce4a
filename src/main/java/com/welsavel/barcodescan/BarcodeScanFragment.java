package com.welsavel.barcodescan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welsavel.esteelauder.R;

/**
 * The Scan tab's screen, shown while the scanner runs and its result is handled.
 */
public class BarcodeScanFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(getActivity());
		view.setGravity(Gravity.CENTER);
		view.setText(R.string.tab_scan);
		return view;
	}
}
