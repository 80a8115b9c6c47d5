package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.widget.AdapterView;

/**
 * Base activity that handles list item clicks.
 * 
 */
public abstract class ActionBarListActivity extends AndromoActivity 
		implements AdapterView.OnItemClickListener {
}
