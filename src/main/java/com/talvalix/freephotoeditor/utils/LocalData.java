/*
 * Serves app-wide data from one lazily created instance: the stored user and four saved picture
 * lists, all read as JSON from SPUtils; fixed lists of text options; and a helper that turns an
 * image URI into Base64 PNG text. Each option getter clears and refills one list field kept in the
 * instance, so repeated calls return the same list object with fresh contents.
 */
package com.talvalix.freephotoeditor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.hfd.common.net.JsonUtil;
import com.hfd.common.util.SPUtils;
import com.talvalix.freephotoeditor.bean.PicBean;
import com.talvalix.freephotoeditor.bean.UserBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class LocalData {

    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static LocalData localData;
    List<String> ZFLXList = new ArrayList<>();  //住房类型
    List<String> GRSDSList = new ArrayList<>();
    List<String> ZXDKList = new ArrayList<>();
    List<String> FWTYPEList = new ArrayList<>();  //房屋类型
    List<String> MFTYPEList = new ArrayList<>();
    List<String> XINGZIList = new ArrayList<>();  //住宅性质
    List<String> MFJTList = new ArrayList<>();
    List<String> FCZNXList = new ArrayList<>();  //房产年限

    /**
     * The null check creates the instance only once. Later calls return that same object, so the
     * list fields are shared by all callers.
     */
    public static LocalData getInstance() {
        if (localData == null) {
            localData = new LocalData();
        }
        return localData;
    }

    /*
     * 获取用户信息
     * */
    public UserBean.UserInfo getUser() {
        // Key RLUserInfo with an empty-string default. An empty value means no saved user and
        // gives null; otherwise the JSON is parsed into UserInfo.
        Object object = SPUtils.getParam("RLUserInfo","");
        String userJson = object.toString();
        if (!userJson.isEmpty()) {
            return JsonUtil.fromJson(userJson, UserBean.UserInfo.class);
        }
        return null;
    }

    public List<String> getZFLXList() {
        // Clearing first keeps the list at exactly two entries however often it is called. Because
        // the same list object is returned each time, a caller keeping an earlier reference sees
        // it refilled.
        ZFLXList.clear();
        ZFLXList.add("住房");
        ZFLXList.add("非住房");
        return ZFLXList;
    }

    public List<String> getGRSDSList() {
        GRSDSList.clear();
        // Fills "1" through "12": the bound 13 is exclusive, which gives twelve entries.
        for (int i = 1; i < 13; i++) {
            GRSDSList.add(String.valueOf(i));
        }
        return GRSDSList;
    }

    public List<String> getZXDKList() {
        ZXDKList.clear();
        // Five year options, refilled on each call like the other option lists.
        ZXDKList.add("1年");
        ZXDKList.add("2年");
        ZXDKList.add("3年");
        ZXDKList.add("4年");
        ZXDKList.add("5年");
        return ZXDKList;
    }

    public List<String> getFWTYPEList() {
        FWTYPEList.clear();
        // Three options in a fixed order, so index 0 always holds the first one.
        FWTYPEList.add("高层");
        FWTYPEList.add("小高层");
        FWTYPEList.add("多层");
        return FWTYPEList;
    }

    public List<String> getMFTYPEList() {
        MFTYPEList.clear();
        // Three entries; the last covers the third and any further case.
        MFTYPEList.add("首套房");
        MFTYPEList.add("二套房");
        MFTYPEList.add("三套房及以上");
        return MFTYPEList;
    }
    public List<String> getXINGZIList() {
        XINGZIList.clear();
        XINGZIList.add("普通住宅");
        XINGZIList.add("非普通住宅");
        return XINGZIList;
    }
    public List<String> getMFJTIList() {
        MFJTList.clear();
        MFJTList.add("唯一住房");
        MFJTList.add("非唯一住房");
        return MFJTList;
    }
    public List<String> getFCZNXList() {
        FCZNXList.clear();
        FCZNXList.add("2年以内");
        FCZNXList.add("2年以上");
        return FCZNXList;
    }

    /**
     * 获取图片的base64
     */
    public String getImageAsBase64FromUri(Context context, Uri contentUri) {
        // The image is decoded and re-encoded as PNG before Base64, so the result holds PNG bytes
        // whatever the source format. Quality 100 has no effect for PNG. Returns null on
        // IOException or when the content is no image. java.util.Base64 needs Android API 26 or
        // higher.
        InputStream cr = null;
        try {
            cr = context.getContentResolver().openInputStream(contentUri);
            Bitmap bmp = BitmapFactory.decodeStream(cr);
            if (bmp == null) {
                return null;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG,100, baos);
            return Base64.getEncoder().encodeToString(baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The finally block runs after the return value is built, whether the result is a
            // string, a null bitmap or an IOException. A failure to close is only printed and
            // never changes the result.
            try {
                if(cr!= null) {
                    cr.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public List<PicBean> getZPXFList() {
        // The four picture getters share one pattern: each reads a JSON array under its own key
        // with an empty-string default, and returns null rather than an empty list when nothing is
        // saved.
        Object object = SPUtils.getParam("myzpxf","");
        String zpxfJson = object.toString();
        if (!zpxfJson.isEmpty()) {
            return JsonUtil.jsonToList(zpxfJson, PicBean.class);
        }
        return null;
    }
    public List<PicBean> getZPSSList() {
        // Same as getZPXFList but reads the key myzpss.
        Object object = SPUtils.getParam("myzpss","");
        String zpssJson = object.toString();
        if (!zpssJson.isEmpty()) {
            return JsonUtil.jsonToList(zpssJson, PicBean.class);
        }
        return null;
    }
    public List<PicBean> getRXKTList() {
        // Same pattern, key myrxkt.
        Object object = SPUtils.getParam("myrxkt","");
        String rxktJson = object.toString();
        if (!rxktJson.isEmpty()) {
            return JsonUtil.jsonToList(rxktJson, PicBean.class);
        }
        return null;
    }
    public List<PicBean> getSPKTList() {
        // Same pattern, key myspkt. Callers must handle a null return.
        Object object = SPUtils.getParam("myspkt","");
        String spktJson = object.toString();
        if (!spktJson.isEmpty()) {
            return JsonUtil.jsonToList(spktJson, PicBean.class);
        }
        return null;
    }
}
