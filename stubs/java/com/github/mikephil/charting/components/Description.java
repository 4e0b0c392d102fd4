// Stand-in for MPAndroidChart, which no registry serves: the chart's description, of which the app
// only switches the display off.
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public boolean isEnabled() { return enabled; }
}
