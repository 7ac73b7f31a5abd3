/*
 * TextView that switches to a font bundled in the app assets whenever it is built with layout
 * attributes, as happens when it is inflated from XML.
 */
package comida.clock.wallpaper.heart.MitUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import comida.clock.wallpaper.heart.R;

public class AdsTextFont extends AppCompatTextView {
    public AdsTextFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(attrs);
    }

    public AdsTextFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(attrs);
    }
    public AdsTextFont(Context context) {
        super(context);
        applyTypeface(null);
    }

    /**
     * With attrs null, as in the single-argument constructor, the default typeface is kept;
     * otherwise the font asset is loaded again on each construction, and the styled attributes are
     * recycled afterwards.
     */
    private void applyTypeface(AttributeSet attrs){
        if(attrs!=null) {

            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MyMainTextView);
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),"Typo Quik Bold_Demo.otf");
            setTypeface(typeface);
            typedArray.recycle();
        }
    }

}
