/*
 * A gauge view that shows two ages and a balance value, turns a needle image by an angle derived
 * from the balance, and maps that balance to a tip sentence and a level from 0 to 5. The
 * constructors build only an empty LinearLayout. init must run before setAnsData, because it
 * inflates the layout, finds the child views and resets every text to "--". setAnsData stores the
 * balance that getAnsBalLevelTip and getAnsLevel read later.
 */
package com.welvidex.gophar.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidex.gophar.R;

public class AnsView extends LinearLayout implements View.OnClickListener {
    private LayoutInflater 	mInflater;
    private View 			view;
    private ImageView needleView;
    private TextView txtAge;
    private TextView txtAnsAge;
    private TextView txtAnsTip;
    private TextView txtAnsBal;
    private LinearLayout balTip;
    private RelativeLayout icon_bal_LL;
    private double ansBal;
    public AnsView(Context context) {
        super(context);
    }

    public AnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(Context context){
        mInflater = LayoutInflater.from(context);
        // The layout is inflated with no parent and then attached by addView at the end of init,
        // so calling init twice adds a second copy.
        view=mInflater.inflate(R.layout.health_ans_layout, null);
        needleView=(ImageView)view.findViewById(R.id.needle);
        txtAnsAge=(TextView)view.findViewById(R.id.txtAnsAge);
        txtAge=(TextView)view.findViewById(R.id.txtAge);
        txtAnsTip=(TextView)view.findViewById(R.id.txtAnsTip);
        txtAnsBal=(TextView)view.findViewById(R.id.txtAnsBal);
        balTip=(LinearLayout)view.findViewById(R.id.balTipLL);
        icon_bal_LL=(RelativeLayout)view.findViewById(R.id.icon_bal_LL);
        icon_bal_LL.setOnClickListener(this);
        balTip.setOnClickListener(this);

        txtAge.setText("--");
        txtAnsAge.setText("--");
        txtAnsBal.setText("--");
        txtAnsTip.setText("--");
        this.addView(view);
    }



    /**
     * An ansAge of 0 or less shows "--", but only a negative ansAge clears the tip, so 0 still
     * picks a tip. A balance of 0 or less also shows "--" and is still stored, and it turns the
     * needle to -90.
     */
    public void setAnsData(int age, int ansAge, double ansBal) {
        txtAge.setText(age+"");
        txtAnsAge.setText(ansAge > 0 ? (ansAge + "") : "--");
        txtAnsBal.setText(ansBal <= 0 ? "--" : (ansBal + ""));
        this.ansBal=ansBal;
        if (ansAge < 0) {
            txtAnsTip.setText("--");
        } else {
            if(ansAge>age) {//身体年龄偏老
                txtAnsTip.setText("注意多休息");
            }else{
                txtAnsTip.setText("请继续保持");
            }
        }
        rotate(ansBal);//平衡值控制指针转动
    }

    /**
     * 根据安神值返回提示文字
     * @return
     */
    public String getAnsBalLevelTip(){
        // Before setAnsData the stored balance is 0.0, which falls into the [0, 0.4) band. A
        // negative balance matches no band and yields null.
        if(ansBal > 8){
            return "警告：您已兴奋过度，请减速！";
        }else if(ansBal > 4 && ansBal <= 8){
            return "您处于亢奋状态，请调整呼吸，让自己平静下来";
        }else if(ansBal >= 0 && ansBal < 0.4){
            return "您的精神压力爆表，需要好好休息了！";
        }else if(ansBal >= 0.4 && ansBal < 0.8){
            return "您心中有事，有点消极、有点小抑郁！";
        }else if(ansBal >= 0.8 && ansBal <= 4){
            return "很不错，不焦不躁，心态平和，佛家境界！";
        }
        return null;
    }

    /**
     * 根据安神值返回Level(1,2,3,4,5)
     * @return
     */
    public int getAnsLevel(){
        // Uses the same bands as the tip. For example, 0.6 fails the first three tests, lands in
        // [0.4, 0.8) and returns 2. Negative values return 0.
        if(ansBal > 8){
            return 5;
        }else if(ansBal > 4 && ansBal <= 8){
            return 4;
        }else if(ansBal >= 0 && ansBal < 0.4){
            return 3;
        }else if(ansBal >= 0.4 && ansBal < 0.8){
            return 2;
        }else if(ansBal >= 0.8 && ansBal <= 4){
            return 1;
        }
        return 0;
    }

    /**
     * 指针转动效果（ansBal对应度数）
     * @param ansBal
     */
    private void rotate(double ansBal){
        // 0 or less gives -90. In (0, 1] the angle is -(1 - ansBal) * 90, so 0.5 gives -45 and 1
        // gives 0. In (1, 10] it is (ansBal - 1) * 10, so 5.5 gives 45. Above 10 the angle stays
        // at 90. NaN matches no branch and leaves 0.
        int degrees=0;
        if(ansBal<0 || ansBal==0){//<=0,逆时针90度
            degrees=-90;
        }else if(ansBal>0 && ansBal<1 || ansBal==1){//0-1,放大,逆时针，0-90度
            degrees=(int)-(((1-ansBal)/0.1)*9);
        }else if(ansBal>1 && ansBal<10 || ansBal==10){//1-10,放大,顺时针,0-90度
            degrees=(int)((ansBal-1)*10f);
        }else if(ansBal>10){//>10,顺时针90度
            degrees=90;
        }
        // Each call animates from 0, not from the previous angle, and pivots on the needle's
        // centre. fillAfter keeps the needle at the final angle once the 3000 ms run ends.
        RotateAnimation rotateAnimation=new RotateAnimation(0,degrees, RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(3000);
        rotateAnimation.setFillAfter(true);
        needleView.startAnimation(rotateAnimation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.icon_bal_LL:
                if(balTip.getVisibility()==View.GONE){
                    balTip.setVisibility(View.VISIBLE);
                }else{
                    balTip.setVisibility(View.GONE);
                }
                break;
            case R.id.balTipLL:
                if(balTip.getVisibility()==View.VISIBLE){
                    balTip.setVisibility(View.GONE);
                }
                break;
        }
    }
}
