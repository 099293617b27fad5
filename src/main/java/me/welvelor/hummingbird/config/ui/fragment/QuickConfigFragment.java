/*
 * Shows a bottom dialog listing devices found by quick configuration, each row with a bind button.
 * Taps on a row go to the host activity through OnFragmentInteractionListener with the row
 * position; the host reports back through bindResult, which records the result by ctrl key in
 * statusMap and redraws the list. The confirm button dismisses the dialog, and onDismiss is
 * forwarded to the same listener. The host has to implement the listener, or attaching throws.
 */
package me.welvelor.hummingbird.config.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.recyclerview.CommonAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import me.welvelor.hekrsdk.bean.QuickConfigDeviceBean;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.widget.HekrSkinBtn;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link QuickConfigFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link QuickConfigFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class QuickConfigFragment extends DialogFragment implements View.OnClickListener {
    private static final String ARG_PARAM2 = "param2";
    private CommonAdapter adapter;
    /**
     * Starts empty but is replaced in onCreate by the list stored in the arguments.
     */
    private ArrayList<QuickConfigDeviceBean> lists = new ArrayList<>();
    public static final String TAG = "QuickConfigFragment";
    /**
     * Bind state per ctrl key, where false means not yet bound; devices that share a ctrl key
     * share one entry.
     */
    private HashMap<String, Boolean> statusMap = new HashMap<>();

    public QuickConfigFragment() {
        // Required empty public constructor
    }

    /**
     * The device list is stored as a Serializable, so it lives in the arguments.
     */
    public static QuickConfigFragment newInstance(ArrayList<QuickConfigDeviceBean> devices) {
        QuickConfigFragment fragment = new QuickConfigFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM2, devices);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            if (getActivity() != null) {
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // Width is 85% of the screen, for example 918 px on a 1080 px wide display,
                    // and -2 is WRAP_CONTENT for the height.
                    dialog.getWindow().setLayout((int) ((dm.widthPixels) * 0.85), -2);
                    WindowManager.LayoutParams wmParams = dialog.getWindow().getAttributes();
                    wmParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    // Anchored bottom centre and lifted by 5% of the screen height.
                    wmParams.verticalMargin = 0.05f;
                    dialog.getWindow().setAttributes(wmParams);
                }
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            lists = (ArrayList<QuickConfigDeviceBean>) getArguments().getSerializable(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog gets its content, which is why
        // it comes before inflating.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.fragment_quick_config, container, false);
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDismiss();
        }


    }


    private RecyclerView recyclerView_devices;
    private LinearLayoutManager linearLayoutManager;

    private void initView(View rootView) {
        // Every device starts unbound, so each row first shows an enabled bind button.
        for (int i = 0; i < lists.size(); i++) {
            statusMap.put(lists.get(i).getCtrlKey(), false);
        }
        recyclerView_devices = (RecyclerView) rootView.findViewById(R.id.lv_devices);
        ((HekrSkinBtn) rootView.findViewById(R.id.config_quick_confirm)).setOnClickListener(this);
        if (getActivity() != null) {
            linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView_devices.setLayoutManager(linearLayoutManager);
            // The adapter is only created when an activity is attached.
            adapter = new CommonAdapter<QuickConfigDeviceBean>(getActivity(), R.layout.layout_quick_devices_item, lists) {
                @Override
                public void convert(final ViewHolder holder, QuickConfigDeviceBean bean) {
                    holder.setText(R.id.tv_dev_name, bean.getName());
                    // Unbound rows get an enabled button with the bind text and normal color;
                    // bound rows get a disabled button with the success text and the disabled
                    // color.
                    if (statusMap.containsKey(bean.getCtrlKey())) {
                        if (!statusMap.get(bean.getCtrlKey())) {
                            holder.getView(R.id.device_bind_status_btn).setEnabled(true);
                            ((TextView) holder.getView(R.id.tv_dev_name)).setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color));
                            ((Button) holder.getView(R.id.device_bind_status_btn)).setText(R.string.quick_bind_dialog_bind_btn_desc);
                        } else {
                            holder.getView(R.id.device_bind_status_btn).setEnabled(false);
                            ((Button) holder.getView(R.id.device_bind_status_btn)).setText(R.string.quick_bind_dialog_bind_success_desc);
                            ((TextView) holder.getView(R.id.tv_dev_name)).setTextColor(ContextCompat.getColor(getActivity(), R.color.resource_quick_disable));
                        }
                    }
                    // The divider is hidden only on the last row: with three devices, position 2
                    // hides it and positions 0 and 1 show it.
                    if (holder.getAdapterPosition() == lists.size() - 1) {
                        holder.getView(R.id.line).setVisibility(View.GONE);
                    } else {
                        holder.getView(R.id.line).setVisibility(View.VISIBLE);
                    }

                    holder.getView(R.id.device_bind_status_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read at click time from the holder, not captured at
                            // bind time, so it matches the row's current place in the list.
                            onButtonPressed(holder.getAdapterPosition());
                        }
                    });
                }
            };
            recyclerView_devices.setAdapter(adapter);
        }
    }

    /**
     * Passes the row position to the host, which is expected to bind the device and answer through
     * bindResult.
     */
    public void onButtonPressed(int position) {
        if (mListener != null) {
            mListener.onFragmentInteraction(position);
        }
    }

    /**
     * The position indexes lists, so it must come from onButtonPressed for the same list; passing
     * false makes the row bindable again.
     */
    public void bindResult(int position, boolean succ) {
        QuickConfigDeviceBean bean = lists.get(position);
        statusMap.put(bean.getCtrlKey(), succ);
        // A full notify rebinds every row, so each button reflects the latest statusMap.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement the listener fail here with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On API 23 and above the Context overload does this check, so this one only acts on older
        // releases.
        if (android.os.Build.VERSION.SDK_INT < 23) {
            if (activity instanceof OnFragmentInteractionListener) {
                mListener = (OnFragmentInteractionListener) activity;
            } else {
                throw new RuntimeException(activity.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that row taps and dismiss events after detaching go nowhere.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.config_quick_confirm) {
            // Dismissing ends in onDismiss, which tells the host.
            dismiss();

        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the list position of the row whose bind button was pressed.
         */
        void onFragmentInteraction(int position);

        void onDismiss();
    }


    private void initData() {

    }

    private OnFragmentInteractionListener mListener;
}
