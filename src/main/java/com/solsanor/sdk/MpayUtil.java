/*
 * Builds the request hash from a parameter map: values are joined in sorted key order and hashed
 * by MerchantClient.genHashRequestV5 with the merchant key and salt.
 */
package com.solsanor.sdk;

import android.util.Log;

import com.elvomex.mpay.client.MerchantClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MpayUtil {

    private static String TAG = "MpayUtil";

    public static String genHash(Map<String, String> paymentRequestParams, String merchantKey, String salt) {
        List<String> fields = new ArrayList<String>(paymentRequestParams.keySet());
        // Sorting makes the hash independent of map order; values join without separators, e.g.
        // {b=2, a=1} gives "12", and a null value adds the text "null".
        Collections.sort(fields);
        String plainText = "";
        String fieldName = "";
        for (String field : fields) {
            String fieldValue = paymentRequestParams.get(field);
            fieldName += field;
            plainText += fieldValue;
        }
        String hash = new MerchantClient().genHashRequestV5(plainText, merchantKey, salt);
        Log.d(TAG, "genHash field:" + fieldName + ", plainText:" + plainText + ", hash:" + hash);
        return hash;
    }
}
