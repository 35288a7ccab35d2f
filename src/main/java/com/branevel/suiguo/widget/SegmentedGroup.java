/*
 * A RadioGroup subclass with only the layout-inflation constructor, so it is created from XML and
 * adds no behaviour.
 */
package com.branevel.suiguo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * 分段选择条：一组横排的单选按钮（样式见 style/RadioButton）。
 */
public class SegmentedGroup extends RadioGroup {

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
