package telroro.hr;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
