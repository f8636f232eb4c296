/*
 * Keeps named ViewController instances for one Activity and relays that Activity's lifecycle calls
 * to them. Controllers are stored in a HashMap keyed by name. They are either created lazily by
 * reflection or added directly with put. Each forwardOn method loops over every stored controller,
 * in the map's unspecified order, and calls the matching hook. The Activity is expected to call
 * these methods from its own callbacks.
 */
package dk.nornevo.controllers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class ViewControllerManager {
    /**
     * Maps each name to at most one controller; put replaces any controller already stored under
     * that name.
     */
    protected final Map<String, ViewController> mControllers = new HashMap<String, ViewController>();
    protected Activity mContext;

    public ViewControllerManager(Activity context) {
        mContext = context;
    }

    public ViewController getCreateController(String name, Class<? extends ViewController> c) {
        return getCreateController(name, c, null);
    }

    /**
     * Builds a controller only when the name is new; otherwise it returns the existing one, even
     * if c or v differ. With a non-null v it needs a public constructor declared exactly as
     * (Activity, View); without v, one declared as (Activity). If that constructor is missing or
     * throws, the exception is swallowed, nothing is stored, and null is returned.
     */
    public ViewController getCreateController(String name,  Class<? extends ViewController> c, View v) {
        if(!mControllers.containsKey(name)) {
            try {
                if(v != null) {
                    mControllers.put(name, c.getConstructor(Activity.class, View.class).newInstance(mContext, v));
                }
                else {
                    mControllers.put(name, c.getConstructor(Activity.class).newInstance(mContext));
                }
            }
            catch(Exception e) {}
        }

        return mControllers.get(name);
    }

    public ViewController get(String name) {
        return mControllers.get(name);
    }

    public ViewController put(String name, ViewController controller) {
        // Returns the controller that was stored under this name before, or null if there was
        // none.
        return mControllers.put(name, controller);
    }

    public void forwardOnCreate(Bundle savedInstanceState) {
        // A null bundle means a fresh start, so Create runs. Otherwise only RestoreInstance runs
        // and Create is skipped.
        if(savedInstanceState == null)
            for(ViewController vc : mControllers.values())
                vc.Create();
        else
            for(ViewController vc : mControllers.values())
                vc.RestoreInstance(savedInstanceState);
    }

    public void forwardOnRestart() {
        for(ViewController vc : mControllers.values())
            vc.Restart();
    }

    public void forwardOnStart() {
        for(ViewController vc : mControllers.values())
            vc.Start();
    }

    public void forwardOnResume() {
        for(ViewController vc : mControllers.values())
            vc.Resume();
    }

    public void forwardOnSaveInstanceState(Bundle outState) {
        for(ViewController vc : mControllers.values())
            vc.SaveInstance(outState);
    }

    public void forwardOnPause() {
        for(ViewController vc : mControllers.values())
            vc.Pause();
    }

    public void forwardOnStop() {
        for(ViewController vc : mControllers.values())
            vc.Stop();
    }

    public void forwardOnDestroy() {
        for(ViewController vc : mControllers.values())
            vc.Destroy();
    }

    public void forwardOnActivityResult(int requestCode, int resultCode, Intent data) {
        for(ViewController vc : mControllers.values())
            vc.Result(requestCode, resultCode, data);
    }
}
