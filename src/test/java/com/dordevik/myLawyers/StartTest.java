/*
 * Launches the app against the in-process backend and checks that the home pager shows with its 首页
 * text. It then checks that the backend's areas and law specialties reach the local database
 * helpers, waiting for each asynchronous sync.
 */
package com.dordevik.myLawyers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dordevik.db.AreaDbHelper;
import com.dordevik.db.CacheWrapperDbHelper;
import com.dordevik.db.LawSpecDbHelper;
import com.dordevik.model.LawSpec;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		// Areas sync in the background, so the check polls until the local count matches the
		// backend's.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AreaDbHelper.getList().size() == areas;
			}
		});
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getValue gives -1 while the key has no cache entry, so a stored value means the
				// specialties have synced.
				return CacheWrapperDbHelper.getValue("Easy.CMS.LawSpec") != -1;
			}
		});
		for (LawSpec spec : AppHost.backend.store.lawSpecs) {
			// Specialties of type 法务专长 are checked through the ID lookup and all others through
			// the name lookup.
			if (spec.Type == LawSpec.ELawSpecType.法务专长) assertEquals(spec.Name, LawSpecDbHelper.get(spec.ID).Name);
			else assertEquals(spec.ID, LawSpecDbHelper.get(spec.Name).ID);
		}
	}
}
