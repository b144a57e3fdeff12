/*
 * Fades an image in only the first time its URI finishes loading in the process. Later loads of
 * the same URI are shown at once.
 */
package com.selnotro.books.common;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FadeInImageListener extends SimpleImageLoadingListener {

    /**
     * Shared by all instances and synchronized because image callbacks may come from several
     * listeners. Entries are only ever added, so it grows with every distinct URI.
     */
    static final List<String> displayedImageUris = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null) {
            // The cast assumes the loader was given an ImageView.
            ImageView imageView = (ImageView) view;
            boolean firstDisplay = !displayedImageUris.contains(imageUri);
            if (firstDisplay) {
                // Fades in over 500 ms, then records the URI so the fade is not repeated.
                com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer.animate(imageView, 500);
                displayedImageUris.add(imageUri);
            }
        }
    }
}
