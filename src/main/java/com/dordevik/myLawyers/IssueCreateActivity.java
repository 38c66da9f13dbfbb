/*
 * Lets the user write a question and pick one legal specialty, then posts both to the server.
 * initView binds the views, creates selectedLawSpecs and calls loadLawSpec. loadLawSpec fills a
 * two-column table with radio-style MyInfobar rows taken from LawSpecDbHelper. The rows' check
 * listeners write selectedLawSpecs, and onOK reads it when btnOK is tapped, checking content and
 * selection before JsonHelper.postWithProgress sends the request.
 */
package com.dordevik.myLawyers;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.dordevik.activity.MyInfobar;
import com.dordevik.activity.MyInfobar.Type;
import com.dordevik.activity.MyTitlebar;
import com.dordevik.db.LawSpecDbHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.PostDataHelper;
import com.dordevik.helper.RemoteFileHelper;
import com.dordevik.helper.RemoteFileHelper.IImageDownloadListener;
import com.dordevik.model.LawSpec;
import com.dordevik.model.LawSpec.ELawSpecType;
import com.dordevik.model.NullResult;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class IssueCreateActivity extends FragmentActivity implements OnClickListener {

	private MyTitlebar titlebar;
	private Button btnOK;
	private EditText txtContent;
	private TableLayout tblLawSpec;
	/**
	 * Every row built by loadLawSpec, kept so that a row's check listener can reach all the other
	 * rows.
	 */
	private List<MyInfobar> ibLawSpecs;
	/**
	 * Holds at most one specialty, because each check change clears it before adding; shared by
	 * the row listeners, getLawSpec and onOK.
	 */
	private List<LawSpec> selectedLawSpecs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_issue_create);
		initView();
	}

	void initView() {
		btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);

		titlebar = (MyTitlebar) findViewById(R.id.titlebar);

		txtContent = (EditText) findViewById(R.id.txtContent);
		tblLawSpec = (TableLayout) findViewById(R.id.tblLawSpec);
		selectedLawSpecs = new ArrayList<LawSpec>();

		loadLawSpec();
	}

	private void loadLawSpec() {
		ibLawSpecs = new ArrayList<MyInfobar>();
		// Both the row list and the table are reset, so a second call rebuilds the table instead
		// of appending to it.
		tblLawSpec.removeAllViews();

		TableRow tr = null;
		int rowBgRes = 0;
		int index = 0;
		int dp10 = CommonHelper.DPToPix(this, 10);

		// two specialties per row, row backgrounds alternate
		for (final LawSpec item : LawSpecDbHelper.getList(ELawSpecType.法务专长)) {
			if (index % 2 == 0) {
				tr = new TableRow(this);
				tr.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

				// Counts the new row before it is added: rows 1, 3, 5 get bg1 and rows 2, 4 get
				// bg2. For example, the fifth specialty (index 4, two rows present, rowCount 3)
				// lands on bg1.
				int rowCount = tblLawSpec.getChildCount() + 1;
				if (rowCount % 4 == 1 || rowCount % 4 == 3)
					rowBgRes = R.drawable.home_feature_row_bg1;
				else
					rowBgRes = R.drawable.home_feature_row_bg2;
				tblLawSpec.addView(tr);
			}

			final MyInfobar infobar = new MyInfobar(this);
			infobar.setShowMore(false);
			infobar.setTitle(item.Name);
			infobar.setType(Type.Radio);
			infobar.setTitleImage(R.drawable.base_feature_big1);
			infobar.setPadding(0, 0, 0, 0);
			infobar.setTag(item);

			infobar.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Unchecking any row leaves the selection empty; checking one replaces
					// whatever was selected before.
					selectedLawSpecs.clear();
					if (isChecked) selectedLawSpecs.add(item);

					for (MyInfobar ibItem : ibLawSpecs) {
						if (ibItem == infobar) continue;
						ibItem.setText("0");
					}
				}
			});
			ibLawSpecs.add(infobar);

			// With a non-empty Icon the row shows the default drawable until Done swaps in the
			// downloaded bitmap; PrepareImage hands the bitmap back unchanged.
			if (!"".equals(item.Icon)) {
				RemoteFileHelper.loadImage(item.Icon, new IImageDownloadListener() {
					@Override
					public Bitmap PrepareImage(Bitmap bmp) {
						return bmp;
					}

					@Override
					public void Done(Bitmap bmp, String fileName) {
						infobar.setTitleImage(bmp);
					}
				});
			}

			// Weight 1 splits the row width between its cells; the negative margins stretch each
			// cell 10dp past its top and bottom and 20dp past its right edge.
			TableRow.LayoutParams lp = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
			lp.setMargins(0, -dp10, -dp10 * 2, -dp10);
			infobar.setLayoutParams(lp);
			infobar.setBackgroundResource(rowBgRes);

			tr.addView(infobar);
			index++;
		}
	}

	public List<LawSpec> getLawSpec() {
		return selectedLawSpecs;
	}

	void onOK() {
		// Content is checked before the specialty, so only the first failing rule is reported: 19
		// characters stops here even with a specialty chosen.
		if (txtContent.getText().length() < 20) {
			AppHelper.showError("内容必须至少输入 20 个字");
			txtContent.setFocusable(true);
			return;
		} else if (selectedLawSpecs.size() == 0) {
			AppHelper.showPopup(this, "为了便于律师解答您的问题，您必须选择法务分类");
			return;
		}

		PostDataHelper postDataHelper = PostDataHelper.create().add("content", txtContent.getText());
		// One "lawspec" field per selected entry, which the row listener limits to at most one.
		for (LawSpec ls : selectedLawSpecs) postDataHelper.add("lawspec", ls.ID);

		// The anonymous TypeToken subclass keeps the generic type JsonResult<NullResult> so that
		// Gson can parse the reply.
		JsonHelper.postWithProgress(this, "正在提交问题", "/V2/Issue/Create", postDataHelper.get(), new TypeToken<JsonResult<NullResult>>() {
		}.getType(), new JsonHandler<NullResult>() {
			@Override
			public void onSuccess() {
				// The event is raised before the confirmation dialog appears; this activity is not
				// finished here.
				DataUpdateEventHelper.raise(EDataEvent.问答);

				AppHelper.showDialog(IssueCreateActivity.this, "问题提交成功", "您的问题已经提交，请等待律师给您答复");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOK:
			onOK();
			break;
		}
	}
}
