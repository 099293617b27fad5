/*
 * Builds the two-level list on the device configuration screen: one group row per ConfigModel, and
 * five fixed child rows per group, one for each configuration step. A group row shows a fail tip,
 * a sector progress icon for steps 0-3, or the device logo and name once step 4 is reached. A
 * child row shows a spinner, a check or a fail mark by comparing its index with the model's
 * current and error values. The list reference is kept, not copied, so changes to it appear on the
 * next redraw. getErrorInformation turns binding failures into readable text, and tapping a fail
 * mark calls back into ConfigActivity.
 */
package me.welvelor.hummingbird.config.ui.adppter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welvelor.hekrsdk.util.Log;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.config.model.ConfigModel;
import me.welvelor.hummingbird.config.ui.activity.ConfigActivity;
import me.welvelor.hummingbird.util.ImageUtil;
import me.welvelor.hummingbird.util.SkinHelper;
import me.welvelor.hummingbird.widget.StatusView;

//使用ExpandableListAdapter的子类或者SimpleExpandableListAdapter作为数据适配器
public class MyExpandableListAdapter extends BaseExpandableListAdapter {

    private static final String TAG = "MyExpandableListAdapter";

    /**
     * Rows are read from this list on every getGroupView and getChildView call.
     */
    private List<ConfigModel> list;
    private Context context;
    private static final int[] imageStatus = {R.mipmap.sector20,
            R.mipmap.sector40, R.mipmap.sector60, R.mipmap.sector80};

    /**
     * Sweep angles for the StatusView at steps 0-3. Each angle is 72 × (step + 1), a fifth of a
     * circle per step, so step 2 gives 216.
     */
    private static final float[] statusAngle = {72, 144, 216, 288};
    //子元素个数
    private static final int childSize = 5;
    //子元素内容文本
    private final String[] status;
    private ImageLoader imageLoader;//UIL图片加载工具
    private DisplayImageOptions options;//UIL图片加载设置
    /**
     * Shown in parentheses after the first step's label.
     */
    private String mPincode;

    //构造函数中对变量进行初始化
    public MyExpandableListAdapter(String mPincode, List<ConfigModel> list, Context context, View.OnClickListener mClickListener) {
        this.mPincode = mPincode;
        this.list = list;
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        status = new String[]{
                context.getString(R.string.config_process_one),
                context.getString(R.string.config_process_two),
                context.getString(R.string.config_process_three),
                context.getString(R.string.config_process_four),
                context.getString(R.string.config_process_five),};

        // Logo loading settings: the app logo while loading and on failure, memory and disk
        // caching, RGB_565 bitmaps that use half the memory of ARGB_8888, and a 100 ms delay
        // before each load.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_hekr_logo)
                .showImageOnFail(R.mipmap.ic_hekr_logo)
                .cacheInMemory(true)//缓存
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(100)
                .build();
    }

    //重写BaseExpandableListAdapter中的抽象方法
    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    //取得对应组和对应子元素的ID
    @Override
    public long getGroupId(int groupPosition) {
        // Positions double as ids for both groups and children.
        return groupPosition;
    }

    /**
     * 获取指定组位置、指定子元素的数据（即对应步骤的文本）
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child data is the step label alone, so groupPosition is ignored and childPosition must
        // be 0-4.
        return status[childPosition];
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        return childSize;
    }

    /**
     * 获取显示指定组的视图对象
     */
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        //复用视图，减少列表滑动时的卡顿
        GroupHold groupHold;
        if (convertView == null) {
            //仅在第一次创建的时候需要填充视图
            convertView = LayoutInflater.from(context).inflate(R.layout.item_elv_group, null);
            groupHold = new GroupHold();
            groupHold.deviceIcon = (ImageView) convertView.findViewById(R.id.group_icon);
            groupHold.processIcon = (StatusView) convertView.findViewById(R.id.status_icon);
            groupHold.tvGroupName = (TextView) convertView.findViewById(R.id.tv_groupName);
            groupHold.ivGoToChildLv = (ImageView) convertView.findViewById(R.id.iv_goToChildLV);
            convertView.setTag(groupHold);
        } else {
            //当列表项显示时不是第一次出现，就可以直接把之前加载的视图重新显示出来
            groupHold = (GroupHold) convertView.getTag();
        }
        // Stays empty when no branch below sets it, for example when current is -1 and there is no
        // error.
        String textString = "";
        // Any exception while filling the row is caught and printed, so the arrow and its tag
        // below are still set.
        try {
            //组的处理，添加父列表项（分组）的条目
            if (list == null || list.isEmpty() || groupPosition >= list.size() || list.get(groupPosition) == null) {
                // With no model at this position, only the background is cleared; tvGroupName is
                // left untouched.
                groupHold.deviceIcon.setBackgroundResource(0);
                Log.i(TAG, "getGroupView-list is null");
            } else {
                //显示错误
                if (list.get(groupPosition).getError() > -1) {
                    textString = context.getString(R.string.config_group_fail_tip);
                    groupHold.processIcon.setVisibility(View.INVISIBLE);
                    groupHold.deviceIcon.setVisibility(View.VISIBLE);
                    groupHold.deviceIcon.setImageResource(R.mipmap.config_fail_tip);
                    groupHold.deviceIcon.setBackgroundResource(0);
                    //绑定这一步失败的情况
                    if (list.get(groupPosition).getError() == 4) {
                        textString = getErrorInformation(list.get(groupPosition).getBindMessage());
                        groupHold.processIcon.setVisibility(View.INVISIBLE);
                        groupHold.deviceIcon.setVisibility(View.VISIBLE);
                        if (list.get(groupPosition).getBean() != null && !TextUtils.isEmpty(list.get(groupPosition).getBean().getLogo())) {
                            groupHold.deviceIcon.setBackgroundResource(R.drawable.gray_device_icon_bg);
                            imageLoader.displayImage(list.get(groupPosition).getBean().getLogo(), groupHold.deviceIcon, options);
                        } else {
                            groupHold.deviceIcon.setBackgroundResource(0);
                        }
                    }
                } else {
                    //显示当前进度
                    if (list.get(groupPosition).getCurrent() > -1) {
                        // current indexes status directly, so it must be 0-4 here. For example,
                        // current 1 shows the second step's label with a 144° sector.
                        textString = status[list.get(groupPosition).getCurrent()];
                        if (list.get(groupPosition).getCurrent() < 4) {
                            groupHold.processIcon.setVisibility(View.VISIBLE);
                            groupHold.deviceIcon.setVisibility(View.INVISIBLE);
                            groupHold.processIcon.setAngle(statusAngle[list.get(groupPosition).getCurrent()]);
                        } else if (list.get(groupPosition).getCurrent() == 4) {
                            groupHold.processIcon.setVisibility(View.INVISIBLE);
                            groupHold.deviceIcon.setVisibility(View.VISIBLE);
                            if (list.get(groupPosition).getBean() != null && !TextUtils.isEmpty(list.get(groupPosition).getBean().getLogo())) {
                                String color = SkinHelper.getNowColor();
                                switch (color) {
                                    case SkinHelper.SKIN_BLUE:
                                        groupHold.deviceIcon.setBackgroundResource(R.drawable.blue_device_icon_bg);
                                        break;
                                    case SkinHelper.SKIN_YELLOW:
                                        groupHold.deviceIcon.setBackgroundResource(R.drawable.yellow_device_icon_bg);
                                        break;
                                    case SkinHelper.SKIN_GREEN:
                                        groupHold.deviceIcon.setBackgroundResource(R.drawable.green_device_icon_bg);
                                        break;
                                    case SkinHelper.SKIN_DARK:
                                        groupHold.deviceIcon.setBackgroundResource(R.drawable.dark_device_icon_bg);
                                        break;
                                    default:
                                        groupHold.deviceIcon.setBackgroundResource(R.drawable.blue_device_icon_bg);
                                }
                                imageLoader.displayImage(list.get(groupPosition).getBean().getLogo(), groupHold.deviceIcon, options);
                                // The label is the device name, or the cid name when the name is
                                // empty, followed by the connected-success text.
                                String showName = "";
                                if (!TextUtils.isEmpty(list.get(groupPosition).getBean().getName())) {
                                    showName = list.get(groupPosition).getBean().getName();
                                }
                                textString = TextUtils.concat(TextUtils.isEmpty(showName) ? list.get(groupPosition).getBean().getCidName() : showName, context.getString(R.string.config_group_connect_success_tip)).toString();
                            } else {
                                // Without a bean or logo, the row keeps the step 4 label and has
                                // no background.
                                groupHold.deviceIcon.setBackgroundResource(0);
                            }
                        }

                    }
                }
                groupHold.tvGroupName.setText(textString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //是否展开判断，用来决定右边箭头的样式
        if (isExpanded) {
            groupHold.ivGoToChildLv.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
        } else {
            groupHold.ivGoToChildLv.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
        }
        // The arrow's tag carries groupPosition and isExpanded, so code handling the arrow can
        // read which group it belongs to and that group's state.
        Map map = new HashMap();
        map.put("groupPosition", groupPosition);
        map.put("isExpanded", isExpanded);
        groupHold.ivGoToChildLv.setTag(map);
        return convertView;
    }

    /**
     * 获取一个视图对象，显示指定组中的指定子元素数据
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        //复用视图，减少列表滑动时的卡顿
        final ChildHold hold;

        if (convertView == null) {
            //仅在第一次创建的时候需要填充视图
            convertView = LayoutInflater.from(context).inflate(R.layout.item_elv_child, null);
            hold = new ChildHold();
            //子项的处理
            hold.child = (RelativeLayout) convertView.findViewById(R.id.config_ll_child);
            hold.statusIcon = (ProgressBar) convertView.findViewById(R.id.status_icon);
            hold.resultIcon = (ImageView) convertView.findViewById(R.id.result_icon);
            hold.tvChildName = (TextView) convertView.findViewById(R.id.tv_elv_childName);
            hold.failReason = (ImageView) convertView.findViewById(R.id.fail_reason);
            convertView.setTag(hold);
        } else {
            //当列表项显示时不是第一次出现，就可以直接把之前加载的视图重新显示出来
            hold = (ChildHold) convertView.getTag();
        }
        // With no model for this group, every icon is hidden and the default colours are used.
        if (list == null || list.isEmpty() || groupPosition >= list.size()) {
            Log.i(TAG, "getChildView-list is null");
            hold.statusIcon.setVisibility(View.INVISIBLE);
            hold.resultIcon.setVisibility(View.INVISIBLE);
            hold.failReason.setVisibility(View.INVISIBLE);
            hold.child.setBackgroundColor(ContextCompat.getColor(context, R.color.config_bg_gray_color2));
            hold.tvChildName.setTextColor(ContextCompat.getColor(context, R.color.config_text_gray_color5));
        } else {
            //子项的处理，添加二级列表项的条目
            if (list.get(groupPosition).getError() == -1) {
                //正常显示

                if (childPosition == list.get(groupPosition).getCurrent() + 1) {
                    hold.statusIcon.setVisibility(View.VISIBLE);
                    hold.resultIcon.setVisibility(View.INVISIBLE);
                    hold.failReason.setVisibility(View.INVISIBLE);
                    hold.child.setBackgroundColor(ContextCompat.getColor(context, R.color.config_bg_gray_color2));
                    hold.tvChildName.setTextColor(ContextCompat.getColor(context, R.color.config_text_gray_color5));
                } else {
                    if (childPosition <= list.get(groupPosition).getCurrent()) {
                        hold.statusIcon.setVisibility(View.INVISIBLE);
                        hold.resultIcon.setVisibility(View.VISIBLE);
                        hold.failReason.setVisibility(View.INVISIBLE);
                        //成功的图标为固定的勾号
                        hold.resultIcon.setImageResource(R.mipmap.process_config_success);
                        // Tints the check with the skin's text colour.
                        ImageUtil.changeIconColor(context, hold.resultIcon, SkinHelper.getTextColor());
                        hold.child.setBackgroundColor(ContextCompat.getColor(context, R.color.config_bg_gray_color2));
                        hold.tvChildName.setTextColor(ContextCompat.getColor(context, R.color.config_text_gray_color5));
                    } else {
                        hold.statusIcon.setVisibility(View.INVISIBLE);
                        hold.resultIcon.setVisibility(View.INVISIBLE);
                        hold.failReason.setVisibility(View.INVISIBLE);
                        hold.child.setBackgroundColor(ContextCompat.getColor(context, R.color.config_bg_gray_color2));
                        hold.tvChildName.setTextColor(ContextCompat.getColor(context, R.color.config_text_gray_color5));
                    }
                }
            } else {
                //之前出错了
                if (list.get(groupPosition).getError() == childPosition) {
                    hold.statusIcon.setVisibility(View.INVISIBLE);
                    hold.resultIcon.setVisibility(View.VISIBLE);
                    hold.failReason.setVisibility(View.VISIBLE);
                    hold.resultIcon.setImageResource(R.mipmap.config_fail_tip);
                    hold.failReason.setImageResource(R.mipmap.fail_reason);
                    hold.tvChildName.setTextColor(ContextCompat.getColor(context, R.color.config_error_text_tip));
                    hold.child.setBackgroundColor(ContextCompat.getColor(context, R.color.config_bg_gray_color3));
                    // The listener is set on each bind so that a recycled view refers to this
                    // group's model; context must be a ConfigActivity for the cast to work.
                    hold.failReason.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((ConfigActivity) context).configFailRefresh(list.get(groupPosition));
                        }
                    });
                } else {
                    if (list.get(groupPosition).getError() > childPosition) {
                        hold.statusIcon.setVisibility(View.INVISIBLE);
                        hold.resultIcon.setVisibility(View.VISIBLE);
                        hold.failReason.setVisibility(View.INVISIBLE);
                        //成功的图标为固定的勾号
                        hold.resultIcon.setImageResource(R.mipmap.process_config_success);
                        ImageUtil.changeIconColor(context, hold.resultIcon, SkinHelper.getTextColor());
                        hold.child.setBackgroundColor(ContextCompat.getColor(context, R.color.config_bg_gray_color2));
                        hold.tvChildName.setTextColor(ContextCompat.getColor(context, R.color.config_text_gray_color5));
                    } else {
                        hold.statusIcon.setVisibility(View.INVISIBLE);
                        hold.resultIcon.setVisibility(View.INVISIBLE);
                        hold.failReason.setVisibility(View.INVISIBLE);
                        hold.child.setBackgroundColor(ContextCompat.getColor(context, R.color.config_bg_gray_color2));
                        hold.tvChildName.setTextColor(ContextCompat.getColor(context, R.color.config_text_gray_color5));
                    }
                }
            }
        }
        // The text is set after the state branches, so each child row shows its step label even
        // when the group has no model. Step 0 also appends the pin code, as in "label(pin)".
        String childString = status[childPosition];
        if (childPosition == 0) {
            hold.tvChildName.setText(TextUtils.concat(childString, "(", mPincode, ")"));
        } else {
            hold.tvChildName.setText(childString);
        }
        return convertView;
    }

    /**
     * Ids are the positions returned by getGroupId and getChildId.
     */
    @Override
    public boolean hasStableIds() {
        //相同的id是否应该永远代表相同的对象。默认false
        return true;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        //子元素是否可以被选中
        return true;
    }

    //group组件
    private class GroupHold {
        //设备图标
        ImageView deviceIcon;
        //分组名称
        TextView tvGroupName;
        /**
         * Sector progress view, shown for steps 0-3 and hidden once the logo or fail icon takes
         * its place.
         */
        StatusView processIcon;
        //右侧的展开箭头
        ImageView ivGoToChildLv;
    }

    //child组件
    private class ChildHold {
        /**
         * Spinner for the step in progress.
         */
        ProgressBar statusIcon;
        TextView tvChildName;
        /**
         * Holds either the check or the fail mark.
         */
        ImageView resultIcon;
        RelativeLayout child;
        /**
         * Fail-reason icon; tapping it calls ConfigActivity.configFailRefresh.
         */
        ImageView failReason;
    }

    /**
     * Turns a bind result message into user text. An empty message, a message shorter than 4
     * characters, or one without "E00" gives the unknown-reason text; otherwise the first four
     * characters choose the case.
     */
    private String getErrorInformation(String bindResultMsg) {
        String errorCode, content, desText, value;
        errorCode = null;
        content = null;
        int start, end;

        com.litesuits.android.log.Log.i(TAG, "bindResultMsg:" + bindResultMsg);
        if (TextUtils.isEmpty(bindResultMsg)) {//返回值为空的情况
            return context.getString(R.string.activity_question_solve_unknown_reason);
        } else if (bindResultMsg.length() >= 4) {
            // "E00" may appear anywhere, but the code is read from the first four characters, so a
            // message that does not start with a known code falls to the default.
            if (bindResultMsg.contains("E00")) {//包含错误信息
                errorCode = bindResultMsg.substring(0, 4);
                switch (errorCode) {
                    case "E001":
                        start = 5;
                        end = bindResultMsg.length();
                        content = bindResultMsg.substring(start, end);
                        com.litesuits.android.log.Log.i(TAG, "content:" + bindResultMsg);
                        if (bindResultMsg.contains("@") && !TextUtils.isEmpty(content) && content.lastIndexOf("@") > 3) {
                            //隐藏邮箱中第4位到@之前的部分
                            start = 3;
                            end = content.lastIndexOf("@");
                            value = content.substring(start, end);
                            String desValue = "***";
                            desText = content.replace(value, desValue);
                        } else {
                            //隐藏手机号中间四位
                            String regex = "(\\d{3})\\d{4}(\\d{4})";
                            String replacement = "$1****$2";
                            desText = content.replaceAll(regex, replacement);
                        }
                        // The masked account is inserted into the already-bound tip.
                        return String.format(context.getString(R.string.adapter_group_bound_tip), desText);
                    case "E002":
                        return context.getString(R.string.activity_question_solve_time_out);
                    case "E003":
                        return context.getString(R.string.activity_question_solve_not_support_bind);
                    case "E004":
                        return context.getString(R.string.activity_question_solve_bind_this_account);
                    // Any other code, such as E005, gives the unknown-reason text.
                    default:
                        return context.getString(R.string.activity_question_solve_unknown_reason);
                }
            } else {//不包含错误信息
                return context.getString(R.string.activity_question_solve_unknown_reason);
            }
        } else {//返回值过短的情况
            return context.getString(R.string.activity_question_solve_unknown_reason);
        }
    }

}
