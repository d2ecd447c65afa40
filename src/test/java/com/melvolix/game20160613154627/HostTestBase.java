/*
 * Common Robolectric base class. Each test gets a temporary folder served by the stub host. The
 * folder is seeded with a 3000-byte APK, a one-entry data zip, game info that requires Android
 * 4.4, and one related news item and one related game. Helpers write server files, build URLs on
 * the stub server, send page commands and wait for the app to settle, and read back in order the
 * javascript: calls the page received.
 */
package com.melvolix.game20160613154627;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.AppHost;
import stubs.PageShadow;

// 测试的共同部分: 游戏服务器的桩提供一个游戏(APK、数据包、相关新闻和关联游戏)，应用由宿主的桩打开
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public abstract class HostTestBase
{
    /**
     * Every server path for the game is built under games/ followed by this id.
     */
    public static final String kGameId = "20160613154627";
    
    @Rule
    public TemporaryFolder serverFolder = new TemporaryFolder();
    
    protected AppHost host;
    /**
     * All bytes are zero; the tests use only the length, when they check the computed size.
     */
    protected byte[] apkBytes = new byte[3000];
    
    @Before
    public void startApp() throws Exception
    {
        this.host = new AppHost(this.serverFolder.getRoot(), 0);
        this.writeFile("files/game.apk", this.apkBytes);
        this.writeFile("files/gameData.zip", zip("startrek/level.dat", "第一关"));
        // url() reads the host's server address, so the host must exist before any game info is
        // written.
        this.writeGameInfo("Android 4.4", this.url("files/game.apk"), this.url("files/gameData.zip"));
        this.writeFile("games/" + kGameId + "/related_news.json", "[{\"title\":\"新版本上线\",\"link\":\"http://news.example/1\"}]".getBytes("UTF-8"));
        this.writeFile("games/" + kGameId + "/related_game.json", "[{\"title\":\"深海探险\",\"link\":\"http://games.example/2\"}]".getBytes("UTF-8"));
    }
    
    @After
    public void stopApp()
    {
        this.host.close();
    }
    
    protected String url(String path)
    {
        return this.host.server.getURL() + path;
    }
    
    protected void writeFile(String path, byte[] content) throws Exception
    {
        File file = new File(this.serverFolder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }
    
    protected void writeGameInfo(String systemRequired, String fileURL, String dataPackageURL) throws Exception
    {
        // The JSON is built by plain concatenation with no escaping, so the arguments must not
        // contain quotes or backslashes.
        String gameInfo = "{\"id\":\"" + kGameId + "\",\"name\":\"星际探险\",\"iconURL\":\"" + this.url("files/icon.png") + "\",\"fileURL\":\"" + fileURL
                + "\",\"dataPackageURL\":\"" + dataPackageURL + "\",\"systemRequired\":\"" + systemRequired + "\",\"bundleId\":\"com.example.startrek\"}";
        this.writeFile("games/" + kGameId + "/info.json", gameInfo.getBytes("UTF-8"));
    }
    
    protected static byte[] zip(String entryName, String content) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zipStream = new ZipOutputStream(bytes);
        zipStream.putNextEntry(new ZipEntry(entryName));
        zipStream.write(content.getBytes("UTF-8"));
        // close finishes the entry and writes the archive's central directory; reading the bytes
        // before close would give an unreadable zip.
        zipStream.close();
        return bytes.toByteArray();
    }
    
    // 发出命令，等应用安静下来
    protected void sendAndSettle(String command) throws Exception
    {
        this.host.send(command);
        this.host.settle(null);
    }
    
    // 网页收到的、以 prefix 开头的调用
    protected List<String> pageCallsStartingWith(String prefix)
    {
        List<String> pageCalls = new ArrayList<String>();
        for (String pageCall : this.host.pageCalls())
        {
            // The prefix is matched after "javascript:", so callers pass only the function name
            // and what follows it.
            if (pageCall.startsWith("javascript:" + prefix))
            {
                pageCalls.add(pageCall);
            }
        }
        return pageCalls;
    }
    
    protected String lastPageCall()
    {
        List<String> pageCalls = this.host.pageCalls();
        // This throws IndexOutOfBoundsException when the page has received no calls.
        return pageCalls.get(pageCalls.size() - 1);
    }
}
