/*
 * Shows a paged list of issues fetched from the server, with the request's type, keyword and page
 * index taken from this fragment's fields. initView wires the list helper's callbacks back into
 * this fragment: getListViewItems loads each page, getListViewRowView draws each row, and
 * onItemDelete removes a row. Clicks open the issue through a login step. Refreshes come from the
 * search bar, search and sortBy, and update events for the 问答 category. The type comes from the
 * constructor's arguments, read in onCreate. The list helper exists only after onActivityCreated,
 * so search, sortBy and deletes must come after it.
 */
package com.dordevik.myLawyers;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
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
import com.dordevik.activity.MyListViewSlideRow;
import com.dordevik.activity.MySearchBar;
import com.dordevik.db.LawSpecDbHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.DataUpdateHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.HotPointHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.PostDataHelper;
import com.dordevik.helper.RemoteFileHelper;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.Issue;
import com.dordevik.model.LawSpec;
import com.dordevik.model.Lawyer;
import com.dordevik.model.NullResult;
import com.dordevik.model.PList;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;

@SuppressLint("ValidFragment")
public class IssueListViewFragment extends Fragment implements MyListViewHelper.ListViewHolder,MyListViewHelper.OnItemDeleteListener, MyFragmentPager.FragmentFragment {
    /**
     * Defaults to the latest feed; a type given to the constructor is saved in arguments, so the
     * framework's recreated fragment reads it back.
     */
    private EType type=EType.最新问答;
    /**
     * Created in initView; search, sortBy and onItemDelete dereference it, so calling them before
     * onActivityCreated throws.
     */
    private MyListViewHelper<Lawyer> listViewHelper;
    /**
     * Sent as the "keyword" field of every page request; the search bar and search set it, and
     * sortBy resets it to empty.
     */
    private String keyword="";
    private MySearchBar searchBar;
    /**
     * Null until initView runs, which is why onStart and onDestroy test it before use.
     */
    private DataUpdateHelper dataUpdateHelper;

    /**
     * Public no-arg constructor the framework uses when it recreates the fragment; type then comes
     * from arguments in onCreate, if any were saved.
     */
    public IssueListViewFragment() {
    }
    /**
     * The "type" key written here must match the one onCreate reads back.
     */
    public IssueListViewFragment(EType type) {
        this.type=type;
        Bundle args=new Bundle();
        args.putSerializable("type", type);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments()!=null)
            type=(EType)getArguments().getSerializable("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_issue_list_view, container, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView looks views up through getView(), which only returns the layout after
        // onCreateView, so setup waits until here.
        initView();
    }

    @Override
    public void onPageSelected(MyFragmentPager fragmentPager,boolean firstTime) {

    }

    void initView()
    {
        searchBar=(MySearchBar)getView().findViewById(R.id.searchBar);
        MyListView listView=(MyListView)getView().findViewById(R.id.listView);
        listViewHelper=new MyListViewHelper<>(this, listView);
        // Only this type turns on row deletion; the delete listeners below are registered for
        // every type but have no effect elsewhere.
        if(type==type.客户_搜索我的问答) {
            listView.setAllowDelete(true);
        }

        listViewHelper.setOnItemClickListener(new MyListViewHelper.OnItemClickListener(){
            public void onItemClick(int listViewID, Object rowItem, int rowIndex, View view) {
                // The detail screen is opened from the Runnable handed to SessionHelper.login,
                // with the clicked row passed as the Issue.
                SessionHelper.login(new Runnable() {
                    @Override
                    public void run() {
                        AppHelper.startActivity(getActivity(), IssueViewActivity.class,(Issue)rowItem);
                    }
                });
            }
        });
        listViewHelper.setOnItemDeleteListener(this);
        listViewHelper.setOnQueryItemDeleteListener(new MyListView.OnQueryItemDeleteListener() {
            @Override
            public boolean onQueryItemDelete(int listViewId, Object rowItem) {
                // only open issues without replies may be deleted
                Issue issue=(Issue)rowItem;
                // For example, an open issue with ReplyCount 0 returns true, while the same issue
                // with ReplyCount 1 returns false and the row refuses deletion.
                return issue.Status != Issue.EStatus.已关闭&&issue.ReplyCount<=0;
            }
        });


        // The two feed types load at once with no search handler; every other type shows the
        // search bar and also loads immediately with the current keyword.
        if(type==type.最新问答||type==type.热门问答) {
            listViewHelper.startRefresh();
        }else {
            searchBar.setVisibility(View.VISIBLE);
            searchBar.setOnSearchHandler(new MySearchBar.SearchHandler() {
                @Override
                public void onSearch(String keyWord) {
                    keyword=keyWord;
                    listViewHelper.startRefresh();
                }
                @Override
                public void onSearchCancel() {
                    // The keyword field is left unchanged here, so the reload reuses the last
                    // search term.
                    listViewHelper.startRefresh();
                }
            });
            listViewHelper.startRefresh();
        }
        // Any 问答 data event reloads the list through startRefresh, whatever type is showing.
        dataUpdateHelper=new DataUpdateHelper(this, new DataUpdateHelper.OnDataUpdate() {
            @Override
            public void onUpdate(EDataEvent dataEvent) {
                listViewHelper.startRefresh();
            }
        });
        dataUpdateHelper.bind(EDataEvent.问答);
        if(type==type.律师_搜索我的问答) {
            // Opening the lawyer's own-issues list clears the 问答中心 hot point marker.
            HotPointHelper.remove(HotPointHelper.EType.问答中心);
        }
    }
    /**
     * Switches the type to 全部_搜索 and keeps it, so later refreshes stay in search mode until sortBy
     * sets another type.
     */
    public void search(String keyword){
        this.keyword=keyword;
        type=EType.全部_搜索;
        listViewHelper.startRefresh();
    }
    /**
     * Changing the type drops any keyword, so the new ordering is requested unfiltered.
     */
    public void sortBy(EType type){
        this.type=type;
        this.keyword="";
        listViewHelper.startRefresh();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(dataUpdateHelper!=null)
            dataUpdateHelper.unbind(this);
    }

    /**
     * Any exception while binding is passed as text to AppHelper.handleError, and whatever view
     * exists at that point is still returned.
     */
    @Override
    public View getListViewRowView(int listViewID, Object rowItem, int rowIndex, View view) {
        try {
            final Issue issue=(Issue)rowItem;
            final Holder hold;
            // A new row inflates its layout and caches the looked-up views in a Holder on the
            // view's tag; a recycled row reads them back from the tag.
            if(view==null) {
                hold = new Holder();
                view = View.inflate(getActivity(), R.layout.activity_issue_list_view_item,null);
                hold.txtTitle=(TextView)view.findViewById(R.id.txtTitle);
                hold.txtMemberName=(TextView)view.findViewById(R.id.txtMemberName);
                hold.txtReplyCount=(TextView)view.findViewById(R.id.txtReplyCount);
                hold.txtFavoriteCount=(TextView)view.findViewById(R.id.txtFavoriteCount);
                hold.ivLawSpecIcon=(ImageView)view.findViewById(R.id.ivLawSpecIcon);
                hold.txtLawSpec=(TextView)view.findViewById(R.id.txtLawSpec);
                hold.txtTime=(TextView)view.findViewById(R.id.txtTime);
                view.setTag(hold);
            }else{
                hold=(Holder)view.getTag();
            }
            hold.txtTitle.setText(issue.Title);
            hold.txtMemberName.setText(issue.CreateUserName);
            hold.txtReplyCount.setText(String.valueOf(issue.ReplyCount));
            hold.txtFavoriteCount.setText(String.valueOf(issue.FavoriteCount));
            // Time is shown to the minute, without seconds.
            hold.txtTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(issue.Time));

            // Resetting to the default drawable stops a recycled row from showing the previous
            // issue's icon while loading, or when the spec is unknown.
            hold.ivLawSpecIcon.setImageResource(R.drawable.base_feature_big1);
            // The tag records which issue this image view now shows; Done compares against it.
            hold.ivLawSpecIcon.setTag(issue);
            // When the spec is not in the local database, the spec text is left empty.
            hold.txtLawSpec.setText("");
            // contains is checked first, so get is only called for IDs in the local table.
            if(LawSpecDbHelper.contains(issue.TopLawSpecID)){
                LawSpec lawSpec= LawSpecDbHelper.get(issue.TopLawSpecID);
                hold.txtLawSpec.setText(lawSpec.Name);
                RemoteFileHelper.loadImage(lawSpec.Icon, new RemoteFileHelper.IImageDownloadListener() {
                    @Override
                    public Bitmap PrepareImage(Bitmap bmp) {
                        return bmp;
                    }

                    @Override
                    public void Done(Bitmap bmp, String file) {
                        // The holder may already belong to another row by the time the download
                        // finishes; a late image for a recycled view is ignored.
                        if (hold.ivLawSpecIcon.getTag() == issue)
                            hold.ivLawSpecIcon.setImageBitmap(bmp);
                    }
                });
            }
        }catch (Exception ex){
            AppHelper.handleError(ex.toString());
        }
        return view;
    }

    @Override
    public void getListViewItems(int listViewID, final int pageIndex, final MyListViewHelper.DataCallback callback) {
        String url="/V1/Issue/List";
        // type is sent as its ordinal, so reordering the EType constants changes the number the
        // server receives; pageIndex comes from the list helper.
        PostDataHelper postDataHelper= PostDataHelper.create()
                .add("keyword",keyword)
                .add("pageIndex",String.valueOf(pageIndex))
                .add("type",String.valueOf(type.ordinal()));

        // The anonymous TypeToken subclass keeps the full generic result type for JSON parsing; on
        // success the parsed page goes to the helper's callback.
        JsonHelper.post(url, postDataHelper.get(), new TypeToken<JsonResult<PList<Issue>>>(){}.getType(), new JsonHandler<PList<Issue>>(){
            @Override
            public void onSuccess(){
                callback.setData(JsonResult);
            }
        });
    }
    @Override
    public void onItemDelete(int listViewId, final Object rowItem, int rowIndex, View view) {
        Issue issue=(Issue)rowItem;
        // The row is removed only in onSuccess, so a failed delete leaves it in the list.
        String url=String.format("/V1/Issue/Delete?id=%d",issue.ID);
        JsonHelper.load(url, new TypeToken<JsonResult<NullResult>>(){}.getType(), new JsonHandler<NullResult>(){
            @Override
            public void onSuccess(){
                listViewHelper.remove(rowItem);
            }
        });
    }
    @Override
    public void onStart() {
        super.onStart();
        // Forwards the lifecycle start to the update helper once initView has created it.
        if(dataUpdateHelper!=null)dataUpdateHelper.onStart();
    }
    static class Holder{
        MyListViewSlideRow sildeRow;
        TextView txtMemberName;
        TextView txtTitle;
        TextView txtReplyCount;
        TextView txtFavoriteCount;
        ImageView ivLawSpecIcon;
        TextView txtLawSpec;
        TextView txtTime;
    }
    /**
     * Constants are sent to the server by position as the "type" field, so their order is part of
     * the request format.
     */
    public enum EType{
        最新问答,
        热门问答,
        客户_搜索,
        客户_搜索我的问答,
        客户_收藏的问答,
        全部_搜索,
        律师_搜索我的问答,
        律师_收藏的问答,
        全部_指定律师
    }

}
