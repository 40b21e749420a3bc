/*
 * Drives a camera preview whose rendering and effects run through native calls, and keeps a
 * Java-side record of the active effects so they can be replayed. Face beauty, filter and face
 * reshape requests that arrive before the preview has started are queued in mInitFiltersList by
 * setDefaultFilter. Once startPreviewFromNative reports success, checkInitFilter applies those
 * requests and restoreFilters discards the list. Each effect switched on through
 * switchPreviewFilter outside a restore is also stored as a FilterItem in mReservedFiltersQueue;
 * parameter updates rewrite those items in place, the matching NONE types remove them, and a later
 * successful preview start replays them. Surface creation and destruction, together with stop(),
 * decide whether GL is fully torn down or only the window surface is dropped.
 */
package com.bytedance.livestream.modules.video.display;

import android.content.Context;
import android.content.res.AssetManager;
import android.hardware.Camera;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.bytedance.livestream.modules.utils.ProcessorUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;

/**
 * Registers itself as the preview view's callback in the constructor and removes that registration
 * in destroy(); all state below is held in plain fields with no locking.
 */
public class BytedanceLiveDisplayController extends AbsDisplayController implements BytedanceLiveRenderView.BytedanceLiveRenderViewCallback{
    private final static String TAG = "BytedanceLiveDisplayController";
    /**
     * Preview view whose holder supplies the surface for startPreview(int); set to null by
     * destroy().
     */
    private BytedanceLiveRenderView mPreviewView;
    /**
     * True from a startPreview with a surface until destroySurface or stopPreview; stop() reads it
     * to decide whether GL can be torn down at once or must wait for destroySurface.
     */
    private boolean isSurfaceExsist = false;
    /**
     * Set by stop() or setStop; destroySurface checks it to choose full teardown over dropping
     * only the window surface, and stopPreview clears it again.
     */
    private boolean isStopped = false;
    /**
     * Camera facing passed to the native start. It begins as 1, then takes the camera controller's
     * id in the constructor and the id from each configCameraFromNative call.
     */
    private int defaultCameraFacingId = 1;

    /**
     * Surface handed in by setRTCSurface; isReady() reports whether it is non-null, and
     * getRTCSurfaceFromNative returns it as is.
     */
    Surface mRTCSurface = null;

    /**
     * License from the latest effect or init call; restoreFilters stops replaying when
     * ProcessorUtils.isEmpty reports it empty.
     */
    private String mSensetimeLicense;
    private String mResRootPath;
    private String mFaceBeautyResRootPath;
    /**
     * Third face beauty value, kept as a float between setDefaultFilter and checkInitFilter
     * because the queued Pair only carries the first two levels.
     */
    private float mFaceBeautyType;
    private String mFaceBeautyResPath;
    private String mFilterResRootPath;
    private String mStickerResRootPath;
    /**
     * Face track model path; sent with every native effect switch and used as the first element of
     * the sticker and reshape parameter arrays.
     */
    private String mFaceTrackModelPath;
    
    /**
     * True only while restoreFilters replays the reserved queue, so that switchPreviewFilter does
     * not add a second FilterItem for each replayed effect.
     */
    private boolean mIsResoring;

    /**
     * Running flags choose between a first switchPreviewFilter, which creates a reserved item, and
     * a parameter update on the existing item; checkInitFilter sets them for queued effects and
     * the unset methods clear them.
     */
    private boolean mIsFaceBeautyRunning;
    private boolean mIsStickerRunning;
    private boolean mIsFilterRunning;
    private boolean mIsFaceResahpeRunning;
    /**
     * Set when startPreviewFromNative reports success; before that, setFaceBeauty, setFilter and
     * setFaceReshape only queue through setDefaultFilter.
     */
    private boolean mIsInited;
    
    /**
     * Passed unchanged to every native effect switch; only the initVideoFilter overloads set it.
     */
    private boolean mUseSensetime;

    /**
     * 初始化完成前设置的特效，预览启动后再应用
     */
    private List<Map<DisaplayEffectType, Pair<String, String>>> mInitFiltersList;
    /**
     * 重新创建Surface后需要恢复的特效参数，按population降序排列
     * 1. 贴纸，参数个数为 3：
     *  param1:track model path
     *  param2：sticker file path
     *  param3: flag of sticker's visible
     * 2. Reshape，参数个数为 4：
     *  param1:track model path
     *  param2： reshape color file path
     *  param3： the level of eye reshaping
     *  param4： the level of mouth reshaping
     * 3. 美颜，参数个数为 4：
     *  param1、param2: 美颜强度参数
     *  param3： 美颜类型
     *  param4： 美颜资源路径
     * 4. 滤镜， 参数个数为 1：
     *  param1: filter file path
     */
    private Queue<FilterItem> mReservedFiltersQueue;

    /**
     * Makes the controller usable before any surface exists: the init list and the reserved queue
     * are created here so set calls can record requests at once, and the view callback is attached
     * when a view is given.
     */
    public BytedanceLiveDisplayController(BytedanceLiveRenderView previewView, AbsCamera cameraController, AssetManager assetManager, Context context) {
        super(cameraController, assetManager, context);
        isStopped = false;
        mPreviewView = previewView;
        if (cameraController!= null) {
            defaultCameraFacingId = cameraController.getCameraId();
        }
        if (mPreviewView != null) {
            mPreviewView.setCallback(this);
        }
        mInitFiltersList = new ArrayList<>();
        // OrderIsdn is an instance field initializer, which runs before this constructor body, so
        // it is already set here. Capacity 3 only sizes the first backing array; the queue grows
        // past it.
        mReservedFiltersQueue = new PriorityQueue<>(3, OrderIsdn);
        
        mSensetimeLicense = null;
        mResRootPath = null;
        mFaceBeautyResRootPath = null;
        mFaceBeautyType = 0;
        mFaceBeautyResPath = null;
        mFilterResRootPath = null;
        mStickerResRootPath = null;
        mFaceTrackModelPath = null;

        mIsResoring = false;

        mIsFaceBeautyRunning = false;
        mIsStickerRunning = false;
        mIsFilterRunning = false;
        mIsFaceResahpeRunning = false;
        mIsInited = false;
        mUseSensetime = false;
    }

    /**
     * Applies each effect queued before initialization, in list order, through
     * switchPreviewFilter. Because mIsResoring is false here, each one is also recorded in the
     * reserved queue, and the matching running flag is set so that later set calls update the
     * effect instead of adding another. Each map from setDefaultFilter holds a single entry, so
     * one branch runs per element.
     */
    private void checkInitFilter()
    {
        if (mInitFiltersList != null && mInitFiltersList.size() > 0) {
            Map<DisaplayEffectType, Pair<String, String>> effectMap = null;
            Iterator<Map<DisaplayEffectType, Pair<String, String>>> iter = mInitFiltersList.iterator();
            while (iter.hasNext()) {
                effectMap = iter.next();
                if (effectMap.containsKey(DisaplayEffectType.EFFECT_SENSETIME_FACE_BEAUTY) || 
                    effectMap.containsKey(DisaplayEffectType.EFFECT_EFFECTSDK_FACE_BEAUTY)) {
                    Pair<String, String> faceType = null;
                    // The Sensetime key is tried first; the Effectsdk key is looked up only when
                    // that lookup returns null.
                    DisaplayEffectType type = DisaplayEffectType.EFFECT_SENSETIME_FACE_BEAUTY;
                    faceType = effectMap.get(type);
                    if(faceType == null)
                    {
                        type = DisaplayEffectType.EFFECT_EFFECTSDK_FACE_BEAUTY;
                        faceType = effectMap.get(type);
                    }
                    String param1 = effectMap.get(type).first;
                    String param2 = effectMap.get(type).second;
                    // Parses back the strings that setDefaultFilter built: setFaceBeauty(0.6f,
                    // 0.4f, 1, path) stored the pair ("0.6", "0.4") and set mFaceBeautyType to
                    // 1.0, so the array becomes {0.6, 0.4, 1.0}.
                    float whiteningLevel = Float.valueOf(param1).floatValue();
                    float skinSmoothingLevel = Float.valueOf(param2).floatValue();
                    float faceBeautyParas[] = {whiteningLevel, skinSmoothingLevel, mFaceBeautyType};
                    switchPreviewFilter(mAssetManager, type, mSensetimeLicense, 
                                    mFaceBeautyResRootPath, faceBeautyParas, mFaceBeautyResPath, 
                                    null, null, null);
                    mIsFaceBeautyRunning = true;
                } else if (effectMap.containsKey(DisaplayEffectType.EFFECT_SENSETIME_FILTER) || 
                            effectMap.containsKey(DisaplayEffectType.EFFECT_EFFECTSDK_FILTER)) {
                    Pair<String, String> faceType = null;
                    DisaplayEffectType type = DisaplayEffectType.EFFECT_SENSETIME_FILTER;
                    faceType = effectMap.get(type);
                    if(faceType == null)
                    {
                        type = DisaplayEffectType.EFFECT_EFFECTSDK_FILTER;
                        faceType = effectMap.get(type);
                    }
                    String param1 = effectMap.get(type).first; 
                    // The filter name goes in the single-element param1 array; the sticker and
                    // reshape arrays stay null.
                    switchPreviewFilter(mAssetManager, type, mSensetimeLicense, 
                                        mFilterResRootPath, null, mFaceBeautyResPath, null, 
                                        new String[]{param1}, null);
                    mIsFilterRunning = true;
                } else if (effectMap.containsKey(DisaplayEffectType.EFFECT_EFFECTSDK_RESHAPE_FACE)){
                    DisaplayEffectType type = DisaplayEffectType.EFFECT_EFFECTSDK_RESHAPE_FACE;
                    Pair<String, String> faceType = null;
                    faceType = effectMap.get(type);
                    if(faceType == null)
                    {
                        type = DisaplayEffectType.EFFECT_EFFECTSDK_RESHAPE_FACE;
                        faceType = effectMap.get(type);
                    }
                    String param1 = effectMap.get(type).first; 
                    // second holds the eye and mouth levels joined by a comma
                    String param2 = effectMap.get(type).second;
                    String delims = ",";
                    // Splits the "eye,mouth" text from setDefaultFilter: "0.8,0.6" gives param3
                    // "0.8" and param4 "0.6". Pieces after the second are ignored, and a missing
                    // second piece leaves param4 null.
                    String subStr[] = param2.split(delims);
                    String param3 = null;
                    String param4 = null;
                    for (int i = 0; i < subStr.length; i ++) 
                    {
                        if (i == 0) {
                            param3 = subStr[i];
                        } else if (i == 1) {
                            param4 = subStr[i];
                        }
                    }
                    // Reshape arguments go in the last array as {track model path, reshape file,
                    // eye level, mouth level}, the layout that switchPreviewFilter copies into a
                    // FilterItem.
                    switchPreviewFilter(mAssetManager, type, mSensetimeLicense, 
                                        mFilterResRootPath, null, mFaceBeautyResPath, 
                                        null, null, 
                                        new String[]{mFaceTrackModelPath, param1, param3, param4});
                    mIsFaceResahpeRunning = true;
                }
            }
        }
    }

    public int getNumberOfCameras() {
        // Returns -1 when no camera controller is set, otherwise the controller's count.
        return mCamera != null ? mCamera.getNumberOfCameras() : -1;
    }

    /**
     * Records an effect request for checkInitFilter as a one-entry map from its type to a Pair of
     * strings, and copies the license and root paths into the fields that checkInitFilter reads.
     * Types whose value lies outside the EFFECT_NONE to EFFECT_EFFECTSDK_RESHAPE_FACE range return
     * at once; in-range types with no case here, such as stickers, add nothing.
     */
    public void setDefaultFilter(AssetManager assetManager, DisaplayEffectType type, 
                                    String license, String rootPath, float[] faceBeautyParas, 
                                    String faceBeautyResPath, String[] param, String[] param1, 
                                    String[] param2) {
        int curEffectType = type.getValue();
        if(curEffectType < DisaplayEffectType.EFFECT_NONE.getValue() || 
                            curEffectType > DisaplayEffectType.EFFECT_EFFECTSDK_RESHAPE_FACE.getValue()) {
            return;
        }
        
        // Recreated here because restoreFilters and stopPreview set the list to null after use.
        if (mInitFiltersList == null) {
            mInitFiltersList = new ArrayList<>();
        }
        switch (type) {
            case EFFECT_SENSETIME_FACE_BEAUTY:
            case EFFECT_EFFECTSDK_FACE_BEAUTY:
                // Skips queuing only when both the passed license and the stored license are
                // empty; otherwise the passed license replaces the stored one.
                if(ProcessorUtils.isEmpty(license) && ProcessorUtils.isEmpty(mSensetimeLicense)) {
                    return;
                }
                mSensetimeLicense = license;
                mResRootPath = rootPath;
                mFaceBeautyResRootPath = rootPath;
                String param3, param4;
                // With no level array both levels become "0.5" and the type becomes 0. Otherwise
                // the array needs at least three elements: {0.7, 0.3, 2} gives "0.7", "0.3" and
                // mFaceBeautyType 2.0.
                param3 = faceBeautyParas == null ? "0.5" : String.valueOf(faceBeautyParas[0]);
                param4 = faceBeautyParas == null ? "0.5" : String.valueOf(faceBeautyParas[1]);
                mFaceBeautyType = faceBeautyParas == null ? 0 : faceBeautyParas[2];
                mFaceBeautyResPath = faceBeautyResPath;
                Pair<String, String> facebeauty = Pair.create(param3, param4);
                Map<DisaplayEffectType, Pair<String, String>> beautyMap = new HashMap<>(); 
                beautyMap.put(type, facebeauty);
                mInitFiltersList.add(beautyMap);
                break;
            case EFFECT_SENSETIME_FILTER:
            case EFFECT_EFFECTSDK_FILTER:
                if(ProcessorUtils.isEmpty(license) && ProcessorUtils.isEmpty(mSensetimeLicense)) {
                    return;
                }
                mSensetimeLicense = license;
                mFilterResRootPath = rootPath;
                // Only the first element of param1 is kept, and the second Pair slot stays null
                // for filters.
                String param6 = param1 == null ? null : String.valueOf(param1[0]);
                String param7 = null;
                Pair<String, String> filter = Pair.create(param6, param7);
                Map<DisaplayEffectType, Pair<String, String>> filterMap = new HashMap<>(); 
                filterMap.put(type, filter);
                mInitFiltersList.add(filterMap);
                break;
            case EFFECT_EFFECTSDK_RESHAPE_FACE:
                if(ProcessorUtils.isEmpty(license) && ProcessorUtils.isEmpty(mSensetimeLicense)) {
                    return;
                }
                mSensetimeLicense = license;
                mFilterResRootPath = rootPath;
                // A non-null param2 must hold four elements {track model path, reshape file, eye
                // level, mouth level}. The two levels are joined as "eye,mouth" so one Pair can
                // carry three values, e.g. "0.5" and "0.9" become "0.5,0.9".
                mFaceTrackModelPath = param2 == null ? null : String.valueOf(param2[0]);
                String param8 = param2 == null ? null : String.valueOf(param2[1]);
                String param9 = param2 == null ? null : String.valueOf(param2[2]);
                String param10 = param2 == null ? null : String.valueOf(param2[3]);
                Pair<String, String> reshape = Pair.create(param8, param9 + "," + param10);
                Map<DisaplayEffectType, Pair<String, String>> reshapeMap = new HashMap<>(); 
                reshapeMap.put(type, reshape);
                mInitFiltersList.add(reshapeMap);
                break;
        }

    }

    /**
     * Runs after each successful native preview start. If the init list still has entries, as it
     * does right after checkInitFilter applied and recorded them, the list is cleared, set to null
     * and nothing is replayed. Otherwise, for instance after the surface is recreated, each
     * reserved item is sent back through switchPreviewFilter with mIsResoring set, so the queue
     * gains no duplicates.
     */
    public void restoreFilters() {
        if (mInitFiltersList != null && mInitFiltersList.size() > 0) {
            mInitFiltersList.clear();
            mInitFiltersList = null;
            return;
        }
    
        if (mReservedFiltersQueue == null || mReservedFiltersQueue.isEmpty() || mReservedFiltersQueue.size() <= 0) {
            return;
        }
    
        DisaplayEffectType type;
        Iterator<FilterItem> iter = mReservedFiltersQueue.iterator();
        // Must be set before the loop and cleared on every exit, including the early returns
        // below; if it stayed true, later switchPreviewFilter calls would stop recording items.
        mIsResoring = true;
        while (iter.hasNext()) {
            FilterItem item = iter.next();
            type = item.getType();
            int effectType = type.getValue();
            // An out-of-range type or an empty license ends the whole replay, so the remaining
            // items are not sent.
            if (effectType < DisaplayEffectType.EFFECT_NONE.getValue() || 
                            effectType > DisaplayEffectType.EFFECT_EFFECTSDK_RESHAPE_FACE.getValue()) {
                mIsResoring = false;
                return;
            }
    
            switch (type) {
                case EFFECT_SENSETIME_FACE_BEAUTY:
                case EFFECT_EFFECTSDK_FACE_BEAUTY:
                    if (ProcessorUtils.isEmpty(mSensetimeLicense)) {
                        mIsResoring = false;
                        return;
                    }
                    // Items keep levels as strings: the defaults "0.5", "0.5" and "0" parse to
                    // {0.5, 0.5, 0.0}.
                    float whiteningLevel = Float.valueOf(item.getParam1()).floatValue();
                    float skinSmoothingLevel = Float.valueOf(item.getParam2()).floatValue();
                    float faceBeautyType = Float.valueOf(item.getParam3()).floatValue();
                    float faceBeautyParas[] = {whiteningLevel, skinSmoothingLevel, faceBeautyType};
                    String faceBeautyPath = item.getParam4();
                    switchPreviewFilter(mAssetManager, type, mSensetimeLicense, 
                                        mFaceBeautyResRootPath, faceBeautyParas, faceBeautyPath, 
                                        null, null, null);
                    break;
                case EFFECT_SENSETIME_FILTER:
                case EFFECT_EFFECTSDK_FILTER:
                    if(ProcessorUtils.isEmpty(mSensetimeLicense)) {
                        mIsResoring = false;
                        return;
                    }
                    String filterPath = item.getParam1();
                    switchPreviewFilter(mAssetManager, type, mSensetimeLicense, 
                                        mFilterResRootPath, null, null, null, 
                                        new String[]{filterPath}, null);
                    break;
                case EFFECT_EFFECTSDK_RESHAPE_FACE:
                    if(ProcessorUtils.isEmpty(mSensetimeLicense)) {
                        mIsResoring = false;
                        return;
                    }
                    String modelPath = item.getParam1();
                    String colorFileName = item.getParam2();
                    String eyeLevel = item.getParam3();
                    String mouthLevel = item.getParam4();
                    // Reshape is replayed with the sticker root path as its resource root.
                    switchPreviewFilter(mAssetManager, type, mSensetimeLicense, 
                                        mStickerResRootPath, null, null, null, null, 
                                        new String[]{modelPath, colorFileName, eyeLevel, mouthLevel});
                    break;
                case EFFECT_SENSETIME_STICKER:
                case EFFECT_EFFECTSDK_STICKER:
                    if(ProcessorUtils.isEmpty(mSensetimeLicense)) {
                        mIsResoring = false;
                        return;
                    }
                    String modelPath1 = item.getParam1();
                    String stickerPath = item.getParam2();
                    String visible = item.getParam3();
                    // Sticker items replay their three values in the first array, with visibility
                    // as "1" or "0".
                    switchPreviewFilter(mAssetManager, type, mSensetimeLicense, 
                                            mStickerResRootPath, null, null, 
                                            new String[]{modelPath1, stickerPath, visible}, null, null);
                    break;
            }
        }
        mIsResoring = false;
    }

    private boolean isFloatArrayValid(float[] array) {
        return (array != null && array.length > 0);
    }

    /**
     * Every branch that handles a type ends in nativeswitchPreviewFilter, which receives the
     * arguments unchanged together with an empty string, mContext, mFaceTrackModelPath and
     * mUseSensetime. Enabling types first store the license and root path and, outside a restore,
     * add a FilterItem with a fixed population. NONE types first remove the reserved item of the
     * enabled type they pair with. Types with no case do nothing.
     */
    public void switchPreviewFilter(AssetManager assetManager, DisaplayEffectType type, 
                                    String license, String rootPath, float[] faceBeautyParas, 
                                    String faceBeautyResPath, String[] param, String[] param1, 
                                    String[] param2)
    {
        switch (type) {
            case EFFECT_SENSETIME_FACE_BEAUTY:
            case EFFECT_EFFECTSDK_FACE_BEAUTY:
                mSensetimeLicense = license;
                mFaceBeautyResRootPath = rootPath;
                
                // Each call outside a restore adds a new item, even when one of the same type is
                // already queued; the set methods route repeat calls through the running flags to
                // the parameter-update methods instead.
                if (!mIsResoring) {
                    // Same defaults as setDefaultFilter: with no level array the item stores
                    // "0.5", "0.5" and "0".
                    String param3 = faceBeautyParas == null ? "0.5" : String.valueOf(faceBeautyParas[0]);
                    String param4 = faceBeautyParas == null ? "0.5" : String.valueOf(faceBeautyParas[1]);
                    String pra5 = faceBeautyParas == null ? "0" : String.valueOf(faceBeautyParas[2]);
                    FilterItem filter = new FilterItem();
                    filter.setType(type);
                    filter.setParam1(param3);
                    filter.setParam2(param4);
                    filter.setParam3(pra5);
                    filter.setParam4(faceBeautyResPath);
                    // Populations are 3 for face beauty, 2 for filter, 4 for reshape and 1 for
                    // sticker; OrderIsdn puts higher values nearer the head of the queue.
                    filter.setPopulation(3);
                    mReservedFiltersQueue.add(filter);
                }
                nativeswitchPreviewFilter(type.getValue(), assetManager, "", mContext, license, 
                                        rootPath, mFaceTrackModelPath, mUseSensetime, 
                                        faceBeautyParas, faceBeautyResPath, param, param1, param2);
                break;
            case EFFECT_SENSETIME_FILTER:
            case EFFECT_EFFECTSDK_FILTER:
                mSensetimeLicense = license;
                mFilterResRootPath = rootPath;
                
                if (!mIsResoring) {
                    // Only param1[0], the filter name, is stored; the other arrays are not
                    // recorded.
                    String param3 = param1 == null ? null : param1[0];
                    FilterItem filter = new FilterItem();
                    filter.setType(type);
                    filter.setParam1(param3);
                    filter.setPopulation(2);
                    mReservedFiltersQueue.add(filter);
                }
                nativeswitchPreviewFilter(type.getValue(), assetManager, "", mContext, license, 
                                        rootPath, mFaceTrackModelPath, mUseSensetime, 
                                        faceBeautyParas, faceBeautyResPath, param, param1, param2);
                break;
            case EFFECT_EFFECTSDK_RESHAPE_FACE:
                mSensetimeLicense = license;
                mFilterResRootPath = rootPath;
                
                if (!mIsResoring) {
                    // A non-null param2 needs four elements, stored in order as track model path,
                    // reshape file, eye level and mouth level.
                    String param6 = param2 == null ? null : param2[0];
                    String param7 = param2 == null ? null : param2[1];
                    String param8 = param2 == null ? null : param2[2];
                    String param9 = param2 == null ? null : param2[3];
                    FilterItem filter = new FilterItem();
                    filter.setType(type);
                    filter.setParam1(param6);
                    filter.setParam2(param7);
                    filter.setParam3(param8);
                    filter.setParam4(param9);
                    filter.setPopulation(4);
                    mReservedFiltersQueue.add(filter);
                }
                nativeswitchPreviewFilter(type.getValue(), assetManager, "", mContext, license, 
                                        rootPath, mFaceTrackModelPath, mUseSensetime, 
                                        faceBeautyParas, faceBeautyResPath, param, param1, param2);
                break;
            case EFFECT_SENSETIME_STICKER:
            case EFFECT_EFFECTSDK_STICKER:
                mSensetimeLicense = license;
                mStickerResRootPath = rootPath;
                
                if (!mIsResoring) {
                    // Sticker values come from the first array: track model path, sticker file,
                    // and "1" or "0" for visibility.
                    String param10 = param == null ? null : param[0];
                    String param11 = param == null ? null : param[1];
                    String param12 = param == null ? null : param[2];
                    FilterItem filter = new FilterItem();
                    filter.setType(type);
                    filter.setParam1(param10);
                    filter.setParam2(param11);
                    filter.setParam3(param12);
                    filter.setPopulation(1);
                    mReservedFiltersQueue.add(filter);
                }
                nativeswitchPreviewFilter(type.getValue(), assetManager, "", mContext, license, 
                                        rootPath, mFaceTrackModelPath, mUseSensetime, 
                                        faceBeautyParas, faceBeautyResPath, param, param1, param2);
                break;
            case EFFECT_SENSETIME_FACE_BEAUTY_NONE:
                // Each NONE type removes only the item of its own engine's enabled type; for
                // example, EFFECT_EFFECTSDK_FILTER_NONE leaves an EFFECT_SENSETIME_FILTER item in
                // place.
                removeSpecificItem(DisaplayEffectType.EFFECT_SENSETIME_FACE_BEAUTY);
                nativeswitchPreviewFilter(type.getValue(), assetManager, "", mContext, license, 
                                        rootPath, mFaceTrackModelPath, mUseSensetime, 
                                        faceBeautyParas, faceBeautyResPath, param, param1, param2);
                break;
            case EFFECT_EFFECTSDK_FACE_BEAUTY_NONE:
                removeSpecificItem(DisaplayEffectType.EFFECT_EFFECTSDK_FACE_BEAUTY);
                nativeswitchPreviewFilter(type.getValue(), assetManager, "", mContext, license, 
                                        rootPath, mFaceTrackModelPath, mUseSensetime, 
                                        faceBeautyParas, faceBeautyResPath, param, param1, param2);
                break;
            case EFFECT_SENSETIME_FILTER_NONE:
                removeSpecificItem(DisaplayEffectType.EFFECT_SENSETIME_FILTER);
                nativeswitchPreviewFilter(type.getValue(), assetManager, "", mContext, license, 
                                        rootPath, mFaceTrackModelPath, mUseSensetime, 
                                        faceBeautyParas, faceBeautyResPath, param, param1, param2);
                break;
            case EFFECT_EFFECTSDK_FILTER_NONE:
                removeSpecificItem(DisaplayEffectType.EFFECT_EFFECTSDK_FILTER);
                nativeswitchPreviewFilter(type.getValue(), assetManager, "", mContext, license, 
                                        rootPath, mFaceTrackModelPath, mUseSensetime, 
                                        faceBeautyParas, faceBeautyResPath, param, param1, param2);
                break;
            case EFFECT_SENSETIME_STICKER_NONE:
                removeSpecificItem(DisaplayEffectType.EFFECT_SENSETIME_STICKER);
                nativeswitchPreviewFilter(type.getValue(), assetManager, "", mContext, license, 
                                        rootPath, mFaceTrackModelPath, mUseSensetime, 
                                        faceBeautyParas, faceBeautyResPath, param, param1, param2);
                break;
            case EFFECT_EFFECTSDK_STICKER_NONE:
                removeSpecificItem(DisaplayEffectType.EFFECT_EFFECTSDK_STICKER);
                nativeswitchPreviewFilter(type.getValue(), assetManager, "", mContext, license, 
                                        rootPath, mFaceTrackModelPath, mUseSensetime, 
                                        faceBeautyParas, faceBeautyResPath, param, param1, param2);
                break;
            case EFFECT_EFFECTSDK_RESHAPE_FACE_NONE:
                removeSpecificItem(DisaplayEffectType.EFFECT_EFFECTSDK_RESHAPE_FACE);
                nativeswitchPreviewFilter(type.getValue(), assetManager, "", mContext, license, 
                                        rootPath, mFaceTrackModelPath, mUseSensetime, 
                                        faceBeautyParas, faceBeautyResPath, param, param1, param2);
                break;
            default:
                break;
        }

    }

    /**
     * Removes only the first item of the given type that the iterator reaches, then stops.
     * Removing through the iterator keeps the priority queue consistent.
     */
    private void removeSpecificItem(DisaplayEffectType type) {
        Iterator<FilterItem> iterator = mReservedFiltersQueue.iterator();
        FilterItem item = null;
        while (iterator.hasNext()) {
            item = iterator.next();
            if (item == null) continue;
            if (item.getType() == type) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Updates the levels of an effect already running in native code, then copies the same values
     * into its reserved item so that a later restore replays the new settings.
     */
    public void switchFaceBeautyParams(DisaplayEffectType type, float[] faceBeautyParas, String faceBeautyResPath)
    {
        nativeSwitchFaceBeautyParams(type.getValue(), faceBeautyParas, faceBeautyResPath);
        switchRreservedParams(type, faceBeautyParas, faceBeautyResPath, null, null, null);
    }

    public void switchSticker(DisaplayEffectType type, String modelPath, String stickerPath, boolean visible)
    {
        nativeSwitchSticker(type.getValue(), modelPath, stickerPath, visible);
        // Visibility is stored as "1" or "0", the form restoreFilters passes back to the native
        // sticker switch.
        switchRreservedParams(type, null, null, new String[]{modelPath, stickerPath, visible? "1" : "0"}, null, null);
    }
    
    public void switchSensetimeFilter(DisaplayEffectType type, String filterPath)
    {
        nativeSwitchSensetimeFilter(type.getValue(), filterPath);
        switchRreservedParams(type, null, null, null, new String[]{filterPath}, null);
    }

    public void switchFaceReshape(DisaplayEffectType type, String modelPath, float eyeReshapeIntensity, float mouthReshapeIntensity)
    {
        nativeSwitchFaceReshape(type.getValue(), modelPath, eyeReshapeIntensity, mouthReshapeIntensity);
        // Floats become strings by concatenation, e.g. 0.75f becomes "0.75"; modelPath lands in
        // the reshape file slot of the item, as switchRreservedParams shows.
        switchRreservedParams(type, null, null, null, null, new String[]{modelPath, "" + eyeReshapeIntensity, "" + mouthReshapeIntensity});
    }
    
    /**
     * Rewrites in place the parameters of every reserved item of the given type. Population is
     * left untouched, so the queue order stays valid without re-adding the item. When no item of
     * that type exists, nothing is stored.
     */
    private void switchRreservedParams(DisaplayEffectType type, float[] faceBeautyParas, String faceBeautyResPath, String[] param, String[] param1, String[] param2)
    {
        Iterator<FilterItem> iterator = mReservedFiltersQueue.iterator();
        FilterItem item = null;
        while (iterator.hasNext()) {
            item = iterator.next();
            if (item.getType() == type) {
                String param3 = null;
                switch (type) {
                    case EFFECT_SENSETIME_FACE_BEAUTY:
                    case EFFECT_EFFECTSDK_FACE_BEAUTY: {
                            // Null levels fall back to the same "0.5", "0.5" and "0" as when the
                            // item was created.
                            param3 = faceBeautyParas == null ? "0.5" : String.valueOf(faceBeautyParas[0]);
                            String param4 = faceBeautyParas == null ? "0.5" : String.valueOf(faceBeautyParas[1]);
                            String param5 = faceBeautyParas == null ? "0" : String.valueOf(faceBeautyParas[2]);
                            item.setParam1(param3);
                            item.setParam2(param4);
                            item.setParam3(param5);
                            item.setParam4(faceBeautyResPath);
                        break;
                    }
                    case EFFECT_SENSETIME_FILTER:
                    case EFFECT_EFFECTSDK_FILTER:
                        param3 = param1 != null ? param1[0] : null;
                        item.setParam1(param3);
                        break;
                    // Reshape updates keep param1, the track model path, and move the
                    // three-element array into param2 to param4: {file, "0.8", "0.6"} stores the
                    // file, eye level 0.8 and mouth level 0.6.
                    case EFFECT_EFFECTSDK_RESHAPE_FACE: {
                        param3 = param2 == null ? null : param2[0];
                        String param6 = param2 == null ? null : param2[1];
                        String param7 = param2 == null ? null : param2[2];
                        item.setParam2(param3);
                        item.setParam3(param6);
                        item.setParam4(param7);
                        break;
                    }
                    case EFFECT_SENSETIME_STICKER:
                    case EFFECT_EFFECTSDK_STICKER: {
                        param3 = param == null ? null : param[0];
                        String param4 = param == null ? null : param[1];
                        String param5 = param == null ? null : param[2];
                        item.setParam1(param3);
                        item.setParam2(param4);
                        item.setParam3(param5);
                        break;
                    }
                }
            }
        }

    }

    /**
     * FilterItem排序规则：population大的排在前面
     */
    Comparator<FilterItem> OrderIsdn = new Comparator<FilterItem>() {
        @Override
        public int compare(FilterItem filter1, FilterItem filter2) {
            // Returns 1 when filter2 has the larger population, so larger populations sort first:
            // compare(beauty 3, reshape 4) is 1, which puts reshape ahead. Equal populations give
            // 0.
            int order1 = filter1.getPopulation();
            int order2 = filter2.getPopulation();
            return order2 > order1 ? 1 : (order2 < order1 ? -1 : 0);
        }
    };

    /**
     * Mutable record of one reserved effect: its type, a population used only for queue order, and
     * up to four string parameters whose meaning depends on the type; slots a type does not use
     * stay null, and a filter uses only param1.
     */
    class FilterItem {
        
        private DisaplayEffectType type;
        private int population;
        private String param1;
        private String param2;
        private String param3;
        private String param4;

        public void setType(DisaplayEffectType type) {
            this.type = type;
        }

        public DisaplayEffectType getType() {
            return this.type;
        }
   
        public void setParam1(String param1) {
            this.param1 = param1;
        }
    
        public String getParam1() {
            return param1;
        }

        public void setParam2(String param2) {
            this.param2 = param2;
        }
    
        public String getParam2() {
            return param2;
        }

        public void setParam3(String param3) {
            this.param3 = param3;
        }
    
        public String getParam3() {
            return param3;
        }

        public void setParam4(String param4) {
            this.param4 = param4;
        }
    
        public String getParam4() {
            return param4;
        }
    
        public void setPopulation(int population) {
            this.population = population;
        }
        
        public int getPopulation() {
            return this.population;
        }
    }

    @Override
    public void createSurface(Surface surface, int width, int height) {
        startPreview(surface, width, height, defaultCameraFacingId);
    }

    @Override
    public void destroySurface() {
        // If stop() ran while a surface existed, teardown was deferred until now and stopPreview
        // runs; otherwise only destroyWindowSurface is called, and the next createSurface adds a
        // new window surface.
        if (isStopped) {
            stopPreview();
        } else {
            destroyWindowSurface();
        }
        isSurfaceExsist = false;
    }

    private void startPreview(Surface surface, int width, int height, int defaultCameraFacingId) {
        // mNoGL is not declared here. When it is true, initGL runs with the asset manager, size
        // and camera facing; otherwise createWindowSurface only attaches the surface.
        if (mNoGL) {
            initGL(surface, mAssetManager, width, height, defaultCameraFacingId);
        } else {
            createWindowSurface(surface);
        }
        isSurfaceExsist = true;
    }

    @Override
    public void stop() {
        // Encoding stops at once. stopPreview runs here only when no surface exists; otherwise the
        // isStopped flag set here makes destroySurface call it later.
        stopEncoding();
        isStopped = true;
        if(!isSurfaceExsist) {
            stopPreview();
        }
        
    }
    
    private void stopPreview() {
        // Resets both lifecycle flags so a later start begins clean, and drops any effects still
        // queued for initialization.
        destroyGL();
        isSurfaceExsist = false;
        isStopped = false;
        if (mInitFiltersList != null && mInitFiltersList.size() > 0) {
            mInitFiltersList.clear();
            mInitFiltersList = null;
        }
    }

    public void startPreview(int defaultCameraFacingId) {
        // Starts on the view's current surface with an explicit camera facing; does nothing when
        // the view, holder or surface is missing, and any Throwable thrown during the start is
        // printed and swallowed.
        try {
            if (mPreviewView != null) {
                SurfaceHolder holder = mPreviewView.getHolder();
                if (holder != null) {
                    Surface surface = holder.getSurface();
                    if (surface != null) {
                        startPreview(surface, mPreviewView.getWidth(), mPreviewView.getHeight(), defaultCameraFacingId);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setStop(boolean isStopped) {
        // Sets the flag that destroySurface reads, without stopping encoding as stop() does.
        this.isStopped = isStopped;
    }
    
    @Override
    public boolean isStopped() {
        return isStopped;
    }

    @Override
    public void destroy() {
        // The reserved queue is cleared and set to null only when it holds items; an empty queue
        // stays in place. The view callback is removed so the view stops calling into this
        // controller.
        if (mReservedFiltersQueue != null && !mReservedFiltersQueue.isEmpty()) {
            mReservedFiltersQueue.clear();
            mReservedFiltersQueue = null;
        }
        if (mPreviewView != null) {
            mPreviewView.setCallback(null);
            mPreviewView = null;
        }
        super.destroy();
    }

    @Override
    public void switchCameraFacing() {
        nativeswitchCameraFacing();
    }

    @Override
    public void startRTC(boolean useBFrame, boolean hasGlassPrism) {
        nativestartRTC(useBFrame, hasGlassPrism);
    }

    @Override
    public void resetRenderSize(int width, int height) {
        nativeresetRenderSize(width, height);
    }

    @Override
    public void destroyWindowSurface() {
        nativedestroyWindowSurface();
    }

    @Override
    public void createWindowSurface(Surface surface) {
        nativecreateWindowSurface(surface);
    }

    @Override
    public CameraConfigInfo configCameraFromNative(int cameraFacingId) {
        Log.d(TAG, "configCameraFromNative+++++");
        // Records the facing that native code requested, so a later createSurface starts with the
        // same camera.
        defaultCameraFacingId = cameraFacingId;
        return  super.configCameraFromNative(cameraFacingId);
    }

    @Override
    public void startPreviewFromNative(int cameraFacingId, boolean success) {
        super.startPreviewFromNative(cameraFacingId, success);
        // checkInitFilter must run before restoreFilters, because restoreFilters discards a
        // non-empty init list and would otherwise drop the queued effects before they are applied.
        if (success) {
            mIsInited = true;
            checkInitFilter();
            restoreFilters();
        }
    }

    @Override
    public void toggleFlashLight(boolean isFlashLightOn) {
        // Turning the torch on writes the parameters and then calls startPreview on the camera;
        // turning it off only writes the parameters.
        Camera.Parameters parameters = mCamera.getCamera().getParameters();
        if (isFlashLightOn) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.getCamera().setParameters(parameters);
            mCamera.getCamera().startPreview();
        } else {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.getCamera().setParameters(parameters);
        }
    }

    @Override
    public void switchMirror(boolean enable) {
        nativeswitchMirror(enable);
    }

    @Override
    public void setRTCSurface(Surface surface) {
        mRTCSurface = surface;
    }

    @Override
    public boolean isReady() {
        return mRTCSurface != null;
    }

    public Surface getRTCSurfaceFromNative()
    {
        return mRTCSurface;
    }

    public void onMemoryWarning(int level) {
    }

    public void switchPreviewFilter(AssetManager assetManager, DisaplayEffectType type) {
    }

    @Override
    public int initVideoFilter(AssetManager assetManager, String license, String modelPath, String effectRootPath, boolean useSensetime) {
        // Points all resource roots at one path and stores the license, model path and engine
        // choice for later effect calls; always returns 0.
        mAssetManager = assetManager;
        mSensetimeLicense = license;
        mFaceTrackModelPath = modelPath;
        mResRootPath = effectRootPath;
        mFaceBeautyResPath = effectRootPath;
        mFilterResRootPath = effectRootPath;
        mStickerResRootPath = effectRootPath;
        mUseSensetime = useSensetime;
        return 0;
    }

    public int initVideoFilter(String effectRootPath) {
        // Variant with no asset manager: the license and track model path become the literal
        // "none", mUseSensetime becomes false, and every resource root uses the given path;
        // returns 0.
        mAssetManager = null;
        mSensetimeLicense = "none";
        mFaceTrackModelPath = "none";
        mResRootPath = effectRootPath;
        mFaceBeautyResPath = effectRootPath;
        mFilterResRootPath = effectRootPath;
        mStickerResRootPath = effectRootPath;
        mUseSensetime = false;
        return 0;
    }

    @Override
    public void setFaceBeauty(float whiteningLevel, float skinSmoothingLevel, int faceBeautyType, String faceBeautyPath) {
        // Before init the request is only queued. After init, a running effect gets new levels;
        // otherwise the effect is switched on and recorded. The int type is widened into the float
        // level array.
        if (!mIsInited) {
            mFaceBeautyResPath = faceBeautyPath;
            setDefaultFilter(mAssetManager, DisaplayEffectType.EFFECT_EFFECTSDK_FACE_BEAUTY, mSensetimeLicense, 
                            mResRootPath, new float[]{whiteningLevel, skinSmoothingLevel, faceBeautyType}, 
                            faceBeautyPath, null, null, null);
        } else {
            if (mIsFaceBeautyRunning) {
                switchFaceBeautyParams(DisaplayEffectType.EFFECT_EFFECTSDK_FACE_BEAUTY, 
                                        new float[]{whiteningLevel, skinSmoothingLevel, faceBeautyType}, 
                                        faceBeautyPath);
            } else {
                switchPreviewFilter(mAssetManager, DisaplayEffectType.EFFECT_EFFECTSDK_FACE_BEAUTY, mSensetimeLicense, 
                                    mResRootPath, new float[]{whiteningLevel, skinSmoothingLevel, faceBeautyType}, 
                                    faceBeautyPath, null, null, null);
                mIsFaceBeautyRunning = true;
            }
        }
     }

    @Override
    public void unsetFaceBeauty() {
        // Does nothing unless face beauty is running; the NONE switch also removes the reserved
        // item, so a later restore does not bring it back.
        if (!mIsFaceBeautyRunning) {
            return;
        }
        switchPreviewFilter(mAssetManager, DisaplayEffectType.EFFECT_EFFECTSDK_FACE_BEAUTY_NONE, 
                            mSensetimeLicense, mResRootPath, null, null, null, null, null);
        mIsFaceBeautyRunning = false;
     }
     
    @Override
    public void setSticker(String stickerPath, boolean visible) {
        // Has no init check: the first call goes straight to the native switch and into the
        // reserved queue, even before the preview has started; later calls only update the sticker
        // through switchSticker.
        if (!mIsStickerRunning) {
            switchPreviewFilter(mAssetManager, DisaplayEffectType.EFFECT_EFFECTSDK_STICKER, mSensetimeLicense, 
                                mResRootPath, null, null, new String[]{mFaceTrackModelPath, stickerPath, visible ? "1" : "0"}, 
                                null, null);
            mIsStickerRunning = true;
        } else {
            switchSticker(DisaplayEffectType.EFFECT_EFFECTSDK_STICKER, mFaceTrackModelPath, stickerPath, visible);
        }
     }

    @Override
    public void unsetSticker() {
        // Does nothing unless a sticker is running; the NONE switch removes its reserved item.
        if (!mIsStickerRunning) {
            return;
        }
        switchPreviewFilter(mAssetManager, DisaplayEffectType.EFFECT_EFFECTSDK_STICKER_NONE, mSensetimeLicense, 
                                mResRootPath, null, null, null, null, null);
        mIsStickerRunning = false;
     }

    @Override
    public void setFilter(String filterPath) {
        // Same pattern as setFaceBeauty: queue before init, update when running, otherwise switch
        // on and record.
        if (!mIsInited) {
            setDefaultFilter(mAssetManager, DisaplayEffectType.EFFECT_EFFECTSDK_FILTER, mSensetimeLicense, 
                            mResRootPath, null, null, null, new String[]{filterPath}, null);
        } else {
            if (mIsFilterRunning) {
                switchSensetimeFilter(DisaplayEffectType.EFFECT_EFFECTSDK_FILTER, filterPath);
            } else {
                switchPreviewFilter(mAssetManager, DisaplayEffectType.EFFECT_EFFECTSDK_FILTER, mSensetimeLicense, 
                                    mResRootPath, null, null, null, new String[]{filterPath}, null);
                mIsFilterRunning = true;
            }
        }

    }

    @Override
    public void unsetFilter() {
        // Does nothing unless a filter is running; the NONE switch removes its reserved item.
        if (!mIsFilterRunning) {
            return;
        }
        switchPreviewFilter(mAssetManager, DisaplayEffectType.EFFECT_EFFECTSDK_FILTER_NONE, mSensetimeLicense, 
                            mResRootPath, null, null, null, null, null);
        mIsFilterRunning = false;
    }

    @Override
    public void setFaceReshape(String reshapePath, float eyeReshapeIntensity, float mouthReshapeIntensity) {
        // Before init, the four values go to setDefaultFilter with the track model path first;
        // after init, the running flag chooses between an update through switchFaceReshape and a
        // first switch.
        if (!mIsInited) {
            setDefaultFilter(mAssetManager, DisaplayEffectType.EFFECT_EFFECTSDK_RESHAPE_FACE, mSensetimeLicense, 
                            mResRootPath, null, null, null, null, 
                            new String[]{mFaceTrackModelPath, reshapePath, "" + eyeReshapeIntensity, "" + mouthReshapeIntensity});
        } else {
             if (mIsFaceResahpeRunning) {
                switchFaceReshape(DisaplayEffectType.EFFECT_EFFECTSDK_RESHAPE_FACE, reshapePath, 
                                    eyeReshapeIntensity, mouthReshapeIntensity);
            } else {
                switchPreviewFilter(mAssetManager, DisaplayEffectType.EFFECT_EFFECTSDK_RESHAPE_FACE, mSensetimeLicense, 
                                    mResRootPath, null, null, null, null, 
                                    new String[]{mFaceTrackModelPath, reshapePath, "0.9", "0.9"});
                mIsFaceResahpeRunning = true;
            }
        }

     }

    @Override
    public void unsetFaceReshape() {
        // Does nothing unless reshape is running; the NONE switch removes its reserved item.
        if (!mIsFaceResahpeRunning) {
            return;
        }
        switchPreviewFilter(mAssetManager, DisaplayEffectType.EFFECT_EFFECTSDK_RESHAPE_FACE_NONE, mSensetimeLicense, 
                            mResRootPath, null, null, null, null, null);
        mIsFaceResahpeRunning = false;
     }
}
