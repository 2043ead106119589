/*
 * Settings activity whose layout is picked once, in onCreate, from the static esDemo flag, so
 * changing the flag affects only activities created afterwards.
 */
package prinelix.livewallpaper;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class LiveWallpaperSettings extends PreferenceActivity {

	// Esta version es la demo: el engine fuerza fondos y baile mientras sea true.
	public static boolean esDemo=true;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Guarda en las mismas preferencias que lee el engine
		getPreferenceManager().setSharedPreferencesName(LiveWallpaper.SHARED_PREFS_NAME);
		if (esDemo) addPreferencesFromResource(R.xml.livewallpaper_settingsdemo);
		else addPreferencesFromResource(R.xml.livewallpaper_settings);
	}
}
