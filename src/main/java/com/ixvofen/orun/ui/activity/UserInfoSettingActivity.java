/*
 * Shows a user's profile and, when it is the signed-in user's own profile, lets them edit the
 * avatar, nickname, gender, birthday, intro and app language. onCreate chooses the title and
 * whether the language row is visible, then loadData takes one of two paths. For the own profile
 * it reads the account from the local database and wires the edit rows; for another user it
 * fetches the profile from the server and reveals only the send-letter button. Every edit writes
 * into the shared account field first, and then updateUserField posts one key: success saves the
 * account locally and redisplays it, failure reloads the stored copy. An avatar change passes
 * through onActivityResult, handleAvatarBitmap and uploadAvatar before reaching that same update.
 */
package com.ixvofen.orun.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvofen.orun.ORunApplication;
import com.ixvofen.orun.R;
import com.ixvofen.orun.model.AccountModel;
import com.ixvofen.orun.support.database.dbtask.AccountDBTask;
import com.ixvofen.orun.ui.adapter.ButtonItemAdapter;
import com.ixvofen.orun.utils.AppLogger;
import com.ixvofen.orun.utils.BaseAsyncClient;
import com.ixvofen.orun.utils.ImageCompressUtil;
import com.ixvofen.orun.utils.NetWorkHelper;
import com.ixvofen.orun.utils.SettingHelper;
import com.ixvofen.orun.utils.TimeUtils;
import com.ixvofen.orun.utils.Util;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoSettingActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * The view fields are package-private because UserInfoSettingActivity$$ViewInjector assigns
     * them directly; making them private would stop that class from compiling.
     */
    CircleImageView avatarImage;

    TextView nicknameText;

    TextView genderText;

    TextView birthdayText;

    TextView introText;

    RelativeLayout avatarLayout;

    RelativeLayout nicknameLayout;

    RelativeLayout genderLayout;

    RelativeLayout birthdayLayout;

    RelativeLayout introLayout;

    TextView sendButton;

    RelativeLayout languageLayout;

    TextView languageText;

    /**
     * The profile on screen. It is set by loadData from the local database, or by loadUserInfo
     * once the server responds, and stays null until then for a remote profile. Edits change it
     * before the server confirms, and updateUserField either saves it or replaces it with the
     * stored account.
     */
    AccountModel account;

    private ImageLoader imageLoader; // Imageloader 对象
    /**
     * Both imageLoader and imageOptions are built in initImageOptions, which onCreate runs before
     * loadData, so showAccount can use them even on the synchronous local path.
     */
    private DisplayImageOptions imageOptions;

    /**
     * Fetches another user's profile, sending the id as a string form parameter. This request uses
     * a new AsyncHttpClient, while the other requests here use BaseAsyncClient.getClient().
     */
    private void loadUserInfo(int user_id) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        params.put("user_id", "" + user_id);

        client.post("https://api.example/user/get_info", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                try {
                    String content = new String(binaryData, "UTF-8");
                    Log.e("UserInfo", "content : " + content);

                    JSONObject jsonObject = new JSONObject(content);
                    account = new Gson().fromJson(jsonObject.getString("data"), AccountModel.class);

                    showAccount(account);
                    showSendButton();
                } catch (UnsupportedEncodingException | JSONException e) {
                    e.printStackTrace();

                    Toast.makeText(getApplicationContext(), getString(R.string.friend_get_fail), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                Toast.makeText(getApplicationContext(), getString(R.string.friend_get_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 展示用户信息
     */
    private void showAccount(AccountModel account) {
        // A null account leaves every view as it is; nothing is cleared.
        if (account != null) {
            // The avatar is requested by media id at 60 by 60. Through imageOptions, the default
            // avatar shows while the image loads, for an empty uri and on error.
            imageLoader.displayImage("https://api.example/media/show_image/" + account.getAvatar() + "/60/60", avatarImage, imageOptions);
            nicknameText.setText(account.getNickname());

            // Birthday is held in seconds since the epoch, and 0 means unset; an unset birthday
            // displays today's date. A stored value is multiplied by 1000 because Date takes
            // milliseconds. Calendar months start at 0, so one is added before printing: MONTH 0
            // prints as 1. The label is year/month/day with no zero padding.
            if (account.getBirthday() == 0L) {
                Calendar calendar = Calendar.getInstance();
                birthdayText.setText(calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH));
            } else {
                Date date = new Date();
                Calendar calendar = Calendar.getInstance();
                date.setTime(account.getBirthday() * 1000L);
                calendar.setTime(date);
                birthdayText.setText(calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH));
            }

            AppLogger.logDebug("gender " + account.getGender());
            String gender = "";
            // Gender codes 0, 1 and 2 map to the female, male and secret strings, and any other
            // code leaves the label empty. The gender dialog in onClick sends the chosen row index
            // as the code, so both rely on the same order.
            switch (account.getGender()) {
                case 0:
                    gender = getString(R.string.gender_female);
                    break;
                case 1:
                    gender = getString(R.string.gender_male);
                    break;
                case 2:
                    gender = getString(R.string.gender_secret);
                    break;
                default:
                    break;
            }
            genderText.setText(gender);
            // A null or empty intro shows the friend_no_intro placeholder instead.
            introText.setText(TextUtils.isEmpty(account.getIntro()) ? getString(R.string.friend_no_intro) : account.getIntro());

            // An empty stored language means the app follows the system. The label then reads in
            // Chinese when the system language is zh and in English otherwise. Any stored value
            // other than zh is labelled English.
            String currentLanguage = SettingHelper.getString(getApplicationContext(), "language", "");
            if (currentLanguage.equals("")) {
                if (Util.getSystemLanguage().equals("zh")) {
                    languageText.setText("跟随系统");
                } else {
                    languageText.setText("Auto");
                }
            } else {
                if (currentLanguage.equals("zh")) {
                    languageText.setText("中文");
                } else {
                    languageText.setText("English");
                }
            }
        }
    }

    /**
     * 处理图片
     */
    private void handleAvatarBitmap(Bitmap bitmap, String selectedImagePath) {
        // A null bitmap means only a file path is known. The first decode, with inJustDecodeBounds
        // set, only fills in the image's dimensions in options. Util.calculateInSampleSize uses
        // those dimensions to pick a downsampling factor for the real decode. If that decode runs
        // out of memory, the avatar change is silently abandoned.
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(selectedImagePath, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = Util.calculateInSampleSize(options, -1, 128 * 128);
            try {
                bitmap = BitmapFactory.decodeFile(selectedImagePath, options);
            } catch (OutOfMemoryError error) {
                return;
            }
        }

        // The bitmap is compressed with limits of 1000 and 1000 and shown at once as a preview,
        // then uploaded. The preview stays on screen whatever the upload result. Because a
        // non-null bitmap is passed, uploadAvatar never uses the path here.
        Bitmap compressed = ImageCompressUtil.compressBitmap(bitmap, 1000, 1000);
        avatarImage.setImageBitmap(compressed);

        uploadAvatar(compressed, selectedImagePath);
    }

    /**
     * Applies the locale to the app's resources, then starts StarActivity with
     * FLAG_ACTIVITY_CLEAR_TOP. If StarActivity is already in the task, any activities above it are
     * removed.
     */
    private void switchLanguage(String language) {
        applyLocale(language);
        Intent intent = new Intent(this, StarActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Only zh and en are recognised, and each also stores its language_header value, zh-CN or
     * en-US. Any other code stores no header and puts a null locale into the configuration.
     */
    private void applyLocale(String lang) {


        Locale myLocale = null;

        if ("zh".equals(lang)){
            myLocale=Locale.CHINESE;
            SettingHelper.putString(getApplicationContext(), "language_header", "zh-CN");
        }
        else if ("en".equals(lang)){
            myLocale=Locale.ENGLISH;
            SettingHelper.putString(getApplicationContext(), "language_header", "en-US");
        }

        // The configuration held by this activity's resources is changed in place, then passed to
        // the base context's resources so later lookups resolve in the chosen language.
        Configuration config = this.getResources().getConfiguration();
        config.locale = myLocale;
         getBaseContext().getResources()
                .updateConfiguration(config, null);

    }

    /**
     * Sends a letter to the user being viewed. friend_id comes from account, which on this screen
     * is a remote profile, because showSendButton is only reached from loadUserInfo. On success
     * the server's msg text is shown as it is.
     */
    final void sendLetter(String content) {
        AsyncHttpClient client = BaseAsyncClient.getClient();
        RequestParams params = new RequestParams();

        params.put("friend_id", "" + account.getId());
        params.put("content", content);

        client.post("https://api.example/user/send_letter", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                try {
                    String content = new String(binaryData, "UTF-8");
                    JSONObject jsonObject = new JSONObject(content);

                    // A reply that has no msg member falls into the catch below and is reported as
                    // a send failure.
                    Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                } catch (UnsupportedEncodingException | JSONException e) {
                    e.printStackTrace();

                    Toast.makeText(getApplicationContext(), getString(R.string.letter_send_fail), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                Toast.makeText(getApplicationContext(), getString(R.string.letter_send_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only the own-profile path wires these rows; for another user they stay inert, and only
     * sendButton gets a listener, from showSendButton.
     */
    private void setClickListeners() {
        avatarLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        introLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        languageLayout.setOnClickListener(this);
    }

    private void loadData() {
        // A user_id of 0, which is also the default when the extra is absent, counts as the
        // signed-in user, so the local account is shown and editing is enabled.
        if (getIntent().getIntExtra("user_id", 0) == ORunApplication.getCurrentUserId() || getIntent().getIntExtra("user_id", 0) == 0) {
            account = AccountDBTask.loadAccount();
            showAccount(account);
            setClickListeners();
        } else {
            loadUserInfo(getIntent().getIntExtra("user_id", 0));
        }
    }

    /**
     * Called from loadUserInfo's success callback once a remote profile has parsed.
     */
    final void showSendButton() {
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setOnClickListener(this);
    }

    /**
     * Images are cached in memory and on disk and rotated according to their EXIF data; the
     * default avatar covers the loading, empty-uri and failure states.
     */
    private void initImageOptions() {
        this.imageLoader = ImageLoader.getInstance();
        this.imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_avatar)
                .showImageForEmptyUri(R.drawable.ic_default_avatar)
                .showImageOnFail(R.drawable.ic_default_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    /**
     * Without a network connection this only shows a toast. Otherwise a progress dialog that the
     * user cannot cancel stays up until the request finishes. A bitmap is written to a temp file
     * through Util.saveTempImage and sent as blob. With no bitmap, a non-empty path is sent as a
     * file. With neither, the request goes out without a blob.
     */
    public void uploadAvatar(Bitmap bitmap, String selectedImagePath) {
        if (!NetWorkHelper.isNetworkAvailable(this.getApplicationContext())) {
            Toast.makeText(this.getApplicationContext(), getString(R.string.connect_fail), Toast.LENGTH_SHORT).show();
        } else {
            final MaterialDialog dialog = new MaterialDialog.Builder(this).customView(R.layout.dialog_progress, false).cancelable(false).show();

            AsyncHttpClient client = BaseAsyncClient.getClient();
            RequestParams params = new RequestParams();

            try {
                if (bitmap != null) {
                    params.put("blob", Util.saveTempImage(bitmap));
                } else if (!TextUtils.isEmpty(selectedImagePath)) {
                    params.put("blob", new File(selectedImagePath));
                }
                AppLogger.logDebug("Params String : " + params.toString());

                client.post("https://api.example/media/upload_image", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                        dialog.dismiss();
                        try {
                            String content = new String(binaryData, "UTF-8");
                            JSONObject jsonObject = new JSONObject(content);
                            if (jsonObject.getBoolean("result")) {
                                AppLogger.logDebug("头像 id : " + jsonObject.getInt("media_id"));
                                account.setAvatar(jsonObject.getInt("media_id"));
                                updateUserField("avatar", "" + jsonObject.getInt("media_id"));
                            } else {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            AppLogger.logError("upload img avatar content : " + content);
                        } catch (UnsupportedEncodingException | JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (FileNotFoundException e) {
                e.printStackTrace();

                Toast.makeText(this.getApplicationContext(), getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        month = month + 1;
        String date = day + "/" + month + "/" + year;
        birthdayText.setText(date);
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day);
        // The value is divided by 1000 to store seconds, the unit that showAccount multiplies back
        // to milliseconds.
        account.setBirthday(calendar.getTime().getTime() / 1000);
        updateUserField("birthday", "" + calendar.getTime().getTime() / 1000);
    }

    /**
     * Posts a single key and value to the update endpoint. The caller is expected to have put the
     * new value into account already, because success saves that object locally and failure
     * discards it by reloading the stored account. Without a network connection only a toast is
     * shown, and account is neither saved nor reloaded.
     */
    public void updateUserField(String key, String value) {
        if (!NetWorkHelper.isNetworkAvailable(this.getApplicationContext())) {
            Toast.makeText(this.getApplicationContext(), getString(R.string.connect_fail), Toast.LENGTH_SHORT).show();
        } else {
            AsyncHttpClient client = BaseAsyncClient.getClient();

            RequestParams params = new RequestParams();

            params.put(key, value);

            client.post("https://api.example/user/update", params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {

                    try {
                        String content;
                        content = new String(binaryData, "UTF-8");
                        AppLogger.logDebug("更新结果 : " + content);
                        // A reply whose result is false is passed to onFailure with a null error,
                        // and a body that cannot be decoded or parsed is passed with the
                        // exception, so both get the same rollback as a transport failure.
                        if (!new JSONObject(content).getBoolean("result")) {
                            onFailure(statusCode, headers, binaryData, null);
                            return;
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                        onFailure(statusCode, headers, binaryData, e);
                        return;
                    }

                    // This point is reached only when result is true; the in-memory edits are then
                    // saved and redrawn.
                    Toast.makeText(getApplicationContext(), getString(R.string.setting_update_success), Toast.LENGTH_SHORT).show();
                    AccountDBTask.saveAccount(account);
                    showAccount(account);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {

                    Toast.makeText(getApplicationContext(), getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    // the change made here is dropped for the account last saved
                    account = AccountDBTask.loadAccount();
                    showAccount(account);
                }

            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 &&
                resultCode == RESULT_OK) {
            // From KITKAT the picker returns a document uri, so the image is decoded directly from
            // a read-only file descriptor, at full size, and handed on as a bitmap with no path.
            // Older versions instead read the media store's DATA column to get a file path, which
            // handleAvatarBitmap decodes with downsampling.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    ParcelFileDescriptor parcelFileDescriptor =
                            getContentResolver().openFileDescriptor(data.getData(), "r");
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    AppLogger.logError("fileDescriptor : " + fileDescriptor.toString());
                    Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                    parcelFileDescriptor.close();
                    handleAvatarBitmap(bitmap, null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Cursor cursor = getContentResolver().query(data.getData(), new String[]{
                        MediaStore.Images.Media.DATA
                }, null, null, null);
                cursor.moveToFirst();
                final int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                final String selectedImagePath = cursor.getString(index);
                cursor.close();
                handleAvatarBitmap(null, selectedImagePath);
            }
        } else if (requestCode == 1002 &&
                resultCode == RESULT_OK) {
            // For a camera capture there is no bitmap, so handleAvatarBitmap decodes the file at
            // Util.imagePath.
            handleAvatarBitmap(null, Util.imagePath);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on the edit rows come here only for the own profile, and tvSend only for another
        // user's, as set up in setClickListeners and showSendButton.
        switch (v.getId()) {
            case R.id.rlAvatar:
                new MaterialDialog.Builder(this)
                        .title(R.string.setting_avatar)
                        .adapter(new ButtonItemAdapter(this, R.array.upload_avatar_select), new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // Item 0 picks an existing image, using the document picker from
                                // KITKAT and the media store before that. Item 1 takes a photo,
                                // with the camera writing to Util.createImageUri(). The request
                                // codes 1001 and 1002 are the ones onActivityResult checks.
                                switch (which) {
                                    case 0:
                                        Intent intent = new Intent();
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                                            intent.setType("image/*");
                                        } else {
                                            intent.setAction(Intent.ACTION_PICK);
                                            intent.setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        }
                                        startActivityForResult(intent, 1001);
                                        dialog.dismiss();
                                        break;
                                    case 1:
                                        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Util.createImageUri());
                                        startActivityForResult(captureIntent, 1002);
                                        dialog.dismiss();
                                        break;
                                    default:
                                        dialog.dismiss();
                                        break;
                                }

                            }
                        }).show();

                break;
            case R.id.rlNickname:
                // The input starts with the current nickname. onInput does nothing, because the
                // text is read from the edit field when the positive button is pressed. Empty
                // input is refused with a toast and sends no request, and a null edit field is
                // caught and gets the same toast.
                new MaterialDialog.Builder(this).title(R.string.setting_nickname).positiveText(R.string.letter_send_ok).negativeText(R.string.cancel).inputType(InputType.TYPE_CLASS_TEXT).input("", account.getNickname(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {

                    }
                }).callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        try {
                            if (!TextUtils.isEmpty(dialog.getInputEditText().getText())) {
                                super.onPositive(dialog);
                                account.setNickname(dialog.getInputEditText().getText().toString());
                                updateUserField("nickname", "" + dialog.getInputEditText().getText().toString());
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.nickname_empty), Toast.LENGTH_SHORT).show();
                            }
                        } catch (NullPointerException e) {
                            Toast.makeText(getApplicationContext(), getString(R.string.nickname_empty), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                }).show();
                break;
            case R.id.rlGender:
                // which is the row index, sent as the gender code, so the order of
                // R.array.user_info_gender must match what showAccount decodes: 0 female, 1 male,
                // 2 secret.
                new MaterialDialog.Builder(this).title(R.string.setting_gender).titleColor(getResources().getColor(R.color.title_bar_background)).adapter(new ButtonItemAdapter(this, R.array.user_info_gender), new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        updateUserField("gender", "" + which);
                        account.setGender(which);
                        dialog.dismiss();
                    }
                }).show();
                break;
            case R.id.rlBirthday:
                Calendar calendar;
                // An existing birthday seeds the picker, turned from seconds into a Date through
                // TimeUtils.formatTimestamp and TimeUtils.parseDate. With no account or a zero
                // birthday, the picker opens on today.
                if (account != null && account.getBirthday() != 0) {
                    calendar = Calendar.getInstance();
                    calendar.setTime(
                            TimeUtils.parseDate(
                                    TimeUtils.formatTimestamp("" + account.getBirthday())));
                } else {
                    calendar = Calendar.getInstance();
                }
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));

                // The chosen date returns through onDateSet, because this activity is passed as
                // the listener.
                datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
                break;
            case R.id.rlIntro:
                // Works like the nickname dialog but writes intro. The empty-input toast reuses
                // the nickname_empty string.
                new MaterialDialog.Builder(this).title(R.string.setting_intro).positiveText(R.string.letter_send_ok).negativeText(R.string.cancel).inputType(InputType.TYPE_CLASS_TEXT).input("", account.getIntro(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {

                    }
                }).callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        try {
                            if (!TextUtils.isEmpty(dialog.getInputEditText().getText())) {
                                super.onPositive(dialog);
                                account.setIntro(dialog.getInputEditText().getText().toString());
                                AppLogger.logError("Intro : " + dialog.getInputEditText().getText().toString());
                                AppLogger.logError("Account Intro : " + account.getIntro());
                                updateUserField("intro", "" + dialog.getInputEditText().getText().toString());
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.nickname_empty), Toast.LENGTH_SHORT).show();
                            }
                        } catch (NullPointerException e) {
                            Toast.makeText(getApplicationContext(), getString(R.string.nickname_empty), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                }).show();
                break;
            case R.id.rlLanguage:
                // Row 0 selects Chinese and row 1 English. Each saves the choice through
                // Util.saveLanguage, relaunches StarActivity through switchLanguage, sends the
                // server's locale code (zh_CN or en_US) and writes language_header, which
                // applyLocale has already stored.
                new MaterialDialog.Builder(this).title(getString(R.string.current_language)).adapter(new ButtonItemAdapter(this, R.array.language), new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        switch (which) {
                            case 0:
                                Util.saveLanguage("zh");
                                switchLanguage("zh");
                                updateUserField("language", "zh_CN");
                                SettingHelper.putString(getApplicationContext(), "language_header", "zh-CN");
                                break;
                            case 1:
                                Util.saveLanguage("en");
                                updateUserField("language", "en_US");
                                switchLanguage("en");
                                SettingHelper.putString(getApplicationContext(), "language_header", "en-US");
                                break;
                        }
                        dialog.dismiss();
                    }
                }).cancelable(true).show();
                break;
            case R.id.tvSend:
                // The letter dialog starts empty, showing a hint. Non-empty text goes to
                // sendLetter; empty text gets the nickname_empty toast.
                new MaterialDialog.Builder(this).title(getString(R.string.letter_send_ol)).positiveText(R.string.send).negativeText(R.string.cancel).inputType(InputType.TYPE_CLASS_TEXT).input(getString(R.string.letter_send_hint), "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {

                    }
                }).callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        try {
                            if (!TextUtils.isEmpty(dialog.getInputEditText().getText())) {
                                super.onPositive(dialog);
                                sendLetter(dialog.getInputEditText().getText().toString());
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.nickname_empty), Toast.LENGTH_SHORT).show();
                            }
                        } catch (NullPointerException e) {
                            Toast.makeText(getApplicationContext(), getString(R.string.nickname_empty), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                }).show();

                break;
            default:
                break;


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_setting);
        if (getIntent().hasExtra("setting") && getIntent().getBooleanExtra("setting", false)) {
            languageLayout.setVisibility(View.VISIBLE);
            setToolbarTitle(R.string.setting);
        } else {
            languageLayout.setVisibility(View.GONE);
            setToolbarTitle(R.string.user_info_title);
        }
        initImageOptions();
        loadData();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
