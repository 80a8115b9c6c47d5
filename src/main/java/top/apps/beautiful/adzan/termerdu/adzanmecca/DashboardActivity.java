package top.apps.beautiful.adzan.termerdu.adzanmecca;

/**
 * Base of the main menu: its layout, a toolbar over the list of screens.
 */
public abstract class DashboardActivity extends AndromoActivity {
	@Override
	protected void setContentView() {
		setContentView(R.layout.main_menu);
	}
}
