/*
 * Makes one pager slide whose only content is a full-size ImageView. newInstance puts the image
 * resource and scale type in the fragment's arguments, and onCreateView reads them back. Because
 * they live in the arguments bundle rather than in fields, a fragment the system recreates shows
 * the same image.
 */
package com.almenex.tickethoy.app.TH;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One slide of the how-to-buy pager: a single image.
 */
public class ComoComprarSlideFragment extends Fragment {

	private static final String ARG_IMAGE_RES_ID = "imageResId";
	private static final String ARG_SCALE_TYPE = "scaleType";

	public static ComoComprarSlideFragment newInstance(int imageResId, ImageView.ScaleType scaleType) {
		ComoComprarSlideFragment fragment = new ComoComprarSlideFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_IMAGE_RES_ID, imageResId);
		// ScaleType is an enum, so it is stored as a Serializable and cast back when read.
		args.putSerializable(ARG_SCALE_TYPE, scaleType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		ImageView imageView = new ImageView(getActivity());
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setImageResource(args.getInt(ARG_IMAGE_RES_ID));
		imageView.setScaleType((ImageView.ScaleType) args.getSerializable(ARG_SCALE_TYPE));
		return imageView;
	}
}
