/*
 * Shows the result of promoting a user. In onCreate, the isSuccess flag passed at construction
 * picks either the success or the failure icon and message, each prefixed with the given phone
 * number.
 */
package com.welvidex.gophar.ui.mycenter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidex.gophar.R;

public class PromotionDialog extends AlertDialog {
    private Context context;
    private boolean isSuccess;
    private String phone = "";

    private ImageView imgView;
    private TextView text;

    public PromotionDialog(Context context, boolean isSuccess, String phone) {
        super(context, R.style.UpdateDialog);
        this.context = context;
        this.isSuccess = isSuccess;
        this.phone = phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mycenter_promotion_dialog);

        imgView = (ImageView) findViewById(R.id.img);
        text = (TextView) findViewById(R.id.text);

        // On success the message thanks the user for their support; on failure it says that user
        // was already promoted.
        if (isSuccess) {
            imgView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_promotion_success));
            text.setText(phone + "推广成功\n感谢您对微问诊的支持");
        } else {
            imgView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_promotion_failed));
            text.setText(phone + "推广失败\n该用户已被推广");
        }
    }

}
