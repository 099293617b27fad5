/*
 * Confirms that a password-reset email was sent: it shows the address passed to newInstance, and
 * its button closes the host activity. It must be created through newInstance, because initParams
 * reads the "email" argument from getArguments without a null check.
 */
package me.welvelor.hummingbird.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseFragment;

public class RendMailFragment extends BaseFragment {

    private TextView tv_email;
    private Button btn_reload;
    private String email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Stores the address under the "email" key, which initParams reads back.
     */
    public static RendMailFragment newInstance(String email) {
        RendMailFragment rendMailFragment = new RendMailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        rendMailFragment.setArguments(bundle);

        return rendMailFragment;
    }

    @Override
    public void initParams(Intent intent, Bundle bundle) {

        email = getArguments().getString("email");
    }

    @Override
    public void initView(View view) {

        btn_reload = view.findViewById(R.id.btn_reload);
        tv_email = view.findViewById(R.id.tv_email);
    }

    @Override
    public void initData() {

        tv_email.setText(email);
    }

    @Override
    public void setListeners() {

        btn_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);

                // Finishes the whole host activity, not just this fragment.
                getActivity().finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }


    @Override
    public int bindLayout() {
        return R.layout.fragment_reset_mail;
    }
}
