/*
 * Supplies the four tutorial slides, each a ComoComprarSlideFragment built from one drawable
 * scaled with CENTER_INSIDE.
 */
package com.almenex.tickethoy.app.TH;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.widget.ImageView;

/**
 * The state adapter can destroy off-screen slide fragments and keep only their saved state.
 */
public class ComoComprarPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * getCount returns this value, so the pager only asks getItem for positions 0 to 3, the cases
	 * the switch covers.
	 */
	private static final int TUTORIAL_SLIDES_COUNT = 4;
	
	public ComoComprarPagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	@Override
	public Fragment getItem(int i) {
		int slideImageResId;
		ImageView.ScaleType imageScaleType = ImageView.ScaleType.CENTER_INSIDE;
		 
	    switch (i) {
	        case 0:
	        	slideImageResId = R.drawable.comocompraruno;
	            break;
	        case 1:
	        	slideImageResId = R.drawable.comocomprardos;
	            break;
	        case 2:
	        	slideImageResId = R.drawable.comocomprartres;
	            break;
	        case 3:
	        	slideImageResId = R.drawable.comocomprarcuatro;
	            break;
	        default:
	            // Positions outside 0..3 throw instead of returning an empty slide.
	            throw new IllegalArgumentException("Slide doesn't exist");
	    }
	 
	    return ComoComprarSlideFragment.newInstance(slideImageResId, imageScaleType);
	}

	@Override
	public int getCount() {
		return TUTORIAL_SLIDES_COUNT;
	}

}
