package com.elvalia.beautylib;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

public class BeautyActivity extends AppCompatActivity {

    public static String savedImagePath;
    ViewFlipper viewFlipper;
    View bottomView;
    Animation bottomUpAnim, bottomDownAnim;


    // Shows the given page of the view flipper; page 4 hides the flipper instead.
    void showPage(int pageNo) {
        // Nothing happens until the flipper is set, and a page outside 0 to 5 changes nothing.
        if (viewFlipper == null)
            return;

        // Read before any branch changes the displayed child, so it holds the page shown on entry.
        int prePageNo = viewFlipper.getDisplayedChild();

        if (pageNo == 1) {
            viewFlipper.setDisplayedChild(1);
            viewFlipper.setVisibility(View.VISIBLE);
            // The flipper slides up while the bottom view slides down; page 4 reverses this pair.
            viewFlipper.startAnimation(bottomUpAnim);
            bottomView.startAnimation(bottomDownAnim);
            int oldPageNo = prePageNo;
            if (oldPageNo == 1)
                return;
        } // if(pageNo == 1 )

        if (pageNo == 2) {
            viewFlipper.setDisplayedChild(2);
            viewFlipper.setVisibility(View.VISIBLE);
            viewFlipper.startAnimation(bottomUpAnim);
            bottomView.startAnimation(bottomDownAnim);
            int oldPageNo = prePageNo;
            if (oldPageNo == 2)
                return;
        } // if(pageNo == 2 )

        if (pageNo == 0) {
            viewFlipper.setDisplayedChild(0);
            viewFlipper.setVisibility(View.VISIBLE);
            viewFlipper.startAnimation(bottomUpAnim);
            bottomView.startAnimation(bottomDownAnim);
            int oldPageNo = prePageNo;
            if (oldPageNo == 0)
                return;
        } // if(pageNo == 0 )

        if (pageNo == 3) {
            viewFlipper.setDisplayedChild(3);
            viewFlipper.setVisibility(View.VISIBLE);
            viewFlipper.startAnimation(bottomUpAnim);
            bottomView.startAnimation(bottomDownAnim);
        }

        if (pageNo == 5) {
            viewFlipper.setDisplayedChild(5);
            viewFlipper.setVisibility(View.VISIBLE);
            viewFlipper.startAnimation(bottomUpAnim);
            bottomView.startAnimation(bottomDownAnim);
        }

        if (pageNo == 4) {
            viewFlipper.setDisplayedChild(4);
            // Only slide the flipper down when it is showing, so repeated calls for page 4 don't
            // animate a panel that is already gone; the bottom view slides up either way.
            if (viewFlipper.getVisibility() == View.VISIBLE) {
                viewFlipper.startAnimation(bottomDownAnim);
                viewFlipper.setVisibility(View.GONE);
            }
            bottomView.startAnimation(bottomUpAnim);
        } // if(pageNo == 4)
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

}
