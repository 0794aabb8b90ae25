/*
 * Shows the user's lifestyle habits (smoking, drinking, work intensity, exercise), which it
 * fetches through the app client. It opens WheelPickerActivity to edit one field at a time.
 * Loading runs in an AsyncTask whose reference in getHabitInfoTask also acts as a busy flag.
 * onCreate, the LoadView retry button and an edit result with RESULT_OK each start a load only
 * when that flag is null, and onPostExecute clears it. A successful load stores the result in
 * habit and redraws every row through setHabitData, which also hides rows that depend on a zero
 * value.
 */
package com.welvidex.gophar.ui.health;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.UserHabit;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.widget.LoadView;

/**
 * 长期习惯
 */
public class HabitActivity extends BaseActivity implements View.OnClickListener {
    private TitleView titleView;
    private LoadView loadView;
    /**
     * Non-null only while a load is running. Each start point checks it for null first, so at most
     * one fetch is in flight.
     */
    private AsyncTask getHabitInfoTask;
    /**
     * Last loaded habit. onClick reads the picker's starting value from it, and creates an empty
     * UserHabit if nothing has loaded yet.
     */
    private UserHabit habit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_habit_activity);
        titleView = (TitleView) findViewById(R.id.title_bar);
        titleView.setTitleWithBack("生活习惯", new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        loadView = (LoadView) findViewById(R.id.loadView);
        // Hidden at first. After that, the task's startLoad, completeLoad and setError calls drive
        // it.
        loadView.setVisibility(View.GONE);
        loadView.addOnBtnClickListener(
                new LoadView.OnBtnClickListener() {
                    @Override
                    public void onBtnClick() {
                        // Retry after a failed load. It is ignored while a load is still running.
                        if (getHabitInfoTask == null)
                            getHabitInfoTask = getHabitInfo();
                    }
                }
        );
        //listener
        findViewById(R.id.yearLayout).setOnClickListener(this);
        findViewById(R.id.smokeCountLayout).setOnClickListener(this);
        findViewById(R.id.drinkLayout).setOnClickListener(this);
        findViewById(R.id.drinkCountLayout).setOnClickListener(this);
        findViewById(R.id.workLayout).setOnClickListener(this);
        findViewById(R.id.exerciseLevelLayout).setOnClickListener(this);
        findViewById(R.id.exerciseCountLayout).setOnClickListener(this);
        findViewById(R.id.exerciseTimeLayout).setOnClickListener(this);
        if (getHabitInfoTask == null)
            getHabitInfoTask = getHabitInfo();
    }

    private AsyncTask getHabitInfo() {
        AsyncTask<Void, Void, UserHabit> task = new AsyncTask<Void, Void, UserHabit>() {
            // Holds the failure caught in doInBackground. onPostExecute picks success or error by
            // this field, not by the returned value.
            Exception e;

            @Override
            protected void onPreExecute() {
                loadView.startLoad();
            }

            @Override
            protected UserHabit doInBackground(Void... params) {
                try {
                    return getAppClient().getUserHabitInfo();
                } catch (Exception e) {
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(UserHabit userHabit) {
                // Cleared before either branch, so a later retry or edit result can start a new
                // load.
                getHabitInfoTask = null;
                if (e == null) {
                    loadView.completeLoad();
                    habit = userHabit;
                    setHabitData(userHabit);
                } else
                    loadView.setError(e.getMessage());
            }
        };
        // execute returns the task itself, which the callers store as the busy flag.
        return task.execute();
    }

    private void setHabitData(UserHabit habit) {
        // A smoking year of zero means non-smoker: the row reads 不吸烟 and the per-day count row is
        // hidden. Otherwise, for 5 years and 10 a day, the rows read 5年 and 每天10支.
        if (habit.getSmokingYear() == 0) {
            ((TextView) findViewById(R.id.txtYear)).setText("不吸烟");
            findViewById(R.id.smokeCountLayout).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.txtYear)).setText(habit.getSmokingYear() + "年");
            findViewById(R.id.smokeCountLayout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txtSmokeCount)).setText("每天" + habit.getSmokeNumPerDay() + "支");
        }
        //喝酒
        ((TextView) findViewById(R.id.txtDrink)).setText(getDrinkStr(habit.getDrinkRate()));
        // Drink rate 0 hides the amount row. Any other rate shows it with the per-time amount, so
        // an amount of 2 reads 每次2两.
        if (habit.getDrinkRate() == 0) {
            findViewById(R.id.drinkCountLayout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.drinkCountLayout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txtDrinkCount)).setText("每次" + habit.getDrinkNumPerDay() + "两");
        }

        ((TextView) findViewById(R.id.txtWork)).setText(getWorkStr(habit.getLaborType()));

        // With no weekly exercise, the count row reads 不运动 and the level and duration rows are
        // hidden. A rate of 3 reads 3次/周 and also shows the level label and the duration in
        // minutes.
        if (habit.getExerciseRate() == 0) {
            ((TextView) findViewById(R.id.txtExerciseCount)).setText("不运动");
            findViewById(R.id.exerciseLevelLayout).setVisibility(View.GONE);
            findViewById(R.id.exerciseTimeLayout).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.txtExerciseCount)).setText(habit.getExerciseRate() + "次/周");
            findViewById(R.id.exerciseLevelLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.exerciseTimeLayout).setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.txtExerciseLevel)).setText(getExerciseLevelStr(habit.getExerciseType()));
            ((TextView) findViewById(R.id.txtExerciseTime)).setText(habit.getExerciseInterval() + "分钟");
        }
    }

    /**
     * Maps drink rate 0 to 3 to its label. Any other value returns the empty string.
     */
    private String getDrinkStr(int value) {
        String str = "";
        switch (value) {
            case 0:
                str = "不饮酒";
                break;
            case 1:
                str = "偶尔饮酒";
                break;
            case 2:
                str = "经常饮酒";
                break;
            case 3:
                str = "每天饮酒";
                break;
        }
        return str;
    }

    /**
     * Maps labor type 0 to 3 to a label. Values outside that range give the empty string.
     */
    private String getWorkStr(int value) {
        String str = "";
        switch (value) {
            case 0:
                str = "轻体力";
                break;
            case 1:
                str = "中体力";
                break;
            case 2:
                str = "重体力";
                break;
            case 3:
                str = "卧床";
                break;
        }
        return str;
    }

    /**
     * Maps exercise type 0 to 3 to a label, where 0 means not filled in. Other values give the
     * empty string.
     */
    private String getExerciseLevelStr(int value) {
        String str = "";
        switch (value) {
            case 0:
                str = "未填写";
                break;
            case 1:
                str = "轻";
                break;
            case 2:
                str = "中";
                break;
            case 3:
                str = "重";
                break;
        }
        return str;
    }

    @Override
    public void onClick(View v) {
        // Every clickable row opens the same picker. The rows differ only in the extras: the
        // bounds, a type code from 0 to 7, and the current value.
        Intent intent = new Intent(this, WheelPickerActivity.class);
        int max = 0;
        int min = 0;
        int type = 0;
        int value = 0;
        // Lets the picker open before the first load finishes or after it fails.
        if (this.habit == null)
            this.habit = new UserHabit();
        switch (v.getId()) {
            case R.id.yearLayout:
                max = 50;
                min = 0;
                type = 0;
                value = this.habit.getSmokingYear();
                break;
            case R.id.smokeCountLayout:
                max = 100;
                min = 1;
                type = 1;
                value = this.habit.getSmokeNumPerDay();
                break;
            case R.id.drinkLayout:
                max = 3;
                min = 0;
                type = 2;
                value = this.habit.getDrinkRate();
                break;
            case R.id.drinkCountLayout:
                max = 50;
                min = 1;
                type = 3;
                value = this.habit.getDrinkNumPerDay();
                break;
            case R.id.workLayout:
                max = 3;
                min = 0;
                type = 4;
                value = this.habit.getLaborType();
                break;
            // Exercise count sends type 6 and the level row below sends type 5, so the codes do
            // not follow the order of the cases.
            case R.id.exerciseCountLayout:
                max = 20;
                min = 0;
                type = 6;
                value = this.habit.getExerciseRate();
                break;
            case R.id.exerciseLevelLayout:
                max = 3;
                min = 0;
                type = 5;
                value = this.habit.getExerciseType();
                break;
            case R.id.exerciseTimeLayout:
                // Exercise duration is bounded from 0 to 29 here, while the screen shows the
                // stored value in minutes.
                max = 29;
                min = 0;
                type = 7;
                value = this.habit.getExerciseInterval();
                break;
        }
        intent.putExtra("max", max);
        intent.putExtra("min", min);
        intent.putExtra("type", type);
        intent.putExtra("value", value);
        // The result arrives in onActivityResult under the same request code.
        startActivityForResult(intent, CODE_EDIT_HABIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On a successful edit, the screen refreshes by fetching the habit again. The returned
        // Intent is not read here.
        if (requestCode == CODE_EDIT_HABIT && resultCode == RESULT_OK) {
            if (getHabitInfoTask == null)
                getHabitInfoTask = getHabitInfo();
        }
    }
}
