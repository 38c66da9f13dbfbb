/*
 * Checks two custom widgets in a bare activity: a MyToolbar taken from the fragment_issue layout
 * and a MyCollectionLayout built in code. Both tests record listener calls in events, which shows
 * which selection changes are reported and in what order.
 */
package com.dordevik.myLawyers;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.dordevik.activity.MyCollectionLayout;
import com.dordevik.activity.MyExButton;
import com.dordevik.activity.MyImageButton;
import com.dordevik.activity.MyToolbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {
	/**
	 * JUnit makes a new instance for every test, so each test gets its own activity and empty
	 * events list.
	 */
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final List<String> events = new ArrayList<String>();

	@Test
	public void toolbarSelectItemMovesTheSelectionWithoutTellingTheListener() {
		View root = LayoutInflater.from(activity).inflate(R.layout.fragment_issue, null);
		MyToolbar toolbar = AppHost.find(root, MyToolbar.class).get(0);
		toolbar.setOnToolbarItemSelectedListener(new MyToolbar.OnItemSelectedListener() {
			public void onToolbarItemSelected(MyImageButton btn, int index) {
				events.add("selected " + index);
			}
		});
		// Selecting in code moves the selection but must not call the listener; only the click
		// below does.
		toolbar.selectItem(1);
		assertEquals(Arrays.asList(1), toolbar.getSelectedIndex());
		assertEquals(0, events.size());
		AppHost.find(toolbar, MyImageButton.class).get(2).performClick();
		assertEquals(Arrays.asList(2), toolbar.getSelectedIndex());
		assertEquals(Arrays.asList("selected 2"), events);
	}

	MyCollectionLayout collection(boolean multiple) {
		MyCollectionLayout layout = new MyCollectionLayout(activity,
				Robolectric.buildAttributeSet().addAttribute(R.attr.multipleSelect, String.valueOf(multiple)).build());
		layout.setListener(new MyCollectionLayout.CollectionListener() {
			public void cellRender(MyExButton btn, Object item) {
				btn.setText(item.toString());
			}

			public void onCellSelected(int index, MyExButton btn, Object item) {
				events.add("+" + item);
			}

			public void onCellUnSelected(int index, MyExButton btn, Object item) {
				events.add("-" + item);
			}
		});
		layout.loadData(Arrays.asList("实务", "案例", "其他"));
		// Taps the first cell, then the second cell twice, so the events show both switching and
		// re-tapping.
		layout.getChildAt(0).performClick();
		layout.getChildAt(1).performClick();
		layout.getChildAt(1).performClick();
		return layout;
	}

	@Test
	public void collectionSelectsOneCellUnlessMultiple() {
		collection(false);
		// In single mode, tapping 案例 first unselects 实务, and tapping 案例 again while it is selected
		// reports nothing.
		assertEquals(Arrays.asList("+实务", "-实务", "+案例"), events);
		// Both layouts write to the same list, so it is cleared between them.
		events.clear();
		collection(true);
		// In multiple mode both cells stay selected, and the second tap on 案例 unselects it.
		assertEquals(Arrays.asList("+实务", "+案例", "-案例"), events);
	}
}
