/*
 * Shows a list of integer items through a PdfListAdapter and passes taps on to one optional
 * listener. The adapter is built from the list given to the constructor. setModel hands a new list
 * to both the base controller and the adapter, so the rows follow the model. A tap gives the
 * adapter's item at that row to the listener set last, and taps are dropped while no listener is
 * set.
 */
package dk.welmera.Controller;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import dk.welmera.Adapter.PdfListAdapter;
import dk.welmera.R;
import dk.nornevo.controllers.ViewModelController;
import dk.nornevo.event.SdEventListener;

import java.util.ArrayList;
import java.util.List;

public class PdfListController extends ViewModelController<List<Integer>> {
	private SdEventListener<Integer> mSelectedItemListener;
	/**
	 * Field initializers run after super(...) returns, so this lookup sees whatever mView the base
	 * constructor left.
	 */
	private ListView mList = (ListView) mView.findViewById(R.id.geo_list);
	private PdfListAdapter mAdapter;

	public PdfListController(Activity context, View view, List<Integer> model) {
		super(context, view, model);

		mAdapter = new PdfListAdapter(mContext, model, mList);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mSelectedItemListener != null) {
					mSelectedItemListener.trigger(mAdapter
							.getItem(position));
				}
			}
		});
	}

	/**
	 * Inflates the shared geo_list layout with no parent and starts from an empty list, so rows
	 * appear only after setModel.
	 */
	public PdfListController(Activity context) {
		this(context, context.getLayoutInflater().inflate(R.layout.geo_list,
				null), new ArrayList<Integer>());
	}

	@Override
	public void setModel(List<Integer> viewModel) {
		super.setModel(viewModel);
		mAdapter.setItems(viewModel);
	}

	public void setOnSelectedItemListener(SdEventListener<Integer> sdEventListener) {
		mSelectedItemListener = sdEventListener;
	}
}
