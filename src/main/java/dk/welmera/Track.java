/*
 * Keeps the current page in a static field shared by all screens, and logs entering and leaving
 * it.
 */
package dk.welmera;

import android.content.Context;

import dk.nornevo.NorneVo;

/**
 * Records page views: the page now viewed, from its screen's resume until its pause. No analytics
 * service is named, so each view is logged.
 */
public class Track {

    private static String sPage;

    public static void trackPageview(String page, Context context) {
        sPage = page;
        NorneVo.logD("Track: viewing " + page);
    }

    public static void untrack() {
        // Calling untrack twice logs only once.
        if (sPage != null) {
            NorneVo.logD("Track: left " + sPage);
            sPage = null;
        }
    }
}
