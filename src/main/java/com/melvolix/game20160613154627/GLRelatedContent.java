/*
 * Fetches a game's related news or related games from the server and keeps only each item's title
 * and link, as a JSON array for the page. The new list is built in full before it replaces the old
 * one. A bad response therefore leaves the previous items in place, which start as an empty array.
 */
package com.melvolix.game20160613154627;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 游戏的关联内容(相关新闻 或者 关联游戏)，每一项有标题和链接
public class GLRelatedContent extends GSBaseData
{
    public enum kGLRelatedContentType
    {
        news,                   // 相关新闻
        game,                   // 关联游戏
    }
    
    protected String _gameId = null;
    protected kGLRelatedContentType _type = kGLRelatedContentType.news;
    protected JSONArray _items = new JSONArray();
    
    public GLRelatedContent(String gameId, kGLRelatedContentType type)
    {
        this._gameId = gameId;
        this._type = type;
    }
    
    @Override
    protected String getDataURL()
    {
        // The constant name selects the file: related_news.json for news and related_game.json for
        // games.
        return serverURL + "games/" + this._gameId + "/related_" + this._type.name() + ".json";
    }
    
    @Override
    protected void parseDataFromJSON(String json) throws JSONException
    {
        JSONArray itemsFromServer = new JSONArray(json);
        JSONArray items = new JSONArray();
        for (int itemIndex = 0; itemIndex < itemsFromServer.length(); itemIndex++)
        {
            JSONObject itemFromServer = itemsFromServer.getJSONObject(itemIndex);
            JSONObject item = new JSONObject();
            // getString throws when any item lacks a title or link, so one bad item fails the
            // whole list and the old items are kept.
            item.put("title", itemFromServer.getString("title"));
            item.put("link", itemFromServer.getString("link"));
            items.put(item);
        }
        this._items = items;
    }
    
    // 传给网页 glUpdateRelatedNews / glUpdateRelatedGames 的 JSON 数组
    public String toJSON()
    {
        return this._items.toString();
    }
}
