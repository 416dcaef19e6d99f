/*
 * Stands in for an image in an HTML span before the image has loaded: it draws nothing until
 * setWrappedDrawable supplies a GlideDrawable, then forwards drawing, alpha, color filter and
 * opacity to it. As the wrapped drawable's callback it passes invalidate and schedule requests on
 * to its own callback, so animation frames reach the view.
 */
package com.tornelin.shamimsabz.html;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

final class ProxyDrawable extends Drawable implements Drawable.Callback {
    private GlideDrawable wrappedDrawable;

    /**
     * The argument must not be null, since its callback is set before it is stored; the old
     * drawable's callback is cleared first so it no longer redraws through this proxy.
     */
    public void setWrappedDrawable(final GlideDrawable wrappedDrawable) {
        if (this.wrappedDrawable != null) {
            this.wrappedDrawable.setCallback(null);
        }

        wrappedDrawable.setCallback(this);
        this.wrappedDrawable = wrappedDrawable;
    }

    @Override
    public void draw(final Canvas canvas) {
        if (wrappedDrawable != null) {
            wrappedDrawable.draw(canvas);
        }
    }

    @Override
    public int getOpacity() {
        if (wrappedDrawable != null) {
            return wrappedDrawable.getOpacity();
        } else {
            // UNKNOWN is reported until an image has been wrapped.
            return PixelFormat.UNKNOWN;
        }
    }

    @Override
    public void invalidateDrawable(final Drawable who) {
        if (getCallback() != null) {
            getCallback().invalidateDrawable(who);
        }
    }

    @Override
    public void scheduleDrawable(final Drawable who, final Runnable what, final long when) {
        if (getCallback() != null) {
            getCallback().scheduleDrawable(who, what, when);
        }
    }

    @Override
    public void setAlpha(final int alpha) {
        if (wrappedDrawable != null) {
            wrappedDrawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(final ColorFilter cf) {
        if (wrappedDrawable != null) {
            wrappedDrawable.setColorFilter(cf);
        }
    }

    @Override
    public void unscheduleDrawable(final Drawable who, final Runnable what) {
        if (getCallback() != null) {
            getCallback().unscheduleDrawable(who, what);
        }
    }
}
