/*
 * Each title resource is turned into plain text in array order and shown in a one-line list
 * adapter. A tapped row's position then picks the screen class at the same index of SCREENS, so
 * the two arrays below must stay parallel.
 */
package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The main menu, where the app starts: one row a screen, by its title; a tap opens it.
 */
public class MainMenuActivity extends ActionBarListDashboardActivity {
	/**
	 * SCREENS[i] is opened by the row showing TITLES[i]; the row count comes from TITLES, so each
	 * title needs a class at its index.
	 */
	private static final Class<?>[] SCREENS = { Audio190441.class, Audio190467.class };
	private static final int[] TITLES = { R.string.Audio190441_activity_title, R.string.Audio190467_activity_title };

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String[] titles = new String[TITLES.length];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = getString(TITLES[i]);
		}
		final ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		startActivity(new Intent(this, SCREENS[position]));
	}
}
