/*
 * Lists LoveCode entries in a RecyclerView and reports the tapped one through a FragmentListener.
 * Each bound row stores its LoveCode as the root view's tag. The holder's click handler reads that
 * tag back and passes the entry's name to onFragmentInteraction2 with Uri.EMPTY. The listener is
 * static, so the most recently constructed adapter's listener receives clicks from rows of every
 * instance. setItems swaps the list and redraws every row.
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

import app.common.Logger;
import app.dialog.FragmentListener;
import app.invoice.LoveCode;

import java.util.List;

public class LoveCodePickerAdapter extends RecyclerView.Adapter<LoveCodePickerAdapter.CodePickerViewHolder> {

    /**
     * Static so the static holder class can reach it; each new adapter overwrites the value for
     * all instances.
     */
    private static FragmentListener listener = null;
    private List<LoveCode> items = null;

    public LoveCodePickerAdapter(final List<LoveCode> items, final FragmentListener listener) {
        this.items = items;
        LoveCodePickerAdapter.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(final CodePickerViewHolder holder, final int position) {
        final LoveCode item = this.items.get(position);
        // A row is bound only when the code view was found in the inflated layout.
        if (holder.codeView != null) {
            Context context = holder.codeView.getContext();
            // nameView shows the code, while codeView shows the name formatted into the pattern
            // string resource.
            holder.nameView.setText(item.getCode());
            holder.shortNameView.setText(item.getShortName());
            holder.codeView.setText(String.format(context.getResources().getString(R.string.pattern_label_love_code), item.getName()));
            // onClick reads this tag back to learn which entry was tapped.
            holder.rootView.setTag(item);
        }
    }

    @Override
    public CodePickerViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_code_picker,
                parent, false);
        return new CodePickerViewHolder(view);
    }

    public void setItems(final List<LoveCode> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    static class CodePickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View rootView;

        TextView shortNameView;
        TextView nameView;
        TextView codeView;

        public CodePickerViewHolder(final View itemView) {
            super(itemView);
            this.rootView = itemView;

            this.rootView.setOnClickListener(this);
            this.shortNameView = itemView.findViewById(R.id.short_name_code_picker);
            this.nameView = itemView.findViewById(R.id.name_code_picker);
            this.codeView = itemView.findViewById(R.id.code_code_picker);
        }

        @Override
        public void onClick(final View view) {
            Logger.debug("LoveCodePickerAdapter", "onClick invoked!!");
            // A row that was never bound has no tag, so a tap on it sends nothing.
            if (view.getTag() != null) {
                LoveCode loveCode = (LoveCode) view.getTag();
                Logger.verbose("LoveCodePickerAdapter", "code >>> " + loveCode.getName());
                if (listener != null) {
                    listener.onFragmentInteraction2(Uri.EMPTY, loveCode.getName());
                }
            }
        }
    }
}
