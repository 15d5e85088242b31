package com.elvalia.beautylib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.elvalia.lyrebirdlibrary.EffectFragment;
import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R;
import unnamed.ColorAdapter;

public class BeautyActivity extends AppCompatActivity {
    /**
     * Static, so the values are shared by all instances and outlive any single activity.
     */
    public static String savedImagePath;
    public static String label;
    ImageView blushStyle1;
    ImageView blushStyle2;
    ImageView blushStyle3;
    ImageView blushStyle4;
    LinearLayout blushStyleLayout;
    ColorAdapter colorAdapter;
    RecyclerView colorRecycler;
    SeekBar intensitySeekBar;
    EffectFragment effectFragment;
    TextView titleText;
    ImageView blushIcon;
    ImageView slimIcon;
    ImageView eyeBagIcon;
    ImageView enlargeIcon;
    ImageView brightenIcon;
    ImageView baseIcon;
    ImageView skinIcon;
    TextView autoLabel;
    TextView eyeColorLabel;
    TextView lipLabel;
    TextView teethLabel;
    TextView blushLabel;
    TextView slimLabel;
    TextView eyeBagLabel;
    TextView enlargeLabel;
    TextView brightenLabel;
    TextView baseLabel;
    TextView skinLabel;
    LinearLayout mouthLayout;
    TextView mouthLabel;
    int imageWidth;
    int imageHeight;
    ViewGroup mainLayout;
    Switch mouthSwitch;
    View acneHelpView;
    ProgressDialog autoProgressDialog;
    AlertDialog alertDialog;
    int baseColorIndex;
    int blushColorIndex;
    int eyeColorIndex;
    int selectedFilterIndex;
    int lipColorIndex;
    Bitmap originalBitmap;
    ImageView autoIcon;
    ImageView eyeColorIcon;
    ImageView lipIcon;
    ImageView teethIcon;
    private LinearLayout mainPanelLayout;
    private LinearLayout auxPanelLayout;
    private LinearLayout extraPanelLayout;
    ProgressDialog detectFaceDialog;
    BeautyInitTask beautyTask;
    ProgressDialog saveProgressDialog;
    View panelView;
    SeekBar autoSeekBar;
    SeekBar acneSeekBar;
    TextView progressText;
    TextView intensityLabel;
    TextView acneAutoButton;
    TextView acneManualButton;
    SeekBar strengthSeekBar;
    ImageView undoButton;
    EditCanvas canvasView;
    final String TAG = BeautyActivity.class.getSimpleName();
    int defaultIndex = 1;
    int acneIndex = 3;
    int max_face = 4;
    int acne_radius = 3;
    /**
     * Holds this activity, for code that needs an Activity reference.
     */
    Activity activity = this;
    BeautyMode currentMode = BeautyMode.NONE;
    /**
     * Field initializers run in declaration order, so this reads defaultIndex after it is already
     * 1.
     */
    int initialIndex = defaultIndex;
    boolean autoBeautyRunning = false;
    boolean editable = true;
    boolean autoFlag = true;
    boolean mouthOpen = true;
    int colorIndex = 0;
    boolean processing = false;
    boolean applied = false;

    class ValueSet {
        int first;
        int second;
        int third;
        int fourth;
        int fifth;
        int sixth;
        int seventh;
    }

    /**
     * APPLY and CANCEL are set after an apply or cancel. LANDMARK makes apply and cancel take the
     * short path.
     */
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

    /**
     * Click handler for every button on the beauty screen, dispatched by view id. It switches
     * currentMode, panel page, title and seek bar state.
     */
    public void myClickHandler(View view) {
        int id = view.getId();
        // Apply ids run the outer else at the bottom of this method, cancel ids run the else just
        // below, and every other id falls through to the tool branches.
        if (id != R.id.beauty_action_apply
                && id != R.id.beauty_action_apply_auto
                && id != R.id.beauty_action_apply_color) {
            if (id != R.id.beauty_action_cancel
                    && id != R.id.beauty_action_cancel_auto
                    && id != R.id.beauty_action_cancel_color) {
                if (id == R.id.beauty_button_filter) {
                    titleText.setText(R.string.filter);
                    prepareFilterPanel();
                    showPage(2);
                    // The static filter call uses the face tool's current index and the canvas
                    // filter bitmap.
                    EffectFragment.applyFilter(canvasView.faceTool.filterIndex, canvasView.filterBitmap);
                } else if (id == R.id.beauty_auto) {
                    clearToolSelection();
                    autoIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                    autoLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                    titleText.setText(R.string.auto);
                    currentMode = BeautyMode.AUTO;
                    showPage(3);
                    prepareAutoBeauty();
                    // Auto starts at zero on both the seek bar and the canvas strength.
                    autoSeekBar.setProgress(0);
                    canvasView.strength = 0;
                    // The auto bitmap is pulled from the buffer only when editing is allowed,
                    // autoFlag is off and no auto run is in progress.
                    if (editable && !autoFlag && !autoBeautyRunning) {
                        canvasView.getAutoBeautyBitmapFromBuffer();
                    }
                } else if (id == R.id.beauty_button_skin) {
                    clearToolSelection();
                    skinIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                    skinLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                    titleText.setText(R.string.skin);
                    setupTool(defaultIndex);
                    currentMode = BeautyMode.SKIN;
                    showPage(0);
                    strengthSeekBar.setProgress(0);
                } else if (id != R.id.beauty_button_acne
                        && id != R.id.beauty_panel_auto
                        && id != R.id.beauty_panel_manual) {
                    if (id == R.id.beauty_button_slim) {
                        clearToolSelection();
                        slimIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                        slimLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                        titleText.setText(R.string.slim);
                        setupTool(defaultIndex);
                        currentMode = BeautyMode.SLIM;
                        showPage(0);
                        // Slim restores its saved level only when autoFlag is off.
                        if (!autoFlag) {
                            strengthSeekBar.setProgress(canvasView.faceTool.slimLevel);
                        }
                    } else if (id == R.id.beauty_button_eye_bag) {
                        clearToolSelection();
                        eyeBagIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                        eyeBagLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                        titleText.setText(R.string.eyebag);
                        setupTool(defaultIndex);
                        currentMode = BeautyMode.EYEBAG;
                        showPage(0);
                        // Eye bag, enlarge and brighten restore their saved level to both the seek
                        // bar and canvas strength, so the two stay in step.
                        strengthSeekBar.setProgress(canvasView.faceTool.eyeBagLevel);
                        canvasView.strength = canvasView.faceTool.eyeBagLevel;
                    } else if (id == R.id.beauty_button_enlarge) {
                        clearToolSelection();
                        enlargeIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                        enlargeLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                        titleText.setText(R.string.enlarge);
                        setupTool(defaultIndex);
                        currentMode = BeautyMode.ENLARGE;
                        showPage(0);
                        strengthSeekBar.setProgress(canvasView.faceTool.enlargeLevel);
                        canvasView.strength = canvasView.faceTool.enlargeLevel;
                    } else if (id == R.id.beauty_button_brighten) {
                        clearToolSelection();
                        brightenIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                        brightenLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                        titleText.setText(R.string.bright);
                        setupTool(defaultIndex);
                        currentMode = BeautyMode.BRIGHTEN;
                        showPage(0);
                        strengthSeekBar.setProgress(canvasView.faceTool.brightenLevel);
                        canvasView.strength = canvasView.faceTool.brightenLevel;
                    } else if (id == R.id.beauty_button_lips) {
                        clearToolSelection();
                        lipIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                        lipLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                        titleText.setText(R.string.lip);
                        setupTool(defaultIndex);
                        currentMode = BeautyMode.LIP;
                        // The mouth open or closed row is shown only for lips. The blush style row
                        // is shown only for blush.
                        mouthLayout.setVisibility(View.VISIBLE);
                        blushStyleLayout.setVisibility(View.INVISIBLE);
                        showPage(5);
                        // The color tools (lip, eye color, base, blush) start at 15 on both the
                        // intensity bar and the canvas strength.
                        intensitySeekBar.setProgress(15);
                        canvasView.strength = 15;
                        // The color list is rebuilt before the selected position is set and the
                        // adapter attached, so each tool shows its own remembered color index.
                        setupLipColors();
                        colorAdapter.setSelectedPosition(lipColorIndex);
                        colorRecycler.setAdapter(colorAdapter);
                    } else if (id == R.id.beauty_button_teeth) {
                        clearToolSelection();
                        teethIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                        teethLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                        titleText.setText(R.string.teeth);
                        setupTool(defaultIndex);
                        currentMode = BeautyMode.TEETH;
                        showPage(0);
                        // Teeth starts from zero on both the seek bar and strength.
                        strengthSeekBar.setProgress(0);
                        canvasView.strength = 0;
                    } else if (id == R.id.beauty_button_eyecolor) {
                        clearToolSelection();
                        eyeColorIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                        eyeColorLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                        titleText.setText(R.string.eyecolor);
                        setupTool(defaultIndex);
                        currentMode = BeautyMode.EYECOLOR;
                        mouthLayout.setVisibility(View.INVISIBLE);
                        blushStyleLayout.setVisibility(View.INVISIBLE);
                        showPage(5);
                        intensitySeekBar.setProgress(15);
                        canvasView.strength = 15;
                        setupEyeColors();
                        colorAdapter.setSelectedPosition(eyeColorIndex);
                        colorRecycler.setAdapter(colorAdapter);
                    } else if (id == R.id.beauty_button_base) {
                        clearToolSelection();
                        baseIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                        baseLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                        titleText.setText(R.string.base);
                        setupTool(defaultIndex);
                        currentMode = BeautyMode.BASE;
                        mouthLayout.setVisibility(View.INVISIBLE);
                        blushStyleLayout.setVisibility(View.INVISIBLE);
                        showPage(5);
                        intensitySeekBar.setProgress(15);
                        canvasView.strength = 15;
                        setupBaseColors();
                        colorAdapter.setSelectedPosition(baseColorIndex);
                        colorRecycler.setAdapter(colorAdapter);
                    } else if (id == R.id.beauty_button_blush) {
                        clearToolSelection();
                        blushIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                        blushLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                        titleText.setText(R.string.blush);
                        setupTool(defaultIndex);
                        currentMode = BeautyMode.BLUSH;
                        mouthLayout.setVisibility(View.INVISIBLE);
                        blushStyleLayout.setVisibility(View.VISIBLE);
                        showPage(5);
                        intensitySeekBar.setProgress(15);
                        canvasView.strength = 15;
                        setupBlushColors();
                        colorAdapter.setSelectedPosition(blushColorIndex);
                        colorRecycler.setAdapter(colorAdapter);
                        // Opening blush highlights the first style button, but this branch does
                        // not call setBlushStyle, so the canvas keeps whatever style it had.
                        blushStyle1.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                        blushStyle2.setBackgroundColor(0);
                        blushStyle3.setBackgroundColor(0);
                        blushStyle4.setBackgroundColor(0);
                    } else if (id == R.id.beauty_edit_reset) {
                        canvasView.setScaleMatrix(1);
                    } else if (id == R.id.beauty_button_save_image) {
                        showPage(4);
                        saveImage();
                    } else if (id == R.id.beauty_button_cancel_image) {
                        discardImage();
                    } else if (id == R.id.beauty_button_save_reset) {
                        // restore every layer from the original image and clear all edits
                        canvasView.bufferCanvas.drawBitmap(originalBitmap, 0.0F, 0.0F, null);
                        canvasView.displayCanvas.drawBitmap(originalBitmap, 0.0F, 0.0F, null);
                        canvasView.resultCanvas.drawBitmap(originalBitmap, 0.0F, 0.0F, null);
                        canvasView.resetFaceLayers();
                        canvasView.resetSkinLayers();
                        canvasView.resetMakeupLayers();
                        // Null check before clearing, since acnePoints may not exist yet.
                        if (canvasView.acnePoints != null && canvasView.acnePoints.size() > 0) {
                            canvasView.acnePoints.clear();
                        }
                        canvasView.faceTool.reset();
                        // The saved filter index is zeroed as well, so a later apply restores
                        // filter 0.
                        selectedFilterIndex = 0;
                        effectFragment.getFilterState().reset();
                        canvasView.faceEdited = false;
                        canvasView.skinEdited = false;
                        canvasView.shapeEdited = false;
                        canvasView.makeupEdited = false;
                        // Clearing acneRadiusSet makes the next acne entry rebuild the brush and
                        // radius from defaults.
                        canvasView.acneRadiusSet = false;
                        showPage(4);
                        canvasView.invalidate();
                    } else if (id == R.id.button_straighten_rotate_left) {
                        canvasView.setScaleMatrix(3);
                    } else if (id == R.id.button_straighten_rotate_right) {
                        canvasView.setScaleMatrix(2);
                    } else if (id == R.id.button_straighten_flip_horizontal) {
                        canvasView.setScaleMatrix(4);
                    } else if (id == R.id.button_straighten_flip_vertical) {
                        canvasView.setScaleMatrix(5);
                    } else if (id == R.id.beauty_undo) {
                        currentMode = BeautyMode.ACNE;
                        if (canvasView.manualAcne) {
                            if (canvasView.acnePoints.size() > 0) {
                                // Drops one acne point when any exist, then rebuilds and refreshes
                                // the acne layer and redraws.
                                canvasView.acnePoints.remove(lastElement(canvasView.acnePoints));
                            }
                            // The undo icon is greyed out as soon as the point list becomes empty.
                            if (canvasView.acnePoints.size() == 0) {
                                undoButton.setImageResource(R.drawable.beauty_ic_undo_disabled);
                            }
                            canvasView.rebuildAcne();
                            canvasView.refreshAcne();
                            canvasView.invalidate();
                        }
                    } else if (id == R.id.beauty_help) {
                        // The main layout and the help view are looked up and inflated lazily,
                        // each only once.
                        if (mainLayout == null) {
                            mainLayout = (ViewGroup) findViewById(R.id.beauty_main_layout);
                        }
                        if (acneHelpView == null) {
                            acneHelpView = getLayoutInflater().inflate(R.layout.beauty_acne_help, mainLayout, false);
                        }
                        // The help view is added only when it has no parent. Adding a view that
                        // already has a parent throws IllegalStateException.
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
                        // Early return so that the closed-state lines below run only when the
                        // switch is unchecked.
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
                        canvasView.setBlushStyle(1);
                        // BlushTask runs on the shared thread pool rather than the serial default
                        // executor, so it can overlap other AsyncTasks.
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
                    // Working and backup acne bitmaps are mutable ARGB_8888 copies of the source.
                    // They are made again only when missing or recycled, so earlier acne work
                    // survives re-entry.
                    if (canvasView.acneBitmap == null || canvasView.acneBitmap.isRecycled()) {
                        canvasView.acneBitmap = canvasView.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    }
                    if (canvasView.acneBackup == null || canvasView.acneBackup.isRecycled()) {
                        canvasView.acneBackup = canvasView.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    }
                    // Default icon states are manual enabled, auto disabled and undo disabled. The
                    // auto panel branch below swaps them.
                    acneManualButton.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.beauty_ic_manual_manual, 0, 0);
                    acneAutoButton.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.beauty_ic_manual_auto_disabled, 0, 0);
                    undoButton.setImageResource(R.drawable.beauty_ic_undo_disabled);
                    // Set to 1 when the acne tool button itself was tapped and 0 for the auto or
                    // manual panel buttons. It chooses which layer is repainted below.
                    int acneClicked;
                    if (id == R.id.beauty_button_acne) {
                        setupTool(acneIndex);
                        currentMode = BeautyMode.ACNE;
                        showPage(0);
                        acneClicked = 1;
                    } else {
                        acneClicked = 0;
                    }
                    if (id == R.id.beauty_panel_auto) {
                        canvasView.manualAcne = false;
                        acneManualButton.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.beauty_ic_manual_manual_disabled, 0, 0);
                        acneAutoButton.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.beauty_ic_manual_auto, 0, 0);
                        undoButton.setImageResource(R.drawable.beauty_ic_undo_disabled);
                        acneSeekBar.setProgress(0);
                        canvasView.strength = 0;
                    } else if (id == R.id.beauty_panel_manual || acneClicked != 0) {
                        if (editable) {
                            // When the tool opens, the display is repainted from the source or
                            // from the filtered bitmap, depending on whether a filter is applied.
                            if (acneClicked != 0 && !effectFragment.getFilterState().isApplied()) {
                                canvasView.displayCanvas.drawBitmap(canvasView.sourceBitmap, 0.0F, 0.0F, canvasView.paint);
                                EffectFragment.applyFilter(canvasView.faceTool.filterIndex, canvasView.filterBitmap);
                            } else if (acneClicked != 0 && effectFragment.getFilterState().isApplied()) {
                                canvasView.displayCanvas.drawBitmap(canvasView.filteredBitmap, 0.0F, 0.0F, canvasView.paint);
                                EffectFragment.applyFilter(canvasView.faceTool.filterIndex, canvasView.filterBitmap);
                            } else if (acneClicked == 0) {
                                if (canvasView.acneBitmap != null && !canvasView.acneBitmap.isRecycled()) {
                                    canvasView.displayCanvas.drawBitmap(canvasView.acneBitmap, 0.0F, 0.0F, canvasView.paint);
                                }
                                EffectFragment.applyFilter(canvasView.faceTool.filterIndex, canvasView.filterBitmap);
                            } else if (acneClicked == 0 && effectFragment.getFilterState().isApplied()) {
                                canvasView.displayCanvas.drawBitmap(canvasView.filteredBitmap, 0.0F, 0.0F, canvasView.paint);
                                EffectFragment.applyFilter(canvasView.faceTool.filterIndex, canvasView.filterBitmap);
                            }
                        }
                        canvasView.manualAcne = true;
                        if (canvasView.acneRadiusSet) {
                            // Seek bar progress comes from the stored brush radius in screen
                            // units. For example, radius 20 at scale 1.5 gives (int)(30 - 10) * 2
                            // = 40. The cast happens before the doubling.
                            acneSeekBar.setProgress((int) (canvasView.acneRadius * canvasView.scale - 10.0F) * 2);
                        } else {
                            canvasView.initAcneBrush();
                            acneSeekBar.setProgress(15);
                            // On first use the radius is kept in image units. For example, scale 2
                            // gives (int)(17 / 2) = 8, and scale 0.5 gives 34.
                            canvasView.acneRadius = (int) (17.0F / canvasView.scale);
                        }
                        // Undo is enabled again only when acne points from earlier taps still
                        // exist.
                        if (canvasView.acnePoints != null && canvasView.acnePoints.size() > 0) {
                            undoButton.setImageResource(R.drawable.beauty_ic_undo);
                        }
                    }
                }
            } else {
                // In LANDMARK mode cancel only resets the label and calls cancelEdit, then returns
                // before the page or title change.
                if (currentMode.equals(BeautyMode.LANDMARK)) {
                    intensityLabel.setText(R.string.intensity);
                    cancelEdit();
                    return;
                }
                titleText.setText("Face Editor");
                showPage(4);
                if (editable) {
                    // Cancel saves the tool's current filter index, then redraws the display from
                    // the source so unapplied edits disappear from view.
                    selectedFilterIndex = canvasView.faceTool.filterIndex;
                    cancelEdit();
                    // With an applied filter the result layer is left as is and the filter is
                    // committed. Otherwise the result layer is also reset to the source.
                    if (effectFragment.getFilterState().isApplied()) {
                        canvasView.displayCanvas.drawBitmap(canvasView.sourceBitmap, 0.0F, 0.0F, canvasView.paint);
                        effectFragment.commitFilter();
                    } else {
                        canvasView.displayCanvas.drawBitmap(canvasView.sourceBitmap, 0.0F, 0.0F, canvasView.paint);
                        canvasView.resultCanvas.drawBitmap(canvasView.sourceBitmap, 0.0F, 0.0F, canvasView.paint);
                    }
                    EffectFragment.applyFilter(canvasView.faceTool.filterIndex, canvasView.filteredBitmap);
                    canvasView.setImageSize(imageHeight, imageWidth);
                    applied = false;
                    currentMode = BeautyMode.CANCEL;
                }
            }
        } else {
            // In LANDMARK mode apply only resets the label and calls applyEdit, then returns
            // before the page or title change.
            if (currentMode.equals(BeautyMode.LANDMARK)) {
                intensityLabel.setText(R.string.intensity);
                applyEdit();
                return;
            }
            titleText.setText("Face Editor");
            showPage(4);
            if (editable) {
                // Apply copies the index saved in selectedFilterIndex back into the face tool,
                // while cancel copies the other way.
                canvasView.faceTool.filterIndex = selectedFilterIndex;
                // While auto beauty is still running in AUTO mode, apply skips the buffer writes,
                // applyEdit and the switch to APPLY, leaving applied and currentMode as they were.
                if (!autoBeautyRunning || !currentMode.equals(BeautyMode.AUTO)) {
                    // Applying in acne mode writes the acne backup into both the buffer and the
                    // display layers, with null and recycled checks so a missing backup is skipped
                    // and not drawn.
                    if (currentMode.equals(BeautyMode.ACNE) && canvasView.acneBackup != null
                            && !canvasView.acneBackup.isRecycled()) {
                        canvasView.bufferCanvas.drawBitmap(canvasView.acneBackup, 0.0F, 0.0F, canvasView.paint);
                        canvasView.displayCanvas.drawBitmap(canvasView.acneBackup, 0.0F, 0.0F, canvasView.paint);
                    }
                    // Outside acne mode the filtered bitmap goes into the buffer and the source
                    // into the result before applyEdit runs, so applyEdit sees the updated layers.
                    if (!currentMode.equals(BeautyMode.ACNE)) {
                        canvasView.bufferCanvas.drawBitmap(canvasView.filterBitmap, 0.0F, 0.0F, canvasView.paint);
                        canvasView.resultCanvas.drawBitmap(canvasView.sourceBitmap, 0.0F, 0.0F, canvasView.paint);
                    }
                    applyEdit();
                    // The filter is committed only outside acne mode, which matches the layer
                    // writes above.
                    if (effectFragment.getFilterState().isApplied() && !currentMode.equals(BeautyMode.ACNE)) {
                        effectFragment.commitFilter();
                    }
                    applied = true;
                    currentMode = BeautyMode.APPLY;
                    canvasView.setImageSize(imageHeight, imageWidth);
                }
            }
        }
    }
}
