/*
 * Shows a list of FunctionCardData as cards in a RecyclerView, with an optional header view at
 * position 0 and an optional footer view in the last slot. getItemCount and getItemViewType work
 * out positions from whether the header and footer fields are set. onCreateViewHolder and
 * onBindViewHolder then use view types 0, 1 and 2 to pick the header, the footer or an inflated
 * card. setHeaderView and setFooterView store the views and notify the RecyclerView of the insert
 * or change, and each bound card gets the shared listener.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norrator.tonii.R;
import com.norrator.view.FunctionItemCard;

import app.common.Logger;
import app.dialog.FragmentListener;
import app.invoice.FunctionCardData;

import java.util.List;

public class FrontUIAdapter extends RecyclerView.Adapter<FrontUIAdapter.CardViewHolder> {

    /**
     * When this list is null, getItemCount returns 0 even if a header or footer is set.
     */
    private List<FunctionCardData> items = null;
    private FragmentListener listener = null;

    private View headerView;
    private View footerView;

    public FrontUIAdapter(final List<FunctionCardData> items, final FragmentListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public CardViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        // Header and footer holders wrap the one stored View each, while every card position falls
        // through to a freshly inflated layout.
        if (headerView != null && viewType == 0) {
            return new CardViewHolder(headerView);
        }

        if (footerView != null && viewType == 1) {
            return new CardViewHolder(footerView);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_list, parent
                , false);

        return new CardViewHolder(view);
    }

    public void setFooterView(final View footerView) {
        final boolean added = this.footerView == null;
        this.footerView = footerView;
        // This runs after the field is set, so the count already includes the footer. With 3 items
        // and no header, it notifies position 3, the footer's slot: a new footer is inserted there.
        if (added) {
            notifyItemInserted(getItemCount() - 1);
        } else {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void setHeaderView(final View headerView) {
        final boolean added = this.headerView == null;
        this.headerView = headerView;
        // A new header is inserted before the cards, which all move down one position.
        if (added) {
            notifyItemInserted(0);
        } else {
            notifyItemChanged(0);
        }
    }

    @Override
    public int getItemCount() {
        if (this.items != null) {
            if (this.headerView == null && this.footerView == null) {
                return this.items.size();
            }

            // Here exactly one of header or footer is set, so there is one extra slot; 3 items
            // with only a footer give 4.
            if (this.headerView == null) {
                return this.items.size() + 1;
            }

            if (this.footerView == null) {
                return this.items.size() + 1;
            }

            return this.items.size() + 2;
        }

        return 0;
    }

    // 0 = header, 1 = footer, 2 = function card
    @Override
    public int getItemViewType(final int position) {
        // With neither extra view, every position is a card.
        if (this.headerView == null && footerView == null) {
            return 2;
        }

        if (this.headerView != null && position == 0) {
            return 0;
        }

        // The footer slot comes from the current count: with 3 items and both extra views, the
        // footer sits at position 4.
        if (this.footerView != null && position == getItemCount() - 1) {
            return 1;
        }

        return 2;

    }

    public View getFooterView() {
        return footerView;
    }

    private View getHeaderView() {
        return headerView;
    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, final int position) {
        Logger.debug("FrontUIAdapter", "position : " + position);
        Logger.debug("FrontUIAdapter", "viewType : " + this.getItemViewType(position));
        if (this.getItemViewType(position) == 2) {
            // A header shifts every card down one, so with a header, position 1 maps to index 0 of
            // the list.
            int index = position;
            if (this.getHeaderView() != null) {
                index = index - 1;
            }

            final FunctionCardData item = items.get(index);
            // A null entry leaves the holder's card as it was last bound.
            if (item != null) {
                holder.cardView.setInformation(item);
                holder.cardView.setOnFragmentInteractionListener(listener);
                holder.cardView.setVisibility(View.VISIBLE);
            }
        }
    }

    class CardViewHolder extends RecyclerView.ViewHolder {

        FunctionItemCard cardView;

        public CardViewHolder(final View itemView) {
            super(itemView);
            // Header and footer holders keep cardView null because they lack the card layout;
            // onBindViewHolder touches cardView only for view type 2.
            if (itemView == headerView) {
                return;
            }

            if (itemView == footerView) {
                return;
            }

            this.cardView = itemView.findViewById(R.id.card_information);
        }
    }
}
