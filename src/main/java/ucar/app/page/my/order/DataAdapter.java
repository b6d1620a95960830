/*
 * Supplies five pages to a fragment pager; page index i from 0 to 4 gets a new OrderFragment built
 * with i + 1, so page 0 uses 1 and page 4 uses 5.
 */
package ucar.app.page.my.order;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

class DataAdapter extends FragmentStatePagerAdapter
{
	/**
	 * Holds the fragment most recently built by getItem; each call creates a fresh one.
	 */
	Fragment fragment;
	public DataAdapter(FragmentManager fm)
	{
		super(fm);
	}

	@Override
	public Fragment getItem(int i)
	{
		switch (i) {
		case 0:
			fragment = new OrderFragment(1);
			break;
		case 1:
			fragment = new OrderFragment(2);
			break;
		case 2:
			fragment = new OrderFragment(3);
			break;
		case 3:
			fragment = new OrderFragment(4);
			break;
		case 4:
			fragment = new OrderFragment(5);
			break;
		}
		return fragment;
	}
	
	
	@Override
	public int getCount()
	{
		// Limits the pager to indices 0 through 4, which are the only cases getItem handles.
		return 5;
	}
}
