/*
 * Lets the user add and delete images attached to a medical case passed in through the launching
 * Intent, shown as a grid of thumbnails followed by one "add" tile. Tapping the add tile opens the
 * photo album picker; the chosen paths go to UploadThread, which uploads each file, registers it
 * with the case, and posts each result to the main thread to grow the grid. Deleting goes through
 * a confirm dialog, then delPic starts an AsyncTask that removes the file from the file server and
 * the record from the case. One progress dialog covers both flows, and cancelling it stops both
 * through shared state. setResult(RESULT_OK) tells the caller the case's images changed.
 */
package com.welvidex.gophar.ui.health;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.welvidex.datainterface.gophar.CaseDetail;
import com.welvidex.datainterface.gophar.CaseImage;
import com.welvidex.datainterface.gophar.ServerAddress;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.BitmapCacheUtil;
import com.welvidex.gophar.common.FileUploadUtil;
import com.welvidex.gophar.ui.album.PhotoAlbumActivity;
import com.welvidex.gophar.ui.album.PhotoAlbumAdapter;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * desc: 编辑上传病例图片
 */
public class PicEditActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    /**
     * Intent extra key under which the caller must put a Serializable CaseDetail; without it
     * onCreate finishes at once.
     */
    public static final String KEY_CASE_DETAIL = "case_detail";

    private TitleView titleView;

    private GridView gridView;

    private GridAdapter adapter;

    private List<String> datas; //待上传的文件路径列表

    private int squareWidth; //图片格子宽度

    /**
     * Volatile because the main thread clears it (dialog cancel, onDestroy) while UploadThread
     * reads it between files to decide whether to go on.
     */
    private volatile boolean canUpload = true; //是否允许继续上传

    private boolean isUploading = false; //正在上传

    private AlertDialog dialog;

    private AlertDialog stopDialog;

    private ProgressDialog progressDialog;

    private CaseDetail caseDetail; //当前病例详情

    private Handler handler;

    private ServerAddress uploadServerAddress;

    private AsyncTask delPicAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_pic_edit_activity);

        //判断参数
        caseDetail = (CaseDetail) getIntent().getSerializableExtra(KEY_CASE_DETAIL);
        // Without a case there is nothing to show, and getCount and onItemClick would dereference
        // it, so the screen closes before any view is wired.
        if (caseDetail == null) {
            finish();
            return;
        }

        // Created on the main thread so UploadThread can post list and adapter changes back to it.
        handler = new Handler();

        titleView = (TitleView) findViewById(R.id.title_bar);
        titleView.setTitleWithBack("图片上传", new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });

        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setOnItemClickListener(this);
        adapter = new GridAdapter();
        gridView.setAdapter(adapter);
    }

    /**
     * 设置图片选择框max_selected_item
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Resets the picker's shared static limit to 9; onItemClick lowers it just before
        // launching the picker.
        PhotoAlbumAdapter.MAX_SELECTED_ITEM = 9;  //选择界面一次最多选9张
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //点击最后一个item进入图片选择界面
        if (position == caseDetail.getImages().size()) {
            // The server address is fetched anew on each tap; while it is null the tap only shows
            // a "connecting" toast.
            uploadServerAddress = getNetConfig().getServerAddresse(6);
            if (uploadServerAddress == null) {
                toastShortInfo("连接中...");
                return;
            }

            // A case holds at most 6 images, so the picker limit is the remaining room, e.g. 4
            // existing images give MAX_SELECTED_ITEM = 2.
            if (caseDetail.getImages().size() < 6) {
                PhotoAlbumAdapter.MAX_SELECTED_ITEM = 6 - caseDetail.getImages().size(); //一次可选择的最大照片数
                startActivityForResult(new Intent(this, PhotoAlbumActivity.class), 11);
            }else {
                toastShortInfo("最多只能上传6张图片");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11 && resultCode == RESULT_OK) {
            // The picker returns selected file paths under "data" as a String array; the progress
            // dialog is shown as soon as the thread starts.
            datas = Arrays.asList(data.getStringArrayExtra("data"));
            //启动上传线程
            UploadThread uploadThread = new UploadThread(datas);
            uploadThread.start();
            showProgressDialog(true);
        }
    }

    private class UploadThread extends Thread {
        FileUploadUtil fileUploadUtil = new FileUploadUtil();
        List<String> paths;
        /**
         * Index of the last file that succeeded; starting at -1 makes the success count
         * upLoadedCount + 1 come out as 0 when nothing succeeds.
         */
        int upLoadedCount = -1;
        CaseImage caseImage = null;

        public UploadThread(List<String> paths) {
            this.paths = paths;
        }

        @Override
        public void run() {
            super.run();
            isUploading = true;
            // Any failure clears canUpload, so the loop stops at the first error and the successes
            // are always a leading run of paths.
            for (int i = 0; i < paths.size() && canUpload; i++) {
                try {
                    String relativePath = fileUploadUtil.uploadFile(PicEditActivity.this, paths.get(i), uploadServerAddress.getAddress(), uploadServerAddress.getPort()+"");
                    caseImage = getAppClient().addCaseImage(caseDetail.getId(), relativePath);
                    // 保存本次结果,避免下一次上传覆盖后才执行添加
                    final CaseImage uploadedImage = caseImage;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            caseDetail.getImages().add(uploadedImage);
                            adapter.notifyDataSetChanged();
                        }
                    });
                    // Set only after both the file upload and the addCaseImage call succeed.
                    upLoadedCount = i;
                } catch (Exception e) {
                    canUpload = false;
                }
            }
            // Re-armed so a later pick can upload again, including after a cancel.
            canUpload = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    isUploading = false;
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // With 3 paths where the second fails, upLoadedCount is 0, so this reports 1
                    // uploaded and 3 - 0 - 1 = 2 failed.
                    toastLongInfo("上传成功："+(upLoadedCount+1)+"张,失败："+(paths.size() - upLoadedCount -1)+"张");
                    setResult(RESULT_OK);
                }
            });
        }
    }

    private class GridAdapter extends BaseAdapter {

        ImageLoader imageLoader;

        RequestQueue requestQueue;

        public GridAdapter() {
            requestQueue = Volley.newRequestQueue(PicEditActivity.this);
            imageLoader = new ImageLoader(requestQueue, new BitmapCacheUtil());
        }

        @Override
        public int getCount() {
            // The extra last position is the add tile, so the grid always has at least one cell.
            return caseDetail.getImages().size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return caseDetail.getImages().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The cell size is computed once and cached; while the grid has no width yet the
            // result is 0, so it is computed again on a later call.
            if (squareWidth <= 0) {
                int spacing = 0;
                int columns = gridView.getNumColumns();
                try {
                    // GridView's horizontal spacing is read through reflection; if that fails,
                    // spacing stays 0. With width 720, 3 columns and spacing 10, each cell is (720
                    // - 2 * 10) / 3 = 233 px wide and tall.
                    Field field = GridView.class.getDeclaredField("mHorizontalSpacing");
                    field.setAccessible(true);
                    spacing = field.getInt(gridView);
                } catch (Exception e){}
                squareWidth = (gridView.getWidth() - (columns - 1) * spacing) / columns;
            }

            View v;

            if (position == caseDetail.getImages().size()){
                v = LayoutInflater.from(PicEditActivity.this).inflate(R.layout.health_pic_edit_grid_item_add, null);
                v.setLayoutParams(new AbsListView.LayoutParams(squareWidth, squareWidth));
            } else {
                v = LayoutInflater.from(PicEditActivity.this).inflate(R.layout.health_go_to_doctor_grid_item, null);
                v.setLayoutParams(new AbsListView.LayoutParams(squareWidth, squareWidth));

                ImageView imgDel = (ImageView) v.findViewById(R.id.img_del);
                imgDel.setVisibility(View.VISIBLE);

                NetworkImageView image = (NetworkImageView) v.findViewById(R.id.imageView);
                String url = caseDetail.getImages().get(position).getUrl();
                image.setDefaultImageResId(R.drawable.default_pic);
                image.setErrorImageResId(R.drawable.default_pic);
                // The stored relative url is turned into an absolute image url and loaded through
                // Volley with the shared bitmap cache; default_pic shows while loading and on
                // error.
                image.setImageUrl(getAppClient().getImageHttpAbsoluteUrl(url, 1), imageLoader);

                imgDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The group and file name are recomputed from the image at this position
                        // when tapped, and the position is passed on so the list entry can be
                        // removed after deletion.
                        String[] path = splitPath(caseDetail.getImages().get(position).getUrl());
                        showConfirmDialog(path[0], path[1], caseDetail.getImages().get(position).getId(), position);
                    }
                });
            }
            return v;
        }
    }

    private void showConfirmDialog(final String group,final String fileName,final long imageId,final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("删除");
        builder.setMessage("确认删除这张图片?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //删除这张图片
                delPic(group, fileName, imageId, position);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Removes the file from the file server first, then the image record from the case; any
     * exception from either step is kept and shown as a toast instead of changing the list.
     */
    private AsyncTask delPicAsyncTask(final String group, final String fileName,final long imageId,final int position) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            private Exception e;
            FileUploadUtil fileUploadUtil = new FileUploadUtil();

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    fileUploadUtil.delFileFromServer(PicEditActivity.this, group, fileName, uploadServerAddress.getAddress(), uploadServerAddress.getPort() + "");
                    //通知服务器删除这张图片
                    getAppClient().delCaseImage(caseDetail.getId(), imageId + "");
                } catch (Exception e) {
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Clearing the reference lets delPic start another delete.
                delPicAsyncTask = null;
                progressDialog.dismiss();
                if (e == null) {
                    // The image leaves the local list only after both server calls succeed.
                    caseDetail.getImages().remove(position);
                    adapter.notifyDataSetChanged();
                    setResult(RESULT_OK);
                } else {
                    toastShortInfo(e.getMessage());
                }
            }
        }.execute();
        return task;
    }


    private void delPic(String group ,String fileName, long imageId, int position) {
        // Only one delete runs at a time; taps while one is pending are ignored.
        if (delPicAsyncTask == null) {
            uploadServerAddress = getNetConfig().getServerAddresse(6);
            if (uploadServerAddress == null) {
                toastShortInfo("连接中...");
                return;
            }
            showProgressDialog(true);
            delPicAsyncTask = delPicAsyncTask(group, fileName, imageId, position);
        }
    }

    private void showProgressDialog(boolean cancelable) {
        View view = getLayoutInflater().inflate(R.layout.common_custom_progress_dialog, null);
        ((TextView)view.findViewById(R.id.message)).setText("正在处理,请稍后");
        // A new dialog replaces the field each time; cancelling it cancels a pending delete and
        // also stops an upload after its current file.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(cancelable);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (delPicAsyncTask != null) {
                    delPicAsyncTask.cancel(true);
                    delPicAsyncTask = null;
                }
                canUpload = false;// 用户点击取消,立即停止上传
            }
        });
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // The built-in progress layout is replaced with the custom view once the dialog is
        // showing.
        progressDialog.getWindow().setContentView(view);
    }

    /**
     * 将相对路径分割成group跟文件名
     * @param url
     * @return
     */
    private String[] splitPath(String url) {
        // The group is the path segment that starts at the first "group" in the url; if "group" is
        // absent, indexOf gives -1 and substring throws StringIndexOutOfBoundsException.
        String group = url.substring(url.indexOf("group")).split("/")[0];
        // Skips the group name plus its slash. For example,
        // "x/group1/M00/a.jpg" gives {"group1", "M00/a.jpg"}.
        String path = url.substring(url.indexOf(group + "/")).substring(group.length() + 1);
        return new String[] {group, path};
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops UploadThread after its current file; the thread itself is not interrupted.
        canUpload = false;// 退出立即停止上传
        if (delPicAsyncTask != null) {
            delPicAsyncTask.cancel(true);
            delPicAsyncTask = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        if (adapter != null) {
            // Stops the adapter's Volley queue so no further thumbnail requests are dispatched
            // after the screen is gone.
            adapter.requestQueue.stop();
        }
    }
}
