/*
 * Runs the classroom flows end to end against two servers started once through
 * SquirrelServer.main. Each test connects teacher and student clients to the second server, and
 * their callbacks go through dynamic proxies into Inbox queues. Tests drive the clients, then wait
 * in order for the callbacks each side should get and read results from the Message infos. Clients
 * made in a test are closed after it, and one test calls MessageHandler directly.
 */
package squirrel.wpcf.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import squirrel.wpcf.client.SquirrelClient;
import squirrel.wpcf.client.StudentClient;
import squirrel.wpcf.client.TeacherClient;
import squirrel.wpcf.entity.Message;
import squirrel.wpcf.face.StudentReceived;
import squirrel.wpcf.face.TeacherReceived;
import squirrel.wpcf.pojo.User;
import squirrel.wpcf.util.NetUtil;

/**
 * The classroom jobs through SquirrelServer.main, its handler and the teacher and student clients over loopback.
 * Each test uses its own class and user ids, as all share the one server.
 */
public class SquirrelServerTest {
	/**
	 * Port of the first server, started with the loopback address as its argument; tests only
	 * check that it accepts connections.
	 */
	private static int firstPort;
	/**
	 * Port of the second server, which every client connects to.
	 */
	private static int port;
	private final List<SquirrelClient> clients = new ArrayList<SquirrelClient>();

	@BeforeClass
	public static void startServers() {
		firstPort = NetUtil.getPort(4350, 100);
		SquirrelServer.main(new String[] { "127.0.0.1" });
		// This lookup runs after the first server is up, so it gives a higher port, as the first
		// test asserts.
		port = NetUtil.getPort(4350, 100);
		SquirrelServer.main(new String[0]);
	}

	@After
	public void closeClients() {
		// JUnit makes a new instance for each test, so this list holds only the current test's
		// clients, and closing them keeps their connections from outliving the test.
		for (SquirrelClient client : clients) {
			client.close();
		}
	}

	/** Records every callback a client makes, as [method name, arguments...]. */
	static class Inbox implements InvocationHandler {
		/**
		 * A thread-safe queue, since callbacks arrive on the clients' threads while the test
		 * thread polls.
		 */
		final BlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();

		public Object invoke(Object proxy, Method method, Object[] args) {
			// The event holds the method name first and then the arguments, so callers read the
			// first argument at index 1, as in next("studentEnterClass")[1].
			List<Object> event = new ArrayList<Object>(Collections.<Object>singletonList(method.getName()));
			event.addAll(Arrays.asList(args));
			events.add(event.toArray());
			// Returning null fits only callbacks declared void.
			return null;
		}

		/** the arguments of the next callback of that name, skipping others */
		Object[] next(String name) throws InterruptedException {
			// Each poll waits up to 5 seconds. Events of other names are taken off and dropped, so
			// a callback skipped while waiting for a later one can't be awaited afterwards.
			for (Object[] event; (event = events.poll(5, TimeUnit.SECONDS)) != null;) {
				if (event[0].equals(name)) {
					return event;
				}
			}
			// Reached when 5 seconds pass with no event at all.
			throw new AssertionError("no " + name);
		}

		Message message(String name) throws InterruptedException {
			// Takes the first Message argument of that callback and fails if it has none.
			for (Object arg : next(name)) {
				if (arg instanceof Message) {
					return (Message) arg;
				}
			}
			throw new AssertionError(name + " without message");
		}
	}

	private TeacherClient teacher(String userId, Inbox inbox) {
		TeacherClient client = new TeacherClient(userId, "token", null, "127.0.0.1", port, null);
		// The receiver is set before connect so that every callback made once connected is
		// recorded in the inbox.
		client.setReceived((TeacherReceived) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { TeacherReceived.class }, inbox));
		client.connect();
		clients.add(client);
		return client;
	}

	private StudentClient student(String userId, Inbox inbox) {
		StudentClient client = new StudentClient(userId, "token", null, "127.0.0.1", port, null);
		client.setReceived((StudentReceived) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { StudentReceived.class }, inbox));
		client.connect();
		clients.add(client);
		return client;
	}

	private static List<User> classRoom(String teacherId, String... studentIds) {
		List<User> users = new ArrayList<User>();
		// Teacher and students are joined into one comma list and split again. classRoom("t3",
		// "s3") gives t3 of type 1 and s3 of type 2. classRoom("t19") gives "t19,", which split
		// turns into t19 alone because trailing empty strings are dropped.
		for (String id : (teacherId + "," + String.join(",", studentIds)).split(",")) {
			User user = new User();
			user.setId(id);
			user.setRealName("name of " + id);
			// Any id equal to the teacher's gets type 1; every other id gets type 2.
			user.setType(id.equals(teacherId) ? 1 : 2);
			users.add(user);
		}
		return users;
	}

	private static Object info(Message message, String key) {
		return message.getInfos().get(key);
	}

	@Test
	public void mainLoadsConfAndListensOnFirstFreePortFrom4350() throws Exception {
		// main is expected to have loaded this value from its configuration.
		assertEquals("120", SquirrelServer.properties.getProperty("server.time.unit"));
		assertTrue(firstPort >= 4350 && port > firstPort);
		new Socket("127.0.0.1", firstPort).close();
		new Socket("127.0.0.1", port).close();
	}

	@Test
	public void getRoomGivesTheBoardItsCode() throws Exception {
		Inbox board = new Inbox();
		teacher("board-2", board).getRoom();
		Message message = board.message("getRoom");
		assertEquals("0013", message.getScene());
		assertTrue(((String) info(message, "room")).length() > 0);
	}

	@Test
	public void teacherEnterBindsClassRoomAndOtherTerminals() throws Exception {
		Inbox board = new Inbox(), t3 = new Inbox(), pc = new Inbox(), s3 = new Inbox(), other = new Inbox();
		teacher("board-3", board).getRoom();
		String room = (String) info(board.message("getRoom"), "room");
		// The student connects before the teacher enters, so it is online to hear
		// teacherEnterClass.
		student("s3", s3);
		teacher("t3", t3).enterClass("c3", null, classRoom("t3", "s3"));
		Message entered = t3.message("enterClass");
		assertEquals(1, info(entered, "status"));
		assertTrue(((Map<?, ?>) info(entered, "studentMap")).containsKey("s3"));
		assertEquals("name of t3", info(s3.message("teacherEnterClass"), "teacherName"));

		// pc-#t3 enters with the board's room code and no roster, and is treated as another
		// terminal of t3. It gets status 1, the board gets a second getRoom bound to c3 and t3,
		// and t3 hears of it with scene 0014.
		teacher("pc-#t3", pc).enterClass("c3", room, null);
		assertEquals(1, info(pc.message("enterClass"), "status"));
		Message bound = board.message("getRoom");
		assertEquals("c3", info(bound, "classId"));
		assertEquals("t3", info(bound, "teacherId"));
		assertEquals("0014", t3.message("enterClassOtherDielectric").getScene());
		s3.message("teacherEnterClass");

		// Another teacher id is refused while t3 holds c3, and the refusal carries the holder's
		// name.
		teacher("u3", other).enterClass("c3", null, null);
		Message refused = other.message("enterClass");
		assertEquals(0, info(refused, "status"));
		assertEquals("name of t3", info(refused, "userName"));
	}

	@Test
	public void classWithoutARosterIsBoundRefusedAndForced() throws Exception {
		Inbox t = new Inbox(), other = new Inbox();
		// Even with a null roster, the class is bound to the first teacher who enters.
		teacher("t11", t).enterClass("c11", null, null);
		assertEquals(1, info(t.message("enterClass"), "status"));
		TeacherClient taker = teacher("u11", other);
		taker.enterClass("c11", null, null);
		assertEquals(0, info(other.message("enterClass"), "status"));
		// Forcing in moves the class to u11, and t11 is told with forceOutClass.
		taker.forceEnterClass("c11");
		other.message("forceEnterClass");
		t.message("forceOutClass");
	}

	@Test
	public void enteringWithAnUnknownRoomGivesRoomLose() throws Exception {
		Inbox t = new Inbox();
		// A room code the server doesn't know is answered with roomLose instead of enterClass.
		teacher("t10", t).enterClass("c10", "noSuchRoom", null);
		Message lost = t.message("roomLose");
		assertEquals("0015", lost.getScene());
		assertEquals("房间号失效", info(lost, "msg"));
	}

	@Test
	public void studentIsOutUntilTheClassHasATeacher() throws Exception {
		Inbox s4 = new Inbox(), t4 = new Inbox();
		StudentClient student = student("s4", s4);
		// Before any teacher holds the student's class, both readiness and entering answer status
		// 0.
		student.studentReadyClass();
		assertEquals(0, info(s4.message("studentReadyClass"), "status"));
		student.enterClass();
		assertEquals(0, info(s4.message("enterClass"), "status"));

		teacher("t4", t4).enterClass("c4", null, classRoom("t4", "s4"));
		// Waiting for teacherEnterClass makes sure the class is bound before the student tries
		// again.
		s4.message("teacherEnterClass");
		student.enterClass();
		Message entered = s4.message("enterClass");
		assertEquals(1, info(entered, "status"));
		assertEquals("t4", info(entered, "teacherId"));
		assertEquals("s4", t4.next("studentEnterClass")[1]);
		student.studentReadyClass();
		assertEquals(1, info(s4.message("studentReadyClass"), "status"));
	}

	@Test
	public void forceEnterKicksTheTeacherWhoHeldTheClass() throws Exception {
		Inbox held = new Inbox(), taker = new Inbox(), s5 = new Inbox();
		student("s5", s5);
		// t5b is in the roster as a student, so the server knows its real name, which students
		// hear after the takeover.
		teacher("t5a", held).enterClass("c5", null, classRoom("t5a", "s5", "t5b"));
		s5.message("teacherEnterClass");
		teacher("t5b", taker).forceEnterClass("c5");
		// The forced entry's studentMap carries the new holder under teacherId.
		assertEquals("t5b", ((Map<?, ?>) info(taker.message("forceEnterClass"), "studentMap")).get("teacherId"));
		assertEquals("0011", held.message("forceOutClass").getScene());
		assertEquals("name of t5b", info(s5.message("teacherEnterClass"), "teacherName"));
	}

	@Test
	public void forceEnterFromASecondTerminalIsReleasedOnExit() throws Exception {
		Inbox held = new Inbox(), taker = new Inbox(), s15 = new Inbox();
		student("s15", s15);
		teacher("t15a", held).enterClass("c15", null, classRoom("t15a", "s15"));
		s15.message("teacherEnterClass");
		// The taker uses a second-terminal id; its exitClass still releases the class, and the
		// student hears teacherOutClass.
		TeacherClient pc = teacher("pc-#t15b", taker);
		pc.forceEnterClass("c15");
		taker.message("forceEnterClass");
		pc.exitClass();
		assertEquals("0003", s15.message("teacherOutClass").getScene());
	}

	@Test
	public void quickAnswerReachesTeacherAndStudentsOnceAndIsCancelled() throws Exception {
		Inbox t6 = new Inbox(), s6a = new Inbox(), s6b = new Inbox();
		StudentClient first = student("s6a", s6a);
		student("s6b", s6b);
		TeacherClient teacher = teacher("t6", t6);
		teacher.enterClass("c6", null, classRoom("t6", "s6a", "s6b"));
		t6.message("enterClass");
		// The returned id names this round; students answer with it and the teacher cancels with
		// it.
		String quick = teacher.startQuickAnswer();
		assertEquals("0004", s6a.message("startQuickAnswer").getScene());
		s6b.message("startQuickAnswer");
		// The answer map's entries come back as infos of firstAnswer beside firstStudent, and the
		// other student is told who answered first.
		first.quickAnswer(quick, Collections.<String, Object>singletonMap("answer", "B"));
		Message answer = t6.message("firstAnswer");
		assertEquals("s6a", info(answer, "firstStudent"));
		assertEquals("B", info(answer, "answer"));
		assertEquals("s6a", info(s6b.message("firstAnswer"), "firstStudent"));
		teacher.cancelQuickStart(quick);
		assertEquals(quick, s6b.next("cancelQuickAnswer")[1]);
	}

	@Test
	public void secondTerminalStartsAQuickAnswer() throws Exception {
		Inbox t12 = new Inbox(), pc = new Inbox(), s12 = new Inbox();
		student("s12", s12);
		teacher("t12", t12).enterClass("c12", null, classRoom("t12", "s12"));
		s12.message("teacherEnterClass");
		TeacherClient terminal = teacher("pc-#t12", pc);
		// Entering with neither room nor roster attaches this terminal to the class t12 holds.
		terminal.enterClass("c12", null, null);
		pc.message("enterClass");
		terminal.startQuickAnswer();
		assertEquals("0004", s12.message("startQuickAnswer").getScene());
	}

	@Test
	public void broadcastsReachTheClassOrTheGivenReceivers() throws Exception {
		Inbox t7 = new Inbox(), s7a = new Inbox(), s7b = new Inbox();
		StudentClient a = student("s7a", s7a);
		student("s7b", s7b);
		TeacherClient teacher = teacher("t7", t7);
		teacher.enterClass("c7", null, classRoom("t7", "s7a", "s7b"));
		s7a.message("teacherEnterClass");
		// Only the given receivers get this message.
		teacher.sendMessage(Collections.<String, Object>singletonMap("text", "to b"), Collections.singleton("s7b"));
		assertEquals("to b", info(s7b.message("commonReceived"), "text"));
		teacher.sendMessage(Collections.<String, Object>singletonMap("text", "to all"), null);
		// A null receiver set reaches the whole class; s7a's next commonReceived being this one
		// also shows it never got the message meant for s7b.
		Message toA = s7a.message("commonReceived");
		assertEquals("0008", toA.getScene());
		assertEquals("to all", info(toA, "text"));
		assertEquals("to all", info(s7b.message("commonReceived"), "text"));

		a.sendMessage(Collections.<String, Object>singletonMap("text", "a to b"), Collections.singleton("s7b"));
		assertEquals("a to b", info(s7b.message("commonReceived"), "text"));
		// A student's message with no receivers goes to the teacher with scene 0009.
		a.sendMessage(Collections.<String, Object>singletonMap("text", "a to class"), null);
		Message toTeacher = t7.message("commonReceived");
		assertEquals("0009", toTeacher.getScene());
		assertEquals("a to class", info(toTeacher, "text"));
	}

	@Test
	public void answersAndMessagesOutsideAClassOrRoundReachNoOne() {
		MessageHandler handler = new MessageHandler();
		// The sender is in no class and no quick-answer round, so for each of the three scenes the
		// handler leaves toUsers empty.
		for (String scene : new String[] { "0005", "0008", "0009" }) {
			Message message = new Message();
			message.setFromUser("x16");
			message.setScene(scene);
			handler.handle("noRound", message, null);
			assertTrue(message.getToUsers().isEmpty());
		}
	}

	@Test
	public void exitAndDroppedConnectionsAreTold() throws Exception {
		Inbox t8 = new Inbox(), s8a = new Inbox(), s8b = new Inbox();
		StudentClient a = student("s8a", s8a);
		StudentClient b = student("s8b", s8b);
		TeacherClient teacher = teacher("t8", t8);
		teacher.enterClass("c8", null, classRoom("t8", "s8a", "s8b"));
		s8a.message("teacherEnterClass");
		a.enterClass();
		b.enterClass();
		t8.next("studentEnterClass");
		t8.next("studentEnterClass");
		a.exitClass();
		assertEquals("s8a", t8.next("studentOutClass")[1]);
		// Dropping the connection without exitClass also gives studentOutClass.
		b.close();
		assertEquals("s8b", t8.next("studentOutClass")[1]);
		// Closing the teacher's connection tells students who are still connected, even s8a after
		// its exitClass.
		teacher.close();
		assertEquals("0003", s8a.message("teacherOutClass").getScene());
	}

	@Test
	public void teacherWhoLeftAClassEntersAnother() throws Exception {
		Inbox t19 = new Inbox(), s19 = new Inbox();
		student("s19", s19);
		TeacherClient teacher = teacher("t19", t19);
		// A roster of the teacher alone.
		teacher.enterClass("c19a", null, classRoom("t19"));
		t19.message("enterClass");
		// After exitClass the same connection can enter a second class with status 1.
		teacher.exitClass();
		teacher.enterClass("c19b", null, classRoom("t19", "s19"));
		assertEquals(1, info(t19.message("enterClass"), "status"));
		assertEquals("name of t19", info(s19.message("teacherEnterClass"), "teacherName"));
	}

	@Test
	public void secondTerminalEnteringAnotherClassReleasesTheFirst() throws Exception {
		Inbox s21 = new Inbox();
		student("s21", s21);
		teacher("t21", new Inbox()).enterClass("c21a", null, classRoom("t21", "s21"));
		s21.message("teacherEnterClass");
		// The second terminal entering a different class ends the teacher's hold on c21a, and its
		// student is told with scene 0003.
		teacher("pc-#t21", new Inbox()).enterClass("c21b", null, null);
		assertEquals("0003", s21.message("teacherOutClass").getScene());
	}

	@Test
	public void secondLoginKicksTheFirst() throws Exception {
		Inbox first = new Inbox();
		student("s9", first);
		// A second connection under the same id makes the server kick the first, whose receiver
		// hears onDisconnected with isKickedOutByServer as its first argument.
		student("s9", new Inbox());
		assertEquals("isKickedOutByServer", first.next("onDisconnected")[1]);
	}
}
