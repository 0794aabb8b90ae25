/*
 * Shows the signed-in account's nickname and avatar and lets the user edit the nickname, open a QR
 * code screen, log out, or replace the avatar. Profile data comes from the stored login info, or
 * from a background fetch when none is stored. The avatar flow chains several activity results:
 * gallery pick or camera capture, then a crop into the Uri held in `u`, then a scaled and rotated
 * bitmap written to a cache JPEG, uploaded and submitted. The task fields stay non-null while
 * their work runs, which blocks a second start. onDestroy cancels them and closes the dialogs.
 */
package com.welvidex.gophar.ui.mycenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.welvidex.datainterface.gophar.UserInfo2;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.BitmapCacheUtil;
import com.welvidex.gophar.common.FileUploadUtil;
import com.welvidex.gophar.ui.album.PhotoUtils;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.CircleImageView;
import com.welvidex.gophar.ui.common.CustomDialog;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.widget.LoadView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class InformationActivity extends BaseActivity implements View.OnClickListener{

    private TitleView titleView;
    private LoadView loadView;

    private View nameView;
    private View headView;
    private CircleImageView imgHead;
    private ImageView imgPhoto;
    private TextView txtName;

    /**
     * Current profile. It is passed to the edit screen and updated after an avatar upload.
     */
    private UserInfo2 userInfo;

    private AsyncTask saveInfoTask;
    private ProgressDialog savingDialog;
    private ProgressDialog progressDialog;

    /**
     * Profile-fetch task. loadData starts one only while this is null, and onPostExecute clears
     * it.
     */
    private AsyncTask task;
    /**
     * Logout task. showProgressDialog starts it only when null, and the cancel listener and
     * onDestroy cancel and clear it.
     */
    private AsyncTask loginoutTask;

    /**
     * Avatar-upload progress dialog. It is dismissed in the upload task's onPostExecute and in
     * onDestroy.
     */
    private ProgressDialog dlgSava;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycenter_information_show_activity);

        // Created before init runs, because init may call initHeadImg at once, and that needs
        // imageLoader; onDestroy stops this queue.
        requestQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(requestQueue, new BitmapCacheUtil());

        titleView = (TitleView)findViewById(R.id.title_bar);
        titleView.setTitleWithBack("帐号信息", new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                // Reports RESULT_OK to the activity that started this one before closing.
                setResult(RESULT_OK);
                finish();
            }
        });
        loadView = (LoadView)findViewById(R.id.loadView);
        nameView = findViewById(R.id.name_layout);
        headView = findViewById(R.id.head_layout);
        imgHead = (CircleImageView)findViewById(R.id.img_head);
        imgPhoto = (ImageView)findViewById(R.id.img_login_out);
        txtName = (TextView)findViewById(R.id.name_txt);

        // Hidden until a fetch starts; its retry button reruns init, which fetches again if no
        // stored profile exists yet.
        loadView.setVisibility(View.GONE);
        loadView.addOnBtnClickListener(new LoadView.OnBtnClickListener() {
            @Override
            public void onBtnClick() {
                init();
            }
        });

        nameView.setOnClickListener(this);
        imgPhoto.setOnClickListener(this);
        headView.setOnClickListener(this);
        findViewById(R.id.qr_layout).setOnClickListener(this);

        // Restores the crop output Uri saved under "uri" in onSaveInstanceState, so a
        // PHOTO_REQUEST_CUT result that arrives after the activity was recreated can still locate
        // the cropped file.
        if (savedInstanceState != null){
            u = savedInstanceState.getParcelable("uri");
        }

        init();
    }

    /**
     * Volley's ImageLoader may call onResponse once immediately with a null bitmap and again when
     * the image arrives; the null check skips the empty call. Errors are ignored, so the current
     * image stays.
     */
    private void initHeadImg(String url){
        imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null){
                    imgHead.setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * Prefers the profile kept in login info; only when that is null does it start a network fetch
     * via loadData.
     */
    private void init(){
        userInfo = getLoginInfo().getUserInfo();
        if (userInfo != null){
            txtName.setText(userInfo.getNickName());
            initHeadImg(userInfo.getAvatarUrl());
        }else{
            loadData();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_login_out){
            showExitDialog();
        }else if (v.getId() == R.id.head_layout){
            // The avatar chooser opens only once server entry 6 is available, because uploadFile
            // later reads that entry's address and port; otherwise a "connecting" toast is shown.
            if (getNetConfig().getServerAddresse(6) != null) {
                // The dialog is built on first use and reused afterwards.
                if (chooseDialog == null) {
                    chooseDialog = new ChooseDialog(this);
                }
                chooseDialog.show();
            }else{
                toastShortInfo("连接中...");
            }
        }else {
            if (v.getId() == R.id.name_layout){
                // Opens the editor in nickname mode with the current profile; the result returns
                // under CODE_REQUEST_UPDATE_INFO.
                Intent intent = new Intent(this, InformationEditActivity.class);
                intent.putExtra("type", InformationEditActivity.NICK_NAME);
                intent.putExtra("USER_INFO", userInfo);
                startActivityForResult(intent, CODE_REQUEST_UPDATE_INFO);
            }
            if (v.getId() == R.id.qr_layout){
                Intent intent = new Intent(this, QrCodeActivity.class);
                startActivity(intent);
            }
        }
    }

    /** 显示退出对话框 */
    private void showExitDialog() {
        // Confirming dismisses this dialog and calls showProgressDialog, which both shows the
        // spinner and starts the logout task.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("确定退出当前账号吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showProgressDialog("正在退出...");
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * A null message falls back to the default "processing" text.
     */
    private void showProgressDialog(String txt) {
        View view = getLayoutInflater().inflate(R.layout.common_custom_progress_dialog, null);
        TextView textView = (TextView)view.findViewById(R.id.message);
        textView.setText(txt == null ? "处理中..." : txt);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // Cancelling with the back key cancels a running logout and clears the field so a later
        // confirm can start a new one.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (loginoutTask != null) {
                    loginoutTask.cancel(true);
                    loginoutTask = null;
                    progressDialog.dismiss();
                }
            }
        });
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        // Set after show() so the custom layout replaces the default progress layout the dialog
        // installs on its first show.
        progressDialog.getWindow().setContentView(view);

        if (loginoutTask == null) {
            loginoutTask = loginoutAsyncTask();
        }
    }

    /**
     * Logout errors are swallowed, so the local teardown in onPostExecute always follows: finish
     * this screen, then let the application process the logout and restart.
     */
    private AsyncTask loginoutAsyncTask() {
        return new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // 忽略此次退出的错误。
                    getAppClient().logout();
                } catch (Exception e) {
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                finish();
                getMyApplication().processLogout();
                getMyApplication().restart();
            }
        }.execute();
    }

    private void loadData() {
        if (task == null) {
            task = getUserInfoAsyncTask();
        }
    }

    /**
     * A failure in doInBackground is kept in the field e and read later in onPostExecute. There,
     * success stores the profile in login info and saves it. Failure shows the exception message
     * in loadView, whose retry button calls init again.
     */
    private AsyncTask getUserInfoAsyncTask(){
        return new AsyncTask<Void, Void, UserInfo2>() {
            Exception e;
            @Override
            protected void onPreExecute() {
                loadView.startLoad();
            }
            @Override
            protected UserInfo2 doInBackground(Void... voids) {
                UserInfo2 userInfo = null;
                try{
                    userInfo = getAppClient().getUserInfo2();
                }catch (Exception e){
                    this.e = e;
                }
                return userInfo;
            }
            @Override
            protected void onPostExecute(UserInfo2 userInfo) {
                task = null;
                loadView.completeLoad();
                if (e == null) {
                    InformationActivity.this.userInfo = userInfo;
                    init();
                    getLoginInfo().setUserInfo(userInfo);
                    getLoginInfo().save();
                } else {
                    loadView.setError(e.getMessage());
                }
            }
        }.execute();
    }

    /**
     * The public void method(View) signature is the form the framework uses for XML onClick
     * handlers.
     */
    public void btnLoginOutClick(View view) {
        showExitDialog();
    }

    public void btnEditClick(View view) {
        // Does nothing until a profile has been loaded.
        if(userInfo != null){
            Intent intent = new Intent();
            intent.setClass(this, InformationEditActivity.class);
            intent.putExtra("USER_INFO", userInfo);
            startActivityForResult(intent, CODE_REQUEST_UPDATE_INFO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The editor returns the updated profile in the "USER_INFO" extra; init then refreshes the
        // name and avatar views.
        if (requestCode == CODE_REQUEST_UPDATE_INFO && resultCode == RESULT_OK) {
            userInfo = (UserInfo2) data.getSerializableExtra("USER_INFO");
            init();
        }
        
        if (requestCode == PHOTO_REQUEST_GALLERY && resultCode == RESULT_OK){
            if (data != null){
                // A new dated output Uri is made before cropping, so the cropper writes to a fresh
                // file while the picked image stays the crop source.
                u = createCameraOutUri();
                Uri uri = data.getData();
                crop(uri);
            }
        }else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK){
            // The camera wrote to the fixed temp_photo.jpg set as EXTRA_OUTPUT in camera().
            // tempFile is kept so deleteTempFile can remove it after a successful upload.
            if (hasSdcard()) {
                tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
                u = createCameraOutUri();
                crop(Uri.fromFile(tempFile));
            }else {
                toastShortInfo("未找到存储卡，无法存储照片！");
            }
        }else if (requestCode == PHOTO_REQUEST_CUT && resultCode == RESULT_OK){
            String path = u.toString().substring(7);
            try {
                Bitmap bitmap = rotateBitmap(PhotoUtils.getOrientation(path), path, 250);
                uploadPic(getBitmapUrl(bitmap));
            }catch (Exception e){
                e.printStackTrace();
                toastShortInfo("头像上传失败，请稍后重试");
            }

        }
    }

    /**
     * The photo flow uses codes 1, 2 and 3 and the editor uses 1001, so onActivityResult can tell
     * each result apart.
     */
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
    private static final int CODE_REQUEST_UPDATE_INFO = 1001;
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果

    private File tempFile;
    /**
     * Destination of the crop step and source for the upload; it must survive recreation, hence
     * onSaveInstanceState.
     */
    private Uri u;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (u != null){
            // The key "uri" must match the one read in onCreate.
            outState.putParcelable("uri", u);
        }
    }

    /**
     * The timestamp has seconds precision (14 digits, yyyyMMddHHmmss), so each crop normally gets
     * its own file in the "head" folder of external storage. The mkdirs result is not checked, and
     * an existing folder is fine.
     */
    private Uri createCameraOutUri(){
        Calendar calendat = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateStr = sdf.format(calendat.getTime());
        File dir = new File(Environment.getExternalStorageDirectory(), "head");
        dir.mkdirs();
        File file = new File(dir, String.format("head-%s.jpg", dateStr));
        return Uri.fromFile(file);
    }

    /**
     * Prefers the external cache directory and falls back to internal cache. createTempFile gives
     * a unique "screen…jpg" name, and the bitmap is written as JPEG at quality 90. The method
     * returns the file's absolute path, or null when neither directory is available.
     */
    private String getBitmapUrl(Bitmap bitmap){
        File dir = getExternalCacheDir();
        if (dir == null){
            dir = getCacheDir();
        }
        if (dir == null){
            Log.e("bitmap", "获取临时目录失败");
            return null;
        }else{
            File file = null;
            try {
                file = File.createTempFile("screen", ".jpg", dir);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
                Log.i("bitmap", "已经保存");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return file.getAbsolutePath();
        }
    }

    /**
     * 旋转图片
     *
     * @param angle
     * 角度
     * @param bitmapPath
     * 图片路径
     * @return 旋转后的位图
     */
    public static Bitmap rotateBitmap(int angle , String bitmapPath,int dWidth){  
        // 缩放图片的尺寸
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;//将options.inJustDecodeBounds 设为 true, BitmapFactory.decode* 这类的方法不会great Bitmap 返回null，但是可以获取到原始图片的高宽信息。
        BitmapFactory.decodeFile(bitmapPath, options);
        int height = options.outHeight;
        int width = options.outWidth;
        // Scales by the shorter side. For a 1000×750 image and dWidth 250, sWidth is 750 and
        // sampleSize is 750 / 250 = 3. For a 499×600 image, 499 / 250 gives 1, so no subsampling
        // is asked for.
        int sWidth = Math.min(height, width);
        int sampleSize = 1;
        if(sWidth > dWidth){
            sampleSize = sWidth / dWidth;
        }
        options.inJustDecodeBounds = false;//设置为false 将图片加载到缓存中
        options.inSampleSize = sampleSize;
        // The second decode loads pixels using the sample size taken from the bounds-only pass.
        Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath, options);
        Matrix matrix = new Matrix();
        // Rotates by the given angle; createBitmap with filter true smooths the rotated pixels.
        matrix.postRotate(angle);  
        // 创建新的图片    
        return Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true); 
    }

    /**
     * cancel(true) keeps onPostExecute from running, so no finished task touches views or starts a
     * restart after destruction. Dialogs are dismissed so no window outlives the activity.
     */
    @Override
    public void onDestroy() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        if (uploadFileTask != null){
            uploadFileTask.cancel(true);
            uploadFileTask = null;
        }
        if(dlgSava != null){
            dlgSava.dismiss();
        }
        if(loginoutTask != null){
            loginoutTask.cancel(true);
            loginoutTask = null;
        }
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        if (requestQueue != null){
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Back-key cancel stops the running upload and clears uploadFileTask so another upload can
     * start.
     */
    private void showProgressDlg(){
        View view = getLayoutInflater().inflate(
                R.layout.common_custom_progress_dialog, null);
        TextView textView = (TextView) view.findViewById(R.id.message);
        textView.setText("上传头像中,请稍后");
        dlgSava = new ProgressDialog(this);
        dlgSava.setCancelable(true);
        dlgSava.setCanceledOnTouchOutside(false);
        dlgSava.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (uploadFileTask != null) {
                    uploadFileTask.cancel(true);
                    uploadFileTask = null;
                }
            }
        });
        dlgSava.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dlgSava.show();
        dlgSava.getWindow().setContentView(view);
    }

    /**
     * Uploads only when the saved file exists and no upload is already running; otherwise the call
     * does nothing.
     */
    private void uploadPic(String path){
        File file = new File(path);
        if (file.exists()) {
            if (uploadFileTask == null) {
                showProgressDlg();
                uploadFileTask = uploadFile(path);
            }
        }
    }

    /**
     * Only removes the camera capture file; cropped and cache files are left in place.
     */
    private void deleteTempFile(){
        if (tempFile != null && tempFile.exists()){
            tempFile.delete();
        }
    }

    private AsyncTask uploadFileTask;

    /**
     * Two calls run in sequence. FileUploadUtil sends the file to server entry 6's address and
     * port, and the value it returns is passed to submitUserInfo with 7, whose result is the new
     * avatar URL. On success the temp photo is deleted, the new image is loaded, and the stored
     * profile is updated and saved. Any exception shows the failure toast instead.
     */
    private AsyncTask uploadFile(final String fileName){
        return new AsyncTask<Void, Void, String>(){
            Exception e;
            String url = null;
            @Override
            protected String doInBackground(Void... params) {
                try{
                    String temp = FileUploadUtil.uploadFile(InformationActivity.this, fileName,
                            getNetConfig().getServerAddresse(6).getAddress(),
                            getNetConfig().getServerAddresse(6).getPort() + "");
                    url = getAppClient().submitUserInfo(7, temp);
                }catch (Exception e){
                    this.e = e;
                }
                return url;
            }

            @Override
            protected void onPostExecute(String url) {
                dlgSava.dismiss();
                uploadFileTask = null;
                if (e == null){
                    deleteTempFile();
                    initHeadImg(url);
                    userInfo.setAvatarUrl(url);
                    getLoginInfo().setUserInfo(userInfo);
                    getLoginInfo().save();
                }else{
                    toastShortInfo("头像上传失败，请稍后重试");
                }
            }
        }.execute();
    }
    

    /**
     * Resolves a content Uri to a file path by reading the MediaStore DATA column of the first
     * row; an empty string is rejected with FileNotFoundException before any query.
     */
    private String getPicURl(String myImageUrl) throws FileNotFoundException {
        if (myImageUrl.equals("")) {
            throw new FileNotFoundException("路径为空");
        }
        Uri uri = Uri.parse(myImageUrl);
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor actualimagecursor = managedQuery(uri, proj,null, null, null);
        int actual_image_column_index = actualimagecursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        actualimagecursor.moveToFirst();
        return actualimagecursor
                .getString(actual_image_column_index);
    }

    /**
     * Built lazily in onClick for the avatar row.
     */
    private ChooseDialog chooseDialog;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private ImageLoader.ImageListener listener;

    /**
     * Offers gallery or camera; each button launches its picker and then closes the dialog.
     */
    private class ChooseDialog extends Dialog implements View.OnClickListener{

        private Button btn1;
        private Button btn2;

        public ChooseDialog(Context context) {
            super(context, R.style.custom_dialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.mycenter_information_choose_dialog);

            btn1 = (Button)findViewById(R.id.btn_from_photo);
            btn2 = (Button)findViewById(R.id.btn_from_camera);

            btn1.setOnClickListener(this);
            btn2.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_from_photo){
                gallery();
                dismiss();
            }else if (v.getId() == R.id.btn_from_camera){
                camera();
                dismiss();
            }
        }
    }

    /**
     * 从相册中选择
     * */
    public void gallery(){
        // The chosen image Uri comes back in data under PHOTO_REQUEST_GALLERY.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    /**
     * 从相机中选择
     * */
    public void camera(){
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // The output file is requested only when storage is mounted; onActivityResult checks
        // hasSdcard again before reading it.
        if (hasSdcard()){
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
        }
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    /**
     * Requests a square (1:1) 250×250 JPEG crop written to u; with "return-data" false the image
     * is not returned in the result Intent, so the PHOTO_REQUEST_CUT handler reads it back from u.
     */
    private void crop(Uri uri){
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * True only for MEDIA_MOUNTED; any other state, including read-only mounting, gives false.
     */
    private boolean hasSdcard(){
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)){
            return true;
        }
        return false;
    }

    private final int TYPE_GENDER = 1;
    private final int TYPE_BIRTH = 2;
    private AlertDialog genderDialog;
    private AlertDialog weightDialog;
    private String birthDay;
}
