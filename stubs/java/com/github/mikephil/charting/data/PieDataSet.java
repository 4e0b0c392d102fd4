// Stand-in for MPAndroidChart, which no registry serves: the slices' entries, their colours (used
// in turn) and the gap between slices (in degrees here); the set's label is not shown.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    private final List<PieEntry> entries;
    private int[] colors = {0xFF8CEAFF};
    private float sliceSpace;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries == null ? new ArrayList<PieEntry>() : entries;
    }

    public void setColors(int... colors) { if (colors.length > 0) this.colors = colors.clone(); }

    public int getColor(int index) { return colors[index % colors.length]; }

    public void setSliceSpace(float degrees) { sliceSpace = Math.max(0f, degrees); }

    public float getSliceSpace() { return sliceSpace; }

    public List<PieEntry> getValues() { return entries; }
}
