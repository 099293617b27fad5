/*
 * Declares the callbacks that drive the device configuration screen. They start with a pin code,
 * report overall progress and per-device state, report pin code results, and switch to the detail,
 * error, fail, success or finished pages, passing along the collected feedback step beans.
 */
package me.welvelor.hummingbird.config.presenter;

import java.util.ArrayList;
import java.util.List;

import me.welvelor.hummingbird.config.model.ConfigModel;
import me.welvelor.hummingbird.feedback.ConfigFeedBackStatusBean;

public interface IConfigView {
    void start(String pinCode);

    void refreshConfigProgress(float progress);

    void refreshConfigState(List<ConfigModel> models, ArrayList<ConfigFeedBackStatusBean> steps);

    void jumpToDetail(String pinCode);

    void getFeedBackPinCode(String pinCode);

    void jumpToError(final ArrayList<ConfigFeedBackStatusBean> steps, final String pinCode);

    void jumpToFail(ArrayList<ConfigFeedBackStatusBean> steps, String pinCode);

    void jumpToSuccess(ArrayList<ConfigFeedBackStatusBean> steps);

    void finishPage(ArrayList<ConfigFeedBackStatusBean> steps);

    void completePage(ArrayList<ConfigFeedBackStatusBean> steps, boolean hasAction);

    void getPinCodeFail(ArrayList<ConfigFeedBackStatusBean> steps);

    void getPingCodeSuccess(String pinCode);
}
