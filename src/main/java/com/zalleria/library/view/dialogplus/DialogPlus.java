/*
 * Wraps the orhanobut DialogPlus builder so callers work with this package's types. The Builder
 * passes adapter and expanded settings straight to the library builder. It holds the item-click
 * listener until create, where the listener is wrapped so the callback receives this wrapper
 * rather than the library dialog.
 */
package com.zalleria.library.view.dialogplus;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * 底部弹出的列表对话框，基于 com.orhanobut.dialogplus 的 DialogPlus；本包的监听器收到的是本类的实例。
 */
public class DialogPlus {

    /**
     * Assigned only in Builder.create, which is the only path that constructs an instance, so show
     * and dismiss always find a dialog.
     */
    private com.orhanobut.dialogplus.DialogPlus dialog;

    private DialogPlus() {
    }

    public static Builder newDialog(Context context) {
        return new Builder(context);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final com.orhanobut.dialogplus.DialogPlusBuilder builder;
        private OnItemClickListener onItemClickListener;

        Builder(Context context) {
            builder = com.orhanobut.dialogplus.DialogPlus.newDialog(context);
        }

        public Builder setAdapter(BaseAdapter adapter) {
            builder.setAdapter(adapter);
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            onItemClickListener = listener;
            return this;
        }

        public Builder setExpanded(boolean expanded) {
            builder.setExpanded(expanded);
            return this;
        }

        public DialogPlus create() {
            final DialogPlus result = new DialogPlus();
            final OnItemClickListener listener = onItemClickListener;
            // The listener is captured here, so one set after create only affects later create
            // calls.
            if (listener != null) {
                builder.setOnItemClickListener(new com.orhanobut.dialogplus.OnItemClickListener() {
                    @Override
                    public void onItemClick(com.orhanobut.dialogplus.DialogPlus dialog, Object item, View view, int position) {
                        listener.onItemClick(result, item, view, position);
                    }
                });
            }
            result.dialog = builder.create();
            return result;
        }
    }
}
