package com.lostip.sdk.offerwalllibrary.entity;

/** Stand-in for the offer-wall SDK's point balance (see LostipOfferWall). */
public class Point {
	public final int point;

	public Point(int point) {
		this.point = point;
	}
}
