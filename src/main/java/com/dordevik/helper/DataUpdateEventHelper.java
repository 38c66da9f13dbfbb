/*
 * A static, process-wide event bus keyed by EDataEvent. Listeners register per event type, and
 * raise queues one call per listener through a Handler. Each listener runs separately, and its
 * exceptions are passed to AppHelper.handleError.
 */
package com.dordevik.helper;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DataUpdateEventHelper {
	private static Map<EDataEvent, ArrayList<IDataEventListener>> dateEventUpdateListeners = new HashMap<EDataEvent, ArrayList<IDataEventListener>>();

	public interface IDataEventListener {
		public void onDataUpdate(EDataEvent type, Object tag);
	}

	/**
	 * A listener is added once per type. It is then called at once, on the caller's thread with a
	 * null tag, so it can load its current state.
	 */
	public static void addListener(EDataEvent type,
			final IDataEventListener dataEventListener) {
		ArrayList<IDataEventListener> list = null;
		if (dateEventUpdateListeners.containsKey(type))
			list = dateEventUpdateListeners.get(type);
		else {
			list = new ArrayList<IDataEventListener>();
			dateEventUpdateListeners.put(type, list);
		}
		if (!list.contains(dataEventListener))
			list.add(dataEventListener);
		dataEventListener.onDataUpdate(type, null);
	}

	public static void removeListener(EDataEvent type,
			IDataEventListener dataEventListener) {
		if (dateEventUpdateListeners.containsKey(type)) {
			ArrayList<IDataEventListener> list = dateEventUpdateListeners
					.get(type);
			if (list.contains(dataEventListener))
				list.remove(dataEventListener);
		}
	}

	public static void raise(final EDataEvent type) {
		raise(type, null);
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so raise must run on a thread that has
	 * one. Listeners run after raise returns, and one failing listener does not stop the rest.
	 */
	public static void raise(final EDataEvent type, final Object tag) {
		if (dateEventUpdateListeners.containsKey(type)) {
			final ArrayList<IDataEventListener> list = dateEventUpdateListeners
					.get(type);
			for (final IDataEventListener listener : list) {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						try {
							listener.onDataUpdate(type, tag);
						} catch (Exception ex) {
							AppHelper.handleError(ex);
						}
					}
				});
			}
		}
	}
}
