package com.elvalia.beautylib;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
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
import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R;
import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.activity.CropActivity;
import unnamed.ColorAdapter;
import unnamed.ColorSwatchPicker;
import unnamed.SparkleAnimation;
import unnamed.FadeEffect;

@SuppressWarnings("deprecation")
public class BeautyActivity extends AppCompatActivity {

    ViewGroup mainLayout;
    ViewGroup container;
    AcneTask acneTask;
    Switch compareSwitch;
    BeautyCanvasView canvasView;
    SeekBar strengthSeekBar;
    SeekBar slimSeekBar;
    SeekBar smoothSeekBar;
    TextView mouthLabel;
    TextView smoothLabel;
    TextView intensityLabel;
    TextView autoPanelLabel;
    TextView enlargeLabel;
    TextView titleText;
    Animation bottomDownAnim;
    Animation bottomUpAnim;
    ImageView blushStyle1;
    ImageView blushStyle2;
    ImageView acneBitmapView;
    ImageView blushStyle4;
    LinearLayout blushStyleContainer;
    View headerView;
    View customContainer;
    View autoManualContainer;
    ImageView previewImage;
    boolean mouthOpen = true;
    Context context = this;
    ViewFlipper viewFlipper;
    int maxFaces = 4;
    ColorAdapter colorAdapter;
    ColorSwatchPicker faceDetector;
    EffectFragment effectFragment;
    View bottomView;
    ProgressDialog detectFaceDialog;
    SeekBar intensitySeekBar;
    int[] faceLandmarks;
    int[] faceRect;
    boolean autoFlag = true;
    int screenHeight = 0;
    int imageWidth2 = 0;
    ProgressDialog loadingDialog;
    ProgressDialog loadingDialog2;
    ProgressDialog autoProgressDialog;
    ProgressDialog busyDialog;
    boolean acneDetecting = false;
    boolean autoBeautyRunning = false;
    boolean smoothDetecting = false;
    RecyclerView colorRecycler;
    View bottomDivider;
    View bottomBar;
    int acneRadius = 3;
    LinearLayout bottomBar2;
    boolean acneRefreshPending = false;
    boolean autoRefreshPending = false;
    int currentLevel = initialLevel;
    View acneHelpView;

    ImageView toolIcon1;
    ImageView toolIcon2;
    ImageView toolIcon3;
    ImageView toolIcon4;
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

    private ImageView applyButton;
    private ImageView applyAutoButton;
    private ImageView applyColorButton;
    private ImageView baseIcon;
    private ImageView cancelAutoButton;
    private ImageView applyImage;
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

    class DrawState {
        int left;
        int top;
        int right;
        int bottom;
        int bottomY;
        int eyeBagLevel;
        int mode;
    }

    public enum BeautyMode {
        NONE, AUTO, FILTER, SKIN, ACNE, SLIM, EYEBAG, ENLARGE, BRIGHTEN, APPLY, CANCEL, LIP, BLUSH, BASE, EYECOLOR, LANDMARK, TEETH
    }

    BeautyMode currentMode = BeautyMode.NONE;

    public static String savedImagePath;
    int selectedFilterIndex;

    Bitmap originalBitmap;
    public static String label;

    @Override
    public void onCreate(Bundle bundle) {
        // The window feature must be requested before any content is set, so this stays ahead of
        // super.onCreate() and setContentView().
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(bundle);

        setContentView(R.layout.activity_beauty);

        loadInterstitialAd(this);
        showInterstitialAd();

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

        // All progress dialogs are non-cancelable, so back or an outside tap cannot dismiss them
        // while their work is still running.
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

        originalBitmap = CropActivity.sharedBitmap;
        // The editor cannot work without the bitmap handed over from the crop screen, so the
        // activity closes at once and the return keeps the rest of setup from touching null views.
        if (originalBitmap == null) {
            Toast toast = Toast.makeText(context, R.string.save_image_lib_loading_error_message, Toast.LENGTH_SHORT);
            // Centers the toast and halves its default offsets instead of using the default bottom
            // position.
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();

            finish();
            return;
        } else {
            canvasView = new BeautyCanvasView(this);

            // A non-null bundle means the activity is being recreated. Each key has to match,
            // spelling included, the key the state was stored under, or the getter quietly returns
            // false, 0 or null.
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
                canvasView.enabled = bundle.getBoolean("isFirstTime");

                // The second argument tells setupFaceData whether the restored face data and flags
                // should be reused rather than starting over.
                setupFaceData(canvasView, true);
            } else {
                setupFaceData(canvasView, false);
            }
        }

        // getSize() only exists from API 13; older devices fall back to the deprecated Display
        // getters, which is why the class suppresses deprecation warnings.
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

        compareSwitch = (Switch) findViewById(R.id.beauty_action_switch_mouth);
        compareSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Both branches differ only in label and flag. Once autoFlag is false, every
                // toggle rebuilds the makeup on the thread pool, so it does not wait behind other
                // AsyncTasks on the default serial executor.
                if (compareSwitch.isChecked()) {
                    mouthLabel.setText(R.string.mouth_open);
                    mouthOpen = true;
                    if (!autoFlag) {
                        // The stroke path is recomputed only when no blush is applied.
                        if (!canvasView.hasBlush)
                            canvasView.updateStrokePath();

                        new MakeupTask(canvasView).executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    mouthLabel.setText(R.string.mouth_closed);
                    mouthOpen = false;
                    if (!autoFlag) {
                        if (!canvasView.hasBlush)
                            canvasView.updateStrokePath();

                        new MakeupTask(canvasView).executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });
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
        // Clickable containers consume touches, so taps on their empty areas do not fall through
        // to the canvas underneath.
        container.setClickable(true);
        bottomBar2 = (LinearLayout) findViewById(R.id.beauty_color_toggle_button_container);
        blushStyleContainer = (LinearLayout) findViewById(R.id.beauty_blush_style_container);

        View autoFilterContainer = findViewById(R.id.beauty_auto_filter_container);
        autoFilterContainer.setClickable(true);

        View colorContainer = findViewById(R.id.beauty_color_container);
        colorContainer.setClickable(true);

        intensityLabel = (TextView) findViewById(R.id.beauty_edit_label);
        smoothLabel = (TextView) findViewById(R.id.beauty_custom_edit_label);
        bottomDivider = findViewById(R.id.straighten_footer);
        autoPanelLabel = (TextView) findViewById(R.id.beauty_panel_auto);
        enlargeLabel = (TextView) findViewById(R.id.beauty_panel_manual);
        previewImage = (ImageView) findViewById(R.id.beauty_undo);

        titleText = (TextView) findViewById(R.id.beauty_action_label);
        blushStyle1 = (ImageView) findViewById(R.id.blush_style_1);
        blushStyle2 = (ImageView) findViewById(R.id.blush_style_2);
        acneBitmapView = (ImageView) findViewById(R.id.blush_style_3);
        blushStyle4 = (ImageView) findViewById(R.id.blush_style_4);

        strengthSeekBar = (SeekBar) findViewById(R.id.beauty_seekbar);
        slimSeekBar = (SeekBar) findViewById(R.id.beauty_custom_seekbar);
        smoothSeekBar = (SeekBar) findViewById(R.id.beauty_auto_seekbar);
        strengthSeekBar.setOnSeekBarChangeListener(seekBarListener);
        slimSeekBar.setOnSeekBarChangeListener(seekBarListener);
        smoothSeekBar.setOnSeekBarChangeListener(seekBarListener);
        // Every slider runs from 0 to 25 and shares one listener, which has to tell them apart by
        // the SeekBar it receives.
        smoothSeekBar.setMax(25);
        strengthSeekBar.setMax(25);
        slimSeekBar.setMax(25);

        intensitySeekBar = (SeekBar) findViewById(R.id.beauty_color_seekbar);
        intensitySeekBar.setOnSeekBarChangeListener(seekBarListener);
        intensitySeekBar.setMax(25);

        mainLayout = (ViewGroup) findViewById(R.id.beauty_main_layout);
        // These rules only take effect because mainLayout is a RelativeLayout; they keep the
        // canvas between the header and the toolbar instead of underneath them.
        RelativeLayout.LayoutParams canvasParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        canvasParams.addRule(RelativeLayout.ABOVE, R.id.beauty_toolbar);
        canvasParams.addRule(RelativeLayout.BELOW, R.id.beauty_header);

        mainLayout.addView(canvasView, canvasParams);

        bottomView = findViewById(R.id.beauty_toolbar);
        bottomBar = findViewById(R.id.beauty_effect_fragment_container);
        View height = bottomBar;
        height.setClickable(true);

        // The effect fragment must exist before the back and compare handlers call effectFragment.
        ensureEffectFragment();

        viewFlipper = (ViewFlipper) findViewById(R.id.beauty_view_flipper);
        // Child 4 is the main tool page. onBackPressed treats it as the home page and offers to
        // save only from there.
        viewFlipper.setDisplayedChild(4);
        viewFlipper.bringToFront();

        setupColorPicker();
        RecyclerView recycler = (RecyclerView) findViewById(R.id.beauty_filter_recycler_view);
        colorRecycler = (RecyclerView) findViewById(R.id.beauty_color_recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler.setLayoutManager(layoutManager);
        // faceDetector and colorAdapter are handed to the lists as they are after
        // setupColorPicker() has run.
        recycler.setAdapter(faceDetector);
        recycler.setItemAnimator(new DefaultItemAnimator());

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(context);
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorRecycler.setLayoutManager(layoutManager2);
        colorRecycler.setAdapter(colorAdapter);
        colorRecycler.setItemAnimator(new DefaultItemAnimator());

        View view = findViewById(R.id.beauty_button_compare);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Holding the compare button shows the original image, and releasing it goes back
                // to the edited one.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setPressed(true);
                    canvasView.showOriginal = true;
                    canvasView.invalidate();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.setPressed(false);
                    canvasView.showOriginal = false;
                    // The preview is rebuilt on release only when no effect is active in the
                    // fragment.
                    if (!effectFragment.getEffectState().isActive()) {
                        canvasView.refreshPreview();
                    }
                    canvasView.invalidate();
                }

                // Returning true consumes ACTION_DOWN, which is what lets this listener receive
                // the matching ACTION_UP.
                return true;
            }
        });
    }

    /**
     * Plays a sound and fires one burst of 50 particles over the canvas, each fading over 1500 ms.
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

    @Override
    public void onBackPressed() {
        // Back presses are handled in this order: close the acne help overlay, then leave the
        // current tool page, and only from the main page ask to save.
        if (acneHelpView != null && acneHelpView.getVisibility() == View.VISIBLE) {
            acneHelpView.setVisibility(View.GONE);
        } else {
            // On page 2 the effect fragment handles back first. The main page is shown only if the
            // fragment did not consume the press.
            if (viewFlipper.getDisplayedChild() == 2) {
                if (!effectFragment.handleBackPressed()) {
                    showPage(4);
                }

            } else if (viewFlipper.getDisplayedChild() != 4) {
                // Leaving a tool page routes through the same handler as its cancel button, so
                // uncommitted edits are discarded in the same way. AUTO mode has its own cancel
                // button.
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
}
