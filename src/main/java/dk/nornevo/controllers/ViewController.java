/*
 * Abstract base that holds an Activity and an optional View, with empty hooks named after Activity
 * lifecycle callbacks. ViewControllerManager calls these hooks, and subclasses override them.
 */
package dk.nornevo.controllers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public abstract class ViewController {

    protected Activity mContext;
    protected View mView;

    public ViewController(Activity context) {
        // Leaves mView null, so getView returns null unless a subclass assigns it.
        this(context, null);
    }

    public ViewController(Activity context, View view) {
        super();
        mContext = context;
        mView = view;
    }

    public View getView() {
        return mView;
    }

    /**
     * Each hook does nothing by default, so a subclass overrides only the ones it needs.
     */
    public void Create() {
    }

    public void Pause() {
    }

    public void Resume() {
    }

    public void Start() {
    }

    public void Stop() {
    }

    public void Restart() {
    }

    public void Destroy() {
    }

    public void RestoreInstance(Bundle savedInstanceState) {
    }

    public void SaveInstance(Bundle outState) {
    }

    public void Result(int requestCode, int resultCode, Intent data) {
    }
}
