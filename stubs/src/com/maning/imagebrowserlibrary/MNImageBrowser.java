// Stand-in for the image browser library (not served): show() opens a full-screen page (a dialog) with one image,
// loaded through the given ImageEngine; back or a tap closes it.
package com.maning.imagebrowserlibrary;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class MNImageBrowser {
    private final Context context;
    private ImageEngine imageEngine;
    private String imageUrl;

    private MNImageBrowser(Context context) {
        this.context = context;
    }

    public static MNImageBrowser with(Context context) {
        return new MNImageBrowser(context);
    }

    public MNImageBrowser setImageEngine(ImageEngine imageEngine) {
        this.imageEngine = imageEngine;
        return this;
    }

    public MNImageBrowser setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public void show(View clickedView) {
        Dialog page = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(view -> page.dismiss());
        page.setContentView(imageView);
        if (imageEngine != null) {
            imageEngine.loadImage(context, imageUrl, imageView, clickedView);
        }
        page.show();
    }
}
