/*
 * Shows pending OAuth authorization requests to the user, one at a time, in an AuthAlertDialog on
 * the activity passed in. messageHandler fetches the request list and shows the first entry. Each
 * button then sends an agree or refuse call. After a successful answer, messageHandler runs again
 * so the next pending request appears. After any answer, the notification given by id is cleared
 * through clear. The activity is held weakly and re-checked at every callback, because the network
 * callbacks can arrive after it has finished.
 */
package me.welvelor.hummingbird.widget;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.litesuits.common.assist.Toastor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.lang.ref.WeakReference;
import java.util.List;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.OAuthRequestBean;
import me.welvelor.hekrsdk.util.Log;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.broadcast.GeTuiIntentService;

public class PushDialog {

	private static final String TAG = "PushDialog";
	private Toastor toastor;
	/**
	 * Held weakly, so the pending callbacks below do not keep the activity reachable; each use
	 * checks get() for null again.
	 */
	private WeakReference<AppCompatActivity> context;

	public PushDialog(AppCompatActivity context) {
		if (context != null) {
			this.context = new WeakReference<>(context);
		}
		if (this.context != null && this.context.get() != null && !this.context.get().isFinishing()) {
			// The Toastor exists only if the activity was alive at construction; the failure
			// callbacks skip their toast when it is null.
			toastor = new Toastor(this.context.get());
		}
	}

	/**
	 * id is the notification to clear once the user answers; -1 means there is nothing to clear
	 * (see clear).
	 */
	public void messageHandler(HekrUserAction hekrUserAction, final int id) {
		if (hekrUserAction == null && context != null
				&& context.get() != null && !context.get().isFinishing()) {
			hekrUserAction = HekrUserAction.getInstance(context.get());
		}
		// Without a live activity (none passed, or collected) there is nothing to show the request in.
		if (hekrUserAction != null && context != null && context.get() != null) {
			final HekrUserAction finalHekrUserAction = hekrUserAction;
			// Only the first element of the returned list is shown. After a successful answer the
			// list is fetched again, so any request still pending is shown next, and the chain
			// stops when the list comes back empty.
			finalHekrUserAction.getOAuthInfoRequest(context.get(), TAG, "", 0, 1, "", new HekrUser.GetOauthInfoListener() {
				@Override
				public void getOauthInfoSuccess(final List<OAuthRequestBean> requests) {
					if (requests != null && !requests.isEmpty()) {
						Log.i(TAG, "getOauthInfoSuccess:" + requests.toString());
						// The activity may have finished while the request was in flight, so it is
						// checked again before a dialog is built.
						if (context != null && context.get() != null && !context.get().isFinishing()) {
							AuthAlertDialog authAlertDialog = new AuthAlertDialog(context.get()).builder();
							if (!TextUtils.isEmpty(requests.get(0).getGranteeName())) {
								authAlertDialog.setTitle(requests.get(0).getGranteeName());
							}
							if (requests.get(0).getGranteeAvater() != null
									&& !TextUtils.isEmpty(requests.get(0).getGranteeAvater().getSmall())) {
								authAlertDialog.setUserLogo(requests.get(0).getGranteeAvater().getSmall());
							}
							if (!TextUtils.isEmpty(requests.get(0).getDeviceName())) {
								// The message is the tip string followed directly by the device
								// name, with no separator added.
								authAlertDialog.setMsg(TextUtils.concat(context.get().getResources().
										getString(R.string.push_auth_device_tip), requests.get(0).
										getDeviceName()).toString());
							}
							authAlertDialog.setNegativeButton(context.get().getResources().
									getString(R.string.push_auth_disagree_tip), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									NBSEventTraceEngine.onClickEventEnter(v, this);
									Log.i(TAG, "refuse");
									finalHekrUserAction.refuseOAuth(context.get(), TAG, requests.get(0).getDevTid(),
											requests.get(0).getCtrlKey(), requests.get(0).getGrantee(), requests.get(0).getRegisterId(),
											new HekrUser.RefuseOAuthListener() {
												@Override
												public void refuseOauthSuccess() {
													Log.i(TAG, "refuse success");
													// Re-fetches the list to show the next pending
													// request with the same id, then clears the
													// notification.
													messageHandler(finalHekrUserAction, id);
													if (context != null && context.get() != null) {
														clear(context.get(), id);
													}
												}

												@Override
												public void refuseOauthFail(int status) {
													Log.e(TAG, "refuse fail");
													if (toastor != null && context != null && context.get() != null)
														toastor.showLongToast(context.get().getResources().
																getString(R.string.push_auth_disagree_fail_tip));

													// A failure also clears the notification, but it
													// does not fetch the list again, so the chain of
													// dialogs ends here.
													if (context != null && context.get() != null)
														clear(context.get(), id);
												}
											});
									NBSEventTraceEngine.onClickEventExit();
								}
							});

							authAlertDialog.setPositiveButton(context.get().getResources().
									getString(R.string.push_auth_agree_tip), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									NBSEventTraceEngine.onClickEventEnter(v, this);
									Log.i(TAG, "agree");
									finalHekrUserAction.agreeOAuth(context.get(), TAG, requests.get(0).getDevTid(),
											requests.get(0).getCtrlKey(), requests.get(0).getRegisterId(),
											new HekrUser.AgreeOauthListener() {
												@Override
												public void AgreeOauthSuccess() {
													Log.e(TAG, "agree success");
													messageHandler(finalHekrUserAction, id);
													if (context != null && context.get() != null)
														clear(context.get(), id);
												}

												@Override
												public void AgreeOauthFail(int status) {
													Log.i(TAG, "agree fail");
													if (toastor != null && context != null && context.get() != null)
														toastor.showLongToast(context.get().getResources().
																getString(R.string.push_auth_agree_fail_tip));
													if (context != null && context.get() != null)
														clear(context.get(), id);
												}
											});
									NBSEventTraceEngine.onClickEventExit();
								}
							});

							authAlertDialog.show();
						} else {
							Log.e(TAG, "PushDialog getOauthInfoSuccess but context is null or isFinishing");
						}
					} else {
						Log.i(TAG, "hekrUserAction.getOAuthInfoRequest is null or empty");
					}
				}

				@Override
				public void getOauthInfoFail(int status) {
					// A failed fetch only logs: no dialog, no toast and no notification clearing.
					Log.e(TAG, "get OauthInfo fail");
				}
			});
		} else {
			Log.e(TAG, "PushDialog hekrUserAction is null");
		}
	}

	private void clear(Context context, int id) {
		// -1 marks a call with no linked notification; for example, messageHandler(action, -1)
		// clears nothing.
		if (id != -1) {
			GeTuiIntentService.clearNotify(context, id);
		}
	}
}
