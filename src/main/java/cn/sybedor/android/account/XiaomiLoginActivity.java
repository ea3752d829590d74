/*
 * Asks the user to confirm authorising the account given in the "account" extra. The auth button
 * returns RESULT_OK, the switch button returns the custom code 10000, and the home button returns
 * RESULT_CANCELED; each of them finishes. Whenever the screen resumes and XiaomiAccountHelper has
 * no token, it asks the helper for one.
 */
package cn.sybedor.android.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.sybedor.android.R;
import cn.sybedor.android.app.BaseActivity;

/**
 * 小米用户登录授权页面
 * 
 */
public class XiaomiLoginActivity extends BaseActivity {

    private XiaomiAccountHelper xiaomiHelper;
    
    private TextView accountView;
    private String accountName;

    @Override
    protected int getContainerViewId() {
        return R.layout.activity_xiaomi_login;
    }

    @Override
    protected void onClick(View v) {
        switch (v.getId()) {
        case R.id.xiaomi_auth:
            setResult(Activity.RESULT_OK);
            finish();
            break;
        case R.id.xiaomi_account_switch:
            // 10000 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell a
            // switch request apart from a plain confirm or back.
            setResult(10000);
            finish();
            break;
        default:
            super.onClick(v);
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        xiaomiHelper = XiaomiAccountHelper.getInstance((Context) this);
        
        accountName = getIntent().getStringExtra("account");
        // A missing or empty account finishes the screen.
        if (TextUtils.isEmpty(accountName)) {
            finish();
        }
        
        accountView = (TextView) findViewById(R.id.xiaomi_account);
        accountView.setText(getString(R.string.xiaomi_account, accountName)); 
        
        setupOnClick(R.id.xiaomi_auth);
        setupOnClick(R.id.xiaomi_account_switch);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            setResult(Activity.RESULT_CANCELED);
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs after onCreate and on every return to the screen, so the token check
        // repeats each time.
        if (TextUtils.isEmpty(xiaomiHelper.getAuthToken())) {
            // 没有授权令牌时重新发起授权
            xiaomiHelper.requestAuthToken(this);
        }
    }
}
