/*
 * Contract for opening product and service windows from a Context; the product window reports an
 * int status through ProductCallback.
 */
package com.edu.android.common.depend.api;

import android.content.Context;

public interface ShopService {
    void showProductWindow(Context context, String classifyId, ProductCallback callback);

    void showServiceWindow(Context context);

    //检查昵称是否合格，返回true表示合格，false表示不合格
    boolean isNickNameValid(String nickName);

    interface ProductCallback {
        void onResult(int status);
    }
}
