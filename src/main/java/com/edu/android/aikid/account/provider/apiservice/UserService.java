/*
 * Declares the two user endpoints as Retrofit-style calls that return RxJava Singles: a GET for
 * the profile, annotated Retry(1), and a multipart POST sending the name, avatar and location
 * parts.
 */
package com.edu.android.aikid.account.provider.apiservice;

import com.bytedance.retrofit2.c.e;
import com.edu.android.aikid.account.model.AccountResponse;
import com.edu.android.aikid.account.model.UserInfoResponse;
import com.edu.android.common.provider.adapters.rxjava2.retry.Retry;

import io.reactivex.Single;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface UserService {
    @Retry(1)
    @GET("/ey/user/v1/get_info")
    Single<UserInfoResponse> getUserInfo();

    @Multipart
    @POST("/ey/user/v1/post_info")
    Single<AccountResponse> updateUserInfo(@Part("name") String name,
                                                @Part("avatar") e partAvator, @Part("location") String location);
}
