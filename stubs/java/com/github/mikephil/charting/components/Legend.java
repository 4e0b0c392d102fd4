// Stand-in for MPAndroidChart, which no registry serves: the chart's legend (one colour key per
// entry, drawn by the PieChart while enabled).
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public boolean isEnabled() { return enabled; }
}
