/*
 * Renders animated Spine characters for a live room with libGDX, each with a short name label
 * drawn on a Stage and placed at the skeleton's "jiaodi" bone. There is a sending character, a
 * receiving character, an own or preview character, a talking character, and an optional extra
 * gift skeleton. Public build and name methods post their work with Gdx.app.postRunnable, so
 * skeletons, labels and stages are only changed on the render thread. Each frame, render advances
 * every animation and hands drawing to the inner screen. Before a character is built,
 * checkResourceExist lists missing role, action and dress files and starts a download whose
 * completion rebuilds the preview character or re-queues the gift.
 */
package com.telvotra.android.vertical_s_bailongma.waqushow.ui;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.StringBuilder;
import com.waqu.android.framework.utils.FileHelper;
import com.waqu.android.framework.utils.LogUtil;
import com.waqu.android.framework.utils.ScreenUtil;
import com.waqu.android.framework.utils.StringUtil;
import com.telvotra.android.vertical_s_bailongma.im.model.ImExtUserInfo;
import com.telvotra.android.vertical_s_bailongma.live.helper.WaquShowDownLoadHelper;
import com.telvotra.android.vertical_s_bailongma.live.manager.RoomGiftsManager;
import com.telvotra.android.vertical_s_bailongma.live.txy.AvLiveActivity;
import com.telvotra.android.vertical_s_bailongma.utils.FileUtil;
import com.telvotra.android.vertical_s_bailongma.waqushow.model.WaquXiuDefaultInfo;
import com.telvotra.android.vertical_s_bailongma.waqushow.model.WaquXiuRole;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonMeshRenderer;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.telvotra.android.vertical_s_bailongma.waqushow.util.FreeFont;
import com.telvotra.android.vertical_s_bailongma.waqushow.util.FreeListener;
import com.telvotra.android.vertical_s_bailongma.waqushow.util.FreePaint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Sole input processor once create has run; only touchUp acts, and every handler returns false so
 * no event is consumed. As FreeListener it supplies the glyph pixmaps for the FreeFont built in
 * the constructor.
 */
public class WaquShow extends Game implements InputProcessor, FreeListener {

    /**
     * Built from the screen density in the constructor; it loads the skeleton data used by
     * createCharacter and is handed to each Character.
     */
    private WaquShowAsset mWaquShowAsset;

    /**
     * Created by the runnable posted in create, so it stays null until that runnable runs; render
     * and resize skip it while null, and the final dispose sets it back to null.
     */
    private WaquShowScreen mScreen;

    /* 角色1，送礼人角色 */
    private Character mFirstCharacter;
    /* 角色2，互动礼物接收角色 */
    private Character mSecondCharacter;
    /* 编辑角色 */
    private Character mEditableCharacter;
    /* 正在说话的角色 */
    private Character mTalkingCharacter;

    /**
     * The extra skeleton, its animation state and its atlas are always set or cleared together by
     * setGiftXiu; the atlas is owned here and disposed when it is replaced or cleared.
     */
    private Skeleton mExtraSkeleton;
    private AnimationState mExtraAnimState;
    private TextureAtlas mExtraAtlas;

    /**
     * mWaquStage holds leftLabel (receiver) and rightLabel (sender), mTalkerStage holds
     * talkerLabel, and myStage holds myLabel; each name setter clears its whole stage before
     * adding labels.
     */
    private Stage mWaquStage;
    private Stage mTalkerStage;
    private Stage myStage;
    private Label leftLabel, rightLabel;
    private Label talkerLabel;
    private Label myLabel;
    /**
     * Shared background of every label; its padding is set in create, so labels built before
     * create would have no padding.
     */
    private Drawable mBgDrawable;

    private PolygonSpriteBatch mSpriteBatch;
    private SkeletonRenderer mSkeletonRenderer;

    private WaquShowCallback mWaquShowCallback;

    /**
     * Scratch vectors filled by getBounds on each touchUp, so a tap allocates nothing.
     */
    private Vector2 offset = new Vector2();
    private Vector2 size = new Vector2();

    private FreeFont mFreeFont;
    /**
     * Reused by getFontPixmap; colour, stroke and style carry over between calls, so each call
     * sets the values it relies on.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private AvLiveActivity mAvLiveActivity;

    /**
     * hideTalker starts true, so no talker is drawn until buildTalkerAction succeeds; isHide
     * suppresses character drawing and taps alike.
     */
    private boolean isHide, hideTalker = true;
    /**
     * Only gates drawing of the extra skeleton; its animation still advances in render while this
     * is false.
     */
    private boolean mDrawExtra;

    /**
     * FreeFont receives this instance as its listener, so its glyph bitmaps come from
     * getFontPixmap below.
     */
    public WaquShow(AvLiveActivity avLiveActivity) {
        mAvLiveActivity = avLiveActivity;
        mFreeFont = new FreeFont(this);
        mWaquShowAsset = new WaquShowAsset(ScreenUtil.getDensity(avLiveActivity));
    }

    @Override
    public void create() {
        // The batch, renderer and screen are made in a posted runnable, which runs on the render
        // thread before a later frame; render and the screen null-check them until then.
        Gdx.app.postRunnable(() -> {
            mSpriteBatch = new PolygonSpriteBatch();
            mSkeletonRenderer = new SkeletonMeshRenderer();
            // The renderer blends assuming texture colours are already multiplied by alpha.
            mSkeletonRenderer.setPremultipliedAlpha(true);
            mScreen = new WaquShowScreen();
            setScreen(mScreen);
        });
        // Routes all touch and key input to the handlers below.
        Gdx.input.setInputProcessor(this);
        mWaquStage = new Stage();
        mTalkerStage = new Stage();
        myStage = new Stage();
        TextureRegion nameBgRegion = WaquShowAsset.loadRegion("ic_waquxiu_pop.png");
        mBgDrawable = new TextureRegionDrawable(nameBgRegion);
        // Five dp of padding on three sides, and half of it plus 0.5 at the bottom; an 11 px
        // padding gives 11, 11, 11 and 11 / 2 + 0.5 = 5.5 because the division is integer.
        int padding = ScreenUtil.dip2px(mAvLiveActivity, 5f);
        mBgDrawable.setLeftWidth(padding);
        mBgDrawable.setRightWidth(padding);
        mBgDrawable.setTopHeight(padding);
        mBgDrawable.setBottomHeight(padding / 2 + 0.5f);
        // Called only if the callback was set before create; it can fire before the posted
        // runnable has created the screen and batch.
        if (mWaquShowCallback != null) {
            mWaquShowCallback.onStageReady();
        }
    }

    /**
     * Only the first, second and editable characters count; the talker and the extra skeleton are
     * ignored.
     */
    public boolean isDisplaying() {
        return (mFirstCharacter != null && mFirstCharacter.isDisplaying())
                || (mSecondCharacter != null && mSecondCharacter.isDisplaying())
                || (mEditableCharacter != null && mEditableCharacter.isDisplaying());
    }

    /**
     * Names longer than four characters are cut to four plus "...", so "abcdef" becomes "abcd...";
     * a null or empty name leaves the talker stage empty and talkerLabel null. The label's
     * position is set by the screen on each frame.
     */
    public void setTalkerName(String name) {
        Gdx.app.postRunnable(() -> {
            String tempName = name;

            mTalkerStage.clear();
            talkerLabel = null;
            if (StringUtil.isNotNull(tempName)) {
                if (tempName.length() > 4) {
                    tempName = tempName.substring(0, 4) + "...";
                }
                BitmapFont font = mFreeFont.getFont(tempName);
                LabelStyle labelStyle = new LabelStyle();
                labelStyle.font = font;
                labelStyle.fontColor = Color.WHITE;
                labelStyle.background = mBgDrawable;
                // Scales the font data to 0.8, so label text is drawn at 80% of the size FreeFont
                // generated.
                font.getData().setScale(0.8f);
                talkerLabel = new Label(tempName, labelStyle);
                mTalkerStage.addActor(talkerLabel);
            }
        });
    }

    /**
     * Same truncation and styling as the talker name; this label goes on myStage and follows the
     * editable character.
     */
    public void setMyName(String name) {
        Gdx.app.postRunnable(() -> {
            String tempName = name;
            myStage.clear();
            myLabel = null;
            if (StringUtil.isNotNull(tempName)) {
                if (tempName.length() > 4) {
                    tempName = tempName.substring(0, 4) + "...";
                }
                BitmapFont font = mFreeFont.getFont(tempName);
                LabelStyle labelStyle = new LabelStyle();
                labelStyle.font = font;
                labelStyle.fontColor = Color.WHITE;
                labelStyle.background = mBgDrawable;
                font.getData().setScale(0.8f);
                myLabel = new Label(tempName, labelStyle);
                myStage.addActor(myLabel);
            }
        });
    }


    /**
     * The parameter order is receiver then sender: the sender name becomes rightLabel, placed at
     * the first character, and the receiver name becomes leftLabel, at the second. Both share one
     * stage, so a call replaces both labels even when one name is empty.
     */
    public void setNickNames(String receiveName, String sendName) {
        Gdx.app.postRunnable(() -> {
            String tempSendName = sendName;
            String tempReceiveName = receiveName;
            mWaquStage.clear();
            leftLabel = null;
            rightLabel = null;
            if (StringUtil.isNotNull(tempSendName)) {
                if (tempSendName.length() > 4) {
                    tempSendName = tempSendName.substring(0, 4) + "...";
                }
                BitmapFont font = mFreeFont.getFont(tempSendName);
                LabelStyle labelStyle = new LabelStyle();
                labelStyle.font = font;
                labelStyle.fontColor = Color.WHITE;
                labelStyle.background = mBgDrawable;
                font.getData().setScale(0.8f);
                rightLabel = new Label(tempSendName, labelStyle);
                mWaquStage.addActor(rightLabel);
            }
            if (StringUtil.isNotNull(tempReceiveName)) {
                if (tempReceiveName.length() > 4) {
                    tempReceiveName = tempReceiveName.substring(0, 4) + "...";
                }
                BitmapFont font = mFreeFont.getFont(tempReceiveName);
                LabelStyle labelStyle = new LabelStyle();
                labelStyle.font = font;
                labelStyle.fontColor = Color.WHITE;
                labelStyle.background = mBgDrawable;
                font.getData().setScale(0.8f);
                leftLabel = new Label(tempReceiveName, labelStyle);
                mWaquStage.addActor(leftLabel);
            }
        });
    }

    /**
     * Not posted: the flag is written on the caller's thread and read by the screen and touchUp.
     */
    public void setHide(boolean hide) {
        isHide = hide;
    }

    public boolean isHide() {
        return isHide;
    }

    public void setWaquShowCallback(WaquShowCallback waquShowCallback) {
        mWaquShowCallback = waquShowCallback;
    }

    /**
     * A null or empty giftId clears the extra skeleton and disposes its atlas; a non-empty id loads
     * it, replacing the one before. Both run on the render thread, in the order they are called.
     */
    public void setGiftXiu(float scale, float timeScale, float x, float y, String giftId) {
        // Cleared state leaves both skeleton and animation null, so updateGiftAnimState and the
        // screen skip the extra skeleton.
        if (StringUtil.isNull(giftId)) {
            Gdx.app.postRunnable(() -> {
                if (mExtraAtlas != null) {
                    mExtraAtlas.dispose();
                    mExtraAtlas = null;
                }
                mExtraSkeleton = null;
                mExtraAnimState = null;
            });
        } else {

            Gdx.app.postRunnable(() -> {
                // The gift folder is read from internal files and must hold action.atlas,
                // action.json and config.json.
                TextureAtlas giftAtlas = new TextureAtlas(Gdx.files.internal(giftId + "/action.atlas"));
                SkeletonJson giftJson = new SkeletonJson(giftAtlas);
                // A scale or time scale of zero or less keeps the Spine default of 1.
                if (scale > 0) {
                    giftJson.setScale(scale);
                }
                SkeletonData giftSkeletonData = giftJson.readSkeletonData(Gdx.files.internal(giftId + "/action.json"));
                // The previous atlas is disposed only after the new skeleton data has been read,
                // just before the fields are swapped.
                if (mExtraAtlas != null) {
                    mExtraAtlas.dispose();
                }
                mExtraAtlas = giftAtlas;
                mExtraSkeleton = new Skeleton(giftSkeletonData);
                mExtraSkeleton.setPosition(x, y);
                AnimationStateData giftAnimationStateData = new AnimationStateData(giftSkeletonData);
                mExtraAnimState = new AnimationState(giftAnimationStateData);
                if (timeScale > 0) {
                    mExtraAnimState.setTimeScale(timeScale);
                }
                String animName = WaquShowAsset.parseAnimNameFromAsset(giftId + "/config.json");
                // Track 0 plays once without looping, and the skeleton is left in the last pose of
                // the animation named in config.json.
                mExtraAnimState.setAnimation(0, animName, false);
            });
        }
    }

    /**
     * Advances and applies the extra animation only when both state and skeleton are set; the
     * world transform is computed later by the screen.
     */
    private void updateGiftAnimState(float delta) {
        if (mExtraAnimState != null && mExtraSkeleton != null) {
            mExtraAnimState.update(delta);
            mExtraAnimState.apply(mExtraSkeleton);
        }
    }

    /**
     * Only sets the flag; the screen checks it on each frame.
     */
    public void drawExtraSkeleton(boolean draw) {
        mDrawExtra = draw;
    }

    @Override
    public void render() {
        // The frame time is capped at 1/30 s and then halved, so all animations play at half
        // speed: at 60 fps 0.0167 becomes about 0.0083, and a 0.1 s stall becomes 1/30 × 0.5 ≈
        // 0.0167.
        float delta = Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f) * 0.5f;

        // A zero delta, as on a first frame, skips all animation updates but still draws.
        if (delta > 0) {
            if (mEditableCharacter != null) {
                mEditableCharacter.update(delta);
            }
            if (mFirstCharacter != null) {
                mFirstCharacter.update(delta);
            }
            if (mSecondCharacter != null) {
                mSecondCharacter.update(delta);
            }
            // The talker is advanced here even while hidden; the screen drops it on the next frame
            // if hideTalker is set.
            if (mTalkingCharacter != null) {
                mTalkingCharacter.update(delta);
            }
            updateGiftAnimState(delta);
        }
        // Drawing stops once the activity is finishing; the screen ignores the delta it is given.
        if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing() && mScreen != null) {
            mScreen.render(delta);
        }
    }

    @Override
    public void resize(int width, int height) {
        if (mScreen != null) {
            mScreen.resize(width, height);
        }
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // A tap counts only when shown, a callback is set, the helper status is "lie" and the
        // editable skeleton exists. The skeleton's bounds are bottom-up while touch y is top-down,
        // so y is flipped: with a height of 1920, offset.y 100 and size.y 400, screenY must lie
        // strictly between 1420 and 1820.
        if (!isHide && mWaquShowCallback != null) {
            if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
                if ("lie".equals(mAvLiveActivity.getWaquShowHelper().getStatus())) {
                    if (mEditableCharacter != null && mEditableCharacter.getSkeleton() != null) {
                        // Fills offset with the lower-left corner and size with the width and
                        // height of the skeleton's current attachments.
                        mEditableCharacter.getSkeleton().getBounds(offset, size);
                        if (screenX > offset.x && screenX < offset.x + size.x
                                && screenY > (Gdx.graphics.getHeight() - offset.y - size.y)
                                && screenY < (Gdx.graphics.getHeight() - offset.y)) {
                            mWaquShowCallback.onTap();
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    /**
     * Draws, back to front, the extra skeleton, then the editable or the talking character, then
     * the second and the first character, and finally the two name labels on mWaquStage. Each
     * skeleton gets its own batch begin and end.
     */
    final class WaquShowScreen implements Screen {

        @Override
        public void show() {
        }

        @Override
        public void render(float delta) {
            // Only the colour buffer is cleared, using whatever clear colour is already set on the
            // GL context.
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            // The extra skeleton is drawn even while isHide is set, as long as drawing was
            // switched on.
            if (mDrawExtra && mExtraSkeleton != null && mSpriteBatch != null && mSkeletonRenderer != null) {
                mExtraSkeleton.updateWorldTransform();
                mSpriteBatch.begin();
                mSkeletonRenderer.draw(mSpriteBatch, mExtraSkeleton);
                mSpriteBatch.end();
            }

            if (!isHide) {
                // While hideTalker is set, the talker and its label are dropped on every frame, so
                // hideTalker() takes effect on the next frame.
                if (hideTalker) {
                    mTalkingCharacter = null;
                    if (mTalkerStage != null) {
                        mTalkerStage.clear();
                    }
                    talkerLabel = null;

                    // The editable character is drawn only when there is no first character or the
                    // helper status is "editable".
                    if (mFirstCharacter == null || "editable".equals(mAvLiveActivity.getWaquShowHelper().getStatus())) {
                        if (mEditableCharacter != null && mEditableCharacter.getSkeleton() != null) {
                            mEditableCharacter.getSkeleton().updateWorldTransform();
                            if (mSpriteBatch != null && mSkeletonRenderer != null) {
                                mSpriteBatch.begin();
                                mSkeletonRenderer.draw(mSpriteBatch, mEditableCharacter.getSkeleton());
                                mSpriteBatch.end();
                            }
                            if (myLabel != null && mEditableCharacter.getSkeleton() != null) {
                                // myLabel's left edge is placed at the bone's world position plus
                                // the skeleton position, not centred on it.
                                Bone jiaodi = mEditableCharacter.getSkeleton().findBone("jiaodi");
                                if (jiaodi != null) {
                                    myLabel.setX(mEditableCharacter.getSkeleton().getX() + jiaodi.getWorldX());
                                    myLabel.setY(mEditableCharacter.getSkeleton().getY() + jiaodi.getWorldY());
                                }
                            }
                        }
                        // myStage is acted and drawn even when there is no editable skeleton, so
                        // an existing label keeps its last position.
                        if (myStage != null) {
                            myStage.act();
                            myStage.draw();
                        }
                    }
                } else {
                    /** 主播隐藏人物 */
                    if (!mAvLiveActivity.getWaquShowHelper().isNeedHide()) {
                        // With the talker shown, the editable character is not drawn on this path.
                        if (mTalkingCharacter != null && mTalkingCharacter.getSkeleton() != null) {
                            mTalkingCharacter.getSkeleton().updateWorldTransform();
                            if (mSpriteBatch != null && mSkeletonRenderer != null) {
                                mSpriteBatch.begin();
                                mSkeletonRenderer.draw(mSpriteBatch, mTalkingCharacter.getSkeleton());
                                mSpriteBatch.end();
                            }
                            if (talkerLabel != null && mTalkingCharacter.getSkeleton() != null) {
                                Bone jiaodi = mTalkingCharacter.getSkeleton().findBone("jiaodi");
                                if (jiaodi != null) {
                                    // The talker label is centred on the bone by subtracting half
                                    // its width, unlike myLabel and rightLabel.
                                    talkerLabel.setX(mTalkingCharacter.getSkeleton().getX() + jiaodi.getWorldX() - talkerLabel.getWidth() / 2f);
                                    talkerLabel.setY(mTalkingCharacter.getSkeleton().getY() + jiaodi.getWorldY());
                                }
                            }
                            // The talker stage is drawn only while a talker skeleton exists.
                            if (mTalkerStage != null) {
                                mTalkerStage.act();
                                mTalkerStage.draw();
                            }
                        }
                    }
                }

                // The second character is drawn before the first, so the first overlaps it.
                if (mSecondCharacter != null && mSecondCharacter.getSkeleton() != null) {
                    mSecondCharacter.getSkeleton().updateWorldTransform();
                    if (mSpriteBatch != null && mSkeletonRenderer != null) {
                        mSpriteBatch.begin();
                        mSkeletonRenderer.draw(mSpriteBatch, mSecondCharacter.getSkeleton());
                        mSpriteBatch.end();
                    }
                    if (leftLabel != null && mSecondCharacter.getSkeleton() != null) {
                        Bone jiaodi = mSecondCharacter.getSkeleton().findBone("jiaodi");
                        if (jiaodi != null) {
                            // leftLabel is centred on the bone like the talker label.
                            leftLabel.setX(mSecondCharacter.getSkeleton().getX() + jiaodi.getWorldX() - leftLabel.getWidth() / 2f);
                            leftLabel.setY(mSecondCharacter.getSkeleton().getY() + jiaodi.getWorldY());
                        }
                    }
                }

                if (mFirstCharacter != null && mFirstCharacter.getSkeleton() != null) {
                    mFirstCharacter.getSkeleton().updateWorldTransform();
                    if (mSpriteBatch != null && mSkeletonRenderer != null) {
                        mSpriteBatch.begin();
                        mSkeletonRenderer.draw(mSpriteBatch, mFirstCharacter.getSkeleton());
                        mSpriteBatch.end();
                    }
                    if (rightLabel != null && mFirstCharacter.getSkeleton() != null) {
                        Bone jiaodi = mFirstCharacter.getSkeleton().findBone("jiaodi");
                        if (jiaodi != null) {
                            // rightLabel's left edge sits at the bone, as with myLabel.
                            rightLabel.setX(mFirstCharacter.getSkeleton().getX() + jiaodi.getWorldX());
                            rightLabel.setY(mFirstCharacter.getSkeleton().getY() + jiaodi.getWorldY());
                        }
                    }
                }
                // Drawn last, so both nickname labels appear over every skeleton.
                if (mWaquStage != null) {
                    mWaquStage.act();
                    mWaquStage.draw();
                }
            }
        }

        @Override
        public void resize(int width, int height) {
        }

        @Override
        public void pause() {
        }

        @Override
        public void resume() {
        }

        @Override
        public void hide() {
        }

        /**
         * The batch and the three stages are disposed here; the skeleton renderer holds nothing to
         * dispose.
         */
        @Override
        public void dispose() {
            // Frees the GL resources; the fields still point to the disposed objects, and the
            // outer dispose drops this screen afterwards.
            if (mSpriteBatch != null) {
                mSpriteBatch.dispose();
            }
            if (mWaquStage != null) {
                mWaquStage.dispose();
            }
            if (mTalkerStage != null) {
                mTalkerStage.dispose();
            }
            if (myStage != null) {
                myStage.dispose();
            }
            // Character and label references are dropped, so the outer render and touchUp find
            // nothing to update.
            mFirstCharacter = null;
            mSecondCharacter = null;
            mEditableCharacter = null;
            mTalkingCharacter = null;
            rightLabel = null;
            leftLabel = null;
            myLabel = null;
        }
    }

    /**
     * Measures the text width and the line height from ascent to descent, draws the text with its
     * baseline at -ascent so glyph tops start at row 0, then encodes the bitmap as PNG and decodes
     * it into a libGDX Pixmap. An empty text measures zero wide, so a square of the text size is
     * used, since a bitmap of zero width can't be created.
     */
    @Override
    public Pixmap getFontPixmap(String txt, FreePaint freePaint) {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }
        paint.setTextSize(freePaint.getTextSize());
        Paint.FontMetrics fm = paint.getFontMetrics();
        int w = (int) paint.measureText(txt);
        int h = (int) (fm.descent - fm.ascent);
        if (w == 0) {
            h = w = freePaint.getTextSize();
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Without a stroke colour, underline, strike-through and fake bold come from freePaint.
        // With one, a bold FILL_AND_STROKE pass in the stroke colour is drawn first, and the fill
        // pass below paints over it.
        if (freePaint.getStrokeColor() == null) {
            paint.setUnderlineText(freePaint.getUnderlineText());
            paint.setStrikeThruText(freePaint.getStrikeThruText());
            paint.setFakeBoldText(freePaint.getFakeBoldText());
        } else {
            paint.setColor(getColor(freePaint.getStrokeColor()));
            paint.setStrokeWidth(freePaint.getStrokeWidth());
            paint.setStyle(Style.FILL_AND_STROKE);
            paint.setFakeBoldText(true);
            canvas.drawText(txt, 0, -fm.ascent, paint);
            paint.setFakeBoldText(false);
        }
        // The fill pass resets the stroke width to 0 and uses the fill colour.
        paint.setStrokeWidth(0);
        paint.setColor(getColor(freePaint.getColor()));
        canvas.drawText(txt, 0, -fm.ascent, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(CompressFormat.PNG, 100, out);
        byte[] encodedData = out.toByteArray();
        Pixmap pixmap = new Pixmap(encodedData, 0, encodedData.length);
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return pixmap;
    }

    /**
     * Packs libGDX float RGBA into an Android ARGB int: Color.WHITE (1,1,1,1) gives 255<<24 |
     * 255<<16 | 255<<8 | 255, which is 0xFFFFFFFF, the int -1.
     */
    private int getColor(Color color) {
        return (int) (color.a * 255) << 24 | (int) (color.r * 255) << 16 | (int) (color.g * 255) << 8
                | (int) (color.b * 255);
    }


    /**
     * With no actionId, only the role is loaded; if roleId is also empty, null is returned.
     * With no roleId, the gift skeleton path is used. "action_peer" marks the receiving side of a
     * two-person action.
     */
    private Character createCharacter(String roleId, String actionId, int[] dressIds, String status, String peopleName) {
        // An empty actionId loads the role alone; otherwise the action assets for that side
        // (peopleName) are loaded. Null skeleton data makes this return null.
        SkeletonData skeletonData = null;
        Character character = null;
        if (StringUtil.isNull(actionId)) {
            if (StringUtil.isNull(roleId)) {
                return null;
            }
            skeletonData = mWaquShowAsset.loadRoleAssets(roleId);
        } else {
            skeletonData = mWaquShowAsset.loadActionAssets(actionId, peopleName);
        }

        if (skeletonData != null) {
            character = new Character(mAvLiveActivity, this, mWaquShowAsset, skeletonData, "action_peer".equals(peopleName));
            // Without a roleId the character loads the action as a gift skeleton; with one, the
            // role's action skeleton and its dresses are loaded.
            if (StringUtil.isNull(roleId)) {
                character.loadGiftSkeleton(actionId, status);
            } else {
                character.loadActionSkeleton(roleId, actionId, dressIds, status);
            }
        }
        return character;
    }

    /**
     * Unpacks the role's id and dress ids; a null role yields null.
     */
    private Character createCharacter(String actionId, WaquXiuRole waquXiuRole, String status, String peopleName) {
        return waquXiuRole == null ? null : createCharacter(waquXiuRole.roleXiuId, actionId, waquXiuRole.dressIds, status, peopleName);
    }

    /**
     * The checks run on the caller's thread and the building runs on the render thread. The type
     * "wqxiu_none" builds only the first character from the action, with no role and no labels.
     * Otherwise the donor becomes the first character on the "action" side and the target becomes
     * the second on "action_peer"; a null role leaves that character as it was. When files are
     * missing, the download that starts re-queues this gift once it completes.
     */
    public void buildActionActor(ImExtUserInfo imExtUserInfo, String status) {
        if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing() && imExtUserInfo != null && imExtUserInfo.waquXiu != null && !StringUtil.isNull(imExtUserInfo.waquXiu.actionId)) {
            Gdx.app.postRunnable(() -> {
                if ("wqxiu_none".equals(imExtUserInfo.donate_type)) {
                    rightLabel = null;
                    leftLabel = null;
                    boolean exist = checkResourceExist(imExtUserInfo, null, imExtUserInfo.waquXiu.actionId, null, "action");
                    if (exist) {
                        mFirstCharacter = createCharacter(null, imExtUserInfo.waquXiu.actionId, null, status, "action");
                    } else {
                        mFirstCharacter = null;
                    }
                } else {
                    if (imExtUserInfo.waquXiu.donateRole != null) {
                        boolean exist = checkResourceExist(imExtUserInfo, imExtUserInfo.waquXiu.donateRole, imExtUserInfo.waquXiu.actionId, imExtUserInfo.waquXiu.donateRole.dressIds, "action");
                        if (exist) {
                            mFirstCharacter = createCharacter(imExtUserInfo.waquXiu.actionId, imExtUserInfo.waquXiu.donateRole, status, "action");
                            if (mFirstCharacter == null) {
                                // Drops only the reference, so render stops placing the label; it
                                // stays on mWaquStage until the stage is next cleared.
                                rightLabel = null;
                            }
                        } else {
                            mFirstCharacter = null;
                            rightLabel = null;
                        }
                    }

                    if (imExtUserInfo.waquXiu.targetRole != null) {
                        boolean exist = checkResourceExist(imExtUserInfo, imExtUserInfo.waquXiu.targetRole, imExtUserInfo.waquXiu.actionId, imExtUserInfo.waquXiu.targetRole.dressIds, "action_peer");
                        if (exist) {
                            mSecondCharacter = createCharacter(imExtUserInfo.waquXiu.actionId, imExtUserInfo.waquXiu.targetRole, status, "action_peer");
                            if (mSecondCharacter == null) {
                                leftLabel = null;
                            }
                        } else {
                            mSecondCharacter = null;
                            leftLabel = null;
                        }
                    }
                }
            });
        }
    }

    public void buildDefaultAction(ImExtUserInfo extUserInfo, WaquXiuDefaultInfo defaultInfo, String status) {
        if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing() && defaultInfo != null) {
            String actionId = null;
            // "welcome" uses the welcome action, "lie" the lie action, and "standing" or
            // "editable" the standing action; any other status, or a missing id, returns without
            // posting.
            switch (status) {
                case "welcome":
                    actionId = defaultInfo.welcomeActionId;
                    break;
                case "lie":
                    actionId = defaultInfo.lieActionId;
                    break;
                case "standing":
                case "editable":
                    actionId = defaultInfo.standActionId;
                    break;
            }
            if (actionId == null) {
                return;
            }
            String finalActionId = actionId;
            Gdx.app.postRunnable(() -> {
                WaquXiuRole role = null;
                // The anchor role is used whenever the chosen id equals the welcome id, so a lie
                // id equal to the welcome id also picks the anchor role.
                if (finalActionId.equals(defaultInfo.welcomeActionId)) {
                    role = defaultInfo.anchorRole;
                } else {
                    role = defaultInfo.myRole;
                }
                boolean exist = checkResourceExist(extUserInfo, role, finalActionId, role.dressIds, "action");
                if (exist) {
                    mEditableCharacter = createCharacter(finalActionId, role, status, "action");
                    if (mEditableCharacter == null) {
                        myLabel = null;
                    }
                } else {
                    mEditableCharacter = null;
                    myLabel = null;
                }
            });
        }
    }

    /**
     * The talker must have a donor role and an action. On success, setTalkerName posts its own
     * runnable, so the label is rebuilt after this runnable has finished. On failure the talker is
     * hidden, and any download that starts re-queues the message's gift once it completes.
     */
    public void buildTalkerAction(ImExtUserInfo talkerInfo) {
        if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing() && talkerInfo != null && talkerInfo.waquXiu != null && talkerInfo.waquXiu.donateRole != null && !StringUtil.isNull(talkerInfo.waquXiu.actionId)) {
            Gdx.app.postRunnable(() -> {
                talkerLabel = null;
                boolean exist = checkResourceExist(talkerInfo, talkerInfo.waquXiu.donateRole, talkerInfo.waquXiu.actionId, talkerInfo.waquXiu.donateRole.dressIds, "action");
                if (exist) {
                    setTalkerName(talkerInfo.nickName);
                    // Arguments are passed in role, action order to the five-argument overload.
                    // The talker is always built with status "talking".
                    mTalkingCharacter = createCharacter(talkerInfo.waquXiu.donateRole.roleXiuId, talkerInfo.waquXiu.actionId, talkerInfo.waquXiu.donateRole.dressIds, "talking", "action");
                    hideTalker = false;
                } else {
                    hideTalker = true;
                    mTalkingCharacter = null;
                }
            });
        }
    }

    /**
     * Only sets the flag; the screen drops the talker and its label on the next frame.
     */
    public void hideTalker() {
        hideTalker = true;
    }

    /**
     * The first and second characters and their labels are always cleared. The editable character
     * and myLabel survive while the helper status is "editable", so a preview stays on screen.
     */
    @Override
    public void dispose() {
        mFirstCharacter = null;
        mSecondCharacter = null;
        if (mWaquStage != null) {
            mWaquStage.clear();
        }
        rightLabel = null;
        leftLabel = null;

        if (!"editable".equals(mAvLiveActivity.getWaquShowHelper().getStatus())) {
            mEditableCharacter = null;
            myLabel = null;
            if (myStage != null) {
                myStage.clear();
            }
        }
        // When the room closes, the screen goes too, with its batch and stages.
        if (mAvLiveActivity.isFinishing() && mScreen != null) {
            // Game.dispose hides the current screen; the screen's own dispose then frees the batch
            // and stages.
            super.dispose();
            mScreen.dispose();
            mScreen = null;
        }
    }

    /**
     * Collects what is missing into a request string: with role 12 missing and non-default dresses
     * 3 and 7 missing out of seven, it becomes "role:12;dress:3,7"; a missing dress that is not
     * last adds a trailing comma. An empty actionId returns false with no download. The result is
     * true when the action exists and there is no role id or the role exists; missing dresses
     * never block the build.
     */
    private boolean checkResourceExist(ImExtUserInfo imExtUserInfo, WaquXiuRole waquXiuRole, String actionId, int[] dressIds, String peopleName) {
        boolean result = true;
        StringBuilder sb = new StringBuilder();
        if (StringUtil.isNull(actionId)) {
            result = false;
        } else {
            if (waquXiuRole != null && !StringUtil.isNull(waquXiuRole.roleXiuId) && !WaquShowAsset.isRoleExist(waquXiuRole.roleXiuId)) {
                sb.append("role:" + waquXiuRole.roleXiuId + ";");
            }
            if (!WaquShowAsset.isActionExist(peopleName, actionId)) {
                sb.append("action:" + actionId + ";");
            }

            // Dresses are checked only when exactly seven ids are given.
            if (dressIds != null && dressIds.length == 7) {
                for (int i = 0; i < dressIds.length; i++) {
                    if (!WaquShowAsset.isDressExist(String.valueOf(dressIds[i]))) {
                        // A missing dress that is among the role's defaults is not requested; if
                        // the role is present, its dress.zip is unpacked into the dress folder
                        // instead, once for each such dress.
                        if (!isDefaultDress(waquXiuRole.roleXiuId, dressIds[i])) {
                            if (!sb.toString().contains("dress:")) {
                                sb.append("dress:");
                            }
                            if (i == dressIds.length - 1) {
                                sb.append(dressIds[i]);
                            } else {
                                sb.append(dressIds[i] + ",");
                            }
                        } else {
                            if (WaquShowAsset.isRoleExist(waquXiuRole.roleXiuId)) {
                                File dressZip = new File(FileHelper.getWaquShowDir() + "role/" + waquXiuRole.roleXiuId + "/dress.zip");
                                if (dressZip.exists()) {
                                    try {
                                        FileUtil.upZipFile(dressZip, FileHelper.getWaquShowDir() + "dress");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }
                    }
                }
            }

            // A download starts only when something is missing. On completion, a null user info
            // means a default or preview build, so the own name is set to "我" and the editable
            // character is rebuilt with the helper's current status. Otherwise the gift is queued
            // again. Failure is only logged.
            if (StringUtil.isNotNull(sb.toString())) {
                PreviewShow previewShow = new PreviewShow(waquXiuRole == null ? null : waquXiuRole.roleXiuId, actionId, dressIds);
                WaquShowDownLoadHelper.downloadWaquShowZip(imExtUserInfo, previewShow, sb.toString(), new WaquShowDownLoadHelper.DownloadWaquShowListener() {

                    @Override
                    public void onComplete(ImExtUserInfo imExtUserInfo, PreviewShow previewShow) {
                        if (imExtUserInfo == null) {
                            Gdx.app.postRunnable(new Runnable() {

                                @Override
                                public void run() {
                                    setMyName("我");
                                    mEditableCharacter = createCharacter(previewShow.roleId, previewShow.actionId, previewShow.dressIds, mAvLiveActivity.getWaquShowHelper().getStatus(), "action");
                                    if (mEditableCharacter == null) {
                                        myLabel = null;
                                    }
                                }
                            });
                        } else {
                            // 资源下载完成，礼物重新入队
                            RoomGiftsManager.getInstance().addGift2Queue(imExtUserInfo);
                        }
                    }

                    @Override
                    public void onFail() {
                        LogUtil.d("下载蛙趣秀：   展示失败");
                    }
                });
            }
            // The result is computed after any unzip, from the action and role checks only.
            if (!WaquShowAsset.isActionExist(peopleName, actionId)) {
                result = false;
            } else if (waquXiuRole != null && !StringUtil.isNull(waquXiuRole.roleXiuId) && !WaquShowAsset.isRoleExist(waquXiuRole.roleXiuId)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * True when dressId is among the role's parsed default dress ids; a null list gives false.
     */
    private boolean isDefaultDress(String roleId, int dressId) {
        int[] defaultIds = WaquShowAsset.parseRoleDressIds(roleId);
        if (defaultIds != null) {
            for (int id : defaultIds) {
                if (id == dressId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Preview check: an empty roleId returns false with no download, and the action is always
     * looked up on the "action" side. The result is true when the role exists and actionId is null
     * or that action exists. Missing items are requested the same way as in the five-argument
     * version.
     */
    private boolean checkResourceExist(String roleId, String actionId, int[] dressIds) {
        boolean result = false;
        StringBuilder sb = new StringBuilder();
        if (!StringUtil.isNull(roleId)) {
            if (StringUtil.isNotNull(roleId) && !WaquShowAsset.isRoleExist(roleId)) {
                sb.append("role:" + roleId + ";");
            }
            if (StringUtil.isNotNull(actionId) && !WaquShowAsset.isActionExist("action", actionId)) {
                sb.append("action:" + actionId + ";");
            }
            if (dressIds != null && dressIds.length == 7) {
                for (int i = 0; i < dressIds.length; i++) {
                    if (!WaquShowAsset.isDressExist(String.valueOf(dressIds[i]))) {
                        if (!isDefaultDress(roleId, dressIds[i])) {
                            if (!sb.toString().contains("dress:")) {
                                sb.append("dress:");
                            }
                            if (i == dressIds.length - 1) {
                                sb.append(dressIds[i]);
                            } else {
                                sb.append(dressIds[i] + ",");
                            }
                        } else {
                            if (WaquShowAsset.isRoleExist(roleId)) {
                                File dressZip = new File(FileHelper.getWaquShowDir() + "role/" + roleId + "/dress.zip");
                                if (dressZip.exists()) {
                                    try {
                                        FileUtil.upZipFile(dressZip, FileHelper.getWaquShowDir() + "dress");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }
                    }
                }
            }

            if (StringUtil.isNotNull(sb.toString())) {
                PreviewShow previewShow = new PreviewShow(roleId, actionId, dressIds);
                WaquShowDownLoadHelper.downloadWaquShowZip(null, previewShow, sb.toString(), new WaquShowDownLoadHelper.DownloadWaquShowListener() {

                    // The user info passed in is ignored; a completed download always rebuilds the
                    // editable character with status "editable".
                    @Override
                    public void onComplete(ImExtUserInfo imExtUserInfo, PreviewShow previewShow) {
                        Gdx.app.postRunnable(new Runnable() {

                            @Override
                            public void run() {
                                if (previewShow != null) {
                                    mEditableCharacter = createCharacter(previewShow.roleId, previewShow.actionId, previewShow.dressIds, "editable", "action");
                                    if (mEditableCharacter == null) {
                                        myLabel = null;
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail() {
                        LogUtil.d("下载蛙趣秀：   展示失败");
                    }
                });
            }
            // A role that exists with a missing non-null action leaves the result false.
            if (WaquShowAsset.isRoleExist(roleId)) {
                if (actionId != null && !WaquShowAsset.isActionExist("action", actionId)) {
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * The whole check runs inside the posted runnable, so file checks and any unzip happen on the
     * render thread.
     */
    public void buildPreviewRole(String roleId, String actionId, int[] dressIds) {
        if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
            Gdx.app.postRunnable(() -> {
                boolean exist = checkResourceExist(roleId, actionId, dressIds);
                if (exist) {
                    mEditableCharacter = createCharacter(roleId, actionId, dressIds, "editable", "action");
                    if (mEditableCharacter == null) {
                        myLabel = null;
                    }
                } else {
                    mEditableCharacter = null;
                    myLabel = null;
                }
            });
        }
    }

    /**
     * Carries the role, action and dress ids through the download so the completion callback can
     * rebuild the character.
     */
    public class PreviewShow {
        public String roleId;
        public String actionId;
        public int[] dressIds;

        public PreviewShow(String roleId, String actionId, int[] dressIds) {
            this.roleId = roleId;
            this.actionId = actionId;
            this.dressIds = dressIds;
        }
    }

    /**
     * onStageReady is called at the end of create, and onTap from touchUp when a tap lands inside
     * the editable character's bounds.
     */
    public interface WaquShowCallback {

        void onTap();

        void onStageReady();

    }

}
