package com.elvalia.beautylib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elvalia.lyrebirdlibrary.EffectFragment;
import java.util.ArrayList;
import java.util.List;
import unnamed.BeautyFilters;
import unnamed.ColorAdapter;
import unnamed.ColorSwatchPicker;
import unnamed.FaceData;
import unnamed.Stroke;

public class BeautyActivity extends AppCompatActivity {
    public static String savedImagePath;
    ImageView previewImage;
    ColorAdapter colorAdapter;
    RecyclerView colorRecycler;
    SeekBar intensitySeekBar;
    View bottomBar;
    View bottomView;
    EffectFragment effectFragment;
    int[] faceRect;
    int[] faceLandmarks;
    ColorSwatchPicker colorPicker;
    TextView titleText;
    ImageView brightenIcon;
    ImageView baseIcon;
    TextView smoothLabel;
    TextView intensityLabel;
    ViewFlipper viewFlipper;
    int viewHeight;
    int viewWidth;
    ViewGroup mainLayout;
    ProgressDialog loadingDialog;
    int lipColor;
    int blushColor;
    int baseColor;
    int eyeColor;
    int teethLevel;
    ProgressDialog autoProgressDialog;
    Bitmap originalBitmap;
    ImageView applyColorButton;
    ImageView blushStyleIcon;
    ImageView applyImage;
    private ImageView slimIcon;
    private ImageView eyeBagIcon;
    private ImageView enlargeIcon;
    private LinearLayout autoLayout;
    private LinearLayout skinLayout;
    private LinearLayout acneLayout;
    private ImageView acneIcon;
    private LinearLayout slimLayout;
    private LinearLayout eyeBagLayout;
    private LinearLayout enlargeLayout;
    private RectF imageRect;
    ProgressDialog busyDialog;
    AutoBeautyTask autoBeautyTask;
    ProgressDialog savingDialog;
    View customContainer;
    SeekBar smoothSeekBar;
    SeekBar strengthSeekBar;
    TextView enlargeLabel;
    TextView slimLabel;
    TextView eyeBagLabel;
    TextView brightenLabel;
    SeekBar slimSeekBar;
    AcneTask acneTask;
    View autoManualContainer;
    ImageView teethIcon;
    BeautyCanvasView canvasView;
    int acneMode = 3;
    int maxFaces = 4;
    int acneRadius = 3;
    Activity activity = this;
    BeautyMode currentMode = BeautyMode.NONE;
    BeautyMode pendingMode = BeautyMode.NONE;
    Context context = this;
    int selectedIndex = defaultIndex;
    boolean smoothDetecting = false;
    int screenHeight = 0;
    boolean acneRefreshPending = false;

    class TouchParams {
        int left;
        int top;
        int right;
        int bottom;
        int eyeBagLevel;
        int bottomY;
        int mode;
    }

    public enum BeautyMode {
        NONE, AUTO, FILTER, SKIN, ACNE, SLIM, EYEBAG, ENLARGE, BRIGHTEN, APPLY,
        CANCEL, LIP, BLUSH, BASE, EYECOLOR, LANDMARK, TEETH
    }

    /** Canvas for the interactive beauty tools (pan/zoom, eye lens, face and cheek masks). */
    public class BeautyCanvasView extends View {
        Bitmap leftLensBitmap;
        Bitmap rightLensBitmap;
        Bitmap lensBitmap;
        Canvas lensCanvas;
        Bitmap lensMaskBitmap;
        int[] lensMaskPixels;
        int lensSize;
        FaceData faceData;
        Rect faceBounds;
        Rect leftEyeBounds;
        float lastX;
        float lastY;
        Matrix viewMatrix;
        FaceInfo faceInfo;
        Matrix inverseMatrix;
        Bitmap leftRegionBitmap;
        Canvas leftRegionCanvas;
        Path leftRegionPath;
        int[] leftRegionPixels;
        Rect leftRegionBounds;
        Bitmap resultBitmap;
        Path leftEyePath;
        Rect leftLensBounds;
        Point leftEyeCenter;
        Point rightEyeCenter;
        Bitmap rightRegionBitmap;
        Canvas rightRegionCanvas;
        Path rightRegionPath;
        int[] rightRegionPixels;
        Rect rightRegionBounds;
        Path rightEyePath;
        Rect rightLensBounds;
        Rect rightEyeBounds;
        Runnable invalidateRunnable;
        Bitmap faceMaskBitmap;
        Canvas faceMaskCanvas;
        Paint faceMaskPaint;
        Path maskLeftEyePath;
        Path maskRightEyePath;
        Path maskMouthPath;
        Paint blurPaint;
        Path faceMaskPath;
        int[] faceMaskPixels;
        Paint regionPaint;
        Paint blurRegionPaint;
        Path topLeftPath;
        Path topRightPath;
        Path bottomRightPath;
        Path bottomLeftPath;
        boolean dirty = false;
        int scrollStep = 0;
        int scrollSteps = 20;
        RectF tempRect = new RectF();
        PointF centerPoint = new PointF();
        float[] coords = new float[2];
        int scrollDelay = 15;
        boolean eyeDetectionPending = true;
        boolean inProgress = false;
        float minScale = 0.1f;
        int offsetX = 0;
        int offsetY = 0;
        float[] matrixValues = new float[9];
        RectF contentBounds = new RectF();
        private int activePointerId = 1;
        /**
         * Mutable ARGB_8888 copies are made when the view is built, so originalBitmap must already
         * be set before the view is constructed. displayBitmap is drawn into through
         * displayCanvas, while untouchedBitmap stays as the source for mask bounds and eye
         * detection.
         */
        public Bitmap displayBitmap = BeautyActivity.this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap untouchedBitmap = BeautyActivity.this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas displayCanvas = new Canvas(displayBitmap);
        int imageWidth;
        int imageHeight;
        private ScaleGestureDetector scaleDetector;
        List<Stroke> leftEyePoints;
        List<Stroke> rightEyePoints;
        List<Stroke> leftCheekPoints;
        List<Stroke> rightCheekPoints;
        List<Stroke> mouthPoints;
        boolean lensReady;
        boolean faceMaskReady;
        boolean regionsReady;

        public BeautyCanvasView(Context context) {
            super(context);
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
            public List<Stroke> eyeStrokeList = new ArrayList<>();
            public Point eyePoint = new Point();
            public List<Stroke> chinPoints = new ArrayList<>();
            public int count = 0;
            public int alpha = 0;
            public int brushWidth = 0;
            public int leftCount = 0;
            public int chinCount = 0;
            public int browCount = 0;
            public List<Stroke> browPoints = new ArrayList<>();
            public Point lastPoint = new Point();
            public int offsetY2 = 0;

            private DrawState() {}

            /**
             * eyePoint and lastPoint are not reset. Only the counters, flags and the four stroke
             * lists are cleared.
             */
            public void reset() {
                count = 0;
                chinCount = 0;
                browCount = 0;
                leftCount = 0;
                brushWidth = 0;
                alpha = 0;
                offsetY2 = 0;
                hasChanges = false;
                isRight = false;
                eyeStrokeList.clear();
                browPoints.clear();
                chinPoints.clear();
                leftStrokeList.clear();
            }
        }

        /**
         * Action codes: 0 fits the image with the offsetX/offsetY shift, 1 refits through
         * fitToView, 2 rotates 90°, 3 rotates -90°, 4 mirrors horizontally and 5 flips vertically.
         * Any other value only triggers a redraw.
         */
        public void setScaleMatrix(int action) {
            // The rotations and flips pivot on the image centre as currently mapped, so they build
            // on the existing pan and zoom instead of replacing it.
            PointF center = getCenterOfImage();
            if (action == 0) {
                viewMatrix.reset();
                // Uniform fit scale. For a 1080x1920 view and a 2000x1000 image this gives
                // min(0.54, 1.92) = 0.54.
                float scale = Math.min(BeautyActivity.this.viewWidth / (float) imageWidth,
                        BeautyActivity.this.viewHeight / (float) imageHeight);
                float tranX = offsetX + (BeautyActivity.this.viewWidth - imageWidth * scale) / 2F;
                // This centres the leftover space. In the example above, tranX = (1080 - 1080) / 2
                // = 0 and tranY = (1920 - 540) / 2 = 690, each plus its offset.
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
         * This does nothing until the view has a positive size. Otherwise it replaces viewMatrix
         * and records the fit scale as minScale. It measures originalBitmap, not
         * imageWidth/imageHeight.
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
         * The returned PointF is shared, so the next call overwrites it. Callers must read it
         * before calling again.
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

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Touches are consumed but ignored until inverseMatrix exists. The method always
            // returns true so the view keeps receiving the rest of the gesture.
            if (inverseMatrix != null) {
                // The scale detector sees every event before the action switch, so pinch handling
                // runs even for events the switch returns early on.
                scaleDetector.onTouchEvent(event);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        inProgress = false;
                        lastX = event.getX();
                        lastY = event.getY();
                        activePointerId = event.getPointerId(0);
                        // Only the acne and landmark tools let ACTION_DOWN continue into the
                        // ACTION_UP handling below. Every other mode ends the event here.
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
                        // getPointerId(1) is valid here because during ACTION_POINTER_UP the
                        // lifting pointer is still counted, so at least two pointers exist.
                        if (event.getPointerId(1) != activePointerId) {
                            currentMode.equals(BeautyMode.ACNE);
                        }
                        return true;

                    default:
                        return true;
                }
                event.getPointerCount();
            }
            return true;
        }

        /** Animates the image back so that it covers or is centred in the view. */
        private void clampToBounds() {
            // Reuses tempRect, which holds the image rectangle mapped to view coordinates after
            // the next lines.
            RectF rect = tempRect;
            rect.set(0f, 0f, BeautyActivity.this.originalBitmap.getWidth(), BeautyActivity.this.originalBitmap.getHeight());
            contentBounds.set(0f, 0f, BeautyActivity.this.viewWidth, BeautyActivity.this.viewHeight);
            viewMatrix.mapRect(rect);
            float translateX;
            float translateY = 0.0f;

            // When the mapped image is wider than the view, it is shifted so no gap shows at the
            // left or right edge. If both edges show a gap, the right-edge correction wins because
            // it is assigned last.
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
                // When the image is narrower than the view, it is centred. For a 1000 px view, an
                // 800 px wide image whose left edge is at 50 gets translateX = (1000 - 800) / 2 -
                // 50 = 50.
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
            // The correction is animated, not applied at once.
            scrollBy(translateX, translateY);
        }

        /**
         * The length of the (MSCALE_X, MSKEW_Y) column stays equal to the zoom under rotation. A
         * 90° rotation at scale 2 gives MSCALE_X = 0 and MSKEW_Y = 2, so the result is 2.
         */
        float getScale() {
            viewMatrix.getValues(matrixValues);
            float scaleX = matrixValues[0];
            float skewY = matrixValues[3];
            float scale = (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
            // The square root is never negative, so this only catches a degenerate zero scale.
            if (scale <= 0) {
                return 1.0f;
            }
            return scale;
        }

        /** Translates the view matrix by (x, y), spread over scrollSteps frames. */
        public void scrollBy(float x, float y) {
            // Any pending animation is cancelled first, so only one scroll runs at a time. A
            // cancelled scroll keeps the steps it already applied.
            scrollStep = 0;
            dirty = true;
            if (invalidateRunnable != null) {
                removeCallbacks(invalidateRunnable);
            }

            invalidateRunnable = new Runnable() {
                @Override
                public void run() {
                    scrollStep++;

                    // Each frame adds 1/scrollSteps of the offset. After scrollSteps frames the
                    // total equals (x, y): 20 steps about 15 ms apart take roughly 300 ms plus
                    // frame time. dirty stays true until the last step.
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
        public void buildStrokeMasks(int type) {
            int size;
            if (faceData != null) {
                // A single size is used both as the mask padding and as the blur radius. A 600 px
                // wide face gives 50, and the fallback without face data is 50.
                size = faceData.faceBounds().width() / 12;
            } else {
                size = 50;
            }
            // Both cheek lists must be non-empty, or no region state is rebuilt and regionsReady
            // keeps its previous value.
            if (leftCheekPoints == null || leftCheekPoints.size() == 0 || rightCheekPoints == null || rightCheekPoints.size() == 0) {
                return;
            }
            List<Stroke> leftStrokes = new ArrayList<>();
            leftStrokes.addAll(leftCheekPoints);

            List<Stroke> rightStrokes = new ArrayList<>();
            rightStrokes.addAll(rightCheekPoints);

            if (leftStrokes.size() == 0 && faceData != null && faceData.leftSidePoints().size() != 0) {
                leftStrokes.addAll(faceData.leftSidePoints());
            }
            // Point selection by style: 3 and 4 use every point, 2 drops the first point, and 1
            // drops the first and last. Style 1 needs at least five points so that index 2 still
            // exists after both removals. Styles 2 and 3 read index 3 or 4 below, so they also
            // need five.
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
            leftRegionBounds = BeautyFilters.maskBounds(leftRegionPath, untouchedBitmap, size);
            // The path is moved into the region bitmap's own coordinates. The scale pivots below
            // subtract the same left/top for that reason.
            leftRegionPath.offset(-leftRegionBounds.left, -leftRegionBounds.top);
            if (leftRegionBitmap != null) {
                leftRegionBitmap.recycle();
            }
            leftRegionBitmap = Bitmap.createBitmap(leftRegionBounds.width(), leftRegionBounds.height(), Bitmap.Config.ARGB_8888);
            if (leftRegionBitmap == null || leftRegionBitmap.isRecycled()) {
                return;
            }
            leftRegionCanvas = new Canvas(leftRegionBitmap);
            blurRegionPaint = new Paint();
            blurRegionPaint.setMaskFilter(new BlurMaskFilter(size, BlurMaskFilter.Blur.NORMAL));
            Matrix transform = new Matrix();
            if (leftStrokes.size() != 0) {
                if (type == 4) {
                    // The pivot is interpolated between two anchors. With anchor 1 at x = 100 and
                    // anchor 3 at x = 180, cx = 100 + 80 / 8 = 110.
                    float cx = leftStrokes.get(1).anchor().x + (leftStrokes.get(3).anchor().x - leftStrokes.get(1).anchor().x) / 8f;
                    float cy = leftStrokes.get(3).anchor().y + (leftStrokes.get(1).anchor().y - leftStrokes.get(3).anchor().y) / 4f;
                    // This shrinks the region toward the pivot, to 45% of its width and 65% of its
                    // height for style 4.
                    transform.setScale(0.45f, 0.65f, cx - leftRegionBounds.left, cy - leftRegionBounds.top);
                } else if (type == 2) {
                    float cx = leftStrokes.get(1).anchor().x + (leftStrokes.get(3).anchor().x - leftStrokes.get(1).anchor().x) / 4f;
                    float cy = leftStrokes.get(3).anchor().y + (leftStrokes.get(1).anchor().y - leftStrokes.get(3).anchor().y) / 2f;
                    transform.setScale(0.45f, 0.55f, cx - leftRegionBounds.left, cy - leftRegionBounds.top);
                } else if (type == 1) {
                    float cx = leftStrokes.get(0).anchor().x + (leftStrokes.get(2).anchor().x - leftStrokes.get(0).anchor().x) / 2f;
                    float cy = leftStrokes.get(0).anchor().y;
                    transform.setScale(0.65f, 0.5f, cx - leftRegionBounds.left, cy - leftRegionBounds.top);
                } else if (type == 3) {
                    float cx = leftStrokes.get(1).anchor().x + (leftStrokes.get(4).anchor().x - leftStrokes.get(1).anchor().x) / 3f;
                    float cy = leftStrokes.get(1).anchor().y;
                    transform.setScale(0.45f, 0.55f, cx - leftRegionBounds.left, cy - leftRegionBounds.top);
                }
            }
            // The transform is applied after the offset, so the pivot and the path are in the same
            // local coordinates.
            leftRegionPath.transform(transform);

            regionPaint = new Paint();

            // One int per pixel of the region bitmap, sized for a full-bitmap getPixels/setPixels.
            leftRegionPixels = new int[leftRegionBounds.width() * leftRegionBounds.height()];
            if (rightStrokes.size() == 0 && faceData != null && faceData.rightSidePoints().size() != 0) {
                rightStrokes.addAll(faceData.rightSidePoints());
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
            rightRegionBounds = BeautyFilters.maskBounds(rightRegionPath, untouchedBitmap, size);
            rightRegionPath.offset(-rightRegionBounds.left, -rightRegionBounds.top);
            rightRegionBitmap = Bitmap.createBitmap(rightRegionBounds.width(), rightRegionBounds.height(), Bitmap.Config.ARGB_8888);
            if (rightRegionBitmap == null || rightRegionBitmap.isRecycled()) {
                return;
            }
            rightRegionCanvas = new Canvas(rightRegionBitmap);
            Matrix matrix = new Matrix();
            if (rightStrokes.size() != 0) {
                if (type == 4) {
                    // This is written from the other side but is algebraically the same
                    // interpolation as the left side, x1 + (x3 - x1) / 8, so both cheeks get the
                    // same relative pivot.
                    float cx = rightStrokes.get(1).anchor().x - (rightStrokes.get(1).anchor().x - rightStrokes.get(3).anchor().x) / 8f;
                    float cy = rightStrokes.get(3).anchor().y + (rightStrokes.get(1).anchor().y - rightStrokes.get(3).anchor().y) / 4f;
                    matrix.setScale(0.45f, 0.65f, cx - rightRegionBounds.left, cy - rightRegionBounds.top);
                } else if (type == 2) {
                    float cx = rightStrokes.get(1).anchor().x - (rightStrokes.get(1).anchor().x - rightStrokes.get(3).anchor().x) / 4f;
                    float cy = rightStrokes.get(3).anchor().y + (rightStrokes.get(1).anchor().y - rightStrokes.get(3).anchor().y) / 2f;
                    matrix.setScale(0.45f, 0.55f, cx - rightRegionBounds.left, cy - rightRegionBounds.top);
                } else if (type == 1) {
                    float cx = rightStrokes.get(0).anchor().x - (rightStrokes.get(0).anchor().x - rightStrokes.get(2).anchor().x) / 2f;
                    float cy = rightStrokes.get(0).anchor().y;
                    matrix.setScale(0.65f, 0.5f, cx - rightRegionBounds.left, cy - rightRegionBounds.top);
                } else if (type == 3) {
                    float cx = rightStrokes.get(1).anchor().x - (rightStrokes.get(1).anchor().x - rightStrokes.get(4).anchor().x) / 3f;
                    float cy = rightStrokes.get(1).anchor().y;
                    matrix.setScale(0.45f, 0.55f, cx - rightRegionBounds.left, cy - rightRegionBounds.top);
                }
            }
            rightRegionPath.transform(matrix);

            rightRegionPixels = new int[rightRegionBounds.width() * rightRegionBounds.height()];
            // This is set only after both region bitmaps, paths and pixel buffers exist.
            regionsReady = true;
        }

        /** Builds the feathered face mask, its corner triangles and the eye and mouth paths inside it. */
        public void buildOutlineMasks() {
            // The old mask is recycled before the bounds check, so an empty faceBounds leaves no
            // usable faceMaskBitmap.
            if (faceMaskBitmap != null) {
                faceMaskBitmap.recycle();
            }

            if (faceBounds == null || faceBounds.width() == 0 || faceBounds.height() == 0 || (faceBounds.width() * faceBounds.height()) <= 0) {
                return;
            }
            faceMaskBitmap = Bitmap.createBitmap(faceBounds.width(), faceBounds.height(), Bitmap.Config.ARGB_8888);
            if (faceMaskBitmap == null || faceMaskBitmap.isRecycled()) {
                return;
            }
            faceMaskCanvas = new Canvas(faceMaskBitmap);
            faceMaskPath = new Path();
            faceMaskPath.moveTo(faceBounds.width() * 0f, faceBounds.height() * 0f);
            faceMaskPath.lineTo(faceBounds.width() * 1f, faceBounds.height() * 0f);
            faceMaskPath.lineTo(faceBounds.width() * 1f, faceBounds.height() * 1f);
            faceMaskPath.lineTo(faceBounds.width() * 0f, faceBounds.height() * 1f);
            faceMaskPath.lineTo(faceBounds.width() * 0f, faceBounds.height() * 0f);
            faceMaskPath.close();
            blurPaint = new Paint();
            // The feather radius is a sixth of the face width, for example 100 for a 600 px wide
            // face.
            blurPaint.setMaskFilter(new BlurMaskFilter(faceBounds.width() / 6, BlurMaskFilter.Blur.NORMAL));

            if (faceMaskPixels == null) {
                faceMaskPixels = new int[faceBounds.width() * faceBounds.height()];
            }

            faceMaskPaint = new Paint();

            // Each landmark list must be present in turn. An early return leaves the corner paths
            // unbuilt and faceMaskReady unchanged.
            if (leftEyePoints == null || leftEyePoints.size() == 0) {
                return;
            }
            maskLeftEyePath = BeautyFilters.toPath(leftEyePoints);
            if (rightEyePoints == null || rightEyePoints.size() == 0) {
                return;
            }
            maskRightEyePath = BeautyFilters.toPath(rightEyePoints);
            if (mouthPoints == null || mouthPoints.size() == 0) {
                return;
            }
            maskMouthPath = BeautyFilters.toPath(mouthPoints);
            // The corner triangles use integer halves and thirds. For a 600x800 face, top-left
            // spans (0,0), (200,0) and (0,400).
            topLeftPath = new Path();
            topLeftPath.moveTo(0f, 0f);
            topLeftPath.lineTo(faceBounds.width() / 3, 0f);
            topLeftPath.lineTo(0f, faceBounds.height() / 2);
            topLeftPath.lineTo(0f, 0f);
            topLeftPath.close();
            topRightPath = new Path();
            topRightPath.moveTo(faceBounds.width() * 0.66f, 0f);
            topRightPath.lineTo(faceBounds.width(), 0f);
            topRightPath.lineTo(faceBounds.width(), faceBounds.height() / 2);
            topRightPath.lineTo(faceBounds.width() * 0.66f, 0f);
            topRightPath.close();
            bottomRightPath = new Path();
            bottomRightPath.moveTo(faceBounds.width(), faceBounds.height());
            bottomRightPath.lineTo(faceBounds.width() / 2, faceBounds.height());
            bottomRightPath.lineTo(faceBounds.width(), faceBounds.height() / 2);
            bottomRightPath.lineTo(faceBounds.width(), faceBounds.height());
            bottomRightPath.close();
            bottomLeftPath = new Path();
            bottomLeftPath.moveTo(0f, faceBounds.height());
            bottomLeftPath.lineTo(faceBounds.width() / 2, faceBounds.height());
            bottomLeftPath.lineTo(0f, faceBounds.height() / 2);
            bottomLeftPath.lineTo(0f, faceBounds.height());
            bottomLeftPath.close();
            // The eye and mouth paths are moved into face-mask coordinates so they line up with
            // faceMaskBitmap.
            maskLeftEyePath.offset(-faceBounds.left, -faceBounds.top);
            maskRightEyePath.offset(-faceBounds.left, -faceBounds.top);
            maskMouthPath.offset(-faceBounds.left, -faceBounds.top);
            faceMaskReady = true;
        }

        /** Locates the eye centres and prepares the lens and lens-mask bitmaps around them. */
        public void buildLensBitmaps() {
            if (leftEyePoints == null || leftEyePoints.size() == 0 || rightEyePoints == null || rightEyePoints.size() == 0) {
                return;
            }
            leftEyePath = BeautyFilters.toPath(leftEyePoints);
            rightEyePath = BeautyFilters.toPath(rightEyePoints);
            leftEyeBounds = BeautyFilters.pathBounds(leftEyePath, untouchedBitmap);
            rightEyeBounds = BeautyFilters.pathBounds(rightEyePath, untouchedBitmap);

            // Native eye-centre detection runs only once per view. Later calls reuse the stored
            // centres and lensSize.
            if (BeautyActivity.this.canvasView.eyeDetectionPending) {
                BeautyActivity.this.canvasView.eyeDetectionPending = false;
                // The returned offset is relative to the eye bounds' top-left corner, so it is
                // added back to get image coordinates.
                int[] leftOffset = BeautyJNI.locateOffset(untouchedBitmap, leftEyeBounds.left, leftEyeBounds.top, leftEyeBounds.width(), leftEyeBounds.height());
                leftEyeCenter = new Point(leftEyeBounds.left + leftOffset[0], leftEyeBounds.top + leftOffset[1]);

                int[] rightOffset = BeautyJNI.locateOffset(untouchedBitmap, rightEyeBounds.left, rightEyeBounds.top, rightEyeBounds.width(), rightEyeBounds.height());
                rightEyeCenter = new Point(rightEyeBounds.left + rightOffset[0], rightEyeBounds.top + rightOffset[1]);
                // The lens side is 1.5 times the left eye's height, for example 60 px for a 40 px
                // tall eye. Both eyes use this size.
                lensSize = (int) (leftEyeBounds.height() * 1.5f);
            }
            // Without a detected centre, the eye bounds' centre is used instead.
            if (leftEyeCenter == null && leftEyeBounds != null) {
                leftEyeCenter = new Point(leftEyeBounds.centerX(), leftEyeBounds.centerY());
            }
            // union of the eye bounds and the lens square around the eye centre
            leftLensBounds = new Rect();
            // Each lens area is the union of the eye bounds and the lens square centred on the
            // eye. With eye bounds 100..180, centre x 140 and lensSize 60, the result is left =
            // min(100, 110) = 100 and right = max(180, 170) = 180.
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
            // The decoded lens resources are mutable.
            options.inMutable = true;
            if (lensMaskBitmap != null && !lensMaskBitmap.isRecycled()) {
                lensMaskBitmap.recycle();
            }
            lensMaskBitmap = BitmapFactory.decodeResource(BeautyActivity.this.context.getResources(), lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.drawable.beauty_lens_mask, options);
            // Scaled to exactly lensSize square without filtering. The pixel copy below then holds
            // lensSize * lensSize ints.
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
            // These blank bitmaps match the lens bounds computed above, one per eye.
            leftLensBitmap = Bitmap.createBitmap(leftLensBounds.width(), leftLensBounds.height(), Bitmap.Config.ARGB_8888);
            if (rightLensBitmap != null && !rightLensBitmap.isRecycled()) {
                rightLensBitmap.recycle();
            }
            rightLensBitmap = Bitmap.createBitmap(rightLensBounds.width(), rightLensBounds.height(), Bitmap.Config.ARGB_8888);
            lensReady = true;
        }
    }
}
