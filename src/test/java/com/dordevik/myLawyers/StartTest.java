/*
 * A Robolectric test of the app's first start. After AppHost.launch, it checks that the home pager
 * and its 首页 label show, then compares the app's local area and specialty tables with the
 * backend's store. It then turns the first-run guide to its last page, recreates the guide, and
 * checks that a start button is visible there.
 */
package com.dordevik.myLawyers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.dordevik.db.AreaDbHelper;
import com.dordevik.db.CacheWrapperDbHelper;
import com.dordevik.db.LawSpecDbHelper;
import com.dordevik.model.LawSpec;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@After
	public void tearDown() {
		AppHost.stop();
	}

	@Test
	public void homeScreenShowsWithTheBackendsAreasAndSpecialties() throws Exception {
		MainActivity main = AppHost.launch();
		assertEquals(View.VISIBLE, main.findViewById(R.id.fragmentPager).getVisibility());
		assertTrue(AppHost.visibleTexts(main.getWindow().getDecorView()).contains("首页"));
		final int areas = AppHost.backend.store.areas.size();
		// Polls until the local area table holds as many areas as the backend's store, then until
		// CacheWrapperDbHelper no longer gives -1 for the specialty key.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AreaDbHelper.getList().size() == areas;
			}
		});
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return CacheWrapperDbHelper.getValue("Easy.CMS.LawSpec") != -1;
			}
		});
		// Specialties of type 法务专长 are checked against the local table by ID, and all others by
		// name.
		for (LawSpec spec : AppHost.backend.store.lawSpecs) {
			if (spec.Type == LawSpec.ELawSpecType.法务专长) assertEquals(spec.Name, LawSpecDbHelper.get(spec.ID).Name);
			else assertEquals(spec.ID, LawSpecDbHelper.get(spec.Name).ID);
		}

		// The first-run guide, turned to its last page and rebuilt from its saved state, still shows its start button there.
		ActivityController<FirstRunActivity> guide = Robolectric.buildActivity(FirstRunActivity.class).setup();
		((ViewPager) guide.get().findViewById(R.id.fragmentPager)).setCurrentItem(2);
		AppHost.idle();
		ViewPager pager = guide.recreate().get().findViewById(R.id.fragmentPager);
		pager.setCurrentItem(2);
		AppHost.idle();
		boolean shown = false;
		// btnOK is searched for across every view under the pager, and one visible instance is
		// enough.
		for (View v : AppHost.find(pager, View.class)) shown |= v.getId() == R.id.btnOK && v.getVisibility() == View.VISIBLE;
		assertTrue(shown);
	}
}
