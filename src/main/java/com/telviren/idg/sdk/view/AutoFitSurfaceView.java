/*
 * A SurfaceView that shrinks its measured size to fit the ratio set through setAspectRatio. It can
 * also move itself down through a FrameLayout top margin. Until a ratio is set, it simply takes
 * the full measure-spec size.
 */
package com.telviren.idg.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * Camera preview surface that keeps the camera stream's aspect ratio, as AutoFitTextureViewV2
 * does for a TextureView.
 */
public class AutoFitSurfaceView extends SurfaceView {
    private float aspectRatio = 0f;

    public AutoFitSurfaceView(Context context) {
        this(context, null);
    }

    public AutoFitSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The stored ratio is width over height and is inverted for a portrait-shaped box. For
        // example, after setAspectRatio(16, 9) in a 1080x1800 box, the ratio becomes 0.5625; 1080
        // > 1012.5, so the width drops to 1013 and the view measures 1013x1800.
        if (aspectRatio != 0) {
            float ratio = width > height ? aspectRatio : 1f / aspectRatio;
            if (width > height * ratio) {
                width = Math.round(height * ratio);
            } else {
                height = Math.round(width / ratio);
            }
        }
        // This replaces the size super.onMeasure recorded, whatever the spec mode.
        setMeasuredDimension(width, height);
    }

    public void setAspectRatio(int width, int height) {
        // A non-positive size is ignored, which keeps the zero ratio meaning "no ratio" and avoids
        // dividing by zero.
        if (width > 0 && height > 0) {
            aspectRatio = (float) width / height;
            requestLayout();
        }
    }

    public void setTopMargin(int topMargin) {
        // The cast requires a FrameLayout parent; setLayoutParams then applies the new margin.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.topMargin = topMargin;
        setLayoutParams(params);
    }
}
