package cn.sybedor.android;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The host's AssetManager as a device has it for folders (named in robolectric.properties):
 * Robolectric's list(path) answers every file below the path with its relative path
 * ("01_mono/icon.png"), so code that walks an assets folder level by level (the filters of
 * "xmfilters", a folder each) found no folders; a device answers the names directly in it.
 */
@Implements(AssetManager.class)
public class ShadowAssetFolders extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] below = ShadowArscAssetManager14.nativeList(ptr, path);
        if (below == null) {
            return null;
        }
        Set<String> names = new LinkedHashSet<>();
        for (String name : below) {
            names.add(name.substring(0, name.indexOf('/') < 0 ? name.length() : name.indexOf('/')));
        }
        return names.toArray(new String[0]);
    }
}
