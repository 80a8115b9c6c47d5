/*
 * Drives Audio190441's context menu through TrackInfoTest.pick. Robolectric shadows set external
 * storage, granted permissions, the WRITE_SETTINGS app-op and the phone type before each choice.
 * Outcomes are read back from toasts, broadcasts, the default sound settings and the content
 * resolver. The permission test answers the screens that the app opens with receiveResult, in the
 * order the app asks for them.
 */
package top.apps.beautiful.adzan.termerdu.adzanmecca;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.media.RingtoneManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Set as ringtone, notification or alarm sound from Audio190441's context menu: the granted
 * flow, the write-settings and storage permission branches, and the refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {
	private final Harness harness = new Harness();

	/**
	 * The op is set for this app's uid and package. The tests switch it between MODE_ERRORED and
	 * MODE_ALLOWED.
	 */
	private void allowWriteSettings(final int mode) {
		shadowOf(harness.app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(),
				harness.app.getPackageName(), mode);
	}

	@Test
	public void alarmSoundIsSetFromTheContextMenu() throws Exception {
		// With storage mounted and the permission granted, picking sets the sound with no dialog
		// or permission page.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(harness.app).grantPermissions(WRITE_EXTERNAL_STORAGE);
		final Audio190441 screen = TrackInfoTest.open(harness, Audio190441.class);
		TrackInfoTest.pick(harness, screen, 0, "Set as alarm sound");
		assertEquals("The alarm sound is set.", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(harness.app).getBroadcastIntents().stream().anyMatch(i -> i.getAction().endsWith("SetRingtoneService.RINGTONE_SET")));
		final ContentResolver resolver = harness.app.getContentResolver();
		final android.net.Uri sound = getActualDefaultRingtoneUri(harness.app, TYPE_ALARM);
		// The stored media row must be flagged IS_ALARM=1.
		try (Cursor row = resolver.query(sound, new String[] { MediaStore.Audio.Media.IS_ALARM }, null, null, null)) {
			assertTrue(row.moveToFirst());
			assertEquals(1, row.getInt(0));
		}
		// The sound's content must equal the first row's asset byte for byte.
		assertArrayEquals(harness.app.getAssets().open("Audio190441/playlist_664584_492824_190441/fajr.ogg").readAllBytes(),
				resolver.openInputStream(sound).readAllBytes());
	}

	@Test
	public void writeSettingsPageThenStoragePermissionDecide() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With the op refused, picking leads to a dialog whose positive button opens the
		// write-settings page for this package.
		allowWriteSettings(AppOpsManager.MODE_ERRORED);
		final Audio190441 screen = TrackInfoTest.open(harness, Audio190441.class);
		final ShadowActivity shadow = shadowOf(screen);
		TrackInfoTest.pick(harness, screen, 1, "Set as alarm sound");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		harness.run();
		final ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS + " package:" + harness.app.getPackageName(),
				settings.intent.getAction() + " " + settings.intent.getDataString());
		// The op is allowed before the result comes back. Even with RESULT_CANCELED, the screen
		// goes on to ask for storage, as the loop's first pass expects.
		allowWriteSettings(AppOpsManager.MODE_ALLOWED);
		shadow.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);

		// The first pass answers the pending alarm request with a denial. The second pass picks
		// the notification sound and grants it.
		for (final int answer : new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED }) {
			if (answer == PackageManager.PERMISSION_GRANTED) {
				TrackInfoTest.pick(harness, screen, 1, "Set as notification sound");
			}
			final Intent ask = shadow.getNextStartedActivityForResult().intent;
			final String[] asked = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
			assertArrayEquals(new String[] { WRITE_EXTERNAL_STORAGE }, asked);
			// The result carries the names and results extras that a permission request returns.
			shadow.receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
					.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] { answer }));
			harness.run();
		}
		// Denied (-1) for the alarm sound: nothing set; granted (0) for the notification sound.
		assertNull(getActualDefaultRingtoneUri(harness.app, TYPE_ALARM));
		assertNotNull(getActualDefaultRingtoneUri(harness.app, TYPE_NOTIFICATION));
	}

	@Test
	public void streamsNoStorageAndPhonelessRingtonesAreRefused() throws Exception {
		TrackInfoTest.saveStream(harness.app, "live");
		shadowOf(harness.app).grantPermissions(WRITE_EXTERNAL_STORAGE);
		// Without a phone, the menu offers no "Set as ringtone" entry.
		shadowOf(harness.app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		final Audio190441 screen = TrackInfoTest.open(harness, Audio190441.class);
		// Storage is removed after the screen opens, so the check happens when the item is picked.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(TrackInfoTest.pick(harness, screen, 0, "Set as alarm sound").contains("Set as ringtone"));
		// The storage refusal comes first. Only after remounting does the stream refusal appear,
		// and neither choice sets an alarm sound.
		assertEquals("No external storage: unable to set the alarm sound.", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TrackInfoTest.pick(harness, screen, 0, "Set as alarm sound");
		assertEquals("A live stream can't be set as the alarm sound.", ShadowToast.getTextOfLatestToast());
		assertNull(getActualDefaultRingtoneUri(harness.app, TYPE_ALARM));
	}
}
