/*
 * Tests getGameInfo end to end against the stub server. It covers what the page receives for game
 * info, related news and related games, how the two file sizes are summed, how bad or missing JSON
 * is handled, and how the config's data package URL takes precedence. Game info is read back by
 * cutting the JSON out of the single glUpdateGameInfo call.
 */
package com.melvolix.game20160613154627;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GameInfoTest extends HostTestBase
{
    protected JSONObject shownGameInfo() throws Exception
    {
        List<String> gameInfoCalls = this.pageCallsStartingWith("glUpdateGameInfo(");
        assertEquals(1, gameInfoCalls.size());
        String gameInfoCall = gameInfoCalls.get(0);
        // This strips the "javascript:glUpdateGameInfo(" prefix and the two trailing characters
        // ");", leaving only the JSON argument.
        return new JSONObject(gameInfoCall.substring("javascript:glUpdateGameInfo(".length(), gameInfoCall.length() - 2));
    }
    
    @Test
    public void showsTheServersGameInfoSizesAndRelatedContent() throws Exception
    {
        this.sendAndSettle("getGameInfo:");
        
        JSONObject gameInfo = this.shownGameInfo();
        assertEquals("星际探险", gameInfo.getString("name"));
        assertEquals(this.url("files/game.apk"), gameInfo.getString("fileURL"));
        assertEquals("com.example.startrek", gameInfo.getString("bundleId"));
        // APK 和 数据包 的尺寸之和
        long totalBytesCount = this.apkBytes.length + new File(this.serverFolder.getRoot(), "files/gameData.zip").length();
        // The size is the APK length plus the zip length in KB, with one decimal. The 3000-byte
        // APK alone would be 3000 / 1024 = 2.93, shown as "2.9KB".
        assertEquals(String.format("%.1fKB", totalBytesCount / 1024.f), gameInfo.getString("fileSize"));
        // Slashes in the links arrive escaped as \/, as the JSON library writes them.
        assertEquals("javascript:glUpdateRelatedNews([{\"title\":\"新版本上线\",\"link\":\"http:\\/\\/news.example\\/1\"}])", this.pageCallsStartingWith("glUpdateRelatedNews").get(0));
        assertEquals("javascript:glUpdateRelatedGames([{\"title\":\"深海探险\",\"link\":\"http:\\/\\/games.example\\/2\"}])", this.pageCallsStartingWith("glUpdateRelatedGames").get(0));
        // 游戏图标写到了网页旁边
        assertTrue(new File(GLCache.kCacheFilePath_MainActivityTemplate_GameIcon).length() > 0);
    }
    
    @Test
    public void skipsBadJSONAndShowsNoGameForAnUnknownGame() throws Exception
    {
        // 相关新闻缺少链接: 不显示相关新闻，游戏信息照常显示
        this.writeFile("games/" + kGameId + "/related_news.json", "[{\"title\":\"没有链接\"}]".getBytes("UTF-8"));
        this.sendAndSettle("getGameInfo:");
        assertEquals(0, this.pageCallsStartingWith("glUpdateRelatedNews").size());
        assertEquals(1, this.pageCallsStartingWith("glUpdateRelatedGames").size());
        this.shownGameInfo();
        
        // A truncated info.json fails to parse, so the page is given null.
        this.writeFile("games/" + kGameId + "/info.json", "{\"id\":".getBytes("UTF-8"));
        this.sendAndSettle("getGameInfo:");
        assertEquals("javascript:glUpdateGameInfo(null);", this.lastPageCall());
        
        // Without the file the fetch fails as well, and this adds a second null call.
        new File(this.serverFolder.getRoot(), "games/" + kGameId + "/info.json").delete();
        this.sendAndSettle("getGameInfo:");
        assertEquals(2, this.pageCallsStartingWith("glUpdateGameInfo(null)").size());
    }
    
    @Test
    public void showsNoGameWhenTheServerDoesNotAnswer() throws Exception
    {
        // Closing the host before the command leaves the request unanswered, and the page is given
        // null.
        this.host.close();
        this.sendAndSettle("getGameInfo:");
        assertEquals("javascript:glUpdateGameInfo(null);", this.lastPageCall());
    }
    
    @Test
    public void theConfigsDataPackageAddressReplacesTheServers() throws Exception
    {
        this.host.send("getGameInfo:");
        // The override is set after the command is sent but before settling, so the config is read
        // while the fetched info is processed, not when the command arrives.
        this.host.activity._gameConfig.gameDataPackageURL = this.url("files/otherData.zip");
        this.host.settle(null);
        
        JSONObject gameInfo = this.shownGameInfo();
        assertEquals(this.url("files/otherData.zip"), gameInfo.getString("dataPackageURL"));
        // iconURL is rewritten to the icon's path relative to the template page instead of the
        // server address.
        assertEquals("image/gameIcon.png", gameInfo.getString("iconURL"));
        // 配置中的数据包在服务器上没有，尺寸只有 APK 的
        assertEquals(String.format("%.1fKB", this.apkBytes.length / 1024.f), gameInfo.getString("fileSize"));
    }
}
