/*
 * Holds the four child views of one comment row, so CommentAdapter can rebind a recycled row
 * without looking them up again.
 */
package com.syverio.adapter;

import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

public class CommentViewHolder {
        public TextView textView;
        public TextView timeView;
        public com.android.volley.toolbox.NetworkImageView photoView;
        public TextView nameView;
    }
