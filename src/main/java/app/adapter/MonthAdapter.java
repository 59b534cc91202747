/*
 * Lists year and month pairs held in maps, each row with a delete icon. Binding stores the row
 * position as an Integer tag on the delete icon, and the holder forwards clicks on it to the
 * OnMonthDeleteListener given at construction, so the listener reads the tag to find which month
 * to delete. setMonths swaps the list and rebinds every row so that those tags match the new list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrator.tonii.R;

import java.util.ArrayList;
import java.util.Map;

public class MonthAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<Map<String, String>> months;
    OnMonthDeleteListener listener;

    public MonthAdapter(Context context, ArrayList<Map<String, String>> months, OnMonthDeleteListener listener){
        this.context = context;
        this.months = months;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, so every holder is a MonthViewHolder and the cast in
        // onBindViewHolder holds.
        return 1;
    }

    @Override
    public int getItemCount() {
        return months.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Map<String, String> month = getMonth(position);
        MonthViewHolder h = (MonthViewHolder)holder;
        // Each map must hold the keys yearTxt and monthTxt; a missing key yields null from get.
        h.yearView.setText(month.get("yearTxt"));
        h.monthView.setText(month.get("monthTxt"));
        h.deleteButton.setTag(Integer.valueOf(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MonthViewHolder(LayoutInflater.from(context).inflate(R.layout.item_delete_month, parent, false), listener);
    }

    public Map<String, String> getMonth(int position){
        return months.get(position);
    }

    public void setMonths(ArrayList<Map<String, String>> months){
        this.months = months;
        // Rebinds every row so that each delete icon's position tag matches the new list.
        notifyDataSetChanged();
    }

    class MonthViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView deleteButton;
        TextView yearView;
        TextView monthView;

        OnMonthDeleteListener listener;

        public MonthViewHolder(View itemView, OnMonthDeleteListener listener) {
            super(itemView);
            this.listener = listener;
            deleteButton = itemView.findViewById(R.id.deleteMonth);
            yearView = itemView.findViewById(R.id.yearTxt);
            monthView = itemView.findViewById(R.id.monthTxt);
            deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(listener != null){
                // The clicked view is the delete icon, whose tag holds the bound position.
                this.listener.onClick(v);
            }
        }
    }

    public interface OnMonthDeleteListener {
        void onClick(View v);
    }

}
