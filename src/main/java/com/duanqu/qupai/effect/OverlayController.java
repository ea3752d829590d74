package com.duanqu.qupai.effect;

import com.duanqu.qupai.bean.DynamicImage;
import com.duanqu.qupai.project.DIYOverlayDescriptor;

/** The content side of an overlay (text, colours, font, time span) and its UI controller. */
public interface OverlayController {

    OverlayUIController getOverlayUIController();

    DIYOverlayDescriptor getImageDescriptor();

    DynamicImage getImageConfig();

    long getOverlayId();

    String getOverlayUri();

    long getOverlayStart();

    long getOverlayEnd();

    void setStartAndEnd(long start, long end);

    CharSequence getText();

    void setText(String text);

    boolean isTextOnly();

    int getTextColor();

    void setTextColor(int color);

    int getTextStrokeColor();

    void setTextStrokeColor(int color);

    int getDefaultTextColor();

    int getDefaultTextStrokeColor();

    long getFontId();

    void setFontId(long fontId);

    void removeOverlay();
}
