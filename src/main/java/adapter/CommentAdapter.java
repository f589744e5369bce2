/*
 * Shows a list of comments, one row per CommentBean, each with a round avatar loaded through
 * GlideUtils (with a default head picture), the author's name and the comment text. The
 * constructor keeps the caller's list by reference, and nothing here copies or replaces it, so the
 * caller changes rows by editing that list and notifying the adapter.
 */
package adapter;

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
 * 评论列表适配器
 */
public class CommentAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Read on every bind and by getItemCount, which calls size on it, so it must not be null.
     */
    private List<CommentBean> comments;

    /**
     * 构造方法
     * @param context
     * @param comments
     */
    public CommentAdapter(Context context, List<CommentBean> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }
    /**
     * 数据绑定
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates a CommentHolder.
        CommentHolder commentHolder = (CommentHolder) holder;
        //用户头像加载
        GlideUtils.loadCircleImage(context, comments.get(position).getTopIcon(), commentHolder.iconView, R.mipmap.individual_av_headpicture);
        //用户名称
        commentHolder.nameView.setText(comments.get(position).getTopName());
        //评论文字内容
        commentHolder.contentView.setText(comments.get(position).getCommentText());
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //条目UI加载
        return new CommentHolder(View.inflate(context, R.layout.comment_item_layout,null));
    }


    /**
     * 缓存ViewHolder设计
     */
    class CommentHolder extends RecyclerView.ViewHolder{

        private ImageView iconView;
        private TextView nameView;
        private TextView contentView;

        public CommentHolder(@NonNull View view) {
            super(view);
            iconView = view.findViewById(R.id.img_icon);
            nameView = view.findViewById(R.id.tv_name);
            // The child views are looked up once per inflated row and then reused on every later
            // bind of that holder.
            contentView = view.findViewById(R.id.tv_content);
        }
    }

}
