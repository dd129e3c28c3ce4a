package com.welsavel.core.utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welsavel.esteelauder.R;

/**
 * Decides when to show a rate-the-app dialog. State lives in the "apprater" preferences file:
 * launch count, first launch time, remind-later time and a never-show flag.
 */
public class AppRater {
	private final static String APPRATER_FILE_NAME = "apprater";
	private final static String LAUNCH_COUNT = "launchCount";
	private final static String FIRST_LAUNCH_DATE = "firstLaunchDate";
	private final static String DONT_SHOW_AGAIN = "dontShowAgain";
	private final static String MARKET_URI = "market://details?id=%s";
	private final static String REMIND_ME_LATER = "remindMeLater";
	/**
	 * 1 * 24 * 60 * 60 * 1000 = 86,400,000, which still fits in an int. Multiplying it by the int
	 * day counts below widens to long.
	 */
	private final static long ONE_DAY_IN_MS = (1 * 24 * 60 * 60 * 1000);
	private final static boolean DEBUG = false;
	private final static int DAYS_UNTIL_REMINDER = 1;
	private final static int LAUNCHES_UNTIL_PROMPT = 1;
	private final static int DAYS_UNTIL_PROMPT = 1;
	private final static long DEBUG_TIME_UNTIL_REMINDER = (3 * 60 * 1000); // 3 minutes
	private final static long DEBUG_TIME_UNTIL_PROMPT = (5 * 60 * 1000); // 5 minutes
	
	/**
	 * Call once per launch. Once DONT_SHOW_AGAIN is true, nothing is read or written, so the
	 * launch count stops growing.
	 */
	public static void appLaunched(Context mContext)
	{
		SharedPreferences prefs = mContext.getSharedPreferences(APPRATER_FILE_NAME, 0);
		
		SharedPreferences.Editor editor = prefs.edit();
		
		// Check to see if the user has opted to never be reminded with this prompt
		boolean dontShowAgain = prefs.getBoolean(DONT_SHOW_AGAIN, false);
		
		if(!dontShowAgain)
		{
			// Check to see how many times the app has launched
			long launchCount = prefs.getLong(LAUNCH_COUNT, 0) + 1;
			editor.putLong(LAUNCH_COUNT, launchCount);
			
			// Get the date that the app was first launched
			long firstLaunchDate = prefs.getLong(FIRST_LAUNCH_DATE, 0);
			
			// Determine if this is the first time the app has been launched
			if(firstLaunchDate == 0)
			{
				// If that is the case, update the first launch date
				firstLaunchDate = System.currentTimeMillis();
				editor.putLong(FIRST_LAUNCH_DATE, firstLaunchDate);
			}
			
			// Second, run through the prompt conditions
			if(launchCount >= LAUNCHES_UNTIL_PROMPT || DEBUG)
			{
				// The number of launches is satisfactory. Check to see if the required number of days have
				// passed since the first use... 
				long firstLaunchReminderThresholdTime = firstLaunchDate + (DEBUG ? DEBUG_TIME_UNTIL_PROMPT : (DAYS_UNTIL_PROMPT * ONE_DAY_IN_MS));
				
				if(System.currentTimeMillis() >= firstLaunchReminderThresholdTime)
				{
					// Get the date that the prompt has been put off on...
					long remindMeLaterPromptReminderThresholdTime = prefs.getLong(REMIND_ME_LATER, 0);
					
					// Prompt, as appropriate
					if(remindMeLaterPromptReminderThresholdTime == 0)
					{
						// They haven't rejected the prompt on-time, and haven't put it off for later yet. Show it now.
						showRateDialog(mContext, editor);
					}
					else
					{
						// They've accepted the prompt, but put it off for later. We only want to prompt if there's
						// sufficient time between now and then.
						remindMeLaterPromptReminderThresholdTime = remindMeLaterPromptReminderThresholdTime 
								+ (DEBUG ? DEBUG_TIME_UNTIL_REMINDER : (ONE_DAY_IN_MS * DAYS_UNTIL_REMINDER));
						
						if(System.currentTimeMillis() >= remindMeLaterPromptReminderThresholdTime)
						{
							showRateDialog(mContext, editor);
						}
					}
				}
			}
			
			// showRateDialog returns right after show(), so this commits the count and first
			// launch time before any button is pressed. The button handlers commit again on the
			// same editor.
			editor.commit();
		}
	}
	
	/**
	 * A null editor still shows the dialog, but no choice made in it is saved.
	 */
	public static void showRateDialog(Context mContext, 
	final SharedPreferences.Editor editor)
	{
		final Dialog dialog = new Dialog(mContext);
		
		// Grab some resources to make this more legible
		Resources mResources = mContext.getResources();
		
		// Looks up the app's label; the result is not used
		try
		{
			mContext.getPackageManager().
				getApplicationLabel(
						mContext.getPackageManager().getApplicationInfo(
								mContext.getPackageName(), 0));
		}
		catch(PackageManager.NameNotFoundException name)
		{}
		
		dialog.setTitle(mResources.getString(R.string.APPIRATER_MESSAGE_TITLE));
		
		// The content view must be set before the findViewById calls below, or they return null.
		dialog.setContentView(R.layout.apprater_dialog);
		
		// Cancelling with back or a touch outside counts as "remind me later". The buttons call
		// dismiss(), which does not trigger this listener.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
									
									public void onCancel(DialogInterface dialog) {
										long date_firstLaunch = System.currentTimeMillis();
									
										if(editor != null)
										{
											editor.putLong(REMIND_ME_LATER, 
															date_firstLaunch);
											editor.commit();
										}
									}
								}
							);
		
		TextView message = (TextView)dialog.findViewById(R.id.appirater_message_area);
		message.setText(mResources.getString(R.string.APPIRATER_MESSAGE));
		
		Button rateButton = (Button)dialog.findViewById(R.id.appirater_rate_button);
		rateButton.setText(mResources.getString(R.string.APPIRATER_RATE_BUTTON));
		
		Button rateLaterButton = (Button)dialog.findViewById(R.id.appirater_rate_later_button);
		
		Button cancelButton = (Button)dialog.findViewById(R.id.appirater_cancel_button);
		
		// Opens the store page for the package of the view's context. Without an app for the store
		// link nothing opens, and the never-show flag is still written.
		rateButton.setOnClickListener(new View.OnClickListener()
									{
										public void onClick(View v)
										{
											Uri intentUri = Uri.parse(String.format(MARKET_URI, 
																								v.getContext().getPackageName()));
											Intent intent = 
											new Intent(Intent.ACTION_VIEW).
													setData(intentUri);
											
											try {
												v.getContext().startActivity(
														intent);
											} catch (ActivityNotFoundException e) {
												AppLog.d("AppRater", "No store app found", e);
											}
											
											if(editor != null)
											{
												editor.putBoolean(DONT_SHOW_AGAIN, true);
												editor.commit();
											}
											
											dialog.dismiss();
										}
									});
		
		rateLaterButton.setOnClickListener(new View.OnClickListener()
										{
											public void onClick(View v)
											{
												long date_firstLaunch = System.currentTimeMillis();
												
												if(editor != null)
												{
													editor.putLong(REMIND_ME_LATER,
													date_firstLaunch);		// Later can't be "later" if you don't specify when
													editor.commit();
												}
												
												dialog.dismiss();
											}
										});
		
		// Declining suppresses the prompt permanently, using the same flag as rating.
		cancelButton.setOnClickListener(new View.OnClickListener()
										{
											public void onClick(View v)
											{
												if(editor != null)
												{
													editor.putBoolean(DONT_SHOW_AGAIN, true);
													editor.commit();
												}
												
												dialog.dismiss();
											}
										});
		
		dialog.show();
	}
}
