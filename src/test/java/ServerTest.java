import static org.junit.Assert.*;

import java.awt.FileDialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import net.arnx.jsonic.JSON;

//サーバと話す仕事（サーバの代わりを127.0.0.1:8080に立てて）
public class ServerTest {
	static HttpServer server;
	static KihuList kihu;

	@BeforeClass
	public static void start() throws Exception{
		// The proxy properties are set before the first connection, so HTTP requests made by
		// KihuList reach the local server rather than the hosts in their URLs.
		System.setProperty("http.proxyHost","127.0.0.1");
		System.setProperty("http.proxyPort","8080");
		DaltatraTest.open();
		kihu=DaltatraTest.applet.kihu;
		// The directory "." is where runid 8 looks for YYYYMMDD.json, which the saved-games test
		// writes into the working directory.
		server=StandInServer.start(".");
	}

	@AfterClass
	public static void stop(){
		server.stop(0);
	}

	@Before
	public void clear(){
		// Each test starts from an empty record, so moves and board state left by one test don't
		// reach the next.
		kihu.LoadKIF(null,"");
	}

	//登録のコードと同じ形で定跡を送る
	static void registBook(String te,int t) throws Exception{
		// The keys come from the initial position with side 1 to move, so ConfirmJyouseki on a
		// fresh board finds them.
		Jyouseki jyouseki=new Jyouseki();
		jyouseki.getHash(1,new BannData());
		JyousekiDataSend jdata=new JyousekiDataSend();
		jdata.Reset();
		String[] hash={jyouseki.hashstring,jyouseki.subhashstring[0],jyouseki.subhashstring[1]};
		for (int i=0;i<3;i++){
			// There is one row per key kind, in the order StandInServer tries on a lookup: type 0
			// is the full hash, types 1 and 2 the two sub keys. m is fixed at 1 and t is chosen by
			// the caller.
			jdata.hashstr[i]=hash[i];jdata.type[i]=i;jdata.te[i]=te;jdata.m[i]=1;jdata.t[i]=t;
		}
		jdata.Adjust(3);
		HttpURLConnection con=(HttpURLConnection)new URL(KihuList.serverpath).openConnection();
		con.setDoOutput(true);
		PrintWriter out=new PrintWriter(con.getOutputStream());
		// jsonstr is sent without URL encoding, and StandInServer reads the form as sent.
		out.printf("runid=3&jsonstr=%s",JSON.encode(jdata));
		out.close();
		// Opening and closing the response waits until the server has stored the rows before the
		// caller goes on.
		con.getInputStream().close();
	}

	@Test
	public void confirmJyousekiShowsFullPartialOrNoMatch() throws Exception{
		registBook("7776FU",1);
		registBook("7776FU",1);
		registBook("2726FU",2);
		// 7776FU was stored twice, so it shows count 0002 and is listed first as the first move
		// stored. t values 1 and 2 appear as 居飛車 and 振飛車.
		JyousekiData jdata=kihu.ConfirmJyouseki(1,true);
		assertEquals("完全一致\n7776FU 居飛車 0002\n2726FU 振飛車 0001\n",DaltatraTest.text());
		assertEquals(1,jdata.match);
		//相手の駒だけ違う：部分一致
		DaltatraTest.applet.bann.Susumeru(-1,33*128+34);
		kihu.ConfirmJyouseki(1,true);
		assertTrue(DaltatraTest.text().startsWith("部分一致\n7776FU"));
		//自分の駒が違う
		DaltatraTest.applet.bann.Susumeru(1,77*128+76);
		assertNull(kihu.ConfirmJyouseki(1,true));
		assertEquals("一致せず",DaltatraTest.text());
	}

	@Test
	public void confirmJyousekiWithoutServerShowsTheError() throws Exception{
		// With the server stopped the connection is refused and the exception's name is shown. The
		// finally block restarts the server so later tests and the class teardown still have one.
		server.stop(0);
		try{
			assertNull(kihu.ConfirmJyouseki(1,true));
			assertTrue(DaltatraTest.text().contains("ConnectException"));
		}finally{
			server=StandInServer.start(".");
		}
	}

	@Test
	public void registJyousekiPostsEachPositionThatHasANextMove() throws Exception{
		// Clearing the book first keeps registrations from earlier tests out of the answer.
		kihu.DeleteJyouseki();
		try{
			ToolsTest.write("D:\\棋譜\\定跡用\\00238.KIF",ToolsTest.KIF);
			kihu.RegistJyouseki();
			kihu.LoadKIF(null,"");
			JyousekiData jdata=kihu.ConfirmJyouseki(1,false);	//30件に満たない棋譜も送る
			assertEquals(1,jdata.match);
			// Only the first position's next move comes back, as a one-item s array.
			assertArrayEquals(new String[]{"7776FU"},jdata.s);
			kihu.LoadKIF("D:\\棋譜\\定跡用\\00238.KIF",null);
			kihu.First();
			while (kihu.Next()){}
			assertNull(kihu.ConfirmJyouseki(kihu.teban,false));	//最後の局面は登録しない
		}finally{
			// The book and the KIF file are removed even when an assertion fails.
			kihu.DeleteJyouseki();
			new File("D:\\棋譜\\定跡用\\00238.KIF").delete();
		}
	}

	//ファイルダイアログにファイルを選ばせ（fileがnullなら選ばない）、続くメッセージをmessages個閉じる
	static void choose(final String file,final int messages){
		new Thread(){
			public void run(){
				boolean chosen=(file==null);
				java.util.Set<Window> closed=new java.util.HashSet<Window>();
				// The loop polls up to 12000 times with 50 ms sleeps. Until the file dialog is
				// answered, the target is one more than messages, so closing every message first
				// can't end the loop early. A null file counts as answered from the start.
				for (int i=0;i<12000&&closed.size()<messages+(chosen ? 0:1);i++){
					for (Window w:Window.getWindows()){
						if (!w.isShowing()||!(w instanceof java.awt.Dialog)||closed.contains(w)){continue;}
						//モーダルの待ちに入ってから閉じる
						try{Thread.sleep(300);}catch(InterruptedException e){return;}
						// A FileDialog is answered by setting the working directory, with a
						// trailing separator, and the file name, then hiding it, which ends its
						// modal show. With a null file this cancels it. A FileDialog is not added
						// to closed, so later file dialogs are answered too.
						if (w instanceof FileDialog){
							FileDialog dialog=(FileDialog)w;
							dialog.setDirectory(new File("").getAbsolutePath()+File.separator);
							dialog.setFile(file);
							dialog.setVisible(false);
							chosen=true;
						}else{
							// Any other dialog counts toward messages once it is disposed.
							w.dispose();
							closed.add(w);
						}
						// One dialog is handled per pass, then the window list is read again.
						break;
					}
					try{Thread.sleep(50);}catch(InterruptedException e){return;}
				}
			}
		}.start();
	}

	@Test
	public void savedGamesOfTheDayLoadAndStep() throws Exception{
		// The file name is a date that StandInServer's runid 8 reads as YYYYMMDD.json under ".".
		// kihucsa holds two games and teban gives their sides.
		Files.write(Paths.get("20100301.json"),"{\"kihucsa\":[\"+7776FU-3334FU+2726FU\",\"+2726FU-8384FU\"],\"teban\":[-1,1]}\n".getBytes(StandardCharsets.UTF_8));
		// saveTaisen asks for a file through a dialog and then shows one message. The saved
		// games.txt must contain the second game.
		choose("games.txt",1);
		kihu.saveTaisen();
		assertTrue(new String(Files.readAllBytes(Paths.get("games.txt")),StandardCharsets.UTF_8).contains("+2726FU-8384FU"));
		choose("games.txt",0);
		// Loading shows the first game: three moves, with teban -1 printed as 先手：人間. 次 moves to
		// the two-move game with teban 1, and 前 goes back.
		kihu.loadTaisen();
		assertEquals(3,kihu.maxtesuu);
		assertEquals("先手：人間、後手：ＣＯＭ",DaltatraTest.text());
		kihu.actionPerformed(new ActionEvent(this,0,"次"));
		assertEquals(2,kihu.maxtesuu);
		assertEquals("先手：ＣＯＭ、後手：人間",DaltatraTest.text());
		kihu.actionPerformed(new ActionEvent(this,0,"前"));
		assertEquals(3,kihu.maxtesuu);
	}

	@Test
	public void problemsArePostedAndBbsReadsThemBack() throws Exception{
		String kif="手数----指手---------消費時間--\n   1 ７六歩(77)   ( 0:00/00:00:00)\n   2 ３四歩(33)   ( 0:00/00:00:00)\n   3 ２六歩(27)   ( 0:00/00:00:00)\n";
		// Each tume file ends with a ' line naming its level, so the stored bodies tell the
		// problems apart.
		Files.write(Paths.get("D:\\棋譜\\作成した勝ち切れ将棋\\201107\\00793.kif"),kif.getBytes(StandardCharsets.UTF_8));
		String[] tume={"level-1\\00921","level0\\00825","level1\\00825","level2\\00825"};
		for (String t:tume){
			Files.write(Paths.get("D:\\棋譜\\作成した詰将棋\\"+t+".csa"),(ToolsTest.MATE_CSA+"'"+t+"\n").getBytes(StandardCharsets.UTF_8));
		}
		// StandInServer joins type, level and date into its keys, so 1-1130101 is the level-1
		// problem and 12130101 the level2 one. The one game file is stored under two keys, and
		// nothing is stored under the next date.
		kihu.RegistKatikireGAE();
		kihu.RegistTumeDaltatraGAE();
		assertEquals(kif,StandInServer.guestbook.get("31130101"));
		assertEquals(kif,StandInServer.guestbook.get("33130101"));
		assertEquals(ToolsTest.MATE_CSA+"'level-1\\00921\n",StandInServer.guestbook.get("1-1130101"));
		assertEquals(ToolsTest.MATE_CSA+"'level2\\00825\n",StandInServer.guestbook.get("12130101"));
		assertNull(StandInServer.guestbook.get("31130102"));

		try{
			kihu.registBBS();
		}catch(StringIndexOutOfBoundsException e){
			//問題のない日で止まる
		}
		// The BBS keys each post by mondai_id, and only the 勝ち切れ game is posted, with its moves in
		// CSA form after a comma.
		String body=StandInServer.bbs.get("KATI31130101");
		assertTrue(body,body.endsWith(",+7776FU-3334FU"));	//最後の手は答えなので送らない
		assertEquals(1,StandInServer.bbs.size());
	}
}
