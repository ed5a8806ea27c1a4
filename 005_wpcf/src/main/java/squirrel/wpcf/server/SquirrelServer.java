/*
 * Loads settings into a shared static Properties object, then starts a WPCF server on a port
 * chosen at run time. main reads conf/wpcf.conf under the working directory, or the classpath
 * resource of the same name when that file can't be opened, and only then calls createServer.
 * createServer builds the handler and the server, links each to the other, and registers the
 * server with the DistributedUtil singleton so other code can reach it.
 */
package squirrel.wpcf.server;

import com.winupon.base.wpcf.WpcfServer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import squirrel.wpcf.util.IpCodesUtil;
import squirrel.wpcf.util.NetUtil;
import squirrel.wpcf.utils.DistributedUtil;

public class SquirrelServer {
	private static final Logger logger = LoggerFactory.getLogger(SquirrelServer.class);
	
	/**
	 * main fills this before createServer runs, so anything reading it earlier sees it empty.
	 */
	public static final Properties properties = new Properties();
	
    public void createServer() {
        try {
            String ip = IpCodesUtil.getRealLocalIp();
            
            // A result of 0 is taken to mean no usable port, and then no server is built.
            int port = NetUtil.getPort(4350, 100);
            //ip + 随机UUID
            String serverName = ip + UUID.randomUUID();
             
            if(port != 0) {
            	SquirrelServerHandler handler = new SquirrelServerHandler();
                WpcfServer server = new WpcfServer(serverName, port, handler, 200);
                // The handler sends replies through this server, so the link has to be in place
                // before it handles messages.
                handler.setServer(server);
                
                DistributedUtil util = DistributedUtil.getInstance();
                util.setServer(server);
                logger.info("server start at "+ port);
                logger.debug("local "+ ip);
            }
            else {
            	logger.error("port is busying");
            }
        } catch (Exception e) {
        	logger.error("createServer get port fail");
        	e.printStackTrace();
        }
    }
    
    public static void main(String[] args) {
    	//加载配置
        try {
			InputStream stream = null;
			try {
				stream = new FileInputStream(System.getProperty("user.dir") +"/conf/wpcf.conf");
			} catch (FileNotFoundException fe) {
				logger.debug("外部配置加载失败,调用内置配置");
				// This fallback runs only when the external file can't be opened.
				if (null == stream) {
					stream = SquirrelServer.class.getClassLoader().getResourceAsStream("wpcf.conf");
				}
			}
			properties.load(stream);
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    	SquirrelServer squirrelServer = new SquirrelServer();
        squirrelServer.createServer();
    }
}
