/*
 * Shows a list of Geo items and reports each tapped item to a single listener. The adapter gets
 * the model list and the ListView at construction, and setModel hands every new list to the
 * adapter, so the adapter is what both the screen and the clicks read.
 */
package dk.welmera.Controller;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import dk.welmera.Adapter.GeoListAdapter;
import dk.welmera.Model.Geo;
import dk.welmera.R;
import dk.nornevo.controllers.ViewModelController;
import dk.nornevo.event.SdEventListener;

import java.util.ArrayList;
import java.util.List;

public class GeoListController extends ViewModelController<List<Geo>>{

    private ListView mList;
    private GeoListAdapter mAdapter;
    private SdEventListener<Geo> mSelectedItemListener;

    public GeoListController(Activity context) {
        // Starts with an empty, non-null list, so the adapter is never built on null.
        this(context, context.getLayoutInflater().inflate(R.layout.geo_list, null), new ArrayList<Geo>());
    }

    public GeoListController(Activity context, View view, List<Geo> viewModel) {
        super(context, view, viewModel);

        mList = (ListView)mView.findViewById(R.id.geo_list);

        mAdapter = new GeoListAdapter(mContext, viewModel, mList);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Taps without a listener are ignored. The item comes from the adapter at the tapped
            // position, not from the model list.
            if(mSelectedItemListener != null){
               mSelectedItemListener.trigger(mAdapter.getItem(position));
            }
            }
        });
    }

    @Override
    public void setModel(List<Geo> viewModel) {
        super.setModel(viewModel);
        mAdapter.setItems(viewModel);
    }

    public void setOnSelectedItemListener(SdEventListener<Geo> onSelectedItemListener){
        mSelectedItemListener = onSelectedItemListener;
    }
}
