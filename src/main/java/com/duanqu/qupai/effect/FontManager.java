package com.duanqu.qupai.effect;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.asset.FontResolver;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;

public class  FontManager implements FontResolver {
	private final static String SCHEME_FILE = "file://";
	private final static String SCHEME_ASSET = "assets://";
	private Context context;
	private AssetRepository repository;
	/**
	 * Only successful loads are stored here, so a failed ID is retried on each call; nothing is
	 * ever removed.
	 */
	private final HashMap<Long,Typeface> typefaceCache = new HashMap<Long, Typeface>();

	public FontManager(Context context,AssetRepository repository) {
		this.repository = repository;
		this.context = context;
	}

	@Override
	public int getFontType(long fontID) {
		AssetInfo assetInfo = repository.resolveAsset(new AssetID(2,(int)fontID));
		// Returns -1 when the repository has no asset for this ID.
		return assetInfo == null? -1 : assetInfo.getFontType();
	}

	@Override
	public Typeface getTypefaceByFont(long fontID) {
		Typeface typeface = null;
		// Zero or negative IDs return null without touching the repository or cache.
		if (fontID <= 0) return typeface;

		// 10001 is the built-in default font
		if (fontID == 10001L){
			typeface = Typeface.DEFAULT;
		} else if (typefaceCache.containsKey(fontID)){
			typeface = typefaceCache.get(fontID);
		} else {
			String fontPath = getFontPath(fontID);
			if (!TextUtils.isEmpty(fontPath)) {
				if (fontPath.startsWith(SCHEME_ASSET)) {
					final String path = fontPath.replace(SCHEME_ASSET, "");
					typeface = Typeface.createFromAsset(context.getAssets(), path);
				} else {
					File file = getFontFile(fontPath);
					if (file != null) {
						try {
							typeface = Typeface.createFromFile(file);
						}catch (java.lang.RuntimeException e) {
							e.printStackTrace();
						}
					}
				}
				if (typeface != null) {
					typefaceCache.put(fontID, typeface);
				}
			}
		}

        return typeface;
	}

    @Override
    public boolean isFontExit(long fontID) {
        // IDs 10001, 0 and 1 are reported present without any lookup; other IDs need a resolvable
        // directory holding a .ttf or .otf file.
        if (fontID == 10001L
                || fontID == 0L
                || fontID == 1L) {
            return true;
        }
        String path = getFontPath(fontID);
        File file = getFontFile(path);
        if (file != null) return true;
        return false;
    }

	private File getFontFile(String fontPath) {
		File fontFoder;
		if (!TextUtils.isEmpty(fontPath)){
			fontFoder = new File(fontPath.replace(SCHEME_FILE,""));
			if (fontFoder.isDirectory()){
				final File[] fontFiles = fontFoder.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						// The extension is taken from the last dot, so "A.OTF" gives ".OTF" and
						// matches case-insensitively; names without a dot are rejected.
						final int index = filename.lastIndexOf(".");
						if (index < 0) {
							return false;
						}
						String extName = filename.substring(index);
						if (!TextUtils.isEmpty(extName)){
							return (extName.equalsIgnoreCase(".ttf") || extName.equalsIgnoreCase(".otf"));
						}
						return false;
					}
				});
				// listFiles returns null on an I/O error, and its order is unspecified, so which
				// match is picked is not fixed.
				return (fontFiles == null || fontFiles.length ==0)? null: fontFiles[0];
			}
		}
		return null;
	}

	private String getFontPath(long fontID) {
		AssetInfo assetInfo = repository.resolveAsset(new AssetID(2,(int)fontID));
		return assetInfo ==null? null : assetInfo.getContentURIString();
	}
}
