/*
 * Orders Store objects for sorting by weight: nonzero weights ascending, then all zero weights
 * last, so weights 3, 0, 1 sort to 1, 3, 0.
 */
package com.belvavex.sdk;

import com.belvavex.model.Store;
import java.util.Comparator;

class WeightComparator implements Comparator {
	final ClpConfig owner;
	@Override
	public int compare(Object first, Object second) {
		// Raw Comparator, so any non-Store argument throws ClassCastException here.
		Store firstStore = (Store) first;
		Store secondStore = (Store) second;
		return compareWeight(firstStore,secondStore);
	}
	WeightComparator(final ClpConfig owner) {
		this.owner = owner;
	}
	// Stores with a zero weight are ordered after all others
	public int compareWeight(Store first,Store second) {
		if (first.weight != 0.0) {
			if (second.weight ==0.0) {
				return -1;
			} else {
				if (first.weight > second.weight) {
					return 1;
				} else {
					return (first.weight == second.weight) ? 0 : -1;
				}
			}
		} else {
			return (second.weight == 0.0) ? 0 : 1;
		}
	}
	
}
