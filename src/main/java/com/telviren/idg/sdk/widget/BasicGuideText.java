package com.telviren.idg.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Guide line under the capture actions (what Next and Repeat lead to).
 */
public class BasicGuideText extends AppCompatTextView {
    public BasicGuideText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
