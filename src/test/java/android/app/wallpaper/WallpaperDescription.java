package android.app.wallpaper;

/**
 * Test class path only: Robolectric 4.18.1's WallpaperManager shadow names this API 36 class, which
 * the SDK 35 android-all jar lacks, so AlarmScreenActivity (WallpaperManager.getInstance) could not
 * start in a test without it.
 */
public final class WallpaperDescription {
}
