/*
 * Read-only row model built from a cursor over the group_file_sha1 content URI, describing files
 * grouped by SHA-1. Each group carries its count and its ids, folder ids, paths and names as
 * strings. The static sets tell AbsData how to read each column, and the per-type count columns
 * reused from KssEntity are read as ints.
 */
package cn.sybedor.android.provider;

import android.database.Cursor;
import android.net.Uri;

import cn.sybedor.android.utils.AbsData;
import cn.sybedor.android.utils.DataTableInfo;

import java.io.File;
import java.util.HashSet;

public class Sha1GroupFile extends AbsData {
	public static final String SHA1 = "sha1";
	public static final String COUNT = "count";
	public static final String FOLDER_IDS = "folder_ids";
	public static final String IDS = "ids";
	public static final String PATHS = "paths";
	public static final String NAMES = "names";
	public static final String SIZE = "size";
	
	// reuse
	public static final String[] TYPE_COUNT_COLUMNS = KssEntity.TYPE_COUNT_COLUMNS;
	
	/**
	 * File.pathSeparator is the list separator (":" on Android), not the directory separator "/".
	 */
	public static final String separator = File.pathSeparator;
	
	private static final HashSet COLUMNS_INT = new HashSet();
	private static final HashSet COLUMNS_STR = new HashSet();
	private static final HashSet COLUMNS_LONG = new HashSet();
	private static final HashSet COLUMNS_BOOL = new HashSet();
	
	static {
		COLUMNS_INT.add(COUNT);
		
		COLUMNS_STR.add(SHA1);
		COLUMNS_STR.add(IDS);
		COLUMNS_STR.add(FOLDER_IDS);
		COLUMNS_STR.add(PATHS);
		COLUMNS_STR.add(NAMES);
		for (String type : TYPE_COUNT_COLUMNS) {
			COLUMNS_INT.add(type);
		}
	}

	private static Uri sContentUri = null;

	/**
	 * Table definition named like the URI segment that getContentUri appends.
	 */
	static final DataTableInfo BUILDER = new Sha1GroupFileTableInfo("group_file_sha1");
	
	public static Uri getContentUri() {
		if (sContentUri == null) {
			sContentUri = Uri.withAppendedPath(
					BaseDataProvider.getContentUri(), "group_file_sha1");
		}
		return sContentUri;
	}

	@Override
	protected Uri getBaseUri() {
		return getContentUri();
	}

	public Sha1GroupFile(Cursor c) {
		super(c, true, COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
	}
}
