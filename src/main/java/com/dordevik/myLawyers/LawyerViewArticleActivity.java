/*
 * Lists a lawyer's treatises below a header card for that lawyer. initView takes the Lawyer handed
 * over through AppHelper, or fetches it by the message's TagInt. Either way, updateView then sets
 * the title and header and starts the list. The activity is its own ListViewHolder:
 * getListViewItems posts one request per pageIndex, and getListViewRowView binds each News row.
 * Both read the lawyer field set earlier. Tapping a row opens the treatise page by URL.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.dordevik.activity.MyListView;
import com.dordevik.activity.MyListViewHelper;
import com.dordevik.activity.MyProgressPanel;
import com.dordevik.activity.MyTitlebar;
import com.dordevik.activity.MyViewHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.EnvironmentHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.PostDataHelper;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.Knowledge;
import com.dordevik.model.Lawyer;
import com.dordevik.model.Message;
import com.dordevik.model.News;
import com.dordevik.model.PList;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;

public class LawyerViewArticleActivity extends Activity implements OnClickListener,MyListViewHelper.ListViewHolder{
    private MyTitlebar titlebar;
    private MyProgressPanel progressPanel;
    private MyListViewHelper<Knowledge> listViewHelper;
    private Lawyer lawyer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_lawyer_view_article);

        initView();
    }

    void initView(){
        titlebar=(MyTitlebar)findViewById(R.id.titlebar);
        progressPanel=(MyProgressPanel)findViewById(R.id.progressPanel);
        titlebar=(MyTitlebar)findViewById(R.id.titlebar);

        // A null model means the screen was opened from a message, and its TagInt becomes the
        // lawyer ID in the detail URL.
        lawyer=(Lawyer)AppHelper.getModel(this);
        if(lawyer==null) {
            Message msg=AppHelper.getMessage(this);
            String url = String.format("/V1/Lawyer/Detail/%d", msg.TagInt);
            Type type = new TypeToken<JsonResult<Lawyer>>() {}.getType();
            JsonHelper.load(url, type, new JsonHandler<Lawyer>() {
                @Override
                public void onSuccess() {
                    // JsonResult is the handler's own field holding the parsed response, so
                    // updateView runs only once the detail has arrived.
                    lawyer = JsonResult.Data;
                    updateView();
                }
            });
        }
        else
            updateView();
    }

    void updateView(){
        progressPanel.stop();

        // A name that already ends with the lawyer suffix gets only the possessive, so the suffix
        // is never doubled in the title.
        if(lawyer.Name.endsWith("律师"))
            titlebar.setText(lawyer.Name+"的论著");
        else
            titlebar.setText(lawyer.Name+"律师的论著");

        // The inflate callback returns the layout's existing lawyerItem view, so the header card
        // is filled in place rather than newly created.
        LawyerListViewFragment.RenderLawyerView(lawyer, this, null, new MyViewHelper.ViewInflateRunnable() {
            @Override
            public View inflate() {
                return findViewById(R.id.lawyerItem);
            }
        });

        MyListView listView=(MyListView)findViewById(R.id.listView);
        listViewHelper=new MyListViewHelper<Knowledge>(this,listView);
        listViewHelper.setOnItemClickListener(new MyListViewHelper.OnItemClickListener() {
            @Override
            public void onItemClick(int listViewID, Object rowItem, int rowIndex, View view) {
                News news=(News)rowItem;
                // The URL joins the server resource base, the row's ID and the session token,
                // which is an empty string when nobody is logged in.
                CommonHelper.openUrl(String.format("%sSNStreatise/OfficeSNS_%d_1_1.html?mobile=true&token=%s", EnvironmentHelper.getServerResUrl(), news.ID, SessionHelper.isLogin() ? SessionHelper.ActiveUser.TokenID : ""));
            }
        });
        // Started last so that lawyer is already set when the first page request reads lawyer.ID.
        listViewHelper.startRefresh();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Per-row cache of the two text views, kept in the row's tag so recycled rows skip
     * findViewById.
     */
    static class Holder{
        TextView txtTitle;
        TextView txtTime;
    }

    @Override
    public View getListViewRowView(int listViewID, Object rowItem, int rowIndex, View view) {
        try {
            News kb=(News)rowItem;
            Holder hold=null;
            if(view==null){
                hold=new Holder();
                view=View.inflate(this, R.layout.activity_lawyer_panel_item, null);
                hold.txtTitle =(TextView)view.findViewById(R.id.txtLawyerPanelItemTitle);
                hold.txtTime=(TextView)view.findViewById(R.id.txtLawyerPanelItemTime);
                view.setTag(hold);
            }
            else{
                hold=(Holder)view.getTag();
            }

            hold.txtTitle.setText(kb.Title);
            // The pattern gives year-month-day, then hours and minutes on a 24-hour clock.
            hold.txtTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(kb.Time));
        }
        catch (Exception ex){
            // A binding error is reported through AppHelper, and the row view is still returned.
            AppHelper.handleError(ex.toString());
        }
        return view;
    }

    @Override
    public void getListViewItems(int listViewID, int pageIndex, final MyListViewHelper.DataCallback callback) {
        String url = "/Site/SNSTopic/List";
        // The type field sends the enum's ordinal, so reordering News.EType changes the number the
        // server receives.
        PostDataHelper postDataHelper= PostDataHelper.create()
                .add("lawyerID",String.valueOf(lawyer.ID))
                .add("pageIndex",String.valueOf(pageIndex))
                .add("type",String.valueOf(News.EType.论著.ordinal()));
        Type type = new TypeToken<JsonResult<PList<News>>>() {
        }.getType();
        JsonHelper.post(url,postDataHelper.get(), type, new JsonHandler<PList<News>>() {
            @Override
            public void onSuccess() {
                // The whole result goes to the list helper, not only its Data.
                callback.setData(JsonResult);
            }
        });
    }
}
