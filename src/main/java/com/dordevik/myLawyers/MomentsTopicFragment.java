/*
 * Shows a topic list page for MyFragmentPager, filled from fixed sample data instead of a request.
 * Once the activity is created, initView connects a MyListViewHelper to the layout's MyListView.
 * The helper asks for rows through getListViewRowView, which delegates to renderView. It asks for
 * pages through getListViewItems, which wraps getDemoData's list in a PList inside a JsonResult
 * and passes it to the callback. renderView and getDemoData are static, so they can be used
 * without an instance of this fragment.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevik.activity.MyFragmentPager;
import com.dordevik.activity.MyListView;
import com.dordevik.activity.MyListViewHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.model.PList;
import com.dordevik.model.Topic;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MomentsTopicFragment extends Fragment implements MyFragmentPager.FragmentFragment{


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_moments_topic, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs here because it needs getView() and getActivity(), which are only
        // available after onCreateView has returned and the fragment is attached.
        initView();
    }

    @Override
    public void onPageSelected(MyFragmentPager fragmentPager, boolean isVisibleToUser) {

    }

    void initView(){
        MyListView listView = (MyListView) (getView().findViewById(R.id.listView));
        MyListViewHelper listViewHelper = new MyListViewHelper<Topic>(new MyListViewHelper.ListViewHolder() {
            @Override
            public View getListViewRowView(int listViewID, Object rowItem, int rowIndex, View convertView) {
                // getActivity() is read on every row render, so rows use whatever activity the
                // fragment is attached to at that moment.
                return renderView(getActivity(), convertView, rowItem);
            }

            @Override
            public void getListViewItems(int listViewID, int pageIndex, MyListViewHelper.DataCallback callback) {
                // Every page index gets the same three sample topics, as one page.
                PList<Topic> page = new PList<Topic>();
                page.data = getDemoData().Data;
                JsonResult<PList<Topic>> jr = new JsonResult<PList<Topic>>();
                jr.Data = page;
                // Only Data is set on the JsonResult before the callback receives it.
                callback.setData(jr);
            }
        }, listView);
        listViewHelper.startRefresh();
    }

    /**
     * Caches a row's child views so that recycled rows skip the findViewById lookups.
     */
    public static class Holder{
        TextView txtTopicTime,txtTopicTitle,txtTopicReplyCount,txtMarkCount;
        ImageView imgTopicIcon;
    }

    /**
     * When convertView is null, a new row is inflated and its Holder is stored as the tag.
     * Otherwise the Holder is read back from the tag, so a recycled convertView must have come
     * from this method. rowItem must be a Topic. Any exception, including a failed cast, goes to
     * AppHelper.handleError, and the view is still returned, possibly unfilled or null.
     */
    public static View renderView(Activity activity, View convertView, final Object rowItem) {
        try {
            Holder hold;
            if (convertView == null) {
                hold = new Holder();
                convertView = View.inflate(activity, R.layout.activity_topic_row_item, null);
                hold.txtTopicTime = (TextView) convertView.findViewById(R.id.txtTopicTime);
                hold.txtTopicTitle = (TextView) convertView.findViewById(R.id.txtTopicTitle);
                hold.txtTopicReplyCount = (TextView) convertView.findViewById(R.id.txtTopicReplyCount);
                hold.txtMarkCount = (TextView) convertView.findViewById(R.id.txtMarkCount);
                hold.imgTopicIcon = (ImageView) convertView.findViewById(R.id.imgTopicIcon);
                convertView.setTag(hold);
            } else
                hold = (Holder) convertView.getTag();
            Topic topic = (Topic) rowItem;
            hold.txtTopicTitle.setText(topic.Title);
            hold.txtTopicReplyCount.setText(String.format("评论%d",topic.ReplyCount));
            hold.txtMarkCount.setText(String.format("收藏%d",topic.MarkCount));
            // The pattern yyyy-M-d leaves month and day unpadded, so it prints -9-3 rather than
            // -09-03.
            hold.txtTopicTime.setText(new SimpleDateFormat("yyyy-M-d").format(topic.Time));

        } catch (Exception ex) {
            AppHelper.handleError(ex.toString());
        }
        return convertView;
    }

    /**
     * Builds three Topic samples that share one timestamp. The first and third share a MarkCount,
     * and the second and third a ReplyCount. Each call creates new objects, so one caller's
     * changes never reach another's list.
     */
    public static JsonResult<ArrayList<Topic>> getDemoData() {
        JsonResult<ArrayList<Topic>> jr = new JsonResult<ArrayList<Topic>>();
        jr.Data = new ArrayList<Topic>();
        Topic topic = new Topic();
        topic.Title ="五险中养老保险费率偏高 将适时下调将适时下调";
        topic.MarkCount = 111;
        topic.ReplyCount = 1;
        // The deprecated Date constructor offsets the year from 1900 and counts months from 0:
        // 2015, September 13.
        topic.Time=new Date(115,8,13);
        jr.Data.add(topic);

        // topic is reassigned to a fresh Topic before each add, so the three list entries are
        // distinct objects.
        topic = new Topic();
        topic.Title ="工作、加班时间规定一览集体合同的相关法律知识";
        topic.MarkCount = 13;
        topic.ReplyCount = 21;
        topic.Time=new Date(115,8,13);
        jr.Data.add(topic);

        topic = new Topic();
        topic.Title ="食品安全法的特殊民事责任我国食品生产经营制度";
        topic.MarkCount = 111;
        topic.ReplyCount = 21;
        topic.Time=new Date(115,8,13);
        jr.Data.add(topic);



        return jr;
    }
}
