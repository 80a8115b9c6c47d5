package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class AndromoAboutActivity extends AppCompatActivity {
	protected Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Inflate the layout for this activity
		this.setContentView(R.layout.about_layout);

		// Set up the appbar toolbar
		this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
		if (this.toolbar != null) {
			this.setSupportActionBar(this.toolbar);
		}

		// The bar is configured only when one is available.
		final ActionBar ab = this.getSupportActionBar();
		if (ab != null) {
			ab.a();
			ab.c(false);
			ab.b();
			ab.a(true);
			ab.b(true);

			// The title is the about-title format string with the app name substituted in.
			ab.a(this.getString(R.string.about_dialog_title, this.getString(R.string.app_name)));
		}

		final TextView version = (TextView) this.findViewById(R.id.app_version);
		if (version != null) {
			// Html.fromHtml renders any markup in the formatted version string; the version name
			// comes from AppInfo.
			version.setText(Html.fromHtml(this.getString(R.string.about_dialog_app_version, AppInfo.getVersionName(this))));
		}

		final TextView developer = (TextView) this.findViewById(R.id.app_developer);
		if (developer != null) {
			// The developer name is passed wrapped in bold tags, which Html.fromHtml renders as
			// bold text; the view is then forced visible.
			developer.setText(Html.fromHtml(this.getString(R.string.about_dialog_developed_by, "<b>Sample Studio</b>")));
			developer.setVisibility(View.VISIBLE);
		}

		final TextView build = (TextView) this.findViewById(R.id.build_version);
		if (build != null) {
			build.setText(this.getString(R.string.about_dialog_build_version, "5.0.8/428"));
		}

		final TextView copyright = (TextView) this.findViewById(R.id.copyright);
		if (copyright != null) {
			copyright.setText(this.getString(R.string.about_dialog_copyright, "2017"));
		}

		// Of the optional views below, only the separator is shown; the analytics notice, about
		// section, logo, banner and custom text are hidden.
		final View analyticsNotice = this.findViewById(R.id.analytics_notice);
		if (analyticsNotice != null) {
			analyticsNotice.setVisibility(View.GONE);
		}

		final View aboutSeparator = this.findViewById(R.id.about_separator);
		if (aboutSeparator != null) {
			aboutSeparator.setVisibility(View.VISIBLE);
		}

		final View about = this.findViewById(R.id.about_andromo);
		if (about != null) {
			about.setVisibility(View.GONE);
		}

		final View logo = this.findViewById(R.id.andromo_logo);
		if (logo != null) {
			logo.setVisibility(View.GONE);
		}

		final View banner = this.findViewById(R.id.andromo_banner);
		if (banner != null) {
			banner.setVisibility(View.GONE);
		}

		final TextView customText = (TextView) this.findViewById(R.id.custom_text);
		if (customText != null) {
			customText.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The home item finishes the activity, but every item, home included, still goes to
			// the superclass, and its result is returned.
			case android.R.id.home: {
				this.finish();
			}
		}
		return (super.onOptionsItemSelected(item));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
