/*
 * Starts a server from the command line: main loads wpcf.conf, then createServer builds a
 * WpcfServer on a free port. The IP comes from the first argument or, if none is given, from the
 * detected local address. The same server instance is handed to the request handler and to the
 * DistributedUtil singleton.
 */
package squirrel.wpcf.server;

import com.winupon.base.wpcf.WpcfServer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.UUID;

import net.quatenex.keel.util.Validators;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import squirrel.wpcf.util.IpCodesUtil;
import squirrel.wpcf.util.NetUtil;
import squirrel.wpcf.utils.DistributedUtil;

public class SquirrelServer {
	private static final Logger logger = LoggerFactory.getLogger(SquirrelServer.class);
	/**
	 * Filled by main before createServer runs.
	 */
	public static final Properties properties = new Properties();
	/**
	 * 开启server
	 *
	 * @param paramIp
	 */
	public void createServer(String paramIp) {
		try {
			logger.debug("+++++++++++paramIp:" + " " + paramIp);
			// Null or empty input uses the detected local address, and main passes "" when no
			// argument is given.
			String ip = Validators.isEmpty(paramIp) ? IpCodesUtil.getRealLocalIp() : paramIp;
			int port = NetUtil.getPort(4350, 100);
			// The random UUID keeps names distinct when several servers share one IP.
			String serverName = ip + UUID.randomUUID();
			// A port of 0 is logged as busy, and no server is built.
			if (port != 0) {
				SquirrelServerHandler handler = new SquirrelServerHandler();
				WpcfServer server = new WpcfServer(serverName, port, handler, 200);
				handler.setServer(server);
				DistributedUtil util = DistributedUtil.getInstance();
				util.setServer(server);
				logger.info("server start at " + port);
				logger.debug("local " + ip);
			} else {
				logger.error("port is busying");
			}
		} catch (Exception e) {
			logger.error("createServer get port fail");
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		try {
			InputStream stream = null;
			try {
				// The file under conf in the working directory takes precedence, and the classpath
				// copy is used only when it is missing.
				stream = new FileInputStream(System.getProperty("user.dir") + "/conf/wpcf.conf");
			} catch (FileNotFoundException fe) {
				logger.debug("外部配置加载失败,调用内置配置");
				if(null == stream){
					stream = SquirrelServer.class.getClassLoader().getResourceAsStream("wpcf.conf");
				}
			}
			properties.load(stream);
			stream.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		SquirrelServer squirrelServer = new SquirrelServer();
		if (null != args && args.length > 0) {
			String ip = args[0];
			squirrelServer.createServer(ip);
		} else {
			squirrelServer.createServer("");
		}
	}
}
