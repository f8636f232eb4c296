/*
 * Lists the PDFs in mApp.SelectedGeoPdfs and downloads the one the user picks through the system
 * DownloadManager. Each download goes into the public Downloads folder under a name built from the
 * app name and the PDF id, and a toast confirms that it was queued. Back returns to the main map
 * with result 7. Pausing drops the API's pending bitmap and geo-content requests.
 */
package dk.welmera.Activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import dk.welmera.Controller.PdfListController;
import dk.welmera.HaApplication;
import dk.welmera.R;
import dk.welmera.Track;
import dk.nornevo.activities.ViewControllerActivity;
import dk.nornevo.event.SdEventListener;

import java.util.List;

/**
 * List activity showing all related pdf for a POI
 *
 */
public class PdfListActivity extends ViewControllerActivity
{
	private HaApplication mApp;
	private PdfListController mPdfListController;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		mPdfListController = (PdfListController)getControllerManager().getCreateController("PdfListController", PdfListController.class);
		super.onCreate(savedInstanceState);
		mApp = (HaApplication)getApplication();
		setContentView(mPdfListController.getView());
		mPdfListController.setModel(mApp.SelectedGeoPdfs);

		mPdfListController.setOnSelectedItemListener(new SdEventListener<Integer>()
		{
			@Override
			public void trigger(Integer pdfid)
			{
				// A null id starts no download.
				if (pdfid != null) {
					String url = "http://service.welmera.dk/pdf/"+pdfid;
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
					request.setDescription("PDF");
					request.setTitle(getString(R.string.app_name));

					// The media scanner call and the completion notification are only applied from
					// API level 11 on; older devices keep the request defaults.
					if (Build.VERSION.SDK_INT >= 11) {
					    request.allowScanningByMediaScanner();
					    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					}

					// The file name joins the app name, "_pdf_" and the id, so id 12 becomes "<app
					// name>_pdf_12.pdf".
					request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getString(R.string.app_name)+"_pdf_"+pdfid+".pdf");
					
					DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
					
					manager.enqueue(request);
					// The toast uses the application context, not the activity.
					Toast.makeText(mApp, R.string.download, Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(PdfListActivity.this, MainMapActivity.class);
		intent.putExtra("result", 7);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Track.untrack();
		// Pending image and content requests are cancelled so they do not keep running after this
		// screen leaves.
		mApp.getApi().clearBitmapQueue();	
		mApp.getApi().clearGeoContentQueue();
	}
	
    @Override
    public void onResume() {
        super.onResume();
        Track.trackPageview("/app/showpdflist/" , getApplicationContext());
    }
    
    /**
     * Asks the package manager whether the downloads app's list screen can be found as a launcher
     * activity. Returns true only if at least one match is found; below API 9, or if any exception
     * is thrown, it returns false.
     */
    public static boolean isDownloadManagerAvailable(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= 9) {
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.LAUNCHER");
                intent.setClassName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList");
                List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                return list.size() > 0;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }
    
}
