/*
 * Lists the device's pictures in a grid and hands the tapped one back through PSManager's shared
 * list. onCreate runs the MediaStore query once and gives the list to a PSPhotoAdapter.
 * onItemClick reads the tapped entry from that adapter by position. It writes the entry's path
 * into PSManager, sets RESULT_OK and finishes. The caller must read PSManager after the result,
 * because the shared list is only replaced by the next tap.
 */
package com.bramerel.lib.ui;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bramerel.lib.core.PSManager;
import com.bramerel.lib.entity.PSPhotoEntity;
import com.talvorix.videochat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo picker screen: the phone's pictures, newest first. A tap puts the picture as the only
 * entry of PSManager's photos and returns RESULT_OK; back leaves them untouched.
 */
public class PSActivity extends Activity implements AdapterView.OnItemClickListener {

    private PSPhotoAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_activity);
        setTitle("选择图片");
        GridView grid = (GridView) findViewById(R.id.ps_grid);
        // The empty view shows whenever the adapter has zero items, which includes a missing
        // provider, a null cursor and a refused permission.
        grid.setEmptyView(findViewById(R.id.ps_tv_empty));
        // The query runs on the main thread during onCreate. The adapter keeps this list itself,
        // so later tap positions index into these same entries.
        mAdapter = new PSPhotoAdapter(queryPhotos());
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(this);
    }

    /** The pictures in MediaStore, newest first; empty when there is no provider or no picture. */
    private List<PSPhotoEntity> queryPhotos() {
        List<PSPhotoEntity> photos = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // getColumnIndex returns -1 when the column is absent. Testing column first skips
                // the loop instead of calling getString(-1).
                while (column >= 0 && cursor.moveToNext()) {
                    String path = cursor.getString(column);
                    // Null and empty paths are dropped, so every adapter position holds a usable
                    // path.
                    if (path != null && !path.equals("")) {
                        photos.add(new PSPhotoEntity(path));
                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();// 没有读取权限时按没有图片处理
        } finally {
            // The finally block closes the cursor both after a full read and after the
            // SecurityException.
            if (cursor != null) {
                cursor.close();
            }
        }
        return photos;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<PSPhotoEntity> photos = PSManager.getInstance().getPhotos();
        // Clearing first keeps exactly one entry, so a second pick replaces the first. The stored
        // entry is a new object built from the path, not the adapter's own entity.
        photos.clear();
        photos.add(new PSPhotoEntity(mAdapter.getItem(position).path));
        setResult(RESULT_OK);
        finish();
    }
}
