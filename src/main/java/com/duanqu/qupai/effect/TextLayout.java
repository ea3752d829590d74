package com.duanqu.qupai.effect;

import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The caption text of an overlay, drawn by a TextView: its text, colours (fill and stroke, each
 * with the overlay's default), typeface, the box it sits in (padding from the overlay's edges)
 * and mirroring.
 */
abstract class TextLayout {

    protected final TextView textView;
    private final int defaultColor;
    private final int defaultStrokeColor;
    private int textColor;
    private int textStrokeColor;
    private final float strokeWidth;
    private final float maxTextSize;
    private Typeface typeface;
    private boolean mirror;
    private boolean editCompleted;

    TextLayout(TextView textView, Typeface typeface, int defaultColor, int textColor, int defaultStrokeColor,
               int textStrokeColor, float strokeWidth, float angle, float textSize) {
        this.textView = textView;
        this.defaultColor = defaultColor;
        this.defaultStrokeColor = defaultStrokeColor;
        this.strokeWidth = strokeWidth;
        this.maxTextSize = textSize > 0 ? textSize : textView.getTextSize();
        setTypeface(typeface);
        setCurrentColor(textColor);
        setTextStrokeColor(textStrokeColor);
        textView.setRotation(angle);
        if (textSize > 0) {
            textView.getPaint().setTextSize(textSize);
        }
    }

    public String getText() {
        CharSequence text = textView.getText();
        return text == null ? "" : text.toString();
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public int getDefaultColor() {
        return defaultColor;
    }

    public int getDefaulStrokeColor() {
        return defaultStrokeColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setCurrentColor(int color) {
        textColor = color;
        textView.setTextColor(color);
    }

    public int getTextStrokeColor() {
        return textStrokeColor;
    }

    /** The outline: drawn as a tight shadow of strokeWidth in this colour (none for colour 0). */
    public void setTextStrokeColor(int color) {
        textStrokeColor = color;
        if (color == 0 || strokeWidth <= 0) {
            textView.setShadowLayer(0, 0, 0, 0);
        } else {
            textView.setShadowLayer(strokeWidth, 0, 0, color);
        }
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        textView.setTypeface(typeface);
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        textView.setScaleX(mirror ? -1f : 1f);
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setVisibility(int visibility) {
        textView.setVisibility(visibility);
    }

    public void setTextWidth(int width) {
        ViewGroup.LayoutParams lp = textView.getLayoutParams();
        if (lp != null) {
            lp.width = width;
            textView.setLayoutParams(lp);
        }
    }

    public void setTextHeight(int height) {
        ViewGroup.LayoutParams lp = textView.getLayoutParams();
        if (lp != null) {
            lp.height = height;
            textView.setLayoutParams(lp);
        }
    }

    public void setTextLeft(int left) {
        textView.setPadding(left, textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom());
    }

    public void setTextTop(int top) {
        textView.setPadding(textView.getPaddingLeft(), top, textView.getPaddingRight(), textView.getPaddingBottom());
    }

    public void setTextRight(int right) {
        textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(), right, textView.getPaddingBottom());
    }

    public void setTextBottom(int bottom) {
        textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(), textView.getPaddingRight(), bottom);
    }

    /** Sizes the text box to a restored caption's saved size. */
    public void resore(int width, int height) {
        setTextWidth(width);
        setTextHeight(height);
    }

    public void setEditCompleted(boolean completed) {
        editCompleted = completed;
    }

    public boolean isEditCompleted() {
        return editCompleted;
    }
}
