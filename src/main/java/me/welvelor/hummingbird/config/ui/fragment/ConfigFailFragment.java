/*
 * Shows the screen for a failed device configuration and routes the user onward from it. An error
 * value goes in through newInstance and is kept in the fragment arguments. Taps are handled by the
 * single onClick: retry asks for confirmation and then calls the host ConfigActivity's failReset,
 * the soft-config button swaps the host for SSIDActivity, and tapping the error text opens
 * SmartConfigFailActivity with the error and the host's SSID. Two of these paths cast the host to
 * ConfigActivity, so the fragment expects to be placed there.
 */
package me.welvelor.hummingbird.config.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseFragment;
import me.welvelor.hummingbird.config.ui.activity.ConfigActivity;
import me.welvelor.hummingbird.config.ui.activity.SSIDActivity;
import me.welvelor.hummingbird.config.ui.activity.SmartConfigFailActivity;
import me.welvelor.hummingbird.widget.HekrSkinBtn;
import me.welvelor.hummingbird.widget.TitleMessageDoubleButtonAlertDialog;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ConfigFailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ConfigFailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Key under which newInstance stores the error and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Stays 0 when the fragment has no arguments at all; see onCreate for the other default.
     */
    private int mError;
    private HekrSkinBtn resetBtn;
    private HekrSkinBtn softBtn;
    private TextView error_text;

    public ConfigFailFragment() {
    }

    /**
     * error is an error value that is stored in the arguments, so it survives re-creation, and is
     * passed on unchanged to SmartConfigFailActivity as "error".
     */
    public static ConfigFailFragment newInstance(int error) {
        ConfigFailFragment fragment = new ConfigFailFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, error);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Falls back to 1 when arguments exist but lack the key, which differs from the 0 left
            // by having no arguments.
            mError = getArguments().getInt(ARG_PARAM1, 1);
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_config_fail;
    }

    @Override
    public void initParams(Intent intent, Bundle params) {
    }

    @Override
    public void initView(View contentView) {
        // setListeners dereferences these three fields, so it depends on this method having
        // assigned them first.
        resetBtn = (HekrSkinBtn) contentView.findViewById(R.id.fail_try_config_btn);
        softBtn = (HekrSkinBtn) contentView.findViewById(R.id.into_soft_config_btn);
        error_text = (TextView) contentView.findViewById(R.id.error_text);
    }

    @Override
    public void setListeners() {
        resetBtn.setOnClickListener(this);
        softBtn.setOnClickListener(this);
        error_text.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fail_try_config_btn:
                // The retry path only runs after the user confirms in the dialog; cancel does
                // nothing and just closes it.
                new TitleMessageDoubleButtonAlertDialog(getActivity()).builder().
                        setMsg(getString(R.string.config_message_make_sure_reboot)).
                        setTitle(getString(R.string.config_dialog_tips)).
                        setPositiveButton(getString(R.string.config_action_add), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getActivity() != null) {
                                    ((ConfigActivity) getActivity()).failReset();
                                }
                            }
                        }).setNegativeButton(getString(R.string.config_action_cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        })
                        .show();
                break;
            // finish() only marks the activity for finishing, so the reference is still usable and
            // the following startActivity still launches SSIDActivity, with configType 2.
            case R.id.into_soft_config_btn:
                if (getActivity() != null) {
                    getActivity().finish();
                    getActivity().startActivity(new Intent(getActivity(), SSIDActivity.class)
                            .putExtra("configType", 2));
                }
                break;
            // The error text works as a link to the details screen, passing the stored error code
            // and the SSID read from the host.
            case R.id.error_text:
                if (getActivity() != null) {
                    String ssid = ((ConfigActivity) getActivity()).getSsid();
                    getActivity().startActivity(new Intent(getActivity(), SmartConfigFailActivity.class)
                            .putExtra("error", mError)
                            .putExtra("ssid", ssid));
                }
                break;
            default:
                break;
        }
    }
}
