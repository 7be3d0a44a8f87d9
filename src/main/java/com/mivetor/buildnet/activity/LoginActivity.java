/*
 * Collects an account name, password and optional verification code, posts them as form fields to
 * the login endpoint with Ion, and on a successful JSON reply takes a token from the returned
 * redirect string and hands it to Auth, which confirms the session before the screen closes.
 * TextWatchers copy the three inputs into String fields, and both request paths read those fields
 * rather than the views. A failed reply either opens the agreement dialog, which resends the
 * request with agree set to 1, or shows the server message and loads a fresh verification-code
 * image. Separate links open the register and forgot-password screens.
 */
package com.mivetor.buildnet.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.mivetor.buildnet.R;
import com.mivetor.buildnet.misc.Auth;
import com.mivetor.buildnet.misc.helper.UrlHelper;

public class LoginActivity extends AppCompatActivity {

    /**
     * View references, all assigned in initView; every listener in setListener dereferences them,
     * so initView must run before setListener.
     */
    private EditText userEditText;
    private EditText passwordEditText;
    private EditText vCodeEditText;
    private Button loginButton;
    private TextView clearUserName;
    private TextView clearPassWord;
    private TextView register;
    private ImageView vCodeImage;
    private TextView forgot;

    /**
     * Latest text of the three inputs as copied by the watchers; each stays null until its field
     * first receives text, and the login button checks only userName and password.
     */
    private String userName;
    private String password;
    private String vCodeText;
    private String agree = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before initView, because findViewById searches the content
        // view set here.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // action bar
        ActionBar mActionBar = getSupportActionBar();
        // Enabling the home/up arrow routes its tap to onSupportNavigateUp, which closes this
        // screen.
        mActionBar.setTitle("用户登录");
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);

        // Order matters: setListener attaches to the views initView looks up, and reversing the
        // two calls would leave every field null.
        initView();
        setListener();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // finish returns to whichever activity started login instead of navigating to a declared
        // parent.
        finish();
        return super.onSupportNavigateUp();
    }

    private void initView() {
        // Each field is bound only by its layout ID, so clearUserName comes from textView11 and
        // clearPassWord from textView10; changing an ID in the layout rewires the wrong widget
        // without an error.
        this.userEditText = this.findViewById(R.id.editText8);
        this.passwordEditText = this.findViewById(R.id.editText9);
        this.vCodeEditText = this.findViewById(R.id.editText);
        this.loginButton = this.findViewById(R.id.button6);
        this.clearUserName = this.findViewById(R.id.textView11);
        this.clearPassWord = this.findViewById(R.id.textView10);
        this.register = this.findViewById(R.id.textView);
        this.vCodeImage = this.findViewById(R.id.imageView4);
        this.forgot = this.findViewById(R.id.textView3);
    }

    /**
     * Shown when the server answers with msg "agree"; accepting resends the login with agree=1 and
     * the current field values, while declining closes the whole login screen.
     */
    private void showAgreeDialog() {
        new AlertDialog.Builder(this)
                .setTitle("信息安全责任承诺书")
                .setMessage("请您在使用我们的信息前请您认真阅读并同意我们的《信息安全承诺书》。\n" +
                        "\n" +
                        "在您使用我司（示例科技集团）平台提供的信息中过程中，需严格遵守国家相关法律、法规：\n" +
                        "\n" +
                        "1 您需承诺并保证，从建设网获取的信息归贵公司所有并做为直接负责人管理。\n" +
                        "\n" +
                        "2 您需承诺并保证，您在我司平台上的所有活动、对上述号码的使用以及通过上述所列号码产生的话务活动等均符合国家相关法律、法规、规章及政府指导政策之规定，不会从事任何违法、违规、违章或侵犯他人合法权益之行为。\n" +
                        "\n" +
                        "\n" +
                        "3 您需承诺与保证，您将对平台上的所有活动、对上述信息的使用及与上述信息有关的一切活动承担全部责任，并保证我司不会因此遭受任何损害、损失；若贵司因我公司相关活动而遭到任何第三方投诉、调查、请求等，我公司负责全面处理（包括但不限于根据贵司要求聘请律师进行抗辩等），并赔偿贵司因此遭受的一切损失及费用等（包括调查费、律师费、交通费、行政处罚费等） 。\n" +
                        "\n" +
                        "4 不利用我司提供的信息及任何联系方式违规制作、复制、发布、传播任何含有下列内容的信息：\n" +
                        "（1） 反对宪法所确定的基本原则的；\n" +
                        "（2） 危害国家安全，泄露国家秘密，颠覆国家政权，破坏国家统一的；\n" +
                        "（3） 有损国家荣誉和利益的\n" +
                        "（4） 煽动民族仇恨、民族歧视、破坏民族团结的；\n" +
                        "（5） 破坏国家宗教政策，宣扬封建迷信的；\n" +
                        "（6） 散布谣言，扰乱社会秩序的，破坏社会稳定的；\n" +
                        "（7） 散布淫秽、色情、赌博、暴力、凶杀、恐怖、诈骗或教唆犯罪的；\n" +
                        "（8） 侮辱或者诽谤他人，侵犯他人合法权益的；\n" +
                        "（9） 法律、行政法规禁止的其他内容。\n" +
                        "5 您有义务对网络的运行安全和信息安全进行宣传教育，依法实施有效的监督管理，防范和制止利用电信网络进行的各种违法活动。\n" +
                        "\n" +
                        "6 您如出现任何违反上述承诺的情况，将依据与贵司签署的相关协议承担相应的违约责任，包括但不限于关停业务、单方面解除业务合作协议，并接受有关部门（运营商，公安网监等部门）的严肃处理（包括但不限于限期整改、公开道歉并被曝光，追究您及您负责人法律责任）。\n" +
                        "\n" +
                        "7 您需进一步承诺，您将完全服从我司对平台使用而制定的一切管理性规定。\n" +
                        "\n" +
                        "8 您承诺已知晓并认可上述影响。")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("已阅读同意并承诺", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Same request as the login button except for the added agree=1 parameter.
                        // userName, password and vCodeText are read when the button is tapped, so
                        // they hold whatever the watchers last stored.
                        Ion.with(getApplicationContext())
                                .load(UrlHelper.loginAuth())
                                .setBodyParameter("agree", "1")
                                .setBodyParameter("txtUserName", userName)
                                .setBodyParameter("txtUserPassword", password)
                                .setBodyParameter("isLoginAnyway", "1")
                                .setBodyParameter("chkAutoLogin", "1")
                                .setBodyParameter("submitType", "ajax")
                                .setBodyParameter("vCode", vCodeText)
                                .asJsonObject()
                                .setCallback(new FutureCallback<JsonObject>() {
                                    @Override
                                    public void onCompleted(Exception e, JsonObject result) {

                                        // request failed, no response to read
                                        if (result == null) {
                                            Toast.makeText(LoginActivity.this, "登录失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        // The success flag picks the path: true leads to token
                                        // extraction and session confirmation, and false leads to
                                        // the msg handling below.
                                        boolean success = result.get("success").getAsBoolean();
                                        if (success) {
                                            String redirect = result.get("redirect").getAsString();
                                            // The token is everything after the first '='. For
                                            // example, "index.html?token=ab12" gives "ab12", and
                                            // "?t=a&u=b" gives "a&u=b". With no '=', indexOf
                                            // returns -1 and substring(0) keeps the whole string.
                                            String token = redirect.substring(redirect.indexOf("=") + 1);
                                            // Auth stores the token first; checkLogin then reports
                                            // asynchronously, and the activity closes only when
                                            // that check passes.
                                            Auth auth = new Auth(getApplicationContext());
                                            auth.setToken(token);
                                            auth.checkLogin(new Auth.Logincallback() {
                                                @Override
                                                public void getIsLogin(boolean isSuccess) {
                                                    if (isSuccess) {
                                                        Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                                                        finish();
                                                    } else {
                                                        Toast.makeText(LoginActivity.this, "登录失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                        } else {
                                            String msg = result.get("msg").getAsString();
                                            // Answering "agree" again after the dialog's own
                                            // resubmission opens the dialog a second time, so
                                            // acceptance can repeat until the server stops asking.
                                            if ("agree".equals(msg)) {
                                                showAgreeDialog();
                                            } else {
                                                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                                                // Every other failure loads a new verification image
                                                // and makes the code input visible, so the next
                                                // attempt can send a vCode matching the freshly
                                                // issued image.
                                                Ion.with(vCodeImage)
                                                        .load(UrlHelper.vCode());
                                                vCodeEditText.setVisibility(View.VISIBLE);
                                                vCodeImage.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                });
                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining ends the login flow completely rather than just dismissing the
                        // dialog.
                        finish();
                    }
                })
                .show();
    }

    private void setListener() {

        this.userEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Copying the whole text on every change keeps userName equal to the field's
                // content. It also runs when a clear button calls setText(""), so both stay in
                // step.
                userName = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same mirroring for the password; the clear button relies on this watcher firing
                // again after setText.
                password = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.vCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // vCodeText is only filled once the code field has been shown and typed into;
                // until then it remains null and is passed as-is to the request.
                vCodeText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Missing or empty credentials stop the request here with a prompt; no network
                // call is made, and the verification code is not checked.
                if (userName == null || userName.length() == 0) {

                    Toast.makeText(LoginActivity.this, "请输入账号", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (password == null || password.length() == 0) {
                    Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // First login attempt: it sends no agree parameter, so a server that requires
                // acceptance replies with msg "agree" and the dialog path takes over.
                Ion.with(getApplicationContext())
                        .load(UrlHelper.loginAuth())
                        .setBodyParameter("txtUserName", userName)
                        .setBodyParameter("txtUserPassword", password)
                        .setBodyParameter("isLoginAnyway", "1")
                        .setBodyParameter("chkAutoLogin", "1")
                        .setBodyParameter("submitType", "ajax")
                        .setBodyParameter("vCode", vCodeText)
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {

                                // request failed, no response to read
                                if (result == null) {
                                    Toast.makeText(LoginActivity.this, "登录失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Reply handling is the same as in showAgreeDialog: a null result
                                // gives a toast, success=true leads to token extraction and
                                // checkLogin, and success=false shows the dialog or a refreshed
                                // verification code.
                                boolean success = result.get("success").getAsBoolean();
                                if (success) {
                                    String redirect = result.get("redirect").getAsString();
                                    // Token taken after the first '=' of the redirect string; see
                                    // the worked example in showAgreeDialog.
                                    String token = redirect.substring(redirect.indexOf("=") + 1);
                                    Auth auth = new Auth(getApplicationContext());
                                    auth.setToken(token);
                                    auth.checkLogin(new Auth.Logincallback() {
                                        @Override
                                        public void getIsLogin(boolean isSuccess) {
                                            if (isSuccess) {
                                                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                                                finish();
                                            } else {
                                                Toast.makeText(LoginActivity.this, "登录失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                } else {
                                    String msg = result.get("msg").getAsString();
                                    if ("agree".equals(msg)) {
                                        showAgreeDialog();
                                    } else {
                                        // The server's msg text is shown as returned, then a new
                                        // verification image replaces the old one for the retry.
                                        Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        Ion.with(vCodeImage)
                                                .load(UrlHelper.vCode());
                                        vCodeEditText.setVisibility(View.VISIBLE);
                                        vCodeImage.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
            }
        });

        this.clearPassWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the field before setText means the state is already empty even if no
                // watcher callback runs; the watcher then writes the same empty string.
                password = "";
                passwordEditText.setText(password);
            }
        });

        this.clearUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reset order as the password clear, applied to the account name.
                userName = "";
                userEditText.setText(userName);
            }
        });

        this.register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("register", "register");
                // An explicit intent starts RegisterActivity without finishing login, so back
                // returns here.
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        this.forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("forgot", "forgot");
                Intent intent = new Intent();
                // ForgotActivity is opened the same way, and login stays on the back stack beneath
                // it.
                intent.setClass(LoginActivity.this, ForgotActivity.class);
                startActivity(intent);
            }
        });

    }
}
