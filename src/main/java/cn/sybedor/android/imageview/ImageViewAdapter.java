package cn.sybedor.android.imageview;

import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

/** Pages over the rows of a cursor of files; each row's "path" is its data. */
public abstract class ImageViewAdapter extends PagerAdapter {

    private Cursor cursor;

    protected ImageViewAdapter(Cursor cursor) {
        this.cursor = cursor;
    }

    public void swapCursor(Cursor newCursor) {
        cursor = newCursor;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    /** The path of the file at the position, null outside the rows. */
    public String getData(int position) {
        if (position < 0 || position >= getCount() || !cursor.moveToPosition(position)) {
            return null;
        }
        return cursor.getString(cursor.getColumnIndexOrThrow("path"));
    }

    /** The position of the file with the path, -1 when none. */
    public int findPosition(String path) {
        for (int i = 0; i < getCount(); i++) {
            if (TextUtils.equals(path, getData(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Builds the page showing the file at the path. */
    protected abstract View createPage(ViewGroup container, String path);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = createPage(container, getData(position));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
