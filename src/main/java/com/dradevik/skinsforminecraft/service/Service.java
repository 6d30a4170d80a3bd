/*
 * Retrofit interface that sends a form-encoded POST to post.php, relative to the client's base
 * URL, with action and vcode fields.
 */
package com.dradevik.skinsforminecraft.service;

import com.dradevik.skinsforminecraft.result.VersionResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface Service {

   @FormUrlEncoded
    @POST("post.php")
    Call<VersionResult> repoVerificationvcode(
            @Field("action") String action,
            @Field("vcode") String vcode);

}
