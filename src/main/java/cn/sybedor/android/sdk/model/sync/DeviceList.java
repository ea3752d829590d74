/*
 * Builds a list of DeviceData from the maps under the sources key of a response, skipping any map
 * for which DeviceData.fromMap returns null.
 */
package cn.sybedor.android.sdk.model.sync;

import cn.sybedor.android.sdk.model.AbsKscData;
import cn.sybedor.android.sdk.model.KscDataParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeviceList extends AbsKscData {
	
	public static final KscDataParser PARSER = new DeviceListParser();
	
	private static final String SOURCES = "sources";

	private ArrayList mList;
	
	public DeviceList(Map map) {
		mList = new ArrayList();
		List<Map> list = (List<Map>)map.get(SOURCES);
		for (Map m : list) {
			DeviceData data = DeviceData.fromMap(m);
			if (data != null) {
				mList.add(data);
			}
		}
	}
	/**
	 * Returns the held list itself, not a copy.
	 */
	public ArrayList getList() {
		return mList;
	}
}
