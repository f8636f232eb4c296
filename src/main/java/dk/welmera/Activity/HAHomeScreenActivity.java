/*
 * Home screen with four buttons. open wires each button to start one screen and finish this one.
 * Map select and the filter get the back_to_home extra; the map and about do not.
 */
package dk.welmera.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import dk.welmera.R;
import dk.welmera.Track;

/**
 * Home screen: the map, map select, the filter and about.
 */
public class HAHomeScreenActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_screen);

		open(R.id.btnHomeLokalitet, MainMapActivity.class, false);
		open(R.id.btnHomeKort, MapSelectActivity.class, true);
		open(R.id.btnHomeFindLokalitet, MapFilterActivity.class, true);
		open(R.id.btnHomeOmHA, HAAboutActivity.class, false);
	}

	/**
	 * The button opens the screen and leaves home; back_to_home makes that screen's back return here.
	 */
	private void open(int buttonId, final Class<? extends Activity> screen, final boolean backToHome)
	{
		findViewById(buttonId).setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				Intent intent = new Intent(HAHomeScreenActivity.this, screen);
				// The extra is added only when asked; otherwise the started screen gets none.
				if (backToHome) intent.putExtra("back_to_home", true);
				startActivity(intent);
				// Because home finishes here, returning to it takes a new start, not the back
				// stack.
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		Track.trackPageview("/app/home/", getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		Track.untrack();
	}
}
