/*
 * Lets the user pick one of four skins with radio buttons, and recolours this screen when a
 * SkinEvent arrives. initView checks the button for the current colour. A user's check calls
 * SkinHelper.setSkin with that choice's index. The SkinEvent handler resets the title bar and the
 * background. EventBus registration happens in initData and is undone in onDestroy.
 */
package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.event.SkinEvent;
import me.welvelor.hummingbird.util.SkinHelper;
import me.welvelor.hummingbird.widget.TitleBar;

/**
 * Choosing the app's skin: one of SkinHelper's four, stored by {@link SkinHelper#setSkin}, whose
 * event recolours every open screen (this one too).
 */
public class SkinActivity extends BaseActivity {
    /** The choices in SkinHelper.setSkin's order: blue, yellow, green, dark. */
    private static final int[] CHOICES = {R.id.rb_blue, R.id.rb_yellow, R.id.rb_green, R.id.rb_dark};
    /**
     * This array runs parallel to CHOICES: index i of both names the same skin, and that index is
     * what setSkin receives. Reordering one array without the other applies the wrong skin.
     */
    private static final String[] SKINS = {SkinHelper.SKIN_BLUE, SkinHelper.SKIN_YELLOW, SkinHelper.SKIN_GREEN, SkinHelper.SKIN_DARK};

    private TitleBar titleBar;
    private RadioGroup choices;

    @Override
    public int bindLayout() {
        return R.layout.activity_skin;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.title);
        choices = (RadioGroup) findViewById(R.id.rg_skin);
        for (int i = 0; i < SKINS.length; i++) {
            // If no skin matches the current colour, no button is checked. A programmatic check
            // here would not call setSkin even with the listener attached, because the listener
            // skips the skin already in use.
            if (SKINS[i].equals(SkinHelper.getNowColor())) {
                choices.check(CHOICES[i]);
            }
        }
        findViewById(R.id.layout_skin).setBackgroundColor(SkinHelper.getSkinActivityBg(this));
    }

    @Override
    public void setListeners() {
        titleBar.setBack(new TitleBar.BackListener() {
            @Override
            public void click() {
                finish();
            }
        });
        choices.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < CHOICES.length; i++) {
                    // Skips the skin already in force, such as the check made by initView, so
                    // setSkin runs only on a real change.
                    if (CHOICES[i] == checkedId && !SKINS[i].equals(SkinHelper.getNowColor())) {
                        SkinHelper.setSkin(i);
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        // Registered here and unregistered in onDestroy before super, so events arrive for the
        // activity's whole life, including while it sits behind another screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SkinEvent event) {
        titleBar.resetColor();
        findViewById(R.id.layout_skin).setBackgroundColor(SkinHelper.getSkinActivityBg(this));
    }
}
