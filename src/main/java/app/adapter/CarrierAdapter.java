/*
 * Binds a list of LoveCode entries into carrier cards in a RecyclerView, treating position 0 as
 * the phone barcode carrier and every later position as a love code. onCreateViewHolder inflates
 * item_carrier, and the holder puts a click handler on the card root. onBindViewHolder fills the
 * texts, visibility, background and a string tag on that root. A click forwards the tag to the
 * shared FragmentListener, so the tag is the only data the listener gets about which card was
 * tapped.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrator.tonii.R;
import com.norrator.view.BarcodeTextView;

import java.lang.ref.WeakReference;
import java.util.List;

import app.common.Logger;
import app.dialog.FragmentListener;
import app.invoice.LoveCode;

public class CarrierAdapter extends RecyclerView.Adapter<CarrierAdapter.CarrierViewHolder> {
    /**
     * Static, so all adapters and holders share it; each constructor call replaces it, and the
     * static holder class reaches it without an adapter reference.
     */
    private static FragmentListener clickListener;
    private List<LoveCode> items;

    public CarrierAdapter(List<LoveCode> items, FragmentListener clickListener) {
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(CarrierViewHolder vh, int position) {
        LoveCode item = items.get(position);
        if (vh.rootView != null) {
            WeakReference<Context> contextWeakReference = new WeakReference<>(vh.rootView.getContext());
            vh.nameLabel.setText(item.getShortName());
            vh.barcodeView.setText("*" + item.getName() + "*");
            // Set to the raw name here, then overwritten with a formatted label in every branch
            // except an empty carrier, where it stays hidden.
            vh.codeLabel.setText(item.getName());
            // The first row is the mobile barcode carrier, the rest are love codes
            if (position != 0) {
                vh.carrierLabel.setText("愛心碼");
                vh.rootView.setTag(item.getName());
                // Holders are recycled, so a view that last showed the empty carrier arrives with
                // these views INVISIBLE; making them VISIBLE again restores them.
                vh.carrierLabel.setVisibility(View.VISIBLE);
                vh.nameLabel.setVisibility(View.VISIBLE);
                vh.barcodeView.setVisibility(View.VISIBLE);
                vh.codeLabel.setVisibility(View.VISIBLE);
                // The label falls back to the code itself when there is no short name, e.g. a null
                // short name with code 123 formats the pattern with 123.
                if (item.getShortName() != null) {
                    vh.codeLabel.setText(String.format(contextWeakReference.get().getResources().getString(R.string.pattern_label_love_code), item.getShortName()));
                } else {
                    vh.codeLabel.setText(String.format(contextWeakReference.get().getResources().getString(R.string.pattern_label_love_code), item.getName()));
                }
                vh.rootView.setBackgroundResource(R.mipmap.bg_barcode_charity);
            } else {
                vh.carrierLabel.setText("手機條碼");
                // An empty carrier shows only the placeholder background; its tag lets the
                // listener tell this card from a filled one tagged BARCODE.
                if (item.getName().isEmpty()) {
                    vh.carrierLabel.setVisibility(View.INVISIBLE);
                    vh.rootView.setTag("BARCODE_EMPTY");
                    vh.barcodeView.setVisibility(View.INVISIBLE);
                    vh.nameLabel.setVisibility(View.INVISIBLE);
                    vh.codeLabel.setVisibility(View.INVISIBLE);
                    vh.rootView.setBackgroundDrawable(vh.rootView.getContext().getResources().getDrawable(R.mipmap.bg_barcode_text));
                } else {
                    vh.codeLabel.setText(String.format(contextWeakReference.get().getResources().getString(R.string.pattern_profile_barcode), item.getName()));
                    vh.rootView.setTag("BARCODE");
                    vh.carrierLabel.setVisibility(View.VISIBLE);
                    vh.nameLabel.setVisibility(View.VISIBLE);
                    vh.barcodeView.setVisibility(View.VISIBLE);
                    vh.codeLabel.setVisibility(View.VISIBLE);
                    vh.rootView.setBackgroundResource(R.mipmap.bg_barcode);
                }
            }
        }
    }

    @Override
    public CarrierAdapter.CarrierViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_carrier, parent, false);
        return new CarrierViewHolder(view);
    }

    static class CarrierViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameLabel;
        TextView carrierLabel;
        TextView codeLabel;
        BarcodeTextView barcodeView;

        View rootView;

        public CarrierViewHolder(View view) {
            super(view);
            rootView = view;
            view.setOnClickListener(this);
            carrierLabel = view.findViewById(R.id.label_carrier);
            nameLabel = view.findViewById(R.id.label_name_carrier);
            codeLabel = view.findViewById(R.id.label_code_carrier);
            barcodeView = view.findViewById(R.id.code_carrier);
        }
        @Override
        public void onClick(View v) {
            // The tag is a love code, BARCODE or BARCODE_EMPTY, as set during binding; without one
            // the click is only logged.
            if (v.getTag() != null) {
                clickListener.onFragmentInteraction2(Uri.EMPTY, v.getTag().toString());
            }
            else {
                Logger.error("CarrierFragmentAdapter", "view.getTag is null");
            }
        }
    }
}
