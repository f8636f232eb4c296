/*
 * A slide that lists Institution items. Tapping a row opens that institution's URL in whatever app
 * handles it, and the arrow images step the host activity's slideshow back or forward. The
 * constructor sets the fixed title, adapter and click handlers. setModel replaces the rows, and
 * showLoading and hideLoading toggle the activityLayout view.
 */
package dk.welmera.Controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.welmera.Activity.HAAboutActivity;
import dk.welmera.Adapter.SponsorListAdapter;
import dk.welmera.Model.Institution;
import dk.welmera.R;
import dk.nornevo.controllers.ViewModelController;

import java.util.ArrayList;
import java.util.List;

public class SponsorListController extends ViewModelController<List<Institution>> {
    private TextView mTitle;
    private RelativeLayout mLoading;
	/**
	 * These lookups run in field initializers on mView, while mTitle and mLoading are found later
	 * in the constructor on the view parameter; both refer to the same view when the base
	 * controller stores the one it receives.
	 */
	private ListView mList = (ListView) mView.findViewById(R.id.tableView);
    private ImageView mPrev = (ImageView) mView.findViewById(R.id.imgPrev);
    private ImageView mNext = (ImageView) mView.findViewById(R.id.imgNext);

	private SponsorListAdapter mAdapter;

	public SponsorListController(Activity context, View view,
			List<Institution> model) {
		super(context, view, model);

        mLoading = (RelativeLayout) view.findViewById(R.id.activityLayout);
        mTitle = (TextView) view.findViewById(R.id.textView1);
        mTitle.setText(mContext.getResources().getString(R.string.sponsors));

		mAdapter = new SponsorListAdapter(mContext, model);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Institution inst = mAdapter
						.getItem(position);
				// ACTION_VIEW with the parsed URL lets the system choose the viewer; startActivity
				// throws ActivityNotFoundException if no app can handle it.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(inst.getUrl()));
				mContext.startActivity(i);
			}
		});

        // The cast means this controller only works inside an HAAboutActivity; in any other
        // Activity a tap on an arrow throws ClassCastException.
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HAAboutActivity)mContext).nextSlide();
            }
        });

        mPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HAAboutActivity)mContext).prevSlide();
            }
        });
	}

	/**
	 * Inflates about_slide_institutions without a parent and starts with no institutions until
	 * setModel is called.
	 */
	public SponsorListController(Activity context) {
		this(context, context.getLayoutInflater().inflate(
				R.layout.about_slide_institutions, null),
				new ArrayList<Institution>());
	}

	@Override
	public void setModel(List<Institution> viewModel) {
		super.setModel(viewModel);

		mAdapter.setItems(viewModel);
	}
    public void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        mLoading.setVisibility(View.GONE);
    }
}
