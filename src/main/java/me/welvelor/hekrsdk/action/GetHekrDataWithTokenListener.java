/*
 * Callbacks for a token-gated data fetch: token request, optional progress, then success data or a
 * failure code.
 */
package me.welvelor.hekrsdk.action;

public abstract  class GetHekrDataWithTokenListener {
    public abstract void getToken();

    public void getDataProgress(long done,long total){}

    public abstract void getDataSuccess(Object data);

    public abstract void getDataFail(int code);
}
