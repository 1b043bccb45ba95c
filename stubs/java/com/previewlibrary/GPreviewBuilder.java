// Stand-in for the image preview library's GPreviewBuilder (not served): start() shows the chosen
// image full screen in a dialog; a tap shows the next one, the back key closes it.
package com.previewlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.previewlibrary.enitity.IThumbViewInfo;

import java.util.ArrayList;
import java.util.List;

public class GPreviewBuilder {
    public enum IndicatorType { Dot, Number }

    private final Activity activity;
    private final List<IThumbViewInfo> data = new ArrayList<>();
    private int index;

    private GPreviewBuilder(Activity activity) {
        this.activity = activity;
    }

    public static GPreviewBuilder from(Activity activity) {
        return new GPreviewBuilder(activity);
    }

    public <T extends IThumbViewInfo> GPreviewBuilder setData(List<T> list) {
        data.clear();
        data.addAll(list);
        return this;
    }

    public GPreviewBuilder setCurrentIndex(int index) {
        this.index = index;
        return this;
    }

    /**
     * Ignored here; in the real library, true lets a single tap close the preview, whereas a tap
     * here moves to the next image.
     */
    public GPreviewBuilder setSingleFling(boolean singleFling) {
        return this;
    }

    /**
     * Ignored, so the preview cannot be dragged away as in the real library.
     */
    public GPreviewBuilder setDrag(boolean drag) {
        return this;
    }

    /**
     * Ignored; no dot or number indicator is drawn.
     */
    public GPreviewBuilder setType(IndicatorType type) {
        return this;
    }

    public void start() {
        if (data.isEmpty()) return;
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView image = new ImageView(activity);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setContentDescription(data.get(index).getUrl());
        Glide.with(activity).load(data.get(index).getUrl()).into(image);
        image.setOnClickListener(v -> {
            index = (index + 1) % data.size();
            image.setContentDescription(data.get(index).getUrl());
            Glide.with(activity).load(data.get(index).getUrl()).into(image);
        });
        dialog.setContentView(image);
        dialog.show();
    }
}
