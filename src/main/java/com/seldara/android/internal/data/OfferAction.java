package com.seldara.android.internal.data;

/**
 * An action of a seldara: link in the offer wall, read from its JSON by "action".
 */
public abstract class OfferAction {

	public static class RedirectAction extends OfferAction {
		public String url;
		/** Set for a store redirect. */
		public String appId;
	}

	public static class RewardAction extends OfferAction {
		public String id;
		public long time;
		public int amount;
		public String hash;
	}

}
