/*
 * Collects a bug report (required text, optional contact and up to three images from the gallery
 * or camera) and sends it through UserApiImpl.submitFeedback. Each chosen image is downsampled,
 * turned upright from its EXIF tag and written as a new JPEG at quality 50; its ItemItem-free
 * metadata (SHA-1 based gcid, size, path, time) rides as the tag of its preview view in
 * imageViews. With no images, submit calls submitReport at once. Otherwise uploadImages fetches
 * one upload token per image and starts one upload each; onComplete counts finished uploads in
 * uploadedCount and calls submitReport once the count equals imageViews.size(), which then joins
 * the gcids into the request.
 */
package com.cyvolio.shortvideo.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvolio.shortvideo.ShortVideoApplication;
import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.api.user.UploadResponse;
import com.cyvolio.shortvideo.api.user.UserApiImpl;
import com.cyvolio.shortvideo.api.user.UserApiService;
import com.cyvolio.shortvideo.common.http.HttpClientManager;
import com.cyvolio.shortvideo.common.utils.AppUtils;
import com.cyvolio.shortvideo.common.utils.FileDigest;
import com.cyvolio.shortvideo.common.utils.LogUtils;
import com.cyvolio.shortvideo.common.utils.ConnectivityUtils;
import com.cyvolio.shortvideo.common.utils.RxUtils;
import com.cyvolio.shortvideo.common.widget.dialog.CustomAlertDialog;
import com.cyvolio.shortvideo.helper.PermissionHelper;
import com.cyvolio.shortvideo.upload.QiniuUploader;
import com.cyvolio.shortvideo.upload.Uploader;
import com.cyvolio.shortvideo.view.crop.ImagePathResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BugReportActivity extends BaseActivity implements Uploader.CancelChecker,
        Uploader.CompleteListener {

    /**
     * Gallery and camera request codes are matched again in onActivityResult, and the permission
     * code in onRequestPermissionsResult, so each value must stay distinct.
     */
    private static final int PICK_IMAGE_REQ_CODE = 1011;
    private static final int CAPTURE_IMAGE_REQ_CODE = 1012;
    private static final int CAMERA_PERMISSION_REQ_CODE = 3004;

    /**
     * Preview views in the order they were added; each view's tag is its ImageItem. This order
     * decides both the gcid order in the report and which upload token goes with which file.
     */
    private List<View> imageViews = new ArrayList<>();
    private TextView submitButton, imageHint;
    private ImageView addImageButton;
    /**
     * Uploads reported back through onComplete in the current round, compared against
     * imageViews.size() to detect the last one.
     */
    private int uploadedCount;
    private LinearLayout imageContainer;
    /**
     * Trimmed field texts kept by the text watchers; both stay null until the user types in that
     * field.
     */
    private String content, contact;
    private Context appContext;
    private Uploader uploader;
    /**
     * Last time passed into an upload bundle; rewritten for every image in uploadImages.
     */
    private Long uploadTime;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_bug_report;
    }

    @Override
    protected boolean useToolbar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The uploader and the application context are set before any click can reach uploadImages
        // or setupStatusBar, which read them.
        uploader = new QiniuUploader(this);
        appContext = getApplicationContext();
        isHuaweiDevice();
        initInputViews();
    }

    /**
     * Wires the header and its two buttons. On Lollipop and later the header's top padding becomes
     * the status bar height plus 8dp, with 8dp at the bottom.
     */
    private void isHuaweiDevice() {
        RelativeLayout bugReportHeader = (RelativeLayout) findViewById(R.id.ll_bug_report_header);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            bugReportHeader.setPadding(0,
                    AppUtils.getStatusBarHeight(this) + AppUtils.dpToPx(this, 8f), 0,
                    AppUtils.dpToPx(this, 8f));
        }
        submitButton = (TextView) findViewById(R.id.tv_bug_report_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no images the report goes straight out; with images, uploadImages runs
                // first and submitReport is reached later from onComplete after the last upload.
                if (imageViews.size() == 0) {
                    showLoading(null, getString(R.string.loading));
                    submitReport();
                } else {
                    showLoading(null, getString(R.string.upload_avatar_loading));
                    uploadImages();
                }
            }
        });
        ImageView mClose = (ImageView) findViewById(R.id.iv_bug_report_back);
        if (mClose != null) {
            mClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void initInputViews() {
        imageContainer = (LinearLayout) findViewById(R.id.ll_bug_report_img);
        addImageButton = (ImageView) findViewById(R.id.iv_report_plus);
        addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageSourceDialog();
            }
        });
        imageHint = (TextView) findViewById(R.id.tv_report_img_hint);
        EditText contentEdt = (EditText) findViewById(R.id.et_bug_report);
        contentEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The submit button is enabled only while the trimmed text is non-empty, so input
                // of only spaces, such as "   ", keeps it disabled.
                content = s.toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        EditText contactEdt = (EditText) findViewById(R.id.et_bug_report_contact);
        contactEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Contact is optional; when blank it is passed on as an empty string, or null if
                // the field was never touched.
                contact = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Does nothing when content is empty. The image gcids are read from the ImageItem tags, so all
     * uploads must be finished before this runs.
     */
    private void submitReport() {
        uploadedCount = 0;
        if (!TextUtils.isEmpty(content)) {
            Observable.from(imageViews)
                    .subscribeOn(Schedulers.io())
                    .distinct()
                    .takeUntil(Observable.create(new Observable.OnSubscribe<Boolean>() {

                        @Override
                        public void call(Subscriber<? super Boolean> subscriber) {

                        }
                    }));
            // The reduce starts from "" and adds a comma only after the first value: gcids a, b, c
            // give "a", then "a,b", then "a,b,c". With no images the result stays "" and null is
            // sent instead.
            RxUtils.subscribeOnMain(Observable.from(imageViews)
                    .map((new Func1<View, ImageItem>() {

                        @Override
                        public ImageItem call(View view) {
                            return (ImageItem) view.getTag();
                        }
                    }))
                    .map(new Func1<ImageItem, String>() {
                        @Override
                        public String call(ImageItem imageItem) {
                            return imageItem.gcid;
                        }
                    }).reduce("", new rx.functions.Func2<String, String, String>() {
                        @Override
                        public String call(String joined, String gcid) {

                            if (!TextUtils.isEmpty(joined)) {
                                return joined + "," + gcid;
                            }
                            return gcid;
                        }
                    }).map(new Func1<String, CommonResultResponse>() {

                        @Override
                        public CommonResultResponse call(String gcidStr) {
                            // Besides the text, the request carries the device model with spaces
                            // turned into underscores ("Pixel 3" becomes "Pixel_3"), the network
                            // type name from setupStatusBar and the screen size from close().
                            return UserApiImpl.getInstance().submitFeedback(content,
                                    TextUtils.isEmpty(gcidStr) ? null : gcidStr, contact,
                                    android.os.Build.MODEL.replaceAll(" ", "_"),
                                    setupStatusBar(), close());
                        }
                    }), new Action1<CommonResultResponse>() {

                        @Override
                        public void call(CommonResultResponse response) {
                            dismissLoading();
                            // A null response counts as failure and keeps the screen open so the
                            // user can retry; any non-null response closes it.
                            if (response == null) {
                                showToast(R.string.bug_report_failed);
                            } else {
                                showToast(R.string.bug_report_success);
                                finish();
                            }
                        }
                    });
        }
    }

    /**
     * Asks the server for upload tokens for all images in one request, running on the io
     * scheduler, and then starts one upload per returned entry.
     */
    private void uploadImages() {
        uploadedCount = 0;
        RxUtils.subscribeWithObserver(Observable.create(new Observable.OnSubscribe<UploadResponse>() {
            @Override
            public void call(Subscriber<? super UploadResponse> j) {

                try {
                    UploadResponse response = HttpClientManager.getInstance(ShortVideoApplication.getInstance().getApplicationContext()).getDefaultRetrofit()
                            .create(UserApiService.class)
                            .getUploadTokens("sc", buildImagesJson())
                            .executeBody();
                    // An IOException from the request goes to the catch below; this network check
                    // runs only after the call has returned.
                    if (!ConnectivityUtils.isNetworkAvailable(ShortVideoApplication.getInstance().getApplicationContext())) {
                        j.onError(new Throwable(ShortVideoApplication.getInstance().getApplicationContext().getString(R.string.network_not_available)));
                    } else if (response == null ||
                            response.code != 0) {
                        j.onError(new Throwable(ShortVideoApplication.getInstance().getApplicationContext().getString(R.string.upload_image_failed)));
                    } else if (response.data == null || response.data.length == 0) {
                        j.onError(new Throwable(ShortVideoApplication.getInstance().getApplicationContext().getString(R.string.upload_image_failed)));
                    } else {
                        j.onNext(response);
                    }
                    j.onCompleted();
                } catch (IOException e) {
                    e.printStackTrace();
                    j.onError(e);
                }
            }

        }).subscribeOn(Schedulers.io()), new Subscriber<UploadResponse>() {
            @Override
            public void onCompleted() {
                // Loading stays until the uploads report back through onComplete.
            }

            @Override
            public void onError(Throwable e) {
                dismissLoading();
                // For the branches above, the message is the localized text placed in the
                // Throwable, so the toast shows that text.
                showToast(e.getLocalizedMessage());
            }

            @Override
            public void onNext(UploadResponse uploadResponse) {
                // Entry i is paired with imageViews.get(i), so the response must list its entries
                // in the order the images were sent and hold no more entries than there are
                // images.
                for (int i = 0; i < uploadResponse.data.length; i++) {
                    uploadTime = System.currentTimeMillis();
                    Bundle bundle = QiniuUploader.buildBundle(uploadResponse.data[i].gcid, uploadResponse.data[i].uploadToken,
                            uploadTime);
                    ImageItem item = (ImageItem) imageViews.get(i).getTag();
                    // Both callbacks are this activity: isCancelled never cancels, and onComplete
                    // counts the finished upload.
                    uploader.upload(item.path, null, BugReportActivity.this, BugReportActivity.this, bundle);
                }
            }
        });
    }

    /**
     * Builds the metadata array for the token request, one object per image in imageViews order.
     * On a JSONException the method returns "".
     */
    private String buildImagesJson() {
        String json = "";
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < imageViews.size(); i++) {
                ImageItem item = (ImageItem) imageViews.get(i).getTag();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("gcid", item.gcid);
                jsonObject.put("size", item.size);
                jsonObject.put("path", item.path);
                jsonObject.put("createTime", item.createTime);
                // putOpt adds nothing when the value is null, so these four keys do not appear in
                // the output.
                jsonObject.putOpt("chunk", null);
                jsonObject.putOpt("crc32", null);
                jsonObject.putOpt("hash", null);
                jsonObject.putOpt("title", null);
                jsonArray.put(jsonObject);
            }
            json = jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private void showImageSourceDialog() {
        String[] sourceStrings = getResources().getStringArray(R.array.array_upload_avatar);
        CustomAlertDialog dialog = new CustomAlertDialog.Builder(this)
                .setItems(sourceStrings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 opens the gallery and index 1 goes through the camera permission
                        // flow; any other index is ignored.
                        switch (which) {
                            case 0: {
                                pickFromGallery();
                                break;
                            }
                            case 1: {
                                requestCameraPermission();
                                break;
                            }
                        }
                    }
                }).create();
        dialog.show();
    }

    private void requestCameraPermission() {
        // Storage is checked first because the captured photo is written to and read back from
        // external storage.
        if (PermissionHelper.isPermissionDenied(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            showToast(R.string.sdcard_permission_lack);
            return;
        }
        if (PermissionHelper.isPermissionDenied(this, Manifest.permission.CAMERA)) {
            showToast(R.string.camera_permission_lack);
            return;
        }
        PermissionHelper.checkSinglePermission(this,
                Manifest.permission.CAMERA,
                new PermissionHelper.SinglePermissionCallback() {
                    @Override
                    public void onGranted() {
                        captureFromCamera();
                    }

                    @Override
                    public void onDenied(String permission) {
                        // The system answer arrives in onRequestPermissionsResult under
                        // CAMERA_PERMISSION_REQ_CODE, which starts the capture if granted.
                        PermissionHelper.requestPermissionsWithCode(BugReportActivity.this,
                                CAMERA_PERMISSION_REQ_CODE, new String[]{Manifest.permission.CAMERA});
                    }

                    @Override
                    public void onShowRationale(String permission) {
                        showToast(R.string.camera_permission_lack);
                    }
                });
    }

    /**
     * Refuses when storage read permission is denied; the picked image comes back in
     * onActivityResult under PICK_IMAGE_REQ_CODE.
     */
    private void pickFromGallery() {
        if (PermissionHelper.isPermissionDenied(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            showToast(R.string.sdcard_permission_lack);
            return;
        }
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, PICK_IMAGE_REQ_CODE);
    }

    /**
     * Path the camera writes into, set by captureFromCamera and read by handleCameraResult after
     * the camera returns.
     */
    private String capturePath;

    private void captureFromCamera() {
        // The name has second resolution on a 12-hour clock, so two captures in the same second,
        // or exactly twelve hours apart, share one name; the existing file is deleted and
        // replaced.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
        String date = sDateFormat.format(new Date());
        String captureImgName = date;
        capturePath = Environment.getExternalStorageDirectory().toString() + File.separator
                + captureImgName + ".jpg";
        File file = new File(capturePath);
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            // The camera app is told to write to this file through EXTRA_OUTPUT, which is why the
            // result intent is not read for the camera case.
            Uri mOutPutFileUri = Uri.fromFile(file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
            startActivityForResult(intent, CAPTURE_IMAGE_REQ_CODE);
        } catch (IOException e) {
            e.printStackTrace();
            showToast(R.string.load_image_failed);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving the list unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAPTURE_IMAGE_REQ_CODE: {
                    handleCameraResult();
                    break;
                }
                case PICK_IMAGE_REQ_CODE: {
                    handleNoticeIntent(data);
                    break;
                }
            }
        }
    }

    /**
     * Only runs while external storage is mounted. The captured file is kept and a compressed copy
     * named by the current millisecond is what gets listed and uploaded.
     */
    private void handleCameraResult() {
        try {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                String path = Environment.getExternalStorageDirectory().toString() + File.separator
                        + System.currentTimeMillis() + ".jpg";
                path = compressImage(capturePath, path, 50);

                String uri_str = "file://" + path;
                ImageItem item = new ImageItem();
                item.uri = Uri.parse(uri_str);
                // The gcid is taken from the compressed copy, so it names the exact bytes that
                // will be uploaded.
                item.gcid = FileDigest.sha1File(path);
                item.path = path;
                item.size = getFileSize(path);
                item.createTime = System.currentTimeMillis();
                addImageItem(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast(R.string.load_image_failed);
        }
    }

    private void handleNoticeIntent(Intent data) {
        String path = ImagePathResolver.resolve(this, data.getData());
        // Only lower- or upper-case ".gif" endings are refused; a name such as ".Gif" passes to
        // compression.
        if (path != null && (path.endsWith(".gif") || path.endsWith(".GIF"))) {
            showToast(R.string.gif_not_support);
            return;
        }
        // Any exception from compressing or hashing, including a path that could not be resolved,
        // ends in the load-failed toast and no image is added.
        try {
            String newImagePath = Environment.getExternalStorageDirectory().toString() + File.separator + System.currentTimeMillis() + ".jpg";
            path = compressImage(path, newImagePath, 50);
            String uri_str = "file://" + path;
            ImageItem item = new ImageItem();
            item.uri = Uri.parse(uri_str);
            item.gcid = FileDigest.sha1File(path);
            item.path = path;
            item.size = getFileSize(path);
            item.createTime = System.currentTimeMillis();
            addImageItem(item);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(R.string.load_image_failed);
        }
    }

    /**
     * Reads originPath, downsamples it toward 480x800, rotates it upright and writes it as JPEG to
     * targetPath, replacing any file there. The source file is left as it was.
     */
    public static String compressImage(final String originPath,
                                       final String targetPath, int quality) throws IOException {
        Bitmap bm = decodeSampledBitmap(originPath);

        int degree = getExifRotation(originPath);
        if (degree != 0) {
            bm = rotateBitmap(bm, degree);
        }
        File oFile = new File(targetPath);
        if (!oFile.exists()) {
            // A missing target gets its parent directories created first so the stream below can
            // open it.
            oFile.getParentFile().mkdirs();
        } else {
            oFile.delete();
        }
        FileOutputStream out = new FileOutputStream(oFile);
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            out.close();
        }
        return oFile.getPath();
    }

    /**
     * Only the three pure rotation tags map to degrees; normal, missing, flipped or transposed
     * orientations all give 0.
     */
    public static int getExifRotation(final String filepath) throws IOException {
        ExifInterface exif = new ExifInterface(filepath);
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        int attributeInt = orientation;
        switch (attributeInt) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * A null bitmap gives null. The filter flag smooths pixels when the result is resampled.
     */
    public static Bitmap rotateBitmap(final Bitmap bitmap,
                                      final int degree) {
        Bitmap rotatedBitmap = null;
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            rotatedBitmap                = Bitmap.createBitmap(bitmap, 0,
                    0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return rotatedBitmap;
    }

    /**
     * Returns the smaller of the rounded height and width ratios. For a 3000x4000 image against
     * 480x800: round(4000/800)=5, round(3000/480)=6, result 5, decoding at about 600x800.
     */
    public static int calculateInSampleSize(final BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {

        final int originHeight = options.outHeight;
        final int originWidth = options.outWidth;
        int inSampleSize = 1;

        if (originHeight > reqHeight || originWidth > reqWidth) {
            final int halfHeight = Math.round((float) originHeight
                    / (float) reqHeight);
            final int halfWidth = Math.round((float) originWidth
                    / (float) reqWidth);
            // A ratio can round to 0, as with a 300-pixel height against 800; BitmapFactory treats
            // any inSampleSize below 1 as 1.
            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
        }
        return inSampleSize;
    }

    /**
     * Two passes: the first with inJustDecodeBounds fills only outWidth and outHeight, the second
     * decodes pixels at the computed sample size.
     */
    public static Bitmap decodeSampledBitmap(String imagePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        int reqWidth = 480;
        int reqHeight = 800;
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        options.inJustDecodeBounds = false;
        bitmap                       = BitmapFactory.decodeFile(imagePath,
                options);
        return bitmap;
    }

    /**
     * Gives 0 when the path does not exist or is a directory.
     */
    private long getFileSize(String path) {
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            return file.length();
        }
        return 0;
    }

    /**
     * Adds a preview with its own delete button and keeps the ImageItem as the view's tag. The add
     * button hides at three images, which is how the three-image limit is kept.
     */
    private void addImageItem(ImageItem imageItem) {
        LogUtils.verbose("ImageInfo", "img count " + imageViews.size() + "path " +
                imageItem.path);
        final View itemView = View.inflate(this,
                R.layout.item_bug_report, null);
        itemView.findViewById(R.id.iv_report_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(itemView);
            }
        });
        SimpleDraweeView imgView = (SimpleDraweeView) itemView.findViewById(R.id.iv_report_img);
        imgView.setImageURI(imageItem.uri);
        itemView.setTag(imageItem);
        imageContainer.addView(itemView);
        imageViews.add(itemView);
        if (imageViews.size() > 0) {
            imageHint.setVisibility(View.GONE);
        }
        if (imageViews.size() >= 3) {
            addImageButton.setVisibility(View.GONE);
        }
    }

    private void showDeleteDialog(final View view) {
        CustomAlertDialog dialog = new CustomAlertDialog.Builder(this)
                .setMessage(R.string.tip)
                .setTitleResource(R.string.dialog_delete_img)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The view is hidden but left in the container; removing it from
                                // imageViews is what keeps it out of the upload and the report.
                                view.setVisibility(View.GONE);
                                imageViews.remove(view);
                                if (imageViews.size() == 0) {
                                    imageHint.setVisibility(View.VISIBLE);
                                }
                                if (imageViews.size() < 3) {
                                    addImageButton.setVisibility(View.VISIBLE);
                                }
                                LogUtils.verbose("ImageInfo", "img count " + imageViews.size());
                            }
                        }).create();
        dialog.show();
        // The keyboard is hidden so it does not cover the dialog.
        AppUtils.toggleSoftInput(this, false);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CAMERA_PERMISSION_REQ_CODE: {
                // Any granted entry counts as granted; only CAMERA is requested with this code.
                boolean granted = false;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        granted = true;
                    }
                }
                if (granted) {
                    captureFromCamera();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public boolean isCancelled(String key, String token, Long requestId) {
        return false;
    }

    @Override
    public void onComplete(String key, String token, Long requestId, int status) {
        // uploadImages and submitReport reset this counter to 0, so a later upload round starts
        // counting from zero.
        uploadedCount++;
        // When offline, loading is dismissed and the report is not sent, even if this was the last
        // upload.
        if (!ConnectivityUtils.isNetworkAvailable(this)) {
            dismissLoading();
            showToast(R.string.network_not_available);
        } else {
            LogUtils.verbose("BugReportActivity", " upload id is " + (requestId));
            if (uploadedCount == imageViews.size()) {
                LogUtils.verbose("BugReportActivity", " all image is uploaded");
                submitReport();
            }
        }
    }


    /**
     * Per-image data: uri for the preview, gcid from FileDigest.sha1File of the compressed file,
     * its path and byte size, and the time it was added.
     */
    private static class ImageItem {
        private Uri uri;
        private String gcid;
        private String path;
        private long size;
        private long createTime;
    }

    /**
     * Returns the default display size as width_height, so 1080 by 1920 gives "1080_1920"; sent
     * with the report.
     */
    public String close() {
        Display display = getWindowManager().getDefaultDisplay();
        int w = display.getWidth();
        int h = display.getHeight();
        String wh = "" + w + "_" + h;
        return wh;
    }

    /**
     * These values must match the codes returned by ConnectivityUtils.getNetworkType, or the names
     * below will be wrong.
     */
    private static final int INVIER_NETWORK_TYPE_UNKNOWN = 0;
    private static final int INVIER_NETWORK_TYPE_OFF = -1;
    private static final int INVIER_NETWORK_TYPE_WIFI = 1;
    private static final int INVIER_NETWORK_TYPE_2G = 2;
    private static final int INVIER_NETWORK_TYPE_3G = 3;
    private static final int INVIER_NETWORK_TYPE_4G = 4;

    /**
     * Maps the ConnectivityUtils type codes -1 to 4 to names. Any other code gives "unknown".
     */
    public String setupStatusBar() {
        int net = ConnectivityUtils.getNetworkType(appContext);
        String netType = "unknown";
        switch (net) {
            case INVIER_NETWORK_TYPE_OFF: {
                netType = "off";
                break;
            }
            case INVIER_NETWORK_TYPE_UNKNOWN: {
                netType = "unknown";
                break;
            }
            case INVIER_NETWORK_TYPE_WIFI: {
                netType = "wifi";
                break;
            }
            case INVIER_NETWORK_TYPE_2G: {
                netType = "2g";
                break;
            }
            case INVIER_NETWORK_TYPE_3G: {
                netType = "3g";
                break;
            }
            case INVIER_NETWORK_TYPE_4G: {
                netType = "4g";
                break;
            }
        }
        return netType;
    }
}
