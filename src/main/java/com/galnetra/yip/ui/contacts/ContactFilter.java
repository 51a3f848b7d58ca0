/*
 * Filters a ContactArrayAdapter by case-insensitive substring match on row names, against a copy
 * of the rows taken at construction. A null or empty prefix returns the whole copy; "an" keeps
 * "Ana" and "Dan", and rows with a null name never match. publishResults empties the adapter and
 * re-adds the matches, leaving the copy intact for the next search.
 */
package com.galnetra.yip.ui.contacts;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

class ContactFilter<T> extends Filter {

		private ArrayList<T> allItems = new ArrayList<T>();
		final ContactArrayAdapter adapter;

		public ContactFilter(ContactArrayAdapter adapter, List originalList) {
			this.adapter = adapter;
			synchronized (this) {
				allItems.addAll(originalList);
			}
		}


	protected FilterResults performFiltering(CharSequence prefix) {

		FilterResults results = new FilterResults();

		if (prefix == null) {
			synchronized (this) {
				results.values = allItems;
				results.count = allItems.size();
			}
		} else {
			String searchStr = prefix.toString().toLowerCase();

			if (searchStr != null && searchStr.length()>0){
				final ArrayList<T> matchValues = new ArrayList<T>();

				for (T item : allItems) {

					if (((ContactEntry) item).getName() != null && ((ContactEntry) item).getName().toLowerCase()

							.contains(searchStr))
						matchValues.add(item);

				}

				results.count = matchValues.size();
				results.values = matchValues;

			} else {
				synchronized (this) {
					results.values = allItems;
					results.count = allItems.size();
				}
			}

		}
		return results;

	}


	@SuppressWarnings("unchecked")
	protected void publishResults(CharSequence prefix,FilterResults results) {

		ArrayList<T> filteredList = (ArrayList<T>) results.values;

			adapter.notifyDataSetChanged();

		adapter.clear();

		int count = filteredList == null ? 0 : filteredList.size();

		for (int i = 0; i < count; i++){

			adapter.add((ContactEntry) filteredList.get(i));

		}

		adapter.notifyDataSetInvalidated();
	}

}
