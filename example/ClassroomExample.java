/*
 * Runs a scripted classroom session against a server: three teacher clients (a board and two
 * terminals of one teacher) and one student connect, each wired to a reflective printer that logs
 * every callback it gets. Main then steps through room creation, class entry, a quick answer, its
 * cancel, two messages and exit, pausing 300 ms after each step so pushed callbacks can arrive.
 * The printer and main share the static room field: a callback stores any room code it sees, and
 * main later passes it to the second teacher terminal's enterClass.
 */
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import squirrel.wpcf.client.StudentClient;
import squirrel.wpcf.client.TeacherClient;
import squirrel.wpcf.entity.Message;
import squirrel.wpcf.face.StudentReceived;
import squirrel.wpcf.face.TeacherReceived;
import squirrel.wpcf.pojo.User;

/**
 * Connects a class board, a teacher (on two terminals) and a student to a running SquirrelServer,
 * runs a few scenes and prints what each receives. Arguments: [host] [port], default 127.0.0.1 4350.
 */
public class ClassroomExample {

	/**
	 * Written by callback threads inside the printer and read by main; volatile makes such a write
	 * visible to main without locking.
	 */
	static volatile String room;

	public static void main(String[] args) throws Exception {
		String host = args.length > 0 ? args[0] : "127.0.0.1";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 4350;

		TeacherClient board = teacher("board-1", host, port);
		TeacherClient teacher = teacher("t1", host, port);
		TeacherClient teacherPc = teacher("pc-#t1", host, port);
		StudentClient student = new StudentClient("s1", "token", null, host, port, null);
		student.setReceived(printer(StudentReceived.class, "s1"));
		student.connect();

		board.getRoom();
		pause();
		// Only this terminal sends the member list; the other terminal later joins the same class
		// with the room code and null members.
		teacher.enterClass("class-1", null, Arrays.asList(user("t1", "Teacher Wang", 1), user("s1", "Student Li", 2)));
		pause();
		student.enterClass();
		pause();
		// Reads whatever room the printer stored by now; if no message with a room entry arrived
		// within the pauses, null is passed.
		teacherPc.enterClass("class-1", room, null);
		pause();
		// The returned id ties the student's answer and the cancel call to this one round.
		String quickAnswer = teacher.startQuickAnswer();
		pause();
		Map<String, Object> answer = new HashMap<String, Object>();
		answer.put("answer", "B");
		student.quickAnswer(quickAnswer, answer);
		pause();
		teacher.cancelQuickStart(quickAnswer);
		pause();
		teacher.sendMessage(Collections.<String, Object>singletonMap("text", "open page 12"), null);
		pause();
		student.sendMessage(Collections.<String, Object>singletonMap("text", "done"), null);
		pause();
		student.exitClass();
		pause();
		for (TeacherClient client : Arrays.asList(board, teacher, teacherPc)) {
			client.close();
		}
		student.close();
	}

	static TeacherClient teacher(String userId, String host, int port) {
		TeacherClient client = new TeacherClient(userId, "token", null, host, port, null);
		client.setReceived(printer(TeacherReceived.class, userId));
		client.connect();
		return client;
	}

	static User user(String id, String realName, int type) {
		User user = new User();
		user.setId(id);
		user.setRealName(realName);
		user.setType(type);
		return user;
	}

	/** prints every callback with its arguments, and keeps the room code a board receives */
	@SuppressWarnings("unchecked")
	static <T> T printer(Class<T> face, final String userId) {
		// The proxy returns null from every method, so each method of face must return void or a
		// reference type.
		return (T) java.lang.reflect.Proxy.newProxyInstance(face.getClassLoader(), new Class<?>[] { face },
				(proxy, method, args) -> {
					StringBuilder line = new StringBuilder(userId + " <- " + method.getName());
					// Proxy handlers get null args for no-argument methods, hence the empty-array
					// substitute.
					for (Object arg : args == null ? new Object[0] : args) {
						line.append(' ').append(arg instanceof Message ? JSON.toJSONString(arg) : arg);
						if (arg instanceof Message && ((Message) arg).getInfos().containsKey("room")) {
							// Later messages with a room entry overwrite earlier ones.
							room = (String) ((Message) arg).getInfos().get("room");
						}
					}
					System.out.println(line);
					return null;
				});
	}

	static void pause() throws InterruptedException {
		Thread.sleep(300);
	}
}
