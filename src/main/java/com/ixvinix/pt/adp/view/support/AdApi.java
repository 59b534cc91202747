/*
 * Declares the Retrofit endpoints used by the ad views. There is one GET that queries an ad with a
 * single p3 query value, and form-encoded POSTs that send field maps. Each method returns an
 * unexecuted Call, and the caller reads the raw ResponseBody.
 */
package com.ixvinix.pt.adp.view.support;

import okhttp3.ResponseBody;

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
    Call<ResponseBody> queryAd(@Query("p3") String p3);

    @FormUrlEncoded
    @POST("rmadp/g/adr")
    Call<ResponseBody> sendRequest(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("rmadp/g/adv")
    Call<ResponseBody> sendView(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("rmadp/g/ads")
    Call<ResponseBody> sendStats(@FieldMap Map<String, String> params);

    /**
     * No fixed path here: vastUrl is resolved against the Retrofit base URL, so an absolute URL
     * sends the form to a different host.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> postUrl(@Url String vastUrl, @FieldMap Map<String, String> params);

}
