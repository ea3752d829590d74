/*
 * Base for adapter items; getItemViewType returns each item's viewType.
 */
package com.cyvolio.shortvideolib.adapter;

import java.io.Serializable;

public class MultiViewInfo implements Serializable {

    public int viewType;

}
