/*
 * Binds ReCordingModel records to ListView rows. Each row shows formatted start and finish times,
 * an address, a coloured upload status, and the file name trimmed to the part after its last
 * underscore. Row views come from the shared ViewHolder utility, which is cached as the row's tag.
 * refresh replaces the backing list and triggers a redraw.
 */
package com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsabex.R;
import com.pelsabex.entity.ReCordingModel;
import com.pelsabex.util.FileUtil;
import com.pelsabex.util.ui.ViewHolder;

import java.util.List;

@SuppressLint("NewApi")
public class ReCordingAdapter extends BaseAdapter {

    private Context context;

    private List<ReCordingModel> cordingModels;
    private ListView listView;

    private long timeMillis = 0;
    private int id = 0;
    private String filePath = null;
    private String fileName = null;
    private long startDate = 0;
    private long finshDate = 0;
    private String adress = null;


    /**
     * Keeps no ListView reference, so listView stays null when this constructor is used.
     */
    public ReCordingAdapter(Context context, List<ReCordingModel> cordingModels) {
        this.context = context;
        this.cordingModels = cordingModels;
    }

    public ReCordingAdapter(Context context, List<ReCordingModel> cordingModels, ListView listView) {
        this.context = context;
        this.cordingModels = cordingModels;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return cordingModels.size();
    }

    @Override
    public Object getItem(int position) {
        return cordingModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when there is nothing to recycle, and its holder is stored in
        // the tag for later reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.contentitem, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        LinearLayout linearLayout = holder.getLinearLayout(R.id.luy);
        // The position is re-tagged on every bind so that a recycled row reports its current
        // position.
        linearLayout.setTag(position);
        TextView startDate = holder.getTextView(R.id.startDate);
        TextView finshDate = holder.getTextView(R.id.finshDate);
        TextView fileName = holder.getTextView(R.id.fileName);
        TextView adress = holder.getTextView(R.id.adress);
        TextView isupdate = holder.getTextView(R.id.tv_lx_isupdate);
        startDate.setText(FileUtil.getTime(cordingModels.get(position).getStartDate()));
        finshDate.setText(FileUtil.getTime(cordingModels.get(position).getFinshDate()));
        // This full file name is replaced further down by its suffix after the last underscore.
        fileName.setText(cordingModels.get(position).getFileName());
        adress.setText(cordingModels.get(position).getAdress());
        // The status codes are 1 for uploaded (green), 2 for not uploaded (red) and -1 for
        // uploading (blue). Other values keep whatever the recycled view showed before.
        if (cordingModels.get(position).getIsUpdate() == 1) {
            isupdate.setText("已上传");
            isupdate.setTextColor(0xFF00FF00);
        } else if (cordingModels.get(position).getIsUpdate() == 2) {
            isupdate.setText("未上传");
            isupdate.setTextColor(0xFFFF0000);
        } else if (cordingModels.get(position).getIsUpdate() == -1) {
            isupdate.setText("正在上传");
            isupdate.setTextColor(0xFF0000FF);
        }

        String strName = cordingModels.get(position).getFileName();
        // When there is no underscore, the index is -1 and the whole name is shown. For example,
        // "rec_x_y.amr" gives "y.amr".
        int topt = strName.lastIndexOf("_");
        fileName.setText(strName.substring(topt + 1, strName.length()));

        return convertView;
    }

    /**
     * Swaps the list reference and asks the ListView to rebind every visible row.
     */
    public void refresh(List<ReCordingModel> cordingModels) {
        this.cordingModels = cordingModels;
        this.notifyDataSetChanged();
    }
}
