/*
 * ViewController that also holds a model of type T, given at construction and replaceable through
 * the ViewModel methods.
 */
package dk.nornevo.controllers;

import android.app.Activity;
import android.view.View;

public abstract class ViewModelController<T> extends ViewController implements ViewModel<T> {

    protected T mModel;

    public ViewModelController(Activity context, View view, T model) {
        super(context, view);
        mModel = model;
    }

    @Override
    public T getModel() {
        return mModel;
    }

    @Override
    public void setModel(T viewModel) {
        // Only swaps the reference; no hook runs and the view is not told that the model changed.
        mModel = viewModel;
    }
}
