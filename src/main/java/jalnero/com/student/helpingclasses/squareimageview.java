/*
 * Image view that sets its height equal to its measured width, so it draws square whatever height
 * it is given.
 */
package jalnero.com.student.helpingclasses;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class squareimageview extends AppCompatImageView {
    public squareimageview(Context context) {
        super(context);
    }

    public squareimageview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public squareimageview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The parent measures first so the width follows its spec; the height is then replaced, e.g.
     * 240×100 becomes 240×240.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width,width);
    }
}
