/*
 * Shows device images and videos in a grid, with optional custom buttons placed first, and keeps a
 * numbered multi-selection for a uni-app JS caller. getAlbumTypeNames loads media through
 * VelrotorAlbumManager, reports per-bucket counts and fills the adapter; loadAlbum and
 * setCustomButtons rebuild the adapter list from the stored custom and media lists. Each tap on a
 * check area adds or removes a model in mSelectedModels, then reloadAlbum renumbers the selection
 * and disables items it cannot accept before the listener and JS callback hear of it.
 * getCheckedImagePaths turns the selection into paths, saving a thumbnail for each video.
 */
package com.velrotor.album.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.maning.imagebrowserlibrary.ImageEngine;
import com.maning.imagebrowserlibrary.MNImageBrowser;
import com.velrotor.album.R;
import com.velrotor.album.take.VelrotorTakeManager;
import com.velrotor.album.take.util.BitmapUtil;
import com.velrotor.album.util.CallbackUtil;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VelrotorAlbumView extends FrameLayout {
    /**
     * Receives keep-alive events (custom button taps and check changes) through CallbackUtil; when
     * it is null, events go to CallbackUtil with a null callback.
     */
    private UniJSCallback mEventCallback = null;
    private RecyclerView mRecyclerView = null;
    private GridLayoutManager mGridLayoutManager = null;

    /**
     * Passed unchanged to VelrotorAlbumManager.loadAlbums, so it must be set before
     * getAlbumTypeNames to take effect.
     */
    private int mAlbumType = 0;
    private int mColumnCount = 4;
    /**
     * Selection limits checked in reloadAlbum; which one applies depends on the type of the first
     * selected model.
     */
    private int mMaxImageCount = 9;
    private int mMaxVideoCount = 1;

    /**
     * Custom button models (type 3); every rebuild of the adapter list puts them ahead of the
     * media.
     */
    private List<VelrotorAlbumModel> mCustomModels = new ArrayList<>();
    /**
     * Full result of the last load; loadAlbum filters this list by bucket without reloading from
     * storage.
     */
    private List<VelrotorAlbumModel> mImageModels = new ArrayList<>();
    /**
     * Selection in tap order; an item's position here plus one is the number shown on its check
     * mark.
     */
    private List<VelrotorAlbumModel> mSelectedModels = new ArrayList<>();

    private OnCheckedChangedListener mCheckedChangedListener = null;
    public interface OnCheckedChangedListener {
        /**
         * Receives the live selection list itself, so changes the listener makes affect the view's
         * selection.
         */
        void onChanged(List<VelrotorAlbumModel> list);
    }

    public VelrotorAlbumView(@NonNull Context context) {
        this(context, null);
    }

    public VelrotorAlbumView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VelrotorAlbumView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        mRecyclerView = new RecyclerView(getContext());
        mRecyclerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mRecyclerView);
        // One dp on every side of each cell, so neighbouring cells sit two dp apart.
        final int spacing = dp2px(1);
        mGridLayoutManager = new GridLayoutManager(getContext(), mColumnCount);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.set(spacing, spacing, spacing, spacing);
            }
        });

        // The span count and page size are taken from mColumnCount during construction.
        // setColumnCount hands a later count to both.
        mAdapter.setPageSize(mAdapter.getPageSize() * mColumnCount);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Field initializers run after super() and before the constructor body, so this adapter
     * already exists when setupRecyclerView uses it.
     */
    private DataAdapter<VelrotorAlbumModel> mAdapter = new DataAdapter<VelrotorAlbumModel>() {

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.velrotor_album_item;
        }

        @Override
        public void convert(VH holder, VelrotorAlbumModel itemData, int position) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            // Cell side is the grid width split by span count, minus padding and margin on both
            // sides; e.g. width 1080 with 4 spans and no padding or margin gives 270, used as the
            // height so cells come out square.
            int itemSize = (mGridLayoutManager.getWidth() / mGridLayoutManager.getSpanCount()) - holder.itemView.getPaddingLeft() * 2 - marginLayoutParams.leftMargin * 2;
            marginLayoutParams.height = itemSize;

            ImageView itemImageView = (ImageView) holder.getView(R.id.imageView);
            Glide.with(getContext()).load(itemData.getPath()).into(itemImageView);

            RelativeLayout itemLayout = (RelativeLayout) holder.getView(R.id.item_layout);
            // The adapter position is stored as a tag so the shared click listeners can find the
            // model without one listener per cell.
            itemLayout.setTag(position);
            itemLayout.setOnClickListener(mItemClickListener);

            TextView timeTextView = (TextView) holder.getView(R.id.timeTextView);
            // 2: video
            if (itemData.getType() == 2) {
                timeTextView.setVisibility(View.VISIBLE);
                int duration = itemData.getVideoDuration();
                // The duration is split as a count of seconds: 3725 gives minute 62 % 60 = 2 and
                // second 5, shown as 02:05, so whole hours do not appear.
                int second = duration % 60;
                int minute = duration / 60 % 60;
                holder.setText(R.id.timeTextView, String.format("%02d:%02d", minute, second));
            } else {
                timeTextView.setVisibility(View.GONE);
            }

            TextView checkTextView = (TextView) holder.getView(R.id.checkTextView);
            LinearLayout checkClickLayout = (LinearLayout) holder.getView(R.id.check_click_layout);
            LinearLayout coverLayout = (LinearLayout) holder.getView(R.id.cover_layout);
            // 3: custom button
            if (itemData.getType() == 3) {
                checkTextView.setVisibility(View.GONE);
                checkClickLayout.setVisibility(View.GONE);
                coverLayout.setVisibility(View.GONE);
            } else {
                checkTextView.setVisibility(View.VISIBLE);
                // Number is 0 for unselected items; reloadAlbum sets 1..n for selected ones.
                if (itemData.getNumber() > 0) {
                    checkTextView.setText(String.valueOf(itemData.getNumber()));
                    checkTextView.setBackgroundResource(R.drawable.check_on_blue);
                } else {
                    checkTextView.setText("");
                    checkTextView.setBackgroundResource(R.drawable.check_off);
                }
                checkClickLayout.setVisibility(View.VISIBLE);
                checkClickLayout.setTag(position);
                checkClickLayout.setOnClickListener(mCheckClickListener);
                // The cover is shown over items reloadAlbum marked as not checkable.
                coverLayout.setVisibility(itemData.isCheckEnable() ? View.GONE : View.VISIBLE);
            }
        }

        private View.OnClickListener mItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) view.getTag();
                // Guards against a tag left from an earlier bind after the data list has shrunk.
                if (position < 0 || position >= getDatas().size()) {
                    return;
                }
                VelrotorAlbumModel model = getDatas().get(position);
                // 1: image, 3: custom button, 2: video
                if (model.getType() == 1) {
                    // Opens the browser on just this one image, loaded through the Glide-based
                    // engine below.
                    MNImageBrowser.with(getContext())
                            .setImageEngine(mImageEngine)
                            .setImageUrl(model.getPath())
                            .show(view);
                } else if (model.getType() == 3) {
                    // The custom button's tag, stored in mimeType by setCustomButtons, is what the
                    // JS side receives.
                    CallbackUtil.onKeepAliveCallback("onClickCustomButton", model.getMimeType(), mEventCallback);
                } else if (model.getType() == 2) {
                    Intent intent = new Intent(getContext(), VelrotorVideoPreviewActivity.class);
                    intent.putExtra("KEY_VIDEO_URL", model.getPath());
                    getContext().startActivity(intent);
                }
            }
        };

        private ImageEngine mImageEngine = new ImageEngine() {
            @Override
            public void loadImage(Context context, String imageUrl, ImageView imageView, View clickedView) {
                Glide.with(context).load(imageUrl).into(imageView);
            }
        };

        private View.OnClickListener mCheckClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) view.getTag();
                if (position < 0 || position >= getDatas().size()) {
                    return;
                }
                VelrotorAlbumModel model = getDatas().get(position);
                JSONObject result = new JSONObject();
                result.put("imagePath", model.getPath());
                // A selected item toggles off; otherwise it is appended, and reloadAlbum assigns
                // its real number from its place in the list.
                if (model.getNumber() > 0) {
                    mSelectedModels.remove(model);
                    result.put("state", false);
                } else {
                    model.setNumber(0);
                    mSelectedModels.add(model);
                    result.put("state", true);
                }
                // Renumbering has to happen before the listener and JS callback run so both see
                // updated numbers and enable flags.
                reloadAlbum();
                if (mCheckedChangedListener != null) {
                    mCheckedChangedListener.onChanged(mSelectedModels);
                }
                CallbackUtil.onKeepAliveCallback("onCheckedChanged", result, mEventCallback);
            }
        };
    };

    /**
     * Recomputes every item's number and enable flag from mSelectedModels and redraws the grid;
     * each change to the data or selection ends with this call.
     */
    private void reloadAlbum() {
        // 多选时为选中项标注序号
        if (mSelectedModels.size() == 0) {
            // 现在没有选中的
            for (VelrotorAlbumModel model : mAdapter.getDatas()) {
                model.setCheckEnable(true);
                model.setNumber(0);
            }
        } else {
            // 已有选中项：数量已满或类型不同的不可选
            int type = mSelectedModels.get(0).getType();
            // Only types 1 and 2 have a limit; with max images 9 and 9 images selected, every item
            // is disabled here and the loop below re-enables only the selected ones.
            boolean isCountFull = false;
            if (type == 1) {
                if (mSelectedModels.size() >= mMaxImageCount) {
                    isCountFull = true;
                }
            } else if (type == 2) {
                if (mSelectedModels.size() >= mMaxVideoCount) {
                    isCountFull = true;
                }
            }
            for (VelrotorAlbumModel model : mAdapter.getDatas()) {
                if (isCountFull) {
                    model.setCheckEnable(false);
                } else if (model.getType() != type) {
                    model.setCheckEnable(false);
                } else {
                    model.setCheckEnable(true);
                }
                // Reset for all before numbering so items removed from the selection lose their
                // old number.
                model.setNumber(0);
            }
            // Runs last so selected items stay checkable, and can be unchecked, even when the
            // count is full.
            for (int i = 0; i < mSelectedModels.size(); i++) {
                VelrotorAlbumModel model = mSelectedModels.get(i);
                model.setCheckEnable(true);
                model.setNumber(i + 1);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 加载图库，并返回相册分类列表（全部图片及各相册）
     */
    public void getAlbumTypeNames(UniJSCallback jsCallback) {
        // The result arrives through the listener; the JSON reply and the adapter refill both
        // happen inside it.
        VelrotorAlbumManager.getInstance().loadAlbums(getContext(), mAlbumType, null, new VelrotorAlbumManager.OnResultListener() {
            @Override
            public void onResult(List<VelrotorAlbumModel> models) {
                mImageModels.clear();
                mImageModels.addAll(models);
                if (jsCallback != null) {
                    JSONArray jsonArray = new JSONArray();
                    // 输出所有图片
                    JSONObject allObject = new JSONObject();
                    // The empty albumId entry means all media, matching loadAlbum, which loads
                    // everything for an empty id.
                    allObject.put("albumId", "");
                    allObject.put("name", "所有图片");
                    allObject.put("total", models.size());
                    jsonArray.add(allObject);
                    // 分类图片
                    Map<String, String> buckets = new HashMap<>();
                    Map<String, Integer> totals = new HashMap<>();
                    for (VelrotorAlbumModel model : models) {
                        if (!buckets.containsKey(model.getBucketId())) {
                            buckets.put(model.getBucketId(), model.getBucketName());
                            totals.put(model.getBucketId(), 1);
                        } else {
                            totals.put(model.getBucketId(), totals.get(model.getBucketId()) + 1);
                        }
                    }
                    for (String id : buckets.keySet()) {
                        JSONObject object = new JSONObject();
                        object.put("albumId", id);
                        object.put("name", buckets.get(id));
                        object.put("total", totals.get(id));
                        jsonArray.add(object);
                    }
                    jsCallback.invoke(jsonArray);
                }
                // The selection list is not cleared here, so it keeps whatever was selected before
                // the reload.
                mAdapter.getDatas().clear();
                mAdapter.getDatas().addAll(mCustomModels);
                mAdapter.getDatas().addAll(mImageModels);
                reloadAlbum();
            }
        });
    }

    public void setEventCallback(UniJSCallback callback) {
        mEventCallback = callback;
    }

    /**
     * 加载指定的相册，为空时加载全部
     * @param bucketId
     */
    public void loadAlbum(String bucketId) {
        mAdapter.getDatas().clear();
        mAdapter.getDatas().addAll(mCustomModels);
        if (TextUtils.isEmpty(bucketId)) {
            mAdapter.getDatas().addAll(mImageModels);
        } else {
            for (VelrotorAlbumModel model : mImageModels) {
                // Bucket ids are compared without regard to case; custom buttons are kept whatever
                // the bucket.
                if (bucketId.equalsIgnoreCase(model.getBucketId())) {
                    mAdapter.getDatas().add(model);
                }
            }
        }
        reloadAlbum();
    }

    /**
     * 设置自定义按钮
     * @param jsonArray
     */
    public void setCustomButtons(JSONArray jsonArray) {
        mCustomModels.clear();
        if (jsonArray != null && jsonArray.size() > 0) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                // Entries without imagePath are skipped, so the button count can be lower than the
                // array size.
                if (object == null || !object.containsKey("imagePath")) {
                    continue;
                }
                VelrotorAlbumModel model = new VelrotorAlbumModel();
                model.setType(3);
                model.setPath(object.getString("imagePath"));
                // The tag travels in mimeType and comes back in the onClickCustomButton event.
                model.setMimeType(object.getString("tag"));
                mCustomModels.add(model);
            }
        }
        mAdapter.getDatas().clear();
        mAdapter.getDatas().addAll(mCustomModels);
        mAdapter.getDatas().addAll(mImageModels);
        reloadAlbum();
    }

    /**
     * 获取选中的 Urls
     */
    public void getCheckedImagePaths(UniJSCallback callback) {
        // With no callback nothing is computed, so no video thumbnails are written.
        if (callback == null) {
            return;
        }
        List<String> paths = new ArrayList<>();
        for (VelrotorAlbumModel model : mSelectedModels) {
            if (model.getType() == 2) {
                // 保存视频缩略图，与视频路径一起返回
                Bitmap bitmap = BitmapUtil.getVideoThumb(model.getPath());
                String expectPath = VelrotorTakeManager.getInstance().getImageOutputPath();
                BitmapUtil.saveBitmap(bitmap, expectPath, 85);
                VelrotorTakeManager.getInstance().updateImageMedia(getContext(), expectPath);
                // A video comes back as one string, the video path and thumbnail path joined by a
                // comma.
                paths.add(model.getPath() + "," + expectPath);
            } else {
                paths.add(model.getPath());
            }
        }
        callback.invoke(paths);
    }

    /**
     * 清除选中记录
     */
    public void clearCheckedImages() {
        mSelectedModels.clear();
        reloadAlbum();
    }



    public void setAlbumType(int albumType) {
        mAlbumType = albumType;
    }

    public int getColumnCount() {
        return mColumnCount;
    }

    public void setColumnCount(int columnCount) {
        // Uses the old column count as divisor before it is replaced, so the per-row factor
        // changes: a page size of 80 with 4 columns becomes 80 / 4 * 3 = 60 for 3. The current
        // count must not be zero.
        mAdapter.setPageSize(mAdapter.getPageSize() / mColumnCount * columnCount);
        mColumnCount = columnCount;
        mGridLayoutManager.setSpanCount(columnCount);
        // A full rebind is needed because cell height in convert depends on the span count.
        mAdapter.notifyDataSetChanged();
    }

    public int getMaxImageCount() {
        return mMaxImageCount;
    }

    public void setMaxImageCount(int maxImageCount) {
        // Applied at the next reloadAlbum; the current enable flags stay until then.
        mMaxImageCount = maxImageCount;
    }

    public int getMaxVideoCount() {
        return mMaxVideoCount;
    }

    public void setMaxVideoCount(int maxVideoCount) {
        mMaxVideoCount = maxVideoCount;
    }

    public List<VelrotorAlbumModel> getSelectedModels() {
        // Returns the live list, in selection order, not a copy.
        return mSelectedModels;
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener listener) {
        mCheckedChangedListener = listener;
    }

    public int dp2px(float dp) {
        // Converts through the display density and truncates, e.g. 1 dp at density 2.75 gives 2
        // px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }
}
