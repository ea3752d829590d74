/*
 * Debug screen that takes a numeric music id from a text field and, on the start button, launches
 * the short video SDK with that id as an extra, while also showing a fixed remote image in a mask
 * image view. startSelf opens it from any Context, and onCreate binds the views, wires the button
 * and starts the image load.
 */
package com.cyvolio.shortvideolib.activity.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.common.loading.MaskImageView;
import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.XlpsExtrasParams;
import com.cyvolio.shortvideolib.XunleiShortVideoSdk;

public class TestActivty extends Activity {

    /**
     * Builds an explicit intent for this activity from the caller's Context and starts it.
     */
    public static void startSelf(Context context) {
        Intent intent = new Intent(context, TestActivty.class);
        context.startActivity(intent);
    }

    private MaskImageView mMaskIv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xlps_activity_test);
        editText = (EditText) findViewById(R.id.music_id);
        button = (Button) findViewById(R.id.btn_start);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XlpsExtrasParams xlpsExtrasParams = new XlpsExtrasParams();
                // Empty or non-numeric text makes Long.valueOf throw, and the click then does
                // nothing; for example "123" becomes 123L and is set as the music id.
                Long musicId;
                try {
                    musicId = Long.valueOf(editText.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                xlpsExtrasParams.setMusicId(musicId);
                XunleiShortVideoSdk.startWithExtras(TestActivty.this, xlpsExtrasParams);
            }
        });
        mMaskIv = (MaskImageView) findViewById(R.id.mask_image_view);
        // Glide.with(this) ties the image load to this activity's lifecycle.
        Glide.with(this).load("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1496831449913&di=e8503f34e0afc46896eace0fa3693c31&imgtype=0&src=http%3A%2F%2Fv1.qzone.cc%2Favatar%2F201503%2F08%2F11%2F30%2F54fbc2419012c836.jpg%2521200x200.jpg").into(mMaskIv);
    }

    private EditText editText;
    private Button button;

}
