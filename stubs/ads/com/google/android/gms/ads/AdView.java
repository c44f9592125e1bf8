// Stand-in for the Google Mobile Ads AdView, whose SDK is not served here: a plain grey box that
// loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    /**
     * Unlike the SDK's, requires no ad size or unit id.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
