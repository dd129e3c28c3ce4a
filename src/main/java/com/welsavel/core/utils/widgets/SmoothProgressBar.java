/*
 * A ProgressBar for XML layouts that starts spinning on inflation; stopAnim halts it by switching
 * to determinate mode, and startAnim resumes it.
 */
package com.welsavel.core.utils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * An indeterminate progress bar that runs between startAnim and stopAnim.
 */
public class SmoothProgressBar extends ProgressBar {

	public SmoothProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
	}

	public void startAnim() {
		setIndeterminate(true);
	}

	public void stopAnim() {
		setIndeterminate(false);
	}
}
