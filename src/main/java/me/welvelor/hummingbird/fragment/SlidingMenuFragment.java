/*
 * Builds the side menu: a header with the user's avatar and name, and a list whose entries depend
 * on two configuration switches, the theme value and the interactive flag. initParams builds the
 * entry list, initView binds the views and finds the SlidingMenu in the host activity, and
 * initData registers for events, fills the list and requests the profile. The item click handler
 * reads the same two switches again to map a list position back to its entry, so the entry order
 * in initParams and the switch cases must stay in step. A RefreshEvent with tag 2 reloads the
 * profile, and onDestroy unregisters from the EventBus.
 */
package me.welvelor.hummingbird.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.ProfileBean;
import me.welvelor.hekrsdk.util.ConfigurationUtil;
import me.welvelor.hekrsdk.util.HekrCommonUtil;
import me.welvelor.hekrsdk.util.LanguageUtil;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.activity.DevicesManageActivity;
import me.welvelor.hummingbird.activity.PersonalCenterActivity;
import me.welvelor.hummingbird.activity.SettingActivity;
import me.welvelor.hummingbird.activity.SkinActivity;
import me.welvelor.hummingbird.activity.WebActivity;
import me.welvelor.hummingbird.application.BaseFragment;
import me.welvelor.hummingbird.application.MyApplication;
import me.welvelor.hummingbird.bean.BottomBean;
import me.welvelor.hummingbird.event.RefreshEvent;
import me.welvelor.hummingbird.util.DensityUtils;
import me.welvelor.hummingbird.widget.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SlidingMenuFragment extends BaseFragment {
    /**
     * Avatar loading options: cached in memory and on disk, with R.mipmap.user shown for an empty
     * URI or a failed load, RGB_565 bitmaps and a 100 ms delay before loading.
     */
    private DisplayImageOptions options;
    private LinearLayout linearLayout;
    private CircleImageView img_user_icon;
    private TextView tv_user_name;
    private ListView lv;
    /**
     * Menu entries, built once in initParams; a list position here is the position the click
     * handler switches on.
     */
    private List<BottomBean> lists;
    /**
     * Belongs to the host activity's layout, not to this fragment's view; the home entry toggles
     * it.
     */
    private SlidingMenu slidingMenu;
    private HekrUserAction hekrUserAction;

    @Override
    public int bindLayout() {
        return R.layout.layout_menu;
    }

    @Override
    public void initParams(Intent intent, Bundle bundle) {
        hekrUserAction = HekrUserAction.getInstance(getActivity());

        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).showImageForEmptyUri(R.mipmap.user)
                .showImageOnFail(R.mipmap.user).bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(100).build();

        // Entry order is home, devices, skin (only when theme is 0), the interactive page (only
        // when useInteractive is true), then settings, so the list holds three to five entries;
        // for example, theme 0 with interactive gives five entries at positions 0 to 4.
        lists = new ArrayList<BottomBean>();
        lists.add(new BottomBean(R.mipmap.ic_sidebar_home, getString(R.string.menu_home)));
        lists.add(new BottomBean(R.mipmap.ic_sidebar_ifttt, getString(R.string.menu_devices)));
        if (ConfigurationUtil.getTheme(getActivity()) == 0) {
            lists.add(new BottomBean(R.mipmap.skin, getString(R.string.activity_skin_title)));
        }
        if (ConfigurationUtil.useInteractive(getActivity())) {
            lists.add(new BottomBean(R.mipmap.echo_tip, getString(R.string.activity_third_title)));
        }
        lists.add(new BottomBean(R.mipmap.settings, getString(R.string.settings_user)));
    }

    @Override
    public void initView(View view) {
        img_user_icon = (CircleImageView) view.findViewById(R.id.user_logo);
        tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
        linearLayout = (LinearLayout) view.findViewById(R.id.header);
        // Looked up through the activity rather than the fragment view, so the host activity's
        // layout must contain R.id.sliding_menu by the time initView runs.
        slidingMenu = (SlidingMenu) getActivity().findViewById(R.id.sliding_menu);
        // Only above KITKAT is the header given 30 dp left and 25 dp top padding; on older
        // versions the layout's own padding stays.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            linearLayout.setPadding(DensityUtils.dp2px(getActivity(), 30), DensityUtils.dp2px(getActivity(), 25), 0, 0);
        }
        lv = (ListView) view.findViewById(R.id.lv_menu);
    }

    @Override
    public void initData() {
        EventBus.getDefault().register(this);
        // Needs lv from initView and lists from initParams, so initParams, initView and initData
        // must run in that order.
        setLists();
        getUserInfo();
    }

    @Override
    public void setListeners() {
        // throttleFirst lets only the first click in each 1000 ms window through, so a quick
        // double tap opens PersonalCenterActivity once.
        RxView.clicks(linearLayout)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Intent intent = new Intent(getActivity(), PersonalCenterActivity.class);
                        startActivity(intent);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // In debug builds the destroyed fragment is handed to the application's reference watcher.
        if (MyApplication.isDebug()) {
            MyApplication.getRefWatcher(getActivity()).watch(this);
        }
        // Pairs with the register call in initData, so this fragment gets no events after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(RefreshEvent refreshEvent) {
        // Only refresh tag 2 reloads the profile; every other tag is ignored.
        if (refreshEvent.getRefreshTag() == 2) {
            getUserInfo();
        }
    }

    private void getUserInfo() {
        // Skipped when the fragment is detached or its activity is finishing. On success the fresh
        // profile is shown; on failure the profile cached by hekrUserAction is shown instead.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        hekrUserAction.getProfile(getActivity(), TAG,
                new HekrUser.GetProfileListener() {
                    @Override
                    public void getProfileSuccess(ProfileBean profileBean) {
                        setUserLogo(profileBean);
                    }

                    @Override
                    public void getProfileFail(int errorCode) {
                        setUserLogo(hekrUserAction.getUserCache());
                    }
                });
    }

    private void start(Class c) {
        startActivity(new Intent(getActivity(), c));
    }

    private void setLists() {
        // Each row shows one BottomBean's text and icon in layout_slidingmen_item.
        lv.setAdapter(new CommonAdapter<BottomBean>(getActivity(), R.layout.layout_slidingmen_item, lists) {
            @Override
            public void convert(ViewHolder holder, BottomBean s) {
                holder.setText(R.id.tv_text, s.getText());
                holder.setImageResource(R.id.img_icon, s.getDrawableId());
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every way out of this method, including the two early returns, calls
                // onItemClickExit to match this enter call.
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                // The four branches below match the four ways initParams can build the list; for
                // example, a non-zero theme with interactive gives home, devices, interactive page
                // and settings, so position 2 opens the web page.
                int theme = ConfigurationUtil.getTheme(getActivity());
                boolean useInteractive = ConfigurationUtil.useInteractive(getActivity());
                //皮肤+交互
                if (theme == 0 && useInteractive) {
                    switch (position) {
                        case 0:
                            slidingMenu.toggle();
                            break;
                        case 1:
                            start(DevicesManageActivity.class);
                            break;
                        case 2:
                            start(SkinActivity.class);
                            break;
                        case 3:
                            if (getActivity() == null) {
                                NBSEventTraceEngine.onItemClickExit();
                                return;
                            }
                            // The page opens in WebActivity with a title extra and a URL whose
                            // query holds clientType, lang, theme fixed to "1" and the app name.
                            Intent intent = new Intent(getActivity(), WebActivity.class);
                            intent.putExtra("EXTRA_WEB_TITLE", getString(R.string.activity_third_title));
                            HashMap<String, String> map = new HashMap<>();
                            map.put("clientType", "ANDROID");
                            map.put("lang", LanguageUtil.getLanguageTag(getActivity()));
                            map.put("theme", "1");
                            map.put("app", HekrUserAction.getAppName(getActivity()));
                            intent.putExtra("EXTRA_WEB_URL", HekrCommonUtil.getUrl("https://menu.example/index.html", map));
                            startActivity(intent);
                            break;
                        case 4:
                            start(SettingActivity.class);
                            break;
                    }
                } else if (theme != 0 && !useInteractive) {
                    switch (position) {
                        case 0:
                            slidingMenu.toggle();
                            break;
                        case 1:
                            start(DevicesManageActivity.class);
                            break;
                        case 2:
                            start(SettingActivity.class);
                            break;
                    }
                } else if (theme != 0) { //中性+交互
                    switch (position) {
                        case 0:
                            slidingMenu.toggle();
                            break;
                        case 1:
                            start(DevicesManageActivity.class);
                            break;
                        case 2:
                            if (getActivity() == null) {
                                NBSEventTraceEngine.onItemClickExit();
                                return;
                            }
                            Intent intent = new Intent(getActivity(), WebActivity.class);
                            intent.putExtra("EXTRA_WEB_TITLE", getString(R.string.activity_third_title));
                            HashMap<String, String> map = new HashMap<>();
                            map.put("clientType", "ANDROID");
                            map.put("lang", LanguageUtil.getLanguageTag(getActivity()));
                            map.put("theme", "1");
                            map.put("app", HekrUserAction.getAppName(getActivity()));
                            intent.putExtra("EXTRA_WEB_URL", HekrCommonUtil.getUrl("https://menu.example/index.html", map));
                            startActivity(intent);
                            break;
                        case 3:
                            start(SettingActivity.class);
                            break;
                    }
                } else { //皮肤+中性
                    switch (position) {
                        case 0:
                            slidingMenu.toggle();
                            break;
                        case 1:
                            start(DevicesManageActivity.class);
                            break;
                        case 2:
                            start(SkinActivity.class);
                            break;
                        case 3:
                            start(SettingActivity.class);
                            break;
                    }
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });
    }

    /**
     * A missing or failing avatar URL falls back to R.mipmap.user through options. The name is
     * replaced only when the last name is non-empty, so otherwise the previous text stays.
     */
    private void setUserLogo(ProfileBean profileBean) {
        ImageLoader.getInstance().displayImage(profileBean.avatarUrl(), img_user_icon, options);
        if (!TextUtils.isEmpty(profileBean.getLastName()))
            tv_user_name.setText(profileBean.getLastName());
    }
}
