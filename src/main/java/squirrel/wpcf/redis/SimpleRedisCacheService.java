/*
 * Creates a pool of Jedis connections from the "host:port" value of server.redis.server in the
 * server properties. It hands out clients that are switched to a database index stored for the
 * current thread, when one is set. Each client taken from getRedisClient goes back to the pool
 * through returnResource, which frees its slot.
 */
package squirrel.wpcf.redis;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

import squirrel.wpcf.server.SquirrelServer;

/**
 * 用于访问redis服务
 * ClassName: SimpleRedisCacheService
 * 
 */
public class SimpleRedisCacheService {
    protected Logger log = LoggerFactory.getLogger(this.getClass());
    private final ThreadLocal<Integer> databaseLoc = new ThreadLocal<Integer>();
    private String redisServer = SquirrelServer.properties
            .getProperty("server.redis.server");
    private JedisPool pool ;

    public SimpleRedisCacheService() {

        String[] addr = redisServer.split(":");
        if (addr.length == 2) {
            GenericObjectPool.Config poolConfig = new GenericObjectPool.Config();
            poolConfig.maxActive = 300;
            poolConfig.maxIdle = 15;
            poolConfig.minIdle = 5;
            poolConfig.maxWait = 30000;
            // The last argument, 100000, is the socket timeout in milliseconds. maxWait bounds how
            // long getResource waits, 30000 ms, when all 300 active connections are taken.
            pool = new JedisPool(poolConfig, addr[0],Integer.parseInt(addr[1]), 100000);
        }

    }

    public Jedis getRedisClient(){
    	 Jedis client = pool.getResource();
         // A value of -1 means this thread has no stored index, so the connection keeps whichever
         // database it already has selected.
         int dbIndex = this.getDBIndex();
         if (dbIndex != -1) {
             client.select(dbIndex);
         }
         return client;
    }
    
    public void returnResource(Jedis client) {

        pool.returnResource(client);

    }

    private Jedis getClient() {
        Jedis client = pool.getResource();
        int dbIndex = this.getDBIndex();
        if (dbIndex != -1) {
            client.select(dbIndex);
        }
        return client;
    }

    protected int getDBIndex() {
        Integer database = this.databaseLoc.get();
        if (database == null) {
            return -1;
        }
        return database;
    }
}
