/*
 * Orders NewActivityInfo items ascending by their button-order value parsed as an integer.
 */
package com.telbetia.phone.common;

import com.telbetia.android.resource.NewActivityInfo;

import java.util.Comparator;

public class SortHDButton implements Comparator<NewActivityInfo>
{
	@Override
	public int compare(NewActivityInfo o1, NewActivityInfo o2)
	{
		// The strings are parsed as ints, so "2" sorts before "10". A null or non-numeric value
		// throws NumberFormatException.
		int order1 = Integer.parseInt(o1.getButorder());
		int order2 = Integer.parseInt(o2.getButorder());

		if (order1 > order2){
			return 1;
		} else if (order1 < order2) {
			return -1;
		} else {
			return 0;
		} 

	}
}
