package tv.drarazo.SXOnLine;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
