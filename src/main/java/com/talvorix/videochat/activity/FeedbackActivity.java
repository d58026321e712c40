/*
 * Lets the signed-in user send a feedback text and a contact string to the server. onCreate binds
 * the views, keeps the keyboard hidden on entry and sets up the toolbar. The commit menu item
 * hides the keyboard, then checkInput either shows a snackbar for an empty field or calls
 * commitFeedback to post the encoded values. A waiting dialog brackets the request, and a reply
 * with a true flag closes the screen.
 */
package com.talvorix.videochat.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvorix.videochat.R;
import com.talvorix.videochat.activity.parent.BaseActivity;
import com.talvorix.videochat.network.SingletonHttpClient;
import com.talvorix.videochat.pojo.ResultObject;
import com.talvorix.videochat.util.ClientUserManager;
import com.talvorix.videochat.util.DialogUtil;
import com.talvorix.videochat.util.JsonUtils;
import com.talvorix.videochat.util.ToastUtil;
import com.talvorix.videochat.util.Util;

import cz.msebera.android.httpclient.Header;

/*
*  用户反馈的页面
* */
public class FeedbackActivity extends BaseActivity{
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.et_content)
    EditText mEtContent;
    @Bind(R.id.et_contact)
    EditText mEtAddress;
    @Bind(R.id.root_layout)
    LinearLayout mRootLayout;

    /**
     * Created in the request's onStart and dismissed in onFinish; it stays null until the first
     * submit.
     */
    private MaterialDialog dialog_loading;
    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);
        // STATE_HIDDEN keeps the keyboard closed when the screen opens, and ADJUST_RESIZE resizes
        // the layout around the keyboard instead of letting the keyboard cover it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initToolbar();
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("用户反馈");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_commit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The keyboard is hidden before validation, so any snackbar appears with the keyboard
            // closed.
            case R.id.menu_commit:
                hideSoftKeyboard();
                checkInput();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Returning true marks the commit item as handled; every other id, including the up arrow,
        // goes to the superclass.
        return true;
    }

    //检查输入

    private void checkInput(){
        // Both values are trimmed, so input of only spaces counts as empty. Content is checked
        // first, so with both fields empty only the content message appears.
        String content = mEtContent.getText().toString().trim();
        String address = mEtAddress.getText().toString().trim();
        if (!TextUtils.isEmpty(content)) {
            if (!TextUtils.isEmpty(address)) {
                commitFeedback(content, address);
            } else {
                ToastUtil.showSnackbar(mRootLayout, "联系方式不能为空");
            }
        } else {
            ToastUtil.showSnackbar(mRootLayout, "反馈内容不能为空");
        }
    }

    /**
     * 发送反馈信息到服务器
     */
    private void commitFeedback(String content, String address) {
        RequestParams params = new RequestParams();
        // Content, contact and version pass through Util.encodeURIComponent, while uid and the
        // channel string from resources are sent unchanged.
        params.put("uid", ClientUserManager.getUserId());
        String version = Util.encodeURIComponent(Util.getVersion(this));
        params.put("version", version);
        params.put("source", getResources().getString(R.string.channel));
        params.put("msg", Util.encodeURIComponent(content));
        params.put("contactway", Util.encodeURIComponent(address));
        SingletonHttpClient.getInstance(this).post("http://203.0.113.10:8080/blooma-phonecall/userfeedback/add", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                dialog_loading = DialogUtil.showWaitingDialog(FeedbackActivity.this);
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the default charset. A null ResultObject shows nothing,
                // a true flag thanks the user and finishes the activity, and a false flag toasts
                // the server's msg.
                ResultObject resultObject = JsonUtils.fromJson(new String(responseBody), ResultObject.class);
                if (resultObject != null) {
                    if (resultObject.isFlag()) {
                        ToastUtil.showMessage("感谢您的协助与支持并提供宝贵意见,我们将不断改善,为您提供优质的产品和服务！");
                        finish();
                    } else {
                        ToastUtil.showMessage(resultObject.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtil.showSnackbar(mRootLayout, getResources().getString(R.string.error_network_tips));
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so the dialog is dismissed on
                // either path.
                if (dialog_loading != null)
                    dialog_loading.dismiss();
            }
        });
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftKeyboard() {
        // Only a focused field's window token is used, so nothing is hidden when neither field has
        // focus.
        if (mEtContent.isFocused()) {
          imm.hideSoftInputFromWindow(mEtContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (mEtAddress.isFocused()) {
            imm.hideSoftInputFromWindow(mEtAddress.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
