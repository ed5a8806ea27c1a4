/*
 * Carries one classroom message between endpoints: who sent it, the set of receivers, a content
 * map, a scene code, a terminal sign, and a link to a message that follows. Following next from
 * message to message walks a chain in sending order.
 */
package squirrel.wpcf.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 课堂消息，以GBK编码的JSON(fastjson)在客户端与服务端之间传递
 * ClassName: Message
 * 
 */
public class Message {
	private String fromUser;	//发送者
	/**
	 * A HashSet, so adding the same receiver twice keeps one entry, and the order of insertion is
	 * not kept.
	 */
	private Set<String> toUsers = new HashSet<String>();	//接收者
	private Map<String, Object> infos = new HashMap<String, Object>();	//消息内容
	private String scene;	//场景编码
	private String sign;	//终端标识(用户id中"-#"之前的前缀)
	private Message next;	//随后发送的消息

	public String getFromUser() {
		return fromUser;
	}

	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}

	public Set<String> getToUsers() {
		return toUsers;
	}

	/**
	 * Replaces the whole set; passing null makes getToUsers return null.
	 */
	public void setToUsers(Set<String> toUsers) {
		this.toUsers = toUsers;
	}

	public Map<String, Object> getInfos() {
		return infos;
	}

	/**
	 * Replaces the map; the default empty map is lost.
	 */
	public void setInfos(Map<String, Object> infos) {
		this.infos = infos;
	}

	public String getScene() {
		return scene;
	}

	public void setScene(String scene) {
		this.scene = scene;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public Message getNext() {
		return next;
	}

	public void setNext(Message next) {
		this.next = next;
	}
}
