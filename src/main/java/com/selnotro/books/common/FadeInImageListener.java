package com.selnotro.books.common;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.c.a.b.a.i;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FadeInImageListener extends i {

    static final List<String> displayedImageUris = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null) {
            ImageView imageView = (ImageView) view;
            boolean firstDisplay = !displayedImageUris.contains(imageUri);
            if (firstDisplay) {
                com.c.a.b.c.b.a(imageView, 500);
                displayedImageUris.add(imageUri);
            }
        }
    }
}
