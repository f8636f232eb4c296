/*
 * Top-bar button whose disabled state marks the selected tab. It draws a 5dp underline in the app
 * background colour, changes the text colour, and darkens while being touched.
 */
package dk.welmera.Widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.Button;

import dk.welmera.R;

public class CustomTopBarButton extends Button{

	public CustomTopBarButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		if (enabled) {
			// Enabled text is light grey and disabled text is opaque white.
			setTextColor(0xffececec);
		} else {
			setTextColor(0xffffffff);
		}
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		float height = getHeight();
		float width = getWidth();
		// Converts 5 dip to pixels; at density 2.0 this gives 10 px, so the rectangle spans from
		// height-10 to height.
		float underlineThickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		// a disabled button marks the selected tab with an underline
		if (!isEnabled()) {
			Paint p = new Paint();
			p.setColor(getResources().getColor(R.color.background));
			canvas.drawRect(0, height - underlineThickness, width, height, p);
		}
		super.draw(canvas);
	}
	
	@Override
	public boolean onTouchEvent (MotionEvent event) 
	{
		 if (event.getAction() == MotionEvent.ACTION_DOWN || 
		         event.getAction() == MotionEvent.ACTION_MOVE) {
			 // A press or drag shows a black tint at about 20% alpha (0x33); any other action,
			 // such as up or cancel, clears the background to transparent.
			 this.setBackgroundColor(0x33000000);
		 } else {
			 this.setBackgroundColor(0);
		 }
		 return super.onTouchEvent(event);
	}
}
