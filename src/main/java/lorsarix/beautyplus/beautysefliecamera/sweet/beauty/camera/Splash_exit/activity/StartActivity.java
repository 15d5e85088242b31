package lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.Splash_exit.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R;
import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.Splash_exit.reciever.NetworkChangeReceiver;
import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.Splash_exit.utils.MyApplication;
import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.activity.MyCreationActivity;

/**
 * The home screen: opens My Creation, shows a native ad while connected, and asks to exit on back.
 */
public class StartActivity extends AppCompatActivity {

    private LinearLayout adContainer;
    private NetworkChangeReceiver networkChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        adContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);

        findViewById(R.id.btnMyCreation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, MyCreationActivity.class));
            }
        });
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
