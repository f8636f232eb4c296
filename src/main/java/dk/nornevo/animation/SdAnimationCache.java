/*
 * Loads each animation resource once through AnimationUtils and returns that same Animation object
 * on later calls with the id, keeping it in a static map for the whole process.
 */
package dk.nornevo.animation;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.HashMap;
import java.util.Map;

public class SdAnimationCache {

    private static final Map<Integer,Animation> sAnims = new HashMap<Integer,Animation>();

    public static Animation get(Context ctx, int id) {
        if( !sAnims.containsKey(id) ) {
            sAnims.put(id, AnimationUtils.loadAnimation(ctx, id));
        }

        return sAnims.get(id);
    }
}
