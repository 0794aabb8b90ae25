/*
 * Lets the user pick one health-habit value (smoking, drinking, labour or exercise) from a
 * NumberPicker and saves it to the server. onCreate reads type, max, min and value from the intent
 * and hands them to setPickerData, which sets the title, optional labels, range and initial
 * selection. Pressing OK turns the picker position back into a value and starts a background save.
 * A successful save returns RESULT_OK and closes the screen, while a failure shows the error and
 * leaves the screen open for another try. onDestroy cancels a running save and its dialog.
 */
package com.welvidex.gophar.ui.health;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;

/**
 * 健康档案-滚轮选择框界面
 *
 */
public class WheelPickerActivity extends BaseActivity implements View.OnClickListener {

    private TextView txtTitle;
    private NumberPicker numberPicker;

    /**
     * type selects the habit item, max and min are the picker range, and value is the preselected
     * value; each defaults to 0 when its extra is absent.
     */
    private int type, max, min, value;

    /**
     * Non-null only while a save is running; it blocks a second save and lets onDestroy cancel the
     * running one.
     */
    private AsyncTask savaHabitTask;
    private ProgressDialog dlgSava;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_wheel_picker_activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        //获取传递参数
        type = getIntent().getIntExtra("type", 0);
        max = getIntent().getIntExtra("max", 0);
        min = getIntent().getIntExtra("min", 0);
        value = getIntent().getIntExtra("value", 0);
        //初始化界面
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        numberPicker = (NumberPicker) findViewById(R.id.numberPicker);
        //设置数据
        setPickerData(type, max, min);
        //注册事件
        findViewById(R.id.btnOK).setOnClickListener(this);
        findViewById(R.id.btnCancle).setOnClickListener(this);
    }

    /**
     * 设置数据
     * 0:选择吸烟年限
     * 1:选择吸烟频次(支/天)
     * 2:选择饮酒习惯
     * 3:选择饮酒数量（两/次）
     * 4:选择劳动强度
     * 5:选择运动强度
     * 6:选择运动频次(次/周)
     * 7:选择运动时长(分钟)
     */
    private void setPickerData(int type, int max, int min) {
        String title = "";
        String[] str = new String[0];
        // Types 2, 4 and 5 use fixed four-entry labels, type 7 builds minute labels, and the rest
        // show raw numbers; an unknown type gets an empty title and no labels.
        switch (type) {
            case 0:
                title = "选择吸烟年限";
                break;
            case 1:
                title = "选择吸烟频次(支/天)";
                break;
            case 2:
                title = "选择饮酒习惯";
                str = new String[]{"不饮酒", "偶尔饮酒", "经常饮酒", "每天饮酒"};
                break;
            case 3:
                title = "选择饮酒数量(两/次)";
                break;
            case 4:
                title = "选择劳动强度";
                str = new String[]{"轻体力", "中体力", "重体力", "卧床"};
                break;
            case 5:
                title = "选择运动强度";
                str = new String[]{"未填写", "轻", "中", "重"};
                break;
            case 6:
                title = "选择运动频次(次/周)";
                break;
            case 7:
                title = "选择运动时长(分钟)";
                // One label per picker position, where entry i shows (i + 1) * 10 minutes; with
                // min 0 and max 11 the labels run 10, 20, ... 120.
                str = new String[max - min + 1];
                for (int i = 0; i < max - min + 1; i++) {
                    str[i] = "" + ((i + 1) * 10);
                }
                break;
        }
        //设置标题
        txtTitle.setText(title);
        //设置限制
        if (str.length > 0) {
            numberPicker.setDisplayedValues(str);
        }
        numberPicker.setMinValue(min);
        numberPicker.setMaxValue(max);
        //默认选中值
        if (type == 7) {
            // Reverses the label formula: a stored value of 30 minutes gives position 2, which
            // with min 0 displays "30".
            numberPicker.setValue(value / 10 - 1);
        } else {
            numberPicker.setValue(value);
        }
        // Makes the picker's first child unfocusable, so the value is chosen by scrolling.
        numberPicker.getChildAt(0).setFocusable(false);
    }

    /**
     * 保存到服务器
     *
     * @param type  修改项
     * @param value 修改值
     */
    private AsyncTask savaHabit(final int type, final int value) {
        return new AsyncTask<Void, Void, Void>() {
            // Set on the worker thread and read in onPostExecute on the main thread; null means
            // the save succeeded.
            Exception e;

            @Override
            protected void onPreExecute() {
                //显示进度条框
                showProgressDlg();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    getAppClient().updateUserHabit(type, value);
                } catch (Exception e) {
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Cleared first so that a later OK press can start a new save after a failure.
                savaHabitTask = null;
                //取消进度条
                dlgSava.dismiss();
                if (e != null) {
                    //失败
                    toastShortInfo(e.getMessage());
                } else {
                    //成功
                    setResult(RESULT_OK);
                    WheelPickerActivity.this.finish();
                }
            }
        }.execute();
    }

    /**
     * 显示进度条
     */
    private void showProgressDlg() {
        View dlgContent = getLayoutInflater().inflate(R.layout.common_custom_progress_dialog, null);
        TextView txtContent = (TextView) dlgContent.findViewById(R.id.message);
        txtContent.setText("提交中,请稍后...");
        dlgSava = new ProgressDialog(this);
        // Back can close the dialog but does not stop the save, and savaHabitTask stays set until
        // the task ends.
        dlgSava.setCancelable(true);
        dlgSava.setCanceledOnTouchOutside(false);
        dlgSava.show();
        // The custom layout is put into the dialog window after show(), replacing the default
        // progress content.
        dlgSava.getWindow().setContentView(dlgContent);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnOK) {
            //获取选择值
            int value;
            if (type == 7) {
                // Uses the same conversion as the labels, so position 2 is saved as 30 minutes.
                value = (numberPicker.getValue() + 1) * 10;
            } else {
                value = numberPicker.getValue();
            }
            //保存
            if (savaHabitTask == null) {
                savaHabitTask = savaHabit(type, value);
            }
        } else if (v.getId() == R.id.btnCancle) {
            //退出
            this.finish();
        }
    }

    /**
     * 销毁
     */
    @Override
    protected void onDestroy() {
        if (savaHabitTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so the dialog is dismissed here instead.
            savaHabitTask.cancel(true);
            savaHabitTask = null;
            if (dlgSava != null && dlgSava.isShowing()) {
                dlgSava.dismiss();
            }
        }
        super.onDestroy();
    }

}
