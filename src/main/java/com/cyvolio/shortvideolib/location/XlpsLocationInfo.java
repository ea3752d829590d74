/*
 * Serializable holder for a location: city code and name, a list of universities, a GPS object,
 * and a display type. Static helpers copy it, check it, and convert it to and from JSON.
 * parseFromJsonString works out the type from what the JSON contains, and toJsonString writes only
 * the fields that type needs, so the type decides which fields survive a round trip.
 */
package com.cyvolio.shortvideolib.location;

import android.util.Log;

import com.cyvolio.shortvideolib.location.gps.XlpsGps;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XlpsLocationInfo implements Serializable {

	/**
	 * -1 means no city; isValidCityInfo tests only this value.
	 */
	private long mCityCode = -1;
	private String mCityName;
	private List<XlpsUniversity> mUniversities = null;
	private XlpsGps mGps = null;
	/**
	 * Stays UNIVERSITY until parseFromJsonString or setType changes it.
	 */
	private XlpsLocationType mType = XlpsLocationType.LOCATION_UNIVERSITY;

	public static final String DEFAULT_CITY_NAME = "";

	public XlpsLocationInfo() {

	}

	/**
	 * Shallow copy: the university list is new but holds the same elements, and the GPS object is
	 * shared; null gives null, and a null list stays null.
	 */
	public static final XlpsLocationInfo clone(XlpsLocationInfo info) {
		XlpsLocationInfo locationInfo = null;
		if (info == null) {
			locationInfo = null;
		} else {
			locationInfo = new XlpsLocationInfo();
			if (info.getUniversities() != null) {
				List<XlpsUniversity> universities = new ArrayList<>();
				universities.addAll(info.getUniversities());
				locationInfo.setUniversities(universities);
			}

			locationInfo.setCity(info.getCityCode(), info.getCityName());
			locationInfo.setGps(info.getGps());
			locationInfo.setType(info.getType());
		}
		return locationInfo;
	}

	/**
	 * Null or no city code gives false; with universities, only the first one is checked; a valid
	 * city with no universities is valid.
	 */
	public static boolean isValidLocationInfo(XlpsLocationInfo xlpsLocationInfo) {
		boolean ret = false;
		if (xlpsLocationInfo == null) {
			ret = false;
		} else if (!xlpsLocationInfo.isValidCityInfo()) {
			ret = false;
		} else if (xlpsLocationInfo.getUniversities() != null && xlpsLocationInfo.getUniversities().size() > 0) {
			ret = XlpsUniversity.isValidUniversity(xlpsLocationInfo.getUniversities().get(0));
		} else {
			ret = true;
		}
		return ret;
	}

	public static XlpsLocationInfo parseFromJsonString(String str) {
		XlpsLocationInfo result = null;
		try {
			Log.i("dev.xlps", "json: " + str);
			// Malformed input throws a JSONException that is caught below, so the result is null.
			JSONObject obj = new JSONObject(str);
			if (obj != null) {
				result = new XlpsLocationInfo();
				JSONObject gObj = obj.optJSONObject("gps");
				// Set even when "gps" is absent, so a parsed object always has a non-null GPS.
				XlpsGps gps = new XlpsGps();
				if (gObj != null) {
					long code = gObj.optLong("cityCode", -1);
					String name = gObj.optString("cityName", DEFAULT_CITY_NAME);
					gps.setCityInfo(code, name);

					double longitude = gObj.optDouble("longitude", -1);
					double latitude = gObj.optDouble("latitude", -1);
					gps.setGps(longitude, latitude);
				}

				result.setGps(gps);

				long code = obj.optLong("cityCode", -1);
				String name = obj.optString("cityName", DEFAULT_CITY_NAME);
				result.setCity(code, name);

				List<XlpsUniversity> universities = new ArrayList<>();
				JSONArray arr = obj.optJSONArray("universities");
				if (arr != null) {
					for (int i = 0; i < arr.length(); i++) {
						JSONObject univObj = arr.optJSONObject(i);
						XlpsUniversity u = new XlpsUniversity();
						// Missing fields become -1, or "" for the name.
						double latitude = univObj.optDouble("latitude", -1);
						double longitude = univObj.optDouble("longitude", -1);
						int locationCode = univObj.optInt("locationCode", -1);
						String locationName = univObj.optString("locationName", DEFAULT_CITY_NAME);

						u.setGps(longitude, latitude);
						u.setLocation(locationCode, locationName);
						u.setDistance(univObj.optDouble("distance", -1));

						universities.add(u);
					}
				}
				result.setUniversities(universities);

				// Example: {"cityCode":110} with no universities gives LOCATION_CITY; with no
				// cityCode either, it gives LOCATION_NOT_SHOW.
				if (result.getUniversities() == null || result.getUniversities().size() <= 0) {
					if (result.isValidCityInfo()) {
						result.setType(XlpsLocationType.LOCATION_CITY);
					} else {
						result.setType(XlpsLocationType.LOCATION_NOT_SHOW);
					}
				} else {
					result.setType(XlpsLocationType.LOCATION_UNIVERSITY);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Null gives ""; a JSON error also gives "".
	 */
	public static String toJsonString(XlpsLocationInfo info) {
		String result = "";
		try {
			if (info == null) {
				result = "";
			} else {
				JSONObject obj = new JSONObject("{}");
				JSONObject gObj = new JSONObject("{}");
				if (info.getGps() != null) {
					gObj.putOpt("latitude", info.getGps().getLatitude());
					gObj.putOpt("longitude", info.getGps().getLongitude());
					gObj.putOpt("cityCode", info.getGps().getCityCode());
					gObj.putOpt("cityName", info.getGps().getCityName());
					obj.putOpt("gps", gObj);
				} else {
					// An empty string here is not a JSON object, so parseFromJsonString treats it
					// as absent and builds a default XlpsGps.
					obj.putOpt("gps", "");
				}

				// NOT_SHOW writes only the gps part; city and universities are dropped.
				if (info.getType() == XlpsLocationType.LOCATION_NOT_SHOW) {
					result = obj.toString();
				} else {
					// putOpt skips null values, so a null city name leaves the key out and parses
					// back as "".
					obj.putOpt("cityCode", info.getCityCode());
					obj.putOpt("cityName", info.getCityName());

					if (info.getType() == XlpsLocationType.LOCATION_CITY) {
						result = obj.toString();
					} else {
						if (info.getUniversities() != null) {
							JSONArray arry = new JSONArray();
							for (int i = 0; i < info.getUniversities().size(); i++) {
								JSONObject uObj = new JSONObject("{}");
								XlpsUniversity u = info.getUniversities().get(i);
								uObj.putOpt("locationCode", u.getLocationCode());
								uObj.putOpt("longitude", u.getLongitude());
								uObj.putOpt("latitude", u.getLatitude());
								uObj.putOpt("locationName", u.getLocationName());
								uObj.putOpt("distance", u.getDistance());
								arry.put(uObj);
							}
							obj.putOpt("universities", arry);
						} else {
							// A non-array value here parses back as an empty list, which makes the
							// parsed type depend on the city code.
							obj.putOpt("universities", "");
						}

						Log.i("xlps_location", "json to string:" + obj.toString());

						result = obj.toString();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	public long getCityCode() {
		return mCityCode;
	}

	public String getCityName() {
		return mCityName;
	}

	public XlpsGps getGps() {
		return mGps;
	}

	public XlpsLocationType getType() {
		return mType;
	}

	public List<XlpsUniversity> getUniversities() {
		return mUniversities;
	}

	/**
	 * Only the code counts; the name may be null or empty.
	 */
	public boolean isValidCityInfo() {
		return mCityCode != -1;
	}

	public void setCity(long code, String name) {
		mCityCode = code;
		mCityName = name;
	}

	public void setGps(XlpsGps gps) {
		mGps = gps;
	}

	public void setType(XlpsLocationType type) {
		mType = type;
	}

	public void setUniversities(List<XlpsUniversity> universities) {
		mUniversities = universities;
	}
}
