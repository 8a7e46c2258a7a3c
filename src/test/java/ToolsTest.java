/*
 * Runs KihuList's batch tools on input files under fixed paths, with the applet shared through
 * DaltatraTest. Before each test the record and the captured output are reset. Each test writes
 * its inputs with write, runs one tool, then reads files back with read or JSONIC, or matches the
 * printed replies. KIF and MATE_CSA are shared fixtures that ServerTest also uses.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import net.arnx.jsonic.JSON;

//固定のD:\の名前で読み書きするバッチ処理（テストの作業フォルダで）
public class ToolsTest {
	static KihuList kihu;

	@BeforeClass
	public static void open() throws Exception{
		DaltatraTest.open();
		kihu=DaltatraTest.applet.kihu;
	}

	@Before
	public void clear(){
		kihu.LoadKIF(null,"");
		// Captured output is cleared under its own lock, so replies() sees only this test's
		// printing.
		synchronized(DaltatraTest.out){DaltatraTest.out.reset();}
	}

	/**
	 * Any existing file is overwritten, and Files.write fails if the parent folder does not exist.
	 */
	static void write(String name,String text) throws Exception{
		Files.write(Paths.get(name),text.getBytes(StandardCharsets.UTF_8));
	}

	static String read(String name) throws Exception{
		return new String(Files.readAllBytes(Paths.get(name)),StandardCharsets.UTF_8);
	}

	/**
	 * Three moves, ７六歩 ３四歩 ２六歩, with zero times. The first is the 7776FU that the book tests look
	 * for.
	 */
	static final String KIF="手数----指手---------消費時間--\n   1 ７六歩(77)   ( 0:00/00:00:00)\n   2 ３四歩(33)   ( 0:00/00:00:00)\n   3 ２六歩(27)   ( 0:00/00:00:00)\n";

	//後手玉51、先手歩53、先手の持ち駒に金（５二金打で詰み）
	static final String MATE_CSA="P1 *  *  *  * -OU *  *  *  * \nP2 *  *  *  *  *  *  *  *  * \nP3 *  *  *  * +FU *  *  *  * \n"
			+"P4 *  *  *  *  *  *  *  *  * \nP5 *  *  *  *  *  *  *  *  * \nP6 *  *  *  *  *  *  *  *  * \n"
			+"P7 *  *  *  *  *  *  *  *  * \nP8 *  *  *  *  *  *  *  *  * \nP9 *  *  *  * +OU *  *  *  * \nP+00KI\nP-\n+\n";

	@Test
	@SuppressWarnings("unchecked")
	public void jyousekiFileHoldsTheGamesMoves() throws Exception{
		write("D:\\棋譜\\定跡用\\00002.KIF",KIF);
		kihu.makeJyousekiFile();
		// makeJyousekiFile writes Jyouseki.FILE_PATH, the same file that makeFile writes in
		// JyousekiTest.
		List<Map<String,Object>> rows=(List<Map<String,Object>>)JSON.decode(read(Jyouseki.FILE_PATH));
		Jyouseki jyouseki=new Jyouseki();
		jyouseki.getHash(1,new BannData());
		boolean found=false;
		for (Map<String,Object> row:rows){
			// The initial position with side 1 to move must map to 7776FU, the game's first move.
			if (jyouseki.hashstring.equals(row.get("hash"))){
				assertEquals("7776FU",row.get("te"));
				found=true;
			}
			assertNotNull(row.get("te"));
		}
		assertTrue(found);
		assertEquals(9,rows.size());	//次の手のある３局面×３種
	}

	@Test
	public void easyTumeProblemsAreWrittenAsKeys() throws Exception{
		write("D:\\棋譜\\作成した詰将棋\\easy\\00001.csa",MATE_CSA);
		ServerTest.choose(null,2);
		// choose(null,2) cancels any file dialog and closes two messages while GAETest runs.
		kihu.GAETest();
		TumeEasyJSON json=JSON.decode(read("d:\\tumeproblem.bin"),TumeEasyJSON.class);
		assertEquals(1,json.count);	//読めない９問は入れない
		Jyouseki jyouseki=new Jyouseki();
		byte[] b=jyouseki.decode(json.problem[0]);
		BannData bann=new BannData();
		// Side 1 matches the final + line of MATE_CSA.
		jyouseki.DecodeCheck(b,b.length,bann,1);
		assertEquals(-BannData.OU,bann.bann[51]);
		assertEquals(1,bann.motidata[0][BannData.KI]);
	}

	@Test
	public void tumeTestTimesEachProblem() throws Exception{
		write("D:\\棋譜\\作成した詰将棋\\bkup\\201003\\level1\\00126.csa",MATE_CSA);
		kihu.TumeDaltatraTest();
		// The problem number is printed as 126, without the file name's leading zeros, followed by
		// the time and a total line.
		assertTrue(DaltatraTest.replies().matches("(?s)126:\\d+msec\\ntotal=\\d+\\n.*"));
	}

	@Test
	public void searchProblemCountsAnswers() throws Exception{
		//中級必修1の答えは８八角成(２二)：後手玉11、金22を取って詰み
		write("D:\\棋譜\\中級必修\\1.bod","後手の持駒：なし\n+---------------------------+\n"
				+"| ・ ・ ・ ・ ・ ・ ・v金v玉|一\n| ・ ・ ・ ・ ・ ・ ・v金 ・|二\n| ・ ・ ・ ・ ・ ・ ・ ・ ・|三\n"
				+"| ・ ・ ・ ・ ・ ・ 桂 ・ ・|四\n| ・ ・ ・ ・ ・ ・ ・ ・ ・|五\n| ・ ・ ・ ・ ・ ・ ・ ・ ・|六\n"
				+"| ・ ・ ・ ・ ・ ・ ・ ・ ・|七\n| ・ 角 ・ ・ ・ ・ ・ ・ ・|八\n| ・ ・ ・ ・ 玉 ・ ・ ・ ・|九\n"
				+"+---------------------------+\n先手の持駒：なし\n");
		kihu.SearchProblem();
		String printed=DaltatraTest.replies();
		// OK and NG are both accepted, so only the printed answer 8822UM and the one-problem
		// summary are fixed, not whether the search found the answer.
		assertTrue(printed,printed.matches("(?s)(.*\\n)?1:(OK|NG) +[0-9A-Z]{6}\\(ans:8822UM\\).*\\n[01]/1 \\d+ %\\n.*"));
		// Splitting with -1 keeps empty trailing pieces, so five pieces mean exactly four summary
		// lines, each either /0 0 % or /1 n %.
		assertEquals(5,printed.split("/0 0 %|/1 \\d+ %",-1).length);	//４つの問題集の集計
	}

	@Test
	public void kihuListMovesTheGameAProblemCameFrom() throws Exception{
		//玉が行き来する32手：最後は初期局面
		StringBuilder kif=new StringBuilder();
		String[] te={"５八玉(59)","５二玉(51)","５九玉(58)","５一玉(52)"};
		// Every four moves both kings are back home, so 32 moves, eight cycles, end where the game
		// began.
		for (int i=0;i<32;i++){kif.append(String.format("%4d %s   ( 0:00/00:00:00)\n",i+1,te[i%4]));}
		write("D:\\棋譜\\定跡用\\10001.KIF",kif.toString());
		// makeKihuList moves files into 詰め済み, which must exist beforehand.
		new File("D:\\棋譜\\詰め済み\\").mkdir();
		kihu.LoadKIF(null,"");
		kihu.getCSAString(true);
		StringBuilder csa=new StringBuilder();
		for (String line:new String[]{"P1-KY-KE-GI-KI-OU-KI-GI-KE-KY","P2 * -HI *  *  *  *  * -KA * ",
				"P3-FU-FU-FU-FU-FU-FU-FU-FU-FU","P4 *  *  *  *  *  *  *  *  * ","P5 *  *  *  *  *  *  *  *  * ",
				"P6 *  *  *  *  *  *  *  *  * ","P7+FU+FU+FU+FU+FU+FU+FU+FU+FU","P8 * +KA *  *  *  *  * +HI * ",
				"P9+KY+KE+GI+KI+OU+KI+GI+KE+KY","P+","P-","+"}){csa.append(line).append('\n');}
		// The level-1 problem is the initial position, the same board the 32-move game ends on.
		write("D:\\棋譜\\作成した詰将棋\\level-1\\00001.csa",csa.toString());
		ServerTest.choose(null,1);
		kihu.makeKihuList();
		assertFalse(new File("D:\\棋譜\\定跡用\\10001.KIF").exists());
		// The second check joins the KIF's full original path to 詰め済み as a child name.
		assertTrue(new File("D:\\棋譜\\詰め済み\\","D:\\棋譜\\定跡用\\10001.KIF").exists());
		//あとで読む棋譜はリストに並ぶ
		write("game.kif",KIF);
		assertTrue(kihu.Load("game.kif"));
		// The first java.awt.List in the applet holds three items after the three-move KIF is
		// loaded.
		assertEquals(3,DaltatraTest.find(DaltatraTest.applet,java.awt.List.class,0).getItemCount());
	}

	@Test
	public void mateProblemStepsFindLevelAndSaveTheBoard() throws Exception{
		write("mate.csa",MATE_CSA);
		kihu.LoadBoard("mate.csa");
		//詰将棋作成（1手詰）：詰ます手を指すと詰み、一手戻して保存
		DaltatraTest.applet.search.setThinkParam(1,0,true);
		int te=DaltatraTest.applet.search.Start(1,null,0,true);
		// The returned move has 0x10000 set above from*128+to; masking with 0xffff below keeps
		// only the move.
		assertEquals(0x10000+4*128+52,te);
		DaltatraTest.applet.bann.Susumeru(1,te&0xffff);
		assertTrue(DaltatraTest.applet.bann.IsTumi(-1));
		// Undoing the mate leaves the problem on the board, not its solution.
		DaltatraTest.applet.bann.Modosu();
		//詰将棋作成：詰みの難しさ
		TumeSearch tume=new TumeSearch(DaltatraTest.applet.bann,DaltatraTest.applet.debug,DaltatraTest.applet.search,100000,1024);
		assertEquals(-1,tume.TumeSearchDebug(1,1000,0));
		// Deleting 00001.csa first means the file read back was written by this save.
		new File("D:\\棋譜\\作成した詰将棋\\1te\\00001.csa").delete();
		assertTrue(kihu.SaveTumeBoard(12));
		assertEquals(kihu.getBoardString(),read("D:\\棋譜\\作成した詰将棋\\1te\\00001.csa"));
		kihu.LoadBoard("D:\\棋譜\\作成した詰将棋\\1te\\00001.csa");
		// The mating move 4*128+52 is still legal for side 1 on the reloaded board.
		assertTrue(DaltatraTest.applet.bann.IsEnable(1,4*128+52,true));
		assertEquals(-BannData.OU,DaltatraTest.applet.bann.bann[51]);
	}

	@Test
	public void katikireRecordIsSavedAsKif() throws Exception{
		//勝ち切れ将棋作成が残す棋譜を棋譜読込で読み直す
		kihu.LoadKIF(null,KIF);
		kihu.Last();
		// The board after the last move is cloned because the live array changes on the next load.
		int[] board=DaltatraTest.applet.bann.bann.clone();
		assertTrue(kihu.SaveKIF("D:\\棋譜\\作成した勝ち切れ将棋\\01000.kif"));
		kihu.LoadKIF(null,"");
		// The saved file is read back, and its board after the last move must equal the one saved.
		assertTrue(kihu.Load("D:\\棋譜\\作成した勝ち切れ将棋\\01000.kif"));
		assertEquals(3,kihu.maxtesuu);
		kihu.Last();
		assertArrayEquals(board,DaltatraTest.applet.bann.bann);
	}
}
