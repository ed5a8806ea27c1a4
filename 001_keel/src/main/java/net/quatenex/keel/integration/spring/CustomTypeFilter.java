/*
 * Matches classes found by a Spring component scan whose simple name also exists as a class in one
 * of the configured default-implementation packages, while classes inside those packages never
 * match. The package list is read once in the static initializer from the classpath resource
 * keel.properties. It falls back to jdbc.properties when the first yields no packages, and it is
 * shared by every instance. With no packages configured, match always returns false.
 */
package net.quatenex.keel.integration.spring;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import net.quatenex.keel.util.FileUtils;
import net.quatenex.keel.util.Validators;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.core.type.filter.TypeFilter;

public class CustomTypeFilter implements TypeFilter {
  private static final Logger logger = LoggerFactory.getLogger(CustomTypeFilter.class);
  private static final String KEEL_PROPERTIES_FILENAME = "keel.properties";
  private static final String PROPERTY_KEY_SPRING_DEFAULT_IMPL_PACKAGES = "spring.default.impl.packages";
  /**
   * Filled only by readDefaultImplPackageNames during static initialization; match only reads it.
   */
  private static Set<String> defaultImplPackageNames = new HashSet<String>();

  static {
    try {
      readDefaultImplPackageNames(KEEL_PROPERTIES_FILENAME);
      // 如果keel.properties文件没有配置，则取jdbc.properties
      if(defaultImplPackageNames.isEmpty()){
        readDefaultImplPackageNames("jdbc.properties");
      }
    } catch (Exception e) {
      // A read failure keeps whatever packages were already added and lets class loading continue.
      logger.error("Read properties error", e);
    }
  }

  @Override
  public boolean match(MetadataReader metadataReader, MetadataReaderFactory metadataReaderFactory)
      throws IOException {
    if (defaultImplPackageNames.isEmpty()) {
      return false;
    }
    Class<?> clazz = null;
    try {
      // Loads without initializing the class, so the scan runs no static initializers.
      clazz = Class.forName(metadataReader.getClassMetadata().getClassName(), false,
          CustomTypeFilter.class.getClassLoader());
    } catch (ClassNotFoundException e) {
      // Rethrown as IOException because match may only declare that checked type.
      throw new IOException(e.getMessage(), e);
    } catch (LinkageError e) {
      // A class that fails to link is treated as no match instead of stopping the scan.
      return false;
    }
    String simpleClassName = clazz.getSimpleName();
    // Anonymous classes have an empty simple name and so can never have a namesake.
    if (Validators.isEmpty(simpleClassName)) {
      return false;
    }
    String packageName = clazz.getPackage().getName();
    logger.debug("package name: {}", packageName);
    if (defaultImplPackageNames.contains(packageName)) {
      return false;
    }
    // Example: with packages {a.impl, b.impl}, scanned class x.Foo probes a.impl.Foo and
    // b.impl.Foo; the first one found makes x.Foo match.
    for (String defaultPackageName : defaultImplPackageNames) {
      String defaultImplClassName = defaultPackageName + "." + simpleClassName;
      logger.debug("simple class name: {}", simpleClassName);
      logger.debug("default impl class name: {}", defaultImplClassName);
      try {
        // A failure to read a candidate is swallowed so the next package is still tried.
        if (null != metadataReaderFactory.getMetadataReader(defaultImplClassName)) {
          logger.warn("Filtered {}", clazz);
          return true;
        }
      } catch (Exception e) {
        // nothing to do
      }
    }
    return false;
  }

  private static void readDefaultImplPackageNames(String properties) {
    InputStream inputStream = CustomTypeFilter.class.getClassLoader().getResourceAsStream(properties);
    if (null == inputStream) {
      return;
    }
    Properties props = FileUtils.readProperties(inputStream);
    if (null == props) {
      return;
    }
    String packageNameStr = props.getProperty(PROPERTY_KEY_SPRING_DEFAULT_IMPL_PACKAGES);
    logger.info("Read {} from {}: {}", PROPERTY_KEY_SPRING_DEFAULT_IMPL_PACKAGES ,properties, packageNameStr);
    if (Validators.isEmpty(packageNameStr)) {
      return;
    }
    // Example: "a.impl, b.impl" splits into "a.impl" and " b.impl", which is trimmed before being
    // added, so spaces after commas are allowed.
    String[] packageNames = packageNameStr.split(",");
    for (String packageName : packageNames) {
      if (!Validators.isEmpty(packageName)) {
        defaultImplPackageNames.add(packageName.trim());
      }
    }
    logger.info("defaultImplPackageNames: {}", defaultImplPackageNames);
  }
}
