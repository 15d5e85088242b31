/*
 * Shows the finished picture, lets the user send it to another app, and runs a delayed rating
 * prompt along with banner and interstitial ads. onCreate sets up the ads first, schedules the
 * rating prompt, and then binds the buttons; every button goes through onClick, which builds one
 * share intent and routes it by view id. The image comes from static fields on BeautyActivity:
 * sourceBitmap for the preview and savedImagePath for the file that is shared. Leaving through the
 * home button or the back key restarts StartActivity in a fresh task and then shows the
 * interstitial if one has finished loading. Rating state is split between the in-memory
 * StorageConfig.rateCompleted flag and the isRate preference.
 */
package lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.ShareImage;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalia.beautylib.BeautyActivity;
import com.u.securekeys.SecureEnvironment;

import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R;
import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.Splash_exit.activity.StartActivity;

import java.io.File;

import unnamed.AdListener;
import unnamed.AdRequest;
import unnamed.BannerAdView;
import unnamed.BannerSize;
import unnamed.InterstitialAd;
import unnamed.StorageConfig;

/**
 * Acts as the click listener for the five buttons bound in setupViews; no other view registers
 * this listener, so the switch in onClick only sees their ids.
 */
public class ShareActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView shareImageView;
    private ImageView homeButton;
    private ImageView moreButton;
    private ImageView facebookButton;
    private ImageView instagramButton;
    private ImageView whatsappButton;
    /**
     * Null until setupInterstitialAd runs; each later setup call replaces it with a new instance
     * unless the current one is already loaded.
     */
    private InterstitialAd interstitialAd;
    /**
     * Holds the banner once it loads; it is looked up in onCreate before setupBannerAd, which
     * relies on it being set.
     */
    private FrameLayout adContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout must be set before any findViewById call, because adContainer and the buttons
        // are looked up from it.
        setContentView(R.layout.activity_save);

        adContainer = findViewById(R.id.adMobView);
        setupBannerAd();
        setupInterstitialAd(this);
        // Loading needs the instance created on the previous line; in the opposite order,
        // loadInterstitialAd would find null and request nothing.
        loadInterstitialAd();

        // The rating dialog appears two seconds after creation. The Handler is not cancelled, so
        // the callback shows nothing once the activity is closing, or once the user has rated or
        // chosen never (isRate) or closed the prompt in this run (rateCompleted).
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed() && !StorageConfig.rateCompleted
                        && !getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("isRate", false)) {
                    showRateDialog();
                }
            }
        }, 2000);
        // Runs synchronously, so the buttons and the preview are in place long before the delayed
        // rating callback can fire.
        setupViews();
    }

    private void setupViews() {
        homeButton = findViewById(R.id.icHome);
        homeButton.setOnClickListener(this);
        shareImageView = findViewById(R.id.main_share_image);
        moreButton = findViewById(R.id.ivMore);
        moreButton.setOnClickListener(this);
        facebookButton = findViewById(R.id.ivFacebook);
        facebookButton.setOnClickListener(this);
        instagramButton = findViewById(R.id.ivInsta);
        instagramButton.setOnClickListener(this);
        whatsappButton = findViewById(R.id.ivWhatsapp);
        whatsappButton.setOnClickListener(this);
        showSharedImage();
    }

    private void showSharedImage() {
        // When BeautyActivity.sourceBitmap is null, the view keeps whatever image the layout gave
        // it.
        if (BeautyActivity.sourceBitmap != null) {
            shareImageView.setImageBitmap(BeautyActivity.sourceBitmap);
        }
    }


    /**
     * Builds a full-screen transparent dialog whose only exits are its four buttons. Close and
     * Rate set rateCompleted for the rest of this process. Rate and Never also save isRate, which
     * the onCreate check reads to skip the prompt on later visits. Later sets nothing, so the
     * prompt returns the next time this screen opens.
     */
    private void showRateDialog() {

        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        double margin_height = displayMetrics.heightPixels;
        double margin_width = displayMetrics.widthPixels;

        // With both of these disabled, neither the back key nor a tap outside can dismiss the
        // dialog, so one of the buttons below must be used.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // Multiplying by 1 keeps the full display size in pixels, so the dialog covers the whole
        // screen.
        dialog.getWindow().setLayout((int) (margin_width * 1), (int) (margin_height * 1));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.layout_rate);

        ImageView icRateClose = dialog.findViewById(R.id.icRateClose);
        icRateClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StorageConfig.rateCompleted = true;
                dialog.dismiss();
            }
        });

        ImageView ivRate = dialog.findViewById(R.id.ivRate);
        ivRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The store is opened before the flags are set; if no store app answers,
                // openPlayStore only shows a toast, and the flags below are still saved.
                openPlayStore();
                StorageConfig.rateCompleted = true;
                // The onCreate check reads isRate from the preferences file named after the
                // package, so this only suppresses later prompts if saveBoolean writes to that
                // same file.
                StorageConfig.saveBoolean(ShareActivity.this, "isRate", true);
                dialog.dismiss();
            }
        });

        TextView txtLater = dialog.findViewById(R.id.txtLater);
        txtLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Later sets no flag, so the next visit to this screen shows the prompt again.
                dialog.dismiss();
            }
        });

        TextView txtNever = dialog.findViewById(R.id.txtNever);
        txtNever.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StorageConfig.rateCompleted = true;
                StorageConfig.saveBoolean(ShareActivity.this, "isRate", true);
                dialog.dismiss();
            }
        });

        // The stars only change drawables; the chosen count is never stored or passed on, and it
        // does not change what the Rate button does.
        final ImageView ivStar1 = dialog.findViewById(R.id.ivStar1);
        final ImageView ivStar2 = dialog.findViewById(R.id.ivStar2);
        final ImageView ivStar3 = dialog.findViewById(R.id.ivStar3);
        final ImageView ivStar4 = dialog.findViewById(R.id.ivStar4);
        final ImageView ivStar5 = dialog.findViewById(R.id.ivStar5);

        // Each star fills itself and every lower star and blanks the higher ones; tapping star 3,
        // for example, leaves stars 1 to 3 filled and stars 4 and 5 blank.
        ivStar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivStar1.setImageResource(R.drawable.ic_star_fill);
                ivStar2.setImageResource(R.drawable.ic_star_blank);
                ivStar3.setImageResource(R.drawable.ic_star_blank);
                ivStar4.setImageResource(R.drawable.ic_star_blank);
                ivStar5.setImageResource(R.drawable.ic_star_blank);
            }
        });

        ivStar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivStar1.setImageResource(R.drawable.ic_star_fill);
                ivStar2.setImageResource(R.drawable.ic_star_fill);
                ivStar3.setImageResource(R.drawable.ic_star_blank);
                ivStar4.setImageResource(R.drawable.ic_star_blank);
                ivStar5.setImageResource(R.drawable.ic_star_blank);
            }
        });

        ivStar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivStar1.setImageResource(R.drawable.ic_star_fill);
                ivStar2.setImageResource(R.drawable.ic_star_fill);
                ivStar3.setImageResource(R.drawable.ic_star_fill);
                ivStar4.setImageResource(R.drawable.ic_star_blank);
                ivStar5.setImageResource(R.drawable.ic_star_blank);
            }
        });

        ivStar4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivStar1.setImageResource(R.drawable.ic_star_fill);
                ivStar2.setImageResource(R.drawable.ic_star_fill);
                ivStar3.setImageResource(R.drawable.ic_star_fill);
                ivStar4.setImageResource(R.drawable.ic_star_fill);
                ivStar5.setImageResource(R.drawable.ic_star_blank);
            }
        });

        ivStar5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivStar1.setImageResource(R.drawable.ic_star_fill);
                ivStar2.setImageResource(R.drawable.ic_star_fill);
                ivStar3.setImageResource(R.drawable.ic_star_fill);
                ivStar4.setImageResource(R.drawable.ic_star_fill);
                ivStar5.setImageResource(R.drawable.ic_star_fill);
            }
        });

        dialog.show();
    }

    public void openPlayStore() {
        // The market scheme with this app's own package name opens the store on this app's
        // listing.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ShareActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View view) {
        // The share intent is built before checking which view was clicked, so home clicks also
        // resolve the file URI. BeautyActivity.savedImagePath must therefore hold a valid path.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_TEXT, StorageConfig.shareMessage + " Create By : https://play.google.com/store/apps/details?id=" + getPackageName());
        // From API 23 up, a content URI from FileProvider is shared, and its authority string must
        // match the provider declared for the app; below that, a plain file URI is used.
        share.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? FileProvider.getUriForFile(this, "lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.provider", new File(BeautyActivity.savedImagePath)) : Uri.fromFile(new File(BeautyActivity.savedImagePath)));

        // Ids not listed here fall through without any action.
        switch (view.getId()) {
            case R.id.icHome:
                onBackPressed();
                break;
            case R.id.ivFacebook:
                try {
                    // setPackage pins the intent to one app, so when that app is missing
                    // startActivity throws and the catch shows a toast instead.
                    share.setPackage("com.facebook.katana");
                    startActivity(share);
                } catch (Exception ex) {
                    Toast.makeText(ShareActivity.this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.ivInsta:
                try {
                    share.setPackage("com.instagram.android");
                    startActivity(share);
                } catch (Exception ex) {
                    Toast.makeText(ShareActivity.this, "Instagram doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.ivMore:
                // The chooser lets the user pick any app that accepts the image; unlike the other
                // share cases, this call has no try block around it.
                startActivity(Intent.createChooser(share, "Share Image using"));
                break;

            case R.id.ivWhatsapp:
                try {
                    share.setPackage("com.whatsapp");
                    startActivity(share);
                } catch (Exception ex) {
                    Toast.makeText(ShareActivity.this, "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ShareActivity.this, StartActivity.class);
        // Together these flags clear every activity in the current task, so the user lands on
        // StartActivity with nothing to go back to; super.onBackPressed is not called.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // The interstitial is shown after StartActivity has been requested; if no ad has loaded
        // yet, nothing appears.
        showInterstitialAd();
    }


    /**
     * Admob
     */

    private void setupBannerAd() {
        // With ads switched off, no banner is created and adContainer keeps whatever the layout
        // put in it.
        if (!StorageConfig.adsEnabled) {
            return;
        }

        final BannerAdView bannerView = new BannerAdView(this);
        bannerView.setAdSize(BannerSize.SMART_BANNER);
        // The unit id is resolved through StorageConfig.getAdUnitId from the value
        // SecureEnvironment holds under the name admob_banner.
        bannerView.setAdUnitId(StorageConfig.getAdUnitId(this, SecureEnvironment.getString("admob_banner")));
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Clears the container first, so only this banner sits in it even if the load
                // callback fires more than once.
                if (adContainer != null) {
                    adContainer.removeAllViews();
                }

                adContainer.addView(bannerView);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerView.loadAd(adRequest);
        // Empties the container right after the request, so the slot stays blank until onAdLoaded
        // adds the banner.
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
    }

    /**
     * Returns early when a loaded ad already exists, so a ready ad is not discarded. Unlike
     * setupBannerAd and showInterstitialAd, this method does not check adsEnabled; ads are
     * requested either way, and only showing them depends on that flag.
     */
    public void setupInterstitialAd(Context activity) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            return;
        }
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(StorageConfig.getAdUnitId(activity, SecureEnvironment.getString("admob_inter")));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                // Requests the next ad as soon as one is closed, so a later showInterstitialAd
                // call has an ad ready.
                loadInterstitialAd();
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
        // Skips the request when there is no instance or the current ad is already loaded, so a
        // ready ad is not replaced.
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public void showInterstitialAd() {
        if (!StorageConfig.adsEnabled) {
            return;
        }
        // Shows only an ad that has finished loading; otherwise the call returns without doing
        // anything.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

}
