package com.melvolix.game20160613154627;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends HostTestBase
{
    @Test
    public void startsAndLoadsItsPageFromTheCache()
    {
        String page = this.host.pageCalls().get(0);
        assertEquals("file://" + GLCache.kCacheFilePath_MainActivityTemplate, page);
        // This pins the cache constant to a path that ends in template/index.html. The equality
        // check above alone would pass for any cache path.
        assertTrue(page.endsWith("/template/index.html"));
        // File.length() returns 0 for a file that does not exist, so this check also fails when
        // the template was never written to the cache.
        assertTrue(new File(GLCache.kCacheFilePath_MainActivityTemplate).length() > 0);
    }
}
