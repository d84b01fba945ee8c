/*
 * Paints a background colour over the whole view except a circle at its centre, which gives a
 * round viewfinder over whatever lies beneath. The radius is 85% of half the width, or of half the
 * height on tablets. Whether the device is a tablet is decided once, when the paints are set up.
 */
package com.telviren.idg.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.telviren.idg.sdk.R;

import app.yuv.BitmapUtils;

public class CircleFocusView extends View {

    private Path mPath = new Path();
    private Paint mTransparentPaint;
    private Paint mSemiBlackPaint;
    private boolean isTablet;

    public CircleFocusView(Context context) {
        super(context);
        initPaints();
    }

    public CircleFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CircleFocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        mTransparentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTransparentPaint.setColor(getResources().getColor(R.color.colorEkycTransparent));
        mTransparentPaint.setStrokeWidth(10);

        mSemiBlackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSemiBlackPaint.setColor(getResources().getColor(R.color.colorEkycTransparent));
        mSemiBlackPaint.setStrokeWidth(10);
        mSemiBlackPaint.setStyle(Paint.Style.FILL);
        // Read once at construction; onDraw uses it to choose the radius.
        isTablet = BitmapUtils.isTablet(getContext());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int x = getWidth() / 2;
        int y = getHeight() / 2;

        mPath.reset();
        // Example: a 1000x1600 phone view gives a radius of 500*0.85=425 around the point (500,
        // 800).
        mPath.addCircle(x, y, (float) ((isTablet ? y : x) * 0.85), Path.Direction.CW);

        // INVERSE_EVEN_ODD makes the path cover everything outside the circle, so filling and
        // clipping with it only affect the area around the hole.
        mPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        canvas.drawCircle(x, y, (float) ((isTablet? y : x) * 0.85), mTransparentPaint);
        canvas.drawPath(mPath, mSemiBlackPaint);
        // After the canvas is clipped to the outer region, drawColor fills only that region and
        // leaves the circle untouched.
        canvas.clipPath(mPath);
        canvas.drawColor(getResources().getColor(R.color.colorEKYCBackgroundMain));
    }
}
