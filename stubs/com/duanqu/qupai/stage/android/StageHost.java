/* Stand-in for the closed Qupai video SDK (stage), whose renderer and codecs are native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.stage.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The renderer's host: the resolvers it loads bitmaps (images, generated text) through. */
public class StageHost {

    /** Turns a bitmap reference of a scene into a bitmap; the host asks each resolver in turn. */
    public interface BitmapResolver {
        android.graphics.Bitmap resolve(String uri, int width, int height);
    }

    private final List<BitmapResolver> resolvers;

    private StageHost(List<BitmapResolver> resolvers) {
        this.resolvers = Collections.unmodifiableList(new ArrayList<>(resolvers));
    }

    public List<BitmapResolver> getBitmapResolvers() {
        return resolvers;
    }

    /** The first bitmap a resolver gives for uri, or null. */
    public android.graphics.Bitmap resolveBitmap(String uri, int width, int height) {
        for (BitmapResolver r : resolvers) {
            android.graphics.Bitmap b = r.resolve(uri, width, height);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    public static class Builder {
        private final List<BitmapResolver> resolvers = new ArrayList<>();

        public Builder addBitmapResolver(BitmapResolver resolver) {
            resolvers.add(resolver);
            return this;
        }

        public StageHost get() {
            return new StageHost(resolvers);
        }
    }
}
