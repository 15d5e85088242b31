/*
 * Gallery of saved creations. onCreate requests a banner ad for the top container, then binds a
 * grid to the shared CreationStore.images list. Before filling the list it checks storage read
 * permission; on Android M and above it may ask first, and the answer arrives in
 * onRequestPermissionsResult. Loading clears the list, scans the app's folder on external storage,
 * and orders the entries in reverse of their natural order.
 */
package lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.u.securekeys.SecureEnvironment;

import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R;

import java.io.File;
import java.util.Collections;

import unnamed.AdListener;
import unnamed.AdRequest;
import unnamed.BannerSize;
import unnamed.BannerAdView;
import unnamed.StorageConfig;
import unnamed.GalleryAdapter;
import unnamed.CreationStore;

public class MyCreationActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

  private FrameLayout adContainer;

  private GridView photoGrid;
  private ImageView backButton;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_mycreation);

    // The container must be looked up before loadBannerAd, which clears it and later adds the
    // banner to it.
    adContainer = (FrameLayout) findViewById(R.id.adMobView);
    loadBannerAd();

    initViews();
  }

  private void initViews() {
    backButton = (ImageView) findViewById(R.id.icBack);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    photoGrid = (GridView) findViewById(R.id.photosGridView);

    // Load images from storage.
    checkPermissionAndLoad();

    // The adapter holds the shared list itself. If the permission is granted later, the list is
    // filled and sorted, and the adapter is told then.
    GalleryAdapter adapter = new GalleryAdapter(MyCreationActivity.this, CreationStore.images);
    photoGrid.setAdapter(adapter);

  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
  }

  private void checkPermissionAndLoad() {

    // Below Android M, storage permission is granted at install, so loading goes ahead directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
        loadPhotosFromStorage();
      } else {
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
          // Request code 5 must match the case handled in onRequestPermissionsResult.
          requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
        }
      }
    } else {
      loadPhotosFromStorage();
    }
  }

  @TargetApi(Build.VERSION_CODES.M)
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
    switch (requestCode) {
      case 5:
        // grantResults is empty when the request is interrupted, for example by another request;
        // nothing is decided then, so nothing is asked again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          loadPhotosFromStorage();
          ((GalleryAdapter) photoGrid.getAdapter()).notifyDataSetChanged();
        } else if (grantResults.length > 0) {
          // After a denial the permission is requested again, so the prompt keeps coming back
          // while the system still offers it; "never ask again" ends the requests.
          if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
          }
        }
    }
  }

  private void loadPhotosFromStorage() {
    // Load from storage
    String storageUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + StorageConfig.folderName + "/";
    // Clearing first keeps repeated loads, such as after a late grant, from adding entries twice.
    CreationStore.images.clear();
    CreationStore.scan(new File(storageUrl));

    // Sorting ascending and then reversing gives descending order; entries that sort as A, B, C
    // are shown as C, B, A.
    Collections.sort(CreationStore.images);
    Collections.reverse(CreationStore.images);
  }

  private void loadBannerAd() {
    // With ads off, no banner is built and the container is left untouched.
    if (!StorageConfig.adsEnabled) return;
    final BannerAdView adView = new BannerAdView(this);
    adView.setAdSize(BannerSize.SMART_BANNER);
    adView.setAdUnitId(StorageConfig.getAdUnitId(this, SecureEnvironment.getString("admob_banner")));
    adView.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        // The banner joins the container only once an ad has arrived, so nothing is shown while it
        // loads or if loading fails.
        super.onAdLoaded();
        if (adContainer != null) adContainer.removeAllViews();
        adContainer.addView(adView);
      }
    });
    adView.loadAd(new AdRequest.Builder().build());
    // The container is cleared as soon as the request starts, removing whatever it held until the
    // banner arrives.
    if (adContainer != null) adContainer.removeAllViews();
  }

}
