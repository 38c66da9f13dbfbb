/*
 * Front page of the moments section inside a MyFragmentPager, with a topic list, a meeting list
 * and buttons. Topic rows come from MomentsTopicFragment's demo data and are drawn by its
 * renderView. Meeting rows are three Meeting objects built in code, and tapping one opens
 * MomentsMeetingViewActivity with that meeting. Each create button first goes through
 * SessionHelper.login with the lawyer type and then opens MomentsMyNewsCreateActivity. The section
 * headers open MomentsMoreActivity without logging in. Both targets receive a News.EType ordinal.
 */
package com.dordevik.myLawyers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordevik.activity.MyFragmentPager;
import com.dordevik.activity.MyFragmentPager.FragmentFragment;
import com.dordevik.activity.MySimpleListViewHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.Meeting;
import com.dordevik.model.News;
import com.dordevik.model.UnityUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MomentsFragment extends Fragment implements FragmentFragment,
		OnClickListener {

	/**
	 * Fragments need a public no-argument constructor so the system can recreate them.
	 */
	public MomentsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_moments, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView runs here rather than in onCreateView because it needs both getView and
		// getActivity.
		initView();
	}

	void initView() {

		getView().findViewById(R.id.btnNewArticle).setOnClickListener(this);
		getView().findViewById(R.id.btnNewMeeting).setOnClickListener(this);
		getView().findViewById(R.id.btnNewNews).setOnClickListener(this);
		getView().findViewById(R.id.btnNewTopic).setOnClickListener(this);
		getView().findViewById(R.id.llTopic).setOnClickListener(this);
		getView().findViewById(R.id.llMeeting).setOnClickListener(this);
		getView().findViewById(R.id.llNews).setOnClickListener(this);

		ListView listViewTopic = (ListView) getView().findViewById(
				R.id.listViewTopic);

		// Row views are delegated to MomentsTopicFragment.renderView, so topic rows look the same
		// as on that screen.
		new MySimpleListViewHelper<News>(
				new MySimpleListViewHelper.ListViewHolder() {

					@Override
					public View getListViewRowView(int listViewId,
							Object rowItem, int rowIndex, View view) {
						return MomentsTopicFragment.renderView(getActivity(),
								view, rowItem);
					}

					@Override
					public void getListViewItems(int listViewId,
							List callback) {
						// Topic rows come from MomentsTopicFragment's demo data.
						for (Object obj : MomentsTopicFragment
								.getDemoData().Data) {
							callback.add(obj);
						}
					}

				}, listViewTopic);

		ListView listViewMeeting = (ListView) getView().findViewById(
				R.id.listViewMeeting);
		MySimpleListViewHelper<Meeting> meetingHelper = new MySimpleListViewHelper<Meeting>(
				new MySimpleListViewHelper.ListViewHolder() {

					@Override
					public View getListViewRowView(int listViewId,
							Object rowItem, int rowIndex, View view) {
						try {
							MeetingHolder hold;
							// Same holder pattern as the other lists: inflate and cache on a null
							// view, otherwise reuse the cached holder from the tag.
							if (view == null) {
								hold = new MeetingHolder();
								view = View.inflate(getActivity(),
										R.layout.activity_meeting_row_item,
										null);
								hold.txtTime = (TextView) view
										.findViewById(R.id.txtTime);
								hold.txtTitle = (TextView) view
										.findViewById(R.id.txtTitle);
								hold.txtJoinCount = (TextView) view
										.findViewById(R.id.txtJoinCount);
								hold.txtMarkCount = (TextView) view
										.findViewById(R.id.txtMarkCount);
								hold.imgIcon = (ImageView) view
										.findViewById(R.id.imgIcon);

								view.setTag(hold);
							} else {
								hold = (MeetingHolder) view.getTag();
							}

							Meeting meeting = (Meeting) rowItem;
							hold.txtTitle.setText(meeting.Title);
							// "%s%d" joins the label and the count with no space, so the label 评论
							// with a JoinCount of 21 gives 评论21.
							hold.txtJoinCount.setText(String.format("%s%d",
									"评论", meeting.JoinCount));
							hold.txtMarkCount.setText(String.format("%s%d",
									"收藏", meeting.MarkCount));
							// "yyyy-M-d" does not pad month or day, unlike the yyyy-MM-dd used on
							// the profile screen.
							hold.txtTime.setText(new SimpleDateFormat(
									"yyyy-M-d").format(meeting.Time));

						} catch (Exception ex) {
							AppHelper.handleError(ex.toString());
						}
						return view;
					}

					@Override
					public void getListViewItems(int listViewId, List callback) {
						// The three meetings are built anew on every call, in a fixed order, and
						// appended to the list the helper passes in.
						Meeting meeting = new Meeting();
						meeting.Title="全国律师队伍主题教育实践活动5月启动";
						meeting.MarkCount=111;
						meeting.JoinCount = 1;
						meeting.Time = new Date(2015, 8, 13);
						callback.add(meeting);

						Meeting meeting1 = new Meeting(); 
						meeting1.Title="各地司法厅（局）认真学习贯彻司法部在全国律师队伍中开展全面依法治国教育电视电话会议精神";
						meeting1.MarkCount=13;
						meeting1.JoinCount = 21;
						meeting1.Time = new Date(2015, 8, 13);
						callback.add(meeting1);

						Meeting meeting2 = new Meeting();
						meeting2.JoinCount = 21;
						meeting2.Time = new Date(2015, 8, 13);
						meeting2.Title="深圳福田青年律师比赛演讲";
						meeting2.MarkCount=111;
						callback.add(meeting2);

					}
				}, listViewMeeting);
		meetingHelper
				.setOnItemClickListener(new MySimpleListViewHelper.OnItemClickListener() {

					@Override
					public void onItemClick(int listViewId, Object rowItem,
							int rowIndex, View view) {
						// The tapped Meeting is handed to AppHelper.startActivity together with
						// the target class.
						AppHelper
								.startActivity(
										getActivity(),
										MomentsMeetingViewActivity.class,
										(Meeting) rowItem);
					}
				});
	}

	/**
	 * Holds the meeting row's views; it is cached in the row's tag.
	 */
	public class MeetingHolder {
		TextView txtTitle, txtJoinCount, txtMarkCount, txtTime;
		ImageView imgIcon;
	}

	void updateView() {
	}

	@Override
	public void onPageSelected(MyFragmentPager fragmentPager, boolean first) {
		// updateView runs only the first time the page is selected, when first is true.
		if (first) {
			updateView();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNewTopic: {
			// The editor opens only from the Runnable given to SessionHelper.login with the lawyer
			// type. The News.EType is sent as its ordinal, so reordering that enum's constants
			// changes the number the editor receives.
			SessionHelper.login(UnityUser.EUnityType.律师, new Runnable() {

				@Override
				public void run() {
					AppHelper
							.startActivity(
									getActivity(),
									MomentsMyNewsCreateActivity.class,
									com.dordevik.model.News.EType.话题.ordinal());
				}
			});
			break;
		}
		case R.id.btnNewMeeting: {
			SessionHelper.login(UnityUser.EUnityType.律师, new Runnable() {

				@Override
				public void run() {
					AppHelper
							.startActivity(
									getActivity(),
									MomentsMyNewsCreateActivity.class,
									com.dordevik.model.News.EType.活动.ordinal());
				}
			});
			break;
		}
		case R.id.btnNewNews: {
			SessionHelper.login(UnityUser.EUnityType.律师, new Runnable() {

				@Override
				public void run() {
					AppHelper
							.startActivity(
									getActivity(),
									MomentsMyNewsCreateActivity.class,
									com.dordevik.model.News.EType.律所动态.ordinal());
				}
			});
			break;
		}
		case R.id.btnNewArticle: {
			SessionHelper.login(UnityUser.EUnityType.律师, new Runnable() {

				@Override
				public void run() {
					AppHelper
							.startActivity(
									getActivity(),
									MomentsMyNewsCreateActivity.class,
									com.dordevik.model.News.EType.论著.ordinal());
				}
			});
			break;
		}
		// The header rows send the same EType ordinals as the matching create buttons but skip the
		// login step.
		case R.id.llTopic:
			AppHelper
					.startActivity(getActivity(), MomentsMoreActivity.class,
							com.dordevik.model.News.EType.话题.ordinal());
			break;
		case R.id.llMeeting:
			AppHelper
					.startActivity(getActivity(), MomentsMoreActivity.class,
							com.dordevik.model.News.EType.活动.ordinal());
			break;
		case R.id.llNews:
			AppHelper
					.startActivity(getActivity(), MomentsMoreActivity.class,
							com.dordevik.model.News.EType.律所动态.ordinal());
			break;
		default:
			break;
		}
	}

}
