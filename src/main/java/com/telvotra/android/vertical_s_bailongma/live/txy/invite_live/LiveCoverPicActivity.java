/*
 * Shows the server's available cover posters in a grid, where the user picks one to return, adds a
 * new picture through camera or gallery and a crop step, or deletes posters in edit mode. onCreate
 * builds the views, then LivePosterAvailable fills posters and hands it to LiveCoverGvAdapter.
 * Three lists are shared state: posters holds everything, deletablePosters holds the non-default
 * subset and selectedPosters holds the marked ones. Select-all and the delete count compare
 * selectedPosters with deletablePosters, so deletablePosters must be rebuilt before they run. Grid
 * position 0 is the add tile, so grid position p maps to posters index p-1.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy.invite_live;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.annotations.Expose;
import com.waqu.android.framework.lib.GsonRequestWrapper;
import com.waqu.android.framework.lib.data.DataContent;
import com.waqu.android.framework.utils.CommonUtil;
import com.waqu.android.framework.utils.FileHelper;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.config.ParamBuilder;
import com.telvotra.android.vertical_s_bailongma.config.WaquAPI;
import com.telvotra.android.vertical_s_bailongma.dialog.MProgressDialog;
import com.telvotra.android.vertical_s_bailongma.live.content.ResultInfoContent;
import com.telvotra.android.vertical_s_bailongma.live.model.Poster;
import com.telvotra.android.vertical_s_bailongma.live.txy.invite_live.adapter.LiveCoverGvAdapter;
import com.telvotra.android.vertical_s_bailongma.live.txy.invite_live.task.DeletePostesTask;
import com.telvotra.android.vertical_s_bailongma.popwindow.ChooseCoverPopupWindow;
import com.telvotra.android.vertical_s_bailongma.ui.BaseActivity;
import com.telvotra.android.vertical_s_bailongma.ui.extendviews.LoadStatusView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:上传封面图
 */

public class LiveCoverPicActivity extends BaseActivity implements View.OnClickListener,
        LoadStatusView.OnLoadErrorListener, AdapterView.OnItemClickListener, DeletePostesTask.DeletePostersListener {

    private LiveCoverGvAdapter gvAdapter;
    protected RelativeLayout mDelArea;
    protected TextView mSelectAllBtn;
    protected TextView mDelBtn;
    public boolean isEditMode;
    public boolean isSelectAll;
    private List<Poster> posters;
    private List<Poster> selectedPosters;
    private ChooseCoverPopupWindow mMenuPopupWindow;
    private String camaraPath;
    public static final String PHOTO_PATH = "photo_path";
    private File camaraPathFile;
    private String mCoverPath;
    private List<Poster> deletablePosters;
    private LoadStatusView mLoadStatusView;

    /**
     * Starts this screen with request code 132 and passes the current cover path as the
     * "cover_path" extra, which onCreate reads back into mCoverPath.
     */
    public static void invoke(BaseActivity baseActivity, String coverPath) {
        Intent intent = new Intent(baseActivity,LiveCoverPicActivity.class);
        intent.putExtra("cover_path",coverPath);
        baseActivity.startActivityForResult(intent, 132);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_cover_activity);
        initView();
        getData();
        // The extras are read after getData() has started the request, so mCoverPath is still null
        // while the request is being prepared.
        if(getIntent().getExtras() != null){
            mCoverPath = getIntent().getExtras().getString("cover_path");
        }
    }
    private void initView(){

        mTitleBar.setActionVisible(true);
        mTitleBar.mImageSearch.setVisibility(View.GONE);
        mTitleBar.mAction.setText("删除");
        mTitleBar.mAction.setTextColor(getResources().getColor(R.color.blue_normal));
        mTitleBar.mAction.setOnClickListener(this);
        mTitleBar.mTitleContent.setText("封面图");
        posters = new ArrayList<>();
        selectedPosters = new ArrayList<>();
        deletablePosters = new ArrayList<>();
        gvAdapter = new LiveCoverGvAdapter(mContext);
        mDelArea = (RelativeLayout) findViewById(R.id.v_delete_area);
        mSelectAllBtn = (TextView) findViewById(R.id.tv_select);
        mDelBtn = (TextView) findViewById(R.id.tv_delete);
        mLoadStatusView = (LoadStatusView) findViewById(R.id.v_load_status);
        GridView gridView = (GridView)findViewById(R.id.gv_live_cover_img_view);
        gridView.setAdapter(gvAdapter);
        mSelectAllBtn.setOnClickListener(this);
        mDelBtn.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public String getRefer() {
        return "pcover";
    }

    @Override
    public void onClick(View v) {
        if (v == mSelectAllBtn) {
            selectAll();
        } else if (v == mDelBtn) {
            onDelBtnClick();
        } else if (v == mTitleBar.mAction) {
            setEditMode();
        }
    }

    /**
     * Toggles edit mode. Entering it needs at least one poster that can be deleted; otherwise it
     * shows a toast and the mode stays off. Leaving it always works.
     */
    private void setEditMode(){
        if(getDeletablePosters().size() > 0 || isEditMode){
            isEditMode = !isEditMode;
            updateDelArea(isEditMode);
            onEditModeClick(isEditMode);
            // getDeletablePosters() above just refreshed deletablePosters, which isSelectAll()
            // compares against.
            updataSelectStatus();
        }else{
            CommonUtil.showToast(mContext,"没有可删除的封面图",Toast.LENGTH_LONG);
        }
    }

    /**
     * Rebuilds deletablePosters from posters on every call, excluding default posters
     * (default_status 1), and returns that same shared list rather than a copy.
     */
    private List<Poster> getDeletablePosters(){
        deletablePosters.clear();
        for (Poster poster:posters){
            if(poster.default_status != 1){
                deletablePosters.add(poster);
            }
        }
        return deletablePosters;
    }


    /**
     * Shows the selection size on the delete button and switches the select-all label between
     * select-all and select-none.
     */
    public void updataSelectStatus() {
        setSelectCount(selectedPosters.size());
        mSelectAllBtn.setText(isSelectAll() ? "全不选" : "全选");
    }

    /**
     * Entering edit mode drops any earlier selection; leaving it keeps selectedPosters, and both
     * cases redraw the grid so the cells follow the new mode.
     */
    protected void onEditModeClick(boolean isEditMode) {
        if (isEditMode) {
            selectedPosters.clear();
        }
        gvAdapter.notifyDataSetChanged();
    }

    protected void onDelBtnClick() {
        if(selectedPosters == null || selectedPosters.size() == 0){
            CommonUtil.showToast(this, "请选择图片", Toast.LENGTH_SHORT);
            return;
        }
        // Hands the live selectedPosters list to the task, which reports back through
        // onDeletePostersSuccess or onDeletePostersFail.
        new DeletePostesTask(mContext,selectedPosters,this).start(1, ResultInfoContent.class);
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public List<Poster> getSelectedPosters() {
        return selectedPosters;
    }

    public String getCoverPath() {
        return mCoverPath;
    }
    private void selectAll() {
        // The flag is flipped from the computed state, not the stored field. With 3 deletable
        // posters and 3 selected, isSelectAll() is true, so the flag becomes false and the
        // selection is cleared.
        isSelectAll = !isSelectAll();
        onSelectBtnClick(isSelectAll);
        mSelectAllBtn.setText(isSelectAll ? "全不选" : "全选");
    }

    protected boolean isSelectAll() {
        // The size > 0 check keeps this false when nothing is deletable, so 0 selected of 0
        // deletable never counts as all selected.
        return selectedPosters.size() > 0 && selectedPosters.size() == deletablePosters.size();
    }

    private void updateDelArea(boolean isShow) {
        mTitleBar.mAction.setText(isShow ? "取消" : "删除");
        mDelArea.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, and the screen stays as it was.
        if(resultCode == RESULT_OK){
            switch (requestCode) {
                // Results with code 129 carry an image Uri in data, which is passed on to
                // CropActivity for cropping.
                case 129:
                    if(data != null){
                        Uri uri = data.getData();
                        CropActivity.invoke(mContext,uri,"",false,true);
                    }
                    break;
                case 130:
                    // The camera writes to the file chosen in the popup's camera listener. If that
                    // field is null or the file is missing, the user sees a failure toast and no
                    // crop starts.
                    if (camaraPathFile != null && camaraPathFile.exists()) {
                        CropActivity.invoke(mContext,null,camaraPath,false,true);
                    }else{
                        CommonUtil.showToast(mContext,"裁剪图片失败，请重试！",Toast.LENGTH_LONG);
                    }
                    break;
                // Code 131 carries the crop result, whose "crop_img_path" extra becomes this
                // screen's result.
                case 131:
                    if(data != null){
                        Bundle bundle = data.getExtras();
                        if(bundle != null){
                            String tempPath = bundle.getString("crop_img_path");
                            setResultFinish(tempPath);
                            finish();
                        }
                    }
                break;
            }
        }
    }
    /**
     * Returns the chosen path under PHOTO_PATH with result code 132. It serves both an existing
     * poster's url and a freshly cropped picture's path.
     */
    private void setResultFinish(String tempPath){
        Intent intent = new Intent();
        intent.putExtra(PHOTO_PATH,tempPath);
        setResult(132,intent);
        finish();
    }

    /**
     * Both load-error callbacks retry by starting a new poster request.
     */
    @Override
    public void onError() {
        getData();
    }

    @Override
    public void onEmptyError() {
        getData();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(isEditMode && position != 0){
           // In edit mode a poster is selected through its overlay; a tap on the cell itself
           // neither leaves the mode nor returns the poster.
           return;
        }
        // Example: a tap on grid position 3 returns posters.get(2).url, because the add tile takes
        // position 0.
        if(position == 0){
            showPopWindow();
        }else{
            if(!isEditMode){
                setResultFinish(posters.get(position-1).url);
            }
        }
    }
    public void showPopWindow(){
        // The popup is built once and then reused, so its camera listener is set only once.
        if(mMenuPopupWindow == null){
            mMenuPopupWindow = new ChooseCoverPopupWindow(mContext);
            mMenuPopupWindow.setOnSelectFromCameraListener(() -> {
                // Each capture uses the same photo.jpg path, so a new photo replaces the previous
                // one before it is cropped.
                camaraPath = FileHelper.getLiveCoverDir()+ "photo.jpg";
                camaraPathFile = new File(camaraPath);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera app gets a content Uri from FileProvider under the authority package
                // name + ".fileprovider", not a raw file path.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mContext, getPackageName() + ".fileprovider", camaraPathFile));
                startActivityForResult(intent, 130);
            });
        }
        mMenuPopupWindow.show();
    }

    protected void onSelectBtnClick(boolean isSelectAll) {
        if (isSelectAll) {
            selectedPosters.clear();
            // Copies deletablePosters rather than posters, so default posters are never selected.
            // That list was rebuilt when edit mode was entered.
            if(!CommonUtil.isEmpty(posters)){
                selectedPosters.addAll(deletablePosters);
            }
        } else {
            selectedPosters.clear();
        }
        setSelectCount(selectedPosters.size());
        gvAdapter.notifyDataSetChanged();
    }

    public void setSelectCount(int count) {
        // Example: a count of 2 gives the label "删除(2)", and 0 gives the plain label.
        if (count == 0) {
            mDelBtn.setText("删除");
        } else {
            mDelBtn.setText(String.format("删除(%1$s)", count));
        }
    }

    private void getData() {
        // Each call starts a new request, and its callbacks fill posters and the adapter.
        new LivePosterAvailable().start(PosterContent.class);
    }


    private class LivePosterAvailable extends GsonRequestWrapper<PosterContent> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = MProgressDialog.dialog(mContext, "正在获取封面图");
        }
        @Override
        protected String generalUrl() {
            return WaquAPI.getInstance().parseGetUrl(new ParamBuilder().getParamList(), WaquAPI.getInstance().LIVE_POSTER_AVAILABLE);
        }

        @Override
        protected void onAuthFailure(int statusCode) {
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
            }
        }

        @Override
        protected void onError(int statusCode, VolleyError error) {
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
            }
            CommonUtil.showToast(mContext, "获取海报失败", Toast.LENGTH_LONG);
            mLoadStatusView.setStatus(4, getRefer());
        }

        @Override
        protected void onSuccess(PosterContent response) {

            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
            }

            if (response != null) {
                if (!CommonUtil.isEmpty(response.posters)) {
                    // The response is appended to posters without clearing it first. A null or
                    // empty response leaves posters as it was, but the grid is still refreshed
                    // below.
                    posters.addAll(response.posters);
                }
            }

            mLoadStatusView.setStatus(3, getRefer());
            gvAdapter.addAll(posters);
            gvAdapter.notifyDataSetChanged();
        }
    }
    private class PosterContent extends DataContent {
        @Expose
        List<Poster> posters;
    }

    @Override
    public void onDeletePostersSuccess() {
        // contains and remove match posters through Poster's equals, so only the selected entries
        // that are still present are taken out of posters.
        for (Poster poster : selectedPosters){
            if(posters.contains(poster)){
                posters.remove(poster);
            }
        }
        gvAdapter.setList(posters);
        // deletablePosters is rebuilt before the selection is cleared and the status updated, so
        // isSelectAll() compares against the posters that remain.
        getDeletablePosters();
        selectedPosters.clear();
        gvAdapter.notifyDataSetChanged();
        updataSelectStatus();
    }

    @Override
    public void onDeletePostersFail() {
        // The selection and edit mode stay as they were, so the user can press delete again.
        CommonUtil.showToast(mContext, "删除封面图失败，请重试", Toast.LENGTH_LONG);
    }
}
