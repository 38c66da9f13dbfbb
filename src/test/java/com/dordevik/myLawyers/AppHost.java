package com.dordevik.myLawyers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;

/** The host's part: starts the backend stand-in and the app as its users start it, and drives its screens. */
public class AppHost {
	public static Backend backend;
	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	/** Starts the backend stand-in, points the app's dev run mode at it, and launches MainActivity past the first-run guide and the splash. */
	public static MainActivity launch() throws Exception {
		resetStatics();
		backend = Backend.start(0);
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
		app.getSharedPreferences("share", Context.MODE_PRIVATE).edit().putInt("runMode", 2)
				.putString("devServerBaseUrl", backend.baseUrl()).putString("devServerResUrl", backend.baseUrl()).commit();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity main = track(Robolectric.buildActivity(MainActivity.class, launcher).setup());
		Intent guide = shadowOf(main).getNextStartedActivity();
		if (guide != null) {
			FirstRunActivity first = Robolectric.buildActivity(FirstRunActivity.class, guide).setup().get();
			idle();
			android.support.v4.view.ViewPager pager = first.findViewById(R.id.fragmentPager);
			pager.setCurrentItem(pager.getAdapter().getCount() - 1);
			idle();
			View ok = null;
			for (View v : find(first.getWindow().getDecorView(), View.class)) {
				if (v.getId() == R.id.btnOK && v.getVisibility() == View.VISIBLE) ok = v;
			}
			ok.performClick();
			shadowOf(main).receiveResult(guide, shadowOf(first).getResultCode(), shadowOf(first).getResultIntent());
		}
		final View splash = main.findViewById(R.id.ivSplash);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return splash.getVisibility() == View.GONE;
			}
		});
		return main;
	}

	/** The app keeps its session, caches and listeners in statics, which outlive one test in the same sandbox. */
	static void resetStatics() throws Exception {
		String[][] fields = { { "com.dordevik.db.DbHelper", "instance" }, { "com.dordevik.db.AreaDbHelper", "map" },
				{ "com.dordevik.db.LawSpecDbHelper", "map1" }, { "com.dordevik.db.LawSpecDbHelper", "map2" },
				{ "com.dordevik.helper.SessionHelper", "ActiveUser" }, { "com.dordevik.helper.AccountHelper", "Account" } };
		for (String[] f : fields) {
			java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		listeners().clear();
	}

	/** The app's data-event listeners, by event. */
	@SuppressWarnings("unchecked")
	static Map<?, ? extends List<?>> listeners() throws Exception {
		java.lang.reflect.Field listeners = com.dordevik.helper.DataUpdateEventHelper.class.getDeclaredField("dateEventUpdateListeners");
		listeners.setAccessible(true);
		return (Map<?, ? extends List<?>>) listeners.get(null);
	}

	/** Whether a data event still reaches this screen or fragment, or a listener it made. */
	public static boolean listening(Object owner) throws Exception {
		for (List<?> list : listeners().values()) {
			for (Object l : list) if (l == owner || l.getClass().getEnclosingClass() == owner.getClass()) return true;
		}
		return false;
	}

	private static <T extends Activity> T track(ActivityController<T> controller) {
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/** Closes a screen that launch or next opened, as the system does once it is left: paused, stopped, destroyed. */
	public static void close(Activity a) {
		controllers.remove(a).pause().stop().destroy();
		idle();
	}

	/** Makes an account on the backend (as the app's sign-up would) and logs it in through the app's SessionHelper. */
	public static void signIn(String phone, String password, boolean lawyer) throws Exception {
		String encrypted = com.dordevik.helper.CryptographyHelper.encrypt(password);
		backend.createUser(phone, encrypted, lawyer);
		com.dordevik.helper.SessionHelper.login(phone, encrypted, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return com.dordevik.helper.SessionHelper.isLogin();
			}
		});
	}

	public static void stop() {
		com.dordevik.helper.AppHelper.stopLoop();
		if (backend != null) backend.stop();
		backend = null;
	}

	/** Runs the main looper's due work. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets requests finish and due work run (the clock moves on) until the condition holds; a condition that throws (a view not yet filled) is tried again. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		Exception last = null;
		for (int i = 0; i < 300; i++) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			try {
				if (condition.call()) return;
			} catch (NullPointerException | IndexOutOfBoundsException e) {
				last = e;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting", last);
	}

	/** The activity the given one started last, created and shown. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T a = track(Robolectric.buildActivity(cls, intent).setup());
			idle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The root views of the fragments of that type the activity shows, in page order. */
	public static List<View> fragmentViews(android.support.v4.app.FragmentActivity a, Class<?> type) {
		List<View> out = new ArrayList<View>();
		for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) out.add(f.getView());
		return out;
	}

	/** A bought recommendation day of that lawyer, starting then, as the backend's /V1/Ad/Buy records it. */
	public static void ad(int lawyerId, com.dordevik.model.LawAd.EType type, java.util.Date start) {
		com.dordevik.model.LawAd ad = new com.dordevik.model.LawAd();
		ad.LawyerID = lawyerId;
		ad.Type = type;
		ad.StartDate = start;
		ad.Count = 1;
		synchronized (backend.store) {
			backend.store.lawAds.add(ad);
		}
	}

	/** Midnight, days from today. */
	public static java.util.Date day(int days) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.set(java.util.Calendar.HOUR_OF_DAY, 0);
		c.set(java.util.Calendar.MINUTE, 0);
		c.set(java.util.Calendar.SECOND, 0);
		c.set(java.util.Calendar.MILLISECOND, 0);
		c.add(java.util.Calendar.DATE, days);
		return c.getTime();
	}

	public static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) found.add(type.cast(root));
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(find(((ViewGroup) root).getChildAt(i), type));
		}
		return found;
	}

	/** The texts a user sees on the screen. */
	public static List<String> visibleTexts(View root) {
		List<String> texts = new ArrayList<String>();
		for (TextView t : find(root, TextView.class)) {
			if (t.isShown() && t.getText().length() > 0) texts.add(t.getText().toString());
		}
		return texts;
	}
}
