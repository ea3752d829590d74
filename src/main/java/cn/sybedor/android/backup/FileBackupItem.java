/*
 * Holds an immutable snapshot of a backup file entry together with a type code, and can be passed
 * between components as a Parcelable. Fields are written and read in one fixed order, with
 * booleans stored as 1 or 0 ints. Equals and hashCode both cover all seven fields, so items match
 * only when every field matches. toString leaves out type.
 */
package cn.sybedor.android.backup;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.http.util.LangUtils;

import cn.sybedor.android.service.impl.backup.file.BackupFileEntry;

public class FileBackupItem implements Parcelable{
	public final int type;
	public final String name;
	public final String path;
	public final int depth;
	public final boolean enable;
	public final int nameType;
	public final boolean expandDriver;
	
	/**
	 * Copies the entry's fields at construction time; enable comes from isEnabled() rather than a
	 * field, so later changes to the entry are not reflected.
	 */
	public FileBackupItem(int type, BackupFileEntry file){
		this.type = type;
		this.name = file.name;
		this.path = file.path;
		this.depth = file.depth;
		this.enable = file.isEnabled();
		this.nameType = file.nameType;
		this.expandDriver = file.expandDriver;
	}
	
	/**
	 * Reads must follow writeToParcel's order exactly, or fields shift and the round trip breaks;
	 * any int other than 1 reads back as false.
	 */
	public FileBackupItem(Parcel in) {
		this.type = in.readInt();
		this.name = in.readString();
		this.path = in.readString();
		this.depth = in.readInt();
		this.enable = in.readInt() == 1;
		this.nameType = in.readInt();
		this.expandDriver = in.readInt() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean equals = false;
		if (o != null && o instanceof FileBackupItem){
			FileBackupItem item = (FileBackupItem) o;
			equals = true;
			// The non-short-circuit & evaluates every comparison, and the result stays true only
			// if all seven fields are equal.
			equals = equals & LangUtils.equals(this.type, item.type);
			equals = equals & LangUtils.equals(this.name, item.name);
			equals = equals & LangUtils.equals(this.path, item.path);
			equals = equals & LangUtils.equals(this.depth, item.depth);
			equals = equals & LangUtils.equals(this.enable, item.enable);
			equals = equals & LangUtils.equals(this.nameType, item.nameType);
			equals = equals & LangUtils.equals(this.expandDriver, item.expandDriver);
		}
		return equals;
	}
	
	@Override
	public int hashCode() {
		// Chains each field into the hash starting from HASH_SEED, using the same fields as
		// equals, so equal items always get equal hashes.
		int hash = LangUtils.HASH_SEED;
		hash = LangUtils.hashCode(hash, this.type);
		hash = LangUtils.hashCode(hash, this.name);
		hash = LangUtils.hashCode(hash, this.path);
		hash = LangUtils.hashCode(hash, this.depth);
		hash = LangUtils.hashCode(hash, this.enable);
		hash = LangUtils.hashCode(hash, this.nameType);
		hash = LangUtils.hashCode(hash, this.expandDriver);
		return hash;
	}

	@Override
	public String toString() {
		return String.format("name:%s;path:%s;depth:%d;enable:%b;nameType:%d;expandDriver:%b;", 
				name, path, depth, enable, nameType, expandDriver);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.type);
		dest.writeString(this.name);
		dest.writeString(this.path);
		dest.writeInt(this.depth);
		dest.writeInt(this.enable ? 1 : 0);
		dest.writeInt(this.nameType);
		dest.writeInt(this.expandDriver ? 1 : 0);
	}
	
	/**
	 * Parcelable requires this static CREATOR; FileBackupItemCreator rebuilds items when they are
	 * unparceled.
	 */
	public static final Parcelable.Creator CREATOR = new FileBackupItemCreator();
}
