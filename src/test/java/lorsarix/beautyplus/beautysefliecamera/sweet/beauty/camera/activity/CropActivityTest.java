/*
 * Robolectric tests of CropActivity, which loads the file named by the selectedImagePath extra
 * into a CropImageView, lets the user choose a frame ratio and rotate, and on Done hands the
 * cropped pixels to BeautyActivity through CropActivity.sharedBitmap. The tests write real PNG or
 * JPEG files into external storage and compare pixels exactly. pattern() gives each pixel its own
 * colour, so framed() (a centred crop) and turned() (a quarter turn) let sameAs catch any shift or
 * wrong rotation. Done starts the editor for a result, and the crop screen finishes only on an OK
 * result from it or on Cancel.
 */
package lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalia.beautylib.BeautyActivity;
import com.isseiaoki.simplecropview.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R;
import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.Splash_exit.activity.StartActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

    /** Per option: the option, its icon, its label, and the frame it lays on a 150 x 120 photo. */
    private static final int[][] OPTIONS = {
            {R.id.lll_free, R.id.ll_free, R.id.tv_free, 150, 120}, {R.id.lll_Original, R.id.ll_Original, R.id.tv_Original, 150, 120},
            {R.id.lll_1_1, R.id.ll_1_1, R.id.tv_1_1, 120, 120}, {R.id.lll_3_4, R.id.ll_3_4, R.id.tv_3_4, 90, 120},
            {R.id.lll_4_3, R.id.ll_4_3, R.id.tv_4_3, 150, 112}, {R.id.lll_4_6, R.id.ll_4_6, R.id.tv_4_6, 80, 120},
            {R.id.lll_6_4, R.id.ll_6_4, R.id.tv_6_4, 150, 100}, {R.id.lll_9_16, R.id.ll_9_16, R.id.tv_9_16, 67, 120},
            {R.id.lll_16_9, R.id.ll_16_9, R.id.tv_16_9, 150, 84}};

    /** Writes the photo into external storage. */
    private static File write(String name, Bitmap.CompressFormat format, Bitmap photo) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(format, 100, out);
        }
        return file;
    }

    /** A 150 x 120 photo in which each pixel has its own colour. */
    private static Bitmap pattern() {
        Bitmap photo = Bitmap.createBitmap(150, 120, Bitmap.Config.ARGB_8888);
        // Red is x and green is y, both below 256, so no two pixels share a colour; blue is
        // derived from both.
        for (int y = 0; y < 120; y++) for (int x = 0; x < 150; x++) photo.setPixel(x, y, Color.rgb(x, y, (x * 7 + y * 13) & 255));
        return photo;
    }

    private static CropActivity open(String path) {
        // MAX_SIZE 1024 matches what the home screen sends, as pickedPhotoOpensCropScreenOnIt
        // asserts.
        return Robolectric.buildActivity(CropActivity.class, new Intent().putExtra("selectedImagePath", path).putExtra("MAX_SIZE", 1024)).setup().get();
    }

    private static CropImageView view(CropActivity crop) {
        return crop.findViewById(R.id.cropImageView);
    }

    /** The picture the crop view draws (ImageView wraps even a null bitmap in a drawable). */
    private static Bitmap shown(CropActivity crop) {
        return view(crop).getDrawable() == null ? null : ((BitmapDrawable) view(crop).getDrawable()).getBitmap();
    }

    /** The centred w x h frame of the photo. */
    private static Bitmap framed(Bitmap photo, int w, int h) {
        // Integer halving: the 9:16 frame of a 150 x 120 photo is 67 wide, so it starts at column
        // (150 - 67) / 2 = 41 and row 0.
        return Bitmap.createBitmap(photo, (photo.getWidth() - w) / 2, (photo.getHeight() - h) / 2, w, h);
    }

    /** The photo turned a quarter right or left, pixel by pixel. */
    private static Bitmap turned(Bitmap photo, boolean right) {
        int w = photo.getWidth(), h = photo.getHeight();
        Bitmap out = Bitmap.createBitmap(h, w, Bitmap.Config.ARGB_8888);
        // Turning right maps out(x, y) to photo(y, h - 1 - x): a 150 x 120 photo becomes 120 x
        // 150, and its top-left pixel comes from photo(0, 119), the bottom-left corner.
        for (int y = 0; y < w; y++) for (int x = 0; x < h; x++) out.setPixel(x, y, right ? photo.getPixel(y, h - 1 - x) : photo.getPixel(w - 1 - y, x));
        return out;
    }

    /** Only the option at index chosen shows the accent colour; the others are white (an icon untinted is white too). */
    private static void assertHighlighted(CropActivity crop, int chosen) {
        int accent = crop.getResources().getColor(R.color.colorAccent), white = crop.getResources().getColor(R.color.white);
        for (int i = 0; i < OPTIONS.length; i++) {
            int colour = i == chosen ? accent : white;
            assertEquals(colour, ((TextView) crop.findViewById(OPTIONS[i][2])).getCurrentTextColor());
            ColorFilter tint = ((ImageView) crop.findViewById(OPTIONS[i][1])).getColorFilter();
            // The chosen icon must carry exactly an SRC_ATOP tint of the accent; the others may
            // carry a white tint or none.
            assertTrue(new PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_ATOP).equals(tint) || i != chosen && tint == null);
        }
    }

    @Test
    public void pickedPhotoOpensCropScreenOnIt() throws Exception {
        Bitmap photo = Bitmap.createBitmap(1200, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // Left half red, right half blue, so after scaling each sample point must keep its side's
        // colour; the thresholds allow for JPEG loss.
        for (int y = 0; y < 600; y++) for (int x = 600; x < 1200; x++) photo.setPixel(x, y, Color.BLUE);
        File file = write("picked.jpg", Bitmap.CompressFormat.JPEG, photo);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.btnStart).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        shadowOf(start).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent cropIntent = shadowOf(start).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), cropIntent.getComponent().getClassName());
        assertEquals(file.getPath(), cropIntent.getStringExtra("selectedImagePath"));
        assertEquals(1024, cropIntent.getIntExtra("MAX_SIZE", 0));

        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        Bitmap shown = shown(crop);
        // 1200 x 600 is larger than MAX_SIZE 1024, so the long side becomes 1024 and the height
        // shrinks by the same factor: 600 x 1024 / 1200 = 512.
        assertEquals(1024, shown.getWidth());
        assertEquals(512, shown.getHeight());
        // Centres of the left and right halves, far from the red-blue edge at x = 512.
        int left = shown.getPixel(256, 256), right = shown.getPixel(768, 256);
        assertTrue(Color.red(left) > 240 && Color.blue(left) < 16);
        assertTrue(Color.blue(right) > 240 && Color.red(right) < 16);
    }

    @Test
    public void doneOpensEditorOnFramedPixelsAndOkClosesCrop() throws Exception {
        Bitmap photo = pattern();
        CropActivity crop = open(write("photo.png", Bitmap.CompressFormat.PNG, photo).getPath());
        crop.findViewById(R.id.lll_3_4).performClick();
        crop.findViewById(R.id.buttonRotateRight).performClick();
        crop.findViewById(R.id.buttonDone).performClick();
        ShadowActivity.IntentForResult editor = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(BeautyActivity.class.getName(), editor.intent.getComponent().getClassName());
        // Turned right the photo is 120 x 150; its 3:4 frame is 112 x 150.
        assertTrue(framed(turned(photo, true), 112, 150).sameAs(CropActivity.sharedBitmap));
        // Done starts the editor for a result but keeps the crop screen open until the editor
        // answers.
        assertFalse(crop.isFinishing());

        // An OK result, even without data, makes the crop screen finish with RESULT_OK itself.
        shadowOf(crop).receiveResult(editor.intent, Activity.RESULT_OK, null);
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
    }

    @Test
    public void eachRatioOptionHighlightsOnlyItselfAndSetsItsFrame() throws Exception {
        Bitmap photo = pattern();
        CropActivity crop = open(write("photo.png", Bitmap.CompressFormat.PNG, photo).getPath());
        // Free is the option chosen at start.
        assertHighlighted(crop, 0);
        // Walks backwards so the highlight moves off a different option each time, ending on Free;
        // each frame is checked on the unrotated photo, e.g. 4:3 keeps width 150 and height 150 x
        // 3 / 4 = 112.5, cut to 112.
        for (int i = OPTIONS.length - 1; i >= 0; i--) {
            crop.findViewById(OPTIONS[i][0]).performClick();
            assertHighlighted(crop, i);
            assertTrue(framed(photo, OPTIONS[i][3], OPTIONS[i][4]).sameAs(view(crop).getCroppedBitmap()));
        }
    }

    @Test
    public void rotateLeftAndRightTurnThePhoto() throws Exception {
        Bitmap photo = pattern();
        CropActivity crop = open(write("photo.png", Bitmap.CompressFormat.PNG, photo).getPath());
        crop.findViewById(R.id.buttonRotateLeft).performClick();
        assertTrue(turned(photo, false).sameAs(view(crop).getImageBitmap()));
        // Left then right must restore exactly the original pixels.
        crop.findViewById(R.id.buttonRotateRight).performClick();
        assertTrue(photo.sameAs(view(crop).getImageBitmap()));
    }

    @Test
    public void cancelClosesAndOnlyAnOkResultFromTheEditorDoes() throws Exception {
        CropActivity crop = open(write("photo.png", Bitmap.CompressFormat.PNG, pattern()).getPath());
        crop.findViewById(R.id.buttonDone).performClick();
        Intent editor = shadowOf(crop).getNextStartedActivityForResult().intent;
        // A cancelled editor result leaves the crop screen open; only the Cancel button then
        // closes it with RESULT_CANCELED.
        shadowOf(crop).receiveResult(editor, Activity.RESULT_CANCELED, null);
        assertFalse(crop.isFinishing());
        crop.findViewById(R.id.buttonCancel).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }

    @Test
    public void missingOrUnreadablePhotoSaysSoAndCloses() throws Exception {
        File unreadable = new File(Environment.getExternalStorageDirectory(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(unreadable)) {
            out.write("not a picture".getBytes());
        }
        // One path does not exist and one holds text that is no image; both must end the same way.
        for (String path : new String[]{new File(Environment.getExternalStorageDirectory(), "gone.jpg").getPath(), unreadable.getPath()}) {
            // Cleared so each pass reads its own toast, not the previous one.
            ShadowToast.reset();
            CropActivity crop = open(path);
            // No bitmap in the view, the loading-error toast, and the screen finishing.
            assertNull(shown(crop));
            assertEquals(crop.getString(R.string.save_image_lib_loading_error_message), ShadowToast.getTextOfLatestToast());
            assertTrue(crop.isFinishing());
        }
    }
}
