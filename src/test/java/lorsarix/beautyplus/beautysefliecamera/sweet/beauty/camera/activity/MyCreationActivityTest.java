/*
 * Drives MyCreationActivity under Robolectric against a real folder on the emulated external
 * storage. savePictures first writes two JPEG-named files and one text file there. Each test then
 * opens the activity and checks the grid adapter, its row views, dialogs, toasts and started
 * intents. open grants READ_EXTERNAL_STORAGE before setup, while the permission tests build the
 * activity without it so the request with code 5 can be answered by hand.
 */
package lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R;
import unnamed.BannerAdView;
import unnamed.CreationStore;
import unnamed.StorageConfig;

@RunWith(RobolectricTestRunner.class)
public class MyCreationActivityTest {

    /**
     * The two pictures written before each test: older holds 2048 bytes and newer 1536000 bytes,
     * and the row, delete and share checks are made against them.
     */
    private File older;
    private File newer;

    @Before
    public void savePictures() throws Exception {
        // CreationStore.images is static and so outlives a single test; clearing it keeps paths
        // from an earlier test out of the counts asserted below.
        CreationStore.images.clear();
        File folder = new File(Environment.getExternalStorageDirectory(), StorageConfig.folderName);
        folder.mkdirs();
        // The later date in newer's name is what the tests expect to come first. notes.txt is not
        // a .jpeg and is expected to be left out, which is why every listing count is 2.
        older = write(new File(folder, "20260101_100000.jpeg"), 2048);
        newer = write(new File(folder, "20261201_100000.jpeg"), 1536000);
        write(new File(folder, "notes.txt"), 10);
    }

    /**
     * Writes size zero bytes, replacing any earlier content, and returns the same file so it can
     * be assigned in one step.
     */
    private static File write(File file, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    private MyCreationActivity open() {
        // With the permission held before setup, the activity lists the folder during setup
        // instead of asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MyCreationActivity.class).setup().get();
    }

    /**
     * Builds a row with no recycled view, so each call shows the file's state at that moment.
     */
    private static View row(MyCreationActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.photosGridView);
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void listsSavedPicturesNewestFirstWithNameAndSize() {
        MyCreationActivity activity = open();
        ListAdapter adapter = ((GridView) activity.findViewById(R.id.photosGridView)).getAdapter();
        assertEquals(2, adapter.getCount());
        View first = row(activity, 0);
        // 1536000 / 1024 / 1024 = 1.4648, shown as 1.46 MB; 2048 / 1024 is exactly 2 and is shown
        // as 2 KB with no decimals.
        assertEquals("Size  :  1.46 MB", ((TextView) first.findViewById(R.id.img_size)).getText().toString());
        assertEquals(StorageConfig.folderName + " " + newer.getName(), ((TextView) first.findViewById(R.id.img_name)).getText().toString());
        assertEquals("Size  :  2 KB", ((TextView) row(activity, 1).findViewById(R.id.img_size)).getText().toString());
        // The row stays listed after its file is deleted, and a freshly built row then reads the
        // size as 0 B.
        assertTrue(older.delete());
        assertEquals("Size  :  0 B", ((TextView) row(activity, 1).findViewById(R.id.img_size)).getText().toString());
    }

    @Test
    public void rowShowsTheSavedPicture() throws Exception {
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // Replaces the empty newer file with a real 40x30 JPEG so the image loader has something
        // it can decode.
        try (FileOutputStream out = new FileOutputStream(newer)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MyCreationActivity activity = open();
        // getChildAt(0) is the row the grid itself laid out, so the load the adapter started lands
        // in this view.
        ImageView icon = ((GridView) activity.findViewById(R.id.photosGridView)).getChildAt(0).findViewById(R.id.imgIcon);
        // Decoding finishes off the main thread and is posted back, so the loop drains the main
        // looper, waiting up to 500 x 10 ms = 5 s.
        for (int i = 0; i < 500 && icon.getDrawable() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("no picture in the row", icon.getDrawable() != null && icon.getDrawable().getCurrent() instanceof GlideBitmapDrawable);
    }

    @Test
    public void thumbnailOpensTheRowsOwnPictureFullScreenAfterTheRowIsReused() throws Exception {
        MyCreationActivity activity = open();
        GridView grid = activity.findViewById(R.id.photosGridView);
        // The row built for position 0 is passed back as convertView for position 1; its click
        // must then open older, not the file the view was first built for.
        View reused = grid.getAdapter().getView(1, row(activity, 0), grid);
        reused.findViewById(R.id.imgIcon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // ImageView keeps the URI passed to setImageURI in its private mUri field; reading it
        // shows which file the dialog displays.
        Field uri = ImageView.class.getDeclaredField("mUri");
        uri.setAccessible(true);
        assertEquals(Uri.parse(older.getPath()), uri.get(dialog.findViewById(R.id.imgDisplay)));
    }

    @Test
    public void shareSendsTheFileThroughTheProvider() {
        MyCreationActivity activity = open();
        row(activity, 0).findViewById(R.id.imgShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the share intent in EXTRA_INTENT, and that intent carries the file
        // as EXTRA_STREAM.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content URI under the app's provider authority, not a file path; row 0 is newer, so
        // the path ends with its name.
        assertEquals("content", uri.getScheme());
        assertEquals("lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(newer.getName()));
    }

    @Test
    public void deleteAsksThenRemovesFileAndRow() {
        MyCreationActivity activity = open();
        GridView grid = activity.findViewById(R.id.photosGridView);
        row(activity, 1).findViewById(R.id.imgDelete).performClick();
        // Row 1 is older; cancelling the confirmation must leave the file on disk.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_cancel).performClick();
        assertTrue(older.exists());

        row(activity, 1).findViewById(R.id.imgDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
        assertFalse(older.exists());
        assertEquals(1, grid.getAdapter().getCount());
        // No toast while pictures remain; only deleting the last one shows "No Image Found..".
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        row(activity, 0).findViewById(R.id.imgDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
        assertFalse(newer.exists());
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals("No Image Found..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backCloses() {
        MyCreationActivity activity = open();
        activity.findViewById(R.id.icBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionIsAskedThenPicturesLoadWhenGranted() {
        // Built without the permission, so setup leaves the grid empty and records a request with
        // code 5.
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        assertEquals(0, ((GridView) activity.findViewById(R.id.photosGridView)).getAdapter().getCount());
        assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The test delivers the answer itself; on a grant, the folder loads and newer's path is
        // first in CreationStore.images.
        activity.onRequestPermissionsResult(5, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        GridView grid = activity.findViewById(R.id.photosGridView);
        assertEquals(2, grid.getCount());
        assertEquals(newer.getPath(), CreationStore.images.get(0));
    }

    @Test
    public void aDenialAsksAgainOnlyWhileTheSystemStillPromptsAndAnInterruptedRequestAsksNothing() {
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // The request recorded at setup; the assertSame and assertNotSame checks below tell
        // whether a new request was made.
        Object asked = shadowOf(activity).getLastRequestedPermission();
        // A denial while the system would not show a rationale makes no new request.
        activity.onRequestPermissionsResult(5, permission, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission[0], true);
        // An empty result array, as from an interrupted request, asks nothing even with the
        // rationale flag set.
        activity.onRequestPermissionsResult(5, permission, new int[0]);
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        // With the rationale flag set, a denial asks again, and the grid still stays empty.
        activity.onRequestPermissionsResult(5, permission, new int[]{PackageManager.PERMISSION_DENIED});
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertEquals(0, ((GridView) activity.findViewById(R.id.photosGridView)).getCount());
    }

    @Test
    public void bannerGoesIntoAdViewOnceLoaded() {
        MyCreationActivity activity = open();
        FrameLayout adView = activity.findViewById(R.id.adMobView);
        // The stub banner reports loaded through a post to the main looper, so the looper is
        // drained before the banner can appear in adMobView.
        ShadowLooper.idleMainLooper();
        assertEquals(1, adView.getChildCount());
        assertTrue(adView.getChildAt(0) instanceof BannerAdView);
    }
}
