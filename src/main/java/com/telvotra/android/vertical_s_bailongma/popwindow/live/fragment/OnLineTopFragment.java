/*
 * Lists the online audience of a live, ranked by the server, for one type at a time. getInstance
 * stores the live and type as arguments, and onCreateView reads them back, builds the list and
 * title, and starts the first load; changeState swaps the type and reloads. Each load requests
 * ONLINE_TOP with the live's lsid and the type, fills the adapter with each user's nickname, or
 * the uid when the nickname is null, and shows the count in the title. A failure writes the error
 * text into the title, and a tap on the title loads again.
 */
package com.telvotra.android.vertical_s_bailongma.popwindow.live.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.config.ParamBuilder;
import com.telvotra.android.vertical_s_bailongma.config.WaquAPI;
import com.telvotra.android.vertical_s_bailongma.im.content.UserFaceContent;
import com.waqu.android.framework.lib.GsonRequestWrapper;
import com.waqu.android.framework.store.model.Live;
import com.waqu.android.framework.store.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The live's ranking panel over the room: its online audience as the server ranks them, by type. A
 * failed load says so in the title, and a tap on the title loads again.
 */
public class OnLineTopFragment extends Fragment {

    private Live mLive;
    private String mType;
    private ArrayAdapter<String> mAdapter;
    private TextView mTitleTv;

    /**
     * Arguments are used so that a fragment the system recreates gets the same live and type back.
     */
    public static OnLineTopFragment getInstance(Live live, String type) {
        OnLineTopFragment fragment = new OnLineTopFragment();
        Bundle args = new Bundle();
        args.putSerializable("live", live);
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLive = (Live) getArguments().getSerializable("live");
        mType = getArguments().getString("type");
        View root = inflater.inflate(R.layout.layer_online_top, container, false);
        mTitleTv = (TextView) root.findViewById(R.id.tv_online_top_title);
        // A tap on the title starts a new load, including after an error.
        mTitleTv.setOnClickListener(v -> loadData());
        mAdapter = new ArrayAdapter<>(inflater.getContext(), R.layout.list_item_online_top, R.id.tv_online_top_name, new ArrayList<>());
        ((ListView) root.findViewById(R.id.lv_online_top)).setAdapter(mAdapter);
        loadData();
        return root;
    }

    /** Shows the ranking of the type, loaded anew. */
    public void changeState(String type) {
        mType = type;
        // Before onCreateView there is no adapter and no live yet, so only the type is stored and
        // the first load picks it up.
        if (mAdapter != null) {
            loadData();
        }
    }

    private void loadData() {
        new GsonRequestWrapper<UserFaceContent>() {
            @Override
            protected String generalUrl() {
                ParamBuilder builder = new ParamBuilder();
                builder.append("lsid", mLive.lsid);
                builder.append("type", mType);
                return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().ONLINE_TOP);
            }

            @Override
            protected void onSuccess(UserFaceContent response) {
                // The reply may arrive after the fragment is detached, when getString and the
                // views can no longer be used, so the reply is dropped.
                if (!isAdded()) {
                    return;
                }
                List<String> names = new ArrayList<>();
                if (response != null && response.users != null) {
                    for (UserInfo user : response.users) {
                        // A user with a null nickname is listed by uid; a null reply or a null
                        // user list gives an empty list and a count of 0.
                        names.add(user.nickName != null ? user.nickName : user.uid);
                    }
                }
                mAdapter.clear();
                mAdapter.addAll(names);
                mTitleTv.setText(getString(R.string.live_online_top, names.size()));
            }

            @Override
            protected void onError(int statusCode, VolleyError error) {
                if (isAdded()) {
                    mTitleTv.setText(R.string.load_error);
                }
            }

            @Override
            protected void onAuthFailure(int statusCode) {
                // An auth failure is shown the same way as any other error.
                onError(statusCode, null);
            }
        }.start(UserFaceContent.class);
    }
}
