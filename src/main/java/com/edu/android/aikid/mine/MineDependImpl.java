package com.edu.android.aikid.mine;

import android.content.Context;
import android.support.annotation.Keep;

import com.edu.android.aikid.mine.activity.PurchaseHelper;
import com.edu.android.aikid.mine.activity.ServiceWindow;
import com.edu.android.common.depend.api.ShopService;

/**
 * The mine module as the other modules reach it (named in DependRegistry): the lesson products,
 * the customer-service window and the nickname rule.
 */
@Keep
public class MineDependImpl implements ShopService {

    /** The classify id is the title that the product window shows. */
    @Override
    public void showProductWindow(Context context, String classifyId, ProductCallback callback) {
        // PurchaseHelper loads the products and shows them; the callback gets the outcome.
        PurchaseHelper.loadProducts(context, classifyId, callback);
    }

    @Override
    public void showServiceWindow(Context context) {
        // The window's title is R.string.mine_service_title.
        new ServiceWindow(context, context.getString(R.string.mine_service_title)).show();
    }

    @Override
    public boolean isNickNameValid(String nickName) {
        // This is the same rule the profile edit uses.
        return NickValidator.isValid(nickName);
    }
}
