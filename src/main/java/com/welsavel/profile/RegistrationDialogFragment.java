/*
 * Shows an alert saying registration is required, with Register and Cancel buttons. Register
 * records a metrics event and then pushes the registration screen with
 * shouldGoBackAfterRegistering set to true. Cancel does nothing beyond the dialog closing. The
 * host activity must be a MainActivity, because both metrics and navigation go through casts to
 * it.
 */
package com.welsavel.profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.welsavel.MainActivity;
import com.welsavel.esteelauder.R;
import com.welsavel.moremenu.RegistrationFragment;

import java.util.HashMap;
import java.util.Map;

public class RegistrationDialogFragment extends DialogFragment {
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Add the buttons
		builder.setMessage(R.string.sl_error_registration_required)
		       .setPositiveButton(R.string.dialog_register, new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int id) {
		               // User clicked Register.
		        	   
		        	   //Metrics call
						Map<String,String> arguments = new HashMap<String,String>();
						// The actions value is a JSON array literal held in a plain string.
						arguments.put("sectionName", "More");
						arguments.put("actions", "[\"Registration\"]");
						((MainActivity) getActivity()).sendMetrics("section", arguments);
		        	   
		        	   // Fragment.instantiate attaches this bundle as the new
		        	   // RegistrationFragment's arguments.
		        	   Bundle args = new Bundle();
		       			args.putBoolean("shouldGoBackAfterRegistering", true);
		       			
		       			Fragment f = Fragment.instantiate(getActivity(), RegistrationFragment.class.getName(), args);
		       			((MainActivity) getActivity()).pushFragment(null, f, true);
		           }
		       })
		       .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int id) {
		               // User cancelled the dialog.
		           }
		       });

		
		// Create the AlertDialog object and return it
		return builder.create();
		
	}
	
	
}
