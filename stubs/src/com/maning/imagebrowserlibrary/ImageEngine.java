// Stand-in for the image browser library (not served): loads an image into the browser's view.
package com.maning.imagebrowserlibrary;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public interface ImageEngine {
    void loadImage(Context context, String imageUrl, ImageView imageView, View clickedView);
}
