/*
 * Collects an account name, signs the user in with it and closes with RESULT_OK. invoke passes
 * refer, live, tip and source as extras and starts the screen for a result; of these, only tip is
 * read here, and the default login_tip text is shown when it is null. The button runs
 * SignInService.signIn, then the session login and the IM login.
 */
package com.telvotra.android.vertical_s_bailongma.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.TIMManager;
import com.telvotra.android.vertical_s_bailongma.R;
import com.waqu.android.framework.session.Session;
import com.waqu.android.framework.store.model.Live;
import com.waqu.android.framework.store.model.UserInfo;
import com.waqu.android.framework.utils.CommonUtil;
import com.waqu.android.framework.utils.StringUtil;

import account.SignInService;

/**
 * The sign-in screen: shows why the user is asked to sign in, signs them in (and to IM) with the
 * account they give, and returns RESULT_OK to the screen that asked.
 */
public class LoginControllerActivity extends BaseActivity {

    /**
     * Started with startActivityForResult, so the caller's onActivityResult gets requestCode with
     * RESULT_OK after a sign-in. For putExtra to accept live, Live must be Serializable or
     * Parcelable.
     */
    public static void invoke(Activity activity, int requestCode, String refer, Live live, String tip, String source) {
        Intent intent = new Intent(activity, LoginControllerActivity.class);
        intent.putExtra("refer", refer);
        intent.putExtra("live", live);
        intent.putExtra("tip", tip);
        intent.putExtra("source", source);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_login);
        String tip = getIntent().getStringExtra("tip");
        ((TextView) findViewById(R.id.tv_login_tip)).setText(StringUtil.isNotNull(tip) ? tip : getString(R.string.login_tip));
        EditText accountEt = (EditText) findViewById(R.id.et_login_account);
        findViewById(R.id.tv_login).setOnClickListener(v -> {
            UserInfo userInfo = SignInService.signIn(accountEt.getText().toString());
            // A null from signIn leaves the screen open with a toast, so the user can try again.
            if (userInfo == null) {
                CommonUtil.showToast(this, getString(R.string.login_empty), android.widget.Toast.LENGTH_SHORT);
                return;
            }
            // The app session is set before the IM login, and the result is set only after both,
            // so the caller sees RESULT_OK only once the session holds the user.
            Session.getInstance().login(userInfo);
            TIMManager.getInstance().login(userInfo.uid);
            setResult(RESULT_OK);
            finish();
        });
    }

    @Override
    public String getRefer() {
        return "plogin";
    }
}
