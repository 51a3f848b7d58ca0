package com.galnetra.yip.fragments;

import android.content.DialogInterface;
import android.view.View;

class ConfirmDeleteMessageListener implements android.content.DialogInterface.OnClickListener {
    final ChatFragment this$0;
    private final long var$itemIndex;
    private final String var$path;
    private final int var$position;
    private final View var$v;
    private final boolean var$remotely;

    ConfirmDeleteMessageListener(final ChatFragment fragment, final View v, final int position, final long itemIndex,
            final String path, final boolean remotely) {
        this$0 = fragment;
        var$v = v;
        var$position = position;
        var$itemIndex = itemIndex;
        var$path = path;
        var$remotely = remotely;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        ChatFragment.access$5000(this$0, var$v, var$position, var$itemIndex, var$path);
        if (var$remotely) {
            ChatFragment.access$5100(this$0, var$position, which, var$v);
        }
    }
}
