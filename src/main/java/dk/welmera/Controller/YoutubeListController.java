/*
 * A list of strings shown in the shared geo_list layout, with its title replaced by the
 * videos_list text, and taps passed on to one optional listener. The adapter gets the
 * constructor's list. setModel updates both the base model and the adapter. A tap gives the
 * adapter's string at that row to the listener set last.
 */
package dk.welmera.Controller;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import dk.welmera.Adapter.YoutubeListAdapter;
import dk.welmera.R;
import dk.nornevo.controllers.ViewModelController;
import dk.nornevo.event.SdEventListener;

import java.util.ArrayList;
import java.util.List;

public class YoutubeListController extends
		ViewModelController<List<String>> {
	private SdEventListener<String> mSelectedItemListener;
	private ListView mList = (ListView) mView.findViewById(R.id.geo_list);
	private YoutubeListAdapter mAdapter;

	public YoutubeListController(Activity context, View view,
			List<String> model) {
		super(context, view, model);

		mAdapter = new YoutubeListAdapter(mContext, model, mList);
		mList.setAdapter(mAdapter);
        ((TextView)mView.findViewById(R.id.geo_list_title)).setText(R.string.videos_list);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps that arrive before setOnSelectedItemListener is called are ignored.
				if (mSelectedItemListener != null) {
					mSelectedItemListener.trigger(mAdapter.getItem(position));
				}
			}
		});
	}

	public YoutubeListController(Activity context) {
		// Convenience constructor: inflates geo_list with no parent and an empty list.
		this(context, context.getLayoutInflater().inflate(R.layout.geo_list,
				null), new ArrayList<String>());
	}

	@Override
	public void setModel(List<String> viewModel) {
		super.setModel(viewModel);
		mAdapter.setItems(viewModel);
	}

	public void setOnSelectedItemListener(
			SdEventListener<String> sdEventListener) {
		mSelectedItemListener = sdEventListener;
	}
}
