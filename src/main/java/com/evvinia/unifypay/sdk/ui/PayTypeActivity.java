/*
 * Shows the order from the launching intent's "payment" map, loads the merchant's payment channels
 * and offers each supported one as a radio button. Pressing pay adds the chosen "paytype" to that
 * map, calls PayService.pay, and on a "0000" result with pay data opens PaymentActivity under
 * request code 2001. onActivityResult passes that screen's result back to this activity's caller
 * only when it asks to finish. Back navigation instead returns a cancel code.
 */
package com.evvinia.unifypay.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.List;

import common.PayUtils;
import com.valbenor.app.project.R;

import pay.sdk.ImageLoader;
import pay.sdk.PayService;

import com.evvinia.unifypay.sdk.data.model.PayInfo;

import model.PayTypeResponse;
import model.ResultCallback;

/**
 * 支付渠道
 */
public class PayTypeActivity extends Activity {

    public Toolbar toolbar;
    public TextView sendNoView;
    public TextView priceView;
    public TextView orderIdView;
    public TextView retryView;
    public RadioGroup payTypeGroup;
    public Button payButton;
    public LoadingDialog loadingDialog;
    /**
     * The order parameters read from the intent; the same map is sent to the pay-type query,
     * changed to add "paytype", and passed on to PaymentActivity.
     */
    public HashMap<String, String> payment;
    /**
     * Set to this activity in onCreate and read inside the asynchronous callbacks and
     * decorateButton.
     */
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytype);
        // context is assigned before initViews because initViews starts the pay-type request whose
        // callbacks and button setup read it.
        context = this;
        // initViews must run before bindListeners, which attaches listeners to the views found
        // there.
        initViews();
        bindListeners();
    }

    public final void initViews() {
        loadingDialog = new LoadingDialog(this);
        toolbar = findViewById(R.id.toolbar);
        sendNoView = findViewById(R.id.tv_sendNo);
        priceView = findViewById(R.id.tv_price);
        orderIdView = findViewById(R.id.tv_orderId);
        retryView = findViewById(R.id.tv_retry);
        // The retry text is stored as HTML markup and rendered as styled text.
        retryView.setText(Html.fromHtml(getString(R.string.retry)));
        payTypeGroup = findViewById(R.id.rg);
        payButton = findViewById(R.id.bt);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setTitle("示例支付平台");

        // The launching intent must carry a serializable "payment" map; if it is absent, payment
        // is null and the following get calls throw a NullPointerException.
        payment = (HashMap<String, String>) getIntent().getSerializableExtra("payment");
        priceView.setText(String.format(getString(R.string.price), PayUtils.formatAmount(payment.get("trxamt"))));
        orderIdView.setText(payment.get("reqsn"));
        payButton.setText(String.format(getString(R.string.payment), PayUtils.formatAmount(payment.get("trxamt"))));

        // The request runs last, after payment is read, because its parameters come from that map.
        fetchPayTypes();
    }

    /**
     * Shows the loading dialog and asks PayService for the channels of the merchant identified by
     * "cusid" and "appid"; the retry link also calls this method.
     */
    public final void fetchPayTypes() {
        loadingDialog.show();
        HashMap<String, String> params = new HashMap<>(2);
        params.put("cusid", payment.get("cusid"));
        params.put("appid", payment.get("appid"));
        PayService.getPayTypes(this, params, new ResultCallback<PayTypeResponse>() {
            @Override
            public void onSuccess(PayTypeResponse result) {
                loadingDialog.dismiss();
                sendNoView.setText(result.getSendNo());
                List<PayTypeResponse.PayTypeItem> payTypeItems = result.getPayTypes();
                int len = payTypeItems.size();
                //动态加载RadioButton
                for (int i = 0; i < len; i++) {
                    final PayTypeResponse.PayTypeItem payTypeItem = payTypeItems.get(i);
                    //自动隐藏不支持的支付方式
                    if (TextUtils.isEmpty(payTypeItem.getRequirement()) || PayUtils.isSupported(payTypeItem.getRequirement())) {
                        final RadioButton button = new RadioButton(context);
                        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.topMargin = getResources().getDimensionPixelSize(R.dimen.item_margin_top);
                        button.setLayoutParams(lp);
                        button.setGravity(Gravity.CENTER_VERTICAL);
                        int padding = getResources().getDimensionPixelSize(R.dimen.item_padding);
                        button.setPadding(padding, padding, padding, padding);
                        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        button.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
                        button.setBackgroundColor(ContextCompat.getColor(context, R.color.item_background));
                        button.setText(payTypeItem.getName());
                        button.setButtonDrawable(null);
                        // The id is the item's index in the full list; the click handler uses it
                        // only to find the button, and the item itself is read from the tag.
                        button.setId(i);

                        // The default icon is applied at once so the button has an icon and its
                        // item tag before the remote image arrives.
                        final Drawable icon = ContextCompat.getDrawable(PayTypeActivity.this, R.drawable.ic_default_paytype_icon);
                        decorateButton(icon, button, payTypeItem);

                        //动态加载图标
                        ImageLoader.of(PayTypeActivity.this).load(payTypeItem.getIconUrl(), new ResultCallback<Bitmap>() {
                            @Override
                            public void onSuccess(Bitmap bitmap) {
                                decorateButton(new BitmapDrawable(getResources(), bitmap), button, payTypeItem);
                            }

                            @Override
                            public void onFailure(int code, String error) {
                                decorateButton(icon, button, payTypeItem);
                            }
                        });

                        payTypeGroup.addView(button);
                    }
                }
            }

            @Override
            public void onFailure(int code, String error) {
                loadingDialog.dismiss();
                retryView.setVisibility(View.VISIBLE);
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sizes the icon to a square of icon_size pixels, puts it on the left with the arrow on the
     * right, and stores the item as the button's tag for the pay click handler.
     */
    public final void decorateButton(final Drawable icon, final RadioButton button, final PayTypeResponse.PayTypeItem payTypeItem) {
        int padding = getResources().getDimensionPixelSize(R.dimen.item_padding);
        int size = getResources().getDimensionPixelSize(R.dimen.icon_size);
        icon.setBounds(0, 0, size, size);
        Drawable arrow = ContextCompat.getDrawable(context, R.drawable.ic_arrow_paytype);
        arrow.setBounds(0, 0, arrow.getIntrinsicWidth(), arrow.getMinimumHeight());
        button.setCompoundDrawables(icon, null, arrow, null);
        button.setCompoundDrawablePadding(padding);
        button.setTag(payTypeItem);
    }

    public final void bindListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is hidden before the new request; only the failure callback makes it
                // visible again.
                retryView.setVisibility(View.GONE);
                fetchPayTypes();
            }
        });
        payTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any change of selection enables the pay button, and nothing in this class
                // disables it again.
                payButton.setEnabled(true);
            }
        });

        final Activity activity = PayTypeActivity.this;
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This relies on a button being checked, since the pay button is enabled only
                // after a selection; with no selection the id would be -1 and findViewById would
                // find nothing.
                PayTypeResponse.PayTypeItem payTypeItem = (PayTypeResponse.PayTypeItem) payTypeGroup.findViewById(payTypeGroup.getCheckedRadioButtonId()).getTag();
                // Items marked "1" for requiresApp need the app with their package name installed;
                // otherwise the user is told to install it and no payment request is made.
                if ("1".equals(payTypeItem.getRequiresApp()) && !PayUtils.isAppInstalled(activity, payTypeItem.getPackageName())) {
                    Toast.makeText(activity, "请安装" + payTypeItem.getName() + "后支付", Toast.LENGTH_LONG).show();
                } else {
                    // paytype is written into the shared map, so a later attempt with another
                    // channel overwrites it.
                    payment.put("paytype", payTypeItem.getPayType());
                    loadingDialog.show();
                    PayService.pay(activity, payment, new ResultCallback<PayInfo>() {
                        @Override
                        public void onSuccess(PayInfo payInfo) {
                            loadingDialog.dismiss();
                            // The next screen opens only when the result code is "0000" and pay
                            // data is present; any other result shows the server's message.
                            if ("0000".equals(payInfo.getResultCode()) && !TextUtils.isEmpty(payInfo.getPayData())) {
                                Intent intent = new Intent(activity, PaymentActivity.class);
                                intent.putExtra(PayInfo.class.getName(), payInfo);
                                intent.putExtra("Payment", payment);
                                intent.putExtra("payTypeIcon", payTypeItem.getIconUrl());
                                // Request code 2001 is the value onActivityResult checks.
                                startActivityForResult(intent, 2001);
                            } else {
                                Toast.makeText(activity, payInfo.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(int code, String error) {
                            loadingDialog.dismiss();
                            Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The child's intent is returned to this activity's caller only for request 2001 with
        // RESULT_OK and a true "finish" extra; otherwise this screen stays open so another channel
        // can be tried.
        if (requestCode == 2001 && resultCode == RESULT_OK && data.getBooleanExtra("finish", false)) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Cancellation is reported as RESULT_OK with retCode 10003 and a message, so the caller
        // reads retCode rather than the result code.
        intent.putExtra("retCode", 10003);
        intent.putExtra("retErrmsg", "用户取消操作");
        setResult(RESULT_OK, intent);
        finish();
    }
}
