/*
 * Shows a panel for configuring a live session's risk game: an on/off switch, a wadiamond price
 * stepped between server-given bounds, and two options in each of three tiers (gold, silver,
 * iron). showView loads the stored setting into mContent. Later taps edit mContent locally: the
 * switch, one option or all six options (each refresh asks the server for replacements), or the
 * price text. The confirm button posts the result back and closes the panel on success. mContent
 * is the state every handler reads and writes, and while isOptionChange is set, new option
 * refreshes and saves are refused.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.waqu.android.framework.lib.GsonRequestWrapper;
import com.waqu.android.framework.store.model.Message;
import com.waqu.android.framework.utils.CommonUtil;
import com.waqu.android.framework.utils.LogUtil;
import com.waqu.android.framework.utils.NetworkUtil;
import com.waqu.android.framework.utils.StringUtil;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.config.ParamBuilder;
import com.telvotra.android.vertical_s_bailongma.config.PostParams;
import com.telvotra.android.vertical_s_bailongma.config.WaquAPI;
import com.telvotra.android.vertical_s_bailongma.dialog.MProgressDialog;
import com.telvotra.android.vertical_s_bailongma.live.content.RistSettingContent;
import com.telvotra.android.vertical_s_bailongma.live.model.RiskOption;
import com.telvotra.android.vertical_s_bailongma.ui.CommonWebviewActivity;
import com.telvotra.android.vertical_s_bailongma.ui.extendviews.LoadStatusView;

/**
 * 冒险设置view
 */
public class LiveRiskSettingView extends AbsBaseLiveView implements View.OnClickListener {

	private ImageView mOpenSwitchIv;
	private TextView mPriceTv; //蛙钻价格
	private TextView mFirstGoldNameTv; //第一个金级选项
	private TextView mSecondGoldNameTv; //第二个金级选项
	private TextView mFirstSilverNameTv; //第一个银级选项
	private TextView mSecondSilverNameTv; //第二个银级选项
	private TextView mFirstIronNameTv; //第一个铁级选项
	private TextView mSecondIronNameTv; //第二个铁级选项
	private TextView mScanTopTv; //查看排行榜
	private ImageView mFirstGoldRefreshIv;
	private ImageView mSecondGoldRefreshIv;
	private ImageView mFirstSilverRefreshIv;
	private ImageView mSecondSilverRefreshIv;
	private ImageView mFirstIronRefreshIv;
	private ImageView mSecondIronRefreshIv;
	private ImageView mPlusPriceIv;
	private ImageView mMinusePriceIv;
	private TextView mChangeOptionsTv; //更换全部选项
	private TextView mSureSettingTv; //确定设置

	/**
	 * Response of the last load; its riskSetting is mutated in place by the switch and option
	 * refreshes and is the source of every value except the price when saving. Stays null until
	 * the first load succeeds or fails.
	 */
	private RistSettingContent mContent;
	/**
	 * Before a single refresh it holds the option being replaced; after a successful refresh it
	 * holds the server's replacement, whose type picks the tier to update.
	 */
	private RiskOption mChangeRiskOption; //需要改变的风险选项
	private int mChangeIndex; //更改的是第几个 0是第一个 1是第二个
	/**
	 * Set in onPreExecute of a single or all-option refresh and cleared in each of its callbacks,
	 * so only one refresh runs at a time and saving waits for it.
	 */
	private boolean isOptionChange; //选项是否正在更新
	/**
	 * Created lazily on the first save and reused for later saves.
	 */
	private ProgressDialog dialog;
	private LoadStatusView mLoadStatusView; //加载状态
	private LinearLayout mSettingContentLayout; //设置内容布局

	/**
	 * All three constructors inflate the layout after the super constructor returns, because
	 * initView reads mAvLiveActivity.
	 */
	public LiveRiskSettingView(Context context) {
		super(context);
		initView();
	}

	public LiveRiskSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public LiveRiskSettingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		// Inflates straight into this view, so the later findViewById calls search the inflated
		// layout.
		LayoutInflater.from(mAvLiveActivity).inflate(R.layout.layer_live_risk_turn, this);
		mOpenSwitchIv = (ImageView) findViewById(R.id.iv_open_risk_switch);
		mPriceTv = (TextView) findViewById(R.id.tv_cost_wadiamond_count);
		mFirstGoldNameTv = (TextView) findViewById(R.id.tv_first_gold_name);
		mSecondGoldNameTv = (TextView) findViewById(R.id.tv_gold_second_name);
		mFirstSilverNameTv = (TextView) findViewById(R.id.tv_silver_first_name);
		mSecondSilverNameTv = (TextView) findViewById(R.id.tv_silver_second_name);
		mFirstIronNameTv = (TextView) findViewById(R.id.tv_iron_first_name);
		mSecondIronNameTv = (TextView) findViewById(R.id.tv_iron_second_name);
		mScanTopTv = (TextView) findViewById(R.id.tv_scan_risk);
		mFirstGoldRefreshIv = (ImageView) findViewById(R.id.iv_gold_first_refresh);
		mSecondGoldRefreshIv = (ImageView) findViewById(R.id.iv_gold_second_refresh);
		mFirstSilverRefreshIv = (ImageView) findViewById(R.id.iv_silver_first_refresh);
		mSecondSilverRefreshIv = (ImageView) findViewById(R.id.iv_silver_second_refresh);
		mFirstIronRefreshIv = (ImageView) findViewById(R.id.iv_iron_first_refresh);
		mSecondIronRefreshIv = (ImageView) findViewById(R.id.iv_iron_second_refresh);
		mPlusPriceIv = (ImageView) findViewById(R.id.iv_plus);
		mMinusePriceIv = (ImageView) findViewById(R.id.iv_minus);
		mChangeOptionsTv = (TextView) findViewById(R.id.tv_change_options);
		mSureSettingTv = (TextView) findViewById(R.id.tv_sure_setting);
		mLoadStatusView = (LoadStatusView) findViewById(R.id.v_load_status);
		mSettingContentLayout = (LinearLayout) findViewById(R.id.layout_turn_setting);
		mLoadStatusView.setLoadBarBackgroudColor(mAvLiveActivity.getResources().getColor(R.color.white));
		mScanTopTv.setOnClickListener(this);
		mFirstGoldRefreshIv.setOnClickListener(this);
		mSecondGoldRefreshIv.setOnClickListener(this);
		mFirstSilverRefreshIv.setOnClickListener(this);
		mSecondSilverRefreshIv.setOnClickListener(this);
		mFirstIronRefreshIv.setOnClickListener(this);
		mSecondIronRefreshIv.setOnClickListener(this);
		mOpenSwitchIv.setOnClickListener(this);
		mPlusPriceIv.setOnClickListener(this);
		mMinusePriceIv.setOnClickListener(this);
		mChangeOptionsTv.setOnClickListener(this);
		mSureSettingTv.setOnClickListener(this);
		// Registering the panel itself lets a tap that lands on it rather than on a listening
		// control close the panel.
		setOnClickListener(this);
		hideWaquShow(true);
	}

	@Override
	public void showView() {
		super.showView();
		// The content stays invisible until getRiskSetting succeeds, so stale values from an
		// earlier opening are not shown while reloading.
		mSettingContentLayout.setVisibility(View.INVISIBLE);
		getRiskSetting();
	}

	@Override
	public void onClick(View v) {
		if(v == this) {
			hideView();
		} else if(v == mFirstGoldRefreshIv) {
			// The index records which of the two slots in a tier is being replaced; the tier
			// itself comes from the option's type.
			mChangeIndex = 0;
			mChangeRiskOption = mContent.riskSetting.gold1;
			changeSingleOption();
		} else if(v == mSecondGoldRefreshIv) {
			mChangeIndex = 1;
			mChangeRiskOption = mContent.riskSetting.gold2;
			changeSingleOption();
		} else if(v == mFirstSilverRefreshIv) {
			mChangeIndex = 0;
			mChangeRiskOption = mContent.riskSetting.silver1;
			changeSingleOption();
		} else if(v == mSecondSilverRefreshIv) {
			mChangeIndex = 1;
			mChangeRiskOption = mContent.riskSetting.silver2;
			changeSingleOption();
		} else if(v == mFirstIronRefreshIv) {
			mChangeIndex = 0;
			mChangeRiskOption = mContent.riskSetting.iron1;
			changeSingleOption();
		} else if(v == mSecondIronRefreshIv) {
			mChangeIndex = 1;
			mChangeRiskOption = mContent.riskSetting.iron2;
			changeSingleOption();
		} else if(v == mSureSettingTv) {
			doSettingCompelete();
		} else if(v == mPlusPriceIv) {
			plusPrice();
		} else if(v == mMinusePriceIv) {
			minusPrice();
		} else if(v == mChangeOptionsTv) {
			changeAllOptions();
		} else if(v == mOpenSwitchIv) {
			if(mContent != null && mContent.riskSetting != null) {
				// Only the local copy changes here; the new state reaches the server when the
				// setting is saved.
				mContent.riskSetting.open = !mContent.riskSetting.open;
				initRistSwitch();
			}
		} else if(v == mScanTopTv) {
			Message message = new Message();
			message.url = WaquAPI.getInstance().TURN_RISK_TOP_URL;
			message.refer = "pcwv";
			message.title = "冒险榜单";
			message.source = mAvLiveActivity.getRefer();
			// Packs the anchor uid and live lsid as "key!value" pairs joined by "#", with an empty
			// value when either is missing; for uid "u1" and lsid "l9" the result is
			// "uid!u1#lsid!l9".
			message.info = "uid!" + (mAvLiveActivity.getLive() != null && mAvLiveActivity.getLive().anchor != null && StringUtil.isNotNull(mAvLiveActivity.getLive().anchor.uid)?mAvLiveActivity.getLive().anchor.uid:"") + "#" +
						   "lsid!" + (mAvLiveActivity.getLive() != null?mAvLiveActivity.getLive().lsid:"");
			CommonWebviewActivity.invoke(mAvLiveActivity, message);
		}
	}

	/**
	 * 加一次蛙钻
	 */
	private void plusPrice() {
		if(mContent != null && mContent.riskSetting != null) {
			// Starts from the displayed price, so repeated taps accumulate; for example 30 with
			// changeStep 10 and maxWadiamond 35 becomes 40, is clamped to 35 and a toast names the
			// maximum.
			int currentPrice = getCurrentCost();
			currentPrice += mContent.riskSetting.changeStep;
			if(currentPrice > mContent.riskSetting.maxWadiamond) {
				currentPrice = mContent.riskSetting.maxWadiamond;
				CommonUtil.showToast("最多不能超过" + mContent.riskSetting.maxWadiamond + "蛙钻");
			}
			mPriceTv.setText(String.valueOf(currentPrice));
		}
	}

	/**
	 * 减一次蛙钻
	 */
	private void minusPrice() {
		if(mContent != null && mContent.riskSetting != null) {
			// Mirrors plusPrice; for example 30 with changeStep 10 and minWadiamond 25 becomes 20,
			// is clamped to 25 and a toast names the minimum.
			int currentPrice = getCurrentCost();
			currentPrice -= mContent.riskSetting.changeStep;
			if(currentPrice < mContent.riskSetting.minWadiamond) {
				currentPrice = mContent.riskSetting.minWadiamond;
				CommonUtil.showToast("最少不能少于" + mContent.riskSetting.minWadiamond + "蛙钻");
			}
			mPriceTv.setText(String.valueOf(currentPrice));
		}
	}

	/**
	 * 设置展示信息
	 */
	private void setSettingInfo(boolean isChangePrice) {
		if(mContent != null && mContent.riskSetting != null) {
			// A null slot leaves whatever text the label already shows.
			if(mContent.riskSetting.gold1 != null) {
				mFirstGoldNameTv.setText(mContent.riskSetting.gold1.name);
			}

			if(mContent.riskSetting.gold2 != null) {
				mSecondGoldNameTv.setText(mContent.riskSetting.gold2.name);
			}

			if(mContent.riskSetting.silver1 != null) {
				mFirstSilverNameTv.setText(mContent.riskSetting.silver1.name);
			}

			if(mContent.riskSetting.silver2 != null) {
				mSecondSilverNameTv.setText(mContent.riskSetting.silver2.name);
			}

			if(mContent.riskSetting.iron1 != null) {
				mFirstIronNameTv.setText(mContent.riskSetting.iron1.name);
			}

			if(mContent.riskSetting.iron2 != null) {
				mSecondIronNameTv.setText(mContent.riskSetting.iron2.name);
			}
			// True only on the initial load, which writes the stored currentWadiamond; after
			// changing all options the price the user has already stepped to is kept.
			if(isChangePrice) {
				mPriceTv.setText(String.valueOf(mContent.riskSetting.currentWadiamond));
			}
			// Redraws the switch from the current open flag.
			initRistSwitch();
		}
	}

	/**
	 * 初始化冒险开关
	 */
	private void initRistSwitch() {
		if(mContent != null && mContent.riskSetting != null) {
			if(mContent.riskSetting.open) {
				mOpenSwitchIv.setImageResource(R.drawable.bg_sb_on);
			} else {
				mOpenSwitchIv.setImageResource(R.drawable.bg_sb_off);
			}
		}
	}

	/**
	 * 更新单个选项
	 */
	private void updateSingleOption() {
		if(mContent != null && mChangeRiskOption != null) {
			// Branches on the type of the returned option, and a type matching none of the three
			// tiers changes nothing. Writing into mContent as well as the label makes the next
			// save send the new id.
			if(mChangeRiskOption.type == RiskOption.TYPE_GOLD) {
				if(mChangeIndex == 0) {
					mContent.riskSetting.gold1 = mChangeRiskOption;
					mFirstGoldNameTv.setText(mChangeRiskOption.name);
				} else {
					mContent.riskSetting.gold2 = mChangeRiskOption;
					mSecondGoldNameTv.setText(mChangeRiskOption.name);
				}
			} else if(mChangeRiskOption.type == RiskOption.TYPE_SILVER) {
				if(mChangeIndex == 0) {
					mContent.riskSetting.silver1 = mChangeRiskOption;
					mFirstSilverNameTv.setText(mChangeRiskOption.name);
				} else {
					mContent.riskSetting.silver2 = mChangeRiskOption;
					mSecondSilverNameTv.setText(mChangeRiskOption.name);
				}
			} else if(mChangeRiskOption.type == RiskOption.TYPE_IRON) {
				if(mChangeIndex == 0) {
					mContent.riskSetting.iron1 = mChangeRiskOption;
					mFirstIronNameTv.setText(mChangeRiskOption.name);
				} else {
					mContent.riskSetting.iron2 = mChangeRiskOption;
					mSecondIronNameTv.setText(mChangeRiskOption.name);
				}
			}
		}
	}

	/**
	 * 获取当前设置的蛙钻数
	 */
	private int getCurrentCost() {
		int currentPrice;
		try {
			// The price text is the only place the edited price lives; if it cannot be parsed as
			// an integer, the stored currentWadiamond is used instead.
			currentPrice = Integer.valueOf(mPriceTv.getText().toString());
		} catch (Exception e) {
			LogUtil.e(e);
			currentPrice = mContent.riskSetting.currentWadiamond;
		}
		return currentPrice;
	}

	/**
	 * 修改单个风险选项
	 */
	private void changeSingleOption() {
		// Each refusal below returns before a request is built, so isOptionChange is never set for
		// it.
		if(isOptionChange) {
			CommonUtil.showToast("正在更新其他选项,请稍后重试");
			return;
		}

		if(!NetworkUtil.isConnected(mAvLiveActivity)) {
			CommonUtil.showToast(mAvLiveActivity.getString(R.string.no_net_error));
			return;
		}

		if(mContent == null || mContent.riskSetting == null || mChangeRiskOption == null) {
			CommonUtil.showToast("更新失败，请重新打开设置面板");
			return;
		}
		new GsonRequestWrapper<RistSettingContent>() {
			String errorMsg = "更新失败，请稍后再试";
			// The slot of this request; a refused tap meanwhile overwrites mChangeIndex.
			int changeIndex = mChangeIndex;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				isOptionChange = true;

			}

			@Override
			protected String generalUrl() {
				// Both current ids of the tier are sent, defaulting to the gold pair and replaced
				// for silver or iron; a type outside these keeps the gold ids.
				String currentId1 = mContent.riskSetting.gold1.id;
				String currentId2 = mContent.riskSetting.gold2.id;
				int type = mChangeRiskOption.type;
				if(type == RiskOption.TYPE_SILVER) {
					currentId1 = mContent.riskSetting.silver1.id;
					currentId2 = mContent.riskSetting.silver2.id;
				} else if(type == RiskOption.TYPE_IRON) {
					currentId1 = mContent.riskSetting.iron1.id;
					currentId2 = mContent.riskSetting.iron2.id;
				}
				ParamBuilder pb = new ParamBuilder();
				// Parameters go into the query string of a GET request.
				pb.append("type", String.valueOf(type));
				pb.append("currentId1", currentId1);
				pb.append("currentId2", currentId2);

				return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().CHANGE_SINGLE_RISK_URL);

			}

			@Override
			protected void onAuthFailure(int code) {
				isOptionChange = false;
				CommonUtil.showToast(errorMsg);
			}

			@Override
			protected void onError(int errorType, VolleyError error) {
				isOptionChange = false;
				CommonUtil.showToast(errorMsg);
			}

			@Override
			protected void onSuccess(RistSettingContent response) {
				// Cleared first on every outcome so a failed refresh never blocks later taps.
				isOptionChange = false;
				// A reply without a setting counts as failure, and a non-empty server msg replaces
				// the default error text.
				if(response == null || !response.success || response.setting == null) {
					if(response != null && StringUtil.isNotNull(response.msg)) {
						errorMsg = response.msg;
					}
					CommonUtil.showToast(errorMsg);
					return;
				}
				mChangeRiskOption = response.setting;
				// Restores the slot captured when this request was created before applying the
				// reply.
				mChangeIndex = changeIndex;
				updateSingleOption();
			}
		}.start(RistSettingContent.class);
	}

	/**
	 * 更换全部选项
	 */
	private void changeAllOptions() {
		if(isOptionChange) {
			CommonUtil.showToast("正在更新其他选项,请稍后重试");
			return;
		}

		if(!NetworkUtil.isConnected(mAvLiveActivity)) {
			CommonUtil.showToast(mAvLiveActivity.getString(R.string.no_net_error));
			return;
		}

		// Unlike the single refresh, this needs no loaded content up front; the check happens when
		// the reply arrives.
		new GsonRequestWrapper<RistSettingContent>() {
			String errorMsg = "更新失败，请稍后再试";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				isOptionChange = true;

			}

			@Override
			protected String generalUrl() {
				// An empty parameter list; only the endpoint differs from the load request.
				return WaquAPI.getInstance().parseGetUrl(new ParamBuilder().getParamList(), WaquAPI.getInstance().CHANGE_ALL_RISK_URL);

			}

			@Override
			protected void onAuthFailure(int code) {
				isOptionChange = false;
				CommonUtil.showToast(errorMsg);
			}

			@Override
			protected void onError(int errorType, VolleyError error) {
				isOptionChange = false;
				CommonUtil.showToast(errorMsg);
			}

			@Override
			protected void onSuccess(RistSettingContent response) {
				isOptionChange = false;
				// This reply carries a whole riskSetting, unlike the single-option reply, which
				// carries a setting.
				if(response == null || !response.success || response.riskSetting == null) {
					if(response != null && StringUtil.isNotNull(response.msg)) {
						errorMsg = response.msg;
					}
					CommonUtil.showToast(errorMsg);
					return;
				}
				// If no setting was ever loaded there is nothing to merge into, so the reply is
				// dropped silently.
				if(mContent == null || mContent.riskSetting == null) {
					return;
				}
				// Copies only the six option slots, keeping the local switch state, price bounds
				// and step.
				mContent.riskSetting.gold1 = response.riskSetting.gold1;
				mContent.riskSetting.gold2 = response.riskSetting.gold2;
				mContent.riskSetting.silver1 = response.riskSetting.silver1;
				mContent.riskSetting.silver2 = response.riskSetting.silver2;
				mContent.riskSetting.iron1 = response.riskSetting.iron1;
				mContent.riskSetting.iron2 = response.riskSetting.iron2;
				setSettingInfo(false);
			}
		}.start(RistSettingContent.class);
	}

	/**
	 * 获取之前配置
	 */
	private void getRiskSetting() {
		// Hidden again here so a retry through this method also starts with the content concealed.
		mSettingContentLayout.setVisibility(View.INVISIBLE);
		if(!NetworkUtil.isConnected(mAvLiveActivity)) {
			// Status 2 is used whenever the device is offline, both before the request and in the
			// failure callbacks.
			mLoadStatusView.setStatus(2, mAvLiveActivity.getRefer());
			return;
		}
		// Status 0 is set while the request is in flight.
		mLoadStatusView.setStatus(0, mAvLiveActivity.getRefer());
		new GsonRequestWrapper<RistSettingContent>() {

			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().parseGetUrl(new ParamBuilder().getParamList(), WaquAPI.getInstance().GET_RISK_SETTING_URL);
			}

			@Override
			protected void onAuthFailure(int code) {
				// Offline at callback time gives status 2; any other failure gives status 4.
				if(!NetworkUtil.isConnected(mAvLiveActivity)) {
					mLoadStatusView.setStatus(2, mAvLiveActivity.getRefer());
				} else {
					mLoadStatusView.setStatus(4, mAvLiveActivity.getRefer());
				}
			}

			@Override
			protected void onError(int errorType, VolleyError error) {
				if(!NetworkUtil.isConnected(mAvLiveActivity)) {
					mLoadStatusView.setStatus(2, mAvLiveActivity.getRefer());
				} else {
					mLoadStatusView.setStatus(4, mAvLiveActivity.getRefer());
				}
			}

			@Override
			protected void onSuccess(RistSettingContent response) {
				// Assigned before validation, so a failed reply still replaces the previous
				// content; the other handlers check riskSetting before using it.
				mContent = response;
				if(mContent == null || !mContent.success || mContent.riskSetting == null) {
					mLoadStatusView.setStatus(4, mAvLiveActivity.getRefer());
					return;
				}
				// Status 3 is set and the content shown only when the reply succeeded and has a
				// riskSetting.
				mLoadStatusView.setStatus(3, mAvLiveActivity.getRefer());
				mSettingContentLayout.setVisibility(View.VISIBLE);
				// Passing true fills the price text from the stored currentWadiamond.
				setSettingInfo(true);
			}
		}.start(RistSettingContent.class);
	}

	/**
	 * 完成设置
	 */
	private void doSettingCompelete() {
		if(isOptionChange) {
			CommonUtil.showToast("正在更新其他选项,请稍后重试");
			return;
		}

		if(!NetworkUtil.isConnected(mAvLiveActivity)) {
			CommonUtil.showToast(mAvLiveActivity.getString(R.string.no_net_error));
			return;
		}

		// The progress dialog is shown only when there is content to save and the activity is not
		// finishing.
		if(mContent != null && mContent.riskSetting != null) {
			if(dialog == null) {
				dialog = MProgressDialog.dialog(mAvLiveActivity, "正在保存设置信息...");
			}
			if(!mAvLiveActivity.isFinishing()) {
				dialog.show();
			}
		} else {
			CommonUtil.showToast("信息有误,请重新打开设置面板");
			return;
		}

		new GsonRequestWrapper<RistSettingContent>() {
			// Default text for the failure toast; a non-empty server msg replaces it.
			String errorMsg = "保存失败，请稍后再试";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String generalUrl() {
				// No query parameters; everything travels in the POST body.
				return WaquAPI.getInstance().SAVE_RISK_SETTING_URL;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> params = new ArrayMap<>();
				params.put("open", String.valueOf(mContent.riskSetting.open));
				// The price is read from the text at the moment the body is built, so the last
				// stepped value is what gets saved.
				params.put("wadiamond", String.valueOf(getCurrentCost()));
				// The six option ids come from mContent, which single and all-option refreshes
				// have already updated.
				params.put("gold1", mContent.riskSetting.gold1.id);
				params.put("gold2", mContent.riskSetting.gold2.id);
				params.put("silver1", mContent.riskSetting.silver1.id);
				params.put("silver2", mContent.riskSetting.silver2.id);
				params.put("iron1",   mContent.riskSetting.iron1.id);
				params.put("iron2",   mContent.riskSetting.iron2.id);
				// The request map is passed to PostParams.generalPubParams before it is returned.
				PostParams.generalPubParams(params);
				return params;
			}

			@Override
			protected void onAuthFailure(int code) {
				// Each callback dismisses the dialog only while the activity is alive, matching
				// the guard used when showing it.
				if(!mAvLiveActivity.isFinishing()) {
					dialog.dismiss();
				}
				CommonUtil.showToast(errorMsg);
			}

			@Override
			protected void onError(int errorType, VolleyError error) {
				if(!mAvLiveActivity.isFinishing()) {
					dialog.dismiss();
				}
				CommonUtil.showToast(errorMsg);
			}

			@Override
			protected void onSuccess(RistSettingContent response) {
				if(!mAvLiveActivity.isFinishing()) {
					dialog.dismiss();
				}
				// A failed save keeps the panel open with its edits so the user can retry.
				if(response == null || !response.success) {
					if(response != null && StringUtil.isNotNull(response.msg)) {
						errorMsg = response.msg;
					}
					CommonUtil.showToast(errorMsg);
					return;
				}
				CommonUtil.showToast("设置保存成功");
				// Closing the panel happens only after the server confirms the save.
				hideView();
			}
		}.start(Method.POST, RistSettingContent.class);
	}
}
