package dk.welmera;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
