/*
 * Builds a profile-picture screen as a RelativeLayout for a host Activity: a title, the current
 * head image, album and camera buttons, a row of recommended pictures, a save button and a close
 * button. Construction fetches user info with GetUserInfoTask, reads the head_pic URL and
 * downloads it on a new thread that posts the Bitmap back through bitmapHandler. Album and camera
 * actions start activities with request codes 1 and 2, and the host must forward results to
 * onActivityResult, which passes images to ProfilePhotoHelper.cropPic and, for code 3, uploads the
 * saved picture with ModifyUserHeadShotTask before reloading the head image. Save and close pass
 * uploadResponse, or null when opened from login, to the host's callback and finish it, while an
 * optional UploadProgress set through setProgress is shown during uploads.
 */
package com.qihoo.gamecenter.sdk.login.plugin.profile.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.theme.ThemeHelper;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.util.ErrorLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.HeadPicDownloader;
import com.qihoo.gamecenter.sdk.login.plugin.utils.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;
import com.qihoo.gamecenter.sdk.login.plugin.profile.ProfilePhotoHelper;
import com.qihoo.gamecenter.sdk.login.plugin.profile.task.GetUserInfoTask;
import com.qihoo.gamecenter.sdk.login.plugin.profile.task.ModifyUserHeadShotTask;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowProfileDialog extends RelativeLayout {
    /**
     * Host activity, set only by the three-argument constructor; it must also be a
     * CallbackActivity because finishWithResult casts it.
     */
    private Activity activity;
    private Intent intent;
    private ThemeHelper drawableLoader;
    /**
     * Read from the intent's is_from_login extra; it decides whether the remind flag is written
     * and whether save and close return null instead of uploadResponse.
     */
    private boolean isFromLogin = false;

    private RelativeLayout contentLayout;
    private ImageView headImage;
    private TextView albumButton, takePhotoButton;
    private Button saveButton;
    private ImageView closeButton;
    /**
     * Bitmap currently shown in headImage, kept so showHeadBitmap can recycle it once a newer one
     * replaces it.
     */
    private Bitmap headBitmap;
    /**
     * Shared target file: the camera writes here, and the same file is passed to saveCroppedPic
     * for request code 3.
     */
    public File headPicFile = new File(Environment.getExternalStorageDirectory() + "/360GameSDK/360head_protarit.jpg");

    /**
     * Optional overlay that stays null until setProgress is called, so every use is null-checked.
     */
    private UploadProgress progress;
    /**
     * Raw JSON of the most recent upload callback, whether it succeeded or not; null until an
     * upload finishes.
     */
    public String uploadResponse;
    private String token;


    /**
     * Builds no views and leaves activity null, so finishWithResult does nothing for an instance
     * made this way.
     */
    public ShowProfileDialog(Context context) {
        super(context);

    }

    /**
     * Field initializers have already run here, so clickListener, recommendPicClickListener and
     * bitmapHandler are ready before buildViews wires them up; intent must not be null, since
     * getBooleanExtra is called on it.
     */
    public ShowProfileDialog(Activity activity, String token, Intent intent) {
        super(activity);
        this.activity = activity;
        this.token = token;
        this.intent = intent;
        this.drawableLoader = ThemeHelper.getInstance(activity);
        isFromLogin = intent.getBooleanExtra("is_from_login", false);
        // When opened from login the remind flag is set to true up front; choosing a picture later
        // sets it to false, and closing sets it to true again.
        if (isFromLogin) {
            ProfilePhotoHelper.saveRemindFlag(activity, UserInfo.getUserId(), true);
        }

        // Creating the directory here lets the camera write headPicFile; takePhoto repeats the
        // same check before each capture.
        File outputFileDir = headPicFile.getParentFile();
        if (!outputFileDir.exists()) {
            outputFileDir.mkdirs();
        }

        setBackgroundDrawable(ThemeHelper.getDrawable(-1073741797));
        setGravity(Gravity.CENTER);
        // buildViews must run before loadUserHeadPic, because the downloaded bitmap is drawn into
        // headImage, which buildViews creates.
        buildViews();
        loadUserHeadPic();
    }

    /**
     * ThemeHelper drawable ids for the recommended pictures; each id is applied as the image,
     * stored as the view's tag and later passed to saveRecommendPic.
     */
    private static final int[] recommendPicIds = new int[]{
            1073741859,
            1073741860,
            1073741861,
            1073741862,
    };

    /**
     * 组装ui控件
     */
    private void buildViews() {
        // Layout inside the 272dp body: the 60dp head image sits top-left, the two 38dp-high
        // buttons sit 11dp from the top on the right, the recommended row starts at 62dp just
        // below the head image, and the save button starts at 154dp.
        Activity act = activity;
        final int UI_PADDING_1 = UiUtils.dipToPx(act, 16);
        final int UI_PADDING_2 = UiUtils.dipToPx(act, 18);

        RelativeLayout.LayoutParams contentLayoutLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLayoutLP.topMargin = UI_PADDING_1;
        contentLayoutLP.bottomMargin = UI_PADDING_2;
        contentLayout = new RelativeLayout(act);
        contentLayout.setLayoutParams(contentLayoutLP);
        addView(contentLayout);

        TextView topTitle = new TextView(act);
        LayoutParams topTitleLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        topTitleLP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        topTitleLP.topMargin = UiUtils.dipToPx(act, 8);
        topTitle.setLayoutParams(topTitleLP);
        // Ordinal 1 becomes the title's view id; the body's BELOW rule finds the title by the same
        // ordinal, and NULL_VIEW_ID keeps 0 off both views.
        topTitle.setId(ProfileViewId.PROFILE_TITLE_ID.ordinal());
        topTitle.setGravity(Gravity.CENTER);
        topTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TITLE_SIZE);
        topTitle.setTextColor(Color.parseColor("#FF7F16"));
        topTitle.getPaint().setFakeBoldText(true);
        topTitle.setText(StringResources.getString(StringResources.StringKey.sethead_dlg_title));
        contentLayout.addView(topTitle, topTitleLP);

        RelativeLayout middleBodyLayout = new RelativeLayout(act);
        LayoutParams bodyLP = new RelativeLayout.LayoutParams(UiUtils.dipToPx(act, 272), LayoutParams.WRAP_CONTENT);
        bodyLP.bottomMargin = UiUtils.dipToPx(act, 10);
        bodyLP.topMargin = UiUtils.dipToPx(act, 14);
        bodyLP.addRule(RelativeLayout.BELOW, ProfileViewId.PROFILE_TITLE_ID.ordinal());
        bodyLP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        middleBodyLayout.setId(ProfileViewId.PROFILE_BODY_ID.ordinal());
        middleBodyLayout.setLayoutParams(bodyLP);
        contentLayout.addView(middleBodyLayout, bodyLP);

        int tempWidth = UiUtils.dipToPx(act, 60);
        headImage = new ImageView(act);
        headImage.setScaleType(ScaleType.FIT_XY);
        LayoutParams headImageLP = new RelativeLayout.LayoutParams(tempWidth, tempWidth);
        // -1 is the value of RelativeLayout.TRUE, the same flag the other rules pass by name.
        headImageLP.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        headImageLP.addRule(9, -1);//RelativeLayout.ALIGN_PARENT_LEFT
        headImageLP.addRule(10, -1);//RelativeLayout.ALIGN_PARENT_TOP


        Drawable headPicDrawable = ThemeHelper.getDrawable(1073741858);
        Drawable imageViewBackground = ThemeHelper.getDrawable(1073741863);
        headImage.setImageDrawable(headPicDrawable);
        headImage.setBackgroundDrawable(imageViewBackground);
        middleBodyLayout.addView(headImage, headImageLP);


        albumButton = new TextView(act);

        tempWidth = UiUtils.dipToPx(act, 110);
        int tempHeight = UiUtils.dipToPx(act, 38);

        TextView textView = albumButton;
        int tempTopMargin = UiUtils.dipToPx(act, 11);
        // A 104dp right margin equals the camera button's width, so the album button ends where
        // the camera button begins at the right edge.
        int tempRightMargin = UiUtils.dipToPx(act, 104);
        final int _padding1 = UiUtils.dipToPx(act, 14);
        final int _drawablePadding = UiUtils.dipToPx(act, 4);
        RelativeLayout.LayoutParams tempLp = new LayoutParams(tempWidth, tempHeight);
        tempLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        tempLp.topMargin = tempTopMargin;
        tempLp.rightMargin = tempRightMargin;

        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(StringResources.getString(StringResources.StringKey.profile_native_album));
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.CONTENT_SIZE);
        // Both buttons share clickListener, which tells them apart by comparing the clicked view
        // with the stored fields.
        textView.setOnClickListener(clickListener);
        textView.setCompoundDrawablePadding(_drawablePadding);

        drawableLoader.applyDrawable(textView, 1073741864);
        drawableLoader.applySelector(textView, -1073741783, -1073741782, 0);

        textView.setPadding(_padding1, 0, 0, 0);

        middleBodyLayout.addView(textView, tempLp);

        ////////////////////takePhoto/////////////////////////////////////////////
        takePhotoButton = new TextView(act);

        tempWidth = UiUtils.dipToPx(act, 104);
        tempHeight = UiUtils.dipToPx(act, 38);

        textView = takePhotoButton;
        tempTopMargin = UiUtils.dipToPx(act, 11);
        final int _padding2 = UiUtils.dipToPx(act, 8);
        tempLp = new LayoutParams(tempWidth, tempHeight);
        tempLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        tempLp.topMargin = tempTopMargin;

        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(StringResources.getString(StringResources.StringKey.profile_take_picture));
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.CONTENT_SIZE);
        textView.setOnClickListener(clickListener);
        textView.setCompoundDrawablePadding(_drawablePadding);

        drawableLoader.applyDrawable(textView, 1073741868);
        drawableLoader.applySelector(textView, -1073741779, -1073741778, 0);

        textView.setPadding(_padding2, 0, 0, 0);

        middleBodyLayout.addView(textView, tempLp);


        // A 76dp-high row spanning the body; its 62dp top margin places it 2dp below the 60dp head
        // image.
        tempHeight = UiUtils.dipToPx(act, 76);
        tempWidth = LayoutParams.MATCH_PARENT;

        tempTopMargin = UiUtils.dipToPx(act, 62);

        LayoutParams praentLayoutLP = new LayoutParams(tempWidth, tempHeight);

        LinearLayout defaultImgLayout = new LinearLayout(act);
        defaultImgLayout.setOrientation(LinearLayout.HORIZONTAL);

        praentLayoutLP.topMargin = tempTopMargin;
        praentLayoutLP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        ThemeHelper.applyDrawable(defaultImgLayout, -1073741781);
        // The label and the recommended images are added before the row is attached to the body.
        addRecommendPics(defaultImgLayout, act);

        middleBodyLayout.addView(defaultImgLayout, praentLayoutLP);

        saveButton = new Button(act);

        tempHeight = UiUtils.dipToPx(act, 38);
        // 154dp = 62dp row offset + 76dp row height + 16dp gap, so the save button clears the
        // recommended row.
        tempTopMargin = UiUtils.dipToPx(act, 154);

        tempLp = new LayoutParams(LayoutParams.MATCH_PARENT, tempHeight);
        tempLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        tempLp.topMargin = tempTopMargin;

        saveButton.setText(StringResources.getString(StringResources.StringKey.profile_btn_save));
        saveButton.setTextColor(Color.WHITE);
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.BUTTON_SIZE);
        saveButton.setOnClickListener(clickListener);
        drawableLoader.applySelector(saveButton, -1073741764,
                -1073741763,
                -1073741763);

        middleBodyLayout.addView(saveButton, tempLp);

        //close control///////////////////////////
        int threadWidth = (int) UiUtils.dipToPx(activity, 4);
        final int _padding3 = UiUtils.dipToPx(act, 10);
        final int _padding4 = UiUtils.dipToPx(act, 10);
        final int _padding5 = UiUtils.dipToPx(act, 19);
        final int _padding6 = UiUtils.dipToPx(act, 12);
        int _topMargin = 0, _rightMargin = 0;
        // The 32 by 43dp close button with 10/19/10/12dp padding leaves a 12 by 12dp area for the
        // icon: 32 - 10 - 10 = 12 and 43 - 19 - 12 = 12.
        LayoutParams contentLp = new LayoutParams(UiUtils.dipToPx(activity, 32), UiUtils.dipToPx(
                activity, 43));
        contentLp.topMargin = _topMargin;
        contentLp.rightMargin = _rightMargin;
        closeButton = new ImageView(act);
        contentLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        contentLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeButton.setLayoutParams(contentLp);
        closeButton.setPadding(_padding3, _padding5, _padding4, _padding6);
        closeButton.setScaleType(ScaleType.FIT_XY);
        drawableLoader.applySelector(closeButton, 1073741833, 1073741834, 1073741834);
        // Added to this view rather than contentLayout, so it pins to the dialog's top-right
        // corner and ignores contentLayout's 16dp top margin.
        addView(closeButton);
        closeButton.setOnClickListener(clickListener);
    }

    /**
     * 加载当前用户当前头像
     */
    private void loadUserHeadPic() {
        // With no network the method only hides the progress overlay and returns, leaving the
        // current image untouched.
        boolean networkError = !UiUtils.isNetworkAvailable(activity);

        if (networkError) {
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
            return;
        }
        // GetUserInfoTask runs with an empty Intent, and its JSON reply decides what happens next.
        final GetUserInfoTask task = new GetUserInfoTask(
                activity);
        Intent intent = new Intent();
        IDispatcherCallback callback = new IDispatcherCallback() {

            @Override
            public void onFinished(String result) {

                Logger.debug("LoginModule.", "Plugin.ShowProfileDialog", "GetUserInfoTask onFinished : " + result);
                boolean hasError = false;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply with no errno counts as success, since optInt defaults to 0.
                    int errno = jsonObject.optInt("errno", 0);
                    if (errno == 0) {
                        // getJSONObject throws when data is missing, which lands in the catch; a
                        // missing head_pic becomes an empty string passed on to the downloader.
                        String head_pic = jsonObject.getJSONObject("data").optString("head_pic", "");

                        // The overlay is not hidden on this path; bitmapHandler hides it once the
                        // download thread reports back.
                        downloadHeadPic(head_pic);

                    } else {
                        String errmsg = jsonObject.optString("errmsg",
                                "");
                        ToastUtil.show(activity, errmsg, Toast.LENGTH_SHORT);
                        hasError = true;
                    }

                } catch (JSONException e) {
                    hasError = true;
                }
                // Only errors hide the overlay here, because success continues into the download.
                if (hasError) {
                    if (progress != null) {
                        progress.setVisibility(View.GONE);
                    }
                }

            }
        };

        task.execute(activity, intent, callback);

    }

    /**
     * 推荐头像（默认的头像）
     */
    private void addRecommendPics(LinearLayout parent, Context act) {

        // Builds a grey label followed by one 32dp square image per recommendPicIds entry, each
        // with a 19dp gap on its right.
        final int UI_PADDING_1 = UiUtils.dipToPx(act, 20);
        final int UI_PADDING_2 = UiUtils.dipToPx(act, 19);
        int tempWidth = UiUtils.dipToPx(act, 32);

        LinearLayout.LayoutParams tvLp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView tv = new TextView(act);
        tvLp2.leftMargin = UI_PADDING_1;
        tvLp2.rightMargin = UI_PADDING_1;
        tvLp2.gravity = Gravity.CENTER_VERTICAL;

        tv.setText(StringResources.getString(StringResources.StringKey.profile_recommend_pic));
        tv.setTextColor(Color.parseColor("#666666"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.HINT_SIZE);

        parent.addView(tv, tvLp2);

        for (int i = 0; i < recommendPicIds.length; i++) {
            //头像
            ImageView subView = new ImageView(act);
            // recommendPicClickListener reads this tag back and ignores any view whose tag is not
            // an Integer.
            subView.setTag(Integer.valueOf(recommendPicIds[i]));
            LinearLayout.LayoutParams subLP = new LinearLayout.LayoutParams(tempWidth,
                    tempWidth);
            subLP.gravity = Gravity.CENTER_VERTICAL;
            subLP.rightMargin = UI_PADDING_2;
            drawableLoader.applyDrawable(subView, recommendPicIds[i]);
            subView.setOnClickListener(recommendPicClickListener);

            parent.addView(subView, subLP);
        }

    }


    /**
     * Created during construction with no Looper argument, so it delivers on the looper of the
     * constructing thread; a null msg.obj means no bitmap arrived, and the overlay is hidden
     * either way.
     */
    private Handler bitmapHandler = new Handler() {
        public final void handleMessage(android.os.Message msg) {
            if (msg.obj != null) {
                Bitmap headPic = (Bitmap) msg.obj;
                showHeadBitmap(headPic);
            }
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
        }
    };


    /**
     * 按钮点击处理~
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Album and camera clear the remind flag before opening a picker; save and close both
            // finish the host, returning null when opened from login and uploadResponse otherwise.
            if (v == albumButton) {
                if (isFromLogin) {
                    ProfilePhotoHelper.saveRemindFlag(activity, UserInfo.getUserId(), false);
                }
                selectPicFromAlbum();
            } else if (v == takePhotoButton) {
                if (isFromLogin) {
                    ProfilePhotoHelper.saveRemindFlag(activity, UserInfo.getUserId(), false);
                }
                takePhoto();
            } else if (v == saveButton) {
                if (isFromLogin) {//若是从登录界面弹出，则这里返回空
                    finishWithResult(null);
                } else {
                    finishWithResult(uploadResponse);
                }
            } else if (v == closeButton) {//去掉“本次不再提醒”
                if (isFromLogin) {
                    finishWithResult(null);
                } else {
                    finishWithResult(uploadResponse);
                }
                // Written after finish is requested; finish does not stop this method, so the flag
                // is still set back to true.
                ProfilePhotoHelper.saveRemindFlag(activity, UserInfo.getUserId(), true);
            }

        }
    };

    /**
     * 按钮点击处理~
     */
    private View.OnClickListener recommendPicClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag holds the drawable id set in addRecommendPics.
            Object tag = v.getTag();

            if (tag != null && tag instanceof Integer) {
                int resId = ((Integer) tag).intValue();

                if (isFromLogin) {
                    ProfilePhotoHelper.saveRemindFlag(activity, UserInfo.getUserId(), false);
                }
                // saveRecommendPic turns the chosen drawable into a File whose path is then
                // uploaded the same way as a cropped photo.
                File file = ProfilePhotoHelper.saveRecommendPic(activity, resId);
                uploadHeadPic(file.getAbsolutePath());
            }

        }
    };

    /**
     * 从相册选取图片
     */
    private void selectPicFromAlbum() {
        // Request code 1 must match the first case in onActivityResult; a missing gallery app
        // gives a toast, and any other failure is only logged.
        Activity act = activity;
        try {
            Intent pickIntent = new Intent("android.intent.action.PICK", null);
            pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            act.startActivityForResult(pickIntent, 1);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(act, StringResources.getString(StringResources.StringKey.profile_modify_headshot_toast_no_gallery), Toast.LENGTH_SHORT);
        } catch (Exception e) {
            ErrorLog.error("ProfileUtils", "selectPic exception is " + e.getLocalizedMessage());
        }
    }

    /**
     * 拍照，结果写入头像文件
     */
    private void takePhoto() {
        Activity act = activity;
        File picFile = headPicFile;
        try {
            Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            File outputFileDir = picFile.getParentFile();
            if (!outputFileDir.exists()) {
                outputFileDir.mkdirs();
            }
            // output is the key MediaStore.EXTRA_OUTPUT uses, so the camera writes the full image
            // into headPicFile, and request code 2 reads that file instead of the returned intent.
            captureIntent.putExtra("output", Uri.fromFile(picFile));
            act.startActivityForResult(captureIntent, 2);
        } catch (Exception e) {
            ErrorLog.error("ProfileUtils", "takePhoto exception is " + e.getLocalizedMessage());
        }
    }

    /**
     * 以cb格式返回
     */
    private void finishWithResult(String result) {
        // No-op when activity is null; execCallback runs before finish, and the cast throws if the
        // host is not a CallbackActivity.
        if (activity != null) {
            ((CallbackActivity) activity).execCallback(result);
            activity.finish();
        }
    }


    /**
     * 上传头像文件
     */
    private void uploadHeadPic(String picPath) {
        // Returns without uploading when checkNetwork reports no connection.
        boolean netSucceed = UiUtils.checkNetwork(activity, StringResources.getString(StringResources.StringKey.network_not_connected));
        if (!netSucceed) {
            return;
        }
        final ModifyUserHeadShotTask task = new ModifyUserHeadShotTask(activity);

        Intent intent = new Intent();
        Logger.debug("LoginModule.", "Plugin.ShowProfileDialog", "uploadHeadPic : " + picPath);
        // The picture path travels to ModifyUserHeadShotTask under the head_shot extra.
        intent.putExtra("head_shot", picPath);
        IDispatcherCallback callback = new IDispatcherCallback() {

            @Override
            public void onFinished(String result) {

                Logger.debug("LoginModule.", "Plugin.ShowProfileDialog", "uploadHeadPic  onFinished : " + result);
                boolean hasError = false;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errno = jsonObject.optInt("errno", 0);
                    if (errno == 0) {
                        // Success reloads the user info so the server's new head picture is
                        // downloaded and shown; that download path hides the overlay.
                        loadUserHeadPic();
                    } else {
                        String errmsg = jsonObject.optString("errmsg",
                                "");
                        ToastUtil.show(activity, errmsg, Toast.LENGTH_SHORT);
                        hasError = true;
                    }

                } catch (JSONException e) {
                    hasError = true;
                }
                // Stored for every reply, error replies included, so save or close may return a
                // failed upload's JSON.
                uploadResponse = result;
                if (hasError) {
                    if (progress != null) {
                        progress.setVisibility(View.GONE);
                    }
                }

            }
        };

        task.execute(activity, intent, callback);
        if (progress != null) {
            // The overlay appears once the task has been started and is hidden by the error path
            // or, after success, by bitmapHandler.
            progress.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 相册获取及拍照结果处理
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Anything but RESULT_OK is ignored. A camera shot arrives as code 2 and goes to cropPic
        // with headPicFile's URI; a code 3 result is saved into headPicFile and uploaded, or a
        // toast is shown when saveCroppedPic returns an empty path.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:// 相册选图
                    if (data != null) {
                        ProfilePhotoHelper.cropPic(activity, data.getData());
                    }
                    break;
                case 2:// 拍照
                    ProfilePhotoHelper.cropPic(activity, Uri.fromFile(headPicFile));
                    break;
                case 3:
                    if (data != null) {
                        String picPath = ProfilePhotoHelper.saveCroppedPic(data, headPicFile);
                        if (TextUtils.isEmpty(picPath)) {
                            ToastUtil.show(activity, StringResources.getString(StringResources.StringKey.profile_modify_headshot_toast_no_thumbnail), Toast.LENGTH_SHORT);
                        } else {
                            uploadHeadPic(picPath);
                        }
                    }
                    break;
            }
        }
    }


    /**
     * 显示头像
     */
    protected final void showHeadBitmap(Bitmap headBitmap) {
        // The new drawable is set before the old bitmap is recycled, so headImage never draws a
        // recycled bitmap.
        headImage.setImageDrawable(new BitmapDrawable(headBitmap));
        if (this.headBitmap != null && !this.headBitmap.isRecycled()) {//原来的bitmap，释放内存
            this.headBitmap.recycle();
        }
        this.headBitmap = headBitmap;
    }

    /**
     * 下载头像文件
     */
    protected final void downloadHeadPic(final String headPicUrl) {
        // Each call starts a new thread; HeadPicDownloader reports back through bitmapHandler,
        // which draws on the handler's thread.
        new Thread(new HeadPicDownloader(activity, headPicUrl, bitmapHandler)).start();
    }


    /**
     * Without this call no overlay is shown or hidden, and the dialog still works.
     */
    public void setProgress(UploadProgress progress) {
        this.progress = progress;
    }
}
