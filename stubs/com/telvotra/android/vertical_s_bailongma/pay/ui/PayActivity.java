package com.telvotra.android.vertical_s_bailongma.pay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the payment screen and its payment service, which are not rebuilt here: it says so,
 * and answers unpaid (RESULT_CANCELED) when it closes.
 */
public class PayActivity extends Activity {

    public static void invoke(Activity activity, String type, String refer, int requestCode) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("refer", refer);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setText("支付服务不可用");
        message.setPadding(48, 48, 48, 48);
        setContentView(message);
        setResult(RESULT_CANCELED);
    }
}
