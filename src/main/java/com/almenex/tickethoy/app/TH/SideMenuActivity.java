/*
 * Base activity for screens that share a sliding side menu. After a subclass sets its layout it
 * calls initMenu, which wires the toggle button, shows login or account items according to the
 * stored LoggedIn value and, on tablets, keeps the menu open at a fixed width. It also stores the
 * shared preferences handle that subclasses read. setActive swaps the menu icons to mark the
 * current screen, and each click handler closes the menu before starting its target activity.
 */
package com.almenex.tickethoy.app.TH;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.agimind.widget.SlideHolder;

public class SideMenuActivity extends FragmentActivity {
	/**
	 * Both are assigned only in initMenu; calling the click handlers, disableSwipe or reading
	 * prefs before then finds them null.
	 */
	SlideHolder mSlideHolder;
	SharedPreferences mSharedPreferences;
	 ImageView sombra;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void initMenu() {
		// Allows swipe gestures to open and close the menu by default.
		initMenu(true);
	}
	
	public void initMenu(boolean InterceptTouch) {
		// The subclass layout must contain slideHolder, toggleMenu and every menu view looked up
		// here, or the calls below fail.
		mSlideHolder = (SlideHolder) findViewById(R.id.slideHolder);
		mSlideHolder.setAllowInterceptTouch(InterceptTouch);

		View toggleView = findViewById(R.id.toggleMenu);

		toggleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSlideHolder.toggleImmediately();
			}
		});

		mSharedPreferences = getSharedPreferences(MainActivity.class.getSimpleName(),Context.MODE_PRIVATE);
		final String Logged = mSharedPreferences.getString("LoggedIn","");
		
		
		
		ImageView SepEntrarMenu = (ImageView) findViewById(R.id.entrarSep);
		ImageView SepMisTickets = (ImageView) findViewById(R.id.separadorMisTickets);
		ImageView SepMiPerfil = (ImageView) findViewById(R.id.separadorMiPerfil);
		
		Button EntrarMenu = (Button) findViewById(R.id.buttonEntrar);
		Button MisTickets = (Button) findViewById(R.id.misTickets);
		Button MiPerfil = (Button) findViewById(R.id.miPerfil);
		
		// Any non-empty LoggedIn value counts as a session: the Entrar item hides and Mis Tickets
		// and Mi Perfil show, and the reverse when it is empty.
		if (Logged != null && !Logged.isEmpty()) { // Ya hay una sesion activa
			SepEntrarMenu.setVisibility(View.GONE);
			EntrarMenu.setVisibility(View.GONE);
			
			SepMisTickets.setVisibility(View.VISIBLE);
			MisTickets.setVisibility(View.VISIBLE);
			
			SepMiPerfil.setVisibility(View.VISIBLE);
			MiPerfil.setVisibility(View.VISIBLE);
		} else { // No hay sesion activa
			SepEntrarMenu.setVisibility(View.VISIBLE);
			EntrarMenu.setVisibility(View.VISIBLE);
			
			SepMisTickets.setVisibility(View.GONE);
			MisTickets.setVisibility(View.GONE);
			
			SepMiPerfil.setVisibility(View.GONE);
			MiPerfil.setVisibility(View.GONE);
		}

		if (isTablet(this)) {
			// On tablets the menu stays open and takes a fixed width in dp instead of sliding.
			mSlideHolder.setAlwaysOpened(true);
			RelativeLayout SlideMenu = (RelativeLayout) findViewById(R.id.sideMenuLayout);
			Resources r = getResources();
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int height = displaymetrics.heightPixels;
			int width = displaymetrics.widthPixels;
			int DP = 250;
			// Heights from 900 to 1024 px get a wider menu unless the width is exactly 600 px:
			// 1024x768 gives 400 dp, while 1024x600 keeps 250 dp.
			if ((height >= 900 && height <= 1024) && width != 600)
				DP = 400;
			SlideMenu
					.setLayoutParams(new FrameLayout.LayoutParams(
									Float.valueOf(
											TypedValue
													.applyDimension(
															TypedValue.COMPLEX_UNIT_DIP,
															DP,
															r.getDisplayMetrics()))
											.intValue(),
									FrameLayout.LayoutParams.WRAP_CONTENT));
		}
	}
	/**
	 * Habilita o deshabilita el swipe para abrir o cerrar el menu
	 * 
	 * @param status true para permitir el swipe
	 */
	public void disableSwipe(boolean status) {
		mSlideHolder.setAllowInterceptTouch(status);
	}
	
	public void perfilClick(View view) {
		// Closing the menu first means it is not left open when the user comes back to this
		// screen.
		mSlideHolder.closeImmediately();
			Intent intent = new Intent(this, MiPerfilActivity.class);
			startActivity(intent);
	}
	
	public void misTicketsClicks(View view) {
		mSlideHolder.closeImmediately();
		Intent intent = new Intent(this, MisTicketsActivity.class);
		startActivity(intent);
	}
	
	public void loginMenuClick(View view) {
		mSlideHolder.closeImmediately();
		Intent intent = new Intent(this, SocialNetworkLogin.class);
		startActivity(intent);
	}
	
	public void cercaMenuClick(View view) {
		mSlideHolder.closeImmediately();
		Intent intent = new Intent(this, QueHayCercaActivity.class);
		startActivity(intent);
	}

	public void showsMenuClick(View view) {
		mSlideHolder.closeImmediately();
		Intent intent = new Intent(this, ShowsActivity.class);
		startActivity(intent);
	}

	public void ayudaClick(View view) {
		mSlideHolder.closeImmediately();
		Intent intent = new Intent(this, AyudaActivity.class);
		startActivity(intent);
	}
	public static boolean isTablet(Context context) {
		// The masked size bucket is compared by value, so both large and xlarge screens count as
		// tablets.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	public void setActive(int menu) {
		Button Espectaculos = (Button) findViewById(R.id.buttonESP);
		Button QueHayCerca = (Button) findViewById(R.id.buttonQHC);
		Button MisTickets = (Button) findViewById(R.id.misTickets);
		Button MiPerfil = (Button) findViewById(R.id.miPerfil);
		Button Ayuda = (Button) findViewById(R.id.buttonAYUD);
		Button EntrarMenu = (Button) findViewById(R.id.buttonEntrar);
		
		// Every item is reset to its inactive icon first, so only one item can look active; a
		// value outside 0 to 5 leaves them all inactive.
		Espectaculos.setCompoundDrawablesWithIntrinsicBounds(R.drawable.espectaculosnoactive, 0, 0, 0);
		QueHayCerca.setCompoundDrawablesWithIntrinsicBounds(R.drawable.quehaycercanoactive, 0, 0, 0);
		MisTickets.setCompoundDrawablesWithIntrinsicBounds(R.drawable.misticketsnoactive, 0, 0, 0);
		MiPerfil.setCompoundDrawablesWithIntrinsicBounds(R.drawable.miperfilnoactive, 0, 0, 0);
		Ayuda.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ayudanoactive, 0, 0, 0);
		EntrarMenu.setCompoundDrawablesWithIntrinsicBounds(R.drawable.miperfilnoactive, 0, 0, 0);
		switch(menu) {
			case 0: // Espectaculos
				Espectaculos.setCompoundDrawablesWithIntrinsicBounds(R.drawable.espectaculosmenu, 0, 0, 0);
				break;
			case 1: // Que hay cerca
				QueHayCerca.setCompoundDrawablesWithIntrinsicBounds(R.drawable.quehaycerca, 0, 0, 0);
				break;
			case 2: // Mis Tickets
				MisTickets.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mistickets, 0, 0, 0);
				break;
			case 3: // Mi Perfil
				MiPerfil.setCompoundDrawablesWithIntrinsicBounds(R.drawable.miperfil, 0, 0, 0);
				break;
			case 4: // Ayuda
				Ayuda.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ayuda, 0, 0, 0);
				break;
			case 5: // Entrar
				// Entrar reuses the active Mi Perfil icon.
				EntrarMenu.setCompoundDrawablesWithIntrinsicBounds(R.drawable.miperfil, 0, 0, 0);
				break;
		}
	}
}
