package com.elvalia.beautylib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ThreadPoolExecutor;

import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.activity.CropActivity;

/** Photos made for the editor's tests, and waiting for its background tasks. */
public final class EditorTestSupport {

    /** The face oval of face(): the stand-in detector finds it as the one skin-coloured region. */
    public static final Rect FACE = new Rect(100, 100, 300, 380);

    /** A 400 x 500 photo: a skin-coloured face oval with a few dark spots on a blue background. */
    public static Bitmap face() {
        Bitmap photo = Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.rgb(40, 90, 160));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(224, 172, 140));
        canvas.drawOval(FACE.left, FACE.top, FACE.right, FACE.bottom, paint);
        paint.setColor(Color.rgb(150, 60, 50));
        for (int i = 0; i < 6; i++) canvas.drawCircle(150 + i * 20, 230 + (i % 2) * 40, 4, paint);
        return photo;
    }

    /** The same size, with no skin colour anywhere. */
    public static Bitmap noFace() {
        Bitmap photo = Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 90, 160));
        return photo;
    }

    /** Opens the editor on the photo the way the crop screen hands it over, and waits for its preparations. */
    public static ActivityController<BeautyActivity> open(Bitmap photo) throws InterruptedException {
        CropActivity.sharedBitmap = photo;
        ActivityController<BeautyActivity> controller = Robolectric.buildActivity(BeautyActivity.class).setup();
        settle(controller.get());
        return controller;
    }

    /** Runs the main looper until no background task of the editor is left running or queued. */
    public static void settle(BeautyActivity editor) throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0, i = 0; quiet < 5 && i < 3000; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && ShadowLooper.shadowMainLooper().isIdle() ? quiet + 1 : 0;
        }
    }

    /** How many pixels differ between the two bitmaps inside the region, and outside it. */
    public static int[] changed(Bitmap before, Bitmap after, Rect region) {
        int[] inOut = new int[2];
        for (int y = 0; y < before.getHeight(); y++) {
            for (int x = 0; x < before.getWidth(); x++) {
                if (before.getPixel(x, y) != after.getPixel(x, y)) inOut[region.contains(x, y) ? 0 : 1]++;
            }
        }
        return inOut;
    }
}
