/*
 * Shows configuration progress as an expandable list and switches the bottom buttons between a
 * finish button and retry or soft-config buttons. The host pushes data in through refresh, which
 * copies it into configList and stepList in place; the adapter built in init holds that same
 * configList, so a notify is enough to redraw it. refresh works out an overall state and, after
 * 500 ms on handler, shows the finish button, while showComplete and showError switch the buttons
 * at once and cancel any queued switch. The finish button hands both lists back to the host
 * ConfigActivity's feedBack before going to the main screen.
 */
package me.welvelor.hummingbird.config.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

import me.welvelor.hekrsdk.util.Log;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.activity.ScrollingActivity;
import me.welvelor.hummingbird.application.BaseFragment;
import me.welvelor.hummingbird.config.model.ConfigModel;
import me.welvelor.hummingbird.config.ui.activity.ConfigActivity;
import me.welvelor.hummingbird.config.ui.activity.SSIDActivity;
import me.welvelor.hummingbird.config.ui.adppter.MyExpandableListAdapter;
import me.welvelor.hummingbird.feedback.ConfigFeedBackStatusBean;
import me.welvelor.hummingbird.util.SkipConstant;
import me.welvelor.hummingbird.util.SkipExtra;
import me.welvelor.hummingbird.widget.HekrSkinBtn;
import me.welvelor.hummingbird.widget.TitleMessageDoubleButtonAlertDialog;

/**
 * A simple {@link Fragment} subclass.
 */
public class ConfigFragment extends BaseFragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String TAG = "ConfigFragment";
    /**
     * Read from the arguments in onCreate and only passed on to the list adapter in init.
     */
    private String pincode;

    private HekrSkinBtn hekrSkinBtn;
    private HekrSkinBtn tryAgainBtn;
    private Button softBtn;
    private MyExpandableListAdapter adapter;
    private ConstraintLayout config_fail_buttons;

    public ConfigFragment() {
    }

    public static ConfigFragment newInstance(String pinCode) {
        ConfigFragment fragment = new ConfigFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, pinCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pincode = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_config;
    }

    @Override
    public void initParams(Intent intent, Bundle params) {
        // The handler only exists after initParams; refresh and the show methods check for null
        // before using it.
        handler = new Handler();
    }

    @Override
    public void initView(View contentView) {
        hekrSkinBtn = (HekrSkinBtn) contentView.findViewById(R.id.complete);
        tryAgainBtn = (HekrSkinBtn) contentView.findViewById(R.id.fail_try_config_btn);
        softBtn = (Button) contentView.findViewById(R.id.into_soft_config_btn);
        config_fail_buttons = (ConstraintLayout) contentView.findViewById(R.id.config_fail_buttons);

        // The adapter is built here from whatever configList holds at this moment, so data
        // delivered by an earlier refresh is shown.
        init(contentView);
    }

    @Override
    public void setListeners() {
        tryAgainBtn.setOnClickListener(this);
        softBtn.setOnClickListener(this);
        hekrSkinBtn.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }


    private void init(View view) {
        ExpandableListView elv01 = (ExpandableListView) view.findViewById(R.id.elv_01);
        elv01.setChildDivider(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.child_transparent)));

        // A do-nothing listener handed to the adapter; clicks it forwards have no effect here.
        View.OnClickListener lis = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        // The adapter keeps the configList instance, which is why refresh clears and refills that
        // list rather than assigning a new one.
        adapter = new MyExpandableListAdapter(pincode, configList, getActivity(), lis);
        elv01.setAdapter(adapter);//为ExpandableListView设置适配器

        if (configList.size() != 0) {//判空,不加有可能触发空指针..
            elv01.expandGroup(0);//展开第一组
        }

        elv01.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });
        elv01.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                if (elv01.isGroupExpanded(groupPosition)) {//判断某一组已经打开,则之前关闭,反之亦然
                    elv01.collapseGroup(groupPosition);
                } else {
                    elv01.expandGroup(groupPosition);
                }
                return true;//返回值不能默认(false),处理是否点击子项,默认不处理;突破限制,只能返回true,自定义操作
            }
        });

        elv01.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Returning false leaves child clicks to the list's default handling.
                return false;
            }
        });
    }

    private Handler handler;
    /**
     * Kept only so that the complete button can pass the latest steps to feedBack.
     */
    private ArrayList<ConfigFeedBackStatusBean> stepList = new ArrayList<>();
    /**
     * Shared with the adapter; it must stay the same list object for the whole life of the
     * fragment.
     */
    private List<ConfigModel> configList = new ArrayList<>();

    /**
     * May be called before the view exists. The data is still stored and picked up when init
     * builds the adapter; the notify and the buttons' switch are skipped until a later refresh.
     */
    public void refresh(List<ConfigModel> config, ArrayList<ConfigFeedBackStatusBean> steps) {
        configList.clear();
        configList.addAll(config);
        stepList.clear();
        stepList.addAll(steps);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            Log.d(TAG, "Config list:" + config.toString());
        }

        // The state is computed from the config argument, which has the same contents configList
        // was just filled with.
        int state = 0; //0 on config;1 completed; 2 have error
        // A device with current 4 wins over any error: for [error 0, current 4] the first sets
        // state 2 and the second sets 1 and stops the loop. An error of -1 counts as none, so
        // [error -1, current 2] leaves state 0 and changes nothing.
        for (ConfigModel temp : config) {
            //如果有在线设备,下一步
            if (temp != null && temp.getCurrent() == 4) {
                state = 1;
                break;
            }
            if (temp != null && temp.getError() > -1) {
                state = 2;
            }
        }
        if (state == 1) {
            // The switch is delayed by 500 ms and skipped when the host is finishing; state 0
            // posts nothing and leaves the buttons as they are.
            if (handler != null && getActivity() != null && !getActivity().isFinishing()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hekrSkinBtn.setVisibility(View.VISIBLE);
                        hekrSkinBtn.setText(R.string.config_action_complete);
                        config_fail_buttons.setVisibility(View.GONE);
                    }
                }, 500);
            }

        } else if (state == 2) {
            if (handler != null && getActivity() != null && !getActivity().isFinishing())
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hekrSkinBtn.setVisibility(View.VISIBLE);
                        // The error case shows the same single button as the success case and
                        // hides the retry buttons too; only the label differs, and a tap runs the
                        // same complete path either way.
                        hekrSkinBtn.setText(R.string.config_back_home);
                        config_fail_buttons.setVisibility(View.GONE);
                    }
                }, 500);

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping all queued runnables keeps a delayed button switch from running after the
        // fragment is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Cancels any switch refresh queued, so it cannot later overwrite this state; the button text
     * is left as it was.
     */
    public void showComplete() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        hekrSkinBtn.setVisibility(View.VISIBLE);
        config_fail_buttons.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.complete:
                // Order matters: the results go back to ConfigActivity first, then the main screen
                // is started with the config refresh type, then this activity finishes.
                if (getActivity() != null) {
                    ((ConfigActivity) getActivity()).feedBack(configList, stepList);
                }
                ScrollingActivity.startScrollActivity(getActivity(), new Intent()
                        .putExtra(SkipExtra.EXTRA_TYPE_JUMP_MAIN, SkipConstant.Main.TYPE_CONFIG_REFRESH));
                getActivity().finish();
                break;
            // Unlike ConfigFailFragment, the confirmed retry here calls the host's reset rather
            // than failReset.
            case R.id.fail_try_config_btn:
                new TitleMessageDoubleButtonAlertDialog(getActivity()).builder().
                        setMsg(getString(R.string.config_message_make_sure_reboot)).
                        setTitle(getString(R.string.config_dialog_tips)).
                        setPositiveButton(getString(R.string.config_action_add), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getActivity() != null) {
                                    ((ConfigActivity) getActivity()).reset();
                                }
                            }
                        }).setNegativeButton(getString(R.string.config_action_cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        })
                        .show();
                break;
            case R.id.into_soft_config_btn:
                if (getActivity() != null) {
                    getActivity().finish();
                    getActivity().startActivity(new Intent(getActivity(), SSIDActivity.class)
                            .putExtra("configType", 2));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same test as refresh: any non-null model with error 0 or more counts as failed, and
     * the first one found ends the search.
     */
    private boolean hasFailDevice() {
        for (ConfigModel temp : configList) {
            if (temp != null && temp.getError() > -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cancels queued switches and shows the retry and soft-config buttons in place of the single
     * finish button.
     */
    public void showError() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        hekrSkinBtn.setVisibility(View.GONE);
        config_fail_buttons.setVisibility(View.VISIBLE);
    }
}
