/*
 * Callback for item taps in the list dialog; it receives the wrapper dialog.
 */
package com.zalleria.library.view.dialogplus;

import android.view.View;

/**
 * 列表对话框条目点击回调，item 为适配器该位置的数据。
 */
public interface OnItemClickListener {
    void onItemClick(DialogPlus dialog, Object item, View view, int position);
}
