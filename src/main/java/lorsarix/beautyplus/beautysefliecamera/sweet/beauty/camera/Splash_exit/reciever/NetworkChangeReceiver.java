/*
 * Relays each broadcast to the activity passed in at construction, calling onNetworkChanged when
 * that stored context is a StartActivity or an ExitActivity.
 */
package lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.Splash_exit.reciever;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.Splash_exit.activity.ExitActivity;
import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.Splash_exit.activity.StartActivity;

public class NetworkChangeReceiver extends WakefulBroadcastReceiver {

    /**
     * Set only by the one-argument constructor; dispatch uses this field, not the context passed
     * to onReceive.
     */
    Context context;

    public NetworkChangeReceiver(Context c) {
        this.context = c;
    }

    /**
     * Here the field stays null, so both instanceof checks fail and every broadcast is ignored.
     */
    public NetworkChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Forward the connectivity change to the activity that registered this receiver.
        if (this.context instanceof StartActivity) {
            ((StartActivity) this.context).onNetworkChanged();
        } else if (this.context instanceof ExitActivity) {
            ((ExitActivity) this.context).onNetworkChanged();
        }
    }
}
