/*
 * Uses the host stub to test three page commands. The install check compares the device version
 * with the game's required version part by part. Sharing opens a chooser with the game name and
 * the APK URL. A plain link opens in a browser. The version cases fix the comparison rules the app
 * must keep.
 */
package com.melvolix.game20160613154627;

import android.content.Intent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EnvironmentShareLinksTest extends HostTestBase
{
    // 检查安装环境，返回网页收到的 isValidSystem
    protected String isValidSystem(String systemVersion, String systemRequired)
    {
        ((GameLauncher) this.host.activity.getApplication()).device.systemVersion = systemVersion;
        // This overwrites the game info already fetched, so each case relies on getGameInfo having
        // run first, as the test does.
        this.host.activity._gameInfo.systemRequired = systemRequired;
        this.host.send("checkInstallEnvironment:");
        String pageCall = this.lastPageCall();
        assertTrue(pageCall, pageCall.startsWith("javascript:glUpdateCheckInstallEnvironmentResult({isValidSystem:"));
        // Anything other than "yes" counts as "no", so a malformed answer that still passes the
        // prefix check reads as "no".
        return pageCall.contains("isValidSystem:\"yes\"") ? "yes" : "no";
    }
    
    @Test
    public void aSystemAtOrAboveTheRequiredVersionMayInstall() throws Exception
    {
        this.sendAndSettle("getGameInfo:");
        this.host.send("checkInstallEnvironment:");
        // The stub device's default version meets Android 4.4, and disk space is reported as
        // enough.
        assertEquals("javascript:glUpdateCheckInstallEnvironmentResult({isValidSystem:\"yes\",isDiskSpaceEnough:\"yes\"});", this.lastPageCall());
        
        // "15" passes against 4.4 because the versions are compared as numbers, where 15 > 4. A
        // text comparison would put "15" before "4.4".
        assertEquals("yes", this.isValidSystem("15", "Android 4.4"));
        assertEquals("yes", this.isValidSystem("5.0", "Android 4.4"));
        assertEquals("yes", this.isValidSystem("2.1.1", "Android 2.1.0"));
        // "2.1" meets "2.1.0", so a version that runs out of parts while still equal is accepted.
        assertEquals("yes", this.isValidSystem("2.1", "Android 2.1.0"));
        // "4.4W.2" passes against "Android 4.4 以上", so neither the letter after the number nor the
        // text after the required version makes the check fail.
        assertEquals("yes", this.isValidSystem("4.4W.2", "Android 4.4 以上"));
        // This fails at the third part, where 0 < 1.
        assertEquals("no", this.isValidSystem("2.1.0", "Android 2.1.1"));
        assertEquals("no", this.isValidSystem("15", "Android 99"));
        // An empty requirement accepts any device.
        assertEquals("yes", this.isValidSystem("15", ""));
    }
    
    @Test
    public void sharesTheGamesNameAndDownloadAddressThroughAChooser() throws Exception
    {
        this.sendAndSettle("getGameInfo:");
        this.sendAndSettle("share:");
        
        Intent chooser = this.host.startedActivities.get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text is the game name, one space, then the APK download URL.
        assertEquals("星际探险 " + this.url("files/game.apk"), share.getStringExtra(Intent.EXTRA_TEXT));
    }
    
    @Test
    public void opensThePagesLinksInTheBrowser() throws Exception
    {
        // The assertion requires send to report true for a plain http link.
        assertTrue(this.host.send("http://news.example/1"));
        this.host.settle(null);
        
        Intent browser = this.host.startedActivities.get(0);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://news.example/1", browser.getDataString());
    }
}
