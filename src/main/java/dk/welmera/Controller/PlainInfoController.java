/*
 * An info page with a title, body text and a loading overlay, inflated from geo_details_page_info.
 * Every setter returns the controller, so calls can be chained, as in
 * showLoading().setTitle(t).setText(s).
 */
package dk.welmera.Controller;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.welmera.R;
import dk.nornevo.controllers.ViewController;

public class PlainInfoController extends ViewController {
	private TextView mTitle = (TextView) mView
			.findViewById(R.id.geo_details_info_title);
	private TextView mText = (TextView) mView
			.findViewById(R.id.geo_details_info_text);
	private RelativeLayout mLoading = (RelativeLayout) mView
			.findViewById(R.id.loading);

	/**
	 * Private, so callers outside the class must use the Activity constructor, which inflates the
	 * matching layout.
	 */
	private PlainInfoController(Activity context, View view) {
		super(context, view);
	}

	public PlainInfoController(Activity context) {
		this(context, context.getLayoutInflater().inflate(
				R.layout.geo_details_page_info, null));
	}

	public PlainInfoController showLoading() {
		mLoading.setVisibility(View.VISIBLE);
		return this;
	}

	public PlainInfoController hideLoading() {
		// GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
		mLoading.setVisibility(View.GONE);
		return this;
	}

	public PlainInfoController setTitle(String text) {
		mTitle.setText(text);
		return this;
	}

	public PlainInfoController setText(String text) {
		mText.setText(text);
		return this;
	}
}
