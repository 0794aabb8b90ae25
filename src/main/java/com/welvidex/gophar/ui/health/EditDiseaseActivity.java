/*
 * Lets the user pick or type an entry for an option list chosen by the "type" extra, fetching the
 * choices in the background through the app client and showing them in a list. Any type other than
 * 4 saves the chosen allergen straight to the server through updateAllergyHistory and finishes
 * with RESULT_OK once that succeeds. Type 4 sends nothing: it hands the trimmed name back to the
 * caller as the "option" extra, and it leaves the name passed in as "userDiseaseName" out of the
 * list. Each background task is held in a field that stays non-null while it runs, so repeated
 * taps cannot start a second copy, and onDestroy cancels whatever is still pending.
 */
package com.welvidex.gophar.ui.health;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.widget.LoadView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditDiseaseActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener
{
    private TitleView titleView;
    /**
     * Option list kind from the "type" extra, defaulting to 0. A value of 4 selects the
     * return-to-caller path in onItemClick and onClick; every other value selects the server
     * update path.
     */
    private int type;
    /**
     * Disease name the caller already holds. It is read only when type is 4, to hide that entry
     * from the fetched list.
     */
    private String disease;
    private ListView listView;
    private EditText edit;
    private LoadView loadView;
    /**
     * Non-null while a fetch is running and cleared in onPostExecute, so the null checks in
     * onCreate and in the retry button allow at most one fetch at a time.
     */
    private AsyncTask getOptionListTask;
    /**
     * The same guard for the save request. List taps and the OK button share it, so a double tap
     * sends a single update.
     */
    private AsyncTask updateAllergyTask;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_edit_disease_activity);
        type = getIntent().getIntExtra("type", 0);
        titleView = (TitleView) findViewById(R.id.title_bar);
        setThisTitle(titleView, type);
        disease = getIntent().getStringExtra("userDiseaseName");
        listView = (ListView) findViewById(R.id.listView);
        edit = (EditText) findViewById(R.id.editDisease);
        Button btnOk = (Button) findViewById(R.id.btnOK);
        btnOk.setOnClickListener(this);
        loadView = (LoadView) findViewById(R.id.loadView);
        loadView.setVisibility(View.GONE);
        // The retry button fetches again with the same type, but does nothing while a fetch is
        // still pending.
        loadView.addOnBtnClickListener(new LoadView.OnBtnClickListener()
        {
            @Override
            public void onBtnClick()
            {
                if (getOptionListTask == null)
                {
                    getOptionListTask = getOptionList(type);
                }
            }
        });

        if (getOptionListTask == null)
        {
            getOptionListTask = getOptionList(type);
        }

        listView.setOnItemClickListener(this);
    }

    /**
     * Sets one title for each of types 1 to 4. Any other type leaves the title null, and only the
     * back action is set.
     */
    private void setThisTitle(TitleView titleView, int type)
    {
        String title = null;
        switch (type)
        {
            case 1:
                title = "选择食物过敏原";
                break;
            case 2:
                title = "选择接触过敏原";
                break;
            case 3:
                title = "选择药物过敏原";
                break;
            case 4:
                title = "选择既往病";
                break;
        }
        titleView.setTitleWithBack(title, new TitleView.OnLeftClickListener()
        {
            @Override
            public void onClick()
            {
                finish();
            }
        });
    }

    /**
     * Starts and returns the fetch task. The load view shows progress before the request, and the
     * exception is kept in e on the background thread. onPostExecute then runs on the UI thread
     * and either fills the list or shows the error message.
     */
    private AsyncTask getOptionList(final int type)
    {
        return new AsyncTask<Void, Void, List<String>>()
        {
            Exception e;

            @Override
            protected void onPreExecute()
            {
                loadView.startLoad();
            }

            @Override
            protected List<String> doInBackground(Void... params)
            {
                List<String> optionsList = null;
                try
                {
                    optionsList = getAppClient().getOptionsList(type);
                } catch (Exception e)
                {
                    this.e = e;
                }
                return optionsList;
            }

            @Override
            protected void onPostExecute(List<String> strings)
            {
                // Cleared first, on both success and failure, so a retry can start a new fetch.
                getOptionListTask = null;
                if (e == null)
                {
                    loadView.completeLoad();
                    List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                    for (int i = 0; i < strings.size(); i++)
                    {
                        // For type 4, the name the caller already holds is skipped: with disease
                        // "X" and options "X" and "Y", only "Y" is listed. For other types the
                        // short-circuit means disease is never read.
                        if (type == 4 && disease.equals(strings.get(i)))
                        {
                            continue;
                        }
                        // Each row is a one-key map, so SimpleAdapter can bind "option" to
                        // txtDisease; onItemClick reads the same key back.
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("option", strings.get(i));
                        list.add(map);
                    }
                    SimpleAdapter adapter = new SimpleAdapter(EditDiseaseActivity.this, list,
                            R.layout.health_disease_list_item, new String[]{"option"}, new int[]{R.id.txtDisease});
                    listView.setAdapter(adapter);
                } else
                {
                    loadView.setError(e.getMessage());
                }
            }
        }.execute();
    }

    /**
     * Sends the allergen name with its type behind a progress dialog. On success it sets RESULT_OK
     * and closes the screen; on failure the screen stays open with a toast, so the user can pick
     * again.
     */
    private AsyncTask updateAllergyHistory(final int type, final String name)
    {
        return new AsyncTask<Void, Void, Void>()
        {
            Exception e;

            @Override
            protected Void doInBackground(Void... params)
            {
                try
                {
                    getAppClient().updateAllergyHistory(type, name);
                } catch (Exception e)
                {
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPreExecute()
            {
                showProgressDialog();
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                // Reset before the outcome is handled, so a failed save can be retried.
                updateAllergyTask = null;
                progressDialog.dismiss();
                if (e != null)
                {
                    toastShortInfo(e.getMessage());
                } else
                {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }.execute();
    }

    /**
     * Builds a new dialog on each call and replaces its window content with the custom layout
     * after show(). Back can dismiss the dialog, but outside touches cannot.
     */
    private void showProgressDialog()
    {
        View v = getLayoutInflater()
                .inflate(R.layout.common_custom_progress_dialog, null);
        ((TextView) v.findViewById(R.id.message)).setText("正在处理,请稍后");
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        progressDialog.getWindow().setContentView(v);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        ListView listView = (ListView) parent;
        // The adapter item is the map built in the fetch task, so "option" holds the text of the
        // row.
        HashMap map = (HashMap) listView.getAdapter().getItem(position);
        String name = (String) map.get("option");
        if (type == 4)
        {
            // Type 4 returns the trimmed name to the caller instead of saving it;
            // EditMedicalHistoryActivity reads this "option" extra.
            setResult(RESULT_OK, new Intent().putExtra("option", name.trim()));
            finish();
        } else
        {
            if (updateAllergyTask == null)
            {
                updateAllergyTask = updateAllergyHistory(type, name);
            }
        }

    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btnOK)
        {
            // The text is trimmed before its length is checked, so "  ab " counts as 2 characters.
            String txt = edit.getText().toString().trim();
            if (type == 4)
            {
                // Disease names must be 2 to 20 characters long; allergen names in the other
                // branch need only 1.
                if (txt.length() < 2 || txt.length() > 20)
                {
                    toastShortInfo("请输入2-20个字符的疾病名称");
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("option", txt));
                finish();
            } else
            {
                if (txt.length() < 1 || txt.length() > 20)
                {
                    toastShortInfo("请输入1-20个字符的过敏原名称");
                    return;
                }
                // Typed allergen names go through the same guarded save path as list picks.
                if (updateAllergyTask == null)
                {
                    updateAllergyTask = updateAllergyHistory(type, txt);
                }

            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // The fetch is cancelled with interruption and the save without it. Either way, a task
        // cancelled before it completes does not run onPostExecute.
        if (getOptionListTask != null)
        {
            getOptionListTask.cancel(true);
            getOptionListTask = null;
        }
        if (updateAllergyTask != null)
        {
            updateAllergyTask.cancel(false);
            updateAllergyTask = null;
        }
        // Dismissed here because a cancelled save never reaches the dismiss in its own
        // onPostExecute.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        loadView.completeLoad();
        super.onDestroy();
    }
}
