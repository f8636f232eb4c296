/*
 * Shows one text row per integer id, filling each row with the meta text returned by the
 * getPdfMeta request.
 */
package dk.welmera.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import dk.welmera.HaApplication;
import dk.welmera.Model.Meta;
import dk.welmera.R;
import dk.nornevo.adapters.BaseItemAdapter;
import dk.nornevo.event.SdJsonResponseListener;
import dk.nornevo.remote.JsonResponseError;

import java.util.List;

public class PdfListAdapter extends BaseItemAdapter<Integer> {
	private HaApplication mApp;

	public PdfListAdapter(Activity context, List<Integer> model, ListView parent) {
		super(context, model);
		mApp = (HaApplication) mContext.getApplication();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if (null != convertView) {
			v = convertView;
		} else {
			v = mContext.getLayoutInflater().inflate(R.layout.pdf_list_item, null);
		}
		final TextView text  = (TextView)v.findViewById(R.id.geo_list_item_text);
		final Integer pdf = getItem(position);
		// A request is made on every bind. The text is cleared first and stays empty on failure; a
		// late answer for a row since rebound is dropped.
		text.setText(null);
		// The id tag lets the response check that the row still shows this id; because equals
		// compares values, a row rebound to an equal id still accepts the answer.
		text.setTag(pdf);
		mApp.getApi().getPdfMeta(pdf, new SdJsonResponseListener<Meta>() {
			@Override
			public void failed(JsonResponseError error) {
			}

			@Override
			public void completed(Meta event) {
				if (pdf.equals(text.getTag())) text.setText(event.getText());
			}
		});
		return v;
	}
}
