package com.belvavex.sdk;

import com.belvavex.model.Store;
import java.util.Comparator;

class WeightComparator implements Comparator {
	final ClpConfig owner;
	@Override
	public int compare(Object first, Object second) {
		// Both arguments must be Store instances. Any other type throws ClassCastException here.
		Store a1 = (Store) first;
		Store a2 = (Store) second;
		return compareWeight(a1,a2);
	}
	WeightComparator(final ClpConfig owner) {
		this.owner = owner;
	}
	// Stores with a zero weight are ordered after all others
	public int compareWeight(Store a1,Store a2) {
		if (a1.weight != 0.0) {
			if (a2.weight ==0.0) {
				return -1;
			} else {
				if (a1.weight > a2.weight) {
					return 1;
				} else {
					return (a1.weight == a2.weight) ? 0 : -1;
				}
			}
		} else {
			return (a2.weight == 0.0) ? 0 : 1;
		}
	}
	
}
