/*
 * Three view checks. The first draws the playlist's RecyclerView onto a Canvas that records every
 * drawRect, then compares the divider rectangles and row gaps with the material_padding dimension.
 * The second builds an AspectRatioImageView from an attribute set inside a 1000 px ancestor with
 * id recycler, measures it against a 200x100 drawable, and returns the size as "WxH". The third
 * passes GlideConfiguration a GlideBuilder that records each setDecodeFormat call.
 */
package top.apps.beautiful.adzan.termerdu.adzanmecca;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
	/** On the playlist the header row has no gap; the others have one with the line drawn in it, just above the row. */
	@Test
	public void playlistDividersFillTheGapsBeforeRows() {
		final Harness harness = new Harness();
		harness.service(AudioService.class);
		final Audio190441 screen = Robolectric.buildActivity(Audio190441.class).setup().get();
		harness.run();
		final RecyclerView list = screen.findViewById(R.id.recycler);
		final List<RectF> lines = new ArrayList<>();
		// Every rectangle passed to drawRect is copied and kept in order; the dividers are taken
		// to be the only rectangles drawn this way.
		list.draw(new Canvas() {
			@Override
			public void drawRect(final RectF rect, final Paint paint) {
				lines.add(new RectF(rect));
			}
		});
		final int spacing = screen.getResources().getDimensionPixelOffset(R.dimen.material_padding);
		// The divider's thickness is read from the first line drawn.
		final int line = (int) lines.get(0).height();
		assertEquals(0, list.getChildAt(0).getTop());
		for (int i = 1; i < list.getChildCount(); i++) {
			final View row = list.getChildAt(i);
			// The first row after the header also gets the edge offset.
			assertEquals((i == 1 ? 2 : 1) * spacing + line, row.getTop() - list.getChildAt(i - 1).getBottom());
			assertEquals(row.getTop(), lines.get(i - 1).bottom, 0);
		}
		final Rect last = new Rect();
		// A new decoration, asked with a null state about child 4, must give that row spacing
		// below as well as the usual gap above.
		new SelectiveDividerItemDecoration(screen, null, LinearLayoutManager.VERTICAL).getItemOffsets(last, list.getChildAt(4), list, null);
		assertEquals(new Rect(0, spacing + line, 0, spacing), last);
	}

	/** A 200x100 image fitted to the width, the height, both, and both within a quarter of a 1000 px ancestor. */
	@Test
	public void aspectRatioImageViewFitsItsSpace() {
		// The drawable is 2:1. Width 300 gives height 150; height 150 gives width 300. In a
		// 400x300 box the width binds, because 300 tall would need 600 wide, so the result is
		// 400x200. A ratio of 0.25 caps the width at 250 of the ancestor's 1000, giving 250x125.
		assertEquals("300x150", measure("width", "1", 300, 1000));
		assertEquals("300x150", measure("height", "1", 1000, 150));
		assertEquals("400x200", measure("width|height", "1", 400, 300));
		assertEquals("250x125", measure("width|height", "0.25", 400, 300));
	}

	@Test
	public void glideConfigurationPrefersArgb8888() {
		final Context context = RuntimeEnvironment.getApplication();
		final List<DecodeFormat> formats = new ArrayList<>();
		// The subclass records each decode format set, so the test can check that applyOptions
		// sets PREFER_ARGB_8888 exactly once.
		new GlideConfiguration().applyOptions(context, new GlideBuilder(context) {
			@Override
			public GlideBuilder setDecodeFormat(final DecodeFormat format) {
				formats.add(format);
				return super.setDecodeFormat(format);
			}
		});
		assertEquals(Collections.singletonList(DecodeFormat.PREFER_ARGB_8888), formats);
	}

	private static String measure(final String adjust, final String ratio, final int width, final int height) {
		final Context context = RuntimeEnvironment.getApplication();
		final FrameLayout ancestor = new FrameLayout(context);
		ancestor.setId(R.id.recycler);
		// The 1000 px size is given only as layout params; the ancestor itself is never measured
		// or laid out.
		ancestor.setLayoutParams(new ViewGroup.LayoutParams(1000, 1000));
		final FrameLayout parent = new FrameLayout(context);
		ancestor.addView(parent);
		final AspectRatioImageView view = new AspectRatioImageView(context, Robolectric.buildAttributeSet().addAttribute(R.attr.adjust, adjust)
				.addAttribute(R.attr.limitingAncestor, "@id/recycler").addAttribute(R.attr.limitWidthRatio, ratio).build());
		parent.addView(view);
		final ShapeDrawable image = new ShapeDrawable();
		image.setIntrinsicWidth(200);
		image.setIntrinsicHeight(100);
		view.setImageDrawable(image);
		// Both specs are EXACTLY, yet the result can be smaller than them (400x300 gives 400x200),
		// so the view works out its own size.
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		return view.getMeasuredWidth() + "x" + view.getMeasuredHeight();
	}
}
