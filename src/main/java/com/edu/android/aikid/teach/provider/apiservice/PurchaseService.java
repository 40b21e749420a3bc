/*
 * Declares Retrofit calls for buying lessons and reading shop data: form POSTs that purchase or
 * try to purchase a lesson for a teacher, and GETs for the product list and the gift message.
 */
package com.edu.android.aikid.teach.provider.apiservice;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import com.edu.android.aikid.teach.entity.GiftData;
import com.edu.android.aikid.teach.entity.ProductInfoData;
import com.edu.android.aikid.teach.entity.PurchaseData;
import com.edu.android.aikid.teach.entity.TryPurchaseData;

import io.reactivex.Single;

public interface PurchaseService {

    /**
     * Purchase and TryPurchase take the same two fields and differ only in path and response type.
     * PurchaseProvider wraps both and applies the same success check to each.
     */
    @FormUrlEncoded
    @POST(value = "/data-edu/product/purchase/")
    Single<PurchaseData> Purchase(@Field(value = "lesson_id") long lessonId,
                                               @Field(value = "teacher_id") long teacherId);


    @FormUrlEncoded
    @POST(value = "/data-edu/product/try_to_purchase/")
    Single<TryPurchaseData> TryPurchase(@Field(value = "lesson_id") long lessonId,
                                                     @Field(value = "teacher_id") long teacherId);

    /**
     * 获取产品信息
     */
    @GET(value = "/data-edu/product/list/")
    Single<ProductInfoData> getProductList();

    /**
     * 获取礼物信息
     */
    @GET(value = "/ey/money/v1/get_gift_message")
    Single<GiftData> getGiftMessage();
}
