/*
 * Holds four animations for a ViewAnimator and picks a pair by the direction of each flip: moving
 * to a higher child index uses the high in/out pair, and moving to a lower index uses the low
 * pair. The setters return this, so they can be chained while configuring the animator before
 * FlipTo is called.
 */
package dk.nornevo.animation;

import android.view.animation.Animation;
import android.widget.ViewAnimator;

public class FlipperAnimator {
    private Animation mLowIn;
    private Animation mLowOut;
    private Animation mHighIn;
    private Animation mHighOut;

    public Animation getLowIn() {
        return mLowIn;
    }

    public FlipperAnimator setLowIn(Animation anim) {
        mLowIn = anim;
        return this;
    }

    public Animation getLowOut() {
        return mLowOut;
    }

    public FlipperAnimator setLowOut(Animation anim) {
        mLowOut = anim;
        return this;
    }

    public Animation getHighIn() {
        return mHighIn;
    }

    public FlipperAnimator setHighIn(Animation anim) {
        mHighIn = anim;
        return this;
    }

    public Animation getHighOut() {
        return mHighOut;
    }

    public FlipperAnimator setHighOut(Animation anim) {
        mHighOut = anim;
        return this;
    }

    public void FlipTo(ViewAnimator flipper, int destinationId) {
        // Does nothing when destinationId is past the last child or is already shown. Example:
        // while child 1 is displayed, FlipTo(flipper, 3) sets the high pair and FlipTo(flipper, 0)
        // sets the low pair.
        if (flipper.getChildCount() > destinationId && flipper.getDisplayedChild() != destinationId) {
            boolean useHighAnim = (destinationId > flipper.getDisplayedChild());
            flipper.setInAnimation(useHighAnim ? mHighIn : mLowIn );
            flipper.setOutAnimation(useHighAnim ? mHighOut : mLowOut );
            flipper.setDisplayedChild(destinationId);
        }
    }
}
