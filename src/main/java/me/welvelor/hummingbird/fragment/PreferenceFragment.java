/*
 * Settings screen built from the pref_general XML, with this fragment as the click listener for
 * the two removal entries and the change listener for the debug, site, log, push and log-count
 * entries. Click actions call HekrUserAction and report their results in toasts. Change actions
 * set static flags in ViewWindow, show or clear the log notification, turn push on or off, or, for
 * the site switch, log out and close the activity after switching servers. The removal entries are
 * disabled when no JWT token is stored, and the log-count list is enabled only while the debug
 * switch is off.
 */
package me.welvelor.hummingbird.fragment;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.litesuits.common.assist.Toastor;
import com.litesuits.common.utils.PackageUtil;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.event.LogoutEvent;
import me.welvelor.hekrsdk.util.ConstantsUtil;
import me.welvelor.hekrsdk.util.DebugView;
import me.welvelor.hekrsdk.util.Log;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hekrsdk.util.ViewWindow;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.MyApplication;
import me.welvelor.hummingbird.util.HekrCommandUtil;
import me.welvelor.hummingbird.util.PushAgent;
import me.welvelor.hummingbird.util.UserUtil;
import me.welvelor.hummingbird.widget.LogNotificationAction;
import me.welvelor.sdk.HekrSDK;

import org.greenrobot.eventbus.EventBus;

/**
 * The framework PreferenceFragment and addPreferencesFromResource are deprecated API, hence the
 * suppression.
 */
@SuppressWarnings("deprecation")
public class PreferenceFragment extends android.preference.PreferenceFragment
        implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener {

    private static final String TAG = "PreferenceFragment";

    private HekrUserAction hekrUserAction;

    /**
     * Kept as fields because the change handlers update them later: sw_debug_site after logout,
     * debug_log when the test site is chosen, and list_debug_number on each debug toggle.
     */
    private SwitchPreference sw_debug_site;
    private SwitchPreference debug_log;
    private ListPreference list_debug_number;

    /**
     * Shows single toasts, so a new message replaces the one on screen.
     */
    private Toastor toastor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findPreference calls below, which look up entries from this XML.
        addPreferencesFromResource(R.xml.pref_general);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The "debug" switch stores its value in the default preferences, so it is read from there
        // to set up the list.
        boolean isDebug = sp.getBoolean("debug", false);

        hekrUserAction = HekrUserAction.getInstance(getActivity());
        toastor = new Toastor(getActivity());

        Preference app_version = findPreference("app_version");
        // The summary shows the app's version code.
        app_version.setSummary(String.valueOf(PackageUtil.getAppVersionCode(getActivity())));

        findPreference("sdk_version").setSummary("2.0.0");

        Preference remove_folder = findPreference("remove_folder");
        Preference remove_oauth = findPreference("remove_oauth");

        debug_log = (SwitchPreference) findPreference("debug_log");
        sw_debug_site = (SwitchPreference) findPreference("debug_site");

        SwitchPreference push_switch = (SwitchPreference) findPreference("push_switch");
        SwitchPreference debug = (SwitchPreference) findPreference("debug");
        list_debug_number = (ListPreference) findPreference("debug_number");
        list_debug_number.setEnabled(!isDebug);
        // The stored log count defaults to "6"; the summary is that value followed by the log_item
        // text.
        list_debug_number.setSummary(TextUtils.concat(String.valueOf(sp.getString("debug_number",
                        "6")), getString(R.string.log_item)));

        remove_folder.setOnPreferenceClickListener(this);
        debug.setOnPreferenceChangeListener(this);
        list_debug_number.setOnPreferenceChangeListener(this);
        sw_debug_site.setOnPreferenceChangeListener(this);
        remove_oauth.setOnPreferenceClickListener(this);
        debug_log.setOnPreferenceChangeListener(this);
        push_switch.setOnPreferenceChangeListener(this);

        // Without a JWT token, both server-side removal entries are disabled.
        if (TextUtils.isEmpty(hekrUserAction.getJWT_TOKEN())) {
            remove_oauth.setEnabled(false);
            remove_folder.setEnabled(false);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Keys not listed here are ignored.
        switch (preference.getKey()) {
            case "remove_folder":
                deleteRemoveAllFolder();
                break;

            case "remove_oauth":
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The dialog lists the oauth string array, and the tapped index goes to unBind.
                builder.setItems(getResources().getStringArray(R.array.oauth),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                unBind(which);
                            }
                        });
                builder.create()
                        .show();
                break;
        }
        // Returning false leaves the default click handling in place.
        return false;
    }

    private void deleteRemoveAllFolder() {
        // Skips the request if the activity is gone or closing.
        if (getActivity() == null || getActivity().isFinishing())
            return;

        hekrUserAction.deleteFolder(getActivity(),
                TAG,
                new HekrUser.DeleteFolderListener() {
                    @Override
                    public void deleteSuccess() {
                        toastor.showSingletonToast("Have clear all self-defined directories");
                    }

                    @Override
                    public void deleteFail(int errorCode) {
                        toastor.showSingletonToast(HekrCommandUtil.errorCode2Msg(errorCode));
                    }
                });
    }

    private void unBind(int which) {
        if (getActivity() == null || getActivity().isFinishing())
            return;

        hekrUserAction.unbindOAuth(getActivity(),
                                    TAG,
                                    which + 1,
                                    new HekrUser.BindOAuthListener() {
                                        @Override
                                        public void bindSuccess() {
                                            toastor.showSingleLongToast(getString(R.string.preference_unbind_success));
                                        }

                                        @Override
                                        public void bindFail(int errorCode) {
                                            toastor.showSingleLongToast(HekrCommandUtil.errorCode2Msg(errorCode));
                                        }
                                    });
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // newValue is a Boolean for switches and a String for the list.
        if (preference instanceof SwitchPreference) {
            final boolean checked = (boolean) newValue;
            switch (preference.getKey()) {
                case "debug_site": {
                    // The prompt names the site being switched to: the test message when turning
                    // on, the online message when turning off.
                    String message = getString(checked ? R.string.preference_test
                            : R.string.preference_online);
                    new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name)
                            .setMessage(message)
                            .setPositiveButton(R.string.positive_button,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            UserUtil.logout(getActivity(), new UserUtil.LogoutListener() {
                                                @Override
                                                public void logoutSuccess() {
                                                    // The domain must be set before the SDK site switch,
                                                    // and both use the stored "domain", defaulting to
                                                    // "welvelor.me".
                                                    ConstantsUtil.setDomain(checked, SpCache.getString("domain", "welvelor.me"));
                                                    if (checked) {
                                                        HekrSDK.setTestSite(null);
                                                    } else {
                                                        HekrSDK.setOnlineSite(SpCache.getString("domain", "welvelor.me"));
                                                    }

                                                    // The switch is set by hand only after logout
                                                    // succeeds, because this case returns false and so
                                                    // the framework does not apply the change;
                                                    // cancelling the dialog or a failed logout leaves
                                                    // the switch as it was.
                                                    sw_debug_site.setChecked(checked);

                                                    if (checked) {
                                                        // setChecked does not call the change listener, so
                                                        // the log notification is shown directly here
                                                        // instead of through the debug_log case.
                                                        debug_log.setChecked(true);
                                                        LogNotificationAction.showNotification(getActivity());
                                                    }

                                                    // LogoutEvent is posted before the activity
                                                    // finishes, so subscribers learn of the logout.
                                                    EventBus.getDefault().post(new LogoutEvent(true));
                                                    getActivity().finish();
                                                }

                                                @Override
                                                public void logoutFail() {

                                                }
                                            });
                                        }
                                    })
                            .setNegativeButton(R.string.negative_button, null)
                            .create()
                            .show();
                    // Rejects the immediate change; the logout callback above applies it later.
                    return false;
                }
                case "debug":
                    // The log-count list can be edited only while debug is off, matching the rule
                    // set in onCreate.
                    list_debug_number.setEnabled(!checked);
                    ViewWindow.debug = checked;
                    DebugView.debugView(getActivity(), checked);
                    break;

                case "debug_log":
                    if (checked) {
                        LogNotificationAction.showNotification(getActivity());
                    } else {
                        LogNotificationAction.clear(getActivity());
                    }
                    break;

                case "push_switch":
                    if (checked) {
                        // Turning push on initializes the agent, opens push and then asks for a
                        // token; turning it off only closes push.
                        PushAgent.initialize(MyApplication.getApplication());
                        PushAgent.openPush(getActivity());
                        Log.i(TAG, "open push");
                        PushAgent.getToken(getActivity());
                    } else {
                        Log.i(TAG, "close push");
                        PushAgent.closePush(getActivity());
                    }
                    break;
            }

        } else if (preference instanceof ListPreference) {
            // The list summary is rebuilt by hand; for example choosing "10" shows 10 followed by
            // log_item and sets ViewWindow.debug_number to 10.
            list_debug_number.setSummary(TextUtils.concat(newValue.toString(), getString(R.string.log_item)));
            ViewWindow.debug_number = Integer.valueOf(newValue.toString());
        }
        // Returning true lets the framework store the new switch or list value.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registers this fragment with the leak watcher only when MyApplication.isDebug() is true.
        if (MyApplication.isDebug()) {
            MyApplication.getRefWatcher(getActivity()).watch(this);
        }
    }
}
