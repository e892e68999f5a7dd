/*
 * Stacks a clickable text label over a progress spinner and toggles between them. Tapping the
 * label hides it, starts the spinner and reports "load_btn_to_load"; tapping the spinner stops it,
 * shows the label again and reports "load_btn_to_stop" to the LoadStateListener. With loadingOnly
 * set there is no label, so labelView stays null and the label methods return early or skip it.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;

public class LoadButton extends FrameLayout {
  private CustProgressBar progressBar;
  private TextView labelView;
  private LoadStateListener clickListener;
  private Context context;
  private boolean loadingOnly;

  public LoadButton(Context context) {
    this(context, false);
  }

  public LoadButton(Context context, boolean loadingOnly) {
    super(context);
    this.context = context;
    this.loadingOnly = loadingOnly;
    // Only the frame itself is disabled; the children keep their own click listeners.
    this.setEnabled(false);

    if (!this.loadingOnly) {
      LayoutParams labelViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this.context, 30.0f));
      labelViewParams.gravity = Gravity.CENTER;
      this.labelView = new TextView(this.context);
      this.labelView.setGravity(Gravity.CENTER);
      this.labelView.setTextColor(Color.BLACK);
      this.labelView.setLayoutParams(labelViewParams);
      this.labelView.setBackgroundColor(Color.LTGRAY);
      this.labelView.setOnClickListener(new OnClickListener() {
        public final void onClick(View v) {
          LoadButton.this.bringChildToFront(LoadButton.this.progressBar);
          v.setVisibility(View.INVISIBLE);
          LoadButton.this.progressBar.startSpinning();
          if (clickListener != null) {
            clickListener.onStateChanged("load_btn_to_load");
          }
        }
      });
      this.addView(this.labelView);
    }

    FrameLayout.LayoutParams progressBarParams = new FrameLayout.LayoutParams(
        DensityUtil.dip2px(this.context, 25.0f),
        DensityUtil.dip2px(this.context, 25.0f));

    progressBarParams.gravity = Gravity.CENTER;
    this.progressBar = new CustProgressBar(this.context, "qihoo_loadingmotion.png");
    this.progressBar.setLayoutParams(progressBarParams);

    if (!this.loadingOnly) {
      // In label mode the spinner starts hidden under the label and only becomes visible through
      // the label's click handler.
      this.progressBar.setVisibility(View.INVISIBLE);
      this.progressBar.setOnClickListener(new OnClickListener() {
        public final void onClick(View v) {
          LoadButton.this.bringChildToFront(LoadButton.this.labelView);
          LoadButton.this.progressBar.stopSpinning();
          LoadButton.this.labelView.setVisibility(View.VISIBLE);
          if (clickListener != null) {
            clickListener.onStateChanged("load_btn_to_stop");
          }
        }
      });
    }
    this.addView(this.progressBar);
  }

  /**
   * Brings the label forward and stops spinning without changing either child's visibility; it
   * does nothing in loadingOnly mode, where labelView is null.
   */
  public final void showLabel() {
    if (this.loadingOnly) {
      return;
    }

    this.bringChildToFront(this.labelView);
    this.progressBar.stopSpinning();
  }

  /**
   * Removes the label from layout (GONE rather than INVISIBLE) and stops spinning; the progress
   * bar's visibility is left unchanged.
   */
  public final void stopLoading() {
    if (this.labelView != null) {
      this.labelView.setVisibility(View.GONE);
    }

    this.progressBar.stopSpinning();
  }

  /**
   * Starts spinning only when the progress bar's visibility is GONE, and returns whether it did.
   */
  public final boolean startLoadingIfIdle() {
    boolean pass = false;
    if (this.progressBar.getVisibility() == View.GONE) {
      this.progressBar.startSpinning();
      pass = true;
    }

    return pass;
  }

  public void setBtnLabel(String label) {
    if (this.labelView != null) {
      this.labelView.setText(label);
    }
  }

  public void setOnBtnClickListener(LoadStateListener listener) {
    this.clickListener = listener;
  }

  public static interface LoadStateListener {
    public abstract void onStateChanged(String state);
  }
}
