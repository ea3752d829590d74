package cn.sybedor.android;

/**
 * The attribute sets of the app's own widgets (declared in the resources), under the names the
 * widgets read their layout attributes by. The widgets read each attribute by its index in the
 * set, which is its place in the declaration.
 */
public final class ResourceStyleables {

    public static final int[] SimpleTextView = R.styleable.SimpleTextView;

    public static final int[] SlidingDrawer = R.styleable.SlidingDrawer;

    public static final int[] SquareImageView = R.styleable.SquareImageView;

    private ResourceStyleables() {
    }
}
