/*
 * Shows the logged-in user's QR code, nickname, account and avatar. init either decodes a cached
 * image file or generates a QR code from a link carrying the account. It then asks a Volley
 * ImageLoader for the avatar URL. The QR bitmap and request queue are kept as fields so onDestroy
 * can stop pending requests and recycle the bitmap.
 */
package com.welvidex.gophar.ui.mycenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.BitmapCacheUtil;
import com.welvidex.gophar.common.DimensionCodeCreator;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.CircleImageView;

import java.io.File;

public class QrCodeActivity extends BaseActivity {

    /**
     * Base of the QR content, which is built as URL, then SEPRATOR, then PARAM, "=" and the
     * encoded account.
     */
    private final String URL = "http://app.example/";
    private final String SEPRATOR = "?";
    private final String PARAM = "gophar";

    private ImageView imageView;
    private TextView txtNickName;
    private TextView txtAccount;
    private CircleImageView circleImageView;
    private DimensionCodeCreator dimensionCodeCreator;
    private ImageLoader imageLoader;
    private RequestQueue requestQueue;

    private Bitmap bitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycenter_qr_activity);

        imageView = (ImageView) findViewById(R.id.img_qr);
        txtNickName = (TextView) findViewById(R.id.txt_nick_name);
        txtAccount = (TextView) findViewById(R.id.txt_account);
        circleImageView = (CircleImageView) findViewById(R.id.head_image);

        dimensionCodeCreator = new DimensionCodeCreator(this, R.drawable.ic_launcher);

        requestQueue = Volley.newRequestQueue(this);
        // BitmapCacheUtil serves as the ImageLoader's image cache, so a repeated avatar URL can be
        // answered without a new request.
        imageLoader = new ImageLoader(requestQueue, new BitmapCacheUtil());

        init();
    }

    private void init() {
        String userInfoImgPath = getCacheDir() + "userInfo.png";
        File file = new File(userInfoImgPath);
        // A cached image at this path is shown instead of generating a new QR code.
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(userInfoImgPath);
        } else {
            String phone = getLoginInfo().getAccount();
            // The account bytes are Base64-encoded URL-safe with no line breaks or padding; for
            // example, account "abc" gives YWJj, so the content ends in ?gophar=YWJj.
            String content = URL + SEPRATOR + PARAM + "=" + new String(Base64.encode(phone.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
            bitmap = dimensionCodeCreator.craeteQRCODE(content);
        }

        txtNickName.setText(getLoginInfo().getUserInfo().getNickName());
        txtAccount.setText(getLoginInfo().getAccount());
        imageView.setImageBitmap(bitmap);

        imageLoader.get(getLoginInfo().getUserInfo().getAvatarUrl(), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                // Volley may call back immediately with a null bitmap while the download is
                // pending, so only a real bitmap replaces the image.
                if (imageContainer.getBitmap() != null) {
                    circleImageView.setImageBitmap(imageContainer.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any avatar load failure falls back to a built-in head icon.
                circleImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_head_5));
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // Stops the queue so no avatar callback arrives after the activity is gone.
            requestQueue.stop();
            requestQueue = null;
        }
        if (bitmap != null) {
            // Frees the QR bitmap's pixels once the activity no longer draws it.
            bitmap.recycle();
            bitmap = null;
        }
        super.onDestroy();
    }
}
