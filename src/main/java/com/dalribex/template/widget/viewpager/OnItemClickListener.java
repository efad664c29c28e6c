/*
 * Callback that receives the position of a clicked item.
 */
package com.dalribex.template.widget.viewpager;

public interface OnItemClickListener {

    void onItemClick(int position);
}
