/* Stand-in for the closed Qupai video SDK (assets), whose engine is native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.asset;

import android.graphics.Typeface;

/** Finds the typeface of a font asset. */
public interface FontResolver {
    int getFontType(long fontID);

    Typeface getTypefaceByFont(long fontID);

    boolean isFontExit(long fontID);
}
