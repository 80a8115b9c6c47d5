/*
 * A preference fragment whose only override has an empty body.
 */
package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.support.v7.preference.PreferenceFragmentCompat;

public class AndromoPreferencesFragment extends PreferenceFragmentCompat {
	@Override
	public final void a() {
	}
}
