/*
 * Mutable record pairing a position with a rank and timestamp; the constructor leaves type at
 * zero.
 */
package com.cyvolio.shortvideo.video.model;

public class RankedItem {
	public int position;
	public int rank;
	public int type;
	public long timestamp;

	public RankedItem(int position, int rank, long timestamp) {
		super();
		this.position = position;
		this.rank = rank;
		this.timestamp = timestamp;
	}
}
