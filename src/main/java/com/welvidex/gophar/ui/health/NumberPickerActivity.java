/*
 * Lets the user dial a number digit by digit on three `NumberPicker` wheels. The "number_picker"
 * extra picks the mode: `CODE_HEALTH_LBP` uses two digits, and every other mode uses three. The
 * "number_picker_value2" extra seeds the wheels by splitting its value into digits. OK reads each
 * wheel's inner text field, recombines the digits and returns them as "number_picker_value" with
 * `RESULT_OK`, while Cancel finishes without setting a result.
 */
package com.welvidex.gophar.ui.health;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;

public class NumberPickerActivity extends BaseActivity implements View.OnClickListener {

    private NumberPicker numberPicker1, numberPicker2, numberPicker3;
    private EditText input1, input2, input3;

    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.number_picker_activity);
        type = getIntent().getIntExtra("number_picker", 0);
        int value2 = getIntent().getIntExtra("number_picker_value2", 0);

        numberPicker1 = (NumberPicker) findViewById(R.id.numberPicker1);
        numberPicker2 = (NumberPicker) findViewById(R.id.numberPicker2);
        numberPicker3 = (NumberPicker) findViewById(R.id.numberPicker3);

        // The hundreds wheel runs 0–2 and the others 0–9, so a three-digit result is at most 299.
        numberPicker1.setMaxValue(2);
        numberPicker1.setMinValue(0);
        numberPicker2.setMaxValue(9);
        numberPicker2.setMinValue(0);
        numberPicker3.setMaxValue(9);
        numberPicker3.setMinValue(0);

        numberPicker1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS); // 禁止弹出键盘
        numberPicker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS); // 禁止弹出键盘
        numberPicker3.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS); // 禁止弹出键盘

        // Digits are split by division; for example, 135 seeds 1, 3 and 5 and LBP value 85 seeds 8
        // and 5, while a mode matching none of these codes leaves all wheels at 0.
        if (type == CODE_HEALTH_LBP) {
            // two-digit value: hide the hundreds picker
            numberPicker1.setVisibility(View.GONE);
            numberPicker2.setValue(value2 / 10);
            numberPicker3.setValue(value2 % 10);
        } else if (type == CODE_HEALTH_HBP) {
            numberPicker1.setValue((value2) / 100);
            numberPicker2.setValue((value2 % 100) / 10);
            numberPicker3.setValue((value2 % 100) % 10);
        } else if (type == CODE_INFO_WEIGHT) {
            numberPicker1.setValue(value2 / 100);
            numberPicker2.setValue((value2 % 100) / 10);
            numberPicker3.setValue((value2 % 100) % 10);
        }

        // `NumberPicker` does not expose its text field, so each one is located by searching the
        // picker's child views.
        input1 = findInput(numberPicker1);
        input2 = findInput(numberPicker2);
        input3 = findInput(numberPicker3);

        assert input1 != null && input2 != null && input3 != null;
        // Numeric input type so that typing into a wheel offers a digit keyboard.
        input1.setInputType(InputType.TYPE_CLASS_NUMBER);
        input2.setInputType(InputType.TYPE_CLASS_NUMBER);
        input3.setInputType(InputType.TYPE_CLASS_NUMBER);

        Button btnOK = (Button) findViewById(R.id.btnOk);
        Button btnCancle = (Button) findViewById(R.id.btnCancle);
        btnOK.setOnClickListener(this);
        btnCancle.setOnClickListener(this);
    }

    /**
     * Depth-first search returning the first `EditText` found under `parent`, or null if there is
     * none.
     */
    private EditText findInput(ViewGroup parent) {
        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            if (child instanceof ViewGroup) {
                EditText found = findInput((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            } else if (child instanceof EditText) {
                return (EditText) child;
            }
        }

        return null;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancle:
                finish();
                break;
            case R.id.btnOk:
                // Digits come from the wheels' text fields rather than `getValue`, which captures
                // typed digits; for example, wheels 1, 2, 0 give 1*100 + 2*10 + 0 = 120, and LBP
                // wheels 7, 5 give 75.
                int value;
                if (type == CODE_HEALTH_LBP) {
                    value = Integer.parseInt(input2.getText().toString()) * 10 + Integer.parseInt(input3.getText().toString());
                } else {
                    value = Integer.parseInt(input1.getText().toString()) * 100 + Integer.parseInt(input2.getText().toString()) * 10
                            + Integer.parseInt(input3.getText().toString());
                }
                // The result key "number_picker_value" differs from the "number_picker_value2" key
                // used for the starting value.
                setResult(RESULT_OK, new Intent().putExtra("number_picker_value", value));
                finish();
                break;
        }
    }
}
