package com.bramerel.editor.features.social.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ServerValue;

import common.Constants;
import common.DateUtils;
import common.MapUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

@IgnoreExtraProperties
public class Post implements Serializable {
    /**
     * DB key of the {@link #likedList} property
     */
    @Exclude
    public static final String LIKE_LIST_PROPERTY = "likedList";
    /**
     * DB key of the server timestamp of the post
     */
    @Exclude
    public static final String DATETIME_VALUE = "timestampServer";
    /**
     * DB key of the {@link #commentTotal} property
     */
    @Exclude
    public static final String COMMENT_TOTAL_PROPERTY = "commentTotal";
    /**
     * DB key of the {@link #notFunnyList} property
     */
    @Exclude
    public static final String NOT_FUNNY_VALUE = "notFunnyList";
    /**
     * DB key of the {@link #hide} property
     */
    @Exclude
    public static final String HIDE_PROPERTY_NAME = "hide";
    /**
     * use this value when create a {@link #imageType} property
     * is a GIF type
     */
    public static final int TYPE_GIF = 1;
    /**
     * use this value when create a {@link #imageType} property
     * is a no-animated type
     */
    public static final int TYPE_NORMAL = 0;

    /**
     * unique id of post
     */
    public String postId;
    /**
     * describe a title content of post
     */
    public String caption;

    /**
     * id of post's creator
     */
    public String authorId;
    /**
     * path of the post's image
     */
    public String imagePath;
    /**
     * server timestamp of the post
     */
    public long timestampServer;
    /**
     * storage name of the post's image
     */
    public String imageStorageName;
    /**
     * type of image: normal image or gif image
     */
    public int imageType;
    /**
     * whether the post is hidden; written as {@link Constants#HIDE_DEFAULT} on creation
     */
    public boolean hide;
    /**
     * stored a counts of post comments
     */
    public long commentTotal;
    /**
     * a map of users who like a specific post
     */
    public HashMap<String, Object> likedList = new HashMap<>();

    /**
     * users not interested in the post, keyed by user id
     */
    public Map<String, Object> notFunnyList = new LinkedHashMap<>();
    // values below are not stored in the DB
    /**
     * whether the current user likes the post
     */
    @Exclude
    public boolean liked;
    /**
     * a {@link Author} belong to this post
     */
    @Exclude
    public Author author;
    /**
     * whether the post's GIF image has been loaded
     */
    @Exclude
    public boolean loadedGif;
    /**
     * cached not-funny state for the current user: 0 unknown, 1 yes, 2 no
     */
    @Exclude
    public int notFunnyState;

    /**
     * whether the post is hidden by category
     */
    @Exclude
    public boolean hideCategory;

    /**
     * A no-argument constructor is needed for the Firebase data mapping.
     */
    public Post() {
    }

    public Post(String postId, String authorId, String caption, String imagePath, long timestampServer, String imageStorageName,
                int imageType) {
        this.postId = postId;
        this.caption = caption;
        this.authorId = authorId;
        this.imagePath = imagePath;
        this.timestampServer = timestampServer;
        this.imageStorageName = imageStorageName;
        this.imageType = imageType;
    }

    @Exclude
    public int getNotFunnyCount() {
        // Equals the number of user keys in the map.
        return notFunnyList.values().size();
    }

    @Exclude
    public String getNotFunnyValue() {
        // Returns the formatted time of the last entry in iteration order that has a positive
        // timestamp, or "" if none has one. Each value must be a HashMap, or the cast throws.
        String notFunnyValue = "";
        for (Object obj : notFunnyList.values()) {
            HashMap map = (HashMap) obj;
            final long oldTimeStamp = MapUtils.getLong(map, DATETIME_VALUE);
            if (oldTimeStamp > 0)
                notFunnyValue = DateUtils.format(oldTimeStamp);
        }
        return notFunnyValue;
    }

    @Exclude
    public boolean isLiked() {
        return liked;
    }

    @Exclude
    public void setLikedByCurrentUser(boolean liked) {
        this.liked = liked;
    }

    @Exclude
    public boolean isHideCategory() {
        return hideCategory;
    }

    @Exclude
    public void setHideCategory(boolean hideCategory) {
        this.hideCategory = hideCategory;
    }

    @Exclude
    public boolean isIsLoadedGif() {
        return loadedGif;
    }

    @Exclude
    public void setIsLoadedGif(boolean loadedGif) {
        this.loadedGif = loadedGif;
    }

    @Exclude
    public boolean isNotFunnyByCurrentUser(String userId) {
        // The result is cached on the first call for whatever userId is passed. Later calls ignore
        // userId and return the cache until setNotFunnyByCurrentUser changes it.
        if (notFunnyState == 0) {
            Iterator it = notFunnyList.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> map = (Map.Entry) it.next();
                if (map.getKey().equals(userId)) {
                    notFunnyState = 1;
                    return true;
                }
            }
            notFunnyState = 2;
            return false;
        }
        return notFunnyState == 1;
    }

    @Exclude
    public void setNotFunnyByCurrentUser(boolean isNotFunny) {
        notFunnyState = isNotFunny ? 1 : 2;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("authorId", authorId);
        result.put("imagePath", imagePath);
        result.put("postId", postId);
        result.put("caption", caption);
        // ServerValue.TIMESTAMP is a placeholder the server fills in on write, so the local
        // timestampServer is not sent.
        result.put(DATETIME_VALUE, ServerValue.TIMESTAMP);
        result.put("imageStorageName", imageStorageName);
        // hide and commentTotal are written as defaults, and likedList and notFunnyList are left
        // out. The map describes a new post, not the current state.
        result.put(HIDE_PROPERTY_NAME, Constants.HIDE_DEFAULT);
        result.put("imageType", imageType);
        result.put(COMMENT_TOTAL_PROPERTY, 0);
        return result;
    }
}
