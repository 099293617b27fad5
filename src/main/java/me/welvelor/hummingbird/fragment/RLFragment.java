/*
 * Start screen with register and login buttons that are bound through ButterKnife in initView. The
 * register button's background follows the current skin color. When ConfigurationUtil.isHekrApp is
 * true, a fast run of taps on the app bar image counts down in toasts and then opens
 * NetWorkCheckActivity.
 */
package me.welvelor.hummingbird.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.welvelor.hekrsdk.util.ConfigurationUtil;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.activity.LoginNewActivity;
import me.welvelor.hummingbird.activity.NetWorkCheckActivity;
import me.welvelor.hummingbird.activity.RegisterNewActivity;
import me.welvelor.hummingbird.application.BaseFragment;
import me.welvelor.hummingbird.util.SkinHelper;

public class RLFragment extends BaseFragment {

    @BindView(R.id.ti_btn_register)
    Button btn_register;
    @BindView(R.id.ti_btn_login)
    Button btn_login;
    @BindView(R.id.app_bar)
    ImageView app_bar;

    /**
     * Time in ms at which the current tap window began; 0 makes the first tap start a new window.
     */
    private long firstTime = 0;
    //记录按动次数
    private int pressNumber = 0;

    @Override
    public void initParams(Intent intent, Bundle bundle) {

    }

    @Override
    public void initView(View view) {
        // Fills btn_register, btn_login and app_bar and wires OnClick; initData and setListeners
        // use these fields, so they must run after this.
        ButterKnife.bind(this, view);
    }

    @Override
    public void initData() {
        btn_register.setTextColor(ContextCompat.getColor(getActivity(),SkinHelper.getTextColor()));
        // Maps the skin's hex color to a button drawable; any unknown color falls back to blue,
        // the same as "#0096FB".
        switch (SkinHelper.getNowColor()) {
            case "#0096FB":
                btn_register.setBackgroundResource(R.drawable.ti_btn_login_bg_blue);
                break;
            case "#00CB81":
                btn_register.setBackgroundResource(R.drawable.ti_btn_login_bg_green);
                break;

            case "#FF9300":
                btn_register.setBackgroundResource(R.drawable.ti_btn_login_bg_yellow);
                break;
            case "#333333":
                btn_register.setBackgroundResource(R.drawable.ti_btn_login_bg_dark);
                break;
            default:
                btn_register.setBackgroundResource(R.drawable.ti_btn_login_bg_blue);
                break;
        }
    }

    @Override
    public void setListeners() {
        if (ConfigurationUtil.isHekrApp(getActivity())) {
            app_bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The two-second window is measured from the first tap, not the last. Tap 1
                    // resets the count to 0; taps 2 to 5 raise it to 1, 2, 3 and 4, with toasts
                    // "3", "2" and "1" on the last three; tap 6 makes it 5 and opens the check
                    // screen. A tap after the window has passed starts over.
                    if( System.currentTimeMillis()-firstTime>2000){
                        pressNumber = 0;
                        firstTime = System.currentTimeMillis();
                    }else {
                        pressNumber = pressNumber+1;
                        if(pressNumber>=2 && pressNumber < 5) {
                            showToast(String.valueOf(5-pressNumber));
                        }
                        if(pressNumber>4){
                            pressNumber = 0;
                            skipActivity(NetWorkCheckActivity.class,null);
                        }
                    }
                }
            });
        }
    }

    @OnClick({R.id.ti_btn_register, R.id.ti_btn_login})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.ti_btn_register://注册
                skipActivity(RegisterNewActivity.class, null);
                break;

            case R.id.ti_btn_login://登陆
                // Login is opened with a "type" extra of 1.
                Intent intent = new Intent(getActivity(), LoginNewActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
        }
    }

    //界面跳转以及传值
    public void skipActivity(Class<?> cls, Bundle bundle) {
        // A null bundle simply adds no extras.
        Intent intent = new Intent(getActivity(), cls);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    @Override
    public int bindLayout() {
        // Layout inflated for this fragment.
        return R.layout.activity_loginnew1;
    }
}
