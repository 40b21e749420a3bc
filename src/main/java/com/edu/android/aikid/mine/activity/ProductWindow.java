/*
 * Popup that offers up to four products and runs the purchase for the one the user taps.
 * createContentView fills one fixed slot per product and wires each slot to purchase(index).
 * purchase shows a loading dialog and asks PayManager to create an order; on success pay hands the
 * order's payUrl to the payment SDK. The SDK's result code is forwarded to the ProductCallback
 * given at construction, and the window dismisses itself once the payment call returns. The
 * Context kept by the constructor is what the loading dialog is built from.
 */
package com.edu.android.aikid.mine.activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.common.utility.h;
import com.bytedance.common.utility.n;
import com.edu.android.aikid.mine.R;
import com.edu.android.aikid.mine.pay.PayManager;
import com.edu.android.aikid.mine.pay.CreateOrderResponse;
import com.edu.android.aikid.mine.pay.ProductListResponse;
import com.edu.android.common.activity.LoadingDialog;
import com.edu.android.common.depend.api.ShopService;
import com.edu.android.common.provider.ProviderCallback;
import com.edu.android.common.utils.EventLogger;
import com.edu.android.common.widget.CommonPopupWindow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品选择窗口
 */
public class ProductWindow extends CommonPopupWindow {

    /**
     * Stored only when non-null; showLoading casts it to Activity, so it must be an Activity for
     * the loading step to work.
     */
    private Context context;
    /**
     * Only the first four entries are ever displayed; purchase reads the same list by slot index.
     */
    private List<ProductListResponse.ProductItem> products;
    /**
     * May be null; pay checks it before every forwarded result.
     */
    private ShopService.ProductCallback purchaseListener;
    /**
     * Created lazily on the first showLoading and reused for later purchases from this window.
     */
    private LoadingDialog loadingDialog;



    public ProductWindow(Context context, String title, List<ProductListResponse.ProductItem> products, ShopService.ProductCallback purchaseListener) {
        super(context, title);
        // With a null context or an empty list the constructor stops early: neither listener nor
        // products is stored and no enter_purchase_alert event is logged.
        if (context == null) return;
        this.context = context;
        if (products == null || products.size() == 0) return;
        this.purchaseListener = purchaseListener;
        this.products = products;
        EventLogger.logEvent("enter_purchase_alert", true);
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mine_product_window, null);

        // Four fixed slots: slot i is made visible and filled only when the list has more than i
        // items. With two products only the first and second containers show, and the third and
        // fourth keep their layout visibility.
        if(products.size() >= 1){
            FrameLayout productContainer = (FrameLayout)view.findViewById(R.id.first_product_container);
            productContainer.setVisibility(View.VISIBLE);
            TextView productTitle = (TextView) view.findViewById(R.id.first_product_title);
            TextView productScore = (TextView) view.findViewById(R.id.first_product_score);

            ProductListResponse.ProductItem product = products.get(0);
            productTitle.setText(product.name);
            // The displayed score is price divided by 100; if price is an integral type the
            // remainder is dropped, so 1990 shows as 19.
            productScore.setText(String.valueOf(product.price/100));
            // Each slot captures its fixed index, not the product, so purchase re-reads the list
            // at click time.
            productContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    purchase(0);
                }
            });

        }

        if(products.size() >= 2){
            FrameLayout productContainer = (FrameLayout)view.findViewById(R.id.second_product_container);
            productContainer.setVisibility(View.VISIBLE);

            TextView productTitle = (TextView) view.findViewById(R.id.second_product_title);
            TextView productScore = (TextView) view.findViewById(R.id.second_product_score);

            ProductListResponse.ProductItem product = products.get(1);
            productTitle.setText(product.name);
            productScore.setText(String.valueOf(product.price/100));

            productContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    purchase(1);
                }
            });
        }

        if(products.size() >= 3){
            FrameLayout productContainer = (FrameLayout)view.findViewById(R.id.third_product_container);
            productContainer.setVisibility(View.VISIBLE);

            TextView productTitle = (TextView) view.findViewById(R.id.third_product_title);
            TextView productScore = (TextView) view.findViewById(R.id.third_product_score);

            ProductListResponse.ProductItem product = products.get(2);
            productTitle.setText(product.name);
            productScore.setText(String.valueOf(product.price/100));

            productContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    purchase(2);
                }
            });
        }

        if(products.size() >= 4){
            FrameLayout productContainer = (FrameLayout)view.findViewById(R.id.forth_product_container);
            productContainer.setVisibility(View.VISIBLE);

            TextView productTitle = (TextView)view.findViewById(R.id.forth_product_title);
            TextView productScore = (TextView)view.findViewById(R.id.forth_product_score);

            ProductListResponse.ProductItem product = products.get(3);
            productTitle.setText(product.name);
            productScore.setText(String.valueOf(product.price/100));

            productContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    purchase(3);
                }
            });
        }

        return view;
    }

    /**
     * Does nothing without a context; otherwise the single dialog instance is reused on each call.
     */
    private void showLoading(){
        if(context == null) return;
        if(loadingDialog == null){
            loadingDialog = new LoadingDialog((Activity) context);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    /**
     * index must be a valid position in products, which the slot wiring keeps to 0 through 3.
     * Order creation is asynchronous, and the click event is logged right after the request
     * starts, before any result arrives.
     */
    void purchase(int index) {
        ProductListResponse.ProductItem product = products.get(index);
        long productId = product.id;
        showLoading();
        // Loading is shown before the request and hidden in both callbacks; on success it is
        // hidden before pay runs.
        PayManager.getInstance().createProductOrder(productId, "cj", new ProviderCallback<CreateOrderResponse>() {
            @Override
            public void onSuccess(CreateOrderResponse payResult) {
                hideLoading();
                pay(payResult);
            }

            @Override
            public void onFailure(Throwable throwable) {
                showLoadError();
                hideLoading();
            }
        });

        Map<String, Object> map = new HashMap<>();
        // The logged price uses float division, so 1990 gives 19.9 here.
        map.put("package_price", product.price / 100.0f);
        EventLogger.logEvent("click_purchase_lesson", map, true);
    }

    public void pay(CreateOrderResponse payResult){
        // If isContextAlive() is false, the created order is not passed on and the window stays
        // open.
        if(!isContextAlive()) return;

        // The chain receives the window's context, the order's payUrl and a result callback, and
        // ends with e().
        com.android.ttcjpaysdk.b.c.a()
                .a(getContext())
                .a(payResult.data.payUrl)
                .a(new com.android.ttcjpaysdk.b.a_2() {
                    @Override
                    public void a(com.android.ttcjpaysdk.b.b_2 result) {
                        // Result codes 0, 1 and 2 are each forwarded unchanged to
                        // purchaseListener. Any other code forwards nothing, but the call after
                        // the switch still runs for every code.
                        switch(result.a())
                        {
                            case 0:
                                h.b("ProductWindow", "succed");
                                if(purchaseListener != null){
                                    purchaseListener.onResult(0);
                                }
                                break;
                            case 1:
                                h.b("ProductWindow", "faied");
                                if(purchaseListener != null){
                                    purchaseListener.onResult(1);
                                }
                                break;
                            case 2:
                                h.b("ProductWindow", "canceled");
                                if(purchaseListener != null){
                                    purchaseListener.onResult(2);
                                }
                                break;
                        }
                        com.android.ttcjpaysdk.b.c.a().f();
                    }
                })
                .e();

        // The window dismisses as soon as the payment call returns, without waiting for the result
        // callback.
        dismiss();
    }

    /**
     * Called from the order failure callback before hideLoading. It shows nothing once the context
     * is no longer alive.
     */
    public void showLoadError(){
        if(!isContextAlive()) return;
        n.a(getContext(), "订单加载失败，请检测网络");
    }

}
