package com.lostip.sdk.offerwalllibrary;

/** Stand-in for the offer-wall SDK's result listener (see LostipOfferWall). */
public interface LostipOfferWallListener<T> {
	void onSucceed(T result);

	void onError(int errCode, String errMsg);
}
