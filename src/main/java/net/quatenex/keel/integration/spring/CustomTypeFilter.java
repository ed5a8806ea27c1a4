/*
 * Lets Spring component scanning pick out classes that are shadowed by a default implementation. A
 * scanned class matches when a class with the same simple name exists in one of the configured
 * default packages. Those packages are read once, when this class is loaded, from
 * PropertyConfigHelper. Classes inside those packages, anonymous classes and classes that cannot
 * be linked never match.
 */
package net.quatenex.keel.integration.spring;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import net.quatenex.keel.config.PropertyConfigHelper;
import net.quatenex.keel.util.Validators;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.core.type.filter.TypeFilter;

/**
 * 自定义过滤器
 * 
 */
public class CustomTypeFilter implements TypeFilter {
	private static final Logger logger = LoggerFactory.getLogger(CustomTypeFilter.class);

	/**
	 * Filled once at class load, and an empty set makes match reject every class.
	 */
	private static Set<String> defaultImplPackageNames = new HashSet<String>();

	static {
		readDefaultImplPackageNames();
	}

	/**
	 * 过滤掉默认类
	 */
	@Override
	public boolean match(MetadataReader metadataReader, MetadataReaderFactory metadataReaderFactory) throws IOException {
		// 如果默认路径没有,则不过滤任何bean
		if (defaultImplPackageNames.isEmpty()) {
			return false;
		}

		// 当前类
		Class<?> clazz = null;
		// ClassNotFoundException is rethrown as the IOException the interface allows, whereas a
		// LinkageError from a missing dependency is treated as no match.
		try {
			// The class is loaded here, not initialized, to get its simple name and package.
			clazz = Class.forName(metadataReader.getClassMetadata().getClassName(), false,
					CustomTypeFilter.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IOException(e.getMessage(), e);
		} catch (LinkageError e) {
			// 缺少依赖的类无法比较,不过滤
			return false;
		}

		// 当前类是匿名类,则不过滤
		String simpleClassName = clazz.getSimpleName();
		if (Validators.isEmpty(simpleClassName)) {
			return false;
		}

		// 当前类与默认类在相同包,不过滤
		String packageName = clazz.getPackage().getName();
		logger.debug("package name: {}", packageName);
		// Classes that live in a default package are never matched, so the default implementations
		// themselves stay registered.
		if (defaultImplPackageNames.contains(packageName)) {
			return false;
		}

		// 在默认路径下找当前类的同名类EG.QqSyncUserUpdateAction/Dao类,如果找到,则过滤当前类,直接使用默认类
		for (String defaultPackageName : defaultImplPackageNames) {
			// For class com.app.UserDao and default package net.x.impl this probes
			// net.x.impl.UserDao; if a reader is found, com.app.UserDao matches and is dropped in
			// favour of the default.
			String defaultImplClassName = defaultPackageName + "." + simpleClassName;
			logger.debug("simple class name: {}", simpleClassName);
			logger.debug("default impl class name: {}", defaultImplClassName);
			try {
				// A null reader or any exception, such as the class not existing, means this
				// package has no counterpart, so the next package is tried.
				if (metadataReaderFactory.getMetadataReader(defaultImplClassName) == null) {
					continue;
				}
			} catch (Exception e) {
				// do nothing
				continue;
			}
			logger.warn("Filtered {}", clazz);
			return true;
		}
		return false;
	}

	private static void readDefaultImplPackageNames() {
		String packageNameStr = PropertyConfigHelper.getSpringDefaultImplPackages();
		if (Validators.isEmpty(packageNameStr)) {
			return;
		}

		// Entries are trimmed and empty ones skipped, so "a.b, c.d" yields a.b and c.d.
		String[] packageNames = packageNameStr.split(",");
		for (String packageName : packageNames) {
			if (!Validators.isEmpty(packageName)) {
				defaultImplPackageNames.add(packageName.trim());
			}
		}
		logger.info("defaultImplPackageNames: {}", defaultImplPackageNames);
	}
}
