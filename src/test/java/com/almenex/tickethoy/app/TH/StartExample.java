/*
 * Boots MainActivity under THTestRunner and prints the api.base in use along with the city rows on
 * the first screen. It waits in a real-time loop because rows appear only as their flags download.
 */
package com.almenex.tickethoy.app.TH;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The start: launches the launcher activity against the backend replacement (started by the test
 * application) and prints what the first screen shows. Run: mvn test -Dtest=StartExample
 */
@RunWith(THTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("api.base = " + System.getProperty("api.base"));
		LinearLayout paises = (LinearLayout) activity.findViewById(R.id.paisesLayout);
		// Each row shows once its flag is downloaded: wait until the rows stop coming.
		int filas = -1;
		long quieto = System.currentTimeMillis();
		long fin = quieto + 20000;
		// The loop ends once at least one row exists and the count has not changed for 1 s, or
		// after 20 s. Every change in the count restarts the quiet timer.
		while (System.currentTimeMillis() < fin && (filas < 1 || System.currentTimeMillis() - quieto < 1000)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (paises.getChildCount() != filas) {
				filas = paises.getChildCount();
				quieto = System.currentTimeMillis();
			}
			Thread.sleep(10);
		}
		System.out.println("Ciudades en pantalla:");
		for (int i = 0; paises != null && i < paises.getChildCount(); i++) {
			// Prints each text in a row together with the row's view id.
			ViewGroup fila = (RelativeLayout) paises.getChildAt(i);
			for (int j = 0; j < fila.getChildCount(); j++)
				if (fila.getChildAt(j) instanceof TextView)
					System.out.println("  " + ((TextView) fila.getChildAt(j)).getText() + " (Id " + fila.getId() + ")");
		}
	}
}
