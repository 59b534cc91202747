package com.ixvinix.pt.adp.view.support;

import g9.j0_2;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface AdApi {

    @GET("rmadp/g/adf")
    Call<j0_2> queryAd(@Query("p3") String p3);

    @FormUrlEncoded
    @POST("rmadp/g/adr")
    Call<j0_2> sendRequest(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("rmadp/g/adv")
    Call<j0_2> sendView(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("rmadp/g/ads")
    Call<j0_2> sendStats(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<j0_2> postUrl(@Url String vastUrl, @FieldMap Map<String, String> params);

}
