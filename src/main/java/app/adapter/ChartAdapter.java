/*
 * Lists pie chart slices as rows showing each category, its amount in 元 and its share of the
 * whole. The constructor sums every entry's value once into total, and onBindViewHolder divides
 * each entry by that sum, so the list must not change after construction or the percentages stop
 * adding up to 100. colorFor maps the category label to a color resource, so each row's background
 * matches its slice's category.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norrator.tonii.R;
import com.github.mikephil.charting.data.PieEntry;

import java.text.DecimalFormat;
import java.util.List;

public class ChartAdapter extends RecyclerView.Adapter<ChartAdapter.ChartViewHolder> {
    private List<PieEntry> entries = null;
    /**
     * Sum of all entry values, computed once; for entries of 300 and 100 it is 400.
     */
    private float total = 0.0f;

    public ChartAdapter(List<PieEntry> entries) {
        this.entries = entries;
        for (PieEntry entry : entries) {
            this.total+=entry.getValue();
        }
    }

    @Override
    public int getItemCount() {
        return this.entries.size();
    }

    @Override
    public void onBindViewHolder(ChartViewHolder vh, int i) {
        PieEntry entry = this.entries.get(i);
        if (vh.categoryView != null) {
            Context context = vh.categoryView.getContext();
            String categoryText = entry.getLabel();
            vh.categoryView.setText(categoryText);
            vh.categoryView.setBackgroundColor(colorFor(context, categoryText));
            // No decimal places, so a value of 1234.6 shows as 1,235 under DecimalFormat's default
            // half-even rounding.
            DecimalFormat intConverter = new DecimalFormat("#,###,###");
            vh.subTotalView.setText(intConverter.format(entry.getValue()) + "元");
            // Float division widened to double: with a total of 400, an entry of 300 gives 75 and
            // one of 100 gives 25; a third of the total shows as 33.33 after the two-decimal
            // pattern.
            double percent = entry.getValue() / total * 100f;
            DecimalFormat converter = new DecimalFormat("#,###,###.##");
            vh.percentView.setText(converter.format(percent) + "%");
        }
    }

    @Override
    public ChartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_chart, parent, false);
        return new ChartViewHolder(view);
    }

    static class ChartViewHolder extends RecyclerView.ViewHolder {
        TextView categoryView;
        TextView percentView;
        TextView subTotalView;

        public ChartViewHolder(View view) {
            super(view);
            // The cast requires chart_category in item_chart to be a Button; it is stored as a
            // TextView since only its text and background are used.
            categoryView = (Button)view.findViewById(R.id.chart_category);
            percentView = view.findViewById(R.id.chart_percent);
            subTotalView = view.findViewById(R.id.chart_sub_total);
        }
    }

    /**
     * Returns the color for a known category name; any label not matched falls back to cate_99,
     * the same color as 其他.
     */
    private int colorFor(Context context, String label) {
        int color = ContextCompat.getColor(context, R.color.pie_chart_cate_99);
        switch (label) {
            case "生活":
                color = ContextCompat.getColor(context, R.color.pie_chart_cate_0);
                break;
            case "食品":
                color = ContextCompat.getColor(context, R.color.pie_chart_cate_1);
                break;
            case "服飾":
                color = ContextCompat.getColor(context, R.color.pie_chart_cate_2);
                break;
            case "娛樂":
                color = ContextCompat.getColor(context, R.color.pie_chart_cate_3);
                break;
            case "家居":
                color = ContextCompat.getColor(context, R.color.pie_chart_cate_4);
                break;
            case "交通":
                color = ContextCompat.getColor(context, R.color.pie_chart_cate_5);
                break;
            case "通訊":
                color = ContextCompat.getColor(context, R.color.pie_chart_cate_6);
                break;
            case "電器":
                color = ContextCompat.getColor(context, R.color.pie_chart_cate_7);
                break;
            case "文具":
                color = ContextCompat.getColor(context, R.color.pie_chart_cate_8);
                break;
            case "醫療":
                color = ContextCompat.getColor(context, R.color.pie_chart_cate_9);
                break;
            case "公務":
                color = ContextCompat.getColor(context, R.color.pie_chart_cate_10);
                break;
            case "其他":
                color = ContextCompat.getColor(context, R.color.pie_chart_cate_99);
                break;
        }

        return color;
    }
}
