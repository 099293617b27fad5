package me.welvelor.hummingbird.config.presenter;

import java.util.ArrayList;
import java.util.List;

import me.welvelor.hummingbird.config.model.ConfigModel;
import me.welvelor.hummingbird.feedback.ConfigFeedBackStatusBean;

/**
 * View side of the configuration flow; the feedback status list is passed along to each page
 * change so the exception record travels with it.
 */
public interface IConfigView {
    void start(String pinCode);

    void refreshConfigProgress(float progress);

    void refreshConfigState(List<ConfigModel> mConfigModelList, ArrayList<ConfigFeedBackStatusBean> mAppExceptionTestBeanList);

    void jumpToDetail(String devIds);

    void getFeedBackPinCode(String pinCode);

    /**
     * Both parameters are final, so implementations may use them in anonymous classes.
     */
    void jumpToError(final ArrayList<ConfigFeedBackStatusBean> mAppExceptionTestBeanList, final String str);

    void jumpToFail(ArrayList<ConfigFeedBackStatusBean> mAppExceptionTestBeanList, String str);

    void jumpToSuccess(ArrayList<ConfigFeedBackStatusBean> mAppExceptionTestBeanList);

    void finishPage(ArrayList<ConfigFeedBackStatusBean> mAppExceptionTestBeanList);

    /**
     * hasAction tells the view whether an action took place before the page completes.
     */
    void completePage(ArrayList<ConfigFeedBackStatusBean> mAppExceptionTestBeanList, boolean hasAction);

    void getPinCodeFail(ArrayList<ConfigFeedBackStatusBean> mAppExceptionTestBeanList);

    void getPingCodeSuccess(String pinCode);
}
