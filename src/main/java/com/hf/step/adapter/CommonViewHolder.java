/*
 * Caches child views by id in a SparseArray kept as the parent view's tag, so repeat lookups skip
 * findViewById.
 */
package com.hf.step.adapter;

import android.util.SparseArray;
import android.view.View;

public class CommonViewHolder {
	public static <T extends View> T get(View view, int id) {
		// The tag must be unset or this cache; any other tag object makes this cast throw.
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (null == viewHolder) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}

		//获取需要加载的view
		View childView = viewHolder.get(id);
		if (null == childView) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
