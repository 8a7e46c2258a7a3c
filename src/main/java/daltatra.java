/*
 * Runs a board-game engine inside an applet and lets the hosting page drive it. Page script calls
 * analyze or search2, which store the side and an '@'-separated position string in static fields,
 * set status to SEARCH_RUNNING and start a thread on run. run parses that string through search,
 * asks Search for a move, and sends a comma-separated reply to the page's callExternalInterface
 * unless the stop flag was set. analyze first raises that flag and waits for any running search to
 * finish. init builds the engine objects, menus and a drawing panel; drawGraphics records where
 * each piece is drawn so that mouse clicks can pick a piece and a target square.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JApplet;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import net.arnx.jsonic.JSON;

import netscape.javascript.JSObject;

/**
 * Applet that shows a daltatra board, answers page script calls through search2 and analyze, and
 * reports results back to the page through callExternalInterface.
 */
public class daltatra extends JApplet implements ActionListener,MouseListener,Runnable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Top-left pixel offset of the board image. Both drawing and click hit-testing add these, so
	 * changing them moves both together.
	 */
	private static final int BANNLEFT=100,BANNTOP=100;
	/**
	 * When true, init loads no images and drawGraphics returns at once.
	 */
	private static boolean upload = false;
	public BannData bann;
	public EvalS eval;
	public Search search;
	public Debug debug;
	public KihuList kihu;

	private Image img[];
	private Image back;
	/**
	 * komastate 0 waits for a piece click and 1 waits for a target. fetchoxy holds the chosen
	 * square (11..99), or 1/-1 for a piece in hand of side 0/1. fetchkoma holds the board value or
	 * the hand index.
	 */
	private int fetchkoma,fetchoxy,komastate;
	/**
	 * Parallel arrays rebuilt on each paint: rectangle i is where the piece described by
	 * komapoint[i] was drawn (x = square or hand side, y = piece value or hand index).
	 */
	private Rectangle komarect[];
	private Point komapoint[];

	public static int SEARCH_READY=1;
	public static int SEARCH_RUNNING=2;
	
	/**
	 * Static hand-off from analyze/search2 to the run thread; being static, they are shared by
	 * every applet instance.
	 */
	private static String inputteban;
	private static String inputarg;
	private static int status = SEARCH_READY;
	private static int mode   = SEARCH_READY;
	private static int loop_i = 0;
	
	public void run() {
		JSObject window = JSObject.getWindow(this);
		int te,num;
		num = 0;
		int teban=0;
		te=1;
		StringBuffer output = new StringBuffer();
		JyousekiData jdata = null;

		try {
			// A null or non-numeric side makes valueOf throw, which lands in the catch and yields
			// the failure reply.
			teban = Integer.valueOf(inputteban);
			if (inputarg == null) throw new Exception();
			if(teban!=1 && teban!=-1) {
				throw new Exception();
			}
			// search returns 0 when its own legality check fails, so the IsEnable test below also
			// rejects that case.
			te = search(teban,inputarg);
			if(!bann.IsEnable(teban,te&0xffff,true)) {
				throw new Exception();
			}
			// mode 0 comes from analyze and produces "0,te,x". For example, te=1234 with no
			// tumerare gives "0,1234,0".
			if (mode == 0)
			{
				output.append(String.format("%d",mode));
				output.append(String.format(",%d",te));
				// Bits above the low 16 are set. In that case TumeSearchMain runs for the other
				// side (-teban), and a nonzero result is stored on search for the reply.
				if( te > 65535 ) {
					int ret = search.tume.TumeSearchMain(-teban,200,40,true,false,null);
					if (ret != 0) {
						search.tumerare = true;
						search.tumerare_te = ret;
					}
				}
				if (search.tumerare) {
					output.append(String.format(",%d",search.tumerare_te));
				}
				else {
					output.append(String.format(",0",search.tumerare_te));
				}
			}
			else if (mode == 1)
			{
				// mode 1 comes from search2 and produces just "1,te".
				output.append(String.format("%d",mode));
				output.append(String.format(",%d",te));
			}
			else {
				throw new Exception();
			}
		} catch(Exception e) {
			e.printStackTrace();
			// Any failure discards partially built output, so the page gets only the fixed failure
			// text.
			output = new StringBuffer();
			output.append("分析失敗");
		}
		// The stop flag is read before status is reset, so a waiting analyze call cannot clear it
		// first; the waiting call is released even when this result is thrown away.
		boolean stopped = search.stopflag;
		status = SEARCH_READY;
		if (stopped) 
		{
			search.stopflag = false;
			return;
		}
		// The page function receives a single string argument.
		Object [] args=new Object [1]; args[0]=output.toString();
		window.call("callExternalInterface",args);                
	}

	public void init() 
	{
		try
		{
			bann = new BannData();
			eval = new EvalS(bann);
			kihu = new KihuList(bann,this);
			debug = new Debug(bann,kihu,this);
			// A max heap above 120 MiB selects the larger table sizes passed to Search; the last
			// argument is 1024 either way.
			if ((int)(Runtime.getRuntime().maxMemory() / 1024 / 1024) > 120) {
				search = new Search(bann,debug,kihu,1000000,1000000,1024);
			}
			else {
				search = new Search(bann,debug,kihu,500000,300000,1024);
			}
			// KihuList was built before Search existed, so its search reference is filled in here.
			kihu.search = search;
			komastate=0; fetchkoma=0; fetchoxy=0;
			// 40 slots, one per piece in a daltatra set, record the clickable rectangle and identity
			// of each drawn piece.
			komarect=new Rectangle[40];
			komapoint=new Point[40];
			for(int i=0;i<40;i++) 
			{ komarect[i]=new Rectangle();
			  komapoint[i]=new Point();
			}
			addMouseListener(this);
			if (!upload) {
				// Images load relative to the code base. Indexes 1..14 hold one side and 15..28
				// the other, because drawGraphics maps a negative board value k to image -k+14.
				back=getImage(getCodeBase(),"../gra/kaya.png");
				img=new Image[30];
				img[1]  =getImage(getCodeBase(),"../ko/Sfu.png");
				img[2]  =getImage(getCodeBase(),"../ko/Skyo.png");
				img[3]  =getImage(getCodeBase(),"../ko/Skei.png");
				img[4]  =getImage(getCodeBase(),"../ko/Sgin.png");
				img[5]  =getImage(getCodeBase(),"../ko/Skaku.png");
				img[6]  =getImage(getCodeBase(),"../ko/Shi.png");
				img[7]  =getImage(getCodeBase(),"../ko/Sto.png");
				img[8]  =getImage(getCodeBase(),"../ko/Snkyo.png");
				img[9]  =getImage(getCodeBase(),"../ko/Snkei.png");
				img[10] =getImage(getCodeBase(),"../ko/Sngin.png");
				img[11] =getImage(getCodeBase(),"../ko/Suma.png");
				img[12] =getImage(getCodeBase(),"../ko/Sryu.png");
				img[13] =getImage(getCodeBase(),"../ko/Skin.png");
				img[14] =getImage(getCodeBase(),"../ko/Sou.png");
				
				img[15] =getImage(getCodeBase(),"../ko/Gfu.png");
				img[16] =getImage(getCodeBase(),"../ko/Gkyo.png");
				img[17] =getImage(getCodeBase(),"../ko/Gkei.png");
				img[18] =getImage(getCodeBase(),"../ko/Ggin.png");
				img[19] =getImage(getCodeBase(),"../ko/Gkaku.png");
				img[20] =getImage(getCodeBase(),"../ko/Ghi.png");
				img[21] =getImage(getCodeBase(),"../ko/Gto.png");
				img[22] =getImage(getCodeBase(),"../ko/Gnkyo.png");
				img[23] =getImage(getCodeBase(),"../ko/Gnkei.png");
				img[24] =getImage(getCodeBase(),"../ko/Gngin.png");
				img[25] =getImage(getCodeBase(),"../ko/Guma.png");
				img[26] =getImage(getCodeBase(),"../ko/Gryu.png");
				img[27] =getImage(getCodeBase(),"../ko/Gkin.png");
				img[28] =getImage(getCodeBase(),"../ko/Gou.png");
			}
			// Every menu item is dispatched by its label text in actionPerformed; three of the 定跡
			// items start disabled.
			JMenuBar menuBar = new JMenuBar();
			JMenu menu = new JMenu("File");
			JMenuItem menuItem = new JMenuItem("棋譜読込");
			menu.add(menuItem);
			menuItem.addActionListener(this);
			menuItem = new JMenuItem("局面読込");
			menu.add(menuItem);
			menuItem.addActionListener(this);
			menuItem = new JMenuItem("棋譜一括読込");
			menu.add(menuItem);
			menuItem.addActionListener(this);
			menuItem = new JMenuItem("棋譜保存");
			menu.add(menuItem);
			menuItem.addActionListener(this);
			menuItem = new JMenuItem("サーバから対戦棋譜保存");
			menu.add(menuItem);
			menuItem.addActionListener(this);
			menuBar.add(menu);

			menu = new JMenu("定跡");
			menuItem = new JMenuItem("定跡登録(一括)");
			menuItem.setEnabled(false);
			menu.add(menuItem);
			menuItem.addActionListener(this);
			menuItem = new JMenuItem("定跡登録(大会用)");
			menuItem.setEnabled(false);
			menu.add(menuItem);
			menuItem.addActionListener(this);
			menuItem = new JMenuItem("定跡削除");
			menuItem.setEnabled(false);
			menu.add(menuItem);
			menuItem.addActionListener(this);
			menuItem = new JMenuItem("定跡ファイル出力");
			menu.add(menuItem);
			menuItem.addActionListener(this);
			menuBar.add(menu);

			menu = new JMenu("GAE");
			menuItem = new JMenuItem("勝ち切れ問題作成(GAE)");
			menu.add(menuItem);
			menuItem.addActionListener(this);
			menuItem = new JMenuItem("詰将棋作成(GAE)");
			menu.add(menuItem);
			menuItem.addActionListener(this);			
			menuItem = new JMenuItem("GAETest");
			menu.add(menuItem);
			menuItem.addActionListener(this);			
			menuBar.add(menu);

			setJMenuBar(menuBar);
			menu = new JMenu("その他");
			menuItem = new JMenuItem("詰将棋作成（1手詰)");
			menu.add(menuItem);
			menuItem.addActionListener(this);
			menuItem = new JMenuItem("詰将棋作成");
			menu.add(menuItem);
			menuItem.addActionListener(this);
			menuItem = new JMenuItem("勝ち切れ将棋作成");
			menu.add(menuItem);
			menuItem.addActionListener(this);
			menuItem = new JMenuItem("１局探索テスト");
			menu.add(menuItem);
			menuItem.addActionListener(this);
			menuItem = new JMenuItem("詰将棋テスト");
			menu.add(menuItem);
			menuItem.addActionListener(this);
			menuItem = new JMenuItem("指し手生成テスト");
			menu.add(menuItem);
			menuItem.addActionListener(this);
			menuItem = new JMenuItem("終盤問題のテスト");
			menu.add(menuItem);
			menuItem.addActionListener(this);
			menuItem = new JMenuItem("評価関数のテスト");
			menu.add(menuItem);
			menuItem.addActionListener(this);
			JCheckBoxMenuItem checkmenuItem = new JCheckBoxMenuItem("局面編集");
			menu.add(checkmenuItem);
			menuItem = new JMenuItem("リスト生成");
			menu.add(menuItem);
			menuItem.addActionListener(this);
			menuItem = new JMenuItem("勝ち切れ掲示板登録");
			menu.add(menuItem);
			menuItem.addActionListener(this);
			menuBar.add(menu);
			setJMenuBar(menuBar);
			// The panel draws nothing itself; it delegates to drawGraphics.
			GraphicsPanel panel = new GraphicsPanel();
			panel.setLocation(0, 0);
			panel.setSize(1000, 600);
			getContentPane().add(panel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Resets the search state and always reports 1 to the page.
	 */
	public int state() {
		System.out.println("init");
		search.Reset();
		return 1;
	}
	/**
	 * Starts run in mode 1 without checking status or waiting, unlike analyze. Returns 1 once the
	 * thread starts, or -1 on an exception.
	 */
	public int search2(String tebanstr,String arg) {
		Thread thread = null;
		try {
			status = SEARCH_RUNNING;
			search.stopflag = false;
			inputteban = tebanstr;
			inputarg = arg;
			mode = 1;
			thread = new Thread(this);
			thread.start();
			return 1;
		} catch(Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	public int analyze(String tebanstr,String arg) {
		Thread thread = null;
		System.out.printf("ANALYZE %d\n",++loop_i);
		try {
			// A search is still running: stopflag asks it to quit, then status is polled every 100
			// ms for at most 99 waits (about 9.9 s).
			if (status == SEARCH_RUNNING) {
				search.stopflag = true;
				Object lockobj = new Object();
				int i;
				for (i = 1;i < 100;i++) {
					System.out.printf("WAIT LOOP %d\n",i);
					synchronized (lockobj) {
						// wait on a private lock is used only as a timed sleep; nothing notifies
						// it.
						lockobj.wait(100);
					}
					if (status == SEARCH_READY) break;
				}
				// i reaches 100 only if the loop ended without seeing SEARCH_READY, so analyze
				// returns -1 and starts nothing.
				if (i == 100) {
					System.out.println("Timeout");
					throw new Exception();
				}
			}
			status = SEARCH_RUNNING;
			// The flag is cleared again so the new search is not stopped by the request meant for
			// the old one.
			search.stopflag = false;
			inputteban = tebanstr;
			inputarg = arg;
			mode = 0;
			thread = new Thread(this);
			thread.start();
		} catch(Exception e) {
			e.printStackTrace();
			return -1;
		}
		System.out.printf("ANALYZE %d END\n",loop_i);
		return 1;
	}
	
	public int search(int teban,String arg) {
		int num = 0,te=0,tactics=-1,level=2,countSen=0;
		JyousekiData jdata = null;
		if( arg != null ) {
			// Field layout: param[0..88] fill bann[11..99], and param[89..116] fill hand counts
			// for 2 sides × 14 kinds. param[117] is JSON for JyousekiData (empty means null),
			// param[118] is tactics, param[119] is level, param[120] is countSen, and moves follow
			// from param[121]. With a null arg the board is left as is, with level 2, tactics -1
			// and no JyousekiData.
			String param[] = arg.split("@");

			for (int i = 11;i <= 99;i++) {
				bann.bann[i] = Integer.valueOf(param[num++]);
			}
			for (int j = 0;j <= 1;j++) {
				for (int i = 1;i <= 14;i++) {
					bann.motidata[j][i] = Integer.valueOf(param[num++]);
				}
			}
			String temp = param[num++];
			if (temp.length() > 0) {
				jdata = JSON.decode(temp, JyousekiData.class);
			}
			temp = param[num++];
			tactics = Integer.valueOf(temp);
			temp = param[num++];
			level = Integer.valueOf(temp);

			// A string that ends after level, or has bad entries here, makes the catch leave
			// kihu.countSen at 0 instead of failing the whole call.
			try
			{
				// SENテーブル取得
				temp = param[num++];
				System.out.println(temp);
				if (temp != null) countSen = Integer.valueOf(temp);
				else countSen = 0;
				// listSen is refilled from index 0 on each call, so entries from an earlier call
				// are overwritten rather than kept.
				kihu.countSen = 0;

				for (int i = 0;i < countSen;i++) {
					temp = param[num++];
					System.out.println(temp);
					int tempTe = Integer.valueOf(temp);
					kihu.listSen[kihu.countSen++] = tempTe;
				}
			}
			catch (Exception e) {
				kihu.countSen = 0;
			}
		}
		bann.RestructKiki();
		// Level 3 is raised to 4 before setThinkParam.
		if( level == 3 ) level=4;
		try {
			int mode=0;
			if( mode == 0 ) {
				bann.RestructKiki();
				search.setThinkParam(level,tactics,true);
				te=search.Start(teban,jdata,0,true);
			}
			else if( mode == 1 ) {
				bann.RestructKiki();
				debug.Init(false);
				Debug.setOutput(true);
				search.setThinkParam(4,tactics,true);
				BestData best=new BestData();
				search.hash.Reset();
				search.tumero.ThinkTumero(best,1);
				debug.Update(0);
				System.out.println(search.tume.sumtime/1000/1000);
				System.out.println(search.tume.tumekyokumen);
			}
			else {
				debug.Init(false);
				Debug.setOutput(true);
				bann.RestructKiki();
				search.setThinkParam(2,tactics,true);
				search.tume.Init();
				long before = System.nanoTime();
				te=search.tume.TumeSearchMain(teban,10000,50,false,false,null);
				System.out.println(search.tume.tumekyokumen);
				if( te != 0 ) System.out.printf("%dmsec count=%d\n",(System.nanoTime()-before)/1000/1000,search.tume.tumekyokumen);
				else System.out.println("NOT TUMI");
				debug.Update(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only the low 16 bits are checked as a move; an illegal result is reported as 0.
		if(!bann.IsEnable(teban,te&0xffff,true)) {
			System.out.println("Internal Error"+te);
			return 0;
		}
		// The move is played only to test whether it leaves teban's king in check, and Modosu then
		// restores the parsed position.
		bann.Susumeru(teban,te&0xffff);
		if(bann.IsOute(teban)&&te!=0) {
			System.out.println("this move cannot avoid to be captured King"+BannData.OXY(te)+BannData.NXY(te));
		}
		bann.Modosu();
		return te;
	}

	public void actionPerformed(ActionEvent event)
	{
		String str = event.getActionCommand();
		// Each label is compared in its own if. The labels are all distinct, so a click runs at
		// most one action.
		if(str.compareTo("棋譜読込")==0) 
		{ kihu.Load(null);
		  // Loading replaces the position, so the board is repainted.
		  repaint();
		}
		if(str.compareTo("局面読込")==0) 
		{ kihu.LoadBoard(null);
		  repaint();
		}

		if(str.compareTo("棋譜保存")==0) 
		{ kihu.SaveCSA();
		}

		if(str.compareTo("定跡登録(一括)")==0) 
		{ kihu.RegistJyouseki();
		}
		if(str.compareTo("定跡登録(大会用)")==0) 
		{ kihu.RegistJyousekiTaikai(-1);
		}

		if(str.compareTo("定跡削除")==0) 
		{ kihu.DeleteJyouseki();
		}

		if(str.compareTo("定跡ファイル出力")==0) 
		{ kihu.makeJyousekiFile();
		}

		if(str.compareTo("サーバから対戦棋譜保存")==0) 
		{ kihu.saveTaisen();
		}

		if(str.compareTo("棋譜一括読込")==0) 
		{ kihu.loadTaisen();
		}

		if(str.compareTo("詰将棋作成")==0) 
		{ kihu.makeTumeDaltatra();
		}

		if(str.compareTo("詰将棋作成（1手詰)")==0) 
		{ System.out.println("PASS");
			kihu.makeTumeDaltatraOneMove();
		}

		if(str.compareTo("勝ち切れ将棋作成")==0) 
		{ kihu.makeKatikireDaltatra();
		}

		if(str.compareTo("詰将棋テスト")==0) 
		{ kihu.TumeDaltatraTest();
		}

		if(str.compareTo("１局探索テスト")==0) 
		{ kihu.SearchGameTest();
		}

		if(str.compareTo("指し手生成テスト")==0) 
		{ kihu.MakeSasiteTest();
		}

		if(str.compareTo("終盤問題のテスト")==0)
		{ kihu.SearchProblem();
		}

		if(str.compareTo("評価関数のテスト")==0)
		{ BonanzaMethod bonanza = new BonanzaMethod(bann,kihu,search);
			bonanza.Study();
		}
		
		if(str.compareTo("勝ち切れ問題作成(GAE)")==0) 
		{ kihu.RegistKatikireGAE();
		}
		if(str.compareTo("詰将棋作成(GAE)")==0) 
		{ kihu.RegistTumeDaltatraGAE();
		}
		if(str.compareTo("リスト生成")==0) 
		{ kihu.makeKihuList();
		}
		if(str.compareTo("勝ち切れ掲示板登録")==0) 
		{	kihu.registBBS();
		}
		if(str.compareTo("GAETest")==0) 
		{ kihu.GAETest();
		}
	}
// マウス　イベント
 public void mouseClicked(MouseEvent e)
 { int x,y,te=0;
 	Point p;
 	// Maps a hand index (fetchkoma) to the number placed above the target square in a drop move;
 	// for example, index 13 gives 4.
 	int utinum[]={-1,0,1,2,3,5,6,-1,-1,-1,-1,-1,-1,4,-1};
 	p=e.getPoint();
 	// Click y is shifted by 20 before being compared with the rectangles recorded during panel
 	// painting.
 	p.y-=20;
 	System.out.println("X:"+p.x+" Y:"+p.y+"state"+komastate);
	// The first recorded rectangle containing the point wins.
	if(komastate == 0) // 指す駒を選択
 	{ for(int i=0;i<40;i++)
 		{ if(komarect[i].contains(p)) 
 			{ komastate=1;
 			fetchoxy=komapoint[i].x;
 			fetchkoma=komapoint[i].y;
 		 	System.out.println(""+komapoint[i].x+" "+komapoint[i].y);
 			repaint();
 			return;
 			}
 		}
 	}
	else if(komastate == 1) // 移動先選択
 	{ if(p.x>=BANNLEFT+10 && p.x<=BANNLEFT+397 && p.y>=BANNTOP+10 && p.y<=BANNTOP+442)
    { x=10-((p.x-BANNLEFT-10+43)/43);
      // Row from y: for p.y = BANNTOP+60, (50+48)/48 = 2, matching row 2 drawn at 58..106.
      y=(p.y-BANNTOP-10+48)/48;
	  if( fetchoxy>=11 && fetchoxy<=99 ) {
        // Board move: from*128 + to, so 77 to 76 gives 77*128+76 = 9932.
        te=fetchoxy*128+(x*10+y);
      } else {
        te=utinum[fetchkoma]*128+(x*10+y);
      }
      System.out.printf("oxy=%d koma=%d x=%d y=%d \n",fetchoxy,fetchkoma,x,y);
      if(bann.IsEnable(kihu.teban,te,false))
      { if((e.getModifiers()&InputEvent.BUTTON3_MASK)!=0) 
		{  if(bann.isnari(BannData.POS(kihu.teban),Math.abs(fetchkoma),bann.getbanny(fetchoxy),y)>0) te+=32768;}
        
        // The move is recorded before it is applied. maxtesuu is cut back to the current move, and
        // the side to move flips.
        kihu.WriteKihu(te,0);
        bann.Susumeru(kihu.teban,te);
        kihu.nowtesuu++;
        kihu.maxtesuu=kihu.nowtesuu;
        kihu.teban*=-1;
        repaint();
      } else {
        System.out.println("Invalid Move"+te);
      }
    }
 	    	// Any second click clears the selection, even one outside the board.
 	    	komastate=0;
 	  	repaint();
    }

 }
 public void mouseReleased(MouseEvent e){}
 public void mouseEntered(MouseEvent e){}
 public void mouseExited(MouseEvent e){}
 public void mousePressed(MouseEvent e){}

	public void drawGraphics(Graphics g) 
	{int i,j,k=0,komasum=0;
	if( upload ) return;
 	g.drawImage(back,BANNLEFT,BANNTOP,410,454,this);
 	for(i=1;i<=9;i++)
 	{ for(j=1;j<=9;j++)
 		{
 		// The chosen board square is filled red before its piece is drawn over it.
 		if((komastate==1)&&(j*10+i==fetchoxy)) 
 			{g.setColor(Color.red);
 			g.fillRect(BANNLEFT+(9-j)*43+10,BANNTOP+(i-1)*48+10,43,48);
 			} 
 		k=bann.getbann(j*10+i);
 		if(k<0)k=-k+14;
 		if(k!=0)
 			{
 			g.drawImage(img[k],BANNLEFT+(9-j)*43+10,BANNTOP+(i-1)*48+10,43,48,this);
 		 	// Each drawn piece takes the next slot; more than 40 pieces on board and in hand
 		 	// together would overrun the arrays.
 		 	komarect[komasum].x=BANNLEFT+(9-j)*43+10;
 		 	komarect[komasum].y=BANNTOP+(i-1)*48;
 		 	komarect[komasum].width=43;
 		 	komarect[komasum].height=48;
 		 	komapoint[komasum].x=j*10+i;
 		 	komapoint[komasum].y=bann.getbann(j*10+i);
 		 	komasum++;
 			}
 		}
 	}
 	
 	// 持ち駒
	int num=0,num2=0,mx=0,mx2=0,x=0,x2=0;
 	// Only hand indexes 1..13 are counted and drawn.
 	for(i=1;i<14;i++) {
 		num += bann.getmotidata(0,i);
 		num2 += bann.getmotidata(1,i);
 	}
 	// Spacing shrinks as hands grow: 5 pieces gives min(50, 82) = 50, while 12 pieces gives 410/12
 	// = 34, so the 43-pixel images overlap.
 	if(num>0) mx = Math.min(50,410/num);
 	if(num2>0) mx2 = Math.min(50,410/num2);
   for(i=1;i<14;i++)
   {
        //選択された駒は赤で表示
        if(komastate==1&&Math.abs(fetchoxy)==1&&i==fetchkoma)
        { g.setColor(Color.red);
         	// fetchoxy 1 selects side 0's row at y=550, and -1 selects side 1's row at y=50.
         	if(fetchoxy==1) 
 			{g.fillRect(BANNLEFT+x,550,43,48);
     		}
     		else
     		{g.fillRect(BANNLEFT+x2,50,43,48);
    		}
        }
        for(j=0;j<bann.getmotidata(0,i);j++)
        {
        	g.drawImage(img[i],BANNLEFT+x,550,43,48,this);
        	komarect[komasum].x=BANNLEFT+x;
        	komarect[komasum].y=550;
        	komarect[komasum].width=43;
        	komarect[komasum].height=48;
        	komapoint[komasum].x=1;
        	komapoint[komasum].y=i;
        	komasum++;
    		x+=mx;
        }
        for(j=0;j<bann.getmotidata(1,i);j++)
        {
        	// Side 1's hand uses images i+14 and records -1 as its side.
        	g.drawImage(img[i+14],BANNLEFT+x2,50,43,48,this);
        	komarect[komasum].x=BANNLEFT+x2;
        	komarect[komasum].y=50;
        	komarect[komasum].width=43;
        	komarect[komasum].height=48;
        	komapoint[komasum].x=-1;
        	komapoint[komasum].y=i;
        	komasum++;
    		x2+=mx2;
        }
    }
 }

	class GraphicsPanel extends JPanel { // 内部クラス
		public GraphicsPanel() {}
		public void paintComponent(Graphics g) {
			Color c =new Color(191,255,191);
         	// Setting the background before super.paintComponent lets that call clear with the new
         	// colour before the board is drawn on top.
         	setBackground(c);		// 背景色
        	super.paintComponent(g);	// 絶対にコールっ
         	drawGraphics(g);			// 描画
      	}
	}
}
