/*
 * Shows gallery images in a grid and returns the chosen local paths to the caller. onCreate reads
 * the single flag and the limit and wires up the grid. It then loads images either at once or
 * after the read permission is granted. Taps go through toggle(), which edits selectImages and
 * refreshes the title and grid, and the confirm button returns selectImages under
 * ImageSelector.SELECT_RESULT. The adapter reads images and selectImages on every getView, so the
 * display follows these two lists.
 */
package com.alrira.fangnale.imageselector;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrira.fangnale.R;
import com.alrira.fangnale.imageselector.utils.ImageSelector;
import com.alrira.fangnale.utils.GlideUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选图界面：列出相册里的图片（最新的在前），点一下选中/取消，点"确定"把选中图片的路径返回。
 * 单选时只能选一张。返回键或左上角返回不带结果（RESULT_CANCELED）。
 */
public class ImageSelectorActivity extends Activity implements View.OnClickListener {

    private static final int PERMISSION_REQUEST_CODE = 0x11;

    /**
     * Paths in newest-first order; this is the grid's data.
     */
    private final List<String> images = new ArrayList<>();
    /**
     * Selected paths in the order they were picked, returned as they are on confirm.
     */
    private final ArrayList<String> selectImages = new ArrayList<>();
    /**
     * 0 means no limit.
     */
    private int maxCount;
    private boolean isSingle;

    private TextView titleView;
    private TextView emptyView;
    private ImageGridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image_selector);

        isSingle = getIntent().getBooleanExtra(ImageSelector.IS_SINGLE, false);
        maxCount = getIntent().getIntExtra(ImageSelector.MAX_SELECT_COUNT, 0);
        if (isSingle) {
            // Single mode forces 1 whatever was passed, so the title reads "选择图片(0/1)" at start.
            maxCount = 1;
        }

        findViewById(R.id.image_selector_back).setOnClickListener(this);
        findViewById(R.id.image_selector_confirm).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.image_selector_title);
        emptyView = (TextView) findViewById(R.id.image_selector_empty);
        GridView gridView = (GridView) findViewById(R.id.image_selector_grid);
        adapter = new ImageGridAdapter();
        gridView.setAdapter(adapter);
        // The position indexes images, which must stay in step with what the adapter shows.
        gridView.setOnItemClickListener((parent, view, position, id) -> toggle(images.get(position)));
        // Set before loading so the count shows even while the permission is pending.
        updateTitle();

        String permission = getReadPermission();
        // Before Android M the permission is granted at install, so images load at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            requestPermissions(new String[]{permission}, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * 目标版本和系统都是Android 13起时读图片要 READ_MEDIA_IMAGES，否则是 READ_EXTERNAL_STORAGE
     */
    private String getReadPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            return Manifest.permission.READ_MEDIA_IMAGES;
        }
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        // An empty grantResults, which happens when the request is interrupted, counts as a
        // denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            Toast.makeText(this, "没有读取相册的权限", Toast.LENGTH_SHORT).show();
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 从媒体库读出所有图片的路径，最新添加的在前
     */
    private void loadImages() {
        // Clearing first keeps a second load from duplicating paths.
        images.clear();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataIndex);
                // Rows with an empty path are skipped so every grid cell maps to a file path.
                if (!TextUtils.isEmpty(path)) {
                    images.add(path);
                }
            }
            cursor.close();
        }
        // The empty view covers both the no-images case and, through onRequestPermissionsResult, a
        // denied permission.
        emptyView.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void toggle(String path) {
        // Tapping a selected image always deselects it, even at the limit.
        if (selectImages.contains(path)) {
            selectImages.remove(path);
        } else if (isSingle) {
            selectImages.clear();
            selectImages.add(path);
        } else if (maxCount > 0 && selectImages.size() >= maxCount) {
            Toast.makeText(this, "最多只能选" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selectImages.add(path);
        }
        updateTitle();
        adapter.notifyDataSetChanged();
    }

    private void updateTitle() {
        if (maxCount > 0) {
            // For example, two picked with a limit of 9 gives "选择图片(2/9)".
            titleView.setText("选择图片(" + selectImages.size() + "/" + maxCount + ")");
        } else {
            titleView.setText("选择图片(" + selectImages.size() + ")");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_selector_back:
                finish();
                break;
            case R.id.image_selector_confirm:
                // Confirming with nothing selected keeps the screen open.
                if (selectImages.isEmpty()) {
                    Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent data = new Intent();
                data.putStringArrayListExtra(ImageSelector.SELECT_RESULT, selectImages);
                setResult(RESULT_OK, data);
                finish();
                break;
            default:
                break;
        }
    }

    private class ImageGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public String getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse their ViewHolder, so the image, check mark and mask are all set
            // on every call to match the current path.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_pick, parent, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.image_pick_pic);
                holder.checkView = (ImageView) convertView.findViewById(R.id.image_pick_check);
                holder.maskView = convertView.findViewById(R.id.image_pick_mask);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String path = images.get(position);
            GlideUtils.loadImage(new File(path), holder.imageView, null);
            boolean selected = selectImages.contains(path);
            holder.checkView.setImageResource(selected
                    ? android.R.drawable.checkbox_on_background
                    : android.R.drawable.checkbox_off_background);
            holder.maskView.setVisibility(selected ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    private static class ViewHolder {
        ImageView imageView;
        ImageView checkView;
        View maskView;
    }
}
