/*
 * Builds a hidden drop-down panel of suggested names for a given TextView: a tip line, a 1-pixel
 * separator, and a ListView backed by SuggestAdapter. The adapter reads a list that this view
 * owns. Choosing a row copies that suggestion into the target TextView and hides the panel. The
 * panel starts GONE and its list starts empty.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver.StringKey;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.support.adapter.SuggestAdapter;
import com.qihoo.gamecenter.sdk.support.theme.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

public class SuggestView extends LinearLayout {
    private TextView target;
    private ThemeHelper styler;
    private List suggestions;
    private SuggestAdapter adapter;

    public SuggestView(Context context, TextView textView) {
        super(context);
        this.target = textView;
        // mContext is the View superclass's context field, already set by super(context) above.
        this.styler = ThemeHelper.getInstance(mContext);

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundDrawable(ThemeHelper.getDrawable(
            -1073741777));
        setVisibility(View.GONE);

        // An empty click listener makes the panel consume taps, so touches on its blank areas do
        // not fall through to views behind it.
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                return;
            }
        });

        TextView tv = new TextView(mContext);
        tv.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dpToPx(mContext, 25)));
        tv.setText(StringResolver.get(StringKey.suggest_name_tips));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                DensityUtil.spToPx(mContext, 13.7f));
        tv.setPadding(DensityUtil.dpToPx(mContext, 15), 0, 0, 0);
        tv.setBackgroundColor(0xffffffe8);
        tv.setTextColor(0xffe46052);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        addView(tv);

        // A 1-pixel separator between the tip and the list, the same colour as the list dividers.
        View v = new View(mContext);
        v.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1));
        v.setBackgroundColor(0xffb7b7b7);
        addView(v);

        ListView listView = new ListView(mContext);
        listView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // The adapter receives this same list instance, which starts empty.
        this.suggestions = new ArrayList();
        this.adapter = new SuggestAdapter(mContext, this.suggestions);
        listView.setAdapter(this.adapter);
        listView.setDivider(new ColorDrawable(0xffb7b7b7));
        listView.setDividerHeight(1);
        // Dividers appear only between rows, not above headers or below footers.
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView av, View view, int position,
                    long id) {
                // position indexes the adapter's rows; a null target skips the copy, but the panel
                // still hides.
                String name = adapter.getSuggestion(position);
                if (target != null) {
                    target.setText(name);
                }

                setVisibility(View.GONE);
            }
        });
        addView(listView);
    }
}
