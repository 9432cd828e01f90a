package com.evvinia.unifypay.sdk.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;

import pay.sdk.PayService;

import com.evvinia.unifypay.sdk.data.model.PayInfo;

import model.ResultCallback;

/**
 * 支付
 * <p>
 * Started by PayTypeActivity (request 2001) with the order's PayInfo, the "Payment" map and the
 * channel's icon. It hands the order's pay data to the channel (ACTION_VIEW), and when the user
 * is back it asks the server for the trade (trxDetail) and answers RESULT_OK with retCode,
 * retErrmsg and finish: finish is true only for a paid trade (trxstatus "0000"), which
 * PayTypeActivity passes on to its caller; an unpaid one keeps the user on the channel list.
 */
public class PaymentActivity extends Activity {

    public PayInfo payInfo;
    public HashMap<String, String> payment;
    public LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(this);
        // Both extras must be present, because onCreate and queryResult dereference them.
        payInfo = (PayInfo) getIntent().getSerializableExtra(PayInfo.class.getName());
        payment = (HashMap<String, String>) getIntent().getSerializableExtra("Payment");
        try {
            // Request code 1 is never checked, so any return from the channel starts the query.
            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(payInfo.getPayData())), 1);
        } catch (ActivityNotFoundException e) {
            // When no app can open the pay data, the trade is queried at once so the caller still
            // gets an answer.
            queryResult();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The channel's own result is ignored; only the server's trade status counts.
        queryResult();
    }

    public final void queryResult() {
        loadingDialog.show();
        HashMap<String, String> params = new HashMap<>(2);
        params.put("cusid", payment.get("cusid"));
        params.put("trxid", payInfo.getTrxId());
        PayService.queryTrxDetail(this, params, new ResultCallback<PayInfo>() {
            @Override
            public void onSuccess(PayInfo detail) {
                loadingDialog.dismiss();
                boolean paid = "0000".equals(detail.getResultCode());
                // A paid trade answers 0 with an empty message. An unpaid one answers 10005 with
                // the server's message.
                answer(paid ? 0 : 10005, paid ? "" : detail.getMessage(), paid);
            }

            @Override
            public void onFailure(int code, String error) {
                loadingDialog.dismiss();
                // A failed query passes on the service's code and text, with finish always false.
                answer(code, error, false);
            }
        });
    }

    public final void answer(int retCode, String retErrmsg, boolean finish) {
        Intent intent = new Intent();
        intent.putExtra("retCode", retCode);
        intent.putExtra("retErrmsg", retErrmsg);
        intent.putExtra("finish", finish);
        // The result is RESULT_OK even on failure; retCode and finish carry the outcome.
        setResult(RESULT_OK, intent);
        finish();
    }
}
