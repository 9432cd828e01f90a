/*
 * Builds and shows modal dialogs from one reusable holder: a loading message with a progress bar,
 * an alert with one button, and a message with two buttons. Each show method first calls
 * buildDialogLayout, which dismisses any dialog still showing, creates a fresh BlockingDialog and
 * returns its root layout. The method then fills that layout and shows the dialog, unless it is
 * already showing or the activity is finishing. Button listeners and the dismiss listener are held
 * weakly, so they must be set before the show call and kept alive by the caller. The context must
 * be an Activity, because several methods cast it.
 */
package app.fields;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import dimens.Dimens;
import dimens.TextSizes;
import drawables.DrawableFactory;
import util.ColorUtil;
import util.DisplayUtil;

public final class MessageDialog {
   public static final float titleTextSize;
   public static final float messageTextSize;
   public static final float buttonTextSize;
   public TextView leftButton = null;
   /**
    * These are weak references: if the caller drops its listener, get() returns null and the
    * button is built with no click listener.
    */
   public WeakReference<View.OnClickListener> leftListener = null;
   public TextView rightButton = null;
   public WeakReference<View.OnClickListener> rightListener = null;
   /**
    * Dialog width is the screen width less four paddings, e.g. 1080 - (20 << 2) = 1000.
    */
   public int width = 0;
   public DrawableFactory drawableFactory = null;
   /**
    * Replaced on each buildDialogLayout call, and set to null when dismissDialog closes a dialog
    * that is showing.
    */
   public Dialog dialog = null;
   public Drawable background = null;
   public WeakReference<DialogInterface.OnDismissListener> dismissListener = null;
   public Context context;

   public MessageDialog(Context context) {
      this(context, (byte) 0);
   }

   public MessageDialog(Context context, byte variant) {
      this.context = context;
      // Starts as an empty reference, so no dismiss listener is attached until this field is
      // replaced.
      this.dismissListener = new WeakReference<>(null);
      this.drawableFactory = DrawableFactory.getInstance(context);
      this.width = Dimens.screenWidth - (Dimens.padding << 2);
      // Image for the loading dialog, requested at half the dialog width, e.g. 500 for a width of
      // 1000.
      this.background = this.drawableFactory.getDrawable(1028, this.width / 2, -1);
   }

   public final RelativeLayout buildDialogLayout(Context context) {
      // Closes a dialog that is still showing before a new one replaces it, so only one is on
      // screen.
      this.dismissDialog();
      // BlockingDialog ignores the back key, and the next call turns off outside touches, so
      // neither of them closes the dialog.
      this.dialog = new BlockingDialog(this, context);
      if(this.dismissListener != null && this.dismissListener.get() != null) {
         this.dialog.setOnDismissListener(this.dismissListener.get());
      }

      this.dialog.setCanceledOnTouchOutside(false);
      // Throws ClassCastException if the context is not an Activity.
      this.dialog.setOwnerActivity((Activity)context);
      // Window features must be requested before setContentView, which follows below.
      this.dialog.requestWindowFeature(1);
      this.dialog.getWindow().setBackgroundDrawable(this.drawableFactory.getDrawable(4004, -1, -1));
      RelativeLayout root = new RelativeLayout(this.context);
      this.dialog.getWindow().setBackgroundDrawable(this.drawableFactory.getDrawable(4004, -1, -1));
      RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(this.width, -2);
      // The root takes the dialog width and wraps its content in height.
      this.dialog.setContentView(root, rootParams);
      RelativeLayout center = new RelativeLayout(this.context);
      RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(-2, -2);
      centerParams.addRule(13, -1);
      root.addView(center, centerParams);
      // Returns the root, not the centred child, so callers add their content directly to the
      // root.
      return root;
   }

   /**
    * Must run before a show method, because those methods read these references while building the
    * buttons; a later call does not reach buttons already built.
    */
   public final void setButtonListeners(View.OnClickListener left, View.OnClickListener right) {
      this.leftListener = new WeakReference<>(left);
      this.rightListener = new WeakReference<>(right);
   }

   public final void showLoadingMessage(String message) {
      int margin = DisplayUtil.dpToPx(this.context, 12.0F);
      DisplayUtil.dpToPx(this.context, 20.0F);
      RelativeLayout root = this.buildDialogLayout(this.context);
      root.setBackgroundColor(Dimens.maskColor);
      if(this.dialog != null) {
         WindowManager.LayoutParams attributes = this.dialog.getWindow().getAttributes();
         // The whole dialog window, not just its background, is drawn at 70% opacity.
         attributes.alpha = 0.7F;
         this.dialog.getWindow().setAttributes(attributes);
      }

      LinearLayout content = new LinearLayout(this.context);
      content.setOrientation(1);
      content.setGravity(17);
      // Image width leaves one margin on each side, e.g. 1000 - (24 << 1) = 952.
      int imageWidth = this.width - (Dimens.margin << 1);
      ImageView image = new ImageView(this.context);
      image.setImageDrawable(this.background);
      LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageWidth, -2);
      content.addView(image, imageParams);
      TextView messageView = new TextView(this.context);
      messageView.setTextSize(messageTextSize);
      messageView.setTextColor(-1);
      messageView.setText(message);
      messageView.setGravity(16);
      LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(-2, -2);
      messageParams.topMargin = margin;
      content.addView(messageView, messageParams);
      LinearLayout row = new LinearLayout(this.context);
      row.setOrientation(0);
      row.setGravity(17);
      int progressSize = Dimens.progressSize;
      LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(progressSize, progressSize);
      progressParams.topMargin = margin;
      // The spinner is a square of Dimens.progressSize placed below the message.
      content.addView(new ProgressBar(this.context), progressParams);
      RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(-1, -2);
      contentParams.addRule(10, -1);
      contentParams.addRule(14, -1);
      int padding = DisplayUtil.dpToPx(this.context, 20.0F);
      root.setPadding(padding, padding, padding, padding);
      root.addView(content, contentParams);
      // Shows the dialog only if it is not already on screen and only while the activity is still
      // running.
      if(this.dialog != null && !this.dialog.isShowing() && !this.isActivityFinishing()) {
         this.dialog.show();
      }

   }

   public final void showAlert(String title, String message, String buttonText) {
      ViewGroup root = this.buildDialogLayout(this.context);
      int padding = Dimens.padding;
      LinearLayout content = new LinearLayout(this.context);
      content.setOrientation(1);
      content.setGravity(1);
      root.addView(content, new LinearLayout.LayoutParams(-1, -2));
      LinearLayout.LayoutParams params;
      // The title row is left out when the title is null or empty.
      if(!TextUtils.isEmpty(title)) {
         TextView titleView = new TextView(this.context);
         titleView.getPaint().setFakeBoldText(true);
         titleView.setTextSize(titleTextSize);
         titleView.setTextColor(-13421773);
         titleView.setText(title);
         titleView.setGravity(17);
         titleView.setPadding(padding, padding << 1, padding, padding);
         params = new LinearLayout.LayoutParams(-1, -2);
         content.addView(titleView, params);
      }

      TextView messageView = new TextView(this.context);
      messageView.setTextSize(messageTextSize);
      messageView.setTextColor(-13421773);
      messageView.setText(message);
      messageView.setPadding(padding, padding, padding, 0);
      messageView.setGravity(17);
      params = new LinearLayout.LayoutParams(-1, -2);
      content.addView(messageView, params);
      FrameLayout buttonFrame = new FrameLayout(this.context);
      LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(-1, -2);
      // Twice the padding separates the message from the button area.
      frameParams.topMargin = Dimens.padding << 1;
      content.addView(buttonFrame, frameParams);
      LinearLayout buttonArea = new LinearLayout(this.context);
      buttonArea.setOrientation(1);
      LinearLayout.LayoutParams areaParams = new LinearLayout.LayoutParams(-1, -2);
      buttonFrame.addView(buttonArea, areaParams);
      LinearLayout line = new LinearLayout(this.context);
      line.setOrientation(0);
      line.setBackgroundColor(-7829368);
      new LinearLayout.LayoutParams(-1, -2);
      buttonArea.addView(line);
      LinearLayout buttonRow = new LinearLayout(this.context);
      LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
      buttonArea.addView(buttonRow, rowParams);
      buttonRow.setOrientation(0);
      buttonRow.setGravity(17);
      this.leftButton = new TextView(this.context);
      this.leftButton.setPadding(5, 5, 5, 5);
      this.leftButton.getPaint().setFakeBoldText(true);
      this.leftButton.setText(buttonText);
      this.leftButton.setTextSize(buttonTextSize);
      this.leftButton.setTextColor(ColorUtil.createPressedColorList(-15364869, -5846275));
      this.leftButton.setGravity(17);
      int buttonHeight = Dimens.buttonHeight;
      // The single button uses the left listener; the right listener is not read here.
      if(this.leftListener != null && this.leftListener.get() != null) {
         this.leftButton.setOnClickListener(this.leftListener.get());
      }

      LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-1, buttonHeight);
      buttonRow.addView(this.leftButton, buttonParams);
      // Separator line drawn across the top of the button area
      DividerView divider = new DividerView(this.context);
      // Added to the frame after the button area, so it draws over that area's top edge;
      // DividerView draws its line through the middle of this height.
      FrameLayout.LayoutParams dividerParams = new FrameLayout.LayoutParams(-1, Dimens.dividerSize);
      buttonFrame.addView(divider, dividerParams);
      if(this.dialog != null && !this.dialog.isShowing() && !this.isActivityFinishing()) {
         this.dialog.show();
      }

   }

   public final void showTwoButtonDialog(String title, String message, String leftText, String rightText) {
      // Same as showDialogWithButtons, with the right button in bold.
      this.showDialogWithButtons(title, message, leftText, rightText, true);
   }

   public final void showDialogWithButtons(String title, String message, String leftText, String rightText, boolean boldRight) {
      ViewGroup root = this.buildDialogLayout(this.context);
      int padding = Dimens.padding;
      LinearLayout content = new LinearLayout(this.context);
      content.setOrientation(1);
      content.setGravity(1);
      root.addView(content, new LinearLayout.LayoutParams(-1, -2));
      LinearLayout.LayoutParams params;
      if(!TextUtils.isEmpty(title)) {
         TextView titleView = new TextView(this.context);
         titleView.getPaint().setFakeBoldText(true);
         titleView.setTextSize(titleTextSize);
         titleView.setTextColor(-13421773);
         titleView.setText(title);
         titleView.setGravity(17);
         titleView.setPadding(padding, padding << 1, padding, padding);
         params = new LinearLayout.LayoutParams(-1, -2);
         content.addView(titleView, params);
      }

      TextView messageView = new TextView(this.context);
      messageView.setTextSize(messageTextSize);
      messageView.setTextColor(-13421773);
      messageView.setText(message);
      messageView.setPadding(padding, padding, padding, 0);
      messageView.setGravity(17);
      params = new LinearLayout.LayoutParams(-1, -2);
      content.addView(messageView, params);
      // One dp sets the thickness of both the rule above the buttons and the vertical separator
      // between them.
      int lineSize = DisplayUtil.dpToPx(this.context, 1.0F);
      LinearLayout topLine = new LinearLayout(this.context);
      topLine.setOrientation(0);
      topLine.setBackgroundColor(-7829368);
      LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(-1, lineSize);
      lineParams.topMargin = Dimens.padding << 1;
      content.addView(topLine, lineParams);
      LinearLayout buttonRow = new LinearLayout(this.context);
      buttonRow.setBackgroundColor(-1);
      LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
      content.addView(buttonRow, rowParams);
      buttonRow.setOrientation(0);
      buttonRow.setGravity(17);
      // Subtraction binds tighter than the shift, so this is (width - dividerSize) / 2, e.g. (1000
      // - 2) >> 1 = 499.
      int buttonWidth = this.width - Dimens.dividerSize >> 1;
      this.leftButton = new TextView(this.context);
      // Exactly one button gets fake-bold text: the right one when boldRight is true, the left one
      // otherwise.
      if(!boldRight) {
         this.leftButton.getPaint().setFakeBoldText(true);
      }

      this.leftButton.setText(leftText);
      this.leftButton.setTextSize(buttonTextSize);
      this.leftButton.setTextColor(ColorUtil.createPressedColorList(-15364869, -5846275));
      this.leftButton.setGravity(17);
      int buttonHeight = Dimens.buttonHeight;
      if(this.leftListener != null && this.leftListener.get() != null) {
         this.leftButton.setOnClickListener(this.leftListener.get());
      }

      LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
      leftParams.leftMargin = 5;
      leftParams.bottomMargin = 5;
      buttonRow.addView(this.leftButton, leftParams);
      LinearLayout separator = new LinearLayout(this.context);
      separator.setOrientation(1);
      separator.setBackgroundColor(-7829368);
      LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(lineSize, -1);
      buttonRow.addView(separator, separatorParams);
      this.rightButton = new TextView(this.context);
      if(boldRight) {
         this.rightButton.getPaint().setFakeBoldText(true);
      }

      this.rightButton.setText(rightText);
      this.rightButton.setTextSize(buttonTextSize);
      this.rightButton.setTextColor(ColorUtil.createPressedColorList(-15364869, -5846275));
      this.rightButton.setGravity(17);
      if(this.rightListener != null && this.rightListener.get() != null) {
         this.rightButton.setOnClickListener(this.rightListener.get());
      }

      LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
      rightParams.leftMargin = 5;
      rightParams.bottomMargin = 5;
      buttonRow.addView(this.rightButton, rightParams);
      if(this.dialog != null && !this.dialog.isShowing() && !this.isActivityFinishing()) {
         this.dialog.show();
      }

   }

   public final boolean isDialogShowing() {
      boolean showing;
      // False when no dialog has been built yet or the last one was dismissed.
      if(this.dialog != null) {
         showing = this.dialog.isShowing();
      } else {
         showing = false;
      }

      return showing;
   }

   public final void reshow() {
      if(this.dialog != null) {
         // Hiding and then showing redisplays the same dialog; nothing happens when no dialog
         // exists.
         this.dialog.hide();
         this.dialog.show();
      }

   }

   public final void dismissDialog() {
      // A dialog that exists but is not showing stays in the field until the next
      // buildDialogLayout replaces it.
      if(this.dialog != null && this.dialog.isShowing()) {
         this.dialog.dismiss();
         this.dialog = null;
      }

   }

   public final boolean isActivityFinishing() {
      // Casts the context, so it must be an Activity.
      return ((Activity)this.context).isFinishing();
   }

   static {
      titleTextSize = TextSizes.mediumTextSize;
      // Messages use the same text size as titles.
      messageTextSize = titleTextSize;
      buttonTextSize = TextSizes.buttonTextSize;
   }
}
