/*
 * A builder-style alert dialog with an optional title and up to two buttons, sized to 80% of the
 * screen width. builder() creates the dialog with every part hidden. The setters fill in text and
 * listeners and record flags. show() then runs setLayout, which uses the flags to decide what
 * becomes visible, adding a default title and a default dismiss button when none were set. A
 * button click runs its listener and then dismisses the dialog.
 */
package me.welvelor.hummingbird.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.util.SkinHelper;

public class TitleDoubleButtonAlertDialog {
	private Context context;
	private Dialog dialog;
	private Display display;
	private TextView txt_title;
	private Button btn_pos;
	private Button btn_neg;
	private ImageView img_line;
	/**
	 * These flags record which setters were called; setLayout reads them at show time to decide
	 * visibility.
	 */
	private boolean showTitle = false;
	private boolean showPosBtn = false;
	private boolean showNegBtn = false;

	public TitleDoubleButtonAlertDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (windowManager != null) {
			display = windowManager.getDefaultDisplay();
		}
	}

	/**
	 * Must run before any setter, show or dismiss, because those use the views and dialog created
	 * here.
	 */
	public TitleDoubleButtonAlertDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_title_double_button, null);

		// 获取自定义Dialog布局中的控件
		LinearLayout llayoutBg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		// Every part starts hidden; setLayout reveals only the configured ones.
		txt_title.setVisibility(View.GONE);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_neg.setVisibility(View.GONE);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		btn_pos.setVisibility(View.GONE);
		img_line = (ImageView) view.findViewById(R.id.img_line);
		img_line.setVisibility(View.GONE);
		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// 调整dialog背景大小
		if (display != null) {
			Point point = new Point();
			display.getSize(point);
			// The width is 80% of the display width, truncated: 1080 px gives 864.
			llayoutBg.setLayoutParams(new FrameLayout.LayoutParams((int) ((point.x) * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return this;
	}

	public TitleDoubleButtonAlertDialog setTitle(String title) {
		showTitle = true;
		// An empty or null title clears the flag again, so setLayout falls back to the default tip
		// title.
		if (TextUtils.isEmpty(title)) {
			showTitle = false;
		} else {
			txt_title.setText(title);
		}
		return this;
	}

	public TitleDoubleButtonAlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public TitleDoubleButtonAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
		showPosBtn = true;
		if (TextUtils.isEmpty(text)) {
			// Empty text falls back to the default positive label.
			btn_pos.setText(R.string.positive_button);
		} else {
			btn_pos.setText(text);
		}
		//根据主题设置文字颜色
		SkinHelper.setTextColor(context, btn_pos);
		btn_pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				listener.onClick(v);
				// The dialog is dismissed after the caller's listener returns, on every click.
				dialog.dismiss();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		return this;
	}

	public TitleDoubleButtonAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
		showNegBtn = true;
		if (TextUtils.isEmpty(text)) {
			btn_neg.setText(R.string.negative_button);
		} else {
			btn_neg.setText(text);
		}
		//根据主题设置文字颜色
		SkinHelper.setTextColor(context, btn_neg);
		btn_neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				listener.onClick(v);
				dialog.dismiss();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		return this;
	}

	private void setLayout() {
		// Without a title, the default tip string is shown as the title.
		if (!showTitle) {
			txt_title.setText(R.string.alert_tip);
			txt_title.setVisibility(View.VISIBLE);
		}

		if (showTitle) {
			txt_title.setVisibility(View.VISIBLE);
		}

		// With no buttons configured, a default positive button that only dismisses is shown, so
		// the dialog always has a way to close.
		if (!showPosBtn && !showNegBtn) {
			btn_pos.setText(R.string.positive_button);
			btn_pos.setVisibility(View.VISIBLE);
			btn_pos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					dialog.dismiss();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}

		// The divider line is shown only when both buttons are.
		if (showPosBtn && showNegBtn) {
			btn_pos.setVisibility(View.VISIBLE);
			btn_neg.setVisibility(View.VISIBLE);
			img_line.setVisibility(View.VISIBLE);
		}

		if (showPosBtn && !showNegBtn) {
			btn_pos.setVisibility(View.VISIBLE);
		}

		if (!showPosBtn && showNegBtn) {
			btn_neg.setVisibility(View.VISIBLE);
		}
	}

	public void show() {
		try {
			// The context is cast to AppCompatActivity; any other context throws, the exception is
			// printed and nothing is shown. Visibility is resolved only here, so setters called
			// after show change text but not visibility until show runs again.
			if (!((AppCompatActivity) context).isFinishing()) {
				setLayout();
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void dismiss() {
		dialog.dismiss();
	}
}
