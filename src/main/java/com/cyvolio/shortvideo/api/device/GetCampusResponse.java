/*
 * Response for the location lookup: a hit type, the chosen location and city names and codes, and
 * a list of candidate locations.
 */
package com.cyvolio.shortvideo.api.device;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;
import java.util.List;

public class GetCampusResponse extends YLBaseResponse implements Serializable {
  /**
   * Constants that hitType is compared against to tell which kind of match was returned.
   */
  public static final int HIT_TYPE_SCHOOL = 1;
  public static final int HIT_TYPE_CITY = 2;

  public int hitType;
  public String locationName;
  public String locationFullCode;
  public String cityFullCode;
  public String cityName;

  public static class CampusLocation implements Serializable {
    public String locationName;
    public String locationFullCode;
    public String desc;
  }

  public List<CampusLocation> locationList;
}
