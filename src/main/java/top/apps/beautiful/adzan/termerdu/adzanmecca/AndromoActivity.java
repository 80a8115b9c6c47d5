package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Base of the app's screens: the layout hook, the toolbar and its title, Up to the parent screen
 * and the options menu with About.
 */
public abstract class AndromoActivity extends AppCompatActivity {
	protected Toolbar toolbar;

	/**
	 * Tells whether Up can reach one of the screen's parent classes.
	 */
	static class ParentChecker {
		/**
		 * Every theme of this app is a material one, whose toolbar shows Up; the theme name only
		 * says which one the caller uses.
		 */
		boolean isParentReachable(final Activity activity, final String themeName) {
			return activity instanceof AndromoActivity && ((AndromoActivity) activity).getParentClass() != null;
		}
	}

	/**
	 * Sets the screen's layout.
	 */
	protected abstract void setContentView();

	/** True when the screen colours its window itself. */
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * Called once the screen is created, with the toolbar colour and the colour picked from its
	 * art; -1 when there is none.
	 */
	protected void onToolbarSwatchReady(final int toolbarColor, final int swatchColor) {
	}

	/** True for a screen that shows one item of a list. */
	protected boolean isDetailActivity() {
		return false;
	}

	/** The kind of screen, as analytics would name it. */
	protected String getActivityTypeForAnalytics() {
		return "";
	}

	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * The class names Up may go to, the first one that exists winning.
	 */
	public String[] getParentClassNamesArray() {
		return new String[0];
	}

	protected boolean isParentReachable() {
		return false;
	}

	private Class<?> getParentClass() {
		for (final String name : getParentClassNamesArray()) {
			try {
				return Class.forName(name);
			} catch (final ClassNotFoundException e) {
				// Try the next one.
			}
		}
		return null;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		if (isToolbarEnabled()) {
			toolbar = (Toolbar) findViewById(R.id.toolbar);
			if (toolbar != null) {
				setSupportActionBar(toolbar);
				if (getActionBar() != null) {
					getActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
				}
			}
		}
	}

	/**
	 * Runs after the subclass's onCreate, so its views exist; no art is picked, so the swatch is
	 * -1.
	 */
	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		final boolean colored = toolbar != null && toolbar.getBackground() instanceof ColorDrawable;
		onToolbarSwatchReady(colored ? ((ColorDrawable) toolbar.getBackground()).getColor() : -1, -1);
	}

	protected void setToolbarTitle(final int titleRes) {
		setTitle(titleRes);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return onCreateOptionsMenu(getMenuInflater(), menu, true);
	}

	/**
	 * Adds the menu every screen has; callSuper also gives the framework's menu handling a turn.
	 */
	protected boolean onCreateOptionsMenu(final MenuInflater inflater, final Menu menu, final boolean callSuper) {
		inflater.inflate(R.menu.common_options_menu, menu);
		return !callSuper || super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == R.id.about) {
			startActivity(new Intent(this, AndromoAboutActivity.class));
			return true;
		}
		if (item.getItemId() == android.R.id.home && isParentReachable()) {
			final Intent up = new Intent(this, getParentClass());
			up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(up);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
