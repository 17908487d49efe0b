/*
 * Loads images by URL into views with Universal Image Loader. News images go straight to
 * ImageLoadUtils.displayImage with a fallback resource, while setImageForView loads the bitmap
 * itself and places it according to the kind of view, drawing directly on a TextureView's surface
 * when that surface is ready.
 */
package com.drabetro.cloud.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import com.drabetro.cloud.utils.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class AppImageUtils {

    /** A news image; failRes shows while loading, for no url and when loading fails. */
    public static void setNewsItemImage(Context context, String url, ImageView imageView,
                                        DisplayImageOptions options, int failRes) {
        ImageLoadUtils.displayImage(context, url, imageView, failRes, options);
    }

    /**
     * An image for any view: an ImageView shows it, a TextureView gets it drawn on its surface
     * (the poster before a video plays), other views take it as background.
     */
    public static void setImageForView(final View view, String url, DisplayImageOptions options) {
        // Sets the loader up before ImageLoader.getInstance is used, since this may run before any
        // screen did it.
        ImageLoadUtils.init(view.getContext());
        ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View ignored, Bitmap bitmap) {
                // On a null bitmap nothing changes, so the view keeps what it already showed.
                if (bitmap == null) {
                    return;
                }
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageBitmap(bitmap);
                } else if (view instanceof TextureView) {
                    drawOnSurface((TextureView) view, bitmap);
                } else {
                    // As a background drawable the bitmap is stretched to the view's bounds.
                    view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
                }
            }
        });
    }

    private static void drawOnSurface(TextureView view, Bitmap bitmap) {
        // Without a surface there is nothing to draw on; the poster is dropped, not retried later.
        if (!view.isAvailable()) {
            return;
        }
        // lockCanvas can still return null; then nothing is drawn.
        Canvas canvas = view.lockCanvas();
        if (canvas == null) {
            return;
        }
        // The null source rect takes the whole bitmap and stretches it to the full canvas, without
        // keeping its aspect ratio.
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        // Posting also releases the lock, so it must follow every successful lockCanvas.
        view.unlockCanvasAndPost(canvas);
    }
}
