/*
 * Holds one game's descriptive fields. GSBaseData fetches them from serverURL +
 * games/<id>/info.json and fills them from that JSON, and toJSON turns them back into JSON for the
 * page. Parsing requires id and name; every other field is optional.
 */
package com.melvolix.game20160613154627;

import org.json.JSONException;
import org.json.JSONObject;

// 游戏信息
public class GLGameInfo extends GSBaseData
{
    public String id = null;
    public String name = null;
    public String iconURL = null;
    public String fileSize = null;
    public String fileURL = null;           // 游戏 APK 的下载地址
    public String dataPackageURL = null;    // 游戏数据包的下载地址
    public String systemRequired = null;    // 要求的系统版本，例如 Android 4.4
    public String bundleId = null;          // 游戏 APK 的包名
    
    public GLGameInfo(String gameId)
    {
        this.id = gameId;
    }
    
    @Override
    protected String getDataURL()
    {
        return serverURL + "games/" + this.id + "/info.json";
    }
    
    @Override
    protected void parseDataFromJSON(String json) throws JSONException
    {
        JSONObject gameInfo = new JSONObject(json);
        // getString throws when id or name is missing, which fails the whole fetch. If only name
        // is missing, id has already been overwritten with the new value.
        this.id = gameInfo.getString("id");
        this.name = gameInfo.getString("name");
        // optString gives an empty string for absent optional keys, so these fields are never null
        // after a successful parse.
        this.iconURL = gameInfo.optString("iconURL");
        this.fileSize = gameInfo.optString("fileSize");
        this.fileURL = gameInfo.optString("fileURL");
        this.dataPackageURL = gameInfo.optString("dataPackageURL");
        this.systemRequired = gameInfo.optString("systemRequired");
        this.bundleId = gameInfo.optString("bundleId");
    }
    
    // 传给网页 glUpdateGameInfo 的 JSON
    public String toJSON()
    {
        JSONObject gameInfo = new JSONObject();
        try
        {
            // put with a null value removes the key, so a field that was never filled is left out
            // of the output instead of written as null.
            gameInfo.put("id", this.id);
            gameInfo.put("name", this.name);
            gameInfo.put("iconURL", this.iconURL);
            gameInfo.put("fileSize", this.fileSize);
            gameInfo.put("fileURL", this.fileURL);
            gameInfo.put("dataPackageURL", this.dataPackageURL);
            gameInfo.put("systemRequired", this.systemRequired);
            gameInfo.put("bundleId", this.bundleId);
        }
        catch (JSONException error)
        {
            GSBaseLog.error(error.toString());
        }
        return gameInfo.toString();
    }
}
