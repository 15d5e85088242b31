/*
 * Holds the helpers that both tool test classes share, and tests the auto, filter, skin, acne,
 * slim, eye-bag, enlarge and brighten tools of BeautyActivity. The helpers drive the activity
 * directly: click routes a button through myClickHandler, release finds the bar for the shown
 * flipper page and calls the seek bar listener as a drag would, and tap maps picture coordinates
 * through the canvas view matrix into touch events. Each helper ends with settle before any pixels
 * are read. A @Before hook gives ShadowMediaPlayer media info for the sound of the first auto
 * beauty. The tests compare the display bitmap with snapshots, check that apply also copies into
 * backupBitmap and that cancel and undo restore earlier states, and check that a photo without a
 * face only brings the detectFailed toast.
 */
package com.elvalia.beautylib;

import static com.elvalia.beautylib.EditorTestSupport.FACE;
import static com.elvalia.beautylib.EditorTestSupport.changed;
import static com.elvalia.beautylib.EditorTestSupport.face;
import static com.elvalia.beautylib.EditorTestSupport.noFace;
import static com.elvalia.beautylib.EditorTestSupport.open;
import static com.elvalia.beautylib.EditorTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;

import com.elvalia.lyrebirdlibrary.EffectFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R;

/** The first half of the editor's tools, each used through the editor on face(). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautyToolsTest {

    // Parts of face(): the detector's box is FACE, widened by the editor; the stand-in places eyes
    // at 0.37-0.43 of the box height (y 203-220) and the jaw about y 310.
    static final Rect AROUND_FACE = new Rect(75, 0, 328, 427), EYES = new Rect(105, 185, 295, 240),
            UNDER_EYES = new Rect(105, 219, 295, 265), EYE_LINE = new Rect(130, 208, 270, 216);
    /**
     * The bar-driven tools of this file, run one after another by the level test;
     * beauty_panel_auto is the acne tool's auto panel.
     */
    static final int[] TOOLS = {R.id.beauty_auto, R.id.beauty_button_skin, R.id.beauty_panel_auto, R.id.beauty_button_slim,
            R.id.beauty_button_eye_bag, R.id.beauty_button_enlarge, R.id.beauty_button_brighten};

    /** Opens a tool from its button (the acne panels through the acne button first). */
    static void click(BeautyActivity e, int id) throws InterruptedException {
        // The two panel buttons live inside the acne tool, so the acne button is clicked first;
        // the recursion stops after one level because the acne button is not a panel.
        if (id == R.id.beauty_panel_auto || id == R.id.beauty_panel_manual) click(e, R.id.beauty_button_acne);
        e.myClickHandler(e.findViewById(id));
        settle(e);
    }

    /** Drags the bar of the open tool to level and lets go, then waits for the tool's task. */
    static void release(BeautyActivity e, int level) throws InterruptedException {
        // Page 3 is the auto page with autoSeekBar and page 5 the colour page with
        // intensitySeekBar; on any other page the acne mode uses acneSeekBar and every other tool
        // uses strengthSeekBar.
        int page = e.viewFlipper.getDisplayedChild();
        SeekBar bar = page == 3 ? e.autoSeekBar : page == 5 ? e.intensitySeekBar
                : e.currentMode == BeautyActivity.BeautyMode.ACNE ? e.acneSeekBar : e.strengthSeekBar;
        // The bar's progress is set first so that its state matches the value the listener is
        // given; the listener then gets fromUser true and the stop of the drag, the point at which
        // the tools act.
        bar.setProgress(level);
        e.seekBarListener.onProgressChanged(bar, level, true);
        e.seekBarListener.onStopTrackingTouch(bar);
        settle(e);
    }

    static Bitmap shot(BeautyActivity e) {
        // An immutable copy, so later edits to displayBitmap cannot alter the snapshot.
        return e.canvasView.displayBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /** Opens the tool on a new editor for face(), uses it at level 20 and tells what changed in and around region. */
    static int[] use(int tool, Rect region) throws InterruptedException {
        // Each call opens its own editor, so no earlier tool can leak into the result.
        BeautyActivity e = open(face()).get();
        Bitmap before = shot(e);
        click(e, tool);
        release(e, 20);
        return changed(before, e.canvasView.displayBitmap, region);
    }

    /**
     * inOut[0] counts the pixels changed inside the region and inOut[1] those outside; at least
     * least inside and none outside are required.
     */
    static void assertOnly(int[] inOut, int least) {
        assertTrue(inOut[0] + " pixels changed in the region", inOut[0] >= least);
        assertEquals("pixels changed outside the region", 0, inOut[1]);
    }

    /**
     * Mean of red+green+blue per pixel, truncated by two integer divisions; a rectangle of
     * (100,100,100) pixels gives 300.
     */
    static int brightness(Bitmap b, Rect r) {
        long sum = 0;
        for (int y = r.top; y < r.bottom; y++)
            for (int x = r.left; x < r.right; x++) sum += Color.red(b.getPixel(x, y)) + Color.green(b.getPixel(x, y)) + Color.blue(b.getPixel(x, y));
        return (int) (sum / r.width() / r.height());
    }

    /**
     * Counts the pixels in row y whose red is above 130, used as the width of skin across that
     * row.
     */
    static int skinWidth(Bitmap b, int y) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++) if (Color.red(b.getPixel(x, y)) > 130) n++;
        return n;
    }

    /** A tap on the canvas at a point of the picture. */
    static void tap(BeautyActivity e, float x, float y) throws InterruptedException {
        // mapPoints turns picture coordinates into view coordinates in place, because touch events
        // are read in view space; a down and an up at the same time and point make one tap, and
        // each event is recycled after dispatch.
        float[] p = {x, y};
        e.canvasView.viewMatrix.mapPoints(p);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(t, t, action, p[0], p[1], 0);
            e.canvasView.dispatchTouchEvent(event);
            event.recycle();
        }
        settle(e);
    }

    /** An item of a list, laid out. */
    static View item(RecyclerView list, int index) {
        // A 4000 by 100 exact layout makes the RecyclerView bind a holder for each position that
        // fits; findViewHolderForAdapterPosition returns null for a position it has not laid out,
        // and the call on itemView then fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 100);
        return list.findViewHolderForAdapterPosition(index).itemView;
    }

    static int undoIcon(BeautyActivity e) {
        // The resource id the undo button's drawable was created from, read through its
        // Robolectric shadow.
        return shadowOf(e.undoButton.getDrawable()).getCreatedFromResId();
    }

    /** The apply or cancel button of the page shown. */
    static int action(BeautyActivity e, boolean apply) {
        // The same page mapping as in release: page 3 has the auto buttons, page 5 the colour
        // buttons, and every other page the main ones.
        int page = e.viewFlipper.getDisplayedChild();
        return page == 3 ? (apply ? R.id.beauty_action_apply_auto : R.id.beauty_action_cancel_auto)
                : page == 5 ? (apply ? R.id.beauty_action_apply_color : R.id.beauty_action_cancel_color)
                : apply ? R.id.beauty_action_apply : R.id.beauty_action_cancel;
    }

    /** Each tool in turn on one editor: cancel brings the picture back, apply keeps it as what the next tools start from. */
    static void checkApplyAndCancel(int... tools) throws InterruptedException {
        // One editor for the whole list, so each tool starts from the picture the tools before it
        // applied.
        BeautyActivity e = open(face()).get();
        for (int tool : tools) {
            String name = e.getResources().getResourceEntryName(tool);
            Bitmap before = shot(e);
            click(e, tool);
            release(e, 20);
            // The tool must change the picture, cancel must bring back the snapshot, and after the
            // second use apply must leave that result in both the display and the backup bitmaps.
            assertFalse(name, before.sameAs(e.canvasView.displayBitmap));
            click(e, action(e, false));
            assertTrue(name, before.sameAs(e.canvasView.displayBitmap));
            click(e, tool);
            release(e, 20);
            Bitmap applied = shot(e);
            click(e, action(e, true));
            assertTrue(name, applied.sameAs(e.canvasView.displayBitmap) && applied.sameAs(e.canvasView.backupBitmap));
        }
    }

    /** Each tool's bar on a photo without a face: the detectFailed toast and no change. */
    static void checkNoFace(int... tools) throws InterruptedException {
        // The toast shadow is reset for each tool so the latest toast comes from this tool;
        // onBackPressed leaves the tool before the next one opens.
        BeautyActivity e = open(noFace()).get();
        Bitmap original = shot(e);
        for (int tool : tools) {
            ShadowToast.reset();
            click(e, tool);
            release(e, 20);
            assertEquals(e.getString(R.string.detectFailed), ShadowToast.getTextOfLatestToast());
            assertTrue(original.sameAs(e.canvasView.displayBitmap));
            e.onBackPressed();
        }
    }

    /** The first auto beauty plays a sound. */
    @Before
    public void sound() {
        // Every media source reports a 200 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @Test
    public void autoBlendsTheAutoBeautyResultOverTheFace() throws Exception {
        // The auto result must change at least 5000 pixels, all inside AROUND_FACE.
        assertOnly(use(R.id.beauty_auto, AROUND_FACE), 5000);
    }

    @Test
    public void filterRecoloursTheWholePictureKeptByOkAndDroppedByCancel() throws Exception {
        BeautyActivity e = open(face()).get();
        Bitmap original = shot(e);
        click(e, R.id.beauty_button_filter);
        // The filter opens on page 2 with 33 entries, counted both by faceDetector's item count
        // and by the list's children.
        assertEquals(2, e.viewFlipper.getDisplayedChild());
        assertEquals(33, e.faceDetector.getItemCount());
        ViewGroup list = e.effectFragment.getView().findViewById(R.id.lib_filter_list);
        assertEquals(33, list.getChildCount());
        list.getChildAt(7).performClick();
        Bitmap seventh = shot(e);
        int[] recoloured = changed(original, seventh, FACE);
        // Filter 7 must recolour more than 99% of the pixels inside FACE and more than 99% of the
        // rest of the 400 by 500 picture.
        assertTrue(recoloured[0] > 0.99 * FACE.width() * FACE.height() && recoloured[1] > 0.99 * (400 * 500 - FACE.width() * FACE.height()));
        // ok returns to page 4 and keeps the seventh filter.
        click(e, R.id.button_lib_ok);
        assertEquals(4, e.viewFlipper.getDisplayedChild());
        click(e, R.id.beauty_button_filter);
        // The same list view is used again: choosing filter 3 changes the picture, and cancel
        // returns it to the seventh filter's result.
        list.getChildAt(3).performClick();
        assertFalse(seventh.sameAs(e.canvasView.displayBitmap));
        click(e, R.id.button_lib_cancel);
        assertTrue(seventh.sameAs(e.canvasView.displayBitmap));
    }

    @Test
    public void aFilterStaysOnceOverTheToolsAfterIt() throws Exception {
        BeautyActivity e = open(face()).get();
        // The expected picture is built by calling applyParameters(5, …) on a mutable copy;
        // choosing entry 5 in the auto page's list and applying without moving the bar must give
        // exactly this picture.
        Bitmap fifth = shot(e).copy(Bitmap.Config.ARGB_8888, true);
        EffectFragment.applyParameters(5, fifth);
        click(e, R.id.beauty_auto);
        item((RecyclerView) e.findViewById(R.id.beauty_filter_recycler_view), 5).performClick();
        click(e, R.id.beauty_action_apply_auto);
        assertTrue(fifth.sameAs(e.canvasView.displayBitmap));
        // On a fresh editor, filter 7 is kept, then eye bag is used and cancelled; the picture
        // must return to the filtered one with the filter neither lost nor applied twice.
        e = open(face()).get();
        click(e, R.id.beauty_button_filter);
        ((ViewGroup) e.effectFragment.getView().findViewById(R.id.lib_filter_list)).getChildAt(7).performClick();
        click(e, R.id.button_lib_ok);
        Bitmap seventh = shot(e);
        click(e, R.id.beauty_button_eye_bag);
        release(e, 20);
        click(e, R.id.beauty_action_cancel);
        assertTrue(seventh.sameAs(e.canvasView.displayBitmap));
    }

    @Test
    public void skinSmoothsTheFace() throws Exception {
        assertOnly(use(R.id.beauty_button_skin, AROUND_FACE), 5000);
    }

    @Test
    public void acneAutoLiftsSpotsOverTheFace() throws Exception {
        Bitmap photo = face();
        Paint red = new Paint();
        red.setColor(Color.rgb(215, 120, 110));
        // A reddish spot of radius 5 at (150,300) for the auto panel to find.
        new Canvas(photo).drawCircle(150, 300, 5, red);
        BeautyActivity e = open(photo).get();
        Bitmap before = shot(e);
        click(e, R.id.beauty_panel_auto);
        release(e, 25);
        assertOnly(changed(before, e.canvasView.displayBitmap, AROUND_FACE), 20);
        int spot = e.canvasView.displayBitmap.getPixel(150, 300);
        // After level 25 the spot's centre must have green above 140 and blue above 125, lifted
        // towards the surrounding skin.
        assertTrue(Integer.toHexString(spot), Color.green(spot) > 140 && Color.blue(spot) > 125);
    }

    @Test
    public void acneManualTapHealsTheSpotUnderIt() throws Exception {
        BeautyActivity e = open(face()).get();
        Bitmap before = shot(e);
        click(e, R.id.beauty_button_acne);
        // One tap at (150,230) must change at least 30 pixels, all within the 60 by 60 box around
        // it, and leave the centre's green within 12 of 172.
        tap(e, 150, 230);
        int[] healed = changed(before, e.canvasView.displayBitmap, new Rect(120, 200, 180, 260));
        assertOnly(healed, 30);
        int spot = e.canvasView.displayBitmap.getPixel(150, 230);
        assertTrue(Integer.toHexString(spot), Math.abs(Color.green(spot) - 172) < 12);
        release(e, 0); // the smallest brush
        Bitmap once = shot(e);
        // A tap with the smallest brush changes some pixels but fewer than the first tap did, and
        // none outside its own box.
        tap(e, 250, 270);
        int[] small = changed(once, e.canvasView.displayBitmap, new Rect(220, 240, 280, 300));
        assertTrue(small[0] > 0 && small[0] < healed[0] && small[1] == 0);
    }

    @Test
    public void slimPullsTheJawIn() throws Exception {
        BeautyActivity e = open(face()).get();
        Bitmap before = shot(e);
        click(e, R.id.beauty_button_slim);
        release(e, 20);
        Bitmap after = e.canvasView.displayBitmap;
        // The jaw row y 320 must lose at least 4 skin pixels, while the eye row 212 keeps its
        // width to within 1.
        assertTrue(skinWidth(after, 320) <= skinWidth(before, 320) - 4);
        assertTrue(Math.abs(skinWidth(after, 212) - skinWidth(before, 212)) <= 1);
    }

    @Test
    public void eyeBagEvensTheAreasUnderTheEyes() throws Exception {
        assertOnly(use(R.id.beauty_button_eye_bag, UNDER_EYES), 1000);
    }

    @Test
    public void enlargeDrawsBothEyesLarger() throws Exception {
        BeautyActivity e = open(face()).get();
        Bitmap before = shot(e);
        click(e, R.id.beauty_button_enlarge);
        release(e, 20);
        assertOnly(changed(before, e.canvasView.displayBitmap, EYES), 1000);
        // As in the blush test, more than 500 changes in each half of the picture show that both
        // eyes were enlarged.
        assertTrue(changed(before, e.canvasView.displayBitmap, new Rect(0, 0, 200, 500))[0] > 500);
        assertTrue(changed(before, e.canvasView.displayBitmap, new Rect(200, 0, 400, 500))[0] > 500);
    }

    @Test
    public void brightenBrightensTheEyes() throws Exception {
        BeautyActivity e = open(face()).get();
        Bitmap before = shot(e);
        click(e, R.id.beauty_button_brighten);
        release(e, 20);
        assertOnly(changed(before, e.canvasView.displayBitmap, EYES), 1000);
        // The mean channel sum along the eye line must rise by more than 10.
        assertTrue(brightness(e.canvasView.displayBitmap, EYE_LINE) > brightness(before, EYE_LINE) + 10);
    }

    @Test
    public void levelZeroLeavesThePictureAndAHigherLevelChangesMore() throws Exception {
        BeautyActivity e = open(face()).get();
        Bitmap original = shot(e);
        // For each tool: level 8 must change some pixels in FACE, level 25 at least as many, and
        // level 0 must bring back the original exactly; the back press leaves the tool before the
        // next one.
        for (int tool : TOOLS) {
            click(e, tool);
            release(e, 8);
            int low = changed(original, e.canvasView.displayBitmap, FACE)[0];
            release(e, 25);
            int high = changed(original, e.canvasView.displayBitmap, FACE)[0];
            release(e, 0);
            assertTrue(e.getResources().getResourceEntryName(tool), low > 0 && high >= low && original.sameAs(e.canvasView.displayBitmap));
            e.onBackPressed();
            settle(e);
        }
    }

    @Test
    public void applyKeepsTheChangeForTheNextToolsAndCancelDropsIt() throws Exception {
        checkApplyAndCancel(R.id.beauty_auto, R.id.beauty_button_skin, R.id.beauty_panel_auto, R.id.beauty_button_slim,
                R.id.beauty_button_enlarge, R.id.beauty_button_brighten); // eye bag: BeautyActivityTest
    }

    @Test
    public void withoutAFaceTheBarsShowDetectFailedAndChangeNothing() throws Exception {
        checkNoFace(R.id.beauty_auto, R.id.beauty_button_skin, R.id.beauty_panel_auto, R.id.beauty_button_eye_bag,
                R.id.beauty_button_enlarge, R.id.beauty_button_brighten); // slim: BeautyActivityTest
    }

    @Test
    public void aReleaseWhileThePreparationRunsIsAppliedWhenItEnds() throws Exception {
        // For skin and acne auto, initBeauty starts the preparation again, so the release arrives
        // while it runs.
        BeautyActivity e = open(face()).get();
        for (int tool : new int[]{R.id.beauty_button_skin, R.id.beauty_panel_auto}) {
            if (tool == R.id.beauty_panel_auto) e.myClickHandler(e.findViewById(R.id.beauty_button_acne));
            e.myClickHandler(e.findViewById(tool));
            e.initBeauty(e.canvasView, true); // the preparations run again
            SeekBar bar = tool == R.id.beauty_button_skin ? e.strengthSeekBar : e.acneSeekBar;
            e.seekBarListener.onProgressChanged(bar, 20, true);
            e.seekBarListener.onStopTrackingTouch(bar);
            // During the preparation the picture is untouched, the pending flag is set and the
            // tool's dialog is showing; after settle the change appears and both dialogs are
            // closed.
            assertTrue(e.originalBitmap.sameAs(e.canvasView.displayBitmap));
            assertTrue(tool == R.id.beauty_button_skin ? e.skinPending && e.busyDialog.isShowing() : e.acneRefreshPending && e.loadingDialog2.isShowing());
            settle(e);
            assertFalse(e.originalBitmap.sameAs(e.canvasView.displayBitmap));
            assertFalse(e.busyDialog.isShowing() || e.loadingDialog2.isShowing());
            e.onBackPressed();
            settle(e);
        }
    }

    @Test
    public void undoDropsTheLastTapAndGreysOutWhenNoneIsLeft() throws Exception {
        // With no taps yet the undo icon is the disabled one.
        BeautyActivity e = open(face()).get();
        click(e, R.id.beauty_button_acne);
        assertEquals(R.drawable.beauty_ic_undo_disabled, undoIcon(e));
        Bitmap none = shot(e);
        tap(e, 150, 230);
        Bitmap one = shot(e);
        tap(e, 170, 270);
        assertEquals(R.drawable.beauty_ic_undo, undoIcon(e));
        // Each undo removes one tap, and the icon turns disabled again only when no tap is left.
        click(e, R.id.beauty_undo);
        assertTrue(one.sameAs(e.canvasView.displayBitmap));
        assertEquals(R.drawable.beauty_ic_undo, undoIcon(e));
        click(e, R.id.beauty_undo);
        assertTrue(none.sameAs(e.canvasView.displayBitmap));
        assertEquals(R.drawable.beauty_ic_undo_disabled, undoIcon(e));
    }

    @Test
    public void applyAfterAnUndoKeepsOnlyTheTapsLeft() throws Exception {
        // Apply after an undo must keep only the first tap, in both the display and the backup
        // bitmaps.
        BeautyActivity e = open(face()).get();
        click(e, R.id.beauty_button_acne);
        tap(e, 150, 230);
        Bitmap one = shot(e);
        tap(e, 170, 270);
        click(e, R.id.beauty_undo);
        click(e, R.id.beauty_action_apply);
        assertTrue(one.sameAs(e.canvasView.displayBitmap));
        assertTrue(one.sameAs(e.canvasView.backupBitmap));
    }
}
