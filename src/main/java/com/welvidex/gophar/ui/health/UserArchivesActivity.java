/*
 * Shows the logged-in user's health profile (name, gender, birthday, height, weight, computed BMI,
 * blood type, marital status) and opens the history and habit screens. onCreate binds the views
 * and calls init, which fills the text views from getLoginInfo()'s user info, or starts a
 * background fetch when there is none; a successful fetch stores the result in login info and
 * calls init again. Name, height and weight are edited in InformationEditActivity and come back
 * through onActivityResult. Gender, birthday, blood type and marriage are picked in local dialogs
 * and sent through showSavingDialog, which runs one save at a time and, on success, updates
 * userInfo, saves login info and redraws. onDestroy cancels pending tasks and dismisses dialogs.
 */
package com.welvidex.gophar.ui.health;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.UserInfo2;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.CustomDatePickerDialog;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.gophar.ui.mycenter.InformationEditActivity;
import com.welvidex.widget.LoadView;

import java.io.File;

/**
 * Description: 个人档案;
 */
public class UserArchivesActivity extends BaseActivity implements View.OnClickListener {
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
    private static final int PHOTO_REQUEST_CAMERA = 1;
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private static final int PHOTO_REQUEST_CUT = 3;
    /**
     * Request code for every InformationEditActivity launch; onActivityResult acts only on this
     * code.
     */
    private static final int CODE_REQUEST_UPDATE_INFO = 1001;
    /**
     * These type codes go to submitUserInfo as the field selector, and the save task's
     * onPostExecute uses them to choose which userInfo field to update.
     */
    private final int TYPE_GENDER = 1;
    private final int TYPE_BIRTH = 2;
    private final int TYPE_BLOOD = 9;
    private final int TYPE_MARRIED = 10;
    private File tempFile;
    private TitleView titleView;
    private LoadView loadView;
    /**
     * Pending profile fetch. It is non-null while running, and loadData checks it so a second
     * fetch is not started.
     */
    private AsyncTask task;
    /**
     * Pending save. showSavingDialog ignores new requests while this is non-null; onPostExecute,
     * the cancel listener and onDestroy reset it.
     */
    private AsyncTask saveInfoTask;
    /**
     * The profile being displayed and handed to the edit screen. The dialogs read it to preselect
     * options, so they expect it to be loaded.
     */
    private UserInfo2 userInfo;
    /**
     * 姓名、年龄、性别、身高、体重、血型、婚否布局
     **/
    private View nameView, ageView, genderView, heightView, weightView, bloodView, marriedView;
    /**
     * 过往病史、家族病史、过敏病史、生活习惯布局
     **/
    private View gwbsView, jzbsView, gmbsView, shxgView;
    /**
     * 头像
     **/
    private ImageView imgPhoto;
    private TextView txtName, txtGender, txtAge, txtHeight, txtWeight, txtBmi, txtBlood, txtMarried;
    /**
     * 数据保存进度提示框
     **/
    private ProgressDialog dlgSava;
    private ProgressDialog progressDialog;

    private AlertDialog genderDialog;
    private AlertDialog weightDialog;
    private AlertDialog bloodDialog;
    private AlertDialog marriedDialog;
    /**
     * Spinner shown while saveInfoTask runs; set to null when the user cancels it.
     */
    private ProgressDialog savingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_user_archives_activity);
        titleView = (TitleView) findViewById(R.id.title_bar);
        titleView.setTitleWithBack("个人档案", new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                UserArchivesActivity.this.finish();
            }
        });
        loadView = (LoadView) findViewById(R.id.loadView);
        nameView = findViewById(R.id.name_layout);
        ageView = findViewById(R.id.age_layout);
        genderView = findViewById(R.id.gender_layout);
        heightView = findViewById(R.id.height_layout);
        weightView = findViewById(R.id.weight_layout);
        bloodView = findViewById(R.id.blood_layout);
        marriedView = findViewById(R.id.marriage_layout);
        gwbsView = findViewById(R.id.gwbs_layout);
        jzbsView = findViewById(R.id.jzbs_layout);
        gmbsView = findViewById(R.id.gmbs_layout);
        shxgView = findViewById(R.id.shxg_layout);
        txtName = (TextView) findViewById(R.id.name_txt);
        txtGender = (TextView) findViewById(R.id.txt_gender);
        txtAge = (TextView) findViewById(R.id.txt_age);
        txtHeight = (TextView) findViewById(R.id.txt_height);
        txtWeight = (TextView) findViewById(R.id.txt_weight);
        txtBmi = (TextView) findViewById(R.id.txtBmi);
        txtBlood = (TextView) findViewById(R.id.txtBlood);
        txtMarried = (TextView) findViewById(R.id.txtMarried);

        // Hidden at first; the fetch task shows it through startLoad. Its retry button calls init,
        // which reads login info again and fetches again if there is still no user info.
        loadView.setVisibility(View.GONE);
        loadView.addOnBtnClickListener(new LoadView.OnBtnClickListener() {
            @Override
            public void onBtnClick() {
                init();
            }
        });
        nameView.setOnClickListener(this);
        ageView.setOnClickListener(this);
        genderView.setOnClickListener(this);
        bloodView.setOnClickListener(this);
        marriedView.setOnClickListener(this);
        heightView.setOnClickListener(this);
        weightView.setOnClickListener(this);
        gwbsView.setOnClickListener(this);
        jzbsView.setOnClickListener(this);
        gmbsView.setOnClickListener(this);
        shxgView.setOnClickListener(this);
        // Runs last because it writes into the text views bound above.
        init();
    }

    /**
     * 初始化
     **/
    private void init() {
        // Reloaded from login info on every call, so values saved there by the save or fetch tasks
        // are what get drawn.
        userInfo = getLoginInfo().getUserInfo();
        if (userInfo != null) {
            txtName.setText(TextUtils.isEmpty(userInfo.getUserName()) ? "未填写" : userInfo.getUserName());
            // Sex codes: "W" shows female and "M" shows male; any other code shows "not set".
            if (userInfo.getSex().equals("W")) {
                txtGender.setText("女");
            } else if (userInfo.getSex().equals("M")) {
                txtGender.setText("男");
            } else {
                txtGender.setText("未设置");
            }
            // Only the part before the first space is shown, so "1990-05-12 00:00:00" is displayed
            // as "1990-05-12".
            txtAge.setText(userInfo.getBirthday().split(" ")[0]);
            txtHeight.setText(userInfo.getStature() + "cm");
            txtWeight.setText(userInfo.getWeight() + "kg");
            txtBlood.setText(userInfo.getBloodTypeStr());
            txtMarried.setText(userInfo.getMarried());
            // The BMI label is derived from the same integer weight and stature shown above; see
            // getBmiLevel.
            txtBmi.setText(getBmiLevel(userInfo.getWeight(), userInfo.getStature()));
        } else {
            // Reached only when login info holds no user info. The fetch calls init again when it
            // finishes.
            loadData();
        }
    }

    @Override
    public void onClick(View v) {
        // Built for every click, but only the name, weight and height rows use it. Their "type"
        // extra tells InformationEditActivity which field to edit, and the updated object returns
        // through onActivityResult.
        Intent intent = new Intent(this, InformationEditActivity.class);
        intent.putExtra("USER_INFO", userInfo);
        switch (v.getId()) {
            case R.id.name_layout:
                intent.putExtra("type", InformationEditActivity.USER_NAME);
                startActivityForResult(intent, CODE_REQUEST_UPDATE_INFO);
                break;
            case R.id.age_layout:
                // Birthday, gender, blood type and marriage are changed in place through dialogs
                // that end in showSavingDialog.
                showDatePicker();
                break;
            case R.id.gender_layout:
                showGenderDialog();
                break;
            case R.id.blood_layout:
                showBloodDialog();
                break;
            case R.id.marriage_layout:
                showMarriedDialog();
                break;
            case R.id.weight_layout:
                intent.putExtra("type", InformationEditActivity.WEIGHT);
                startActivityForResult(intent, CODE_REQUEST_UPDATE_INFO);
                break;
            case R.id.height_layout:
                intent.putExtra("type", InformationEditActivity.HEIGHT);
                startActivityForResult(intent, CODE_REQUEST_UPDATE_INFO);
                break;
            // The history and habit screens are started without a request code, so they return
            // nothing here; only the own-history screen receives a type.
            case R.id.gwbs_layout:
                Intent intent1 = new Intent(this, MedicalHistoryActivity.class);
                intent1.putExtra("type", MedicalHistoryActivity.TYPE_OWN);
                startActivity(intent1);
                break;
            case R.id.jzbs_layout:
                Intent intent2 = new Intent(this, FamilyMedicalHistoryActivity.class);
                startActivity(intent2);
                break;
            case R.id.gmbs_layout:
                Intent intent3 = new Intent(this, AllergyHistoryActivity.class);
                startActivity(intent3);
                break;
            case R.id.shxg_layout:
                Intent intent4 = new Intent(this, HabitActivity.class);
                startActivity(intent4);
                break;
        }
    }

    /**
     * Preselects the stored birthday. The stored month is 1-based and DatePicker months are
     * 0-based, hence the -1. Any parse failure, such as a null or malformed birthday, falls back
     * to 1 January 2000 (month index 0).
     */
    private void showDatePicker() {
        CustomDatePickerDialog dialog;
        try {
            dialog = new CustomDatePickerDialog(this, onDateSetListener, getData(0), getData(1) - 1, getData(2));
        } catch (Exception e) {
            dialog = new CustomDatePickerDialog(this, onDateSetListener, 2000, 0, 1);
        }
        dialog.show();
    }

    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Converts back to a 1-based month and zero-pads. Picking year 2000, month index 2 and
            // day 5 gives "2000-03-05".
            monthOfYear = monthOfYear + 1;
            String m = "" + year;
            String month = "" + monthOfYear;
            String day = "" + dayOfMonth;
            if (monthOfYear < 10) {
                month = "0" + monthOfYear;
            }
            if (dayOfMonth < 10) {
                day = "0" + dayOfMonth;
            }
            // Kept in a field, but the same value is passed straight to the save as TYPE_BIRTH.
            birthDay = m + "-" + month + "-" + day;
            showSavingDialog(TYPE_BIRTH, birthDay);
        }
    };
    private String birthDay;

    /**
     * Index 0 is the year, 1 the month and 2 the day of the "yyyy-MM-dd" prefix. It throws on a
     * null birthday, a non-numeric part or too few parts, and showDatePicker catches all of these.
     */
    private int getData(int i) throws Exception {
        String[] array = userInfo.getBirthday().split(" ")[0].split("-");
        return Integer.parseInt(array[i]);
    }

    /**
     * 选择性别dialog
     **/
    private void showGenderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.information_activity_gender_dialog, null);
        RadioGroup radioGroup = (RadioGroup) layout.findViewById(R.id.radio_group);
        // Child 1 is checked for "W" and child 0 for "M", which relies on the layout's button
        // order. The preselection happens before the listener is attached, so it does not trigger
        // a save.
        if (userInfo.getSex().equals("W")) {
            ((RadioButton) radioGroup.getChildAt(1)).setChecked(true);
        } else if (userInfo.getSex().equals("M")) {
            ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only a real change of selection reaches here; the chosen code is submitted and
                // the dialog closes.
                if (checkedId == R.id.radio_male) {
                    showSavingDialog(TYPE_GENDER, "M");
                } else if (checkedId == R.id.radio_female) {
                    showSavingDialog(TYPE_GENDER, "W");
                }
                genderDialog.dismiss();
            }
        });
        builder.setView(layout);
        genderDialog = builder.create();
        genderDialog.show();
    }

    /**
     * 选择婚否dialog
     **/
    private void showMarriedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.information_married_dialog, null);
        RadioGroup radioGroup = (RadioGroup) layout.findViewById(R.id.radio_group);
        // isMarried 1 checks child 0 and 2 checks child 1; any other value leaves both unchecked.
        // This is also done before the listener is attached.
        if (userInfo.getIsMarried() == 1) {
            ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        } else if (userInfo.getIsMarried() == 2) {
            ((RadioButton) radioGroup.getChildAt(1)).setChecked(true);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Submits "2" for radio_married and "1" for radio_unmarried; onPostExecute parses
                // the code back into an int.
                if (checkedId == R.id.radio_married) {
                    showSavingDialog(TYPE_MARRIED, "2");
                } else if (checkedId == R.id.radio_unmarried) {
                    showSavingDialog(TYPE_MARRIED, "1");
                }
                marriedDialog.dismiss();
            }
        });
        builder.setView(layout);
        marriedDialog = builder.create();
        marriedDialog.show();
    }

    /**
     * 只勾选与id对应的血型选项
     **/
    private void setBloodEnable(int layoutId, RadioGroup radioGroup) {
        // The i-th child of the group is matched against radio[i], so this order must follow the
        // layout's button order. At most the one matching button ends up checked.
        int[] radio = new int[]{R.id.radio_1, R.id.radio_2, R.id.radio_3, R.id.radio_4, R.id.radio_5, R.id.radio_6, R.id.radio_99};
        for (int i = 0; i < radio.length; i++) {
            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
            if (layoutId == radio[i]) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }
        }
    }

    /**
     * 选择血型dialog
     **/
    private void showBloodDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.information_blood_type_dialog, null);
        RadioGroup radioGroup = (RadioGroup) layout.findViewById(R.id.radio_group);

        // Blood codes 1 to 6 and 99 preselect the matching button; any other code leaves every
        // button unchecked. As with the other dialogs, this runs before the listener is attached.
        switch (userInfo.getBloodType()) {
            case 1:
                setBloodEnable(R.id.radio_1, radioGroup);
                break;
            case 2:
                setBloodEnable(R.id.radio_2, radioGroup);
                break;
            case 3:
                setBloodEnable(R.id.radio_3, radioGroup);
                break;
            case 4:
                setBloodEnable(R.id.radio_4, radioGroup);
                break;
            case 5:
                setBloodEnable(R.id.radio_5, radioGroup);
                break;
            case 6:
                setBloodEnable(R.id.radio_6, radioGroup);
                break;
            case 99:
                setBloodEnable(R.id.radio_99, radioGroup);
                break;
            default:
                break;
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button id maps to the same code string used for the preselection above.
                String blood = null;
                switch (checkedId) {
                    case R.id.radio_1:
                        blood = "1";
                        break;
                    case R.id.radio_2:
                        blood = "2";
                        break;
                    case R.id.radio_3:
                        blood = "3";
                        break;
                    case R.id.radio_4:
                        blood = "4";
                        break;
                    case R.id.radio_5:
                        blood = "5";
                        break;
                    case R.id.radio_6:
                        blood = "6";
                        break;
                    case R.id.radio_99:
                        blood = "99";
                        break;
                }
                // Submits the chosen code and closes the dialog; the save task parses the string
                // back into an int.
                showSavingDialog(TYPE_BLOOD, blood);
                bloodDialog.dismiss();
            }
        });
        builder.setView(layout);
        bloodDialog = builder.create();
        bloodDialog.show();
    }

    /**
     * 保存中的dialog
     **/
    private void showSavingDialog(final int type, final String changeValue) {
        // If a save is already running, the new request is dropped and the current spinner stays.
        if (saveInfoTask == null) {
            View layout = getLayoutInflater().inflate(R.layout.common_custom_progress_dialog, null);
            ((TextView) layout.findViewById(R.id.message)).setText("保存中,请稍后");
            // The cancel listener aborts the task and clears both fields so a later save can
            // start. A cancelled AsyncTask skips onPostExecute, so userInfo is not updated in that
            // case.
            savingDialog = new ProgressDialog(this);
            savingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (saveInfoTask != null) {
                        saveInfoTask.cancel(true);
                        saveInfoTask = null;
                    }
                    savingDialog = null;
                }
            });
            savingDialog.setCancelable(true);
            savingDialog.setCanceledOnTouchOutside(false);
            savingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            savingDialog.show();
            // The custom layout is set after show() because the dialog builds its own content when
            // it is first shown, which would replace a layout set earlier.
            savingDialog.getWindow().setContentView(layout);
            // execute() is called inside savaUserInfoAsyncTask, so the save starts here.
            saveInfoTask = savaUserInfoAsyncTask(type, changeValue);
        }
    }

    /**
     * 保存用户信息
     **/
    private AsyncTask<Void, Void, Void> savaUserInfoAsyncTask(final int type, final String changeValue) {
        // The network call runs in the background. Any exception is stored in e and reported on
        // the UI thread instead of being thrown.
        return new AsyncTask<Void, Void, Void>() {
            Exception e;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    getAppClient().submitUserInfo(type, changeValue);
                } catch (Exception e) {
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Cleared first so a new save is possible whatever the outcome.
                saveInfoTask = null;
                savingDialog.dismiss();
                // Only these four types update the local copy; name, height and weight return
                // through InformationEditActivity instead.
                if (e == null) {
                    if (type == TYPE_GENDER) {
                        userInfo.setSex(changeValue);
                    } else if (type == TYPE_BIRTH) {
                        userInfo.setBirthday(changeValue);
                    } else if (type == TYPE_BLOOD) {
                        userInfo.setBloodType(Integer.parseInt(changeValue));
                    } else if (type == TYPE_MARRIED) {
                        userInfo.setIsMarried(Integer.parseInt(changeValue));
                    }
                    // Saves to login info before init, because init reloads userInfo from there.
                    getLoginInfo().setUserInfo(userInfo);
                    getLoginInfo().save();
                    init();
                    toastShortInfo("保存成功");
                } else {
                    // On failure the message is shown as a toast and the stack trace is logged;
                    // userInfo is left unchanged.
                    toastShortInfo(e.getMessage());
                    Log.e("", Log.getStackTraceString(e));
                }
            }
        }.execute();
    }

    /**
     * 从服务器加载个人信息
     **/
    private void loadData() {
        // A fetch already in flight is reused instead of starting another one.
        if (task == null) {
            task = getUserInfoAsyncTask();
        }
    }

    /**
     * 个人信息获取
     */
    private AsyncTask getUserInfoAsyncTask() {
        return new AsyncTask<Void, Void, UserInfo2>() {
            Exception e;

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the background work, so the loading state shows
                // right away.
                loadView.startLoad();
            }

            @Override
            protected UserInfo2 doInBackground(Void... params) {
                UserInfo2 userInfo = null;
                try {
                    userInfo = getAppClient().getUserInfo2();
                } catch (Exception e) {
                    this.e = e;
                }
                return userInfo;
            }

            @Override
            protected void onPostExecute(UserInfo2 userInfo) {
                // Cleared before the result is handled, so the init call below may start a new
                // fetch.
                task = null;
                loadView.completeLoad();
                if (e == null) {
                    // The result goes both into the field and into login info; init then reads it
                    // back from login info.
                    UserArchivesActivity.this.userInfo = userInfo;
                    getLoginInfo().setUserInfo(userInfo);
                    getLoginInfo().save();
                    init();
                } else {
                    // The error is shown inside loadView, whose button calls init to retry.
                    loadView.setError(e.getMessage());
                }
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit (any result other than RESULT_OK) leaves the screen as it is. The
        // returned object is assigned, but init starts by reloading userInfo from login info.
        if (requestCode == CODE_REQUEST_UPDATE_INFO) {
            if (resultCode == RESULT_OK) {
                userInfo = (UserInfo2) data.getSerializableExtra("USER_INFO");
                init();
            }
        }
    }

    /**
     * BMI is kg/m². The cm² value is divided by 10000 to get m². For example, 70 kg and 175 cm
     * gives 70 / 3.0625 ≈ 22.857, shown as "22.9 正常". The bands are <18.5, 18.5–24, 24–28, 28–30,
     * 30–40 and ≥40.
     */
    private String getBmiLevel(int weight, int height) {
        String bmiValue = null;
        // A zero in either value gives a prompt instead of a number, which also avoids dividing by
        // zero.
        if (weight == 0 || height == 0) {
            bmiValue = "请设置正确的身高、体重";
        } else {
            // Casting to double before multiplying avoids integer overflow and integer division.
            double x = weight / ((double) height * height / 10000);
            if (x < 18.5) {
                bmiValue = String.format("%.1f", x) + " 偏瘦";
            } else if (x >= 18.5 && x < 24) {
                bmiValue = String.format("%.1f", x) + " 正常";
            } else if (x >= 24 && x < 28) {
                bmiValue = String.format("%.1f", x) + " 偏胖";
            } else if (x >= 28 && x < 30) {
                bmiValue = String.format("%.1f", x) + " 肥胖";
            } else if (x >= 30 && x < 40) {
                bmiValue = String.format("%.1f", x) + " 重度肥胖";
            } else if (x >= 40) {
                bmiValue = String.format("%.1f", x) + " 极重度肥胖";
            }
        }
        return bmiValue;
    }

    @Override
    public void onDestroy() {
        // cancel(true) interrupts the work and stops onPostExecute from running, so neither task
        // touches views or dialogs after destruction.
        if(task!=null) {
            task.cancel(true);
            task=null;
        }
        if (saveInfoTask != null) {
            saveInfoTask.cancel(true);
            saveInfoTask = null;
        }
        // Dismissing any open dialog before the activity goes away keeps its window from leaking.
        if (savingDialog != null) {
            savingDialog.dismiss();
        }
        if (dlgSava != null) {
            dlgSava.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

}
