/*
 * Entry points for three payment back-end calls: listing pay types, placing a payment and querying
 * a transaction. Each logs its params, builds the request with ApiTask.buildRequest and a route
 * name, and runs an anonymous ApiTask whose onSuccess maps the decrypted reply onto a model object
 * for the caller's ResultCallback. getPayTypes also stores the raw reply in CacheManager under a
 * key built from cusid, and while that key holds a value it answers from the cache with no network
 * call.
 */
package pay.sdk;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.evvinia.unifypay.sdk.data.model.PayInfo;

import util.AppLogger;
import model.ResultCallback;
import model.PayTypeResponse;

public class PayService {

    /**
     * 解析支付通道列表
     */
    public static PayTypeResponse parsePayTypes(String response) throws JSONException {
        return parsePayTypeResult(response);
    }

    public static void getPayTypes(final Activity activity, Map<String, String> params,
                                   final ResultCallback<PayTypeResponse> callback) {
        // Logging comes before buildRequest because encryptParams removes empty values from
        // params, so the log shows the map as the caller passed it.
        logRequest("getPayType", params);
        String cusId = params.get("cusid");
        // For cusid "123" the key is "paytype123"; a missing cusid gives "paytypenull".
        final String cacheKey = "paytype" + cusId;
        String cache = CacheManager.get(activity).getString(cacheKey);
        if (TextUtils.isEmpty(cache)) {
            new ApiTask(activity) {
                @Override
                public void onSuccess(final String json) {
                    try {
                        // An exception from parsing or from the caller's onSuccess ends in
                        // onFailure(10005), and the reply is then not cached.
                        callback.onSuccess(parsePayTypes(json));
                        // 60 × 60 × 24 = 86400, one day when counted in seconds.
                        CacheManager.get(activity).putString(cacheKey, json, 60 * 60 * 24);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(10005, "");
                    }
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    callback.onFailure(errCode, errMsg);
                }

            }.execute(ApiTask.buildRequest(params, "getpaytype"));
        } else {
            try {
                // On a cache hit the callback runs synchronously on the calling thread, before
                // getPayTypes returns.
                callback.onSuccess(parsePayTypeResult(cache));
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onFailure(10005, "");
            }
        }
    }

    public static void logRequest(String apiName, Map<String, String> params) {
        try {
            // A logging failure is swallowed so it cannot stop the request.
            AppLogger.log("Net:request " + apiName, new JSONObject(params).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析请求支付类型返回的数据
     */
    public static PayTypeResponse parsePayTypeResult(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        PayTypeResponse payTypeResponse = new PayTypeResponse();

        payTypeResponse.setCusName(json.optString("cusname"));

        // paytypelist is read as text and parsed again; if it is missing, optString gives "" and
        // JSONArray throws JSONException.
        JSONArray array = new JSONArray(json.optString("paytypelist"));
        int len = array.length();
        JSONObject tmp;
        List<PayTypeResponse.PayTypeItem> list = new ArrayList<>();

        for (int i = 0; i < len; i++) {
            // An element that is not an object makes this cast throw ClassCastException rather
            // than JSONException.
            tmp = (JSONObject) array.get(i);
            // PayTypeItem is an inner class, so each item is created through the response that
            // owns it.
            PayTypeResponse.PayTypeItem item = payTypeResponse.new PayTypeItem();

            item.setCode(tmp.optString("code"));
            item.setCodeName(tmp.optString("codename"));
            item.setIsCheck(tmp.optString("ischeck"));
            item.setPkgName(tmp.optString("pkgname"));
            item.setIconUrl(tmp.optString("iconurl"));
            item.setLibName(tmp.optString("libname"));
            list.add(item);
        }

        payTypeResponse.setPayTypeList(list);

        return payTypeResponse;
    }

    public static void pay(final Activity activity, Map<String, String> params,
                           final ResultCallback<PayInfo> callback) {
        logRequest("pay", params);
        // No caching here: each call sends a fresh request with the pay route.
        new ApiTask(activity) {
            @Override
            public void onSuccess(final String json) {
                try {
                    JSONObject tmp = new JSONObject(json);
                    PayInfo bean = new PayInfo();
                    bean.setTrxId(tmp.optString("trxid"));
                    bean.setPayExtra(tmp.optString(""));
                    bean.setTrxStatus(tmp.optString("trxstatus"));
                    bean.setFinTime(tmp.optString("fintime"));
                    bean.setErrMsg(tmp.optString("errmsg"));
                    bean.setPayInfo(tmp.optString("payinfo"));
                    bean.setChnlTrxId(tmp.optString("chnltrxid"));
                    callback.onSuccess(bean);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON, or an exception from the caller's onSuccess,
                    // is reported as 10005.
                    callback.onFailure(10005, "");
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                callback.onFailure(errCode, errMsg);
            }

        }.execute(ApiTask.buildRequest(params, "pay"));
    }

    public static void queryTrxDetail(final Activity activity,
                                      Map<String, String> params,
                                      final ResultCallback<PayInfo> callback) {
        logRequest("trxDetail", params);
        // Sends the trxDetail route every time; like pay, it reads only the fields it needs with
        // optString, which gives "" for missing ones.
        new ApiTask(activity) {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject tmp = new JSONObject(json);
                    PayInfo bean = new PayInfo();
                    bean.setTrxId(tmp.optString("trxid"));
                    bean.setCusId(tmp.optString("cusid"));
                    bean.setTrxStatus(tmp.optString("trxstatus"));
                    bean.setCreateTime(tmp.optString("createtime"));
                    bean.setFinishTime(tmp.optString("finishtime"));
                    bean.setDetailExtra(tmp.optString(""));
                    bean.setErrMsg(tmp.optString("errmsg"));
                    callback.onSuccess(bean);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure(10005, "");
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                callback.onFailure(errCode, errMsg);
            }
        }.execute(ApiTask.buildRequest(params, "trxDetail"));
    }
}
