package dk.nornevo.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import dk.nornevo.event.SdEventHandler;

import java.util.EventObject;

/**
 * Listens on the GPS and network providers at once. With the built-in listener, only fixes that
 * beat the previous best reach eLocationChanged.
 */
public class GpsHelper {

    private boolean mIsListening;

    public final SdEventHandler<EventObject> eLocationChanged = new SdEventHandler<EventObject>();

    private LocationManager mLocManager;
    private LocationListener mListener;

    public GpsHelper(Context context) {
        mLocManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Minimum time between updates in milliseconds, passed to requestLocationUpdates; zero until
     * set.
     */
    private int mUpdateInterval;

    public boolean isListening() {
        return mIsListening;
    }

    public LocationListener getListener() {
        return mListener;
    }

    /**
     * While listening, the old listener is unregistered and the new one registered at once. A
     * custom listener bypasses eLocationChanged.
     */
    public GpsHelper setListener(LocationListener listener) {
        if (mIsListening) {
            stopListening();
            mListener = listener;
            startListening();
        }
        else {
            mListener = listener;
        }

        return this;
    }

    /**
     * If already listening, re-registers so the new interval applies immediately.
     */
    public GpsHelper setUpdateInterval(int updateInterval) {
        this.mUpdateInterval = updateInterval;

        if (mIsListening) {
            stopListening();
            startListening();
        }

        return this;
    }

    private int mUpdateDistance;

    /**
     * Minimum distance in meters between updates; re-registers if already listening.
     */
    public GpsHelper setUpdateDistance(int mUpdateDistance) {
        this.mUpdateDistance = mUpdateDistance;

        if (mIsListening) {
            stopListening();
            startListening();
        }

        return this;
    }

    /**
     * Does nothing if already listening. Registers with each enabled provider and returns true if
     * any was used. A SecurityException just skips that provider.
     */
    public boolean startListening() {

        if (!mIsListening) {

            if (mListener == null )
                mListener = new EventLocationListener();

            try {
                if (mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    mLocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            mUpdateInterval, mUpdateDistance, mListener);
                    mIsListening = true;
                }
            }
            catch (SecurityException e) {}

            try {
                if (mLocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    mLocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            mUpdateInterval, mUpdateDistance, mListener);
                    mIsListening = true;
                }
            }
            catch (SecurityException e) {}
        }

        return mIsListening;

    }

    /**
     * The flag is cleared even if no listener was ever registered.
     */
    public void stopListening() {
        if (mListener != null)
            mLocManager.removeUpdates(mListener);

        mIsListening = false;
    }

    private class EventLocationListener implements LocationListener {

        /**
         * Best fix so far, kept per listener; a newly created listener starts with none.
         */
        private Location mBestLocation;

        @Override
        public void onLocationChanged(Location loc) {
            if (isBetterLocation(loc, mBestLocation)) {
                mBestLocation = loc;
                eLocationChanged.trigger(new EventObject(mBestLocation));
            }
        }

        @Override
        public void onProviderDisabled(String provider) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    }

    /** Determines whether one Location reading is better than the current Location fix
      * @param location  The new Location that you want to evaluate
      * @param currentBestLocation  The current Location fix, to which you want to compare the new one
      */
    public static boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // Two minutes is 1000 * 60 * 2 = 120000 ms. Inside that window either way, accuracy
        // decides.
        boolean isSignificantlyNewer = timeDelta > 1000 * 60 * 2;
        boolean isSignificantlyOlder = timeDelta < -1000 * 60 * 2;
        boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use the new location
        if (isSignificantlyNewer) {
            return true;
            // If the new location is more than two minutes older, it must be worse
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check the accuracy
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        // Accuracy is a radius in meters, so larger is worse. The int cast drops fractions: 12.9
        // against 12.4 gives 0 and counts as equal. 250 against 30 gives 220, above the 200 limit.
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate)
            return true;
        else if (isNewer && !isLessAccurate)
            return true;
        else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
            return true;

        // Reached when not newer and not more accurate, or newer but worse beyond what the
        // same-provider rule allows.
        return false;
    }

    /**
     * Two null providers count as the same.
     */
    private static boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }
}
