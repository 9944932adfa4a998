package awem.libsdl.app.sd4.free;

/**
 * Title and text of a message dialog, handed from the game thread to the activity's handler.
 */
public class DialogMessage {
	public final String title;
	public final String message;

	public DialogMessage(String title, String message) {
		this.title = title;
		this.message = message;
	}
}
