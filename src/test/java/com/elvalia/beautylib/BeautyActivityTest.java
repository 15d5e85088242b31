/*
 * Drives the real BeautyActivity under Robolectric with native graphics, so bitmaps hold real
 * pixels that can be compared with sameAs. Each test opens the editor through EditorTestSupport on
 * a photo from face or noFace and lets background work finish with settle. It then acts by
 * clicking views, calling onBackPressed or feeding seek bars and touch events, and checks activity
 * fields, shown pixels, toasts, dialogs, started intents and files in the save folder. shown and
 * placed render the canvas view and a given picture through the view's matrix, so an edit can be
 * compared with the original as it sits on screen.
 */
package com.elvalia.beautylib;

import static com.elvalia.beautylib.EditorTestSupport.FACE;
import static com.elvalia.beautylib.EditorTestSupport.face;
import static com.elvalia.beautylib.EditorTestSupport.noFace;
import static com.elvalia.beautylib.EditorTestSupport.open;
import static com.elvalia.beautylib.EditorTestSupport.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R;
import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.ShareImage.ShareActivity;
import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.Splash_exit.activity.StartActivity;
import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.activity.CropActivity;
import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.activity.MyCreationActivity;
import unnamed.CreationStore;
import unnamed.StorageConfig;

/** The editor's flow through the real activities: opening, viewing, tool pages, leaving, saving, help and sparkle. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautyActivityTest {

    /**
     * Each media player the app creates, in creation order, as recorded by the create listener set
     * in freshSession; assertSparkled expects exactly one.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void freshSession() {
        // CreationStore.images is static and scan only appends, so without this a path from an
        // earlier test could sit at index 0, where the save test looks for its file.
        CreationStore.images.clear();
        String sound = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.anim_sound;
        // Registers anim_sound as a 200 ms clip with no preparation delay, so the shadow player
        // can load and play the sparkle sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(200, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /**
     * The folder pictures are saved in; tests list it for saved JPEGs or block it to make writes
     * fail.
     */
    private static File folder() {
        return new File(Environment.getExternalStorageDirectory(), StorageConfig.folderName);
    }

    /** What the canvas view shows now. */
    private static Bitmap shown(BeautyActivity editor) {
        // Same size as the view, and draw renders everything the view paints, so two shots can be
        // compared pixel for pixel with sameAs.
        Bitmap shot = Bitmap.createBitmap(editor.canvasView.getWidth(), editor.canvasView.getHeight(), Bitmap.Config.ARGB_8888);
        editor.canvasView.draw(new Canvas(shot));
        return shot;
    }

    /** The picture drawn the way the canvas view places it. */
    private static Bitmap placed(BeautyActivity editor, Bitmap picture) {
        Bitmap shot = Bitmap.createBitmap(editor.canvasView.getWidth(), editor.canvasView.getHeight(), Bitmap.Config.ARGB_8888);
        // Uses the view's own matrix and paint, so if the view shows nothing but this picture the
        // result equals shown pixel for pixel.
        new Canvas(shot).drawBitmap(picture, editor.canvasView.viewMatrix, editor.canvasView.defaultPaint);
        return shot;
    }

    /** Where an image point shows on the view. */
    private static PointF at(BeautyActivity editor, float x, float y) {
        float[] p = {x, y};
        // Maps from image pixels to view pixels through the same matrix the view draws with, so
        // rotations, flips and zoom all show in the result.
        editor.canvasView.viewMatrix.mapPoints(p);
        return new PointF(p[0], p[1]);
    }

    private static void click(BeautyActivity editor, int id) {
        // performClick runs the view's click listener directly, without any touch events.
        editor.findViewById(id).performClick();
    }

    /** Opens the filter page and tries the filter. */
    private static void pickFilter(BeautyActivity editor, int index) throws InterruptedException {
        click(editor, R.id.beauty_button_filter);
        // Lets the page finish opening before the list is read; index 0 of the filter list is the
        // original image.
        settle(editor);
        ((ViewGroup) editor.findViewById(R.id.lib_filter_list)).getChildAt(index).performClick();
    }

    /** Moves the bar and lets go, as a finger does. */
    private static void release(BeautyActivity editor, SeekBar bar, int level) throws InterruptedException {
        bar.setProgress(level);
        // setProgress alone does not end a drag, so the stop-tracking callback is called by hand,
        // as lifting a finger would call it.
        editor.seekBarListener.onStopTrackingTouch(bar);
        settle(editor);
    }

    /** Two fingers spread from span to span + 200 px about the view centre. */
    private static void pinch(View view, float span) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // The first pointer keeps id 0, the second gets id 1, so the view sees two distinct
        // fingers.
        ids[1].id = 1;
        float cx = view.getWidth() / 2f;
        at[0].x = cx - span / 2;
        at[1].x = cx + span / 2;
        at[0].y = at[1].y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // The pointer index 1 is shifted 8 bits into the action, marking the second finger as the
        // one going down.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // Each of the five moves takes one finger 20 px left and the other 20 px right, so the
        // span grows by 40 a step and 200 in all; from 100 it ends at 300, three times the start.
        for (int step = 1; step <= 5; step++) {
            at[0].x -= 20;
            at[1].x += 20;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 + 20 * step, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    private static void press(View view, int action) {
        long t = SystemClock.uptimeMillis();
        // A single finger at the view centre; only the action differs between press and release.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    private static AlertDialog saveDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Checks the message text, so a different dialog that happens to be showing fails here.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.saveAlert), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private static void answer(BeautyActivity editor, int button) throws InterruptedException {
        // Settles after the button so that any save or start of another activity has finished
        // before the caller checks.
        saveDialog().getButton(button).performClick();
        settle(editor);
    }

    private static void assertWentHome(BeautyActivity editor) {
        Intent home = shadowOf(editor).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
        // The flags must match exactly, so the home screen starts a fresh task and the editor is
        // not kept behind it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(editor.isFinishing());
    }

    private static File[] saved() {
        File[] files = folder().listFiles((dir, name) -> name.endsWith(".jpg"));
        // listFiles gives null when the folder is missing or is not a directory; an empty array
        // lets tests count files either way.
        return files == null ? new File[0] : files;
    }

    // The crop opens in the editor, the face is found and the three preparations run.
    @Test
    public void opensOnTheCropAndPreparesTheFace() throws Exception {
        Bitmap photo = face();
        BeautyActivity editor = open(photo).get();

        assertSame(photo, editor.originalBitmap);
        assertTrue(photo.sameAs(editor.canvasView.displayBitmap));
        assertTrue(editor.faceDetected);
        // autoFlag false means detection has ended; other tests set it by hand to act as if
        // detection were still running.
        assertFalse(editor.autoFlag);
        assertFalse(editor.detectFaceDialog.isShowing());
        assertTrue(editor.canvasView.bounds.contains(FACE));
        // beautyTask, smoothTask and acneTask must all have finished, and none of the three
        // running flags may still be set.
        for (AsyncTask<?, ?, ?> task : new AsyncTask<?, ?, ?>[]{editor.beautyTask, editor.smoothTask, editor.acneTask}) {
            assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
        }
        assertFalse(editor.autoBeautyRunning || editor.smoothDetecting || editor.acneDetecting);
        File temp = new File(Environment.getExternalStorageDirectory() + editor.getString(R.string.directory));
        for (String name : new String[]{"dstSmth", "dtlSmth", "dstSkin", "dtlSkin", "detail"}) {
            // Each prepared .tmp file must hold data; an empty or missing file has length 0 and
            // fails with its name as message.
            assertTrue(name, new File(temp, name + ".tmp").length() > 0);
        }
    }

    @Test
    public void aFaceLowInATallPhotoKeepsTheBoxTheDetectorFound() throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 90, 160));
        Paint skin = new Paint(Paint.ANTI_ALIAS_FLAG);
        skin.setColor(Color.rgb(224, 172, 140));
        // The skin oval covers y 320 to 480 in a picture 200 px wide and 600 px tall.
        new Canvas(photo).drawOval(40, 320, 160, 480, skin);
        BeautyActivity editor = open(photo).get();
        assertArrayEquals(BeautyJNI.a(), editor.faceRect);
        // The face top lies below y 200, so a top greater than the width can only come from a box
        // that stayed where the detector put it.
        assertTrue(editor.faceRect[1] > photo.getWidth());
    }

    @Test
    public void resetBeforeTheFirstLayoutLeavesTheViewToTheLayoutsFit() throws Exception {
        // The scale a fully opened editor fits the picture at, used as the expected value.
        float fit = open(face()).get().canvasView.getScale();
        CropActivity.sharedBitmap = face();
        // Created, started and resumed but not yet visible, so reset is clicked before the view
        // has had any layout.
        ActivityController<BeautyActivity> controller = Robolectric.buildActivity(BeautyActivity.class).create().start().resume();
        click(controller.get(), R.id.beauty_edit_reset);
        controller.visible();
        settle(controller.get());
        assertEquals(fit, controller.get().canvasView.getScale(), 1e-4f);
    }

    @Test
    public void aSaveThatCannotBeWrittenSaysSoAndStaysInTheEditor() throws Exception {
        BeautyActivity editor = open(face()).get();
        // Moves the real folder aside and puts a plain file at its path, so saving cannot create a
        // picture there; both steps must succeed or the test stops.
        assertTrue(folder().renameTo(new File(folder().getPath() + "-kept")) && folder().createNewFile());
        click(editor, R.id.beauty_button_save_image);
        assertEquals(editor.getString(R.string.save_image_lib_saving_error_message), ShadowToast.getTextOfLatestToast());
        editor.onBackPressed();
        ShadowToast.reset();
        // Yes in the leave dialog takes the same failing save path, and it must show the same
        // error instead of leaving.
        answer(editor, DialogInterface.BUTTON_POSITIVE);
        assertEquals(editor.getString(R.string.save_image_lib_saving_error_message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void withoutACropTheEditorShowsTheLoadingErrorAndCloses() {
        // The editor takes its photo from CropActivity.sharedBitmap; null stands for an empty
        // crop.
        CropActivity.sharedBitmap = null;
        BeautyActivity editor = Robolectric.buildActivity(BeautyActivity.class).setup().get();
        assertEquals(editor.getString(R.string.save_image_lib_loading_error_message), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void withoutAFaceNothingIsPreparedAndToolsOnlySayDetectionFailed() throws Exception {
        BeautyActivity editor = open(noFace()).get();
        assertFalse(editor.faceDetected);
        // With no face found none of the three preparation tasks is ever created.
        assertNull(editor.beautyTask);
        assertNull(editor.smoothTask);
        assertNull(editor.acneTask);

        Bitmap before = editor.canvasView.displayBitmap.copy(Bitmap.Config.ARGB_8888, false);
        click(editor, R.id.beauty_button_slim);
        // Slim at 20 needs a face, so the release only raises the detectFailed toast.
        release(editor, editor.strengthSeekBar, 20);
        assertEquals(editor.getString(R.string.detectFailed), ShadowToast.getTextOfLatestToast());
        click(editor, R.id.beauty_action_apply);
        // Page 4 is the main page; apply still returns there even though nothing was changed.
        assertEquals(4, editor.viewFlipper.getDisplayedChild());
        assertTrue(before.sameAs(editor.canvasView.displayBitmap));
    }

    @Test
    public void aNewSessionStartsWithoutTheLastSessionsFilter() throws Exception {
        BeautyActivity editor = open(face()).get();
        // Filter 3 is tried, kept and saved, and the filter list records its choice in static
        // shared state.
        pickFilter(editor, 3);
        click(editor, R.id.button_lib_ok);
        click(editor, R.id.beauty_button_save_image);

        editor = open(face()).get();
        // The second session opens a slider tool and cancels it, which redraws from the kept
        // picture; it must equal the original, so no filter from the saved session carries over.
        click(editor, R.id.beauty_button_eye_bag);
        click(editor, R.id.beauty_action_cancel);
        settle(editor);
        assertTrue(editor.originalBitmap.sameAs(editor.canvasView.displayBitmap));
    }

    @Test
    public void whileDetectionRunsAReleasedBarWaitsUnderDetectFace() throws Exception {
        BeautyActivity editor = open(face()).get();
        // Acts as if face detection were still running.
        editor.autoFlag = true;
        click(editor, R.id.beauty_button_eye_bag);
        release(editor, editor.strengthSeekBar, 20);
        assertTrue(editor.detectFaceDialog.isShowing());
        assertEquals(editor.getString(R.string.detectFace), shadowOf(editor.detectFaceDialog).getMessage().toString());
        // The released level is not kept: the bar reads 0 again and the picture is unchanged.
        assertEquals(0, editor.strengthSeekBar.getProgress());
        assertTrue(editor.originalBitmap.sameAs(editor.canvasView.displayBitmap));

        // Finishing the preparation with the flag set closes the waiting dialog; settle then lets
        // the started tasks end before the test does.
        editor.initBeauty(editor.canvasView, true);
        assertFalse(editor.detectFaceDialog.isShowing());
        settle(editor);
    }

    // Compare while held; pinch zoom, reset view, rotate and flip.
    @Test
    public void compareShowsTheOriginalWhileHeldAndTheViewZoomsResetsTurnsAndFlips() throws Exception {
        BeautyActivity editor = open(face()).get();
        click(editor, R.id.beauty_auto);
        release(editor, editor.autoSeekBar, 25);
        click(editor, R.id.beauty_action_apply_auto);
        Bitmap edit = shown(editor);
        // Auto beauty at 25 must change the shown pixels, or the compare checks below would pass
        // trivially.
        assertFalse(edit.sameAs(placed(editor, editor.originalBitmap)));

        View compare = editor.findViewById(R.id.beauty_button_compare);
        press(compare, MotionEvent.ACTION_DOWN);
        assertTrue(shown(editor).sameAs(placed(editor, editor.originalBitmap)));
        press(compare, MotionEvent.ACTION_UP);
        assertTrue(shown(editor).sameAs(edit));

        float fit = editor.canvasView.getScale();
        pinch(editor.canvasView, 100);
        // The pinch triples the finger span, and the zoom must grow by more than half of that.
        assertTrue(editor.canvasView.getScale() > fit * 1.5f);
        click(editor, R.id.beauty_edit_reset);
        assertEquals(fit, editor.canvasView.getScale(), 1e-4f);

        PointF centre = at(editor, 200, 250);
        click(editor, R.id.button_straighten_rotate_right);
        // After a right turn the top-middle point of the image lies more than 100 px to the right
        // of the point (200, 250).
        assertTrue(at(editor, 200, 0).x > centre.x + 100);
        click(editor, R.id.button_straighten_rotate_left);
        // Turning back puts (200, 0) above (200, 250) by 250 image pixels at the fit scale, as
        // before the turn.
        assertEquals(centre.y - 250 * fit, at(editor, 200, 0).y, 0.5f);
        click(editor, R.id.button_straighten_flip_horizontal);
        assertTrue(at(editor, 0, 250).x > centre.x + 100);
        click(editor, R.id.button_straighten_flip_vertical);
        assertTrue(at(editor, 200, 0).y > centre.y + 100);
        // After both flips the point (200, 250) still shows at the same x.
        assertEquals(centre.x, at(editor, 200, 250).x, 0.5f);
    }

    @Test
    public void compareInsideAToolShowsTheUntouchedPhotoNotTheLastKeptEdit() throws Exception {
        BeautyActivity editor = open(face()).get();
        click(editor, R.id.beauty_auto);
        release(editor, editor.autoSeekBar, 25);
        click(editor, R.id.beauty_action_apply_auto);
        click(editor, R.id.beauty_button_eye_bag);
        release(editor, editor.strengthSeekBar, 25);
        Bitmap trying = shown(editor);
        // The tried eye-bag edit differs from backupBitmap, and backupBitmap holds the auto edit,
        // so it differs from the original; compare must pick the original over both.
        assertFalse(trying.sameAs(placed(editor, editor.canvasView.backupBitmap)));
        assertFalse(editor.originalBitmap.sameAs(editor.canvasView.backupBitmap));

        View compare = editor.findViewById(R.id.beauty_button_compare);
        press(compare, MotionEvent.ACTION_DOWN);
        assertTrue(shown(editor).sameAs(placed(editor, editor.originalBitmap)));
        press(compare, MotionEvent.ACTION_UP);
        assertTrue(shown(editor).sameAs(trying));
    }

    // Every tool button opens its page; apply, cancel and back return to the main page.
    @Test
    public void eachToolOpensItsPageAndApplyCancelAndBackReturnToTheMainPage() throws Exception {
        BeautyActivity editor = open(face()).get();
        // Each row is a tool button, the flipper page it opens and its title string; pages 0
        // sliders, 2 filter, 3 auto, 5 colours.
        int[][] tools = {
                {R.id.beauty_auto, 3, R.string.auto}, {R.id.beauty_button_filter, 2, R.string.filter},
                {R.id.beauty_button_skin, 0, R.string.skin}, {R.id.beauty_button_acne, 0, R.string.acne},
                {R.id.beauty_button_slim, 0, R.string.slim}, {R.id.beauty_button_eye_bag, 0, R.string.eyebag},
                {R.id.beauty_button_enlarge, 0, R.string.enlarge}, {R.id.beauty_button_brighten, 0, R.string.bright},
                {R.id.beauty_button_teeth, 0, R.string.teeth}, {R.id.beauty_button_lips, 5, R.string.lip},
                {R.id.beauty_button_eyecolor, 5, R.string.eyecolor}, {R.id.beauty_button_base, 5, R.string.base},
                {R.id.beauty_button_blush, 5, R.string.blush}};
        for (int[] tool : tools) {
            int page = tool[1];
            // Each page has its own apply and cancel buttons, chosen here from the page number.
            int apply = page == 2 ? R.id.button_lib_ok : page == 3 ? R.id.beauty_action_apply_auto : page == 5 ? R.id.beauty_action_apply_color : R.id.beauty_action_apply;
            int cancel = page == 2 ? R.id.button_lib_cancel : page == 3 ? R.id.beauty_action_cancel_auto : page == 5 ? R.id.beauty_action_cancel_color : R.id.beauty_action_cancel;
            // 0 stands for leaving with the back key instead of a button.
            for (int leave : new int[]{apply, cancel, 0}) {
                click(editor, tool[0]);
                settle(editor);
                String name = editor.getResources().getResourceEntryName(tool[0]);
                assertEquals(name, page, editor.viewFlipper.getDisplayedChild());
                assertEquals(name, View.VISIBLE, editor.viewFlipper.getVisibility());
                assertEquals(name, editor.getString(tool[2]), editor.titleText.getText().toString());
                if (leave == 0) {
                    editor.onBackPressed();
                } else {
                    click(editor, leave);
                }
                settle(editor);
                assertEquals(name, 4, editor.viewFlipper.getDisplayedChild());
                assertEquals(name, View.GONE, editor.viewFlipper.getVisibility());
                // The filter page is left out of the mode check; for the others apply must set
                // APPLY and both cancel and back set CANCEL.
                if (page != 2) {
                    assertEquals(name, leave == apply ? BeautyActivity.BeautyMode.APPLY : BeautyActivity.BeautyMode.CANCEL, editor.currentMode);
                }
            }
        }
        assertFalse(editor.isFinishing());
    }

    @Test
    public void eachToolLightsItsOwnLabelOnly() throws Exception {
        BeautyActivity editor = open(face()).get();
        int accent = editor.getResources().getColor(R.color.colorAccent);
        int[] tools = {R.id.beauty_auto, R.id.beauty_button_skin, R.id.beauty_button_slim, R.id.beauty_button_eye_bag,
                R.id.beauty_button_enlarge, R.id.beauty_button_brighten, R.id.beauty_button_lips, R.id.beauty_button_teeth,
                R.id.beauty_button_eyecolor, R.id.beauty_button_base, R.id.beauty_button_blush};
        for (int tool : tools) {
            click(editor, tool);
            settle(editor);
            // Child 1 of a tool button is its label.
            View own = ((ViewGroup) editor.findViewById(tool)).getChildAt(1);
            for (int n = 1; n <= 11; n++) {
                TextView label = editor.findViewById(editor.getResources().getIdentifier("tv" + n, "id", editor.getPackageName()));
                String name = editor.getResources().getResourceEntryName(tool) + " tv" + n;
                // Only the tool's own label may have the accent colour; the other labels tv1 to
                // tv11 must not.
                assertEquals(name, label == own, label.getCurrentTextColor() == accent);
            }
            editor.onBackPressed();
            settle(editor);
        }
    }

    @Test
    public void applyKeepsAToolsWorkWhileCancelAndBackDropIt() throws Exception {
        BeautyActivity editor = open(face()).get();
        Bitmap start = editor.canvasView.displayBitmap.copy(Bitmap.Config.ARGB_8888, false);
        // Cancel and back are tried in turn, and each must restore the picture from before the
        // tool opened.
        for (int leave : new int[]{R.id.beauty_action_cancel, 0}) {
            click(editor, R.id.beauty_button_eye_bag);
            release(editor, editor.strengthSeekBar, 25);
            assertFalse(start.sameAs(editor.canvasView.displayBitmap));
            if (leave == 0) editor.onBackPressed(); else click(editor, leave);
            settle(editor);
            assertTrue(start.sameAs(editor.canvasView.displayBitmap));
        }
        click(editor, R.id.beauty_button_eye_bag);
        release(editor, editor.strengthSeekBar, 25);
        Bitmap tried = editor.canvasView.displayBitmap.copy(Bitmap.Config.ARGB_8888, false);
        click(editor, R.id.beauty_action_apply);
        settle(editor);
        assertTrue(tried.sameAs(editor.canvasView.displayBitmap));
        // Apply puts the tried picture on screen and in backupBitmap, so later tools start from
        // it.
        assertTrue(tried.sameAs(editor.canvasView.backupBitmap));
    }

    @Test
    public void backOnTheFilterPageFirstDropsATriedFilter() throws Exception {
        BeautyActivity editor = open(face()).get();
        pickFilter(editor, 3);
        assertFalse(editor.originalBitmap.sameAs(editor.canvasView.displayBitmap));
        // The first back only drops the tried filter and stays on page 2; a second back leaves for
        // page 4.
        editor.onBackPressed();
        assertEquals(2, editor.viewFlipper.getDisplayedChild());
        assertTrue(editor.originalBitmap.sameAs(editor.canvasView.displayBitmap));
        editor.onBackPressed();
        assertEquals(4, editor.viewFlipper.getDisplayedChild());
    }

    // Back on the main page asks to save; Cancel stays, No goes home, Yes saves and goes home.
    @Test
    public void backOnTheMainPageAsksToSave() throws Exception {
        BeautyActivity editor = open(face()).get();
        editor.onBackPressed();
        // Negative is the dialog's Cancel: the editor stays and nothing is started.
        answer(editor, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(editor.isFinishing());
        assertNull(shadowOf(editor).getNextStartedActivity());

        editor.onBackPressed();
        answer(editor, DialogInterface.BUTTON_NEUTRAL);
        assertWentHome(editor);
        // Neutral leaves without saving, so the folder holds no JPEG.
        assertEquals(0, saved().length);

        editor = open(face()).get();
        editor.onBackPressed();
        answer(editor, DialogInterface.BUTTON_POSITIVE);
        assertWentHome(editor);
        assertEquals(1, saved().length);
        // Positive saves exactly one file, and the editor records its path in savedImagePath.
        assertEquals(saved()[0].getAbsolutePath(), BeautyActivity.savedImagePath);
    }

    // Save writes the edited JPEG, opens the share screen with it, and My Creation lists it; discard saves nothing.
    @Test
    public void saveWritesTheEditedJpegOpensShareAndShowsInMyCreation() throws Exception {
        BeautyActivity editor = open(face()).get();
        click(editor, R.id.beauty_button_cancel_image);
        answer(editor, DialogInterface.BUTTON_NEUTRAL);
        assertWentHome(editor);
        assertEquals(0, saved().length);

        editor = open(face()).get();
        pickFilter(editor, 3);
        click(editor, R.id.button_lib_ok);
        // Both shots go through the editor's trimTransparent, so they can be compared with the
        // saved file at its size.
        Bitmap edit = editor.trimTransparent(shown(editor));
        Bitmap plain = editor.trimTransparent(placed(editor, editor.originalBitmap));
        click(editor, R.id.beauty_button_save_image);

        File[] files = saved();
        assertEquals(1, files.length);
        // Eight digits, an underscore, six digits, then .jpg.
        assertTrue(files[0].getName().matches("\\d{8}_\\d{6}\\.jpg"));
        assertEquals(files[0].getAbsolutePath(), BeautyActivity.savedImagePath);
        byte[] bytes = Files.readAllBytes(files[0].toPath());
        // 0xFF 0xD8 opens every JPEG file.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
        Bitmap jpeg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(edit.getWidth(), jpeg.getWidth());
        assertEquals(edit.getHeight(), jpeg.getHeight());
        // JPEG loss is allowed, but the file must be more than ten times closer to the edit than
        // to the unedited picture.
        assertTrue(difference(jpeg, edit) < difference(jpeg, plain) / 10);

        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(editor.isFinishing());
        assertTrue(edit.sameAs(BeautyActivity.sourceBitmap));
        ShareActivity shareScreen = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        // The share screen shows the very bitmap object the editor left in sourceBitmap.
        assertSame(BeautyActivity.sourceBitmap, ((BitmapDrawable) ((ImageView) shareScreen.findViewById(R.id.main_share_image)).getDrawable()).getBitmap());

        // Granted first, since My Creation reads the picture folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MyCreationActivity creations = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        assertEquals(1, ((GridView) creations.findViewById(R.id.photosGridView)).getAdapter().getCount());
        // After the clear in freshSession, the only listed path is the file saved in this test.
        assertEquals(files[0].getAbsolutePath(), CreationStore.images.get(0));
    }

    /** Mean absolute channel difference. */
    private static double difference(Bitmap a, Bitmap b) {
        long sum = 0;
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                // b is read at a's coordinates, so b must be at least as large as a.
                int p = a.getPixel(x, y), q = b.getPixel(x, y);
                sum += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q)) + Math.abs(Color.blue(p) - Color.blue(q));
            }
        }
        // Mean of the absolute red, green and blue differences, 0 to 255; one 1x1 pixel off by 30
        // in a single channel gives 30 / 3 = 10.
        return sum / (3.0 * a.getWidth() * a.getHeight());
    }

    // The acne help opens and closes; the first auto beauty plays the sparkle and the sound.
    @Test
    public void acneHelpOpensAndClosesAndTheFirstAutoBeautySparkles() throws Exception {
        BeautyActivity editor = open(face()).get();
        click(editor, R.id.beauty_button_acne);
        click(editor, R.id.beauty_help);
        // The help view is added to mainLayout, and tapping it hides it again.
        assertSame(editor.mainLayout, editor.acneHelpView.getParent());
        assertEquals(View.VISIBLE, editor.acneHelpView.getVisibility());
        click(editor, R.id.beauty_acne_help_layout);
        assertEquals(View.GONE, editor.acneHelpView.getVisibility());
        click(editor, R.id.beauty_help);
        assertEquals(View.VISIBLE, editor.acneHelpView.getVisibility());
        editor.onBackPressed();
        // Back first closes the help and stays on page 0, the acne page.
        assertEquals(View.GONE, editor.acneHelpView.getVisibility());
        assertEquals(0, editor.viewFlipper.getDisplayedChild());
        click(editor, R.id.beauty_action_cancel);

        ViewGroup content = editor.findViewById(android.R.id.content);
        // Child count before the sparkle, so the sparkle view can be found as the next child.
        int views = content.getChildCount();
        click(editor, R.id.beauty_auto);
        release(editor, editor.autoSeekBar, 20);
        assertSparkled(editor, content, views);
        release(editor, editor.autoSeekBar, 10);
        // A second release still leaves one player, so the sound plays only for the first auto
        // beauty.
        assertEquals(1, players.size());
    }

    /** One sound from anim_sound started, and one burst of particles drawn over the screen. */
    private void assertSparkled(BeautyActivity editor, ViewGroup content, int views) {
        assertEquals(1, players.size());
        // The 200 ms clip may already have finished, so either state is accepted.
        assertTrue(EnumSet.of(ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.PLAYBACK_COMPLETED).contains(players.get(0).getState()));
        assertEquals(DataSource.toDataSource("android.resource://" + editor.getPackageName() + "/" + R.raw.anim_sound), players.get(0).getDataSource());
        // Exactly one view was added to the content, and it is the sparkle.
        assertEquals(views + 1, content.getChildCount());
        View sparkle = content.getChildAt(views);
        Bitmap drawn = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        sparkle.draw(new Canvas(drawn));
        int lit = 0;
        // Samples every second pixel in each direction; one visible pixel is enough to count as
        // drawn.
        for (int y = 0; y < drawn.getHeight(); y += 2) {
            for (int x = 0; x < drawn.getWidth(); x += 2) {
                if (Color.alpha(drawn.getPixel(x, y)) > 0) lit++;
            }
        }
        assertTrue(lit > 0);
    }

    @Test
    public void aReleaseDuringTheAutoPreparationIsAppliedWithTheSparkleWhenItEnds() throws Exception {
        BeautyActivity editor = open(face()).get();
        // Starts the preparation again, so the release below arrives before it has finished.
        editor.initBeauty(editor.canvasView, true);
        click(editor, R.id.beauty_auto);
        editor.autoSeekBar.setProgress(20);
        editor.seekBarListener.onStopTrackingTouch(editor.autoSeekBar);
        // The release is held back: the progress dialog shows and the picture is unchanged until
        // the preparation ends.
        assertTrue(editor.autoRefreshPending);
        assertTrue(editor.autoProgressDialog.isShowing());
        assertTrue(editor.originalBitmap.sameAs(editor.canvasView.displayBitmap));
        ViewGroup content = editor.findViewById(android.R.id.content);
        int views = content.getChildCount();

        settle(editor);
        assertFalse(editor.autoRefreshPending);
        assertFalse(editor.autoProgressDialog.isShowing());
        // Once settled, the held release is applied, the dialog closes and the sparkle plays.
        assertFalse(editor.originalBitmap.sameAs(editor.canvasView.displayBitmap));
        assertSparkled(editor, content, views);
    }

    @Test
    public void aReleaseDuringTheAutoPreparationLoadsNothingWhenItsResultCouldNotBeWritten() throws Exception {
        BeautyActivity editor = open(face()).get();
        File blocked = new File(folder(), "dstSmth.tmp");
        // Replaces dstSmth.tmp in the save folder with a non-empty directory, so a file of that
        // name cannot be written there.
        assertTrue(blocked.delete() && new File(blocked, "in-the-way").mkdirs());
        editor.initBeauty(editor.canvasView, true);
        click(editor, R.id.beauty_auto);
        editor.autoSeekBar.setProgress(20);
        editor.seekBarListener.onStopTrackingTouch(editor.autoSeekBar);
        settle(editor);
        assertFalse(editor.autoProgressDialog.isShowing());
        // When the result could not be written the held release changes nothing, and the dialog
        // still closes.
        assertTrue(editor.originalBitmap.sameAs(editor.canvasView.displayBitmap));
    }
}
