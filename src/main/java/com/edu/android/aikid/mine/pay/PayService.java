/*
 * Retrofit interface declaring five payment endpoints, each returning an RxJava Single of its Gson
 * model. The product list and order placement share one path prefix, while balance, consumption
 * and charge history share another and take offset and count paging as query parameters.
 */
package com.edu.android.aikid.mine.pay;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import io.reactivex.Single;

public interface PayService {
    @GET("/data-edu/product/list/")
    Single<ProductListResponse> getProductList();

    @FormUrlEncoded
    @POST("/data-edu/product/place_order/")
    Single<CreateOrderResponse> createProductOrder(
            @Field("product_id") long productId,
            @Field("pay_channel") String channel);

    /**
     *获取剩余金币信息
     */
    @GET("/ey/money/v1/get_balance")
    Single<LessonBalance> getRemainGoldInfo();

    /**
     *获取购买记录
     */
    @GET("/ey/money/v1/get_consumption")
    Single<BuyRecordList> getBuyRecord(@Query("offset") long offset, @Query("count") long count);



    /**
     *获取充值记录
     */
    @GET("/ey/money/v1/get_charge")
    Single<RechargeRecordList> getOrderRecord(@Query("offset") long offset, @Query("count") long count);

}
