/*
 * Edits a lawyer's schedule (open hourly slots, rest options and individual calendar days) and
 * saves them in one post. Loading runs as a chain under one progress dialog: loadWorkTimes, then
 * loadWorkRests, then loadWorkDays, each starting the next only on success. Button taps and
 * calendar selections change WorkTimes, WorkRests and WorkDays in place. onOK builds the form body
 * from those three lists, so they must match what the screen shows.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dordevik.activity.MyExButton;
import com.dordevik.activity.MyFlowLayout;
import com.dordevik.activity.MyToolbar;
import com.dordevik.activity.MyViewPager;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.HotPointHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.ProgressRunnable;
import com.dordevik.model.NullResult;
import com.dordevik.model.WorkDay;
import com.dordevik.model.WorkRest;
import com.dordevik.model.WorkTime;
import com.google.gson.reflect.TypeToken;
import com.squareup.timessquare.CalendarPickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class WorkDayActivity extends Activity implements View.OnClickListener, CalendarPickerView.OnDateSelectedListener {

    private CalendarPickerView calendarView;
    private MyViewPager viewPager;
    private MyFlowLayout flWorkTime;
    private MyFlowLayout flRestDay;
    private Button btnOK;
    /**
     * Calendar days stored as WorkDay entries of type 工作; filled by onDateSelected and pruned by
     * onDateUnselected.
     */
    private List<WorkDay> WorkDays = new ArrayList<WorkDay>();
    /**
     * Null until loadWorkTimes succeeds; each slot's Type is flipped directly by its button.
     */
    private List<WorkTime> WorkTimes;
    /**
     * Rest options currently selected, holding the same objects that are tagged on the buttons.
     */
    private List<WorkRest> WorkRests = new ArrayList<WorkRest>();
    Calendar nextYear;
    Calendar lastYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_work_day);
        viewPager = (MyViewPager) findViewById(R.id.viewPager);
        viewPager.setMyToolbar((MyToolbar) findViewById(R.id.toolbar));

        // End of the calendar range is the 1st of the month three months ahead, so opening the
        // screen in month M allows picks up to the 1st of M+3.
        nextYear = Calendar.getInstance();
        nextYear.set(Calendar.DATE, 1);
        nextYear.add(Calendar.MONTH, 3);
        // Start of the range is the current moment, so the calendar begins today.
        lastYear = Calendar.getInstance();

        calendarView = (CalendarPickerView)viewPager.findViewById2(R.id.calendarView);
        // This first init shows a calendar with nothing selected; loadWorkDays calls init again
        // with the saved selection and a selectable-date filter.
        calendarView.init(lastYear.getTime(), nextYear.getTime())
                .inMode(CalendarPickerView.SelectionMode.MULTIPLE);
        calendarView.setOnDateSelectedListener(this);
        initView();
    }

    private void initView() {
        flWorkTime = (MyFlowLayout)viewPager.findViewById2(R.id.flWorkTime);
        flRestDay = (MyFlowLayout)viewPager.findViewById2(R.id.flRestDay);
        btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);

        flWorkTime.removeAllViews();
        flRestDay.removeAllViews();
        loadWorkTimes();
        // Opening this screen clears the 工作日 marker.
        HotPointHelper.remove(HotPointHelper.EType.工作日);
    }

    void loadWorkTimes() {
        AppHelper.startProgress(this, "正在加载数据", new ProgressRunnable() {
            @Override
            public void run() {
                JsonHelper.load("/V1/Lawyer/GetWorkTime", new TypeToken<JsonResult<List<WorkTime>>>() {
                }.getType(), new JsonHandler<List<WorkTime>>() {
                    @Override
                    public void onError() {
                        // Dismissed before the default error handling, since the chain stops here
                        // and no later step would close the dialog.
                        dialog.dismiss();
                        super.onError();
                    }

                    @Override
                    public void onSuccess() {
                        WorkTimes = (List<WorkTime>) JsonResult.Data;
                        for (WorkTime wt : WorkTimes) {
                            final MyExButton timeButton = new MyExButton(WorkDayActivity.this, MyExButton.EType.Time);
                            // Each slot spans one unit, from StartTime to StartTime + 1; for
                            // example, 9 shows 9 to 10.
                            timeButton.setStartTime(wt.StartTime);
                            timeButton.setEndTime(wt.StartTime + 1);

                            timeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    final MyExButton thisButton = (MyExButton) view;
                                    final int thisTime = thisButton.getStartTime();
                                    // Button state and model flip together: the first WorkTime
                                    // with this StartTime toggles between 工作 and 休息, and the break
                                    // leaves any later entry with the same start untouched.
                                    thisButton.setSelected(!thisButton.isSelected());
                                    for (WorkTime wt : WorkTimes) {
                                        if (wt.StartTime != thisTime) {
                                            continue;
                                        }
                                        if (wt.Type == WorkDay.EWorkDayType.工作) {
                                            wt.Type = WorkDay.EWorkDayType.休息;
                                        } else {
                                            wt.Type = WorkDay.EWorkDayType.工作;
                                        }
                                        break;
                                    }
                                }
                            });
                            // The initial highlight mirrors the saved Type, so a selected button
                            // means 工作.
                            timeButton.setSelected(wt.Type == WorkDay.EWorkDayType.工作);
                            flWorkTime.addView(timeButton);
                        }
                        // Passes the same dialog along so the last load can dismiss it.
                        loadWorkRests(dialog);
                    }
                });
            }
        });
    }

    void loadWorkRests(final ProgressDialog dialog) {
        JsonHelper.load("/V1/Lawyer/GetWorkRest", new TypeToken<JsonResult<List<WorkRest>>>() {
        }.getType(), new JsonHandler<List<WorkRest>>() {
            @Override
            public void onError() {
                dialog.dismiss();
            }

            @Override
            public void onSuccess() {
                for (WorkRest wr : (List<WorkRest>) JsonResult.Data) {
                    final MyExButton timeButton = new MyExButton(WorkDayActivity.this, MyExButton.EType.Label);
                    timeButton.setText(wr.Name);
                    timeButton.setTag(wr);
                    // Options the server marks Selected start highlighted and already in
                    // WorkRests, so an untouched screen posts them back unchanged.
                    if (wr.Selected) {
                        timeButton.setSelected(true);
                        WorkRests.add(wr);
                    }
                    timeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final MyExButton thisButton = (MyExButton) view;
                            thisButton.setSelected(!thisButton.isSelected());
                            WorkRest wr = (WorkRest) thisButton.getTag();
                            // The tag is the same object added above, so a tap removes it if
                            // present and adds it otherwise, keeping the list in step with the
                            // highlight.
                            if (WorkRests.contains(wr)){
                                WorkRests.remove(wr);
                            }
                            else {
                                WorkRests.add(wr);
                            }
                        }
                    });
                    flRestDay.addView(timeButton);
                }
                loadWorkDays(dialog);
            }
        });
    }

    void loadWorkDays(final ProgressDialog dialog) {
        JsonHelper.load("/V1/Lawyer/GetWorkDay", new TypeToken<JsonResult<List<WorkDay>>>() {
        }.getType(), new JsonHandler<List<WorkDay>>() {
            @Override
            public void onHandle() {
                dialog.dismiss();
            }

            @Override
            public void onSuccess() {
                Collection<java.util.Date> Dates = new ArrayList<Date>();
                Collection<Date> DisabledDates = new ArrayList<Date>();
                for (WorkDay wd : (List<WorkDay>) JsonResult.Data) {
                    // Days of type 休息 come back preselected and are also recorded through
                    // onDateSelected, which stores them as 工作 entries in WorkDays; every other
                    // returned day goes into DisabledDates and cannot be picked.
                    if (wd.Type == WorkDay.EWorkDayType.休息){
                        Dates.add(wd.StartDate);
                        onDateSelected(wd.StartDate);
                    }
                    else{
                        DisabledDates.add(wd.StartDate);
                    }
                }
                // The check uses Date equality, so it blocks only dates equal to a returned
                // StartDate.
                calendarView.setDateSelectableFilter(new CalendarPickerView.DateSelectableFilter() {
                    @Override
                    public boolean isDateSelectable(Date date) {
                        return !DisabledDates.contains(date);
                    }
                });
                calendarView.init(lastYear.getTime(), nextYear.getTime())
                        .inMode(CalendarPickerView.SelectionMode.MULTIPLE)
                        .withSelectedDates(Dates);
            }
        });
    }

    /**
     * Needs WorkTimes loaded; returns true at the first 工作 slot.
     */
    private boolean hasSelectedWorkTime() {
        for (WorkTime wt : WorkTimes) {
            if (wt.Type == WorkDay.EWorkDayType.工作) {
                return true;
            }
        }
        return false;
    }

    void onOK() {
        if (!hasSelectedWorkTime()) {
            AppHelper.showError("请至少选择一个开放时段");
        } else {
            // Every pair starts with &, so the body begins with one. For example, slots 9 and 10
            // and rest ID 2 give &WorkTime=9&WorkTime=10&WorkRest=2, followed by one
            // &WorkDay=yyyy-MM-dd per picked day.
            String postData = "";
            for(WorkTime wt:WorkTimes){
                if (wt.Type == WorkDay.EWorkDayType.工作){
                    postData += String.format("&WorkTime=%d", wt.StartTime);
                }
            }
            for(WorkRest wr:WorkRests){
                postData += String.format("&WorkRest=%d", wr.ID);
            }
            // WorkDays holds the loaded days and those picked through onDateSelected.
            for(WorkDay wt:WorkDays){
                // Only 工作 entries are sent, and every entry onDateSelected creates is 工作; dates
                // are formatted as year-month-day in the device's default time zone.
                if (wt.Type == WorkDay.EWorkDayType.工作) {
                    postData += String.format("&WorkDay=%s", new SimpleDateFormat("yyyy-MM-dd").format(wt.StartDate));
                }
            }
            JsonHelper.postWithProgress(this, "正在保存", "/V1/Lawyer/UpdateWorkDay", postData, new TypeToken<JsonResult<NullResult>>() {
            }.getType(), new JsonHandler<NullResult>() {
                @Override
                public void onSuccess() {
                    AppHelper.showDialog(WorkDayActivity.this, "工作时段管理", "工作时段保存成功");
                }
            });
        }
    }

    @Override
    public void onDateSelected(Date date) {
        // Called by the calendar on a tap and by loadWorkDays for each saved 休息 day; either way
        // the day is stored as a 工作 entry, which onOK then sends.
        WorkDay workDay = new WorkDay();
        workDay.StartDate = date;
        workDay.Type = WorkDay.EWorkDayType.工作;
        WorkDays.add(workDay);
    }

    @Override
    public void onDateUnselected(Date date) {
        try {
            for (WorkDay workDay : WorkDays) {
                // Matches by exact instant and removes only the first match; the break leaves the
                // loop right after the removal, before the iterator would see the changed list.
                if (workDay.StartDate.compareTo(date) == 0) {
                    WorkDays.remove(workDay);
                    break;
                }
            }
        } catch (Exception ex) {
            AppHelper.handleError(ex);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnOK:
                onOK();
                break;
        }
    }
}
