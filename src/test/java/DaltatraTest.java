/*
 * Drives the whole applet through its page entry points, mouse clicks, menu actions and file
 * loading, and checks the replies and board state. Setup sends System.out both to a buffer and to
 * the real output, so lines starting with "callExternalInterface " can be polled as replies, and
 * opens the applet once through AppletPage.open. Before each test the buffer is emptied and the
 * record reset to the start position. arg builds the '@'-separated page argument, find walks the
 * component tree, and click turns a square into pixel coordinates.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

//アプレットの仕事（ページの代わりが作るのと同じdaltatraで）
public class DaltatraTest {
	static daltatra applet;
	static ByteArrayOutputStream out=new ByteArrayOutputStream();

	@BeforeClass
	public static void open() throws Exception{
		// The applet is static and opened only once for all tests.
		if (applet!=null){return;}
		final PrintStream sysout=System.out;
		System.setOut(new PrintStream(new OutputStream(){
			// Search threads print while reply polls the buffer, so writes and reads lock out;
			// every byte also goes to the real output.
			public void write(int b){synchronized(out){out.write(b);}sysout.write(b);}
		},true,"UTF-8"));
		applet=AppletPage.open();
	}

	@Before
	public void clear(){
		synchronized(out){out.reset();}
		applet.kihu.LoadKIF(null,"");	//平手の初期局面
	}

	//ページの引数：盤(11..99)、持ち駒、定跡なし、戦術0、レベル、SENなし
	static String arg(int[] komas,int[] moti,int level){
		StringBuilder s=new StringBuilder();
		int[] b=new int[128];
		for (int i=0;i<komas.length;i+=2){b[komas[i]]=komas[i+1];}
		// Appends every z from 11 to 99, including the multiples of 10, which stay 0, so 89 board
		// values are written.
		for (int z=11;z<=99;z++){s.append(b[z]).append('@');}
		// 28 hand slots numbered from 1; slots past the given array are 0.
		for (int i=1;i<=28;i++){s.append(i<moti.length ? moti[i]:0).append('@');}
		// The tail becomes "@@0@level@0": an empty book field, then 0, the level and 0; the book
		// test inserts JSON by replacing "@@0@".
		return s.append("@0@").append(level).append("@0").toString();
	}

	static String replies() throws Exception{
		synchronized(out){return new String(out.toByteArray(),StandardCharsets.UTF_8);}
	}

	/**
	 * Polls every 50 ms until wait milliseconds pass; it returns the text after the 22-character
	 * prefix, or null if no reply arrived.
	 */
	static String reply(long wait) throws Exception{
		long end=System.currentTimeMillis()+wait;
		while (System.currentTimeMillis()<end){
			for (String line:replies().split("\n")){
				if (line.startsWith("callExternalInterface ")){return line.substring(22).trim();}
			}
			Thread.sleep(50);
		}
		return null;
	}

	/**
	 * Depth-first over nested containers; all calls here pass n=0 and take the first component of
	 * the requested type.
	 */
	static <T> T find(Container c,Class<T> type,int n){
		for (Component child:c.getComponents()){
			if (type.isInstance(child)&&n--==0){return type.cast(child);}
			if (child instanceof Container){
				T t=find((Container)child,type,n);
				if (t!=null){return t;}
			}
		}
		return null;
	}

	static String text(){
		return find(applet,JTextArea.class,0).getText();
	}

	//後手玉51、先手歩53、先手の持ち駒に金：５二金打で詰み
	static final int[] MATE={51,-BannData.OU,53,BannData.FU,59,BannData.OU};
	/**
	 * 15 slots indexed by piece code, holding a single gold.
	 */
	static int[] kin(){int[] m=new int[15];m[BannData.KI]=1;return m;}
	/**
	 * A gold drop (hand index 4) on 52, which mates in MATE.
	 */
	static final int KIN52=4*128+52;

	@Test
	public void pageSearch2AndAnalyzeReplyWithTheMate() throws Exception{
		applet.search2("1",arg(MATE,kin(),2));
		// The expected reply adds 0x10000 to the move code: 65536+4*128+52 = 66100.
		assertEquals("1,"+(0x10000+KIN52),reply(20000));
		synchronized(out){out.reset();}
		applet.analyze("1",arg(MATE,kin(),2));
		assertEquals("0,"+(0x10000+KIN52)+",0",reply(20000));
		synchronized(out){out.reset();}
		applet.analyze("2",arg(MATE,kin(),2));
		// analyze with "2" on the same position must answer 分析失敗, after which state() is 1.
		assertEquals("分析失敗",reply(20000));
		assertEquals(1,applet.state());
	}

	@Test
	public void analyzeStopsTheRunningSearch() throws Exception{
		int[] start=new int[200];
		int n=0;
		BannData b=new BannData();
		for (int z=11;z<=99;z++){if (b.bann[z]!=0){start[n++]=z;start[n++]=b.bann[z];}}
		// Starts a level-4 search from the start position; the analyze call 50 ms later must still
		// answer with the mate.
		applet.search2("1",arg(java.util.Arrays.copyOf(start,n),new int[0],4));
		Thread.sleep(50);
		applet.analyze("1",arg(MATE,kin(),2));
		assertEquals("0,"+(0x10000+KIN52)+",0",reply(30000));
		Thread.sleep(500);
		// After analyze replies, no late "1," reply from the first search may appear.
		assertFalse(replies().contains("callExternalInterface 1,"));
	}

	static MouseEvent click(int z,boolean right){
		// Files run leftward from 9 at 43 px each, ranks downward at 48 px; e.g. 77 gives
		// x=130+2*43=216 and y=150+6*48=438.
		int x=130+(9-z/10)*43,y=150+(z%10-1)*48;
		return new MouseEvent(applet,MouseEvent.MOUSE_CLICKED,0,right ? InputEvent.BUTTON3_MASK:InputEvent.BUTTON1_MASK,x,y,1,false);
	}

	static void play(int from,int to,boolean right){
		// Renders into a 1000x700 off-screen image before the clicks.
		applet.drawGraphics(new BufferedImage(1000,700,BufferedImage.TYPE_INT_RGB).getGraphics());
		applet.mouseClicked(click(from,false));
		applet.mouseClicked(click(to,right));
	}

	@Test
	public void boardClicksPlayPromoteAndDrop(){
		KihuList kihu=applet.kihu;
		play(77,76,false);
		assertEquals(BannData.FU,applet.bann.bann[76]);
		assertEquals(-1,kihu.teban);
		assertEquals(1,kihu.nowtesuu);
		// A pawn cannot move two squares, so the board and the turn stay the same.
		play(33,35,false);		//歩は２升進めない
		assertEquals(-BannData.FU,applet.bann.bann[33]);
		assertEquals(-1,kihu.teban);
		play(33,34,false);
		play(88,22,true);		//右ボタンで成る
		assertEquals(BannData.UM,applet.bann.bann[22]);
		play(31,22,false);
		//持ち駒の角を打つ
		applet.drawGraphics(new BufferedImage(1000,700,BufferedImage.TYPE_INT_RGB).getGraphics());
		// This click selects the bishop in hand, as the drop on 55 below confirms.
		applet.mouseClicked(new MouseEvent(applet,MouseEvent.MOUSE_CLICKED,0,InputEvent.BUTTON1_MASK,120,590,1,false));
		applet.mouseClicked(click(55,false));
		assertEquals(BannData.KA,applet.bann.bann[55]);
		assertEquals(5,kihu.maxtesuu);
		// kihucsa stores the CSA move text without the side sign.
		assertEquals("0055KA",kihu.kihucsa[5]);
	}

	static final String CSA="V2.2\n+\n+7776FU\n-3334FU\n+8822UM\n-3122GI\n+0055KA\n";

	@Test
	public void csaAndKifRecordsReplayLikePlayedMoves() throws Exception{
		KihuList kihu=applet.kihu;
		Files.write(new File("game.csa").toPath(),CSA.getBytes(StandardCharsets.UTF_8));
		assertTrue(kihu.Load("game.csa"));
		assertEquals(5,kihu.maxtesuu);
		int[] played=applet.bann.bann.clone();
		BannData b=new BannData();
		int[] te={77*128+76,33*128+34,88*128+22+0x8000,31*128+22,5*128+55};
		// Replays the same five moves directly; the loaded board must match.
		for (int i=0;i<te.length;i++){b.Susumeru(i%2==0 ? 1:-1,te[i]);}
		assertArrayEquals(b.bann,played);

		String kif="手数----指手---------消費時間--\n   1 ７六歩(77)   ( 0:00/00:00:00)\n   2 ３四歩(33)   ( 0:00/00:00:00)\n"
				+"   3 ２二角成(88) ( 0:00/00:00:00)\n   4 同　銀(31)   ( 0:00/00:00:00)\n   5 ５五角打     ( 0:00/00:00:00)\n";
		Files.write(new File("game.kif").toPath(),kif.getBytes(StandardCharsets.UTF_8));
		assertTrue(kihu.Load("game.kif"));
		assertEquals(5,kihu.maxtesuu);
		assertEquals(0,kihu.nowtesuu);
		//≫で最後まで、＜で一手戻す、リストの２手目
		kihu.actionPerformed(new ActionEvent(this,0,"≫"));
		assertArrayEquals(played,applet.bann.bann);
		kihu.actionPerformed(new ActionEvent(this,0,"＜"));
		assertEquals(0,applet.bann.bann[55]);
		// Direct(1) leaves nowtesuu at 2, the position after the second move.
		kihu.Direct(1);
		assertEquals(2,kihu.nowtesuu);
		assertEquals(-BannData.FU,applet.bann.bann[34]);
		kihu.actionPerformed(new ActionEvent(this,0,"≪"));
		kihu.actionPerformed(new ActionEvent(this,0,"＞"));
		assertEquals(BannData.FU,applet.bann.bann[76]);

		//棋譜保存の中身を読み直す
		kihu.actionPerformed(new ActionEvent(this,0,"≫"));
		// Saves the record with getCSAString(true) and reloads it; the final board must come back
		// unchanged.
		Files.write(new File("saved.csa").toPath(),kihu.getCSAString(true).getBytes(StandardCharsets.UTF_8));
		assertTrue(kihu.Load("saved.csa"));
		assertArrayEquals(played,applet.bann.bann);
	}

	@Test
	public void loadBoardReadsCsaAndDiagram() throws Exception{
		KihuList kihu=applet.kihu;
		Files.write(new File("board.csa").toPath(),ToolsTest.MATE_CSA.getBytes(StandardCharsets.UTF_8));
		assertTrue(kihu.LoadBoard("board.csa"));
		assertEquals(-BannData.OU,applet.bann.bann[51]);
		assertEquals(BannData.FU,applet.bann.bann[53]);
		assertEquals(BannData.OU,applet.bann.bann[59]);
		assertEquals(1,applet.bann.motidata[0][BannData.KI]);
		// Resets to the start position before the diagram file is loaded.
		kihu.LoadKIF(null,"");

		String bod="後手の持駒：なし\n  ９ ８ ７ ６ ５ ４ ３ ２ １\n+---------------------------+\n"
				+"| ・ ・ ・ ・v玉 ・ ・ ・ ・|一\n| ・ ・ ・ ・ ・ ・ ・ ・ ・|二\n| ・ ・ ・ ・ 歩 ・ ・ ・ ・|三\n"
				+"| ・ ・ ・ ・ ・ ・ ・ ・ ・|四\n| ・ ・ ・ ・ ・ ・ ・ ・ ・|五\n| ・ ・ ・ ・ ・ ・ ・ ・ ・|六\n"
				+"| ・ ・ ・ ・ ・ ・ ・ ・ ・|七\n| ・ ・ ・ ・ ・ ・ ・ ・ ・|八\n| ・ ・ ・ ・ 玉 ・ ・ ・ ・|九\n"
				+"+---------------------------+\n先手の持駒：金二\n";
		Files.write(new File("board.bod").toPath(),bod.getBytes(StandardCharsets.UTF_8));
		assertTrue(kihu.LoadBoard("board.bod"));
		assertEquals(-BannData.OU,applet.bann.bann[51]);
		assertEquals(BannData.FU,applet.bann.bann[53]);
		assertEquals(2,applet.bann.motidata[0][BannData.KI]);
		assertTrue(applet.bann.IsEnable(1,KIN52,true));
		//空行があり、行末の駒に数がない
		bod="\n"+bod.replace("先手の持駒：金二\n","先手の持駒：金\n\n");
		Files.write(new File("board.bod").toPath(),bod.getBytes(StandardCharsets.UTF_8));
		assertTrue(kihu.LoadBoard("board.bod"));
		assertEquals(-BannData.OU,applet.bann.bann[51]);
		assertEquals(1,applet.bann.motidata[0][BannData.KI]);
	}

	@Test
	public void searchButtonShowsMoveAndDebugFillsTree() throws Exception{
		KihuList kihu=applet.kihu;
		// Debug recording is switched on only for this search and restored in finally, so later
		// tests do not record.
		Debug.debugon2=true;
		try{
			kihu.actionPerformed(new ActionEvent(this,0,"探索開始"));
		}finally{
			Debug.debugon2=false;
		}
		assertTrue(text(),text().matches("(?s)▲.*\\n\\d+ msec\\n"));
		TreeModel tree=find(applet,JTree.class,0).getModel();
		Object root=tree.getRoot();
		String result=tree.getChild(root,0).toString();
		assertTrue(result,result.matches("結果 \\d+ 局面数 \\d+"));
		//選んだ手の下にその先の探索が記録されている
		boolean found=false;
		for (int i=1;i<tree.getChildCount(root);i++){
			Object c=tree.getChild(root,i);
			// The second word of the result line is the chosen move; some root node with that move
			// must have children below it.
			if (c.toString().startsWith(result.split(" ")[1]+" ")&&tree.getChildCount(c)>0){found=true;}
		}
		assertTrue(found);
		kihu.actionPerformed(new ActionEvent(this,0,"評価関数"));
		assertTrue(text().startsWith("終盤評価値"));
		//詰ます手は成らない手として表示する
		String csa="P1 *  *  *  *  *  *  *  *  * \nP2 *  *  *  *  *  *  *  *  * \nP3 *  *  *  *  *  *  *  *  * \n"
				+"P4 *  *  *  *  *  *  * -FU-FU\nP5 *  *  *  *  *  *  *  * -OU\nP6 *  *  *  *  *  *  *  *  * \n"
				+"P7 *  *  *  *  *  *  * +KI+FU\nP8 *  *  *  *  *  *  *  *  * \nP9 *  *  *  * +OU *  *  *  * \nP+\nP-\n+\n";
		Files.write(new File("mate16.csa").toPath(),csa.getBytes(StandardCharsets.UTF_8));
		assertTrue(kihu.LoadBoard("mate16.csa"));
		kihu.actionPerformed(new ActionEvent(this,0,"探索開始"));
		// The mating gold move from 27 to 16 is shown without promotion as ▲１六金.
		assertTrue(text(),text().startsWith("▲１六金\n"));
	}

	@Test
	public void otherMenuToolsRunOnTheLoadedGame() throws Exception{
		KihuList kihu=applet.kihu;
		Files.write(new File("game.csa").toPath(),CSA.getBytes(StandardCharsets.UTF_8));
		kihu.Load("game.csa");
		kihu.Direct(1);
		applet.actionPerformed(new ActionEvent(this,0,"指し手生成テスト"));
		assertTrue(text(),text().matches("(?s)1:.* \\d+\\n.*"));

		applet.actionPerformed(new ActionEvent(this,0,"１局探索テスト"));
		// Six positions from the five-move record, plus a total line.
		assertEquals(7,text().split("\n").length);	//５手の棋譜の６局面と合計
		assertTrue(text().startsWith("  0: "));

		double[] before=applet.search.evalst.weight.clone();
		kihu.Direct(1);
		synchronized(out){out.reset();}
		applet.actionPerformed(new ActionEvent(this,0,"評価関数のテスト"));
		// ok/total is printed for the five record moves.
		assertTrue(replies(),replies().matches("(?s).*\\n\\d/5 \\d+ %\\n.*"));
		assertEquals(2,kihu.nowtesuu);	//表示していた局面に戻る
		// The learning pass must have changed at least one weight.
		assertFalse(java.util.Arrays.equals(before,applet.search.evalst.weight));
	}

	@Test
	public void bookInThePageArgIsPlayedOrGivesBonus() throws Exception{
		BannData b=new BannData();
		int[] start=new int[80];
		int n=0;
		for (int z=11;z<=99;z++){if (b.bann[z]!=0){start[n++]=z;start[n++]=b.bann[z];}}
		String pos=arg(java.util.Arrays.copyOf(start,n),new int[0],0);
		// The book lists two moves, their m, t and c arrays, and a match mode filled in by the
		// format call.
		String book="{\"s\":[\"2726FU\",\"7776FU\"],\"m\":[1,1],\"t\":[0,0],\"c\":[3,0],\"match\":%d}";
		//完全一致：定跡手を指す
		assertEquals(27*128+26,applet.search(1,pos.replace("@@0@",String.format("@"+book+"@0@",1))));
		//部分一致：選んだ定跡手に10、ほかの定跡手に7の加点
		applet.search(1,pos.replace("@@0@",String.format("@"+book+"@0@",2)));
		int[] eval=applet.search.evalte.eval;
		// With partial match, the chosen book move gets 10 and the other gets 7, so the two sum to
		// 17.
		assertEquals(17,eval[27*128+26]+eval[77*128+76]);
		// A move outside the book gets no bonus.
		assertEquals(0,eval[37*128+36]);
		//同じ数なら両方の手が選ばれる
		java.util.Set<Integer> played=new java.util.HashSet<Integer>();
		String even=pos.replace("@@0@",String.format("@"+book.replace("[3,0]","[1,1]")+"@0@",1));
		for (int i=0;i<40;i++){played.add(applet.search(1,even));}
		// With equal counts of 1 and 1, 40 searches must play both book moves.
		assertEquals(2,played.size());
	}

	@Test
	public void newestSavedBoardSortsLast() throws Exception{
		File dir=new File("saved");
		dir.mkdirs();
		String[] names={"00002.csa","00010.csa","00003.csa","note.csa","00004.kif"};
		for (int i=0;i<names.length;i++){
			File f=new File(dir,names[i]);
			Files.write(f.toPath(),new byte[0]);
			// Timestamps rise by one second in array order, so among the three matching names
			// 00002.csa is oldest and 00003.csa newest.
			f.setLastModified(1000000000000L+i*1000);
		}
		File[] files=dir.listFiles(new CSAFilenameFilter());
		java.util.Arrays.sort(files,new LastModifiedComparator());
		assertEquals(3,files.length);
		assertEquals("00002.csa",files[0].getName());
		assertEquals("00003.csa",files[2].getName());
	}

	@Test
	public void searchHashKeepsRoomWhenAPositionIsStoredAgain(){
		//同じ局面の上書きで満杯にならない（探索・詰めろ・早詰みの登録）
		HashContents hash=applet.search.hash;
		BestData best=new BestData();
		for (int k=0;k<3;k++){
			hash.Reset();
			boolean stored=true;
			// Stores the same position HASH_SIZE+1 times; every store must succeed, showing that a
			// repeat does not use another slot; k selects which of the three setters is tried.
			for (int i=0;i<=HashContents.HASH_SIZE&&stored;i++){
				stored=k==0 ? hash.SetHashContents(best,1,0,0)
						:k==1 ? hash.SetHashContentsTumero(1,KIN52,0,0):hash.SetHashContentsTumi(1,KIN52,0);
			}
			assertTrue(stored);
		}
		// Empties the shared search hash so other tests start clean.
		hash.Reset();
	}
}
