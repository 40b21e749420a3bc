/*
 * Base class for payment tasks: start checks an RSA signature over the parsed PayInfo's sorted
 * query and then hands off to the subclass's doPay, and the subclass later passes the raw result
 * text to onResult, where handleResult turns it into a callback code. The task unregisters itself
 * from the PayManager singleton both when start fails and after a result is delivered, so each
 * task instance serves one payment.
 */
package com.android.ttcjpaysdk.cjpay;

import android.text.TextUtils;
import android.util.Base64;

import com.edu.android.aikid.R;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

abstract class AbstractPayTask implements PayTask {

    protected PayInfo params;
    private PayResultCallback callback;

    AbstractPayTask(PayInfo params, PayResultCallback callback) {
        this.params = params;
        this.callback = callback;
    }

    /**
     * Any PayException, whether from failed validation or thrown by doPay, first removes this task
     * from PayManager so it is no longer current or indexed, and is then rethrown to the caller.
     */
    @Override
    public final void start() throws PayException {
        try {
            if (!checkParams()) {
                throw new PayException(R.string.tt_cj_params_error);
            }

            doPay();
        } catch (PayException e) {
            PayManager.getInstance().removeTask(this);
            throw e;
        }
    }

    @Override
    public final void onResult(String resultText) {
        if (callback != null) {
            handleResult(resultText, callback);
        }
        // Removal happens even when the callback is null, so a later response for the same prepay
        // id finds no task.
        PayManager.getInstance().removeTask(this);
    }

    protected abstract void doPay() throws PayException;

    protected abstract void handleResult(String resultText, PayResultCallback callback);

    /**
     * Needs a non-empty sign and sortedQuery, then verifies ttSign against sortedQuery with the
     * embedded key; any verification failure yields false.
     */
    protected boolean checkParams() {
        if (params == null ||
                TextUtils.isEmpty(params.sign) ||
                TextUtils.isEmpty(params.sortedQuery)) {
            return false;
        }
        return verifySignature("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDOZZ7iAkS3oN970+yDONe5TPhPrLHoNOZOjJjackEtgbptdy4PYGBGdeAUAz75TO7YUGESCM+JbyOz1YzkMfKl2HwYdoePEe8qzfk5CPq6VAhYJjDFA/M+BAZ6gppWTjKnwMcHVK4l2qiepKmsw6bwf/kkLTV9l13r6Iq5U+vrmwIDAQAB",
                params.ttSign, params.sortedQuery);
    }

    /**
     * Decodes the Base64 X.509 public key and checks a SHA1withRSA signature of content, encoded
     * with the platform default charset, against the Base64-decoded signature; any Throwable, such
     * as malformed Base64, is logged and gives false.
     */
    private boolean verifySignature(String publicKey, String signature, String content) {
        try {
            // 解码
            byte[] keyBytes = Base64.decode(publicKey.getBytes("utf-8"), Base64.DEFAULT);

            // 拿到 RSA 公钥
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            PublicKey key = keyFactory.generatePublic(keySpec);

            Signature signet = Signature.getInstance("SHA1withRSA");
            signet.initVerify(key);
            signet.update(content.getBytes());
            return signet.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

}
