/*
 * Turns each map in a response's records list into a TimeMachineRecord, kept in order in
 * histories; toString prints them as histories:{[r1, r2]} using each record's own toString.
 */
package cn.sybedor.android.sdk.model.kcloud;

import cn.sybedor.android.sdk.model.AbsKscData;
import cn.sybedor.android.sdk.model.KscDataParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TimeMachine extends AbsKscData {
	public static final KscDataParser PARSER = new TimeMachineParser();
	
	public ArrayList histories = new ArrayList();
	
	TimeMachine(Map map) {
		// The map must carry a records list; an empty list leaves histories empty.
		List<Map> records = (List<Map>) map.get("records");
		
		for (Map recordMap : records) {
			TimeMachineRecord record = new TimeMachineRecord(recordMap);
			histories.add(record);
		}
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		if (histories != null) {
			sb.append("histories:{");
			Object[] ids = histories.toArray();
			sb.append(Arrays.toString(ids));
			sb.append("}");
		}

		return sb.toString();
	}
}
