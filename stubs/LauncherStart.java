// 桩(stub): 启动命令。在 Robolectric(本机上应用的宿主)中打开应用，服务器用游戏服务器的桩代替:
//   LauncherStart <服务器目录> [--installed <包名>] <命令>...
// 按顺序发出命令，每个命令都等应用安静下来再发下一个；pauseInstall: 像用户一样在网页显示下载进度时发出。
// 应用打开安装程序之后，如果给了 --installed，就像系统一样广播这个包已经安装好了。最后列出外部存储中的文件。
package stubs;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class LauncherStart
{
    public static void main(String[] args)
    {
        // Robolectric 在自己的类加载器中运行，参数通过系统属性交给它
        System.setProperty("launcher.args", String.join("\n", args));
        Result result = new JUnitCore().run(LauncherStart.class);
        for (Failure failure : result.getFailures())
        {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
    
    @Test
    public void start() throws Exception
    {
        List<String> args = new ArrayList<String>(Arrays.asList(System.getProperty("launcher.args").split("\n")));
        String installedPackage = null;
        int installedIndex = args.indexOf("--installed");
        if (installedIndex > 0)
        {
            installedPackage = args.remove(installedIndex + 1);
            args.remove(installedIndex);
        }
        
        // 端口与应用设置中的服务器地址相同，示例目录中的地址也指向这里
        AppHost host = new AppHost(new File(args.get(0)), 8080);
        host.settle(null);
        for (int commandIndex = 1; commandIndex < args.size(); commandIndex++)
        {
            host.send(args.get(commandIndex));
            boolean pauseIsNext = commandIndex + 1 < args.size() && args.get(commandIndex + 1).startsWith("pauseInstall:");
            host.settle(pauseIsNext ? pageCall -> pageCall.contains("glUpdateGameInstallState(\"downloading\"") : null);
            
            // Unlike Android, where the package-added broadcast comes only after the install
            // actually finishes, it is sent here as soon as any installer intent is recorded, and
            // at most once.
            if (installedPackage != null && !host.installerIntents().isEmpty())
            {
                host.announcePackageAdded(installedPackage);
                installedPackage = null;
                host.settle(null);
            }
        }
        
        // 解压缩到外部存储中的游戏数据
        Path externalStorage = Environment.getExternalStorageDirectory().toPath();
        try (Stream<Path> files = Files.walk(externalStorage))
        {
            files.filter(Files::isRegularFile).forEach(file -> System.out.println("外部存储: " + externalStorage.relativize(file)));
        }
        host.close();
    }
}
