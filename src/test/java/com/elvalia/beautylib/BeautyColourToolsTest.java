/*
 * Tests the lips, blush, base, eye-colour and teeth tools of BeautyActivity under Robolectric with
 * native graphics, each on an editor opened on face(). A test snapshots the display bitmap, opens
 * a tool with click, drives its bar with release or taps a swatch with pick, then compares pixels
 * with the snapshot through changed and assertOnly. The rectangles mark where a tool may touch the
 * picture, and a single changed pixel outside one fails the test. The last two tests hand this
 * file's tool list to the shared apply/cancel and no-face checks.
 */
package com.elvalia.beautylib;

import static com.elvalia.beautylib.BeautyToolsTest.AROUND_FACE;
import static com.elvalia.beautylib.BeautyToolsTest.EYES;
import static com.elvalia.beautylib.BeautyToolsTest.assertOnly;
import static com.elvalia.beautylib.BeautyToolsTest.brightness;
import static com.elvalia.beautylib.BeautyToolsTest.click;
import static com.elvalia.beautylib.BeautyToolsTest.item;
import static com.elvalia.beautylib.BeautyToolsTest.release;
import static com.elvalia.beautylib.BeautyToolsTest.shot;
import static com.elvalia.beautylib.EditorTestSupport.changed;
import static com.elvalia.beautylib.EditorTestSupport.face;
import static com.elvalia.beautylib.EditorTestSupport.open;
import static com.elvalia.beautylib.EditorTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R;

/** The second half of the editor's tools, each used through the editor on face(). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautyColourToolsTest {

    // Parts of face() where the stand-in puts the lips (y 301-334), the mouth opening and the cheeks.
    static final Rect LIPS = new Rect(160, 292, 240, 342), MOUTH = new Rect(172, 308, 228, 326), CHEEKS = new Rect(100, 220, 300, 320);
    /**
     * COLOUR_TOOLS holds the tools checked for their starting level and their remembered swatch;
     * TOOLS adds the teeth button and is what the shared checks run.
     */
    static final int[] COLOUR_TOOLS = {R.id.beauty_button_lips, R.id.beauty_button_blush, R.id.beauty_button_base, R.id.beauty_button_eyecolor};
    static final int[] TOOLS = {R.id.beauty_button_lips, R.id.beauty_button_blush, R.id.beauty_button_base, R.id.beauty_button_eyecolor,
            R.id.beauty_button_teeth};

    /** Taps a swatch of the open colour tool's list. */
    static void pick(BeautyActivity e, int index) throws InterruptedException {
        // item measures and lays the list out first, so the view holder for index exists before
        // the click; settle follows so the assertions read the picture after the swatch has been
        // used.
        item(e.colorRecycler, index).performClick();
        settle(e);
    }

    /**
     * Sums the absolute red, green and blue differences at one pixel and ignores alpha, so the
     * result runs from 0 to 765; for example (200,100,50) against (190,110,50) gives 10+10+0 = 20.
     */
    static int difference(Bitmap a, Bitmap b, int x, int y) {
        int p = a.getPixel(x, y), q = b.getPixel(x, y);
        return Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q)) + Math.abs(Color.blue(p) - Color.blue(q));
    }

    @Test
    public void lipTintsTheLipsAndTheMouthSwitchDecidesAboutTheInside() throws Exception {
        BeautyActivity e = open(face()).get();
        Bitmap before = shot(e);
        click(e, R.id.beauty_button_lips);
        release(e, 20);
        // At least 500 pixels must change inside LIPS and none outside it.
        assertOnly(changed(before, e.canvasView.displayBitmap, LIPS), 500);
        assertTrue(difference(before, e.canvasView.displayBitmap, 200, 318) < 15); // the mouth opening stays as it was
        // With the switch turned off the tint also covers the mouth opening, so the point
        // (200,318) must now move by more than 40, while every change still stays inside LIPS.
        e.mouthSwitch.setChecked(false);
        settle(e);
        assertEquals(e.getString(R.string.mouth_closed), e.mouthLabel.getText().toString());
        assertOnly(changed(before, e.canvasView.displayBitmap, LIPS), 500);
        assertTrue(difference(before, e.canvasView.displayBitmap, 200, 318) > 40);
        // Snapshot of the current lip colour, so that picking swatch 5 must give a different
        // picture.
        Bitmap red = shot(e);
        pick(e, 5);
        assertFalse(red.sameAs(e.canvasView.displayBitmap));
        assertOnly(changed(before, e.canvasView.displayBitmap, LIPS), 500);
    }

    @Test
    public void blushTintsTheCheeksInTheChosenStyle() throws Exception {
        BeautyActivity e = open(face()).get();
        Bitmap before = shot(e);
        click(e, R.id.beauty_button_blush);
        release(e, 20);
        assertOnly(changed(before, e.canvasView.displayBitmap, CHEEKS), 1000);
        // Splitting the picture at x = 200 and asking for more than 500 changes in each half shows
        // that both cheeks are tinted, not just one.
        assertTrue(changed(before, e.canvasView.displayBitmap, new Rect(0, 0, 200, 500))[0] > 500);
        assertTrue(changed(before, e.canvasView.displayBitmap, new Rect(200, 0, 400, 500))[0] > 500);
        Bitmap first = shot(e);
        click(e, R.id.blush_style_3);
        // Index 2 is style 3, so only that icon gets the colorAccent background and the other
        // three stay at colour 0.
        ImageView[] styles = {e.blushStyle1, e.blushStyle2, e.blushStyle3, e.blushStyle4};
        for (int i = 0; i < 4; i++)
            assertEquals(i == 2 ? e.getResources().getColor(R.color.colorAccent) : 0, ((ColorDrawable) styles[i].getBackground()).getColor());
        assertFalse(first.sameAs(e.canvasView.displayBitmap));
        assertOnly(changed(before, e.canvasView.displayBitmap, CHEEKS), 1000);
    }

    @Test
    public void baseLaysAToneOverTheFaceLeavingEyesAndMouth() throws Exception {
        BeautyActivity e = open(face()).get();
        Bitmap before = shot(e);
        click(e, R.id.beauty_button_base);
        // The swatch is picked before the bar is released, so the tone is laid with swatch 6.
        pick(e, 6);
        release(e, 20);
        Bitmap after = e.canvasView.displayBitmap;
        assertOnly(changed(before, after, AROUND_FACE), 5000);
        // Each cheek and forehead point must change by more than three times each eye or mouth
        // point plus 20; if an eye point moved by 10, a cheek point would need more than 50.
        for (int[] cheek : new int[][]{{130, 250}, {270, 250}, {200, 150}})
            for (int[] kept : new int[][]{{160, 212}, {240, 212}, {200, 318}})
                assertTrue(difference(before, after, cheek[0], cheek[1]) > 3 * difference(before, after, kept[0], kept[1]) + 20);
    }

    @Test
    public void eyeColourTintsBothIrisesWithTheLensCentredOnEachEye() throws Exception {
        BeautyActivity e = open(face()).get();
        Bitmap before = shot(e);
        click(e, R.id.beauty_button_eyecolor);
        release(e, 20);
        assertOnly(changed(before, e.canvasView.displayBitmap, EYES), 300);
        for (int eye : new int[]{160, 240}) { // the middle of the changes on each side is the eye's centre
            // For each eye the window is 80 pixels wide around its column and spans the EYES rows;
            // the integer mean of the changed pixels' x and y must fall within 3 of the eye column
            // and of row 212.
            int n = 0, sx = 0, sy = 0;
            for (int y = EYES.top; y < EYES.bottom; y++)
                for (int x = eye - 40; x < eye + 40; x++)
                    if (before.getPixel(x, y) != e.canvasView.displayBitmap.getPixel(x, y)) { n++; sx += x; sy += y; }
            assertTrue(n > 100 && Math.abs(sx / n - eye) <= 3 && Math.abs(sy / n - 212) <= 3);
        }
        // The second swatch must recolour the irises again without leaving EYES.
        Bitmap first = shot(e);
        pick(e, 4);
        assertFalse(first.sameAs(e.canvasView.displayBitmap));
        assertOnly(changed(before, e.canvasView.displayBitmap, EYES), 300);
    }

    @Test
    public void teethAreWhitenedInsideTheMouth() throws Exception {
        BeautyActivity e = open(face()).get();
        Bitmap before = shot(e);
        click(e, R.id.beauty_button_teeth);
        release(e, 20);
        assertOnly(changed(before, e.canvasView.displayBitmap, MOUTH), 200);
        // A strip in the middle of MOUTH whose mean channel sum must rise by more than 15.
        Rect middle = new Rect(185, 315, 215, 320);
        assertTrue(brightness(e.canvasView.displayBitmap, middle) > brightness(before, middle) + 15);
    }

    @Test
    public void resetAllBringsBackThePictureTheLevelsAndTheFilter() throws Exception {
        BeautyActivity e = open(face()).get();
        Bitmap original = shot(e);
        // Three kinds of change are stacked: eye bag applied through the main page, lips applied
        // through the colour page, and filter 5 kept with ok.
        click(e, R.id.beauty_button_eye_bag);
        release(e, 20);
        click(e, R.id.beauty_action_apply);
        click(e, R.id.beauty_button_lips);
        release(e, 20);
        click(e, R.id.beauty_action_apply_color);
        click(e, R.id.beauty_button_filter);
        ((ViewGroup) e.effectFragment.getView().findViewById(R.id.lib_filter_list)).getChildAt(5).performClick();
        click(e, R.id.button_lib_ok);
        assertFalse(original.sameAs(e.canvasView.displayBitmap));
        // One reset must bring back the original in both the display and the backup bitmaps, clear
        // the filter state and leave the eye bag bar at 0.
        click(e, R.id.beauty_button_save_reset);
        assertTrue(original.sameAs(e.canvasView.displayBitmap) && original.sameAs(e.canvasView.backupBitmap));
        assertFalse(e.effectFragment.getFilterState().isApplied());
        click(e, R.id.beauty_button_eye_bag);
        assertEquals(0, e.strengthSeekBar.getProgress());
    }

    @Test
    public void colourToolsStartAt15AndRememberTheirColour() throws Exception {
        BeautyActivity e = open(face()).get();
        // Each colour tool opens at level 15; swatch 3 is picked and then cancelled.
        for (int tool : COLOUR_TOOLS) {
            click(e, tool);
            assertEquals(15, e.intensitySeekBar.getProgress());
            pick(e, 3);
            click(e, R.id.beauty_action_cancel_color);
        }
        // On reopening, swatch 3 still has the white background and swatch 0 the transparent one,
        // so the choice outlived the cancel; the colour page's apply closes each tool.
        for (int tool : COLOUR_TOOLS) {
            click(e, tool);
            assertEquals(Color.WHITE, ((ColorDrawable) item(e.colorRecycler, 3).getBackground()).getColor());
            assertEquals(Color.TRANSPARENT, ((ColorDrawable) item(e.colorRecycler, 0).getBackground()).getColor());
            click(e, R.id.beauty_action_apply_color);
        }
    }

    @Test
    public void applyKeepsAndCancelDrops() throws Exception {
        // Runs the shared apply/cancel sequence on this file's tools, teeth included.
        BeautyToolsTest.checkApplyAndCancel(TOOLS);
    }

    @Test
    public void withoutAFaceTheBarsShowDetectFailedAndChangeNothing() throws Exception {
        // Runs the shared no-face check on the same tools.
        BeautyToolsTest.checkNoFace(TOOLS);
    }
}
