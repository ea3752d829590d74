/*
 * Draws a header view onto a RecyclerView's canvas at a given offset. When the layout manager
 * clips to padding, the header is clipped to the parent's padded area.
 */
package com.fenroto.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenroto.sticky.calculation.ItemOffsetCalculator;
import com.fenroto.orientation.OrientationProvider;

public class HeaderDecorationDrawer {

	private final OrientationProvider orientation;
	private final ItemOffsetCalculator offsetCalculator;

	private final Rect tempRect = new Rect();

	public HeaderDecorationDrawer(OrientationProvider orientation) {
		this(orientation, new ItemOffsetCalculator());
	}

	private HeaderDecorationDrawer(OrientationProvider orientation, ItemOffsetCalculator offsetCalculator) {
		this.orientation = orientation;
		this.offsetCalculator = offsetCalculator;
	}


	/**
	 * offsetCalculator fills rect first, and rect.set then replaces it with the padded parent
	 * bounds. Its right value (vertical) or bottom value (horizontal) is read as an argument
	 * before set runs and is subtracted from that edge.
	 */
	private void calculateClipBounds(Rect rect, RecyclerView parent, View header) {
		offsetCalculator.getItemOffsets(rect, header);
		if (orientation.getOrientation(parent) == LinearLayoutManager.VERTICAL) {
			rect.set(parent.getPaddingLeft(),
					parent.getPaddingTop(),
					parent.getWidth() - parent.getPaddingRight() - rect.right,
					parent.getHeight() - parent.getPaddingBottom());
		} else {
			rect.set(parent.getPaddingLeft(),
					parent.getPaddingTop(),
					parent.getWidth() - parent.getPaddingRight(),
					parent.getHeight() - parent.getPaddingBottom() - rect.bottom);
		}
	}

	public void drawHeader(RecyclerView parent, Canvas c, View header, Rect offset) {

		// save and restore wrap both the clip and the translate, so neither affects later drawing
		// on the same canvas.
		c.save();

		//if clipToPadding is true
		if (parent.getLayoutManager().getClipToPadding()) {
			calculateClipBounds(tempRect, parent, header);
			// Clipping before translating keeps the clip in parent coordinates. Done afterwards,
			// the clip would shift along with the header offset.
			c.clipRect(tempRect); //clip rect before translate
		}

		c.translate(offset.left, offset.top);
		header.draw(c);
		c.restore();
	}
}
