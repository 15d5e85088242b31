/*
 * Robolectric tests of the home screen (StartActivity) and the exit screen (ExitActivity), run
 * with native graphics so views and bitmaps really draw. Each test builds a fresh activity with
 * setup(), drives it by clicks or back presses, and reads from the Robolectric shadow which
 * activity the screen asked to start. The native-ad tests share one helper that broadcasts a
 * connectivity change and drains the main looper before they look at the ad container.
 * StorageConfig.adsEnabled is static state shared by every test: one test turns it off, and the
 * @After method turns it back on.
 */
package lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.formats.NativeContentAdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.Splash_exit.activity.ExitActivity;
import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.Splash_exit.activity.StartActivity;
import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.activity.MyCreationActivity;
import unnamed.PushService;
import unnamed.StorageConfig;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreensTest {

    /**
     * Runs after every test, so the switch-off in noNativeAdWhenAdsAreOff does not carry into
     * later tests.
     */
    @After
    public void adsBackOn() {
        StorageConfig.adsEnabled = true;
    }

    /** Start: push is set up by the Application, and the home screen shows. With -Dscreenshot=FILE it writes a picture of the screen. */
    @Test
    public void appStartsOnHomeScreen() throws Exception {
        // The push display option must already be Notification when the test begins, before any
        // activity has been created.
        assertEquals(PushService.DisplayOption.Notification, PushService.settings.displayOption);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        View root = start.getWindow().getDecorView();
        assertTrue(root.findViewById(R.id.btnStart).isShown());
        // Only when the screenshot property names a file; an empty value counts as absent.
        String screenshot = System.getProperty("screenshot");
        if (screenshot != null && !screenshot.isEmpty()) {
            // Exact measure specs force the decor view to 1080 x 1920, so the drawn picture
            // matches the bitmap size whatever the emulated display is.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(picture));
            try (FileOutputStream out = new FileOutputStream(screenshot)) {
                // The quality value is ignored for PNG, which is lossless.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    @Test
    public void myCreationButtonOpensGallery() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.btnMyCreation).performClick();
        // getNextStartedActivity takes the first start the shadow recorded, so it must be
        // MyCreationActivity.
        assertEquals(MyCreationActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds the screen, then sends the connectivity broadcast through the application; idling the
     * main looper delivers it and runs the work it posts, so the returned container holds whatever
     * the screen added in response.
     */
    private static ViewGroup nativeAdAfterNetworkChange(Class<? extends android.app.Activity> screen) {
        android.app.Activity activity = Robolectric.buildActivity(screen).setup().get();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        return activity.findViewById(R.id.nativeAdContainer);
    }

    @Test
    public void networkChangeFillsNativeAdOnStartAndExit() {
        for (Class<? extends android.app.Activity> screen : java.util.Arrays.asList(StartActivity.class, ExitActivity.class)) {
            ViewGroup container = nativeAdAfterNetworkChange(screen);
            // Exactly one child, and the cast below fails unless it is a NativeContentAdView whose
            // headline reads Ad.
            assertEquals(1, container.getChildCount());
            NativeContentAdView ad = (NativeContentAdView) container.getChildAt(0);
            assertEquals("Ad", ((android.widget.TextView) ad.getHeadlineView()).getText().toString());
        }
    }

    @Test
    public void noNativeAdWhenAdsAreOff() {
        // adsBackOn restores this after the test.
        StorageConfig.adsEnabled = false;
        assertEquals(0, nativeAdAfterNetworkChange(StartActivity.class).getChildCount());
    }

    @Test
    public void backOnHomeAsksToExit() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Back must both start ExitActivity and finish the home screen, which is why No on the
        // exit screen starts a new StartActivity.
        start.onBackPressed();
        assertEquals(ExitActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void exitYesClosesAndNoReturnsHome() {
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        exit.findViewById(R.id.btnNo).performClick();
        assertEquals(StartActivity.class.getName(), shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(exit.isFinishing());

        // A fresh exit screen, because the first is already finishing; Yes only finishes and
        // starts nothing.
        ActivityController<ExitActivity> second = Robolectric.buildActivity(ExitActivity.class).setup();
        second.get().findViewById(R.id.btnYes).performClick();
        assertTrue(second.get().isFinishing());
        assertEquals(null, shadowOf(second.get()).getNextStartedActivity());
    }
}
