/*
 * Test screen that uploads one fixed file from the external storage root, together with a JSON
 * object of parameters, through UploadFileTestClass.
 */
package com.welvidex.gophar.ui.mycenter;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;

import java.io.File;

import org.json.JSONObject;

/**
 * 用于上传文件
 */
public class TestUploadActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.est_for_upload);
    }

    public void onUploadClick(View view){
        // 外部存储根目录下需要上传的文件
        String filePath = Environment
                .getExternalStorageDirectory() + File.separator + "temp_photo-1.jpg";
        File file = new File(filePath);
        upload(file);
    }

    private void upload(final File file){
        // The upload runs on its own thread so the UI thread is not blocked; any exception from
        // building the parameters or uploading is caught and only printed.
        new Thread(){
            @Override
            public void run() {
                super.run();
                JSONObject parms = new JSONObject();
                try {
                    parms.put("userName","admin");
                    parms.put("passWord",123456);
                    UploadFileTestClass.uploadFile(TestUploadActivity.this, file,parms);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
