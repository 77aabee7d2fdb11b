/*
 * Login screen that binds its layout to a LoginViewModel, reacts to two of its LiveData events,
 * and forwards onResume to it. The other-way event opens a bottom sheet whose three entries map by
 * index to loginByQQ, to loginByZhihu, or to an account-and-password dialog. That dialog checks
 * both fields are non-empty before calling loginWithAccount. When loginSuccess fires, HomeActivity
 * starts without a transition and this activity finishes. Each touch handled by the root view also
 * calls AgDebug.switchDevOrRel.
 */
package com.norvotro.alligator.login;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvotro.alligator.AgDebug;
import com.norvotro.alligator.HomeActivity;
import com.norvotro.alligator.R;
import com.norvotro.alligator.databinding.ActivityLoginBinding;
import com.norvotro.alligator.framework.base.BaseLayoutActivity;
import com.norvotro.alligator.view.BottomDialog;
import com.norvotro.alligator.view.ViewHolder;
import com.norvotro.core.utils.ResUtils;
import com.norvotro.core.utils.STools;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.internal.AutoSizeAdapt;

public class LoginActivity extends BaseLayoutActivity implements AutoSizeAdapt {

  private LoginViewModel loginViewModel;

  @BindView(R.id.login_private_text) TextView loginPrivate;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActivityLoginBinding binding = setContentViewWithBind(R.layout.activity_login);
    ButterKnife.bind(this);
    // Returning false leaves the event unconsumed, so the root's normal touch handling still runs
    // after the switch call.
    binding.getRoot().setOnTouchListener((v, event) -> {
      AgDebug.switchDevOrRel(LoginActivity.this);
      return false;
    });
    loginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
    binding.setViewModel(loginViewModel);
    loginPrivate.setText(Html.fromHtml(ResUtils.getString(R.string.login_private_text)));
    loginViewModel.showLoginOtherWayCommand.observe(this, this::showOtherWayOptions);
    // A zero-zero transition right after startActivity suppresses the animation. finish removes
    // login from the back stack, so going back from home does not return here.
    loginViewModel.loginSuccess.observe(this, data -> {
      startActivity(new Intent(LoginActivity.this, HomeActivity.class));
      overridePendingTransition(0, 0);
      finish();
    });
  }

  private void showOtherWayOptions(Object o) {
    // The label order must match the switch cases below, index 0, 1 and 2.
    String[] otherWays = new String[] {
        "QQ\u767b\u5f55", "\u77e5\u4e4e\u767b\u5f55", "\u5bc6\u7801\u767b\u5f55" };
    new BottomDialog.Builder(this).items(otherWays).itemClickListener((dialog, index) -> {
      switch (index) {
        case 0:
          loginViewModel.loginByQQ();
          break;
        case 1:
          loginViewModel.loginByZhihu(LoginActivity.this);
          break;
        case 2:
          showLoginByAccountDialog();
          break;
      }
      // The sheet is dismissed after any index, including one with no matching case.
      dialog.dismiss();
    }).show();
  }

  @Override protected void onResume() {
    super.onResume();
    loginViewModel.onResume();
  }

  /**
   * Held so the button listeners, created before the dialog exists, can dismiss it. It is assigned
   * only when show() returns, so the null checks guard any click before that.
   */
  private AlertDialog loginByAccountDialog;

  private void showLoginByAccountDialog() {
    // Turns off AutoSize's density adaptation for this activity before the dialog layout is
    // inflated.
    AutoSize.cancelAdapt(this);
    View view = LayoutInflater.from(this).inflate(R.layout.dialog_login, null);
    ViewHolder viewHolder = new ViewHolder(view);
    viewHolder.get(R.id.positive_btn).setOnClickListener(v -> {
      String account = viewHolder.getTextView(R.id.account).getText().toString();
      String pass = viewHolder.getTextView(R.id.password).getText().toString();
      // No trimming is done, so whitespace counts as input. An empty field shows a toast and
      // leaves the dialog open for correction.
      if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pass)) {
        Toast.makeText(this, "\u5e10\u53f7\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a!", Toast.LENGTH_LONG).show();
      } else {
        loginViewModel.loginWithAccount(account, pass);
        if (loginByAccountDialog != null) {
          loginByAccountDialog.dismiss();
        }
      }
    });
    viewHolder.get(R.id.negative_btn).setOnClickListener(v -> {
      if (loginByAccountDialog != null) {
        loginByAccountDialog.dismiss();
      }
    });
    // Asks for the keyboard on the account field. The dismiss listener below hides it again
    // however the dialog is closed.
    STools.showSoftInput(viewHolder.get(R.id.account), 150L);
    loginByAccountDialog = new AlertDialog.Builder(this).setView(view)
        .setOnDismissListener(
            dialog -> STools.hideSoftInput(viewHolder.get(R.id.account)))
        .show();
  }
}
