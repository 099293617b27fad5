/*
 * Shows the account's phone number from the fragment arguments. On the next button it swaps the
 * R.id.fg container to ChangePhoneGetCodeFragment for that number with mode 1. setListeners is
 * empty; initData both fills the label and attaches the click handler, so the button reacts only
 * after initData has run.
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
import me.welvelor.hummingbird.util.SkinHelper;
import me.welvelor.hummingbird.widget.HekrSkinBtn;

public class ChangePhoneFragment extends BaseFragment {

    private HekrSkinBtn btn_next;
    private TextView tv_phone_number;
    private String phone;

    public static ChangePhoneFragment newInstance(String phone) {

        ChangePhoneFragment changePhoneFragment = new ChangePhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        changePhoneFragment.setArguments(bundle);
        return changePhoneFragment;
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_change_phone;
    }

    @Override
    public void initParams(Intent i, Bundle bundle) {
        // Requires the arguments set by newInstance; without them getArguments() is null and this
        // line throws.
        phone = getArguments().getString("phone");
    }

    @Override
    public void initView(View v) {
        btn_next = (HekrSkinBtn) v.findViewById(R.id.btn_next);
        tv_phone_number = (TextView) v.findViewById(R.id.tv_phone_number);
        // The button background comes from the current skin rather than from a fixed drawable.
        btn_next.setBackgroundResource(SkinHelper.getBtnBg(getActivity()));
    }

    @Override
    public void initData() {
        tv_phone_number.setText(TextUtils.concat(getString(R.string.my_phone), phone));
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // A null phone makes the tap do nothing; the swap is not added to the back stack,
                // so Back does not undo it.
                if (phone != null) {
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.fg, ChangePhoneGetCodeFragment.newInstance(phone, 1));
                    transaction.commit();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

    }

    @Override
    public void setListeners() {

    }


}
