package example.keel;

import javax.annotation.Resource;

import net.quatenex.keel.action.ActionSupport;

/**
 * GET /demo/greet.do?name=... : the name parameter lands on the action, greeting comes from a define,
 * greetingService is autowired from Spring.
 */
public class GreetAction extends ActionSupport {
	/**
	 * Stays null without a define, and greet then yields "null, world!".
	 */
	private String greeting;

	/**
	 * Used when the request carries no name parameter.
	 */
	private String name = "world";

	private String message;

	@Resource
	private GreetingService greetingService;

	@Override
	public String execute() {
		// Throws NullPointerException if greetingService was never injected.
		message = greetingService.greet(greeting, name);
		addActionMessage("greeted " + name);
		return "success";
	}

	public void setGreeting(String greeting) {
		this.greeting = greeting;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMessage() {
		return message;
	}
}
