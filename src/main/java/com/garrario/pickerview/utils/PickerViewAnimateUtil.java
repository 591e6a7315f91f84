package com.garrario.pickerview.utils;

import android.view.Gravity;

import com.garrario.pickerview.R;

public class PickerViewAnimateUtil {

    private static final int INVALID = -1;

    /**
     * Get default animation resource when not defined by the user
     */
    public static int getAnimationResource(int gravity, boolean isInAnimation) {
        // Only Gravity.BOTTOM has animations; any other gravity returns INVALID.
        int animationResource = INVALID;
        switch (gravity) {
            case Gravity.BOTTOM:
                animationResource = isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
                break;

        }
        return animationResource;
    }
}
