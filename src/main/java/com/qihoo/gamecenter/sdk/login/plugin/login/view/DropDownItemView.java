/*
 * Draws one row of an account drop-down list: a check mark at the left, the account name in the
 * middle and a delete icon at the right. bind fills a row with a name and shows the check only
 * when that name equals the current input. It also keeps the listener to which the delete icon
 * forwards the bound name. All rows share one height of 40dp, computed from the first context that
 * asks.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.theme.ThemeHelper;
import com.qihoo.gamecenter.sdk.login.plugin.utils.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;

public class DropDownItemView extends RelativeLayout
{
  /**
   * Shared row height in pixels; -1 until first computed.
   */
  private static int itemHeight = -1;
  private ImageView checkIcon;
  private ImageView deleteIcon;
  private TextView nameView;
  private DeleteListener deleteListener;
  private String userName;
  private ThemeHelper themeManager;

  public DropDownItemView(Context context, String info)
  {
    super(context);

    initItemHeight(context);
    this.themeManager = ThemeHelper.getInstance(context);

    // Each row fills the list width at the shared height, with its children centred vertically.
    setLayoutParams(new AbsListView.LayoutParams(-1, itemHeight));
    setGravity(16);

    int screenMargin = UiUtils.dp(context, 8.0F);
    int checkViewWidth = UiUtils.dp(context, 14.0F);
    int checkViewHeight = UiUtils.dp(context, 12.0F);
    RelativeLayout.LayoutParams checkViewParams = new RelativeLayout.LayoutParams(checkViewWidth, checkViewHeight);
    // Aligned to the parent's left edge and centred vertically.
    checkViewParams.addRule(9, -1);
    checkViewParams.addRule(15, -1);
    checkViewParams.leftMargin = screenMargin;

    this.checkIcon = new ImageView(context);
    // Ids come from LayoutId ordinals so the name view can be placed between the two icons by id.
    this.checkIcon.setId(LayoutId.CHECK_VIEW_ID.ordinal());
    this.checkIcon.setLayoutParams(checkViewParams);
    this.checkIcon.setScaleType(ImageView.ScaleType.FIT_XY);
    this.checkIcon.setImageDrawable(ThemeHelper.getDrawable(1073741879));
    this.checkIcon.setVisibility(View.INVISIBLE);
    addView(this.checkIcon);

    int deleteViewWidth = UiUtils.dp(context, 32.0F);
    int deleteViewHeight = UiUtils.dp(context, 34.0F);
    RelativeLayout.LayoutParams deleteViewParams = new RelativeLayout.LayoutParams(deleteViewWidth, deleteViewHeight);
    deleteViewParams.addRule(11, -1);
    deleteViewParams.addRule(15, -1);

    this.deleteIcon = new ImageView(context);
    this.deleteIcon.setId(LayoutId.DEL_VIEW_ID.ordinal());
    this.deleteIcon.setScaleType(ImageView.ScaleType.FIT_XY);
    this.deleteIcon.setLayoutParams(deleteViewParams);
    this.deleteIcon.setImageDrawable(ThemeHelper.getDrawable(1073741835));
    this.deleteIcon.setOnClickListener(new DeleteViewOnClickListener());
    // 8dp padding on each side leaves a 16 by 18dp image inside the 32 by 34dp view, so the tap
    // area is larger than the icon.
    this.deleteIcon.setPadding(screenMargin, screenMargin, screenMargin, screenMargin);
    addView(this.deleteIcon);

    RelativeLayout.LayoutParams textViewLLP = new RelativeLayout.LayoutParams(-1, -2);
    textViewLLP.addRule(15, -1);
    textViewLLP.addRule(1, LayoutId.CHECK_VIEW_ID.ordinal());
    // The name lies right of the check icon and left of the delete icon, taking the width between
    // them.
    textViewLLP.addRule(0, LayoutId.DEL_VIEW_ID.ordinal());
    textViewLLP.rightMargin = screenMargin;
    textViewLLP.leftMargin = screenMargin;

    this.nameView = new TextView(context);
    this.nameView.setSingleLine(true);
    // Long names are shortened in the middle so both start and end stay visible.
    this.nameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
    this.nameView.setLayoutParams(textViewLLP);
    this.nameView.setTextSize(1, TextSizes.titleSize);
    this.nameView.setTextColor(-11421933);
    this.nameView.setClickable(false);
    this.nameView.setIncludeFontPadding(false);
    addView(this.nameView);
  }

  /**
   * Gives the row height without creating a row.
   */
  public static int getItemHeight(Context context) {
    initItemHeight(context);
    return itemHeight;
  }

  private static void initItemHeight(Context context) {
    // Computed once; later calls reuse the first context's pixel value even if their density
    // differs.
    if (itemHeight < 0)
      itemHeight = UiUtils.dp(context, 40.0F);
  }

  /**
   * item must be non-null; a null listener keeps the row's previous one, so a reused row still
   * deletes through the listener it had.
   */
  public final void bind(String item, String inputUserName, DeleteListener listener)
  {
    setDeleteUserName(listener);

    this.userName = item;
    if (item.equals(inputUserName)) {
      this.nameView.setTextColor(-11421933);
      this.nameView.setText(item);
      this.checkIcon.setVisibility(View.VISIBLE);
    } else {
      this.nameView.setText(item);
      this.nameView.setTextColor(-16777216);
      this.checkIcon.setVisibility(View.INVISIBLE);
    }
  }

  public void setDeleteUserName(DeleteListener listener) {
    if (listener != null)
      this.deleteListener = listener;
  }

  public static abstract interface DeleteListener
  {
    public abstract void onDelete(String userName);
  }

  class DeleteViewOnClickListener
    implements View.OnClickListener
  {
    DeleteViewOnClickListener()
    {
    }

    public final void onClick(View v)
    {
      // Does nothing until a listener has been set; reports the name from the latest bind.
      if (DropDownItemView.this.deleteListener != null)
        DropDownItemView.this.deleteListener.onDelete(DropDownItemView.this.userName);
    }
  }
}
