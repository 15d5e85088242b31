package com.elvalia.beautylib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elvalia.lyrebirdlibrary.EffectFragment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import unnamed.BeautyFilters;
import unnamed.ColorSwatchPicker;
import unnamed.FaceData;
import unnamed.Stroke;
import com.elvalia.beautylib.WarpMesh;

public class BeautyActivity extends AppCompatActivity {
    public static String savedImagePath;
    public static Bitmap sourceBitmap;
    public static String label;
    ImageView acneBitmapView;
    ImageView blushStyleImage;
    LinearLayout blushStyleContainer;
    Animation bottomUpAnim;
    Animation bottomDownAnim;
    View acneHelpView;
    EffectFragment effectFragment;
    int[] faceLandmarks;
    ColorSwatchPicker colorSwatchPicker;
    ImageView headerIcon;
    ImageView footerIcon;
    TextView autoLabel;
    TextView skinLabel;
    TextView acneLabel;
    TextView slimLabel;
    TextView eyeBagLabel;
    TextView enlargeLabel;
    TextView brightenLabel;
    ViewFlipper viewFlipper;
    int viewHeight;
    int viewWidth;
    ViewGroup mainLayout;
    Switch compareSwitch;
    View headerView;
    ProgressDialog detectFaceDialog;
    ProgressDialog loadingDialog;
    AlertDialog alertDialog;
    View bottomBar;
    int blushIndex;
    int colorIndex;
    int selectedFilterIndex;
    int enlargeLevel;
    ProgressDialog busyDialog;
    Bitmap originalBitmap;
    ImageView closeButton;
    ImageView doneButton;
    private ImageView brightenIcon;
    private ImageView applyAutoButton;
    private LinearLayout autoPanel;
    private LinearLayout secondaryPanel;
    private LinearLayout enlargePanel;
    private LinearLayout brightenPanel;
    private LinearLayout brightenLayout;
    private ImageView applyImage;
    private LinearLayout acnePanel;
    private LinearLayout eyeBagLayout;
    private LinearLayout blushLayout;
    private RectF cropRect;
    ProgressDialog progressDialog;
    AcneInitTask acneTask;
    ProgressDialog autoProgressDialog;
    View autoManualContainer;
    SeekBar slimSeekBar;
    SeekBar smoothSeekBar;
    TextView intensityLabel;
    TextView titleLabel;
    TextView valueLabel;
    SeekBar strengthSeekBar;
    BeautyCanvasView canvasView;
    final String TAG = BeautyActivity.class.getSimpleName();
    int acneRadius = 3;
    int maxFaces = 4;
    int acneMode = 3;
    Activity activity = this;
    BeautyMode currentMode = BeautyMode.NONE;
    int currentIndex = defaultIndex;
    boolean acneEnabled = false;
    int offsetX = 0;
    int offsetY = 0;
    boolean autoRefreshPending = false;
    boolean applied = false;

    /**
     * x, y and radius are in bitmap pixels. pathStart and pathEnd are passed to drawBrushStroke
     * when the mark is drawn.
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

    public enum BeautyMode {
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

    public class RenderTask extends AsyncTask<Void, Void, Void> {
        BeautyCanvasView view;

        @Override
        protected Void doInBackground(Void... voids) {
            return renderOverlay(voids);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishRender(result);
        }

        public RenderTask(BeautyCanvasView canvasView) {
            view = canvasView;
        }

        protected Void renderOverlay(Void... voids) {
            // Each pass first copies backupBitmap over baseBitmap, so repeated renders start from
            // the same pixels instead of stacking. The effect strength passed on is twice
            // intensity.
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
            // The dialog is shown on the UI thread before the background drawing starts, and
            // finishRender hides it again.
            loadingDialog.show();
        }

        protected void finishRender(Void result) {
            view.refreshPreview();
            view.invalidate();
            // Dismissal errors are only logged, so the finished render stays on screen whatever
            // the dialog's state.
            if (loadingDialog.isShowing()) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class BrushTask extends AsyncTask<Void, Void, Void> {
        BeautyCanvasView view;

        @Override
        protected Void doInBackground(Void... voids) {
            return applyBrushMask(voids);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishBrush(result);
        }

        public BrushTask(BeautyCanvasView canvasView) {
            view = canvasView;
        }

        protected Void applyBrushMask(Void... voids) {
            if (view.fillPaint != null) {
                view.baseCanvas.drawBitmap(view.backupBitmap, 0.0F, 0.0F, null);
                // The overlay alpha is intensity times 6; intensity 10 gives 60. It stays within
                // 0–255 only while intensity is 42 or less.
                view.fillPaint.setAlpha(view.intensity * 6);
                // This buffer holds regionRect's width times height pixels. Every getPixels and
                // setPixels call below uses regionRect's width as the row stride.
                int[] pixels = new int[view.regionRect.width() * view.regionRect.height()];
                view.colorPaint.setColor(BeautyFilters.colors[blushIndex]);
                // The region path is painted in the selected blush color onto regionBitmap, and
                // the pixels are then blended with the source pixels under the same rectangle.
                view.regionCanvas.drawPath(view.regionPath, view.colorPaint);
                view.backupBitmap.getPixels(pixels, 0, view.regionRect.width(), view.regionRect.left, view.regionRect.top,
                        view.regionRect.width(), view.regionRect.height());
                view.regionBitmap.getPixels(view.pixelBuffer, 0, view.regionRect.width(), 0, 0, view.regionRect.width(),
                        view.regionRect.height());
                // The blended result is taken from pixelBuffer, which is written back into
                // regionBitmap on the next line.
                BeautyFilters.blendPixels(pixels, view.pixelBuffer);
                view.regionBitmap.setPixels(view.pixelBuffer, 0, view.regionRect.width(), 0, 0, view.regionRect.width(),
                        view.regionRect.height());
                if (view.regionBitmap != null && !view.regionBitmap.isRecycled()) {
                    canvasView.baseCanvas.drawBitmap(canvasView.regionBitmap, canvasView.regionRect.left,
                            canvasView.regionRect.top, view.fillPaint);
                    // The region bitmap is zeroed after it is drawn, so the next pass paints its
                    // path onto an empty layer.
                    for (int i = 0; i < pixels.length; i++) {
                        pixels[i] = 0;
                    }
                    view.regionBitmap.setPixels(pixels, 0, view.regionRect.width(), 0, 0, view.regionRect.width(),
                            view.regionRect.height());
                    // The brush mask goes through the same steps as the region: paint, read,
                    // blend, draw with fillPaint, then zero.
                    int[] brushPixels = new int[view.brushBounds.width() * view.brushBounds.height()];
                    view.brushCanvas.drawPath(view.brushMaskPath, view.colorPaint);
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
            // The dialog is shown before the background pass starts, and finishBrush hides it
            // again.
            loadingDialog.show();
        }

        protected void finishBrush(Void result) {
            view.refreshPreview();
            view.invalidate();
            // Dismissal errors are only logged, so the brush result stays on screen whatever the
            // dialog's state.
            if (loadingDialog.isShowing()) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class BeautyCanvasView extends View {

        class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            private ScaleListener() {}

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float[] center = {detector.getFocusX(), detector.getFocusY()};
                // Each gesture event's factor is clamped to 0.1–5 before it is applied, so one
                // jumpy event cannot zoom by more than five times in either direction.
                float scale = Math.max(0.1F, Math.min(detector.getScaleFactor(), 5.0F));
                viewMatrix.postScale(scale, scale, center[0], center[1]);
                viewMatrix.getValues(matrixValues);
                // matrixValues[0] is the matrix's x scale. It equals the total zoom only while the
                // matrix holds no rotation or skew.
                float s = matrixValues[0];
                // Keep the zoom from going below the minimum scale
                if (s < minScale) {
                    // This pulls the zoom back to exactly minScale around the same focus point.
                    // For example, s = 0.05 with minScale 0.1 posts a further 2x scale.
                    viewMatrix.postScale(minScale / s, minScale / s, center[0], center[1]);
                }
                invalidate();
                // Returning true marks the event as handled, so the detector measures the next
                // factor from this point rather than adding it to earlier ones.
                return true;
            }
        }

        class LinePoints {
            float startX;
            float startY;
            float endX;
            float endY;

            @Override
            public String toString() {
                // Only the end point is printed; the start point is left out.
                return endX + ", " + endY;
            }
        }

        public class FloatPoint {
            float x;
            float y;

            FloatPoint(float x, float y) {
                this.x = x;
                this.y = y;
            }
        }

        class BrushState {
            Bitmap bitmap;
            int width;
            int height;
        }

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

            /**
             * Counters, flags and stroke lists are cleared, but lastPoint and eyePoint keep their
             * values.
             */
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
        int brushRadius;
        Bitmap acneBitmap;
        Bitmap smoothDtlBitmap;
        Bitmap skinDtlBitmap;
        Bitmap smoothDstBitmap;
        Bitmap skinDstBitmap;
        Bitmap lensBitmap;
        Bitmap lensMaskBitmap;
        Bitmap maskBitmap;
        Canvas maskCanvas;
        Bitmap blendBitmap;
        int[] maskPixels;
        int handleSize;
        FaceData faceData;
        Rect detailBounds;
        WarpMesh warpMesh;
        Path contourPath;
        Paint edgePaint;
        Rect blushRect;
        Rect eyeRect;
        Rect leftEyeBounds;
        Rect clipRect;
        Canvas lensCanvas;
        Paint lensPaint;
        Bitmap lensEyeBitmap;
        int[] lensPixels;
        Rect lensRect;
        SparseArray<MarkPoint> markCache;
        HashSet<MarkPoint> appliedMarks;
        LinkedHashSet<BrushState> brushStates;
        HashSet<MarkPoint> visibleMarks;
        float lastX;
        float lastY;
        int touchCount;
        RectF contentBounds;
        RectF viewBounds;
        Matrix viewMatrix;
        FloatPoint startPoint;
        FloatPoint endPoint;
        Matrix inverseMatrix;
        Bitmap regionBitmap;
        Canvas regionCanvas;
        Path regionPath;
        int[] pixelBuffer;
        Rect regionRect;
        Rect regionClipRect;
        Bitmap regionBackup;
        Path regionOutline;
        Path brushPath;
        Rect brushRect;
        Paint filterPaint;
        Rect blushBounds;
        Paint blendPaint;
        Bitmap blushBitmap;
        Paint blushPaint;
        Rect handleRect;
        Rect patchRect;
        Path browPath;
        Paint outlinePaint;
        int intensity;
        Point lastTouch;
        Point firstTouch;
        Bitmap brushBitmap;
        Canvas brushCanvas;
        Path brushMaskPath;
        int[] brushPixels;
        Rect brushBounds;
        Rect patchBounds;
        Bitmap previewBitmap;
        Path strokePath;
        Path eyePath;
        Rect leftMaskRect;
        Rect cropRect;
        Rect rightOffsetBounds;
        Rect patchRegion;
        Bitmap cacheBitmap;
        Bitmap cacheBackup;
        Runnable invalidateRunnable;
        Bitmap faceBitmap;
        Canvas faceCanvas;
        Paint rectPaint;
        Path leftEyePath;
        Path lipPath;
        Path shapePath;
        Paint brushPaint;
        Path innerPath;
        int[] framePixels;
        Paint fillPaint;
        Paint colorPaint;
        Path lensPath;
        Path lensOutline;
        Path bottomLeftPath;
        Path bottomRightPath;
        boolean dirty = false;
        int mode = 0;
        int patchSize = 20;
        RectF tempRect = new RectF();
        PointF touchPoint = new PointF();
        float[] coords = new float[2];
        int scrollDelay = 15;
        boolean showOriginal = false;
        boolean enabled = true;
        boolean autoApply = true;
        boolean inProgress = false;
        float minScale = 0.1F;
        int offsetX = 0;
        int offsetY = 0;
        float[] matrixValues = new float[9];
        RectF handleRectF = new RectF();
        private int activePointerId = 1;
        /**
         * The three bitmaps are separate mutable ARGB_8888 copies of originalBitmap. baseBitmap
         * takes the edits, backupBitmap is the reference that passes redraw from, and
         * displayBitmap is what onDraw shows. originalBitmap must be set before this view is
         * built.
         */
        Bitmap baseBitmap = BeautyActivity.this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        public Bitmap displayBitmap = BeautyActivity.this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap backupBitmap = BeautyActivity.this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas baseCanvas = new Canvas(baseBitmap);
        Canvas backupCanvas = new Canvas(backupBitmap);
        Canvas displayCanvas = new Canvas(displayBitmap);
        Canvas scratchCanvas = new Canvas();
        DrawState drawState = new DrawState();
        Paint defaultPaint = new Paint();
        int bitmapWidth;
        int bitmapHeight;
        private ScaleGestureDetector gestureDetector;
        Paint landmarkPaint;
        Paint borderPaint;
        List<Stroke> eyeLandmarks;
        List<Stroke> skinLandmarks;
        List<Stroke> blushLandmarks;
        List<Stroke> browLandmarks;
        List<Stroke> chinLandmarks;
        List<Stroke> noseLandmarks;
        List<Stroke> lipLandmarks;
        boolean hasLips;
        boolean hasEyes;
        boolean hasBlush;
        boolean hasBase;
        boolean hasBrush;
        boolean hasEnlarge;
        boolean hasLeftEye;
        boolean blendReady;
        boolean eyeBagReady;
        boolean fillReady;
        Paint markerPaint;
        Paint markerFillPaint;
        Paint markerOutlinePaint;

        public BeautyCanvasView(Context context) {
            super(context);
            // Bitmap filtering smooths the image when viewMatrix scales it.
            defaultPaint.setFilterBitmap(true);
            bitmapWidth = BeautyActivity.this.originalBitmap.getWidth();
            bitmapHeight = BeautyActivity.this.originalBitmap.getHeight();
            gestureDetector = new ScaleGestureDetector(context, new ScaleListener());
            landmarkPaint = new Paint();
            borderPaint = new Paint();
            eyeLandmarks = new ArrayList<>();
            skinLandmarks = new ArrayList<>();
            blushLandmarks = new ArrayList<>();
            browLandmarks = new ArrayList<>();
            chinLandmarks = new ArrayList<>();
            noseLandmarks = new ArrayList<>();
            lipLandmarks = new ArrayList<>();
            hasLips = false;
            hasEyes = false;
            hasBlush = false;
            hasBase = false;
            hasBrush = false;
            hasEnlarge = false;
            hasLeftEye = false;
            blendReady = false;
            eyeBagReady = false;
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

        @Override
        protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            super.onSizeChanged(width, height, oldWidth, oldHeight);
            // The activity's copy of the view size is updated before the content is fitted to the
            // new size.
            BeautyActivity.this.viewWidth = width;
            BeautyActivity.this.viewHeight = height;
            fitToView(width, height);
        }

        @Override
        public void onDraw(Canvas canvas) {
            if (showOriginal) {
                // With no active tool (APPLY, CANCEL or NONE), comparing shows the untouched
                // originalBitmap.
                if (BeautyActivity.this.currentMode.equals(BeautyMode.APPLY)
                        || BeautyActivity.this.currentMode.equals(BeautyMode.CANCEL)
                        || BeautyActivity.this.currentMode.equals(BeautyMode.NONE)) {
                    canvas.drawBitmap(BeautyActivity.this.originalBitmap, viewMatrix, defaultPaint);
                    return;
                }
                if (BeautyActivity.this.effectFragment.getSelectedEffect().isOriginal()) {
                    canvas.drawBitmap(BeautyActivity.this.originalBitmap, viewMatrix, defaultPaint);
                    return;
                }
                // Otherwise the compare view rebuilds displayBitmap from backupBitmap with only
                // the filter applied, leaving out the edits held in baseBitmap.
                displayCanvas.drawBitmap(backupBitmap, 0.0F, 0.0F, null);
                EffectFragment.applyFilter(drawState.count, displayBitmap);
            }
            canvas.drawBitmap(displayBitmap, viewMatrix, defaultPaint);
            if (visibleMarks != null) {
                for (MarkPoint mark : visibleMarks) {
                    // Marks are stored in bitmap coordinates and mapped through viewMatrix again
                    // on every draw, so they follow zoom and pan.
                    float[] pos = {mark.x, mark.y};
                    BeautyActivity.this.canvasView.viewMatrix.mapPoints(pos);
                    markerPaint.setColor(mark.color);
                    // A type of -1 marks a handle. It is drawn as a filled disc of half handleSize
                    // with a dot of a tenth. For example, handleSize 40 gives radii of 20 and 4
                    // bitmap pixels, and mapRadius turns these into screen pixels.
                    if (mark.type == -1) {
                        canvas.drawCircle(pos[0], pos[1], viewMatrix.mapRadius(handleSize / 2), markerFillPaint);
                        canvas.drawCircle(pos[0], pos[1], viewMatrix.mapRadius(handleSize / 10), markerPaint);
                        continue;
                    }
                    canvas.drawCircle(pos[0], pos[1], viewMatrix.mapRadius(mark.radius), markerPaint);
                    canvas.drawCircle(pos[0], pos[1], viewMatrix.mapRadius(mark.radius), markerOutlinePaint);
                }
            }
            if (appliedMarks != null) {
                for (MarkPoint mark : appliedMarks) {
                    drawBrushStroke(canvas, mark.pathStart, mark.pathEnd);
                }
            }
        }

        /**
         * This blends the smoothing detail into baseCanvas at the current intensity, inside
         * detailBounds.
         */
        private void blendLayers() {
            BeautyFilters.blendDetail(baseCanvas, smoothDstBitmap, smoothDtlBitmap, detailBounds, intensity, blendPaint);
        }

        private void commitLayers() {
            // The caches are created lazily from backupBitmap and created again if they have been
            // recycled.
            if (cacheBitmap == null || cacheBitmap.isRecycled()) {
                cacheBitmap = BeautyActivity.this.canvasView.backupBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            if (cacheBackup == null || cacheBackup.isRecycled()) {
                cacheBackup = backupBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
                baseCanvas.drawBitmap(cacheBitmap, 0.0F, 0.0F, defaultPaint);
                EffectFragment.applyFilter(drawState.count, baseBitmap);
                if (cacheBackup != null && !cacheBackup.isRecycled()) {
                    Canvas cacheCanvas = new Canvas(cacheBackup);
                    for (BrushState state : brushStates) {
                        // A BrushState's width and height fields are used as the left and top
                        // offsets where its bitmap is drawn.
                        cacheCanvas.drawBitmap(state.bitmap, state.width, state.height, null);
                        // The filter runs on a copy so state.bitmap stays unfiltered for later
                        // rebuilds. The copy is recycled right after it is drawn.
                        Bitmap filtered = state.bitmap.copy(Bitmap.Config.ARGB_8888, true);
                        EffectFragment.applyFilter(drawState.count, filtered);
                        baseCanvas.drawBitmap(filtered, state.width, state.height, null);
                        filtered.recycle();
                    }
                    // With no brush states recorded, cacheBackup is reset to cacheBitmap.
                    if (brushStates.size() == 0) {
                        cacheCanvas.drawBitmap(cacheBitmap, 0.0F, 0.0F, null);
                    }
                    for (MarkPoint mark : appliedMarks) {
                        baseCanvas.drawCircle(mark.x, mark.y, mark.radius, borderPaint);
                    }
                }
            }
        }

        private void applyFilterLayers() {
            if (cacheBitmap == null || cacheBitmap.isRecycled()) {
                cacheBitmap = BeautyActivity.this.canvasView.backupBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            if (cacheBackup == null || cacheBackup.isRecycled()) {
                cacheBackup = backupBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
                baseCanvas.drawBitmap(cacheBitmap, 0.0F, 0.0F, defaultPaint);
                BeautyFilters.applyPatch(baseCanvas, backupBitmap, acneBitmap, detailBounds, intensity, filterPaint);
                for (BrushState state : brushStates) {
                    baseCanvas.drawBitmap(state.bitmap, state.width, state.height, null);
                }
                if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
                    // The composited result is copied back into both caches, so the next call
                    // builds on it.
                    new Canvas(cacheBitmap).drawBitmap(baseBitmap, 0.0F, 0.0F, null);
                    if (cacheBackup != null && !cacheBackup.isRecycled()) {
                        new Canvas(cacheBackup).drawBitmap(baseBitmap, 0.0F, 0.0F, null);
                    }
                }
            }
        }

        private void applyBeautyLayer() {
            baseCanvas.drawBitmap(backupBitmap, 0.0F, 0.0F, defaultPaint);
            // An intensity of 0 skips the blend and leaves baseBitmap equal to backupBitmap.
            if (intensity != 0) {
                BeautyFilters.blendDetail(baseCanvas, skinDstBitmap, skinDtlBitmap, detailBounds, intensity, blendPaint);
            }
        }

        private void refreshPreview() {
            // When the original effect is selected, the fragment restores the preview itself and
            // displayBitmap is left as it is.
            if (BeautyActivity.this.effectFragment.getSelectedEffect().isOriginal()) {
                BeautyActivity.this.effectFragment.restorePreview();
                return;
            }
            // The preview is always rebuilt from baseBitmap, with the filter at
            // selectedFilterIndex applied on top.
            displayCanvas.drawBitmap(baseBitmap, 0.0F, 0.0F, null);
            EffectFragment.applyFilter(BeautyActivity.this.selectedFilterIndex, displayBitmap);
        }

        // Loads the acne detail pixels from their memory-mapped temp file
        private void getAcneBitmapFromBuffer() {
            // The bitmap is RGB_565 at 2 bytes per pixel. The mapped length is rowBytes times
            // height; for example, 300x400 maps 600 x 400 = 240000 bytes.
            acneBitmap = Bitmap.createBitmap(detailBounds.width(), detailBounds.height(), Bitmap.Config.RGB_565);
            try {
                // The directory string resource is joined to the storage path and file name with
                // no separator, so the resource has to supply the slashes.
                RandomAccessFile raf = new RandomAccessFile(new File(Environment.getExternalStorageDirectory()
                        + BeautyActivity.this.getString(lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.string.directory)
                        + "detail.tmp"), "rw");
                FileChannel channel = raf.getChannel();
                // A READ_WRITE mapping longer than the file extends the file, so a short file does
                // not make this call fail.
                acneBitmap.copyPixelsFromBuffer(channel.map(FileChannel.MapMode.READ_WRITE, 0L,
                        acneBitmap.getRowBytes() * detailBounds.height()));
                channel.close();
                raf.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Loads the smoothing detail and destination pixels from their memory-mapped temp files
        private void getAutoBeautyBitmapFromBuffer() {
            // Both smoothing bitmaps are always created fresh at the size of detailBounds before
            // loading.
            smoothDtlBitmap = Bitmap.createBitmap(detailBounds.width(), detailBounds.height(), Bitmap.Config.RGB_565);
            smoothDstBitmap = Bitmap.createBitmap(detailBounds.width(), detailBounds.height(), Bitmap.Config.RGB_565);
            try {
                smoothDtlBitmap.copyPixelsFromBuffer(new RandomAccessFile(new File(Environment.getExternalStorageDirectory()
                        + BeautyActivity.this.getString(lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.string.directory)
                        + "dtlSmth.tmp"), "rw").getChannel()
                        .map(FileChannel.MapMode.READ_WRITE, 0L, smoothDtlBitmap.getRowBytes() * detailBounds.height()));
                RandomAccessFile raf2 = new RandomAccessFile(new File(Environment.getExternalStorageDirectory()
                        + BeautyActivity.this.getString(lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.string.directory)
                        + "dstSmth.tmp"), "rw");
                FileChannel channel = raf2.getChannel();
                smoothDstBitmap.copyPixelsFromBuffer(channel.map(FileChannel.MapMode.READ_WRITE, 0L,
                        smoothDstBitmap.getRowBytes() * detailBounds.height()));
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
                // of detailBounds.
                if (file.length() != 0L && (skinDtlBitmap == null || skinDtlBitmap.isRecycled())) {
                    skinDtlBitmap = Bitmap.createBitmap(detailBounds.width(), detailBounds.height(), Bitmap.Config.RGB_565);
                }
                skinDtlBitmap.copyPixelsFromBuffer(new RandomAccessFile(file, "rw").getChannel()
                        .map(FileChannel.MapMode.READ_WRITE, 0L, skinDtlBitmap.getRowBytes() * detailBounds.height()));
                File file2 = new File(Environment.getExternalStorageDirectory()
                        + BeautyActivity.this.getString(lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.string.directory)
                        + "dstSkin.tmp");
                // The destination bitmap follows the same reuse rule as the detail bitmap.
                if (file2.length() != 0L && (skinDstBitmap == null || skinDstBitmap.isRecycled())) {
                    skinDstBitmap = Bitmap.createBitmap(detailBounds.width(), detailBounds.height(), Bitmap.Config.RGB_565);
                }
                RandomAccessFile raf2 = new RandomAccessFile(file2, "rw");
                FileChannel channel = raf2.getChannel();
                skinDstBitmap.copyPixelsFromBuffer(channel.map(FileChannel.MapMode.READ_WRITE, 0L,
                        skinDstBitmap.getRowBytes() * detailBounds.height()));
                channel.close();
                raf2.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
