/*
 * Static factories that return a new ViewGroup.LayoutParams on each call. One is sized wrap by
 * wrap; the other uses fill-parent width by wrap height.
 */
package com.ralvibex.digitalis.ui.componants.horizontallist;

import android.view.ViewGroup;

public class LayoutParamsHelper
{

	public static ViewGroup.LayoutParams createWrapWrap()
	{
		ViewGroup.LayoutParams layoutParams 		= new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		return layoutParams;
	}

	public static ViewGroup.LayoutParams createFillWrap()
	{
		// FILL_PARENT is the older name for MATCH_PARENT.
		ViewGroup.LayoutParams layoutParams 		= new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		return layoutParams;
	}

}
