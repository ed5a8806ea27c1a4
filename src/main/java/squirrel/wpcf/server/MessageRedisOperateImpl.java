/*
 * Keeps classroom routing state for a messaging server and fills in the recipients, scene and info
 * fields of each incoming Message. Room codes, the teacher_room and student_room maps, the
 * per-class "classKey:<id>" maps and the "class_room<id>" rosters live in the SimpleCache bound to
 * the current thread, while each teacher's endpoint queue and each quick-answer queue live in the
 * shared AtomClass map. Reads that should not change stored state go through deep copies, and
 * writes go through the stored maps. A teacher id is the sender id with the sign plus "-#" prefix
 * stripped. Extra notices are chained after the reply with setNext, always at the end of the chain
 * found by getLast.
 */
package squirrel.wpcf.server;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.quatenex.framework.utils.SUtils;
import net.quatenex.keel.cache.provider.SimpleCache;
import net.quatenex.keel.util.Validators;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import squirrel.wpcf.constant.RedisPrefix;
import squirrel.wpcf.entity.Message;
import squirrel.wpcf.pojo.User;
import squirrel.wpcf.pojo.enums.StudentStateEnum;
import squirrel.wpcf.pojo.enums.UserTypeEnum;
import squirrel.wpcf.util.IpCodesUtil;
import squirrel.wpcf.utils.AtomClass;
import squirrel.wpcf.utils.CloneUtil;
import squirrel.wpcf.utils.DistributedUtil;

public class MessageRedisOperateImpl implements MessageRedisOperate {
	private static final Logger logger = LoggerFactory
			.getLogger(MessageRedisOperateImpl.class);
	/**
	 * Shared HH:mm formatter; SimpleDateFormat is not thread-safe, so getCurrentTime synchronizes
	 * around it.
	 */
	SimpleDateFormat df = new SimpleDateFormat("HH:mm");// 设置日期格式

	/**
	 * Creates a room code and links it both ways to the sender with the same TTL, so either the
	 * room or the user can be looked up until both expire.
	 */
	@Override
	public void buildRoom(Message message) {
		SimpleCache client = this.getClient();
		String room = IpCodesUtil.enCodeBy52(true);
		// 当前用户已有房间号则直接替换
		if (client.containsKey(message.getFromUser())) {
			String oldRoom = (String) client.get(message.getFromUser());
			// Only the old room key is removed here; the user-to-room key is overwritten by the
			// put below.
			client.remove(oldRoom);// 移除旧的房间号
		}
		// The TTL in minutes comes from the server.time.unit property; Long.valueOf throws
		// NumberFormatException if the property is absent or not numeric.
		long timeout = Long.valueOf(SquirrelServer.properties
				.getProperty("server.time.unit"));

		client.put(room, message.getFromUser(), timeout, TimeUnit.MINUTES);
		client.put(message.getFromUser(), room, timeout, TimeUnit.MINUTES);
		// The reply goes back to the sender with the new code under "room".
		message.getToUsers().add(message.getFromUser());
		message.getInfos().put("room", room);
	}

	/**
	 * The sender binds a class unless another teacher already holds it, in which case status 0 and
	 * that teacher's name are returned instead. On success, follow-ups for the class's online
	 * students, the teacher's other endpoints and any waiting room holder are chained after the
	 * reply in that order.
	 */
	@Override
	public void teacherEnterClass(Message message) {
		// 校验房间号
		boolean isValidatorRoom = this.validatorRoom(message, true);
		if (isValidatorRoom == false) {
			return;
		}
		String classId = message.getInfos().get("classId").toString();// 获取classId
		// The roster is stored before fullStudentOfClass and getUserByIdAndClass run, because both
		// read it from "class_room<classId>".
		if (message.getInfos().containsKey("class_room")) {
			this.storageClassRoom(message);
		}
		logger.debug("classId:" + classId);
		String classKey = "classKey:" + classId;
		logger.debug("classKey:" + classKey);
		message.getToUsers().add(message.getFromUser());
		// 保存班级绑定学生列表
		this.fullStudentOfClass(classId);
		String teacherId = this.getTeacherIdByClassKey(classKey);
		// 老师已绑定其它班级时解除旧的绑定
		this.delTheSameTeacherClass(classKey, message);
		// The indexOf test lets the same teacher log in from another endpoint. For example, with
		// "t1" stored as the class's teacher, sender "pad-#t1" contains "t1" and takes the else
		// branch, while sender "t2" gets status 0.
		if (!StringUtils.isEmpty(teacherId)
				&& !teacherId.equals(message.getFromUser())
				&& message.getFromUser().indexOf(teacherId) <= -1) {
			// 该班已被其他老师绑定
			User user = this.getUserByIdAndClass(teacherId, classId);

			message.getInfos().put("userName", null == user ? null : user.getRealName());
			message.getInfos().put("status", 0);// 未绑定

		} else {
			// 该班未被其他老师绑定，允许绑定该班级
			Map<String, String> teacherMap = this
					.getStoredMapDefaultNotNull("teacher_room");

			// For example, sign "pc" and sender "pc-#t1" give "t1", the key used in teacher_room,
			// the class map and AtomClass.
			String lineTeacherId = message.getFromUser().replace(
					message.getSign() + "-#", "");
			teacherMap.put(lineTeacherId, classKey);// 绑定老师

			// 绑定老师的当前端
			this.bindTeacher(lineTeacherId, message.getFromUser());

			Map<String, String> classMap = this
					.getStoredMapDefaultNotNull(classKey);
			classMap.put("teacherId", lineTeacherId);// 绑定班级
			message.getInfos().put("studentMap", classMap);// 返回该班级所属的学生信息
			message.getInfos().put("status", 1);// 已绑定
			// Must follow the teacherId put so every student of this class maps to classKey in
			// student_room.
			this.freshStudentClass(classKey);// 刷新学生所对应的班级
			User user = this.getUserByIdAndClass(lineTeacherId, classId);
			if (null != user) {
				logger.debug(user.toString());
			}
			// Each notice is appended with getLast, so the student notice, the endpoint notice and
			// the room notice end up chained in the order they are called.
			this.noticeStudent(getLast(message), null == user ? null : user.getRealName(),
					lineTeacherId);
			this.noticeTeacherLoginInDielectric(getLast(message),
					lineTeacherId);// 通知老师的其它端
			if (message.getInfos().containsKey("room")) {// 有在绑定的房间号上，则直接告知老师登陆
				this.noticePcLogin(message.getInfos().get("room").toString(),
						classId, lineTeacherId, this.getLast(message));

			}

		}

	}

	/**
	 * Without a non-empty "room" info this returns true. An unknown or expired room answers the
	 * sender with scene 0015 and returns false.
	 */
	private boolean validatorRoom(Message message, boolean isTeacher) {
		if (message.getInfos().containsKey("room")
				&& !Validators.isEmpty(message.getInfos().get("room")
						.toString())) {
			SimpleCache client = this.getClient();

			if (!client.containsKey(message.getInfos().get("room").toString())) {
				message.setScene("0015");
				message.getInfos().put("msg", "房间号失效");
				message.getToUsers().add(message.getFromUser());
				return false;
			}
			// Only a teacher message with no sign is checked for reuse. The room may be entered
			// while its stored value is IP-form by IpCodesUtil.isIp or equals the sender. After
			// noticePcLogin rebinds the room to a teacher id, other teachers are refused.
			if (isTeacher && Validators.isEmpty(message.getSign())) {// 判断，如果是老师使用时，该房间号不能再次登陆，需要提示
				String val = (String) client.get(message.getInfos().get("room")
						.toString());
				if (!IpCodesUtil.isIp(val) && !val.equals(message.getFromUser())) {// 已经被使用的房间号
					message.setScene("0015");
					message.getInfos().put("msg", "房间号已被使用");
					message.getToUsers().add(message.getFromUser());
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Reads a copy of the class map and returns null when no teacher is bound.
	 */
	private String getTeacherIdByClassKey(String classKey) {
		String teacherId = null;
		Map<String, String> classMap = this.getDeepMapDefaultNotNull(classKey);
		if (!MapUtils.isEmpty(classMap)
				&& classMap.containsKey("teacherId")) {
			teacherId = classMap.get("teacherId");
		}
		return teacherId;
	}

	/**
	 * Scene 0001 tells the online students of this teacher's class who joined. It is chained only
	 * when at least one student is online.
	 */
	private void noticeStudent(Message message, String teacherName,
			String teacherId) {
		// 通知班级在线学生老师上线
		Message msg = new Message();
		msg.setFromUser(message.getFromUser());

		msg.getInfos().put("teacherName", teacherName);
		msg.setScene("0001");
		Set<String> toUsers = this.getStudentIds(teacherId);
		if (!Validators.isEmpty(toUsers)) {
			msg.setToUsers(toUsers);
			message.setNext(msg);
		}
	}

	/**
	 * Scene 0014 carries in "ids" every online endpoint of the teacher. It is sent only to the
	 * endpoints other than the sender.
	 */
	private void noticeTeacherLoginInDielectric(Message message, String teacherId) {
		Message msg = new Message();
		msg.setFromUser(message.getFromUser());
		msg.getInfos().put("ids", this.getAllWpcfOfTeacherId(teacherId, null));
		msg.setScene("0014");
		Set<String> toUsers = this.getAllWpcfOfTeacherId(teacherId,
				message.getFromUser());
		if (!Validators.isEmpty(toUsers)) {
			msg.setToUsers(toUsers);
			message.setNext(msg);
		}
	}

	/**
	 * If the room is still cached, its current holder gets scene 0013 with the class and teacher.
	 */
	private void noticePcLogin(String room, String classId, String teacherId,
			Message msg) {
		SimpleCache client = this.getClient();
		Message roomMsg = new Message();
		roomMsg.setFromUser(msg.getFromUser());
		roomMsg.setScene("0013");
		roomMsg.getInfos().put("classId", classId);
		roomMsg.getInfos().put("teacherId", teacherId);
		if (client.containsKey(room)) {
			msg.setNext(roomMsg);
			// The recipient is read before the put below replaces the room's value with the
			// teacher id and renews its TTL.
			roomMsg.getToUsers().add((String) client.get(room));

			long timeout = Long.valueOf(SquirrelServer.properties
					.getProperty("server.time.unit"));
			client.put(room, teacherId, timeout, TimeUnit.MINUTES);
		}
	}

	/**
	 * Walks next links to the last message so new notices never overwrite an existing next.
	 */
	private static Message getLast(Message message) {
		Message msg;
		if (null == message.getNext()) {
			msg = message;
		} else {
			msg = message.getNext();
		}
		while (null != msg.getNext()) {
			msg = msg.getNext();
		}
		return msg;
	}

	/**
	 * Binds the class to the sender without room or ownership checks. A previous teacher is reset
	 * to "0" in teacher_room, kicked on all online endpoints, and the students are told who took
	 * over.
	 */
	@Override
	public void teacherForceEnterClass(Message message) {

		String classId = message.getInfos().get("classId").toString();// 获取classId
		String classKey = "classKey:" + classId;
		String lineTeacherId = message.getFromUser().replace(
				message.getSign() + "-#", "");
		String teacherId = this.getTeacherIdByClassKey(classKey);
		Map<String, String> classMap = this.getStoredMapDefaultNotNull(classKey);
		classMap.put("teacherId", lineTeacherId);// 绑定班级
		this.bindTeacher(lineTeacherId, message.getFromUser());// 绑定老师的当前端
		message.getToUsers().add(message.getFromUser());

		message.getInfos().put("studentMap", classMap);// 返回该班级所属的学生信息
		this.delTheSameTeacherClass(classKey, message);
		Map<String, String> teacherMap = this
				.getStoredMapDefaultNotNull("teacher_room");
		teacherMap.put(lineTeacherId, classKey);
		// teacherId was read before classMap was overwritten, so it still names the previous owner
		// here.
		if (!StringUtils.isEmpty(teacherId)) {
			teacherMap.put(teacherId, "0");// 更新原来绑定此班级的教师的绑定班级id为默认
			// 踢出老师
			User user = this.getUserByIdAndClass(lineTeacherId, classId);

			this.noticeBeKickedOut(teacherId, null == user ? null : user.getRealName(),
					this.getLast(message));

			this.noticeStudent(getLast(message), null == user ? null : user.getRealName(),
					lineTeacherId);// 同步信息给学生
		}
		this.freshStudentClass(classKey);

	}

	/**
	 * Scene 0011 goes to every online endpoint of the displaced teacher, carrying the new
	 * teacher's name.
	 */
	private void noticeBeKickedOut(String teacherId, String teacherName,
			Message message) {
		Set<String> toUsers = this.getAllWpcfOfTeacherId(teacherId, null);// 强制踢出老师原来绑定的端
		Message msg = new Message();
		msg.setScene("0011");// 这里直接踢出
		msg.getInfos().put("teacherName", teacherName);
		if (!Validators.isEmpty(toUsers)) {
			msg.setToUsers(toUsers);
			message.setNext(msg);
		}
	}

	/**
	 * A student counts as in class only if student_room maps them to a class that still has a
	 * teacherId. Otherwise the reply status is EXIT.
	 */
	@Override
	public void studentEnterClass(Message message) {
		String classKey = null;
		Map<String, String> studentMap = this
				.getStoredMapDefaultNotNull("student_room");
		if (studentMap.containsKey(message.getFromUser())) {
			classKey = studentMap.get(message.getFromUser());// 获取上课班级
		}
		logger.debug("stClassKey:" + classKey);
		if (!StringUtils.isEmpty(classKey)) {
			String teacherId = null;
			Map<String, String> classMap = this
					.getDeepMapDefaultNotNull(classKey);// 重制获取老师信息
			if (classMap.containsKey("teacherId")) {
				teacherId = classMap.get("teacherId");
				// The room is checked only when a teacher is bound. With isTeacher false, only the
				// room's existence is tested.
				boolean isValidator = this.validatorRoom(message, false);
				if (isValidator == false) {
					return;
				}
			}

			if (StringUtils.isEmpty(teacherId)) {
				classKey = null;
			}
		}
		message.getToUsers().add(message.getFromUser());// 添加self
		if (StringUtils.isEmpty(classKey)) {
			message.getInfos().put("status", StudentStateEnum.EXIT.getValue());// 学生为退出状态
		} else {
			Map<String, String> classMap = this
					.getStoredMapDefaultNotNull(classKey);

			String teacherId = classMap.get("teacherId");// 获取班级所对应的老师
			logger.debug("stu_teacherId:" + teacherId);
			message.getInfos().put("teacherId", teacherId);// 获取老师id
			message.getInfos().put("status", StudentStateEnum.DOING.getValue());// 学生为上课状态
			// Every online endpoint of the teacher is added so the teacher sees the student join.
			message.getToUsers().addAll(this.getAllWpcfOfTeacherId(teacherId, null));
			if (!classMap.containsKey(message.getFromUser())) {
				// A student not yet in the map causes the roster to be merged, with the class id
				// taken from the key, as in "classKey:42" giving "42". Roster students are merged
				// with EXIT before the sender is set to DOING below.
				classMap.putAll(this.getStudentsIdByClassId(classKey.split(":")[1]));
			}
			classMap.put(message.getFromUser(), String.valueOf(StudentStateEnum.DOING.getValue()));

		}
	}

	/**
	 * Handles both roles. A student is marked EXIT and the class's teacher endpoints are told. A
	 * teacher endpoint is removed from its queue, and when the last one leaves, the class loses
	 * its teacher and its online students are told.
	 */
	@Override
	public void exitClass(Message message) {
		SimpleCache client = this.getClient();
		String studentClassKey = null;
		String teacherClassKey = null;
		// 删除学生绑定关系
		Map<String, String> studentMap = this
				.getStoredMapDefaultNotNull("student_room");
		if (studentMap.containsKey(message.getFromUser())) {
			studentClassKey = studentMap.get(message.getFromUser());// 获取班级Key
		}
		// 删除老师绑定的班级关系
		if (message.getFromUser().indexOf("-#") > -1) {
			message.setSign(message.getFromUser().split("-#")[0]);
		}
		String lineTeacherId = message.getFromUser().replace(
				message.getSign() + "-#", "");
		Map<String, String> teacherMap = this
				.getStoredMapDefaultNotNull("teacher_room");
		if (teacherMap.containsKey(lineTeacherId)) {
			teacherClassKey = teacherMap.get(lineTeacherId);// 获取老师绑定的班级Key
		}
		if (!StringUtils.isEmpty(studentClassKey)) {
			Map<String, String> classMap = this
					.getStoredMapDefaultNotNull(studentClassKey);
			classMap.put(message.getFromUser(),
					String.valueOf(StudentStateEnum.EXIT.getValue()));
			if (classMap.containsKey("teacherId")) {// 转发该退出告知相关老师
				message.getToUsers().addAll(
						this.getAllWpcfOfTeacherId(
								classMap.get("teacherId"), null));
			}
		}

		if (!StringUtils.isEmpty(teacherClassKey)) {
			Map<String, LinkedBlockingQueue<String>> atomClassMap = AtomClass.getInstance()
					.getMap();
			LinkedBlockingQueue<String> list = atomClassMap.get(lineTeacherId);
			list.remove(message.getFromUser());// 删除绑定的队列信息
			if (Validators.isEmpty(list)) {// 老师的所有的端均退出
				Map<String, String> classMap = this
						.getStoredMapDefaultNotNull(teacherClassKey);
				classMap.remove("teacherId");// 删除绑定的老师
				// This runs before the class key is removed, because getStudentIds reads that
				// class map to find the online students.
				Set<String> toUsers = this.getStudentIds(lineTeacherId);
				if (!Validators.isEmpty(toUsers)) {// 通知所有学生老师离开
					message.getToUsers().addAll(toUsers);
				}
				client.remove(teacherClassKey);
			} else {
				// 通知该退出的老师的其他端
				message.getToUsers().addAll(list);
			}
		}
	}

	/**
	 * Answers only from student_room presence, without checking whether the class still has a
	 * teacher.
	 */
	@Override
	public void studentReadyClass(Message message) {
		message.getToUsers().add(message.getFromUser());
		String classKey = null;
		Map<String, String> studentMap = this
				.getDeepMapDefaultNotNull("student_room");
		if (studentMap.containsKey(message.getFromUser())) {
			classKey = studentMap.get(message.getFromUser());
		}
		logger.debug("stClassKey:" + classKey);
		if (StringUtils.isEmpty(classKey)) {
			message.getInfos().put("status", StudentStateEnum.EXIT.getValue());// 学生为退出状态
		} else {
			message.getInfos().put("status", StudentStateEnum.DOING.getValue());// 学生为上课状态
		}

	}

	/**
	 * Each start replaces any queue under the same teacher and message key with an empty one, so
	 * answers from an earlier round are dropped.
	 */
	@Override
	public void startQuickAnswer(String messageId, Message message) {
		String lineTeacherId = message.getFromUser().replace(
				message.getSign() + "-#", "");
		message.setToUsers(this.getToUsersByTeahcerEntry(lineTeacherId,
				message.getFromUser()));
		String quickAnswerKey = RedisPrefix.getQuickanswerKey(lineTeacherId, messageId);
		AtomClass atomClass = AtomClass.getInstance();
		Map<String, LinkedBlockingQueue<String>> quickAnswerKeyMap = atomClass
				.getMap();
		LinkedBlockingQueue<String> userQueue = new LinkedBlockingQueue<String>();
		if (quickAnswerKeyMap.containsKey(quickAnswerKey)) {
			quickAnswerKeyMap.remove(quickAnswerKey);
		}
		quickAnswerKeyMap.put(quickAnswerKey, userQueue);
	}

	/**
	 * A student's id goes into the round's queue, and only the student at its head wins. For
	 * example, s1 then s2 give queue [s1, s2]: s1 sees itself at the head and broadcasts scene
	 * 0006, while s2's message is left unchanged.
	 */
	@Override
	public void quickAnswer(String messageId, Message message) {
		String classKey = null;
		Map<String, String> studentMap = this
				.getDeepMapDefaultNotNull("student_room");
		if (studentMap.containsKey(message.getFromUser())) {
			classKey = studentMap.get(message.getFromUser());
		}
		Map<String, String> classMap = this.getDeepMapDefaultNotNull(classKey);
		String teacherId = classMap.get("teacherId");
		String quickAnswerKey = RedisPrefix.getQuickanswerKey(teacherId, messageId);
		AtomClass atomClass = AtomClass.getInstance();
		Map<String, LinkedBlockingQueue<String>> quickAnswerKeyMap = atomClass
				.getMap();
		// With no queue, the recipients stay as received.
		if (!quickAnswerKeyMap.containsKey(quickAnswerKey)) {// 抢答未开始或已取消
			return;
		}
		quickAnswerKeyMap.get(quickAnswerKey).offer(message.getFromUser());// 加入自己的id
		// element() does not throw here because the offer above has just made the queue non-empty.
		String first = quickAnswerKeyMap.get(quickAnswerKey).element();// 获取最先抢答的学生
		if (first != null && first.equals(message.getFromUser())) {
			message.getToUsers().addAll(
					this.getToUsersByTeahcerEntry(teacherId, null));
			message.setScene("0006");
			message.getInfos().put("firstStudent", message.getFromUser());// 最快一个
		}

	}

	/**
	 * Removing the queue makes later quickAnswer calls for this round return early.
	 */
	@Override
	public void cancelQuickAnswer(String messageId, Message message) {
		String lineTeacherId = message.getFromUser().replace(
				message.getSign() + "-#", "");
		String quickAnswerKey = RedisPrefix.getQuickanswerKey(lineTeacherId, messageId);
		AtomClass atomClass = AtomClass.getInstance();
		Map<String, LinkedBlockingQueue<String>> quickAnswerKeyMap = atomClass
				.getMap();
		if (quickAnswerKeyMap.containsKey(quickAnswerKey)) {
			quickAnswerKeyMap.remove(quickAnswerKey);
		}
		message.setToUsers(this.getToUsersByTeahcerEntry(lineTeacherId,
				message.getFromUser()));
	}

	/**
	 * Only a message with no recipients is filled, with the online students and the teacher's
	 * other endpoints.
	 */
	@Override
	public void teacherCommonMessage(String messageId, Message message) {
		if (CollectionUtils.isEmpty(message.getToUsers())) {// 教师发的这个指令，需要转发给所有班级的所有人
			Set<String> toUsers = this.getToUsersByTeahcerEntry(
					message.getFromUser().replace(
							message.getSign() + "-#", ""),
					message.getFromUser());
			if (!Validators.isEmpty(toUsers)) {
				message.setToUsers(toUsers);
			}
		}

	}

	@Override
	public void studentCommonMessage(String messageId, Message message) {
		if (CollectionUtils.isEmpty(message.getToUsers())) {// 学生发的指令转发给班级老师的所有端
			String classKey = null;
			Map<String, String> studentMap = this
					.getDeepMapDefaultNotNull("student_room");
			if (studentMap.containsKey(message.getFromUser())) {
				classKey = studentMap.get(message.getFromUser());
			}
			// Without a class, the null key gives an empty copy, so teacherId is null and no
			// recipients are added.
			Map<String, String> classMap = this.getDeepMapDefaultNotNull(classKey);
			String teacherId = classMap.get("teacherId");
			message.getToUsers().addAll(this.getAllWpcfOfTeacherId(teacherId, null));
		}
	}

	/**
	 * Builds the student-id-to-EXIT map from the stored roster, counting only users of student
	 * type. A missing roster gives an empty map.
	 */
	private Map<String, String> getStudentsIdByClassId(String classId) {
		List<User> userList = this.getUserListByClass(classId);
		Map<String, String> classMap = new HashMap<String, String>();
		if (!CollectionUtils.isEmpty(userList) && !CollectionUtils.isEmpty(userList)) {
			for (User user : userList) {
				if (UserTypeEnum.STUDENT.getValue() == user.getType()) {
					classMap.put(user.getId(), String.valueOf(StudentStateEnum.EXIT.getValue()));
				}
			}
		}
		return classMap;
	}

	/**
	 * Returns the ids of the online students in the teacher's class, or null if the class map is
	 * empty. Each offline student is also written as "0" into the stored map.
	 */
	private Set<String> getStudentIds(String teacherId) {
		Map<String, String> teacherMap = this
				.getDeepMapDefaultNotNull("teacher_room");
		String classKey = null;
		if (teacherMap.containsKey(teacherId)) {
			classKey = teacherMap.get(teacherId);
		}
		// 过滤出登陆班级的学生信息
		Map<String, String> classMap = this.getDeepMapDefaultNotNull(classKey);
		if (!MapUtils.isEmpty(classMap)) {
			classMap.remove("teacherId");
			for (Iterator<Map.Entry<String, String>> iterator = classMap.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<String, String> entry = iterator.next();
				// The iterator removes entries from the copy, while the "0" state is written to
				// the stored map.
				if (!DistributedUtil.getInstance().isUserOnline(entry.getKey())) {
					iterator.remove();// 删除下线的学生
					this.getStoredMapDefaultNotNull(classKey).put(entry.getKey(), "0");

				}
			}
			return classMap.keySet();
		}
		return null;
	}

	/**
	 * The cache client is bound to the current thread by MessageHandler, so all reads and writes
	 * use that thread's client.
	 */
	private SimpleCache getClient() {
		return MessageHandler.threadLocal.get();
	}

	/**
	 * Turns a copy of the class map into student-to-classKey pairs and merges them into
	 * student_room. For example, {teacherId:t1, s1:"1"} under "classKey:42" adds s1 →
	 * "classKey:42".
	 */
	private void freshStudentClass(String classKey) {
		Map<String, String> classMap = this
				.getDeepMapDefaultNotNull(classKey);// 获取并刷新
		if (!MapUtils.isEmpty(classMap)) {
			classMap.remove("teacherId");
			for (Map.Entry<String, String> entry : classMap.entrySet()) {
				entry.setValue(classKey);
			}
		}
		Map<String, String> studentMap = this
				.getStoredMapDefaultNotNull("student_room");
		if (!MapUtils.isEmpty(classMap)) {
			studentMap.putAll(classMap);// 刷新同一个map的学生班级绑定
		}
	}

	private synchronized String getCurrentTime() {
		return df.format(new Date());// new Date()为获取当前系统时间
	}

	/**
	 * Returns a deep copy, so changes to it never reach the cache. A missing key, a null key or an
	 * empty map gives a copy of a new empty map.
	 */
	private synchronized Map<String, String> getDeepMapDefaultNotNull(
			String key) {
		SimpleCache client = this.getClient();
		Map<String, String> map = null;
		if (null != key && client.containsKey(key)) {
			map = (Map<String, String>) client.get(key);
		}
		if (MapUtils.isEmpty(map)) {
			map = new HashMap<String, String>();
		}
		Map<String, String> cloneMap = null;
		// If deep cloning throws one of these exceptions, the stack trace is printed and null is
		// returned.
		try {
			cloneMap = (Map<String, String>) CloneUtil.deepClone(map);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return cloneMap;
	}

	/**
	 * Returns the map callers mutate as stored state. When the key is missing or the map is empty,
	 * a new map is put under the key first.
	 */
	private synchronized Map<String, String> getStoredMapDefaultNotNull(
			String key) {
		SimpleCache client = this.getClient();
		Map<String, String> map = null;
		if (client.containsKey(key)) {
			map = (Map<String, String>) client.get(key);
		}

		if (MapUtils.isEmpty(map)) {
			map = new HashMap<String, String>();
			client.put(key, map);
		}
		return map;
	}

	// 补全班级的学生列表
	private void fullStudentOfClass(String classId) {
		SimpleCache client = this.getClient();
		String classKey = "classKey:" + classId;
		// Adds to the copy only roster students not yet listed, so existing states are kept, and
		// writes the copy back only when something was added.
		Map<String, String> classMap = this.getDeepMapDefaultNotNull(classKey);
		Map<String, String> map = this.getStudentsIdByClassId(classId);
		logger.debug("classMap:" + classMap.toString());
		logger.debug("map:" + map.toString());
		if (!MapUtils.isEmpty(classMap)) {
			for (Map.Entry<String, String> entry : classMap.entrySet()) {
				map.remove(entry.getKey());
			}
		}
		if (!MapUtils.isEmpty(map)) {
			classMap.putAll(map);
			client.put(classKey, classMap);// 更新
		}
	}

	/**
	 * The old class of the same teacher gets scene 0003 for its online students. Its map is
	 * removed only when it differs from classKey.
	 */
	private void delTheSameTeacherClass(String classKey, Message message) {
		Map<String, String> teacherMap = this
				.getDeepMapDefaultNotNull("teacher_room");
		SimpleCache client = getClient();
		String lineTeacherId = message.getFromUser().replace(
				message.getSign() + "-#", "");
		if (teacherMap.containsKey(lineTeacherId)) {
			String lineClassKey = teacherMap.get(lineTeacherId);
			if (!lineClassKey.equals(classKey)) {
				// 同一个老师登陆不同的班级
				Set<String> studentIds = this.getStudentIds(lineTeacherId);
				Message msg = new Message();// 告知原班级的学生老师离开
				msg.setFromUser(message.getFromUser());
				msg.setScene("0003");
				if (studentIds != null) {
					msg.setToUsers(studentIds);
				}
				getLast(message).setNext(msg);
				client.remove(lineClassKey);
			}
		}
	}

	/**
	 * Keeps one queue of endpoint ids per teacher in join order, with no duplicates.
	 */
	private void bindTeacher(String lineTeacherId, String fromUser) {
		AtomClass atomClass = AtomClass.getInstance();
		Map<String, LinkedBlockingQueue<String>> teacherBindMap = atomClass
				.getMap();
		LinkedBlockingQueue<String> teacherBind = null;
		if (!teacherBindMap.containsKey(lineTeacherId)) {
			teacherBind = new LinkedBlockingQueue<String>();
			teacherBind.offer(fromUser);// 加入队列存储
			teacherBindMap.put(lineTeacherId, teacherBind);
		} else {
			teacherBind = teacherBindMap.get(lineTeacherId);
			if (!teacherBind.contains(fromUser)) {
				teacherBind.offer(fromUser);// 加入队列存储;
			}
		}
	}

	/**
	 * Lists the teacher's online endpoints, leaving out fromUser. It returns an empty set when the
	 * teacher id is null or has no queue.
	 */
	private Set<String> getAllWpcfOfTeacherId(String lineTeacherId,
			String fromUser) {
		// This replacement lets the equals check below run without a null guard.
		if (Validators.isEmpty(fromUser)) {
			fromUser = new String();
		}
		Set<String> toUsers = new HashSet<String>();
		AtomClass atomClass = AtomClass.getInstance();
		Map<String, LinkedBlockingQueue<String>> teacherBindMap = atomClass
				.getMap();
		if (null == lineTeacherId || !teacherBindMap.containsKey(lineTeacherId)) {// 老师没有绑定的端
			return toUsers;
		}
		LinkedBlockingQueue<String> teacherList = teacherBindMap
				.get(lineTeacherId);
		for (String teacher : teacherList) {
			// 剔除本次操作的消息源
			if (!fromUser.equals(teacher)
					&& DistributedUtil.getInstance().isUserOnline(teacher)) {
				toUsers.add(teacher);
			}
		}
		return toUsers;
	}

	/**
	 * Joins the online students with the teacher's other online endpoints, and treats a null
	 * student set as empty.
	 */
	private Set<String> getToUsersByTeahcerEntry(String lineTeacherId,
			String fromUser) {
		Set<String> toUsers = new HashSet<String>();
		Set<String> studentIds = this.getStudentIds(lineTeacherId);
		if (studentIds != null) {
			toUsers.addAll(studentIds);
		}
		toUsers.addAll(this.getAllWpcfOfTeacherId(lineTeacherId, fromUser));
		return toUsers;
	}

	/**
	 * Parses the roster sent in "class_room" into User objects and stores it under "class_room"
	 * plus the class id.
	 */
	private void storageClassRoom(Message message) {
		SimpleCache client = this.getClient();
		@SuppressWarnings("unchecked")
		List<User> list = SUtils.dt(message.getInfos().get("class_room").toString(), User.class);
		client.put("class_room" + message.getInfos().get("classId").toString(),
				list);

	}

	/**
	 * Scans the stored roster for the id. The last match wins, and the result is null if the
	 * roster or the user is absent.
	 */
	private User getUserByIdAndClass(String userId, String classId) {
		SimpleCache client = this.getClient();
		User user = null;
		List<User> list = (List<User>) client.get("class_room" + classId);
		if (!Validators.isEmpty(list)) {
			for (User _user : list) {
				if (_user.getId().equals(userId)) {
					user = _user;
				}
			}
		}
		return user;
	}

	/**
	 * Returns the stored roster for the class, or whatever the cache gives for a missing key.
	 */
	private List<User> getUserListByClass(String classId) {
		SimpleCache client = this.getClient();
		return (List<User>) client.get("class_room" + classId);
	}
}
