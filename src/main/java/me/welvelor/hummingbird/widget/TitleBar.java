/*
 * An app bar with a centred title and a back arrow, tinted with the current skin colour. The
 * constructor reads the title attribute, inflates the layout, wires the back click to an optional
 * listener and applies the colours. resetColor animates the background from the colour applied
 * last to the current skin colour, then stores the current one for the next call.
 */
package me.welvelor.hummingbird.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.util.SkinHelper;

public class TitleBar extends AppBarLayout {
	private BackListener titleBackListener;
	private Toolbar toolbar;
	private String mTitle;
	private TextView textView;
	private Context context;
	//主题色发生变化时 改变的 AppBarLayout
	private AppBarLayout appBarLayout;
	/**
	 * Skin colour applied last. resetColor animates from it and then overwrites it.
	 */
	private int initColor;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.titleBar);
		// Index 0 of the titleBar styleable; it is null when the attribute is absent, which leaves
		// the title empty.
		mTitle = typedArray.getString(0);
		typedArray.recycle();
		initView();
		// Runs after initView, so the black back icon set there is replaced by the white one. The
		// first animation runs between equal colours, because initView has just stored the current
		// one.
		resetColor();
	}

	private void initView() {
		initColor = Color.parseColor(SkinHelper.getNowColor());
		View.inflate(context, R.layout.layout_title, this);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		textView = (TextView) findViewById(R.id.tv_title);
		appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
		toolbar.setNavigationIcon(R.drawable.ic_left_black);

		toolbar.setNavigationOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// Back clicks do nothing until setBack supplies a listener.
				if (titleBackListener != null) {
					titleBackListener.click();
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		textView.setText(mTitle);
	}



	public Toolbar getToolbar() {
		if (toolbar != null) {
			return toolbar;
		}
		return null;
	}

	public void setBack(BackListener listener) {
		this.titleBackListener = listener;
	}

	public void setTitle(String title){
		textView.setText(title);
	}


	/**
	 * Call after a skin change. For example, going from red to blue animates the bar from red to
	 * blue, and the next call starts from blue.
	 */
	public void resetColor() {
		textView.setTextColor(ContextCompat.getColor(context,android.R.color.white ));
		toolbar.setNavigationIcon(R.drawable.ic_left_white);
		SkinHelper.setBgAnimator(appBarLayout,initColor,Color.parseColor(SkinHelper.getNowColor()));
		initColor = Color.parseColor(SkinHelper.getNowColor());
	}

	public interface BackListener {
		void click();
	}

}
