/*
 * Runs a face beauty editor over CropActivity.sharedBitmap. Native detection picks the largest
 * face, and its landmark groups fill BeautyCanvasView's point lists, while AutoBeautyTask,
 * SkinSmoothTask and AcneTask precompute smoothing layers into memory-mapped temp files. A toolbar
 * click sets currentMode. Releasing a seek bar runs that mode's one-time preparation, then an
 * AsyncTask that redraws baseBitmap from backupBitmap at the bar's level. Apply copies the result
 * into backupBitmap and restarts precompute tasks, and cancel redraws from backupBitmap.
 * displayBitmap shows baseBitmap through the chosen filter, and saving writes the captured view as
 * a JPEG.
 */
package com.elvalia.beautylib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.elvalia.lyrebirdlibrary.EffectFragment;
import com.u.securekeys.SecureEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R;
import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.ShareImage.ShareActivity;
import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.Splash_exit.activity.StartActivity;
import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.activity.CropActivity;
import unnamed.AdListener;
import unnamed.AdRequest;
import unnamed.BeautyFilters;
import unnamed.ColorAdapter;
import unnamed.ColorSwatchPicker;
import unnamed.FaceData;
import unnamed.FadeEffect;
import unnamed.InterstitialAd;
import unnamed.SparkleAnimation;
import unnamed.StorageConfig;
import unnamed.Stroke;
import unnamed.ToolConstants;

/**
 * The fields fall into three groups: views bound in onCreate, per-tool colour indices and levels,
 * and flags that coordinate the background tasks. acneDetecting, smoothDetecting and
 * autoBeautyRunning are set in each task's onPreExecute and cleared in its post-execute step, both
 * on the UI thread, so the seek bar handler reads them without locking. acneRefreshPending,
 * skinPending and autoRefreshPending record a release that arrived while the matching task was
 * busy.
 */
@SuppressWarnings("deprecation")
public class BeautyActivity extends AppCompatActivity {

    /**
     * currentMode decides how the seek bars are read. pendingMode is consulted only while currentMode
     * is LANDMARK.
     * APPLY and CANCEL are set after an apply or cancel. LANDMARK makes apply and cancel take the
     * short path.
     */
    public enum BeautyMode {
        /**
         * NONE, APPLY and CANCEL are the states between tools. While the compare button is held in
         * one of these three, onDraw draws originalBitmap unchanged. With any tool open, it shows
         * backupBitmap through the committed filter instead.
         */
        NONE,
        AUTO,
        FILTER,
        SKIN,
        ACNE,
        SLIM,
        EYEBAG,
        ENLARGE,
        BRIGHTEN,
        APPLY,
        CANCEL,
        LIP,
        BLUSH,
        BASE,
        EYECOLOR,
        LANDMARK,
        TEETH
    }

    /**
     * Bundle keys for onSaveInstanceState. onCreate reads the values back using the same strings
     * written out as literals, so a value changed here must be changed there too.
     */
    private static final String FACE_KEY = "faceLandmarks";
    private static final String FACE_RECT_KEY = "faceRect";
    private static final String IS_FACE_Detecting = "isFaceDetecting";
    private static final String IS_ACNE_Detecting = "isAcneDetecting";
    private static final String IS_SMOOTH_Detecting = "isSmoothDetecting";
    private static final String IS_BEAUTY_Detecting = "isBeautyDetecting";
    private static final String FILTER_KEY = "selectedFilterIndex";

    private static final String IS_DRAWED_LEFT = "isDrawedLeft";
    /**
     * The stored text is spelled isDrawedRgiht, and onCreate reads that exact spelling. Both sides
     * must keep the same text, or the flag restores as false, the Bundle default.
     */
    private static final String IS_DRAWED_RIGHT = "isDrawedRgiht";
    private static final String SAVED_FILTER_INDEX = "savedFilterIndex";
    private static final String ISV_FIRST_TIME = "isFirstTime";

    /**
     * Absolute path of the last JPEG written by saveForShare or saveForExit. setupFaceData also
     * passes it to the native detection call. Being static, it outlives any single activity
     * instance.
     */
    public static String savedImagePath;
    /**
     * Trimmed capture of the canvas view, made by saveAndShare just before ShareActivity starts.
     * It is static, so it stays reachable after this activity finishes.
     */
    public static Bitmap sourceBitmap;
    public static String label;
    ImageView blushStyle1;
    ImageView blushStyle2;
    ImageView blushStyle3;
    ImageView blushStyle4;
    LinearLayout blushStyleLayout;
    Animation bottomUpAnim;
    Animation bottomDownAnim;
    ColorAdapter colorAdapter;
    RecyclerView colorRecycler;
    SeekBar intensitySeekBar;
    View bottomBar;
    View bottomView;
    EffectFragment effectFragment;
    /**
     * Landmark array of the chosen face as returned by BeautyJNI.a(index). It is saved and
     * restored with the instance state, but setupFaceData replaces it on every run that reaches
     * the landmark step.
     */
    int[] faceLandmarks;
    /**
     * Four ints, left, top, right and bottom, of the largest detected face, clamped to the bitmap
     * by setupFaceData.
     */
    int[] faceRect;
    /**
     * Adapter of the filter recycler view, built by setupColorPicker from
     * ToolConstants.swatchColors. Its selection callback writes selectedFilterIndex.
     */
    ColorSwatchPicker faceDetector;
    TextView titleText;
    ViewGroup container;
    ImageView toolIcon5;
    ImageView toolIcon6;
    ImageView toolIcon7;
    ImageView toolIcon8;
    ImageView toolIcon9;
    ImageView toolIcon10;
    ImageView toolIcon11;
    TextView toolLabel1;
    TextView toolLabel2;
    TextView toolLabel3;
    TextView toolLabel4;
    TextView toolLabel5;
    TextView toolLabel6;
    TextView toolLabel7;
    TextView toolLabel8;
    TextView toolLabel9;
    TextView toolLabel10;
    TextView toolLabel11;
    View headerView;
    LinearLayout mouthLayout;
    TextView mouthLabel;
    ViewFlipper viewFlipper;
    /**
     * Canvas view size in pixels, written by BeautyCanvasView.onSizeChanged. Both are zero until
     * the first layout, and fitToView ignores zero sizes.
     */
    int viewHeight;
    int viewWidth;
    private ImageView applyImage;
    ViewGroup mainLayout;
    Switch mouthSwitch;
    View acneHelpView;
    ProgressDialog detectFaceDialog;
    ProgressDialog loadingDialog;
    AlertDialog alertDialog;
    View bottomDivider;
    /**
     * baseIndex, blushIndex, eyeColorIndex and lipColorIndex are selected positions in
     * BeautyFilters.baseColors, blushColors, eyeColors and lipColors. The tasks use them directly
     * as array indices, and each colour tool restores its adapter selection from them when it
     * reopens.
     */
    int baseIndex;
    int blushIndex;
    int eyeColorIndex;
    /**
     * Filter chosen in the filter picker but not yet committed. refreshPreview draws with it,
     * apply copies it into editState.count, and cancel copies editState.count back into it.
     */
    int selectedFilterIndex;
    int lipColorIndex;
    /**
     * Shown while skin smoothing is still computing or a skin release is being drawn.
     */
    ProgressDialog busyDialog;
    /**
     * Current skin smoothing task. updateSmooth cancels it before starting its replacement.
     */
    SkinSmoothTask smoothTask;
    /**
     * Unedited input. BeautyCanvasView copies it into its three layers, onDraw shows it while
     * comparing outside a tool, and the reset button redraws every layer from it.
     */
    Bitmap originalBitmap;
    ImageView toolIcon1;
    ImageView toolIcon2;
    ImageView toolIcon3;
    ImageView toolIcon4;
    private ImageView applyButton;
    private ImageView applyAutoButton;
    private ImageView applyColorButton;
    private ImageView baseIcon;
    private ImageView cancelAutoButton;
    private LinearLayout acneButton;
    private LinearLayout autoPanel;
    private LinearLayout blushButton;
    private LinearLayout bottomBar3;
    private LinearLayout acneLayout;
    private LinearLayout acnePanel;
    private LinearLayout enlargeLayout;
    private LinearLayout brightenLayout;
    private ImageView brightenIcon;
    private LinearLayout eyeBagLayout;
    private LinearLayout enlargePanel;
    private LinearLayout brightenPanel;
    /**
     * Trimmed capture written by saveAndExit.
     */
    private Bitmap cachedBitmap;
    private boolean adReady;
    private InterstitialAd interstitialAd;
    private RectF cropRect;
    ProgressDialog loadingDialog2;
    /**
     * Current auto beauty task, replaced by updateAutoBeauty after the running one is cancelled.
     */
    AutoBeautyTask beautyTask;
    ProgressDialog autoProgressDialog;
    View customContainer;
    SeekBar autoSeekBar;
    SeekBar acneSeekBar;
    TextView smoothLabel;
    TextView intensityLabel;
    TextView acneAutoButton;
    TextView acneManualButton;
    SeekBar strengthSeekBar;
    /**
     * Current acne task, replaced by updateAcne after the running one is cancelled.
     */
    AcneTask acneTask;
    View autoManualContainer;
    ImageView undoButton;
    /**
     * The editing view. onCreate creates it only after originalBitmap is known to be non-null,
     * because its field initializers copy that bitmap.
     */
    BeautyCanvasView canvasView;
    final String TAG = BeautyActivity.class.getSimpleName();
    /**
     * defaultIndex and acneMode are the two values setupTool recognises. defaultIndex shows the
     * single level bar, and acneMode shows the acne bar with its auto and manual panels.
     */
    int defaultIndex = 1;
    int acneMode = 3;
    int maxFaces = 4;
    int acneRadius = 3;
    Activity activity = this;
    BeautyMode currentMode = BeautyMode.NONE;
    BeautyMode pendingMode = BeautyMode.NONE;
    Context context = this;
    /**
     * Last value passed to setupTool. It starts at defaultIndex.
     */
    int currentPage = defaultIndex;
    /**
     * Busy flag of AcneTask. It is true from onPreExecute until a non-cancelled onPostExecute.
     */
    boolean acneDetecting = false;
    /**
     * Set once the first auto beauty result is drawn, so the sparkle animation plays once per auto
     * session. applyEdit and cancelEdit in AUTO clear it again.
     */
    boolean acneEnabled = false;
    /**
     * Busy flag of AutoBeautyTask, set in onPreExecute and cleared in a non-cancelled
     * onPostExecute.
     */
    boolean autoBeautyRunning = false;
    /**
     * faceDetected starts true and autoFlag starts true, so the seek bar guard holds back
     * edits until detection sets them.
     */
    boolean faceDetected = true;
    /**
     * True from the start of setupFaceData until initBeauty(true). While it is true, the colour
     * callbacks and the mouth switch skip their redraw. After a detection that finds no face it
     * stays true.
     */
    boolean autoFlag = true;
    /**
     * When true, MakeupTask clears the inner lip path out of the lip mask after painting the outer
     * outline, so the colour stays off the mouth opening.
     */
    boolean mouthOpen = true;
    /**
     * Busy flag of SkinSmoothTask, set in onPreExecute and cleared in a non-cancelled onDone.
     */
    boolean smoothDetecting = false;
    /**
     * Display size read in onCreate. imageWidth2 is the screen width that initPaints uses to size
     * the acne magnifier squares.
     */
    int screenHeight = 0;
    int imageWidth2 = 0;
    /**
     * Each of these three flags marks a release that came in while its task was busy. The task's
     * post-execute step applies the stored intensity and clears the flag: AcneTask clears
     * acneRefreshPending, AutoBeautyTask clears autoRefreshPending, and SkinSmoothTask clears
     * skinPending.
     */
    boolean acneRefreshPending = false;
    boolean autoRefreshPending = false;
    boolean skinPending = false;
    /**
     * True after an apply, false after a cancel.
     */
    boolean applied = false;
    /**
     * One listener serves the level bar, the acne bar, the auto bar and the colour bar.
     * onProgressChanged only records the value, apart from resizing the landmark marker live. All
     * image work runs in onStopTrackingTouch, once per release.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Last value from a non-landmark mode. landmarkProgress keeps the landmark value apart, so
        // neither overwrites the other.
        int progress;
        int landmarkProgress;

        @Override
        public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
            if (BeautyActivity.this.currentMode.equals(BeautyMode.LANDMARK)) {
                this.landmarkProgress = value;
            } else {
                progress = value;
            }
            switch (BeautyActivity.this.currentMode) {
                // With bounds 200 pixels high and landmarkProgress 25, the bars' maximum, lensSize
                // becomes 200 * (1 + 1) = 400. At 0 it stays 200. The value is in bitmap pixels,
                // and onDraw maps it through the view matrix.
                case LANDMARK:
                    // Landmark marker grows with the face height by up to the seek bar factor.
                    BeautyActivity.this.canvasView.lensSize = (int) (BeautyActivity.this.canvasView.bounds.height()
                            * (this.landmarkProgress / 25.0F + 1.0F));
                    BeautyActivity.this.canvasView.invalidate();
                    return;
                default:
                    return;
            }
        }

        // Dispatches on currentMode. Each tool branch first checks faceDetected and shows the
        // detectFailed toast when it is false. FILTER and the states between tools do nothing on
        // release.
        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // While faces are still being detected, reset the bars and wait.
            if (BeautyActivity.this.autoFlag && BeautyActivity.this.faceDetected) {
                // After a detection that finds no face, initBeauty(false) clears faceDetected
                // while autoFlag stays true. This guard then stops matching, and each tool branch
                // shows the detectFailed toast instead.
                BeautyActivity.this.autoSeekBar.setProgress(0);
                BeautyActivity.this.strengthSeekBar.setProgress(0);
                BeautyActivity.this.acneSeekBar.setProgress(0);
                BeautyActivity.this.detectFaceDialog.show();
                return;
            }
            switch (BeautyActivity.this.currentMode) {
                case LANDMARK:
                    {
                        if (BeautyActivity.this.faceDetected) {
                            BeautyActivity.this.canvasView.lensSize = (int) (BeautyActivity.this.canvasView.bounds.height()
                                    * (landmarkProgress / 25.0F + 1.0F));
                            // pendingMode is read only here. When the landmark step serves eye
                            // colour, the eye region is prepared again with the new radius and
                            // recoloured off the UI thread.
                            if (BeautyActivity.this.pendingMode.equals(BeautyMode.EYECOLOR)) {
                                BeautyActivity.this.canvasView.buildLensBitmaps();
                                new EyeColorTask(BeautyActivity.this.canvasView)
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                                return;
                            }
                            return;
                        }
                        // The same centred toast closes every tool branch when detection ended
                        // without a face.
                        Toast toast = Toast.makeText(BeautyActivity.this.context,
                                lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.string.detectFailed, 0);
                        toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                        return;
                    }
                case AUTO:
                    {
                        if (BeautyActivity.this.faceDetected) {
                            // intensity is set before the pending check so that a run deferred
                            // until detection finishes still uses this level.
                            BeautyActivity.this.canvasView.intensity = progress;
                            if (BeautyActivity.this.autoBeautyRunning) {
                                // While auto beauty detection is in progress, the level is only
                                // recorded with autoRefreshPending and the dialog stays up. Nothing
                                // is applied here.
                                BeautyActivity.this.autoRefreshPending = true;
                                BeautyActivity.this.autoProgressDialog.show();
                                return;
                            }
                            // Both smoothing layers are re-read from dtlSmth.tmp and dstSmth.tmp
                            // on each release, because AutoBeautyTask keeps its results only in
                            // those files.
                            BeautyActivity.this.canvasView.getAutoBeautyBitmapFromBuffer();
                            BeautyActivity.this.autoProgressDialog.show();
                            // Keep the dialog up briefly so the change is visible.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The helper thread only posts the dismiss back to the UI
                                        // thread after 250 ms. The blend below runs on the UI
                                        // thread right after the thread starts, so the dialog
                                        // covers that work.
                                        Thread.sleep(250L);
                                        BeautyActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                BeautyActivity.this.autoProgressDialog.dismiss();
                                            }
                                        });
                                    } catch (InterruptedException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }).start();
                            // Here acneEnabled marks that the first auto result has already been
                            // shown. Both branches draw the same way and differ only in the
                            // one-time animation.
                            if (BeautyActivity.this.acneEnabled) {
                                BeautyActivity.this.canvasView.applyAutoBeauty();
                                // refreshPreview comes after the apply and before invalidate, so the
                                // redraw shows the new result.
                                BeautyActivity.this.canvasView.refreshPreview();
                                BeautyActivity.this.canvasView.invalidate();
                            } else {
                                BeautyActivity.this.canvasView.applyAutoBeauty();
                                BeautyActivity.this.canvasView.refreshPreview();
                                BeautyActivity.this.canvasView.invalidate();
                                // The first auto beauty plays the sparkle and its sound once.
                                BeautyActivity.this.playManualAnimation();
                                BeautyActivity.this.acneEnabled = true;
                            }
                            return;
                        }
                        Toast toast = Toast.makeText(BeautyActivity.this.context,
                                lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.string.detectFailed, 0);
                        toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                        return;
                    }
                case FILTER:
                    return;
                case SKIN:
                    {
                        if (BeautyActivity.this.faceDetected) {
                            BeautyActivity.this.canvasView.intensity = progress;
                            // A release while SkinSmoothTask is still running is parked in
                            // skinPending. SkinSmoothTask.onDone later reloads the layers and
                            // applies the intensity stored here.
                            if (BeautyActivity.this.smoothDetecting) {
                                BeautyActivity.this.skinPending = true;
                                BeautyActivity.this.busyDialog.show();
                                return;
                            }
                            // Reads dtlSkin.tmp and dstSkin.tmp, which SkinSmoothTask fills. The
                            // task recycles its own bitmaps after writing, so these files are the
                            // only copy.
                            BeautyActivity.this.canvasView.getSkinBitmapFromBuffer();
                            BeautyActivity.this.busyDialog.show();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(250L);
                                        BeautyActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                BeautyActivity.this.busyDialog.dismiss();
                                            }
                                        });
                                    } catch (InterruptedException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }).start();
                            // applyBeautyLayer restarts from backupBitmap, so moving the bar down
                            // lowers the effect instead of stacking it. Level 0 leaves the
                            // committed image.
                            BeautyActivity.this.canvasView.applyBeautyLayer();
                            BeautyActivity.this.canvasView.refreshPreview();
                            BeautyActivity.this.canvasView.invalidate();
                            return;
                        }
                        Toast toast = Toast.makeText(BeautyActivity.this.context,
                                lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.string.detectFailed, 0);
                        toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                        return;
                    }
                case SLIM:
                    {
                        if (BeautyActivity.this.faceDetected) {
                            BeautyActivity.this.canvasView.intensity = progress;
                            // prepareSlimMesh runs once. slimReady keeps later releases from redoing
                            // it.
                            if (!BeautyActivity.this.canvasView.slimReady) {
                                BeautyActivity.this.canvasView.prepareSlimMesh();
                            }
                            // applySlim needs both slim points (level 0 puts them back). SlimTask still
                            // runs when progress is 0, so a slim result can be brought back to the
                            // unmodified face.
                            if (BeautyActivity.this.canvasView.activeFilter.getAnchors() != null
                                    && BeautyActivity.this.canvasView.activeFilter.getSegments() != null) {
                                BeautyActivity.this.canvasView.applySlim(BeautyActivity.this.canvasView.activeFilter, progress);
                            }
                            // SlimTask crops bounds from backupBitmap and warps the crop with
                            // activeFilter, so each release starts from the committed image, not
                            // the previous slim result.
                            new SlimTask(BeautyActivity.this.canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            return;
                        }
                        Toast toast = Toast.makeText(BeautyActivity.this.context,
                                lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.string.detectFailed, 0);
                        toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                        return;
                    }
                case ACNE:
                    {
                        // In manual mode the bar only sets the brush size.
                        if (BeautyActivity.this.canvasView.manualAcne) {
                            // Worked example: progress / 2 is integer division, so progress 51
                            // gives 25 + 10 = 35. With scale 2 that is 17 after the int
                            // cast. At progress 0 the size is 10 / scale.
                            BeautyActivity.this.canvasView.acneRadius = (int) ((progress / 2 + 10) / BeautyActivity.this.canvasView.getScale());
                            return;
                        }
                        if (BeautyActivity.this.faceDetected) {
                            BeautyActivity.this.canvasView.intensity = progress;
                            // If acne detection is still running, the level is stored and
                            // acneRefreshPending marks it for application once detection ends.
                            if (BeautyActivity.this.acneDetecting) {
                                BeautyActivity.this.acneRefreshPending = true;
                                BeautyActivity.this.loadingDialog2.show();
                                return;
                            }
                            // AcneTask recycles acneBitmap once it has written detail.tmp. A
                            // recycled or missing bitmap is therefore reloaded from that file
                            // before blending.
                            if (BeautyActivity.this.canvasView.acneBitmap == null || BeautyActivity.this.canvasView.acneBitmap.isRecycled()) {
                                BeautyActivity.this.canvasView.getAcneBitmapFromBuffer();
                            }
                            BeautyActivity.this.loadingDialog2.show();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(250L);
                                        BeautyActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                BeautyActivity.this.loadingDialog2.dismiss();
                                            }
                                        });
                                    } catch (InterruptedException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }).start();
                            // applyFilterLayers blends acneBitmap at the new intensity over
                            // cacheBitmap, then stores the result in both cacheBitmap and
                            // cacheBackup.
                            BeautyActivity.this.canvasView.applyFilterLayers();
                            BeautyActivity.this.canvasView.refreshPreview();
                            BeautyActivity.this.canvasView.invalidate();
                            return;
                        }
                        Toast toast = Toast.makeText(BeautyActivity.this.context,
                                lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.string.detectFailed, 0);
                        toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                        return;
                    }
                case EYEBAG:
                    {
                        if (BeautyActivity.this.faceDetected) {
                            BeautyActivity.this.canvasView.intensity = progress;
                            // prepareBlendedMasks builds the two eye bag fill bitmaps from
                            // backupBitmap, and only while blendReady is false.
                            if (!BeautyActivity.this.canvasView.blendReady) {
                                BeautyActivity.this.canvasView.prepareBlendedMasks();
                            }
                            new BlendTask(BeautyActivity.this.canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            return;
                        }
                        Toast toast = Toast.makeText(BeautyActivity.this.context,
                                lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.string.detectFailed, 0);
                        toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                        return;
                    }
                case ENLARGE:
                    {
                        if (BeautyActivity.this.faceDetected) {
                            BeautyActivity.this.canvasView.intensity = progress;
                            if (!BeautyActivity.this.canvasView.enlargeReady) {
                                BeautyActivity.this.canvasView.prepareEnlargeMasks();
                            }
                            // EnlargeTask skips either eye whose path was not built.
                            new EnlargeTask(BeautyActivity.this.canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            return;
                        }
                        Toast toast = Toast.makeText(BeautyActivity.this.context,
                                lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.string.detectFailed, 0);
                        toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                        return;
                    }
                case BRIGHTEN:
                    {
                        if (BeautyActivity.this.faceDetected) {
                            BeautyActivity.this.canvasView.intensity = progress;
                            // prepareBrightenAreas derives both eye areas from the eye and
                            // nose-line points. BrightenTask skips an area that comes out empty.
                            if (!BeautyActivity.this.canvasView.fillReady) {
                                BeautyActivity.this.canvasView.prepareBrightenAreas();
                            }
                            new BrightenTask(BeautyActivity.this.canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            return;
                        }
                        Toast toast = Toast.makeText(BeautyActivity.this.context,
                                lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.string.detectFailed, 0);
                        toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                        return;
                    }
                case LIP:
                    {
                        if (BeautyActivity.this.faceDetected) {
                            BeautyActivity.this.canvasView.intensity = progress;
                            // updateStrokePath builds the outer and inner lip paths, the mask
                            // bitmap and its canvas. lipReady turns true only when that succeeds,
                            // so a face without lip points retries here on every release.
                            if (!BeautyActivity.this.canvasView.lipReady) {
                                BeautyActivity.this.canvasView.updateStrokePath();
                            }
                            // MakeupTask paints with lipColorIndex and honours mouthOpen.
                            new MakeupTask(BeautyActivity.this.canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            return;
                        }
                        Toast toast = Toast.makeText(BeautyActivity.this.context,
                                lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.string.detectFailed, 0);
                        toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                        return;
                    }
                case BLUSH:
                    {
                        if (BeautyActivity.this.faceDetected) {
                            BeautyActivity.this.canvasView.intensity = progress;
                            // Style 1 is the style highlighted when the blush tool opens, so a
                            // first release before any style click uses it.
                            if (!BeautyActivity.this.canvasView.blushReady) {
                                BeautyActivity.this.canvasView.setBlushStyle(1);
                            }
                            new BlushTask(BeautyActivity.this.canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            return;
                        }
                        Toast toast = Toast.makeText(BeautyActivity.this.context,
                                lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.string.detectFailed, 0);
                        toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                        return;
                    }
                case BASE:
                    {
                        if (BeautyActivity.this.faceDetected) {
                            BeautyActivity.this.canvasView.intensity = progress;
                            // buildOutlineMasks creates faceMaskBitmap, its blurred paint, and the
                            // eye, mouth and corner paths that BaseTask draws with.
                            if (!BeautyActivity.this.canvasView.baseReady) {
                                BeautyActivity.this.canvasView.buildOutlineMasks();
                            }
                            new BaseTask(BeautyActivity.this.canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            return;
                        }
                        Toast toast = Toast.makeText(BeautyActivity.this.context,
                                lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.string.detectFailed, 0);
                        toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                        return;
                    }
                case EYECOLOR:
                    {
                        if (BeautyActivity.this.faceDetected) {
                            BeautyActivity.this.canvasView.intensity = progress;
                            // buildLensBitmaps also runs the native eye-centre search the first
                            // time, while eyeDetectionPending is true.
                            if (!BeautyActivity.this.canvasView.lensReady) {
                                BeautyActivity.this.canvasView.buildLensBitmaps();
                            }
                            new EyeColorTask(BeautyActivity.this.canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            return;
                        }
                        Toast toast = Toast.makeText(BeautyActivity.this.context,
                                lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.string.detectFailed, 0);
                        toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                        return;
                    }
                case TEETH:
                    {
                        if (BeautyActivity.this.faceDetected) {
                            BeautyActivity.this.canvasView.intensity = progress;
                            // prepareTeethMask builds the whitened inner-lip bitmap once. After
                            // that, TeethTask only changes its alpha.
                            if (!BeautyActivity.this.canvasView.teethReady) {
                                BeautyActivity.this.canvasView.prepareTeethMask();
                            }
                            new TeethTask(BeautyActivity.this.canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            return;
                        }
                        Toast toast = Toast.makeText(BeautyActivity.this.context,
                                lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.string.detectFailed, 0);
                        toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                        return;
                    }
                default:
                    return;
            }
        }

        // Nothing happens when a drag starts. All work waits for the release.
        @Override
        public void onStartTrackingTouch(SeekBar bar) {}
    };

    /**************************************************************************************************/
    /**
     * Saves face detection data and editing state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These arrays are null when detection never reached the landmark step. Bundle stores the
        // null and getIntArray returns it unchanged.
        savedInstanceState.putIntArray(FACE_KEY, faceLandmarks);
        savedInstanceState.putIntArray(FACE_RECT_KEY, faceRect);
        savedInstanceState.putBoolean(IS_FACE_Detecting, autoFlag);
        savedInstanceState.putBoolean(IS_ACNE_Detecting, acneDetecting);
        savedInstanceState.putBoolean(IS_SMOOTH_Detecting, smoothDetecting);
        savedInstanceState.putBoolean(IS_BEAUTY_Detecting, autoBeautyRunning);
        savedInstanceState.putInt(FILTER_KEY, selectedFilterIndex);

        // canvasView and its editState must exist by the time state is saved, because they are
        // dereferenced here without a check.
        savedInstanceState.putBoolean(IS_DRAWED_LEFT, canvasView.editState.hasChanges);
        savedInstanceState.putBoolean(IS_DRAWED_RIGHT, canvasView.editState.isRight);
        savedInstanceState.putInt(SAVED_FILTER_INDEX, canvasView.editState.count);
        // If this restores as false, buildLensBitmaps skips the native search. Because
        // leftEyeCenter and rightEyeCenter are null in the new view, it then centres each lens on
        // the middle of the eye bounds.
        savedInstanceState.putBoolean(ISV_FIRST_TIME, canvasView.eyeDetectionPending);
    }

    /**
     * Resets the eleven toolbar icons and labels to white. Each tool click calls this first and
     * then tints its own icon and label with colorAccent.
     */
    public void clearToolSelection() {
        toolIcon1.setColorFilter(getResources()
                .getColor(lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.color.white));
        toolLabel1.setTextColor(getResources().getColor(lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.color.white));
        toolIcon2.setColorFilter(getResources()
                .getColor(lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.color.white));
        toolLabel2.setTextColor(getResources().getColor(lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.color.white));
        toolIcon3.setColorFilter(getResources()
                .getColor(lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.color.white));
        toolLabel3.setTextColor(getResources().getColor(lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.color.white));
        toolIcon4.setColorFilter(getResources()
                .getColor(lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.color.white));
        toolLabel4.setTextColor(getResources().getColor(lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.color.white));
        toolIcon5.setColorFilter(getResources()
                .getColor(lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.color.white));
        toolLabel5.setTextColor(getResources().getColor(lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.color.white));
        toolIcon6.setColorFilter(getResources()
                .getColor(lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.color.white));
        toolLabel6.setTextColor(getResources().getColor(lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.color.white));
        toolIcon7.setColorFilter(getResources()
                .getColor(lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.color.white));
        toolLabel7.setTextColor(getResources().getColor(lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.color.white));
        toolIcon8.setColorFilter(getResources()
                .getColor(lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.color.white));
        toolLabel8.setTextColor(getResources().getColor(lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.color.white));
        toolIcon9.setColorFilter(getResources()
                .getColor(lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.color.white));
        toolLabel9.setTextColor(getResources().getColor(lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.color.white));
        toolIcon10.setColorFilter(getResources()
                .getColor(lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.color.white));
        toolLabel10.setTextColor(getResources().getColor(lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.color.white));
        toolIcon11.setColorFilter(getResources()
                .getColor(lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.color.white));
        toolLabel11.setTextColor(getResources().getColor(lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.color.white));
    }

    /**
     * Order matters in onCreate. Window flags come before content. The progress dialogs must exist
     * before setupFaceData, because initBeauty calls detectFaceDialog.isShowing(). The null check
     * on the shared bitmap must precede building BeautyCanvasView. setupColorPicker must run
     * before its adapter is attached.
     */
    @Override
    public void onCreate(Bundle bundle) {
        // requestWindowFeature must run before setContentView, or Android rejects the request. The
        // full-screen flag is added alongside it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(bundle);

        setContentView(R.layout.activity_beauty);

        // loadInterstitialAd only creates and configures the ad object. showInterstitialAd then
        // asks it to load, since it acts only on an ad that is not loaded yet. The ad is actually
        // shown by maybeShowAd when saving for sharing.
        loadInterstitialAd(this);
        showInterstitialAd();

        // The eleven toolbar icon and label pairs that clearToolSelection recolours.
        toolIcon1 = (ImageView) findViewById(R.id.iv1);
        toolIcon2 = (ImageView) findViewById(R.id.iv2);
        toolIcon3 = (ImageView) findViewById(R.id.iv3);
        toolIcon4 = (ImageView) findViewById(R.id.iv4);
        toolIcon5 = (ImageView) findViewById(R.id.iv5);
        toolIcon6 = (ImageView) findViewById(R.id.iv6);
        toolIcon7 = (ImageView) findViewById(R.id.iv7);
        toolIcon8 = (ImageView) findViewById(R.id.iv8);
        toolIcon9 = (ImageView) findViewById(R.id.iv9);
        toolIcon10 = (ImageView) findViewById(R.id.iv10);
        toolIcon11 = (ImageView) findViewById(R.id.iv11);

        toolLabel1 = (TextView) findViewById(R.id.tv1);
        toolLabel2 = (TextView) findViewById(R.id.tv2);
        toolLabel3 = (TextView) findViewById(R.id.tv3);
        toolLabel4 = (TextView) findViewById(R.id.tv4);
        toolLabel5 = (TextView) findViewById(R.id.tv5);
        toolLabel6 = (TextView) findViewById(R.id.tv6);
        toolLabel7 = (TextView) findViewById(R.id.tv7);
        toolLabel8 = (TextView) findViewById(R.id.tv8);
        toolLabel9 = (TextView) findViewById(R.id.tv9);
        toolLabel10 = (TextView) findViewById(R.id.tv10);
        toolLabel11 = (TextView) findViewById(R.id.tv11);

        WindowManager windowManager = getWindowManager();

        // All five progress dialogs are non-cancelable, so a back press cannot hide one while the
        // work it covers is still running.
        detectFaceDialog = new ProgressDialog(this);
        detectFaceDialog.setMessage(getString(R.string.detectFace));
        detectFaceDialog.setCancelable(false);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.pleaseWait));
        loadingDialog.setCancelable(false);

        loadingDialog2 = new ProgressDialog(this);
        loadingDialog2.setMessage(getString(R.string.detectAcne));
        loadingDialog2.setCancelable(false);

        autoProgressDialog = new ProgressDialog(this);
        autoProgressDialog.setMessage(getString(R.string.beautifyFace));
        autoProgressDialog.setCancelable(false);

        busyDialog = new ProgressDialog(this);
        busyDialog.setMessage(getString(R.string.smoothingFace));
        busyDialog.setCancelable(false);

        // The cropped image arrives through a static field of CropActivity rather than through the
        // intent. With nothing there, the activity reports the error and closes before any layer
        // is allocated.
        originalBitmap = CropActivity.sharedBitmap;
        if (originalBitmap == null) {
            Toast toast = Toast.makeText(context, R.string.save_image_lib_loading_error_message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();

            finish();
            return;
        } else {
            // The view's field initializers copy originalBitmap into baseBitmap, displayBitmap and
            // backupBitmap, so the view must be built after the null check.
            canvasView = new BeautyCanvasView(this);

            // On recreation, the task flags and editState values come back from the bundle first.
            // setupFaceData(…, true) then skips the image-path detection call and reads the face
            // rectangles straight from BeautyJNI.a(), recomputing faceLandmarks and faceRect.
            if (bundle != null) {
                faceLandmarks = bundle.getIntArray("faceLandmarks");
                faceRect = bundle.getIntArray("faceRect");
                autoFlag = bundle.getBoolean("isFaceDetecting");
                acneDetecting = bundle.getBoolean("isAcneDetecting");
                smoothDetecting = bundle.getBoolean("isSmoothDetecting");
                autoBeautyRunning = bundle.getBoolean("isBeautyDetecting");
                selectedFilterIndex = bundle.getInt("selectedFilterIndex");
                canvasView.editState.hasChanges = bundle.getBoolean("isDrawedLeft");
                canvasView.editState.isRight = bundle.getBoolean("isDrawedRgiht");
                canvasView.editState.count = bundle.getInt("savedFilterIndex");
                canvasView.eyeDetectionPending = bundle.getBoolean("isFirstTime");

                setupFaceData(canvasView, true);
            } else {
                setupFaceData(canvasView, false);
            }
        }

        // Display.getSize exists from API 13 (HONEYCOMB_MR2). Older devices use the deprecated
        // getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            imageWidth2 = size.x;
            screenHeight = size.y;
        } else {
            Display display = windowManager.getDefaultDisplay();
            imageWidth2 = display.getWidth();
            screenHeight = display.getHeight();
        }

        mouthSwitch = (Switch) findViewById(R.id.beauty_action_switch_mouth);
        // Flipping the switch relabels it and, once detection has finished, recolours the lips at
        // once, rebuilding the lip paths first if they are missing. The listener fires on every
        // change of the checked state.
        mouthSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (mouthSwitch.isChecked()) {
                    mouthLabel.setText(R.string.mouth_open);
                    mouthOpen = true;
                    if (!autoFlag) {
                        if (!canvasView.lipReady)
                            canvasView.updateStrokePath();

                        new MakeupTask(canvasView).executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    mouthLabel.setText(R.string.mouth_closed);
                    mouthOpen = false;
                    if (!autoFlag) {
                        if (!canvasView.lipReady)
                            canvasView.updateStrokePath();

                        new MakeupTask(canvasView).executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });
        // Trace these fields by id, not by name. For example, enlargeLayout holds
        // beauty_button_eyecolor and brightenIcon holds beauty_button_save_reset.
        enlargeLayout = (LinearLayout) findViewById(R.id.beauty_button_eyecolor);
        brightenLayout = (LinearLayout) findViewById(R.id.beauty_button_lips);
        brightenPanel = (LinearLayout) findViewById(R.id.beauty_button_teeth);
        blushButton = (LinearLayout) findViewById(R.id.beauty_button_blush);
        autoPanel = (LinearLayout) findViewById(R.id.beauty_button_base);
        eyeBagLayout = (LinearLayout) findViewById(R.id.beauty_button_skin);
        acneButton = (LinearLayout) findViewById(R.id.beauty_button_acne);
        enlargePanel = (LinearLayout) findViewById(R.id.beauty_button_slim);
        acnePanel = (LinearLayout) findViewById(R.id.beauty_button_eye_bag);
        acneLayout = (LinearLayout) findViewById(R.id.beauty_button_enlarge);
        bottomBar3 = (LinearLayout) findViewById(R.id.beauty_button_brighten);
        brightenIcon = (ImageView) findViewById(R.id.beauty_button_save_reset);

        applyColorButton = (ImageView) findViewById(R.id.beauty_action_apply_color);
        applyAutoButton = (ImageView) findViewById(R.id.beauty_action_apply_auto);
        applyButton = (ImageView) findViewById(R.id.beauty_action_apply);
        applyImage = (ImageView) findViewById(R.id.beauty_action_cancel_color);
        cancelAutoButton = (ImageView) findViewById(R.id.beauty_action_cancel_auto);
        baseIcon = (ImageView) findViewById(R.id.beauty_action_cancel);
        mouthLabel = (TextView) findViewById(R.id.beauty_action_switch_text);
        customContainer = findViewById(R.id.beauty_custom_container);
        autoManualContainer = findViewById(R.id.beauty_auto_manual_container);
        headerView = findViewById(R.id.beauty_seekbar_container);
        bottomDownAnim = AnimationUtils.loadAnimation(context, R.anim.bottom_down);
        bottomUpAnim = AnimationUtils.loadAnimation(context, R.anim.bottom_up);
        container = (ViewGroup) findViewById(R.id.beauty_main_container);
        // A clickable container consumes taps, so they do not reach the views beneath it.
        container.setClickable(true);
        mouthLayout = (LinearLayout) findViewById(R.id.beauty_color_toggle_button_container);
        blushStyleLayout = (LinearLayout) findViewById(R.id.beauty_blush_style_container);

        View autoFilterContainer = findViewById(R.id.beauty_auto_filter_container);
        autoFilterContainer.setClickable(true);

        View colorContainer = findViewById(R.id.beauty_color_container);
        colorContainer.setClickable(true);

        intensityLabel = (TextView) findViewById(R.id.beauty_edit_label);
        smoothLabel = (TextView) findViewById(R.id.beauty_custom_edit_label);
        bottomDivider = findViewById(R.id.straighten_footer);
        acneAutoButton = (TextView) findViewById(R.id.beauty_panel_auto);
        acneManualButton = (TextView) findViewById(R.id.beauty_panel_manual);
        undoButton = (ImageView) findViewById(R.id.beauty_undo);

        titleText = (TextView) findViewById(R.id.beauty_action_label);
        blushStyle1 = (ImageView) findViewById(R.id.blush_style_1);
        blushStyle2 = (ImageView) findViewById(R.id.blush_style_2);
        blushStyle3 = (ImageView) findViewById(R.id.blush_style_3);
        blushStyle4 = (ImageView) findViewById(R.id.blush_style_4);

        // All four bars share seekBarListener and a maximum of 25, so canvasView.intensity stays
        // in 0..25. The tasks scale it into alpha values; for example, intensity * 6 in MakeupTask
        // reaches at most 150.
        strengthSeekBar = (SeekBar) findViewById(R.id.beauty_seekbar);
        acneSeekBar = (SeekBar) findViewById(R.id.beauty_custom_seekbar);
        autoSeekBar = (SeekBar) findViewById(R.id.beauty_auto_seekbar);
        strengthSeekBar.setOnSeekBarChangeListener(seekBarListener);
        acneSeekBar.setOnSeekBarChangeListener(seekBarListener);
        autoSeekBar.setOnSeekBarChangeListener(seekBarListener);
        autoSeekBar.setMax(25);
        strengthSeekBar.setMax(25);
        acneSeekBar.setMax(25);

        intensitySeekBar = (SeekBar) findViewById(R.id.beauty_color_seekbar);
        intensitySeekBar.setOnSeekBarChangeListener(seekBarListener);
        intensitySeekBar.setMax(25);

        mainLayout = (ViewGroup) findViewById(R.id.beauty_main_layout);
        RelativeLayout.LayoutParams canvasParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        canvasParams.addRule(RelativeLayout.ABOVE, R.id.beauty_toolbar);
        canvasParams.addRule(RelativeLayout.BELOW, R.id.beauty_header);

        // The canvas view sits between the header and the toolbar. Its onSizeChanged then records
        // the size and fits the image.
        mainLayout.addView(canvasView, canvasParams);

        bottomView = findViewById(R.id.beauty_toolbar);
        bottomBar = findViewById(R.id.beauty_effect_fragment_container);
        View height = bottomBar;
        height.setClickable(true);

        // Each editor starts with no filter tried or applied: the filter state is static.
        EffectFragment.initSharedState();
        // ensureEffectFragment hands the fragment canvasView.baseBitmap, so it must run after the
        // view exists.
        ensureEffectFragment();

        viewFlipper = (ViewFlipper) findViewById(R.id.beauty_view_flipper);
        // Child 4 is the closed state in showPage, so no tool page is open at start. From the tool
        // clicks: page 0 holds the level bar and the acne panels, 2 the filters, 3 the auto bar,
        // and 5 the colour tools.
        viewFlipper.setDisplayedChild(4);
        viewFlipper.bringToFront();

        // setupColorPicker builds faceDetector, the adapter attached just below, so it must run
        // first. colorAdapter is still null here and gets an instance when a colour tool opens.
        setupColorPicker();
        RecyclerView recycler = (RecyclerView) findViewById(R.id.beauty_filter_recycler_view);
        colorRecycler = (RecyclerView) findViewById(R.id.beauty_color_recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(faceDetector);
        recycler.setItemAnimator(new DefaultItemAnimator());

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(context);
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorRecycler.setLayoutManager(layoutManager2);
        colorRecycler.setAdapter(colorAdapter);
        colorRecycler.setItemAnimator(new DefaultItemAnimator());

        View view = findViewById(R.id.beauty_button_compare);
        // Hold to compare: a press shows the original and a release returns to the current edit.
        // refreshPreview is skipped while the filter state reports active, leaving displayBitmap
        // as the fragment drew it. Returning true keeps the release event coming to this listener.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setPressed(true);
                    canvasView.showOriginal = true;
                    canvasView.invalidate();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.setPressed(false);
                    canvasView.showOriginal = false;
                    if (!effectFragment.getFilterState().isActive()) {
                        canvasView.refreshPreview();
                    }
                    canvasView.invalidate();
                }

                return true;
            }
        });
    }

    /**
     * Plays the sound and a one-shot particle burst over canvasView. Both callers check
     * acneEnabled first, so this runs once per auto session.
     */
    private void playManualAnimation() {

        MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.anim_sound);
        mediaPlayer.start();

        SparkleAnimation animation = new SparkleAnimation(this, 50, R.drawable.beauty_ic_manual_anim, 1000L);
        animation.setSpeedRange(-0.1f, 0.1f, -0.1f, 0.02f);
        animation.setAcceleration(0.000003f, 90);
        animation.setInitialRotationRange(0, 360);
        animation.setRotationSpeed(360.0f);
        animation.setFadeOut(200L);
        animation.addModifier(new FadeEffect(0.0f, 1.5f, 0L, 1500L));
        animation.oneShot(canvasView, 50);
    }

    /**
     * Back first closes the acne help overlay. On the filter page (child 2), the fragment may
     * consume the press, and otherwise the page closes. On any other open page, the tool is
     * cancelled through the matching cancel button. With no page open, the save dialog appears.
     */
    @Override
    public void onBackPressed() {
        if (acneHelpView != null && acneHelpView.getVisibility() == View.VISIBLE) {
            acneHelpView.setVisibility(View.GONE);
        } else {
            if (viewFlipper.getDisplayedChild() == 2) {
                if (!effectFragment.handleBackPressed()) {
                    showPage(4);
                }

            } else if (viewFlipper.getDisplayedChild() != 4) {
                // AUTO has its own cancel button id, which leads to the same cancel branch of
                // myClickHandler.
                if (currentMode.equals(BeautyMode.AUTO)) {
                    myClickHandler(findViewById(R.id.beauty_action_cancel_auto));
                } else {
                    myClickHandler(findViewById(R.id.beauty_action_cancel));
                }
                showPage(4);
            } else {
                showSaveDialog();
            }
        }
    }

    // Shows the given page of the view flipper; page 4 hides the flipper instead.
    void showPage(int pageNo) {
        if (viewFlipper == null)
            return;

        // Values 0, 1, 2, 3 and 5 open that child, sliding the flipper up and the toolbar down.
        // The early returns for 0, 1 and 2 only skip checks that cannot match the same pageNo, and
        // the animations above them still run.
        int prePageNo = viewFlipper.getDisplayedChild();

        if (pageNo == 1) {
            viewFlipper.setDisplayedChild(1);
            viewFlipper.setVisibility(View.VISIBLE);
            viewFlipper.startAnimation(bottomUpAnim);
            bottomView.startAnimation(bottomDownAnim);
            int oldPageNo = prePageNo;
            if (oldPageNo == 1)
                return;
        } // if(pageNo == 1 )

        if (pageNo == 2) {
            viewFlipper.setDisplayedChild(2);
            viewFlipper.setVisibility(View.VISIBLE);
            viewFlipper.startAnimation(bottomUpAnim);
            bottomView.startAnimation(bottomDownAnim);
            int oldPageNo = prePageNo;
            if (oldPageNo == 2)
                return;
        } // if(pageNo == 2 )

        if (pageNo == 0) {
            viewFlipper.setDisplayedChild(0);
            viewFlipper.setVisibility(View.VISIBLE);
            viewFlipper.startAnimation(bottomUpAnim);
            bottomView.startAnimation(bottomDownAnim);
            int oldPageNo = prePageNo;
            if (oldPageNo == 0)
                return;
        } // if(pageNo == 0 )

        if (pageNo == 3) {
            viewFlipper.setDisplayedChild(3);
            viewFlipper.setVisibility(View.VISIBLE);
            viewFlipper.startAnimation(bottomUpAnim);
            bottomView.startAnimation(bottomDownAnim);
        }

        if (pageNo == 5) {
            viewFlipper.setDisplayedChild(5);
            viewFlipper.setVisibility(View.VISIBLE);
            viewFlipper.startAnimation(bottomUpAnim);
            bottomView.startAnimation(bottomDownAnim);
        }

        // Closing animates the flipper away only if it was visible, then brings the toolbar back
        // up.
        if (pageNo == 4) {
            viewFlipper.setDisplayedChild(4);
            if (viewFlipper.getVisibility() == View.VISIBLE) {
                viewFlipper.startAnimation(bottomDownAnim);
                viewFlipper.setVisibility(View.GONE);
            }
            bottomView.startAnimation(bottomUpAnim);
        } // if(pageNo == 4)
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * One handler for all these buttons. The apply ids and the cancel ids lead to the two branches
     * at the end. Tool buttons tint their icon, set currentMode, open a page and set the bar. Any
     * id not listed is forwarded to the effect fragment.
     */
    public void myClickHandler(View view) {
        int id = view.getId();
        if (id != R.id.beauty_action_apply
                && id != R.id.beauty_action_apply_auto
                && id != R.id.beauty_action_apply_color) {
            if (id != R.id.beauty_action_cancel
                    && id != R.id.beauty_action_cancel_auto
                    && id != R.id.beauty_action_cancel_color) {
                if (id == R.id.beauty_button_filter) {
                    titleText.setText(R.string.filter);
                    ensureEffectFragment();
                    showPage(2);
                    // The filter page passes the committed filter index and baseBitmap to
                    // EffectFragment.applyParameters.
                    EffectFragment.applyParameters(canvasView.editState.count, canvasView.baseBitmap);
                } else if (id == R.id.beauty_auto) {
                    clearToolSelection();
                    toolIcon1.setColorFilter(getResources().getColor(R.color.colorAccent));
                    toolLabel1.setTextColor(getResources().getColor(R.color.colorAccent));
                    titleText.setText(R.string.auto);
                    currentMode = BeautyMode.AUTO;
                    showPage(3);
                    // prepareAutoBeauty resets baseBitmap to the committed image. With the bar and
                    // intensity at 0, nothing is blended until the first release.
                    prepareAutoBeauty();
                    autoSeekBar.setProgress(0);
                    canvasView.intensity = 0;
                    // With detection and the auto task both done, the smoothing layers are loaded
                    // now. While the task is still running, the first release defers through
                    // autoRefreshPending instead.
                    if (faceDetected && !autoFlag && !autoBeautyRunning) {
                        canvasView.getAutoBeautyBitmapFromBuffer();
                    }
                } else if (id == R.id.beauty_button_skin) {
                    clearToolSelection();
                    toolIcon11.setColorFilter(getResources().getColor(R.color.colorAccent));
                    toolLabel11.setTextColor(getResources().getColor(R.color.colorAccent));
                    titleText.setText(R.string.skin);
                    setupTool(defaultIndex);
                    currentMode = BeautyMode.SKIN;
                    showPage(0);
                    // The skin bar reopens at 0. The level committed earlier is kept in
                    // editState.alpha by applyEdit.
                    strengthSeekBar.setProgress(0);
                } else if (id != R.id.beauty_button_acne
                        && id != R.id.beauty_panel_auto
                        && id != R.id.beauty_panel_manual) {
                    if (id == R.id.beauty_button_slim) {
                        clearToolSelection();
                        toolIcon6.setColorFilter(getResources().getColor(R.color.colorAccent));
                        toolLabel6.setTextColor(getResources().getColor(R.color.colorAccent));
                        titleText.setText(R.string.slim);
                        setupTool(defaultIndex);
                        currentMode = BeautyMode.SLIM;
                        showPage(0);
                        // The stored slim level is put back on the bar only after detection has
                        // finished.
                        if (!autoFlag) {
                            strengthSeekBar.setProgress(canvasView.editState.brushWidth);
                        }
                    } else if (id == R.id.beauty_button_eye_bag) {
                        clearToolSelection();
                        toolIcon7.setColorFilter(getResources().getColor(R.color.colorAccent));
                        toolLabel7.setTextColor(getResources().getColor(R.color.colorAccent));
                        titleText.setText(R.string.eyebag);
                        setupTool(defaultIndex);
                        currentMode = BeautyMode.EYEBAG;
                        showPage(0);
                        // Eye bag, enlarge and brighten reopen at the level committed last time,
                        // kept in browCount, chinCount and offsetY. They copy it into intensity
                        // too, so an apply without moving the bar stores the same level again.
                        strengthSeekBar.setProgress(canvasView.editState.browCount);
                        canvasView.intensity = canvasView.editState.browCount;
                    } else if (id == R.id.beauty_button_enlarge) {
                        clearToolSelection();
                        toolIcon8.setColorFilter(getResources().getColor(R.color.colorAccent));
                        toolLabel8.setTextColor(getResources().getColor(R.color.colorAccent));
                        titleText.setText(R.string.enlarge);
                        setupTool(defaultIndex);
                        currentMode = BeautyMode.ENLARGE;
                        showPage(0);
                        strengthSeekBar.setProgress(canvasView.editState.chinCount);
                        canvasView.intensity = canvasView.editState.chinCount;
                    } else if (id == R.id.beauty_button_brighten) {
                        clearToolSelection();
                        toolIcon9.setColorFilter(getResources().getColor(R.color.colorAccent));
                        toolLabel9.setTextColor(getResources().getColor(R.color.colorAccent));
                        titleText.setText(R.string.bright);
                        setupTool(defaultIndex);
                        currentMode = BeautyMode.BRIGHTEN;
                        showPage(0);
                        strengthSeekBar.setProgress(canvasView.editState.offsetY);
                        canvasView.intensity = canvasView.editState.offsetY;
                    } else if (id == R.id.beauty_button_lips) {
                        clearToolSelection();
                        toolIcon3.setColorFilter(getResources().getColor(R.color.colorAccent));
                        toolLabel3.setTextColor(getResources().getColor(R.color.colorAccent));
                        titleText.setText(R.string.lip);
                        setupTool(defaultIndex);
                        currentMode = BeautyMode.LIP;
                        mouthLayout.setVisibility(View.VISIBLE);
                        blushStyleLayout.setVisibility(View.INVISIBLE);
                        showPage(5);
                        // Colour tools always open at 15 and do not restore an earlier level.
                        intensitySeekBar.setProgress(15);
                        canvasView.intensity = 15;
                        // setupLipColors replaces colorAdapter, so the selection is restored on
                        // the new instance, which is then attached.
                        setupLipColors();
                        colorAdapter.setSelectedPosition(lipColorIndex);
                        colorRecycler.setAdapter(colorAdapter);
                    } else if (id == R.id.beauty_button_teeth) {
                        clearToolSelection();
                        toolIcon4.setColorFilter(getResources().getColor(R.color.colorAccent));
                        toolLabel4.setTextColor(getResources().getColor(R.color.colorAccent));
                        titleText.setText(R.string.teeth);
                        setupTool(defaultIndex);
                        currentMode = BeautyMode.TEETH;
                        showPage(0);
                        strengthSeekBar.setProgress(0);
                        canvasView.intensity = 0;
                    } else if (id == R.id.beauty_button_eyecolor) {
                        clearToolSelection();
                        toolIcon2.setColorFilter(getResources().getColor(R.color.colorAccent));
                        toolLabel2.setTextColor(getResources().getColor(R.color.colorAccent));
                        titleText.setText(R.string.eyecolor);
                        setupTool(defaultIndex);
                        currentMode = BeautyMode.EYECOLOR;
                        mouthLayout.setVisibility(View.INVISIBLE);
                        blushStyleLayout.setVisibility(View.INVISIBLE);
                        showPage(5);
                        intensitySeekBar.setProgress(15);
                        canvasView.intensity = 15;
                        setupEyeColors();
                        colorAdapter.setSelectedPosition(eyeColorIndex);
                        colorRecycler.setAdapter(colorAdapter);
                    } else if (id == R.id.beauty_button_base) {
                        clearToolSelection();
                        toolIcon10.setColorFilter(getResources().getColor(R.color.colorAccent));
                        toolLabel10.setTextColor(getResources().getColor(R.color.colorAccent));
                        titleText.setText(R.string.base);
                        setupTool(defaultIndex);
                        currentMode = BeautyMode.BASE;
                        mouthLayout.setVisibility(View.INVISIBLE);
                        blushStyleLayout.setVisibility(View.INVISIBLE);
                        showPage(5);
                        intensitySeekBar.setProgress(15);
                        canvasView.intensity = 15;
                        setupBaseColors();
                        colorAdapter.setSelectedPosition(baseIndex);
                        colorRecycler.setAdapter(colorAdapter);
                    } else if (id == R.id.beauty_button_blush) {
                        clearToolSelection();
                        toolIcon5.setColorFilter(getResources().getColor(R.color.colorAccent));
                        toolLabel5.setTextColor(getResources().getColor(R.color.colorAccent));
                        titleText.setText(R.string.blush);
                        setupTool(defaultIndex);
                        currentMode = BeautyMode.BLUSH;
                        mouthLayout.setVisibility(View.INVISIBLE);
                        blushStyleLayout.setVisibility(View.VISIBLE);
                        showPage(5);
                        intensitySeekBar.setProgress(15);
                        canvasView.intensity = 15;
                        setupBlushColors();
                        colorAdapter.setSelectedPosition(blushIndex);
                        colorRecycler.setAdapter(colorAdapter);
                        // Style 1 is highlighted to match the default that the first release or
                        // colour pick builds.
                        blushStyle1.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                        blushStyle2.setBackgroundColor(0);
                        blushStyle3.setBackgroundColor(0);
                        blushStyle4.setBackgroundColor(0);
                    } else if (id == R.id.beauty_edit_reset) {
                        // setScaleMatrix(1) refits the image through fitToView, which builds a new
                        // matrix and so drops zoom, pan, rotation and flips.
                        canvasView.setScaleMatrix(1);
                    } else if (id == R.id.beauty_button_save_image) {
                        showPage(4);
                        saveAndShare();
                    } else if (id == R.id.beauty_button_cancel_image) {
                        showSaveDialog();
                    } else if (id == R.id.beauty_button_save_reset) {
                        // restore every layer from the original image and clear all edits
                        canvasView.bufferCanvas.drawBitmap(originalBitmap, 0.0F, 0.0F, null);
                        canvasView.displayCanvas.drawBitmap(originalBitmap, 0.0F, 0.0F, null);
                        canvasView.baseCanvas.drawBitmap(originalBitmap, 0.0F, 0.0F, null);
                        // With backupBitmap back to the original, the three precompute tasks
                        // restart on it.
                        canvasView.updateAutoBeauty();
                        canvasView.updateSmooth();
                        canvasView.updateAcne();
                        // Null check before clearing, since patches may not exist yet.
                        if (canvasView.patches != null && canvasView.patches.size() > 0) {
                            canvasView.patches.clear();
                        }
                        // editState.reset zeroes the stored tool levels and filter index and
                        // empties the saved point lists. lastPoint and eyePoint keep their values.
                        canvasView.editState.reset();
                        selectedFilterIndex = 0;
                        effectFragment.getFilterState().reset();
                        canvasView.faceEdited = false;
                        canvasView.skinEdited = false;
                        canvasView.shapeEdited = false;
                        canvasView.makeupEdited = false;
                        // Clearing acneReady makes the next acne entry rebuild the brush and
                        // radius from defaults.
                        canvasView.acneReady = false;
                        showPage(4);
                        canvasView.invalidate();
                    } else if (id == R.id.button_straighten_rotate_left) {
                        // Rotate and flip only change the view matrix. The saved image comes from
                        // drawing the view, so they still reach the output, and trimTransparent
                        // cuts away the empty margins.
                        canvasView.setScaleMatrix(3);
                    } else if (id == R.id.button_straighten_rotate_right) {
                        canvasView.setScaleMatrix(2);
                    } else if (id == R.id.button_straighten_flip_horizontal) {
                        canvasView.setScaleMatrix(4);
                    } else if (id == R.id.button_straighten_flip_vertical) {
                        canvasView.setScaleMatrix(5);
                    } else if (id == R.id.beauty_undo) {
                        // Undo acts only in manual acne mode. patches is a LinkedHashSet, so
                        // lastElement returns the newest patch, and commitLayers then rebuilds the
                        // working layer from cacheBitmap and the remaining patches.
                        currentMode = BeautyMode.ACNE;
                        if (canvasView.manualAcne) {
                            if (canvasView.patches.size() > 0) {
                                canvasView.patches.remove(lastElement(canvasView.patches));
                            }
                            if (canvasView.patches.size() == 0) {
                                // The undo icon greys out once no patch is left.
                                undoButton.setImageResource(R.drawable.beauty_ic_undo_disabled);
                            }
                            canvasView.commitLayers();
                            canvasView.refreshPreview();
                            canvasView.invalidate();
                        }
                    } else if (id == R.id.beauty_help) {
                        // The help overlay is inflated once, attached to mainLayout on first use,
                        // and shown. A tap on it, or back, hides it again.
                        if (mainLayout == null) {
                            mainLayout = (ViewGroup) findViewById(R.id.beauty_main_layout);
                        }
                        if (acneHelpView == null) {
                            acneHelpView = getLayoutInflater().inflate(R.layout.beauty_acne_help, mainLayout, false);
                        }
                        if (acneHelpView.getParent() == null) {
                            mainLayout.addView(acneHelpView);
                        }
                        if (acneHelpView.getVisibility() != View.VISIBLE) {
                            acneHelpView.setVisibility(View.VISIBLE);
                        }
                    } else if (id == R.id.beauty_acne_help_layout) {
                        if (acneHelpView != null && acneHelpView.getVisibility() == View.VISIBLE) {
                            acneHelpView.setVisibility(View.GONE);
                        }
                    } else if (id == R.id.beauty_action_switch_mouth) {
                        // This click path only sets the label and the flag. The checked-change
                        // listener registered in onCreate does the redraw.
                        if (mouthSwitch.isChecked()) {
                            mouthLabel.setText(R.string.mouth_open);
                            mouthOpen = true;
                            return;
                        }
                        mouthLabel.setText(R.string.mouth_closed);
                        mouthOpen = false;
                    } else if (id == R.id.blush_style_1) {
                        blushStyle1.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                        blushStyle2.setBackgroundColor(0);
                        blushStyle3.setBackgroundColor(0);
                        blushStyle4.setBackgroundColor(0);
                        // Each style button rebuilds the cheek regions for its style and reruns
                        // BlushTask with the current intensity and colour.
                        canvasView.setBlushStyle(1);
                        new BlushTask(canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else if (id == R.id.blush_style_2) {
                        blushStyle1.setBackgroundColor(0);
                        blushStyle2.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                        blushStyle3.setBackgroundColor(0);
                        blushStyle4.setBackgroundColor(0);
                        canvasView.setBlushStyle(2);
                        new BlushTask(canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else if (id == R.id.blush_style_3) {
                        blushStyle1.setBackgroundColor(0);
                        blushStyle2.setBackgroundColor(0);
                        blushStyle3.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                        blushStyle4.setBackgroundColor(0);
                        canvasView.setBlushStyle(3);
                        new BlushTask(canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else if (id == R.id.blush_style_4) {
                        blushStyle1.setBackgroundColor(0);
                        blushStyle2.setBackgroundColor(0);
                        blushStyle3.setBackgroundColor(0);
                        blushStyle4.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                        canvasView.setBlushStyle(4);
                        new BlushTask(canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        // Ids not handled above belong to the effect fragment's layout. Its cancel
                        // and ok buttons also close the filter page.
                        if (effectFragment != null) {
                            effectFragment.myClickHandler(id);
                        }
                        if (id == R.id.button_lib_cancel || id == R.id.button_lib_ok) {
                            showPage(4);
                        }
                    }
                } else {
                    // acne tool and its auto / manual panels
                    titleText.setText(R.string.acne);
                    // cacheBitmap and cacheBackup start as copies of the committed image when
                    // missing. applyEdit and cancelEdit in ACNE recycle them, so each visit starts
                    // from fresh copies.
                    if (canvasView.cacheBitmap == null || canvasView.cacheBitmap.isRecycled()) {
                        canvasView.cacheBitmap = canvasView.backupBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    }
                    if (canvasView.cacheBackup == null || canvasView.cacheBackup.isRecycled()) {
                        canvasView.cacheBackup = canvasView.backupBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    }
                    // Manual is the default sub-mode when the tool opens. The auto panel button
                    // below swaps the icons.
                    acneManualButton.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.beauty_ic_manual_manual, 0, 0);
                    acneAutoButton.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.beauty_ic_manual_auto_disabled, 0, 0);
                    undoButton.setImageResource(R.drawable.beauty_ic_undo_disabled);
                    // 1 when the acne tool button itself was clicked, 0 for the auto and manual
                    // panel buttons.
                    int acneClicked;
                    if (id == R.id.beauty_button_acne) {
                        setupTool(acneMode);
                        currentMode = BeautyMode.ACNE;
                        showPage(0);
                        acneClicked = 1;
                    } else {
                        acneClicked = 0;
                    }
                    if (id == R.id.beauty_panel_auto) {
                        // The auto sub-mode starts at 0, so nothing is blended until the bar is
                        // released.
                        canvasView.manualAcne = false;
                        acneManualButton.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.beauty_ic_manual_manual_disabled, 0, 0);
                        acneAutoButton.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.beauty_ic_manual_auto, 0, 0);
                        undoButton.setImageResource(R.drawable.beauty_ic_undo_disabled);
                        acneSeekBar.setProgress(0);
                        canvasView.intensity = 0;
                    } else if (id == R.id.beauty_panel_manual || acneClicked != 0) {
                        if (faceDetected) {
                            // Entering the tool redraws displayBitmap from the committed image, or
                            // from itself when a filter is applied, and passes the committed
                            // filter index on. Switching back to manual shows cacheBitmap, which
                            // holds any auto acne result.
                            if (acneClicked != 0 && !effectFragment.getFilterState().isApplied()) {
                                canvasView.displayCanvas.drawBitmap(canvasView.backupBitmap, 0.0F, 0.0F, canvasView.defaultPaint);
                                EffectFragment.applyParameters(canvasView.editState.count, canvasView.baseBitmap);
                            } else if (acneClicked != 0 && effectFragment.getFilterState().isApplied()) {
                                canvasView.displayCanvas.drawBitmap(canvasView.displayBitmap, 0.0F, 0.0F, canvasView.defaultPaint);
                                EffectFragment.applyParameters(canvasView.editState.count, canvasView.baseBitmap);
                            } else if (acneClicked == 0) {
                                if (canvasView.cacheBitmap != null && !canvasView.cacheBitmap.isRecycled()) {
                                    canvasView.displayCanvas.drawBitmap(canvasView.cacheBitmap, 0.0F, 0.0F, canvasView.defaultPaint);
                                }
                                EffectFragment.applyParameters(canvasView.editState.count, canvasView.baseBitmap);
                            } else if (acneClicked == 0 && effectFragment.getFilterState().isApplied()) {
                                canvasView.displayCanvas.drawBitmap(canvasView.displayBitmap, 0.0F, 0.0F, canvasView.defaultPaint);
                                EffectFragment.applyParameters(canvasView.editState.count, canvasView.baseBitmap);
                            }
                        }
                        canvasView.manualAcne = true;
                        // Reopening restores the bar from the stored radius with the inverse of
                        // the release formula. Radius 17 at scale 1 gives (17 - 10) * 2 = 14, and
                        // releasing at 14 gives 14 / 2 + 10 = 17 again.
                        if (canvasView.acneReady) {
                            acneSeekBar.setProgress((int) (canvasView.acneRadius * canvasView.getScale() - 10.0F) * 2);
                        } else {
                            // The first entry builds the magnifier rects, patch set and marks
                            // through initPaints. Bar 15 and radius 17 / scale agree with the
                            // release formula, since 15 / 2 + 10 = 17 in integer arithmetic.
                            canvasView.initPaints();
                            acneSeekBar.setProgress(15);
                            canvasView.acneRadius = (int) (17.0F / canvasView.getScale());
                        }
                        // Undo is enabled only while patches from an earlier manual pass are still
                        // listed.
                        if (canvasView.patches != null && canvasView.patches.size() > 0) {
                            undoButton.setImageResource(R.drawable.beauty_ic_undo);
                        }
                    }
                }
            } else {
                // In LANDMARK mode, cancel only restores the points and returns to the tool that
                // opened the landmark step.
                if (currentMode.equals(BeautyMode.LANDMARK)) {
                    intensityLabel.setText(R.string.intensity);
                    cancelEdit();
                    return;
                }
                titleText.setText("Face Editor");
                showPage(4);
                if (faceDetected) {
                    // The filter picked while the tool was open is dropped, and the committed
                    // index comes back.
                    selectedFilterIndex = canvasView.editState.count;
                    cancelEdit();
                    // Both layers are reset to the source; with an applied filter the filter is
                    // then committed over the result layer.
                    if (effectFragment.getFilterState().isApplied()) {
                        canvasView.displayCanvas.drawBitmap(canvasView.backupBitmap, 0.0F, 0.0F, canvasView.defaultPaint);
                        canvasView.baseCanvas.drawBitmap(canvasView.backupBitmap, 0.0F, 0.0F, canvasView.defaultPaint);
                        effectFragment.commitFilter();
                    } else {
                        canvasView.displayCanvas.drawBitmap(canvasView.backupBitmap, 0.0F, 0.0F, canvasView.defaultPaint);
                        canvasView.baseCanvas.drawBitmap(canvasView.backupBitmap, 0.0F, 0.0F, canvasView.defaultPaint);
                    }
                    // displayBitmap gets the committed filter index again after the reset.
                    EffectFragment.applyParameters(canvasView.editState.count, canvasView.displayBitmap);
                    // fitToView also discards any zoom made while the tool was open.
                    canvasView.fitToView(viewWidth, viewHeight);
                    applied = false;
                    currentMode = BeautyMode.CANCEL;
                }
            }
        } else {
            // In LANDMARK mode, apply only clears the markers, restarts the precompute tasks and
            // returns to the pending tool.
            if (currentMode.equals(BeautyMode.LANDMARK)) {
                intensityLabel.setText(R.string.intensity);
                applyEdit();
                return;
            }
            titleText.setText("Face Editor");
            showPage(4);
            if (faceDetected) {
                // The filter picked while the tool was open becomes the committed one.
                canvasView.editState.count = selectedFilterIndex;
                // While AutoBeautyTask is still running in AUTO mode, nothing is committed. The
                // page has already closed and currentMode stays AUTO.
                if (!autoBeautyRunning || !currentMode.equals(BeautyMode.AUTO)) {
                    if (currentMode.equals(BeautyMode.ACNE) && canvasView.cacheBackup != null
                            && !canvasView.cacheBackup.isRecycled()) {
                        // For acne, cacheBackup holds the committed image plus the acne result and
                        // manual patches, without the filter. It becomes both the committed and
                        // the shown image.
                        canvasView.bufferCanvas.drawBitmap(canvasView.cacheBackup, 0.0F, 0.0F, canvasView.defaultPaint);
                        canvasView.displayCanvas.drawBitmap(canvasView.cacheBackup, 0.0F, 0.0F, canvasView.defaultPaint);
                    }
                    if (!currentMode.equals(BeautyMode.ACNE)) {
                        // Other tools commit baseBitmap into backupBitmap, then reset baseBitmap
                        // from it, so the next tool starts on the same picture.
                        canvasView.bufferCanvas.drawBitmap(canvasView.baseBitmap, 0.0F, 0.0F, canvasView.defaultPaint);
                        canvasView.baseCanvas.drawBitmap(canvasView.backupBitmap, 0.0F, 0.0F, canvasView.defaultPaint);
                        // The display restarts from it too, so applyEdit puts the filter on it once.
                        canvasView.displayCanvas.drawBitmap(canvasView.backupBitmap, 0.0F, 0.0F, canvasView.defaultPaint);
                    }
                    // applyEdit stores the tool's level and restarts precompute tasks on the new
                    // backupBitmap.
                    applyEdit();
                    if (effectFragment.getFilterState().isApplied() && !currentMode.equals(BeautyMode.ACNE)) {
                        effectFragment.commitFilter();
                    }
                    applied = true;
                    currentMode = BeautyMode.APPLY;
                    canvasView.fitToView(viewWidth, viewHeight);
                }
            }
        }
    }

    /**
     * Order matters: the view is captured and trimmed, then written, and savedImagePath is set
     * before ShareActivity starts. This activity then finishes.
     * A write that fails keeps the editor open.
     */
    private void saveAndShare() {
        Log.v("TAG", "saveImageInCache is called");
        sourceBitmap = captureView(canvasView);
        sourceBitmap = trimTransparent(sourceBitmap);
        if (!saveForShare(sourceBitmap)) return;
        Intent shareImage = new Intent(this, ShareActivity.class);
        // Request code 11. onActivityResult compares the result code, not the request code, with
        // the same number.
        startActivityForResult(shareImage, 11);
        maybeShowAd();
        finish();
    }

    /**
     * Sets adReady, then writes the bitmap as a JPEG at quality 100 into StorageConfig.folderName
     * on external storage. The name has one-second precision, so two saves in the same second
     * write to the same file.
     * Returns false, after saying so, when the write fails.
     */
    private boolean saveForShare(Bitmap bitmap) {
        adReady=true;
        Log.v("TAG", "saveImageInCache is called");
        // The folder under external storage is created when missing. mkdirs returns false when it
        // already exists, and that result is not checked.
        File extStore = Environment.getExternalStorageDirectory();
        File myPath = new File(extStore.getAbsolutePath() + "/"+StorageConfig.folderName);
        myPath.mkdirs();
        // The pattern yyyyMMdd_HHmmss gives a 15-character name, followed by .jpg.
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        myPath = new File(myPath, fileName);
        myPath.renameTo(myPath);
        String uri = "file://" + extStore.getAbsolutePath() + "/"+StorageConfig.folderName+"/" + fileName;
        // savedImagePath is set before the write, so it names the file even when the write fails.
        savedImagePath= extStore.getAbsolutePath() + "/"+StorageConfig.folderName+"/" + fileName;
        Log.d("cache uri=", uri);
        // The stream is closed also when the write throws; out.close() below still closes it
        // before the media scan is asked for.
        try (FileOutputStream out = new FileOutputStream(myPath)) {
            // Quality 100 is the highest JPEG setting, and compress streams the encoded bytes into
            // the file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // The media scanner broadcast lets gallery apps index the new file.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(myPath));
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.save_image_lib_saving_error_message, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    // Crops the bitmap to the bounds of its non-transparent pixels, or returns null if all are transparent.
    Bitmap trimTransparent(Bitmap bm) {
        // left and top start at the far edges and right and bottom at -1, so the first opaque
        // pixel sets all four. Example: in a 4 x 3 bitmap whose only non-transparent pixels are
        // (1, 1) and (2, 1), the crop is 2 x 1 at (1, 1).
        int w = bm.getWidth(), h = bm.getHeight(), left = w, top = h;
        int right = -1, bottom = -1, x, y, alpha;
        for (x = 0; x < bm.getWidth(); x++)
            for (y = 0; y < bm.getHeight(); y++)
                if (((alpha = (bm.getPixel(x, y) >> 24) & 0xFF)) > 0) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }

        if (right < left || bottom < top) return null;
        return Bitmap.createBitmap(bm, left, top, right-left+1, bottom-top+1);
    }

    /**
     * Renders the view into a new ARGB bitmap of the view's size. Areas outside the mapped image
     * stay transparent, which trimTransparent then cuts away.
     */
    private Bitmap captureView(BeautyCanvasView v){
        Bitmap b = Bitmap.createBitmap( v.getWidth() , v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    /**
     * Walks the iterator to its end and returns the final element, which for a LinkedHashSet is
     * the most recently added. The collection must be non-empty, since the first next() throws
     * otherwise; the undo caller checks the size first.
     */
    private Object lastElement(Collection c) {
        Iterator itr = c.iterator();
        Object lastElement = itr.next();
        while(itr.hasNext()) {
            lastElement=itr.next();
        }
        return lastElement;
    }
    /**
     * Per-mode bookkeeping after a commit. It stores the tool's level in editState so the tool
     * reopens there, frees bitmaps the tool no longer needs, and restarts precompute tasks on the
     * new backupBitmap. Each filter call passes the committed index and displayBitmap.
     */
    private void applyEdit() {
        switch (currentMode) {
            // Leaving the landmark step returns to the tool that opened it. TEETH goes back to the
            // plain level page, and the colour tools to page 5.
            case LANDMARK: {
                intensityLabel.setVisibility(View.VISIBLE);
                strengthSeekBar.setVisibility(View.VISIBLE);
                if(pendingMode.equals(BeautyMode.EYECOLOR)){
                    showPage(5);
                    currentMode = pendingMode;
                }
                else if(pendingMode.equals(BeautyMode.LIP)) {
                    showPage(5);
                    currentMode = pendingMode;
                }
                else if(pendingMode.equals(BeautyMode.TEETH)) {
                    intensityLabel.setVisibility(View.VISIBLE);
                    strengthSeekBar.setVisibility(View.VISIBLE);
                    showPage(0);
                    currentMode = pendingMode;
                }
                // Markers are cleared so onDraw stops drawing them.
                if(canvasView.visibleMarks!=null)canvasView.visibleMarks.clear();
                canvasView.invalidate();
                canvasView.updateAutoBeauty();
                canvasView.updateSmooth();
                canvasView.updateAcne();
                break;
            }
            case AUTO: {
                EffectFragment.applyParameters(canvasView.editState.count, canvasView.displayBitmap);
                // The next auto release loads both smoothing bitmaps fresh from the temp files, so
                // these copies are freed.
                if(canvasView.smoothDtlBitmap != null) {
                    canvasView.smoothDtlBitmap.recycle();
                }
                if(canvasView.smoothDstBitmap!=null)  canvasView.smoothDstBitmap.recycle();
                // AUTO restarts only the skin and acne tasks, and only after a non-zero level was
                // committed. The auto task itself is not restarted here.
                if(!(0==canvasView.intensity)){
                    canvasView.updateSmooth();
                    canvasView.updateAcne();}
                acneEnabled=false;
                break;


            }

            case SKIN: {
                EffectFragment.applyParameters(canvasView.editState.count,canvasView.displayBitmap);
                // SKIN stores its level in alpha and restarts the auto and acne tasks, but not the
                // skin task.
                canvasView.editState.alpha = canvasView.intensity;
                canvasView.updateAutoBeauty();
                canvasView.updateAcne();
                break;

            }

            case SLIM:
            {
                EffectFragment.applyParameters(canvasView.editState.count,canvasView.displayBitmap);

                // brushWidth holds the slim level that the slim button reads back when it reopens.
                canvasView.editState.brushWidth = canvasView.intensity;
                canvasView.updateAutoBeauty();

                canvasView.updateSmooth();
                canvasView.updateAcne();
                break;
            }


            case ACNE: {
                // The auto acne level is kept only for the auto sub-mode. Manual patches are
                // already part of backupBitmap by now, so the list and both caches are dropped.
                if(!canvasView.manualAcne) {
                    canvasView.editState.leftCount = canvasView.intensity;
                    if(canvasView.acneBitmap!=null) canvasView.acneBitmap.recycle();
                }
                if(canvasView.cacheBitmap!=null) canvasView.cacheBitmap.recycle();
                if(canvasView.cacheBackup!=null) canvasView.cacheBackup.recycle();
                if (canvasView.patches != null && canvasView.patches.size() > 0) {
                    canvasView.patches.clear();
                }

                canvasView.updateAcne();
                canvasView.updateAutoBeauty();
                canvasView.updateSmooth();
                break;
            }

            case EYEBAG: {
                // The fill bitmaps made by prepareBlendedMasks are freed and blendReady cleared,
                // so the next eye bag visit rebuilds them from the new committed image.
                if (canvasView.sourceBitmap != null && !canvasView.sourceBitmap.isRecycled()) {
                    canvasView.sourceBitmap.recycle();
                }
                if (canvasView.rightMaskBitmap != null && !canvasView.rightMaskBitmap.isRecycled()) {
                    canvasView.rightMaskBitmap.recycle();
                }
                canvasView.blendReady = false;
                EffectFragment.applyParameters(canvasView.editState.count,canvasView.displayBitmap);
                canvasView.editState.browCount = canvasView.intensity;
                canvasView.updateAutoBeauty();
                canvasView.updateSmooth();
                canvasView.updateAcne();
                break;
            }

            case ENLARGE: {
                EffectFragment.applyParameters(canvasView.editState.count,canvasView.displayBitmap);
                canvasView.editState.chinCount = canvasView.intensity;
                canvasView.updateAutoBeauty();
                canvasView.updateSmooth();
                canvasView.updateAcne();
                break;
            }

            case BRIGHTEN: {
                EffectFragment.applyParameters(canvasView.editState.count,canvasView.displayBitmap);
                canvasView.editState.offsetY = canvasView.intensity;
                canvasView.updateAutoBeauty();
                canvasView.updateSmooth();
                canvasView.updateAcne();
                break;
            }
            // LIP, BLUSH, BASE, EYECOLOR and TEETH store no level, because their tools reopen at a
            // fixed value. Each restarts all three tasks.
            case LIP: {
                EffectFragment.applyParameters(canvasView.editState.count,canvasView.displayBitmap);
                canvasView.updateAutoBeauty();
                canvasView.updateSmooth();
                canvasView.updateAcne();
                break;

            }
            case BLUSH: {
                EffectFragment.applyParameters(canvasView.editState.count,canvasView.displayBitmap);
                canvasView.updateAutoBeauty();
                canvasView.updateSmooth();
                canvasView.updateAcne();
                break;

            }
            case BASE: {
                EffectFragment.applyParameters(canvasView.editState.count,canvasView.displayBitmap);
                canvasView.updateAutoBeauty();
                canvasView.updateSmooth();
                canvasView.updateAcne();
                break;

            }
            case EYECOLOR:{
                EffectFragment.applyParameters(canvasView.editState.count,canvasView.displayBitmap);
                canvasView.updateAutoBeauty();
                canvasView.updateSmooth();
                canvasView.updateAcne();
                break;

            }
            case TEETH:{
                EffectFragment.applyParameters(canvasView.editState.count,canvasView.displayBitmap);
                canvasView.updateAutoBeauty();
                canvasView.updateSmooth();
                canvasView.updateAcne();
                break;

            }
            default:
                break;
        }
    }
    /**
     * Undoes per-mode state when a tool is cancelled. The caller resets the image layers itself.
     * Only AUTO, ACNE, EYECOLOR and LANDMARK have work here.
     */
    private void cancelEdit() {

        switch (currentMode) {
            case AUTO:
                // acneBitmap is freed only while AcneTask is idle, so a running task keeps the
                // bitmap it is writing.
                if(!acneDetecting && canvasView.acneBitmap!=null)canvasView.acneBitmap.recycle();
                acneEnabled=false;
                break;
            case ACNE: {

                if(!canvasView.manualAcne) {
                    if(!acneDetecting && canvasView.acneBitmap!=null)canvasView.acneBitmap.recycle();
                }
                if (canvasView.patches != null && canvasView.patches.size() > 0) {
                    canvasView.patches.clear();
                }
                if(canvasView.cacheBitmap!=null) canvasView.cacheBitmap.recycle();
                if(canvasView.cacheBackup!=null) canvasView.cacheBackup.recycle();


                break;

            }

            // EYECOLOR frees sourceBitmap and rightMaskBitmap and clears blendReady, the same
            // cleanup that applyEdit does for EYEBAG.
            case EYECOLOR: {
                if (canvasView.sourceBitmap != null && !canvasView.sourceBitmap.isRecycled()) {
                    canvasView.sourceBitmap.recycle();
                }
                if (canvasView.rightMaskBitmap != null && !canvasView.rightMaskBitmap.isRecycled()) {
                    canvasView.rightMaskBitmap.recycle();
                }
                canvasView.blendReady = false;


                break;
            }

            // The landmark step is left with the tool's point lists set back from the copies held
            // in editState. Each list is copied only when both sides exist.
            case LANDMARK: {
                strengthSeekBar.setVisibility(View.VISIBLE);
                intensityLabel.setVisibility(View.VISIBLE);
                if(canvasView.visibleMarks!=null)canvasView.visibleMarks.clear();

                if(pendingMode.equals(BeautyMode.EYECOLOR)){
                    showPage(5);
                    currentMode = pendingMode;
                    if(canvasView.leftEyeCenter!=null && canvasView.editState.lastPoint!=null) {
                        canvasView.leftEyeCenter.x = canvasView.editState.lastPoint.x;
                        canvasView.leftEyeCenter.y = canvasView.editState.lastPoint.y;
                    }
                    if(canvasView.rightEyeCenter!=null && canvasView.editState.eyePoint!=null) {
                        canvasView.rightEyeCenter.x = canvasView.editState.eyePoint.x;
                        canvasView.rightEyeCenter.y = canvasView.editState.eyePoint.y;
                    }
                    if(canvasView.eyeLandmarks!=null && canvasView.editState.chinPoints!=null) {
                        canvasView.eyeLandmarks.clear();
                        canvasView.eyeLandmarks.addAll(canvasView.editState.chinPoints);
                    }
                    if((canvasView.leftPoints!=null && canvasView.editState.eyeStrokeList!=null)){
                        canvasView.leftPoints.clear();
                        canvasView.leftPoints.addAll(canvasView.editState.eyeStrokeList);

                    }
                }
                else if(pendingMode.equals(BeautyMode.LIP)) {
                    showPage(5);
                    currentMode = pendingMode;
                    if(canvasView.brushPoints!=null && canvasView.editState.browPoints!=null) {
                        canvasView.brushPoints.clear();
                        canvasView.brushPoints.addAll(canvasView.editState.browPoints);
                    }
                    if((canvasView.faceLandmarks!=null && canvasView.editState.leftStrokeList!=null)){
                        canvasView.faceLandmarks.clear();
                        canvasView.faceLandmarks.addAll(canvasView.editState.leftStrokeList);
                    }

                }
                else if(pendingMode.equals(BeautyMode.TEETH)) {
                    showPage(0);
                    currentMode = pendingMode;
                    if((canvasView.faceLandmarks!=null && canvasView.editState.leftStrokeList!=null)){
                        canvasView.faceLandmarks.clear();
                        canvasView.faceLandmarks.addAll(canvasView.editState.leftStrokeList);

                    }
                }

                canvasView.invalidate();
                break;
            }
            default:
                break;
        }

    }
    /**
     * Only defaultIndex (1) and acneMode (3) change visibility. Any other value only updates
     * currentPage.
     */
    void setupTool(int mode) {
        currentPage = mode;
        if (mode== defaultIndex) {
            customContainer.setVisibility(View.INVISIBLE);
            autoManualContainer.setVisibility(View.INVISIBLE);
            headerView.setVisibility(View.VISIBLE);

        } else if (mode == acneMode) {
            customContainer.setVisibility(View.VISIBLE);
            autoManualContainer.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.INVISIBLE);
        }


    }

    /**
     * Gets the effect fragment once per activity instance. It is looked up by tag first, so after
     * recreation the fragment the system restored is reused and pointed at the new baseBitmap;
     * otherwise a new one is created and added. Either way, the ready listener is set again.
     */
    void ensureEffectFragment() {

        if(effectFragment==null) {
            effectFragment = (EffectFragment) getSupportFragmentManager().findFragmentByTag("MY_FRAGMENT");
            if(effectFragment==null) {
                effectFragment = new EffectFragment();
                effectFragment.setHeaderVisible(false);
                effectFragment.setBitmap(canvasView.baseBitmap);
                // The fragment receives this activity's intent extras as its arguments.
                effectFragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().add(R.id.beauty_effect_fragment_container, effectFragment, "MY_FRAGMENT").commit();
            }
            else  {
                effectFragment.setBitmap(canvasView.baseBitmap);
                effectFragment.setHeaderVisible(false);
                effectFragment.setSelectedIndex(0);}



            effectFragment.setBitmapReadyListener(new EffectFragment.BitmapReadyListener() {
                @Override
                public void onBitmapReady(Bitmap result) {

                    // Filter results normally go into displayBitmap. While compare is held, they
                    // go into backupBitmap instead. postInvalidate lets the callback come from any
                    // thread.
                    if(canvasView.showOriginal) {
                        canvasView.bufferCanvas.drawBitmap(result,0,0,null);
                    }else canvasView.displayCanvas.drawBitmap(result,0,0,null);
                    canvasView.postInvalidate();

                }
            });

        }
    }

    /**
     * Same save as saveForShare, used by saveAndExit: a JPEG at quality 100 under
     * StorageConfig.folderName, savedImagePath set, and a media scan requested. It returns false
     * after a failed write.
     */
    private boolean saveForExit(Bitmap capturedresultBitmap){

        adReady=true;

        Log.v("TAG", "saveImageInCache is called");
        File extStore = Environment.getExternalStorageDirectory();
        File myPath = new File(extStore.getAbsolutePath() + "/"+StorageConfig.folderName);
        myPath.mkdirs();
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date()) + ".jpg";
        myPath = new File(myPath, fileName);
        myPath.renameTo(myPath);
        String uri = "file://" + extStore.getAbsolutePath() + "/"+StorageConfig.folderName+"/" + fileName;
        savedImagePath=extStore.getAbsolutePath() + "/"+StorageConfig.folderName+"/" + fileName;

        Log.d("cache uri=", uri);
        // The stream is closed also when the write throws; out.close() below still closes it
        // before the media scan is asked for.
        try (FileOutputStream out = new FileOutputStream(myPath)) {
            capturedresultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(myPath));
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.save_image_lib_saving_error_message, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Each setup*Colors call replaces colorAdapter, so only the last tool set up gets events.
     */
    public void setupLipColors() {
        // Setup seekbar listener
        colorAdapter = new ColorAdapter(BeautyFilters.lipColors, new ColorAdapter.ValueListener() {
            @Override
            public void onProgress(int i) {

                canvasView.refreshPreview();
                canvasView.invalidate();

            }
        }, 100, false);

        colorAdapter.setValueChangedListener(new ColorAdapter.ValueChangedListener() {
            @Override
            public void onValueChanged(int value) {
                lipColorIndex = value;
                // With autoFlag off, the stroke path is rebuilt here when lipReady is false.
                // Otherwise the work runs in a MakeupTask.
                if (!autoFlag && !canvasView.lipReady) {
                    canvasView.updateStrokePath();
                }
                // This check reads lipReady again, so a successful rebuild just above is followed
                // at once by a MakeupTask in the same call.
                if (!autoFlag && canvasView.lipReady) {
                    new MakeupTask(canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }

            }
        });
    }

    public void setupEyeColors() {
        // Setup seekbar listener
        colorAdapter = new ColorAdapter(BeautyFilters.eyeColors, new ColorAdapter.ValueListener() {
            @Override
            public void onProgress(int i) {

                canvasView.refreshPreview();
                canvasView.invalidate();

            }
        }, 100, false);

        colorAdapter.setValueChangedListener(new ColorAdapter.ValueChangedListener() {
            @Override
            public void onValueChanged(int value) {
                eyeColorIndex = value;
                // A missing lens setup is built first. Because the next check rereads lensReady,
                // EyeColorTask then runs in the same call.
                if (!autoFlag && !canvasView.lensReady) {
                    canvasView.buildLensBitmaps();
                }
                if (!autoFlag && canvasView.lensReady) {
                    new EyeColorTask(canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            }
        });
    }

    public void setupBlushColors() {
        // Setup seekbar listener
        colorAdapter = new ColorAdapter(BeautyFilters.blushColors, new ColorAdapter.ValueListener() {
            @Override
            public void onProgress(int i) {

                canvasView.refreshPreview();
                canvasView.invalidate();

            }
        }, 100, false);

        colorAdapter.setValueChangedListener(new ColorAdapter.ValueChangedListener() {
            @Override
            public void onValueChanged(int value) {
                blushIndex = value;
                // setBlushStyle(1) builds the default style when the cheek regions were never
                // built. The recheck below then starts BlushTask at once.
                if (!autoFlag && !canvasView.blushReady) {
                    canvasView.setBlushStyle(1);
                }
                if (!autoFlag && canvasView.blushReady) {
                    new BlushTask(canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            }
        });
    }

    public void setupBaseColors() {
        // Setup seekbar listener
        colorAdapter = new ColorAdapter(BeautyFilters.baseColors, new ColorAdapter.ValueListener() {
            @Override
            public void onProgress(int i) {

                canvasView.refreshPreview();
                canvasView.invalidate();

            }
        }, 100, false);

        colorAdapter.setValueChangedListener(new ColorAdapter.ValueChangedListener() {
            @Override
            public void onValueChanged(int value) {
                baseIndex = value;
                // The single & evaluates both plain field reads and gives the same result as &&.
                if (!autoFlag & !canvasView.baseReady) {
                    canvasView.buildOutlineMasks();
                }
                if (!autoFlag && canvasView.baseReady) {
                    new BaseTask(canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }

            }
        });
    }

    /**
     * Builds the filter swatch adapter. It must run after canvasView exists.
     */
    public void setupColorPicker(){
        // displayBitmap is already a copy from the view's field initializer, so this copy only
        // covers a null field.
        if(canvasView.displayBitmap==null)
            canvasView.displayBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if(EffectFragment.sharedState==null)
            EffectFragment.initSharedState();
        ColorSwatchPicker.SwatchListener requestListener = new ColorSwatchPicker.SwatchListener() {

            @Override
            public void onColorChanged(int i) {
                canvasView.refreshPreview();
                canvasView.invalidate();

            }
        };
        int[] color_res;
        color_res= new int[EffectFragment.FILTER_COUNT];
        // ToolConstants.swatchColors must hold at least FILTER_COUNT entries, or System.arraycopy
        // throws.
        System.arraycopy(ToolConstants.swatchColors, 0, color_res, 0, EffectFragment.FILTER_COUNT);
        faceDetector = new ColorSwatchPicker(color_res,requestListener,R.color.lib_footer_second_bg,R.color.colorAccent,100,false);
        faceDetector.setSwatchChangedListener(new ColorSwatchPicker.SwatchChangedListener() {
            @Override
            public void onColorSelected(int i) {
                // The picked index is only stored here. refreshPreview draws with it, and apply
                // commits it into editState.count.
                selectedFilterIndex = i;


            }
        });

    }

    /**
     * AutoBeautyTask calls this on its face crop. Each of the two eye point lists is widened,
     * turned into a path in crop coordinates, and filled with the average colour of the mask
     * inside its bounds. The fill is feathered and drawn back onto canvas at those bounds. Nothing
     * is drawn when either list is empty.
     */
    private void drawMaskedRegions(List<Stroke> rightStrokeList, List<Stroke> leftStrokeList, Bitmap mask, Rect cropRect, Canvas canvas, int feather) {
        Paint xfermode = new Paint();
        xfermode.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        if(rightStrokeList==null||rightStrokeList.size()==0||leftStrokeList==null||leftStrokeList.size()==0)return;
        Path rightSidePathTemplate = BeautyFilters.toPath(Stroke.expandPoints(rightStrokeList, 2, 20));
        Path leftSidePathTemplate = BeautyFilters.toPath(Stroke.expandPoints(leftStrokeList, 2, 20));
        // The point lists are in image coordinates, while mask is the bounds crop, so the paths
        // first shift by the crop's top-left corner.
        rightSidePathTemplate.offset(-cropRect.left, -cropRect.top);
        leftSidePathTemplate.offset(-cropRect.left, -cropRect.top);
        Rect rightRegion = BeautyFilters.pathBounds(rightSidePathTemplate, mask);
        Rect leftRegion = BeautyFilters.pathBounds(leftSidePathTemplate, mask);
        Paint valuePaint = new Paint();
        int targetBrightness = BeautyFilters.averageColor(mask, rightRegion);
        valuePaint.setColor(targetBrightness);
        Bitmap leftHole = Bitmap.createBitmap(rightRegion.width(), rightRegion.height(), Bitmap.Config.ARGB_8888);
        Canvas holeCanvas = new Canvas();
        BeautyFilters.fillRegion(holeCanvas, rightSidePathTemplate, rightRegion, mask, leftHole, valuePaint);
        targetBrightness = BeautyFilters.averageColor(mask, leftRegion);
        valuePaint.setColor(targetBrightness);
        Bitmap rightHole = Bitmap.createBitmap(leftRegion.width(), leftRegion.height(), Bitmap.Config.ARGB_8888);
        BeautyFilters.fillRegion(holeCanvas, leftSidePathTemplate, leftRegion, mask, rightHole, valuePaint);
        // A second shift makes each path local to its own region bitmap for featherRegion.
        rightSidePathTemplate.offset(-rightRegion.left, -rightRegion.top);
        leftSidePathTemplate.offset(-leftRegion.left, -leftRegion.top);
        // feather is passed through to featherRegion. AutoBeautyTask passes 15.
        Bitmap tmpLeft = BeautyFilters.featherRegion(holeCanvas, leftHole, rightSidePathTemplate, valuePaint, xfermode,feather);
        if(tmpLeft!=null && !tmpLeft.isRecycled())
            canvas.drawBitmap(tmpLeft, rightRegion.left, rightRegion.top, null);
        Bitmap tmpRight = BeautyFilters.featherRegion(holeCanvas, rightHole, leftSidePathTemplate, valuePaint, xfermode,feather);
        if(tmpRight!=null && !tmpRight.isRecycled())
            canvas.drawBitmap(tmpRight, leftRegion.left, leftRegion.top, null);
        tmpRight.recycle();
        leftHole.recycle();
        rightHole.recycle();
    }

    /**
     * Yes saves and goes to StartActivity, No goes there without saving, and Cancel only closes
     * the dialog. Both exits clear the task stack, so back does not return here.
     */
    private void showSaveDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        builder.setMessage(getString(R.string.saveAlert))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        saveAndExit();
                    }
                }).setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int i) {
                                //Cancel the dialog
                            }
                        }).setNeutralButton(getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent ia = new Intent(BeautyActivity.this, StartActivity.class);
                                ia.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                activity.startActivity(ia);
                                finish();
                            }
                        });
        alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Capture, trim, save and exit run in this order on the calling thread.
     * A save that fails keeps the editor open.
     */
    private void saveAndExit(){
        Log.v("TAG", "saveImageInCache is called");
        cachedBitmap = captureView2(canvasView);
        cachedBitmap = trimTransparent(cachedBitmap);
        if (!saveForExit(cachedBitmap)) return;


        Intent ib = new Intent(BeautyActivity.this, StartActivity.class);
        ib.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(ib);
        finish();



    }

    private Bitmap captureView2(BeautyCanvasView v){
        Bitmap b = Bitmap.createBitmap( v.getWidth() , v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    /**
     * Runs detection unless autoMode is set, keeps the face with the largest box, and loads its
     * landmark groups into the view. A zero from the detection call means no face, and
     * initBeauty(false) ends the attempt.
     */
    public void setupFaceData(BeautyCanvasView view, boolean autoMode) {
        this.autoFlag = true;
        if (!autoMode && BeautyJNI.a(this.originalBitmap, savedImagePath) == 0) {
            this.initBeauty(this.canvasView, false);
            return;
        }
        // Rectangles come as four ints per face, in the order left, top, right, bottom, as the
        // clamping below treats them.
        int[] landmarks = BeautyJNI.a();
        this.faceRect = new int[4];
        int index = 0;
        int largestArea = 0;

        // keep the detected face with the largest area
        for (int j = 0; j < landmarks.length / 4; ++j) {
            // Example: rectangles (10, 20, 110, 220) and (0, 0, 50, 50) give areas 100 * 200 =
            // 20000 and 2500, so face 0 is kept. Ties keep the earlier face, since the comparison
            // is strict. With no rectangles, index stays 0 and faceRect stays all zeros.
            int area = j * 4;
            int diffArea = (landmarks[area + 2] - landmarks[area]) * (landmarks[area + 3] - landmarks[area + 1]);
            if (largestArea < diffArea) {
                this.faceRect[0] = Math.max(0, landmarks[area]);
                this.faceRect[1] = Math.max(0, landmarks[area + 1]);
                this.faceRect[2] = Math.min(landmarks[area + 2], this.originalBitmap.getWidth());
                this.faceRect[3] = Math.min(landmarks[area + 3], this.originalBitmap.getHeight());
                index = j;
                largestArea = diffArea;
            }

        }

        // BeautyJNI.a(index) returns the chosen face's landmarks, and FaceData extracts the groups
        // below from them.
        this.faceLandmarks = BeautyJNI.a(index);
        view.faceModel = new FaceData(this.faceLandmarks, this.faceRect);

        // Each list takes the group named on its right. eyeLandmarks holds the right eye,
        // leftPoints the left eye, skinLandmarks the nose line, leftEyePoints the left cheek,
        // blushLandmarks the right cheek, brushPoints the outer lips and faceLandmarks the inner
        // lips.
        view.eyeLandmarks.addAll(view.faceModel.getRightEye());
        view.leftPoints.addAll(view.faceModel.getLeftEye());
        view.skinLandmarks.addAll(view.faceModel.getNoseLine());
        view.leftEyePoints.addAll(view.faceModel.getLeftCheek());
        view.blushLandmarks.addAll(view.faceModel.getRightCheek());
        view.brushPoints.addAll(view.faceModel.getOuterLips());
        view.faceLandmarks.addAll(view.faceModel.getInnerLips());
        view.bounds = view.faceModel.getBounds();

        // Each step uses the edges already changed. For bounds (100, 200)-(300, 400): left = 100 -
        // 200 / 8 = 75, top = 200 - 200 / 2 = 100, right = 300 + (300 - 75) / 8 = 328, and bottom
        // = 400 + (400 - 100) / 8 = 437. right and bottom are each capped by the image size.
        view.bounds.left = Math.max(0, view.bounds.left - view.bounds.width() / 8);
        view.bounds.top = Math.max(0, view.bounds.top - view.bounds.height() / 2);
        view.bounds.right = Math.max(0, Math.min(this.originalBitmap.getWidth(), view.bounds.right + view.bounds.width() / 8));
        view.bounds.bottom = Math.max(0, Math.min(this.originalBitmap.getHeight(), view.bounds.bottom + view.bounds.height() / 8));

        // blendPaint adds pixels and is what applyAutoBeauty and applyBeautyLayer pass to
        // blendDetail. filterPaint is what applyFilterLayers passes to applyPatch.
        view.blendPaint = new Paint();
        view.blendPaint.setFilterBitmap(true);
        view.blendPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        view.filterPaint = new Paint();
        view.filterPaint.setFilterBitmap(true);

        this.initBeauty(this.canvasView, true);
    }

    /**
     * With true, it marks detection done, which unlocks the seek bars and colour callbacks, and
     * starts the three precompute tasks on originalBitmap. With false, it records that no face was
     * found. Both paths close the detection dialog.
     */
    public void initBeauty(BeautyCanvasView view, boolean initialize) {
        if (initialize) {

            this.faceDetected = true;
            this.autoFlag = false;
            if (detectFaceDialog.isShowing())
                try {
                    detectFaceDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            // The preparation tasks write their temp files into this folder and read them back.
            new File(Environment.getExternalStorageDirectory() + getString(R.string.directory)).mkdirs();
            // The auto task uses execute(), AsyncTask's serial executor, while smoothing and acne
            // run on the thread pool, so all three can run at the same time.
            this.beautyTask = this.new AutoBeautyTask(view, this.originalBitmap, "beauty init");
            this.beautyTask.execute(new Void[0]);
            this.smoothTask = this.new SkinSmoothTask(view, this.originalBitmap, "smooth init");
            this.smoothTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            this.acneTask = this.new AcneTask(view, this.originalBitmap, "acne init");
            this.acneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

        } else {

            this.faceDetected = false;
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

        // Only a result code of 11 is handled. It passes RESULT_OK up and finishes this activity.
        if (resultCode == 11) {
            Toast.makeText(activity, "resume", Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    public void loadInterstitialAd(Context context) {

        // An existing instance is reused while its isLoaded() returns true. Otherwise a new one is
        // created and configured.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            return;
        } else {
            interstitialAd = new InterstitialAd(context);
            // StorageConfig resolves the unit id from a value held in SecureEnvironment.
            interstitialAd.setAdUnitId(StorageConfig.getAdUnitId(context, SecureEnvironment.getString("admob_inter")));
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdLeftApplication() {

                }

                // After each close, showInterstitialAd requests a fresh ad whenever the current
                // one reports it is not loaded.
                @Override
                public void onAdClosed() {
                    // The onAdClosed() callback leads straight to showInterstitialAd.
                    showInterstitialAd();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }
            });
        }
    }

    public void showInterstitialAd() {
        // This acts only when isLoaded() is false, the opposite of the condition checked in maybeShowAd.
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public void maybeShowAd() {
        // With ads disabled in StorageConfig, nothing is called on the instance.
        if (!StorageConfig.adsEnabled)
            return;
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Computes the skin smoothing layers for the face bounds and parks them in dstSkin.tmp and
     * dtlSkin.tmp, freeing the bitmaps; readers reload them with getSkinBitmapFromBuffer.
     * smoothDetecting marks it busy, and onDone applies a release that came in meanwhile.
     */
    public class SkinSmoothTask extends AsyncTask<Void, Void, Void> {

        BeautyCanvasView editor;
        Bitmap image;
        String label;
        /**
         * Set when a temp file write throws. onDone then skips loading the files.
         */
        boolean writeFailed;

        /**
         * bitmap is only read, in the background. The callers pass originalBitmap at start-up and
         * backupBitmap after each commit.
         */
        public SkinSmoothTask(BeautyCanvasView view, Bitmap bitmap, String name) {
            this.editor = view;
            this.image = bitmap;
            this.label = name;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // One skin run at a time: a cancelled run still writing the shared layers and temp
            // files finishes before its replacement starts.
            synchronized (SkinSmoothTask.class) {
                return smoothSkin(params);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            onDone(result);
        }

        protected Void smoothSkin(Void... params) {
            System.out.println(this.label + " in");
            if (this.editor.bounds == null || this.editor.bounds.width() == 0 || this.editor.bounds.height() == 0)
                return null;
            
            int width = this.editor.bounds.width();
            int height = this.editor.bounds.height();

            int[] tempInput = new int[this.editor.bounds.width() * this.editor.bounds.height()];

            // When the image is wider than bounds, the crop is read at bounds' offset; otherwise
            // the read starts at the image origin. Example: a 1000-pixel-wide image with bounds
            // 400 x 500 at (100, 50) is read from (100, 50).
            if (this.image.getWidth() > this.editor.bounds.width())
                this.image.getPixels(tempInput, 0, this.editor.bounds.width(), this.editor.bounds.left, this.editor.bounds.top, width, height);
            else
                this.image.getPixels(tempInput, 0, width, 0, 0, width, height);

            if (!this.isCancelled()) {
                System.out.println("basladi");
                // The native call returns the smoothed pixels as a new array. The second call
                // below takes both arrays, and tempInput is what the detail layer is then set
                // from.
                int[] tempOutput = BeautyJNI.a(tempInput, width, height, 3, 4);
                System.out.println("bitti");

                this.editor.skinDstBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                this.editor.skinDtlBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                if (this.editor.skinDstBitmap == null || this.editor.skinDstBitmap.isRecycled())
                    return null;
                else {
                    this.editor.skinDstBitmap.setPixels(tempOutput, 0, width, 0, 0, width, height);
                    BeautyJNI.a(tempInput, tempOutput);
                    if (this.editor.skinDtlBitmap == null || this.editor.skinDtlBitmap.isRecycled())
                        return null;
                    else {
                        this.editor.skinDtlBitmap.setPixels(tempInput, 0, width, 0, 0, width, height);
                        // store both layers in memory-mapped temp files and free the bitmaps
                        try {
                            // An existing file is deleted and recreated empty, and mapping
                            // READ_WRITE then grows it to rowBytes * height. RGB_565 takes 2 bytes
                            // per pixel, so a 400 x 500 crop maps about 400000 bytes.
                            File outFile = new File(Environment.getExternalStorageDirectory() + getString(R.string.directory) + "dstSkin" + ".tmp");
                            if (outFile.exists()) {
                                outFile.delete();
                                outFile.createNewFile();
                            }
                            RandomAccessFile raf = new RandomAccessFile(outFile, "rw");
                            FileChannel fc = raf.getChannel();
                            MappedByteBuffer buff = fc.map(FileChannel.MapMode.READ_WRITE, 0, this.editor.skinDstBitmap.getRowBytes() * height);
                            this.editor.skinDstBitmap.copyPixelsToBuffer(buff);
                            // The bitmap is recycled straight after the copy, leaving the file as
                            // the only copy.
                            this.editor.skinDstBitmap.recycle();
                            fc.close();
                            raf.close();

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
                            writeFailed = true;
                        }
                    }
                }
            }
            System.out.println(this.label + " out");
            return null;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before the background work starts, so the flag is
            // already set when updateSmooth returns.
            smoothDetecting = true;
        }

        protected void onDone(Void result) {
            if (!this.isCancelled()) {
                // A manual edit requested while smoothing was running is applied here. It reloads
                // the layers from the temp files, applies and redraws, then clears the request.
                // A run whose temp files could not be written loads nothing.
                if (skinPending && !writeFailed) {
                    this.editor.getSkinBitmapFromBuffer();
                    this.editor.applyBeautyLayer();
                    this.editor.refreshPreview();
                    this.editor.invalidate();
                    skinPending = false;
                }
                smoothDetecting = false;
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

    /**
     * Eye bag pass. It resets baseBitmap to the committed image, then draws the two fill regions
     * from prepareBlendedMasks at the current intensity, the first at faceRect and the second at
     * lipBounds.
     */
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

        protected Void blendFeatures(Void... params) {

            Bitmap featureBitmap;
            Bitmap lipBitmap;
            this.editor.baseCanvas.drawBitmap(editor.backupBitmap, 0.0F, 0.0F, null);
            // scratchCanvas is reused for both regions. Each region is rendered from its fill
            // bitmap and its path, which is local to that bitmap.
            featureBitmap = BeautyFilters.renderRegion(this.editor.scratchCanvas, this.editor.sourceBitmap, this.editor.cropPath, this.editor.landmarkPaint, this.editor.borderPaint, this.editor.intensity);
            if (featureBitmap != null && !featureBitmap.isRecycled()) {
                this.editor.baseCanvas.drawBitmap(featureBitmap, this.editor.faceRect.left, this.editor.faceRect.top, null);
                lipBitmap = BeautyFilters.renderRegion(this.editor.scratchCanvas, this.editor.rightMaskBitmap, this.editor.lipPath, this.editor.landmarkPaint, this.editor.borderPaint, this.editor.intensity);
                if (lipBitmap != null && !lipBitmap.isRecycled()) {
                    this.editor.baseCanvas.drawBitmap(lipBitmap, this.editor.lipBounds.left, this.editor.lipBounds.top, null);
                    lipBitmap.recycle();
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

    /**
     * Brighten pass. It resets baseBitmap to the committed image and brightens each eye area from
     * prepareBrightenAreas that is not empty, reading and writing baseBitmap.
     */
    public class BrightenTask extends AsyncTask<Void, Void, Void> {

        BeautyCanvasView editor;

        public BrightenTask(BeautyCanvasView view) {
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

        protected Void processBrush(Void... params) {

            this.editor.baseCanvas.drawBitmap(this.editor.backupBitmap, 0.0F, 0.0F, null);
            if (!this.editor.leftMaskBounds.isEmpty())
                BeautyFilters.brightenEye(this.editor.baseCanvas, this.editor.baseBitmap, this.editor.eyeLandmarks, this.editor.leftMaskBounds, this.editor.intensity, this.editor.defaultPaint);
            if (!this.editor.patchBounds.isEmpty())
                BeautyFilters.brightenEye(this.editor.baseCanvas, this.editor.baseBitmap, this.editor.leftPoints, this.editor.patchBounds, this.editor.intensity, this.editor.defaultPaint);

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

    /**
     * Lip colour pass on the region built by updateStrokePath. The mask is painted, blended with
     * the original lip pixels, drawn at regionBounds with alpha intensity * 6, and cleared for the
     * next run.
     */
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
                // lipColorIndex is used as an index into lipColors and must be within that array.
                this.editor.outlinePaint.setColor(BeautyFilters.lipColors[lipColorIndex]);
                this.editor.maskCanvas.drawPath(this.editor.outlinePath, this.editor.outlinePaint);
                // With the mouth open, the inner lip path is cleared out of the colour by the
                // CLEAR brush.
                if (mouthOpen)
                    this.editor.maskCanvas.drawPath(this.editor.strokePath, this.editor.brushPaint);
                int[] maskBuffer = new int[this.editor.regionBounds.width() * this.editor.regionBounds.height()];
                this.editor.maskBitmap.getPixels(maskBuffer, 0, this.editor.regionBounds.width(), 0, 0, this.editor.regionBounds.width(), this.editor.regionBounds.height());
                // maskPixels holds the region's pixels from backupBitmap, taken when the paths
                // were built.
                BeautyFilters.applyLipMask(this.editor.maskPixels, maskBuffer);
                this.editor.maskBitmap.setPixels(maskBuffer, 0, this.editor.regionBounds.width(), 0, 0, this.editor.regionBounds.width(), this.editor.regionBounds.height());
                this.editor.baseCanvas.drawBitmap(this.editor.backupBitmap, 0.0F, 0.0F, editor.defaultPaint);
                // Intensity 15, the opening level, gives alpha 90 of 255, and 25 gives 150.
                editor.maskPaint.setAlpha(this.editor.intensity * 6);
                if (this.editor.maskBitmap != null && !this.editor.maskBitmap.isRecycled()) {
                    this.editor.baseCanvas.drawBitmap(this.editor.maskBitmap, this.editor.regionBounds.left, this.editor.regionBounds.top, this.editor.maskPaint);

                    // The mask is zeroed after drawing, because drawPath adds to whatever the
                    // bitmap already holds.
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

    /**
     * Slim pass. It crops bounds out of backupBitmap, warps the crop with activeFilter and draws
     * it back at bounds over baseBitmap.
     */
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

            Bitmap bitmap = Bitmap.createBitmap(this.editor.backupBitmap, this.editor.bounds.left, this.editor.bounds.top, this.editor.bounds.width(), this.editor.bounds.height());
            if (this.editor.activeFilter.getAnchors() != null && this.editor.activeFilter.getSegments() != null) {
                this.editor.activeFilter.apply(bitmap, this.editor.bounds.width(), this.editor.bounds.height());
                if (bitmap != null && !bitmap.isRecycled()) {
                    this.editor.baseCanvas.drawBitmap(bitmap, this.editor.bounds.left, this.editor.bounds.top, null);
                    bitmap.recycle();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // The shared loadingDialog shows a slimming message during this task. onDone sets the
            // default message back when the dialog was showing.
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
                loadingDialog.setMessage(getString(R.string.pleaseWait));
            }
        }
    }

    /**
     * Eye colour pass. The lens mask is tinted with the chosen colour and laid over the lens
     * bitmap. For each eye, the eye area is cut out of backupBitmap and everything outside the eye
     * outline is cleared. The lens is kept only where eye pixels remain (SRC_IN), and the result
     * is drawn over baseBitmap with alpha intensity * 5 and a slight blur.
     */
    public class EyeColorTask extends AsyncTask<Void, Void, Void> {

        BeautyCanvasView editor;

        public EyeColorTask(BeautyCanvasView view) {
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

            // The original is drawn first, so any early return below leaves baseCanvas showing
            // the unedited image. onDone still refreshes the view.
            this.editor.baseCanvas.drawBitmap(this.editor.backupBitmap, 0.0F, 0.0F, null);
            if (this.editor.lensMaskPixels != null) {

                // eyeColorIndex is used as an index into eyeColors. lensMaskPixels is tinted in place, so
                // it holds the tinted values afterwards.
                BeautyFilters.tintPixels(this.editor.lensMaskPixels, BeautyFilters.eyeColors[eyeColorIndex]);
                this.editor.lensMaskBitmap.setPixels(this.editor.lensMaskPixels, 0, this.editor.lensMaskBitmap.getWidth(), 0, 0, this.editor.lensMaskBitmap.getWidth(), this.editor.lensMaskBitmap.getHeight());
                if (this.editor.lensBitmap == null || this.editor.lensBitmap.isRecycled()) {
                    return null;
                } else {
                    this.editor.lensCanvas = new Canvas(this.editor.lensBitmap);
                    Paint maskPaint = new Paint();
                    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
                    if (this.editor.lensMaskBitmap != null && !this.editor.lensMaskBitmap.isRecycled()) {
                        this.editor.lensCanvas.drawBitmap(this.editor.lensMaskBitmap, 0.0F, 0.0F, null);
                        if (this.editor.leftLensBitmap == null || this.editor.leftLensBitmap.isRecycled()) {
                            return null;
                        } else {

                            Canvas lensCanvas = new Canvas(this.editor.leftLensBitmap);
                            lensCanvas.drawBitmap(this.editor.backupBitmap, this.editor.leftLensBounds, new Rect(0, 0, this.editor.leftLensBounds.width(), this.editor.leftLensBounds.height()), null);
                            if (this.editor.eyeLandmarks == null || this.editor.eyeLandmarks.size() == 0) {
                                return null;
                            } else {
                                this.editor.brushPath = BeautyFilters.toPath(this.editor.eyeLandmarks);
                                this.editor.brushPath.offset(-this.editor.leftLensBounds.left, -this.editor.leftLensBounds.top);
                                // INVERSE_EVEN_ODD makes the CLEAR fill reach everything outside
                                // the eye outline.
                                this.editor.brushPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
                                Paint clearPaint = new Paint();
                                clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                                lensCanvas.drawPath(this.editor.brushPath, clearPaint);
                                Paint srcInPaint = new Paint();
                                srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                                // Example: leftEyeCenter (200, 150), lensSize 40 and
                                // leftLensBounds starting at (170, 125) place the lens at (200 -
                                // 20 - 170, 150 - 20 - 125) = (10, 5) inside the eye crop.
                                if (this.editor.lensBitmap != null && !this.editor.lensBitmap.isRecycled() && this.editor.leftEyeCenter != null) {
                                    // The mask is offset by half of lensSize so it is centred on
                                    // the last touch point, in the coordinates of leftLensBounds.
                                    lensCanvas.drawBitmap(this.editor.lensBitmap, this.editor.leftEyeCenter.x - canvasView.lensSize / 2 - this.editor.leftLensBounds.left, this.editor.leftEyeCenter.y - canvasView.lensSize / 2 - this.editor.leftLensBounds.top, srcInPaint);
                                    this.editor.baseCanvas.drawBitmap(this.editor.backupBitmap, 0.0F, 0.0F, null);
                                    Paint tempPaint = new Paint();
                                    // Intensity 15 gives alpha 75 of 255.
                                    tempPaint.setAlpha(this.editor.intensity * 5);
                                    tempPaint.setMaskFilter(new BlurMaskFilter(2.0F, BlurMaskFilter.Blur.NORMAL));
                                    if (this.editor.leftLensBitmap == null || this.editor.leftLensBitmap.isRecycled()) {
                                        return null;
                                    } else {
                                        this.editor.baseCanvas.drawBitmap(this.editor.leftLensBitmap, this.editor.leftLensBounds.left, this.editor.leftLensBounds.top, tempPaint);
                                        if (this.editor.rightLensBitmap == null || this.editor.rightLensBitmap.isRecycled()) {
                                            return null;
                                        } else {

                                            Canvas sourceCanvas = new Canvas(this.editor.rightLensBitmap);
                                            sourceCanvas.drawBitmap(this.editor.backupBitmap, this.editor.rightLensBounds, new Rect(0, 0, this.editor.rightLensBounds.width(), this.editor.rightLensBounds.height()), null);
                                            if (this.editor.leftPoints != null && this.editor.leftPoints.size() != 0) {

                                                this.editor.eyePath = BeautyFilters.toPath(this.editor.leftPoints);
                                                this.editor.eyePath.offset(-this.editor.rightLensBounds.left, -this.editor.rightLensBounds.top);
                                                this.editor.eyePath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
                                                sourceCanvas.drawPath(this.editor.eyePath, clearPaint);
                                                if (this.editor.lensBitmap != null && !this.editor.lensBitmap.isRecycled() && this.editor.rightEyeCenter != null) {
                                                    // The second eye uses rightEyeCenter and rightLensBounds,
                                                    // while the first uses leftEyeCenter and leftLensBounds.
                                                    sourceCanvas.drawBitmap(this.editor.lensBitmap, this.editor.rightEyeCenter.x - canvasView.lensSize / 2 - this.editor.rightLensBounds.left, this.editor.rightEyeCenter.y - canvasView.lensSize / 2 - this.editor.rightLensBounds.top, srcInPaint);
                                                    if (this.editor.rightLensBitmap != null && !this.editor.rightLensBitmap.isRecycled())
                                                        this.editor.baseCanvas.drawBitmap(this.editor.rightLensBitmap, this.editor.rightLensBounds.left, this.editor.rightLensBounds.top, tempPaint);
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

    /**
     * Teeth pass. It resets baseBitmap to the committed image and draws the whitened inner-lip
     * bitmap from prepareTeethMask at clipRect.
     */
    public class TeethTask extends AsyncTask<Void, Void, Void> {

        BeautyCanvasView editor;

        public TeethTask(BeautyCanvasView view) {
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
                this.editor.baseCanvas.drawBitmap(this.editor.backupBitmap,0.0F, 0.0F, this.editor.defaultPaint);
                // intensity * 4 stays within 0..255 up to intensity 63. When fillMaskPaint is
                // null, baseCanvas is left untouched.
                this.editor.fillMaskPaint.setAlpha(this.editor.intensity * 4);
                if (this.editor.blendBitmap != null && !this.editor.blendBitmap.isRecycled())
                    this.editor.baseCanvas.drawBitmap(this.editor.blendBitmap, this.editor.clipRect.left, this.editor.clipRect.top, this.editor.fillMaskPaint);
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

    /**
     * A marker. onDraw draws x, y, radius and color, with type -1 drawn as a lens handle, and
     * commitLayers outlines x, y and radius. For applied marks, onDraw passes pathStart and
     * pathEnd to drawBrushStroke as the view point to magnify.
     */
    class MarkPoint {
        int x;
        int y;
        int type;
        int color;
        int radius;
        int pathStart;
        int pathEnd;
    }

    /**
     * Enlarge pass. It resets baseBitmap to the committed image and applies drawPathEffect to each
     * eye path from prepareEnlargeMasks at intensity * 2, which is 0 to 50 over the bar's range.
     */
    public class EnlargeTask extends AsyncTask<Void, Void, Void> {
        BeautyCanvasView view;

        @Override
        protected Void doInBackground(Void... voids) {
            return renderOverlay(voids);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishRender(result);
        }

        public EnlargeTask(BeautyCanvasView canvasView) {
            view = canvasView;
        }

        protected Void renderOverlay(Void... voids) {
            view.baseCanvas.drawBitmap(view.backupBitmap, 0.0F, 0.0F, null);
            if (view.brushPath != null) {
                BeautyFilters.drawPathEffect(view.baseCanvas, view.scratchCanvas, view.backupBitmap, view.brushPath, view.eyeRect,
                        view.landmarkPaint, view.borderPaint, view.defaultPaint, view.intensity * 2);
            }
            if (view.eyePath != null) {
                BeautyFilters.drawPathEffect(view.baseCanvas, view.scratchCanvas, view.backupBitmap, view.eyePath, view.rightOffsetBounds,
                        view.landmarkPaint, view.borderPaint, view.defaultPaint, view.intensity * 2);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }

        protected void finishRender(Void result) {
            view.refreshPreview();
            view.invalidate();
            if (loadingDialog.isShowing()) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Blush pass for both cheeks. For each cheek it paints the path in the blush colour into the
     * cheek's region bitmap, blends it with the original pixels of that region, draws it over the
     * reset baseBitmap with alpha intensity * 6, and clears the region bitmap for the next run.
     */
    public class BlushTask extends AsyncTask<Void, Void, Void> {
        BeautyCanvasView view;

        @Override
        protected Void doInBackground(Void... voids) {
            return applyBrushMask(voids);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishBrush(result);
        }

        public BlushTask(BeautyCanvasView canvasView) {
            view = canvasView;
        }

        protected Void applyBrushMask(Void... voids) {
            if (view.fillPaint != null) {
                view.baseCanvas.drawBitmap(view.backupBitmap, 0.0F, 0.0F, null);
                view.fillPaint.setAlpha(view.intensity * 6);
                int[] pixels = new int[view.regionRect.width() * view.regionRect.height()];
                view.colorPaint.setColor(BeautyFilters.blushColors[blushIndex]);
                view.leftRegionCanvas.drawPath(view.leftRegionPath, view.colorPaint);
                view.backupBitmap.getPixels(pixels, 0, view.regionRect.width(), view.regionRect.left, view.regionRect.top,
                        view.regionRect.width(), view.regionRect.height());
                view.regionBitmap.getPixels(view.pixelBuffer, 0, view.regionRect.width(), 0, 0, view.regionRect.width(),
                        view.regionRect.height());
                BeautyFilters.blendPixels(pixels, view.pixelBuffer);
                view.regionBitmap.setPixels(view.pixelBuffer, 0, view.regionRect.width(), 0, 0, view.regionRect.width(),
                        view.regionRect.height());
                if (view.regionBitmap != null && !view.regionBitmap.isRecycled()) {
                    // The draw uses the activity's canvasView while the setup reads view. Every
                    // BlushTask in this class is built with canvasView, so both refer to the same
                    // view.
                    canvasView.baseCanvas.drawBitmap(canvasView.regionBitmap, canvasView.regionRect.left,
                            canvasView.regionRect.top, view.fillPaint);
                    // Writing back the zeroed array clears regionBitmap, since drawPath adds to
                    // whatever it holds.
                    for (int i = 0; i < pixels.length; i++) {
                        pixels[i] = 0;
                    }
                    view.regionBitmap.setPixels(pixels, 0, view.regionRect.width(), 0, 0, view.regionRect.width(),
                            view.regionRect.height());
                    int[] brushPixels = new int[view.brushBounds.width() * view.brushBounds.height()];
                    view.rightRegionCanvas.drawPath(view.rightRegionPath, view.colorPaint);
                    view.backupBitmap.getPixels(brushPixels, 0, view.brushBounds.width(), view.brushBounds.left,
                            view.brushBounds.top, view.brushBounds.width(), view.brushBounds.height());
                    view.brushBitmap.getPixels(view.brushPixels, 0, view.brushBounds.width(), 0, 0, view.brushBounds.width(),
                            view.brushBounds.height());
                    BeautyFilters.blendPixels(brushPixels, view.brushPixels);
                    view.brushBitmap.setPixels(view.brushPixels, 0, view.brushBounds.width(), 0, 0, view.brushBounds.width(),
                            view.brushBounds.height());
                    if (view.brushBitmap != null && !view.brushBitmap.isRecycled()) {
                        canvasView.baseCanvas.drawBitmap(canvasView.brushBitmap, canvasView.brushBounds.left,
                                canvasView.brushBounds.top, view.fillPaint);
                        for (int i2 = 0; i2 < brushPixels.length; i2++) {
                            brushPixels[i2] = 0;
                        }
                        view.brushBitmap.setPixels(brushPixels, 0, view.brushBounds.width(), 0, 0, view.brushBounds.width(),
                                view.brushBounds.height());
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }

        protected void finishBrush(Void result) {
            view.refreshPreview();
            view.invalidate();
            if (loadingDialog.isShowing()) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Canvas for the interactive beauty tools (pan/zoom, eye lens, face and cheek masks). */
    public class BeautyCanvasView extends View {

        /**
         * Pinch zoom around the gesture's focus. Each event's factor is held to 0.1..5, and a
         * result below minScale, the fitted scale, is scaled back up to it. Example: with minScale
         * 0.5 and a scale of 0.4 after the event, a further factor of 1.25 is applied.
         */
        class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            private ScaleListener() {}

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float[] center = {detector.getFocusX(), detector.getFocusY()};
                float scale = Math.max(0.1F, Math.min(detector.getScaleFactor(), 5.0F));
                viewMatrix.postScale(scale, scale, center[0], center[1]);
                viewMatrix.getValues(matrixValues);
                float s = matrixValues[0];
                // Keep the zoom from going below the minimum scale
                if (s < minScale) {
                    viewMatrix.postScale(minScale / s, minScale / s, center[0], center[1]);
                }
                invalidate();
                return true;
            }
        }

        /**
         * Slim start and end points computed by applySlim, relative to bounds.
         */
        public class FloatPoint {
            float x;
            float y;

            FloatPoint(float x, float y) {
                this.x = x;
                this.y = y;
            }
        }

        /**
         * One manual acne patch: the bitmap plus its top-left position. healSpot stores that
         * position in width and height, and commitLayers and applyFilterLayers draw the patch
         * there.
         */
        class BrushState {
            Bitmap bitmap;
            int width;
            int height;
        }

        /**
         * Edit state that outlives a tool: committed levels per tool, the committed filter index
         * in count, point lists for the landmark step, and the magnifier corner flags hasChanges
         * and isRight that drawBrushStroke toggles.
         */
        class DrawState {
            public List<Stroke> leftStrokeList = new ArrayList<>();
            public boolean hasChanges = false;
            public boolean isRight = false;
            public List<Stroke> chinPoints = new ArrayList<>();
            public Point lastPoint = new Point();
            public List<Stroke> browPoints = new ArrayList<>();
            public int leftCount = 0;
            public int offsetY = 0;
            public int chinCount = 0;
            public int browCount = 0;
            public int brushWidth = 0;
            public int alpha = 0;
            public List<Stroke> eyeStrokeList = new ArrayList<>();
            public Point eyePoint = new Point();
            public int count = 0;

            private DrawState() {}

            public void reset() {
                leftCount = 0;
                brushWidth = 0;
                alpha = 0;
                browCount = 0;
                chinCount = 0;
                offsetY = 0;
                count = 0;
                hasChanges = false;
                isRight = false;
                chinPoints.clear();
                eyeStrokeList.clear();
                browPoints.clear();
                leftStrokeList.clear();
            }
        }

		/** A curve point with its tangent (left, startY) */
		class BezierPoint {
			/**
			 * endX and bottom hold the point itself.
			 */
			float left;
			float startY;
			float endX;
			float bottom;

			@Override
			public String toString(){ return this.endX + ", " + this.bottom;}
		}

        /**
         * Manual acne brush radius in bitmap pixels. The seek bar sets it to (progress / 2 + 10) /
         * scale, so its on-screen size stays the same at any zoom.
         */
        int acneRadius;
        Bitmap acneBitmap;
        Bitmap smoothDtlBitmap;
        Bitmap skinDtlBitmap;
        Bitmap smoothDstBitmap;
        Bitmap skinDstBitmap;
        Bitmap leftLensBitmap;
        Bitmap rightLensBitmap;
        Bitmap lensBitmap;
        Canvas lensCanvas;
        Bitmap lensMaskBitmap;
        int[] lensMaskPixels;
        /**
         * Side of the lens square in bitmap pixels. buildLensBitmaps sets it to 1.5 times the left
         * eye height on the first detection, and the landmark bar resizes it.
         */
        int lensSize;
        FaceData faceModel;
        /**
         * Face crop in image pixels, from setupFaceData. The precompute tasks size their temp
         * files by it, and the readers create bitmaps of the same size to load them.
         */
        Rect bounds;
        /**
         * Warp mesh for slimming, built by prepareSlimMesh or lazily by applySlim.
         */
        WarpMesh activeFilter;
        Path strokePath;
        Paint brushPaint;
        Rect faceRect;
        Rect eyeRect;
        Rect leftEyeBounds;
        Rect leftMaskBounds;
        Canvas maskCanvas;
        Paint maskPaint;
        Bitmap maskBitmap;
        int[] maskPixels;
        Rect regionBounds;
        SparseArray<MarkPoint> slotMap;
        /**
         * Marks whose magnifier onDraw draws; created by initPaints.
         */
        HashSet<MarkPoint> appliedMarks;
        /**
         * Manual acne patches in insertion order, so undo can drop the newest. Created by
         * initPaints.
         */
        LinkedHashSet<BrushState> patches;
        /**
         * Markers that onDraw draws while the set is non-null. applyEdit and cancelEdit empty it
         * when the landmark step ends.
         */
        HashSet<MarkPoint> visibleMarks;
        float lastX;
        float lastY;
        /**
         * Half the magnifier side in view pixels: one sixth of the screen width.
         */
        int brushRadius;
        RectF dirtyRectF;
        RectF handleRectF;
        /**
         * Image-to-view transform. It is null until fitToView runs from onSizeChanged, except that
         * setScaleMatrix creates an identity matrix when needed.
         */
        Matrix viewMatrix;
        FloatPoint startPoint;
        FloatPoint endPoint;
        Matrix inverseMatrix;
        Bitmap regionBitmap;
        Canvas leftRegionCanvas;
        Path leftRegionPath;
        int[] pixelBuffer;
        Rect regionRect;
        Rect magnifierRect;
        Bitmap sourceBitmap;
        Path cropPath;
        Path brushPath;
        Rect patchBounds;
        Paint filterPaint;
        Rect leftLensBounds;
        Paint blendPaint;
        Bitmap blendBitmap;
        Paint fillMaskPaint;
        Rect clipRect;
        Rect dirtyRect;
        Path outlinePath;
        Paint outlinePaint;
        /**
         * Current tool level, 0..25 from the seek bars. Every task reads it.
         */
        int intensity;
        Point leftEyeCenter;
        Point rightEyeCenter;
        Bitmap brushBitmap;
        Canvas rightRegionCanvas;
        Path rightRegionPath;
        int[] brushPixels;
        Rect brushBounds;
        Rect bottomHandleRect;
        Bitmap rightMaskBitmap;
        Path lipPath;
        Path eyePath;
        Rect lipBounds;
        Rect rightLensBounds;
        Rect rightOffsetBounds;
        Rect rightEyeBounds;
        /**
         * Acne working copies. cacheBitmap is the base that manual patches go onto, and
         * cacheBackup is the unfiltered result that apply commits.
         */
        Bitmap cacheBitmap;
        Bitmap cacheBackup;
        /**
         * Pending step of the scroll animation, kept so a new scrollBy can cancel it.
         */
        Runnable invalidateRunnable;
        Bitmap faceMaskBitmap;
        Canvas blushCanvas;
        Paint edgePaint;
        Path maskLeftEyePath;
        Path maskRightEyePath;
        Path maskMouthPath;
        Paint blurPaint;
        Path faceMaskPath;
        int[] srcBuffer;
        Paint fillPaint;
        Paint colorPaint;
        Path topLeftPath;
        Path topRightPath;
        Path bottomRightPath;
        Path bottomLeftPath;
        /**
         * True while a scrollBy animation is running.
         */
        boolean dirty = false;
        int scrollStep = 0;
        /**
         * 20 steps, the first posted at once and the rest 15 ms apart, so a clamp animation lasts
         * about 19 * 15 = 285 ms.
         */
        int scrollSteps = 20;
        RectF tempRect = new RectF();
        PointF centerPoint = new PointF();
        float[] coords = new float[2];
        int scrollDelay = 15;
        /**
         * True while the compare button is held.
         */
        boolean showOriginal = false;
        /**
         * The native eye-centre search runs on the first buildLensBitmaps, which sets this to
         * false. It is kept in the instance state.
         */
        boolean eyeDetectionPending = true;
        /**
         * Acne sub-mode: true for tap-to-heal, false for the auto bar.
         */
        boolean manualAcne = true;
        boolean inProgress = false;
        /**
         * Smallest zoom the pinch gesture allows. fitToView sets it to the fitted scale.
         */
        float minScale = 0.1F;
        int offsetX = 0;
        int offsetY = 0;
        /**
         * Scratch array for Matrix.getValues in onScale and getScale.
         */
        float[] matrixValues = new float[9];
        RectF contentBounds = new RectF();
        private int activePointerId = 1;
        /**
         * Three full-size copies of originalBitmap, made when the view is constructed. baseBitmap
         * is the working edit, displayBitmap is what onDraw shows (baseBitmap through the filter),
         * and backupBitmap is the committed image each task starts from. Each has a canvas below;
         * bufferCanvas draws into backupBitmap.
         */
        Bitmap baseBitmap = BeautyActivity.this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        public Bitmap displayBitmap = BeautyActivity.this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap backupBitmap = BeautyActivity.this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas baseCanvas = new Canvas(baseBitmap);
        Canvas bufferCanvas = new Canvas(backupBitmap);
        Canvas displayCanvas = new Canvas(displayBitmap);
        /**
         * A canvas without a bitmap, passed to the BeautyFilters helpers as scratch space.
         */
        Canvas scratchCanvas = new Canvas();
        DrawState editState = new DrawState();
        Paint defaultPaint = new Paint();
        int imageWidth;
        int imageHeight;
        private ScaleGestureDetector gestureDetector;
        Paint landmarkPaint;
        Paint borderPaint;
        /**
         * Landmark groups of the chosen face, filled by setupFaceData, which shows the group each
         * list holds.
         */
        List<Stroke> eyeLandmarks;
        List<Stroke> leftPoints;
        List<Stroke> skinLandmarks;
        List<Stroke> leftEyePoints;
        List<Stroke> blushLandmarks;
        List<Stroke> faceLandmarks;
        List<Stroke> brushPoints;
        /**
         * One-time preparation flags. Each seek bar branch runs its preparation while its flag is
         * false.
         */
        boolean baseReady;
        boolean blushReady;
        boolean lipReady;
        boolean acneReady;
        boolean slimReady;
        boolean enlargeReady;
        boolean teethReady;
        boolean blendReady;
        boolean lensReady;
        boolean fillReady;
        Paint markerPaint;
        Paint markerFillPaint;
        Paint markerOutlinePaint;
        boolean faceEdited, skinEdited, shapeEdited, makeupEdited;

        /**
         * The field initializers have already copied originalBitmap into the three layers. Every
         * ready flag starts false, so each tool prepares on first use.
         */
        public BeautyCanvasView(Context context) {
            super(context);
            defaultPaint.setFilterBitmap(true);
            imageWidth = BeautyActivity.this.originalBitmap.getWidth();
            imageHeight = BeautyActivity.this.originalBitmap.getHeight();
            gestureDetector = new ScaleGestureDetector(context, new ScaleListener());
            inverseMatrix = new Matrix();
            landmarkPaint = new Paint();
            borderPaint = new Paint();
            eyeLandmarks = new ArrayList<>();
            leftPoints = new ArrayList<>();
            skinLandmarks = new ArrayList<>();
            leftEyePoints = new ArrayList<>();
            blushLandmarks = new ArrayList<>();
            faceLandmarks = new ArrayList<>();
            brushPoints = new ArrayList<>();
            baseReady = false;
            blushReady = false;
            lipReady = false;
            acneReady = false;
            slimReady = false;
            enlargeReady = false;
            teethReady = false;
            blendReady = false;
            lensReady = false;
            fillReady = false;
            markerPaint = new Paint();
            markerPaint.setColor(-1);
            markerPaint.setStrokeWidth(3.0F);
            markerPaint.setStyle(Paint.Style.FILL);
            markerPaint.setAntiAlias(true);
            markerFillPaint = new Paint(1);
            markerFillPaint.setColor(2147450704);
            markerFillPaint.setStyle(Paint.Style.FILL);
            markerOutlinePaint = new Paint();
            markerOutlinePaint.setAntiAlias(true);
            markerOutlinePaint.setStyle(Paint.Style.STROKE);
            markerOutlinePaint.setStrokeWidth(1.0F);
            markerOutlinePaint.setColor(-16777216);
        }

        /**
         * Records the view size in the activity and refits, which also creates viewMatrix.
         * fitToView ignores zero sizes.
         */
        @Override
        protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            super.onSizeChanged(width, height, oldWidth, oldHeight);
            BeautyActivity.this.viewWidth = width;
            BeautyActivity.this.viewHeight = height;
            fitToView(width, height);
        }

        /**
         * With compare held outside a tool, or when the filter state is original, the unedited
         * bitmap is drawn. With compare held inside a tool, displayBitmap is rebuilt from
         * backupBitmap with the committed filter, hiding the uncommitted edit. The release then
         * calls refreshPreview unless the filter state is active.
         */
        @Override
        public void onDraw(Canvas canvas) {
            if (showOriginal) {
                if (BeautyActivity.this.currentMode.equals(BeautyMode.APPLY)
                        || BeautyActivity.this.currentMode.equals(BeautyMode.CANCEL)
                        || BeautyActivity.this.currentMode.equals(BeautyMode.NONE)) {
                    canvas.drawBitmap(BeautyActivity.this.originalBitmap, viewMatrix, defaultPaint);
                    return;
                }
                if (BeautyActivity.this.effectFragment.getFilterState().isOriginal()) {
                    canvas.drawBitmap(BeautyActivity.this.originalBitmap, viewMatrix, defaultPaint);
                    return;
                }
                displayCanvas.drawBitmap(backupBitmap, 0.0F, 0.0F, null);
                EffectFragment.applyParameters(editState.count, displayBitmap);
            }
            canvas.drawBitmap(displayBitmap, viewMatrix, defaultPaint);
            // Markers are mapped from bitmap to view space one point at a time.
            if (visibleMarks != null) {
                for (MarkPoint mark : visibleMarks) {
                    float[] pos = {mark.x, mark.y};
                    BeautyActivity.this.canvasView.viewMatrix.mapPoints(pos);
                    markerPaint.setColor(mark.color);
                    // A type of -1 marks a handle. It is drawn as a filled disc of half lensSize
                    // with a dot of a tenth. For example, lensSize 40 gives radii of 20 and 4
                    // bitmap pixels, and mapRadius turns these into screen pixels.
                    if (mark.type == -1) {
                        canvas.drawCircle(pos[0], pos[1], viewMatrix.mapRadius(lensSize / 2), markerFillPaint);
                        canvas.drawCircle(pos[0], pos[1], viewMatrix.mapRadius(lensSize / 10), markerPaint);
                        continue;
                    }
                    canvas.drawCircle(pos[0], pos[1], viewMatrix.mapRadius(mark.radius), markerPaint);
                    canvas.drawCircle(pos[0], pos[1], viewMatrix.mapRadius(mark.radius), markerOutlinePaint);
                }
            }
            // Applied marks draw their magnifier, with pathStart and pathEnd taken as the view
            // point.
            if (appliedMarks != null) {
                for (MarkPoint mark : appliedMarks) {
                    drawBrushStroke(canvas, mark.pathStart, mark.pathEnd);
                }
            }
        }

        /**
         * This blends the smoothing detail into baseCanvas at the current intensity, inside
         * bounds.
         */
        private void applyAutoBeauty() {
            // Each release starts from the committed picture, so the levels do not stack.
            baseCanvas.drawBitmap(backupBitmap, 0.0F, 0.0F, defaultPaint);
            // The two smoothing layers come from getAutoBeautyBitmapFromBuffer, and bounds places
            // them in the image.
            BeautyFilters.blendDetail(baseCanvas, smoothDstBitmap, smoothDtlBitmap, bounds, intensity, blendPaint);
        }

        /**
         * Rebuilds the manual acne result. baseBitmap gets cacheBitmap through the committed
         * filter plus a filtered copy of each patch, while cacheBackup gets cacheBitmap plus the
         * unfiltered patches for apply to commit. appliedMarks are outlined with borderPaint on
         * top. patches and appliedMarks come from initPaints, which the manual entry runs first.
         */
        private void commitLayers() {
            if (cacheBitmap == null || cacheBitmap.isRecycled()) {
                cacheBitmap = BeautyActivity.this.canvasView.backupBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            if (cacheBackup == null || cacheBackup.isRecycled()) {
                cacheBackup = backupBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
                baseCanvas.drawBitmap(cacheBitmap, 0.0F, 0.0F, defaultPaint);
                EffectFragment.applyParameters(editState.count, baseBitmap);
                if (cacheBackup != null && !cacheBackup.isRecycled()) {
                    Canvas cacheCanvas = new Canvas(cacheBackup);
                    // cacheBackup is reset to cacheBitmap before the remaining brush states are drawn on it.
                    cacheCanvas.drawBitmap(cacheBitmap, 0.0F, 0.0F, null);
                    for (BrushState state : patches) {
                        cacheCanvas.drawBitmap(state.bitmap, state.width, state.height, null);
                        // Each patch is copied before filtering, so the stored patch stays
                        // unfiltered for cacheBackup and for later rebuilds.
                        Bitmap filtered = state.bitmap.copy(Bitmap.Config.ARGB_8888, true);
                        EffectFragment.applyParameters(editState.count, filtered);
                        baseCanvas.drawBitmap(filtered, state.width, state.height, null);
                        filtered.recycle();
                    }
                    for (MarkPoint mark : appliedMarks) {
                        baseCanvas.drawCircle(mark.x, mark.y, mark.radius, borderPaint);
                    }
                }
            }
        }

        /**
         * Auto acne blend. baseBitmap restarts from cacheBitmap, the acne detail is blended at
         * intensity within bounds, and manual patches go on top. The result is copied into both
         * caches, so the next release and apply start from it.
         */
        private void applyFilterLayers() {
            if (cacheBitmap == null || cacheBitmap.isRecycled()) {
                cacheBitmap = BeautyActivity.this.canvasView.backupBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            if (cacheBackup == null || cacheBackup.isRecycled()) {
                cacheBackup = backupBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
                baseCanvas.drawBitmap(cacheBitmap, 0.0F, 0.0F, defaultPaint);
                BeautyFilters.applyPatch(baseCanvas, backupBitmap, acneBitmap, bounds, intensity, filterPaint);
                for (BrushState state : patches) {
                    baseCanvas.drawBitmap(state.bitmap, state.width, state.height, null);
                }
                if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
                    new Canvas(cacheBitmap).drawBitmap(baseBitmap, 0.0F, 0.0F, null);
                    if (cacheBackup != null && !cacheBackup.isRecycled()) {
                        new Canvas(cacheBackup).drawBitmap(baseBitmap, 0.0F, 0.0F, null);
                    }
                }
            }
        }

        /**
         * skinDstBitmap and skinDtlBitmap come from getSkinBitmapFromBuffer.
         */
        private void applyBeautyLayer() {
            baseCanvas.drawBitmap(backupBitmap, 0.0F, 0.0F, defaultPaint);
            if (intensity != 0) {
                BeautyFilters.blendDetail(baseCanvas, skinDstBitmap, skinDtlBitmap, bounds, intensity, blendPaint);
            }
        }

        /**
         * Rebuilds displayBitmap from baseBitmap with the picked filter, selectedFilterIndex, not
         * the committed one. While the filter state is original, the fragment restores its own
         * preview instead.
         */
        private void refreshPreview() {
            if (BeautyActivity.this.effectFragment.getFilterState().isOriginal()) {
                BeautyActivity.this.effectFragment.restorePreview();
                return;
            }
            displayCanvas.drawBitmap(baseBitmap, 0.0F, 0.0F, null);
            EffectFragment.applyParameters(BeautyActivity.this.selectedFilterIndex, displayBitmap);
        }

        // Loads the acne detail pixels from their memory-mapped temp file
        private void getAcneBitmapFromBuffer() {
            // The bitmap is sized from bounds in RGB_565 to match what AcneTask wrote. If reading
            // fails, the stack trace is printed and the new bitmap stays blank.
            acneBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.RGB_565);
            try {
                RandomAccessFile raf = new RandomAccessFile(new File(Environment.getExternalStorageDirectory()
                        + BeautyActivity.this.getString(lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.string.directory)
                        + "detail.tmp"), "rw");
                FileChannel channel = raf.getChannel();
                acneBitmap.copyPixelsFromBuffer(channel.map(FileChannel.MapMode.READ_WRITE, 0L,
                        acneBitmap.getRowBytes() * bounds.height()));
                channel.close();
                raf.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Loads the smoothing detail and destination pixels from their memory-mapped temp files
        private void getAutoBeautyBitmapFromBuffer() {
            // Both smoothing bitmaps are always created fresh at the size of bounds before
            // loading.
            smoothDtlBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.RGB_565);
            smoothDstBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.RGB_565);
            try {
                // dtlSmth.tmp and dstSmth.tmp are written by AutoBeautyTask in the same size and
                // format.
                smoothDtlBitmap.copyPixelsFromBuffer(new RandomAccessFile(new File(Environment.getExternalStorageDirectory()
                        + BeautyActivity.this.getString(lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.string.directory)
                        + "dtlSmth.tmp"), "rw").getChannel()
                        .map(FileChannel.MapMode.READ_WRITE, 0L, smoothDtlBitmap.getRowBytes() * bounds.height()));
                RandomAccessFile raf2 = new RandomAccessFile(new File(Environment.getExternalStorageDirectory()
                        + BeautyActivity.this.getString(lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.string.directory)
                        + "dstSmth.tmp"), "rw");
                FileChannel channel = raf2.getChannel();
                smoothDstBitmap.copyPixelsFromBuffer(channel.map(FileChannel.MapMode.READ_WRITE, 0L,
                        smoothDstBitmap.getRowBytes() * bounds.height()));
                channel.close();
                raf2.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Loads the skin detail and destination pixels from their memory-mapped temp files
        private void getSkinBitmapFromBuffer() {
            try {
                File file = new File(Environment.getExternalStorageDirectory()
                        + BeautyActivity.this.getString(lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.string.directory)
                        + "dtlSkin.tmp");
                // A new bitmap is created only when the file is non-empty and no usable bitmap
                // exists. Otherwise the existing one is reused, and it must still match the size
                // of bounds.
                if (file.length() != 0L && (skinDtlBitmap == null || skinDtlBitmap.isRecycled())) {
                    skinDtlBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.RGB_565);
                }
                skinDtlBitmap.copyPixelsFromBuffer(new RandomAccessFile(file, "rw").getChannel()
                        .map(FileChannel.MapMode.READ_WRITE, 0L, skinDtlBitmap.getRowBytes() * bounds.height()));
                File file2 = new File(Environment.getExternalStorageDirectory()
                        + BeautyActivity.this.getString(lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.string.directory)
                        + "dstSkin.tmp");
                if (file2.length() != 0L && (skinDstBitmap == null || skinDstBitmap.isRecycled())) {
                    skinDstBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.RGB_565);
                }
                RandomAccessFile raf2 = new RandomAccessFile(file2, "rw");
                FileChannel channel = raf2.getChannel();
                skinDstBitmap.copyPixelsFromBuffer(channel.map(FileChannel.MapMode.READ_WRITE, 0L,
                        skinDstBitmap.getRowBytes() * bounds.height()));
                channel.close();
                raf2.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Actions: 0 fits the image and adds offsetX and offsetY, 1 refits through fitToView, 2
         * and 3 rotate by +90 and -90 degrees, and 4 and 5 mirror horizontally and vertically.
         * Rotations and mirrors pivot on the image centre in view coordinates. Example for 0: a
         * 1080 x 1500 view and a 2000 x 1000 image give scale 0.54 and a shift of (0, 480).
         */
        public void setScaleMatrix(int action) {
            // Before the first layout there is no matrix yet; it starts as the identity.
            if (viewMatrix == null) viewMatrix = new Matrix();
            PointF center = getCenterOfImage();
            if (action == 0) {
                viewMatrix.reset();
                float scale = Math.min(BeautyActivity.this.viewWidth / (float) imageWidth,
                        BeautyActivity.this.viewHeight / (float) imageHeight);
                float tranX = offsetX + (BeautyActivity.this.viewWidth - imageWidth * scale) / 2F;
                float tranY = offsetY + (BeautyActivity.this.viewHeight - imageHeight * scale) / 2F;
                viewMatrix.postScale(scale, scale);
                viewMatrix.postTranslate(tranX, tranY);
            } else if (action == 1) {
                this.fitToView(BeautyActivity.this.viewWidth, BeautyActivity.this.viewHeight);
            } else if (action == 3) {
                viewMatrix.postRotate(-90F, center.x, center.y);
            } else if (action == 2) {
                viewMatrix.postRotate(90F, center.x, center.y);
            } else if (action == 4) {
                viewMatrix.postScale(-1F, 1F, center.x, center.y);
            } else if (action == 5) {
                viewMatrix.postScale(1F, -1F, center.x, center.y);
            }

            postInvalidate();
        }

        /**
         * Fits the whole image, centres it, replaces viewMatrix, and makes the fitted scale the
         * pinch minimum. Example: a 1080 x 1920 view and a 1080 x 1440 image give scale 1 and a
         * vertical shift of (1920 - 1440) / 2 = 240.
         */
        private void fitToView(int viewWidth, int viewHeight) {
            if (viewWidth <= 0 || viewHeight <= 0) {
                return;
            }
            float scaleX = viewWidth / (float) BeautyActivity.this.originalBitmap.getWidth();
            float scaleY = viewHeight / (float) BeautyActivity.this.originalBitmap.getHeight();
            float scale = Math.min(scaleX, scaleY);
            minScale = scale;
            viewMatrix = new Matrix();
            viewMatrix.reset();
            viewMatrix.postScale(scale, scale);
            float resultWidth = viewWidth - (BeautyActivity.this.originalBitmap.getWidth() * scale);
            float resultHeight = viewHeight - (BeautyActivity.this.originalBitmap.getHeight() * scale);
            float translateX = resultWidth / 2;
            float translateY = resultHeight / 2;
            viewMatrix.postTranslate(translateX, translateY);
            invalidate();
        }

        /**
         * Maps the image centre through viewMatrix into view coordinates. Every call reuses the
         * same returned PointF.
         */
        PointF getCenterOfImage() {
            if (centerPoint == null) {
                centerPoint = new PointF();
            }
            if (coords == null) {
                coords = new float[2];
            }
            float centerY = imageHeight / 2f;
            coords[0] = imageWidth / 2f;
            coords[1] = centerY;
            viewMatrix.mapPoints(coords);
            centerPoint.set(coords[0], coords[1]);
            return centerPoint;
        }

        /**
         * Every event goes to the pinch detector. A touch down outside ACNE and LANDMARK ends
         * there; in those two modes it falls into the up handling, which starts clampToBounds.
         * After the switch, a tap in manual acne mode heals only on ACTION_UP.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The method always
            // returns true so the view keeps receiving the rest of the gesture.
            if (inverseMatrix != null) {
                gestureDetector.onTouchEvent(event);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        inProgress = false;
                        lastX = event.getX();
                        lastY = event.getY();
                        activePointerId = event.getPointerId(0);
                        if (!currentMode.equals(BeautyMode.ACNE) && !currentMode.equals(BeautyMode.LANDMARK)) {
                            return true;
                        }
                        // falls through for the acne and landmark tools
                    case MotionEvent.ACTION_UP:
                        clampToBounds();
                        activePointerId = 1;
                        if (!currentMode.equals(BeautyMode.ACNE) && currentMode.equals(BeautyMode.LANDMARK)) {
                            return true;
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        activePointerId = 1;
                        return true;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (event.getPointerCount() < 2) {
                            clampToBounds();
                            activePointerId = 1;
                            if (!currentMode.equals(BeautyMode.ACNE)) {
                                currentMode.equals(BeautyMode.LANDMARK);
                                return true;
                            }
                        }
                        return true;

                    case MotionEvent.ACTION_POINTER_UP:
                        if (event.getPointerId(1) != activePointerId) {
                            currentMode.equals(BeautyMode.ACNE);
                        }
                        return true;

                    default:
                        return true;
                }
                event.getPointerCount();
                // A tap in manual acne mode heals the spot under it (undo drops the last one).
                if (currentMode.equals(BeautyMode.ACNE) && manualAcne && event.getAction() == MotionEvent.ACTION_UP) {
                    healSpot(event.getX(), event.getY());
                }
            }
            return true;
        }

        /**
         * Covers the spot of acneRadius (bitmap pixels) under the view point x, y with the skin tone
         * around it, feathered, as the newest patch, then rebuilds the acne layer.
         */
        void healSpot(float x, float y) {
            float[] point = {x, y};
            viewMatrix.invert(inverseMatrix);
            inverseMatrix.mapPoints(point);
            // Example: acneRadius 17 and a tap mapping to (300, 400) give a sampling square (266,
            // 366)-(334, 434), clipped to the bitmap. The 34 x 34 patch goes at (283, 383) and
            // holds a disc of radius 13.6 blurred by about 5.7. r is at least 2.
            int r = Math.max(2, acneRadius), cx = (int) point[0], cy = (int) point[1];
            Rect around = new Rect(cx - 2 * r, cy - 2 * r, cx + 2 * r, cy + 2 * r);
            // A tap entirely off the image adds no patch.
            if (!around.intersect(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight())) return;
            BrushState state = new BrushState();
            state.bitmap = Bitmap.createBitmap(2 * r, 2 * r, Bitmap.Config.ARGB_8888);
            state.width = cx - r;
            state.height = cy - r;
            Paint skin = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The fill colour is sampled from baseBitmap, the working layer.
            skin.setColor(BeautyFilters.dominantColor(baseBitmap, around));
            skin.setMaskFilter(new BlurMaskFilter(r / 3f, BlurMaskFilter.Blur.NORMAL));
            new Canvas(state.bitmap).drawCircle(r, r, r * 0.8f, skin);
            patches.add(state);
            undoButton.setImageResource(R.drawable.beauty_ic_undo);
            commitLayers();
            refreshPreview();
            invalidate();
        }

        /** Animates the image back so that it covers or is centred in the view. */
        private void clampToBounds() {
            RectF rect = tempRect;
            rect.set(0f, 0f, BeautyActivity.this.originalBitmap.getWidth(), BeautyActivity.this.originalBitmap.getHeight());
            contentBounds.set(0f, 0f, BeautyActivity.this.viewWidth, BeautyActivity.this.viewHeight);
            viewMatrix.mapRect(rect);
            float translateX;
            float translateY = 0.0f;

            // Example with a 1080-wide view: an image mapped from -100 to 1000 is wider than the
            // view but ends short of the right edge, so it moves 80 right. An image 800 wide at
            // left 100 is centred with a move of (1080 - 800) / 2 - 100 = 40.
            if (BeautyActivity.this.viewWidth < rect.width()) {
                if (rect.left > contentBounds.left) {
                    translateX = contentBounds.left - rect.left;
                } else {
                    translateX = 0.0f;
                }

                if (rect.right < contentBounds.right) {
                    translateX = contentBounds.right - rect.right;
                }
            } else {
                float centerX = (BeautyActivity.this.viewWidth - rect.width()) / 2.0f - rect.left;
                translateX = centerX;
            }

            if (BeautyActivity.this.viewHeight < rect.height()) {
                if (rect.top > contentBounds.top) {
                    translateY = contentBounds.top - rect.top;
                }

                if (rect.bottom < contentBounds.bottom) {
                    translateY = contentBounds.bottom - rect.bottom;
                }
            } else {
                float centerY = (BeautyActivity.this.viewHeight - rect.height()) / 2.0f - rect.top;
                translateY = centerY;
            }
            scrollBy(translateX, translateY);
        }

        /**
         * Uses scale-x and skew-y, so the value survives rotation: at scale 2 turned 90 degrees
         * the entries are 0 and 2, giving 2. A zero result falls back to 1.
         */
        float getScale() {
            viewMatrix.getValues(matrixValues);
            float scaleX = matrixValues[0];
            float skewY = matrixValues[3];
            float scale = (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
            if (scale <= 0) {
                return 1.0f;
            }
            return scale;
        }

        /** Translates the view matrix by (x, y), spread over scrollSteps frames. */
        public void scrollBy(float x, float y) {
            scrollStep = 0;
            dirty = true;
            // A new scroll cancels the pending step of the previous one. Steps already applied
            // stay in the matrix.
            if (invalidateRunnable != null) {
                removeCallbacks(invalidateRunnable);
            }

            invalidateRunnable = new Runnable() {
                @Override
                public void run() {
                    scrollStep++;

                    // Each step adds one twentieth of the x and y captured from the call.
                    viewMatrix.postTranslate(x / scrollSteps, y / scrollSteps);
                    boolean next = true;
                    if (scrollStep >= scrollSteps) {
                        dirty = false;
                        next = false;
                    }

                    if (next) {
                        postDelayed(this, scrollDelay);
                    }
                    postInvalidate();
                }

            };

            post(invalidateRunnable);
        }

        /** Builds the left and right region paths, bitmaps and pixel buffers for the given style. */
        public void setBlushStyle(int type) {
            // size, a twelfth of the face width or 50 without a face model, is both the blur
            // radius of the colour and the value passed to computeBounds with each path.
            int size;
            if (faceModel != null) {
                size = faceModel.getBounds().width() / 12;
            } else {
                size = 50;
            }
            // Both cheek lists must be non-empty, or no region state is rebuilt and blushReady
            // keeps its previous value.
            if (leftEyePoints == null || leftEyePoints.size() == 0 || blushLandmarks == null || blushLandmarks.size() == 0) {
                return;
            }
            List<Stroke> leftStrokes = new ArrayList<>();
            leftStrokes.addAll(leftEyePoints);

            List<Stroke> rightStrokes = new ArrayList<>();
            rightStrokes.addAll(blushLandmarks);

            if (leftStrokes.size() == 0 && faceModel != null && faceModel.getLeftCheek().size() != 0) {
                leftStrokes.addAll(faceModel.getLeftCheek());
            }
            // Style 1 drops the first and last cheek points, style 2 the first, and styles 3 and 4
            // keep all. The index reads below need five points per cheek for styles 1 to 3 and
            // four for style 4.
            if (leftStrokes.size() == 0) {
                leftRegionPath = new Path();
            } else if (type == 3 || type == 4) {
                leftRegionPath = BeautyFilters.toPath(leftStrokes);
            } else if (type == 2) {
                leftStrokes.remove(0);
                leftRegionPath = BeautyFilters.toPath(leftStrokes);
            } else if (type == 1) {
                leftStrokes.remove(0);
                leftStrokes.remove(leftStrokes.size() - 1);
                leftRegionPath = BeautyFilters.toPath(leftStrokes);
            }
            regionRect = BeautyFilters.computeBounds(leftRegionPath, backupBitmap, size);
            leftRegionPath.offset(-regionRect.left, -regionRect.top);
            if (regionBitmap != null) {
                regionBitmap.recycle();
            }
            regionBitmap = Bitmap.createBitmap(regionRect.width(), regionRect.height(), Bitmap.Config.ARGB_8888);
            if (regionBitmap == null || regionBitmap.isRecycled()) {
                return;
            }
            leftRegionCanvas = new Canvas(regionBitmap);
            colorPaint = new Paint();
            colorPaint.setMaskFilter(new BlurMaskFilter(size, BlurMaskFilter.Blur.NORMAL));
            Matrix transform = new Matrix();
            if (leftStrokes.size() != 0) {
                // Each style shrinks the path about a pivot between two cheek points. Example for
                // style 2 with point 1 at (100, 340) and point 3 at (180, 300) after the removal:
                // the pivot is (100 + 80 / 4, 300 + 40 / 2) = (120, 320), shifted into regionRect,
                // with factors 0.45 and 0.55.
                if (type == 4) {
                    float cx = leftStrokes.get(1).getPoint().x + (leftStrokes.get(3).getPoint().x - leftStrokes.get(1).getPoint().x) / 8f;
                    float cy = leftStrokes.get(3).getPoint().y + (leftStrokes.get(1).getPoint().y - leftStrokes.get(3).getPoint().y) / 4f;
                    transform.setScale(0.45f, 0.65f, cx - regionRect.left, cy - regionRect.top);
                } else if (type == 2) {
                    float cx = leftStrokes.get(1).getPoint().x + (leftStrokes.get(3).getPoint().x - leftStrokes.get(1).getPoint().x) / 4f;
                    float cy = leftStrokes.get(3).getPoint().y + (leftStrokes.get(1).getPoint().y - leftStrokes.get(3).getPoint().y) / 2f;
                    transform.setScale(0.45f, 0.55f, cx - regionRect.left, cy - regionRect.top);
                } else if (type == 1) {
                    float cx = leftStrokes.get(0).getPoint().x + (leftStrokes.get(2).getPoint().x - leftStrokes.get(0).getPoint().x) / 2f;
                    float cy = leftStrokes.get(0).getPoint().y;
                    transform.setScale(0.65f, 0.5f, cx - regionRect.left, cy - regionRect.top);
                } else if (type == 3) {
                    float cx = leftStrokes.get(1).getPoint().x + (leftStrokes.get(4).getPoint().x - leftStrokes.get(1).getPoint().x) / 3f;
                    float cy = leftStrokes.get(1).getPoint().y;
                    transform.setScale(0.45f, 0.55f, cx - regionRect.left, cy - regionRect.top);
                }
            }
            leftRegionPath.transform(transform);

            fillPaint = new Paint();

            pixelBuffer = new int[regionRect.width() * regionRect.height()];
            if (rightStrokes.size() == 0 && faceModel != null && faceModel.getRightCheek().size() != 0) {
                rightStrokes.addAll(faceModel.getRightCheek());
            }
            if (rightStrokes.size() == 0) {
                rightRegionPath = new Path();
            } else if (type == 3 || type == 4) {
                rightRegionPath = BeautyFilters.toPath(rightStrokes);
            } else if (type == 2) {
                rightStrokes.remove(0);
                rightRegionPath = BeautyFilters.toPath(rightStrokes);
            } else if (type == 1) {
                rightStrokes.remove(0);
                rightStrokes.remove(rightStrokes.size() - 1);

                rightRegionPath = BeautyFilters.toPath(rightStrokes);
            }
            brushBounds = BeautyFilters.computeBounds(rightRegionPath, backupBitmap, size);
            rightRegionPath.offset(-brushBounds.left, -brushBounds.top);
            brushBitmap = Bitmap.createBitmap(brushBounds.width(), brushBounds.height(), Bitmap.Config.ARGB_8888);
            if (brushBitmap == null || brushBitmap.isRecycled()) {
                return;
            }
            rightRegionCanvas = new Canvas(brushBitmap);
            Matrix matrix = new Matrix();
            if (rightStrokes.size() != 0) {
                if (type == 4) {
                    // The right cheek mirrors the left: each pivot is measured from point 1 (or
                    // point 0) toward the other point, with the same factors.
                    float cx = rightStrokes.get(1).getPoint().x - (rightStrokes.get(1).getPoint().x - rightStrokes.get(3).getPoint().x) / 8f;
                    float cy = rightStrokes.get(3).getPoint().y + (rightStrokes.get(1).getPoint().y - rightStrokes.get(3).getPoint().y) / 4f;
                    matrix.setScale(0.45f, 0.65f, cx - brushBounds.left, cy - brushBounds.top);
                } else if (type == 2) {
                    float cx = rightStrokes.get(1).getPoint().x - (rightStrokes.get(1).getPoint().x - rightStrokes.get(3).getPoint().x) / 4f;
                    float cy = rightStrokes.get(3).getPoint().y + (rightStrokes.get(1).getPoint().y - rightStrokes.get(3).getPoint().y) / 2f;
                    matrix.setScale(0.45f, 0.55f, cx - brushBounds.left, cy - brushBounds.top);
                } else if (type == 1) {
                    float cx = rightStrokes.get(0).getPoint().x - (rightStrokes.get(0).getPoint().x - rightStrokes.get(2).getPoint().x) / 2f;
                    float cy = rightStrokes.get(0).getPoint().y;
                    matrix.setScale(0.65f, 0.5f, cx - brushBounds.left, cy - brushBounds.top);
                } else if (type == 3) {
                    float cx = rightStrokes.get(1).getPoint().x - (rightStrokes.get(1).getPoint().x - rightStrokes.get(4).getPoint().x) / 3f;
                    float cy = rightStrokes.get(1).getPoint().y;
                    matrix.setScale(0.45f, 0.55f, cx - brushBounds.left, cy - brushBounds.top);
                }
            }
            rightRegionPath.transform(matrix);

            brushPixels = new int[brushBounds.width() * brushBounds.height()];
            // blushReady is set only after both cheeks are fully built.
            blushReady = true;
        }

        /** Builds the feathered face mask, its corner triangles and the eye and mouth paths inside it. */
        public void buildOutlineMasks() {
            // The old mask is recycled before the bounds check, so an empty bounds leaves no
            // usable faceMaskBitmap.
            if (faceMaskBitmap != null) {
                faceMaskBitmap.recycle();
            }

            if (bounds == null || bounds.width() == 0 || bounds.height() == 0 || (bounds.width() * bounds.height()) <= 0) {
                return;
            }
            faceMaskBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
            if (faceMaskBitmap == null || faceMaskBitmap.isRecycled()) {
                return;
            }
            blushCanvas = new Canvas(faceMaskBitmap);
            faceMaskPath = new Path();
            faceMaskPath.moveTo(bounds.width() * 0f, bounds.height() * 0f);
            faceMaskPath.lineTo(bounds.width() * 1f, bounds.height() * 0f);
            faceMaskPath.lineTo(bounds.width() * 1f, bounds.height() * 1f);
            faceMaskPath.lineTo(bounds.width() * 0f, bounds.height() * 1f);
            faceMaskPath.lineTo(bounds.width() * 0f, bounds.height() * 0f);
            faceMaskPath.close();
            blurPaint = new Paint();
            // Worked sizes for bounds 240 x 300: the blur radius is 240 / 6 = 40, the top-left
            // corner triangle is (0, 0), (80, 0), (0, 150), and the top-right triangle starts at x
            // = 158.4.
            blurPaint.setMaskFilter(new BlurMaskFilter(bounds.width() / 6, BlurMaskFilter.Blur.NORMAL));

            if (srcBuffer == null) {
                srcBuffer = new int[bounds.width() * bounds.height()];
            }

            edgePaint = new Paint();

            // Each landmark list must be present in turn. An early return leaves the corner paths
            // unbuilt and baseReady unchanged.
            if (eyeLandmarks == null || eyeLandmarks.size() == 0) {
                return;
            }
            maskLeftEyePath = BeautyFilters.toPath(eyeLandmarks);
            if (leftPoints == null || leftPoints.size() == 0) {
                return;
            }
            maskRightEyePath = BeautyFilters.toPath(leftPoints);
            if (brushPoints == null || brushPoints.size() == 0) {
                return;
            }
            maskMouthPath = BeautyFilters.toPath(brushPoints);
            topLeftPath = new Path();
            topLeftPath.moveTo(0f, 0f);
            topLeftPath.lineTo(bounds.width() / 3, 0f);
            topLeftPath.lineTo(0f, bounds.height() / 2);
            topLeftPath.lineTo(0f, 0f);
            topLeftPath.close();
            topRightPath = new Path();
            topRightPath.moveTo(bounds.width() * 0.66f, 0f);
            topRightPath.lineTo(bounds.width(), 0f);
            topRightPath.lineTo(bounds.width(), bounds.height() / 2);
            topRightPath.lineTo(bounds.width() * 0.66f, 0f);
            topRightPath.close();
            bottomRightPath = new Path();
            bottomRightPath.moveTo(bounds.width(), bounds.height());
            bottomRightPath.lineTo(bounds.width() / 2, bounds.height());
            bottomRightPath.lineTo(bounds.width(), bounds.height() / 2);
            bottomRightPath.lineTo(bounds.width(), bounds.height());
            bottomRightPath.close();
            bottomLeftPath = new Path();
            bottomLeftPath.moveTo(0f, bounds.height());
            bottomLeftPath.lineTo(bounds.width() / 2, bounds.height());
            bottomLeftPath.lineTo(0f, bounds.height() / 2);
            bottomLeftPath.lineTo(0f, bounds.height());
            bottomLeftPath.close();
            // The eye and mouth paths move into crop coordinates. The corner paths were built
            // there already.
            maskLeftEyePath.offset(-bounds.left, -bounds.top);
            maskRightEyePath.offset(-bounds.left, -bounds.top);
            maskMouthPath.offset(-bounds.left, -bounds.top);
            baseReady = true;
        }

        /** Locates the eye centres and prepares the lens and lens-mask bitmaps around them. */
        public void buildLensBitmaps() {
            if (eyeLandmarks == null || eyeLandmarks.size() == 0 || leftPoints == null || leftPoints.size() == 0) {
                return;
            }
            brushPath = BeautyFilters.toPath(eyeLandmarks);
            eyePath = BeautyFilters.toPath(leftPoints);
            leftEyeBounds = BeautyFilters.pathBounds(brushPath, backupBitmap);
            rightEyeBounds = BeautyFilters.pathBounds(eyePath, backupBitmap);

            // Example: a left eye 30 pixels high sets lensSize to 45.
            if (BeautyActivity.this.canvasView.eyeDetectionPending) {
                BeautyActivity.this.canvasView.eyeDetectionPending = false;
                int[] leftOffset = BeautyJNI.locateOffset(backupBitmap, leftEyeBounds.left, leftEyeBounds.top, leftEyeBounds.width(), leftEyeBounds.height());
                leftEyeCenter = new Point(leftEyeBounds.left + leftOffset[0], leftEyeBounds.top + leftOffset[1]);

                int[] rightOffset = BeautyJNI.locateOffset(backupBitmap, rightEyeBounds.left, rightEyeBounds.top, rightEyeBounds.width(), rightEyeBounds.height());
                rightEyeCenter = new Point(rightEyeBounds.left + rightOffset[0], rightEyeBounds.top + rightOffset[1]);
                lensSize = (int) (leftEyeBounds.height() * 1.5f);
            }
            if (leftEyeCenter == null && leftEyeBounds != null) {
                leftEyeCenter = new Point(leftEyeBounds.centerX(), leftEyeBounds.centerY());
            }
            // union of the eye bounds and the lens square around the eye centre
            leftLensBounds = new Rect();
            // Example: eye bounds (100, 100)-(160, 130), centre (130, 115) and lensSize 45 give a
            // lens square (108, 93)-(152, 137), so leftLensBounds is (100, 93)-(160, 137).
            leftLensBounds.left = leftEyeBounds.left > leftEyeCenter.x - lensSize / 2 ? leftEyeCenter.x - lensSize / 2 : leftEyeBounds.left;
            leftLensBounds.top = leftEyeBounds.top > leftEyeCenter.y - lensSize / 2 ? leftEyeCenter.y - lensSize / 2 : leftEyeBounds.top;
            leftLensBounds.right = leftEyeBounds.right > leftEyeCenter.x + lensSize / 2 ? leftEyeBounds.right : leftEyeCenter.x + lensSize / 2;
            leftLensBounds.bottom = leftEyeBounds.bottom > leftEyeCenter.y + lensSize / 2 ? leftEyeBounds.bottom : leftEyeCenter.y + lensSize / 2;
            if (rightEyeCenter == null && rightEyeBounds != null) {
                rightEyeCenter = new Point(rightEyeBounds.centerX(), rightEyeBounds.centerY());
            }
            rightLensBounds = new Rect();
            rightLensBounds.left = rightEyeBounds.left > rightEyeCenter.x - lensSize / 2 ? rightEyeCenter.x - lensSize / 2 : rightEyeBounds.left;
            rightLensBounds.top = rightEyeBounds.top > rightEyeCenter.y - lensSize / 2 ? rightEyeCenter.y - lensSize / 2 : rightEyeBounds.top;
            rightLensBounds.right = rightEyeBounds.right > rightEyeCenter.x + lensSize / 2 ? rightEyeBounds.right : rightEyeCenter.x + lensSize / 2;
            rightLensBounds.bottom = rightEyeBounds.bottom > rightEyeCenter.y + lensSize / 2 ? rightEyeBounds.bottom : rightEyeCenter.y + lensSize / 2;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            if (lensMaskBitmap != null && !lensMaskBitmap.isRecycled()) {
                lensMaskBitmap.recycle();
            }
            lensMaskBitmap = BitmapFactory.decodeResource(BeautyActivity.this.context.getResources(), lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.drawable.beauty_lens_mask, options);
            // Both decoded images are scaled to a lensSize square. lensMaskPixels keeps the mask's
            // pixels for EyeColorTask to tint.
            lensMaskBitmap = Bitmap.createScaledBitmap(lensMaskBitmap, lensSize, lensSize, false);
            lensMaskPixels = new int[lensMaskBitmap.getWidth() * lensMaskBitmap.getHeight()];
            lensMaskBitmap.getPixels(lensMaskPixels, 0, lensMaskBitmap.getWidth(), 0, 0, lensMaskBitmap.getWidth(), lensMaskBitmap.getHeight());
            if (lensBitmap != null && !lensMaskBitmap.isRecycled()) {
                lensBitmap.recycle();
            }
            lensBitmap = BitmapFactory.decodeResource(BeautyActivity.this.context.getResources(), lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.drawable.beauty_lens, options);
            lensBitmap = Bitmap.createScaledBitmap(lensBitmap, lensSize, lensSize, false);
            if (leftLensBitmap != null && !leftLensBitmap.isRecycled()) {
                leftLensBitmap.recycle();
            }
            leftLensBitmap = Bitmap.createBitmap(leftLensBounds.width(), leftLensBounds.height(), Bitmap.Config.ARGB_8888);
            if (rightLensBitmap != null && !rightLensBitmap.isRecycled()) {
                rightLensBitmap.recycle();
            }
            rightLensBitmap = Bitmap.createBitmap(rightLensBounds.width(), rightLensBounds.height(), Bitmap.Config.ARGB_8888);
            lensReady = true;
        }

		/**
		 * Builds the lip colour region. outlinePath comes from the outer lips and strokePath from
		 * the inner lips, both moved into regionBounds. It also creates the paints, takes
		 * maskPixels from backupBitmap, and creates the mask bitmap and canvas that MakeupTask
		 * draws into.
		 */
		public void updateStrokePath(){

			if(this.brushPoints == null || this.brushPoints.size() == 0)
				return;

			Path path =  BeautyFilters.smoothPath(this.brushPoints);
			this.outlinePath = path;

			if(faceLandmarks == null || faceLandmarks.size() == 0)
				return;

			this.strokePath = BeautyFilters.smoothPath(faceLandmarks);

			for (int i = this.brushPoints.size() - 2; i < this.brushPoints.size(); i++) {
				if (i >= 0) {
					BezierPoint bezierPoint = new BezierPoint();
					bezierPoint.endX = this.brushPoints.get(i).getPoint().x;
					bezierPoint.bottom = this.brushPoints.get(i).getPoint().y;

					if (i == 0) {
						BezierPoint nextPoint = new BezierPoint();
						nextPoint.endX = this.brushPoints.get(i + 1).getPoint().x;
						nextPoint.bottom = this.brushPoints.get(i + 1).getPoint().y;
						bezierPoint.left = (nextPoint.endX - bezierPoint.endX) / 3;
						bezierPoint.startY = (nextPoint.bottom - bezierPoint.bottom) / 3;
					} else if (i == this.brushPoints.size() - 1) {
						BezierPoint prevPoint = new BezierPoint();
						prevPoint.endX = this.brushPoints.get(i - 1).getPoint().x;
						prevPoint.bottom = this.brushPoints.get(i - 1).getPoint().y;
						bezierPoint.left = (bezierPoint.endX - prevPoint.endX) / 3;
						bezierPoint.startY = (bezierPoint.bottom - prevPoint.bottom) / 3;
					} else {
						BezierPoint nextPoint = new BezierPoint();
						BezierPoint prevPoint = new BezierPoint();
						nextPoint.endX = this.brushPoints.get(i + 1).getPoint().x;
						nextPoint.bottom = this.brushPoints.get(i + 1).getPoint().y;
						prevPoint.endX = this.brushPoints.get(i - 1).getPoint().x;
						prevPoint.bottom = this.brushPoints.get(i - 1).getPoint().y;
						bezierPoint.left = (nextPoint.endX - prevPoint.endX) / 3;
						bezierPoint.startY = (nextPoint.bottom - prevPoint.bottom) / 3;
					}
				}
			}

			boolean isFirst3 = true;
			// This loop appends to the smoothed outline. The first point starts a new contour, and
			// each cubicTo takes its control points from BezierPoints made in this loop, whose
			// left and startY are still 0, so both control points sit on the segment's end points.
			for (int i = 0; i < this.brushPoints.size(); i++) {
				BezierPoint bezierPoint = new BezierPoint();
				bezierPoint.endX = this.brushPoints.get(i).getPoint().x;
				bezierPoint.bottom = this.brushPoints.get(i).getPoint().y;
				if (isFirst3) {
					isFirst3 = false;
					this.outlinePath.moveTo(bezierPoint.endX, bezierPoint.bottom);
				} else {
					BezierPoint normalPoint = new BezierPoint();
					normalPoint.endX = this.brushPoints.get(i - 1).getPoint().x;
					normalPoint.bottom = this.brushPoints.get(i - 1).getPoint().y;
					this.outlinePath.cubicTo(normalPoint.endX + normalPoint.left, normalPoint.bottom + normalPoint.startY,
							bezierPoint.endX - bezierPoint.left, bezierPoint.bottom - bezierPoint.startY, bezierPoint.endX, bezierPoint.bottom);
				}
			}

			// Both paths are moved so that the region's top-left corner is their origin
			this.regionBounds = BeautyFilters.computeBounds(this.outlinePath,backupBitmap,5);
			this.outlinePath.offset(- this.regionBounds.left, -this.regionBounds.top);

			this.strokePath.offset(- this.regionBounds.left, -this.regionBounds.top);

			// MakeupTask sets outlinePaint's colour on each run. brushPaint punches the inner lips
			// out with CLEAR.
			this.outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			this.outlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);


			this.outlinePaint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));
			this.brushPaint = new Paint (Paint.ANTI_ALIAS_FLAG);
			this.brushPaint.setColor(Color.TRANSPARENT);
			this.brushPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			this.brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			this.brushPaint.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL));

			if (this.regionBounds.width() * this.regionBounds.height() > 0) {
				this.maskPixels = new int[this.regionBounds.width() * this.regionBounds.height()];
				this.backupBitmap.getPixels(this.maskPixels, 0, this.regionBounds.width(), this.regionBounds.left, this.regionBounds.top, this.regionBounds.width(), this.regionBounds.height());

				if (this.maskBitmap != null && !this.maskBitmap.isRecycled()) {
					this.maskBitmap.recycle();
				}
				this.maskBitmap = Bitmap.createBitmap(this.regionBounds.width(), this.regionBounds.height(), Bitmap.Config.ARGB_8888);
				if (this.maskBitmap != null && !this.maskBitmap.isRecycled()) {
					this.maskCanvas = new Canvas(this.maskBitmap);
					this.maskPaint = new Paint();
					// lipReady becomes true only after a mask bitmap and canvas exist for the
					// current region.
					this.lipReady = true;
				}
			}
		}

		/**
		 * Builds the whitened inner-lip bitmap for TeethTask. The inner-lip path, moved into
		 * clipRect, is filled white with a blur and blended with the original pixels of clipRect.
		 * The result is kept in blendBitmap, with fillMaskPaint holding its alpha.
		 */
		public void prepareTeethMask(){

			if(faceLandmarks == null || faceLandmarks.size() == 0)
				return;

			Path path = BeautyFilters.smoothPath(faceLandmarks);

			for (int i = this.faceLandmarks.size() - 2; i < this.faceLandmarks.size(); i++) {
				if (i >= 0) {
					BezierPoint bezierPoint = new BezierPoint();
					bezierPoint.endX = this.faceLandmarks.get(i).getPoint().x;
					bezierPoint.bottom = this.faceLandmarks.get(i).getPoint().y;

					if (i == 0) {
						BezierPoint nextPoint = new BezierPoint();
						nextPoint.endX = this.faceLandmarks.get(i + 1).getPoint().x;
						nextPoint.bottom = this.faceLandmarks.get(i + 1).getPoint().y;
						bezierPoint.left = (nextPoint.endX - bezierPoint.endX) / 3;
						bezierPoint.startY = (nextPoint.bottom - bezierPoint.bottom) / 3;
					} else if (i == this.faceLandmarks.size() - 1) {
						BezierPoint prevPoint = new BezierPoint();
						prevPoint.endX = this.faceLandmarks.get(i - 1).getPoint().x;
						prevPoint.bottom = this.faceLandmarks.get(i - 1).getPoint().y;
						bezierPoint.left = (bezierPoint.endX - prevPoint.endX) / 3;
						bezierPoint.startY = (bezierPoint.bottom - prevPoint.bottom) / 3;
					} else {
						BezierPoint nextPoint = new BezierPoint();
						BezierPoint prevPoint = new BezierPoint();
						nextPoint.endX = this.faceLandmarks.get(i + 1).getPoint().x;
						nextPoint.bottom = this.faceLandmarks.get(i + 1).getPoint().y;
						prevPoint.endX = this.faceLandmarks.get(i - 1).getPoint().x;
						prevPoint.bottom = this.faceLandmarks.get(i - 1).getPoint().y;
						bezierPoint.left = (nextPoint.endX - prevPoint.endX) / 3;
						bezierPoint.startY = (nextPoint.bottom - prevPoint.bottom) / 3;
					}
				}
			}

			boolean isFirst3 = true;
			for (int i = 0; i < this.faceLandmarks.size(); i++) {
				BezierPoint bezierPoint = new BezierPoint();
				bezierPoint.endX = this.faceLandmarks.get(i).getPoint().x;
				bezierPoint.bottom = this.faceLandmarks.get(i).getPoint().y;
				if (isFirst3) {
					isFirst3 = false;
						path.moveTo(bezierPoint.endX, bezierPoint.bottom);
				} else {
					BezierPoint normalPoint = new BezierPoint();
					normalPoint.endX = this.faceLandmarks.get(i - 1).getPoint().x;
					normalPoint.bottom = this.faceLandmarks.get(i - 1).getPoint().y;
						path.cubicTo(normalPoint.endX + normalPoint.left, normalPoint.bottom + normalPoint.startY,
								bezierPoint.endX - bezierPoint.left, bezierPoint.bottom - bezierPoint.startY, bezierPoint.endX, bezierPoint.bottom);
				}
			}

			this.clipRect = BeautyFilters.computeBounds(path,backupBitmap,2);
				path.offset(- this.clipRect.left, -this.clipRect.top);

			Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			outlinePaint.setColor(Color.WHITE);
			outlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);

			outlinePaint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));


			if (this.clipRect.width() * this.clipRect.height() > 0) {
				int[] maskPixels = new int[this.clipRect.width() * this.clipRect.height()];
				this.backupBitmap.getPixels(maskPixels, 0, this.clipRect.width(), this.clipRect.left, this.clipRect.top, this.clipRect.width(), this.clipRect.height());

				if (this.blendBitmap != null && !this.blendBitmap.isRecycled()) {
					this.blendBitmap.recycle();
				}
				this.blendBitmap = Bitmap.createBitmap(this.clipRect.width(), this.clipRect.height(), Bitmap.Config.ARGB_8888);
				if (this.blendBitmap != null && !this.blendBitmap.isRecycled()) {
					Canvas mCanvas = new Canvas(this.blendBitmap);
					mCanvas.drawPath(path, outlinePaint);
					this.fillMaskPaint = new Paint();
					int[] blendPixels = new int[this.clipRect.width() * this.clipRect.height()];
					this.blendBitmap.getPixels(blendPixels, 0, this.clipRect.width(), 0, 0, this.clipRect.width(), this.clipRect.height());
					BeautyFilters.blendPixels(maskPixels, blendPixels);
					this.blendBitmap.setPixels(blendPixels, 0, this.clipRect.width(), 0, 0, this.clipRect.width(), this.clipRect.height());
					this.teethReady = true;
				}


			}
		}

		/**
		 * The flag and the paint setup run before any early return, so enlargeReady is true even
		 * when there are no landmarks. initPaints must have run first so that borderPaint exists,
		 * and landmarkPaint must already be non-null.
		 */
		public void prepareEnlargeMasks() {
			enlargeReady = true;
			borderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			landmarkPaint.setColor(Color.WHITE);
			landmarkPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			landmarkPaint.setAntiAlias(true);

			if (eyeLandmarks == null || eyeLandmarks.size() == 0)
				return;

			// Each eye outline is widened with Stroke.expandPoints and smoothed. The path is then
			// made local to its bounds, eyeRect or rightOffsetBounds, for EnlargeTask.
			List<Stroke> landmarkPoints = Stroke.expandPoints(eyeLandmarks, 2, 20,false);
			Path path = BeautyFilters.smoothPath(landmarkPoints);
			this.brushPath = path;
			this.eyeRect = BeautyFilters.computeBounds(brushPath, backupBitmap,5);

			brushPath.offset(-eyeRect.left, -eyeRect.top);

			if (leftPoints == null || leftPoints.size() == 0)
				return;

			List<Stroke> landmarkPoints2 = Stroke.expandPoints(leftPoints, 2, 20,false);
			Path path2 = BeautyFilters.smoothPath(landmarkPoints2);
			this.eyePath = path2;
			this.rightOffsetBounds = BeautyFilters.computeBounds(eyePath, backupBitmap,5);

			eyePath.offset(-rightOffsetBounds.left, -rightOffsetBounds.top);
		}

		/**
		 * Derives both eye areas from each eye's points and the nose line. fillReady is set even
		 * when an area comes out empty, and BrightenTask skips empty ones.
		 */
		public void prepareBrightenAreas(){
			leftMaskBounds = BeautyFilters.eyeArea(eyeLandmarks, skinLandmarks,BeautyActivity.this.originalBitmap);
			patchBounds = BeautyFilters.eyeArea(leftPoints, skinLandmarks,BeautyActivity.this.originalBitmap);
			fillReady = true;
		}

		/**
		 * Builds the two eye bag fill bitmaps, each widened eye outline filled with the average
		 * colour of its bounds in backupBitmap. This faceRect is the view's Rect, not the
		 * activity's int array.
		 */
		public void prepareBlendedMasks(){
			blendReady = true;
			borderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

			if (eyeLandmarks == null || eyeLandmarks.size() == 0)
				return;

			cropPath = BeautyFilters.toPath(Stroke.expandPoints(eyeLandmarks, 2, 20));
			faceRect = BeautyFilters.pathBounds(cropPath, backupBitmap);

			if (leftPoints == null || leftPoints.size() == 0)
				return;

			lipPath = BeautyFilters.toPath(Stroke.expandPoints(leftPoints, 2, 20));
			lipBounds = BeautyFilters.pathBounds(lipPath, backupBitmap);

			landmarkPaint.setColor(BeautyFilters.averageColor(backupBitmap, faceRect));
			sourceBitmap = Bitmap.createBitmap(faceRect.width(), faceRect.height(), Bitmap.Config.ARGB_8888);
			BeautyFilters.fillRegion(scratchCanvas, cropPath, faceRect, backupBitmap, sourceBitmap, landmarkPaint);

			landmarkPaint.setColor(BeautyFilters.averageColor(backupBitmap, lipBounds));
			rightMaskBitmap = Bitmap.createBitmap(lipBounds.width(), lipBounds.height(), Bitmap.Config.ARGB_8888);
			BeautyFilters.fillRegion(scratchCanvas, lipPath, lipBounds, backupBitmap, rightMaskBitmap, landmarkPaint);

			// The offsets come after fillRegion, so the drawing step receives the paths in
			// image coordinates. Only afterwards are they made local to their bitmaps.
			cropPath.offset(-faceRect.left, - faceRect.top);
			lipPath.offset(-lipBounds.left, - lipBounds.top);
		}

		/**
		 * slimReady is set first, so the mesh is built once even when the point lists are empty
		 * and the region setters return early.
		 */
		public void prepareSlimMesh(){

			slimReady = true;

			this.activeFilter = new WarpMesh();

			setAllRegions(activeFilter);
			setLeftRegions(activeFilter);
		}

		/**
		 * brushRadius is one sixth of the width, truncated by integer division. With imageWidth2 =
		 * 1080 it is 180, magnifierRect becomes (0, 0, 360, 360) and bottomHandleRect becomes (720, 0,
		 * 1080, 360). originalBitmap's width is used only when imageWidth2 is 0.
		 */
		public void initPaints(){
			acneReady = true;

			if (BeautyActivity.this.imageWidth2 != 0)
				brushRadius = (BeautyActivity.this.imageWidth2 / 6);
			else
				brushRadius = (BeautyActivity.this.originalBitmap.getWidth() / 6);

			magnifierRect = new Rect(0, 0, brushRadius * 2, brushRadius * 2);
			bottomHandleRect = new Rect(BeautyActivity.this.imageWidth2 - brushRadius * 2, 0, BeautyActivity.this.imageWidth2, brushRadius * 2);
			handleRectF = new RectF ();
			dirtyRectF = new RectF ();
			dirtyRect = new Rect ();

			// borderPaint is replaced with a new stroke paint, so an SRC_IN mode set earlier by
			// prepareEnlargeMasks or prepareBlendedMasks is gone until they run again.
			borderPaint = new Paint();
			borderPaint.setColor(getResources().getColor (lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.color.colorAccent ) );
			borderPaint.setStrokeWidth(4f);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setAntiAlias(true);

			appliedMarks = new HashSet<>(1);
			patches = new LinkedHashSet<>(1);
			slotMap = new SparseArray<>(1);

			inverseMatrix = new Matrix();
			// inverseMatrix is taken from viewMatrix as it stands now. healSpot and
			// drawBrushStroke invert again before each use.
			viewMatrix.invert( inverseMatrix );
		}

		/** Segments between neighbouring eye and blush points, relative to bounds; unused slots stay null. */
		private void setLeftRegions(WarpMesh mesh) {

			if (leftEyePoints == null || leftEyePoints.size() == 0 || blushLandmarks == null || blushLandmarks.size() == 0)
				return;

			// Fourteen slots matching the anchors of setAllRegions. Slots 1 to 4 and 8 to 11
			// follow the cheek outlines, 6 and 13 are the crop's left and right edges, and 0, 5, 7
			// and 12 are filled by applySlim. Each list needs six points.
			WarpMesh.Segment[] seekRegions = new WarpMesh.Segment[14];

			seekRegions[1] = new WarpMesh.Segment((int) leftEyePoints.get(1).getPoint().x - bounds.left, (int) leftEyePoints.get(1).getPoint().y - bounds.top, (int) leftEyePoints.get(2).getPoint().x - bounds.left, (int) leftEyePoints.get(2).getPoint().y - bounds.top);
			seekRegions[2] = new WarpMesh.Segment((int) leftEyePoints.get(2).getPoint().x - bounds.left, (int) leftEyePoints.get(2).getPoint().y - bounds.top, (int) leftEyePoints.get(3).getPoint().x - bounds.left, (int) leftEyePoints.get(3).getPoint().y - bounds.top);
			seekRegions[3] = new WarpMesh.Segment((int) leftEyePoints.get(3).getPoint().x - bounds.left, (int) leftEyePoints.get(3).getPoint().y - bounds.top, (int) leftEyePoints.get(4).getPoint().x - bounds.left, (int) leftEyePoints.get(4).getPoint().y - bounds.top);
			seekRegions[4] = new WarpMesh.Segment((int) leftEyePoints.get(4).getPoint().x - bounds.left, (int) leftEyePoints.get(4).getPoint().y - bounds.top, (int) leftEyePoints.get(5).getPoint().x - bounds.left, (int) leftEyePoints.get(5).getPoint().y - bounds.top);

			seekRegions[6] = new WarpMesh.Segment(0, 0, 0, bounds.height()); //왼쪽 사이드


			seekRegions[8] = new WarpMesh.Segment((int) blushLandmarks.get(1).getPoint().x - bounds.left,
					(int) blushLandmarks.get(1).getPoint().y - bounds.top, (int) blushLandmarks.get(2).getPoint().x - bounds.left, (int) blushLandmarks.get(2).getPoint().y - bounds.top);
			seekRegions[9] = new WarpMesh.Segment((int) blushLandmarks.get(2).getPoint().x - bounds.left, (int) blushLandmarks.get(2).getPoint().y - bounds.top, (int) blushLandmarks.get(3).getPoint().x - bounds.left, (int) blushLandmarks.get(3).getPoint().y - bounds.top);
			seekRegions[10] = new WarpMesh.Segment((int) blushLandmarks.get(3).getPoint().x - bounds.left, (int) blushLandmarks.get(3).getPoint().y - bounds.top, (int) blushLandmarks.get(4).getPoint().x - bounds.left, (int) blushLandmarks.get(4).getPoint().y - bounds.top);
			seekRegions[11] = new WarpMesh.Segment((int) blushLandmarks.get(4).getPoint().x - bounds.left, (int) blushLandmarks.get(4).getPoint().y - bounds.top, (int) blushLandmarks.get(5).getPoint().x - bounds.left, (int) blushLandmarks.get(5).getPoint().y - bounds.top);

			seekRegions[13] = new WarpMesh.Segment(bounds.width(), 0, bounds.width(), bounds.height());

			mesh.setSegments(seekRegions);
		}

		/** Closed outlines of both point groups plus the left and right edges of bounds. */
		private void setAllRegions(WarpMesh mesh) {

			if (leftEyePoints == null || leftEyePoints.size() == 0 || blushLandmarks == null || blushLandmarks.size() == 0)
				return;

			// Anchors in slot order: the closed six-edge outline of leftEyePoints, the left edge,
			// the closed outline of blushLandmarks, and the right edge. All coordinates are
			// relative to bounds.
			mesh.setAnchors(
					new WarpMesh.Segment[]{
							new WarpMesh.Segment((int) leftEyePoints.get(0).getPoint().x - bounds.left, (int) leftEyePoints.get(0).getPoint().y - bounds.top, (int) leftEyePoints.get(1).getPoint().x - bounds.left, (int) leftEyePoints.get(1).getPoint().y - bounds.top), //첫번째
							new WarpMesh.Segment((int) leftEyePoints.get(1).getPoint().x - bounds.left, (int) leftEyePoints.get(1).getPoint().y - bounds.top, (int) leftEyePoints.get(2).getPoint().x - bounds.left, (int) leftEyePoints.get(2).getPoint().y - bounds.top),
							new WarpMesh.Segment((int) leftEyePoints.get(2).getPoint().x - bounds.left, (int) leftEyePoints.get(2).getPoint().y - bounds.top, (int) leftEyePoints.get(3).getPoint().x - bounds.left, (int) leftEyePoints.get(3).getPoint().y - bounds.top),
							new WarpMesh.Segment((int) leftEyePoints.get(3).getPoint().x - bounds.left, (int)leftEyePoints.get(3).getPoint().y - bounds.top, (int) leftEyePoints.get(4).getPoint().x - bounds.left, (int) leftEyePoints.get(4).getPoint().y - bounds.top),
							new WarpMesh.Segment((int) leftEyePoints.get(4).getPoint().x - bounds.left, (int) leftEyePoints.get(4).getPoint().y - bounds.top, (int) leftEyePoints.get(5).getPoint().x - bounds.left, (int) leftEyePoints.get(5).getPoint().y - bounds.top),
							new WarpMesh.Segment((int) leftEyePoints.get(5).getPoint().x - bounds.left, (int) leftEyePoints.get(5).getPoint().y - bounds.top, (int) leftEyePoints.get(0).getPoint().x - bounds.left, (int) leftEyePoints.get(0).getPoint().y - bounds.top),

							new WarpMesh.Segment(0, 0, 0, bounds.height()), //왼쪽 사이드

							new WarpMesh.Segment((int) blushLandmarks.get(0).getPoint().x - bounds.left,
									(int) blushLandmarks.get(0).getPoint().y - bounds.top, (int) blushLandmarks.get(1).getPoint().x - bounds.left, (int) blushLandmarks.get(1).getPoint().y - bounds.top),
							new WarpMesh.Segment((int) blushLandmarks.get(1).getPoint().x - bounds.left, (int) blushLandmarks.get(1).getPoint().y - bounds.top, (int) blushLandmarks.get(2).getPoint().x - bounds.left, (int) blushLandmarks.get(2).getPoint().y - bounds.top),
							new WarpMesh.Segment((int) blushLandmarks.get(2).getPoint().x - bounds.left, (int) blushLandmarks.get(2).getPoint().y - bounds.top, (int) blushLandmarks.get(3).getPoint().x - bounds.left, (int) blushLandmarks.get(3).getPoint().y - bounds.top),
							new WarpMesh.Segment((int) blushLandmarks.get(3).getPoint().x - bounds.left, (int) blushLandmarks.get(3).getPoint().y - bounds.top, (int) blushLandmarks.get(4).getPoint().x - bounds.left, (int) blushLandmarks.get(4).getPoint().y - bounds.top),
							new WarpMesh.Segment((int) blushLandmarks.get(4).getPoint().x - bounds.left, (int) blushLandmarks.get(4).getPoint().y - bounds.top, (int) blushLandmarks.get(5).getPoint().x - bounds.left, (int) blushLandmarks.get(5).getPoint().y - bounds.top),
							new WarpMesh.Segment((int) blushLandmarks.get(5).getPoint().x - bounds.left, (int) blushLandmarks.get(5).getPoint().y - bounds.top, (int) blushLandmarks.get(0).getPoint().x - bounds.left, (int) blushLandmarks.get(0).getPoint().y - bounds.top),

							new WarpMesh.Segment(bounds.width(), 0, bounds.width(), bounds.height())
					});
		}

        /**
         * Moves point 0 of each cheek list toward the other by 4/30 of their distance times dx /
         * 100, and replaces the four mesh segments touching those points: slots 0 and 5 on one
         * side, 7 and 12 on the other. Example: relative points (50, 300) and (350, 280) at dx 25
         * give a start of (60, 299.3) and an end of (340, 280.7). dx 0 leaves both in place.
         */
        public void applySlim(WarpMesh mesh, int dx) {
            float blushLeft = leftEyePoints.get(0).getPoint().x - bounds.left;
            float blushRight = leftEyePoints.get(0).getPoint().y - bounds.top;
            float blushWidth = blushLandmarks.get(0).getPoint().x - bounds.left;
            float blushHeight = blushLandmarks.get(0).getPoint().y - bounds.top;

            float startX, startY;
            if (blushRight - blushHeight > 0) {
                startX = (blushLeft + ((blushWidth - blushLeft) / 30 * 4) * dx / 100);
                startY = blushRight - (((blushRight - blushHeight) / 30 * 4) * dx / 100);
            } else {
                startX = (blushLeft + ((blushWidth - blushLeft) / 30 * 4) * dx / 100);
                startY = blushRight + (((blushHeight - blushRight) / 30 * 4) * dx / 100);
            }

            float endX, endY;
            if (blushRight - blushHeight > 0) {
                endX = (blushWidth - ((blushWidth - blushLeft) / 30 * 4) * dx / 100);
                endY = blushHeight + (((blushRight - blushHeight) / 30 * 4) * dx / 100);
            } else {
                endX = (blushWidth - ((blushWidth - blushLeft) / 30 * 4) * dx / 100);
                endY = blushHeight - (((blushHeight - blushRight) / 30 * 4) * dx / 100);
            }

            startPoint = new FloatPoint(startX, startY);
            endPoint = new FloatPoint(endX, endY);

            WarpMesh.Segment lineA = new WarpMesh.Segment((int) startPoint.x, (int) startPoint.y, (int) leftEyePoints.get(1).getPoint().x - bounds.left, (int) leftEyePoints.get(1).getPoint().y - bounds.top);
            WarpMesh.Segment lineB = new WarpMesh.Segment((int) leftEyePoints.get(5).getPoint().x - bounds.left, (int) leftEyePoints.get(5).getPoint().y - bounds.top, (int) startPoint.x, (int) startPoint.y);
            WarpMesh.Segment lineC = new WarpMesh.Segment((int) endPoint.x, (int) endPoint.y, (int) blushLandmarks.get(1).getPoint().x - bounds.left, (int) blushLandmarks.get(1).getPoint().y - bounds.top);
            WarpMesh.Segment lineD = new WarpMesh.Segment((int) blushLandmarks.get(5).getPoint().x - bounds.left, (int) blushLandmarks.get(5).getPoint().y - bounds.top, (int) endPoint.x, (int) endPoint.y);
            // A missing or partly empty mesh is rebuilt before the four slots are overwritten.
            if (mesh == null) {
                mesh = activeFilter = new WarpMesh();
                setAllRegions(mesh);
                setLeftRegions(mesh);
            } else if (mesh.getSegments()[1] == null || mesh.getAnchors()[1] == null) {
                setAllRegions(mesh);
                setLeftRegions(mesh);
            }
            mesh.getSegments()[0] = lineA;
            mesh.getSegments()[5] = lineB;
            mesh.getSegments()[7] = lineC;
            mesh.getSegments()[12] = lineD;
        }

        /**
         * Draws the magnifier for view point (x, y). A square of side 2 * brushRadius around the
         * point, mapped into bitmap pixels and kept inside the image, is drawn enlarged into the
         * top-left square (magnifierRect) or the top-right one (bottomHandleRect). Touching the
         * square currently shown moves the magnifier to the other; otherwise it stays where it is,
         * starting at the top-left.
         */
        private void drawBrushStroke(Canvas canvas, int x, int y) {
            if (magnifierRect.contains(x, y) && editState.hasChanges) {
                editState.hasChanges = false;
                editState.isRight = true;
            } else if (bottomHandleRect.contains(x, y) && editState.isRight) {
                editState.hasChanges = true;
                editState.isRight = false;
            } else if (editState.hasChanges) {
                editState.hasChanges = true;
                editState.isRight = false;
            } else if (editState.isRight) {
                editState.hasChanges = false;
                editState.isRight = true;
            } else {
                editState.hasChanges = true;
                editState.isRight = false;
            }

            int left = x >= brushRadius ? x - brushRadius : 0;
            int down = y >= brushRadius ? y - brushRadius : 0;
            int right = left + brushRadius * 2;
            int top = down + brushRadius * 2;
            handleRectF.left = left;
            handleRectF.top = down;
            handleRectF.right = right;
            handleRectF.bottom = top;
            viewMatrix.invert(inverseMatrix);
            inverseMatrix.mapRect(dirtyRectF, handleRectF);

            // Each shift keeps the rect's size: (-10, 50)-(90, 150) becomes (0, 50)-(100, 150).
            // cropRect refers to the same RectF, so its edits move dirtyRectF too.
            if (dirtyRectF.left < 0) {
                dirtyRectF.right -= dirtyRectF.left;
                dirtyRectF.left = 0;
            }
            if (dirtyRectF.top < 0) {
                cropRect = dirtyRectF;
                cropRect.bottom -= dirtyRectF.top;
                dirtyRectF.top = 0;
            }
            if (dirtyRectF.right > originalBitmap.getWidth()) {
                cropRect = dirtyRectF;
                cropRect.left -= dirtyRectF.right - originalBitmap.getWidth();
                dirtyRectF.right = originalBitmap.getWidth();
            }
            if (dirtyRectF.bottom > originalBitmap.getHeight()) {
                cropRect = dirtyRectF;
                cropRect.top -= dirtyRectF.bottom - originalBitmap.getHeight();
                dirtyRectF.bottom = originalBitmap.getHeight();
            }
            dirtyRectF.round(dirtyRect);
            if (editState.hasChanges) {
                canvas.drawBitmap(baseBitmap, dirtyRect, magnifierRect, defaultPaint);
            } else {

                canvas.drawBitmap(baseBitmap, dirtyRect, bottomHandleRect, defaultPaint);
            }
        }

        /**
         * Cancels a running auto task, interrupting its thread, and starts a new one from
         * backupBitmap. execute() uses AsyncTask's serial executor, so auto runs queue one after
         * another.
         */
        private void updateAutoBeauty() {
            if (autoBeautyRunning) {
                beautyTask.cancel(true);
            }
            beautyTask = new AutoBeautyTask(canvasView, backupBitmap, "update auto beauty");
            beautyTask.execute();
        }

        /**
         * Same pattern for skin smoothing, on the thread pool.
         */
        private void updateSmooth() {
            if (smoothDetecting) {
                smoothTask.cancel(true);
            }
            smoothTask = new SkinSmoothTask(canvasView, backupBitmap, "update smooth");
            smoothTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private void updateAcne() {
            if (acneDetecting) {
                acneTask.cancel(true);
            }
            acneTask = new AcneTask(canvasView, backupBitmap, "update acne");
            acneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Foundation pass. It resets baseBitmap, paints a blurred oval of the base colour into
     * faceMaskBitmap, and paints over the eyes, mouth and corner triangles in blurred white. The
     * mask is then blended with the face crop's original pixels and drawn back at bounds with
     * alpha intensity * 10.
     */
    public class BaseTask extends AsyncTask<Void, Void, Void> {
        BeautyCanvasView sourceView;

        public BaseTask(BeautyCanvasView view) {
            sourceView = view;
        }

        protected Void processMask(Void... arg0) {
            // Returns before drawing when buildOutlineMasks stopped early.
            if (sourceView.edgePaint == null || sourceView.topLeftPath == null) {
                return null;
            }
            // The clean image is redrawn over the whole edited layer first, so repeated runs do not
            // stack blush on top of earlier results.
            sourceView.baseCanvas.drawBitmap(sourceView.backupBitmap, 0, 0, null);
            // Intensity 25, the bar's maximum, gives alpha 250.
            sourceView.edgePaint.setAlpha(sourceView.intensity * 10);
            int[] arrayOfInt = new int[sourceView.bounds.width() * sourceView.bounds.height()];
            sourceView.blurPaint.setColor(BeautyFilters.baseColors[baseIndex]);
            sourceView.blushCanvas.drawOval(new RectF(0, 0, sourceView.bounds.width(), sourceView.bounds.height()), sourceView.blurPaint);

            Paint localPaint = new Paint();
            localPaint.setColor(Color.WHITE);
            localPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
            sourceView.blushCanvas.drawPath(sourceView.maskLeftEyePath, localPaint);
            sourceView.blushCanvas.drawPath(sourceView.maskRightEyePath, localPaint);
            sourceView.blushCanvas.drawPath(sourceView.maskMouthPath, localPaint);
            localPaint.setMaskFilter(new BlurMaskFilter(sourceView.bounds.width() / 12, BlurMaskFilter.Blur.NORMAL));
            sourceView.blushCanvas.drawPath(sourceView.topLeftPath, localPaint);
            sourceView.blushCanvas.drawPath(sourceView.topRightPath, localPaint);
            sourceView.blushCanvas.drawPath(sourceView.bottomRightPath, localPaint);
            sourceView.blushCanvas.drawPath(sourceView.bottomLeftPath, localPaint);
            // The source pixels come from the bounds offset in the full image. faceMaskBitmap is
            // crop-sized and is read and written at the origin.
            sourceView.backupBitmap.getPixels(arrayOfInt, 0, sourceView.bounds.width(), sourceView.bounds.left, sourceView.bounds.top, sourceView.bounds.width(), sourceView.bounds.height());
            sourceView.faceMaskBitmap.getPixels(sourceView.srcBuffer, 0, sourceView.bounds.width(), 0, 0, sourceView.bounds.width(), sourceView.bounds.height());
            // blendColor writes into srcBuffer, which then goes back into faceMaskBitmap. The last
            // argument is 2 for the first base colour and 1 for the others.
            BeautyFilters.blendColor(arrayOfInt, sourceView.srcBuffer, sourceView.bounds.width(), sourceView.bounds.height(), baseIndex == 0 ? 2 : 1);
            sourceView.faceMaskBitmap.setPixels(sourceView.srcBuffer, 0, sourceView.bounds.width(), 0, 0, sourceView.bounds.width(), sourceView.bounds.height());
            if (sourceView.faceMaskBitmap != null && !sourceView.faceMaskBitmap.isRecycled()) {
                // The crop-sized result is placed back at bounds.left/top on the edited layer.
                canvasView.baseCanvas.drawBitmap(canvasView.faceMaskBitmap, canvasView.bounds.left, canvasView.bounds.top, sourceView.edgePaint);
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }

        @Override
        protected void onPostExecute(Void paramVoid) {
            sourceView.refreshPreview();
            sourceView.invalidate();
            if (loadingDialog.isShowing()) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        protected Void doInBackground(Void[] arg0) {
            return processMask(arg0);
        }
    }

    /**
     * Auto beauty precompute on the face crop of sourceBitmap. It runs a face mask pass, draws a
     * native result over the crop with ADD at alpha 204, and fills the eye regions with
     * drawMaskedRegions. The native smoothing then yields the destination and detail layers,
     * written to dstSmth.tmp and dtlSmth.tmp for getAutoBeautyBitmapFromBuffer.
     */
    public class AutoBeautyTask extends AsyncTask<Void, Void, Void> {

        BeautyCanvasView source;
        Bitmap sourceBitmap;
        String taskName;
        /**
         * Set when a temp file write throws. onPostExecute then skips loading the files.
         */
        boolean writeFailed;

        public AutoBeautyTask(BeautyCanvasView source, Bitmap paramBitmap, String paramString) {
            this.source = source;
            this.sourceBitmap = paramBitmap;
            this.taskName = paramString;
        }

        protected Void runSmoothing(Void... arg0) {
            System.out.println(taskName + " in");
            // The condition reduces to bounds being non-null with non-zero width and height.
            if ((source.bounds != null) && ((source.bounds == null) || (source.bounds.width() != 0) && (source.bounds.height() != 0))) {
                int i = source.bounds.width();
                int taskLen = source.bounds.height();
                int[] arrayOfInt = new int[i * taskLen];
                sourceBitmap.getPixels(arrayOfInt, 0, i, source.bounds.left, source.bounds.top, i, taskLen);
                int acneModLen = arrayOfInt.length;
                Bitmap maskBitmap = Bitmap.createBitmap(i, taskLen, sourceBitmap.getConfig());
                if (maskBitmap == null || maskBitmap.isRecycled()) {
                    return null;
                }
                Canvas localCanvas1 = new Canvas(maskBitmap);

                if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                    return null;
                }
                localCanvas1.drawBitmap(sourceBitmap, source.bounds, new Rect(0, 0, i, taskLen), null);
                // The isCancelled checks between stages let a cancelled run skip the remaining
                // work. The final recycle still runs.
                if (!isCancelled()) {
                    BeautyFilters.applyFaceMask(maskBitmap, arrayOfInt, source.bounds, source.eyeLandmarks, source.leftPoints);
                    sourceBitmap.getPixels(arrayOfInt, 0, i, source.bounds.left, source.bounds.top, i, taskLen);
                }
                Bitmap mDstSmth = Bitmap.createBitmap(i, taskLen, Bitmap.Config.RGB_565);
                Bitmap mDtlSmth = Bitmap.createBitmap(i, taskLen, Bitmap.Config.RGB_565);
                if (!isCancelled()) {
                    int[] arrayOfInt2 = new int[acneModLen];
                    int[] arrayOfInt3 = new int[arrayOfInt2.length];
                    maskBitmap.getPixels(arrayOfInt3, 0, i, 0, 0, i, taskLen);
                    BeautyJNI.a(arrayOfInt3, arrayOfInt);
                    Bitmap localBitmap3 = Bitmap.createBitmap(i, taskLen, Bitmap.Config.RGB_565);
                    localBitmap3.setPixels(arrayOfInt3, 0, i, 0, 0, i, taskLen);

                    if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                        return null;
                    }
                    localCanvas1.drawBitmap(sourceBitmap, source.bounds, new Rect(0, 0, i, taskLen), null);
                    Paint localPaint = new Paint();
                    // 204 of 255 gives the additive layer 80 percent strength.
                    localPaint.setAlpha(204);
                    localPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
                    if (localBitmap3 == null || localBitmap3.isRecycled()) {
                        return null;
                    }
                    localCanvas1.drawBitmap(localBitmap3, 0.0F, 0.0F, localPaint);
                    BeautyActivity.this.drawMaskedRegions(source.eyeLandmarks, source.leftPoints, maskBitmap, source.bounds, localCanvas1, 15);
                    // maskBitmap is crop-sized, so the read normally starts at the origin.
                    if (maskBitmap.getWidth() > source.bounds.width()) {
                        maskBitmap.getPixels(arrayOfInt2, 0, i, source.bounds.left, source.bounds.top, i, taskLen);
                    } else {
                        maskBitmap.getPixels(arrayOfInt2, 0, i, 0, 0, i, taskLen);
                    }

                    System.out.println("basladi");
                    int[] arrayOfInt4 = BeautyJNI.a(arrayOfInt2, i, taskLen, 3, 4);
                    System.out.println("bitti");
                    mDstSmth.setPixels(arrayOfInt4, 0, i, 0, 0, i, taskLen);
                    BeautyJNI.a(arrayOfInt2, arrayOfInt4);
                    mDtlSmth.setPixels(arrayOfInt2, 0, i, 0, 0, i, taskLen);
                    localBitmap3.recycle();
                    maskBitmap.recycle();
                }

                if (!isCancelled()) {
                    try {
                        File localFile1 = new File(Environment.getExternalStorageDirectory() + getString(lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.string.directory) + "dstSmth.tmp");
                        if (localFile1.exists()) {
                            localFile1.delete();
                            localFile1.createNewFile();
                        }
                        RandomAccessFile localRandomAccessFile1 = new RandomAccessFile(localFile1, "rw");
                        FileChannel localFileChannel1 = localRandomAccessFile1.getChannel();
                        mDstSmth.copyPixelsToBuffer(localFileChannel1.map(FileChannel.MapMode.READ_WRITE, 0L, taskLen * mDstSmth.getRowBytes()));
                        mDstSmth.recycle();
                        localFileChannel1.close();
                        localRandomAccessFile1.close();

                        File localFile2 = new File(Environment.getExternalStorageDirectory() + getString(lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.string.directory) + "dtlSmth.tmp");
                        if (localFile2.exists()) {
                            localFile2.delete();
                            localFile2.createNewFile();
                        }
                        RandomAccessFile localRandomAccessFile2 = new RandomAccessFile(localFile2, "rw");
                        FileChannel localFileChannel2 = localRandomAccessFile2.getChannel();
                        mDtlSmth.copyPixelsToBuffer(localFileChannel2.map(FileChannel.MapMode.READ_WRITE, 0L, taskLen * mDtlSmth.getRowBytes()));
                        mDtlSmth.recycle();
                        localFileChannel2.close();

                        localRandomAccessFile2.close();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        writeFailed = true;
                    }
                }
                maskBitmap.recycle();
                System.out.println(taskName + " out");
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            autoBeautyRunning = true;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!isCancelled()) {
                autoBeautyRunning = false;
                // Results are loaded from the temp files only while the progress dialog is up and
                // a refresh was requested.
                // A run whose temp files could not be written loads nothing.
                if (autoProgressDialog.isShowing() && autoRefreshPending && !writeFailed) {
                    source.getAutoBeautyBitmapFromBuffer();
                    source.applyAutoBeauty();
                    source.refreshPreview();
                    source.invalidate();
                    autoRefreshPending = false;
                    if (!acneEnabled) {
                        playManualAnimation();
                        acneEnabled = true;
                    }
                }
                try {
                    autoProgressDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        protected Void doInBackground(Void[] arg0) {
            return runSmoothing(arg0);
        }
    }

    /**
     * Acne precompute on the face crop. After a face mask pass, a native call over the mask and
     * the crop pixels produces acneBitmap, which is written to detail.tmp and recycled.
     * applyFilterLayers later blends it at the chosen intensity.
     */
    public class AcneTask extends AsyncTask<Void, Void, Void> {

        BeautyCanvasView source;
        Bitmap sourceBitmap;
        String taskName;

        public AcneTask(BeautyCanvasView source, Bitmap paramBitmap, String paramString) {
            this.source = source;
            this.sourceBitmap = paramBitmap;
            this.taskName = paramString;
        }

        protected Void processAcne(Void... arg0) {
            System.out.println(taskName + " in");
            if ((source.bounds == null) || (source.bounds.width() == 0) || (source.bounds.height() == 0)) {
                return null;
            }
            int i = source.bounds.width();
            int taskLen = source.bounds.height();
            int acneModLen = taskLen * i;
            int[] arrayOfInt1 = new int[acneModLen];
            sourceBitmap.getPixels(arrayOfInt1, 0, i, source.bounds.left, source.bounds.top, i, taskLen);
            Bitmap maskBitmap = Bitmap.createBitmap(i, taskLen, sourceBitmap.getConfig());
            if (maskBitmap == null || maskBitmap.isRecycled()) {
                return null;
            }
            Canvas localCanvas1 = new Canvas(maskBitmap);
            if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                return null;
            }
            localCanvas1.drawBitmap(sourceBitmap, source.bounds, new Rect(0, 0, i, taskLen), null);
            if (!isCancelled()) {
                System.out.println("Girdi");
                BeautyFilters.applyFaceMask(maskBitmap, arrayOfInt1, source.bounds, source.eyeLandmarks, source.leftPoints);
                sourceBitmap.getPixels(arrayOfInt1, 0, i, source.bounds.left, source.bounds.top, i, taskLen);
                System.out.println("2");
                System.out.println("cikti");
                int[] arrayOfInt2 = new int[acneModLen];
                maskBitmap.getPixels(arrayOfInt2, 0, i, 0, 0, i, taskLen);
                // The result is read from arrayOfInt2 afterwards.
                BeautyJNI.a(arrayOfInt2, arrayOfInt1);
                source.acneBitmap = Bitmap.createBitmap(i, taskLen, Bitmap.Config.RGB_565);
                source.acneBitmap.setPixels(arrayOfInt2, 0, i, 0, 0, i, taskLen);
                try {
                    File localFile = new File(Environment.getExternalStorageDirectory() + getString(lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.string.directory) + "detail.tmp");
                    if (localFile.exists()) {
                        localFile.delete();
                        localFile.createNewFile();
                    }
                    RandomAccessFile localRandomAccessFile = new RandomAccessFile(localFile, "rw");
                    FileChannel localFileChannel = localRandomAccessFile.getChannel();
                    source.acneBitmap.copyPixelsToBuffer(localFileChannel.map(FileChannel.MapMode.READ_WRITE, 0L, taskLen * source.acneBitmap.getRowBytes()));
                    // Recycling leaves detail.tmp as the only copy.
                    source.acneBitmap.recycle();
                    localFileChannel.close();

                    localRandomAccessFile.close();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                maskBitmap.recycle();
            }
            System.out.println(taskName + " out");
            return null;
        }

        @Override
        protected void onPreExecute() {
            acneDetecting = true;
        }

        @Override
        protected void onPostExecute(Void paramVoid) {
            if (!isCancelled()) {
                // A release that arrived during the run is applied now. acneBitmap is recycled
                // after a successful write, so it is reloaded from detail.tmp first.
                if (acneRefreshPending) {
                    if (source.acneBitmap.isRecycled()) {
                        source.getAcneBitmapFromBuffer();
                    }
                    source.applyFilterLayers();
                    source.refreshPreview();
                    source.invalidate();
                    acneRefreshPending = false;
                }
                acneDetecting = false;
                if (loadingDialog2.isShowing()) {
                    try {
                        loadingDialog2.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        @Override
        protected Void doInBackground(Void[] arg0) {
            // One acne run at a time: a cancelled run still writing acneBitmap and detail.tmp
            // finishes before its replacement starts.
            synchronized (AcneTask.class) {
                return processAcne(arg0);
            }
        }
    }

    // The auto tool starts from the last committed image at level 0.
    void prepareAutoBeauty() {
        canvasView.baseCanvas.drawBitmap(canvasView.backupBitmap, 0.0F, 0.0F, canvasView.defaultPaint);
        // refreshPreview then shows the reset image through the picked filter.
        canvasView.refreshPreview();
    }
}
