/*
 * Filters the ContactAdapter's entries by a case-insensitive substring of the name, keeping its
 * own full copy so the adapter's list can be cut down to the matches and later restored. The copy
 * starts from the adapter's list, and takeChanges folds in entries added to or removed from that
 * list since. publishResults replaces the adapter's list with the result and records it as what
 * was last shown, which keeps the two lists comparable.
 */
package com.syverio.adapter;

import android.widget.Filter;

import com.galnetra.yip.ui.contacts.ContactEntry;

import java.util.ArrayList;
import java.util.List;

class ContactFilter<T> extends Filter {
    
    final ContactAdapter owner;
    
    /**
     * The full set of entries that every search runs over.
     */
    private ArrayList<T> items = new ArrayList<T>();
    
    // the entries the adapter's list held when this filter last saw or refilled it
    private ArrayList<T> shown = new ArrayList<T>();
    
    public ContactFilter( ContactAdapter owner, List entries ) {
        this.owner = owner;
        
        synchronized (this) {
            items.addAll(entries);
            shown.addAll(entries);
        }
    }
    
    /**
     * Takes into the copy what was put in or taken out of the adapter's list since this filter
     * last saw it (YipApp.updateGroup and updateBroadcastList change that list directly).
     */
    void takeChanges(List<T> current) {
        synchronized (this) {
            // Only the differences count. After a search the adapter holds just the matches and
            // shown equals them, so items keeps the rest. For example, with shown [A, B] and
            // current [A, C], B leaves items and C joins it.
            for (T val : shown) {
                if (!current.contains(val)) items.remove(val);
            }
            for (T val : current) {
                if (!shown.contains(val)) items.add(val);
            }
            shown = new ArrayList<T>(current);
        }
    }

    @Override
    protected FilterResults performFiltering(CharSequence prefix) {
        
        FilterResults results = new FilterResults();
        
        // Runs on Filter's worker thread. A null or empty query returns items itself, not a copy.
        if (prefix == null) {
            synchronized (this) {
                results.values = items;
                results.count = items.size();
            }
        } else {
            // Matches anywhere in the name, not only at its start, so "ob" keeps "Bob".
            String prefixString = prefix.toString().toLowerCase();
            
            if ( prefixString != null && prefixString.length() > 0 ) {
                ArrayList<T> keptValues = new ArrayList<T>();
                for ( T val : items ) {
                    if ( ((ContactEntry)val).getName() != null && 
                                ((ContactEntry)val).getName().toLowerCase().contains(prefixString)) {
                        keptValues.add(val);
                    }
                }
    
                results.count = keptValues.size();
                results.values = keptValues;
            } else {
                synchronized (this) {
                    results.values = items;
                    results.count = items.size();
                } 
            } 
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        ArrayList<T> result = (ArrayList<T>) results.values;
        synchronized (this) {
            // Recording the result as shown stops takeChanges from treating the filtered-out
            // entries as removed.
            shown = result == null ? new ArrayList<T>() : new ArrayList<T>(result);
        }
        owner.notifyDataSetChanged();
        // clear and add act on the list the adapter shares with its contacts field, so this
        // rewrites that list in place.
        owner.clear();
        if ( result != null ) {
            final int count = result.size();
                for (int i = 0; i < count; i++) {
                    owner.add((ContactEntry) result.get(i));
                }
        }
        owner.notifyDataSetInvalidated();
    }

}
