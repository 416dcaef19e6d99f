/*
 * Stand-in for the outside view-animation helper that NewsDetails and FavoriteDetails call: it
 * moves a view by setting its translation directly.
 */
package com.animation.view;

import android.view.View;

public final class ViewProperties {
    private ViewProperties() {
    }

    public static void setTranslationY(View view, float translationY) {
        view.setTranslationY(translationY);
    }
}
