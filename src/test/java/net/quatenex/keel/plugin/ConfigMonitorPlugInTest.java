/*
 * Runs an ActionServlet over configuration files written to a temporary folder, and watches
 * ConfigMonitorPlugIn reload them after they change. Probe plug-ins log init and destroy into the
 * shared trace, so the sequence of reloads, and which plug-ins were left running, can be asserted
 * as one string. write rewrites a file with a later modification time, and forwarded reports where
 * a path was forwarded. awaitTrace polls because the reload happens on the monitor's own thread.
 * The second test loads the plug-in without keel.properties to check its defaults.
 */
package net.quatenex.keel.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;

import net.quatenex.keel.action.ActionServlet;
import net.quatenex.keel.action.PlugIn;
import net.quatenex.keel.config.action.ActionConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/**
 * 测试的keel.properties打开keel.configuration.xml.reload：ConfigMonitorPlugIn在文件变化后重新装入配置
 */
public class ConfigMonitorPlugInTest {
	/**
	 * A StringBuffer because the monitor thread appends to it while the test thread reads it.
	 */
	static final StringBuffer trace = new StringBuffer();

	public static class Probe implements PlugIn {
		private String label;
		public void setLabel(String label) { this.label = label; }
		public void init(ActionServlet actionServlet, ActionConfig actionConfig) { trace.append("init" + label + " "); }
		public void destroy() { trace.append("destroy" + label + " "); }
	}

	/**
	 * The monitor gets a scan period of 20 and is told to ignore the plug-in named kept. Both
	 * Probes log their label, K or P, and the only action comes from the included inc.xml.
	 */
	private static final String CONFIG = "<config><global>"
			+ "<plugin name='monitor' type='net.quatenex.keel.plugin.ConfigMonitorPlugIn'>"
			+ "<define name='scanPeriod'>20</define><define name='ignorePlugIn'>kept</define></plugin>"
			+ "<plugin name='kept' type='" + Probe.class.getName() + "'><define name='label'>K</define></plugin>"
			+ "<plugin name='probe' type='" + Probe.class.getName() + "'><define name='label'>P</define></plugin>"
			+ "</global><include src='/WEB-INF/inc.xml'/></config>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Assigned in init rather than here, because the temporary folder only exists once the rule
	 * has run.
	 */
	private MockServletContext context;
	private final ActionServlet servlet = new ActionServlet();

	private File write(String name, String xml) throws Exception {
		File file = new File(folder.getRoot(), "WEB-INF/" + name);
		// This is 0 when the file does not exist yet, and then the actual write time wins below.
		long before = file.lastModified();
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(("<?xml version='1.0' encoding='UTF-8'?>" + xml).getBytes("UTF-8"));
		out.close();
		// Forces the new time at least two seconds past the old one, so a rewrite within the file
		// system's timestamp granularity still reads as a change.
		file.setLastModified(Math.max(before + 2000, file.lastModified()));
		return file;
	}

	private String action(String name) {
		return "<config><package name='p' namespace='/p'><action name='" + name + "'><target name='success'>/" + name
				+ ".html</target></action></package></config>";
	}

	/**
	 * Returns null when nothing was forwarded, which is how a path missing from the reloaded
	 * configuration shows up.
	 */
	private String forwarded(String path) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(context, "GET", path);
		request.setServletPath(path);
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response.getForwardedUrl();
	}

	private void awaitTrace(String expected) throws Exception {
		// Waits up to 250 times for 20 ms each, about five seconds, then asserts, so a failure
		// reports the trace as it stands.
		for (int i = 0; i < 250 && !trace.toString().equals(expected); i++) {
			Thread.sleep(20);
		}
		assertEquals(expected, trace.toString());
	}

	@Before
	public void init() throws Exception {
		trace.setLength(0);
		write("actionConfig.xml", CONFIG);
		write("inc.xml", action("a"));
		write("web.xml", "<web-app><display-name>monitored</display-name></web-app>");
		context = new MockServletContext("file:" + folder.getRoot().getAbsolutePath());
		// Created only after the files exist, because the servlet reads its configuration during
		// init.
		servlet.init(new MockServletConfig(context));
	}

	@After
	public void destroy() {
		servlet.destroy();
	}

	@Test
	public void reloadsAfterAFileChangesAndLeavesIgnoredPlugInsAlone() throws Exception {
		assertEquals("/a.html", forwarded("/p/a.do"));
		Thread.sleep(100);
		// Unchanged files must not trigger a reload, even after several scan periods.
		assertEquals("initK initP ", trace.toString()); // 没有变化：不重新装入
		write("inc.xml", action("b"));
		// Only P is destroyed and re-created; K, named in ignorePlugIn, keeps its first instance.
		awaitTrace("initK initP destroyP initP ");
		assertEquals("/b.html", forwarded("/p/b.do"));
		// Action a exists only in the old inc.xml, so after the reload nothing is forwarded for
		// it.
		assertEquals(null, forwarded("/p/a.do"));
		// 重新装入后的监控器继续监控：主配置文件的变化也触发
		write("actionConfig.xml", CONFIG.replace(">P<", ">Q<"));
		// Changing the label to Q in the main file shows the reloaded configuration's Probe
		// replacing P again.
		awaitTrace("initK initP destroyP initP destroyP initQ ");
	}

	@Test
	public void bothFlagsOffStartNoMonitor() throws Exception {
		// 没有ActionConfig时建不成监控线程：打开时init失败
		try {
			new ConfigMonitorPlugIn().init(null, null);
			fail();
		} catch (NullPointerException expected) {
		}
		// 另一个类装载器里只有默认配置（两个开关都关闭）：不建监控线程
		URL classes = ConfigMonitorPlugIn.class.getProtectionDomain().getCodeSource().getLocation();
		// Loads keel classes itself, from the same code location, instead of asking the parent.
		// The plug-in and the keel classes it uses are therefore fresh copies tied to this loader,
		// not the ones already loaded in this test run.
		ClassLoader defaultsOnly = new URLClassLoader(new URL[] { classes }, getClass().getClassLoader()) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				// The lock and the findLoadedClass check follow ClassLoader's rules; defining the
				// same name twice in one loader throws a LinkageError.
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					return c != null ? c : name.startsWith("net.quatenex.keel.") ? findClass(name) : super.loadClass(name, resolve);
				}
			}

			public URL getResource(String name) {
				// Hiding keel.properties leaves the plug-in with only its built-in defaults.
				return "keel.properties".equals(name) ? null : super.getResource(name);
			}
		};
		Class<?> plugIn = defaultsOnly.loadClass(ConfigMonitorPlugIn.class.getName());
		// The parameter types must come from the same loader as the plug-in, or getMethod would
		// not find init. The two trailing nulls become the two arguments, and a normal return
		// shows that no monitor was started.
		plugIn.getMethod("init", defaultsOnly.loadClass(ActionServlet.class.getName()),
				defaultsOnly.loadClass(ActionConfig.class.getName())).invoke(plugIn.newInstance(), null, null);
	}
}
