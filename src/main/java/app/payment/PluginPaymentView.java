/*
 * Payment view whose plugin view is the activity's b result for the plugin view class's toString
 * text. The result is cast when present and is null otherwise.
 */
package app.payment;

import android.content.Context;

import com.unionpay.uppay.PayActivity;

public final class PluginPaymentView extends PaymentView {
  public PluginPaymentView(Context context, i8.PaymentRequestContext requestContext) {
    super(context, requestContext);
  }

  @Override
  public final v8.PaymentPluginView getPluginView() {
    Object plugin = ((PayActivity) context).b(v8.PaymentPluginView.class.toString());
    return (plugin != null) ? (v8.PaymentPluginView) plugin : null;
  }
}
