/*
 * Builds and fills the first page of the Geo details pager: a small map pinned on one Geo, the
 * title and intro of its GeoContent, a row of topic tags, and counts of images, videos and PDFs.
 * Two inputs are kept apart. setGeo supplies the Geo that drives the map and the topic tags, and
 * setModel supplies the GeoContent behind the texts and counts. setGeo has to come first, because
 * populate reads that Geo's tag ids. Tapping the thumbnail or the image count fires the gallery
 * listener with the current content, while tapping the video or PDF count puts the list on the
 * application object and opens a list activity.
 */
package dk.welmera.Controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.welmera.Activity.PdfListActivity;
import dk.welmera.Activity.YoutubeListActivity;
import dk.welmera.HaApplication;
import dk.welmera.Map.HaTileSourceFactory;
import dk.welmera.Map.PinOverlay;
import dk.welmera.Model.Geo;
import dk.welmera.Model.GeoContent;
import dk.welmera.Model.Tag;
import dk.welmera.R;
import dk.nornevo.controllers.ViewModelController;
import dk.nornevo.event.SdEventListener;
import dk.nornevo.widgets.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.views.MapView;

public class GeoDetailsInfoPageController extends ViewModelController<GeoContent>{

    private HaApplication mApp;
    private MapView mMap;
    private RelativeLayout mLoading;
    private ImageView mThumb;

    private TextView mTitle;
    private TextView mText;
    private TextView mTopics;
    private TextView mThumbText;
    private TextView mYoutube;
    private TextView mPdf;

    private FlowLayout mTopicsList;
    private PinOverlay mItemOverlay;
    private SdEventListener<GeoContent> mGalleryListener;

    private Activity mContext = null;
    private Geo mGeo;
    private int mThumbWidth, mThumbHeight;

    LinearLayout mThumbContainer;

    private final static int REQ_START_STANDALONE_PLAYER = 1;
    private final static int REQ_RESOLVE_SERVICE_MISSING = 2;

    /**
     * Private, so outside callers go through the two-argument constructor, which always inflates
     * geo_details_page_info.
     */
    private GeoDetailsInfoPageController(Activity context, View view, GeoContent viewModel) {
        super(context, view, viewModel);

        // This class keeps its own Activity field and assigns it from the argument, so everything
        // below uses the Activity passed in.
        mContext = context;
        mApp = (HaApplication)mContext.getApplication();
        mMap = (MapView)mView.findViewById(R.id.geo_details_info_map);
        mTitle = (TextView)mView.findViewById((R.id.geo_details_info_title));
        mText = (TextView)mView.findViewById(R.id.geo_details_info_text);
        mTopics = (TextView)mView.findViewById(R.id.geo_details_info_topics);
        mThumbText = (TextView)mView.findViewById(R.id.geo_details_info_thumb_text);
        mYoutube = (TextView)mView.findViewById(R.id.geo_details_info_youtube);
        mPdf = (TextView)mView.findViewById(R.id.geo_details_info_pdf);
        mThumbContainer = (LinearLayout)mView.findViewById(R.id.geo_details_info_thumb_container);
        mLoading = (RelativeLayout)mView.findViewById(R.id.loading);
        mThumb = (ImageView)mView.findViewById(R.id.geo_details_info_thumb);
        mTopicsList = (FlowLayout)mView.findViewById(R.id.geo_details_info_topics_list);

        // Converts 92 density-independent pixels to pixels, truncated toward zero: density 2.0
        // gives 184 and 1.5 gives 138. Width and height are equal, so the thumbnail is requested
        // square.
        mThumbWidth = (int)(92 * mContext.getResources().getDisplayMetrics().density);
        mThumbHeight = (int)(92 * mContext.getResources().getDisplayMetrics().density);
        mMap.setTileSource(HaTileSourceFactory.getMapQuestOsm());
        // The pin overlay starts empty; setGeo fills it with exactly one item.
        mItemOverlay = new PinOverlay(context, new ArrayList<Geo>(), null);
        mMap.getOverlays().add(mItemOverlay);
        mMap.getController().setZoom(mApp.MapZoom);
        mMap.setMultiTouchControls(true);

        if(mModel != null) {
            setModel(mModel);
        }

        // onThumbClick is a field initializer, which runs before this constructor body, so it is
        // already set here. The thumbnail text gets the same listener only once an image has
        // loaded.
        mThumb.setOnClickListener(onThumbClick);
    }

    public GeoDetailsInfoPageController(Activity context, GeoContent viewModel) {
        this(context, context.getLayoutInflater().inflate(R.layout.geo_details_page_info, null), viewModel);
    }

    public void showLoading(){
        mLoading.setVisibility(View.VISIBLE);
    }

    public void hideLoading(){
        mLoading.setVisibility(View.GONE);
    }

    public void setOnGalleryListener(SdEventListener<GeoContent> onGalleryListener){
        mGalleryListener = onGalleryListener;
    }

    public void setGeo(Geo geo){
        mGeo = geo;
        // Centres the map on the Geo's point at the zoom taken from the application in the
        // constructor, then replaces the pins so that only this Geo is shown.
        mMap.getController().setCenter(mGeo.getPoint());

        mItemOverlay.removeAllItems();
        mItemOverlay.addItem(mGeo);
    }

    @Override
    public void setModel(GeoContent viewModel) {
        super.setModel(viewModel);
        populate();
    }

    @Override
    public void Destroy() {
        // The map is detached before the base teardown runs.
        mMap.onDetach();
        super.Destroy();
    }

    private void populate(){
        // The whole thumbnail block is hidden first and shown again only inside the image
        // callback, so it stays out of view until an image is delivered.
        mThumbContainer.setVisibility(View.GONE);

        mTitle.setText(mModel.getTitle());
        mText.setText(mModel.getIntro());

        inflateTopTagList();

        // Only the first image id is fetched, at thumbnail size. The label counts all the ids and
        // picks the plural string above one: one id gives the count plus R.string.image, and three
        // give 3 plus R.string.images. Videos and PDFs below use the same rule.
        if(mModel.getImageids().size() > 0){
            mThumb.setVisibility(View.VISIBLE);
            mThumbText.setVisibility(View.VISIBLE);
            mApp.getApi().getImage(new SdEventListener<Bitmap>() {
                @Override
                public void trigger(Bitmap object) {
                    int txt = mModel.getImageids().size() > 1 ? R.string.images : R.string.image;
                    mThumb.setImageBitmap(object);
                    mThumbText.setText(mModel.getImageids().size() + " " + mContext.getResources().getString(txt));
                    mThumbContainer.setVisibility(View.VISIBLE);

                    mThumbText.setOnClickListener(onThumbClick);
                }
            }, mModel.getImageids().get(0), mThumbWidth, mThumbHeight);
        } else {
            mThumb.setVisibility(View.GONE);
            mThumbText.setVisibility(View.GONE);
        }

        if(mModel.getYoutubeLinks().size() > 0){
            int txt = mModel.getYoutubeLinks().size() > 1 ? R.string.videos : R.string.video;
            mYoutube.setVisibility(View.VISIBLE);

            mYoutube.setText(mModel.getYoutubeLinks().size() + " " + mContext.getResources().getString(txt));
            // The started activity gets no extras. The links are handed over through the
            // application-wide SelectedGeoYoutube field, read at click time from the current
            // model.
            mYoutube.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HaApplication.getInstance().SelectedGeoYoutube = mModel.getYoutubeLinks();
                    Intent intent = new Intent(mContext, YoutubeListActivity.class);
                    mContext.startActivity(intent);
                }
            });
        } else {
            mYoutube.setVisibility(View.GONE);
        }

        if(mModel.getPdfids().size() > 0){
            int txt = mModel.getPdfids().size() > 1 ? R.string.pdfs : R.string.pdf;
            mPdf.setVisibility(View.VISIBLE);

            mPdf.setText(mModel.getPdfids().size() + " " + mContext.getResources().getString(txt));
            mPdf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The PDF ids are handed over the same way, through SelectedGeoPdfs.
                    HaApplication.getInstance().SelectedGeoPdfs = mModel.getPdfids();
                    Intent intent = new Intent(mContext, PdfListActivity.class);
                    mContext.startActivity(intent);
                }
            });
        } else {
            mPdf.setVisibility(View.GONE);
        }
    }

    private void inflateTopTagList(){
        // Old tag views are removed first, because this runs on every populate and would otherwise
        // append to the previous row.
        mTopicsList.removeAllViews();
        List<Tag> tagIds = getTopTags();

        if(tagIds.size() > 0){
            mTopics.setVisibility(View.VISIBLE);

            for(Tag tag : tagIds){
                View view = mContext.getLayoutInflater().inflate(R.layout.geo_details_topics_item, null);
                TextView tv = (TextView)view.findViewById(R.id.geo_details_topics_item_text);
                tv.setText(tag.getSingName());
                mTopicsList.addView(view);
            }
        } else {
            // With no matching topic tag, the heading is hidden as well.
            mTopics.setVisibility(View.GONE);
        }
    }

    /**
     * Collects the topic tags of the Geo set through setGeo, not of the content model, in the
     * order of that Geo's tag ids. Each id is matched against the application's TagsTopic by a
     * linear scan, and the first match wins. Ids with no topic tag are skipped, and a repeated id
     * yields its tag twice. Example: tag ids [5, 9, 5] with topic tags for 5 and 12 give [tag 5,
     * tag 5].
     */
    private List<Tag> getTopTags(){
        List<Tag> tags = new ArrayList<Tag>();
        for(int id : mGeo.getTagids()){
            for(Tag tag : mApp.getData().TagsTopic){
                if(tag.getId() == id){
                    tags.add(tag);
                    break;
                }
            }
        }
        return tags;
    }

    private View.OnClickListener onThumbClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are ignored until a gallery listener is set. The listener gets the content
            // model current at click time.
            if(mGalleryListener != null){
                mGalleryListener.trigger(mModel);
            }
        }
    };

}
