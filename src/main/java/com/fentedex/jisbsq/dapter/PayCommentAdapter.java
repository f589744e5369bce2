/*
 * Binds a list of CommentBean entries to comment rows, each showing an avatar image, a name and
 * the comment text. The list reference handed to the constructor is kept and never replaced, so
 * changes to it show only after the owner calls one of RecyclerView's notify methods.
 */
package com.fentedex.jisbsq.dapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentedex.jisbsq.R;
import com.fentedex.jisbsq.bean.CommentBean;
import com.fentedex.jisbsq.utils.GlideUtils;

import java.util.List;

/**
 *
 * desc:  支付评论
 *
 */
public class PayCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<CommentBean> mList;

    public PayCommentAdapter(Context context, List<CommentBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null parent, the root layout params written in the row XML are not applied when
        // inflating.
        return new MyViewHolder(View.inflate(mContext, R.layout.comment_item_layout, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder holder1 = (MyViewHolder) holder;
        // The avatar address, the target ImageView and the individual_av_headpicture mipmap are
        // passed on to GlideUtils.loadCircleImage.
        GlideUtils.loadCircleImage(mContext, mList.get(position).getTopIcon(), holder1.imgIcon, R.mipmap.individual_av_headpicture);
        holder1.tvName.setText(mList.get(position).getTopName());
        holder1.tvContent.setText(mList.get(position).getCommentText());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up the three row views once per inflated row, so binding does not repeat findViewById.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgIcon;
        private TextView tvName;
        private TextView tvContent;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            imgIcon = itemView.findViewById(R.id.img_icon);
            tvName = itemView.findViewById(R.id.tv_name);
            tvContent = itemView.findViewById(R.id.tv_content);
        }
    }
}
