/*
 * Builds a tab bar above a ViewPager from TabItem pairs, each joining a header view to the page it
 * shows. Callers add tabs with addTab, call buildLayout once to create the header strip, sliding
 * indicator and pager, and then call selectFirst. Tapping a header moves the pager to that tab's
 * index. Swipes and taps move the indicator through onPageScrolled and report deselection and
 * selection to TabCallback through onPageSelected. The adapter reads pages from the shared tabs
 * list, and selectedIndex remembers the page last reported to the callback.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.social.plugin.res.ViewStyler;
import com.qihoo.gamecenter.sdk.login.plugin.util.ErrorLog;
import com.qihoo.gamecenter.sdk.social.plugin.utils.SocialUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ViewPagerTabView extends LinearLayout {
    private TabCallback callback;
    private View indicator;
    private PagerAdapter pagerAdapter;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * This is -1 until selectFirst or onPageSelected sets it. The previous tab is read from it
     * when reporting deselection.
     */
    private int selectedIndex;
    /**
     * Holds TabItem objects in header order. A list position is the page index used by the
     * adapter, the header click handlers and the callbacks.
     */
    private List tabs;
    private ViewPager viewPager;
    /**
     * The pixel width of one tab's indicator, equal to the screen width divided by the tab count.
     * buildLayout computes it; it is 0 before then.
     */
    private int indicatorWidth;

    public ViewPagerTabView(Context context, int id, TabCallback tabCallback) {
        super(context);
        this.tabs = new ArrayList();
        this.indicatorWidth = 0;
        this.selectedIndex = -1;
        this.pagerAdapter = new PagerAdapter() {
            // Returns the page view itself as the key object, which isViewFromObject compares by
            // identity. Removing the view before adding it keeps it from being added to the pager
            // twice when it is instantiated again. Any exception from addView, such as the view
            // still having another parent, is logged and the view is returned anyway.
            public final Object instantiateItem(ViewGroup viewGroup, int position) {
                Log.d("Plugin.ViewPagerTabControl", "instantiateItem position = " + position);
                View view = ((TabItem) ViewPagerTabView.this.tabs.get(position)).pageView;
                try {
                    viewGroup.removeView(view);
                    viewGroup.addView(view);
                } catch (Exception e) {
                    ErrorLog.log("Plugin.ViewPagerTabControl", "", e);
                }
                return view;
            }

            public final int getItemPosition(Object obj) {
                return super.getItemPosition(obj);
            }

            // The view to detach is looked up by position in the shared list. Tabs must therefore
            // not be reordered or removed while the pager shows them.
            public final void destroyItem(ViewGroup viewGroup, int position, Object object) {
                viewGroup.removeView(((TabItem) ViewPagerTabView.this.tabs.get(position)).pageView);
            }

            public final boolean isViewFromObject(View view, Object obj) {
                return view == obj;
            }

            public final int getCount() {
                return ViewPagerTabView.this.tabs.size();
            }

            // Titles are synthetic; for example, position 2 gives "title2". The headers on screen
            // are the tabs' own views, not these strings.
            public final CharSequence getPageTitle(int position) {
                return "title" + position;
            }
        };
        this.pageChangeListener = new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Slides the indicator under the tabs along with the pager.
                int bX = (int) ((positionOffset * ((float) indicatorWidth)) + ((float) (indicatorWidth * position)));
                // bX is the page's start plus the swiped fraction of one tab. For example, a
                // 1080-pixel screen with 3 tabs gives indicatorWidth 360, so position 1 at offset
                // 0.5 gives 360 + 180 = 540 as the left margin.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) indicator.getLayoutParams();
                lp.leftMargin = bX;
                indicator.setLayoutParams(lp);
            }

            // Reports the old tab before the new one and then records the new index. selectedIndex
            // must already be a valid index, which selectFirst sets up.
            public void onPageSelected(int position) {
                Log.d("Plugin.ViewPagerTabControl", "onPageSelected : " + position);
                if (callback != null) {
                    callback.onTabDeselected((TabItem) tabs.get(selectedIndex));
                    callback.onTabSelected((TabItem) tabs.get(position));
                }
                selectedIndex = position;
            }
        };
        // Only a positive id is applied; otherwise the view keeps its default ID.
        if (id > 0) {
            setId(id);
        }
        setOrientation(LinearLayout.VERTICAL);
        this.callback = tabCallback;
    }

    public final TabItem getTab(int index) {
        return (TabItem) this.tabs.get(index);
    }

    /**
     * Call this once, after every addTab, because the strip and the indicator width are built from
     * the tabs present at that moment. The context must be an Activity, since the screen width
     * comes from its window manager. With no tabs, the division by tabs.size() throws
     * ArithmeticException.
     */
    public final void buildLayout() {
        // -1 is the color int 0xFFFFFFFF, opaque white.
        setBackgroundColor(-1);
        Context context = getContext();
        LinearLayout tabStrip = new LinearLayout(context);
        tabStrip.setLayoutParams(new LinearLayout.LayoutParams(-1, SocialUtils.dpToPx(context, 36.0f)));
        Iterator it = this.tabs.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            TabItem tabItem = (TabItem) it.next();
            // A divider goes before every tab except the first, so n tabs get n-1 dividers. Each
            // divider is 2 pixels wide and inset 6dp at top and bottom.
            if (tabStrip.getChildCount() > 0) {
                // Divider between two tabs.
                ImageView divider = new ImageView(context);
                divider.setBackgroundColor(Color.parseColor("#cccccc"));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(2, -1);
                int inset = SocialUtils.dpToPx(context, 6.0f);
                lp.topMargin = inset;
                lp.bottomMargin = inset;
                divider.setLayoutParams(lp);
                tabStrip.addView(divider);
            }
            View view = tabItem.tabView;
            // An equal weight of 1 on every tab makes them share the strip's width evenly.
            LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(-1, -1);
            tabParams.weight = 1.0f;
            tabStrip.addView(view, tabParams);
        }
        addView(tabStrip);
        ViewStyler.initStyle(context);
        LinearLayout indicatorBar = new LinearLayout(context);
        indicatorBar.setOrientation(LinearLayout.VERTICAL);
        indicatorBar.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        ImageView indicatorView = new ImageView(context);
        // Uses the full display width rather than this view's own width. The indicator lines up
        // with the headers only when the strip spans the whole screen.
        this.indicatorWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() / this.tabs.size();
        indicatorView.setLayoutParams(new LinearLayout.LayoutParams(this.indicatorWidth, -2));
        indicatorView.setImageDrawable(ViewStyler.getDrawable(-1073741777));
        indicatorView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.indicator = indicatorView;
        indicatorBar.addView(indicatorView);
        ImageView indicatorLine = new ImageView(context);
        // This 4dp line spans the full width below the indicator, which slides along above it.
        indicatorLine.setLayoutParams(new LinearLayout.LayoutParams(-1, SocialUtils.dpToPx(context, 4.0f)));
        ViewStyler.applyViewStyle(indicatorLine, -1073741776);
        indicatorBar.addView(indicatorLine);
        addView(indicatorBar);
        this.viewPager = new ViewPager(getContext());
        LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(-2, -2);
        pagerParams.gravity = 17;
        this.viewPager.setLayoutParams(pagerParams);
        addView(this.viewPager);
        // The adapter and listener are attached after all children exist, so indicator is already
        // set when onPageScrolled first runs.
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOnPageChangeListener(this.pageChangeListener);
    }

    public final void addTab(TabItem tabItem) {
        // Tabs missing a header or page view are skipped silently. Each header's click handler
        // captures its own list index; for example, the third accepted tab pages to 2.
        if (tabItem != null && tabItem.tabView != null && tabItem.pageView != null) {
            this.tabs.add(tabItem);
            final int size = this.tabs.size() - 1;
            tabItem.tabView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    ViewPagerTabView.this.viewPager.setCurrentItem(size);
                }
            });
        }
    }

    public final void selectFirst() {
        // Needs buildLayout first, because viewPager is created there. The callback is told about
        // the first selection directly here rather than through onPageSelected.
        this.viewPager.setCurrentItem(0);
        if (this.callback != null) {
            // The guard skips deselection on the first call, when no tab has been reported yet.
            if (this.selectedIndex >= 0) {
                this.callback.onTabDeselected((TabItem) this.tabs.get(this.selectedIndex));
            }
            this.callback.onTabSelected((TabItem) this.tabs.get(0));
        }
        this.selectedIndex = 0;
    }

    public void setCallback(TabCallback callback) {
        // Replaces the callback passed to the constructor. Later page changes report to the new
        // one.
        this.callback = callback;
    }

    public interface TabCallback {
        void onTabDeselected(TabItem tabItem);

        void onTabSelected(TabItem tabItem);
    }

    /**
     * A plain holder. addTab accepts it only when both views are non-null, and pageView also
     * serves as the adapter's page key.
     */
    public final static class TabItem {
        public View pageView;
        public View tabView;

        public TabItem(View tabView, View pageView) {
            this.tabView = tabView;
            this.pageView = pageView;
        }
    }
}
