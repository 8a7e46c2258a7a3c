/*
 * Sends text to, or fetches text from, the HTTP URL in serverpath, which must be set before either
 * call. Send writes the line as a UTF-8 body, which makes HttpURLConnection use POST, prints each
 * response line and returns true. Read issues a GET on serverpath plus key and returns the
 * response with a \n after each line. Any exception is printed and becomes false or null.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class SendGAE {
	public String serverpath;

	public SendGAE(){
	}

	public boolean Send(String line) {
		try {
			URL urlObj = new URL(serverpath);

			HttpURLConnection urlCon = (HttpURLConnection)urlObj.openConnection();
			urlCon.setDoOutput(true);

			OutputStreamWriter osw = new OutputStreamWriter(urlCon.getOutputStream(), "UTF-8");
			BufferedWriter out = new BufferedWriter(osw);
	        out.write(line);

	        out.close();

	        BufferedReader urlIn = new BufferedReader(new InputStreamReader(urlCon.getInputStream()));

			//レスポンスを受け取る
			String str;
			while((str = urlIn.readLine()) != null){
				System.out.println(str);
			}
			urlIn.close();
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	public String Read(String key) {
		StringBuffer output = new StringBuffer();
		try {
			URL urlObj = new URL(serverpath + key);

			HttpURLConnection urlCon = (HttpURLConnection)urlObj.openConnection();

			BufferedReader urlIn = new BufferedReader(new InputStreamReader(urlCon.getInputStream()));

			//レスポンスを受け取る
			String str;
			while((str = urlIn.readLine()) != null){
				output.append(str + "\n");
			}
			urlIn.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return output.toString();
	}

}
