/*
 * A JsonAppTask with no cache, no extra info-packet content and no dialog icon. Its no-connection
 * dialog texts are string resources read through the calling context.
 */
package com.welsavel.core.tasks;

import android.content.Context;

import com.welsavel.core.comm.messages.json.JsonResult;
import com.welsavel.esteelauder.R;

public class GenericJsonAppTask extends JsonAppTask {

	public GenericJsonAppTask(Context context) {
		super(context);
	}

	@Override
	protected boolean getCachedResults(AppTask.Payload pload, String taskName) {
		return false;
	}

	@Override
	protected void addInfoPacket(JsonResult jr) {
		return;
	}

	@Override
	protected int getNoConnectionIconId() {
		return 0;
	}

	@Override
	protected String getNoConnectionTitle() {
		return getCallingContext().getResources().getString(R.string.no_network_title);
	}

	@Override
	protected String getNoConnectionMessage() {
		return getCallingContext().getResources().getString(R.string.no_network_error);
	}

	@Override
	protected String getNoConnectionPositiveButtonText() {
		return getCallingContext().getResources().getString(R.string.dialog_ok);
	}

}
