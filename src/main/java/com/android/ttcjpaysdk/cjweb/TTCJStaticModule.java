/*
 * Dispatches JavaScript bridge calls by type name to handlers that act on the hosting context or
 * on the H5PayManager singleton. Payment, title and merchant-return calls act on the context only
 * when it is a TTCJH5PayActivity, and goH5 only when it implements H5Navigator; otherwise that
 * part is skipped. Order results are passed to H5PayManager as string parameters.
 */
package com.android.ttcjpaysdk.cjweb;

import com.android.ttcjpaysdk.h5.H5PayManager;
import com.apkfuns.jsbridge.module.JBCallback;
import com.apkfuns.jsbridge.module.JBMap;
import com.apkfuns.jsbridge.module.JSBridgeMethod;
import com.apkfuns.jsbridge.module.JsStaticModule;

import java.util.HashMap;
import java.util.Map;

public class TTCJStaticModule extends JsStaticModule {

    @JSBridgeMethod
    public void callHandler(String type, JBMap data, JBCallback cb) {
        // Unknown type names match no case and do nothing; a null type throws, as a switch on a
        // null String does.
        switch (type) {
            case "goH5":
                goH5(data);
                break;
            case "goMerchant":
                goMerchant(data);
                break;
            case "pay":
                pay(data, cb);
                break;
            case "notifyOrderResult":
                notifyOrderResult(data);
                break;
            case "setTitle":
                setTitle(data, cb);
                break;
            case "disableHistory":
                disableHistory();
                break;
        }
    }

    private void notifyOrderResult(JBMap data) {
        JBMap requestMap = data.getJBMap("response");
        String sign = data.getString("sign");
        String signType = data.getString("sign_type");
        Map<String, String> params = new HashMap<String, String>();
        // The nested response map is stored in its toString form because params holds only
        // strings.
        params.put("response", requestMap.toString());
        params.put("sign", sign);
        params.put("sign_type", signType);
        // With no manager instance, the collected parameters are dropped.
        if (H5PayManager.getInstance() != null) {
            H5PayManager.getInstance().setParams(params);
        }
    }

    private void goMerchant(JBMap data) {
        // Results are recorded first, so the manager gets them even when the context is not the
        // pay activity and no back press follows.
        notifyOrderResult(data);
        if (getContext() instanceof TTCJH5PayActivity) {
            // disableHistory runs before onBackPressed so the manager flag is set when the
            // activity handles the back press.
            disableHistory();
            ((TTCJH5PayActivity)getContext()).onBackPressed();
        }
    }

    private void pay(JBMap data, JBCallback cb) {
        if (getContext() instanceof TTCJH5PayActivity) {
            ((TTCJH5PayActivity) getContext()).pay(data, cb);
        }
    }

    private void setTitle(JBMap data, JBCallback cb) {
        // An absent key is passed on as null rather than read from the map.
        String title = data.hasKey("title") ? data.getString("title"):null;
        String subTitle = data.hasKey("subTitle") ? data.getString("subTitle"):null;

        if (getContext() instanceof TTCJH5PayActivity) {
            ((TTCJH5PayActivity) getContext()).setTitle(title, subTitle, cb);
        }
    }

    private void goH5(JBMap data) {
        if (getContext() instanceof H5Navigator) {
            ((H5Navigator)getContext()).goH5(data);
        }
    }

    private void disableHistory() {
        if (H5PayManager.getInstance() != null) {
            H5PayManager.getInstance().setEnabled(true);
        }
    }
}
