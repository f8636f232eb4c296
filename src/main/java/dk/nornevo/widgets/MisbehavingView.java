package dk.nornevo.widgets;

/**
 * Interface that can be implemented by any view that shifts size/content
 * when initialized. ie. a view with an image that does not have its size
 * defined, will not trigger onLayout to be called before the image is loaded.
 * depending on usage, this can cause display error when building things like
 * a draw cache for a view
 *
 */
public interface MisbehavingView {

	/**
	 * Is the view ready / fully initialized?
	 * 
	 * @return true if view is fully initialized
	 */
	public boolean getViewReady ();
	
}
