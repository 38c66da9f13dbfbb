/*
 * Links a fragment to DataUpdateEventHelper so updates that arrive while the fragment is hidden
 * are delivered when it starts again. Each bound event has a pair of guids: a new guid marks an
 * arrival, and copying it into eventGuid marks it handled.
 */
package com.dordevik.helper;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 刷新管理
 *
 */
public class DataUpdateHelper implements DataUpdateEventHelper.IDataEventListener {

	private Fragment fragment;
	private List<EventClass> EventClass = new ArrayList<EventClass>();
	private OnDataUpdate onDataUpdate;

	/**
	 * eventGuid is the last delivered update and lastEventGuid the last received one. Both start
	 * empty, so nothing is pending.
	 */
	class EventClass {
		public EDataEvent eventType;
		public String eventGuid = "";
		public String lastEventGuid = "";
	}

	public DataUpdateHelper(Fragment fragment, OnDataUpdate onDataUpdate) {
		this.fragment = fragment;
		this.onDataUpdate = onDataUpdate;
	}

	public void bind(EDataEvent eventType) {
		EventClass ec = new EventClass();
		ec.eventType = eventType;
		// addListener calls onDataUpdate at once, but ec is added after that call, so the first
		// call finds no entry and does not fire onUpdate.
		DataUpdateEventHelper.addListener(eventType, this);
		EventClass.add(ec);
	}

	public void unbind(Fragment fragment) {
		for (EventClass ec : EventClass) {
			DataUpdateEventHelper.removeListener(ec.eventType, this);
		}
	}

	/**
	 * Delivers each event received while the fragment was hidden, once, and then marks it handled.
	 */
	public void onStart() {
		for (EventClass ec : EventClass) {
			if (!ec.eventGuid.equals(ec.lastEventGuid)) {
				if (onDataUpdate != null) {
					ec.eventGuid = ec.lastEventGuid;
					onDataUpdate.onUpdate(ec.eventType);
				}
			}
		}
	}

	@Override
	public void onDataUpdate(EDataEvent type, Object tag) {
		for (EventClass ec : EventClass) {
			if (ec.eventType == type) {
				ec.lastEventGuid = UUID.randomUUID().toString();
				// When the fragment is hidden, the event stays pending with differing guids until
				// onStart.
				if (fragment.isVisible()) {
					if (onDataUpdate != null) {
						ec.eventGuid = ec.lastEventGuid;
						onDataUpdate.onUpdate(ec.eventType);
					}
				}
			}
		}
	}

	public interface OnDataUpdate {
		public void onUpdate(EDataEvent eventType);
	}
}
