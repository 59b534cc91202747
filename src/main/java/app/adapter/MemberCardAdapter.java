/*
 * Shows MemberCard entries as rows with a name, an icon, a background color, and the code both as
 * barcode text and as a plain label. Taps are reported through a static FragmentListener.
 * onBindViewHolder stores the MemberCard as the tag of the row, the edit button and the delete
 * button. The holder's onClick reads that tag and sends the code, parsed as a Uri, with an action
 * string chosen by which view was tapped. Because the listener is static, the most recently
 * constructed adapter's listener receives clicks from every instance.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrator.tonii.R;
import com.norrator.view.BarcodeTextView;

import app.common.AppUtils;
import app.dialog.FragmentListener;
import app.invoice.MemberCard;

import java.lang.ref.WeakReference;
import java.util.List;

public class MemberCardAdapter extends RecyclerView.Adapter<MemberCardAdapter.MemberCardViewHolder> {

    private static FragmentListener listener = null;
    private List<MemberCard> items = null;


    public MemberCardAdapter(final List<MemberCard> items, final FragmentListener listener) {
        this.items = items;
        MemberCardAdapter.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(MemberCardViewHolder holder, final int position) {
        final MemberCard item = this.items.get(position);

        // Binding is skipped when the name view is missing from the inflated layout.
        if (holder.nameView != null) {
            // The context is wrapped once here and read back for each resource lookup in this
            // call.
            WeakReference<Context> contextWeakReference = new WeakReference<Context>(holder.nameView.getContext());

            holder.nameView.setText(item.getName());

            // An asterisk is added on each side, so code "12345" is shown as "*12345*" in the
            // barcode while the label keeps it bare.
            String barcode = "*" + item.getCode() + "*";
            // Longer codes get smaller barcode text, measured without the asterisks: 12 or more
            // characters use the mini size, 9 to 11 the small size, and 8 or fewer the normal
            // size.
            if (item.getCode().length() > 11) {
                int newSize = contextWeakReference.get().getResources().getDimensionPixelSize(R.dimen.size_card_barcode_mini);
                holder.barcodeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
            } else if (item.getCode().length() > 8) {
                int newSize = contextWeakReference.get().getResources().getDimensionPixelSize(R.dimen.size_card_barcode_small);
                holder.barcodeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
            } else {
                int newSize = contextWeakReference.get().getResources().getDimensionPixelSize(R.dimen.size_card_barcode);
                holder.barcodeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
            }
            holder.barcodeView.setText(barcode);
            holder.labelView.setText(item.getCode());

            holder.iconView.setImageDrawable(AppUtils.loadStoreIcon(contextWeakReference.get(), item.getIcon()));

            // Both buttons and the row carry the same item because onClick reads the card from
            // whichever view was tapped.
            holder.editButton.setTag(item);
            holder.deleteButton.setTag(item);

            holder.rootView.setBackgroundColor(item.getColor());
            holder.rootView.setTag(item);
        }
    }

    @Override
    public MemberCardViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member_card,
                parent, false);
        return new MemberCardViewHolder(view);
    }

    static class MemberCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View rootView;

        ImageView iconView;
        TextView nameView;
        TextView labelView;
        BarcodeTextView barcodeView;

        ImageButton deleteButton;
        ImageButton editButton;

        public MemberCardViewHolder(View itemView) {
            super(itemView);

            this.rootView = itemView;

            this.iconView = itemView.findViewById(R.id.icon_member_card);
            this.nameView = itemView.findViewById(R.id.name_member_card);
            this.labelView = itemView.findViewById(R.id.label_code_member_card);
            this.barcodeView = itemView.findViewById(R.id.code_member_card);

            this.deleteButton = itemView.findViewById(R.id.btn_delete_member_card);
            // The holder itself handles clicks for the delete button, the edit button and the
            // whole row.
            this.deleteButton.setOnClickListener(this);
            this.editButton = itemView.findViewById(R.id.btn_edit_member_card);
            this.editButton.setOnClickListener(this);

            this.rootView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            int viewID = view.getId();
            // The tag is the MemberCard set in onBindViewHolder, so the tapped view must already
            // have been bound.
            MemberCard item = (MemberCard) view.getTag();
            String code = item.getCode();
            // The row reaches SHOW_MEMBER_CARD only when its root view carries the
            // member_card_root id; a view with any other id sends nothing.
            switch (viewID) {
                case R.id.member_card_root:
                    listener.onFragmentInteraction2(Uri.parse(code), "SHOW_MEMBER_CARD");
                    break;
                case R.id.btn_edit_member_card:
                    listener.onFragmentInteraction2(Uri.parse(code), "EDIT_MEMBER_CARD");
                    break;
                case R.id.btn_delete_member_card:
                    listener.onFragmentInteraction2(Uri.parse(code), "DELETE_MEMBER_CARD");
                    break;
            }

        }
    }
}
