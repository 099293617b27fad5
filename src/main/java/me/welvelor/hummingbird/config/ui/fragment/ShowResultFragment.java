/*
 * Fragment that shows the result of a configuration step as an image and a text. newInstance
 * stores a mode and a text in the argument Bundle, and onCreate copies them into mMode and mText.
 * initView then fills the views of the layout named by bindLayout. Mode 1 sets a fixed image, mode
 * 2 lets SkinHelper style the image, and any other mode leaves the layout as inflated. initView
 * relies on onCreate having already read the arguments.
 */
package me.welvelor.hummingbird.config.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseFragment;
import me.welvelor.hummingbird.util.SkinHelper;

/**
 * 配网结果显示
 */
public class ShowResultFragment extends BaseFragment {
    /**
     * Keys shared by newInstance and onCreate; a value survives the round trip only if both use
     * the same key.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Only 1 and 2 change the views in initView; 0, the value when arguments are missing, changes
     * nothing.
     */
    private int mMode;
    private String mText;
    private ImageView config_fail_tip;
    private TextView config_text_tip;


    public ShowResultFragment() {
    }

    /**
     * Packs the arguments into a Bundle so they survive the fragment being recreated; read back in
     * onCreate. mode picks the result style, text is the text shown.
     */
    public static ShowResultFragment newInstance(int mode, String text) {
        ShowResultFragment fragment = new ShowResultFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, mode);
        args.putString(ARG_PARAM2, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mMode stays 0 and mText null, so initView takes the default branch
        // and leaves the layout unchanged.
        if (getArguments() != null) {
            mMode = getArguments().getInt(ARG_PARAM1);
            mText = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {

    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_show_result;
    }

    @Override
    public void initView(View view) {
        config_fail_tip = (ImageView) view.findViewById(R.id.config_fail_tip);
        config_text_tip = (TextView) view.findViewById(R.id.config_text_tip);
        // For example, newInstance(2, "text") makes SkinHelper set the image for the current
        // activity and shows "text" unchanged below it.
        switch (mMode) {
            case 1:
                config_fail_tip.setImageResource(R.mipmap.router_connect_fail);
                config_text_tip.setText(mText);
                break;

            case 2:
                SkinHelper.setConfigResultBg(getActivity(), config_fail_tip);
                config_text_tip.setText(mText);
                break;

            default:
                break;
        }
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void initData() {

    }
}
