/*
 * Runs one network request for a Result on a background thread and streams the reply into that
 * Result. It then goes back to the UI thread to hand the outcome to the calling context, if that
 * context implements AppTaskListener, or to onPostExecuteImpl on success. The caller is registered
 * in ContextObjects under its class name when the task is built, and getCallingContext looks it up
 * again at delivery time. cancelThread clears isAlive, and doInBackground checks it before and
 * after the network work. A successful delivery sets completed and keeps the payload in
 * downloadedPayload, so completeTask can replay onPostExecuteImpl later.
 */
package com.welsavel.core.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.welsavel.core.comm.Comm;
import com.welsavel.core.comm.CommBB;
import com.welsavel.core.comm.messages.Result;
import com.welsavel.core.comm.messages.TrackingEvent;
import com.welsavel.core.utils.AppConstants;
import com.welsavel.core.utils.AppLog;
import com.welsavel.core.utils.ContextObjects;

import java.util.Vector;

/**
 * The type arguments are: input Payload, progress values of any Object, and a Payload returned to
 * onPostExecute.
 */
public class AppTask extends AsyncTask<AppTask.Payload,Object,AppTask.Payload> {

	/**
	 * Holds the task name and the inputs; doInBackground expects data[0] to be the Result. The
	 * result and exception fields are filled in along the way.
	 */
	public static class Payload {
		public String taskName;
		public Object[] data;
		public Object result;
		public Exception exception;

		/**
		 * This varargs form leaves taskName null, which then shows up in logs and listener calls.
		 */
		public Payload(Object... data) {
			this.data = data;
		}

		public Payload(String taskName, Object[] data) {
			this.taskName = taskName;
			this.data = data;
		}
	}
	
	/**
	 * Set true by the constructor and false by cancelThread. Once false, doInBackground returns
	 * null.
	 */
	protected boolean isAlive = false;
	
	/**
	 * The constructor sets this to false. Only a successful onPostExecute sets it back to true,
	 * and that unlocks completeTask.
	 */
	protected boolean completed = true;
	
	/**
	 * The last payload that onPostExecute received. completeTask passes it to onPostExecuteImpl
	 * again.
	 */
	protected Payload downloadedPayload;

	private Object mSyncObj = new Object(); // Unique lock that protects data
	/**
	 * The canonical class name of the constructing context, used as the ContextObjects key. It is
	 * empty when the context is null, and getCallingContext then always yields null.
	 */
	private final String callerId;
	/** application context of the caller */
	protected final Context appContext;

	/** this is the http manager that does all the networking stuff */
	protected Comm net;

	/**
	 * Set on a null Result, a missing request payload or a failed send, and never reset.
	 */
	protected boolean hasError;

	/**
	 * When this is non-null, onPostExecute reports it instead of inspecting the result.
	 */
	protected Exception mException;

	public AppTask(Context context) 
	{
		super();
		
		isAlive=true;
		completed = false;
		
		// Only the application context is kept in a field; the caller itself is reachable only
		// through the ContextObjects registry.
		if(context!=null){
			appContext = context.getApplicationContext();
			callerId = context.getClass().getCanonicalName();
			ContextObjects.setActiveContext(callerId, context);
		}else{
			appContext = null;
			callerId = "";
		}

	}
	
	public boolean isAlive() {
		
		AppLog.d("AppTask", "Still alive: " + (isAlive ? "yes" : "no"));
		
		return isAlive;
		
	}
	
	public boolean taskCompleted() {
		
		AppLog.d("AppTask", "Completed: " + (completed ? "yes" : "no"));
		
		return completed;
		
	}
	
	public void cancelThread() {
		
		synchronized (mSyncObj) {
		
			isAlive = false;
			
			AppLog.d("AppTask", "Thread is dead");
			
			this.cancel(true);
			
			AppLog.d("AppTask", "AppTask cancelled");
		
		}
		
	}
	
	/**
	 * Does nothing until onPostExecute has delivered a successful result. After that, each call
	 * runs onPostExecuteImpl again with the same payload, under the lock that cancelThread also
	 * takes.
	 */
	public void completeTask() {
		
		if (completed) {
		
			synchronized (mSyncObj) {
		
				onPostExecuteImpl(downloadedPayload);
			
			}
			
		}
		
	}

	@Override
	protected void onPreExecute() 
	{
	
	}

	/**
	 * This is the method to implement in subclasses to update the UI based on the received payload. 
	 * 
	 * @param taskPayload     Received task payload
	 */
	protected void onPostExecuteImpl(Payload taskPayload)
	{
		
	}

	/**
	 * Returns the registered caller only if appContext and callerId are set and the stored
	 * context's class name still equals callerId. It returns null for a finishing Activity, and
	 * also returns null instead of throwing when the lookup fails.
	 */
	protected Context getCallingContext() {
		Context context = null;
		try {
			if (appContext != null && callerId != null && callerId.length() > 0) {
				context = ContextObjects.getActiveContext(callerId);
				if (context != null && callerId.equals(context.getClass().getCanonicalName())) {
					if (context instanceof Activity && ((Activity) context).isFinishing()) {
						context = null;
					}
				} else {
					context = null;
				}
			} else {
				context = null;
			}
		} catch (Exception e ) {
			e.printStackTrace();
			context = null;
		}
		return context;
	}

	public boolean hasError() {
		return hasError;
	}
	
	public boolean hasException() {
		return mException != null;
	}

	/**
	 * Precondition: params[0].data[0] is a Result or null. The Result builds the request bytes,
	 * CommBB sends them with the current location, and each response chunk is fed back through
	 * dataBegins, dataReceived and dataEnds.
	 */
	@Override
	public Payload doInBackground(Payload... params) 
	{	
			Vector<TrackingEvent> geoEvents = new Vector<TrackingEvent>();
			Payload pld = params[0];
			Result r = (Result) pld.data[0];

			// Both coordinates come from AppConstants as strings and go to sendRequest unchanged.
			String currLat = AppConstants.getString(AppConstants.CURRENT_LATITUDE);
			String currLong = AppConstants.getString(AppConstants.CURRENT_LONGITUDE);
			AppLog.d("AppTask", "Searching with a lat of " + currLat + " and a long of " + currLong + ".");
			AppLog.d("AppTask", "Processing result name " + pld.taskName);

			if (!isAlive) {
				return null;
			}

			// A null Result still produces a payload, with a null result, so onPostExecute takes
			// its error branch.
			if (r == null) {
				pld.result = r;
				hasError = true;
				return pld;
			}
	
			byte p[] = r.getRequestPayload();
			
			if (p == null) {
				r.dataError();
				AppLog.d("AppTask", "No request payload for task " + pld.taskName + ". Please try again");
				hasError = true;
				pld.result = r;
				return pld;
			}
			
			// If the connection object cannot be built, the exception is stored and the payload
			// goes back with no result; onPostExecute reports the exception.
			try {
				net = new CommBB(appContext);
			} catch (Exception e) {
				mException = e;
				return pld;
			}

			// When the Result has no URI, sendRequest receives an empty string.
			String url = "";

			if (r.URI != null && r.URI.length() > 0) {
				url = r.URI;
			}

			// A return of -1 means the send failed. Both branches mark the Result as failed and
			// return it; they differ only in the log text.
			if (net.sendRequest(p, url, r.secure, geoEvents, currLat, currLong) == -1) {
				if (net.must_reauthenticate) {
					net = null;
					AppLog.d("AppTask", "Must Authenticate task " + pld.taskName + ". Please try request again.");
					r.dataError();
					hasError = true;
					pld.result = r;
					return pld;
				} else {
					net = null;
					AppLog.d("AppTask", "There was an error processing task " + pld.taskName + ". Please try request again.");
					r.dataError();
					hasError = true;
					pld.result = r;
					return pld;
				}
			}
			
			int br;
			int total_read = 0;
			// The 8192-byte buffer is reused, and each chunk is passed on with its own length. For
			// example, 20000 bytes read as 8192, 8192 and 3616 gives a total of 20000. The loop
			// stops at the first read of zero or less.
			byte b[] = new byte[8192];
			r.dataBegins();

			while ((br = net.readResponse(b, 0, b.length)) > 0) {
				total_read += br;
				r.dataReceived(b, br);
			}

			AppLog.d("AppTask", "Total received: " + total_read + " bytes");

			// A failure in dataEnds is kept in mException, but the result is still attached and
			// returned.
			try {
				r.dataEnds();
			} catch (Exception e) {
				AppLog.d("AppTask","exception r.dataends:" + e, e);
				mException = e;
			}

			net = null;
			pld.result = r;

			// If the task was cancelled during the download, it returns null, so a later
			// onPostExecute with no stored exception delivers nothing.
			if (!isAlive) {
				return null;
			}

			return pld;

	}

	@Override
	public void onProgressUpdate(Object... value) 
	{
	
	}

	/**
	 * Checks in order: a stored exception first, then a null or failed Result, and only then
	 * success.
	 */
	@Override
	public void onPostExecute(Payload taskPayload) 
	{
		
		if (hasException()) {

			Context c = getCallingContext();
			
			if (c != null && c instanceof AppTaskListener) {
				
				((AppTaskListener)c).onTaskError(taskPayload.taskName, mException);
			}

		}else {
	
			downloadedPayload = taskPayload;
			
			if (downloadedPayload != null) {
	
				Result r = (Result) downloadedPayload.result;
				
				if ((r != null && r.error) || r == null) {
	
					Context c = getCallingContext();
					
					if (c != null && c instanceof AppTaskListener) {
						
						((AppTaskListener)c).onTaskError(downloadedPayload.taskName, downloadedPayload.result);
						// we have an error
					}
	
				} else {
	
					// completed is set before delivery so that completeTask can replay the same
					// payload afterwards.
					completed = true;
					
					AppLog.d("AppTask", "completed flag set");
					AppLog.d("AppTask", "we got something valid");
				
					onPostExecuteImpl(downloadedPayload);
	
				}
	
			}
		
		}

	}
	
}
