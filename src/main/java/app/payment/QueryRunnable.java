/*
 * Queries a payment through the plugin view, using the query value and option from the host's
 * configs. It posts the resulting Bundle as message 0 to the host's result handler.
 */
package app.payment;

import android.os.Bundle;

import java.util.HashMap;

public final class QueryRunnable implements Runnable {
  public final PaymentView host;
  public final v8.PaymentPluginView plugin;
  public final i8.PaymentRequest request;
  public final String transactionId;
  public final HashMap params;

  public QueryRunnable(PaymentView host, v8.PaymentPluginView plugin, i8.PaymentRequest request, String transactionId, HashMap params) {
    this.host = host;
    this.plugin = plugin;
    this.request = request;
    this.transactionId = transactionId;
    this.params = params;
  }

  @Override
  public final void run() {
    Bundle bundle = plugin.queryPayment(request, transactionId,
        (PaymentView.getQueryConfig(host)).queryValue, params,
        (PaymentView.getOptionConfig(host)).queryOption);
    // The Bundle travels as the message obj and may be null, so the receiver must handle a missing
    // result.
    PaymentView.getResultHandler(host).sendMessage(PaymentView.getResultHandler(host).obtainMessage(0, bundle == null ? null : bundle));
  }
}
