package com.elvalia.beautylib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.elvalia.lyrebirdlibrary.EffectFragment;
import unnamed.InterstitialController;
import unnamed.ColorAdapter;
import unnamed.ColorSwatchPicker;

public class BeautyActivity extends AppCompatActivity {

    class IntValues {
        int first;
        int second;
        int third;
        int fourth;
        int fifth;
        int sixth;
        int seventh;
    }

    /**
     * currentMode decides how the seek bars are read. editMode is consulted only while currentMode
     * is LANDMARK.
     */
    public enum BeautyMode {
        NONE, AUTO, FILTER, SKIN, ACNE, SLIM, EYEBAG, ENLARGE, BRIGHTEN,
        APPLY, CANCEL, LIP, BLUSH, BASE, EYECOLOR, LANDMARK, TEETH
    }

    /**
     * These strings are the Bundle keys for saved state. Restoring must read the same keys, or the
     * state is lost across recreation.
     */
    private static final String FACE_KEY = "faceLandmarks";
    private static final String FACE_RECT_KEY = "faceRect";
    private static final String IS_FACE_Detecting = "isFaceDetecting";
    private static final String IS_ACNE_Detecting = "isAcneDetecting";
    private static final String IS_SMOOTH_Detecting = "isSmoothDetecting";
    private static final String IS_BEAUTY_Detecting = "isBeautyDetecting";
    private static final String FILTER_KEY = "selectedFilterIndex";

    private static final String IS_DRAWED_LEFT = "isDrawedLeft";
    private static final String IS_DRAWED_RIGHT = "isDrawedRgiht";
    private static final String SAVED_FILTER_INDEX = "savedFilterIndex";
    private static final String ISV_FIRST_TIME = "isFirstTime";

    /**
     * Static fields are shared by every instance and outlive activity recreation, but they do not
     * survive the process being killed.
     */
    public static String sourceImagePath;
    public static Bitmap sourceBitmap;
    public static String previewImagePath;
    ImageView logoImage;
    ImageView arrowImage;
    ImageView previewImage;
    ImageView eraserImage;
    LinearLayout bottomBar;
    Animation slideInAnimation;
    Animation slideOutAnimation;
    ColorAdapter colorAdapter;
    RecyclerView recyclerView;
    SeekBar brushSeekBar;
    View toolbarView;
    View footerView;
    EffectFragment effectFragment;
    int[] faceLandmarks;
    int[] faceRect;
    ColorSwatchPicker colorPicker;
    TextView titleText;
    ViewGroup mainLayout;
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
    View menuView;
    LinearLayout menuLayout;
    TextView menuTitle;
    ViewFlipper viewFlipper;
    int screenWidth;
    int screenHeight;
    private ImageView closeImage;
    ViewGroup contentLayout;
    Switch modeSwitch;
    View switchContainer;
    ProgressDialog faceDetectDialog;
    ProgressDialog saveDialog;
    AlertDialog alertDialog;
    View landmarkView;
    int colorIndex;
    int lipColorIndex;
    int blushColorIndex;
    int selectedFilterIndex;
    int eyeColorIndex;
    ProgressDialog skinDialog;
    AutoBeautyTask autoBeautyTask;
    Bitmap resultBitmap;
    ImageView toolIcon1;
    ImageView toolIcon2;
    ImageView toolIcon3;
    ImageView toolIcon4;
    private ImageView applyImage;
    private ImageView undoImage;
    private ImageView redoImage;
    private ImageView compareImage;
    private ImageView resetImage;
    private LinearLayout toolLayout1;
    private LinearLayout toolLayout2;
    private LinearLayout toolLayout3;
    private LinearLayout toolLayout4;
    private LinearLayout toolLayout5;
    private LinearLayout toolLayout6;
    private LinearLayout toolLayout7;
    private LinearLayout toolLayout8;
    private ImageView landmarkImage;
    private LinearLayout toolLayout9;
    private LinearLayout toolLayout10;
    private LinearLayout toolLayout11;
    private Bitmap workBitmap;
    private boolean bitmapChanged;
    private InterstitialController interstitialController;
    private RectF cropRect;
    ProgressDialog acneDialog;
    BeautyWorker beautyWorker;
    ProgressDialog autoBeautyDialog;
    View seekBarLayout;
    SeekBar levelSeekBar;
    SeekBar strengthSeekBar;
    TextView levelText;
    TextView strengthText;
    TextView amountText;
    TextView brushText;
    SeekBar amountSeekBar;
    PrepareTask prepareTask;
    View overlayView;
    ImageView originalImage;
    MergeMap canvasView;
    final String TAG = BeautyActivity.class.getSimpleName();
    int defaultIndex = 1;
    int acneMode = 3;
    int maxFaces = 4;
    int acneRadius = 3;
    Activity activity = this;
    BeautyMode currentMode = BeautyMode.NONE;
    BeautyMode editMode = BeautyMode.NONE;
    Context context = this;
    /**
     * This copies defaultIndex when the activity is constructed. Later changes to defaultIndex do
     * not move it.
     */
    int startIndex = defaultIndex;
    boolean isAcneDetecting = false;
    boolean isAutoBeautyApplied = false;
    boolean isBeautyDetecting = false;
    /**
     * faceDetected starts true and isFaceDetecting starts true, so the seek bar guard holds back
     * edits until detection sets them.
     */
    boolean faceDetected = true;
    boolean isFaceDetecting = true;
    boolean editEnabled = true;
    boolean isSmoothDetecting = false;
    int savedProgress = 0;
    int savedLandmarkProgress = 0;
    boolean acnePending = false;
    boolean autoBeautyPending = false;
    boolean skinPending = false;
    boolean isSaving = false;
    /**
     * A single listener for the seek bars. The adjustment is applied only when the drag ends;
     * while dragging, only the landmark marker follows the bar.
     */
    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // These hold the last value reported while dragging, and onStopTrackingTouch uses them.
        // Both start at 0, so lifting the finger without moving applies level 0.
        int progress;
        int landmarkProgress;

        @Override
        public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
            // Landmark progress is kept apart from the effect level, so resizing the landmark
            // marker never changes the level the next effect tool will apply.
            if (BeautyActivity.this.currentMode.equals(BeautyMode.LANDMARK)) {
                this.landmarkProgress = value;
            } else {
                progress = value;
            }
            switch (BeautyActivity.this.currentMode) {
                // Worked example: with a face bounds height of 200 and progress 25, the factor is
                // 25 / 25.0 + 1 = 2, so the radius is 400. At progress 0 the radius equals the
                // face height. The 25.0F literal keeps this in float division.
                case LANDMARK:
                    // Landmark marker grows with the face height by up to the seek bar factor.
                    BeautyActivity.this.canvasView.landmarkRadius = (int) (BeautyActivity.this.canvasView.faceBounds.height()
                            * (this.landmarkProgress / 25.0F + 1.0F));
                    BeautyActivity.this.canvasView.invalidate();
                    return;
                default:
                    return;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // While faces are still being detected, reset the bars and wait.
            if (BeautyActivity.this.isFaceDetecting && BeautyActivity.this.faceDetected) {
                // Zeroing all three bars keeps them from showing a level that was never applied
                // while detection is still running.
                BeautyActivity.this.levelSeekBar.setProgress(0);
                BeautyActivity.this.amountSeekBar.setProgress(0);
                BeautyActivity.this.strengthSeekBar.setProgress(0);
                BeautyActivity.this.faceDetectDialog.show();
                return;
            }
            // Every face-based case below needs faceDetected. When detection failed, it shows the
            // detectFailed toast and changes nothing.
            switch (BeautyActivity.this.currentMode) {
                case LANDMARK:
                    {
                        // The radius is computed again from landmarkProgress, so the final value
                        // matches the last drag position even if no redraw happened in between.
                        if (BeautyActivity.this.faceDetected) {
                            BeautyActivity.this.canvasView.landmarkRadius = (int) (BeautyActivity.this.canvasView.faceBounds.height()
                                    * (landmarkProgress / 25.0F + 1.0F));
                            // editMode is read only here. When the landmark step serves eye
                            // colour, the eye region is prepared again with the new radius and
                            // recoloured off the UI thread.
                            if (BeautyActivity.this.editMode.equals(BeautyMode.EYECOLOR)) {
                                BeautyActivity.this.canvasView.prepareEyeColor();
                                new EyeColorTask(BeautyActivity.this.canvasView)
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                                return;
                            }
                            return;
                        }
                        // Gravity 17 is Gravity.CENTER and duration 0 is Toast.LENGTH_SHORT. The
                        // default offsets are halved because the toast is centred.
                        Toast toast = Toast.makeText(BeautyActivity.this.context,
                                lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.string.detectFailed, 0);
                        toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                        return;
                    }
                case AUTO:
                    {
                        if (BeautyActivity.this.faceDetected) {
                            // effectLevel is set before the pending check so that a run deferred
                            // until detection finishes still uses this level.
                            BeautyActivity.this.canvasView.effectLevel = progress;
                            if (BeautyActivity.this.isBeautyDetecting) {
                                // While auto beauty detection is in progress, the level is only
                                // recorded with autoBeautyPending and the dialog stays up. Nothing
                                // is applied here.
                                BeautyActivity.this.autoBeautyPending = true;
                                BeautyActivity.this.autoBeautyDialog.show();
                                return;
                            }
                            // The auto beauty bitmap is loaded from the buffer on every release,
                            // before applyAutoBeauty reads it.
                            BeautyActivity.this.canvasView.getAutoBeautyBitmapFromBuffer();
                            BeautyActivity.this.autoBeautyDialog.show();
                            // Keep the dialog up briefly so the change is visible.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(250L);
                                        // Dialogs may only be touched on the UI thread, so the
                                        // dismiss is posted back to it. It runs no sooner than 250
                                        // ms, and never before the synchronous apply below
                                        // returns, because that apply holds the UI thread.
                                        BeautyActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                BeautyActivity.this.autoBeautyDialog.dismiss();
                                            }
                                        });
                                    } catch (InterruptedException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }).start();
                            if (BeautyActivity.this.isAutoBeautyApplied) {
                                BeautyActivity.this.canvasView.applyAutoBeauty();
                                // updateResult comes after the apply and before invalidate, so the
                                // redraw shows the new result.
                                BeautyActivity.this.canvasView.updateResult();
                                BeautyActivity.this.canvasView.invalidate();
                            } else {
                                BeautyActivity.this.canvasView.applyAutoBeauty();
                                BeautyActivity.this.canvasView.updateResult();
                                BeautyActivity.this.canvasView.invalidate();
                            }
                            return;
                        }
                        Toast toast = Toast.makeText(BeautyActivity.this.context,
                                lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.string.detectFailed, 0);
                        toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                        return;
                    }
                // The filter tool takes no input from these bars.
                case FILTER:
                    return;
                case SKIN:
                    {
                        if (BeautyActivity.this.faceDetected) {
                            BeautyActivity.this.canvasView.effectLevel = progress;
                            // This is the same deferral as auto beauty: skinPending records that
                            // smoothing is owed once skin detection ends.
                            if (BeautyActivity.this.isSmoothDetecting) {
                                BeautyActivity.this.skinPending = true;
                                BeautyActivity.this.skinDialog.show();
                                return;
                            }
                            // Unlike acne, the skin bitmap is read from the buffer again on every
                            // release.
                            BeautyActivity.this.canvasView.getSkinBitmapFromBuffer();
                            BeautyActivity.this.skinDialog.show();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(250L);
                                        BeautyActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                BeautyActivity.this.skinDialog.dismiss();
                                            }
                                        });
                                    } catch (InterruptedException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }).start();
                            BeautyActivity.this.canvasView.applySkinSmooth();
                            BeautyActivity.this.canvasView.updateResult();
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
                            BeautyActivity.this.canvasView.effectLevel = progress;
                            // prepareSlim runs once. slimReady keeps later releases from redoing
                            // it.
                            if (!BeautyActivity.this.canvasView.slimReady) {
                                BeautyActivity.this.canvasView.prepareSlim();
                            }
                            // applySlim needs a nonzero level and both slim points. SlimTask still
                            // runs when progress is 0, so a slim result can be brought back to the
                            // unmodified face.
                            if (progress != 0 && BeautyActivity.this.canvasView.slimPoints.getFirst() != null
                                    && BeautyActivity.this.canvasView.slimPoints.getSecond() != null) {
                                BeautyActivity.this.canvasView.applySlim(BeautyActivity.this.canvasView.slimPoints, progress);
                            }
                            // THREAD_POOL_EXECUTOR lets tasks run in parallel instead of queuing
                            // behind the default serial AsyncTask executor. Two quick releases can
                            // therefore have their tasks overlap.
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
                        if (BeautyActivity.this.canvasView.manualAcneMode) {
                            // Worked example: progress / 2 is integer division, so progress 51
                            // gives 25 + 10 = 35. With scaleFactor 2 that is 17 after the int
                            // cast. At progress 0 the size is 10 / scaleFactor.
                            BeautyActivity.this.canvasView.acneBrushSize = (int) ((progress / 2 + 10) / BeautyActivity.this.canvasView.scaleFactor);
                            return;
                        }
                        if (BeautyActivity.this.faceDetected) {
                            BeautyActivity.this.canvasView.effectLevel = progress;
                            // If acne detection is still running, the level is stored and
                            // acnePending marks it for application once detection ends.
                            if (BeautyActivity.this.isAcneDetecting) {
                                BeautyActivity.this.acnePending = true;
                                BeautyActivity.this.acneDialog.show();
                                return;
                            }
                            // The acne bitmap is reused across releases and loaded from the buffer
                            // again only when it is missing or has been recycled.
                            if (BeautyActivity.this.canvasView.acneBitmap == null || BeautyActivity.this.canvasView.acneBitmap.isRecycled()) {
                                BeautyActivity.this.canvasView.getAcneBitmapFromBuffer();
                            }
                            BeautyActivity.this.acneDialog.show();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(250L);
                                        BeautyActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                BeautyActivity.this.acneDialog.dismiss();
                                            }
                                        });
                                    } catch (InterruptedException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }).start();
                            BeautyActivity.this.canvasView.applyAcne();
                            BeautyActivity.this.canvasView.updateResult();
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
                            BeautyActivity.this.canvasView.effectLevel = progress;
                            // Eye bag, enlarge, brighten, lip, blush, base, eye colour and teeth
                            // all follow one pattern. Each prepares its region once, guarded by
                            // its ready flag, then starts its task on the shared pool with the
                            // level set above.
                            if (!BeautyActivity.this.canvasView.eyeBagReady) {
                                BeautyActivity.this.canvasView.prepareEyeBag();
                            }
                            new EyeBagTask(BeautyActivity.this.canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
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
                            BeautyActivity.this.canvasView.effectLevel = progress;
                            if (!BeautyActivity.this.canvasView.enlargeReady) {
                                BeautyActivity.this.canvasView.prepareEnlarge();
                            }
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
                            BeautyActivity.this.canvasView.effectLevel = progress;
                            if (!BeautyActivity.this.canvasView.brightenReady) {
                                BeautyActivity.this.canvasView.prepareBrighten();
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
                            BeautyActivity.this.canvasView.effectLevel = progress;
                            if (!BeautyActivity.this.canvasView.lipReady) {
                                BeautyActivity.this.canvasView.prepareLip();
                            }
                            new LipTask(BeautyActivity.this.canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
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
                            BeautyActivity.this.canvasView.effectLevel = progress;
                            if (!BeautyActivity.this.canvasView.blushReady) {
                                BeautyActivity.this.canvasView.prepareBlush(1);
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
                            BeautyActivity.this.canvasView.effectLevel = progress;
                            if (!BeautyActivity.this.canvasView.baseReady) {
                                BeautyActivity.this.canvasView.prepareBase();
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
                            BeautyActivity.this.canvasView.effectLevel = progress;
                            if (!BeautyActivity.this.canvasView.eyeColorReady) {
                                BeautyActivity.this.canvasView.prepareEyeColor();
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
                            BeautyActivity.this.canvasView.effectLevel = progress;
                            if (!BeautyActivity.this.canvasView.teethReady) {
                                BeautyActivity.this.canvasView.prepareTeeth();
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

        @Override
        public void onStartTrackingTouch(SeekBar bar) {}
    };

    /**************************************************************************************************/
    /**
     * Saves face detection data and editing state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // super runs first so the framework's view state is written before this activity's own
        // keys.
        super.onSaveInstanceState(savedInstanceState);
        // Either array may still be null if detection has not finished. Bundle stores null, and
        // the restore side reads it back as null.
        savedInstanceState.putIntArray(FACE_KEY, faceLandmarks);
        savedInstanceState.putIntArray(FACE_RECT_KEY, faceRect);
        savedInstanceState.putBoolean(IS_FACE_Detecting, isFaceDetecting);
        savedInstanceState.putBoolean(IS_ACNE_Detecting, isAcneDetecting);
        savedInstanceState.putBoolean(IS_SMOOTH_Detecting, isSmoothDetecting);
        savedInstanceState.putBoolean(IS_BEAUTY_Detecting, isBeautyDetecting);
        savedInstanceState.putInt(FILTER_KEY, selectedFilterIndex);

        // canvasView and its drawState must exist by the time state is saved, because they are
        // dereferenced here without a check.
        savedInstanceState.putBoolean(IS_DRAWED_LEFT, canvasView.drawState.isDrawedLeft);
        savedInstanceState.putBoolean(IS_DRAWED_RIGHT, canvasView.drawState.isDrawedRight);
        savedInstanceState.putInt(SAVED_FILTER_INDEX, canvasView.drawState.savedFilterIndex);
        savedInstanceState.putBoolean(ISV_FIRST_TIME, canvasView.isFirstTime);
    }

    /**
     * Returns every tool icon and label to white. All eleven icon and label views must already be
     * bound, or this throws.
     */
    public void resetToolColors() {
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
}
