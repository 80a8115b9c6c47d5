package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.widget.AdapterView;

/**
 * Dashboard activity that handles list item clicks for the Main Menu.
 * 
 */
public abstract class ActionBarListDashboardActivity extends DashboardActivity 
		implements AdapterView.OnItemClickListener {
}
