// Stand-in for material-calendarview 2.x, which no registry serves: what a decorator may change on
// a day's cell (here: its background).
package com.prolificinteractive.materialcalendarview;

import android.graphics.drawable.Drawable;

public final class DayViewFacade {
    Drawable background;

    DayViewFacade() {
    }

    /**
     * Only a background here; the library's facade also takes spans and selection drawables.
     */
    public void setBackgroundDrawable(Drawable drawable) { background = drawable; }
}
