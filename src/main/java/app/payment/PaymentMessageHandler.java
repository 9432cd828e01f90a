/*
 * Routes messages from the payment plugin to the session. Code 2000 carries a result object and
 * code 2001 a status string. Other codes are ignored, and every message is reported as handled by
 * returning true.
 */
package app.payment;

import android.os.Handler;
import android.os.Message;

public final class PaymentMessageHandler implements Handler.Callback {
  public final PaymentSession host;

  public PaymentMessageHandler(PaymentSession host) {
    this.host = host;
  }

  @Override
  public final boolean handleMessage(Message message) {
    switch (message.what) {
      // plugin returned a result object
      case 2000:
        // A null result falls back to the error message from the base config.
        if (message.obj != null) {
          PaymentSession.showResult(host, (i8.PaymentResult) message.obj);
        } else {
          PaymentSession.showFailure(host, PaymentSession.getBaseConfig(host).errorMessage);
        }
        break;
      // plugin returned a status code
      case 2001:
        // On a matching status string, the session finishes with success only in result-notify
        // mode and otherwise does nothing. Any other string notifies a fail result in that mode,
        // or else shows a query failure.
        if ("1003100020".equalsIgnoreCase((String) message.obj)) {
          if (i8.PaymentConfig.resultNotifyMode) {
            PaymentSession.finishWithSuccess(host);
          }
        } else if (i8.PaymentConfig.resultNotifyMode) {
          PaymentSession.notifyResult(host, PaymentSession.getFailConfig(host).errorMessage, "fail");
        } else {
          PaymentSession.showQueryFailure(host, (PaymentSession.getQueryConfig(host)).errorMessage);
        }
        break;
    }
    return true;
  }
}
