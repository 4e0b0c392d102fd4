// Stand-in for MPAndroidChart, which no registry serves: a View that keeps its PieData and draws
// one arc per entry (sweep proportional to the value, colour from the data set), the optional hole,
// the value labels and, while enabled, a legend; the "no data" text when there is nothing to draw.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/**
 * This class extends View and reacts to no touch, whereas the library's chart is a ViewGroup that
 * rotates the pie when dragged and highlights a slice when tapped.
 */
public class PieChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieData data;
    private String noDataText = "No chart data available.";
    private boolean usePercentValues, drawHole = true;
    private int holeColor = Color.WHITE;

    public PieChart(Context context) { super(context); }

    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public PieChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() { return data; }

    public void setNoDataText(String text) { noDataText = text; }

    /**
     * The description is kept but never drawn here, whereas the library draws its text in a corner
     * of the chart while it is enabled.
     */
    public Description getDescription() { return description; }

    public Legend getLegend() { return legend; }

    public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; }

    public boolean isUsePercentValuesEnabled() { return usePercentValues; }

    public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; }

    public void setHoleColor(int color) { holeColor = color; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        PieDataSet set = data == null ? null : data.getDataSet();
        List<PieEntry> entries = set == null ? null : set.getValues();
        float total = 0;
        if (entries != null) for (PieEntry e : entries) total += Math.max(0, e.getValue());
        if (total <= 0) {
            paint.setColor(Color.GRAY);
            paint.setTextSize(14 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float legendHeight = legend.isEnabled() ? 20 * density : 0;
        float cx = getWidth() / 2f, cy = (getHeight() - legendHeight) / 2f;
        float radius = Math.min(getWidth(), getHeight() - legendHeight) / 2f * 0.9f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.FILL);
        float angle = 270f;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = Math.max(0, entries.get(i).getValue()) / total * 360f;
            // The slice space is taken as degrees of arc here and capped only at the slice's own
            // sweep, whereas the library's value is in dp, up to 20.
            float gap = Math.min(set.getSliceSpace(), sweep);
            paint.setColor(set.getColor(i));
            if (sweep > 0) canvas.drawArc(oval, angle + gap / 2, sweep - gap, true, paint);
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * 0.5f, paint);
        }
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(data.getValueTextSize() * density);
        float labelRadius = drawHole ? radius * 0.75f : radius * 0.6f;
        angle = 270f;
        for (PieEntry e : entries) {
            float value = Math.max(0, e.getValue());
            float sweep = value / total * 360f;
            if (sweep > 0) {
                double mid = Math.toRadians(angle + sweep / 2);
                float shown = usePercentValues ? value / total * 100f : value;
                String text = data.getValueFormatter() != null
                        ? data.getValueFormatter().getFormattedValue(shown) : String.valueOf(shown);
                canvas.drawText(text, cx + (float) (labelRadius * Math.cos(mid)),
                        cy + (float) (labelRadius * Math.sin(mid)) + paint.getTextSize() / 3, paint);
            }
            angle += sweep;
        }
        if (legend.isEnabled()) {
            paint.setTextSize(12 * density);
            paint.setTextAlign(Paint.Align.LEFT);
            float x = 4 * density, y = getHeight() - 6 * density;
            for (int i = 0; i < entries.size(); i++) {
                paint.setColor(set.getColor(i));
                canvas.drawRect(x, y - 10 * density, x + 10 * density, y, paint);
                x += 14 * density;
                paint.setColor(Color.DKGRAY);
                String label = entries.get(i).getLabel() == null ? "" : entries.get(i).getLabel();
                canvas.drawText(label, x, y, paint);
                x += paint.measureText(label) + 10 * density;
            }
        }
    }
}
