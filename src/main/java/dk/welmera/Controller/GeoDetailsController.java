/*
 * Shows the details screen for one Geo as a swipeable pager. Page 0 is always the info page owned
 * by a GeoDetailsInfoPageController, and one extra page is appended for each text id the content
 * lists. Setting a model fills the title, drops earlier text pages and requests the content. When
 * the content arrives, the info page is filled and each text page is fetched on its own, then
 * filled by its index. The dot indicator is recounted after every change to the page list, and the
 * accept and social buttons only forward clicks to listeners set from outside.
 */
package dk.welmera.Controller;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.welmera.Adapter.ViewPagedAdapter;
import dk.welmera.HaApplication;
import dk.welmera.Model.Geo;
import dk.welmera.Model.GeoContent;
import dk.welmera.Model.GeoText;
import dk.welmera.R;
import dk.nornevo.controllers.ViewModelController;
import dk.nornevo.event.SdEventListener;
import dk.nornevo.event.SdJsonResponseListener;
import dk.nornevo.remote.JsonResponseError;

import greendroid.widget.PageIndicator;
import greendroid.widget.PagedView;

import java.util.ArrayList;
import java.util.List;

public class GeoDetailsController extends ViewModelController<Geo>{

    private HaApplication mApp;
    private ImageButton mSocial;
    private ImageButton mAccept;

    private TextView mTitle;
    private PagedView mPager;
    private PageIndicator mIndicator;
    private ViewPagedAdapter mViewAdapter;

    private GeoDetailsInfoPageController mInfoPageController;

    private SdEventListener<Void> mAcceptListener;
    private SdEventListener<Void> mSocialListener;

    public GeoDetailsController(Activity context) {
        // Inflates the geo_details layout with no parent and no model, so nothing is fetched until
        // setModel is called.
        this(context, context.getLayoutInflater().inflate(R.layout.geo_details, null), null);
    }

    public GeoDetailsController(Activity context, View view, Geo viewModel) {
        super(context, view, viewModel);

        mApp = (HaApplication)mContext.getApplication();

        mSocial = (ImageButton)mView.findViewById(R.id.geo_details_social);
        mAccept = (ImageButton)mView.findViewById(R.id.geo_details_accept);
        mTitle = (TextView)mView.findViewById((R.id.geo_details_title));
        mPager = (PagedView)mView.findViewById(R.id.geo_details_paged);
        mIndicator = (PageIndicator)mView.findViewById(R.id.geo_details_indicator);
        // The info page gets no model yet and keeps its loading overlay until the content call
        // returns. The application-wide SelectedGeo must be non-null here, because setGeo reads
        // its point to centre the map.
        mInfoPageController = new GeoDetailsInfoPageController(mContext, null);
        mInfoPageController.showLoading();
        mInfoPageController.setGeo(mApp.SelectedGeo);

        // The info view is the only page added here and nothing removes it, so index 0 stays the
        // info page; setModel relies on that when it clears from index 1.
        List<View> viewList = new ArrayList<View>();
        viewList.add(mInfoPageController.getView());
        mViewAdapter = new ViewPagedAdapter(viewList);
        // Sets one dot for the single info page.
        updateIndicator();

        mPager.setAdapter(mViewAdapter);
        mPager.setOnPageChangeListener(new PagedView.OnPagedViewChangeListener() {
            @Override
            public void onStopTracking(PagedView pagedView) {
            }

            @Override
            public void onStartTracking(PagedView pagedView) {
            }

            @Override
            public void onPageChanged(PagedView pagedView, int previousPage, int newPage) {
                // Dot indices match page indices because the dot count is always taken from the
                // adapter's page count.
                mIndicator.setActiveDot(newPage);
            }
        });

        mAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks without a listener are ignored, and the event carries no payload; the
                // social button below follows the same rule.
                if(mAcceptListener != null){
                    mAcceptListener.trigger(null);
                }
            }
        });

        mSocial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mSocialListener != null){
                    mSocialListener.trigger(null);
                }
            }
        });

        // With a model given up front the screen fills and fetches at once; otherwise nothing is
        // shown until setModel is called.
        if(mModel != null) {
            setModel(mModel);
        }
    }

    @Override
    public void setModel(Geo viewModel) {
        // populate and fetchContent both read mModel, so they run after super.setModel.
        super.setModel(viewModel);

        populate();
        // Shows the info page overlay again, so the old content stays covered while the new
        // request runs.
        mInfoPageController.showLoading();
        // Text pages of an earlier model go; the info page stays.
        mViewAdapter.getPages().subList(1, mViewAdapter.getPages().size()).clear();
        mViewAdapter.notifyDataSetChanged();
        updateIndicator();

        fetchContent();
    }

    @Override
    public void Destroy() {
        // Only the info page controller is torn down, and it detaches its map.
        mInfoPageController.Destroy();
    }

    /**
     * Passed straight to the info page, which fires it with its content when the thumbnail or the
     * image count is tapped.
     */
    public void setOnGalleryListener(SdEventListener<GeoContent> onGalleryListener){
        mInfoPageController.setOnGalleryListener(onGalleryListener);
    }

    public void setOnAcceptListener(SdEventListener<Void> listener){
        mAcceptListener = listener;
    }

    public void setOnSocialListener(SdEventListener<Void> listener){
        mSocialListener = listener;
    }

    private void populate(){
        mTitle.setText(mModel.getTitle());
    }

    private void updateIndicator(){
        mIndicator.setDotCount(mViewAdapter.getCount());
    }

    /*
     * Web service communication
     */
    private void fetchContent(){
        // The request uses the id of the model current when setModel ran; its callbacks run later
        // and write into the shared info page and page list.
        mApp.getApi().getGeoContent(mModel.getId(), new SdJsonResponseListener<GeoContent>(){
            @Override
            public void completed(GeoContent object) {
                // A null result changes nothing, so the info page keeps its loading overlay; a
                // failed call hides it.
                if(object != null){
                    mInfoPageController.setModel(object);
                    mInfoPageController.hideLoading();

                    // Text pages are built only when the content lists at least one text id.
                    if(object.getTexts() != null && object.getTexts().size() > 0){
                        getTexts(object);
                    }
                }
            }

            @Override
            public void failed(JsonResponseError error) {
                mInfoPageController.hideLoading();
            }
        });
    }

    /**
     * Each text id gets a placeholder page with its spinner showing, appended after the existing
     * pages, and the new page's index is captured for the later fill. Example: with only the info
     * page present and texts [4, 7, 9], the pages land at 1, 2 and 3, and fetchText gets (1, 4),
     * (2, 7) and (3, 9).
     */
    private void getTexts(GeoContent geoContent){
        for(int textId : geoContent.getTexts()){
            View v = mContext.getLayoutInflater().inflate(R.layout.plain_info, null);

            RelativeLayout rl = (RelativeLayout)v.findViewById(R.id.loading);
            rl.setVisibility(View.VISIBLE);

            mViewAdapter.getPages().add(v);
            fetchText(mViewAdapter.getPages().size() - 1, textId);
        }
        // The adapter and the dots are refreshed once, after all placeholders are in.
        mViewAdapter.notifyDataSetChanged();
        updateIndicator();
    }


    /**
     * position is the page index fixed at request time; the response fills whatever view sits at
     * that index when it arrives.
     */
    private void fetchText(final int position, int textId){
        mApp.getApi().getGeoText(mModel.getId(), textId, new SdJsonResponseListener<GeoText>() {
            @Override
            public void completed(GeoText geoText) {
                if(geoText != null){
                    View v = mViewAdapter.getItem(position);

                    // The headline and the body go into the two text views of the plain_info page.
                    TextView tv = (TextView)v.findViewById(R.id.plain_info_title);
                    tv.setText(geoText.getHeadline());

                    tv = (TextView)v.findViewById(R.id.plain_info_text);
                    tv.setText(geoText.getText());

                    RelativeLayout rl = (RelativeLayout)v.findViewById(R.id.loading);
                    // The spinner on a text page is hidden for a non-null response or a failure.
                    rl.setVisibility(View.GONE);
                }
            }

            @Override
            public void failed(JsonResponseError error) {
                mViewAdapter.getItem(position).findViewById(R.id.loading).setVisibility(View.GONE);
            }
        });
    }
}
