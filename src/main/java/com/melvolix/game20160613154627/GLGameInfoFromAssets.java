/*
 * Builds game info from assets/gameInfo.json, using the same parser as the server response, and
 * records whether that worked. A missing file or bad JSON only leaves the object marked invalid.
 */
package com.melvolix.game20160613154627;

import android.content.res.AssetManager;

// 游戏发行方放在 assets/gameInfo.json 中的游戏信息(格式与服务器返回的相同)
public class GLGameInfoFromAssets extends GLGameInfo
{
    protected boolean _isValid = false;
    
    public GLGameInfoFromAssets(AssetManager assetManager)
    {
        super(null);
        
        // 没有这个文件或者无法读取时，视为本地没有游戏信息
        try
        {
            this.parseDataFromJSON(GSBaseHTTPConnector.readStringFromStream(assetManager.open("gameInfo.json")));
            this._isValid = true;
        }
        catch (Exception error)
        {
            this._isValid = false;
        }
    }
    
    public boolean isValid()
    {
        return this._isValid;
    }
}
