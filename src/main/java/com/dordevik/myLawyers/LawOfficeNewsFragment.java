/*
 * Shows one News.EType as a paged list. onActivityCreated hands this fragment to a
 * MyListViewHelper as its ListViewHolder, and the callbacks getListViewItems and
 * getListViewRowView fetch each page from /Site/SNSTopic/List and fill the rows. The type lives
 * only in the fragment arguments under the key "Type", which Android restores when it recreates
 * the fragment.
 */
package com.dordevik.myLawyers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordevik.activity.MyListView;
import com.dordevik.activity.MyListViewHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.PostDataHelper;
import com.dordevik.model.News;
import com.dordevik.model.PList;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;

/**
 * Paged list of law office news of one News.EType (律所动态, 律所荣誉, or 论著 for the articles), given through newInstance.
 */
public class LawOfficeNewsFragment extends Fragment implements MyListViewHelper.ListViewHolder {

    /**
     * The arguments must be set before the fragment is attached; without a "Type" entry,
     * getListViewItems has no type to send.
     */
    public static LawOfficeNewsFragment newInstance(News.EType type) {
        LawOfficeNewsFragment fragment = new LawOfficeNewsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("Type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_law_office_news, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyListView listView = (MyListView) getView().findViewById(R.id.listView);
        // startRefresh needs the view inflated in onCreateView, so it runs here rather than in
        // onCreate.
        new MyListViewHelper<News>(this, listView).startRefresh();
    }

    /**
     * Caches the row's TextViews in the view's tag so that a recycled row skips findViewById.
     */
    static class Holder {
        TextView txtTitle;
        TextView txtContent;
        TextView txtTime;
    }

    @Override
    public View getListViewRowView(int listViewID, Object rowItem, int rowIndex, View view) {
        // Any failure, such as a null Time, is reported through AppHelper.handleError, and the row
        // is returned with whatever was already set.
        try {
            News news = (News) rowItem;
            Holder hold;
            if (view == null) {
                hold = new Holder();
                view = View.inflate(getActivity(), R.layout.activity_law_office_msg_row_item, null);
                hold.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                hold.txtContent = (TextView) view.findViewById(R.id.txtContent);
                hold.txtTime = (TextView) view.findViewById(R.id.txtTime);
                view.setTag(hold);
            } else {
                hold = (Holder) view.getTag();
            }

            hold.txtTitle.setText(news.Title);
            hold.txtContent.setText(news.Content);
            hold.txtTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(news.Time));
        } catch (Exception ex) {
            AppHelper.handleError(ex.toString());
        }
        return view;
    }

    @Override
    public void getListViewItems(int listViewID, int pageIndex, final MyListViewHelper.DataCallback callback) {
        News.EType type = (News.EType) getArguments().getSerializable("Type");
        PostDataHelper postDataHelper = PostDataHelper.create()
                .add("pageIndex", String.valueOf(pageIndex))
                .add("type", String.valueOf(type.ordinal()));
        JsonHelper.post("/Site/SNSTopic/List", postDataHelper.get(), new TypeToken<JsonResult<PList<News>>>() {
        }.getType(), new JsonHandler<PList<News>>() {
            @Override
            public void onSuccess() {
                // JsonResult is the handler's field holding the parsed PList<News>; it is passed
                // on as the page data.
                callback.setData(JsonResult);
            }
        });
    }
}
