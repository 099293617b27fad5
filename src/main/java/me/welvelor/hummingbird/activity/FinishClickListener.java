/*
 * Closes the scan screen when the attached view is clicked, with the close wrapped in the
 * click-tracing enter and exit calls.
 */
package me.welvelor.hummingbird.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class FinishClickListener implements View.OnClickListener {
    final CaptureActivity captureActivity;

    FinishClickListener(CaptureActivity captureActivity) {
        this.captureActivity = captureActivity;
    }
    /**
     * The exit call after finish() closes the trace that the enter call opened.
     */
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        captureActivity.finish();
        NBSEventTraceEngine.onClickEventExit();
    }
}
