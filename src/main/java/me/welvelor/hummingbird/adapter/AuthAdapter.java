/*
 * Feeds a ListView with one text row per OAuth grant, showing the grantee's name or a visitor
 * label. Rows reuse recycled views through a tagged ViewHolder. The list can be swapped with
 * setLists. The adapter has to be told separately to refresh after a swap.
 */
package me.welvelor.hummingbird.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import me.welvelor.hekrsdk.bean.OAuthListBean;
import me.welvelor.hummingbird.R;

public class AuthAdapter extends BaseAdapter {

  private List<OAuthListBean> lists;
  private Context context;

  private LayoutInflater mInflater;

  public void setLists(List<OAuthListBean> lists) {
    this.lists = lists;
  }

  /**
   * Leaves context and mInflater null. getView needs both, so only the two-argument constructor
   * yields a working adapter.
   */
  public AuthAdapter() {
  }

  public AuthAdapter(List<OAuthListBean> lists, Context context) {
    this.lists = lists;
    this.context = context;
    mInflater = LayoutInflater.from(context);
  }

  @Override
  public int getCount() {
    // A null list is treated as empty, so the ListView shows no rows instead of failing.
    if (lists == null || lists.isEmpty()) {
      return 0;
    } else {
      return lists.size();
    }
  }

  @Override
  public Object getItem(int i) {
    if (lists == null || lists.isEmpty()) {
      return null;
    } else {
      return lists.get(i);
    }
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    ViewHolder holder;
    // Indexes lists directly with no null check. It relies on getCount having returned a count
    // greater than zero.
    OAuthListBean bean = lists.get(position);
    // A null convertView means there is no recycled row, so one is inflated and its TextView is
    // cached in the tag. Reused rows read the holder back and skip findViewById.
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = mInflater.inflate(R.layout.activity_list_auth_item_device, parent, false);
      holder.username = (TextView) convertView.findViewById(R.id.username);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
      // An empty or null grantee name, or a null bean, shows the visitor string, so a recycled row
      // never keeps an earlier name.
      if (bean != null && !TextUtils.isEmpty(bean.getGranteeName())) {
          holder.username.setText(bean.getGranteeName());
      } else {
          holder.username.setText(context.getString(R.string.visitor));
      }

    return convertView;
  }

  public final class ViewHolder {

    TextView username;

  }
}
