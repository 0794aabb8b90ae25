/*
 * Shows the device's pictures in a three-column grid, newest first, and lets the user tick up to
 * maxCount of them. onCreate hands the photos and selected lists to PhotoAlbumAdapter and starts a
 * background query, and onPostExecute fills photos and refreshes the grid. Taps on cells add or
 * remove paths in selected. The finish button returns selected to the caller.
 */
package com.welvidex.gophar.ui.album;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * desc: 相册, 从手机图片中选择图片. 最多可选 PhotoAlbumAdapter.MAX_SELECTED_ITEM 张,
 * 选择结果以文件路径数组放在 "data" 中返回.
 */
public class PhotoAlbumActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final int COLUMNS = 3;

    private TitleView titleView;
    private GridView gridView;
    private Button btnFinish;
    private PhotoAlbumAdapter adapter;

    private List<String> photos = new ArrayList<String>(); //手机中的图片路径
    private List<String> selected = new ArrayList<String>(); //已选择的图片路径, 按选择顺序
    private int maxCount; //一次最多可选择的张数
    private int squareWidth; //图片格子宽度

    /**
     * Non-null only while the query runs; onPostExecute and onDestroy both clear it.
     */
    private AsyncTask<Void, Void, List<String>> loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_photo_album_activity);
        // Read once: the caller sets the shared static before opening this screen.
        maxCount = PhotoAlbumAdapter.MAX_SELECTED_ITEM;
        // For example, a 1080-pixel-wide screen gives 360-pixel cells, which the adapter uses for
        // both cell and thumbnail size.
        squareWidth = getResources().getDisplayMetrics().widthPixels / COLUMNS;

        titleView = (TitleView) findViewById(R.id.title_bar);
        titleView.setTitleWithBack("相册", new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                // Leaving by the title's back button sets no result, so the caller gets
                // RESULT_CANCELED and no data.
                finish();
            }
        });

        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setNumColumns(COLUMNS);
        TextView emptyView = (TextView) findViewById(R.id.empty_view);
        emptyView.setText("没有图片");
        // The grid is empty until the query returns, so this text also shows while loading.
        gridView.setEmptyView(emptyView);
        gridView.setOnItemClickListener(this);
        // The adapter keeps these same two list objects, so changes made here appear once a cell
        // is rebound or notifyDataSetChanged runs.
        adapter = new PhotoAlbumAdapter(this, photos, selected, squareWidth);
        gridView.setAdapter(adapter);

        btnFinish = (Button) findViewById(R.id.btnFinish);
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The array keeps the order in which the pictures were chosen.
                intent.putExtra("data", selected.toArray(new String[selected.size()]));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Nothing is chosen yet, so the button starts disabled.
        updateFinishButton();

        loadTask = loadPhotos();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes photos directly because the adapter's items are this same list.
        String path = photos.get(position);
        // Removing a chosen picture is always allowed, even when the limit has been reached.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxCount) {
            toastShortInfo("最多只能选择" + maxCount + "张图片");
            return;
        } else {
            selected.add(path);
        }
        ((CheckBox) view.findViewById(R.id.checkbox)).setChecked(selected.contains(path));
        updateFinishButton();
    }

    /**
     * For example 2 chosen out of 9 shows "完成(2/9)". The button is disabled while nothing is
     * chosen.
     */
    private void updateFinishButton() {
        btnFinish.setText("完成(" + selected.size() + "/" + maxCount + ")");
        btnFinish.setEnabled(selected.size() > 0);
    }

    /**
     * 读取手机中的图片, 最新的在前
     */
    private AsyncTask<Void, Void, List<String>> loadPhotos() {
        AsyncTask<Void, Void, List<String>> task = new AsyncTask<Void, Void, List<String>>() {

            @Override
            protected List<String> doInBackground(Void... params) {
                List<String> result = new ArrayList<String>();
                Cursor cursor = getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA}, null, null,
                        MediaStore.Images.Media.DATE_ADDED + " DESC");
                // The resolver answers null when no media provider is reachable.
                if (cursor != null) {
                    try {
                        // This throws if the provider has no DATA column; the finally block still
                        // closes the cursor.
                        int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        while (cursor.moveToNext()) {
                            String path = cursor.getString(index);
                            if (!TextUtils.isEmpty(path)) {
                                result.add(path);
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(List<String> result) {
                // Cleared first so that onDestroy does not cancel a task that has already
                // finished.
                loadTask = null;
                // The contents are replaced in place to keep the list object the adapter holds.
                photos.clear();
                photos.addAll(result);
                adapter.notifyDataSetChanged();
            }
        };
        task.execute();
        return task;
    }

    @Override
    protected void onDestroy() {
        if (loadTask != null) {
            // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the lists and
            // adapter of a closed screen are left alone.
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }
}
