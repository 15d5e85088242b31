/*
 * Robolectric tests of ShareActivity, the screen that shows and shares the saved picture. Before
 * each test a 16 x 16 bitmap goes into BeautyActivity.sourceBitmap, is written as JPEG into the
 * folder named by StorageConfig.folderName, and its path goes into BeautyActivity.savedImagePath;
 * the screen displays the first and shares the second. open() decides whether Robolectric refuses
 * to start intents no installed app resolves, which is how the app-not-installed and no-store
 * cases are produced. The rating dialog shows after a delay, so rateDialog() advances the main
 * looper's clock before reading the latest dialog. Static flags, the interstitial counter and
 * FileProvider's root cache are reset around each test.
 */
package lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.ShareImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elvalia.beautylib.BeautyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R;
import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.Splash_exit.activity.StartActivity;
import unnamed.BannerAdView;
import unnamed.InterstitialAd;
import unnamed.StorageConfig;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {

    /**
     * Parallel arrays: index i pairs a share button with the package its intent must target and
     * the name its not-installed toast uses.
     */
    private static final int[] APPS = {R.id.ivFacebook, R.id.ivInsta, R.id.ivWhatsapp};
    private static final String[] PACKAGES = {"com.facebook.katana", "com.instagram.android", "com.whatsapp"};
    private static final String[] NAMES = {"Facebook", "Instagram", "WhatsApp"};
    private File picture;

    @Before
    public void savePicture() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), StorageConfig.folderName);
        folder.mkdirs();
        // A fixed name, so assertSharesPicture can check that the provider URI ends with the
        // folder name and this name.
        picture = new File(folder, "20260101_100000.jpeg");
        BeautyActivity.sourceBitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            BeautyActivity.sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        BeautyActivity.savedImagePath = picture.getPath();
        // Static counters and flags, so each test starts with no interstitial shown and the rating
        // not completed.
        InterstitialAd.shown = 0;
        StorageConfig.rateCompleted = false;
        forgetProviderRoots();
    }

    @After
    public void adsBackOn() throws Exception {
        StorageConfig.adsEnabled = true;
        forgetProviderRoots();
    }

    /** FileProvider keeps each authority's roots in a static cache, but every test gets a new storage folder. */
    private static void forgetProviderRoots() throws Exception {
        // sCache is a private static field of the support FileProvider; clearing it makes the next
        // URI lookup rebuild roots from the current storage directory.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static ShareActivity open(boolean checkActivities) {
        // With true, startActivity throws ActivityNotFoundException when no installed activity
        // resolves the intent; with false every start is recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(checkActivities);
        return Robolectric.buildActivity(ShareActivity.class).setup().get();
    }

    private static Dialog rateDialog() {
        // Moves the main looper's clock two seconds ahead, running the delayed show;
        // getLatestDialog returns null if no dialog was shown, and keeps returning the last one
        // even after it is dismissed.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return ShadowDialog.getLatestDialog();
    }

    private void assertSharesPicture(Intent share) {
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture must go out as a content URI from the app's provider authority, not as a
        // file URI.
        assertEquals("content", uri.getScheme());
        assertEquals("lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(StorageConfig.folderName + "/" + picture.getName()));
    }

    private static SharedPreferences prefs() {
        // The screen keeps isRate in preferences named after the package, opened in private mode
        // (0).
        return RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0);
    }

    /**
     * Registers an app whose Share activity accepts ACTION_SEND with an image type, so a checked
     * start addressed to pkg resolves.
     */
    private static void install(String pkg) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ComponentName activity = new ComponentName(pkg, pkg + ".Share");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    @Test
    public void showsSavedPicture() {
        ImageView image = open(false).findViewById(R.id.main_share_image);
        assertSame(BeautyActivity.sourceBitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void installedAppsGetThePictureThroughTheProvider() throws Exception {
        for (String pkg : PACKAGES) {
            install(pkg);
        }
        // Checked starts: each click must resolve to its installed app, and no toast may appear.
        ShareActivity activity = open(true);
        for (int i = 0; i < APPS.length; i++) {
            activity.findViewById(APPS[i]).performClick();
            Intent share = shadowOf(activity).getNextStartedActivity();
            assertEquals(PACKAGES[i], share.getPackage());
            assertSharesPicture(share);
        }
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingAppsShowToast() throws Exception {
        install("com.whatsapp");
        ShareActivity activity = open(true);
        // Only Facebook and Instagram, the first two, are missing; WhatsApp is installed and would
        // start instead of toasting.
        for (int i = 0; i < 2; i++) {
            activity.findViewById(APPS[i]).performClick();
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals(NAMES[i] + " doesn't installed", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void moreOpensChooserWithPicture() {
        ShareActivity activity = open(false);
        activity.findViewById(R.id.ivMore).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real share intent rides inside the chooser as EXTRA_INTENT and must carry the same
        // content URI.
        assertSharesPicture((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT));
    }

    @Test
    public void rateDialogAfterTwoSecondsStarsFillUpToTheTappedOne() {
        open(false);
        // At 1.9 seconds there must be no dialog yet; rateDialog then moves the clock past the
        // two-second mark.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(ShadowDialog.getLatestDialog());
        Dialog dialog = rateDialog();
        assertTrue(dialog.isShowing());
        int[] stars = {R.id.ivStar1, R.id.ivStar2, R.id.ivStar3, R.id.ivStar4, R.id.ivStar5};
        // Taps go up, to the last star, then down to the first, so both filling and emptying are
        // checked.
        for (int tapped : new int[]{3, 5, 1}) {
            dialog.findViewById(stars[tapped - 1]).performClick();
            for (int i = 0; i < 5; i++) {
                Bitmap star = ((BitmapDrawable) ((ImageView) dialog.findViewById(stars[i])).getDrawable()).getBitmap();
                // The centre pixel tells the two states apart: stars up to and including the
                // tapped one use the first colour, the rest the second.
                assertEquals(i < tapped ? 0xFFFFC107 : 0xFFBDBDBD, star.getPixel(star.getWidth() / 2, star.getHeight() / 2));
            }
        }
    }

    @Test
    public void rateOpensStoreAndSavesIsRate() {
        ShareActivity activity = open(false);
        Dialog dialog = rateDialog();
        dialog.findViewById(R.id.ivRate).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store is opened through the market scheme with this app's package id; the dialog
        // closes and isRate is stored true.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertTrue(prefs().getBoolean("isRate", false));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rateWithoutStoreShowsToast() {
        // Checked starts with no store app make the market intent fail, so the screen toasts, yet
        // isRate is still saved.
        ShareActivity activity = open(true);
        rateDialog().findViewById(R.id.ivRate).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean("isRate", false));
    }

    @Test
    public void neverSavesIsRateLaterAndCloseOnlyClose() {
        for (int button : new int[]{R.id.txtLater, R.id.icRateClose, R.id.txtNever}) {
            // Cleared on each pass because closing the dialog sets rateCompleted, which would keep
            // it from showing for the next button.
            StorageConfig.rateCompleted = false;
            ShareActivity activity = open(false);
            Dialog dialog = rateDialog();
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
            assertNull(shadowOf(activity).getNextStartedActivity());
            // Only Never stores isRate; Later and the close icon just dismiss.
            assertEquals(button == R.id.txtNever, prefs().getBoolean("isRate", false));
        }
    }

    @Test
    public void rateDialogStaysAwayAfterCloseInThisRunAfterNeverForGoodAndOnAClosedScreen() {
        // A screen finished before the delay runs out must not show the dialog.
        open(false).finish();
        assertNull(rateDialog());

        open(false);
        Dialog first = rateDialog();
        first.findViewById(R.id.icRateClose).performClick();
        open(false);
        // The same object as before means the new screen showed no dialog: after close,
        // rateCompleted keeps it away.
        assertSame(first, rateDialog());

        // Clearing rateCompleted alone lets the dialog show again; after Never, the stored isRate
        // still keeps it away.
        StorageConfig.rateCompleted = false;
        open(false);
        Dialog second = rateDialog();
        assertTrue(second.isShowing());
        second.findViewById(R.id.txtNever).performClick();
        StorageConfig.rateCompleted = false;
        open(false);
        assertSame(second, rateDialog());
    }

    @Test
    public void homeAndBackLeaveStartAsTheOnlyScreen() {
        ShareActivity activity = open(false);
        activity.findViewById(R.id.icHome).performClick();
        activity.onBackPressed();
        for (int i = 0; i < 2; i++) {
            Intent home = shadowOf(activity).getNextStartedActivity();
            assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
            // Both leaves start the home screen in a new, cleared task, so it is the only screen
            // left.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        }
    }

    @Test
    public void bannerShowsAndInterstitialFollowsEachLeave() {
        ShareActivity activity = open(false);
        // Runs the posted work that attaches the banner to its container.
        ShadowLooper.idleMainLooper();
        FrameLayout adView = activity.findViewById(R.id.adMobView);
        assertEquals(1, adView.getChildCount());
        assertTrue(adView.getChildAt(0) instanceof BannerAdView);
        activity.onBackPressed();
        // InterstitialAd.shown counts interstitials: back adds one and home adds another.
        assertEquals(1, InterstitialAd.shown);
        activity.findViewById(R.id.icHome).performClick();
        assertEquals(2, InterstitialAd.shown);
    }

    @Test
    public void noAdsWhenAdsAreOff() {
        StorageConfig.adsEnabled = false;
        ShareActivity activity = open(false);
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.adMobView)).getChildCount());
        activity.onBackPressed();
        assertEquals(0, InterstitialAd.shown);
    }
}
