/*
 * Shows InvoiceItem rows for price comparison, each with date, price, item, shop and an optional
 * distance, and tags the row root with the item id. A click on a row reads that tag and passes it
 * to the shared FragmentListener through onFragmentInteraction2 with an empty Uri, so the listener
 * identifies the item by id alone.
 */
package app.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrator.tonii.R;

import java.text.DecimalFormat;
import java.util.List;

import app.common.Logger;
import app.dialog.FragmentListener;
import app.invoice.InvoiceItem;

public class CompareAdapter extends RecyclerView.Adapter<CompareAdapter.CompareViewHolder> {
    private static final String TAG = "d";
    /**
     * Static and overwritten by each constructor, so the static holder class can call it; all
     * CompareAdapter instances use the latest one.
     */
    private static FragmentListener clickListener;
    private List<InvoiceItem> items = null;

    public CompareAdapter(List<InvoiceItem> items, FragmentListener clickListener) {
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(CompareViewHolder vh, int i) {
        InvoiceItem item = this.items.get(i);

        vh.dateView.setText("購買日期：" + item.getDate());
        vh.priceView.setText(item.getPrice() + "元");
        vh.itemLabel.setText(item.getItemName());
        vh.shopNameView.setText(item.getShopName());
        float distance = item.getDistance();
        // Zero means no distance is known; INVISIBLE, unlike GONE, keeps the view's space in the
        // layout.
        if (distance != 0) {
            vh.distanceView.setVisibility(View.VISIBLE);
            DecimalFormat converter = new DecimalFormat("#,###,###.##");
            // Distances of 100 or more are divided by 1000 and shown as 公里, e.g. 250 gives 0.25;
            // below 100, e.g. 85.5, the value is shown as is with 公尺.
            if (distance >= 100) {
                vh.distanceView.setText(converter.format(distance/1000.0f) + "公里");
            } else {
                vh.distanceView.setText(converter.format(distance) + "公尺");
            }
        } else {
            vh.distanceView.setVisibility(View.INVISIBLE);
        }
        vh.rootView.setTag(item.getId());
    }

    @Override
    public CompareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_compare, parent, false);
        return new CompareViewHolder(view);
    }

    static class CompareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View rootView;
        TextView itemLabel;
        TextView shopNameView;
        TextView priceView;
        TextView dateView;
        TextView distanceView;

        public CompareViewHolder(View view) {
            super(view);
            itemLabel = view.findViewById(R.id.item);
            shopNameView = view.findViewById(R.id.shopName);
            dateView = view.findViewById(R.id.date);
            priceView = view.findViewById(R.id.price);
            distanceView = view.findViewById(R.id.distance);
            rootView = view;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                // The cast requires the id set in onBindViewHolder to be a String.
                String id = (String)v.getTag();
                Logger.debug(TAG, "onClick(" + id + ") invoked");
                clickListener.onFragmentInteraction2(Uri.EMPTY, id);
            }
        }
    }
}
