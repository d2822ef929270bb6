/*
 * Binds a list of CameraModel records to rows of a ListView. Each row shows a thumbnail loaded
 * through Universal Image Loader from the record's local file path, along with a coloured upload
 * status, the part of the file name after its last underscore, a formatted start time and an
 * address. Row child views are looked up through the shared ViewHolder utility, which is stored as
 * the row's tag so recycled rows skip the lookups. The class also holds a bitmap LruCache and an
 * AsyncTask that decodes a file through that cache and puts the bitmap into the ImageView tagged
 * with the same path. refresh swaps in a new list and redraws.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelsabex.R;
import com.pelsabex.entity.CameraModel;
import com.pelsabex.util.FileUtil;
import com.pelsabex.util.ui.ViewHolder;

import java.util.List;

public class CameraAdapter extends BaseAdapter {
    private Context context;
    private List<CameraModel> cameraModels;
    private ListView listView;
    private boolean scrollState = false;

    private final LruCache<String, Bitmap> mImageCache;

    public CameraAdapter(Context context, List<CameraModel> cameraModels, ListView listView) {
        this.context = context;
        this.cameraModels = cameraModels;
        this.listView = listView;
        // 选用内存的1/8作为图片缓存
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 8;
        mImageCache = new LruCache<String, Bitmap>(cacheSize);
    }

    /**
     * 设置ListView是否处于滚动的状态
     *
     * @param state
     */
    public void setScrollState(boolean state) {
        // Stores whether the list is scrolling. getView does not read this flag.
        this.scrollState = state;
    }

    @Override
    public int getCount() {
        return cameraModels.size();
    }

    @Override
    public Object getItem(int position) {
        return cameraModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no row is available to recycle. A new row is inflated, and its
        // ViewHolder is attached as the tag so that later reuses can get it back with getTag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.paizhao_shuju, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LinearLayout llMian = holder.getLinearLayout(R.id.ll_mian);
        // The position is set again on every bind, because a recycled row still carries the
        // position of the record it showed before.
        llMian.setTag(position);
        TextView tvPZfilename = holder.getTextView(R.id.tv_paizhao_filename);
        TextView tvIsUpdate = holder.getTextView(R.id.tv_paizhao_isupdate);
        TextView tvTime = holder.getTextView(R.id.tv_paizhao_time);
        TextView tvAdress = holder.getTextView(R.id.tv_paizhao_adress);
        ImageView ivPhoto = holder.getImageView(R.id.iv_paizhao_photo);
        ivPhoto.setTag(cameraModels.get(position).getFilePath());
        String filePath = (String) ivPhoto.getTag();

        ImageLoader.getInstance().displayImage("file://" + filePath, ivPhoto);

        ivPhoto.setTag("1");
        // Status codes are 1 for uploaded (green), 2 for not uploaded (red) and -1 for uploading
        // (blue). Any other value leaves the text and colour the recycled view already had.
        if (cameraModels.get(position).getIsUpdate() == 1) {
            tvIsUpdate.setText("已上传");
            tvIsUpdate.setTextColor(0xFF00FF00);
        } else if (cameraModels.get(position).getIsUpdate() == 2) {
            tvIsUpdate.setText("未上传");
            tvIsUpdate.setTextColor(0xFFFF0000);
        } else if (cameraModels.get(position).getIsUpdate() == -1) {
            tvIsUpdate.setText("正在上传");
            tvIsUpdate.setTextColor(0xFF0000FF);
        }
        tvIsUpdate.setTag(null);
        String strName = cameraModels.get(position).getFileName();
        // lastIndexOf returns -1 when there is no underscore, so substring(0) keeps the whole
        // name. For example, "cam_a_b.jpg" becomes "b.jpg" and "b.jpg" stays unchanged.
        int topt = strName.lastIndexOf("_");
        tvPZfilename.setText(strName.substring(topt + 1, strName.length()));
        tvPZfilename.setTag(null);
        tvTime.setText(FileUtil.getTime(cameraModels.get(position).getStartDate()));
        tvTime.setTag(null);
        tvAdress.setText(cameraModels.get(position).getAdress());
        tvAdress.setTag(null);
        return convertView;
    }

    /**
     * Looks up the bitmap by file path. On a miss, it decodes the file, stores the result and
     * reads it back. If decodeFile returns null because the file is missing or unreadable,
     * LruCache.put throws a NullPointerException, since it rejects null values.
     */
    private Bitmap imageCache(String filePath) {
        // 内存缓存
        Bitmap bitmap = mImageCache.get(filePath);
        if (bitmap == null) {
            mImageCache.put(filePath, BitmapFactory.decodeFile(filePath));
            bitmap = mImageCache.get(filePath);
        }
        return bitmap;
    }

    /**
     * Replaces the list reference instead of copying it. notifyDataSetChanged then makes the
     * ListView call getCount and getView again against the new list.
     */
    public void refresh(List<CameraModel> cameraModels) {
        this.cameraModels = cameraModels;
        this.notifyDataSetChanged();
    }

    /**
     * 异步加载SD卡上的图片
     *
     */
    class MyAsyncTask extends AsyncTask<String, Integer, Bitmap> {
        String params2 = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // The path is kept in a field because onPostExecute receives only the bitmap, yet it
            // needs the path to find the matching view.
            params2 = params[0];
            Log.e("params", params2);
            Bitmap bitmap = imageCache(params2);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A null result means decoding failed, so no view is touched.
            if (result != null) {
                ImageView view = (ImageView) listView.findViewWithTag(params2);
                if (view != null) {
                    view.setImageBitmap(result);
                }
            }
        }
    }


}
