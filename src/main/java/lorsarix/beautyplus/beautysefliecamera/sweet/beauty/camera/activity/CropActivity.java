/*
 * Crop screen for one image. onCreate decodes the image named by the "selectedImagePath" extra,
 * capped by "MAX_SIZE", and puts it into a CropImageView; if decoding fails, it shows an error and
 * closes. The user rotates the image and picks a free, original or fixed aspect ratio, and the
 * chosen option is tinted with the accent color. Done stores the cropped result in the static
 * sharedBitmap, starts BeautyActivity with request code 11, then shows an interstitial ad. When
 * that activity returns RESULT_OK, this one also returns RESULT_OK and closes. The interstitial is
 * created and loaded at start and loaded again each time it is closed.
 */
package lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.isseiaoki.simplecropview.CropImageView;
import com.elvalia.beautylib.BeautyActivity;
import com.u.securekeys.SecureEnvironment;

import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R;

import unnamed.AdListener;
import unnamed.AdRequest;
import unnamed.InterstitialAd;
import unnamed.StorageConfig;
import unnamed.BitmapLoader;

public class CropActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView doneButton, cancelButton, rotateLeftButton, rotateRightButton;

    /**
     * Public and static, so it outlives this activity and is reachable from other classes. It
     * first holds the decoded source, and Done replaces it with the cropped result.
     */
    public static Bitmap sharedBitmap;
    /**
     * Used only to tell whether decoding succeeded.
     */
    private Bitmap sourceBitmap;
    CropImageView cropImageView;

    /**
     * Each crop option has an icon and a label that are always recolored together: white when
     * idle, accent when selected.
     */
    ImageView freeIcon, originalIcon, ratio11Icon, ratio34Icon, ratio43Icon, ratio46Icon, ratio64Icon, ratio916Icon, ratio169Icon;
    private LinearLayout freeLayout, originalLayout, ratio11Layout, ratio34Layout, ratio43Layout, ratio46Layout, ratio64Layout, ratio916Layout, ratio169Layout;

    TextView freeText, originalText, ratio11Text, ratio34Text, ratio43Text, ratio46Text, ratio64Text, ratio916Text, ratio169Text;

    private InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_crop);

        // The ad is set up before the image is decoded, so it is requested even when decoding
        // later fails and the screen closes.
        initInterstitialAd(this);
        loadInterstitialAd();

        // Any failure in setup or decoding, including an OutOfMemoryError, or a missing extras
        // bundle, leaves sourceBitmap null: the screen then says so and closes.
        try {
            initViews();
            Bundle extras = getIntent().getExtras();
            // Bundle.getInt returns 0 when "MAX_SIZE" is absent, and a null extras bundle throws
            // here and is swallowed below.
            sourceBitmap = BitmapLoader.decodeScaled(extras.getString("selectedImagePath"), extras.getInt("MAX_SIZE"));
            sharedBitmap = sourceBitmap;
            // A bitmap the view already holds is kept, not replaced by the new decode.
            if (cropImageView.getImageBitmap() == null) {
                cropImageView.setImageBitmap(sharedBitmap);
            }
        } catch (Exception e) {

        } catch (Error error) {

        }
        // Errors are caught silently above, so this null check is the only failure signal. The
        // check sits after the try so a bad path, a missing extra or running out of memory all end
        // the same way.
        if (sourceBitmap == null) {
            Toast.makeText(this, R.string.save_image_lib_loading_error_message, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Free is the starting crop mode, so its option starts highlighted.
        freeIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
        freeText.setTextColor(getResources().getColor(R.color.colorAccent));

    }

    /**
     * Taps land on the container layouts (lll_ ids), while the inner icons and labels (ll_ and tv_
     * ids) are only recolored. Views must be found here before onCreate tints the free option.
     */
    private void initViews() {

        freeIcon = (ImageView) findViewById(R.id.ll_free);
        originalIcon = (ImageView) findViewById(R.id.ll_Original);
        ratio11Icon = (ImageView) findViewById(R.id.ll_1_1);
        ratio34Icon = (ImageView) findViewById(R.id.ll_3_4);
        ratio43Icon = (ImageView) findViewById(R.id.ll_4_3);
        ratio46Icon = (ImageView) findViewById(R.id.ll_4_6);
        ratio64Icon = (ImageView) findViewById(R.id.ll_6_4);
        ratio916Icon = (ImageView) findViewById(R.id.ll_9_16);
        ratio169Icon = (ImageView) findViewById(R.id.ll_16_9);

        freeText = (TextView) findViewById(R.id.tv_free);
        originalText = (TextView) findViewById(R.id.tv_Original);
        ratio11Text = (TextView) findViewById(R.id.tv_1_1);
        ratio34Text = (TextView) findViewById(R.id.tv_3_4);
        ratio43Text = (TextView) findViewById(R.id.tv_4_3);
        ratio46Text = (TextView) findViewById(R.id.tv_4_6);
        ratio64Text = (TextView) findViewById(R.id.tv_6_4);
        ratio916Text = (TextView) findViewById(R.id.tv_9_16);
        ratio169Text = (TextView) findViewById(R.id.tv_16_9);

        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        freeLayout = (LinearLayout) findViewById(R.id.lll_free);
        freeLayout.setOnClickListener(this);
        originalLayout = (LinearLayout) findViewById(R.id.lll_Original);
        originalLayout.setOnClickListener(this);
        ratio11Layout = (LinearLayout) findViewById(R.id.lll_1_1);
        ratio11Layout.setOnClickListener(this);
        ratio34Layout = (LinearLayout) findViewById(R.id.lll_3_4);
        ratio34Layout.setOnClickListener(this);
        ratio43Layout = (LinearLayout) findViewById(R.id.lll_4_3);
        ratio43Layout.setOnClickListener(this);
        ratio46Layout = (LinearLayout) findViewById(R.id.lll_4_6);
        ratio46Layout.setOnClickListener(this);
        ratio64Layout = (LinearLayout) findViewById(R.id.lll_6_4);
        ratio64Layout.setOnClickListener(this);
        ratio916Layout = (LinearLayout) findViewById(R.id.lll_9_16);
        ratio916Layout.setOnClickListener(this);
        ratio169Layout = (LinearLayout) findViewById(R.id.lll_16_9);
        ratio169Layout.setOnClickListener(this);
        // FREE matches the option that onCreate highlights at start.
        cropImageView.setCropMode(CropImageView.CropMode.FREE);

        doneButton = (ImageView) findViewById(R.id.buttonDone);
        doneButton.setOnClickListener(this);
        cancelButton = (ImageView) findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(this);
        rotateLeftButton = (ImageView) findViewById(R.id.buttonRotateLeft);
        rotateLeftButton.setOnClickListener(this);
        rotateRightButton = (ImageView) findViewById(R.id.buttonRotateRight);
        rotateRightButton.setOnClickListener(this);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on the view id. Any Exception or Error is swallowed, so a step that throws skips
     * the rest of its case and leaves the screen as it was.
     */
    @Override
    public void onClick(View v) {

        try {
            switch (v.getId()) {
                case R.id.buttonCancel:
                    finish();
                    break;

                case R.id.buttonDone:

                    // The cropped bitmap must be stored before BeautyActivity starts, since it is
                    // handed over only through this static field.
                    sharedBitmap = cropImageView.getCroppedBitmap();
                    startActivityForResult(new Intent(this, BeautyActivity.class), 11);

                    // The ad is shown after the launch, so it opens over the next screen.
                    // showInterstitialAd does nothing when ads are off or no ad has loaded.
                    showInterstitialAd();
                    break;

                case R.id.buttonRotateLeft:
                    cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                    break;

                case R.id.buttonRotateRight:
                    cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                    break;

                //layouts
                case R.id.lll_free:
                    // Every ratio case resets all nine options to white, then tints the chosen
                    // one, then sets the mode. Resetting after tinting would wipe the new
                    // highlight.
                    resetRatioHighlights();
                    freeIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                    freeText.setTextColor(getResources().getColor(R.color.colorAccent));
                    cropImageView.setCropMode(CropImageView.CropMode.FREE);
                    break;

                case R.id.lll_Original:
                    resetRatioHighlights();
                    originalIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                    originalText.setTextColor(getResources().getColor(R.color.colorAccent));
                    // FIT_IMAGE makes the frame keep the image's own proportions, which is what
                    // the Original option offers.
                    cropImageView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                    break;

                case R.id.lll_1_1:
                    resetRatioHighlights();
                    ratio11Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                    ratio11Text.setTextColor(getResources().getColor(R.color.colorAccent));
                    cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                    break;

                case R.id.lll_3_4:
                    resetRatioHighlights();
                    ratio34Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                    ratio34Text.setTextColor(getResources().getColor(R.color.colorAccent));
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                    break;

                case R.id.lll_4_3:
                    resetRatioHighlights();
                    ratio43Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                    ratio43Text.setTextColor(getResources().getColor(R.color.colorAccent));
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                    break;

                case R.id.lll_4_6:
                    resetRatioHighlights();
                    ratio46Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                    ratio46Text.setTextColor(getResources().getColor(R.color.colorAccent));
                    // 4:6 and 6:4 have no preset crop mode, so they are set as custom
                    // width-to-height ratios; 4:6 gives a frame taller than it is wide.
                    cropImageView.setCustomRatio(4, 6);
                    break;

                case R.id.lll_6_4:
                    resetRatioHighlights();
                    ratio64Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                    ratio64Text.setTextColor(getResources().getColor(R.color.colorAccent));
                    cropImageView.setCustomRatio(6, 4);
                    break;

                case R.id.lll_9_16:
                    resetRatioHighlights();
                    ratio916Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                    ratio916Text.setTextColor(getResources().getColor(R.color.colorAccent));
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                    break;

                case R.id.lll_16_9:
                    resetRatioHighlights();
                    ratio169Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                    ratio169Text.setTextColor(getResources().getColor(R.color.colorAccent));
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                    break;
            }

        } catch (Exception e) {

        } catch (Error error) {

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 11 closes this screen. If BeautyActivity is
        // cancelled, the crop screen stays open for another try.
        if (resultCode == RESULT_OK) {
            if (requestCode == 11) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Covers all nine icon and label pairs, so only one option can look selected after a case
     * re-tints its own pair.
     */
    public void resetRatioHighlights() {
        freeIcon.setColorFilter(getResources().getColor(R.color.white));
        freeText.setTextColor(getResources().getColor(R.color.white));
        originalIcon.setColorFilter(getResources().getColor(R.color.white));
        originalText.setTextColor(getResources().getColor(R.color.white));
        ratio11Icon.setColorFilter(getResources().getColor(R.color.white));
        ratio11Text.setTextColor(getResources().getColor(R.color.white));
        ratio34Icon.setColorFilter(getResources().getColor(R.color.white));
        ratio34Text.setTextColor(getResources().getColor(R.color.white));
        ratio43Icon.setColorFilter(getResources().getColor(R.color.white));
        ratio43Text.setTextColor(getResources().getColor(R.color.white));
        ratio46Icon.setColorFilter(getResources().getColor(R.color.white));
        ratio46Text.setTextColor(getResources().getColor(R.color.white));
        ratio64Icon.setColorFilter(getResources().getColor(R.color.white));
        ratio64Text.setTextColor(getResources().getColor(R.color.white));
        ratio916Icon.setColorFilter(getResources().getColor(R.color.white));
        ratio916Text.setTextColor(getResources().getColor(R.color.white));
        ratio169Icon.setColorFilter(getResources().getColor(R.color.white));
        ratio169Text.setTextColor(getResources().getColor(R.color.white));
    }

    public void initInterstitialAd(Context context) {
        // An already loaded ad is kept. Otherwise a fresh instance replaces the old one, and
        // loadInterstitialAd has to be called to fetch it.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            return;
        }

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(StorageConfig.getAdUnitId(context, SecureEnvironment.getString("admob_inter")));
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // Reloading on close means a later Done can show another ad without recreating the
                // activity.
                loadInterstitialAd();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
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

    public void loadInterstitialAd() {
        // Skips the request while an ad is already loaded or before initInterstitialAd has made
        // one.
        if (interstitialAd != null && !interstitialAd.isLoaded()) {

            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public void showInterstitialAd() {
        // The ads switch only gates showing; creating and loading above happen either way.
        if (!StorageConfig.adsEnabled) return;

        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

}
