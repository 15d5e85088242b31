/*
 * Sets up a push notification service when the process starts, and offers static helpers that show
 * one native content ad inside a caller's container. loadNativeAd asks for an ad with a unit id
 * resolved from a stored key. When an ad arrives, it inflates the ad layout, hands it to
 * populateNativeAdView to bind headline, body, call to action, advertiser, image and logo, and
 * then swaps it into the container. The context given to loadNativeAd must be an Activity, because
 * its layout inflater is used.
 */
package lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.Splash_exit.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeContentAdView;
import com.u.securekeys.SecureEnvironment;

import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R;

import java.util.List;

import unnamed.AdListener;
import unnamed.NativeAdLoader;
import unnamed.AdRequest;
import unnamed.VideoSettings;
import unnamed.NativeAdBase;
import unnamed.AdOptions;
import unnamed.ContentAd;
import unnamed.PushService;
import unnamed.StorageConfig;

public class MyApplication extends Application {
  @Override
  public void onCreate() {
    super.onCreate();

    // The options are chained first and init() comes last, so the service starts with these
    // settings.
    PushService.configure(this)
            .autoPromptLocation(false)
            .inFocusDisplaying(PushService.DisplayOption.Notification)
            .unsubscribeWhenNotificationsDisabled(true)
            .filterOtherReceivers(true)
            .init();
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
  }

    public static void loadNativeAd(final Context context, final LinearLayout adContainer) {

        // With ads off, nothing is requested and the container keeps its current children.
        if (!StorageConfig.adsEnabled) return;

        // The unit id comes from a key read through SecureEnvironment and passed to StorageConfig;
        // the key's value is not spelled out in code.
        NativeAdLoader.Builder builder = new NativeAdLoader.Builder(context, StorageConfig.getAdUnitId(context,SecureEnvironment.getString("admob_native")));

        builder.forContentAd(new ContentAd.OnLoadedListener() {
            @Override
            public void onContentAdLoaded(ContentAd ad) {
                // The cast throws ClassCastException if the caller passed a non-Activity context
                // such as the application. Inflating with a null parent returns the layout root
                // itself.
                NativeContentAdView adView = (NativeContentAdView)((Activity)context).getLayoutInflater()
                        .inflate(R.layout.ad_content, null);
                populateNativeAdView(ad, adView);
                // Clearing first means a second load replaces the earlier ad instead of stacking
                // below it.
                adContainer.removeAllViews();
                adContainer.addView(adView);
            }
        });

        // Video assets start with sound on.
        AdOptions adOptions = new AdOptions.Builder()
                .setVideoSettings(new VideoSettings.Builder().setStartMuted(false).build())
                .build();

        builder.withAdOptions(adOptions);

        // A failure is only logged, so the container is left as it was.
        NativeAdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Log the failure.
                Log.e("error", "Failed to load native ad:: " + errorCode);
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    public static void populateNativeAdView(ContentAd nativeContentAd,
                                        NativeContentAdView adView) {

        // Bind the asset views of the layout.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        // The asset views are registered on the ad view before any text is set, because the
        // setters below read them back through the getters.
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        // Text assets are displayed without checks.
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

        List<NativeAdBase.Image> images = nativeContentAd.getImages();

        // Only the first image is shown; with an empty list the image view keeps whatever the
        // layout gave it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // The logo may be missing and is checked first.
        NativeAdBase.Image logoImage = nativeContentAd.getLogo();

        if (logoImage == null) {
            // INVISIBLE keeps the logo's space in the layout, so the other assets do not shift
            // when an ad has no logo.
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
    }
}
