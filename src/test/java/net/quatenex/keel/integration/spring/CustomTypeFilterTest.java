/*
 * Runs Spring's component scan over this package with CustomTypeFilter as an exclude filter and
 * compares the class names found.
 */
package net.quatenex.keel.integration.spring;

import static org.junit.Assert.assertEquals;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.stereotype.Component;

public class CustomTypeFilterTest {
	@Component
	public static class Greeter {
	}

	@Component
	public static class Other {
	}

	/** Its static initializer fails: the scan must not run it. */
	static class FailingInit {
		static {
			// Java rejects a static initializer that cannot complete normally, so the throw sits
			// behind if (true).
			if (true) {
				throw new IllegalStateException("not to be initialized");
			}
		}
	}

	@Test
	public void scanLeavesOutClassesOverriddenByDefaultImplPackage() {
		// true turns on Spring's default filters, so @Component classes are candidates.
		ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(true);
		scanner.addExcludeFilter(new CustomTypeFilter());
		Set<String> found = new TreeSet<String>();
		for (BeanDefinition bd : scanner.findCandidateComponents("net.quatenex.keel.integration.spring")) {
			found.add(bd.getBeanClassName());
		}
		// Greeter here is expected to be left out in favour of the Greeter in the defaults
		// subpackage, and Other to stay; the TreeSet sorts the names so the string is stable.
		assertEquals("[" + Other.class.getName() + ", net.quatenex.keel.integration.spring.defaults.Greeter]", found.toString());
	}
}
