/*
 * Three ways out: yes calls finishAffinity, while no and the back key both start StartActivity and
 * finish this screen. A NetworkChangeReceiver is registered in onResume and removed in onPause, so
 * it listens only while the screen is in front; onNetworkChanged loads the native ad into the
 * container found in onCreate.
 */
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

/**
 * Asks whether to leave: yes closes the app, no goes back home. Shows a native ad while connected.
 */
public class ExitActivity extends AppCompatActivity {

    private LinearLayout adContainer;
    private NetworkChangeReceiver networkChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        adContainer = findViewById(R.id.nativeAdContainer);

        findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, not just this screen.
                finishAffinity();
            }
        });
        findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No takes the same path home as the back key.
                onBackPressed();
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
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws.
        unregisterReceiver(networkChangeReceiver);
    }

    public void onNetworkChanged() {
        MyApplication.loadNativeAd(this, adContainer);
    }

    @Override
    public void onBackPressed() {
        // StartActivity finished itself when it opened this screen, so home is started anew here.
        startActivity(new Intent(this, StartActivity.class));
        finish();
    }
}
