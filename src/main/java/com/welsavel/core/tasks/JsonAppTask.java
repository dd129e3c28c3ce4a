/*
 * Runs a JSON request on a background thread, but first asks the subclass for cached results,
 * checks that a device network is connected, and probes a configured host with a five-second
 * connect on port 80. Only when nothing was cached and both checks pass does it send the request
 * and read a gzip JSON reply into the JsonResult. On the UI thread it shows a rate-limited
 * no-connection dialog when no network is up. It then reports an exception, an HTTP error or error
 * result, or success to the calling AppTaskListener. Subclasses supply caching, the info-packet
 * hook and the dialog texts.
 */
package com.welsavel.core.tasks;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.welsavel.core.comm.CommBB;
import com.welsavel.core.comm.messages.json.JsonInfoPacket;
import com.welsavel.core.comm.messages.json.JsonResult;
import com.welsavel.core.utils.AndroidUtils;
import com.welsavel.core.utils.AppConstants;
import com.welsavel.core.utils.AppLog;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Date;

public abstract class JsonAppTask extends AppTask {

	/**
	 * 5000 ms. It serves both as the socket connect timeout and as the window in which the
	 * no-connection dialog is not shown again.
	 */
	private static final long RECENCY_TIMEOUT = 1000*5;
	private static final String TAG = JsonAppTask.class.getSimpleName();
	/**
	 * Static, so the dialog rate limit is shared by every JsonAppTask. The starting value of 0
	 * lets the first check pass.
	 */
	private static long timeShowedTheNoConnectionDialog = 0;
	/**
	 * Set only when the send fails. onPostExecute reports it in place of the failed result.
	 */
	private HttpAppException httpAppException;
	/**
	 * Kept so that onPostExecute can name the task on the exception path.
	 */
	private String taskName;
	
	public JsonAppTask(Context context) {
		super(context);
	}

	@Override
	public Payload doInBackground(final Payload... params) {
		Payload pld = params[0];
		taskName = pld.taskName;
		// When the hook returns true, no request is made and the payload comes back as the hook
		// left it.
		final boolean gotResultsFromCache = getCachedResults(pld, taskName);
		JsonResult jr = (JsonResult) pld.data[0];
		boolean hasConn = true;
		boolean hasDeviceConnectivity = connectedToNetwork();
		//We didn't get anything back from the cache and we have device coverage, let's see if we can reach our host
		if(!gotResultsFromCache && hasDeviceConnectivity) {
			AppLog.d(TAG, "We have an active device connection. Checking our host reachability.");
			try {
				final String hostReachabilityURL = AppConstants.getString(AppConstants.HOST_REACHABILITY_URL);
				// Any exception from resolving or connecting, including the timeout, clears
				// hasConn.
				final SocketAddress sockaddr = new InetSocketAddress(hostReachabilityURL, 80);
				// Create an unbound socket
				final Socket sock = new Socket();
				// This method will block no more than timeoutMs.
				// If the timeout occurs, SocketTimeoutException is thrown.
				final int timeoutMs = (int) RECENCY_TIMEOUT;
				try {
					sock.connect(sockaddr, timeoutMs);
				} finally {
					// The socket is closed either way; it only tests reachability and carries no
					// data.
					sock.close();
				}
				AppLog.d(TAG, "We are able to reach out to a host. Our connection is Oscar Mike!");
			} catch (final Exception e) {
				hasConn = false;
				AppLog.d(TAG, "We had an issue reaching out to a host, giving up!", e);
			}
		}
		if(!hasDeviceConnectivity){
			AppLog.d(TAG, "We don't have an active device connection. Prepping for failure.");
		}
		
		if (!isAlive) {
			return null;
		}
	
		//Results not cached: if we have a device connection and reached our host, send the request.
		if(!gotResultsFromCache && hasDeviceConnectivity && hasConn) {
			if (jr == null) {
				pld.result = jr;
				hasError = true;
				return pld;
			}
			if (jr.addInfoPacket) {
				JsonInfoPacket jsonIp = new JsonInfoPacket();
				jsonIp.setDeviceId(AndroidUtils.getAndroidDeviceId());
				jsonIp.setClientTypeID(AppConstants.getInteger(AppConstants.INFOPACKET_CLIENTTYPE_ID));
				// The info packet always gets the fixed coordinates "-1.0".
				jsonIp.setLatitude("-1.0");
				jsonIp.setLongitude("-1.0");
				jr.addInfoPacket(jsonIp);
				// The subclass hook runs after the base packet is attached.
				addInfoPacket(jr);
			}
			final byte p[] = jr.getRequestPayload();
			if (p == null) {
				jr.dataError();
				AppLog.d(TAG, "No request payload for task " + pld.taskName + ". Please try again");
				net = null;
				hasError = true;
				pld.result = jr;
				return pld;
			}
			try {
				net = new CommBB(appContext);
			} catch (final Exception e) {
				mException = e;
				return pld;
			}
			String url = "";
			if (jr.URI != null && jr.URI.length() > 0) {
				url = jr.URI;
			}
			// A return of -1 is a failure. Both branches first capture the connection's message
			// and code into httpAppException, before net is cleared.
			if (net.sendJsonRequest(p, jr.secure, url) == -1) {
				if (net.must_reauthenticate) {
					httpAppException = new HttpAppException(net.getErrorMsg(), net.getErrorCode());
					net = null;
					jr.dataError();
					AppLog.d(TAG, "Must Authenticate task " + pld.taskName + ". Please try request again.");
					hasError = true;
					pld.result = jr;
					return pld;
				} else {
					jr.dataError();
					AppLog.d(TAG, "data error for task " + pld.taskName + ". Please try request again.");
					httpAppException = new HttpAppException(net.getErrorMsg(), net.getErrorCode());
					net = null;
					hasError = true;
					pld.result = jr;
					return pld;
				}
			}
	
			if (!isAlive) {
				return null;
			}
	
			try {
				jr.dataBegins();
				// The whole reply is read in one call. If dataReceived flags an error, the payload
				// returns at once and dataEnds is skipped.
				final byte[] receivedMessage = net.readGzipJsonResponse();
				jr.dataReceived(receivedMessage);
				if (jr.error) {
					hasError = true;
					pld.result = jr;
					return pld;
				}
				jr.dataEnds();
			} catch (final Exception e) {
				Log.e(TAG,"JsonAppTask.doInBackground() caught: "+ e.getMessage(), e);
				mException = e;
			}
			net = null;
			pld.result = jr;
			if (!isAlive) {
				return null;
			}
		}else if(!gotResultsFromCache){
			AppLog.d(TAG, "We don't have a connection and we failed to reach out to a host. Fail this pass and wrap it up!");
			if (jr != null) {
				jr.dataError();
			}
			pld.result = jr;
			hasError = true;
			return pld;
		}
		return pld;
	}

	@Override
	public void onPostExecute(Payload taskPayload) {
		// Connectivity is checked again on the UI thread, independently of what the background run
		// found.
		final boolean hasDeviceConnectivity = connectedToNetwork();
		if(!hasDeviceConnectivity){
			showNoNetworkConnectionDialog();
		}
	
		if (hasException()) {
			final Context c = getCallingContext();
			if (c != null && c instanceof AppTaskListener) {
				((AppTaskListener) c).onTaskError(taskName, mException);
			}
		} else {
			downloadedPayload = taskPayload;
	
			if (downloadedPayload != null) {
				final JsonResult r = (JsonResult) downloadedPayload.result;
				// && binds tighter than ||, so this branch runs for a null Result or one flagged
				// with an error.
				if (r != null && r.error || r == null) {
					final Context c = getCallingContext();
					if (c != null && c instanceof AppTaskListener) {
						if(httpAppException != null) {
							((AppTaskListener) c).onTaskError(downloadedPayload.taskName, httpAppException);
						} else {
							((AppTaskListener) c).onTaskError(downloadedPayload.taskName, downloadedPayload.result);
						}
					}
				} else {
					completed = true;
					AppLog.d(TAG, "completed flag set");
					AppLog.d(TAG, "we got something valid");
					onPostExecuteImpl(downloadedPayload);
				}
			}
		}
	}

	/**
	 * Shows the no-connection dialog unless it was shown within the recency timeout.
	 */
	private final void showNoNetworkConnectionDialog() {
		// Any RuntimeException while building or showing the dialog is logged and swallowed. In
		// that case no time is recorded, so the next call tries again.
		if(!recentlyShowedTheNoConnectionDialog()) {
			try {
				new AlertDialog.Builder(this.getCallingContext()).setTitle(getNoConnectionTitle()).setMessage(getNoConnectionMessage()).setPositiveButton(getNoConnectionPositiveButtonText(), null).create().show();
				this.showingTheNoConnectionDialog();
			} catch (final RuntimeException re) {
				AppLog.d(TAG, "showNoNetworkConnectionDialog", re);
			}
		}
	}
	
	
	/**
	 * True if any network reports CONNECTED. With no networks listed, it returns false.
	 */
	public boolean connectedToNetwork() {
		boolean isConnected = false;
		final ConnectivityManager conManager = (ConnectivityManager) appContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo[] = conManager.getAllNetworkInfo();
		for( int i =0; i<networkInfo.length; i++ ) {
			final NetworkInfo currentNetworkInfo = networkInfo[i];
			final NetworkInfo.State state = currentNetworkInfo.getState();
			if(state == NetworkInfo.State.CONNECTED) {
				isConnected = true;
			}
		}
		return isConnected;
	}
	
	/**
	 * Example: if the dialog was shown at time t, a check at t+3000 gives 3000 < 5000, so true; a
	 * check at t+6000 gives false.
	 */
	private final boolean recentlyShowedTheNoConnectionDialog() {
		final long now = new Date().getTime();
		final long elapsedTime = now - timeShowedTheNoConnectionDialog;
		boolean b = false;
		if(elapsedTime < RECENCY_TIMEOUT ) {
			b = true;
			AppLog.d(TAG, "recentlyShowedTheNoConnectionDialog true " + elapsedTime);
		} else {
			b = false;
			AppLog.d(TAG, "recentlyShowedTheNoConnectionDialog false " + elapsedTime);
		}
		return b;
	}
	
	private final void showingTheNoConnectionDialog() {
		timeShowedTheNoConnectionDialog = new Date().getTime();
		AppLog.d(TAG, "showingTheNoConnectionDialog " + timeShowedTheNoConnectionDialog);
	}
	
	@Override
	protected void onPostExecuteImpl(Payload taskPayload) {
		if (taskPayload != null) {
			Context callingCtx = getCallingContext();
			if (taskPayload.result != null && callingCtx != null && callingCtx instanceof AppTaskListener) {
				((AppTaskListener)callingCtx).onTaskComplete(taskPayload.taskName, taskPayload.result);
			}
		}
	}
	
	protected abstract void addInfoPacket(JsonResult jr);

	protected abstract String getNoConnectionTitle();
	
	protected abstract String getNoConnectionMessage();
	
	protected abstract String getNoConnectionPositiveButtonText();
	
	protected abstract int getNoConnectionIconId();

	/**
	 * Returning true skips the network work entirely, and doInBackground then returns the payload
	 * unchanged.
	 */
	protected abstract boolean getCachedResults(Payload pload, String taskName);
}
