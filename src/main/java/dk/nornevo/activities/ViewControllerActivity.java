/*
 * Passes the lifecycle callbacks it overrides, plus activity results, to a single
 * ViewControllerManager. Each override runs the framework's own handling first and only then
 * forwards the call. The manager is built lazily from this activity, so subclasses can reach it
 * through getControllerManager at any point, including before onCreate.
 */
package dk.nornevo.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import dk.nornevo.controllers.ViewControllerManager;

public class ViewControllerActivity extends Activity {
    private ViewControllerManager mControllerManager;

    /**
     * Creates the manager on the first call and returns that same instance afterwards, so every
     * forwarded callback reaches one manager.
     */
    protected ViewControllerManager getControllerManager() {

        if (mControllerManager == null) {
            mControllerManager = new ViewControllerManager(this);
        }
        return mControllerManager;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Controllers are notified only after Activity.onCreate has completed.
        getControllerManager().forwardOnCreate(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getControllerManager().forwardOnRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getControllerManager().forwardOnStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getControllerManager().forwardOnResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getControllerManager().forwardOnSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getControllerManager().forwardOnPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getControllerManager().forwardOnStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getControllerManager().forwardOnDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getControllerManager().forwardOnActivityResult(requestCode, resultCode, data);
    }

}
