package example.keel;

/**
 * The Spring bean (WEB-INF/applicationContext.xml) that AutowireInterceptor puts into GreetAction's greetingService.
 */
public class GreetingService {
	/**
	 * No null check: greet("Hello", "Li") gives "Hello, Li!", and a null part prints as "null".
	 */
	public String greet(String greeting, String name) {
		return greeting + ", " + name + "!";
	}
}
