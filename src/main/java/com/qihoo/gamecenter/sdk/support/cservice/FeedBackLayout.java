/*
 * Builds a scrollable feedback form in code: a multi-line problem box, a contact box paired with a
 * spinner of contact types, a tappable thumbnail for an optional picture, and a submit button. The
 * problem box's watcher enables submit only while it holds non-blank text. A submit click checks
 * the text length, caches the contact type index, contact and problem text through FeedbackCache,
 * and hands contact, trimmed text and image path to the registered FeedbackListener. The host
 * reports back through onSubmitSuccess or onSubmitFailed and passes a chosen picture's path to
 * showImage. activate restores the cached draft, contact type and focus, and selectedTypeIndex
 * with savedContact carry the last submitted contact across spinner changes.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.support.component.TabPage;
import com.qihoo.gamecenter.sdk.support.cservice.task.FeedbackTask;
import com.qihoo.gamecenter.sdk.support.theme.ThemeHelper;

public class FeedBackLayout extends FrameLayout implements View.OnClickListener, TabPage {
  private LinearLayout contentLayout;
  private EditText problemEdit;
  private String[] contactTypes;
  private Spinner contactSpinner;
  private CustEditText contactEdit;
  private String[] contactHints;
  private CustButton submitButton;
  private FeedbackListener feedbackListener;
  private ImageView imageView;
  /**
   * Spinner position of the contact that was last submitted or read from cache; -1 means none, and
   * activate then skips reselecting the spinner.
   */
  private int selectedTypeIndex = -1;
  /**
   * Contact text paired with selectedTypeIndex; the spinner listener puts it back into contactEdit
   * when that type is selected again.
   */
  private String savedContact;
  /**
   * Path last passed to showImage and sent with the feedback; it is set even when decoding fails,
   * and reset to null after a successful submit.
   */
  private String imagePath;
  private Activity activity;
  private ThemeHelper themeHelper;

  public FeedBackLayout(Activity context) {
    super(context);
    this.activity = context;

    themeHelper = ThemeHelper.getInstance(this.activity);

    // contactTypes and contactHints are indexed in parallel by spinner position, so both arrays
    // must keep the same length and order; the spinner listener also treats the last index
    // specially.
    this.contactTypes = new String[] { "QQ", "手机", "固话", "飞信", "邮箱" };

    this.contactHints = new String[] { "请输入QQ号", "请输入手机号，必须为11位数字", "请输入固定电话", "请输入飞信号或手机号", "请输入邮箱" };

    // Layout tree: this FrameLayout holds contentLayout, which holds a ScrollView wrapping the
    // vertical form layout, so a form taller than the view scrolls.
    contentLayout = new LinearLayout(this.activity);
    LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    contentLayout.setLayoutParams(lp);
    contentLayout.setOrientation(LinearLayout.VERTICAL);
    addView(contentLayout);

    ScrollView sv = new ScrollView(this.activity);
    LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    sv.setLayoutParams(scrollParams);
    contentLayout.addView(sv);

    LinearLayout layout = new LinearLayout(this.activity);
    FrameLayout.LayoutParams formParams = new FrameLayout.LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    layout.setLayoutParams(formParams);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setPadding(
        DensityUtil.dip2px(this.activity, 25.0f), 0,
        DensityUtil.dip2px(this.activity, 25.0f), 0);
    sv.addView(layout);

    LinearLayout.LayoutParams problemLabelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    problemLabelParams.topMargin = DensityUtil.dip2px(this.activity, 4.0f);

    int padding = DensityUtil.dip2px(this.activity, 8.0f);

    TextView tv = new TextView(this.activity);
    tv.setLayoutParams(problemLabelParams);
    tv.setText("您的问题描述:");
    tv.setTextColor(Color.BLACK);
    tv.setTextSize(1, DensityUtil.scaleTextSize(mContext, 13.3f));
    layout.addView(tv);

    LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    lp6.topMargin = DensityUtil.dip2px(this.activity, 4.0f);

    this.problemEdit = new EditText(this.activity);
    LinearLayout.LayoutParams problemParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    this.problemEdit.setLayoutParams(problemParams);
    this.problemEdit.setBackgroundColor(Color.TRANSPARENT);
    this.problemEdit.setHintTextColor(Color.LTGRAY);
    this.problemEdit.setLines(6);
    this.problemEdit.setHint("游戏中遇到什么困难，我们来帮您解决~");
    this.problemEdit.setLineSpacing(3.4f, 1.0f);
    this.problemEdit.setTextSize(1, DensityUtil.scaleTextSize(mContext, 13.3f));
    this.problemEdit.setPadding(padding, padding, padding, padding);
    this.problemEdit.setGravity(51);
    // The 1000-character LengthFilter means onClick's length >= 1000 check can only match text of
    // exactly 1000 characters.
    this.problemEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1000) });
    ThemeHelper.applyBackground(problemEdit, -1073741800);
    // Replaces the 8dp padding set above, so the final inset is 5dp on the sides and 6dp at top
    // and bottom.
    problemEdit.setPadding(
        DensityUtil.dip2px(this.activity, 5.0f), DensityUtil.dip2px(this.activity, 6.0f),
        DensityUtil.dip2px(this.activity, 5.0f), DensityUtil.dip2px(this.activity, 6.0f));
    layout.addView(this.problemEdit);

    // Clears text that is only whitespace, then enables submit only if non-empty text remains. The
    // setText("") re-enters this watcher with empty text, which keeps the button disabled.
    // Example: typing three spaces empties the box and disables submit; " a " keeps its spaces and
    // enables it.
    this.problemEdit.addTextChangedListener(new TextWatcher() {
      public final void afterTextChanged(Editable s) {
        String text = problemEdit.getText().toString();
        if (!TextUtils.isEmpty(text)) {
          text = text.trim();
          if (TextUtils.isEmpty(text)) {
            problemEdit.setText("");
          }
        }
        // submitButton is assigned further down the constructor, so no problemEdit text change may
        // happen before that point or this line would throw NullPointerException.
        submitButton.setEnabled(!TextUtils.isEmpty(text));
      }

      public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public final void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });

    LinearLayout.LayoutParams contactRowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

    LinearLayout linearLayout = new LinearLayout(this.activity);
    linearLayout.setLayoutParams(contactRowParams);

    LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    tvParams.gravity = Gravity.LEFT | Gravity.BOTTOM;

    TextView contactLabel = new TextView(this.activity);
    contactLabel.setTextColor(Color.BLACK);
    contactLabel.setText("您的联系方式:");
    contactLabel.setTextSize(1, DensityUtil.scaleTextSize(mContext, 13.3f));

    linearLayout.addView(contactLabel, tvParams);
    layout.addView(linearLayout, tvParams);

    LinearLayout.LayoutParams connectParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this.activity, 36.0f));
    connectParams.topMargin = DensityUtil.dip2px(this.activity, 4.0f);

    LinearLayout connectLayout = new LinearLayout(this.activity);
    connectLayout.setLayoutParams(connectParams);
    // Orientation 0 is horizontal: contactEdit takes the remaining width through its weight of 1
    // and the spinner a fixed 96dp on its right.
    connectLayout.setOrientation(0);
    connectLayout.setBackgroundDrawable(ThemeHelper.getDrawable(-1073741793));
    int borderWidth = DensityUtil.dip2px(this.activity, 0.3f);
    connectLayout.setPadding(0, borderWidth, borderWidth, 0);
    layout.addView(connectLayout);

    this.contactSpinner = new Spinner(this.activity);
    this.contactSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      // Swaps the hint, then restores savedContact only when the chosen type is the last submitted
      // one; other types start empty. contactEdit's watcher resets savedContact to "" on these
      // setText calls, so the value is kept in saved and written back afterwards. Example: last
      // submitted type 1 with contact "x": picking 3 empties the box, picking 1 again shows "x".
      public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        FeedBackLayout.this.contactEdit.setHint(FeedBackLayout.this.contactHints[position]);
        String saved = FeedBackLayout.this.savedContact;
        if(position == FeedBackLayout.this.selectedTypeIndex) {
          FeedBackLayout.this.contactEdit.setText(saved);
        }
        else {
          FeedBackLayout.this.contactEdit.setText("");
        }
        FeedBackLayout.this.savedContact = saved;

        // The last contact type gets input type 0x91 and all others 0x92, which is also the
        // initial value set below for index 0.
        if (position != FeedBackLayout.this.contactTypes.length - 1) {
          FeedBackLayout.this.contactEdit.setInputType(0x92);
        }
        else {
          FeedBackLayout.this.contactEdit.setInputType(0x91);
        }
      }

      public final void onNothingSelected(AdapterView<?> parent) {
      }
    });
    ThemeHelper.applyStateBackground(this.contactSpinner, -1073741808, -1073741807, 0x0);
    this.contactSpinner.setAdapter(new BaseAdapter() {
      public final int getCount() {
        return FeedBackLayout.this.contactTypes.length;
      }

      public final Object getItem(int position) {
        return FeedBackLayout.this.contactTypes[position];
      }

      public final long getItemId(int position) {
        // The id is the position plus the label's hash; nothing in this class reads it.
        return position + FeedBackLayout.this.contactTypes[position].hashCode();
      }

      // Builds a new TextView on every call and ignores convertView; BaseAdapter's default
      // getDropDownView delegates here, so dropdown rows look the same as the closed spinner.
      public final View getView(int position, View convertView, ViewGroup parent) {
        int padding = DensityUtil.dip2px(FeedBackLayout.this.activity, 8.0f);
        TextView tv = new TextView(FeedBackLayout.this.activity);
        tv.setTextColor(Color.BLACK);
        tv.setSingleLine();
        tv.setPadding(padding, padding, padding, padding);
        tv.setTextSize(1, DensityUtil.scaleTextSize(mContext, 12f));
        tv.setText(FeedBackLayout.this.contactTypes[position]);
        return tv;
      }
    });

    LinearLayout.LayoutParams contactEditParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
    contactEditParams.weight = 1.0f;
    this.contactEdit = new CustEditText(this.activity);
    this.contactEdit.setLayoutParams(contactEditParams);
    this.contactEdit.setBackgroundColor(Color.TRANSPARENT);
    this.contactEdit.setHintTextColor(Color.LTGRAY);
    this.contactEdit.setGravity(Gravity.CENTER_VERTICAL);
    this.contactEdit.setSingleLine();
    this.contactEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
    this.contactEdit.setHint(this.contactHints[0]);
    this.contactEdit.setInputType(0x92);
    this.contactEdit.setTextSize(1, DensityUtil.scaleTextSize(mContext, 12.0f));
    this.contactEdit.applyStyle();
    this.contactEdit.applyFocusEffect();
    this.contactEdit.addTextChangedListener(new TextWatcher() {
      public final void afterTextChanged(Editable text) {
        String s = FeedBackLayout.this.contactEdit.getText().toString();
        // A whitespace-only contact is cleared. Any other change resets savedContact to "", except
        // that the spinner listener keeps it across its own setText calls.
        if (TextUtils.isEmpty(s) || !TextUtils.isEmpty(s.trim())) {
          FeedBackLayout.this.savedContact = "";
          return;
        }

        FeedBackLayout.this.contactEdit.setText("");
      }

      public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public final void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });

    connectLayout.addView(this.contactEdit);
    connectLayout.addView(this.contactSpinner, new LinearLayout.LayoutParams(
            DensityUtil.dip2px(this.activity, 96.0f), LayoutParams.MATCH_PARENT));

    // Restores the last submitted contact type and text. The cached type must be a decimal index
    // string, as onClick writes with String.valueOf; any other value makes Integer.valueOf throw.
    String contactType = FeedbackCache.getCache(this.activity, -258);
    if (!TextUtils.isEmpty(contactType)) {
      int typeIndex = Integer.valueOf(contactType);
      this.contactSpinner.setSelection(typeIndex);
      String contact = FeedbackCache.getCache(this.activity, -259);
      this.contactEdit.setText(contact);
    }

    // The picture sent with the feedback: a tap on the box picks one (CServiceMainLayout.filterFeedback shows it).
    TextView imageLabel = new TextView(this.activity);
    imageLabel.setTextColor(Color.BLACK);
    imageLabel.setText("添加图片(可选):");
    imageLabel.setTextSize(1, DensityUtil.scaleTextSize(mContext, 13.3f));
    layout.addView(imageLabel, tvParams);
    this.imageView = new ImageView(this.activity);
    this.imageView.setBackgroundColor(0xffe0e0e0);
    this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    // A tap on the thumbnail goes through onClick, which opens the image picker.
    this.imageView.setOnClickListener(this);
    this.imageView.setContentDescription("添加图片");
    layout.addView(this.imageView, new LinearLayout.LayoutParams(DensityUtil.dip2px(this.activity, 64.0f), DensityUtil.dip2px(this.activity, 64.0f)));

    LinearLayout.LayoutParams lp11 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this.activity, 47.0f));
    lp11.setMargins(0, DensityUtil.dip2px(this.activity, 13.0f), 0, DensityUtil.dip2px(this.activity, 10.0f));

    this.submitButton = new CustButton(this.activity);
    this.submitButton.setLayoutParams(lp11);
    this.submitButton.setTextColor(Color.WHITE);
    this.submitButton.setText("提交");
    this.submitButton.setTextSize(1, DensityUtil.scaleTextSize(mContext, 14.7f));

    ThemeHelper.applyStateBackground(submitButton, -1073741791, -1073741790, -1073741792);
    layout.addView(this.submitButton);

    // Starts disabled; only problemEdit's watcher enables it, once the box holds non-blank text.
    this.submitButton.setEnabled(false);
    this.submitButton.applyStyle();
    this.submitButton.applyPressEffect();
    this.submitButton.setOnClickListener(this);

    // Loads the same cache keys into selectedTypeIndex and savedContact, so a later onItemSelected
    // for the cached position puts the cached contact back instead of clearing it.
    String reportGzType = FeedbackCache.getCache(this.activity, -258);
    if (!TextUtils.isEmpty(reportGzType)) {
      this.selectedTypeIndex = Integer.valueOf(reportGzType);
      this.savedContact = FeedbackCache.getCache(this.activity, -259);
    }
  }

  @Override
  public final void deactivate() {
  }

  /**
   * Decodes the picture as a thumbnail in two passes: a bounds-only decode reads its size, then
   * inSampleSize doubles while both halved sides stay at or above the 64dp target. Example with a
   * 128px target and a 2000x1500 file: 1000x750, 500x375 and 250x187 all pass, 125 fails, so the
   * sample is 8. An empty path, an exception or a null decode clears the thumbnail.
   */
  public final void showImage(String path) {
    this.imagePath = path;
    Bitmap bitmap = null;
    if (!TextUtils.isEmpty(path)) {
      try {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int target = DensityUtil.dip2px(this.activity, 64.0f);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= target && opts.outHeight / (sample * 2) >= target) {
          sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        bitmap = BitmapFactory.decodeFile(path, opts);
      }
      catch (Exception e) {
        Logger.d("SupportModule.", "FeedBackLayout", e.toString());
      }
    }

    if (bitmap != null) {
      this.imageView.setImageBitmap(bitmap);
    }
    else {
      this.imageView.setImageBitmap(null);
    }
  }

  @Override
  public final View getContentView() {
    return this;
  }

  /**
   * Clears the problem text, its cached draft and the picture, but keeps the contact and its cache
   * entries so the next feedback reuses them.
   */
  public final void onSubmitSuccess() {
    if (this.problemEdit != null) {
      this.problemEdit.setText("");
    }

    FeedbackCache.removeCache(this.activity, -257);
    this.imagePath = null;
    this.imageView.setImageBitmap(null);
    ToastUtil.show(mContext, "提交成功，我们将尽快处理您的反馈!", Toast.LENGTH_SHORT);
  }

  /**
   * Only shows a toast; the problem text, its cached draft and the picture stay in place for
   * another try.
   */
  public final void onSubmitFailed() {
    ToastUtil.show(mContext, "提交失败!", Toast.LENGTH_SHORT);
  }

  @Override
  public final void activate() {
    if (this.problemEdit == null)
      return;

    String cache = FeedbackCache.getCache(this.activity, -257);
    String probText = this.problemEdit.getText().toString();
    if ((!TextUtils.isEmpty(cache)) && (TextUtils.isEmpty(probText))) {
      this.problemEdit.setText(cache);
    }

    if (this.selectedTypeIndex >= 0) {
      this.contactSpinner.setSelection(this.selectedTypeIndex);
    }
    // After 200ms, clears focus from whatever view holds it and focuses the problem box; this is
    // skipped when the view's context is not an Activity.
    postDelayed(new Runnable() {
      public final void run() {
        Context context = FeedBackLayout.this.getContext();
        if (!(context instanceof Activity)) {
          return;
        }

        View v = ((Activity) context).getCurrentFocus();
        if (v != null) {
          v.clearFocus();
        }

        FeedBackLayout.this.problemEdit.requestFocus();
      }
    }, 200L);
  }

  @Override
  public void onClick(View v) {
    if (v == this.imageView) {
      FeedbackTask.pickImage(this.activity, FeedbackTask.PICK_FEEDBACK_IMAGE);
    }
    if (v == this.submitButton) {
      // Length limits use the raw text, spaces included, while the trimmed text is what gets sent.
      // Example: "ab" (2) is rejected as too short, "abc" passes.
      String txt = this.problemEdit.getText().toString();
      boolean legal = true;
      if (TextUtils.isEmpty(txt) || txt.length() <= 2) {
        ToastUtil.show(mContext, "描述太简单了，再多说两句吧！", Toast.LENGTH_SHORT);
        legal = false;
      }
      else if (txt.length() >= 1000) {
        ToastUtil.show(mContext, "问题描述最多不超过 1000字符", Toast.LENGTH_SHORT);
        legal = false;
      }

      if (legal) {
        String contact = this.contactEdit.getText().toString();
        // A non-empty contact is remembered in the fields and cache, then sent as its type label,
        // a full-width colon and the value, e.g. contactTypes[1] + "：" + contact; an empty contact
        // is sent as "".
        if (!TextUtils.isEmpty(contact)) {
          this.selectedTypeIndex = this.contactSpinner.getSelectedItemPosition();
          this.savedContact = contact;
          FeedbackCache.putCache(this.activity, -258, String.valueOf(this.selectedTypeIndex));
          FeedbackCache.putCache(this.activity, -259, contact);
          contact = this.contactTypes[this.selectedTypeIndex] + "：" + contact;
        }

        // With no listener nothing is sent and no draft is cached; otherwise the untrimmed text is
        // cached as the draft that activate restores until onSubmitSuccess removes it.
        if (this.feedbackListener != null) {
          this.feedbackListener.onFeedbackSubmit(contact, txt.trim(), this.imagePath);
          FeedbackCache.putCache(this.activity, -257, txt);
        }
      }
    }
  }

  public void setOnFeedbackClickListener(FeedbackListener listener) {
    this.feedbackListener = listener;
  }

  /**
   * Receives a submission: the contact ("" or label-prefixed), the trimmed problem text, and the
   * picture path, which is null when none was chosen.
   */
  public static interface FeedbackListener {
    public abstract void onFeedbackSubmit(String contact, String content, String imagePath);
  }
}
