/*
 * Lists PriceRecord entries in the item_compare row layout, formatting the price, purchase date
 * and optional distance. Binding tags each row's itemll container with the record id. The holder
 * forwards clicks on that container to the OnRecordClickListener passed in, which can read the id
 * from the clicked view's tag. setRecords swaps the list and rebinds all rows.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrator.tonii.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import app.model.PriceRecord;

public class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<PriceRecord> records;
    OnRecordClickListener listener;

    public RecordAdapter(Context context, List<PriceRecord> records, OnRecordClickListener listener){
        this.context = context;
        this.records = records;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only one view type, so the cast to RecordViewHolder in onBindViewHolder always matches.
        return 1;
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PriceRecord record = getRecord(position);
        RecordViewHolder h = (RecordViewHolder)holder;
        h.itemLabel.setText(record.getItemName());
        h.shopNameView.setText(record.getShopName());
        // The #.## pattern drops trailing zeros, so 12.0 shows as 12 and 12.5 as 12.5, with no
        // grouping separators.
        h.priceView.setText(new DecimalFormat("#.##").format(record.getPrice()) + "元");
        h.dateView.setText("購買日期：" + new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN).format(record.getDate()));
        h.container.setTag(record.getId());
        // Zero distance hides the view but keeps its space; 100 or more is divided by 1000 and
        // shown in 公里, so 1500 gives 1.5, while 60 stays 60 公尺.
        if (record.getDistance() != 0) {
            h.distanceView.setVisibility(View.VISIBLE);
            float distance = record.getDistance();
            DecimalFormat converter = new DecimalFormat("#,###,###.##");
            if (distance >= 100) {
                h.distanceView.setText(converter.format(distance/1000.0f) + "公里");
            } else {
                h.distanceView.setText(converter.format(distance) + "公尺");
            }
        } else {
            h.distanceView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated from the context given to the constructor rather than from the parent's
        // context.
        return new RecordViewHolder(LayoutInflater.from(context).inflate(R.layout.item_compare, parent, false), listener);
    }

    public PriceRecord getRecord(int position){
        return records.get(position);
    }

    public void setRecords(List<PriceRecord> records){
        this.records = records;
        // Rebinds every row so that the container tags follow the new list.
        notifyDataSetChanged();
    }

    class RecordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        RelativeLayout container;
        TextView itemLabel;
        TextView shopNameView;
        TextView priceView;
        TextView dateView;
        TextView distanceView;
        OnRecordClickListener listener;

        public RecordViewHolder(View itemView, OnRecordClickListener listener) {
            super(itemView);
            this.listener = listener;
            container = itemView.findViewById(R.id.itemll);
            itemLabel = itemView.findViewById(R.id.item);
            shopNameView = itemView.findViewById(R.id.shopName);
            dateView = itemView.findViewById(R.id.date);
            priceView = itemView.findViewById(R.id.price);
            distanceView = itemView.findViewById(R.id.distance);
            // Only the container is clickable, so the listener receives the view that carries the
            // record id tag.
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(listener != null){
                this.listener.onClick(v);
            }
        }
    }

    public interface OnRecordClickListener{
        void onClick(View v);
    }

}
