/*
 * Lists the user's feedback suggestions and any replies, fetched by the app client's
 * getFeedbackList on an AsyncTask. The last non-empty result is kept in datas, which the inner
 * adapter reads on every call. Loads start in three places: from onCreate, from the load view's
 * retry button, and on return from FeedbackActivity with RESULT_OK and request code 12345. Each
 * goes through the shared task field, which onPostExecute clears and onDestroy cancels, so loads
 * never overlap.
 */
package com.welvidex.gophar.ui.mycenter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.Suggestion;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.widget.LoadView;

import java.util.List;

/**
 * 意见反馈 列表
 */
public class FeedBackListActivity extends BaseActivity {
    private TitleView titleView;
    private ListView listView;
    private View emptyView;
    private LoadView loadView;

    private FeedBackAdapter adapter;
    /**
     * Null until the first non-empty load; the adapter reports zero rows while it is null.
     */
    private List<Suggestion> datas;

    /**
     * The load in flight, or null; each trigger checks it before starting another.
     */
    private AsyncTask task;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feed_back_list_activity_layout);

        titleView = (TitleView) findViewById(R.id.title_bar);
        titleView.setTitleWithBack("意见反馈", new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                FeedBackListActivity.this.finish();
            }
        });
        listView = (ListView) findViewById(R.id.listView);
        emptyView = findViewById(R.id.emptyView);
        loadView = (LoadView) findViewById(R.id.loadView);

        adapter = new FeedBackAdapter();
        // The adapter can be attached before any data exists because getCount maps a null datas to
        // zero.
        listView.setAdapter(adapter);

        loadView.addOnBtnClickListener(new LoadView.OnBtnClickListener() {
            @Override
            public void onBtnClick() {
                if (task == null) {
                    task = getFeedBackListAsyncTask();
                }
            }
        });

        if (task == null) {
            task = getFeedBackListAsyncTask();
        }
    }

    /**
     * This public handler takes a View, the signature a layout's android:onClick attribute
     * requires; nothing in this class calls it.
     */
    public void onEditClick(View view) {
        // 12345 is the request code onActivityResult checks to decide whether to reload.
        startActivityForResult(new Intent(this, FeedbackActivity.class), 12345);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The list reloads only after the feedback screen returns RESULT_OK, and only when no load
        // is already running.
        if (requestCode == 12345 && resultCode == RESULT_OK && task == null) {
            task = getFeedBackListAsyncTask();
        }
    }

    private AsyncTask getFeedBackListAsyncTask() {
        return new AsyncTask<Void, Void, List<Suggestion>>() {
            Exception e;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadView.startLoad();
            }

            @Override
            protected List<Suggestion> doInBackground(Void... voids) {
                // Stays null if the client call throws; onPostExecute then branches on e.
                List<Suggestion> res = null;
                try {
                    res = getAppClient().getFeedbackList();
                } catch (Exception e) {
                    this.e = e;
                }
                return res;
            }

            @Override
            protected void onPostExecute(List<Suggestion> suggestions) {
                super.onPostExecute(suggestions);
                // Cleared before branching so any later trigger can start a new load after either
                // outcome.
                task = null;
                if (e == null) {
                    loadView.completeLoad();
                    // A null or empty result only shows the empty view; datas is left unchanged,
                    // so rows from an earlier load stay in the list.
                    if (suggestions == null || suggestions.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        datas = suggestions;
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // On failure the load view shows the exception message and the current rows
                    // are kept.
                    loadView.setError(e.getMessage());
                }
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (task != null) {
            // A cancelled AsyncTask skips onPostExecute, so no view is updated after the activity
            // is gone.
            task.cancel(true);
            task = null;
        }
    }

    private class FeedBackAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return datas != null ? datas.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Assumes datas is non-null, which holds for any position the list asks for, since
            // getCount is 0 while it is null.
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Child views are looked up once when a row is inflated and cached in its tag;
            // recycled rows reuse that Holder.
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = getLayoutInflater().inflate(R.layout.feed_back_list_item_layout, null);
                holder.txtTime = (TextView) convertView.findViewById(R.id.txtSuggestTime);
                holder.txtSuggestion = (TextView) convertView.findViewById(R.id.txtSuggestion);
                holder.txtReply = (TextView) convertView.findViewById(R.id.txtReply);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            Suggestion data = datas.get(position);
            holder.txtTime.setText(data.getSuggestTime());
            holder.txtSuggestion.setText(data.getSuggest());

            // A reply shows only when its reply time is non-empty, as the time, a line break, then
            // the reply text. Otherwise the view is hidden, which also clears a recycled row.
            if (!TextUtils.isEmpty(data.getReplyTime())) {
                holder.txtReply.setText(data.getReplyTime() + "\n" + data.getReply());
                holder.txtReply.setVisibility(View.VISIBLE);
            } else {
                holder.txtReply.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Caches one row's three text views so getView does not repeat findViewById on recycled
         * rows.
         */
        class Holder {
            TextView txtTime;
            TextView txtSuggestion;
            TextView txtReply;
        }
    }

}
