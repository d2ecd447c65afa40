/*
 * Reads the game id and an optional data package URL from assets/gameConfig.json when constructed.
 * On any read or parse failure, both fields stay null.
 */
package com.melvolix.game20160613154627;

import android.content.res.AssetManager;

import org.json.JSONObject;

// 游戏配置，来自 assets/gameConfig.json
public class GLGameConfig
{
    public String gameId = null;
    
    // 不为空时替换游戏信息中游戏数据包的地址
    public String gameDataPackageURL = null;
    
    public GLGameConfig(AssetManager assetManager)
    {
        try
        {
            JSONObject gameConfig = new JSONObject(GSBaseHTTPConnector.readStringFromStream(assetManager.open("gameConfig.json")));
            // optString returns an empty string for a missing key, so after a successful read the
            // fields are empty rather than null.
            this.gameId = gameConfig.optString("gameId");
            this.gameDataPackageURL = gameConfig.optString("gameDataPackageURL");
        }
        catch (Exception error)
        {
            GSBaseLog.error("读取游戏配置出错:\n" + error.toString());
        }
    }
}
