/*
 * Builds signed, encrypted form requests for the payment back end, posts them on a background
 * thread, and checks and decrypts the reply before handing it to a subclass. Callers pass
 * buildRequest's result to execute, and doInBackground posts it to API_URL. onPostExecute then
 * maps transport failures to error codes, verifies the reply's sign with merchantKey, checks both
 * the outer and the inner retcode, and calls onSuccess with the decrypted body or onFailure with a
 * code. The static appId, merchantKey, API_URL and defaultCusId are shared by every task, so they
 * must be set before any request is built.
 */
package pay.sdk;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import util.AppLogger;

/**
 * 后台交互类
 */
public abstract class ApiTask extends AsyncTask<String, Void, String> {

    public static String appId = ""; // app id

    /**
     * Added as "key" only while a request or reply sign is computed, and removed again before the
     * request text is built, so it is never posted.
     */
    public static String merchantKey = ""; // sdk key

    /**
     * If the property is unset and no value is assigned, this is null; new URL then throws in
     * post, which returns null, and the task reports 10005.
     */
    public static String API_URL = System.getProperty("pay.api.url"); // 后台地址：设置 pay.api.url，或由宿主应用赋值

    /**
     * Passed as the key material to encryptParams and padKey on both the request and the reply
     * path, so both paths must keep using the same value.
     */
    public static final byte[] EMPTY_BYTES = {};
    /**
     * Held weakly so a running request does not keep a finished Activity alive; onPostExecute
     * checks it before calling back.
     */
    public WeakReference<Activity> activityRef;

    public static String sdkVersionTag = "";

    //默认机构号
    public static String defaultCusId = "999999999";

    public ApiTask(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public static boolean signCheckEnabled = true;

    /**
     * 组装appid/orgid/cusid/appversion/version/chnlid/randomstr等参数,<br>
     * 并对用户传入的参数进行加密处理
     *
     * @param params 业务参数
     * @param route  url路由
     * @return 组装后的参数，用于http请求
     */
    public static String buildRequest(Map<String, String> params, String route) {
        // Holds the outer envelope fields; the business params travel only encrypted, inside
        // bodycrypt.
        Map<String, String> perData = new HashMap<>();
        // 添加全局配置信息
        perData.put("appid", appId);
        perData.put("orgid", defaultCusId);
        String cusid = params.get("cusid");
        // A missing or empty cusid falls back to defaultCusId, so "cusid" is never empty in the
        // envelope.
        perData.put("cusid", TextUtils.isEmpty(cusid) ? defaultCusId : cusid);
        perData.put("appversion", "1.0");
        perData.put("version", "11");
        perData.put("chnlid", "sdk");
        perData.put("route", route);
        perData.put("mobiletype", "" + Build.BRAND + "_" + Build.MODEL);
        perData.put("sysversion", "Android_" + Build.VERSION.RELEASE);
        perData.put("platform", "ANDROID");
        // The current time in milliseconds, so two requests built in the same millisecond share
        // this value.
        perData.put("randomstr", String.valueOf(System.currentTimeMillis()));

        // encryptParams removes entries with empty values from the caller's params map itself;
        // cusid is read above, before that happens.
        try {
            // 加密业务内容
            String bodyCrypt = CryptoUtil.encryptParams(params, EMPTY_BYTES);
            // add bodycrypt
            perData.put("bodycrypt", bodyCrypt);

            // add sign
            perData.put("key", merchantKey);
            // The sign covers every non-empty envelope field plus key, sorted by name, with
            // bodycrypt still in raw Base64; bodycrypt is URL-encoded only after signing, so the
            // signed text and the posted text differ in that field.
            String sign = CryptoUtil.digestHex(CryptoUtil.buildQuery(perData, null, true)
                    .getBytes(StandardCharsets.UTF_8));
            perData.put("bodycrypt", Uri.encode(bodyCrypt, "UTF-8"));
            perData.put("sign", sign);
            // key is dropped after signing; the final query is built with no encoding, so values
            // other than bodycrypt are written as they are.
            perData.remove("key");

            return CryptoUtil.buildQuery(perData, null, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception yields null; post(null) then fails on getBytes, that exception is caught
        // and null is returned, and onPostExecute reports 10005.
        return null;
    }

    /**
     * 以“url编码表单”的方式post请求到后台
     *
     * @param reqTxt 请求内容
     * @return 后台返回的内容
     */
    public static String post(String reqTxt) {
        // Returns the body only on HTTP 200, a sentinel string on timeout or refused connection,
        // and null for any other status or error.
        try {
            URL url = new URL(API_URL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            //设置请求参数
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            OutputStream out = conn.getOutputStream();//获取输出流
            out.write(reqTxt.getBytes());
            //获取响应
            int statusCode = conn.getResponseCode();
            // A status other than 200 falls through to the final return null.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader
                        (new InputStreamReader(conn.getInputStream(), "utf-8"));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    // readLine strips line breaks, so a reply spread over several lines is joined
                    // with no separator.
                    builder.append(line);
                }
                return builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // These exact sentinel strings are what onPostExecute compares against to choose code
            // 10006.
            if (e instanceof SocketTimeoutException) {
                return "ERR_TIME_OUT";
            } else if (e instanceof ConnectException) {
                return "ERR_NET_BROKEN";
            } else {
                return null;
            }
        }
        return null;
    }

    @Override
    public String doInBackground(String... params) {
        // Only the first argument is used; callers execute with the single request string from
        // buildRequest.
        return post(params[0]);
    }

    @Override
    public void onPostExecute(String httpRespTxt) {
        super.onPostExecute(httpRespTxt);
        // 当前activity被销毁
        if (isCancelled() || activityRef.get() == null
                || activityRef.get().isDestroyed()) {
            return;
        }
        if (TextUtils.isEmpty(httpRespTxt)) {
            // Null or empty replies map to 10005, while both network sentinels map to 10006.
            onFailure(10005, "");
            return;
        } else if ("ERR_TIME_OUT".equals(httpRespTxt)) {
            onFailure(10006, "");
            return;
        } else if ("ERR_NET_BROKEN".equals(httpRespTxt)) {
            onFailure(10006, "");
            return;
        }
        try {
            JSONObject json
                    = new JSONObject(httpRespTxt);
            // Verification mirrors request signing: key is added, sign is taken out, and the
            // remaining fields are sorted, stripped of empty values and digested; a missing sign
            // fails the check.
            json.put("key", merchantKey);
            String respSign = (String) json.remove("sign");

            //验签
            String sign = CryptoUtil.digestHex(CryptoUtil.buildQueryFromJson
                    (json, null, true).getBytes(StandardCharsets.UTF_8));
            if (!TextUtils.isEmpty(respSign) && respSign.equalsIgnoreCase(sign)) {
                String retcode = json.optString("retcode");
                // The outer retcode must equal "SUCCESS" exactly, while the inner retcode below is
                // compared ignoring case.
                if (!"SUCCESS".equals(retcode)) {
                    AppLogger.log("Net:response", httpRespTxt);
                    onFailure(10005, json.optString("retmsg"));
                    return;
                }
                String bodyCrypt = json.optString("bodycrypt");
                // 解码并解密

                String body = new String(CryptoUtil.decrypt3DES(Base64.getDecoder().decode(bodyCrypt.getBytes()),
                        CryptoUtil.padKey(EMPTY_BYTES)), StandardCharsets.UTF_8);
                AppLogger.log("Net:response", body);
                JSONObject _json
                        = new JSONObject(body);
                String retcode2 = _json.optString("retcode");
                if ("SUCCESS".equalsIgnoreCase(retcode2)) {
                    // onSuccess receives the decrypted inner JSON text, not the outer envelope.
                    onSuccess(body);
                } else {
                    String retmsg = _json.optString("retmsg");
                    onFailure(10005, TextUtils.isEmpty(retmsg) ? "" : retmsg);
                }

            } else {
                onFailure(10005, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            onFailure(10005, "");
        }
    }

    /**
     * Runs on the main thread with the decrypted inner JSON, whose retcode was SUCCESS.
     */
    public abstract void onSuccess(String json);

    /**
     * Receives 10006 for timeouts and refused connections and 10005 for every other failure, with
     * retmsg or an empty string.
     */
    public abstract void onFailure(int code, String msg);
}
