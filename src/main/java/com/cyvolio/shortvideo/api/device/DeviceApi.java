/*
 * Retrofit endpoints that send the device's location. Both methods post longitude and latitude as
 * Strings together with city code and name. reportCoordinate also adds a v field and returns a
 * generic result. getCampus returns a GetCampusResponse instead.
 */
package com.cyvolio.shortvideo.api.device;

import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.common.http.YLCallImpl;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface DeviceApi {
    @FormUrlEncoded
    @POST("device/coordinate/report")
    YLCallImpl<CommonResultResponse> reportCoordinate(
            @Field("lng") String longitude,
            @Field("lat") String latitude,
            @Field("cityCode") String cityCode,
            @Field("cityName") String cityName,
            @Field("v") String v);

    @FormUrlEncoded
    @POST("device/campus/get")
    YLCallImpl<GetCampusResponse> getCampus(
            @Field("lng") String longitude,
            @Field("lat") String latitude,
            @Field("cityCode") String cityCode,
            @Field("cityName") String cityName);
}
