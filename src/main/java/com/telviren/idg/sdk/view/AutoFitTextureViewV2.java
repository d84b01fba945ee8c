/*
 * A TextureView that can be given a width-to-height ratio and then shrinks one of its measured
 * sides so the view keeps that ratio inside the space its parent offers. With no ratio set, it
 * measures like a plain TextureView. setAspectRatio stores the ratio and asks for a new layout,
 * which runs onMeasure again. setTopMargin moves the view down within a FrameLayout parent.
 */
package com.telviren.idg.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

public class AutoFitTextureViewV2 extends TextureView {

    private final String TAG = "Face3D_" + AutoFitTextureViewV2.class.getSimpleName();
    /**
     * Zero means no ratio has been set, and onMeasure then keeps the parent's sizes unchanged.
     */
    private float aspectRatio = 0f;

    public AutoFitTextureViewV2(Context context) {
        this(context, null);
    }

    public AutoFitTextureViewV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureViewV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        if (0 != aspectRatio) {
            // When the space is wider than tall, the ratio is used as is; otherwise its inverse is
            // used, so 4:3 fits as 3:4. Example: a 1080x720 space with ratio 4/3 gives
            // 720*1.333=960, which is less than 1080, so the width becomes 960.
            if (width > height) {
                if (width > height * aspectRatio) {
                    width = Math.round(height * aspectRatio);
                } else {
                    height = Math.round(width / aspectRatio);
                }
            } else {
                float inv_ratio = 1f / aspectRatio;
                if (width > height * inv_ratio) {
                    width = Math.round(height * inv_ratio);
                } else {
                    height = Math.round(width / inv_ratio);
                }
            }

            Log.d(TAG, "Measured dimensions set: " + width + "x " + height);
        }
        setMeasuredDimension(width, height);
    }

    // Sets the width-to-height ratio used when measuring the view
    public void setAspectRatio(int width, int height) {
        // A zero or negative side leaves the previous ratio in place.
        if (width > 0 && height > 0) {
            this.aspectRatio = (float)width / height;
            requestLayout();
        } else {
            Log.d(TAG, "Size cannot be negative");
        }
    }

    public void setTopMargin(int topMargin){
        // The cast throws if the parent does not supply FrameLayout.LayoutParams. setLayoutParams
        // makes the new margin take effect.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.topMargin =topMargin;
        setLayoutParams(params);
    }
}
