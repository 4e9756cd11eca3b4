/*
 * How-to-buy tutorial: a ViewPager fed by ComoComprarPagerAdapter shows the slides, and a
 * CirclePageIndicator tracks the page. Back steps to the previous slide and leaves the screen only
 * from the first. Like the other screens, it shows the stored city name, logs an "openScreen"
 * event in onStart, and refreshes the name when the city picker returns result code 2.
 */
package com.almenex.tickethoy.app.TH;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.viewpagerindicator.CirclePageIndicator;

public class ComoComprarActivity extends FragmentActivity {

	/**
	 * Kept as a field because onBackPressed reads and moves its current page.
	 */
	private ViewPager mPager;
	private SharedPreferences mSharedPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_como_comprar);
		
		mSharedPreferences = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        TextView paisActual = (TextView) findViewById(R.id.paisActual);
        paisActual.setText(mSharedPreferences.getString("CiudadClienteNombre", "").toUpperCase());
        
		mPager = (ViewPager) findViewById(R.id.pager);
		// The support fragment manager is needed because the adapter builds support-library
		// fragments.
		PagerAdapter pagerAdapter = new ComoComprarPagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(pagerAdapter);
		 
		CirclePageIndicator mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
		// setViewPager needs the pager to already have an adapter, so this call must follow
		// setAdapter.
		mIndicator.setViewPager(mPager);
		
	}

    @Override
    protected void onStart() {
        super.onStart();

        TagManager tagManager = TagManager.getInstance(this);
        DataLayer dataLayer = tagManager.getDataLayer();

        SharedPreferences mSharedPreferences = this.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        String userID = mSharedPreferences.getString("CiudadClienteID", "");

        if (userID==null)
        {
            userID = "";
        }

        dataLayer.pushEvent("openScreen", DataLayer.mapOf(
                "screenName", "Cómo Comprar",
                "userID",userID));

    }
	
	public void volverClick(View v){
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// On page 0, back behaves normally and closes the screen; on page 2, for example, it moves
		// to page 1 instead.
		if (mPager.getCurrentItem() == 0) {
			super.onBackPressed();
		} else {
			mPager.setCurrentItem(mPager.getCurrentItem() - 1);
		}
	}
	
	public void cambiarPaisClick(View v){
		Intent openMainActivity = new Intent(this, MainActivity.class);
        openMainActivity.putExtra("CambiarPais", true);
    	startActivityForResult(openMainActivity, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1)
		{
			if (resultCode == 2)
			{
				TextView paisActual = (TextView) findViewById(R.id.paisActual);
		        paisActual.setText(mSharedPreferences.getString("CiudadClienteNombre", "").toUpperCase());
			}
		}
	}
	
}
