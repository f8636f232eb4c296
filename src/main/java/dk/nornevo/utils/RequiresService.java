/*
 * Checks whether the device has a connected active network. When it has none, a non-cancelable
 * dialog can be shown that offers to open wireless settings or to dismiss.
 */
package dk.nornevo.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import dk.nornevo.R;

public class RequiresService {
	
	/** 
	 * Requires network
	 * 
	 * @param context
	 * @return
	 */
	public static boolean Network (final Context context) {
		
		// The one-argument form always shows the dialog when no connection is found.
		return Network(context, true);
		
	}

	/** 
	 * Requires network / with default dialog 
	 * 
	 * @param context
	 * @param showDefaultDialog
	 * @return
	 */
	public static boolean Network (final Context context, boolean showDefaultDialog) {

		boolean result = false;
		
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);

		// getActiveNetworkInfo returns null when there is no default network, so that case also
		// counts as offline.
		if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()) {
			result = true;
		} else {
			// No connection, show msg & no success
			if (showDefaultDialog) {
				// The dialog is built from the caller's context, so that context must be able to
				// show a window.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(context); 
			    alertDialog.setCancelable(false)
			    	.setTitle(R.string.nornevo_service_dialog_network_title)
			    	.setMessage(R.string.nornevo_service_dialog_network_message)
					.setPositiveButton(R.string.nornevo_service_dialog_network_button_settings, new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							// Go to wireless settings
							context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
							dialog.dismiss(); 
						}
					})
					.setNegativeButton(R.string.nornevo_service_dialog_network_button_dismiss, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							dialog.dismiss(); 
							
						}
					}).create().show();
				
			}
					
		}		

		// Returns at once with false when offline, without waiting for the user's choice in the
		// dialog.
		return result;
		
	}
	
}
