/*
 * Shows the first step of configuration, a spinner that is replaced by a tinted success icon, with
 * the pin code added to the step label. The host calls setStatus when that step finishes; it can
 * arrive before the views exist, so the boolean status records it and initView applies it once the
 * layout is built.
 */
package me.welvelor.hummingbird.config.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseFragment;
import me.welvelor.hummingbird.util.ImageUtil;
import me.welvelor.hummingbird.util.SkinHelper;

public class PreConfigFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";

    private String mPincode;
    private ProgressBar first_status;
    private ImageView first_success_icon;
    private ProgressBar second_status;
    private TextView tv_elv_childName1;

    public PreConfigFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPincode = getArguments().getString(ARG_PARAM1);
        }
    }

    public static PreConfigFragment newInstance(String pinCode) {
        PreConfigFragment fragment = new PreConfigFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, pinCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_pre_config;
    }

    @Override
    public void initView(View contentView) {
        first_success_icon = (ImageView) contentView.findViewById(R.id.result_icon1);
        first_status = (ProgressBar) contentView.findViewById(R.id.first_status);
        second_status = (ProgressBar) contentView.findViewById(R.id.second_status_icon);
        tv_elv_childName1 = (TextView) contentView.findViewById(R.id.tv_elv_childName1);
        // Builds a label like "step text(1234)" from the pin code in the arguments; an empty or
        // missing pin code leaves the layout's own text.
        if (!TextUtils.isEmpty(mPincode)) {
            tv_elv_childName1.setText(TextUtils.concat(getString(R.string.config_process_one), "(", mPincode, ")"));
        }

        // The success icon is tinted with the current skin text color before it is ever shown.
        ImageUtil.changeIconColor(getActivity(),first_success_icon, SkinHelper.getTextColor());

        // Replays a setStatus call that came in before the views were found, so the first step
        // shows as done.
        if (status == true) {
            first_status.setVisibility(View.INVISIBLE);
            first_success_icon.setVisibility(View.VISIBLE);
            second_status.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only while a setStatus call is waiting for the views to exist.
     */
    private boolean status;

    /**
     * With views present it switches them at once and clears the flag; otherwise it only sets the
     * flag for initView.
     */
    public void setStatus(String pincode) {

        if (first_status == null || first_success_icon == null || second_status == null) {
            status = true;
        } else {
            first_status.setVisibility(View.INVISIBLE);
            first_success_icon.setVisibility(View.VISIBLE);
            second_status.setVisibility(View.VISIBLE);
            status = false;
        }
        // The pincode given here is not stored, so when the label view is not yet created it is
        // dropped and initView labels with the arguments' pin code.
        if (tv_elv_childName1 == null || TextUtils.isEmpty(pincode)) {
            return;
        }
        tv_elv_childName1.setText(TextUtils.concat(getString(R.string.config_process_one), "(", pincode, ")"));
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initParams(Intent intent, Bundle params) {

    }

}
