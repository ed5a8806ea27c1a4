/*
 * Reads keel's settings once, at class load, by layering the bundled default properties under the
 * optional keel.properties from the classpath into one map. It then caches the reload flags, the
 * i18n encoding and the package lists in static fields. The locale and the i18n resource names are
 * parsed lazily on their first getter call and cached afterwards. Other classes, such as the
 * Spring type filter and the config monitor plug-in, read these values through the static getters.
 */
package net.quatenex.keel.config;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.quatenex.keel.util.FileUtils;
import net.quatenex.keel.util.StringUtils;
import net.quatenex.keel.util.Validators;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 配置文件解析
 * 
 */
public class PropertyConfigHelper {
	private static final Logger logger = LoggerFactory.getLogger(PropertyConfigHelper.class);

	// 默认资源文件
	private static final String MESSAGE_RESOURCE_DEFAULT_FILENAME = "messageResources";
	private static final String KEEL_DEFAULT_PROPERTIES_FILENAME = "net/quatenex/keel/default.properties";
	private static final String KEEL_CUSTOM_PROPERTIES_FILENAME = "keel.properties";

	// 配置文件中的key
	private static final String KEEL_LOCALE = "keel.locale";// 系统默认地区
	private static final String KEEL_DEV_MODE = "keel.devMode";// 开发模式,启动config监控器
	private static final String KEEL_I18N_RELOAD = "keel.i18n.reload";// i18n资源文件热更新
	private static final String KEEL_CONFIGURATION_XML_RELOAD = "keel.configuration.xml.reload";// keel配置文件热更新
	private static final String KEEL_CUSTOM_I18N_RESOURCES = "keel.custom.i18n.resources";// 自定义i18n资源文件名
	private static final String KEEL_CUSTOM_I18N_RESOURCES_ENCODING = "keel.custom.i18n.resources.encoding";// 自定义i18n资源文件编码
	private static final String KEEL_SPRING_DEFAULT_IMPL_PACKAGES = "keel.spring.default.impl.packages";
	private static final String KEEL_BURLAP_ALLOWED_PACKAGES = "keel.burlap.allowed.packages";

	/**
	 * Holds every key from the bundled defaults, then keel.properties on top, so a key set in both
	 * files takes the custom value.
	 */
	private static Map<String, String> configMap = new HashMap<String, String>();
	static {
		// 将默认配置里的值载入
		Properties properties = FileUtils.readProperties(PropertyConfigHelper.class.getClassLoader()
				.getResourceAsStream(KEEL_DEFAULT_PROPERTIES_FILENAME));
		configMap.putAll(new HashMap<String, String>((Map) properties));
		// 将自定义配置里的值载入，如果没有则忽略
		try {
			properties = FileUtils.readProperties(PropertyConfigHelper.class.getClassLoader()
					.getResourceAsStream(KEEL_CUSTOM_PROPERTIES_FILENAME));
			configMap.putAll(new HashMap<String, String>((Map) properties));
		} catch (Exception e) {
			// Any exception while reading keel.properties, such as the file being absent, leaves
			// only the defaults in configMap.
			logger.info("keel.properties does not exist.");
		}
		logger.info("Load keel properties: {}", configMap);
		// These flags are fixed here, and the getters return the cached values without consulting
		// configMap again; a flag is true only when StringUtils.isValueTrue accepts the stored
		// text.
		devMode = StringUtils.isValueTrue(configMap.get(KEEL_DEV_MODE));
		i18nReload = StringUtils.isValueTrue(configMap.get(KEEL_I18N_RELOAD));
		configurationXmlReload = StringUtils.isValueTrue(configMap.get(KEEL_CONFIGURATION_XML_RELOAD));
		// An empty or missing encoding falls back to UTF-8, while an unsupported charset name
		// makes Charset.forName throw and class initialization fails.
		customI18nResourcesEncoding = Charset.forName(StringUtils.defaultIfEmpty(configMap.get(KEEL_CUSTOM_I18N_RESOURCES_ENCODING),
				"UTF-8"));
		springDefaultImplPackages = configMap.get(KEEL_SPRING_DEFAULT_IMPL_PACKAGES);
		burlapAllowedPackages = configMap.get(KEEL_BURLAP_ALLOWED_PACKAGES);
	}

	/**
	 * These fields have no initializers, so the values the static block above assigns survive;
	 * adding an initializer here would overwrite them, because field initializers run in textual
	 * order after that block.
	 */
	private static Locale locale;
	private static boolean devMode;
	private static boolean i18nReload;
	private static boolean configurationXmlReload;
	private static String[] customI18nResources;
	private static Charset customI18nResourcesEncoding;
	private static String springDefaultImplPackages;
	private static String burlapAllowedPackages;

	/**
	 * Built on the first call and cached; when the key is empty the result is the single name
	 * messageResources.
	 */
	public static String[] getCustomI18nResources() {
		if (customI18nResources != null) {
			return customI18nResources;
		}

		Set<String> resourceSet = new LinkedHashSet<String>();
		String resouresStr = StringUtils.defaultIfEmpty(configMap.get(KEEL_CUSTOM_I18N_RESOURCES),
				MESSAGE_RESOURCE_DEFAULT_FILENAME);
		// Entries are split on commas without trimming, empty ones are dropped and the
		// LinkedHashSet removes duplicates in first-seen order, so "a,,b,a" yields [a, b].
		String[] resources = resouresStr.split(",");
		for (String resource : resources) {
			if (!Validators.isEmpty(resource)) {
				resourceSet.add(resource);
			}
		}
		customI18nResources = resourceSet.toArray(new String[resourceSet.size()]);
		return customI18nResources;
	}

	public static Charset getCustomI18nResourcesEncoding() {
		return customI18nResourcesEncoding;
	}

	/**
	 * Cached after the first call; an empty keel.locale falls back to the JVM default locale.
	 */
	public static Locale getLocale() {
		if (locale != null) {
			return locale;
		}
		String localeStr = configMap.get(KEEL_LOCALE);
		if (Validators.isEmpty(localeStr)) {
			locale = Locale.getDefault();
			return locale;
		}
		// Underscore-separated parts become language, country and variant, so "zh_CN" gives new
		// Locale("zh", "CN"); parts past the third are ignored.
		String[] strs = localeStr.split("_");
		if (strs.length == 1) {
			locale = new Locale(strs[0]);
		} else if (strs.length == 2) {
			locale = new Locale(strs[0], strs[1]);
		} else {
			locale = new Locale(strs[0], strs[1], strs[2]);
		}
		return locale;
	}

	public static boolean isConfigurationXmlReload() {
		return configurationXmlReload;
	}

	public static boolean isDevMode() {
		return devMode;
	}

	public static boolean isI18nReload() {
		return i18nReload;
	}

	public static String getSpringDefaultImplPackages() {
		return springDefaultImplPackages;
	}

	public static String getBurlapAllowedPackages() {
		return burlapAllowedPackages;
	}
}
