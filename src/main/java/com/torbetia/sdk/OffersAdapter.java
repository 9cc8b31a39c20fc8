/*
 * Feeds a RecyclerView with offer rows kept in the adapter's own list. Each row shows a logo
 * fetched by Picasso from the offer server, text fields and an action button whose label is a
 * template with the offer amount filled in. A tap on the button goes from the view holder through
 * a weakly held callback to the adapter, which marks the offer clicked and passes it to the
 * OnOfferClickListener. Binding a row near the end asks that listener for the next page. Methods
 * that change the list notify the view of the change they make.
 */
package com.torbetia.sdk;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Recycler view adapter for displaying offers
 */

class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.OfferViewHolder>{

    /**
     * Maps the tapped position back to its offer and marks it clicked, so later binds draw the
     * clicked background. It then forwards the offer, but only if a listener was given.
     */
    private final OfferViewHolder.OnItemClickListener mItemClickListener = new OfferViewHolder.OnItemClickListener(){
        @Override
        public void onItemClicked(int position) {
            OfferAd ad = get(position);
            ad.setClicked();

            if(mListener != null){
                mListener.onOfferClicked(ad);
            }
        }
    };
    /**
     * addAll copies the elements of a caller's list in, so later changes to that list do not reach
     * the rows.
     */
    private final List<OfferAd> mOffers = new LinkedList<>();
    private final OnOfferClickListener mListener;
    /**
     * Label template whose {$AMOUNT} is filled per offer in bind. It stays null until
     * updateActionString is called.
     */
    private String mActionString = null;

    OffersAdapter(OnOfferClickListener listener){
        mListener = listener;
    }

    /**
     * No notify is made, so only rows bound after this call get the new label.
     */
    void updateActionString(String actionString){
        mActionString = actionString;
    }

    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View item = inflater.inflate(R.layout.kiwi_item_offer, parent, false);
        return new OfferViewHolder(item, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(OfferViewHolder holder, int position){
        holder.bind(mOffers.get(position),mActionString);

        // request the next page when one of the last three items is shown
        if(getItemCount() - 3 <= position){
            // With 10 items, positions 7, 8 and 9 pass the check 10 - 3 <= position. Binding any
            // of them calls loadNextPage, so one page can trigger several calls. With fewer than 3
            // items, every row triggers it.
            if(mListener != null){
                mListener.loadNextPage();
            }
        }
    }

    @Override
    public int getItemCount(){
        return mOffers.size();
    }

    private OfferAd get(int index){
        return mOffers.get(index);
    }

    /**
     * The returned index comes from indexOf, the first equal element, so an equal offer earlier in
     * the list yields that earlier index.
     */
    public int add(OfferAd offer){

        if(mOffers.add(offer)){
            notifyItemInserted(indexOf(offer));
        }

        return indexOf(offer);
    }

    private int indexOf(OfferAd offer){
        return mOffers.indexOf(offer);
    }

    /**
     * Out-of-range indexes are ignored. Removing and then inserting at the same index keeps the
     * count, so only a change is notified.
     */
    public void updateItemAt(int index,OfferAd offer){
        if(index >= 0 && index < mOffers.size()){
            mOffers.remove(index);
            mOffers.add(index,offer);

            notifyItemChanged(index);
        }
    }

    /**
     * With 5 rows and 3 new offers, this notifies the range inserted at 5 with count 3.
     */
    void addAll(List<OfferAd> offers){

        int position = mOffers.size();
        mOffers.addAll(offers);

        notifyItemRangeInserted(position, offers.size());
    }

    public void addAll(OfferAd[] offers){
        addAll(Arrays.asList(offers));
    }

    /**
     * An absent offer gives index -1, which removeItemAt rejects, so false is returned and nothing
     * changes.
     */
    public boolean remove(OfferAd offer){
        return removeItemAt(indexOf(offer)) != null;
    }

    public OfferAd removeItemAt(int position){

        OfferAd offer = null;

        if(position >= 0 && position < mOffers.size()){

            offer = mOffers.remove(position);
            notifyItemRemoved(position);
        }

        return offer;
    }

    void clear(){
        mOffers.clear();
        notifyDataSetChanged();
    }

    /**
     * Holds a view that contains a single item
     */
    static class OfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private final ImageView mLogo;
        private final TextView mTitle;
        private final TextView mDescription;
        private final TextView mCategory;
        private final TextView mAction;
        /**
         * Held weakly so the holder alone does not keep the adapter's click callback alive.
         */
        private final WeakReference<OnItemClickListener> mListener;

        OfferViewHolder(View view, OnItemClickListener listener) {
            super(view);
            mLogo = view.findViewById(R.id.kiwi_item_logo);
            mTitle = view.findViewById(R.id.kiwi_item_title);
            mDescription = view.findViewById(R.id.kiwi_item_description);
            mCategory = view.findViewById(R.id.kiwi_item_category);
            mAction = view.findViewById(R.id.kiwi_item_action);

            mAction.setOnClickListener(this);
            mListener = new WeakReference<>(listener);
        }

        void bind(OfferAd ad, String action){

            Picasso.with(mLogo.getContext())
                .load(Utils.replaceString(KiwiOWClientInner.HOST + "/img/offers/{$LOGO}","{$LOGO}",ad.getLogo()))
                .placeholder(R.drawable.kiwi_placegolder)
                .into(mLogo);

            setString(mTitle, ad.getTitle());
            setString(mDescription, ad.getDescription());
            setString(mCategory, ad.getCategory());

            action = Utils.replaceString(action, "{$AMOUNT}", ad.getAmount());
            setString(mAction, action);

            // Both branches set the background because holders are reused. Otherwise a recycled
            // row could keep another offer's clicked look.
            if(ad.wasClicked()){
                mAction.setBackgroundResource(R.drawable.kiwi_action_button_clicked);
            } else {
                mAction.setBackgroundResource(R.drawable.kiwi_action_button_default);
            }
        }

        /**
         * Null, empty or whitespace-only text hides the view with GONE. Otherwise the view is
         * shown again, undoing a hide left on a reused holder.
         */
        void setString(TextView view, String text){

            if(text == null || text.trim().length() == 0){
                view.setVisibility(View.GONE);
            } else {
                view.setText(text);
                view.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // The clicked look is applied at once, even when the tap is then dropped.
            mAction.setBackgroundResource(R.drawable.kiwi_action_button_clicked);
            // A row being removed or laid out again has no position, and the tap is dropped.
            if(mListener.get() != null && getAdapterPosition() != RecyclerView.NO_POSITION){
                mListener.get().onItemClicked(getAdapterPosition());
            }
        }

        interface OnItemClickListener{
            void onItemClicked(int position);
        }
    }
}
