package com.longtailvideo.jwplayer.ads;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of the views that ads add to the ad container, so that release takes them out again.
 */
public final class AdViewHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
    private final ViewGroup adViewGroup;
    private final List<View> adViews = new ArrayList<>();

    public AdViewHierarchyListener(ViewGroup adViewGroup) {
        this.adViewGroup = adViewGroup;
    }

    @Override
    public final void onChildViewAdded(View parent, View child) {
        this.adViews.add(child);
    }

    @Override
    public final void onChildViewRemoved(View parent, View child) {
        // Views removed elsewhere drop off the list, so release() does not remove them again.
        this.adViews.remove(child);
    }

    public final void release() {
        // Detached first: otherwise each removeView below would call onChildViewRemoved and change
        // adViews while it is being iterated.
        this.adViewGroup.setOnHierarchyChangeListener(null);
        for (View view : this.adViews) {
            this.adViewGroup.removeView(view);
        }
        this.adViews.clear();
    }
}
