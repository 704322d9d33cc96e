/*
 * Runs GameActivity under Robolectric and plays both sides of it. The controller and direct
 * callbacks stand in for the platform, and direct method calls stand in for the engine. engine()
 * gives the native entry points called so far as text lines in call order, most ending in the
 * handle from onCreateNative, and most checks compare its tail or a filtered part. Helpers at the
 * end build the window's surface holder, multi-pointer touches and fake apps for intents. The HTTP
 * tests serve from a loopback server and poll until the request's result has run.
 */
package com.lorvefen.stormthetrain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Jobs 1 to 13 of the activity, as the host and the engine drive it. */
public class GameActivityTest extends GameActivityTestCase {

    @Test
    public void launch() {
        // The first native call carries the package, the files, resources and cache paths, and the
        // screen in inches and pixels. It returns the handle that later lines end with.
        assertEquals("onCreateNative package=com.lorvefen.stormthetrain files=" + activity.getFilesDir()
            + " resources=" + activity.getPackageResourcePath() + " cache=" + activity.getCacheDir()
            + " inches=3.55 size=320x470 -> " + handle, engine().get(0));
        // All five service objects exist straight after creation.
        for (String service : new String[] {"m_adverts", "m_iap", "m_social", "m_gameCenter", "m_fabric"}) {
            assertNotNull(service, field(service));
        }
        assertTrue((Boolean) field("m_loginOnStart"));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Masked so that only the three hiding flags are compared, since other visibility flags
        // may be set too.
        int hidden = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        assertEquals(hidden, activity.getWindow().getDecorView().getSystemUiVisibility() & hidden);
    }

    @Test
    public void lifecycle() throws Exception {
        // The surface, the games client and billing are set up first so that teardown has
        // something to release.
        activity.surfaceCreated(surfaceHolder());
        GoogleApiClient.setAccount("player@example.com");
        activity.initGameCenter();
        IAP iap = field("m_iap");
        iap.init("key", false);
        controller.pause().stop().destroy();

        SharedPreferences prefs = activity.getSharedPreferences(GameActivity.PREFS_NAME, 0);
        // Teardown stores the playLogin preference as true.
        assertTrue(prefs.getBoolean("playLogin", false));
        // Exactly one service connection is unbound during teardown.
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
        assertTrue(log("Games").contains("signOut"));
        List<String> engine = engine();
        // onStartNative must be followed at once by onResumeNative. The last four lines keep
        // pause, stop, surface destroyed and destroy in that order.
        int start = engine.indexOf("onStartNative " + handle);
        assertEquals(Arrays.asList("onStartNative " + handle, "onResumeNative " + handle), engine.subList(start, start + 2));
        assertEquals(Arrays.asList("onPauseNative " + handle, "onStopNative " + handle,
            "onSurfaceDestroyedNative " + handle, "onDestroyNative " + handle), engine.subList(engine.size() - 4, engine.size()));
    }

    @Test
    public void nothingReachesNativeAfterDestroy() throws Exception {
        SurfaceHolder holder = surfaceHolder();
        // A message sent from another thread before destroy is queued for the UI thread, not
        // delivered.
        Thread engineThread = new Thread(() -> activity.gameMessage_Send(1, 1, 1));
        engineThread.start();
        engineThread.join();
        controller.pause().stop().destroy();
        // Counted after destroy, so nothing below may add a native call, including the queued
        // message that idle runs.
        int before = engine().size();

        activity.surfaceCreated(holder);
        activity.surfaceChanged(holder, PixelFormat.RGB_565, 1, 1);
        activity.surfaceDestroyed(holder);
        activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.onWindowFocusChanged(true);
        activity.gameMessage_Send(1, 1, 1);
        // After destroy, terminate neither reaches native nor finishes the activity.
        activity.terminate();
        idle();
        assertEquals(before, engine().size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void surfaceAndLayout() {
        SurfaceHolder holder = surfaceHolder();
        activity.surfaceCreated(holder);
        // Native gets 320x470 rather than the 10 and 20 passed here, and format=4 for RGB_565.
        activity.surfaceChanged(holder, PixelFormat.RGB_565, 10, 20);
        // A content view laid out at 0,0 with size 100x200 becomes the content rect that
        // onGlobalLayout sends.
        contentView().layout(0, 0, 100, 200);
        activity.onGlobalLayout();
        activity.surfaceDestroyed(holder);

        List<String> engine = engine();
        assertEquals(Arrays.asList("onSurfaceCreatedNative " + handle + " surface=yes",
            "onSurfaceChangedNative " + handle + " surface=yes format=4 size=320x470",
            "onContentRectChangedNative " + handle + " x=0 y=0 size=100x200",
            "onSurfaceDestroyedNative " + handle), engine.subList(engine.size() - 4, engine.size()));
    }

    @Test
    public void contentRectIsSentOnlyWhenItChanges() {
        contentView().layout(0, 0, 100, 200);
        activity.onGlobalLayout();
        // A second layout pass with the same rect sends nothing. Shifting the view 10 pixels right
        // sends a new rect with the same size.
        activity.onGlobalLayout();
        contentView().layout(10, 0, 110, 200);
        activity.onGlobalLayout();

        assertEquals(Arrays.asList("onContentRectChangedNative " + handle + " x=0 y=0 size=100x200",
            "onContentRectChangedNative " + handle + " x=10 y=0 size=100x200"), lines("onContentRectChangedNative"));
    }

    @Test
    public void inputAndFocus() {
        // A move with two pointers reaches native once per pointer, both with action 2.
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 1, 2, 3, 4));
        // A pointer-down for index 1 arrives as action 5 for pointer 1 only, with the index bits
        // removed.
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 1, 2, 3, 4));
        // Key code 29 is KEYCODE_A; down and up go to separate entry points.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        activity.onWindowFocusChanged(true);

        List<String> engine = engine();
        assertEquals(Arrays.asList("onTouchNative " + handle + " action=2 pointer=0 x=1.0 y=2.0",
            "onTouchNative " + handle + " action=2 pointer=1 x=3.0 y=4.0",
            "onTouchNative " + handle + " action=5 pointer=1 x=3.0 y=4.0",
            "onKeyDownNative " + handle + " key=29", "onKeyUpNative " + handle + " key=29",
            "onWindowFocusChangedNative " + handle + " focus=true"), engine.subList(engine.size() - 6, engine.size()));
    }

    @Test
    public void gameMessagesReachNativeOnTheUiThread() throws Exception {
        final int channel = activity.gameMessage_GetChannelID("test");
        final int message = activity.gameMessage_GetMessageID("test_hello");
        // A repeated lookup of a name gives the same id, and another name gives another id.
        assertEquals(channel, activity.gameMessage_GetChannelID("test"));
        assertFalse(message == activity.gameMessage_GetMessageID("test_bye"));

        Thread engineThread = new Thread(new Runnable() {
            @Override
            public void run() {
                activity.gameMessage_Send(channel, message, 7);
                activity.gameMessage_Send(channel, message, "seven");
            }
        });
        engineThread.start();
        engineThread.join();
        // Nothing arrives until the UI thread runs, so sends are posted to it. After idle, both
        // arrive in order, the int value and the string value alike.
        assertTrue(messages().isEmpty());
        idle();
        assertEquals(Arrays.asList(message("test", "test_hello", 7), message("test", "test_hello", "seven")), messages());
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void appAndDeviceInfo() {
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Rocket");
        assertEquals("com.lorvefen.stormthetrain", activity.getAppPackageName());
        assertEquals("1.0", activity.getAppVersionName());
        assertEquals("1", activity.getAppVersionCode());
        assertEquals("fr_CA", activity.getLocale());
        assertEquals("fr", activity.getLocaleLanguage());
        assertEquals("CA", activity.getLocaleCountry());
        assertEquals(Integer.toString(Build.VERSION.SDK_INT), activity.getPlatformVersion());
        assertEquals("Acme", activity.getDeviceMake());
        assertEquals("Rocket", activity.getDeviceModel());
        // getNativeHandle returns the handle that onCreateNative returned.
        assertTrue(engine().get(0).endsWith("-> " + activity.getNativeHandle()));
    }

    @Test
    public void launchUrlOpensAView() {
        activity.launchURL("https://example.com/news");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/news"), intent.getData());
    }

    @Test
    public void terminateFinishes() {
        activity.terminate();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void music() {
        // Every source reports 250 ms of media and no preparation delay, so playback can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
        activity.playMusic("music.wav");
        MediaPlayer player = ReflectionHelpers.getField(field("m_musicPlayer"), "m_mediaPlayer");
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        // Music starts looping at volume 0.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);

        activity.setMusicVolume(0.5f);
        assertEquals(0.5f, shadowOf(player).getRightVolume(), 0f);
        // Stopping releases the player. The next playMusic makes a new player that keeps the
        // volume set before, 0.5.
        activity.stopMusic();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        activity.playMusic("music.wav");
        player = ReflectionHelpers.getField(field("m_musicPlayer"), "m_mediaPlayer");
        assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0f);
        // Destroying the activity releases the current player too.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void httpResponseReachesNative() throws Exception {
        // Port 0 lets the system pick a free loopback port. The handler answers 200 with the five
        // bytes of hello.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 5);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write("hello".getBytes());
            }
        });
        server.start();
        try {
            activity.startAsyncRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/scores");
            awaitHttp();
        } finally {
            server.stop(0);
        }
        // Native receives the body's length and text, once.
        assertEquals(Arrays.asList("HTTPResponseNative 5 bytes: hello"), lines("HTTPResponseNative"));
    }

    @Test
    public void failedHttpRequestReachesNothing() throws Exception {
        int port;
        // Binding and then closing a socket yields a port with nothing listening, so the request
        // fails to connect.
        try (ServerSocket down = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = down.getLocalPort();
        }
        activity.startAsyncRequest("http://127.0.0.1:" + port + "/scores");
        awaitHttp();
        // The request still finishes on the UI thread, as awaitHttp requires, but nothing reaches
        // native.
        assertTrue(lines("HTTPResponseNative").isEmpty());
    }

    @Test
    public void appInstalledOnlyWhenKnown() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(activity.getPackageManager()).installPackage(other);
        // Only a package known to the package manager counts as installed.
        assertTrue(activity.isAppInstalled("com.example.other"));
        assertFalse(activity.isAppInstalled("com.example.missing"));
    }

    @Test
    public void sendEmail() {
        // Registers an app for mailto so that the activity finds a handler and starts the intent.
        resolves(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        activity.sendEmail("Hi", "Body", "a@example.com");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals(Uri.parse("mailto:"), intent.getData());
        assertEquals("Hi", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", intent.getStringExtra(Intent.EXTRA_TEXT));
        // Recipients travel as a one-element array, the form EXTRA_EMAIL takes.
        assertArrayEquals(new String[] {"a@example.com"}, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void shareImage() throws Exception {
        // Registers an app for image sharing so that the share intent can start.
        resolves(new Intent(Intent.ACTION_SEND).setType(Social.IMAGE_TYPE));
        Social social = field("m_social");
        social.shareImage("Title", "share.png", "Look");

        // The asset is copied byte for byte into the external cache under a fixed name, and the
        // intent points to that file.
        File shared = new File(activity.getExternalCacheDir(), "StT_share.png");
        try (InputStream asset = activity.getAssets().open("share.png")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(shared.toPath()));
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("image/png", intent.getType());
        assertEquals(Uri.fromFile(shared), intent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Title", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Look", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void noEmailOrShareWithoutAnApp() {
        activity.sendEmail("Hi", "Body", "a@example.com");
        Social social = field("m_social");
        social.shareImage("Title", "share.png", "Look");
        // With no app registered, neither call starts an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The holder of the window's surface, which the host hands to the surface callbacks. */
    private SurfaceHolder surfaceHolder() {
        return ReflectionHelpers.getField(activity.getWindow().getDecorView().getViewRootImpl(), "mSurfaceHolder");
    }

    private View contentView() {
        // The first child of the content frame is the view the activity set as its content.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static List<String> lines(String entryPoint) {
        List<String> engine = engine();
        // Keeps only the lines that begin with the entry point's name, in call order.
        engine.removeIf(line -> !line.startsWith(entryPoint));
        return engine;
    }

    /** A touch of one pointer for each x, y pair. */
    private static MotionEvent touch(int action, float... xy) {
        // Values pair up as x, y, so four values make pointers 0 and 1 at (1,2) and (3,4). An odd
        // last value is dropped.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Pointers come from the arrays above. Meta and button state, device, edge flags, source
        // and flags are 0, and precision is 1 on both axes.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Waits until the request's result is back on the UI thread. */
    private static void awaitHttp() throws InterruptedException {
        // Polls up to 500 times at 10 ms, running the UI thread each time so that onPostExecute
        // can run. The final assert fails the test if it never did.
        for (int i = 0; i < 500 && !log(AsyncHTTP.TAG).contains("onPostExecute"); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(log(AsyncHTTP.TAG).contains("onPostExecute"));
    }

    private void resolves(Intent intent) {
        // A fake activity in an example package that resolves the intent.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.app";
        app.activityInfo.name = "com.example.app.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, app);
    }
}
