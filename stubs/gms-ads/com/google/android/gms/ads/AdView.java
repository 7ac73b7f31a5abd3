// Stand-in for the Google Mobile Ads SDK's AdView, which no registry serves: a plain banner view
// that the layouts hold. It has no ad to show, so loadAd leaves it blank.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
