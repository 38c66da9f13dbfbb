/*
 * Lists the 活动 items from the same /Site/SNSTopic/List endpoint that the law office lists use, but
 * parses them as Meeting instead of News. As a ListViewHolder it supplies pages and rows to a
 * MyListViewHelper created in onActivityCreated. An item click passes the tapped Meeting to
 * AppHelper.startActivity, so the detail screen receives the parsed object itself.
 */
package com.dordevik.myLawyers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordevik.activity.MyFragmentPager;
import com.dordevik.activity.MyListView;
import com.dordevik.activity.MyListViewHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.PostDataHelper;
import com.dordevik.model.Meeting;
import com.dordevik.model.News;
import com.dordevik.model.PList;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;

/**
 * Meeting tab of MomentsMoreActivity: a paged list of the 活动 items; tapping one opens
 * MomentsMeetingViewActivity.
 */
public class MomentsMeetingFragment extends Fragment implements MyFragmentPager.FragmentFragment, MyListViewHelper.ListViewHolder {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_moments_meeting, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyListView listView = (MyListView) getView().findViewById(R.id.listView);
        // The listener is set before startRefresh, so rows are clickable from the first page on.
        MyListViewHelper<Meeting> listViewHelper = new MyListViewHelper<Meeting>(this, listView);
        listViewHelper.setOnItemClickListener(new MyListViewHelper.OnItemClickListener() {
            @Override
            public void onItemClick(int listViewID, Object rowItem, int rowIndex, View view) {
                // The row object is the Meeting parsed from the page, so no second lookup is
                // needed before the detail screen opens.
                AppHelper.startActivity(getActivity(), MomentsMeetingViewActivity.class, (Meeting) rowItem);
            }
        });
        listViewHelper.startRefresh();
    }

    @Override
    public void onPageSelected(MyFragmentPager fragmentPager, boolean first) {

    }

    /**
     * Plays the same view-holder role as in LawOfficeNewsFragment: the four TextViews are found
     * once per inflated row and then reused through the tag.
     */
    static class Holder {
        TextView txtTitle, txtJoinCount, txtMarkCount, txtTime;
    }

    @Override
    public View getListViewRowView(int listViewID, Object rowItem, int rowIndex, View view) {
        // Errors are reported through AppHelper.handleError, and the view is still returned.
        try {
            Meeting meeting = (Meeting) rowItem;
            Holder hold;
            if (view == null) {
                hold = new Holder();
                view = View.inflate(getActivity(), R.layout.activity_meeting_row_item, null);
                hold.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                hold.txtJoinCount = (TextView) view.findViewById(R.id.txtJoinCount);
                hold.txtMarkCount = (TextView) view.findViewById(R.id.txtMarkCount);
                hold.txtTime = (TextView) view.findViewById(R.id.txtTime);
                view.setTag(hold);
            } else {
                hold = (Holder) view.getTag();
            }

            // Same row text as the meeting preview in MomentsFragment.
            hold.txtTitle.setText(meeting.Title);
            // Label and count run together with no space: a JoinCount of 5 shows 评论5.
            hold.txtJoinCount.setText(String.format("%s%d", "评论", meeting.JoinCount));
            hold.txtMarkCount.setText(String.format("%s%d", "收藏", meeting.MarkCount));
            // M and d print the month and day without leading zeros.
            hold.txtTime.setText(new SimpleDateFormat("yyyy-M-d").format(meeting.Time));
        } catch (Exception ex) {
            AppHelper.handleError(ex.toString());
        }
        return view;
    }

    @Override
    public void getListViewItems(int listViewID, int pageIndex, final MyListViewHelper.DataCallback callback) {
        PostDataHelper postDataHelper = PostDataHelper.create()
                .add("pageIndex", String.valueOf(pageIndex))
                .add("type", String.valueOf(News.EType.活动.ordinal()));
        JsonHelper.post("/Site/SNSTopic/List", postDataHelper.get(), new TypeToken<JsonResult<PList<Meeting>>>() {
        }.getType(), new JsonHandler<PList<Meeting>>() {
            @Override
            public void onSuccess() {
                // Hands the parsed PList<Meeting> to the helper as the page.
                callback.setData(JsonResult);
            }
        });
    }
}
