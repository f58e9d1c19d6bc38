package com.telvotra.android.vertical_s_bailongma.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of a recycler list's item: a tap on the item reaches the adapter's item-click listener.
 */
public abstract class AbsRecyclerViewHolder extends RecyclerView.ViewHolder {

    public AbsRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        // A null listener leaves any earlier one on the item.
        if (listener != null) {
            // The position is read at tap time, so it follows moves; it is NO_POSITION (-1) while
            // the item is not bound to the adapter.
            itemView.setOnClickListener(v -> listener.onItemClick(v, getAdapterPosition()));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
