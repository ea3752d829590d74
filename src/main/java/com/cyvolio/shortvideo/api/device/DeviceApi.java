package com.cyvolio.shortvideo.api.device;

import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.common.http.YLCallImpl;

import retrofit2.a.c;
import retrofit2.a.e;
import retrofit2.a.o;

public interface DeviceApi {
    /**
     * Both calls take longitude before latitude, as strings, plus city code and name.
     */
    @e
    @o(a = "device/coordinate/report")
    YLCallImpl<CommonResultResponse> reportCoordinate(
            @c(a = "lng") String longitude,
            @c(a = "lat") String latitude,
            @c(a = "cityCode") String cityCode,
            @c(a = "cityName") String cityName,
            @c(a = "v") String v);

    @e
    @o(a = "device/campus/get")
    YLCallImpl<GetCampusResponse> getCampus(
            @c(a = "lng") String longitude,
            @c(a = "lat") String latitude,
            @c(a = "cityCode") String cityCode,
            @c(a = "cityName") String cityName);
}
