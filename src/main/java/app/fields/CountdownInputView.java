/*
 * Six-character code input field whose side button runs a countdown. startCountdown disables the
 * button and starts a CountdownThread, whose messages arrive in handleMessage through a Handler
 * bound to the calling thread. Tick messages show the remaining seconds on the disabled button.
 * The finish message re-enables the button with resend text and clears the handler. Clicks on the
 * button go through ResendClickListener to the callback given to setCallback.
 */
package app.fields;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

import dimens.TextSizes;
import strings.MessageStrings;
import util.ColorUtil;

public final class CountdownInputView extends com.unionpay.mobile.android.widgets.a_2 implements Handler.Callback {
   public CountdownInputView.InputCallback callback = null;
   public TextView sendButton = null;
   public Handler handler = null;
   /**
    * Last seconds value taken from a tick message; only handleMessage writes it.
    */
   public int countdown = 0;

   public CountdownInputView(Context context, int id, JSONObject json, String name) {
      super(context, id, json, name);
      this.initViews();
      this.callback = null;
   }

   public CountdownInputView(Context context, int id, JSONObject json, String name, byte variant) {
      super(context, id, json, name);
      this.initViews();
   }

   /**
    * ResendClickListener reads the callback through this accessor; it is null until setCallback
    * runs.
    */
   public static CountdownInputView.InputCallback getCallback(CountdownInputView view) {
      return view.callback;
   }

   /**
    * Returns null before startCountdown and again after the finish message has been handled.
    */
   public static Handler getHandler(CountdownInputView view) {
      return view.handler;
   }

   public final void startCountdown(int seconds) {
      // The Handler uses the calling thread's looper, so handleMessage runs on that thread; it is
      // created before the thread starts, and each call makes a fresh one.
      this.handler = new Handler(this);
      Thread thread = new CountdownThread(this, seconds);
      // Disables the button at once with the starting value, e.g. 60 formats countdownFormat with
      // 60, before the first tick arrives.
      this.setButtonState(false, String.format(MessageStrings.instance.countdownFormat, new Object[]{Integer.valueOf(seconds)}));
      thread.start();
   }

   public final void setCallback(CountdownInputView.InputCallback callback) {
      this.callback = callback;
   }

   public final void setButtonState(boolean enabled, String text) {
      this.sendButton.setText(text);
      this.sendButton.setEnabled(enabled);
   }

   public final void initViews() {
      // Caps input at six characters, the same length that b() requires.
      InputFilter lengthFilter = new InputFilter.LengthFilter(6);
      this.u.f(lengthFilter);
      this.u.e(2);
      RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams(-1, TextSizes.inputHeight);
      inputParams.addRule(9, -1);
      inputParams.addRule(15, -1);
      this.u.setLayoutParams(inputParams);
      LinearLayout divider = new LinearLayout(this.a);
      divider.setOrientation(1);
      divider.setBackgroundColor(-3419943);
      new LinearLayout.LayoutParams(1, -1);
      this.sendButton = new TextView(this.getContext());
      this.sendButton.setGravity(17);
      this.sendButton.setText(MessageStrings.instance.sendCodeText);
      this.sendButton.setTextColor(ColorUtil.createStateColorList(-10705958, -5846275, -5846275, -6710887));
      this.sendButton.setTextSize(TextSizes.mediumTextSize);
      ResendClickListener clickListener = new ResendClickListener(this);
      this.sendButton.setOnClickListener(clickListener);
      LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-2, -1);
      this.u.h(this.sendButton, buttonParams);
   }

   public final boolean b() {
      boolean valid;
      // When the inherited flag j is set, the field passes unchecked; otherwise only exactly six
      // characters pass, so "12345" fails and "123456" passes.
      if(j) {
         valid = true;
      } else {
         String text = this.a();
         if(6 == text.length()) {
            valid = true;
         } else {
            valid = false;
         }
      }

      return valid;
   }

   public final String h() {
      return "_input_msg";
   }

   public final boolean handleMessage(Message message) {
      boolean handled = true;
      switch(message.what) {
      case 0:
         // arg1 carries the seconds left, and the button stays disabled while they count down.
         this.countdown = message.arg1;
         MessageStrings tickStrings = MessageStrings.instance;
         if(tickStrings != null) {
            String text = String.format(tickStrings.countdownFormat, new Object[]{Integer.valueOf(this.countdown)});
            this.setButtonState(false, text);
         }
         break;
      case 1:
         MessageStrings doneStrings = MessageStrings.instance;
         if(doneStrings != null) {
            this.setButtonState(true, doneStrings.resendText);
         }

         // Clearing the handler marks the countdown as finished; the next startCountdown creates a
         // new one.
         this.handler = null;
         break;
      default:
         // Returning false lets the Handler fall back to its own handleMessage for any other
         // message code.
         handled = false;
      }

      return handled;
   }

   public interface InputCallback {
      void onInputComplete(FieldView view);
   }
}
