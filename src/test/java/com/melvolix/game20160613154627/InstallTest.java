/*
 * Drives MainActivity's install flow through the AppHost stub: each test sends app commands, lets
 * the main looper settle, then checks the javascript calls made to the page, the installer intents
 * started and the level file unpacked to external storage. Every test sends getGameInfo: before
 * downloadGameFiles:. The cases cover a full install, no data package, each failing step, pause
 * and resume, and streams the test injects in place of downloads.
 */
package com.melvolix.game20160613154627;

import android.content.Intent;
import android.os.Environment;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.AppHost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InstallTest extends HostTestBase
{
    // 安装程序打开的 APK 文件，没有打开安装程序时为 null
    protected File installerAPK()
    {
        List<Intent> installerIntents = this.host.installerIntents();
        // Only the first installer intent counts, so after installGame: reopens the installer this
        // still names the APK from the first one; the path of the intent's data URI is read as a
        // local file path.
        return installerIntents.isEmpty() ? null : new File(installerIntents.get(0).getData().getPath());
    }
    
    protected String unpackedLevel() throws Exception
    {
        // Files.readAllBytes throws when the level file has not been unpacked, so a check that
        // calls this fails instead of comparing against null.
        return new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "startrek/level.dat").toPath()), "UTF-8");
    }
    
    @Test
    public void downloadsUnpacksInstallsAndCompletesWhenTheGameIsAdded() throws Exception
    {
        this.sendAndSettle("getGameInfo:");
        // 下载之前没有可以安装的 APK
        this.sendAndSettle("installGame:");
        assertEquals(null, this.installerAPK());
        this.sendAndSettle("downloadGameFiles:");
        
        assertEquals("第一关", this.unpackedLevel());
        assertArrayEquals(this.apkBytes, Files.readAllBytes(this.installerAPK().toPath()));
        assertTrue(this.pageCallsStartingWith("glUpdateGameInstallState(\"downloading\"").size() > 0);
        assertTrue(this.pageCallsStartingWith("glUpdateGameInstallState(\"uncompressing\"").size() > 0);
        // 解压缩的进度计入总进度
        assertTrue(this.pageCallsStartingWith("glUpdateGameInstallState(\"uncompressing\", \"正在解压缩\", 1.0)").size() > 0);
        assertTrue(this.lastPageCall().startsWith("javascript:glUpdateGameInstallState(\"installing\""));
        
        // 只有这个游戏的包才算安装完成
        this.host.announcePackageAdded("com.example.other");
        this.host.settle(null);
        assertTrue(this.lastPageCall().startsWith("javascript:glUpdateGameInstallState(\"installing\""));
        this.host.announcePackageAdded("com.example.startrek");
        this.host.settle(null);
        assertEquals("javascript:glUpdateGameInstallState(\"installCompleted\", \"安装完成\", 1.0)", this.lastPageCall());
        
        // installGame: 再次打开安装程序
        this.sendAndSettle("installGame:");
        // Two intents: one opened at the end of downloadGameFiles: and this one, since the
        // installGame: sent before downloading opened none.
        assertEquals(2, this.host.installerIntents().size());
    }
    
    @Test
    public void aGameWithoutDataPackageGoesStraightToTheInstaller() throws Exception
    {
        // The empty third argument gives the game no data package, so the app goes from the APK
        // straight to the installer and _gameData stays null.
        this.writeGameInfo("", this.url("files/game.apk"), "");
        this.sendAndSettle("getGameInfo:");
        this.sendAndSettle("downloadGameFiles:");
        
        assertArrayEquals(this.apkBytes, Files.readAllBytes(this.installerAPK().toPath()));
        assertEquals(null, this.host.activity._gameData);
    }
    
    // 在新打开的应用中安装，返回网页最后收到的调用
    protected String installWith(String fileURL, String dataPackageURL) throws Exception
    {
        // The old host's server stops before a new host starts on port 0, meaning any free port;
        // the new AppHost also clears the recorded page calls, so lastPageCall reflects only this
        // install.
        this.host.close();
        this.host = new AppHost(this.serverFolder.getRoot(), 0);
        this.writeGameInfo("", this.url(fileURL), this.url(dataPackageURL));
        this.sendAndSettle("getGameInfo:");
        this.sendAndSettle("downloadGameFiles:");
        // 再次下载时重新执行失败的步骤，而不是把它当作已经完成
        this.sendAndSettle("downloadGameFiles:");
        assertEquals(null, this.installerAPK());
        return this.lastPageCall();
    }
    
    @Test
    public void aFailedStepEndsTheInstallWithItsCaption() throws Exception
    {
        // Each failing step ends in installFailed with its own caption and progress 1.0: a missing
        // APK, a missing data package, and the APK served as the data package, which fails at
        // unpacking.
        assertEquals("javascript:glUpdateGameInstallState(\"installFailed\", \"下载游戏 APK 失败\", 1.0)", this.installWith("files/missing.apk", "files/gameData.zip"));
        assertEquals("javascript:glUpdateGameInstallState(\"installFailed\", \"下载游戏数据包失败\", 1.0)", this.installWith("files/game.apk", "files/missing.zip"));
        assertEquals("javascript:glUpdateGameInstallState(\"installFailed\", \"解压缩游戏数据包失败\", 1.0)", this.installWith("files/game.apk", "files/game.apk"));
    }
    
    @Test
    public void pausingADownloadShowsPausingAndDownloadingAgainCompletesIt() throws Exception
    {
        this.sendAndSettle("getGameInfo:");
        // Sent without settling, so the download is still running when pauseInstall: is handled.
        this.host.send("downloadGameFiles:");
        this.sendAndSettle("pauseInstall:");
        
        assertEquals("javascript:glUpdateGameInstallState(\"pausing\", \"\", 0)", this.lastPageCall());
        assertEquals(null, this.installerAPK());
        
        this.sendAndSettle("downloadGameFiles:");
        assertArrayEquals(this.apkBytes, Files.readAllBytes(this.installerAPK().toPath()));
        assertEquals("第一关", this.unpackedLevel());
    }
    
    @Test
    public void copiesAndJoinsTheFilesBundledInTheAssetsInsteadOfDownloading() throws Exception
    {
        // 与 assets 中的 game.apk 和 gameDataPackage_1.filePart、gameDataPackage_2.filePart 相同的输入流
        byte[] dataPackage = zip("startrek/level.dat", "第一关");
        this.host.activity._gameFileReadStream_APK = new ByteArrayInputStream(this.apkBytes);
        this.host.activity._gameFileReadStreams_Data = new ArrayList<InputStream>(Arrays.asList(
                new ByteArrayInputStream(dataPackage, 0, 50), new ByteArrayInputStream(dataPackage, 50, dataPackage.length - 50)));
        // Both URLs name files the server does not have, so a finished install shows the injected
        // streams were used instead of downloads.
        this.writeGameInfo("", this.url("files/missing.apk"), this.url("files/missing.zip"));
        
        this.sendAndSettle("getGameInfo:");
        this.sendAndSettle("downloadGameFiles:");
        
        assertEquals("第一关", this.unpackedLevel());
        assertArrayEquals(this.apkBytes, Files.readAllBytes(this.installerAPK().toPath()));
        assertTrue(this.pageCallsStartingWith("glUpdateGameInstallState(\"downloading\", \"正在安装\"").size() > 0);
    }
    
    @Test
    public void pausingTheDataPackageDownloadKeepsTheAPKCopiedFromTheAssets() throws Exception
    {
        this.host.activity._gameFileReadStream_APK = new ByteArrayInputStream(this.apkBytes);
        this.writeGameInfo("", this.url("files/missing.apk"), this.url("files/gameData.zip"));
        this.sendAndSettle("getGameInfo:");
        
        // APK 复制完毕、开始下载游戏数据包时暂停，然后继续
        this.host.send("downloadGameFiles:");
        // Settling stops at the first page call with the "正在下载" caption, when the APK copy has
        // ended and the data package download has begun.
        this.host.settle(pageCall -> pageCall.contains("\"正在下载\""));
        this.sendAndSettle("pauseInstall:");
        this.sendAndSettle("downloadGameFiles:");
        
        // The APK URL names a missing file, so the APK checked here can only be the copy made
        // before the pause.
        assertArrayEquals(this.apkBytes, Files.readAllBytes(this.installerAPK().toPath()));
        assertEquals("第一关", this.unpackedLevel());
    }
}
