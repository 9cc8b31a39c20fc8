/*
 * Binds a list of CompletedOffers to rows inflated from row_completed_offer, each showing the
 * offer's name, points and creation date. RecyclerView asks getItemCount for the size, calls
 * onCreateViewHolder only when it needs a new row, and calls onBindViewHolder each time a row, new
 * or recycled, takes a position.
 */
package com.ralmeto.survey5.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralmeto.survey5.Models.CompletedOffers;
import com.ralmeto.survey5.R;

import java.util.ArrayList;

public class CompletedOffersAdapter extends RecyclerView.Adapter<CompletedOffersAdapter.ViewHolder> {
    /**
     * Kept as passed in, not copied, so later changes to this list show only after the adapter is
     * notified.
     */
    private final ArrayList<CompletedOffers> list;
    private final Context context;

    public CompletedOffersAdapter(ArrayList<CompletedOffers> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false gives the row its layout params while
        // leaving it to the RecyclerView to attach.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_completed_offer, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position runs from 0 to getItemCount() - 1 over the same list.
        CompletedOffers offer = list.get(position);
        holder.name.setText(offer.getOfferName());
        holder.points.setText(offer.getOfferPoints());
        holder.date.setText(offer.getCreatedAt());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the three TextViews once per inflated row, so rebinding a recycled row does no view
     * search.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, points, date;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.offer_name);
            points = view.findViewById(R.id.offer_points);
            date = view.findViewById(R.id.offer_date);
        }
    }
}
