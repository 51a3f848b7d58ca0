/*
 * Shows one demo item's label. onCreate looks the item up in DemoItems.ITEM_MAP by the "item_id"
 * argument, and onCreateView writes its label into the inflated layout.
 */
package com.galnetra.yip;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnetra.yip.demo.DemoItems;
import com.galnetra.yip.demo.ListItem;

public class ScheduleDetailFragment extends Fragment {
    private ListItem item;

    public ScheduleDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is read without a check, so the fragment must be given an arguments bundle.
        if (getArguments().containsKey("item_id")) {
            // item stays null when no "item_id" key is present.
            item = DemoItems.ITEM_MAP.get(getArguments().getString("item_id"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup layoutViewGroup, Bundle savedInstanceState) {
    	View rootView = inflater.inflate(
                R.layout.fragment_schedule_detail, layoutViewGroup,
                false);
        // The layout's root must be a TextView for this cast. An id missing from the map leaves
        // item null, so the text stays as inflated.
        if (item != null)
            ((TextView) rootView).setText(item.label);
        return rootView;
    }
}
