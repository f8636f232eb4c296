/*
 * Exposes the platform Switch in this package, with only the constructor that layouts inflate.
 */
package dk.nornevo.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform's on/off switch under the framework's name.
 */
public class Switch extends android.widget.Switch {

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
