/*
 * Wraps a feed kind as a private string code that callers can only get through the static
 * factories and test through the is-methods, each of which compares that code by string equality.
 * Each factory call builds a new object and no equality is defined, so two values from the same
 * factory are distinct objects; compare them with the is-methods, not ==.
 */
package com.cyvolio.shortvideo.video.model;

public class FeedType {

	private String type;

	private FeedType(String type) {
		this.type = type;
	}

	public static FeedType ofOwn() {
		return new FeedType("own");
	}

	public static FeedType ofTagHot() {
		return new FeedType("tag_hot");
	}

	public static FeedType ofTagNew() {
		return new FeedType("tag_new");
	}

	public static FeedType ofMtagHot() {
		return new FeedType("mtag_hot");
	}

	public static FeedType ofMtagNew() {
		return new FeedType("mtag_new");
	}

	public static FeedType ofLbsHot() {
		return new FeedType("lbs_hot");
	}

	public boolean isOwn() {
		return "own".equals(type);
	}

	public boolean isTagHot() {
		return "tag_hot".equals(type);
	}

	public boolean isTagNew() {
		return "tag_new".equals(type);
	}

	public boolean isMtagHot() {
		return "mtag_hot".equals(type);
	}

	public boolean isMtagNew() {
		return "mtag_new".equals(type);
	}

	public boolean isLbsHot() {
		return "lbs_hot".equals(type);
	}

	public boolean isLbsNew() {
		return "lbs_new".equals(type);
	}
}
