/*
 * Contract for an object that exposes a model of type T to read and replace.
 */
package dk.nornevo.controllers;

public interface ViewModel<T> {

    public T getModel();
    public void setModel(T model);
}
