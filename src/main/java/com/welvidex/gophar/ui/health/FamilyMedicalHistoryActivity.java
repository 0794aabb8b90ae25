/*
 * Shows five family rows, each with an icon, a relation title and the disease names recorded for
 * that relation, all built from one list fetched in the background. appendUserDisease sorts the
 * fetched entries into the five relations by type and joins each group's names with "、". fitString
 * then trims the last separator or substitutes a placeholder, and createListForAdapter pairs the
 * results with titles and icons for the SimpleAdapter. Tapping a row opens MedicalHistoryActivity
 * with that row's type, and a RESULT_OK from it triggers a fresh fetch, so edits made there show
 * up here. The task field stays non-null while a fetch runs, which stops onCreate, the retry
 * button and the result handler from starting a second one.
 */
package com.welvidex.gophar.ui.health;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.welvidex.datainterface.gophar.UserDisease;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.widget.LoadView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamilyMedicalHistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    private TitleView titleView;
    private ListView listView;
    private LoadView loadView;
    /**
     * Non-null only while a fetch is in flight; cleared in onPostExecute and in onDestroy.
     */
    private AsyncTask getFamilyDiseaseHistoryTask;
    private SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_family_medical_history_activity);
        titleView = (TitleView) findViewById(R.id.title_bar);
        listView = (ListView) findViewById(R.id.listView);
        titleView.setTitleWithBack("家族病史", new TitleView.OnLeftClickListener()
        {
            @Override
            public void onClick()
            {
                finish();
            }
        });
        listView.setOnItemClickListener(this);
        loadView = (LoadView) findViewById(R.id.loadView);
        loadView.setVisibility(View.GONE);
        // The retry button of the load view fetches again, unless a fetch is already pending.
        loadView.addOnBtnClickListener(new LoadView.OnBtnClickListener()
        {
            @Override
            public void onBtnClick()
            {
                if (getFamilyDiseaseHistoryTask == null)
                {
                    getFamilyDiseaseHistoryTask = getFamilyDiseaseHistory();
                }
            }
        });
        if (getFamilyDiseaseHistoryTask == null)
        {
            getFamilyDiseaseHistoryTask = getFamilyDiseaseHistory();
        }
    }

    /**
     * Builds one map per row, with keys that match the adapter's from array. Titles, disease and
     * icons are indexed together, so all three must keep the same five-entry order. That is also
     * the order appendUserDisease returns and the order onItemClick turns into a type.
     */
    private List<Map<String, Object>> createListForAdapter(List<UserDisease> list)
    {
        List<Map<String, Object>> arrayList = new ArrayList<Map<String, Object>>();

        String[] titles = new String[]{"父亲", "母亲", "兄妹", "父亲的父母", "母亲的父母"};
        String[] disease = appendUserDisease(list);

        int[] icons = new int[]{R.drawable.icon_health_21, R.drawable.icon_health_22, R.drawable
                .icon_health_24, R.drawable.icon_health_23, R.drawable.icon_health_25};

        for (int i = 0; i < icons.length; i++)
        {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("icon", icons[i]);
            item.put("title", titles[i]);
            item.put("disease", disease[i]);
            arrayList.add(item);
        }

        return arrayList;
    }

    /**
     * Appends each entry's name plus "、" to the string for its type, so two father entries "A" and
     * "B" give "A、B、" before fitString. Entries whose type matches none of the five case constants
     * are left out.
     */
    private String[] appendUserDisease(List<UserDisease> list)
    {
        String fatherDisease = "";
        String motherDisease = "";
        String brotherMOrFatherF = "";
        String fatherFOrF = "";
        String motherMOrF = "";

        for (int i = 0; i < list.size(); i++)
        {
            int type = list.get(i).getType();
            switch (type)
            {
                case MedicalHistoryActivity.TYPE_F:
                    fatherDisease = fatherDisease + list.get(i).getDiseaseName() + "、";
                    break;
                case MedicalHistoryActivity.TYPE_M:
                    motherDisease = motherDisease + list.get(i).getDiseaseName() + "、";
                    break;
                case MedicalHistoryActivity.TYPE_B:
                    brotherMOrFatherF = brotherMOrFatherF + list.get(i).getDiseaseName() + "、";
                    break;
                case MedicalHistoryActivity.TYPE_FP:
                    fatherFOrF = fatherFOrF + list.get(i).getDiseaseName() + "、";
                    break;
                case MedicalHistoryActivity.TYPE_MP:
                    motherMOrF = motherMOrF + list.get(i).getDiseaseName() + "、";
                    break;
            }
        }
        return new String[]{fitString(fatherDisease), fitString(motherDisease), fitString
                (brotherMOrFatherF), fitString(fatherFOrF), fitString(motherMOrF)};
    }

    /**
     * Drops the last character, which is the trailing separator: "A、B、" becomes "A、B". An empty or
     * null group shows the fixed placeholder instead.
     */
    private String fitString(String str)
    {
        String result;
        if (!TextUtils.isEmpty(str))
        {
            result = str.substring(0, str.length() - 1);
        } else
        {
            result = "无";
        }
        return result;
    }

    /**
     * Fetches the family disease list on a background thread. Any exception is kept in e and
     * reported through the load view; on success the adapter is rebuilt from scratch.
     */
    private AsyncTask getFamilyDiseaseHistory()
    {
        return new AsyncTask<Void, Void, List<UserDisease>>()
        {
            Exception e;

            @Override
            protected void onPreExecute()
            {
                loadView.startLoad();
            }

            @Override
            protected List<UserDisease> doInBackground(Void... params)
            {
                List<UserDisease> diseaseList = null;
                try
                {
                    diseaseList = getAppClient().getDiseaseHistory(99);
                } catch (Exception e)
                {
                    this.e = e;
                }
                return diseaseList;
            }

            @Override
            protected void onPostExecute(List<UserDisease> userDiseases)
            {
                // Cleared before the outcome is checked, so a retry can start after a failure.
                getFamilyDiseaseHistoryTask = null;
                if (e == null)
                {
                    loadView.completeLoad();
                    adapter = new SimpleAdapter(FamilyMedicalHistoryActivity.this,
                            createListForAdapter(userDiseases),
                            R.layout.family_medical_history_list_item,
                            new String[]{"icon", "title", "disease"},
                            new int[]{R.id.icon, R.id.title, R.id.txtDiseases});
                    listView.setAdapter(adapter);
                } else
                {
                    loadView.setError(e.getMessage());
                }
            }
        }.execute();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent = new Intent(this, MedicalHistoryActivity.class);
        // Row positions start at 0 and the types passed on start at 1, so the third row opens type
        // 3. The mapping depends on the row order set in createListForAdapter.
        intent.putExtra("type",position+1);
        // The same request code is checked in onActivityResult, and only RESULT_OK reloads the
        // list.
        startActivityForResult(intent, 20150821);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 20150821 && resultCode == RESULT_OK)
        {
            if (getFamilyDiseaseHistoryTask == null)
            {
                getFamilyDiseaseHistoryTask = getFamilyDiseaseHistory();
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Cancelling the pending fetch keeps its onPostExecute from touching the views after
        // destruction.
        if (getFamilyDiseaseHistoryTask != null)
        {
            getFamilyDiseaseHistoryTask.cancel(true);
            getFamilyDiseaseHistoryTask = null;
        }
        loadView.completeLoad();
        super.onDestroy();
    }
}
