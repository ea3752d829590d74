/*
 * Mutable wrapper carrying one position value that can be changed after construction.
 */
package com.cyvolio.shortvideo.video.model;

public class PositionHolder {
	public long position;

	public PositionHolder(long position) {
		this.position = position;
	}
}
