/*
 * Builds the amount-entry part of a payment screen where the payer chooses how much to pay, on top
 * of the shared flow in APayContainer. For most pay types the amount is typed in whole yuan into
 * amountInput and converted to cents by multiplying by 100. For mobile cards it is instead picked
 * from payInfo.options, which hold cents, in a dialog containing a one-column PaySelectorGrid for
 * which this class is the item factory. A text watcher keeps the pay button's enabled state, the
 * range tips and the header's exchange tips in step with the typed value. createExtraView and
 * getExtraView must run before setQihooPayType and setOnBtnClickListener, which use the header,
 * amount row and tip view they build.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.pay.QiHooPayType;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PaySelectorGrid;
import com.qihoo.gamecenter.sdk.pay.component.PayUnfixHeader;
import com.qihoo.gamecenter.sdk.pay.component.TextWatcherAdapter;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.listener.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.utils.PayPreferences;

import java.text.DecimalFormat;

public class PayUnFixContainer extends APayContainer implements PaySelectorGrid.SelectorFactory {
  private LinearLayout amountLayout;
  private EditText amountInput;
  private PayUnfixHeader header;
  private PaySelectorGrid selectorGrid;
  private TextView tipView = null;
  private TextView unitLabel;
  ScrollView optionScrollView;
  /**
   * The open denomination dialog, or null; onItemSelected hides it and clears this field.
   */
  private PayDialog dialog;
  /**
   * Index into payInfo.options of the chosen denomination; it starts at 1, and setQihooPayType
   * falls back to 1 when no option matches.
   */
  private int selectedDenomIndex = 1;

  public PayUnFixContainer(Activity activity, Intent intent, Handler payHandler) {
    super(activity, intent, payHandler);
  }

  /**
   * Returns the typed amount in cents, or 0 when nothing is typed; for example "25" gives 2500.
   * The field accepts at most six characters, so the product stays far inside the long range.
   */
  private long setupCardInput() {
    long amount = 0L;
    if ((amountInput != null) && !TextUtils.isEmpty(amountInput.getText())) {
      amount = 100L * Long.valueOf(amountInput.getText().toString()).longValue();
    }

    return amount;
  }

  private void setupBalanceView() {
    // The row and unit label are recreated on each call, but amountInput is built only once and
    // keeps its listeners and text across calls.
    amountLayout = new LinearLayout(activity);
    amountLayout.setGravity(Gravity.CENTER_VERTICAL);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(activity, 100.0F), DensityUtil.dip2px(activity, 36.0F));
    lp.rightMargin = DensityUtil.dip2px(activity, 2.0F);
    if (amountInput == null) {
      amountInput = new EditText(activity);
      amountInput.setLongClickable(false);
      PayResources.setStateBackground(amountInput, -1073741771, -1073741771, -1073741772);
      amountInput.setSingleLine();
      amountInput.setTextColor(new ColorStateList(new int[][] { { 16842910 }, { -16842910 } }, new int[] {
              -39167, -3355444 }));
      amountInput.setGravity(Gravity.CENTER);
      amountInput.setInputType(2);
      amountInput.setPadding(DensityUtil.dip2px(activity, 10.0F), 0, DensityUtil.dip2px(activity, 10.0F), 0);
      amountInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleTextSize(activity, 16.0F));
      // Six characters cap the typed amount at 999999 yuan.
      InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(6);
      amountInput.setFilters(new InputFilter[] { lengthFilter });
      amountInput.addTextChangedListener(new TextWatcherAdapter() {
        @Override
        public final void afterTextChanged(Editable s) {
          String token = s.toString();
          if (!TextUtils.isEmpty(token)) {
            String realtoken;
            // Enabling rules by type: 360bi needs a positive user input amount no smaller than the
            // typed value. CREDIT_MO9, when state isn't 0, stays disabled without a phone, is
            // enabled when the phone doesn't match, and otherwise needs the typed value within a
            // positive credit balance. When state is 0 the button is left as it was, and every
            // other type is enabled.
            if ("360bi".equalsIgnoreCase(PayUnFixContainer.this.getPayType())) {
              if ((PayUnFixContainer.this.getUserInputAmount() > 0L)
                      && (DensityUtil.parseLong(token) <= PayUnFixContainer.this.getUserInputAmount())) {
                PayUnFixContainer.this.payButton.setEnabled(true);
              } else {
                PayUnFixContainer.this.payButton.setEnabled(false);
              }
            } else if ("CREDIT_MO9".equalsIgnoreCase(PayUnFixContainer.this.getPayType())) {
              if (PayUnFixContainer.this.state != 0) {
                if (PayUnFixContainer.this.isPhoneEmpty()) {
                  PayUnFixContainer.this.payButton.setEnabled(false);
                }else if(!PayUnFixContainer.this.isPhoneMatched()){
                  PayUnFixContainer.this.payButton.setEnabled(true);
                } else if ((PayUnFixContainer.this.getCreditBalance() > 0L)
                        && (DensityUtil.parseLong(token) <= PayUnFixContainer.this.getCreditBalance())) {
                  PayUnFixContainer.this.payButton.setEnabled(true);
                } else {
                  PayUnFixContainer.this.payButton.setEnabled(false);
                }
              }
            } else {
              PayUnFixContainer.this.payButton.setEnabled(true);
            }

            // Strip leading zeros
            if (TextUtils.isEmpty(token)) {
              realtoken = "";
            } else {
              // For example "007" becomes "7", and "000" becomes empty.
              char[] chars = token.toCharArray();
              int i = 0;
              for (; (i < chars.length) && (chars[i] == '0'); i++)
                ;
              realtoken = token.substring(i);
            }

            // Writing the stripped text fires this watcher again, so the range checks run on that
            // second pass rather than on the zero-padded text. An all-zero entry arrives there as
            // empty and disables the button.
            if (!realtoken.equals(token)) {
              PayUnFixContainer.this.amountInput.setText(realtoken);
              return;
            }

            // The limits are in cents, so the typed yuan are scaled first: with maxMoney 500000,
            // typing 6000 gives 600000, and the tip shows the maximum as 5,000.
            long money = 100L * DensityUtil.parseLong(token);
            int maxMoney = PayUnFixContainer.this.payInfo.maxMoney;
            int minMoney = PayUnFixContainer.this.payInfo.minMoney;

            if (money > maxMoney) {
              PayUnFixContainer.this.showFloatTip(StringResolver.getString(StringResolver.StringKey.max_amount)
                      + new DecimalFormat(",###").format(maxMoney / 100), PayUnFixContainer.this.amountInput);
            } else if (money < minMoney) {
              PayUnFixContainer.this.showFloatTip(StringResolver.getString(StringResolver.StringKey.min_amount)
                      + new DecimalFormat(",###").format(minMoney / 100), PayUnFixContainer.this.amountInput);
            } else {
              PayUnFixContainer.this.hideFloatTip();
            }

            // The header gets the amount even when it is out of range, so its tips always follow
            // the input.
            PayUnFixContainer.this.header.setExchangeTips(PayUnFixContainer.this.payInfo, Long.valueOf(money), PayUnFixContainer.this
                    .getProductName(), PayUnFixContainer.this.getRate());
          } else {
            // An empty field disables paying and resets the header tips to zero.
            PayUnFixContainer.this.payButton.setEnabled(false);
            PayUnFixContainer.this.header.setExchangeTips(PayUnFixContainer.this.payInfo, 0L, PayUnFixContainer.this
                    .getProductName(), PayUnFixContainer.this.getRate());
          }
        }
      });
      amountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          // The keyboard action pays only when the button is enabled.
          if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) && PayUnFixContainer.this.payButton.isEnabled()) {
            PayUnFixContainer.this.onClick(v);
            return true;
          }
          return false;
        }
      });
    }
    // Returning true consumes every long press on the field, together with setLongClickable(false)
    // above.
    amountInput.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return true;
      }
    });
    LinearLayout.LayoutParams innerlp = createLayoutParams(new int[] { -2 });
    unitLabel = new TextView(activity);
    // setQihooPayType may later replace this unit text, depending on isAlipay.
    unitLabel.setText("元");
    unitLabel.setSingleLine();
    unitLabel.setGravity(17);
    unitLabel.setTextColor(-11842745);
    unitLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleTextSize(activity, 16.0F));
    amountLayout.addView(amountInput, lp);
    amountLayout.addView(unitLabel, innerlp);
  }

  @Override
  protected final View createExtraView(int bottomMargin) {
    LinearLayout extraLayout = new LinearLayout(activity);
    PayResources.setBackground(extraLayout, -1073741749);
    int padding = DensityUtil.dip2px(getContext(), 7.0F);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
    lp.bottomMargin = bottomMargin;
    extraLayout.setLayoutParams(lp);
    extraLayout.setPadding(padding, padding, padding, padding);
    // When screenOrientation is 65281, the header is stacked above the amount row; any other value
    // puts the amount row to the left of the header in one horizontal line.
    if (screenOrientation == 65281) {
      extraLayout.setOrientation(LinearLayout.VERTICAL);
      LinearLayout.LayoutParams outerlp = createLayoutParams(new int[] { -1 });
      outerlp.bottomMargin = (bottomMargin / 2);
      header = new PayUnfixHeader(activity);
      header.buildLayout(screenOrientation);
      header.setLayoutParams(outerlp);

      extraLayout.addView(header);
      LinearLayout.LayoutParams innerlp = createLayoutParams(new int[] { -1 });
      setupBalanceView();
      extraLayout.addView(amountLayout, innerlp);
    } else {
      extraLayout.setOrientation(LinearLayout.HORIZONTAL);
      extraLayout.setGravity(16);
      LinearLayout.LayoutParams amountParams = createLayoutParams(new int[] { -2 });
      amountParams.rightMargin = (bottomMargin * 2);
      setupBalanceView();
      extraLayout.addView(amountLayout, amountParams);
      LinearLayout.LayoutParams headerParams = createLayoutParams(new int[] { -2 });
      header = new PayUnfixHeader(activity);
      header.buildLayout(screenOrientation);
      header.setLayoutParams(headerParams);
      extraLayout.addView(header);
    }
    return extraLayout;
  }

  /**
   * Builds a fresh label on every call and ignores reuseView. The item is an amount in cents shown
   * in whole yuan, so "5000" reads 50元.
   */
  @Override
  public final View createItemView(View reuseView, String item, int position) {
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, DensityUtil.dip2px(activity, 40.0F));
    lp.gravity = Gravity.CENTER_VERTICAL;
    TextView label = new TextView(activity);
    label.setLayoutParams(lp);
    label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleTextSize(activity, 17.0F));
    label.setTextColor(-8887766);
    label.setText(Integer.valueOf(item).intValue() / 100 + "元");
    label.setGravity(16);
    PayResources.setStateBackgroundDrawables(label, new ColorDrawable(-1039), new ColorDrawable(2147482609), null);
    PayResources.setTextDrawables(label, 0, 0, 1073741930);
    return label;
  }

  /**
   * Applies a newly loaded balance only while the amount field is on screen. A positive balance
   * for the current type is entered as whole yuan (12345 cents shows "123"), which also runs the
   * text watcher.
   */
  @Override
  protected final void onBalanceChanged(String payType, long creditBalance) {
    if (amountInput != null && amountInput.isShown()) {
      if (payType.equals(getPayType()) && (creditBalance > 0L)) {
        String balanceStr = String.valueOf(creditBalance / 100L);
        amountInput.setText(balanceStr);
        amountInput.setSelection(balanceStr.length());
      }

      // -999999999 marks a balance that could not be loaded
      if ("360bi".equalsIgnoreCase(payType) && "360bi".equalsIgnoreCase(getPayType())) {
        if ((creditBalance == 0L) || (creditBalance == -999999999L)) {
          amountInput.setEnabled(false);
        } else {
          amountInput.setEnabled(true);
        }
      } else if ("CREDIT_MO9".equalsIgnoreCase(payType) && "CREDIT_MO9".equalsIgnoreCase(getPayType())) {
        // CREDIT_MO9 additionally locks the field when state is 16.
        if ((creditBalance == 0L) || (creditBalance == -999999999L) || (state == 16)) {
          amountInput.setEnabled(false);
        } else
          amountInput.setEnabled(true);
      }
    }
  }

  /**
   * Restores the unselected drawable on the label.
   */
  @Override
  public final boolean onItemDeselected(View view) {
    TextView label = (TextView) view;
    PayResources.setTextDrawables(label, 0, 0, 1073741930);
    return false;
  }

  /**
   * Records the chosen option index for getExtraAmount, closes the open dialog and updates the
   * header with the option's value in cents. The tip text is set through post, so it changes on a
   * later pass of the UI thread.
   */
  @Override
  public final boolean onItemSelected(View view, final String item, int position) {
    TextView label = (TextView) view;
    PayResources.setTextDrawables(label, 0, 0, 1073741929);
    selectedDenomIndex = position;
    if (dialog != null) {
      dialog.hide();
      dialog = null;
    }
    post(new Runnable() {
      @Override
      public final void run() {
        PayUnFixContainer.this.tipView.setText(StringResolver.getString(StringResolver.StringKey.denomination_tip)
                + " " + Integer.valueOf(item).intValue() / 100 + "元");
      }
    });
    header.setExchangeTips(payInfo, Integer.valueOf(item).intValue(), getProductName(), getRate());
    return false;
  }

  /**
   * Typed amounts are checked here only for being positive and within payInfo.maxMoney; the
   * too-large tip is posted together with a scroll to the top. Mobile cards, and typed amounts
   * that pass, go on to the base class checks.
   */
  @Override
  protected final boolean checkPayValid() {
    boolean valid = false;

    if (!isMobileCard()) {
      if (setupCardInput() <= 0L) {
        showFloatTip("请输入支付金额", amountInput);
        return valid;
      }
      if ((setupCardInput() > payInfo.maxMoney) && !isMobileCard()) {
        post(new Runnable() {
          @Override
          public final void run() {
            PayUnFixContainer.this.scrollToTop();
            PayUnFixContainer.this.showFloatTip(StringResolver.getString(StringResolver.StringKey.max_amount)
                    + new DecimalFormat(",###").format(PayUnFixContainer.this.payInfo.maxMoney / 100), PayUnFixContainer.this.amountInput);
          }
        });
        return valid;
      }
    }

    valid = super.checkPayValid();
    return valid;
  }

  /**
   * Amount in cents, taken from the chosen denomination for mobile cards or from the typed yuan
   * otherwise.
   */
  @Override
  protected final long getAmount() {
    return isMobileCard() ? getExtraAmount() : setupCardInput();
  }

  /**
   * Builds the tip row once and, on later calls, detaches it from its old parent so the caller can
   * add it again. The selector grid is also created once here, so this must run before the tip is
   * clicked.
   */
  @Override
  protected final View getExtraView() {
    if (tipView == null) {
      tipView = new TextView(activity);
      tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleTextSize(activity, 13.3F));
      tipView.setTextColor(-11842745);
      tipView.setGravity(16);
      PayResources.setStateBackground(tipView, -1073741775, -1073741774, -1073741775);
      tipView.setPadding(DensityUtil.dip2px(activity, 5.0F), 0, 0, 0);
      tipView.setGravity(Gravity.CENTER_VERTICAL);
      tipView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The scroll view is reused: on later clicks it is emptied, scrolled back up and removed
          // from the previous dialog before being filled again.
          if (optionScrollView == null) {
            PayUnFixContainer.this.optionScrollView = new ScrollView(activity);
            optionScrollView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
          } else {
            optionScrollView.removeAllViews();
            optionScrollView.post(new Runnable() {
              @Override
              public final void run() {
                PayUnFixContainer.this.optionScrollView.fullScroll(33);
              }
            });
            ViewParent parent = optionScrollView.getParent();
            if ((parent instanceof ViewGroup)) {
              ((ViewGroup) parent).removeView(optionScrollView);
            }
          }
          // Each time the dialog opens, the grid is refilled from payInfo.options and preselects
          // the remembered index.
          selectorGrid.setItems(payInfo.options);
          selectorGrid.selectIndex(selectedDenomIndex);
          optionScrollView.addView(selectorGrid, new LinearLayout.LayoutParams(-1, -1));

          dialog = new PayDialog(PayUnFixContainer.this.activity);
          PayDialog d = dialog;
          d.showTitleBar();
          d.setTitle(StringResolver.getString(StringResolver.StringKey.card_money_choice));
          d.hideBottomBar();
          d.setTitleTextSize(DensityUtil.scaleTextSize(activity, 16.0F));
          // Orientation 65282 lets the dialog wrap its content; otherwise its height is fixed at
          // 320dp.
          int dialogHeight = screenOrientation == 65282 ? -2 : DensityUtil.dip2px(activity, 320.0F);

          d.setContent(optionScrollView, DensityUtil.dip2px(activity, 280.0F), dialogHeight);
          d.show();
        }
      });
    } else {
      ViewParent parent = tipView.getParent();
      if ((parent instanceof ViewGroup)) {
        ((ViewGroup) parent).removeView(tipView);
      }
    }

    if (selectorGrid == null) {
      selectorGrid = new PaySelectorGrid(activity);
      selectorGrid.setColumns(1);
      selectorGrid.setSelectorFactory(this);
      selectorGrid.setSeparatorBorderEnable(false);
    }
    return tipView;
  }

  @Override
  public void setOnBtnClickListener(PayActionListener callback) {
    super.setOnBtnClickListener(callback);
    // header must already exist, so createExtraView has to run before this.
    header.setCallback(callback);
  }

  /**
   * Prefills the amount. A positive userInputAmount is used first, then the last paid amount if
   * this type was the last one used, and otherwise 0. Amounts under 100 cents fall back to
   * payInfo.displayOrder. The value is then cut to whole yuan, so 5050 cents becomes 50.
   */
  @Override
  public void setQihooPayType(QiHooPayType qihooPayType) {
    super.setQihooPayType(qihooPayType);
    long lastPayMoney;
    String recentlyPayedType;
    long amountEdit;
    if (userInputAmount > 0L) {
      amountEdit = userInputAmount;
    } else {
      recentlyPayedType = PayPreferences.getLastPayType(mContext);
      if (getPayType().equalsIgnoreCase(recentlyPayedType)) {
        amountEdit = PayPreferences.getLastPayAmount(activity);
      } else {
        amountEdit = 0L;
      }
    }

    if (amountEdit / 100L > 0L) {
      lastPayMoney = amountEdit;
    } else {
      lastPayMoney = payInfo.displayOrder;
    }
    long lastPayInput = lastPayMoney / 100L;
    // Mobile cards go back to cents (50 becomes 5000) and look for an equal option. When several
    // match, the last one wins; when none match, the second option is used.
    if (isMobileCard()) {
      lastPayInput *= 100L;
      String lastPayInputStr = String.valueOf(lastPayInput);
      String[] options = payInfo.options;
      selectedDenomIndex = -1;
      for (int j = 0; j < options.length; j++) {
        String option = options[j];
        if (option.equals(lastPayInputStr)) {
          selectedDenomIndex = j;
        }
      }
      if (selectedDenomIndex == -1) {
        lastPayInput = Long.valueOf(options[1]).longValue();
        selectedDenomIndex = 1;
      }
      // The typed amount row is hidden for cards, and the tip view shows the denomination instead.
      amountLayout.setVisibility(View.GONE);
      tipView.setText(StringResolver.getString(StringResolver.StringKey.denomination_tip) + " " + lastPayInput / 100L + "元");
      header.setExchangeTips(payInfo, lastPayInput, getProductName(), getRate());
    } else {
      String lastPayInputStr = String.valueOf(lastPayInput);

      unitLabel.setText(isAlipay() ? "个币" : "元");
      // CREDIT_MO9 fills in creditBalance as it is, and the field is editable only when state is
      // 274 with a positive balance.
      if ("CREDIT_MO9".equalsIgnoreCase(getPayType())) {
        if ((state == 274) && (creditBalance > 0L)) {
          lastPayInputStr = String.valueOf(creditBalance);
          amountInput.setEnabled(true);
        } else {
          amountInput.setEnabled(false);
        }
      } else {
        amountInput.setEnabled(true);
      }

      if (TextUtils.isEmpty(lastPayInputStr)) {
        lastPayInputStr = "0";
      }
      // Setting the text runs the watcher, which updates the pay button and header for the
      // prefilled value.
      amountInput.setText(lastPayInputStr);
      amountInput.setSelection(lastPayInputStr.length());
      amountLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Mobile cards read the option at selectedDenomIndex, in cents; other types use the base class
   * value.
   */
  @Override
  protected final long getExtraAmount() {
    long amount;
    if (isMobileCard()) {
      String[] m = payInfo.options;
      amount = Long.valueOf(m[selectedDenomIndex]).longValue();
    } else {
      amount = super.getExtraAmount();
    }

    return amount;
  }
}
