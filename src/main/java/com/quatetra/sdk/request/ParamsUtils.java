package com.quatetra.sdk.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.quatetra.common.QiyuOrder;
import com.quatetra.sdk.SdkConfig;
import com.quatetra.sdk.impl.SdkImpl;
import com.quatetra.sdk.internal.data.User;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request parameters: the common ones every request carries, the order fields, and signing.
 * <p>
 * Signing: md5Sign joins the non-empty values other than "sign" as key=value in key order with
 * '&amp;', adds "&amp;key=" + the key, and gives the lowercase hex MD5 of that (UTF-8).
 * signParams adds app_id, ext_info and timestamp (seconds) when absent, then "sign" =
 * md5Sign(params, app_key).
 */
public class ParamsUtils {
    /** The device and app facts SdkImpl.initSdkConfig fills once; extInfo is its JSON text. */
    public static final JsonObject extInfoJson = new JsonObject();
    public static String extInfo;

    /** Nothing to keep: signing reads the config that SdkImpl holds. */
    public static void init(Context context) {
    }

    public static void signParams(Map<String, String> params) {
        SdkConfig config = SdkImpl.getInstance().config;
        String appId = config != null ? config.getAppId() : null;
        String appKey = config != null ? config.getAppKey() : null;
        if (!params.containsKey("app_id") && appId != null) {
            params.put("app_id", appId);
        }
        if (!params.containsKey("ext_info") && extInfo != null) {
            params.put("ext_info", extInfo);
        }
        if (!params.containsKey("timestamp")) {
            params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
        }
        params.put("sign", md5Sign(params, appKey == null ? "" : appKey));
    }

    public static String md5Sign(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if ("sign".equals(e.getKey()) || e.getValue() == null || e.getValue().isEmpty()) {
                continue;
            }
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("key=").append(key);
        return md5(sb.toString());
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The order fields, the user and the signing for an order request.
     */
    public static Map<String, String> buildOrderParams(SdkConfig config, User user, QiyuOrder order) {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", config.getAppId());
        params.put("user_id_mini", String.valueOf(user.getUserMiniId()));
        params.put("token", user.getToken());
        params.put("cp_order_id", order.getCpOrderId());
        params.put("amount", String.valueOf(order.getAmount()));
        params.put("product_id", order.getProductId());
        params.put("product_name", order.getProductName());
        params.put("product_desc", order.getProductDesc());
        params.put("cp_server_id", order.getServerId());
        params.put("cp_server_name", order.getServerName());
        params.put("cp_role_id", order.getRoleId());
        params.put("cp_role_name", order.getRoleName());
        params.put("extra", order.getExtra());
        signParams(params);
        return params;
    }
}
