package com.elvalia.beautylib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.elvalia.lyrebirdlibrary.EffectFragment;

import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R;
import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.ShareImage.ShareActivity;
import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.Splash_exit.activity.StartActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import unnamed.BeautyFilters;
import unnamed.ColorAdapter;
import unnamed.ColorSwatchPicker;
import unnamed.Stroke;
import unnamed.StorageConfig;
import unnamed.ToolConstants;

public class BeautyActivity extends AppCompatActivity {
    public static String label;

    public static String savedImagePath;

    ProgressDialog loadingDialog2;
    ProgressDialog loadingDialog;
    ProgressDialog autoProgressDialog;

    FaceEditorView canvasView;
    Bitmap originalBitmap;
    private Bitmap cachedBitmap;
    View headerView;
    View bottomView;
    View autoManualContainer;

    private boolean adReady;

    ViewGroup mainLayout;
    ImageView previewImage;
    Switch compareSwitch;

    final String TAG = BeautyActivity.class.getSimpleName();

    int beautifyPage = 1;
    int screenHeight = 0;
    int currentPage = beautifyPage;

    AlertDialog alertDialog;

    public static Bitmap sourceBitmap;
    EffectFragment effectFragment;
    ColorSwatchPicker faceDetector;

    /**
     * Order matters: the view is captured and trimmed, then written, and savedImagePath is set
     * before ShareActivity starts. This activity then finishes.
     */
    private void saveAndShare() {
        Log.v("TAG", "saveImageInCache is called");
        sourceBitmap = captureView(canvasView);
        sourceBitmap = trimTransparent(sourceBitmap);
        saveForShare(sourceBitmap);
        Intent shareImage = new Intent(this, ShareActivity.class);
        startActivityForResult(shareImage, 11);
        maybeShowAd();
        finish();
    }


    /**
     * Sets adReady, then writes the bitmap as a JPEG at quality 100 into StorageConfig.folderName
     * on external storage. The name has one-second precision, so two saves in the same second
     * write to the same file.
     */
    private void saveForShare(Bitmap bitmap) {
        adReady=true;
        Log.v("TAG", "saveImageInCache is called");
        File extStore = Environment.getExternalStorageDirectory();
        File myPath = new File(extStore.getAbsolutePath() + "/"+StorageConfig.folderName);
        myPath.mkdirs();
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        myPath = new File(myPath, fileName);
        myPath.renameTo(myPath);
        String uri = "file://" + extStore.getAbsolutePath() + "/"+StorageConfig.folderName+"/" + fileName;
        // This is assigned before the write, so it holds the path even when the write below
        // throws.
        savedImagePath= extStore.getAbsolutePath() + "/"+StorageConfig.folderName+"/" + fileName;
        Log.d("cache uri=", uri);
        try {
            FileOutputStream out = new FileOutputStream(myPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // The media scan broadcast makes the new file show up for other apps.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(myPath));
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    Activity activity = this;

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
        LIP,BLUSH,
        BASE,
        EYECOLOR,
        LANDMARK,
        TEETH
    }
    int baseIndex;
    int blushIndex;
    boolean autoFlag=true;
    int enlargeLevel,colorIndex,selectedFilterIndex;
    boolean acneDetecting = false;
    int acneMode = 3;

    boolean acneEnabled=false;
    boolean toolActive = false;
    BeautyMode currentMode = BeautyMode.NONE;
    BeautyMode pendingMode = BeautyMode.NONE;

    int maxFaces = 4;
    ColorAdapter colorAdapter;

    SeekBar slimSeekBar;
    SeekBar smoothSeekBar;
    SeekBar strengthSeekBar;


    TextView intensityLabel;
    View customContainer;

    // Crops the bitmap to the bounds of its non-transparent pixels, or returns null if all are transparent.
    Bitmap trimTransparent(Bitmap bm) {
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

        // No pixel had alpha above zero, so right is still -1 and less than left (the width);
        // callers then get null, not a bitmap.
        if (right < left || bottom < top) return null;
        // Bounds are inclusive, so 1 is added: opaque pixels at x 3 through 5 give a width of 5 -
        // 3 + 1 = 3.
        return Bitmap.createBitmap(bm, left, top, right-left+1, bottom-top+1);
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap the size of the view, so areas the view leaves
     * unpainted stay transparent for trimTransparent. The view must be laid out:
     * Bitmap.createBitmap throws on a zero width or height.
     */
    private Bitmap captureView(FaceEditorView v){
        Bitmap b = Bitmap.createBitmap( v.getWidth() , v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }



    /**
     * The collection must not be empty: the first next() throws NoSuchElementException. "Last"
     * means last in the collection's iteration order.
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
     * Keeps the current tool's result. Most tools store canvasView.intensity in their own
     * editState field, then rerun the other effect updates so they are rebuilt on the new base.
     * SKIN does not rerun updateSmooth.
     */
    private void resetToolState() {
        switch (currentMode) {
            // EYECOLOR and LIP move to page 5 and TEETH to page 0. For any other pendingMode,
            // currentMode stays LANDMARK.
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
                if(canvasView.markers!=null)canvasView.markers.clear();
                canvasView.invalidate();
                canvasView.updateAutoBeauty();
                canvasView.updateSmooth();
                canvasView.updateAcne();
                break;
            }
            case AUTO: {
                EffectFragment.applyParameters(canvasView.editState.count, canvasView.displayBitmap);
                if(canvasView.autoBitmap != null) {
                    canvasView.autoBitmap.recycle();
                }
                if(canvasView.smoothDstBitmap!=null)  canvasView.smoothDstBitmap.recycle();
                // Smoothing and acne are only rebuilt when intensity is nonzero.
                if(!(0==canvasView.intensity)){
                    canvasView.updateSmooth();
                    canvasView.updateAcne();}
                acneEnabled=false;
                break;


            }

            case SKIN: {
                EffectFragment.applyParameters(canvasView.editState.count,canvasView.displayBitmap);
                canvasView.editState.alpha = canvasView.intensity;
                canvasView.updateAutoBeauty();
                canvasView.updateAcne();
                break;

            }

            case SLIM:
            {
                EffectFragment.applyParameters(canvasView.editState.count,canvasView.displayBitmap);

                canvasView.editState.brushWidth = canvasView.intensity;
                canvasView.updateAutoBeauty();

                canvasView.updateSmooth();
                canvasView.updateAcne();
                break;
            }


            case ACNE: {
                // In auto-apply mode the intensity is not stored and acneBitmap is kept.
                if(!canvasView.autoApply) {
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
                // The isRecycled checks let this run again on bitmaps that are already released.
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
     * Drops the current tool's work. Buffers are released and no intensity is written back to
     * editState.
     */
    private void restoreSelectedTool() {

        switch (currentMode) {
            case AUTO:
                // acneBitmap is kept while acneDetecting is true.
                if(!acneDetecting && canvasView.acneBitmap!=null)canvasView.acneBitmap.recycle();
                acneEnabled=false;
                break;
            case ACNE: {

                if(!canvasView.autoApply) {
                    if(!acneDetecting && canvasView.acneBitmap!=null)canvasView.acneBitmap.recycle();
                }
                if (canvasView.patches != null && canvasView.patches.size() > 0) {
                    canvasView.patches.clear();
                }
                if(canvasView.cacheBitmap!=null) canvasView.cacheBitmap.recycle();
                if(canvasView.cacheBackup!=null) canvasView.cacheBackup.recycle();


                break;

            }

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

            // Undoes edits made in landmark mode. Points and lists saved in editState are copied
            // back into the view's working lists for the pending mode. Each copy runs only when
            // both sides are non-null.
            case LANDMARK: {
                strengthSeekBar.setVisibility(View.VISIBLE);
                intensityLabel.setVisibility(View.VISIBLE);
                if(canvasView.markers!=null)canvasView.markers.clear();

                if(pendingMode.equals(BeautyMode.EYECOLOR)){
                    showPage(5);
                    currentMode = pendingMode;
                    if(canvasView.lastTouch!=null && canvasView.editState.lastPoint!=null) {
                        canvasView.lastTouch.x = canvasView.editState.lastPoint.x;
                        canvasView.lastTouch.y = canvasView.editState.lastPoint.y;
                    }
                    if(canvasView.firstTouch!=null && canvasView.editState.eyePoint!=null) {
                        canvasView.firstTouch.x = canvasView.editState.eyePoint.x;
                        canvasView.firstTouch.y = canvasView.editState.eyePoint.y;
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
     * Only beautifyPage (1) and acneMode (3) change visibility. Any other value only updates
     * currentPage.
     */
    void setMode(int mode) {
        currentPage = mode;
        if (mode== beautifyPage) {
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
     * Does nothing once effectFragment is set. The lookup by tag comes first, so a fragment the
     * manager restored after recreation is reused and no second one is added.
     */
    void getEffectFragment() {

        if(effectFragment==null) {
            effectFragment = (EffectFragment) getSupportFragmentManager().findFragmentByTag("MY_FRAGMENT");
            if(effectFragment==null) {
                effectFragment = new EffectFragment();
                effectFragment.setHeaderVisible(false);
                effectFragment.setBitmap(canvasView.baseBitmap);
                effectFragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().add(R.id.beauty_effect_fragment_container, effectFragment, "MY_FRAGMENT").commit();
            }
            else  {
                effectFragment.setBitmap(canvasView.baseBitmap);
                effectFragment.setHeaderVisible(false);
                effectFragment.setSelectedIndex(0);}



            // The listener is attached on both paths, so a restored fragment also delivers its
            // results here.
            effectFragment.setBitmapReadyListener(new EffectFragment.BitmapReadyListener() {
                @Override
                public void onBitmapReady(Bitmap result) {

                    // The result is drawn at 0,0, into the original canvas while the original is
                    // showing and into the overlay otherwise. postInvalidate works from any
                    // thread.
                    if(canvasView.mIsOriginalBitmapShowing) {
                        canvasView.originalCanvas.drawBitmap(result,0,0,null);
                    }else canvasView.overlayCanvas.drawBitmap(result,0,0,null);
                    canvasView.postInvalidate();

                }
            });

        }
    }

    /**
     * Same save steps as saveForShare, with the same one-second file name precision.
     */
    private void saveForExit(Bitmap capturedresultBitmap){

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
        try {
            FileOutputStream out = new FileOutputStream(myPath);
            capturedresultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(new File(uri)));
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each setup*Tool call replaces colorAdapter, so only the last tool set up gets events.
     */
    public void setupSkinTool() {
        // Setup seekbar listener
        colorAdapter = new ColorAdapter(BeautyFilters.skinPreset, new ColorAdapter.ValueListener() {
            @Override
            public void onProgress(int i) {

                canvasView.refreshPreview();
                canvasView.invalidate();

            }
        }, 100, false);

        colorAdapter.setValueChangedListener(new ColorAdapter.ValueChangedListener() {
            @Override
            public void onValueChanged(int value) {
                enlargeLevel = value;
                // With autoFlag off, the stroke path is rebuilt here when hasBlush is false.
                // Otherwise the work runs in an ApplySkinTask.
                if (!autoFlag && !canvasView.hasBlush) {
                    canvasView.updateStrokePath();
                }
                if (!autoFlag && canvasView.hasBlush) {
                    // THREAD_POOL_EXECUTOR lets tasks run in parallel instead of one after another
                    // on the default serial executor.
                    new ApplySkinTask(canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }

            }
        });
    }

    public void setupSlimTool() {
        // Setup seekbar listener
        colorAdapter = new ColorAdapter(BeautyFilters.slimPreset, new ColorAdapter.ValueListener() {
            @Override
            public void onProgress(int i) {

                canvasView.refreshPreview();
                canvasView.invalidate();

            }
        }, 100, false);

        colorAdapter.setValueChangedListener(new ColorAdapter.ValueChangedListener() {
            @Override
            public void onValueChanged(int value) {
                colorIndex = value;
                if (!autoFlag && !canvasView.hasLeftEye) {
                    canvasView.updateFillPath();
                }
                if (!autoFlag && canvasView.hasLeftEye) {
                    new ApplySlimTask(canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            }
        });
    }

    public void setupBrightenTool() {
        // Setup seekbar listener
        colorAdapter = new ColorAdapter(BeautyFilters.brightenPreset, new ColorAdapter.ValueListener() {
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
                if (!autoFlag && !canvasView.hasEyes) {
                    canvasView.buildStrokeMasks(1);
                }
                if (!autoFlag && canvasView.hasEyes) {
                    new ApplyBrightenTask(canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            }
        });
    }

    public void setupAcneTool() {
        // Setup seekbar listener
        colorAdapter = new ColorAdapter(BeautyFilters.acnePreset, new ColorAdapter.ValueListener() {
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
                // Both operands are plain booleans, so & gives the same result as &&.
                if (!autoFlag & !canvasView.hasLips) {
                    canvasView.buildOutlineMasks();
                }
                if (!autoFlag && canvasView.hasLips) {
                    new ApplyAcneTask(canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }

            }
        });
    }

    /**
     * displayBitmap is created once, as a mutable ARGB_8888 copy, so edits never touch
     * originalBitmap. originalBitmap must be non-null the first time.
     */
    public void setupColorPicker(){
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
        color_res= new int[33];
        // Only the first 33 swatch colors are used; ToolConstants.swatchColors must have at least
        // 33 entries or arraycopy throws.
        System.arraycopy(ToolConstants.swatchColors, 0, color_res, 0, 33);
        faceDetector = new ColorSwatchPicker(color_res,requestListener,R.color.lib_footer_second_bg,R.color.colorAccent,100,false);
        faceDetector.setSwatchChangedListener(new ColorSwatchPicker.SwatchChangedListener() {
            @Override
            public void onColorSelected(int i) {
                selectedFilterIndex = i;


            }
        });

    }

    /**
     * Fills each stroke region with the average color of mask inside it, feathers the fill and
     * draws it onto canvas. Both lists must be non-empty or nothing is drawn.
     */
    private void drawMaskedRegions(List<Stroke> rightStrokeList, List<Stroke> leftStrokeList, Bitmap mask, Rect cropRect, Canvas canvas, int feather) {
        Paint xfermode = new Paint();
        xfermode.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        if(rightStrokeList==null||rightStrokeList.size()==0||leftStrokeList==null||leftStrokeList.size()==0)return;
        Path rightSidePathTemplate = BeautyFilters.toPath(Stroke.interpolate(rightStrokeList, 2, 20));
        Path leftSidePathTemplate = BeautyFilters.toPath(Stroke.interpolate(leftStrokeList, 2, 20));
        // The mask is in crop coordinates, so paths move by the crop origin before bounds are
        // measured. A point at 120,80 with the crop at 100,50 becomes 20,30.
        rightSidePathTemplate.offset(-cropRect.left, -cropRect.top);
        leftSidePathTemplate.offset(-cropRect.left, -cropRect.top);
        Rect rightRegion = BeautyFilters.pathBounds(rightSidePathTemplate, mask);
        Rect leftRegion = BeautyFilters.pathBounds(leftSidePathTemplate, mask);
        Paint valuePaint = new Paint();
        int targetBrightness = BeautyFilters.averageColor(mask, rightRegion);
        valuePaint.setColor(targetBrightness);
        // Each fill bitmap is sized to its own region's bounds, which is why the paths are moved
        // again below.
        Bitmap leftHole = Bitmap.createBitmap(rightRegion.width(), rightRegion.height(), Bitmap.Config.ARGB_8888);
        Canvas holeCanvas = new Canvas();
        BeautyFilters.fillRegion(holeCanvas, rightSidePathTemplate, rightRegion, mask, leftHole, valuePaint);
        targetBrightness = BeautyFilters.averageColor(mask, leftRegion);
        valuePaint.setColor(targetBrightness);
        Bitmap rightHole = Bitmap.createBitmap(leftRegion.width(), leftRegion.height(), Bitmap.Config.ARGB_8888);
        BeautyFilters.fillRegion(holeCanvas, leftSidePathTemplate, leftRegion, mask, rightHole, valuePaint);
        // A second shift makes each path start at its region's corner, so it lines up with the
        // region-sized bitmap passed to featherRegion.
        rightSidePathTemplate.offset(-rightRegion.left, -rightRegion.top);
        leftSidePathTemplate.offset(-leftRegion.left, -leftRegion.top);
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
     * Yes saves, then leaves. No leaves without saving. Cancel closes the dialog and stays in the
     * editor.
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
                                // NEW_TASK together with CLEAR_TASK empties the task, so Back
                                // cannot return to this editor.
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
     */
    private void saveAndExit(){
        Log.v("TAG", "saveImageInCache is called");
        cachedBitmap = captureView2(canvasView);
        cachedBitmap = trimTransparent(cachedBitmap);
        saveForExit(cachedBitmap);


        Intent ib = new Intent(BeautyActivity.this, StartActivity.class);
        ib.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(ib);
        finish();



    }


    private Bitmap captureView2(FaceEditorView v){
        Bitmap b = Bitmap.createBitmap( v.getWidth() , v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }



}
