/*
 * Parcelable row of the recent-uploads widget that can stand for one upload or for a group of
 * merged image uploads. It keeps the group's total size, its latest and earliest time and a member
 * count. isSameGroup decides whether two image items are close enough to merge, and merge folds
 * one item into another. Items cross processes inside a cursor's extras, so writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package cn.sybedor.android.appwidget;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.sybedor.android.filebrowser.CursorReader;

import java.io.File;

import org.apache.http.util.LangUtils;

public class WidgetItem implements Parcelable {
        private long size;
        private long time;
        /**
         * Earliest time in the group; time holds the latest one, and both are equal for a single
         * upload.
         */
        private long minTime;
        private String path;
        private String sha1;
        private int count = 0;
        private int id = 0;
        private String name;
        private String parentPath;
        private boolean thumbLoaded;
        private boolean image;
        
        public WidgetItem(Cursor cursor,CursorReader reader) {
            super();
            // name and parentPath are derived from path inside setFields, so image must be
            // computed only after this call.
            setFields(reader.getId(cursor), reader.getPath(cursor), reader.getSha1(cursor));
            time = minTime = reader.getTime(cursor);
            size = reader.getSize(cursor);
            thumbLoaded = false;
            image = name == null ? false : WidgetListAdapter.isImageName(name);
            // Count starts at 0, so a freshly read upload counts as 1.
            count ++;
        }
        
        /**
         * Reads fields in exactly the order writeToParcel writes them; changing one order without
         * the other corrupts every field after the change.
         */
        WidgetItem(Parcel source) {
            this.id = source.readInt();
            this.path = source.readString();
            this.name = source.readString();
            this.parentPath = source.readString();
            this.sha1 = source.readString();
            this.time = source.readLong();
            this.minTime = source.readLong();
            this.size = source.readLong();
            this.count = source.readInt();
            this.thumbLoaded = (source.readInt() == 1 ? true : false);
            this.image = (source.readInt() == 1 ? true : false);
        }
        
        private void setFields(int id, String path, String sha1) {
            this.id = id;
            this.path = path;
            // A null path leaves name and parentPath null, which makes the item count as a
            // non-image and never groupable.
            File file = path == null ? null : new File(this.path);
            this.name = file == null ? null : file.getName();
            this.parentPath = file == null ? null : file.getParent();
            this.sha1 = sha1;
        }

        public String getName() {
            return name;
        }

        public int getItemId() {
            return id;
        }

        /**
         * The representative id, path and sha1 are taken from info when this item's latest time is
         * later than info's. Size and count accumulate and the time range widens; image is not
         * recomputed.
         */
        public void merge(WidgetItem info) {
            size += info.getSize();
            if(time > info.time) {
                setFields(info.getItemId(), info.getPath(), info.getSha1());
            }
            time = Math.max(info.time, time);
            minTime = Math.min(info.minTime, minTime);
            count++;
        }

        public void setThumbLoaded(boolean thumbLoaded) {
            this.thumbLoaded = thumbLoaded;
        }

        public String getSha1() {
            return sha1;
        }

        public boolean isSameGroup(WidgetItem item) {
            if(!image) {
                return false;
            }
            if(item == null) {
                return false;
            }
            if(!item.image) {
                return false;
            }
            // Measures the gap between the two time ranges. For example, this spans 0 to 200,000
            // ms and item spans 450,000 to 600,000 ms: the gaps are 250,000 and 600,000, the
            // smaller is 250,000, which is within 300,000, so the two join a group if they share a
            // parent folder.
            long minInterval = Math.min(Math.abs(this.time - item.minTime), Math.abs(this.minTime - item.getTime()));
            // 同一目录下间隔不超过5分钟的图片归为一组
            return TextUtils.equals(parentPath, item.parentPath) && minInterval <= 300000L;
        }

        public int getCount() {
            return count;
        }

        public long getSize() {
            return size;
        }
        
        @Override
        public int describeContents() {
            return 0;
        }

        public String getPath() {
            return path;
        }

        @Override
        public boolean equals(Object o) {
            if(o == null){
                return false;
            }
            if(this == o) {
                return true;
            }
            if(o instanceof WidgetItem) {
                WidgetItem item = (WidgetItem)o;
                // name and parentPath come from path, so they are left out; thumbLoaded and image
                // are also excluded. hashCode uses the same set of fields so that equal items hash
                // equally.
                return getItemId() == item.getItemId() 
                        && getSize() == item.getSize() 
                        && getTime() == item.getTime() 
                        && minTime == item.minTime
                        && getCount() == item.getCount() 
                        && TextUtils.equals(getPath(), item.getPath()) 
                        && TextUtils.equals(getSha1(), item.getSha1());
            }
            return false;
        }

        public long getTime() {
            return time;
        }

        @Override
        public int hashCode() {
            int hashCode = LangUtils.HASH_SEED;
            hashCode = LangUtils.hashCode(hashCode, getItemId());
            hashCode = LangUtils.hashCode(hashCode, getSize());
            hashCode = LangUtils.hashCode(hashCode, getTime());
            hashCode = LangUtils.hashCode(hashCode, minTime);
            hashCode = LangUtils.hashCode(hashCode, getCount());
            hashCode = LangUtils.hashCode(hashCode, getPath());
            hashCode = LangUtils.hashCode(hashCode, getSha1());
            
            return hashCode;
        }

        @Override
        public String toString() {
            return "WidgetItem [mPath=" + path + ", mSize=" + size
                    + ", mTime=" + time + ", mMinTime=" + minTime + ", mSha1=" + sha1 + ", mCount=" + count
                    + ", mId=" + id + ", mName=" + name
                    + ", mIsThumbLoaded=" + thumbLoaded + "]";
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(path);
            dest.writeString(name);
            dest.writeString(parentPath);
            dest.writeString(sha1);
            dest.writeLong(time);
            dest.writeLong(minTime);
            dest.writeLong(size);
            dest.writeInt(count);
            dest.writeInt(thumbLoaded ? 1 : 0);
            dest.writeInt(image ? 1 : 0);
        }
        
        /**
         * Android looks up this static field by name when it rebuilds WidgetItem objects from a
         * parcel, so it must stay public, static and named CREATOR.
         */
        public static final Parcelable.Creator<WidgetItem> CREATOR = new WidgetItemCreator();
    }
