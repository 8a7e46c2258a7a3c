import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.JFrame;

/**
 * Stand-in for the web page that hosted the applet: it shows a daltatra in a frame, with
 * web/applet/ as its code base (so ../gra and ../ko load from web/), and reads the page
 * script's calls from standard input, one a line:
 *   search2 TEBAN ARG | analyze TEBAN ARG | state
 * printing what each returns. Replies come back through netscape.javascript.JSObject.
 */
public class AppletPage {
	public static void main(String[] args) throws Exception {
		daltatra applet = open();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] call = line.trim().split(" +");
			if (call[0].equals("state")) {
				System.out.println("state -> " + applet.state());
			} else if (call.length == 3 && call[0].equals("search2")) {
				System.out.println("search2 -> " + applet.search2(call[1], call[2]));
			} else if (call.length == 3 && call[0].equals("analyze")) {
				System.out.println("analyze -> " + applet.analyze(call[1], call[2]));
			} else if (call[0].length() > 0) {
				System.out.println("unknown call: " + line);
			}
		}
	}

	/** Makes the applet as the page did: stub, init(), start(), shown in a frame. */
	public static daltatra open() throws Exception {
		final URL base = new File("web/applet/").toURI().toURL();
		final daltatra applet = new daltatra();
		// the page's context: only images are loaded through it
		final AppletContext context = new AppletContext() {
			public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
			public AudioClip getAudioClip(URL url) { return null; }
			public Applet getApplet(String name) { return null; }
			public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
			public void showDocument(URL url) {}
			public void showDocument(URL url, String target) {}
			public void showStatus(String status) { System.out.println(status); }
			public void setStream(String key, InputStream stream) {}
			public InputStream getStream(String key) { return null; }
			public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
		};
		applet.setStub(new AppletStub() {
			// Always true here; a browser's stub reports false before start() and after stop().
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return base; }
			public URL getCodeBase() { return base; }
			// Null for every name, where a page would give its param values.
			public String getParameter(String name) { return null; }
			public AppletContext getAppletContext() { return context; }
			public void appletResize(int width, int height) {}
		});
		applet.init();
		applet.start();
		JFrame frame = new JFrame("daltatra");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(applet);
		frame.setSize(1000, 700);
		frame.setVisible(true);
		return applet;
	}
}
