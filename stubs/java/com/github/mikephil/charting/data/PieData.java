// Stand-in for MPAndroidChart, which no registry serves: a pie's data set plus how its value labels
// are written (text size in dp, formatter).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.PercentFormatter;

public class PieData {
    private final PieDataSet dataSet;
    private float valueTextSize = 13f;
    private PercentFormatter valueFormatter;

    public PieData(PieDataSet dataSet) { this.dataSet = dataSet; }

    public PieDataSet getDataSet() { return dataSet; }

    public void setValueTextSize(float sizeDp) { valueTextSize = sizeDp; }

    public float getValueTextSize() { return valueTextSize; }

    public void setValueFormatter(PercentFormatter formatter) { valueFormatter = formatter; }

    public PercentFormatter getValueFormatter() { return valueFormatter; }
}
