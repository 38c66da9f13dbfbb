/*
 * Shows a list of lawyers fetched from "/Lawyer/List" and opens LawyerActivity for a tapped row.
 * onCreateView inflates the layout, then onActivityCreated builds an adapter over the dataItems
 * field and sends one request for page 1. When the request succeeds, the field is replaced and the
 * adapter is notified. Rows are drawn by LawyerListViewFragment.RenderLawyerView using the simple
 * item layout.
 */
package com.dordevik.myLawyers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dordevik.activity.MyFragmentPager;
import com.dordevik.activity.MyViewHelper;
import com.dordevik.db.ConfigDbHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.LocationHelper;
import com.dordevik.helper.PostDataHelper;
import com.dordevik.model.Lawyer;
import com.dordevik.model.PList;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class LawOfficeLawyerFragment extends Fragment implements MyFragmentPager.FragmentFragment {
    private ListView listView;
    /**
     * Starts empty, so the list shows no rows until the request succeeds; the field is replaced
     * rather than filled.
     */
    private List<Lawyer> dataItems=new ArrayList<Lawyer>();
    private BaseAdapter dataAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_law_office_lawyer, container, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after the view exists, since initView needs getView() to find the ListView.
        initView();
    }
    private void initView(){
        listView=(ListView)getView().findViewById(R.id.listView);
        dataAdapter=new BaseAdapter() {
            @Override
            public int getCount() {
                // Reads the field on every call, so after onSuccess swaps in a new list the
                // adapter counts and binds the new items.
                return dataItems.size();
            }

            @Override
            public Object getItem(int position) {
                return dataItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The row position doubles as the id; nothing here keys on a lawyer's own id.
                return position;
            }

            @Override
            public boolean isEnabled(int position) {
                return super.isEnabled(position);
            }

            @Override
            public View getView(int rowIndex, View view, ViewGroup parent) {
                Lawyer lawyer=dataItems.get(rowIndex);

                // The view passed in may be a recycled row; the runnable supplies a fresh row from
                // the simple item layout.
                return LawyerListViewFragment.RenderLawyerView(lawyer, getActivity(), view, new MyViewHelper.ViewInflateRunnable() {
                    @Override
                    public View inflate() {
                        return View.inflate(getActivity(), R.layout.activity_lawyer_list_view_item_simple, null);
                    }
                });
            }
        };
        listView.setAdapter(dataAdapter);
        dataAdapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The index i maps straight into dataItems, which matches the adapter's own
                // position-to-item mapping.
                final Lawyer item=dataItems.get(i);
                AppHelper.startActivity(getActivity(), LawyerActivity.class, item);
            }
        });
        // Called last so that dataAdapter is already set when onSuccess notifies it.
        loadAdLawyer();
    }
    @Override
    public void onPageSelected(MyFragmentPager fragmentPager,boolean first) {

    }
    private void loadAdLawyer() {
        String url="/Lawyer/List";
        // Asks for page 1 only, with an empty keyword, lawSpecID "0", the EType.热度 ordinal as
        // type, and the stored area and current coordinates.
        PostDataHelper postDataHelper= PostDataHelper.create()
                .add("keyword","")
                .add("pageIndex", String.valueOf(1))
                .add("type", String.valueOf(LawyerListViewFragment.EType.热度.ordinal()))
                .add("isCW",String.valueOf(false))
                .add("lawSpecID","0")
                .add("areaID", ConfigDbHelper.getAreaID())
                .add("latitude", String.valueOf(LocationHelper.getLatitude()))
                .add("longitude", String.valueOf(LocationHelper.getLongitude()));
        JsonHelper.post(url, postDataHelper.get(), new TypeToken<JsonResult<PList<Lawyer>>>() {
        }.getType(),new JsonHandler<PList<Lawyer>>() {
            @Override
            public void onSuccess() {

                // Replaces the list wholesale rather than appending, so each load shows just this
                // page.
                dataItems = JsonResult.Data.data;
                dataAdapter.notifyDataSetChanged();
            }
        });
    }
}
