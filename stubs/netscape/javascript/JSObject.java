package netscape.javascript;

import java.applet.Applet;

/**
 * Stand-in for the browser plug-in's JSObject (the page's window as the applet sees it).
 * No browser runs applets any more: call() prints what the page script would receive on
 * standard output, one line a call.
 */
public class JSObject {
	public static JSObject getWindow(Applet applet) {
		return new JSObject();
	}

	public Object call(String name, Object[] args) {
		StringBuilder line = new StringBuilder(name);
		for (Object arg : args) line.append(' ').append(arg);
		System.out.println(line);
		// Always null; the plug-in returned the script function's result.
		return null;
	}
}
