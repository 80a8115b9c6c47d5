package top.apps.beautiful.adzan.termerdu.adzanmecca;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Audio190441Test {
	@Test
	public void listsAndPlays() {
		final Harness harness = new Harness();
		final AudioService service = harness.service(AudioService.class);
		final ActivityController<Audio190441> controller = Robolectric.buildActivity(Audio190441.class).setup();
		harness.run();
		final Audio190441 screen = controller.get();
		final RecyclerView recycler = screen.findViewById(R.id.recycler);
		System.out.println("rows " + recycler.getChildCount());
		for (int i = 0; i < recycler.getChildCount(); i++) {
			System.out.println(((TextView) recycler.getChildAt(i).findViewById(R.id.row_title)).getText());
		}
		recycler.getChildAt(1).performClick();
		harness.run();
		shadowOf(service.player.mediaPlayer).invokePreparedListener();
		harness.run();
		System.out.println(service.getState() + " " + ((TextView) screen.findViewById(R.id.track_title)).getText() + " " + ((TextView) screen.findViewById(R.id.time_total)).getText());
	}
}
