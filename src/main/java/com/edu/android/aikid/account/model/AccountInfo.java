/*
 * Builds an account record from a JSON object, with missing user_id defaulting to 0 and a missing
 * session_key or mobile defaulting to "".
 */
package com.edu.android.aikid.account.model;

import org.json.JSONObject;

public class AccountInfo {
    public long userId;
    public String sessionKey;
    public String mobile;

    public static AccountInfo parse(JSONObject jsonObject) throws Exception {
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.userId = jsonObject.optLong("user_id", 0);
        accountInfo.sessionKey = jsonObject.optString("session_key", "");
        accountInfo.mobile = jsonObject.optString("mobile", "");

        return accountInfo;
    }
}
