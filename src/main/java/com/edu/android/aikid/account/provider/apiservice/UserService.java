package com.edu.android.aikid.account.provider.apiservice;

import com.bytedance.retrofit2.c.e;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.Multipart;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Part;
import com.edu.android.aikid.account.model.AccountResponse;
import com.edu.android.aikid.account.model.UserInfoResponse;
import com.edu.android.common.provider.adapters.rxjava2.retry.Retry;

import io.reactivex.u;

public interface UserService {
    /**
     * Only the info fetch is annotated for retry. The multipart update is not.
     */
    @Retry(1)
    @GET(a = "/ey/user/v1/get_info")
    u<UserInfoResponse> getUserInfo();

    /**
     * UserAccountProvider passes its genderType argument as this "location" part.
     */
    @Multipart
    @POST(a = "/ey/user/v1/post_info")
    u<AccountResponse> updateUserInfo(@Part(a = "name") String name,
                                                @Part(a = "avatar") e partAvator, @Part(a = "location") String location);
}
