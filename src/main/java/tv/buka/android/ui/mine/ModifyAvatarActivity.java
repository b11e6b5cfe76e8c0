/*
 * Lets the user replace their profile picture: an action sheet offers the camera or the gallery,
 * and the chosen picture goes to the system crop activity for a square 260 by 260 result. The
 * cropped file is then uploaded as a multipart PNG. The upload reply names the stored file, which
 * is joined to a base path and sent in a second request that saves the avatar on the account.
 * Results from the three external activities come back through onActivityResult, keyed by the
 * request codes, so the steps run in a fixed order: pick or shoot, crop, upload, update. The two
 * temp files live in fields and in saved state because the camera and crop apps write to them
 * while this screen is in the background.
 */
package tv.buka.android.ui.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Priority;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.tencent.bugly.crashreport.BuglyLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.buka.android.R;
import tv.buka.android.base.BaseActivity;
import tv.buka.android.entity.BaseResult;
import tv.buka.android.entity.UserInfoEntity;
import tv.buka.android.net.ApiClient;
import tv.buka.android.net.UploadApiClient;
import tv.buka.android.util.FileUtil;
import tv.buka.android.util.GlideApp;
import tv.buka.android.util.PackageUtil;
import tv.buka.android.util.SPUtil;
import tv.buka.android.view.alertview.AlertView;
import tv.buka.android.view.alertview.OnItemClickListener;

public class ModifyAvatarActivity extends BaseActivity {
    /**
     * Request codes that tell onActivityResult which external step has just finished; they must
     * stay distinct from each other.
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int ALBUM_REQUEST_CODE = 2;
    private static final int CROP_REQUEST_CODE = 3;
    @BindView(R.id.iv_bar_back)
    ImageView mIvBarBack;
    @BindView(R.id.tv_bar_title)
    TextView mTvBarTitle;
    @BindView(R.id.iv_avatar)
    ImageView mIvAvatar;
    @BindView(R.id.tv_modify_avatar)
    TextView mTvModifyAvatar;
    /**
     * Target of the camera's full-size picture; withCamera creates a new one on each launch, and
     * it is read back when the camera returns.
     */
    private File mTempCameraFile;
    /**
     * Where the crop app writes its output; getTempCropFile creates it lazily and reuses it for
     * every crop while this instance lives.
     */
    private File mTempCropFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_avatar);
        ButterKnife.bind(this);
        // Null on a first launch; on a re-created screen it restores both files so a pending
        // camera or crop result can still be found.
        if (savedInstanceState != null) {
            mTempCameraFile = (File) savedInstanceState.getSerializable("camera_file");
            mTempCropFile = (File) savedInstanceState.getSerializable("crop_file");
        }
        init();
    }

    /**
     * The camera and crop apps write to these files; a screen made anew while they are in front
     * reads them back from here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("camera_file", mTempCameraFile);
        outState.putSerializable("crop_file", mTempCropFile);
    }

    private void init() {
        mGson = new Gson();
        mTvBarTitle.setText(getString(R.string.modifyAvatar));
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)     //状态栏颜色
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init();
        // Shows the avatar URL cached in preferences under user_avatar, the same key modifyAvatar
        // writes after a successful change, so a reopened screen shows the latest avatar.
        GlideApp.with(this)     //图片全路径地址
                .load((String) SPUtil.get(this,"user_avatar",""))
                .priority(Priority.HIGH)                //优先级
                .placeholder(R.drawable.default_avatar)     //加载过程占位图
                .error(R.drawable.default_avatar)           //加载错误占位图
                .into(mIvAvatar);
    }

    @OnClick({R.id.tv_modify_avatar, R.id.iv_bar_back, R.id.tv_bar_title})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_modify_avatar:
                showDialog();
                break;
            case R.id.iv_bar_back:
                finish();
                break;
        }
    }

    private void showDialog() {
        // Action sheet with two entries; their positions 0 and 1 are mapped to camera and gallery
        // by takePhoto.
        AlertView alertView = new AlertView("修改用户头像", null, "取消"
                , null, new String[]{"拍照", "从相册中选择"}, this, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                takePhoto(position);
            }
        });
        alertView.show();
    }

    /**
     * Position 0 is the first sheet entry (camera) and 1 the second (gallery); any other position
     * does nothing.
     */
    private void takePhoto(int position) {
        switch (position) {
            case 0:
                withCamera();
                break;
            case 1:
                withAlbum();
                break;
        }
    }

    private void withCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A new temp file on each launch keeps an earlier shot from being reused; with
        // EXTRA_OUTPUT the camera writes the full image to this file instead of returning a
        // thumbnail in the intent.
        mTempCameraFile = FileUtil.getTempMediaFile();
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempCameraFile));
        startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
    }

    private void withAlbum() {
        // Any image picker may answer; the result carries a content URI in data.getData().
        Intent albumIntent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        startActivityForResult(albumIntent, ALBUM_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling any of the three steps ends the flow here, so no upload happens; the temp
        // files stay as they are.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case ALBUM_REQUEST_CODE:
                Uri uri = data.getData();
                // Equal width and height make startCrop ask the crop app for a 1:1 aspect.
                startCrop(uri, 260, 260);
                break;
            case CAMERA_REQUEST_CODE:
                // The camera returns no URI when EXTRA_OUTPUT is set, so the file chosen in
                // withCamera is used instead.
                startCrop(Uri.fromFile(mTempCameraFile), 260, 260);
                break;
            case CROP_REQUEST_CODE:
                // The crop app wrote into the file that startCrop obtained from getTempCropFile,
                // so this call returns that same file.
                sendImage(getTempCropFile());
                break;
        }
    }

    private void sendImage(File file) {
        if (file == null) {
            Toast.makeText(ModifyAvatarActivity.this, "图片格式无效", Toast.LENGTH_SHORT).show();
            return;
        }
        // Builds a form with two plain fields plus the image part, which is labelled image/png
        // whatever the crop app actually wrote.
        MediaType TYPE_PNG = MediaType.parse("image/png");
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        builder.addFormDataPart("file_directory_id", "3");
        builder.addFormDataPart("type", "png");

        RequestBody body = RequestBody.create(TYPE_PNG, file);
        builder.addFormDataPart("file", "android-img" + 0 + ".png", body);
        RequestBody requestBody = builder.build();
        showLoadingDialog("图片上传中...");
        // The upload runs on the io scheduler and its reply is handled on the main thread;
        // doAfterTerminate hides the loading dialog after success or error.
        UploadApiClient.uploadImage(requestBody).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new Action() {

                    @Override
                    public void run() throws Exception {
                        closeLoadingDialog();
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull String body) throws Exception {
                        // A reply shaped like a JSON array is a success whose first element is the
                        // stored file name, e.g. ["abc.png"] gives the base path, a separator and
                        // abc.png, which goes to modifyAvatar. An empty array does nothing, and
                        // any other body is read as a BaseResult and its message is shown.
                        if (body.startsWith("[") && body.endsWith("]")) {
                            JSONArray jsonArray = new JSONArray(body);
                            if (jsonArray != null && jsonArray.length() > 0) {
                                modifyAvatar("http://manager.example/file/load/avatar" + File.separator + jsonArray.get(0));
                            }
                        } else {
                            BaseResult baseResult = mGson.fromJson(body, BaseResult.class);
                            showDialog(baseResult.getErrormsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        closeLoadingDialog();
                        BuglyLog.e(TAG, "upload error :" + throwable.getMessage());
                        Toast.makeText(ModifyAvatarActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void modifyAvatar(String url) {
        // Sends the new avatar URL together with the stored token and the device IMEI.
        ApiClient.modifyAcatar(url
                , (String) SPUtil.get(this, "token", ""), PackageUtil.getIMEI(ModifyAvatarActivity.this))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new Action() {

                    @Override
                    public void run() throws Exception {
                        closeLoadingDialog();
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull String body) throws Exception {
                        JSONObject jsonObject = new JSONObject(body);
                        // A reply without an errorcode key is taken as the updated user record:
                        // its avatar URL is cached for init and loaded into the image view at
                        // once.
                        if (!jsonObject.has("errorcode")) {
                            UserInfoEntity.UserData userData = mGson.fromJson(body, UserInfoEntity.UserData.class);
                            SPUtil.put(ModifyAvatarActivity.this, "user_avatar", userData.user_avatar_url);
                            GlideApp.with(ModifyAvatarActivity.this)     //图片全路径地址
                                    .load(userData.user_avatar_url)
                                    .priority(Priority.HIGH)                //优先级
                                    .placeholder(R.drawable.default_avatar)     //加载过程占位图
                                    .error(R.drawable.default_avatar)           //加载错误占位图
                                    .into(mIvAvatar);
                        } else {
                            BaseResult baseResult = mGson.fromJson(body, BaseResult.class);
                            showDialog(baseResult.getErrormsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        closeLoadingDialog();
                        BuglyLog.e(TAG, "modifyAvatar error :" + throwable.getMessage());
                        Toast.makeText(ModifyAvatarActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void startCrop(Uri uri, int outputX, int outputY) {
        // Decodes the picture through the content resolver and inserts a copy into MediaStore,
        // which yields a content URI string the crop app can open; camera files and gallery URIs
        // both go this way, so each crop adds an image to the gallery.
        Bitmap bitmap = null;
        String imagePath = "";
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            imagePath = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "", "");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If decoding throws or the insert yields no path, the bitmap or path stays at its initial
        // value and a toast is shown instead of cropping.
        if(bitmap != null && !TextUtils.isEmpty(imagePath)){
            // The decoded bitmap is no longer needed once the MediaStore copy exists.
            bitmap.recycle();
            Uri newUri = Uri.parse(imagePath);
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(newUri, "image/*");
            cropIntent.putExtra("crop", "true");
            // Equal sizes lock the crop frame to 1:1; otherwise the crop is only asked to scale.
            if (outputX == outputY) {
                cropIntent.putExtra("aspectX", 1);
                cropIntent.putExtra("aspectY", 1);
            } else {
                cropIntent.putExtra("scale", true);
            }
            cropIntent.putExtra("outputX", outputX);
            cropIntent.putExtra("outputY", outputY);
            // With return-data false and EXTRA_OUTPUT set, the crop result lands in the temp file
            // rather than in the returned intent.
            cropIntent.putExtra("return-data", false);
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempCropFile()));
            startActivityForResult(cropIntent, CROP_REQUEST_CODE);
        } else {
            Toast.makeText(ModifyAvatarActivity.this, "图片格式无效", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates the file on first use; after that it never returns null for this instance.
     */
    private File getTempCropFile() {
        if (mTempCropFile == null) {
            mTempCropFile = FileUtil.getTempMediaFile();
        }
        return mTempCropFile;
    }
}
