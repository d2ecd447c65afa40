// 桩(stub): 游戏服务器的替代品。真正的游戏服务器无法获得，这里用一个静态文件 HTTP 服务器代替:
// 把给定目录中的文件按路径提供出来(GET，以及只带 Content-Length 的 HEAD)，没有的文件返回 404。
// 测试和启动命令在同一个 JVM 中使用它，也可以单独运行: java stubs/StubGameServer.java <目录> [端口]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class StubGameServer
{
    protected final File _rootDirectory;
    protected final HttpServer _server;
    
    public StubGameServer(File rootDirectory, int port) throws IOException
    {
        this._rootDirectory = rootDirectory;
        this._server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this._server.createContext("/", this::handle);
        this._server.setExecutor(Executors.newCachedThreadPool());
        this._server.start();
    }
    
    protected void handle(HttpExchange exchange) throws IOException
    {
        File file = new File(this._rootDirectory, exchange.getRequestURI().getPath());
        if (!file.isFile())
        {
            exchange.sendResponseHeaders(404, -1);
        }
        else if (exchange.getRequestMethod().equals("HEAD"))
        {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
            exchange.sendResponseHeaders(200, -1);
        }
        else
        {
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream body = exchange.getResponseBody())
            {
                Files.copy(file.toPath(), body);
            }
        }
        exchange.close();
    }
    
    // 服务器的地址，以 / 结尾
    public String getURL()
    {
        return "http://localhost:" + this._server.getAddress().getPort() + "/";
    }
    
    public void stop()
    {
        this._server.stop(0);
    }
    
    public static void main(String[] args) throws IOException
    {
        StubGameServer server = new StubGameServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("游戏服务器的桩在 " + server.getURL() + " 提供 " + args[0]);
    }
}
