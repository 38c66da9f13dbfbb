/*
 * Lists the active user's messages from the local database, page by page, through
 * MyListViewHelper. The helper calls back into this activity for each page's items and for each
 * row's view. Tapping a row hands the message to AppHelper.processMessage and drops it from the
 * list. The clear button marks all the user's messages read in the database, empties the list and
 * reloads it.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dordevik.activity.MyListView;
import com.dordevik.activity.MyListViewHelper;
import com.dordevik.activity.MyListViewHelper.DataCallback;
import com.dordevik.activity.MyListViewHelper.ListViewHolder;
import com.dordevik.db.MessageDbHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.Message;
import com.dordevik.model.PList;

public class MessageActivity extends Activity implements ListViewHolder {

	private MyListViewHelper<Message> listViewHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_message);
		initView();
	}

	void initView() {
		MyListView listView = (MyListView) findViewById(R.id.listView);
		// Passing this makes the activity the ListViewHolder, so the helper calls
		// getListViewRowView and getListViewItems here.
		listViewHelper = new MyListViewHelper<Message>(this, listView);

		listViewHelper
				.setOnItemClickListener(new MyListViewHelper.OnItemClickListener() {

					@Override
					public void onItemClick(int listViewId, Object rowItem,
							int rowIndex, View view) {
						AppHelper.processMessage((Message) rowItem, false);
						
						// Changing the backing list alone does not redraw it; notifyDataSetChanged
						// makes the adapter pick up the removed row.
						listViewHelper.getDataItems().remove(rowIndex);
						listViewHelper.getDataAdapter().notifyDataSetChanged();
					}
				});
		listViewHelper.startRefresh();

		Button btnClear = (Button) findViewById(R.id.btnClear);
		btnClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The database is updated first so that the refresh started below reads the new
				// state.
				MessageDbHelper.updateAllReaded(SessionHelper.ActiveUser.ID);
				
				// The old rows are cleared and the adapter notified before the refresh, so no
				// stale rows stay on screen while pages load.
				listViewHelper.getDataItems().clear();
				listViewHelper.getDataAdapter().notifyDataSetChanged();
				listViewHelper.startRefresh();
			}
		});
	}

	/**
	 * Caches a row's text views in the row view's tag, so recycled rows skip findViewById.
	 */
	static class Holder {
		TextView txtTitle, txtTime;
	}

	@Override
	public View getListViewRowView(int listViewID, Object rowItem,
			int rowIndex, View view) {
		try {
			Holder hold;
			// A null view means a fresh row to inflate; otherwise the holder comes back from the
			// tag.
			if (view == null) {
				hold = new Holder();
				view = View
						.inflate(this, R.layout.activity_message_row_item, null);
				hold.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
				hold.txtTime = (TextView) view.findViewById(R.id.txtTime);
				view.setTag(hold);
			} else {
				hold = (Holder) view.getTag();
			}

			Message t = (Message) rowItem;
			hold.txtTitle.setText(t.Title.toString());
			hold.txtTime.setText(CommonHelper.DateToString(t.SendTime));
		} catch (Exception ex) {
			// On failure the error is reported and the view is returned in whatever state it
			// reached.
			AppHelper.handleError(ex.toString());
		}
		return view;
	}

	@Override
	public void getListViewItems(int listViewID, int pageIndex,
			DataCallback callback) {
		// Wraps a local database page in a successful JsonResult, so the helper handles it the
		// same way as a server reply; pageIndex is passed straight to getPage.
		JsonResult<PList<Message>> jr = new JsonResult<PList<Message>>();
		jr.isSuccess = true;
		jr.Data = MessageDbHelper.getPage(SessionHelper.ActiveUser.ID, pageIndex);
		callback.setData(jr);
	}
}
