/*
 * Collects bank card details for a payment in two steps, tracked by state. showCardNumberInput
 * shows only a card number field (state 0), and showBankCardInfo then builds just the fields named
 * in the card's required-field list, plus an agreement check box (state 1). Every input is a
 * CustEditText registered in editTexts under its view id, and getFieldValue, setValue,
 * validateInputs and clearInputs all look fields up there. buildLayout must run first, since it
 * creates the container that both steps fill. The withdrawal password never lives in its field:
 * one of two secure keyboards stores it in password while the field only shows a mask. Results
 * leave through PayActionListener action codes, BankCardVerifyTask, fillGenerateParams and the
 * protocol listener.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Pair;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pp.custom.PwdKeyboardException;
import cn.pp.pwdkeyboard.IPwdKeyboard;
import cn.pp.pwdkeyboard.PPKeyboard;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallback;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.util.IdCardValidator;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.listener.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.model.BankCardInfo;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.res.ThemeStyler;
import com.qihoo.gamecenter.sdk.pay.task.BankCardVerifyTask;
import com.qihoo.gamecenter.sdk.support.component.LoadingDialog;
import com.yeepay.safekeyboard.SafekeyboardDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

public final class PayCardDetailInputor extends APayWidget {
    /**
     * Each id is the ordinal of a PayViewId constant. The same number serves as the Android view
     * id, the key in editTexts and validators, and the target of next-focus links.
     */
    public static final int cardBoxId = PayViewId.PAY_CREDIT_CARD_BOX.ordinal();
    public static final int cardNumberId = PayViewId.PAY_CREDIT_CARD.ordinal();
    public static final int reservedPhoneId = PayViewId.PAY_CREDIT_PHONE.ordinal();
    public static final int verifyBoxId = PayViewId.PAY_CREDIT_VERIFY_BOX.ordinal();
    public static final int expireDateId = PayViewId.PAY_CREDIT_DATE.ordinal();
    public static final int cvv2Id = PayViewId.PAY_CREDIT_VERIFY.ordinal();
    public static final int imgBoxId = PayViewId.PAY_CREDIT_IMG_BOX.ordinal();
    public static final int cardPwdId = PayViewId.PAY_CARD_DETAIL_FAKE_PWD.ordinal();
    public static final int idCardId = PayViewId.PAY_CARD_DETAIL_IDCARD.ordinal();
    public static final int accNameId = PayViewId.PAY_CARD_DETAIL_NAME.ordinal();
    BankCardProtocolListener protocolListener; //绑卡协议协议监听
    CustomCheckBox agreeCheckBox;//绑卡协议复选框
    /**
     * Per-field rule objects keyed by view id. validateInputs looks one up for each visible field,
     * and each id in inputIds gets an entry in the constructor.
     */
    private final SparseArray validators;
    /**
     * Maps view id to CustEditText and is filled by createEditText. A later creation for the same
     * id replaces the earlier entry, so lookups reach the most recently created field.
     */
    private SparseArray editTexts;
    private int padding;
    /**
     * Vertical column that both steps empty and refill; it is created by buildLayout.
     */
    private LinearLayout container;
    /**
     * 0 while only the card number is asked for, 1 once showBankCardInfo has built the detail
     * fields. createBankCardInfo only works in 0, and showBankCardInfo skips rebuilding in 1 for
     * the same card.
     */
    private int state;
    /**
     * Null during the card number step. It is set by a successful verification or by
     * showBankCardInfo, and set back to null when the card carries an error message. While set,
     * getFieldValue takes the card number from it instead of from the edit text.
     */
    private BankCardInfo bankCardInfo;
    /**
     * Withdrawal password as delivered by a secure keyboard: the encrypted text from the safe
     * keyboard dialog, or the content string from PPKeyboard. The password field only shows a
     * mask, so getFieldValue reads this instead; null means nothing has been entered.
     */
    private String password;
    private PayActionListener listener;
    private LayoutAnimationController layoutAnimation;
    /**
     * Created on the first showKeyboard call and reused after that.
     */
    private PPKeyboard pwdKeyboard;
    /**
     * Listener from the latest showKeyboard call; the PPKeyboard callback reports to whichever
     * listener is current.
     */
    private PayActionListener keyboardListener;
    /**
     * Kept so showSafeKeyboard can tell whether a dialog is already showing.
     */
    private SafekeyboardDialog safeKeyboardDialog;
    /**
     * Field to focus when this widget gains focus; showBankCardInfo sets it to the first field it
     * builds.
     */
    private int focusId;
    /**
     * The verification in flight, cancelled when verifyBankCard starts another.
     */
    private AsyncTask verifyTask;
    /**
     * The card number, name and ID fields are created once and reused across rebuilds; the phone,
     * password, expiry and CVV2 fields are recreated each time.
     */
    private CustEditText cardNumberEdit;
    private CustEditText accNameEdit;
    private CustEditText idCardEdit;
    private TextView.OnEditorActionListener editorActionListener;
    private SafekeyboardDialog.OnPasswordCallback passwordCallback;

    public PayCardDetailInputor(Context context) {
        super(context);
        this.validators = new SparseArray();
        this.state = 0;
        this.focusId = 0;
        this.verifyTask = null;
        this.editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Acts only on Done, and only on key release (action 1) or when there is no key
                // event, as with a soft-keyboard action. In that case the listener gets action
                // 65291 with the field and the action is consumed; anything else returns false so
                // default handling runs.
                boolean consumed = true;
                if (((event == null) || (event.getAction() == 1)) && (PayCardDetailInputor.this.listener != null)) {
                    switch (actionId) {
                        case EditorInfo.IME_ACTION_DONE:
                            PayCardDetailInputor.this.listener.onAction(65291, view);
                            return consumed;
                        default:
                            break;
                    }
                }
                return false;
            }
        };
        this.passwordCallback = new SafekeyboardDialog.OnPasswordCallback() {

            @Override
            public void onPasswordEncryptFinish(String encrypt, int len) {
                // Accepts only a six-character password with non-empty encrypted text. The field
                // then shows six asterisks, password holds the encrypted text, and the listener
                // gets 65291, the same code the Done key sends. Any other length clears both, so a
                // short entry is not kept.
                if ((len == 6) && (!TextUtils.isEmpty(encrypt))) {
                    setValue(cardPwdId, "******");
                    password = String.valueOf(encrypt);
                    if (listener != null) {
                        listener.onAction(65291, PayCardDetailInputor.this);
                    }
                } else {
                    setValue(cardPwdId, "");
                    password = null;
                }
            }

            @Override
            public void onCancel() {
                // Cancelling discards any earlier password as well as the mask.
                password = null;
                setValue(cardPwdId, "");
            }
        };
        if (validators.size() <= 0) {
            // Card number: blank or whitespace-only input gets the empty warning. Otherwise spaces
            // are removed before the Luhn check, so input grouped with spaces is judged by its
            // digits alone.
            validators.append(cardNumberId, new Validator() {
                @Override
                public final String validate(String content) {
                    String warn = null;
                    if ((!TextUtils.isEmpty(content)) && (!TextUtils.isEmpty(content.trim())))
                        if (PayCardDetailInputor.isValidCardNumber(content.replaceAll(" ", ""))) warn = null;
                        else warn = "请输入正确的银行卡号";
                    else warn = "银行卡号不能为空";
                    return warn;
                }
            });
            // Holder name: every character must pass isAllChinese, and then the length must be 2
            // to 15. Checking in that order means a mixed-script name gets the script warning
            // first.
            validators.append(accNameId, new Validator() {
                @Override
                public final String validate(String content) {
                    String warn = null;
                    if (TextUtils.isEmpty(content)) warn = "持卡人姓名不能为空";
                    else if (!PayCardDetailInputor.isAllChinese(content)) warn = "持卡人姓名只能为全中文";
                    else if ((content.length() >= 2) && (content.length() <= 15)) warn = null;
                    else warn = "持卡人姓名只支持2~15个汉字";

                    return warn;
                }
            });
            // ID number: spaces are removed and the rest goes to IdCardValidator.isValid;
            // getFieldValue has already upper-cased it.
            validators.append(idCardId, new Validator() {
                @Override
                public final String validate(String content) {
                    String warn = null;
                    if ((!TextUtils.isEmpty(content)) && (!TextUtils.isEmpty(content.trim()))) {
                        String idNumber = content.replaceAll(" ", "");
                        if (IdCardValidator.isValid(idNumber)) warn = null;
                        else warn = "请输入正确的身份证号码";
                    } else warn = "身份证号码不能为空";

                    return warn;
                }
            });
            // Reserved phone: the trimmed text must fully match phonePattern.
            validators.append(reservedPhoneId, new Validator() {
                @Override
                public final String validate(String content) {
                    String warn = null;
                    if (TextUtils.isEmpty(content)) warn = "银行预留手机号不能为空";
                    else if (!PayCardDetailInputor.phonePattern.matcher(content.trim()).matches()) warn = "请输入正确的手机号";
                    else warn = null;

                    return warn;
                }
            });
            // Password: only presence is checked, because the content is the stored keyboard
            // result rather than typed text.
            validators.append(cardPwdId, new Validator() {
                @Override
                public final String validate(String content) {
                    String warn = null;
                    if (TextUtils.isEmpty(content)) warn = "取款密码不能为空";
                    else warn = null;

                    return warn;
                }
            });
            // Expiry: empty input gets its own warning here, and everything else goes to
            // validateExpireDate.
            validators.append(expireDateId, new Validator() {
                @Override
                public final String validate(String content) {
                    String warn = null;
                    if (TextUtils.isEmpty(content)) warn = "信用卡有效日期不能为空";
                    else warn = PayCardDetailInputor.validateExpireDate(content);
                    return warn;
                }
            });
            // CVV2: empty input gets its own warning, and the rest goes to validateCvv2.
            validators.append(cvv2Id, new Validator() {
                @Override
                public final String validate(String content) {
                    String warn = null;
                    if (TextUtils.isEmpty(content)) warn = "校验码不能为空";
                    else warn = PayCardDetailInputor.validateCvv2(content);
                    return warn;
                }
            });
        }
        this.editTexts = new SparseArray();
        // 5dp inner padding for every field, converted to pixels once.
        this.padding = DensityUtil.dip2px(getContext(), 5.0F);
        // The fade-in is built once and shared by both steps through setLayoutAnimation on the
        // container.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(150L);
        Animation alpha = new AlphaAnimation(0.0F, 1.0F);
        animationSet.addAnimation(alpha);
        this.layoutAnimation = new LayoutAnimationController(animationSet);
    }

    /**
     * Order in which validateInputs checks fields and focusField resets them; the first failing
     * visible field in this order is the one reported.
     */
    private static final int[] inputIds = new int[]{cardNumberId, accNameId, idCardId, reservedPhoneId, cardPwdId, expireDateId, cvv2Id};
    /**
     * Maps keys from BankCardInfo.getRequiredFields to view ids; findBankField uses it to turn the
     * key after a found one into a next-focus target.
     */
    private static HashMap bankKeyMap = new HashMap();


    /**
     * Used with matches(), so the whole trimmed input must be exactly eleven characters beginning
     * with 1.
     */
    public static final Pattern phonePattern = Pattern.compile("^1[3|4|5|8][0-9]\\d{8}");

    static {
        bankKeyMap.put("card_no", cardNumberId);
        bankKeyMap.put("accname", accNameId);
        bankKeyMap.put("idno", idCardId);
        bankKeyMap.put("card_phone", reservedPhoneId);
        bankKeyMap.put("card_pwd", cardPwdId);
        bankKeyMap.put("card_expire", expireDateId);
        bankKeyMap.put("cvv2", cvv2Id);
    }

    public static boolean isAllChinese(String content) {
        // Returns false for null or blank text. Each character must have a code from 19968 to
        // 40869 inclusive, and the loop stops at the first that does not. flag is only set when
        // the last index is reached, so two in-range characters give true while a space, digit or
        // Latin letter anywhere gives false.
        boolean flag = false;
        if ((content != null) && (!"".equals(content.trim()))) {
            int i = 0;
            for (; i < content.length(); i++) {
                char ch = content.charAt(i);
                if ((ch < 19968) || (ch > 40869)) break;
                if (i == content.length() - 1) flag = true;
            }
        }
        return flag;
    }

    // Returns {1 if key is present, view id of the field following it}
    private static int[] findBankField(String[] fields, String key) {
        // The second value is 0 when the key is the last entry or absent, and callers use it
        // directly as a next-focus id. If the key appears more than once, the last occurrence
        // decides. Example: fields {"accname", "idno"} give {1, idCardId} for "accname" and {1, 0}
        // for "idno".
        int[] retvals = new int[]{0, 0};
        if (fields != null) {
            int i = 0;
            for (; i < fields.length; i++)
                if (fields[i].equals(key)) {
                    retvals[0] = 1;
                    int next = i + 1;
                    if (next < fields.length) retvals[1] = ((Integer) bankKeyMap.get(fields[next])).intValue();
                }

        }
        return retvals;
    }

    private boolean isYeepayQuickPay() {
        // Decides whether focusing or tapping the password field opens the safe keyboard dialog;
        // it is false while no card info is known.
        return (bankCardInfo != null) && ("YEEPAY_QUICKPAY".equals(bankCardInfo.getPayType()));
    }

    // Luhn checksum over 15 to 19 digits
    private static boolean isValidCardNumber(String cardNumber) {
        // Digits are walked from the right. Those at an even distance from the end are added as
        // they are; those at an odd distance are doubled and reduced by 9 when the result reaches
        // 10. Any non-digit makes the result false at once. Example: "4111111111111111" has eight
        // undoubled 1s (8), seven doubled 1s (14) and the leading 4 doubled to 8, giving 30, so it
        // passes.
        boolean ret = false;
        if (!TextUtils.isEmpty(cardNumber)) {
            cardNumber = cardNumber.trim();
            if ((cardNumber.length() >= 15) && (cardNumber.length() <= 19)) {
                int sum = 0;
                char[] digits = cardNumber.toCharArray();
                for (int i = digits.length - 1; i >= 0; i--) {
                    if ((digits[i] >= '0') && (digits[i] <= '9')) {
                        int sub = (digits[i] - '0') * (1 + (digits.length - 1 - i) % 2);
                        if (sub >= 10) sub -= 9;
                        sum += sub;
                    } else {
                        return ret;
                    }
                }
                ret = sum % 10 == 0;
            }
        }
        return ret;
    }

    // content is MMYY; the year is compared as years since 1900
    private static String validateExpireDate(String content) {
        // Returns null when valid, otherwise a warning. Date.getMonth counts from 0, hence the +1
        // on the current month, so a card expiring in the current month passes. Non-digit text
        // makes Integer.valueOf throw NumberFormatException, which is not caught here.
        String warn = null;
        if (TextUtils.isEmpty(content)) warn = "请输入正确的日期";
        else {
            content = content.trim();
            if (content.length() != 4) warn = "长度不合法";
            else {
                Date date = new Date(System.currentTimeMillis());
                int yearNow = date.getYear();
                int monthNow = date.getMonth();
                int month = Integer.valueOf(content.substring(0, 2)).intValue();
                // Two-digit years have 100 added so they compare with getYear. For example, "0730"
                // gives month = 7 and year = 130.
                int year = Integer.valueOf(content.substring(2, content.length())).intValue() + 100;
                // Example: if getMonth returns 5, an entry for the current year passes with month
                // 6 and fails with month 5.
                if ((month <= 0) || (month > 12)) warn = "月份不合法";
                else if (year < yearNow) warn = "到期年份不合法";
                else if ((year == yearNow) && (month < monthNow + 1)) warn = "到期时间不合法";
            }
        }

        return warn;
    }

    private static String validateCvv2(String content) {
        // Only the length is checked: exactly three characters.
        String warn = null;
        if ((TextUtils.isEmpty(content)) || (content.length() < 3) || (content.length() > 3)) warn = "校验码不合法";
        return warn;
    }

    private LinearLayout.LayoutParams buildLayoutParams(int height, boolean bottom) {
        // Full parent width (-1) with the given height, where -2 wraps content. The optional 10dp
        // bottom margin separates stacked rows.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, height);
        if (bottom) {
            int bottomMargin = DensityUtil.dip2px(getContext(), 10.0F);
            params.bottomMargin = bottomMargin;
        }
        return params;
    }

    private CustEditText createEditText(CustEditText edit, int id, String hint, int maxLen, boolean gravity) {
        // A null edit means build, style and register a new field. An existing edit is only
        // detached from its current parent, so the caller can add it to a new container without
        // the platform rejecting a view that already has a parent. maxLen 0 leaves the length
        // unlimited; otherwise gravity picks ThemeStyler.applyMaxLength over a plain LengthFilter.
        if (edit == null) {
            edit = new CustEditText(getContext());
            edit.setTextSize(1, DensityUtil.adjustTextSize(getContext(), 13.3F));
            edit.setId(id);
            edit.setHint(hint);
            edit.setSingleLine();
            edit.setHintTextColor(-3355444);
            PayResources resources = this.resources;
            PayResources.setStateBackground(edit, -1073741771, -1073741771, -1073741772);
            edit.setPadding(this.padding, this.padding, this.padding, this.padding);
            // Registered before it is returned, so setValue, getFieldValue and validateInputs can
            // find it by id.
            this.editTexts.append(id, edit);
            // Consuming every long click stops the default long-press handling, such as the text
            // selection menu, on these fields.
            edit.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View v) {
                    return true;
                }
            });
            if (maxLen > 0)
                if (gravity)
                    ThemeStyler.getInstance().applyMaxLength(edit, maxLen);
                else
                    edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
        } else {
            ViewParent parent = edit.getParent();
            if ((parent instanceof ViewGroup)) ((ViewGroup) parent).removeView(edit);
        }
        return edit;
    }

    /**
     * Does nothing when toId has no registered field, so the earlier Done settings stay in place.
     * When it does act, the chosen field sends 65291 on Done through editorActionListener.
     */
    private void focusField(int toId) {
        CustEditText edit = (CustEditText) this.editTexts.get(toId);
        if (edit != null) {
            // Every field is reset first so that only the target field has the Done action and the
            // editor listener. Otherwise several fields could submit.
            for (int id : inputIds) {
                CustEditText custEditText = (CustEditText) this.editTexts.get(id);
                if (custEditText != null) {
                    custEditText.setImeOptions(0);
                    custEditText.setOnEditorActionListener(null);
                }
            }
            edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            edit.prepareLastInput();
            edit.prepareDoneAction();
            edit.setOnEditorActionListener(this.editorActionListener);
        }
    }

    private void requestFocusDelayed(int id) {
        // Schedules only when the field is on screen now. After 200 ms it clears whatever holds
        // focus in the Activity and focuses the field; nothing happens when the context is not an
        // Activity.
        final EditText edit = (EditText) this.editTexts.get(id);
        if ((edit != null) && (edit.isShown())) {
            postDelayed(new Runnable() {
                @Override
                public final void run() {
                    Context context = PayCardDetailInputor.this.getContext();
                    if ((context instanceof Activity)) {
                        View currFocus = ((Activity) context).getCurrentFocus();
                        if (currFocus != null) currFocus.clearFocus();
                        edit.requestFocus();
                    }
                }
            }, 200L);
        }
    }

    private void showSafeKeyboard() {
        // A new dialog is built only when none is showing, so repeated focus and click events on
        // the password field open a single dialog. Its result arrives through passwordCallback.
        if ((safeKeyboardDialog == null) || (!safeKeyboardDialog.isShowing())) {
            safeKeyboardDialog = new SafekeyboardDialog(getContext(), true, false);
            safeKeyboardDialog.setCanceledOnTouchOutside(false);
            safeKeyboardDialog.setPasswordCallback(passwordCallback);
            safeKeyboardDialog.show();
            hideKeyboard();
        }
    }

    private final void hideKeyboard() {
        // Uses this widget's window token, so it hides the soft keyboard for the window holding
        // the widget.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * Step one (state 0): the container is emptied and gets only the card number field.
     * bankCardInfo is cleared so getFieldValue and createBankCardInfo read the number from the
     * edit text, and focus moves to the field after the 200 ms delay. The 19-character limit goes
     * through ThemeStyler because gravity is passed as true.
     */
    public final void showCardNumberInput() {
        this.container.removeAllViews();
        this.container.setLayoutAnimation(this.layoutAnimation);
        LinearLayout box = this.container;
        if (cardNumberEdit == null) cardNumberEdit = createEditText(null, cardNumberId, "请输入银行卡卡号", 19, true);
        else {
            ViewParent parent = cardNumberEdit.getParent();
            if ((parent instanceof ViewGroup)) ((ViewGroup) parent).removeView(cardNumberEdit);
        }
        int height = DensityUtil.dip2px(getContext(), 40.0F);
        LinearLayout.LayoutParams cardNumberParams = buildLayoutParams(height, false);
        box.addView(cardNumberEdit, cardNumberParams);
        this.bankCardInfo = null;
        requestFocusDelayed(cardNumberId);
        focusField(cardNumberId);
        // This has to come after focusField, which sets the plain Done action. Doing it earlier
        // would lose the no-extract-UI flag.
        cardNumberEdit.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        this.state = 0;
    }

    /**
     * Builds one horizontal row holding the reserved phone and password fields at equal weight.
     * Both are newly created and re-registered on every call, and the flags only hide one of them.
     * toId is the field after the row and ends the next-focus chain: with both shown, focus runs
     * phone, password, toId. Both fields are cleared, which also drops any stored password.
     */
    private View buildPhonePwdRow(final int toId, boolean reservedPhone, boolean pwd) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(0);
        int h = DensityUtil.dip2px(getContext(), 40.0F);
        LinearLayout.LayoutParams phoneParams = new LinearLayout.LayoutParams(0, h);
        phoneParams.weight = 1.0F;
        if (pwd) {
            int margin = DensityUtil.dip2px(getContext(), 10.0F);
            phoneParams.rightMargin = margin;
        }
        CustEditText phone = createEditText(null, reservedPhoneId, "银行预留手机号", 11, false);
        phone.setLayoutParams(phoneParams);
        phone.setInputType(InputType.TYPE_CLASS_NUMBER);
        row.addView(phone);
        LinearLayout.LayoutParams pwdParams = new LinearLayout.LayoutParams(0, h);
        pwdParams.weight = 1.0F;
        CustEditText pwdedit = createEditText(null, cardPwdId, "取款密码", 0, false);
        pwdedit.setLayoutParams(pwdParams);
        row.addView(pwdedit);
        // The password field takes no typed input: it is read-only and masked, and its text only
        // changes through setValue from a keyboard result.
        pwdedit.setInputType(InputType.TYPE_NULL);
        pwdedit.prepareReadOnlyInput();
        pwdedit.prepareMaskedInput();
        pwdedit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus opens the safe keyboard dialog for the quick-pay type only. Losing
                // focus pushes it down (130 is View.FOCUS_DOWN) to toId when that view exists.
                if (hasFocus) {
                    if (isYeepayQuickPay())
                        showSafeKeyboard();
                } else {
                    View view = findViewById(toId);
                    if (view != null)
                        view.requestFocus(130);
                }
            }
        });
        // A tap on an already focused field causes no focus change, so clicks open the dialog as
        // well.
        pwdedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (isYeepayQuickPay()) {
                    showSafeKeyboard();
                }
            }
        });
        setValue(reservedPhoneId, "");
        setValue(cardPwdId, "");
        if (reservedPhone) {
            if (pwd) {
                row.findViewById(reservedPhoneId).setNextFocusDownId(cardPwdId);
                row.findViewById(cardPwdId).setNextFocusDownId(toId);
            } else {
                row.findViewById(reservedPhoneId).setNextFocusDownId(toId);
            }
        } else {

            if (pwd) {
                row.findViewById(cardPwdId).setNextFocusDownId(toId);
            }
        }
        row.findViewById(reservedPhoneId).setVisibility(reservedPhone ? View.VISIBLE : View.GONE);
        row.findViewById(cardPwdId).setVisibility(pwd ? View.VISIBLE : View.GONE);
        return row;
    }

    @Override
    public final void buildLayout(int direction) {
        // Must run before either step is shown, since both fill container, which only exists after
        // this call. All earlier children, including any previous container, are removed.
        removeAllViews();
        this.container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        addView(container, params);
    }

    /**
     * Step two (state 1). In state 1 with the same non-empty card number, nothing is rebuilt and
     * only the CVV2 and password are cleared; a null card is ignored. Otherwise the card replaces
     * bankCardInfo. A card with an error message leaves bankCardInfo null and the container empty.
     * Any other card gets its required fields added in a fixed order: name, ID, phone/password
     * row, expiry/CVV2 box, then the agreement bar.
     */
    public final void showBankCardInfo(BankCardInfo bankCard) {
        if (bankCard != null) {
            String cardNumber = bankCardInfo == null ? "" : bankCardInfo.getCardNo();
            if ((state != 1) || (TextUtils.isEmpty(cardNumber)) || (!cardNumber.equals(bankCard.getCardNo()))) {
                bankCardInfo = bankCard;
                Logger.debug("PayModule.", tag,
                        "@PayCardEditor: ", bankCardInfo.toString());
                container.removeAllViews();
                if (!TextUtils.isEmpty(bankCard.getErrorMsg())) bankCardInfo = null;
                else {
                    container.setLayoutAnimation(layoutAnimation);
                    int h = DensityUtil.dip2px(getContext(), 40.0F);
                    String[] cardFields = bankCard.getRequiredFields();
                    int[] field = findBankField(cardFields, "accname");
                    // fineFocusId is the first field built and receives the initial focus. The
                    // local focusId ends as the last-built of name, ID, phone or password, and
                    // focusField makes it the Done field. Example: required fields {"accname",
                    // "idno", "card_phone"} build name, ID, phone, with name linking down to ID,
                    // ID to phone and phone to 0. fineFocusId is then the name and focusId the
                    // phone.
                    int fineFocusId = 0;
                    int focusId = 0;
                    if (field[0] == 1) {
                        LinearLayout box = this.container;
                        int nextFocusId = field[1];
                        if (accNameEdit == null) accNameEdit = createEditText(null, accNameId, "请输入持卡人姓名", 0, false);
                        else {
                            ViewParent parent = accNameEdit.getParent();
                            if ((parent instanceof ViewGroup)) ((ViewGroup) parent).removeView(accNameEdit);
                        }
                        // Reused fields are cleared so a previous card's text does not carry over.
                        setValue(accNameId, "");
                        accNameEdit.setNextFocusDownId(nextFocusId);
                        LinearLayout.LayoutParams accNameParams = buildLayoutParams(h, true);
                        box.addView(accNameEdit, accNameParams);
                        fineFocusId = accNameId;
                        focusId = accNameId;
                    }
                    field = findBankField(cardFields, "idno");
                    if (field[0] == 1) {
                        LinearLayout box = this.container;
                        int nextFocusId = field[1];
                        if (idCardEdit == null) {
                            idCardEdit = createEditText(null, idCardId, "请输入持卡人身份证", 18, false);
                            // Accepts only digits and x or X, while reporting a plain text input
                            // type so the soft keyboard shows a layout on which x can be typed.
                            idCardEdit.setKeyListener(new DigitsKeyListener() {
                                @Override
                                protected char[] getAcceptedChars() {
                                    char[] aa = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', 'x', 'X',};
                                    return aa;
                                }

                                @Override
                                public final int getInputType() {
                                    return InputType.TYPE_CLASS_TEXT;
                                }
                            });
                        } else {
                            ViewParent parent = idCardEdit.getParent();
                            if ((parent instanceof ViewGroup)) ((ViewGroup) parent).removeView(idCardEdit);
                        }
                        setValue(idCardId, "");
                        idCardEdit.setNextFocusDownId(nextFocusId);
                        LinearLayout.LayoutParams idCardParams = buildLayoutParams(h, true);
                        box.addView(idCardEdit, idCardParams);
                        if (fineFocusId == 0)
                            fineFocusId = idCardId;
                        focusId = idCardId;
                    }
                    int[] phone = findBankField(cardFields, "card_phone");
                    int[] pwd = findBankField(cardFields, "card_pwd");
                    int[] expire = findBankField(cardFields, "card_expire");
                    int[] cvv2 = findBankField(cardFields, "cvv2");
                    // One box holds both expiry and CVV2. It is built when either field is
                    // required, and the field that is not required is hidden inside it.
                    boolean showVerify = (expire[0] == 1) || (cvv2[0] == 1);
                    // The row gets a bottom margin only when the verify box follows it.
                    if (phone[0] == 1) {
                        if (fineFocusId == 0) fineFocusId = reservedPhoneId;
                        if (pwd[0] != 1) {
                            // Without a password the phone links down to the field after
                            // card_phone; with one, the row ends at the field after card_pwd.
                            View row = buildPhonePwdRow(phone[1], true, false);
                            LinearLayout.LayoutParams rowParams = buildLayoutParams(h, showVerify);
                            container.addView(row, rowParams);
                            focusId = reservedPhoneId;
                        } else {
                            View row = buildPhonePwdRow(pwd[1], true, true);
                            LinearLayout.LayoutParams rowParams = buildLayoutParams(h, showVerify);
                            container.addView(row, rowParams);
                            focusId = cardPwdId;
                        }
                    } else if (pwd[0] == 1) {
                        View row = buildPhonePwdRow(pwd[1], false, true);
                        LinearLayout.LayoutParams rowParams = buildLayoutParams(h, showVerify);
                        container.addView(row, rowParams);
                        if (fineFocusId == 0) fineFocusId = cardPwdId;
                        focusId = cardPwdId;
                    }
                    if (showVerify) {
                        LinearLayout box = container;
                        boolean expiryFlag = expire[0] == 1;
                        boolean cvv2Flag = cvv2[0] == 1;
                        LinearLayout.LayoutParams childParams = null;
                        LinearLayout.LayoutParams expireParams = null;
                        LinearLayout.LayoutParams cvv2Params = null;
                        int margin = DensityUtil.dip2px(getContext(), 10.0F);
                        LinearLayout verifyBox = new LinearLayout(getContext());
                        verifyBox.setOrientation(1);
                        LinearLayout row = new LinearLayout(getContext());
                        row.setId(verifyBoxId);
                        row.setOrientation(0);
                        // Height -2 wraps the row's content.
                        childParams = buildLayoutParams(-2, true);
                        verifyBox.addView(row, childParams);
                        h = DensityUtil.dip2px(getContext(), 40.0F);
                        expireParams = new LinearLayout.LayoutParams(0, h);
                        expireParams.weight = 1.0F;
                        // The gap between the two fields exists only when CVV2 is shown; otherwise
                        // the expiry field takes the full width.
                        if (cvv2Flag)
                            expireParams.rightMargin = margin;
                        CustEditText expireEdit = createEditText(null, expireDateId, "卡有效期(0218)", 4, false);
                        expireEdit.setLayoutParams(expireParams);
                        expireEdit.setNextFocusDownId(cvv2Id);
                        expireEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                        row.addView(expireEdit);
                        expireEdit.setVisibility(expiryFlag ? View.VISIBLE : View.GONE);
                        cvv2Params = new LinearLayout.LayoutParams(0, h);
                        cvv2Params.weight = 1.0F;
                        EditText cvv2Edit = createEditText(null, cvv2Id, "卡校验码(124)", 3, false);
                        cvv2Edit.setLayoutParams(cvv2Params);
                        // CVV2's next focus is the row itself, which ends the chain.
                        cvv2Edit.setNextFocusDownId(verifyBoxId);
                        cvv2Edit.setInputType(InputType.TYPE_CLASS_NUMBER);
                        row.addView(cvv2Edit);
                        cvv2Edit.setVisibility(cvv2Flag ? View.VISIBLE : View.GONE);
                        // The sample images sit under their fields with the same weights and
                        // margin, each shown only together with its field.
                        LinearLayout imgBox = new LinearLayout(getContext());
                        imgBox.setId(imgBoxId);
                        imgBox.setOrientation(0);
                        childParams = buildLayoutParams(-2, false);
                        verifyBox.addView(imgBox, childParams);
                        LinearLayout.LayoutParams expiryImgParams = new LinearLayout.LayoutParams(-2, -2);
                        expiryImgParams.weight = 1.0F;
                        if (cvv2Flag)
                            expiryImgParams.rightMargin = margin;
                        ImageView expiryImg = new ImageView(getContext());
                        expiryImg.setLayoutParams(expiryImgParams);
                        expiryImg.setScaleType(ImageView.ScaleType.FIT_START);
                        PayResources payResources = this.resources;
                        expiryImg.setImageDrawable(PayResources.getDrawable(1073741867));
                        imgBox.addView(expiryImg);
                        expiryImg.setVisibility(expiryFlag ? View.VISIBLE : View.GONE);
                        LinearLayout.LayoutParams cvv2ImgParams = new LinearLayout.LayoutParams(-2, -2);
                        cvv2ImgParams.weight = 1.0F;
                        ImageView cvv2Img = new ImageView(getContext());
                        cvv2Img.setLayoutParams(cvv2ImgParams);
                        cvv2Img.setScaleType(ImageView.ScaleType.FIT_START);
                        PayResources payResources2 = resources;
                        cvv2Img.setImageDrawable(PayResources.getDrawable(1073741871));
                        imgBox.addView(cvv2Img);
                        cvv2Img.setVisibility(cvv2Flag ? View.VISIBLE : View.GONE);
                        // Both verify fields start empty.
                        setValue(expireDateId, "");
                        setValue(cvv2Id, "");
                        box.addView(verifyBox, buildLayoutParams(-2, false));
                    }
                    // The field copy of the first focus target is what requestFocus re-applies
                    // later.
                    this.focusId = fineFocusId;
                    requestFocusDelayed(fineFocusId);
                    // Runs after the delayed focus request was scheduled, moving the Done action
                    // to the last text field while focus still lands on the first.
                    focusField(focusId);
                    state = 1;
                    // The agreement bar is rebuilt with every detail layout, so agreeCheckBox is
                    // replaced and starts checked.
                    LinearLayout agreementBox = container;
                    int barHeight = DensityUtil.dip2px(getContext(), 30.0F);
                    LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(-2, barHeight);
                    barParams.topMargin = DensityUtil.dip2px(getContext(), 10.0F);
                    LinearLayout bar = new LinearLayout(getContext());
                    bar.setLayoutParams(barParams);
                    bar.setOrientation(65282);
                    bar.setGravity(16);
                    LinearLayout haedBox = new LinearLayout(getContext());
                    haedBox.setLayoutParams(new LinearLayout.LayoutParams(-2, barHeight));
                    haedBox.setGravity(16);
                    int htPadding = DensityUtil.dip2px(getContext(), 10.0F);
                    haedBox.setPadding(0, 0, 0, htPadding);
                    // The check box itself is not clickable. Tapping the surrounding box, check
                    // box plus "同意" text, calls toggle with a Runnable that reports onAgreeClick
                    // to protocolListener.
                    haedBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (agreeCheckBox != null)
                                agreeCheckBox.toggle(new Runnable() {
                                    @Override
                                    public void run() {
                                        agreementClick();
                                    }
                                });

                        }
                    });
                    bar.addView(haedBox);

                    int tssp = 16;
                    LinearLayout.LayoutParams checkBoxParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(getContext(), tssp), DensityUtil.dip2px(getContext(), tssp));
                    agreeCheckBox = new CustomCheckBox(getContext());
                    agreeCheckBox.setLayoutParams(checkBoxParams);
                    agreeCheckBox.setChecked(true, true);

                    agreeCheckBox.setClickable(false);
                    haedBox.addView(agreeCheckBox);

                    TextView beginning = new TextView(getContext());
                    beginning.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
                    beginning.setText("同意");
                    beginning.setTextSize(1, 13.3F);
                    beginning.setTextColor(-11776948);
                    beginning.setIncludeFontPadding(false);
                    haedBox.addView(beginning);

                    TextView agreement = new TextView(getContext());
                    agreement.setLayoutParams(new LinearLayout.LayoutParams(-2, barHeight));
                    agreement.setText("《服务协议》");
                    agreement.setTextSize(1, 13.3F);
                    agreement.setTextColor(-11960117);
                    agreement.setIncludeFontPadding(false);
                    agreement.setGravity(16);
                    agreement.setPadding(0, 0, 0, htPadding);
                    // Both the agreement text and the arrow report onProtocolClick.
                    agreement.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            agreementProtocolClick();
                        }
                    });
                    bar.addView(agreement);

                    ImageView rightArrow = new ImageView(getContext());
                    rightArrow.setPadding(DensityUtil.dip2px(getContext(), 2), DensityUtil.dip2px(getContext(), 4),
                            DensityUtil.dip2px(getContext(), 16), DensityUtil.dip2px(getContext(), 14));
                    PayResources payResources = resources;
                    rightArrow.setImageDrawable(PayResources.getDrawable(1073741875));
                    rightArrow.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(getContext(), 30), barHeight));
                    rightArrow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            agreementProtocolClick();
                        }
                    });
                    bar.addView(rightArrow);
                    agreementBox.addView(bar);
                }
            } else {
                // Same card already shown: the layout and other entries stay, and only the CVV2
                // and password have to be entered again.
                Logger.debug("PayModule.", tag, "@PayCardEditor: ", bankCardInfo.toString());
                setValue(cvv2Id, "");
                setValue(cardPwdId, "");
            }
        }
    }

    /**
     * Both click helpers do nothing until setOnBindBankCardPotocalClickListener has supplied a
     * listener.
     */
    private void agreementProtocolClick() {
        if (protocolListener != null)
            protocolListener.onProtocolClick();
    }

    private void agreementClick() {
        if (protocolListener != null)
            protocolListener.onAgreeClick();
    }

    /**
     * Cancels any earlier verification, shows a loading dialog and runs BankCardVerifyTask with
     * phone, password and card number in that order; bankCard must be non-null. Each branch of the
     * callback ends by dismissing the dialog.
     */
    public final void verifyBankCard(BankCardInfo bankCard, String phone, String pwd) {
        if (verifyTask != null) verifyTask.cancel(true);
        LoadingDialog.INSTANCE.show(getContext(), "正在验证银行卡号...");
        verifyTask = new BankCardVerifyTask(getContext(), new AsyncCallback.Callback() {
            @Override
            public final void onResult(int code, String message, Object data) {
                // A non-zero code shows the task's message, and a zero code without a result shows
                // a generic failure. On success the card number field is cleared, the returned
                // card becomes bankCardInfo and the listener gets 65298 with true. On failure,
                // error codes 4010201 and 4010202 also send 65303; then the server message, or the
                // generic text when it is empty, is shown.
                BankCardVerifyTask.VerifyResult httpResp = (BankCardVerifyTask.VerifyResult) data;
                if (code != 0) ToastUtil.show(PayCardDetailInputor.this.getContext(), message, 0);
                else if (httpResp == null)
                    ToastUtil.show(PayCardDetailInputor.this.getContext(), "银行卡验证失败，请稍候再试~", 0);
                else if (httpResp.isSuccess()) {
                    PayCardDetailInputor.this.setValue(cardNumberId, "");
                    bankCardInfo = httpResp.cardInfo;
                    if (listener != null)
                        listener.onAction(65298, PayCardDetailInputor.this, true);
                } else {
                    int errCode = httpResp.errCode;
                    Logger.debug("PayModule.", tag, "httpResp.getErrCode():", errCode);
                    if ((errCode == 4010201) || (errCode == 4010202))
                        if (listener != null)
                            listener.onAction(65303, PayCardDetailInputor.this);
                    message = httpResp.errMsg;
                    ToastUtil.show(PayCardDetailInputor.this.getContext(), TextUtils.isEmpty(message) ? "银行卡验证失败，请稍候再试~" : message, 0);
                }
                LoadingDialog.INSTANCE.dismiss();
            }
        }).execute(new String[]{phone, pwd, bankCard.getCardNo()});
    }

    /**
     * PPKeyboard is created once, casting the context to Activity, and its listener is attached at
     * that point. Later calls dismiss the open keyboard before showing it again, and the listener
     * passed here replaces the previous one.
     */
    public final void showKeyboard(PayActionListener listener) {
        Logger.debug("PayModule.", tag, "@PayCardDetailInputor: show paypalm keyboard");
        keyboardListener = listener;
        if (pwdKeyboard == null) {
            pwdKeyboard = new PPKeyboard((Activity) getContext());
            pwdKeyboard.setOnPwdKeyboardListener(new IPwdKeyboard() {
                @Override
                public final void onDismiss(String content, int len, int type) {
                    boolean cancel = false;
                    // Type 1 stores the content as password and reports cancel false. Any other
                    // type reports cancel true and leaves password unchanged. Either way
                    // keyboardListener gets 65301 with a null view.
                    switch (type) {
                        case 1:
                            password = String.valueOf(content);
                            cancel = false;
                            break;
                        default:
                            cancel = true;
                    }
                    if (keyboardListener != null)
                        keyboardListener.onAction(65301, null, cancel);
                }

                @Override
                public final void onPwdChange(int len, int max) {
                }

                @Override
                public final void onShow() {
                    // The system soft keyboard is hidden whenever the password keyboard appears.
                    hideKeyboard();
                }
            });
        } else
            pwdKeyboard.pwdKeyboardDismiss();
        // A PwdKeyboardException is only logged; the caller gets no sign that the keyboard failed
        // to show.
        try {
            pwdKeyboard.pwdKeyboardShow();
        } catch (PwdKeyboardException e) {
            Logger.error("PayModule.", tag, e.toString());
        }
    }

    /**
     * params needs at least 13 slots. Indices 1-4, 6-10 and 12 are written, and 0, 5 and 11 are
     * left to the caller. Hidden or absent fields give "", the password slot gets the stored
     * keyboard value, and with no card info the bank code is null and the card type "".
     */
    public final void fillGenerateParams(String[] params) {
        if ((params == null) || (params.length < 13))
            throw new IllegalArgumentException("@Generate Params: Length of params is illegal!");
        params[1] = getFieldValue(cardNumberId);
        params[2] = getFieldValue(expireDateId);
        params[3] = getFieldValue(cvv2Id);
        params[4] = getFieldValue(reservedPhoneId);
        params[6] = getFieldValue(idCardId);
        params[7] = getFieldValue(accNameId);
        params[8] = getFieldValue(cardPwdId);
        params[9] = bankCardInfo == null ? null : bankCardInfo.getBankCode();
        params[10] = bankCardInfo == null ? "" : bankCardInfo.getCardType();
        params[12] = getAgreementFlag();
    }

    public final int getState() {
        return state;
    }

    /**
     * The card number comes from bankCardInfo when set, and the password from the stored keyboard
     * value, which may be null. Other fields give "" unless registered and shown; their spaces are
     * removed, and the ID number is upper-cased so x and X compare alike.
     */
    public final String getFieldValue(int id) {
        String content = "";
        if ((id == cardNumberId) && (bankCardInfo != null)) content = bankCardInfo.getCardNo();
        else if (id == cardPwdId) content = password;
        else {
            EditText edit = (EditText) this.editTexts.get(id);
            if ((edit != null) && (edit.isShown())) {
                content = edit.getText().toString();
                if (content != null) content = content.replaceAll(" ", "");
                if (id == idCardId) content = content.toUpperCase();
            } else content = "";
        }
        return content;
    }

    public final void setListener(PayActionListener listener) {
        this.listener = listener;
    }

    /**
     * True only while this widget is shown and at least one field listed in inputIds is registered
     * and shown.
     */
    public final boolean hasVisibleField() {
        if (isShown()) {
            for (int id : inputIds) {
                View view = (View) this.editTexts.get(id);
                if ((view != null) && (view.isShown())) return true;
            }
        }
        return false;
    }

    /**
     * Empties every registered field, visible or not. For the password field it also clears the
     * tag and the stored password.
     */
    public final void clearInputs() {
        if (editTexts != null)
            for (int i = 0; i < editTexts.size(); i++) {
                ((CustEditText) this.editTexts.valueAt(i)).setText("");
                if (cardPwdId == editTexts.keyAt(i)) {
                    ((CustEditText) this.editTexts.valueAt(i)).setTag(null);
                    password = null;
                }
            }
    }

    /**
     * Returns null when nothing is visible or every visible field passes; otherwise the first
     * failing field in inputIds order with its warning. Detached fields report isShown false and
     * are skipped, such as the card number field once showBankCardInfo has emptied the container.
     * Example: an empty visible phone field after a valid name and ID gives the phone field with
     * its empty-phone warning.
     */
    public final Pair validateInputs() {
        if (!hasVisibleField()) return null;
        for (int id : inputIds) {
            EditText edit = (EditText) this.editTexts.get(id);
            if ((edit != null) && (edit.isShown())) {
                String content = getFieldValue(id);
                Validator validator = (Validator) this.validators.get(id);
                String warn = validator.validate(content);
                if (!TextUtils.isEmpty(warn)) return new Pair(edit, warn);
            }
        }
        return null;
    }

    /**
     * Works only in state 0. The card number, with spaces removed, becomes a new BankCardInfo
     * whose tail is its last four characters; blank input gives null. The number should be
     * validated first, since fewer than four characters would make substring throw.
     */
    public final BankCardInfo createBankCardInfo() {
        BankCardInfo result = null;
        String content;
        if (state == 0) {
            content = getFieldValue(cardNumberId);
            if ((!TextUtils.isEmpty(content)) && (!TextUtils.isEmpty(content.trim()))) {
                content = content.replaceAll(" ", "");
                result = new BankCardInfo();
                result.setCardNo(content);
                result.setCardTail(content.substring(content.length() - 4));
            }
        }
        return result;
    }

    public final BankCardInfo getBankCardInfo() {
        return bankCardInfo;
    }

    /**
     * "" when the box is checked or not built yet, "N" when it is unchecked; fillGenerateParams
     * puts this in slot 12.
     */
    public final String getAgreementFlag() {

        return agreeCheckBox == null ? "" : (agreeCheckBox.isChecked() ? "" : "N");
    }

    /**
     * Has no effect before the agreement bar exists.
     */
    public final void setAgreementChecked() {
        if (agreeCheckBox != null) {
            agreeCheckBox.setChecked(true, false);
        }
    }

    @Override
    public final boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        boolean ret = super.requestFocus(direction, previouslyFocusedRect);
        requestFocusDelayed(focusId);
        return ret;
    }


    public final void setOnBindBankCardPotocalClickListener(
            BankCardProtocolListener protocolListener) {
        this.protocolListener = protocolListener;
    }


    /**
     * Receives the agreement bar's two kinds of click; setting it is optional, because each call
     * is null-checked.
     */
    public interface BankCardProtocolListener {
        public void onProtocolClick();//绑卡协议地址点击监听

        public void onAgreeClick();//绑卡协议复选框点击监听
    }


    /**
     * Does nothing for an unregistered id. For the password field the tag is cleared on every
     * call, and an empty value also drops the stored password. A non-empty value, such as the
     * six-asterisk mask, leaves the password as it is.
     */
    public final void setValue(int id, String value) {
        EditText edit = (EditText) this.editTexts.get(id);
        if (edit != null) {
            edit.setText(value);
            if (cardPwdId == id) {
                edit.setTag(null);
                if (TextUtils.isEmpty(value)) password = null;
            }
        }
    }

    /**
     * Returns null when the content passes, otherwise the warning text to show.
     */
    private interface Validator {
        public abstract String validate(String content);
    }
}
