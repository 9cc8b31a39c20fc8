/*
 * Shows gift cards as rows with name, points and an image that Picasso loads. The adapter has no
 * redemption logic of its own. The caller passes a RedeemPoints, and a row tap hands that card's
 * data to it.
 */
package com.ralmeto.survey5.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.survey5.Models.GiftCard;
import com.ralmeto.survey5.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * A row per gift card; a tap on an active card ("1") hands its id and notes to RedeemPoints.
 */
public class GiftCardAdapter extends RecyclerView.Adapter<GiftCardAdapter.ViewHolder> {
    private final ArrayList<GiftCard> list;
    private final Context context;
    /**
     * Supplied by the caller and called from row clicks, which arrive on the main thread.
     */
    private final RedeemPoints redeemPoints;

    public GiftCardAdapter(ArrayList<GiftCard> list, Context context, RedeemPoints redeemPoints) {
        this.list = list;
        this.context = context;
        this.redeemPoints = redeemPoints;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_gift_card, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final GiftCard giftCard = list.get(position);
        holder.name.setText(giftCard.getsGiftCardName());
        holder.points.setText(giftCard.getsGiftCardPoints());
        // The placeholder drawable shows until the card's image has loaded.
        Picasso.with(context).load(giftCard.getsGiftCardImage()).placeholder(R.drawable.gift_card_placeholder).into(holder.image);
        // A new listener is set on every bind and replaces the one left by the row's previous
        // card, so a recycled row always acts on the card it now shows. giftCard is final so the
        // anonymous listener can capture it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any other value, for example "0", makes the tap do nothing.
                if (giftCard.getsISActive().equals("1")) {
                    redeemPoints.onClick(giftCard.getsGiftCardID(), giftCard.getsGiftCardNotes());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * gcId and note are the tapped card's id and notes, as read by the click listener.
     */
    public interface RedeemPoints {
        void onClick(String gcId, String note);
    }

    /**
     * Caches the row's two TextViews and its ImageView, found once when the row is inflated.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, points;
        ImageView image;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.gift_card_name);
            points = view.findViewById(R.id.gift_card_points);
            image = view.findViewById(R.id.gift_card_image);
        }
    }
}
