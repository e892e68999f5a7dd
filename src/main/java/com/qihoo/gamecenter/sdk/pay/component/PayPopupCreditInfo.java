/*
 * Builds a card selector: a tips line above a clickable row that shows the chosen entry and opens
 * a popup list of the other entries. Two lists are kept in step: allItems holds every entry in
 * order, ending with the add-card entry when there is one, and visibleItems holds the same entries
 * minus the selected one, which is what the inner adapter shows. The selected entry is identified
 * by its label string in selectedKey. setBounCardList, setInfoList, setSelection and item clicks
 * each rebuild visibleItems and report a selected index to the listener, if one is set. initViews
 * must run before any method that touches the views.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.pay.bank.BankIcons;
import com.qihoo.gamecenter.sdk.pay.model.BankCardInfo;
import com.qihoo.gamecenter.sdk.pay.listener.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

import java.util.ArrayList;
import java.util.List;

public class PayPopupCreditInfo extends LinearLayout implements AdapterView.OnItemClickListener {
    /**
     * Popup adapter that reads visibleItems directly, so after that list changes
     * notifyDataSetChanged must be called for the popup to show it.
     */
    private final class CreditCardAdapter
            extends BaseAdapter {
        private CreditCardAdapter() {
            super();
        }

        @Override
        public final int getCount() {
            return visibleItems.size();
        }

        @Override
        public final Object getItem(int position) {
            return ((Pair) visibleItems.get(position)).second;
        }

        /**
         * Ids come from the label's hash, so two entries with the same label share an id.
         */
        @Override
        public final long getItemId(int position) {
            return String.valueOf(((Pair) visibleItems.get(position)).second).hashCode();
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            PayImgTextView result;

            // A recycled PayImgTextView is reused. Only new rows get the 36dp height, layout,
            // colours and state backgrounds. Text and icon are set on every bind below.
            if (convertView instanceof PayImgTextView) {
                result = (PayImgTextView) convertView;
            } else {
                result = new PayImgTextView(getContext());
                result.setLayoutParams(
                        new AbsListView.LayoutParams(-1, DensityUtil.dipToPx(getContext(), 36.0F)));
                result.setIconPosition(65282);
                result.setGravity(19);
                result.setTextColor(-16777216);
                result.setPadding(DensityUtil.dipToPx(getContext(), 4.0F), 0, DensityUtil.dipToPx(getContext(), 4.0F), 0);
                resources.setStateDrawables(result, null, new ColorDrawable(2146496752), null);
                result.setTextSize(1, DensityUtil.scaleTextSize(getContext(), 13.3F));
                result.setSingleLine();
            }
            // Labels hold HTML markup and entities, so they are parsed on every bind. The add-card
            // label is null after reset() with an empty text.
            String label = (String) ((Pair) visibleItems.get(position)).second;
            Spanned s = Html.fromHtml(label == null ? "" : label);
            result.setText(s);
            // The pair's first value is the drawable id passed to PayResources, drawn at 16x16dp.
            result.setImageDrawable(PayResources.getDrawable(
                            ((Integer) ((Pair) visibleItems.get(position)).first)),
                    DensityUtil.dipToPx(getContext(), 16.0F),
                    DensityUtil.dipToPx(getContext(), 16.0F));
            return result;
        }
    }

    /**
     * Created together with popupList on the first click of the selector row, so it is null until
     * then; setSelection checks for that.
     */
    private CreditCardAdapter adapter;
    /**
     * Every entry in display order, including the add-card entry when one was added; indices
     * reported to the listener refer to this list.
     */
    private List<Pair<Integer, String>> allItems;
    ImageView arrowIcon;
    private PayActionListener listener;
    private final int maxCards;
    /**
     * Popup mode stored by initViews and passed to the popup when it is first created.
     */
    private int mode;
    private LinearLayout selectorLayout;
    private PayImgTextView selectedView;
    private PayPopupWindow popupList;
    private TextView infoText;
    private TextView tipsView;
    /**
     * Label of the selected entry; null until a selection is made and again after reset().
     */
    private String selectedKey;
    /**
     * Label for the add-card entry; only a non-empty text argument replaces it, so an empty text
     * keeps the earlier label.
     */
    private String addCardText;
    /**
     * allItems minus any entry whose label equals selectedKey; backs the adapter.
     */
    private List<Pair<Integer, String>> visibleItems;
    PayResources resources;

    /**
     * Views are not created here; initViews builds them, so setters that touch views must wait for
     * it.
     */
    public PayPopupCreditInfo(Context context) {
        super(context);
        maxCards = 3;
        addCardText = "添加新的银行卡";
        allItems = new ArrayList<Pair<Integer, String>>();
        visibleItems = new ArrayList<Pair<Integer, String>>();
        resources = PayResources.getInstance(context);
        setOrientation(VERTICAL);
        selectedKey = null;
    }

    public final String getSelectedKey() {
        return selectedKey;
    }

    /**
     * Removes earlier children first, so calling it again discards the old views and builds a
     * fresh set. In the selector row, infoText has weight 1 and fills the middle, which keeps the
     * arrow at the right end.
     */
    public final void initViews(int popupMode) {
        super.removeAllViews();
        mode = popupMode;
        LayoutParams layoutParams = new LayoutParams(-1, -2);
        layoutParams.bottomMargin = DensityUtil.dipToPx(getContext(), 10.0F);
        tipsView = new TextView(getContext());
        tipsView.setLayoutParams(layoutParams);
        tipsView.setText("·使用已关联银行卡进行支付");
        tipsView.setTextColor(-10066330);
        tipsView.setTextSize(1, DensityUtil.scaleTextSize(getContext(), 13.3F));
        addView(tipsView);
        layoutParams = new LayoutParams(-1, DensityUtil.dipToPx(getContext(), 36.0F));
        selectorLayout = new LinearLayout(getContext());
        selectorLayout.setLayoutParams(layoutParams);
        selectorLayout.setGravity(16);
        selectorLayout.setOrientation(HORIZONTAL);
        // The popup is built lazily on the first click and then reused; its dismiss listener
        // restores the arrow drawable that each click swaps.
        selectorLayout.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (popupList == null) {
                    popupList = new PayPopupWindow(mContext);
                    final PayPopupWindow popup = popupList;
                    popup.initialize(mode);
                    adapter = new CreditCardAdapter();
                    popup.setAdapter(adapter);
                    popup.setOnItemClickListener(PayPopupCreditInfo.this);
                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public final void onDismiss() {
                            resources.applyDrawable(arrowIcon, 1073741825);
                        }
                    });
                }
                resources.applyDrawable(arrowIcon, 1073741828);
                // With a single visible entry the popup gets a fixed 40dp height, otherwise it
                // wraps its content.
                if (adapter.getCount() == 1) {
                    popupList.showAt(selectorLayout, getWidth(), DensityUtil.dipToPx(getContext(), 40.0F));
                } else {
                    popupList.showAt(selectorLayout, getWidth(), -2);
                }
                // Refreshes after showing so the popup reflects any changes to visibleItems since
                // it was last open.
                adapter.notifyDataSetChanged();
            }
        });
        resources.setStateBackground(selectorLayout, -1073741756, -1073741755, -1073741756);
        addView(selectorLayout);
        layoutParams = new LayoutParams(-2, -2);
        layoutParams.leftMargin = DensityUtil.dipToPx(getContext(), 5.0F);
        layoutParams.rightMargin = DensityUtil.dipToPx(getContext(), 5.0F);
        selectedView = new PayImgTextView(getContext());
        selectedView.setLayoutParams(layoutParams);
        selectedView.setIconPosition(65282);
        selectedView.setTextColor(-16777216);
        selectedView.setTextSize(1, DensityUtil.scaleTextSize(getContext(), 13.3F));
        selectedView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        selectedView.setSingleLine();
        selectorLayout.addView(selectedView);
        layoutParams = new LayoutParams(-2, -2, 1.0F);
        infoText = new TextView(getContext());
        infoText.setLayoutParams(layoutParams);
        infoText.setSingleLine();
        infoText.setGravity(16);
        infoText.setTextColor(-10066330);
        infoText.setTextSize(1, DensityUtil.scaleTextSize(getContext(), 13.3F));
        selectorLayout.addView(infoText);
        layoutParams = new LayoutParams(DensityUtil.dipToPx(getContext(), 16.0F), DensityUtil.dipToPx(getContext(), 16.0F));
        layoutParams.rightMargin = DensityUtil.dipToPx(getContext(), 5.0F);
        arrowIcon = new ImageView(getContext());
        arrowIcon.setLayoutParams(layoutParams);
        resources.applyDrawable(arrowIcon, 1073741825);
        selectorLayout.addView(arrowIcon);
    }

    /**
     * Empties both lists and the selection but neither touches the views nor notifies the adapter;
     * the add-card label stays null until a non-empty text is supplied again.
     */
    public final void reset() {
        allItems.clear();
        visibleItems.clear();
        selectedKey = null;
        addCardText = null;
    }

    public final void setListener(PayActionListener actionListener) {
        listener = actionListener;
    }

    /**
     * position indexes visibleItems, not allItems, so the entry is read there and its index in
     * allItems is found by label. Every entry with an equal label is hidden and the reported index
     * is the last match. For example, allItems [A, B, add] with B clicked gives visibleItems [A,
     * add] and reports index 1.
     */
    @Override
    public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
        Pair<Integer, String> selected = visibleItems.get(position);
        selectedKey = selected.second;
        String key = selectedKey;
        // the selected entry is hidden from the popup list
        visibleItems.clear();
        int selectedIndex = 0;
        for (int i = 0; i < allItems.size(); i++) {
            Pair<Integer, String> item = allItems.get(i);
            if (TextUtils.equals(item.second, key)) {
                selectedIndex = i;
            } else {
                visibleItems.add(item);
            }
        }
        adapter.notifyDataSetChanged();
        setCurrentInfo(selected);
        if (listener != null) {
            listener.onSelectionChanged(65295, this, selectedIndex);
        }
    }

    /**
     * Shows one card directly in the row: the icon from its bank code, name and type in
     * selectedView and the tail in infoText. It changes neither the lists nor selectedKey.
     * cardInfo must not be null, since its toString is logged first.
     */
    public void setBankInfo(BankCardInfo cardInfo) {

        Logger.debug("PayModule.", "CreditInfo", cardInfo.toString());
        selectedView.setImageDrawable(BankIcons.getIconDrawable(getContext(), cardInfo.getBankCode()),
                DensityUtil.dipToPx(getContext(), 16.0F), DensityUtil.dipToPx(getContext(), 16.0F));
        String info = cardInfo.getBankName() + " " + cardInfo.getCardType();
        selectedView.setText(info);
        // Html.fromHtml turns the entity into a non-breaking space, e.g. "尾号&nbsp;1234" displays
        // the tail on the same line.
        info = "尾号&nbsp;" + cardInfo.getCardTail();
        infoText.setText(Html.fromHtml(info));
    }

    /**
     * Builds each card label as HTML and then appends the add-card entry. The tail part is grey in
     * every label, and cards with an empty availability value are grey throughout.
     */
    public void setBounCardList(List<BankCardInfo> cardList, String text) {
        boolean noCards = true;
        allItems.clear();
        visibleItems.clear();
        List<Object> keys = new ArrayList<Object>();
        if (cardList != null) {
            int availableCount = 0;
            for (BankCardInfo card : cardList) {
                StringBuilder builder = new StringBuilder();
                Pair<Integer, String> item;
                if (TextUtils.isEmpty(card.getAvailability())) {
                    builder.append("<font color=\"#666666\">");
                    builder.append(card.getBankName());
                    builder.append(" ");
                    builder.append(card.getCardType());
                    builder.append("&nbsp;&nbsp;尾号&nbsp;");
                    builder.append(card.getCardTail());
                    builder.append("</font>");
                } else {
                    builder.append(card.getBankName());
                    builder.append(" ");
                    builder.append(card.getCardType());
                    builder.append("&nbsp;&nbsp;<font color=\"#666666\">尾号&nbsp;");
                    builder.append(card.getCardTail());
                    builder.append("</font>");
                }

                item = new Pair<Integer, String>(Integer.valueOf(BankIcons.getIconResId(card.getBankCode())), builder.toString());
                allItems.add(item);
                visibleItems.add(item);
                keys.add(item.second);
                // Only cards with a non-empty availability count towards the limit, so unavailable
                // cards met before the third available one are still listed.
                if (!TextUtils.isEmpty(card.getAvailability())) {
                    availableCount += 1;
                }
                noCards = false;
                // no more cards are listed after the third available one
                if (availableCount >= 3) {
                    break;
                }
            }
        }
        if (!TextUtils.isEmpty(text)) {
            addCardText = String.valueOf(text);
        }
        // The add-card entry always goes into allItems and keys, but into visibleItems only when
        // at least one card was listed.
        Pair<Integer, String> addCardItem = new Pair<Integer, String>(Integer.valueOf(1073741891), addCardText);
        allItems.add(addCardItem);
        keys.add(addCardItem.second);
        int selectedIndex = 0;
        if (!noCards) {
            visibleItems.add(addCardItem);
            // Here keys lines up with visibleItems index for index, since both hold the cards and
            // then the add-card entry, so the index found removes the selected entry. Example:
            // cards A, B, C with selectedKey equal to C's label give selectedIndex 2 and
            // visibleItems [A, B, add]. If selectedKey matches nothing, the first card is hidden
            // as the default and index 0 is reported.
            if (keys.contains(selectedKey)) {
                selectedIndex = keys.indexOf(selectedKey);
                visibleItems.remove(selectedIndex);
            } else {
                visibleItems.remove(0);
            }
        }
        if (listener != null) {

            // When no cards were listed, 1 is reported instead of an index found above.
            listener.onSelectionChanged(65295, this, !noCards ? selectedIndex : 1);
        }
        // The selector row is hidden when no cards were listed.
        selectorLayout.setVisibility(!noCards ? View.VISIBLE : View.GONE);
    }

    /**
     * The label already carries the tail, so infoText is cleared; selectedKey and the lists are
     * left unchanged.
     */
    public void setCurrentInfo(Pair<Integer, String> item) {
        selectedView.setImageDrawable(resources.getDrawable(((Integer) item.first) .intValue()),
                DensityUtil.dipToPx(getContext(), 16.0F), DensityUtil.dipToPx(getContext(), 16.0F));
        selectedView.setText(Html.fromHtml((String) item.second));
        infoText.setText("");
    }

    /**
     * Shows the add-card icon and label in the row without touching the lists or selectedKey.
     */
    public void setDefaultText(String text) {
        selectedView.setImageDrawable(resources.getDrawable(1073741891),
                DensityUtil.dipToPx(getContext(), 16.0F), DensityUtil.dipToPx(getContext(), 16.0F));
        if (!TextUtils.isEmpty(text)) {
            addCardText = String.valueOf(text);
        }
        selectedView.setText(addCardText);
        infoText.setText("");
    }

    /**
     * Also toggles the selector row, so its click cannot open the popup while disabled, and picks
     * the arrow drawable for the state; needs initViews to have run.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        selectorLayout.setEnabled(enabled);
        if (!enabled) {
            resources.applyDrawable(arrowIcon, 1073741827);
        } else {
            resources.applyDrawable(arrowIcon, 1073741825);
        }
    }

    /**
     * Works like setBounCardList for ready-made entries, except that there is no limit on entries
     * and the add-card entry is created only when text is non-empty.
     */
    public void setInfoList(List<Pair<Integer, String>> infoList, String text) {
        allItems.clear();
        visibleItems.clear();
        List<Object> keys = new ArrayList<Object>();
        boolean noItems = true;
        if (infoList != null) {
            for (Pair<Integer, String> item : infoList) {
                allItems.add(item);
                visibleItems.add(item);
                keys.add(item.second);
                noItems = false;
            }
        }
        Pair<Integer, String> addCardItem = null;
        if (!TextUtils.isEmpty(text)) {
            addCardText = String.valueOf(text);
            addCardItem = new Pair<Integer, String>(Integer.valueOf(1073741891), addCardText);
        }
        if (addCardItem != null) {
            allItems.add(addCardItem);
            keys.add(addCardItem.second);
        }
        int selectedIndex = 0;
        if (!noItems) {
            if (addCardItem != null) {
                visibleItems.add(addCardItem);
            }
            // As in setBounCardList, keys matches visibleItems index for index here, so the found
            // index removes the selected entry; with no match the first entry is hidden and 0 is
            // reported.
            if (keys.contains(selectedKey)) {
                selectedIndex = keys.indexOf(selectedKey);
                visibleItems.remove(selectedIndex);
            } else {
                visibleItems.remove(0);
            }
        }
        if (listener != null) {

            listener.onSelectionChanged(65295, this, !noItems ? selectedIndex : 1);
        }
        selectorLayout.setVisibility(!noItems ? View.VISIBLE : View.GONE);
    }

    /**
     * Selects by index into allItems; negative or out-of-range positions are ignored. The row
     * shows the entry and visibleItems is rebuilt without it, as in onItemClick.
     */
    public void setSelection(int position) {
        if (position < 0) {
            return;
        }
        if ((allItems != null) && (allItems.size() > position)) {
            Pair<Integer, String> item = allItems.get(position);
            // The key is a new String copy; the matching below compares content through
            // TextUtils.equals, so the copy still matches.
            selectedKey = new String((String) item.second);
            setCurrentInfo(item);
            visibleItems.clear();
            int selectedIndex = 0;
            for (int i = 0; i < allItems.size(); i++) {
                item = allItems.get(i);
                String key = (String) item.second;
                if (TextUtils.equals(key, selectedKey)) {
                    selectedIndex = i;
                    continue;
                }
                visibleItems.add(item);
            }
            // The adapter is null until the popup has been opened once; visibleItems is still
            // updated and is read when the adapter is created.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (listener != null) {
                listener.onSelectionChanged(65295, this, selectedIndex);
            }
            return;
        }
    }

    /**
     * An empty or null label hides the tips line so it takes no space.
     */
    public void setTipsLabel(CharSequence label) {
        if (TextUtils.isEmpty(label)) {
            tipsView.setText("");
            tipsView.setVisibility(View.GONE);
        } else {
            tipsView.setText(label);
            tipsView.setVisibility(View.VISIBLE);
        }
    }
}
