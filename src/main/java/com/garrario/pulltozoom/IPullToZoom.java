/*
 * Exposes a pull-to-zoom view's header, zoom and typed root views, its state flags, and setup from
 * styled XML attributes.
 */
package com.garrario.pulltozoom;

import android.content.res.TypedArray;
import android.view.View;

public interface IPullToZoom<T extends View> {



    View getHeaderView();

    View getZoomView();


    T getPullRootView();

    boolean isParallax();

    boolean isZooming();

    boolean isPullToZoomEnabled();

    boolean isHideHeader();

    void handleStyledAttributes(TypedArray a);
}
