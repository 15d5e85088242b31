package com.elvalia.beautylib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalia.lyrebirdlibrary.EffectFragment;
import com.u.securekeys.SecureEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R;
import unnamed.amg;
import unnamed.ami;
import unnamed.amn;
import unnamed.BeautyFilters;
import unnamed.ColorAdapter;
import unnamed.ColorSwatchPicker;
import unnamed.FaceData;
import unnamed.AdHelper;

public class BeautyActivity extends AppCompatActivity {

    final String TAG = BeautyActivity.class.getSimpleName();
    public static String savedImagePath;
    int selectedIndex = defaultIndex;
    /**
     * Static, so the value is shared by every instance of this activity.
     */
    public static Bitmap sourceBitmap;
    public static String resultPath;

    int acneMode = 3;
    int maxFaces = 4;
    int acneRadius = 3;
    int enlargeLevel;
    int colorIndex;
    boolean acneDetecting = false;
    boolean acneEnabled = false;
    boolean autoBeautyRunning = false;
    boolean editable = true;
    boolean autoFlag = true;
    boolean mouthOpen = true;


    ProgressDialog detectFaceDialog;
    ProgressDialog loadingDialog;
    ProgressDialog loadingDialog2;
    ProgressDialog busyDialog;
    ProgressDialog autoProgressDialog;

    private RectF cropRect;
    private ImageView applyImage;

    LinearLayout blushStyleContainer;
    Activity activity = this;
    Context context = this;
    boolean smoothDetecting = false;
    boolean manualEditActive = false;
    Animation bottomUpAnim;

    Bitmap originalBitmap;
    BeautyCanvasView canvasView;


    AutoBeautyTask beautyTask;
    SkinSmoothTask smoothTask;
    AcneTask acneTask;

    int[] faceLandmarks;
    int[] faceRect;

    private amn interstitialAd;
    private boolean adReady;

    SeekBar slimSeekBar;
    SeekBar smoothSeekBar;
    SeekBar intensitySeekBar;

    ColorSwatchPicker faceDetector;
    RecyclerView colorRecycler;
    ColorAdapter colorAdapter;
    EffectFragment effectFragment;
    View customContainer;
    ViewGroup container;
    View bottomView;
    View bottomBar;

    View autoManualContainer;

    private LinearLayout bottomBar3;
    private LinearLayout enlargeLayout;
    private LinearLayout acneLayout;
    private LinearLayout acneButton;
    private LinearLayout autoPanel;


    private ImageView applyAutoButton;
    private ImageView cancelAutoButton;

    ImageView toolIcon1, toolIcon2, toolIcon3, toolIcon4, toolIcon5, toolIcon8, toolIcon9, toolIcon10, toolIcon11;

    TextView toolLabel1, toolLabel2, toolLabel3, toolLabel11;

    ImageView previewImage;

    public enum BeautyMode {
        NONE, AUTO, FILTER, SKIN, ACNE, SLIM, EYEBAG, ENLARGE, BRIGHTEN, APPLY, CANCEL, LIP, BLUSH, BASE, EYECOLOR, LANDMARK, TEETH
    }

    public void setupFaceData(BeautyCanvasView view, boolean autoMode) {
        this.autoFlag = true;
        // Outside auto mode, a zero result from BeautyJNI.a ends setup through initBeauty(false),
        // which leaves the view not editable and starts no tasks.
        if (!autoMode && BeautyJNI.a(this.originalBitmap, savedImagePath) == 0) {
            this.initBeauty(this.canvasView, false);
            return;
        }
        int[] landmarks = BeautyJNI.a();
        this.faceRect = new int[4];
        int index = 0;
        int largestArea = 0;

        // keep the detected face with the largest area
        for (int j = 0; j < landmarks.length / 4; ++j) {
            int area = j * 4;
            // The area uses the raw coordinates, before the clamping applied when a face is kept.
            int diffArea = (landmarks[area + 2] - landmarks[area]) * (landmarks[area + 3] - landmarks[area + 1]);
            if (largestArea < diffArea) {
                this.faceRect[0] = Math.max(0, landmarks[area]);
                this.faceRect[1] = Math.min(landmarks[area + 1], this.originalBitmap.getWidth());
                this.faceRect[2] = Math.max(0, landmarks[area + 2]);
                this.faceRect[3] = Math.min(landmarks[area + 3], this.originalBitmap.getHeight());
                index = j;
                largestArea = diffArea;
            }

        }

        // Landmarks are fetched for the winning face only, so index must point at the face chosen
        // above.
        this.faceLandmarks = BeautyJNI.a(index);
        view.faceModel = new FaceData(this.faceLandmarks, this.faceRect);

        view.eyeLandmarks.addAll(view.faceModel.getEyeLandmarks());
        view.leftPoints.addAll(view.faceModel.getLeftPoints());
        view.skinLandmarks.addAll(view.faceModel.getSkinLandmarks());
        view.leftEyePoints.addAll(view.faceModel.getLeftEyePoints());
        view.blushLandmarks.addAll(view.faceModel.getBlushLandmarks());
        view.brushPoints.addAll(view.faceModel.getBrushPoints());
        view.faceLandmarks.addAll(view.faceModel.getFaceLandmarks());
        view.bounds = view.faceModel.getBounds();

        // Order matters here: each edge is updated in place, so later edges use the already
        // widened size. Bounds 100..300 by 200..400 become left 75 (200/8 = 25), top 100 (200/2 =
        // 100), right 300 + 225/8 = 328 and bottom 400 + 300/8 = 437, before clamping to the
        // bitmap.
        view.bounds.left = Math.max(0, view.bounds.left - view.bounds.width() / 8);
        view.bounds.top = Math.max(0, view.bounds.top - view.bounds.height() / 2);
        view.bounds.right = Math.max(0, Math.min(this.originalBitmap.getWidth(), view.bounds.right + view.bounds.width() / 8));
        view.bounds.bottom = Math.max(0, Math.min(this.originalBitmap.getHeight(), view.bounds.bottom + view.bounds.height() / 8));

        view.blendPaint = new Paint();
        view.blendPaint.setFilterBitmap(true);
        view.blendPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        view.filterPaint = new Paint();
        view.filterPaint.setFilterBitmap(true);

        this.initBeauty(this.canvasView, true);
    }

    /**
     * With initialize true, this marks the view editable and starts the auto, smooth and acne
     * tasks on originalBitmap. With false, it only marks the view not editable. Both paths close
     * the face detection dialog if it is showing.
     */
    public void initBeauty(BeautyCanvasView view, boolean initialize) {
        if (initialize) {

            this.editable = true;
            this.autoFlag = false;
            // dismiss is guarded so an exception there cannot stop the tasks from being started.
            if (detectFaceDialog.isShowing())
                try {
                    detectFaceDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            this.beautyTask = this.new AutoBeautyTask(view, this.originalBitmap, "beauty init");
            // execute() runs on AsyncTask's serial executor. The smooth and acne tasks go to
            // THREAD_POOL_EXECUTOR so they run alongside it instead of queuing behind it.
            this.beautyTask.execute(new Void[0]);
            this.smoothTask = this.new SkinSmoothTask(view, this.originalBitmap, "smooth init");
            this.smoothTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            this.acneTask = this.new AcneTask(view, this.originalBitmap, "acne init");
            this.acneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

        } else {

            this.editable = false;
            if (detectFaceDialog.isShowing())
                try {
                    detectFaceDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 11 closes this screen, reporting RESULT_OK to the caller.
        if (resultCode == 11) {
            Toast.makeText(activity, "resume", Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    public void loadInterstitialAd(Context context) {

        // An existing instance is reused while its a() returns true. Otherwise a new one is
        // created and configured.
        if (interstitialAd != null && interstitialAd.a()) {
            return;
        } else {
            interstitialAd = new amn(context);
            interstitialAd.a(AdHelper.getAdUnitId(context, SecureEnvironment.a("admob_inter")));
            interstitialAd.a(new amg() {

                @Override
                public void a(int i) {
                    super.a(i);
                }

                @Override
                public void a() {

                }

                @Override
                public void b() {

                }

                @Override
                public void c() {
                    // The c() callback leads straight to showInterstitialAd.
                    showInterstitialAd();
                }

                @Override
                public void d() {
                    super.d();
                }

                @Override
                public void e() {
                    super.e();
                }

                @Override
                public void f() {
                    super.f();
                }
            });
        }
    }

    public void showInterstitialAd() {
        // This acts only when a() is false, the opposite of the condition checked in maybeShowAd.
        if (interstitialAd != null && !interstitialAd.a()) {
            interstitialAd.a(new ami.a().a());
        }
    }

    public void maybeShowAd() {
        // With ads disabled in AdHelper, nothing is called on the instance.
        if (!AdHelper.adsEnabled)
            return;
        if (interstitialAd != null && interstitialAd.a()) {
            interstitialAd.b();
        }
    }

    public class SkinSmoothTask extends AsyncTask<Void, Void, Void> {

        BeautyCanvasView editor;
        Bitmap image;
        String label;

        public SkinSmoothTask(BeautyCanvasView view, Bitmap bitmap, String name) {
            this.editor = view;
            this.image = bitmap;
            this.label = name;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return smoothSkin(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onDone(result);
        }

        protected Void smoothSkin(Void... params) {
            System.out.println(this.label + " in");
            // A null or empty bounds writes no temp files and leaves the editor's skin bitmaps as
            // they were.
            if (this.editor.bounds == null || this.editor.bounds.width() == 0 || this.editor.bounds.height() == 0)
                return null;
            
            int width = this.editor.bounds.width();
            int height = this.editor.bounds.height();

            // One int per pixel of the bounds region, e.g. 200 x 300 gives 60000 entries.
            int[] tempInput = new int[this.editor.bounds.width() * this.editor.bounds.height()];

            // When the image is wider than the bounds, only the bounds region is read. Otherwise
            // the image is read from its origin, which assumes it is already no larger than the
            // bounds.
            if (this.image.getWidth() > this.editor.bounds.width())
                this.image.getPixels(tempInput, 0, this.editor.bounds.width(), this.editor.bounds.left, this.editor.bounds.top, width, height);
            else
                this.image.getPixels(tempInput, 0, width, 0, 0, width, height);

            // Cancellation is checked only once, before the native call. After that the task runs
            // to the end.
            if (!this.isCancelled()) {
                System.out.println("basladi");
                int[] tempOutput = BeautyJNI.a(tempInput, width, height, 3, 4);
                System.out.println("bitti");

                // RGB_565 uses two bytes per pixel, so row bytes are normally width * 2. A 200 x
                // 300 region then maps 400 * 300 = 120000 bytes for each layer.
                this.editor.skinDstBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                this.editor.skinDtlBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                if (this.editor.skinDstBitmap == null || this.editor.skinDstBitmap.isRecycled())
                    return null;
                else {
                    this.editor.skinDstBitmap.setPixels(tempOutput, 0, width, 0, 0, width, height);
                    // skinDtlBitmap is filled from tempInput after this call, while skinDstBitmap
                    // already holds tempOutput.
                    BeautyJNI.a(tempInput, tempOutput);
                    if (this.editor.skinDtlBitmap == null || this.editor.skinDtlBitmap.isRecycled())
                        return null;
                    else {
                        this.editor.skinDtlBitmap.setPixels(tempInput, 0, width, 0, 0, width, height);
                        // store both layers in memory-mapped temp files and free the bitmaps
                        try {
                            File outFile = new File(Environment.getExternalStorageDirectory() + getString(R.string.directory) + "dstSkin" + ".tmp");
                            if (outFile.exists()) {
                                outFile.delete();
                                outFile.createNewFile();
                            }
                            RandomAccessFile raf = new RandomAccessFile(outFile, "rw");
                            FileChannel fc = raf.getChannel();
                            MappedByteBuffer buff = fc.map(FileChannel.MapMode.READ_WRITE, 0, this.editor.skinDstBitmap.getRowBytes() * height);
                            this.editor.skinDstBitmap.copyPixelsToBuffer(buff);
                            // After recycle, skinDstBitmap has to be reloaded from the file before
                            // it is drawn again.
                            this.editor.skinDstBitmap.recycle();

                            outFile = new File(Environment.getExternalStorageDirectory() + getString(R.string.directory) + "dtlSkin" + ".tmp");
                            if (outFile.exists()) {
                                outFile.delete();
                                outFile.createNewFile();
                            }
                            raf = new RandomAccessFile(outFile, "rw");
                            fc = raf.getChannel();
                            buff = fc.map(FileChannel.MapMode.READ_WRITE, 0, this.editor.skinDtlBitmap.getRowBytes() * height);
                            this.editor.skinDtlBitmap.copyPixelsToBuffer(buff);
                            this.editor.skinDtlBitmap.recycle();
                            fc.close();
                            raf.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            System.out.println(this.label + " out");
            return null;
        }

        @Override
        protected void onPreExecute() {
            // smoothDetecting stays true until onDone runs. A cancelled task gets onCancelled
            // instead of onPostExecute, so cancelling leaves the flag set.
            smoothDetecting = true;
        }

        protected void onDone(Void result) {
            if (!this.isCancelled()) {
                // A manual edit requested while smoothing was running is applied here. It reloads
                // the layers from the temp files, applies and redraws, then clears the request.
                if (manualEditActive) {
                    this.editor.getSkinBitmapFromBuffer();
                    this.editor.applyBeautyLayer();
                    this.editor.refreshPreview();
                    this.editor.invalidate();
                    manualEditActive = false;
                }
                smoothDetecting = false;
                // The busy dialog is closed only for a task that was not cancelled.
                if (busyDialog.isShowing()) {
                    try {
                        busyDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    public class BlendTask extends AsyncTask<Void, Void, Void> {

        BeautyCanvasView editor;

        public BlendTask(BeautyCanvasView view) {
            this.editor = view;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return blendFeatures(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onDone(result);
        }

        /**
         * The canvas is reset to the original, then the feature region is drawn at faceRect. The
         * lip region is drawn only if the feature region rendered.
         */
        protected Void blendFeatures(Void... params) {

            Bitmap featureBitmap;
            Bitmap lipBitmap;
            this.editor.scratchCanvas.drawBitmap(editor.originalBitmap, 0.0F, 0.0F, (Paint) null);
            featureBitmap = BeautyFilters.renderRegion(this.editor.regionCanvas, this.editor.sourceBitmap, this.editor.cropPath, this.editor.landmarkPaint, this.editor.borderPaint, this.editor.intensity);
            if (featureBitmap != null && !featureBitmap.isRecycled()) {
                this.editor.scratchCanvas.drawBitmap(featureBitmap, this.editor.faceRect.left, this.editor.faceRect.top, null);
                lipBitmap = BeautyFilters.renderRegion(this.editor.regionCanvas, this.editor.rightMaskBitmap, this.editor.lipPath, this.editor.landmarkPaint, this.editor.borderPaint, this.editor.intensity);
                if (lipBitmap != null && !lipBitmap.isRecycled()) {
                    this.editor.scratchCanvas.drawBitmap(lipBitmap, this.editor.lipBounds.left, this.editor.lipBounds.top, null);
                    lipBitmap.recycle();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // All drawing tasks share loadingDialog, so overlapping tasks show and dismiss the
            // same dialog.
            loadingDialog.show();
        }

        protected void onDone(Void result) {
            this.editor.refreshPreview();
            this.editor.invalidate();
            if (loadingDialog.isShowing())
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    public class BrushTask2 extends AsyncTask<Void, Void, Void> {

        BeautyCanvasView editor;

        public BrushTask2(BeautyCanvasView view) {
            this.editor = view;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return processBrush(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onDone(result);
        }

        /**
         * Each eye patch is drawn only when its bounds are non-empty. Otherwise the canvas holds
         * just the original.
         */
        protected Void processBrush(Void... params) {

            this.editor.scratchCanvas.drawBitmap(this.editor.originalBitmap, 0.0F, 0.0F, null);
            if (!this.editor.leftMaskBounds.isEmpty())
                BeautyFilters.drawEyeBagPatch(this.editor.scratchCanvas, this.editor.baseBitmap, this.editor.eyeLandmarks, this.editor.leftMaskBounds, this.editor.intensity, this.editor.defaultPaint);
            if (!this.editor.patchBounds.isEmpty())
                BeautyFilters.drawEyeBagPatch(this.editor.scratchCanvas, this.editor.baseBitmap, this.editor.leftPoints, this.editor.patchBounds, this.editor.intensity, this.editor.defaultPaint);

            return null;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }

        protected void onDone(Void result) {
            this.editor.refreshPreview();
            this.editor.invalidate();
            if (loadingDialog.isShowing())
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    public class MakeupTask extends AsyncTask<Void, Void, Void> {

        BeautyCanvasView editor;

        public MakeupTask(BeautyCanvasView view) {
            this.editor = view;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return applyMakeup(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onDone(result);
        }

        protected Void applyMakeup(Void... params) {

            if (this.editor.outlinePaint != null && this.editor.outlinePath != null) {
                // enlargeLevel is used as an index into lipColors and must be within that array.
                this.editor.outlinePaint.setColor(BeautyFilters.lipColors[enlargeLevel]);
                this.editor.maskCanvas.drawPath(this.editor.outlinePath, this.editor.outlinePaint);
                // The stroke path is added to the lip mask only while mouthOpen is set.
                if (mouthOpen)
                    this.editor.maskCanvas.drawPath(this.editor.strokePath, this.editor.brushPaint);
                // The buffer is sized from regionBounds, so maskBitmap must be at least that large
                // for getPixels and setPixels.
                int[] maskBuffer = new int[this.editor.regionBounds.width() * this.editor.regionBounds.height()];
                this.editor.maskBitmap.getPixels(maskBuffer, 0, this.editor.regionBounds.width(), 0, 0, this.editor.regionBounds.width(), this.editor.regionBounds.height());
                BeautyFilters.applyLipMask(this.editor.maskPixels, maskBuffer);
                this.editor.maskBitmap.setPixels(maskBuffer, 0, this.editor.regionBounds.width(), 0, 0, this.editor.regionBounds.width(), this.editor.regionBounds.height());
                this.editor.scratchCanvas.drawBitmap(this.editor.originalBitmap, 0.0F, 0.0F, editor.defaultPaint);
                // setAlpha expects 0..255, so intensity * 6 stays in range only up to intensity
                // 42. For example, 20 gives 120.
                editor.maskPaint.setAlpha(this.editor.intensity * 6);
                if (this.editor.maskBitmap != null && !this.editor.maskBitmap.isRecycled()) {
                    this.editor.scratchCanvas.drawBitmap(this.editor.maskBitmap, this.editor.regionBounds.left, this.editor.regionBounds.top, this.editor.maskPaint);

                    // The buffer is zeroed and written back so the mask bitmap starts empty on the
                    // next run. This only happens when maskBitmap was still usable.
                    for (int index = 0; index < maskBuffer.length; ++index) {
                        maskBuffer[index] = 0;
                    }

                    this.editor.maskBitmap.setPixels(maskBuffer, 0, this.editor.regionBounds.width(), 0, 0, this.editor.regionBounds.width(), this.editor.regionBounds.height());
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }

        protected void onDone(Void result) {
            this.editor.refreshPreview();
            this.editor.invalidate();
            if (loadingDialog.isShowing())
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    public class SlimTask extends AsyncTask<Void, Void, Void> {

        BeautyCanvasView editor;

        public SlimTask(BeautyCanvasView view) {
            this.editor = view;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return slimImage(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onDone(result);
        }

        protected Void slimImage(Void... params) {

            // The crop uses the editor bounds and must lie inside originalBitmap. The filter runs
            // only once both its start and end points are set.
            Bitmap bitmap = Bitmap.createBitmap(this.editor.originalBitmap, this.editor.bounds.left, this.editor.bounds.top, this.editor.bounds.width(), this.editor.bounds.height());
            if (this.editor.activeFilter.getStart() != null && this.editor.activeFilter.getEnd() != null) {
                this.editor.activeFilter.apply(bitmap, this.editor.bounds.width(), this.editor.bounds.height());
                if (bitmap != null && !bitmap.isRecycled()) {
                    this.editor.scratchCanvas.drawBitmap(bitmap, this.editor.bounds.left, this.editor.bounds.top, null);
                    bitmap.recycle();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.setMessage(getString(R.string.slimming));
            loadingDialog.show();

        }

        protected void onDone(Void result) {

            this.editor.refreshPreview();
            this.editor.invalidate();
            if (loadingDialog.isShowing()) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The default message is restored only when the dialog was still showing.
                loadingDialog.setMessage(getString(R.string.pleaseWait));
            }
        }
    }

    public class EyeMakeupTask extends AsyncTask<Void, Void, Void> {

        BeautyCanvasView editor;

        public EyeMakeupTask(BeautyCanvasView view) {
            this.editor = view;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return applyEyeMakeup(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onDone(result);
        }

        protected Void applyEyeMakeup(Void... params) {

            // The original is drawn first, so any early return below leaves scratchCanvas showing
            // the unedited image. onDone still refreshes the view.
            this.editor.scratchCanvas.drawBitmap(this.editor.originalBitmap, 0.0F, 0.0F, null);
            if (this.editor.lensPixels != null) {

                // colorIndex is used as an index into eyeColors. lensPixels is tinted in place, so
                // it holds the tinted values afterwards.
                BeautyFilters.tintPixels(this.editor.lensPixels, BeautyFilters.eyeColors[colorIndex]);
                this.editor.faceBitmap.setPixels(this.editor.lensPixels, 0, this.editor.faceBitmap.getWidth(), 0, 0, this.editor.faceBitmap.getWidth(), this.editor.faceBitmap.getHeight());
                if (this.editor.lensMaskBitmap == null || this.editor.lensMaskBitmap.isRecycled()) {
                    return null;
                } else {
                    this.editor.lensCanvas = new Canvas(this.editor.lensMaskBitmap);
                    Paint maskPaint = new Paint();
                    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
                    if (this.editor.faceBitmap != null && !this.editor.faceBitmap.isRecycled()) {
                        this.editor.lensCanvas.drawBitmap(this.editor.faceBitmap, 0.0F, 0.0F, null);
                        if (this.editor.backupBitmap == null || this.editor.backupBitmap.isRecycled()) {
                            return null;
                        } else {

                            Canvas lensCanvas = new Canvas(this.editor.backupBitmap);
                            lensCanvas.drawBitmap(this.editor.originalBitmap, this.editor.leftEyeRect, new Rect(0, 0, this.editor.leftEyeRect.width(), this.editor.leftEyeRect.height()), null);
                            if (this.editor.eyeLandmarks == null || this.editor.eyeLandmarks.size() == 0) {
                                return null;
                            } else {
                                this.editor.brushPath = BeautyFilters.createPath(this.editor.eyeLandmarks);
                                this.editor.brushPath.offset((float) (-this.editor.leftEyeRect.left), (float) (-this.editor.leftEyeRect.top));
                                // Inverse even-odd fill plus CLEAR erases everything outside the
                                // eye outline in the copied region. The SRC_IN draw below then
                                // keeps the lens mask only where eye pixels remain.
                                this.editor.brushPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
                                Paint clearPaint = new Paint();
                                clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                                lensCanvas.drawPath(this.editor.brushPath, clearPaint);
                                Paint srcInPaint = new Paint();
                                srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                                if (this.editor.lensMaskBitmap != null && !this.editor.lensMaskBitmap.isRecycled() && this.editor.lastTouch != null) {
                                    // The mask is offset by half of handleSize so it is centred on
                                    // the last touch point, in the coordinates of leftEyeRect.
                                    lensCanvas.drawBitmap(this.editor.lensMaskBitmap, this.editor.lastTouch.x - canvasView.handleSize / 2 - this.editor.leftEyeRect.left, this.editor.lastTouch.y - canvasView.handleSize / 2 - this.editor.leftEyeRect.top, srcInPaint);
                                    this.editor.scratchCanvas.drawBitmap(this.editor.originalBitmap, 0.0F, 0.0F, null);
                                    Paint tempPaint = new Paint();
                                    // intensity * 5 stays within 0..255 up to intensity 51. The
                                    // 2px blur softens the edge of the pasted eye regions.
                                    tempPaint.setAlpha(this.editor.intensity * 5);
                                    tempPaint.setMaskFilter(new BlurMaskFilter(2.0F, BlurMaskFilter.Blur.NORMAL));
                                    if (this.editor.backupBitmap == null || this.editor.backupBitmap.isRecycled()) {
                                        return null;
                                    } else {
                                        this.editor.scratchCanvas.drawBitmap(this.editor.backupBitmap, this.editor.leftEyeRect.left, this.editor.leftEyeRect.top, tempPaint);
                                        if (this.editor.lensSourceBitmap == null || this.editor.lensSourceBitmap.isRecycled()) {
                                            return null;
                                        } else {

                                            Canvas sourceCanvas = new Canvas(this.editor.lensSourceBitmap);
                                            sourceCanvas.drawBitmap(this.editor.originalBitmap, this.editor.eyeBounds, new Rect(0, 0, this.editor.eyeBounds.width(), this.editor.eyeBounds.height()), null);
                                            if (this.editor.leftPoints != null && this.editor.leftPoints.size() != 0) {

                                                this.editor.eyePath = BeautyFilters.createPath(this.editor.leftPoints);
                                                this.editor.eyePath.offset(-this.editor.eyeBounds.left, -this.editor.eyeBounds.top);
                                                this.editor.eyePath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
                                                sourceCanvas.drawPath(this.editor.eyePath, clearPaint);
                                                if (this.editor.lensMaskBitmap != null && !this.editor.lensMaskBitmap.isRecycled() && this.editor.firstTouch != null) {
                                                    // The second eye uses firstTouch and eyeBounds,
                                                    // while the first uses lastTouch and leftEyeRect.
                                                    sourceCanvas.drawBitmap(this.editor.lensMaskBitmap, this.editor.firstTouch.x - canvasView.handleSize / 2 - this.editor.eyeBounds.left, this.editor.firstTouch.y - canvasView.handleSize / 2 - this.editor.eyeBounds.top, srcInPaint);
                                                    if (this.editor.lensSourceBitmap != null && !this.editor.lensSourceBitmap.isRecycled())
                                                        this.editor.scratchCanvas.drawBitmap(this.editor.lensSourceBitmap, this.editor.eyeBounds.left, this.editor.eyeBounds.top, tempPaint);
                                                }

                                            } else {
                                                return null;
                                            }

                                        }
                                    }
                                } else {
                                    return null;
                                }

                            }
                        }
                    } else {
                        return null;
                    }

                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }

        protected void onDone(Void result) {
            this.editor.refreshPreview();
            this.editor.invalidate();
            if (loadingDialog.isShowing())
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    class DrawState {
        int left;
        int top;
        int right;
        int bottom;
        int mode;
        int eyeBagLevel;
        int bottomY;
    }

    public class AlphaOverlayTask extends AsyncTask<Void, Void, Void> {

        BeautyCanvasView editor;

        public AlphaOverlayTask(BeautyCanvasView view) {
            this.editor = view;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return drawOverlay(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onDone(result);
        }

        protected Void drawOverlay(Void... params) {
            if (this.editor.fillMaskPaint != null) {
                this.editor.scratchCanvas.drawBitmap(this.editor.originalBitmap,0.0F, 0.0F, this.editor.defaultPaint);
                // intensity * 4 stays within 0..255 up to intensity 63. When fillMaskPaint is
                // null, scratchCanvas is left untouched.
                this.editor.fillMaskPaint.setAlpha(this.editor.intensity * 4);
                if (this.editor.blendBitmap != null && !this.editor.blendBitmap.isRecycled())
                    this.editor.scratchCanvas.drawBitmap(this.editor.blendBitmap, this.editor.clipRect.left, this.editor.clipRect.top, this.editor.fillMaskPaint);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
             loadingDialog.show();
        }

        protected void onDone(Void result) {
            this.editor.refreshPreview();
            this.editor.invalidate();
            if (loadingDialog.isShowing())
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

        }
    }
}
