/*
 * Builds speed measurement reports in two shapes. The one-argument constructor makes a "kss_track"
 * report named by the given type, and callers fill the public fields (reportType, times, uri,
 * client IP, sizes, speeds, counts) before getValue serializes them. The list constructor makes a
 * "host_speed" report that getValue expands into per-host download and upload arrays. The uid is
 * taken from ReportClientInfo at construction.
 */
package cn.sybedor.android.log;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeedMonitorReport extends BaseReport {
	private static final String KEY_START_TIME = "start_time";
	private static final String KEY_END_TIME = "end_time";
	private static final String KEY_URI = "uri";
	private static final String KEY_CLIENT_IP = "client_ip";
	private static final String KEY_KSS_TRACK = "kss_track";
	private static final String KEY_DOWNLOAD = "download";
	private static final String KEY_UPLOAD = "upload";
	private static final String KEY_HOST = "host";
	private static final String KEY_SPEED = "speed";
	private static final String KEY_SIZE = "size";
	private static final String KEY_UPLOAD_COUNT = "upload_count";
	private static final String KEY_DOWNLOAD_COUNT = "download_count";
	public static final String REPORT_TYPE_DOWNLOAD = "download_speed_report";
	public static final String REPORT_TYPE_UPLOAD = "upload_speed_report";
	public static final String REPORT_TYPE_HOST = "host_speed_report";

	public static final String KSS_UPLOAD = "kss_upload";
	public static final String KSS_DOWNLOAD = "kss_download";
	public static final String HOST_SPEED = "host_speed";
	public static final String HOST_TRACK = "host_track";
	
	/**
	 * Controls what getValue writes; with the one-argument constructor it stays null until a
	 * caller sets it, and only the upload or download value adds size, speed and counts.
	 */
	public String reportType;
	public String uploadSpeed;
	public String downloadSpeed;
	public String uploadSize;
	public String downloadSize;
	public String startTime;
	public String endTime;
	public String uri;
	public String hostname;
	public String clientIP;
	public String uploadCnt;
	public String downloadCnt;
	public String header;
	
	/**
	 * Raw lists whose elements must be HostSpeedRecord; any other element type fails the cast in
	 * doHostReportInfo.
	 */
	private ArrayList downloads;
	private ArrayList uploads;

	public SpeedMonitorReport(String type) {
		super(KEY_KSS_TRACK);
		setBasicAttr(ReportClientInfo.getInstance().getUid(), type);
	}
	
	public SpeedMonitorReport(ArrayList downloads, ArrayList uploads) {
		super(HOST_SPEED);
		setBasicAttr(ReportClientInfo.getInstance().getUid(), HOST_TRACK);
		this.reportType = REPORT_TYPE_HOST;
		this.downloads = downloads;
		this.uploads = uploads;
	}

	@Override
	protected int getSendFlag() {
		return 1;
	}

	@Override
	protected JSONObject getValue() throws JSONException {
		JSONObject obj = new JSONObject();
		
		// A host report whose two lists are both null or empty gives an empty object.
		if(TextUtils.equals(reportType, REPORT_TYPE_HOST)) {
			if((downloads != null && downloads.size() > 0)
					|| (uploads != null && uploads.size() > 0))
				doHostReportInfo(obj);
		} else {
			// Any reportType other than host, null included, writes these four fields; a null
			// value leaves its key out, since JSONObject.put removes a key given null.
			obj.put(KEY_START_TIME, startTime);
			obj.put(KEY_END_TIME, endTime);
			obj.put(KEY_URI, uri);
			obj.put(KEY_CLIENT_IP, clientIP);
		}
		
		// Example: REPORT_TYPE_UPLOAD gives start_time, end_time, uri and client_ip, then size and
		// speed from the upload fields, plus both counts.
		if(TextUtils.equals(SpeedMonitorReport.REPORT_TYPE_UPLOAD,
				reportType)) {
			obj.put(KEY_SIZE, uploadSize);
			obj.put(KEY_SPEED, uploadSpeed);
			obj.put(KEY_UPLOAD_COUNT, uploadCnt);
			obj.put(KEY_DOWNLOAD_COUNT, downloadCnt);
		} else if(TextUtils.equals(SpeedMonitorReport.REPORT_TYPE_DOWNLOAD,
				reportType)) {
			obj.put(KEY_SIZE, downloadSize);
			obj.put(KEY_SPEED, downloadSpeed);
			obj.put(KEY_UPLOAD_COUNT, uploadCnt);
			obj.put(KEY_DOWNLOAD_COUNT, downloadCnt);
		}
		return obj;
	}
	
	private void doHostReportInfo(JSONObject obj) throws JSONException {
		// Client IP here is read from ReportClientInfo, not from the clientIP field.
		obj.put(KEY_CLIENT_IP, ReportClientInfo.getClientIp());
		if (downloads != null && downloads.size() > 0) {
			JSONArray down = new JSONArray();
			obj.put(KEY_DOWNLOAD, down);
			Iterator it = downloads.iterator();
			while (it.hasNext()) {
				HostSpeedRecord record = (HostSpeedRecord) it.next();
				JSONObject downObj = new JSONObject();
				downObj.put(KEY_HOST, record.host);
				// Values are turned into strings by concatenation, whatever their field type.
				downObj.put(KEY_SPEED, "" + record.downloadSpeed);
				downObj.put(KEY_SIZE, "" + record.downloadSize);
				down.put(downObj);
			}
		}
		if (uploads != null && uploads.size() > 0) {
			JSONArray up = new JSONArray();
			obj.put(KEY_UPLOAD, up);
			Iterator it = uploads.iterator();
			while (it.hasNext()) {
				HostSpeedRecord record = (HostSpeedRecord) it.next();
				JSONObject downObj = new JSONObject();
				downObj.put(KEY_HOST, record.host);
				// Upload entries use the same host, speed and size keys as download entries,
				// filled from the record's upload fields.
				downObj.put(KEY_SPEED, "" + record.uploadSpeed);
				downObj.put(KEY_SIZE, "" + record.uploadSize);
				up.put(downObj);
			}
		}
	}
}
