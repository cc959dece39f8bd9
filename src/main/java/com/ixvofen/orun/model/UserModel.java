/*
 * Holds one runner's race state and draws their avatar on the track canvas. A view builds it with
 * a context and calls draw each frame; draw reads track geometry from CustomTrackView, scales
 * location by a ratio fixed on the first draw, wraps it into one lap and maps it to a canvas point
 * through getCurrentPosition. getUser_id also starts the avatar download whose result draw then
 * uses. Parcel carries only the id, profile and location fields, and Gson skips the bitmaps
 * through NoBitmapAdapter.
 */
package com.ixvofen.orun.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.ixvofen.orun.ORunApplication;
import com.ixvofen.orun.R;
import com.ixvofen.orun.ui.view.CustomTrackView;
import com.ixvofen.orun.utils.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;

/**
 * Draws one runner's avatar on the track by mapping a distance along the track to a canvas
 * position.
 */
public class UserModel implements Parcelable {
    private int user_id;
    private int gender;
    private int avatar;
    /**
     * Start at 45 so the constructor can compute mHeight; the constructor then overwrites them
     * with the default avatar's measured size, which centres the avatar on the track line.
     */
    private int bitmapWidth = 45;
    private int bitmapHeight = 45;
    /**
     * Pixel size of 45dp, the square both avatar bitmaps are scaled to.
     */
    private int bitmapSize = 0;
    /**
     * 0 means not yet computed; the first draw sets it.
     */
    private float ratio = 0;
    private int totalDistance = 0;
    private int currentDistance = 0;

    private float trackWidth;
    private float trackHeight;
    private int quarterCircle;
    private float trackPerimeter;

    private float gameWidth;
    private float gameHeight;

    private float goalLocation;
    private String nickname;
    private static final int AVATAR_WIDTH = 30;
    private static final int ROTATE_DURATION = 200;
    @JsonAdapter(NoBitmapAdapter.class)
    Bitmap bitmap;
    /**
     * Top-left where draw last put the avatar, in whole pixels; isTouching tests against these, so
     * before the first draw the box sits at 20,20.
     */
    private int currentX = 20;
    private int currentY = 20;
    private float speed;
    /**
     * Hit-box size: mWidth is 30dp in pixels and mHeight is derived from it in the constructor.
     */
    private int mWidth, mHeight;

    /**
     * Distance run in location units; draw scales it by ratio before mapping. lastLocation is
     * stored and parcelled but not read in drawing.
     */
    private float location;
    private float lastLocation;

    /**
     * Inset of the track line from the canvas edges, 30dp in pixels.
     */
    private int padding;
    @JsonAdapter(NoBitmapAdapter.class)
    private Bitmap tempBitmap;

    /**
     * Gson leaves the bitmaps alone: they are never in the JSON, and Gson cannot look inside a
     * Bitmap.
     */
    static final class NoBitmapAdapter extends TypeAdapter<Bitmap> {
        @Override
        public void write(JsonWriter out, Bitmap value) throws IOException {
            out.nullValue();
        }

        @Override
        public Bitmap read(JsonReader in) throws IOException {
            in.skipValue();
            return null;
        }
    }

    /**
     * For Gson. No default avatar is loaded, so a model made this way is not drawn.
     */
    public UserModel() {
    }

    public UserModel(Context context, int user_id, float location, float goalLocation) {
        this.user_id = user_id;
        this.location = location;
        this.goalLocation = goalLocation;
        padding = Util.dpToPx(context, AVATAR_WIDTH);
        mWidth = Util.dpToPx(context, AVATAR_WIDTH);

        // Keeps the aspect ratio of the 45x45 defaults, so mHeight equals mWidth. It must run
        // before bitmapWidth and bitmapHeight are replaced below.
        mHeight = (int) (mWidth * 1.0f / bitmapWidth * bitmapHeight);

        bitmapSize = Util.dpToPx(ORunApplication.getInstance(), 45);
        // This default avatar is drawn until a downloaded bitmap arrives. It is scaled to a
        // bitmapSize square, and its real size then replaces the defaults used for centring.
        tempBitmap = BitmapFactory.decodeResource(ORunApplication.getInstance().getResources(), R.drawable.default_male);
        tempBitmap = Util.resizeBitmap(tempBitmap, bitmapSize, bitmapSize);
        bitmapWidth = tempBitmap.getWidth();
        bitmapHeight = tempBitmap.getHeight();
    }

    public UserModel(Context context, int user_id, float location, float goalLocation, String nickname, int avatar) {
        // Delegates first so the default avatar and sizes are ready before the extra fields are
        // set.
        this(context, user_id, location, goalLocation);
        this.nickname = nickname;
        this.avatar = avatar;
    }

    /**
     * Reads the fields in the order writeToParcel writes them. The bitmaps are not parcelled.
     */
    private UserModel(Parcel in) {
        // No context is available here, so padding, mWidth, mHeight, bitmapSize and tempBitmap
        // keep their zero or null defaults.
        user_id = in.readInt();
        gender = in.readInt();
        avatar = in.readInt();
        nickname = in.readString();
        location = in.readFloat();
        lastLocation = in.readFloat();
        goalLocation = in.readFloat();
        speed = in.readFloat();
    }

    public static final Parcelable.Creator<UserModel> CREATOR = new Parcelable.Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel in) {
            return new UserModel(in);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };


    /**
     * Maps a distance along the track to the avatar's top-left corner. The avatar moves left from
     * the bottom middle, round a curve, up the left side, across the top, down the right side and
     * back along the bottom. Each curve spans a quarter of the constant passed to
     * Util.computeHandPosition. Branches are tested in order and several only check an upper
     * bound, so their order matters. Values of trackPerimeter or more match no branch and return
     * {0, 0}.
     */
    private float[] getCurrentPosition(float location) {
        float[] position = new float[2];
        // With trackWidth 300, trackHeight 500 and trackPerimeter 1976.99, the branches cover:
        // bottom-left straight to 150, first curve to about 244.25, left side to 744.25, second
        // curve to 838.5, top to 1138.5, third curve to 1232.74, right side to 1732.74, fourth
        // curve to 1826.99, bottom-right straight to 1976.99. Here location 100 on a 1080-wide
        // canvas with a 45-pixel bitmap gives x = 540 - 100 - 22, as bitmapWidth / 2 is integer
        // division.
        if (trackWidth / 2f > location && location > 0) {
            // Subtracting half the bitmap size centres the avatar on the track line.
            position[0] = gameWidth / 2f - location - bitmapWidth / 2;
            position[1] = gameHeight - padding - bitmapHeight / 2;
        } else if (trackWidth / 2f + 376.99111843077515 / 4.0 > location && location > (trackWidth / 2f)) {
            int[] tempPosition = Util.computeHandPosition(376.99111843077515, location - (trackWidth / 2f));
            position[0] = gameWidth / 2f - trackWidth / 2 - bitmapWidth / 2 - tempPosition[0];
            position[1] = gameHeight - padding - bitmapHeight / 2 - tempPosition[1];
        } else if ((trackWidth / 2f) + 376.99111843077515 / 4.0 + trackHeight > location && location > (trackWidth / 2f) + 376.99111843077515 / 4.0) {
            // x stays on the left track line while y shrinks by the distance covered along this
            // side.
            position[0] = padding - bitmapWidth / 2;
            position[1] = (int) (gameHeight - padding - 2 * AVATAR_WIDTH - bitmapHeight / 2 - (location - 376.99111843077515 / 4.0 - (trackWidth / 2f)));
        } else if ((trackWidth / 2f) + 376.99111843077515 / 2.0 + trackHeight > location && location > (trackWidth / 2f) + 376.99111843077515 / 4.0 + trackHeight) {

            // Here the two offsets swap roles: the second is added to x and the first subtracted
            // from y.
            int[] tempPosition = Util.computeHandPosition(376.99111843077515, location - (trackWidth / 2f) - trackHeight - 376.99111843077515 / 4.0);

            position[0] = padding - bitmapWidth / 2 + tempPosition[1];
            position[1] = gameHeight - padding - trackHeight - 2 * AVATAR_WIDTH - bitmapHeight / 2 - tempPosition[0];

        } else if ((trackWidth / 2f) + 376.99111843077515 / 2.0 + trackHeight + trackWidth > location) {
            position[0] = (int) (padding - bitmapWidth / 2 + 2 * AVATAR_WIDTH + (location - ((trackWidth / 2f) + 376.99111843077515 / 2.0 + trackHeight)));
            position[1] = padding - bitmapHeight / 2;
        } else if (location < trackPerimeter - (trackWidth / 2f) - trackHeight - 376.99111843077515 / 4.0) {
            // The curve offset is measured from half the perimeter plus half the track width; in
            // the example that is 988.5 + 150 = 1138.5, the start of this curve.
            int[] tempPosition = Util.computeHandPosition(376.99111843077515, location - trackPerimeter / 2f - (trackWidth / 2f));
            position[0] = gameWidth - padding - bitmapWidth / 2 - 2 * AVATAR_WIDTH + tempPosition[0];
            position[1] = gameHeight - padding - trackHeight - 4 * AVATAR_WIDTH - bitmapHeight / 2 + tempPosition[1];
        } else if (location < trackPerimeter - (trackWidth / 2f) - 376.99111843077515 / 4.0) {
            // tempY runs from 0 at the start of this side to trackHeight at its end, moving the
            // avatar down the right side.
            int tempY = (int) (376.99111843077515 / 4.0 + (location - trackPerimeter + (trackWidth / 2f)) + trackHeight);
            position[0] = gameWidth - padding - bitmapWidth / 2;
            position[1] = tempY + (gameHeight - padding - trackHeight - 4 * AVATAR_WIDTH - bitmapHeight / 2 + 2 * AVATAR_WIDTH);
        } else if (location < trackPerimeter - (trackWidth / 2f)) {
            // The argument runs from 0 to a quarter of the constant across this curve and is
            // truncated to an int before the call.
            int[] tempPosition = Util.computeHandPosition(376.99111843077515, (int) (376.99111843077515 / 4.0 - trackPerimeter + location + (trackWidth / 2f)));
            position[0] = gameWidth - padding - bitmapWidth / 2 - tempPosition[1];
            position[1] = gameHeight - padding - 2 * AVATAR_WIDTH - bitmapHeight / 2 + tempPosition[0];
        } else if (location < trackPerimeter) {
            // x falls from the right end of the bottom straight back toward the middle as location
            // nears trackPerimeter.
            position[0] = (int) (gameWidth - padding - bitmapWidth / 2 - 2 * AVATAR_WIDTH - (trackWidth / 2f - trackPerimeter + location));
            position[1] = gameHeight - padding - bitmapHeight / 2;
        }

        return position;
    }

    /**
     * Track geometry is read from CustomTrackView's static fields on every draw, so changes there
     * show on the next frame.
     */
    public void draw(Canvas canvas, float gameWidth, float gameHeight) {
        // Stored for getCurrentPosition, which reads these fields instead of taking parameters.
        this.gameWidth = gameWidth;
        this.gameHeight = gameHeight;
        trackWidth = CustomTrackView.trackWidth;
        trackHeight = CustomTrackView.trackHeight;
        quarterCircle = CustomTrackView.trackSize;
        // The avatar's lap is the track's straight sides and its four quarter curves.
        trackPerimeter = CustomTrackView.trackPerimeter + 376.99111843077515f;

        // ratio is computed once, from the first track size seen, and is not updated afterwards.
        // With trackWidth 300 and trackHeight 500, the lap length is 376.99 + 1600 = 1976.99, so
        // ratio is about 1.977. That means 1000 location units make one lap of that length.
        if (ratio == 0) {
            float lapLength = (float) (376.99111843077515 + (trackWidth + trackHeight) * 2f);
            ratio = lapLength / 1000;
        }

        float[] currentPosition = null;
        if (this.location != 0) {
            // The modulo wraps completed laps. For example, location 1500 with ratio 1.977 gives
            // 2965 mod trackPerimeter.
            float tempLoc = (location * ratio) % (trackPerimeter);
            currentPosition = getCurrentPosition(tempLoc);
        } else {

            // Location 0 places the avatar at the bottom-middle start point, centred by bitmapSize
            // rather than by the measured bitmap size.
            currentPosition = new float[]{gameWidth / 2f - bitmapSize / 2, gameHeight - padding - bitmapSize / 2};
        }

        // Truncated to int for isTouching; the bitmap itself is drawn at the unrounded float
        // position.
        currentX = (int) currentPosition[0];
        currentY = (int) currentPosition[1];
        rectF.set(currentX, currentY, currentX + mWidth, currentY + mHeight);
        // Until getUser_id's download completes, the default avatar is drawn.
        if (bitmap == null) {
            canvas.drawBitmap(tempBitmap, currentPosition[0], currentPosition[1], null);
        } else {
            // The downloaded bitmap is rescaled to bitmapSize and stored back on every frame.
            bitmap = Util.resizeBitmap(bitmap, bitmapSize, bitmapSize);
            canvas.drawBitmap(bitmap, currentPosition[0], currentPosition[1], null);
        }
    }

    private RectF rectF = new RectF();


    public int getAvatar() {
        return avatar;
    }

    public int getCurrentX() {
        return currentX;
    }

    public int getCurrentY() {
        return currentY;
    }

    public int getGender() {
        return gender;
    }

    public float getGoalLocation() {
        return goalLocation;
    }

    /**
     * The location this runner is heading for, which is the goal location.
     */
    public float getTargetLocation() {
        return goalLocation;
    }

    /**
     * The distance run so far, in whole location units (metres).
     */
    public int getDistance() {
        return (int) location;
    }

    public float getLastLocation() {
        return lastLocation;
    }

    public float getLocation() {
        return location;
    }

    public String getNickname() {
        return nickname;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * 0 until the first draw sets it.
     */
    public float getTrackPerimeter() {
        return trackPerimeter;
    }

    /**
     * Each call starts an asynchronous 60x60 avatar download. When it completes, the rounded
     * result replaces bitmap, and draw then uses it instead of the default. A failed or cancelled
     * load keeps the current bitmap.
     */
    public int getUser_id() {
        // The request is built from user_id at call time, so setUser_id must run before this to
        // fetch a different avatar.
        ImageLoader.getInstance().loadImage("https://api.running-app.example/media/show_avatar/" + user_id + "/60/60", new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

                // Replaces any earlier avatar; draw rescales it on the next frame.
                UserModel.this.bitmap = Util.getRoundedCornerBitmap(bitmap, 90);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }

        });
        return user_id;
    }


    /**
     * Hit test against the rectangle at currentX and currentY, where draw last put the avatar, of
     * size mWidth by mHeight, with edges excluded.
     */
    public boolean isTouching(int x, int y) {

        // With currentX 100 and mWidth 90, x from 101 to 189 hits.
        return x > currentX && x < (currentX + mWidth) && y > currentY && y < (currentY + mHeight);

    }

    /**
     * Truncates toward zero: 100.9 becomes 100, which misses a box whose left edge is 100.
     */
    public boolean isTouching(float x, float y) {
        return isTouching((int) x, (int) y);
    }


    public void setAvatar(int avatar) {
        this.avatar = avatar;
    }

    public void setCurrentX(int currentX) {
        this.currentX = currentX;
    }

    public void setCurrentY(int currentY) {
        this.currentY = currentY;
    }


    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setGoalLocation(float goalLocation) {
        this.goalLocation = goalLocation;

    }

    public void setLastLocation(float lastLocation) {
        this.lastLocation = lastLocation;
    }

    public void setLocation(float location) {
        this.location = location;

    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * Only stores the id; no avatar download starts until getUser_id is called.
     */
    public void setUser_id(int user) {
        this.user_id = user;
    }

    @Override
    public int describeContents() {
        // 0, as nothing here holds file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor, which reads the values back in this
        // sequence.
        dest.writeInt(user_id);
        dest.writeInt(gender);
        dest.writeInt(avatar);
        dest.writeString(nickname);
        dest.writeFloat(location);
        dest.writeFloat(lastLocation);
        dest.writeFloat(goalLocation);
        dest.writeFloat(speed);
    }

    @Override
    public String toString() {
        // Lists identity and location only; geometry, speed and bitmaps are left out.
        return "UserModel{" +
                "user_id=" + user_id +
                ", nickname='" + nickname + '\'' +
                ", gender=" + gender +
                ", avatar=" + avatar +
                ", location='" + location + '\'' +
                '}';
    }
}
