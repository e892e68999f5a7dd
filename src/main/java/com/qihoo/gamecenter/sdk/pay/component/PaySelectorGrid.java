/*
 * A single-selection grid that arranges caller-supplied item views in rows of a fixed column
 * count. Call setSelectorFactory first, then setItems, which copies the strings and rebuilds the
 * layout. The rebuilt layout is a vertical container of horizontal rows, with blank placeholder
 * cells filling the last row. Gaps left by cell margins let the grid's background color show
 * through as separator lines. Old item views are handed back to the factory by index for reuse.
 * Each view is tagged with its text and index, and onClick uses that tag to call the factory's
 * deselect and select hooks. Column count, line size and border settings take effect on the next
 * setItems.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;

/**
 * <p>选择项的网格布局对象。</p>
 * 
 * 调用者提供的相应的实现，该对象负责展示数据，</br>
 * 并处理单选的数据处理。</br>
 *
 */
public final class PaySelectorGrid extends LinearLayout implements View.OnClickListener {
	
	/**
	 * <p>数据元选择工厂。</p>
	 * 
	 * 用于给{@link PaySelectorGrid}动态提供选择的视图。</br>
	 * 由调用者完成{@link PaySelectorGrid}界面切换等处理。<br/>
	 * 
	 *
	 */
	public interface SelectorFactory {
		/**
		 * 使用回调提供选择的视图。</br>
		 * 该方法需要返回一个非<code>null</code>给调用者进行布局填充。</br>
		 * 
		 * 
		 * @param convertView 旧的视图，用于在多次选择中复用。</br>
		 * 					一般调用者可以利用此参数进行View的复用，此值可能为空
		 * @param reference		引用的参考文本值
		 * @param index			选择值在选择表中的位置
		 * @return	创建或复用的选择视图
		 */
		View createItemView(View convertView, String reference, int index);
		/**
		 * <p>选择视图取消选择。</p>
		 * 
		 * 在{@link PaySelectorGrid}取消当前选中项时被调用。</br>
		 * 
		 * @param selectivedView	被选中的视图，即调用此方法时此视图被选中
		 */
		boolean onItemDeselected(View selectivedView);
		/**
		 * <p>选择视图响应选择。</p>
		 * 
		 * 在{@link PaySelectorGrid}选中某项时被调用。</br>
		 * 
		 * @param selectingView		待选择的视图，即调用此方法时还未被选中
		 */
		boolean onItemSelected(View selectingView, String referenct, int index);
		
	}
	
	/**
	 * 布局列数
	 */
	private int columns = 4;
	/**
	 * 线条尺寸
	 */
	private int lineSize = 1;
	/**
	 * 线条颜色
	 */
	private int lineColor = 0xFFCCCCCC;
	/**
	 * 是否显示边框
	 */
	private boolean borderEnable = true;
	/**
	 * 选择视图的工厂
	 */
	private SelectorFactory factory;
	/**
	 * 当前视图中的数据条目值
	 */
	private String[] items;
	/**
	 * 当前选中的视图
	 */
	private View selectedView;
	/**
	 * 选择条目的填充
	 */
	private int itemPadding;
	/**
	 * 所有视图集合
	 */
	private View[] itemViews;
	/**
	 * 旧的视图集合
	 */
	private SparseArray viewArray;
	
	/**
	 * 构造函数。</br>
	 * 
	 * @param context	Android关联的上下文。不可为空
	 * 
	 */
	public PaySelectorGrid(Context context) {
		// The context goes to LinearLayout with a null attribute set.
		super(context, null);
		// 初始化行间距
		itemPadding = DensityUtil.dip2px(context, 9);
		// 默认是竖向线性布局的
		setOrientation(VERTICAL);
	}
	
	/**
	 * 构建布局参数
	 * @param weight
	 * @param style
	 * @param margin
	 * @return
	 */
	private static LinearLayout.LayoutParams createLayoutParams(float weight, int style, int margin) {
		// Style 65281 fills both dimensions, 65282 fills only the width, 65283 fills only the
		// height, and any other value wraps both. Weight is clamped to at least 0. The margin is
		// applied only to the right and bottom edges, and those gaps form the separator lines.
		LinearLayout.LayoutParams params = null;
		switch (style) {
		case 65281:
			// 宽高均填满
			params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			break;
		case 65282:
			// 宽填满，高自适应
			params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			break;
		case 65283:
			// 宽自适应，高填满
			params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			break;
		default:
			params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			break;
		}
		params.weight = Math.max(0, weight);
		params.rightMargin = margin;
		params.bottomMargin = margin;
		return params;
	}

	/**
	 * <p>填充元素对应视图。</p>
	 * 
	 * 并且填充布局。
	 * 
	 * @param items	选项集
	 */
	private void layoutItems(String[] items) {
		// With a border, the left and top padding supply the outer lines that the cells' right and
		// bottom margins do not draw.
		if(borderEnable) { // 设置周边border
			setPadding(lineSize, lineSize, 0, 0);
		} else {
			setPadding(0, 0, 0, 0);
		}
		setBackgroundColor(lineColor);
		
		// 计算像素宽高
		int width = getMeasuredWidth() / columns;
		// 行控件
		LinearLayout row;
		// 主布局
		LinearLayout container = createRow(LinearLayout.VERTICAL);
		// 行数＋1
		int extra = items.length % columns;
		int rows = items.length / columns;
		rows = extra == 0 ? rows : rows + 1;
		
		// 重新布局，清理旧的ViewGroup
		if(viewArray == null) {
			viewArray = new SparseArray();
		} else {
			viewArray.clear();
		}
		// 存储旧的数据
		if(itemViews != null && itemViews.length > 0) {
			clearSelection();
			View itemView;
			for (int i = 0; i < itemViews.length; i++) {
				itemView = itemViews[i];
				// 移除布局
				ViewParent parent = itemView.getParent();
				if(parent instanceof ViewGroup) {
					((ViewGroup) parent).removeView(itemView);
				}
				// 存储旧的view，以便下次做重用
				viewArray.append(i, itemView);
			}
		}
		
		itemViews = new View[items.length];
		LinearLayout.LayoutParams params;
		row = null;
		for (int i = 0; i < columns * rows; i++) {
			params = createLayoutParams(1.0f / columns, 65283, lineSize);
			params.width = width;
			// Without a border, the last column drops its right margin and the last row drops its
			// bottom margin. With 12 cells in 4 columns, cells 8 to 11 satisfy 12 - i <= 4.
			if(!borderEnable) {
				if((i+1) % columns == 0) {
					// 设置全部的右间隔分割线为0
					params.rightMargin = 0;
				}
				if(columns*rows-i <= columns) {
					// 设置最后一行的底间隔分割线为0
					params.bottomMargin = 0;
				}
			}
			if(i % columns == 0) {
				// 新建一行
				row = createRow(LinearLayout.HORIZONTAL);
				container.addView(row, createLayoutParams(0, 65282, 0));
			}
			if(i < items.length) {
				// 填充item
				View itemView = factory.createItemView((View) viewArray.get(i), items[i], i);
				if(itemView == null) {
					throw new IllegalArgumentException(
							"@SelectorGridLayout: selector view can't be null, " +
							"ISelectorFactory must return non-null view.");
				}
				ViewGroup.LayoutParams old = itemView.getLayoutParams();
				// The view keeps the height from its existing layout params instead of the
				// width-based defaults.
				if(null != old) {
					// 使用原有高度
					params.height = old.height;
				}
				itemView.setPadding(0, itemPadding, 0, itemPadding);
				itemView.setLayoutParams(params);
				itemView.setOnClickListener(this);
				// The tag is a Pair of the item text and its index, which onClick reads back.
				itemView.setTag(new Pair<String, Integer>(items[i], i));
				itemViews[i] = itemView;
				row.addView(itemView);
			} else {
				// 空的Item占位
				View emptyView = new TextView(getContext());
				((TextView) emptyView).setText("");
				emptyView.setPadding(0, itemPadding, 0, itemPadding);
				// A transparent line color keeps placeholders transparent; any other line color
				// gets a light gray fill.
				if(lineColor == Color.TRANSPARENT) {	// 透明色
					((TextView) emptyView).setBackgroundColor(Color.TRANSPARENT);
				} else { // 默认的占位颜色
					((TextView) emptyView).setBackgroundColor(Color.parseColor("#efefef"));
				}
				emptyView.setLayoutParams(params);
				row.addView(emptyView);
			}
		}
		// Only the newly built container remains as a child.
		removeAllViews();	// 移除旧的container
		addView(container, 0, createLayoutParams(0, 65282, 0));	// 新的container直接布局靠上
	}
	
	private LinearLayout createRow(int orientation) {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(orientation);
		return row;
	}

	// ---------------------- Public -------------------------------------------
	/**
	 * <p>点击相应的item块。</p>
	 * 
	 * 根据参数模拟点击相应块的行为，相当于点击该块的结果。</br>
	 * 
	 * @param index		索引号
	 * @return			链式调用返回
	 */
	public final PaySelectorGrid selectIndex(int index) {
		// The index is clamped to the valid range. For example, -3 becomes 0, and 20 with 10 items
		// becomes 9.
		if(itemViews == null) {
			throw new IllegalArgumentException(
					"@SelectorGridLayout: bindData(...) wasn't called, please exeucte it be first!");
		}
		if(index < 0) {
			index = 0;
		} else {
			// 合法化索引
			if(index >= itemViews.length) {
				index = itemViews.length - 1;
			}
		}
		onClick(itemViews[index]);	// 点击模拟
		return this;
	}

	/**
	 * 设置选择工厂
	 * @param factory
	 * @return
	 */
	public final PaySelectorGrid setSelectorFactory(SelectorFactory factory) {
		if(factory == null) {
			throw new IllegalArgumentException(
					"@SelectorGridLayout: your must give a selector factory.");
		}
		this.factory = factory;
		return this;
	}
	
	/**
	 * 设置选择项
	 * @param items	选项值
	 * @return	返回当前对象
	 */
	public final PaySelectorGrid setItems(String[] items) {
		if(factory == null) {
			throw new IllegalArgumentException(
					"@SelectorGridLayout: your must give a selector factory.");
		}
		if(items == null || items.length <= 0) {
			throw new IllegalArgumentException(
					"@SelectorGridLayout: selectable item's count must greater than zero(0).");
		}
		// 复制选择项
		this.items = new String[items.length];
		System.arraycopy(items, 0, this.items, 0, items.length);
		// 填充数据
		layoutItems(this.items);
		return this;
	}
	
	/**
	 * 设置选择项的填充
	 * @param padding
	 */
	public final void setItemPadding(int padding) {
		// The value is treated as dp with a minimum of 2, and it is read only when items are next
		// laid out or clicked.
		itemPadding = DensityUtil.dip2px(getContext(), Math.max(padding, 2));
	}
	
	/**
	 * 设置是否显示分割线的边框
	 * @param enable
	 */
	public final void setSeparatorBorderEnable(boolean enable) {
		// This is read only by layoutItems, so it takes effect on the next setItems.
		borderEnable = enable;
	}
	
	/**
	 * 设置分割线颜色
	 * @param lineColor
	 */
	public final void setSeparatorLineColor(int lineColor) {
		this.lineColor = lineColor;
		// The background is updated right away, so existing separators change color without a
		// relayout.
		setBackgroundColor(this.lineColor);
	}
	
	/**
	 * 设置分割线的尺寸
	 * @param separatorSize
	 */
	public final void setSeparatorLineSize(int separatorSize) {
		// The size is at least 1 px and applies from the next setItems.
		this.lineSize = Math.max(1, separatorSize);
	}
	
	/**
	 * 移除选择项
	 */
	public final void clearSelection() {
		if(selectedView != null) {
			// 牵涉释放效果
			@SuppressWarnings("unchecked")
			Pair<String, Integer> value = 
				(Pair<String, Integer>) selectedView.getTag();
			factory.onItemDeselected(selectedView);
			selectedView = null;
		}
	}
	
	/**
	 * 设置列表的数量
	 * @param num	列表大小，最小为1，最大为10
	 * @return 返回当前对象
	 */
	public final PaySelectorGrid setColumns(int num) {
		// The count is clamped to between 1 and 10 and takes effect on the next setItems.
		if(num <= 0) {
			num = 1;
		} else if(10 < num) {
			num = 10;
		}
		columns = num;
		return this;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public final void onClick(View v) {
		// 释放前一个选择点
		if(selectedView != null) {
			Pair<String, Integer> value = 
				(Pair<String, Integer>) selectedView.getTag();
			factory.onItemDeselected(selectedView);	// 牵涉释放效果
			selectedView.setPadding(0, itemPadding, 0, itemPadding);
		}
		// 返回点击项的值
		Pair<String, Integer> newValue = (Pair<String, Integer>) v.getTag();
		// 设置当前选择项
		selectedView = v;
		factory.onItemSelected(v, newValue.first, newValue.second);
		selectedView.setPadding(0, itemPadding, 0, itemPadding);
	}
}
