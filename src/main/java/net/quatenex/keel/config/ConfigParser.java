/*
 * Builds the ActionConfig tree from the XML at configSource with Commons Digester, in a fixed
 * order. The main file is parsed and each include is read depth-first, its packages copied into
 * the config that includes it. Each declared form then gets its own file parsed into a FormConfig.
 * Last, each package copies the interceptors of the package it extends, and each action pushes its
 * name, interceptors, models and defines down into its get, post, put and delete mappings.
 */
package net.quatenex.keel.config;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import net.quatenex.keel.config.action.ActionConfig;
import net.quatenex.keel.config.action.ActionForm;
import net.quatenex.keel.config.action.ActionMapping;
import net.quatenex.keel.config.action.ActionPackage;
import net.quatenex.keel.config.action.ActionRuleSet;
import net.quatenex.keel.config.action.IncludeConfig;
import net.quatenex.keel.config.action.ServiceMapping;
import net.quatenex.keel.config.form.FormConfig;
import net.quatenex.keel.config.form.FormRuleSet;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * <pre>
 *   解析actionConfig.xml：
 *       . 按ActionRuleSet解析配置文件，记录src
 *       . 读取每个include的配置文件，追加其包配置
 *       . 按FormRuleSet读取每个form的src
 *       . 包的extends：追加所继承包的拦截器
 *       . get、post、put、delete映射：追加所属action的拦截器、模型和属性定义
 * </pre>
 */
public class ConfigParser {
	private static final Logger logger = LoggerFactory.getLogger(ConfigParser.class);

	/**
	 * 解析配置，配置文件不存在时返回null
	 */
	public static ActionConfig parse(ServletContext servletContext, String configSource)
			throws ServletException {
		try {
			// A missing file is logged and yields null rather than an exception, so callers must
			// handle a null result.
			if (servletContext.getResource(configSource) == null) {
				logger.error("Could not find config[{}]", configSource);
				return null;
			}
		} catch (MalformedURLException e) {
			throw new ServletException("Could not find config[" + configSource + "]", e);
		}

		ActionConfig actionConfig = readActionConfig(servletContext, configSource);

		// The forms section is optional; a form whose src cannot be found aborts the parse with
		// ServletException from read.
		if (actionConfig.getForms() != null) {
			ActionForm[] forms = actionConfig.getForms().getForms();
			for (int i = 0; i < forms.length; i++) {
				forms[i].setConfig((FormConfig) read(servletContext, forms[i].getSrc(),
						new FormRuleSet()));
			}
		}

		ActionPackage[] packages = actionConfig.getOrdinalPackages();
		for (int i = 0; i < packages.length; i++) {
			String extendsFrom = packages[i].getExtends();
			// An unknown extends name aborts the whole parse with a ServletException naming both
			// packages.
			if (extendsFrom != null) {
				ActionPackage parent = actionConfig.getPackageByName(extendsFrom);
				if (parent == null) {
					throw new ServletException("Could not find package[" + extendsFrom
							+ "] extended by package[" + packages[i].getName() + "]");
				}
				packages[i].copyInterceptors(parent);
			}

			ActionMapping[] actions = packages[i].getActions();
			// Each action fills every mapping it has; methods without a node are skipped by
			// copyFromAction.
			for (int j = 0; j < actions.length; j++) {
				copyFromAction(actions[j], actions[j].getGetMapping());
				copyFromAction(actions[j], actions[j].getPostMapping());
				copyFromAction(actions[j], actions[j].getPutMapping());
				copyFromAction(actions[j], actions[j].getDeleteMapping());
			}
		}

		return actionConfig;
	}

	private static void copyFromAction(ActionMapping actionMapping, ServiceMapping serviceMapping) {
		if (serviceMapping == null) {
			return;
		}
		// A name set on the method node in the XML is kept; only unnamed mappings take the
		// action's name.
		if (serviceMapping.getName() == null) {
			serviceMapping.setName(actionMapping.getName());
		}
		serviceMapping.copyInterceptorsAndModelsAndDefines(actionMapping);
	}

	/**
	 * 读取配置文件及其include的配置文件
	 */
	private static ActionConfig readActionConfig(ServletContext servletContext, String src)
			throws ServletException {
		// Each file, main or included, is parsed with ActionRuleSet and records its own src;
		// include chains must not loop, since files are read again without tracking.
		ActionConfig actionConfig = (ActionConfig) read(servletContext, src, new ActionRuleSet());
		actionConfig.setSrc(src);

		IncludeConfig[] includes = actionConfig.getIncludes();
		for (int i = 0; i < includes.length; i++) {
			actionConfig.copyPackages(readActionConfig(servletContext, includes[i].getSrc()));
		}
		return actionConfig;
	}

	private static Object read(ServletContext servletContext, String src, RuleSet ruleSet)
			throws ServletException {
		// Paths are resolved by the servlet context against the webapp root and must begin with a
		// slash.
		InputStream in = servletContext.getResourceAsStream(src);
		if (in == null) {
			throw new ServletException("Could not find [" + src + "]");
		}

		// A new Digester for each file, so action and form rule sets never share a parser.
		Digester digester = new Digester();
		digester.addRuleSet(ruleSet);
		try {
			return digester.parse(in);
		} catch (IOException e) {
			throw new ServletException("Could not read [" + src + "]", e);
		} catch (SAXException e) {
			throw new ServletException("Could not parse [" + src + "]", e);
		} finally {
			// The stream is closed in every case; a close failure is only logged so it cannot hide
			// the parse result or error.
			try {
				in.close();
			} catch (IOException e) {
				logger.warn("Could not close [{}]", src);
			}
		}
	}
}
