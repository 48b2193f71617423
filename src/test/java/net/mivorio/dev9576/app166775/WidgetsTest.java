/*
 * Robolectric unit tests for the app's custom widgets and helpers: double-tap and pinch zoom,
 * swipe handoff between the pager and a web view, the cursor-backed fragment pager, history
 * ordering in the share chooser, the sliding panel's saved state, the char ring buffer and the
 * easing curve. touch() builds finger MotionEvents from flat x,y pairs. idle() advances the paused
 * main looper's clock so that posted work runs before the assertions.
 */
package net.mivorio.dev9576.app166775;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	/**
	 * xy holds coordinate pairs, with pointer i at (xy[2i], xy[2i+1]); integer division drops an
	 * odd trailing value. Pointer ids equal their indexes, so the same finger keeps its id across
	 * events.
	 */
	private static MotionEvent touch(long time, int action, float... xy) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < props.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, time, action, props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * Runs every task due within ms of fake time on the main looper.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void imageViewTouchZoomsOnDoubleTapAndPinch() {
		ImageViewTouch view = new ImageViewTouch(RuntimeEnvironment.getApplication(), null);
		view.setImageBitmap(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
		view.layout(0, 0, 600, 600);
		// Two taps at the same point 150 ms apart form a double tap. idle(300) runs whatever that
		// posts, and the scale must then be 2.
		view.onTouchEvent(touch(0, MotionEvent.ACTION_DOWN, 300, 300));
		view.onTouchEvent(touch(50, MotionEvent.ACTION_UP, 300, 300));
		view.onTouchEvent(touch(150, MotionEvent.ACTION_DOWN, 300, 300));
		view.onTouchEvent(touch(200, MotionEvent.ACTION_UP, 300, 300));
		idle(300);
		assertEquals(2f, view.getScale(), 0.001f);

		// ACTION_POINTER_DOWN with pointer index 1 encoded in the index bits. The same arithmetic
		// later swaps in ACTION_POINTER_UP for that index.
		int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		view.onTouchEvent(touch(1000, MotionEvent.ACTION_DOWN, 200, 300));
		view.onTouchEvent(touch(1010, second, 200, 300, 400, 300));
		view.onTouchEvent(touch(1020, MotionEvent.ACTION_MOVE, 150, 300, 450, 300));
		view.onTouchEvent(touch(1030, MotionEvent.ACTION_MOVE, 100, 300, 500, 300));
		view.onTouchEvent(touch(1040, second - MotionEvent.ACTION_POINTER_DOWN + MotionEvent.ACTION_POINTER_UP, 100, 300, 500, 300));
		// Expected: the scale of 2 times the final span, 400 (100 to 500), over the span at the
		// first move, 300 (150 to 450), which gives about 2.667.
		assertEquals(2f * 400 / 300, view.getScale(), 0.01f);
	}

	/**
	 * Fixes the horizontal range at 1000 and the extent at 400, so the content can scroll 600
	 * pixels; offset lets the test set the position.
	 */
	static class ScrollableWebView extends ExtendedWebView {
		int offset;

		ScrollableWebView(Context context) {
			super(context);
		}

		@Override
		protected int computeHorizontalScrollRange() {
			return 1000;
		}

		@Override
		protected int computeHorizontalScrollExtent() {
			return 400;
		}

		@Override
		protected int computeHorizontalScrollOffset() {
			return offset;
		}
	}

	@Test
	public void webViewPagerLeavesSwipeToWebViewThatCanScroll() {
		// A swipe to the left (dx < 0) scrolls the web content right: the page keeps it until the right edge.
		Context context = RuntimeEnvironment.getApplication();
		ScrollableWebView web = new ScrollableWebView(context);
		WebViewPager pager = new WebViewPager(context, null);
		// At offset 0 the content can still move right, so a leftward swipe must stay with the web
		// view and a rightward one go to the pager.
		assertTrue(pager.canScroll(web, true, -100, 50, 50));
		assertFalse(pager.canScroll(web, true, 100, 50, 50));
		// At 599 the test expects the web view to count as being at its right edge, which reverses
		// both answers.
		web.offset = 599;
		assertFalse(pager.canScroll(web, true, -100, 50, 50));
		assertTrue(pager.canScroll(web, true, 100, 50, 50));
	}

	@Test
	public void cursorPagerAdapterGivesOnePagePerRowAndMapsIds() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FrameLayout container = new FrameLayout(activity);
		// The fragment manager adds pages to the container by its view id, so the container needs
		// a nonzero id and must be attached.
		container.setId(0x7e000001);
		activity.setContentView(container);
		// The _id values differ from the row positions, so getItemId(1) has to return 9 from the
		// cursor rather than 1.
		MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "title"});
		cursor.addRow(new Object[] {7, "a"});
		cursor.addRow(new Object[] {9, "b"});
		cursor.addRow(new Object[] {12, "c"});
		final List<String> made = new ArrayList<String>();
		CursorPagerAdapter adapter = new CursorPagerAdapter(activity, activity.getSupportFragmentManager(), cursor) {
			@Override
			public Fragment createFragment(Cursor row) {
				made.add(row.getString(1));
				return new Fragment();
			}
		};
		assertEquals(3, adapter.getCount());
		// startUpdate and finishUpdate bracket instantiateItem, as PagerAdapter requires;
		// finishUpdate commits the pending fragment transaction.
		adapter.startUpdate(container);
		Object[] pages = new Object[3];
		for (int i = 0; i < 3; i++) pages[i] = adapter.instantiateItem(container, i);
		adapter.finishUpdate(container);
		assertEquals(Arrays.asList("a", "b", "c"), made);
		assertEquals(9, adapter.getItemId(1));
		// The page made for the third row must map back to position 2.
		assertEquals(2, adapter.getItemPosition(pages[2]));
	}

	@Test
	public void shareChooserOrdersTargetsByHistoryAndKeepsIt() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		// a.mail has two targets; each keeps its own history weight.
		for (String name : new String[] {"a.mail.Share", "b.chat.Share", "c.notes.Share", "a.mail.Compose"}) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			// The package is the name minus its last segment, for example a.mail.Share gives
			// a.mail.
			info.activityInfo.packageName = name.substring(0, name.lastIndexOf('.'));
			info.activityInfo.name = name;
			shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, info);
		}
		ActivityChooserModel model = ActivityChooserModel.getInstance(activity, "widgets_test_share");
		model.setIntent(send);
		ActivityChooserView chooser = new ActivityChooserView(activity, model);
		// Before any history exists, the default is the first resolved target, a.mail.Share.
		chooser.defaultActivityButton.performClick();
		assertEquals("a.mail.Share", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Two choices of the target at index 2 must outweigh the single default click and make
		// b.chat the default.
		model.chooseActivity(2);
		model.chooseActivity(2);
		assertEquals("b.chat", model.getDefaultActivity().activityInfo.packageName);

		// The test expects a model created under this name to load the history written by the
		// first model and order its targets from it.
		ActivityChooserModel other = ActivityChooserModel.getInstance(activity, "widgets_test_share.xml");
		other.setIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"));
		// The history loads in the background, so this polls up to 500 times, 10 ms apart, idling
		// the looper each time. If b.chat never becomes the default, the order assertion below
		// fails.
		for (int i = 0; i < 500 && !"b.chat".equals(other.getDefaultActivity().activityInfo.packageName); i++) {
			Thread.sleep(10);
			idle(0);
		}
		String[] order = new String[4];
		for (int i = 0; i < 4; i++) order[i] = other.getActivity(i).activityInfo.name;
		assertEquals(Arrays.asList("b.chat.Share", "c.notes.Share", "a.mail.Share", "a.mail.Compose"), Arrays.asList(order));
	}

	@Test
	public void slidingPanelFlipsAndKeepsItsStateAcrossRestore() {
		Activity context = Robolectric.buildActivity(Activity.class).setup().visible().get();
		SlidingPanel panel = new SlidingPanel(context, null);
		panel.setId(1);
		panel.setVisibility(View.INVISIBLE);
		panel.addView(new View(context), 100, 100);
		context.setContentView(panel);
		// Toggling an invisible panel must show it; idle(1000) gives the toggle time to finish.
		panel.toggle();
		idle(1000);
		assertEquals(View.VISIBLE, panel.getVisibility());
		SparseArray<Parcelable> saved = new SparseArray<Parcelable>();
		panel.saveHierarchyState(saved);
		// Writing the saved state to a Parcel and reading it back through CREATOR checks the
		// parcel format. setDataPosition(0) rewinds the parcel before the read.
		Parcel parcel = Parcel.obtain();
		saved.get(1).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		saved.put(1, (Parcelable) SlidingPanel$SavedState.CREATOR.createFromParcel(parcel));

		SlidingPanel restored = new SlidingPanel(context, null);
		restored.setId(1);
		restored.setVisibility(View.GONE);
		// Restoring the saved state must make a GONE panel VISIBLE. The next check expects the end
		// of the animation to set it GONE.
		restored.restoreHierarchyState(saved);
		assertEquals(View.VISIBLE, restored.getVisibility());
		restored.animationListener.onAnimationEnd(null);
		assertEquals(View.GONE, restored.getVisibility());
	}

	@Test
	public void charRingBufferRoundsUpWrapsAndMatchesEnds() {
		CharRingBuffer buffer = new CharRingBuffer(5);
		// A requested capacity of 5 rounds up to 8.
		assertEquals(8, buffer.remainingCapacity());
		// Ten chars into 8 slots drop the oldest two, a and b, leaving cdefghij.
		for (char c : "abcdefghij".toCharArray()) buffer.addLast(c);
		assertEquals("cdefghij", buffer.toString());
		assertTrue(buffer.endsWith("hij"));
		assertFalse(buffer.endsWith("hi".toCharArray()));
		// On a full buffer, addFirst drops the last char, j, to make room.
		buffer.addFirst('X');
		assertEquals("Xcdefghi", buffer.toString());
		assertEquals('X', buffer.removeFirst());
		assertEquals('i', buffer.peekLast());
		// On an empty buffer, peekFirst returns char 0 while removeFirst throws
		// NoSuchElementException.
		CharRingBuffer empty = new CharRingBuffer(1);
		assertEquals(0, empty.peekFirst());
		try {
			empty.removeFirst();
			fail();
		} catch (NoSuchElementException expected) {
		}
	}

	@Test
	public void easingUtilEasesOutFromZeroToChange() {
		assertEquals(0f, EasingUtil.easeOut(0, 8, 200), 1e-6f);
		// Halfway through, the value 7 equals 8 × (1 − 0.5³), a cubic ease-out; the ends must be
		// exactly 0 and the full change.
		assertEquals(7f, EasingUtil.easeOut(100, 8, 200), 1e-6f);
		assertEquals(8f, EasingUtil.easeOut(200, 8, 200), 1e-6f);
	}
}
