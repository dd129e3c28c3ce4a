package com.welsavel.moremenu;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welsavel.esteelauder.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter for the tutorial slides. Each position reads the same index from four parallel
 * lists, so the lists must stay the same length and in the same slide order.
 */
public class TutorialPageFragmentAdapter extends FragmentPagerAdapter
{
	private List<Integer> imageResIds = new ArrayList<Integer>();
	private List<Integer> titleResIds;
	private List<Integer> iconResIds;
	private List<Integer> contentResIds;
	private int count;
	
	public TutorialPageFragmentAdapter(FragmentManager fm)
	{
		super(fm);
		
		// setup the main tutorial slides 
		imageResIds.add(R.drawable.tutorial_welcome);
		imageResIds.add(R.drawable.tutorial_translations);
		imageResIds.add(R.drawable.tutorial_favorites);
		imageResIds.add(R.drawable.tutorial_lists);
		imageResIds.add(R.drawable.tutorial_barcode);
		
		// setup the indexes of the title string to display for each slide
		titleResIds = new ArrayList<Integer>();
		titleResIds.add(R.string.el_tutorial_welcome_title);
		titleResIds.add(R.string.el_tutorial_translations_title);
		titleResIds.add(R.string.el_tutorial_favorites_title);
		titleResIds.add(R.string.el_tutorial_lists_title);
		titleResIds.add(R.string.el_tutorial_barcode_title);
		
		// setup the indexes of the icon resources to display for each slide
		iconResIds = new ArrayList<Integer>();
		// The welcome slide has no icon. 0 is never a valid Android resource id, so it is passed
		// in place of a drawable.
		iconResIds.add(0);
		iconResIds.add(R.drawable.tutorial_translations_icon);
		iconResIds.add(R.drawable.tutorial_favorites_icon);
		iconResIds.add(R.drawable.tutorial_lists_icon);
		iconResIds.add(R.drawable.tutorial_barcode_icon);
		
		// setup the indexes of the content string to display for each slide
		contentResIds = new ArrayList<Integer>();
		contentResIds.add(R.string.el_tutorial_welcome_text);
		contentResIds.add(R.string.el_tutorial_translations_text);
		contentResIds.add(R.string.el_tutorial_favorites_text);
		contentResIds.add(R.string.el_tutorial_lists_text);
		contentResIds.add(R.string.el_tutorial_barcode_text);
		
		// Only the title list sets the page count. A slide added to the other lists without a
		// title is never shown, and any list shorter than the titles makes getItem throw
		// IndexOutOfBoundsException.
		count = titleResIds.size();
	}

	@Override
	public Fragment getItem(int position)
	{
		// delegates to a separate class to manage the instantiation and data of each fragment
		return TutorialPageFragment.newInstance(imageResIds.get(position), titleResIds.get(position), iconResIds.get(position), contentResIds.get(position));
	}

	@Override
	public int getCount()
	{
		return count;
	}

}
