/*
 * Static helpers used by the screens. The network check and the device id are read through the
 * application instance, OK and confirm dialogs are built with AlertDialog.Builder, and there are
 * mail intents, keyboard hiding and the sizing of a ListView to its rows. A dialog's title is left
 * off when it is null.
 */
package com.welsavel.core.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welsavel.EsteeLauderApplication;
import com.welsavel.esteelauder.R;

/**
 * Helpers shared by the screens: network state, device id, alerts, e-mail and list sizing.
 */
public final class AndroidUtils {

	public static boolean isConnectedToNetwork() {
		ConnectivityManager manager = (ConnectivityManager) EsteeLauderApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null, which counts as not connected.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getAndroidDeviceId() {
		String id = Settings.Secure.getString(EsteeLauderApplication.getInstance().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// A missing id becomes an empty string, so callers never get null.
		return id == null ? "" : id;
	}

	/**
	 * An alert with an OK button; a cancelable one also closes on Back or a touch outside.
	 */
	public static void showSimpleAlertDialog(Activity activity, String title, String message, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setMessage(message)
				.setCancelable(cancelable)
				.setPositiveButton(R.string.dialog_ok, null);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.show();
	}

	public static void showConfirmationAlertDialog(Context context, String title, String message,
			int positiveTextId, int negativeTextId, DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(positiveTextId, positiveListener)
				.setNegativeButton(negativeTextId, negativeListener);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.show();
	}

	public static Intent newEmailIntent(Context context, String to, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type narrows the choice to apps that handle mail messages.
		intent.setType("message/rfc822");
		// EXTRA_EMAIL takes an array, so the single recipient is wrapped in one.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		return intent;
	}

	public static void sendEmail(Context context, String to, String subject, String body) {
		context.startActivity(newEmailIntent(context, to, subject, body));
	}

	/**
	 * An e-mail with no recipient whose HTML message the user addresses.
	 */
	public static void shareByEmail(Context context, String subject, String htmlMessage) {
		// ACTION_SENDTO with a mailto URI is taken only by apps that handle mail addresses.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// The HTML becomes styled text, so mail apps show formatting instead of tags.
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlMessage));
		context.startActivity(intent);
	}

	public static void dismissKeyboard(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Sizes a list that sits inside a scrolling view to the sum of its rows, so all show.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// Rows may be as wide as the list but no wider, and their height is left free so each row
		// reports its natural height.
		int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null view to reuse makes the adapter build each row fresh for measuring.
			View item = adapter.getView(i, null, listView);
			item.measure(width, View.MeasureSpec.UNSPECIFIED);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: three rows of 40 with a divider of 2 give 120 + 2 * 2 =
		// 124, and an empty adapter gives 0.
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
