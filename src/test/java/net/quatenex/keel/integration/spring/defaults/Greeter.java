package net.quatenex.keel.integration.spring.defaults;

import org.springframework.stereotype.Component;

/**
 * The default implementation that CustomTypeFilterTest.Greeter gives way to.
 */
@Component
public class Greeter {
}
