/*
 * Loads the images of an HTML text shown in a TextView through Glide. For each image tag,
 * getDrawable returns an empty ProxyDrawable at once and starts a load, and when the image arrives
 * an ImageTarget sizes it, puts it inside that proxy and sets the text again so the layout is
 * redone. The getter stores itself as a tag on its TextView, so a later getter for the same view
 * can find it and cancel its loads. As Drawable.Callback it redraws the TextView for animated
 * images.
 */
package com.tornelin.shamimsabz.html;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

import java.util.HashSet;
import java.util.Set;

public final class HtmlImageGetter implements Html.ImageGetter, Drawable.Callback {
    private final Context context;
    private final TextView textView;
    private final Set<ImageTarget> targets;
    /**
     * Static, so one tag key is shared by every instance, and the most recently passed key is the
     * one fromView reads.
     */
    private static int tagKey;

    public HtmlImageGetter(final Context context, final TextView textView,int key) {
        this.context = context;
        this.textView = textView;
        tagKey=key;

        // Finds any earlier getter stored on the same TextView and cancels its pending loads
        // before this one replaces the tag; it runs before targets is assigned, so it only touches
        // the earlier getter's set.
        clearTargets();

        targets = new HashSet<ImageTarget>();
        this.textView.setTag(tagKey, this);
    }

    /**
     * Returns null when no getter has been stored on the view under the current key.
     */
    public static HtmlImageGetter fromView(final View view) {
        return (HtmlImageGetter) view.getTag(tagKey);
    }

    public void clearTargets() {
        HtmlImageGetter getter = fromView(textView);
        if (getter == null) return;

        // clear all targets
        for (ImageTarget target : getter.targets) {
            Glide.clear(target);
        }
    }

    @Override
    public Drawable getDrawable(final String source) {
        // stub animated image
        final ProxyDrawable wrapper = new ProxyDrawable();

        // build a target and start loading

        Glide.with(context).load(source).diskCacheStrategy(DiskCacheStrategy.ALL).into(new ImageTarget(textView, wrapper));

        return wrapper;
    }

    @Override
    public void invalidateDrawable(final Drawable who) {
        textView.invalidate();
    }

    @Override
    public void scheduleDrawable(final Drawable who, final Runnable what, final long when) {}

    @Override
    public void unscheduleDrawable(final Drawable who, final Runnable what) {}

    private class ImageTarget extends ViewTarget<TextView, GlideDrawable> {
        private final ProxyDrawable drawable;
        private Request request;

        private ImageTarget(final TextView textView, final ProxyDrawable drawable) {
            super(textView);
            targets.add(this);
            this.drawable = drawable;

        }

        @Override
        @SuppressWarnings("deprecation")
        public void setRequest(final Request request) {
            this.request = request;
        }

        @Override
        public void onResourceReady(final GlideDrawable resource, final GlideAnimation<? super GlideDrawable> animation) {
            final Rect bounds;

            // Images wider than 100 px are scaled to the view's width keeping their aspect ratio:
            // 800x600 in a 400 px view gives ratio 2 and 400x300, and 200x100 gives ratio 2 and
            // 400x200. Narrower images are drawn at double size, so 50x40 becomes 100x80.
            if (resource.getIntrinsicWidth() > 100) {
                float ratio;
                float scaleWidth , scaleHeight;
                if (resource.getIntrinsicWidth() >=getView().getWidth()) {
                      ratio = (float) resource.getIntrinsicWidth() / getView().getWidth();
                    scaleWidth = resource.getIntrinsicWidth() / ratio;
                    scaleHeight = resource.getIntrinsicHeight() / ratio;

                }
                else {
                    ratio = (float) getView().getWidth() / resource.getIntrinsicWidth();
                    scaleWidth = resource.getIntrinsicWidth() * ratio;
                    scaleHeight = resource.getIntrinsicHeight() * ratio;

                }
               bounds = new Rect(0, 0, Math.round(scaleWidth), Math.round(scaleHeight));

            } else {
             bounds = new Rect(0, 0, resource.getIntrinsicWidth() * 2, resource.getIntrinsicHeight() * 2);
            }
            resource.setBounds(bounds);

            drawable.setBounds(bounds);
            drawable.setWrappedDrawable(resource);


            if (resource.isAnimated()) {
                // Only animated images get a callback, so their frame updates reach
                // invalidateDrawable and redraw the TextView.
                drawable.setCallback(fromView(getView()));
                resource.setLoopCount(GlideDrawable.LOOP_FOREVER);
                resource.start();
            }

            // force a re-layout
            getView().setText(getView().getText());
        }

        @Override
        public Request getRequest() {
            return request;
        }
    }
}
