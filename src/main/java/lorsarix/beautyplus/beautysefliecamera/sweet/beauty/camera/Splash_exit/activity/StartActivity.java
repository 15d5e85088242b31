/*
 * The home screen's flow: Start opens the gallery picker, and onActivityResult turns the returned
 * URI into a file path through pathOf and sends it with MAX_SIZE to CropActivity. My Creation
 * opens its own screen on top. A NetworkChangeReceiver lives only between onResume and onPause,
 * and onNetworkChanged fills the ad container. Back swaps this screen for ExitActivity, which
 * starts a new StartActivity on no, so the two never stack.
 */
package lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.Splash_exit.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R;
import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.Splash_exit.reciever.NetworkChangeReceiver;
import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.Splash_exit.utils.MyApplication;
import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.activity.CropActivity;
import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.activity.MyCreationActivity;

/**
 * The home screen: picks a photo to crop, opens My Creation, shows a native ad while connected, and asks to exit on back.
 */
public class StartActivity extends AppCompatActivity {

    /**
     * Request code for the gallery pick, checked in onActivityResult so other results are ignored.
     */
    private static final int PICK_PHOTO = 1;
    /**
     * Sent to CropActivity under the MAX_SIZE extra.
     */
    private static final int MAX_SIZE = 1024;

    private LinearLayout adContainer;
    private NetworkChangeReceiver networkChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        adContainer = findViewById(R.id.nativeAdContainer);

        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
            }
        });
        findViewById(R.id.btnMyCreation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, MyCreationActivity.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other requests and results without a URI end here, so CropActivity
        // starts only after a pick.
        if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        Intent crop = new Intent(this, CropActivity.class);
        // The path can be null when neither lookup in pathOf yields one.
        crop.putExtra("selectedImagePath", pathOf(data.getData()));
        crop.putExtra("MAX_SIZE", MAX_SIZE);
        startActivity(crop);
    }

    /** The file path behind a picked image: the media store's DATA column, or the path of a file URI. */
    private String pathOf(Uri uri) {
        // try-with-resources closes the cursor on every exit; the query can return null, which the
        // next check covers.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (RuntimeException e) {
            // Not a media store URI: fall back to its path.
        }
        // Reached when the query returns null, has no rows or throws; for a file URI this is the
        // file's path.
        return uri.getPath();
    }

    @Override
    protected void onResume() {
        super.onResume();
        networkChangeReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume, or unregistering throws.
        unregisterReceiver(networkChangeReceiver);
    }

    public void onNetworkChanged() {
        MyApplication.loadNativeAd(this, adContainer);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, ExitActivity.class));
        finish();
    }
}
