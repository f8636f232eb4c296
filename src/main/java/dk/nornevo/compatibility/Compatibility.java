/*
 * Sets a view's layer type through reflection, and does nothing if the method lookup or the call
 * fails.
 */
package dk.nornevo.compatibility;

import android.graphics.Paint;
import android.view.View;

import java.lang.reflect.Method;

public class Compatibility {

    public enum LayerType {
        NONE,
        SOFTWARE,
        HARDWARE,
    }

    public static void setLayerType(View v, LayerType type) {
        try {
            Method method = v.getClass().getMethod(
                "setLayerType", new Class[] {int.class, Paint.class });
            // The enum ordinal is passed as the int argument, so the constants must stay in the
            // order NONE, SOFTWARE, HARDWARE.
            method.invoke(v, new Object[] { type.ordinal(), null });
        }
        catch (Exception e) {}
    }
}
