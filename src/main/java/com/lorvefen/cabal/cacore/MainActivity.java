/*
 * Hosts a native game inside an Android activity: it creates a native instance in onCreate,
 * forwards lifecycle, surface, layout, focus, key and touch events to it by the stored integer
 * handle, and offers public methods that native code calls for device details, game messages, URLs
 * and music. The activity takes the window's surface itself, so the SurfaceHolder callbacks here
 * drive native rendering setup. The volatile m_destroyed flag is shared by these paths: once
 * onDestroy sets it, the event-forwarding methods stop calling native, and the message senders
 * check it again when their posted work runs on the UI thread.
 */
package com.lorvefen.cabal.cacore;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import java.util.Locale;

/**
 * Implements SurfaceHolder.Callback2 so that takeSurface(this) in onCreate routes the window
 * surface's create, change and destroy callbacks here, and OnGlobalLayoutListener to follow the
 * content view's rectangle.
 */
public abstract class MainActivity extends Activity
    implements SurfaceHolder.Callback2, ViewTreeObserver.OnGlobalLayoutListener {

    // Plain view used as the content area
    static class NativeContentView extends View {
        public NativeContentView(Context context) {
            super(context);
        }

        public NativeContentView(Context context, AttributeSet set) {
            super(context, set);
        }

        /**
         * Set by onCreate right after construction.
         */
        Activity m_activity;
    }

    private static final String TAG = "Cabal/MainActivity";

    // Handle of our native instance
    private int m_nativeHandle;

    // If true then we're destroyed wrt JNI
    private volatile boolean m_destroyed;

    // Configuration information including orientation
    private Configuration m_config;

    /**
     * Orientation captured once in onCreate; onGlobalLayout compares m_config.orientation with it
     * and skips the native content-rect call when they differ.
     */
    private int m_configOrientation;

    // Surface
    private SurfaceHolder m_surfaceHolder;

    // Content area
    private NativeContentView m_nativeContentView;
    /**
     * Last content rectangle seen; onGlobalLayout notifies native only when one of these four
     * values changes, and surfaceChanged overwrites the width and height with the display size.
     */
    private int m_lastContentX;
    private int m_lastContentY;
    private int m_lastContentWidth;
    private int m_lastContentHeight;
    /**
     * Reused buffer for getLocationInWindow, with x at index 0 and y at index 1, so layout passes
     * do not allocate.
     */
    private final int[] m_location = new int[2];

    // UI flags
    private int m_uiFlags;

    // Asset manager
    private AssetManager  m_assetManager;

    // Music player
    private MusicPlayer m_musicPlayer;

    // JNI stuff
    private native int onCreateNative( String packageName, String filesDir, String packageResourcePath, String cacheDir, float screenInches, int screenWidth, int screenHeight);
    /**
     * Each native call takes the handle returned by onCreateNative to address the native instance.
     */
    private native void onStartNative(int handle);
    private native void onResumeNative(int handle);
    private native void onPauseNative(int handle);
    private native void onStopNative(int handle);
    private native void onDestroyNative(int handle);
    private native void onSurfaceCreatedNative(int handle, Surface surface);
    private native void onSurfaceChangedNative(int handle, Surface surface, int format, int width, int height);
    private native void onSurfaceDestroyedNative(int handle);
    private native void onContentRectChangedNative(int handle, int x, int y, int width, int height);
    private native void onWindowFocusChangedNative(int handle, boolean hasFocus);
    private native void onTouchNative(int handle, int action, int pointerId, float x, float y);
    private native void onKeyDownNative(int handle, int key);
    private native void onKeyUpNative(int handle, int key);
    /**
     * Overloaded on payload type: one sends an int value, the other a String.
     */
    private native void gameMessage_SendNative(int handle, int channel, int id, int value);
    private native void gameMessage_SendNative(int handle, int channel, int id, String value);
    /**
     * Map names to the integer channel and message IDs that gameMessage_Send expects.
     */
    private native int gameMessage_GetChannelIDNative(int handle, String channelName);
    private native int gameMessage_GetMessageIDNative(int handle, String messageName);

    static {

        // Load the native library
        System.loadLibrary("MainApp");
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Cleared first so the callbacks that follow are forwarded to native.
        m_destroyed = false;

        // UI setup
        int SDK_INT = android.os.Build.VERSION.SDK_INT;
        // IMMERSIVE_STICKY and HIDE_NAVIGATION are used only from KitKat; earlier versions get
        // fullscreen and low-profile only, so the navigation bar stays visible there.
        if (SDK_INT < Build.VERSION_CODES.KITKAT) {
            m_uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        } else {
            m_uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setImmersiveSticky();

        // Configure the window
        getWindow().takeSurface(this);
        // Requests a 16-bit RGB_565 pixel format for the surface taken above.
        getWindow().setFormat(PixelFormat.RGB_565);

        m_nativeContentView = new NativeContentView(this);
        m_nativeContentView.m_activity = this;
        setContentView(m_nativeContentView);
        m_nativeContentView.requestFocus();
        // Registers onGlobalLayout, which reports the view's position and size to native after
        // layout passes.
        m_nativeContentView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        m_assetManager = getAssets();

        // Screen size and physical diagonal
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getRealSize includes the area under system bars, which the immersive layout uses; before
        // KitKat getSize is used, which excludes those decorations.
        if (SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(size);
            Log.d(TAG, "getRealSize width: " + size.x + " height: " + size.y);
        } else {
            display.getSize(size);
            Log.d(TAG, "getSize width: " + size.x + " height: " + size.y);
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Diagonal in inches by Pythagoras on width and height in inches; for example 1080x1920
        // pixels at 400 dpi on both axes gives 2.7 and 4.8 inches, so sqrt(7.29 + 23.04) is about
        // 5.51. Dividing the int pixel count by the float dpi gives a float result.
        double x = Math.pow(size.x/dm.xdpi, 2);
        double y = Math.pow(size.y/dm.ydpi, 2);
        float screenInches = (float)Math.sqrt(x+y);

        // Spin up the native
        Log.d(TAG, "onCreate");
        // The native instance is created before super.onCreate, and the returned handle is kept
        // for every later native call.
        m_nativeHandle = onCreateNative(getPackageName(), getFilesDir().getAbsolutePath(), getPackageResourcePath(),
        getCacheDir().getAbsolutePath(), screenInches, size.x, size.y);

        // Music player
        m_musicPlayer = new MusicPlayer();
        // Must run before play, which reads this context to open assets.
        m_musicPlayer.init(getApplicationContext());

        // Continue...
        super.onCreate(savedInstanceState);

        // Remember the current configuration so that we can detect orientation changes
        m_config = getResources().getConfiguration();
        m_configOrientation = m_config.orientation;

        // Re-apply immersive mode whenever the system UI visibility changes
        if (SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            // When the system shows the bars again, for example after a swipe from the edge, the
            // listener reapplies the flags at once.
            decorView.setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        Log.d(TAG, "onSystemUiVisibilityChange");
                        setImmersiveSticky();
                    }
                });
        }
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        // Each lifecycle forward is skipped once m_destroyed is set, so the handle is not used
        // after onDestroyNative.
        if (!m_destroyed) {
            onStartNative(m_nativeHandle);
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // The immersive flags are reapplied on every resume.
        setImmersiveSticky();
        if (!m_destroyed) {
            onResumeNative(m_nativeHandle);
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        if (!m_destroyed) {
            onPauseNative(m_nativeHandle);
        }
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        if (!m_destroyed) {
            onStopNative(m_nativeHandle);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged");

        super.onWindowFocusChanged(hasFocus);
        if (!m_destroyed) {
            // Immersive mode is restored only when focus returns, while native is told of both
            // gains and losses.
            if (hasFocus) {
                setImmersiveSticky();
            }
            onWindowFocusChangedNative(m_nativeHandle, hasFocus);
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");

        // Music is stopped and the player dropped before native teardown.
        m_musicPlayer.stop();
        m_musicPlayer = null;
        // The flag is set before the last native calls so any callback arriving later skips
        // native; the two calls below run regardless of it.
        m_destroyed = true;
        // A surface still held means native has not yet heard it is gone; surfaceDestroyed would
        // skip native once the flag is set, so it is told here before the instance is destroyed.
        if (m_surfaceHolder != null) {
            onSurfaceDestroyedNative(m_nativeHandle);
            m_surfaceHolder = null;
        }
        onDestroyNative(m_nativeHandle);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle bundleToSave)  {
        Log.d(TAG, "onSaveInstanceState");

        super.onSaveInstanceState(bundleToSave);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onGlobalLayout() {

        Log.d(TAG, "onGlobalLayout" + " orientation - current: " + m_config.orientation + " orig: " + m_configOrientation);

        // Extract the position and size of the content area within the window
        m_nativeContentView.getLocationInWindow(m_location);
        int w = m_nativeContentView.getWidth();
        int h = m_nativeContentView.getHeight();

        Log.d(TAG, "onGlobalLayout" + " width: " + w + " height: " + h);

        // Acts only on a real change in position or size; the cached values are updated even when
        // native is not notified, so an identical later layout produces no call.
        if (!((m_location[0] == m_lastContentX) && (m_location[1] == m_lastContentY) && (w == m_lastContentWidth) && (h == m_lastContentHeight)))
        {
            Log.d(TAG, "onGlobalLayout inner1");

            m_lastContentX = m_location[0];
            m_lastContentY = m_location[1];
            m_lastContentWidth = w;
            m_lastContentHeight = h;

            if (!m_destroyed) {

                Log.d(TAG, "onGlobalLayout inner2");

                // Don't trigger the callback if the orientation has changed
                if (m_config.orientation == m_configOrientation) {
                    Log.d(TAG, "onGlobalLayout inner3");

                    // Reports the cached rectangle, which now equals the values just measured.
                    onContentRectChangedNative(m_nativeHandle, m_lastContentX, m_lastContentY, m_lastContentWidth, m_lastContentHeight);
                }
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated");

        // The holder is kept only while not destroyed; onDestroy uses m_surfaceHolder != null to
        // decide whether native still needs a surface-destroyed call.
        if ( !m_destroyed) {
            m_surfaceHolder = holder;
            onSurfaceCreatedNative(m_nativeHandle, holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged");

        // The passed width/height are ignored in favour of the display size
        if (!m_destroyed) {

            // Extract real dimensions
            int x, y;
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            // Same display-size choice as in onCreate, so native sees the same dimensions it was
            // created with.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                display.getRealSize(size);
            } else {
                display.getSize(size);
            }
            x = size.x;
            y = size.y;

            // Update our own state along with the surface resize...
            m_lastContentWidth = x;
            m_lastContentHeight = y;

            // ...and trigger native
            m_surfaceHolder = holder;
            // Native receives the display size, for example 1080x1920 on a portrait phone, even if
            // the surface reports other dimensions; the next onGlobalLayout compares the view's
            // size with this value.
            onSurfaceChangedNative(m_nativeHandle, holder.getSurface(), format, x, y);
        }
    }

    /**
     * Required by Callback2; nothing is redrawn here.
     */
    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");

        // Cleared unconditionally so onDestroy does not send a second surface-destroyed call.
        m_surfaceHolder = null;
        if (!m_destroyed) {
            onSurfaceDestroyedNative(m_nativeHandle);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!m_destroyed) {
            onKeyDownNative(m_nativeHandle, keyCode);
        }
        // Returns false to report the key as not consumed.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!m_destroyed) {
            onKeyUpNative(m_nativeHandle, keyCode);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (!m_destroyed) {

            // Extract common data
            final int action = ev.getActionMasked();

            // A move event carries all active pointers, so each is forwarded; other actions
            // concern only the pointer at getActionIndex. For example, with two fingers down and
            // the second one lifting, ACTION_POINTER_UP has action index 1, so only that pointer's
            // id and position are sent.
            if (action == MotionEvent.ACTION_MOVE) {
                int pointerCount = ev.getPointerCount();
                for (int i = 0; i < pointerCount; i++) {
                    onTouchNative(m_nativeHandle, action, ev.getPointerId(i), ev.getX(i), ev.getY(i));
                }
            } else {
                final int pointerIndex = ev.getActionIndex();
                onTouchNative(m_nativeHandle, action, ev.getPointerId(pointerIndex), ev.getX(pointerIndex), ev.getY(pointerIndex));

                // Pre-immersive devices: re-hide the system UI after a touch
                int SDK_INT = android.os.Build.VERSION.SDK_INT;
                // Only between ICE_CREAM_SANDWICH and KITKAT are the flags reapplied on touch;
                // from KitKat the visibility listener set in onCreate does this.
                if ((SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (SDK_INT < Build.VERSION_CODES.KITKAT)) {
                    View decorView = getWindow().getDecorView();
                    decorView.setSystemUiVisibility(m_uiFlags);
                }
            }
        }
        // Always true, so every touch counts as consumed, even after destruction.
        return true;
    }

    // Hide the status bar
    void setImmersiveSticky() {
        // Reads m_uiFlags, so it depends on onCreate having chosen them; it is called from
        // onCreate, onResume, on focus gain and from the visibility listener.
        View decorView = getWindow().getDecorView();
        Log.d(TAG, "setImmersiveSticky");
        decorView.setSystemUiVisibility(m_uiFlags);
        // getActionBar can return null, for instance when no title bar was requested, hence the
        // check.
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
        {
            actionBar.hide();
        }
    }

    // Public API - called by native to terminate...

    public void terminate() {
        // finish is posted to the UI thread with runOnUiThread; nothing is posted once destroyed.
        if (!m_destroyed) {
            runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
        }
    }

    // Public API - called by native to send a game message
    public void gameMessage_Send(int channel, int message, int payload) {
        // Delivery to native happens later on the UI thread, where the destroyed check is
        // repeated.
        if (!m_destroyed) {
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (!m_destroyed) {
                                gameMessage_SendNative(m_nativeHandle, channel, message, payload);
                            }
                        }
                    });
        }
    }
    public void gameMessage_Send(int channel, int message, String payload) {
        if (!m_destroyed) {
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (!m_destroyed) {
                                gameMessage_SendNative(m_nativeHandle, channel, message, payload);
                            }
                        }
                    });
        }
    }

    /**
     * Unlike the send methods, this calls native directly on the caller's thread without checking
     * m_destroyed, returning whatever ID native gives for the name.
     */
    public int gameMessage_GetChannelID(String channelName) {
        return gameMessage_GetChannelIDNative(m_nativeHandle, channelName);
    }

    public int gameMessage_GetMessageID(String messageName) {
        return gameMessage_GetMessageIDNative(m_nativeHandle, messageName);
    }

    // Public API - called by native to extract package name
    public String getAppPackageName() {
        return getPackageName();
    }

    public String getAppVersionName() {
        String versionName = "NoVersionNameAndroid";
        try {
            // Falls back to the placeholder text if the package lookup throws; versionName may
            // still be null if the package declares none.
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch(PackageManager.NameNotFoundException nnfe) {

        }
        return versionName;
    }

    public String getAppVersionCode() {
        String versionCode = "NoVersionCodeAndroid";
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            // The integer code becomes decimal text, for example 42 becomes "42".
            versionCode = Integer.toString(pInfo.versionCode);
        } catch(PackageManager.NameNotFoundException nnfe) {

        }
        return versionCode;
    }

    public String getLocale() {
        // Locale.toString joins language and country with an underscore, for example en_US; the
        // two methods below return the parts separately, en and US, with an empty string for a
        // missing part.
        Locale aLocale = getResources().getConfiguration().locale;
        Log.d(TAG, "locale = " + aLocale.toString());
        return aLocale.toString();
    }

    public String getLocaleLanguage() {
        Locale aLocale = getResources().getConfiguration().locale;
        return aLocale.getLanguage();
    }

    public String getLocaleCountry() {
        Locale aLocale = getResources().getConfiguration().locale;
        return aLocale.getCountry();
    }

    public String getPlatformVersion() {
        // SDK level as decimal text, for example "19" on KitKat.
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    public String getDeviceMake() {
        return android.os.Build.MANUFACTURER;
    }

    public String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public int getNativeHandle() {
        return m_nativeHandle;
    }

    public void launchURL (String URL) {
        // Opens the URL in whichever activity handles ACTION_VIEW; startActivity throws
        // ActivityNotFoundException if none can.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
        startActivity(browserIntent);
    }

    /**
     * The music methods delegate to the player created in onCreate, which onDestroy sets to null.
     */
    public void playMusic (String URI) {
            m_musicPlayer.play(URI);
    }

    public void stopMusic () {
        m_musicPlayer.stop();
    }

    public void setMusicVolume(float vol) {
       m_musicPlayer.setVolume(vol);
    }

}
