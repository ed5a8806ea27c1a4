package example.keel;

import net.quatenex.keel.action.ActionSupport;

/**
 * /demo/user.do: GET shows, POST saves (checked by the form user, then redirects), DELETE removes.
 * The request parameters land on the model user; the parameter who is its alias for user.name.
 */
public class UserAction extends ActionSupport {
	/**
	 * Created up front so the model path user resolves to an object before parameters are set on
	 * it.
	 */
	private User user = new User();

	private String saved;

	public String show() {
		return "success";
	}

	public String save() {
		// invalid input is answered by the global json target with the field errors
		return hasErrors() ? "error" : "success";
	}

	public String remove() {
		// Reads "removed null" when neither name nor who was sent.
		addActionMessage("removed " + user.getName());
		return "success";
	}

	public User getUser() {
		return user;
	}

	public String getSaved() {
		return saved;
	}

	public void setSaved(String saved) {
		this.saved = saved;
	}
}
