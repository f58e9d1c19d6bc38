package com.telvotra.android.vertical_s_bailongma.waqushow.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.waqu.android.framework.utils.FileHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The avatar show's art. Roles, actions and dresses are read from the folders the downloads unzip
 * into, under FileHelper.getWaquShowDir(): role/id/ (role.json and role.atlas, config.json with the
 * role's default "dressIds", whose dresses its dress.zip holds), action/id/ (a skeleton per person,
 * action.json for the sender and action_peer.json for the receiver, their action.atlas, and
 * config.json naming the "anim" played) and dress/id/dress.atlas (regions that replace the
 * skeleton's of the same name). Full-screen gifts and pictures are the app's assets. Textures are
 * made on the GL thread; an atlas is kept once loaded.
 */
public class WaquShowAsset {

    private final float mDensity;
    /**
     * Keyed by path and never emptied here, so loaded textures live as long as this object.
     */
    private final Map<String, TextureAtlas> mAtlases = new HashMap<>();

    /** The skeletons' sizes are in dp. */
    public WaquShowAsset(float density) {
        mDensity = density;
    }

    public static TextureRegion loadRegion(String name) {
        // Each call makes a new texture that is not kept here. It must run on the GL thread.
        return new TextureRegion(new Texture(Gdx.files.internal(name)));
    }

    /** The animation a config.json of the assets names. */
    public static String parseAnimNameFromAsset(String path) {
        return new JsonReader().parse(Gdx.files.internal(path)).getString("anim");
    }

    /** The animation an action plays. */
    static String parseAnimName(String actionId) {
        // Expects the action's folder to hold config.json. Unlike parseRoleDressIds, this does not
        // check for it.
        return new JsonReader().parse(new FileHandle(dir("action", actionId) + "config.json")).getString("anim");
    }

    /** The role standing alone, or null when it is not there. */
    public SkeletonData loadRoleAssets(String roleId) {
        return loadSkeleton(dir("role", roleId) + "role.atlas", dir("role", roleId) + "role.json");
    }

    /** The action's skeleton for the person ("action" or "action_peer"), or null when it is not there. */
    public SkeletonData loadActionAssets(String actionId, String peopleName) {
        return loadSkeleton(dir("action", actionId) + "action.atlas", dir("action", actionId) + peopleName + ".json");
    }

    private SkeletonData loadSkeleton(String atlasPath, String jsonPath) {
        TextureAtlas atlas = loadAtlas(atlasPath);
        // The atlas is loaded, and kept, even when the json is missing.
        if (atlas == null || !new File(jsonPath).isFile()) {
            return null;
        }
        SkeletonJson json = new SkeletonJson(atlas);
        // Sizes in dp become pixels: 100 dp at density 3 is 300 px.
        json.setScale(mDensity);
        return json.readSkeletonData(new FileHandle(jsonPath));
    }

    /** The atlas at the path, or null when there is none. */
    TextureAtlas loadAtlas(String path) {
        // A missing file is not stored, so it is looked for again on the next call and found once
        // downloaded.
        if (!mAtlases.containsKey(path) && new File(path).isFile()) {
            mAtlases.put(path, new TextureAtlas(new FileHandle(path)));
        }
        return mAtlases.get(path);
    }

    public static boolean isRoleExist(String roleId) {
        // These checks look only for the file and load nothing.
        return new File(dir("role", roleId) + "role.json").isFile();
    }

    public static boolean isActionExist(String peopleName, String actionId) {
        return new File(dir("action", actionId) + peopleName + ".json").isFile();
    }

    public static boolean isDressExist(String dressId) {
        return new File(dir("dress", dressId) + "dress.atlas").isFile();
    }

    /** The role's default dresses, or null when the role is not there. */
    public static int[] parseRoleDressIds(String roleId) {
        File config = new File(dir("role", roleId) + "config.json");
        // A config without "dressIds" also gives null.
        JsonValue ids = config.isFile() ? new JsonReader().parse(new FileHandle(config)).get("dressIds") : null;
        return ids == null ? null : ids.asIntArray();
    }

    /** The folder of the kind's id, ending with a separator. */
    static String dir(String kind, String id) {
        // Joined without a separator, so getWaquShowDir() must end in one. For example,
        // dir("role", "12") is that folder plus role/12/.
        return FileHelper.getWaquShowDir() + kind + File.separator + id + File.separator;
    }
}
