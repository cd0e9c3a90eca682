/*
 * Shows the picked post images in a RecyclerView, loading each one through GlideUtils either as a
 * URL or as a local File, chosen by its prefix. The list is a private copy that only refresh
 * replaces.
 */
package com.alrira.fangnale.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alrira.fangnale.R;
import com.alrira.fangnale.utils.GlideUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发帖/编辑帖子时已选的图片：本地路径或（已上传的）http地址，每张右上角有删除按钮。
 * 删除只回调位置，由调用方改自己的列表后再refresh。
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * Positions reported through deleteImage index this list as it stood at the last refresh.
     */
    private final List<String> mImages = new ArrayList<>();
    /**
     * Optional; while it is null, taps on the delete button do nothing.
     */
    public CallbackInterface callbackInterface;

    public ImageAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * 用给出的列表（顺序相同）重新显示
     */
    public void refresh(List<String> images) {
        // Clearing first lets a null argument empty the list.
        mImages.clear();
        if (images != null) {
            mImages.addAll(images);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        String image = mImages.get(position);
        if (image.startsWith("http://") || image.startsWith("https://")) {
            GlideUtils.loadImage(mContext, image, holder.imageView, null);
        } else {
            GlideUtils.loadImage(new File(image), holder.imageView, null);
        }
        holder.deleteView.setOnClickListener(v -> {
            // Looked up on click rather than captured at bind, so the position stays correct after
            // earlier items are removed; NO_POSITION clicks are ignored.
            int pos = holder.getAdapterPosition();
            if (callbackInterface != null && pos != RecyclerView.NO_POSITION) {
                callbackInterface.deleteImage(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mImages.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView deleteView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.rv_image_pic);
            deleteView = (ImageView) itemView.findViewById(R.id.rv_image_delete);
        }
    }

    public interface CallbackInterface {
        void deleteImage(int position);
    }
}
