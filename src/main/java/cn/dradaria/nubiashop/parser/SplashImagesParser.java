/*
 * Parses the splash-screen reply into a list of SplashImage entries. parse throws an application
 * exception with mDes when "ret" is non-zero, then passes the "data" array to parseArrayData.
 * getResult returns that list, or null if the reply had no "data". The object-based parseData is
 * empty because the payload is an array.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.model.SplashImage;
import cn.dradaria.nubiashop.utils.AppException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SplashImagesParser
 * @Description: 获取闪屏
 */
public class SplashImagesParser extends BaseParser{
    List<SplashImage> mSplashImages;

    @Override
    public Object getResult() {
        return mSplashImages;
    }

    @Override
    public void parse(String strOject) throws AppException {
        try {
            JSONObject json = new JSONObject(strOject);
            // Without "ret", resultCode keeps its earlier value from BaseParser.
            if (json.has("ret")) {
                resultCode = json.getInt("ret");
            }
            if (resultCode != 0) {
                throw AppException.appOperate(resultCode, mDes);
            }
            if (json.has("data")) {
                JSONArray data = json.getJSONArray("data");
                parseArrayData(data);
            }
        } catch (JSONException e) {
            throw AppException.json(e);
        }
    }

    @Override
    protected void parseData(JSONObject json) throws JSONException {
    }

    protected void parseArrayData(JSONArray array) throws JSONException {
        // A new list is created on every call, and an empty array yields an empty list.
        mSplashImages = new ArrayList<SplashImage>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            SplashImage splashImage = new SplashImage();
            // Absent keys are skipped, so the model keeps its defaults for them.
            if (jsonObject.has("title")) {
                splashImage.setTitle(jsonObject.getString("title"));
            }
            if (jsonObject.has("image")) {
                splashImage.setImage(jsonObject.getString("image"));
            }
            if (jsonObject.has("link")) {
                splashImage.setLink(jsonObject.getString("link"));
            }
            if (jsonObject.has("imageType")) {
                splashImage.setImageType(jsonObject.getString("imageType"));
            }
            if (jsonObject.has("sortNum")) {
                splashImage.setSortNum(jsonObject.getString("sortNum"));
            }
            if (jsonObject.has("startTime")) {
                // The two times are the only fields read as long values; all others, sortNum
                // included, are kept as strings.
                splashImage.setStartTime(jsonObject.getLong("startTime"));
            }
            if (jsonObject.has("endTime")) {
                splashImage.setEndTime(jsonObject.getLong("endTime"));
            }
            mSplashImages.add(splashImage);
        }
    }
}
