package com.elvalia.beautylib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import unnamed.BeautyFilters;
import unnamed.ColorSwatchPicker;
import unnamed.Stroke;
import com.elvalia.beautylib.WarpMesh;

public class BeautyActivity extends AppCompatActivity {

    public static String savedImagePath;
    public static String label;
    final String TAG = BeautyActivity.class.getSimpleName();
    Activity activity = this;
    TextView intensityLabel, smoothLabel, mouthLabel;
    SeekBar smoothSeekBar, slimSeekBar;

    View autoManualContainer, bottomView, bottomDivider;
    ImageView blushButton;

    LinearLayout bottomBar2;
    ProgressDialog loadingDialog, loadingDialog2, autoProgressDialog;
    ImageView acneBitmapView;
    ViewFlipper viewFlipper;
    int initialIndex = defaultIndex;
    BeautyCanvasView canvasView;
    int acneMode = 3;
    BeautyMode currentMode = BeautyMode.NONE;
    ImageView autoButton;
    int imageWidth, imageHeight;
    boolean acneEnabled = false;
    ImageView previewImage;
    SkinSmoothTask smoothTask;
    int baseIndex;
    boolean acneDetecting = false;
    AutoBeautyTask beautyTask;
    AcneTask acneTask;
    ColorSwatchPicker colorPicker;
    Bitmap originalBitmap;
    boolean smoothDetecting = false;
    boolean autoBeautyRunning = false;
    boolean acneRefreshPending = false;
    boolean autoRefreshPending = false;
    private LinearLayout autoPanel, bottomBar3, manualPanel;
    private ImageView applyButton;
    private Bitmap cachedBitmap;
    private RectF cropRect;

    public enum BeautyMode {
        NONE, AUTO, FILTER, SKIN, ACNE, SLIM, EYEBAG, ENLARGE, BRIGHTEN, APPLY, CANCEL, LIP, BLUSH, BASE, EYECOLOR, LANDMARK, TEETH
    }

    public class BeautyCanvasView extends View {

        Rect bounds;
        Path mPath;
        Paint brushPaint;
        int brushRadius;
        RectF dirtyRectF, handleRectF;
        Matrix viewMatrix;
        FloatPoint startPoint, endPoint;
        Matrix inverseMatrix;
        Rect magnifierRect;
        Bitmap layerBitmap;
        Rect dirtyRect, bottomHandleRect;
        Bitmap overlayBitmap, maskBitmap;
        Canvas blushCanvas;
        Path browPath, contourPath, strokePath;
        int[] srcBuffer;
        Path skinPath, bottomLeftPath;
        boolean dirty = false;
        int mode = 0;
        float minScale = 0.1f;
        float[] matrixValues = new float[9];
        /**
         * Three independent mutable ARGB_8888 copies are made when the view is built.
         * originalBitmap must already be set by then.
         */
        Bitmap baseBitmap = BeautyActivity.this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        public Bitmap displayBitmap = BeautyActivity.this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap cleanBitmap = BeautyActivity.this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        DrawState editState = new DrawState();
        Paint defaultPaint = new Paint();
        int toolMode;
        List<Stroke> leftPoints;
        List<Stroke> leftEyePoints;
        List<Stroke> blushLandmarks;

        public void getBlushPoint(WarpMesh mesh, int dx) {
            // Landmarks are in bitmap coordinates. Subtracting bounds.left/top puts every point
            // and segment in the face crop's coordinate space.
            float blushLeft = leftEyePoints.get(0).getPoint().x - bounds.left;
            float blushRight = leftEyePoints.get(0).getPoint().y - bounds.top;
            float blushWidth = blushLandmarks.get(0).getPoint().x - bounds.left;
            float blushHeight = blushLandmarks.get(0).getPoint().y - bounds.top;

            float startX, startY;
            // The two branches differ only in which landmark is lower. Either way, startY and endY
            // move toward each other by the same step. For example, with blushRight 200,
            // blushHeight 170 and dx 50, startY is 198 and endY is 172.
            if (blushRight - blushHeight > 0) {
                // Each point moves inward by 4/30 of the gap between the two landmarks, scaled by
                // dx as a percentage. For example, with blushLeft 100, blushWidth 400 and dx 50,
                // the step is 300/30*4*50/100 = 20, so startX is 120 and endX is 380.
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
            // Regions are rebuilt when segment or anchor 1 is still unset. This must happen before
            // the writes below, which overwrite slots 0, 5, 7 and 12 with the blush lines.
            if (mesh == null) {
                mesh = new WarpMesh();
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

        private void drawBrushStroke(Canvas canvas, int x, int y) {
            // This decides which corner the magnifier uses. When the finger enters the rect
            // currently showing the magnifier, it moves to the other rect. Otherwise it stays
            // where it is. Afterwards exactly one of hasChanges and isRight is true.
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

            // The brush square is 2*brushRadius wide and clamped at the view's top-left edge, so
            // near that edge it is not centred on the finger. For example, x 5 and radius 20 give
            // 0..40.
            int left = x >= brushRadius ? x - brushRadius : 0;
            int down = y >= brushRadius ? y - brushRadius : 0;
            int right = left + brushRadius * 2;
            int top = down + brushRadius * 2;
            handleRectF.left = left;
            handleRectF.top = down;
            handleRectF.right = right;
            handleRectF.bottom = top;
            // The inverse is recomputed on every stroke so the square maps to bitmap pixels under
            // the current zoom and pan.
            viewMatrix.invert(inverseMatrix);
            inverseMatrix.mapRect(dirtyRectF, handleRectF);

            // An out-of-range rect is shifted, not shrunk, so the magnifier keeps the same source
            // size. For example, with bitmap width 1000, a mapped span of 980..1040 becomes
            // 920..1000.
            if (dirtyRectF.left < 0) {
                dirtyRectF.right -= dirtyRectF.left;
                dirtyRectF.left = 0;
            }
            if (dirtyRectF.top < 0) {
                // cropRect is the same object as dirtyRectF, so these edits land on dirtyRectF
                // itself.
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
            // hasChanges selects the magnifier rect and isRight the bottom handle rect. The source
            // is always baseBitmap.
            if (editState.hasChanges) {
                canvas.drawBitmap(baseBitmap, dirtyRect, magnifierRect, defaultPaint);
            } else {

                canvas.drawBitmap(baseBitmap, dirtyRect, bottomHandleRect, defaultPaint);
            }
        }

        private void updateAutoBeauty() {
            // A running task is cancelled before its replacement starts. The running flag is reset
            // by the new task's onPreExecute, not by the cancelled one.
            if (autoBeautyRunning) {
                beautyTask.cancel(true);
            }
            beautyTask = new AutoBeautyTask(canvasView, cleanBitmap, "update auto beauty");
            // execute() uses AsyncTask's serial executor, while smooth and acne runs use the
            // thread pool and can overlap each other.
            beautyTask.execute();
        }

        private void updateSmooth() {
            if (smoothDetecting) {
                smoothTask.cancel(true);
            }
            smoothTask = new SkinSmoothTask(canvasView, cleanBitmap, "update smooth");
            smoothTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private void updateAcne() {
            if (acneDetecting) {
                acneTask.cancel(true);
            }
            acneTask = new AcneTask(canvasView, cleanBitmap, "update acne");
            acneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        class BrushState {
            Bitmap bitmap;
            int width;
            int height;
        }

        class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

            private ScaleListener() {
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float[] center = {detector.getFocusX(), detector.getFocusY()};
                float scaleFactor = detector.getScaleFactor();
                // Limit scale
                scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));

                viewMatrix.postScale(scaleFactor, scaleFactor, center[0], center[1]);
                viewMatrix.getValues(matrixValues);
                float currentScale = matrixValues[Matrix.MSCALE_X];

                // Post-scaling by the ratio about the same focus point pulls the zoom back to
                // minScale. For example, a current 0.05 with a minimum of 0.1 scales by 2.
                if (currentScale < minScale) {
                    viewMatrix.postScale(minScale / currentScale, minScale / currentScale, center[0], center[1]);
                }
                invalidate();
                return true;
            }
        }

        class DrawState {

            public int leftCount = 0;
            public int brushWidth = 0;
            public int alpha;
            public List<Stroke> leftStrokeList;
            public boolean hasChanges;
            public boolean isRight;
            public int browCount = 0;
            public int chinCount = 0;
            public List<Stroke> chinPoints;
            public int offsetY = 0;
            public List<Stroke> eyeStrokeList;
            public Point eyePoint;
            public List<Stroke> browPoints;
            public int count;
            public Point lastPoint;

            private DrawState() {
                offsetY = 0;
                alpha = 0;
                leftStrokeList = new ArrayList<Stroke>();
                chinPoints = new ArrayList<Stroke>();
                eyeStrokeList = new ArrayList<Stroke>();
                eyePoint = new Point();
                browPoints = new ArrayList<Stroke>();
                lastPoint = new Point();
                count = 0;
                hasChanges = false;
                isRight = false;
            }

            /**
             * The lists are allocated once in the constructor, so clearing them here never meets
             * null.
             */
            public void reset() {
                count = leftCount = brushWidth = alpha = offsetY = chinCount = browCount = 0;
                hasChanges = isRight = false;
                chinPoints.clear();
                eyeStrokeList.clear();
                browPoints.clear();
                leftStrokeList.clear();
            }
        }

        class BezierPoint {
            float startY;
            float bottom;
            float left;
            float endX;

            @Override
            public String toString() {
                return left + ", " + endX;
            }
        }

        public class FloatPoint {
            float x;
            float y;

            FloatPoint(float px, float py) {
                x = px;
                y = py;
            }
        }
    }

    public class MaskRenderTask extends AsyncTask<Void, Void, Void> {
        BeautyCanvasView sourceView;

        public MaskRenderTask(BeautyCanvasView view) {
            sourceView = view;
        }

        protected Void processMask(Void... arg0) {
            // Nothing is drawn until the edge paint and skin path exist.
            if (sourceView.edgePaint == null || sourceView.skinPath == null) {
                return null;
            }
            // The clean image is redrawn over the whole display first, so repeated runs do not
            // stack blush on top of earlier results.
            sourceView.displayCanvas.drawBitmap(sourceView.cleanBitmap, 0, 0, null);
            // Paint alpha is clamped to 0..255, so strengths from 0 to 25 map linearly. For
            // example, a strength of 10 gives alpha 100.
            sourceView.edgePaint.setAlpha(sourceView.blushStrength * 10);
            int[] arrayOfInt = new int[sourceView.bounds.width() * sourceView.bounds.height()];
            sourceView.blurPaint.setColor(BeautyFilters.blushColors[baseIndex]);
            sourceView.blushCanvas.drawOval(new RectF(0, 0, sourceView.bounds.width(), sourceView.bounds.height()), sourceView.blurPaint);

            Paint localPaint = new Paint();
            localPaint.setColor(Color.WHITE);
            localPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
            sourceView.blushCanvas.drawPath(sourceView.edgePath, localPaint);
            sourceView.blushCanvas.drawPath(sourceView.browPath, localPaint);
            sourceView.blushCanvas.drawPath(sourceView.contourPath, localPaint);
            // The blur radius follows face width. For example, bounds 240 wide give a 20 px blur,
            // while the outline paths above use a fixed 10.
            localPaint.setMaskFilter(new BlurMaskFilter(sourceView.bounds.width() / 12, BlurMaskFilter.Blur.NORMAL));
            sourceView.blushCanvas.drawPath(sourceView.skinPath, localPaint);
            sourceView.blushCanvas.drawPath(sourceView.shapePath, localPaint);
            sourceView.blushCanvas.drawPath(sourceView.bottomRightPath, localPaint);
            sourceView.blushCanvas.drawPath(sourceView.bottomLeftPath, localPaint);
            // The source pixels come from the bounds offset in the full image. blendBitmap is
            // crop-sized and is read and written at the origin.
            sourceView.cleanBitmap.getPixels(arrayOfInt, 0, sourceView.bounds.width(), sourceView.bounds.left, sourceView.bounds.top, sourceView.bounds.width(), sourceView.bounds.height());
            sourceView.blendBitmap.getPixels(sourceView.srcBuffer, 0, sourceView.bounds.width(), 0, 0, sourceView.bounds.width(), sourceView.bounds.height());
            BeautyFilters.blendColor(arrayOfInt, sourceView.srcBuffer, sourceView.bounds.width(), sourceView.bounds.height(), baseIndex == 0 ? 2 : 1);
            sourceView.blendBitmap.setPixels(sourceView.srcBuffer, 0, sourceView.bounds.width(), 0, 0, sourceView.bounds.width(), sourceView.bounds.height());
            if (sourceView.blendBitmap != null && !sourceView.blendBitmap.isRecycled()) {
                // The crop-sized result is placed back at bounds.left/top on the display canvas.
                canvasView.displayCanvas.drawBitmap(canvasView.blendBitmap, canvasView.bounds.left, canvasView.bounds.top, sourceView.edgePaint);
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
            // A failed dismiss is only logged and does not abort the refresh above.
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

    public class AutoBeautyTask extends AsyncTask<Void, Void, Void> {

        BeautyCanvasView source;
        Bitmap sourceBitmap;
        String taskName;

        public AutoBeautyTask(BeautyCanvasView source, Bitmap paramBitmap, String paramString) {
            this.source = source;
            this.sourceBitmap = paramBitmap;
            this.taskName = paramString;
        }

        protected Void runSmoothing(Void... arg0) {
            System.out.println(taskName + " in");
            // Work proceeds only when bounds is non-null and has non-zero width and height. Every
            // buffer below holds exactly width*height ints.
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
                // Cancellation is checked between stages. A cancelled task skips the remaining
                // stages but still reaches the recycle at the end.
                if (!isCancelled()) {
                    BeautyFilters.applyFaceMask(maskBitmap, arrayOfInt, source.bounds, source.eyeLandmarks, source.leftPoints);
                    // arrayOfInt is refilled from sourceBitmap, so whatever applyFaceMask left in
                    // it is replaced by the unmodified crop.
                    sourceBitmap.getPixels(arrayOfInt, 0, i, source.bounds.left, source.bounds.top, i, taskLen);
                }
                // Both results are RGB_565, two bytes per pixel. The file mapping below is sized
                // from rows*rowBytes to match.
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
                    // 204 of 255 adds the layer at about 80% strength on top of the freshly
                    // redrawn crop.
                    localPaint.setAlpha(204);
                    localPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
                    if (localBitmap3 == null || localBitmap3.isRecycled()) {
                        return null;
                    }
                    localCanvas1.drawBitmap(localBitmap3, 0.0F, 0.0F, localPaint);
                    BeautyActivity.this.drawMaskedRegions(source.eyeLandmarks, source.leftPoints, maskBitmap, source.bounds, localCanvas1, 15);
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
                        // The path is external storage plus the directory resource. An existing
                        // file is deleted and recreated so no longer, stale content survives past
                        // the new mapping.
                        File localFile1 = new File(Environment.getExternalStorageDirectory() + getString(lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.string.directory) + "dstSmth.tmp");
                        if (localFile1.exists()) {
                            localFile1.delete();
                            localFile1.createNewFile();
                        }
                        RandomAccessFile localRandomAccessFile1 = new RandomAccessFile(localFile1, "rw");
                        FileChannel localFileChannel1 = localRandomAccessFile1.getChannel();
                        // The mapped size is height*rowBytes. For example, 300x400 in RGB_565 is
                        // 400*600 = 240000 bytes. Mapping READ_WRITE grows the file to that size.
                        mDstSmth.copyPixelsToBuffer(localFileChannel1.map(FileChannel.MapMode.READ_WRITE, 0L, taskLen * mDstSmth.getRowBytes()));
                        // The bitmap is recycled right after the copy, so from here the temp file
                        // is the only copy of this result.
                        mDstSmth.recycle();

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
            // A cancelled task leaves the flags and dialog alone, because the task that replaced
            // it owns them.
            if (!isCancelled()) {
                autoBeautyRunning = false;
                // Results are loaded from the temp files only while the progress dialog is up and
                // a refresh was requested.
                if (autoProgressDialog.isShowing() && autoRefreshPending) {
                    source.getAutoBeautyBitmapFromBuffer();
                    source.blendLayers();
                    source.refreshPreview();
                    source.invalidate();
                    autoRefreshPending = false;
                    // acneEnabled makes the manual-panel animation play only on the first
                    // completed refresh.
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
            // Empty or missing bounds end the task before any allocation.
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
                BeautyJNI.a(arrayOfInt2, arrayOfInt1);
                // acneBitmap is replaced on every run. It matches the crop size and is stored as
                // RGB_565 so its bytes fit the mapping below.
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
                    // After a successful write, acneBitmap is recycled and detail.tmp holds the
                    // result. If the write throws first, the bitmap stays live.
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
            // A cancelled task leaves the flag, the pending refresh and the dialog for its
            // replacement.
            if (!isCancelled()) {
                if (acneRefreshPending) {
                    // A recycled bitmap is reloaded from detail.tmp. A live one, left by a failed
                    // write, is used directly.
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
            return processAcne(arg0);
        }
    }
}
