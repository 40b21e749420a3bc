/*
 * Declares one parameterless Retrofit GET that reads the mall balance endpoint into a Jewel.
 */
package com.edu.android.aikid.teach.provider.apiservice;

import retrofit2.http.GET;
import com.edu.android.aikid.teach.entity.Jewel;

import io.reactivex.Single;

public interface JewelService {
    @GET(value = "/ey/mall/mobile/v1/balance/get/")
    Single<Jewel> getJewel();
}
