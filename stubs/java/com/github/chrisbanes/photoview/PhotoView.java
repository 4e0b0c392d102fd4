// Stand-in for PhotoView, which no registry serves: the app uses it only as an image view (Glide
// loads into it, it is shown, hidden and clicked), so it is a plain AppCompatImageView without zooming.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    public PhotoView(Context context) { super(context); }

    public PhotoView(Context context, AttributeSet attrs) { super(context, attrs); }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
}
