/*
 * Lays out a fixed 40dp row of text tabs above a content area that takes the remaining height.
 * setTabs copies the supplied TabItems, builds one equal-width TextView per item tagged with its
 * index, and selects the starting tab. Taps go through the shared click listener to selectTab.
 * selectTab swaps the new page's content view into the container and recolours the old and new
 * tabs. It then deactivates the old page before activating the new one, so the page shown is the
 * one activated last.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.support.theme.ThemeHelper;

public class CustomTabView extends LinearLayout {
    /**
     * colors[0] styles the tab while unselected and colors[1] while selected; page supplies the
     * content view and activation hooks.
     */
    public final class TabItem {
        public String title;
        public int[] colors = new int[] { 0, 0 };
        public TabPage page;
    }

    private Activity activity;
    private ThemeHelper styler;
    private LinearLayout tabBar;
    private FrameLayout contentContainer;

    private TabItem[] tabs;

    private TextView[] tabViews;
    private int selectedIndex;

    public CustomTabView(Context context) {
        super(context);
        // The context must be an Activity, or this cast throws; it is also needed for hiding the
        // soft keyboard on tab switches.
        this.activity = (Activity) context;
        this.styler = ThemeHelper.getInstance(this.activity);
        setOrientation(LinearLayout.VERTICAL);

        tabBar = new LinearLayout(this.activity);
        addView(tabBar, new LayoutParams(
                LayoutParams.MATCH_PARENT,
                DensityUtil.dpToPx(this.activity, 40)));

        contentContainer = new FrameLayout(this.activity);

        // Height 0 with weight 1 lets the content area fill whatever height the tab bar leaves.
        LinearLayout.LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT,
                0, 1.0f);
        addView(contentContainer, lps);
    }

    public void setTabs(TabItem[] tabs, int selectedIndex) {
        // A null or empty array leaves the current tabs and selection unchanged.
        if (tabs == null || tabs.length <= 0) {
            return;
        }

        int count = tabs.length;
        // The old selected page is deactivated before the arrays are replaced, because afterwards
        // its index would point into the new tabs.
        if (this.tabs != null) {
            this.tabs[this.selectedIndex].page.deactivate();
        }
        tabBar.removeAllViews();
        this.tabs = new TabItem[count];
        this.tabViews = new TextView[count];
        // The copy is shallow: the array is new but the TabItem objects are shared with the
        // caller.
        System.arraycopy(tabs, 0, this.tabs, 0, count);

        // Out-of-range indexes fall back to the first tab, e.g. 5 with 3 tabs selects index 0.
        if ((selectedIndex < 0) || (selectedIndex >= count)) {
            selectedIndex = 0;
        }
        this.selectedIndex = selectedIndex;

        // Each tab gets weight 1/count, e.g. 0.25 for four tabs; all tabs share this one
        // LayoutParams instance.
        LinearLayout.LayoutParams lps = new LayoutParams(0,
                LayoutParams.MATCH_PARENT, 1.0f / count);
        lps.gravity = Gravity.CENTER_VERTICAL;

        int i = 0;
        for (TabItem t : this.tabs) {
            TextView tv = new TextView(this.activity);
            tv.setText(t.title);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.parseColor("#979797"));
            tv.setBackgroundColor(Color.WHITE);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    DensityUtil.spToPx(this.activity, 14.7f));
            tv.setTag(Integer.valueOf(i));
            tv.setOnClickListener(tabClickListener);
            ThemeHelper.applyStyle(tv,
                    t.colors[0], t.colors[1], 0);
            tabBar.addView(tv, lps);
            this.tabViews[i++] = tv;
        }

        // refresh=true forces the content to attach even though selectedIndex already equals the
        // target index.
        selectTab(selectedIndex, true);
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int index = ((Integer) v.getTag()).intValue();
            selectTab(index, false);
        }
    };

    public final TabItem getCurrentTab() {
        return this.tabs[this.selectedIndex];
    }

    public final void selectTab(int newIndex, boolean refresh) {
        // Tapping the already selected tab is ignored unless refresh is set.
        if ((this.selectedIndex == newIndex) && !refresh) {
            return;
        }

        // 调用隐藏键盘方法，隐藏键盘
        DensityUtil.hideSoftInput(this.activity);
        contentContainer.removeAllViews();

        // Colours are reset on the old index before selectedIndex moves. When both indexes are
        // equal the selected colour wins because it is applied second.
        tabViews[selectedIndex].setTextColor(Color.parseColor("#979797"));
        tabViews[newIndex].setTextColor(Color.parseColor("#FF8A00"));

        ThemeHelper.applyStyle(tabViews[selectedIndex],
                tabs[selectedIndex].colors[0]);
        ThemeHelper.applyStyle(tabViews[newIndex], tabs[newIndex].colors[1]);

        contentContainer.addView(tabs[newIndex].page.getContentView(),
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));

        // With equal indexes, as on the first setTabs, the same page is deactivated and then
        // activated.
        tabs[selectedIndex].page.deactivate();
        tabs[newIndex].page.activate();
        selectedIndex = newIndex;
    }
}
