/*
 * Prefetches zipped page bundles for a list of beans so they can later be served from disk. For
 * each bean with both a page URL and a zip URL, a key is derived from the page URL; if a directory
 * with that name already exists under the HTML source directory the bean is skipped, otherwise a
 * download of the decoded zip URL is started under that key, with success or failure only logged.
 */
package me.welvelor.hekrweb;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import me.welvelor.hekrweb.utils.DownLoadH5;
import me.welvelor.hekrweb.utils.FileUtil;
import me.welvelor.hekrweb.utils.UrlUtil;
import me.welvelor.sdk.HekrSDK;
import me.welvelor.sdk.entity.HekrWebBean;
import me.welvelor.sdk.utils.LogUtil;

public class PageDisk {

    private static final String  TAG = "PageDisk";
    private Context mContext;

    public PageDisk(Context context) {
        mContext = context;
    }

    /**
     * Throws NullPointerException on a null list; beans missing either URL are skipped without
     * logging.
     */
    public void cache(List<HekrWebBean> hekrWebList) {
        for (HekrWebBean hekrWebBean : hekrWebList) {
            String h5Url = hekrWebBean.getH5Url();
            if (TextUtils.isEmpty(h5Url)) {
                continue;
            }
            String h5Zip = hekrWebBean.getH5Zip();
            if (TextUtils.isEmpty(h5Zip)) {
                continue;
            }
            String url_md5 = UrlUtil.getUrlMD5(hekrWebBean.getH5Url());
            shouldDownloadH5(h5Zip, url_md5);
        }
    }

    private void shouldDownloadH5(String h5Zip, String url_md5) {
        File file = getResourceDirectory(url_md5);
        // Only an existing directory counts as cached; a plain file with that name does not stop
        // the download.
        if (file.exists() && file.isDirectory()){
            LogUtil.d(TAG, "Resource direcotory already exists: " + file);
            return;
        }
        // The .zip check runs on the still-encoded string, so for example a%2Fb.zip passes and is
        // decoded to a/b.zip before the download starts.
        if (!TextUtils.isEmpty(h5Zip) && h5Zip.endsWith(".zip")) {
            LogUtil.d(TAG, "Start downloading H5 zip: " + h5Zip);
            try {
                String url = URLDecoder.decode(h5Zip, "utf-8");
                // Uses the SDK-wide context rather than the one given to this class.
                DownLoadH5 downLoadH5 = new DownLoadH5(HekrSDK.getContext());
                downLoadH5.setDownloadCallback(new DownLoadH5.DownloadCallback() {
                    @Override
                    public void success() {
                        LogUtil.e(TAG,"Download H5 file success!");
                    }

                    @Override
                    public void fail() {
                        LogUtil.e(TAG,"Download H5 file fail!");
                    }
                });
                downLoadH5.startDownLoadH5(url, url_md5);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    private File getResourceDirectory(String url_md5) {
        File file = new File(FileUtil.getHtmlSourceDirectory(mContext), url_md5);
        LogUtil.d(TAG, "ResourceDirectory: " + file);
        return file;
    }
}
