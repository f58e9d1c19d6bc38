/*
 * Shows the launch layout and reports plaunch as its refer; invoke starts it from any context.
 */
package com.telvotra.android.vertical_s_bailongma.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telvotra.android.vertical_s_bailongma.R;

/** The app's launcher screen. */
public class LaunchActivity extends BaseActivity {

    /**
     * Starts it with no extras or flags, so a caller that is not an Activity must add the new-task
     * flag itself.
     */
    public static void invoke(Context context) {
        context.startActivity(new Intent(context, LaunchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_launch);
    }

    @Override
    public String getRefer() {
        return "plaunch";
    }
}
