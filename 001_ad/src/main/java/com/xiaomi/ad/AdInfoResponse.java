/*
 * Immutable pair of an ad id and a position id, returned as list entries by the ad cache lookups.
 */
package com.xiaomi.ad;

/**
 * ad info return from request 
 *
 */
public class AdInfoResponse {
	private long mAdId;
	private String mPositionId;
	public AdInfoResponse(long mAdId, String mPositionId) {
		this.mAdId = mAdId;
		this.mPositionId = mPositionId;
	}
	
	public long getAdId() {
		return mAdId;
	}
	
	public String getPositionId() {
		return mPositionId;
	}
}
