/*
 * One serializable prize history entry with name, description, time and type.
 */
package com.cyvolio.shortvideo.api.prize;

import java.io.Serializable;

public class PrizeLog implements Serializable{
	public String prizeName;
	public String prizeDesc;
	public long prizeTime;
	public int prizeType;
}
