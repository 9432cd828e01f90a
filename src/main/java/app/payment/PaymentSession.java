/*
 * Payment task that works through plugin objects it gets from the hosting activity. startPayment
 * either shows the config error when plugins are disabled or asks the plugin view to request
 * payment. It passes a Handler built on PaymentMessageHandler, so replies come back through this
 * class's static helpers. attachHandler gives a handler to the handler plugin, and
 * unbindAllServices unbinds each connection in the shared static list. The static helpers let
 * listener classes reach the inherited config and the show, finish and notify methods.
 */
package app.payment;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;

import com.unionpay.uppay.PayActivity;

import java.util.Iterator;
import java.util.List;

public final class PaymentSession extends l8.BasePaymentTask {
  public PaymentSession(Context context, i8.PaymentRequestContext requestContext) {
    super(context, requestContext);
  }

  /**
   * getBaseConfig, getFailConfig and getQueryConfig all return the same config object.
   */
  public static i8.PaymentConfig getBaseConfig(PaymentSession session) {
    return session.config;
  }

  public static void showResult(PaymentSession session, i8.PaymentResult result) {
    session.handleResult(result);
  }

  public static void showFailure(PaymentSession session, String message) {
    session.showError(message, false);
  }

  public static void notifyResult(PaymentSession session, String message, String status) {
    session.finishWithResult(message, status);
  }

  public static void finishWithSuccess(PaymentSession session) {
    session.completePayment();
  }

  public static void showQueryFailure(PaymentSession session, String message) {
    session.showError(message, false);
  }

  public static i8.PaymentConfig getFailConfig(PaymentSession session) {
    return session.config;
  }

  public static i8.PaymentConfig getQueryConfig(PaymentSession session) {
    return session.config;
  }

  @Override
  public final void attachHandler(Handler handler) {
    // The activity's b call receives the class's toString text. When it returns null, the handler
    // is simply not attached.
    Object plugin = ((PayActivity) context).b(f8.PaymentHandlerPlugin.class.toString());
    if (plugin != null)
      ((f8.PaymentHandlerPlugin) plugin).setHandler(handler);
  }

  @Override
  public final void startPayment(String transactionNo, String mode) {
    if (i8.PaymentConfig.pluginDisabled) {
      showError(config.errorMessage, false);
    } else {
      // When no plugin view comes back, the request is skipped with no error shown. The Handler is
      // created on the calling thread's Looper, so plugin replies are handled on that thread.
      Object plugin = ((PayActivity) context).b(v8.PaymentPluginView.class.toString());
      if (plugin != null)
        ((v8.PaymentPluginView) plugin).requestPayment(new Handler(new PaymentMessageHandler(this)), transactionNo, mode);
    }
  }

  @Override
  public final boolean isCancelable() {
    return true;
  }

  @Override
  public final void unbindAllServices() {
    // The list is static and shared through PaymentConfig. A null list means there is nothing to
    // unbind.
    List serviceConnections = i8.PaymentConfig.serviceConnections;
    if (serviceConnections != null) {
      Iterator iterator = serviceConnections.iterator();
      while (iterator.hasNext()) {
        ServiceConnection serviceConnection = ((f8.PaymentServiceConnection) iterator.next()).getServiceConnection();
        // The catch is per connection, so one failed unbind does not stop the loop from unbinding
        // the rest.
        try {
          context.unbindService(serviceConnection);
        } catch (IllegalArgumentException ignored) {
          // the service was not bound
        }
      }
    }
  }
}
