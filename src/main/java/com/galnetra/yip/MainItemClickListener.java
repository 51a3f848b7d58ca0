/*
 * Forwards each clicked drawer position to MainActivity.onDrawerItemSelected; the clicked view and
 * the row id are ignored.
 */
package com.galnetra.yip;

import android.view.View;
import android.widget.AdapterView;

class MainItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    MainItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.onDrawerItemSelected(position);
    }
}
