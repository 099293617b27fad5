/*
 * Shows the signed-in email from the fragment arguments. On the next button it swaps the R.id.fg
 * container to ChangePhoneGetCodeFragment for that email with mode 2, and a null email makes the
 * tap do nothing. newInstance must be used so that initParams finds the email argument.
 */
package me.welvelor.hummingbird.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseFragment;
import me.welvelor.hummingbird.widget.HekrSkinBtn;

public class ChangeEmailFragment extends BaseFragment {

    private HekrSkinBtn btn_next;
    private TextView tv_email;
    private String email;

    public static ChangeEmailFragment newInstance(String email) {

        ChangeEmailFragment changeEmailFragment = new ChangeEmailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        changeEmailFragment.setArguments(bundle);
        return changeEmailFragment;
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_change_mail;
    }

    @Override
    public void initParams(Intent i, Bundle bundle) {
        // getArguments() is null if the fragment was not made through newInstance, and this line
        // would then throw.
        email = getArguments().getString("email");
    }

    @Override
    public void initView(View v) {
        tv_email = (TextView) v.findViewById(R.id.tv_email);
        btn_next = (HekrSkinBtn) v.findViewById(R.id.btn_next);
        tv_email.setText(TextUtils.concat(getString(R.string.my_email), email));
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListeners() {
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enter and exit tracing calls bracket the whole handler, so exit runs whether
                // or not the transaction happens.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (email != null) {
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    // The transaction is not added to the back stack, so Back does not undo this
                    // swap.
                    transaction.replace(R.id.fg, ChangePhoneGetCodeFragment.newInstance(email, 2));
                    transaction.commit();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }


}
