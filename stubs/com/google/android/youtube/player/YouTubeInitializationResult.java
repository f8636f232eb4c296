/*
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult, written for this
 * project because no registry serves that library (it talks to the YouTube app, a host program).
 * Only what the app calls.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** Why the YouTube player could not be used. */
public enum YouTubeInitializationResult {

    /** The YouTube app, which holds the player service, is not installed. */
    SERVICE_MISSING;

    /**
     * A dialog (in Danish) saying the YouTube player service is missing. Its install button opens
     * the YouTube app's store page with startActivityForResult(intent, requestCode); cancel closes it.
     */
    public Dialog getErrorDialog(final Activity activity, final int requestCode) {
        // This stub has only SERVICE_MISSING, and its dialog has fixed Danish wording; the
        // library's enum also has SUCCESS and other error values.
        return new AlertDialog.Builder(activity)
                .setTitle("YouTube mangler")
                .setMessage("YouTube-afspillertjenesten mangler p\u00e5 denne enhed. "
                        + "Installer YouTube-appen for at afspille videoer.")
                .setPositiveButton("Installer", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + YouTubeStandalonePlayer.PLAYER_PACKAGE));
                        try {
                            activity.startActivityForResult(intent, requestCode);
                        } catch (ActivityNotFoundException e) {
                            // No store on this device: nothing more to offer.
                        }
                    }
                })
                .setNegativeButton("Annuller", null)
                .create();
    }
}
