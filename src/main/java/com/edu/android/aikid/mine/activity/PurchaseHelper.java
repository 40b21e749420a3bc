/*
 * Static entry point for buying. loadProducts shows a loading dialog and fetches the product list
 * through PayManager. If the hosting Activity is still alive, it opens a ProductWindow with that
 * list and the caller's title and callback. On failure the dialog is dismissed and a network error
 * message is shown instead.
 */
package com.edu.android.aikid.mine.activity;

import android.app.Activity;
import android.content.Context;

import com.bytedance.common.utility.n;
import com.edu.android.aikid.mine.pay.PayManager;
import com.edu.android.aikid.mine.pay.ProductListResponse;
import com.edu.android.common.activity.LoadingDialog;
import com.edu.android.common.depend.api.ShopService;
import com.edu.android.common.provider.ProviderCallback;

/**
 * 购买业务
 */
public class PurchaseHelper {

    /**
     * The context must be an Activity because of the cast. The dialog is shown at once and
     * returned so the fetch callbacks can close it.
     */
    private static LoadingDialog createLoadingDialog(Context context){
        LoadingDialog loadingDialog = new LoadingDialog((Activity) context);
        loadingDialog.show();
        return loadingDialog;
    }

    private static void dismissLoadingDialog(LoadingDialog loadingDialog){
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    public static void loadProducts(final Context context, final String title, final ShopService.ProductCallback listener) {
        // A null context returns before any dialog or request, so the listener is never called.
        if(context == null) return;
        final LoadingDialog loadingDialog = createLoadingDialog(context);

        PayManager.getInstance().fetchProductList(new ProviderCallback<ProductListResponse>() {
            @Override
            public void onSuccess(ProductListResponse productListResult) {
                loadingDialog.dismiss();
                showProductWindow(context, productListResult, title, listener);
            }

            @Override
            public void onFailure(Throwable throwable) {
                dismissLoadingDialog(loadingDialog);
                showLoadError(context);
            }
        });
    }

    public static void showProductWindow(Context context, ProductListResponse productListResult, String title, ShopService.ProductCallback listener) {
        // Nothing is shown once the Activity is finishing. The products list is passed as is, so
        // the ProductWindow constructor handles an empty or null list.
        if(isActivityAlive(context))
            new ProductWindow(context, title, productListResult.products, listener).show();
    }

    public static void showLoadError(Context context) {
        if(isActivityAlive(context))
            n.a(context, "加载失败，请检测网络");
    }

    /**
     * True only for an Activity that is not finishing; null or any other Context, such as an
     * application context, gives false.
     */
    private static boolean isActivityAlive(Context context) {
        return context instanceof Activity && !((Activity) context).isFinishing();
    }
}
