/*
 * Keeps a shogi game record in step with a shared BannData board and an AWT list, and drives
 * replay, loading, saving and server calls from one object. Each move is stored three ways in
 * parallel 1-based arrays: an int code in kihu, six-character CSA text in kihucsa and Japanese
 * text in kihuKIF. All three are filled by WriteKihu while the loaders replay moves with
 * bann.IsEnable and bann.Susumeru. nowtesuu, maxtesuu and teban must move together: Next and Prev
 * change all three, and every loader first resets them and the list. The remaining methods post
 * opening data and puzzles over HTTP, or run batch jobs over numbered record and puzzle files that
 * build puzzles, time the search engine and export JSON.
 */
import java.awt.Button;
import java.awt.FileDialog;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.border.EtchedBorder;
import javax.swing.tree.DefaultMutableTreeNode;

import net.arnx.jsonic.JSON;

/**
 * Listens to its own list and buttons; list double-clicks and selection changes both end in
 * Direct.
 */
public class KihuList implements ActionListener,ItemListener{
	/**
	 * The board every load and replay step changes in place; LoadBoard and LoadBoardCSA replace
	 * its bann and motidata arrays outright.
	 */
	BannData bann;//盤クラスのインスタンス
	/**
	 * Used by the batch puzzle and test methods for engine moves and mate searches.
	 */
	Search search;//探索クラスのインスタンス
	/**
	 * Moves currently applied to bann, from 0 to maxtesuu; kihu[nowtesuu+1] is the move Next
	 * plays.
	 */
	public int nowtesuu;//現在の手数
	/**
	 * Count of valid entries in kihu, kihucsa and kihuKIF, which are used from index 1.
	 */
	public int maxtesuu;//最大手数(棋譜の手数)
	/**
	 * Code is origin*128 + destination, plus 32768 for a promotion; squares are file*10+rank, and
	 * drops put a hand index 0–6 in the origin. WriteKihu writes only from index 1, so the 1000
	 * slots hold at most 999 moves.
	 */
	public int kihu[];//16ビット表現の棋譜（持ち駒含む）
	/**
	 * Six characters without the leading sign, e.g. 7776FU; getCSAString adds the sign.
	 */
	public String kihucsa[];//CSA形式の棋譜
	public String kihuKIF[];//KIF形式の文字列
	/**
	 * 1 when the first player (先手) is to move, -1 for the second; every applied move multiplies it
	 * by -1.
	 */
	public int teban;//現在の手番
	/**
	 * getCSAString starts its +/- alternation from init_teban*isrev.
	 */
	public int init_teban;//初期の手番
	/**
	 * 1 writes squares as stored; any other value makes WriteKihu mirror them to (10-x, 10-y) and
	 * use bann.ReverseSasite for the CSA text.
	 */
	public int isrev;//盤面を逆にするかどうか
	/**
	 * Batch methods set it during bulk loads so WriteKihu skips adding list rows, and clear it
	 * when done.
	 */
	public boolean hide;//棋譜をリストに表示しないかどうか
	public int countSen;//駒音のバッファの個数
	public int listSen[];//どの駒音を再生するか
	/**
	 * Owner component: the constructor adds every widget to it, Next and Prev repaint it, and
	 * engine searches go through its search method.
	 */
	private daltatra applet;//shogiクラスのインスタンス
	/**
	 * Row i shows move i+1; Next, Prev and WriteKihu keep the selected row at nowtesuu-1.
	 */
	private List myList;//リスト
	/**
	 * [0] is the multi-line result area; [1] shows the index of the game loaded from a match file.
	 */
	private JTextArea[] myTextArea;//定跡の表示欄など
	/**
	 * The label text of each button is also its AWT action command, which actionPerformed matches.
	 */
	private Button[] myButton;//≪＜＞≫などのボタン
	public JTree myTree;
	/**
	 * Games read by loadTaisen; jsonnow is the 1-based number of the one shown and jsonmax the
	 * game count, and the two bound the 前/次 buttons.
	 */
	private JSONKihu jsonkihu;
	private int jsonnow;
	private int jsonmax;
	/**
	 * runid values posted by RegistKatikireGAE and RegistTumeDaltatraGAE.
	 */
	public final static int REGIST_KATIKIRE_POST=9;//勝ち切れ将棋登録用
	public final static int REGIST_TUME_POST=13;//詰将棋登録用
	/**
	 * Endpoint for opening lookups and registrations (runid 2, 3 and 999).
	 */
	public final static String serverpath="http://localhost:8080/openings";
	/**
	 * Second service, used for match logs (runid 8), the daily uploads and the reads in registBBS.
	 */
	public final static String serverpath2="http://daltatra-server.example/guestbook";
	/*駒の日本語名*/
	String name[]={"","歩","香","桂","銀","角",
		"飛","と","成香","成桂","成銀","馬","龍","金","王","歩","香","桂",
		"銀","角","飛","と","成香","成桂","成銀","馬","龍","金","王"};
	/*筋の全角数字*/
	String num1[]={"","１","２","３","４","５","６","７","８","９"};
	/*段の漢数字*/
	String num2[]={"","一","二","三","四","五","六","七","八","九"};
	/*駒のCSA変換用テーブル*/
	String komatable[]={"","FU","KY","KE","GI","KA","HI",
			"TO","NY","NK","NG","UM","RY","KI","OU"};
	/*成か不成か*/
	String nari[]={"","成"};
	/*先手と後手*/
	String sengo[]={"▲","△"};

	/** コンストラクタ
	 * @param bannclass
	 * @param apl
	 */
	KihuList(BannData bannclass,daltatra apl){		
		kihu=new int[1000];
		kihucsa=new String[1000];
		kihuKIF=new String[1000];
		listSen=new int[32];
		bann=bannclass;
		applet=apl;
		hide=false;
		/* 変数の初期化類 */
		teban=1;
		init_teban=1;
		isrev=1;
		// Four visible rows, single selection; both listeners are this object.
		myList=new List(4,false);
		myList.setLocation(0,300);
		myList.setSize(100,150);
		myList.addActionListener(this);
		myList.addItemListener(this);
		// Null layout: every component below gets explicit pixel bounds through setLocation and
		// setSize.
		apl.setLayout(null);
		apl.add(myList);

        myTextArea=new JTextArea[2];
		myTextArea[0]=new JTextArea();
		myTextArea[0].setLocation(540,130);
		myTextArea[0].setSize(300,150);
		myTextArea[0].setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		// The scroll pane, not the text area, is added to apl, so the pane's bounds decide
		// placement.
		JScrollPane scrollpane=new JScrollPane(myTextArea[0],JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		apl.setLayout(null);
		scrollpane.setLocation(540,130);
		scrollpane.setSize(300,150);
		apl.add(scrollpane);
        
		myTextArea[1]=new JTextArea();
		myTextArea[1].setLocation(30,500);
		myTextArea[1].setSize(40,20);
		myTextArea[1].setBorder(new EtchedBorder(EtchedBorder.RAISED));
		apl.setLayout(null);
		apl.add(myTextArea[1]);
      		
        DefaultMutableTreeNode root=new DefaultMutableTreeNode("JavaDrive");
		// The root is hidden by setRootVisible(false), so its label is never displayed.
		myTree=new JTree(root);
		myTree.setLocation(540,300);
		myTree.setSize(300,200);
		myTree.setRootVisible(false);
		myTree.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		
        JScrollPane scrollpane2=new JScrollPane(myTree,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollpane2.setLocation(540,300);
        scrollpane2.setSize(300,200);
		apl.add(scrollpane2);
        
		// Buttons 0–3 are the replay controls, 25 px apart; actionPerformed maps them to First,
		// Prev, Next and Last.
		String str[]={"≪","＜","＞","≫"};
		myButton=new Button[10];
		for(int i=0;i<4;i++){
			myButton[i]=new Button(str[i]);
			myButton[i].setLocation(0+25*i,460);
			myButton[i].setSize(25,20);
			apl.setLayout(null);
			apl.add(myButton[i]);
			myButton[i].addActionListener(this);
		}
		myButton[4]=new Button("定跡確認");
		myButton[4].setLocation(540,100);
		myButton[4].setSize(75,20);
		apl.setLayout(null);
		apl.add(myButton[4]);
		myButton[4].addActionListener(this);

		myButton[5]=new Button("探索開始");
		myButton[5].setLocation(690,100);
		myButton[5].setSize(75,20);
		apl.setLayout(null);
		apl.add(myButton[5]);
		myButton[5].addActionListener(this);

		// 前 and 次 step through games loaded by loadTaisen; the small text area placed between them
		// shows the game index.
		myButton[6]=new Button("前");
		myButton[6].setLocation(0,500);
		myButton[6].setSize(25,20);
		apl.setLayout(null);
		apl.add(myButton[6]);
		myButton[6].addActionListener(this);

		myButton[7]=new Button("次");
		myButton[7].setLocation(75,500);
		myButton[7].setSize(25,20);
		apl.setLayout(null);
		apl.add(myButton[7]);
		myButton[7].addActionListener(this);

		myButton[8]=new Button("定跡登録");
		myButton[8].setLocation(615,100);
		myButton[8].setSize(75,20);
		apl.setLayout(null);
		apl.add(myButton[8]);
		myButton[8].addActionListener(this);

		myButton[9]=new Button("評価関数");
		myButton[9].setLocation(765,100);
		myButton[9].setSize(75,20);
		apl.setLayout(null);
		apl.add(myButton[9]);
		myButton[9].addActionListener(this);


	}

	/**棋譜を読み込む
	 * @param str 読み込むファイルのフルパス
	 * @return 読み込みが成功したかどうか
	 */
	public boolean Load(String str){
		//パス未指定ならダイアログで選択
		if(str==null){
			// FileDialog gives a null directory on cancel; the path string is built before the
			// check but is dropped in that case.
			FileDialog loadDlg=new FileDialog(new JFrame(),"ファイルの読込",FileDialog.LOAD);
			loadDlg.toFront();
			loadDlg.setVisible(true);
			str=loadDlg.getDirectory()+loadDlg.getFile();
			if(loadDlg.getDirectory()==null){
				return false;
			}
		}

		// The extension test is a substring search on the whole path, all-lower or all-upper case
		// only; anything else returns false without touching the board.
		if(str.indexOf(".csa")!=-1||str.indexOf(".CSA")!=-1)
			return LoadCSA(str);
		else if(str.indexOf(".kif")!=-1||str.indexOf(".KIF")!=-1)
			return LoadKIF(str,null);
		else return false;
	}
	/**KIF形式の棋譜文字列を返す
	 * @return 戻り値 String
	 */
	public String getKIFString(){
		// Player names are fixed placeholders and every time is zero; LoadKIF can read the text
		// back because its pattern needs only the move number, the move text and the (origin).
		StringBuffer string=new StringBuffer();

		string.append("先手："+"先手"+"\r\n");
		string.append("後手："+"後手"+"\r\n");
		string.append("手数----指手---------消費時間--"+"\r\n");		
		for(int i=1;i<=maxtesuu;i++){
			String output;
			int oxy=bann.OXY(kihu[i]);
			String tesuu;
			// Right-aligns the move number in four characters: 7 gives '   7', 42 gives '  42',
			// 123 gives ' 123'.
			if(i<10)        tesuu="   "+i;
			else if(i<100)  tesuu="  "+i;
			else            tesuu=" "+i;
			String space;
			// Three-character moves such as ７六歩 get three spaces and longer ones such as ７七角成 get
			// one, which lines up the time column.
			if(kihuKIF[i].length()==3) space="   ";
			else space=" ";
			// Board moves add the origin, e.g. move 1 from 77 gives '   1 ７六歩(77)
			// (0:00/00:00:00)'; drops (origin below 11) already end in 打 and get no parentheses.
			if(oxy>=11)
				output=String.format("%s %s(%02d)%s(0:00/00:00:00)\r\n", tesuu,kihuKIF[i],oxy,space);
			else
				output=String.format("%s %s%s    (0:00/00:00:00)\r\n", tesuu,kihuKIF[i],space);
			string.append(output);
		}	
		return string.toString();
	}
	
	/**
	 * Parses KIF text from a UTF-8 file, or from input when filename is null, replaying each move
	 * on a reset board and recording it with WriteKihu. Returns false on an illegal move, keeping
	 * the moves before it, or on an IOException.
	 */
	public boolean LoadKIF(String filename,String input){
		// These local tables shadow the fields and use 竜 and 玉, matching the replacements applied
		// to each line below.
		String name[]={"","歩","香","桂","銀","角",
				"飛","と","成香","成桂","成銀","馬","竜","金","玉"};
		String num1[]={"","１","２","３","４","５","６","７","８","９"};
		String num2[]={"","一","二","三","四","五","六","七","八","九"};
		// Piece code to hand index for drops: 歩→0, 香→1, 桂→2, 銀→3, 金→4, 角→5, 飛→6; -1 marks pieces
		// that cannot be dropped.
		int utinum[]={-1,0,1,2,3,5,6,-1,-1,-1,-1,-1,-1,4,-1};
		Boolean ret=true;

		// Every loader resets board, side to move, orientation, counters and list before parsing,
		// so a failed parse leaves a partial record rather than the previous one.
		bann.BannSyoki(0);
		teban=1;
		init_teban=1;
		isrev=1;
		nowtesuu=0;
		maxtesuu=0;
		myList.removeAll();
		
		PrintStream sysout = null;
		FileInputStream fis = null;
		InputStreamReader in = null;
		BufferedReader br = null;
		ReadLine read=null;
		try{
			if(filename!=null){
				// Console stream with UTF-8 encoding, used only for the invalid-move message.
				sysout = new PrintStream(System.out, true, "UTF-8");// コンソールエンコードをUTF-8に
				fis = new FileInputStream(filename);// ファイルオープン
				in = new InputStreamReader(fis, "UTF-8");// 文字コード:UTF-8で入力
				br = new BufferedReader(in);
        	}			
			// ReadLine is handed both sources; br is null when no file name was given.
			read=new ReadLine(br,input);

			String line;
			int te;

			// Group 1 is the leading move number, group 2 the move text and group 3 the digits of
			// the last (nn) that can match. A trailing time like (0:00/00:00:00) cannot match
			// because it holds colons, and header lines fail because they do not start with a
			// digit.
			Pattern pattern=Pattern.compile("(^\\d+)(.*)\\((\\d+)\\)");
			int prev=0;
			while ((line = read.read()) != null) {// テキストファイルロード
				int  nxy=0,oxy=0,koma=0,nari=0,k=0;
				line = line.replace(" ", "");
				line = line.replace("　", "");
				line = line.replace("王", "玉");
				line = line.replace("龍", "竜");
				line = line.replace("打", "(00)");
				line = line.replace("▲", "");
				line = line.replace("△", "");
				
				Matcher matcher=pattern.matcher(line);
				if(matcher.find()){
					String temp3=matcher.group(2);
					// 同 reuses prev, the destination of the last parsed move. Otherwise a
					// full-width file digit and a kanji rank digit add up to file*10+rank, e.g. ７六
					// gives 76.
					if(temp3.substring(k,k+1).equals("同")){
						nxy=prev;
						k++;
					}else{
						for(int i=1;i<=9;i++){
							if(temp3.substring(k,k+1).equals(num1[i]))
								nxy+=10*i;
							if(temp3.substring(k+1,k+2).equals(num2[i]))
								nxy+=i;
						}	
						k+=2;
					}
					//先手後手注意
					oxy=Integer.parseInt(matcher.group(3));
					// Only one character is compared, so only one-character names in the table can
					// match; koma stays 0 if none does.
					for(int i=1;i<=14;i++){
						if(temp3.substring(k,k+1).equals(name[i])){
							koma=i;
							break;
						}
					}
					k++;
					if(oxy==0)
						oxy=utinum[koma];
					// The flag is set only when the rest is exactly 成, so 不成 leaves nari at 0.
					if(temp3.substring(k).equals("成"))
						nari=1;
					// Example: '1 ７六歩(77)' gives nxy 76, koma 1, oxy 77, so te = 77*128+76 = 9932.
					// '５五角打' gives oxy 0, which becomes utinum[5] = 5, so te = 5*128+55 = 695.
					te=oxy*128+nxy+nari*32768;
					// The first move bann.IsEnable rejects ends the parse; no later line is read.
					if(bann.IsEnable(teban, te,true)==false){
						(sysout!=null?sysout:System.out).println("Invalid Move "+te+line);
						ret=false;
						break;
					}
					WriteKihu(te,0);
					bann.Susumeru(teban, te);
					nowtesuu++;
					maxtesuu++;
					teban=teban*-1;
					// Updated only after the move is applied, so a following 同 points at this
					// destination.
					prev=nxy;
				}
			}

			if(filename!=null){
				br.close();
				in.close();
				fis.close();
			}	
		}catch (IOException e) {
			// This path returns before First, leaving the board at the last applied move.
			System.out.println(e);
			ret=false;
			return false;
		}

		//初手に戻す
		First();
		return ret;
	}

	/**
	 * Sets up a position with no moves, either from a .csa file through LoadBoardCSA or from a
	 * board diagram with | rows and 先手の持駒/後手の持駒 lines. The side to move is not read; teban stays
	 * 1.
	 */
	public boolean LoadBoard(String filename){
		int row=0;
		int init_bann[];
		int [][]init_motidata;
		boolean isbann=false;
		String temp="";
		// Empty entries act as counters: each "" passed raises knum, so 歩 gives 1, 飛 6, と 7, 龍 12,
		// 金 13. 玉 and 王 both give 14 because no "" lies between them, and ・ gives 0 for an empty
		// square.
		String kanji[]={"・","","歩","","香","","桂","","銀","","角","","飛","","と","",
				"杏","","圭","","全","","馬","","龍","","金","","玉","王","","EN"};

		String kanji_moti[]={"","歩","香","桂","銀","角","飛","","","","","","","金"};
		/*漢数字*/
		String kanji_suuji[]={"","一","二","三","四","五","六","七","八","九"};


		// Indexed by square file*10+rank, so 128 slots cover 11..99; hand counts use row 0 for 先手
		// and row 1 for 後手.
		init_bann=new int[128];
		init_motidata=new int[2][16];
		if(filename==null){
			FileDialog loadDlg=new FileDialog(new JFrame(),"ファイルの読込",FileDialog.LOAD);
			loadDlg.toFront();
			loadDlg.setVisible(true);
			filename=loadDlg.getDirectory()+loadDlg.getFile();
			if(loadDlg.getDirectory()==null){
				return false;
			}
		}
		// Only a lower-case .csa suffix takes the CSA branch.
		if(filename.indexOf(".csa")!=-1){
			StringBuffer input;
			try{
				input=new StringBuffer();	
				FileInputStream fis = null;
				InputStreamReader in = null;
				BufferedReader br = null;
				fis = new FileInputStream(filename);// ファイルオープン
				in = new InputStreamReader(fis, "UTF-8");// 文字コード:UTF-8で入力
				br = new BufferedReader(in);
				String line;
				while ((line = br.readLine()) != null) {
					input.append(line);
					input.append("\n");
				}
				br.close();
			}catch (IOException e) {
				return false;
			}
			bann.BannSyoki(0);
			teban=1;
			init_teban=1;
			isrev=1;
			nowtesuu=0;
			maxtesuu=0;
			myList.removeAll();
			LoadBoardCSA(input.toString());
			return true;
		}
					
		bann.BannSyoki(0);
		teban=1;
		init_teban=1;
		isrev=1;
		nowtesuu=0;
		maxtesuu=0;
		myList.removeAll();
		try{
			FileInputStream fis = null;
			InputStreamReader in = null;
			BufferedReader br = null;
			String line;
			fis = new FileInputStream(filename);// ファイルオープン
			in = new InputStreamReader(fis, "UTF-8");// 文字コード:UTF-8で入力
			br = new BufferedReader(in);
			while ((line = br.readLine()) != null) {// テキストファイルロード
				// The first '+' line opens the board and the second closes it. Rows between them
				// are numbered from 1. Empty lines are skipped.
				if(line.length()==0) continue;
				if(line.charAt(0)=='+'){
					if(isbann==false){
						row=1;
						isbann=true;
						continue;
					}else{
						isbann=false;
						continue;
					}
				}
				/* 盤面の読み込み */
				if(isbann==true){
					// Inside the frame every line must start with |; anything else aborts the
					// whole load with false.
					if(line.charAt(0)!='|'){
						br.close();
						return false;
					}
					// Each cell is two characters after the leading |: a v marks a second-player
					// piece, then comes the kanji. Column 0 is file 9, so column 0 of row 1 stores
					// square 91.
					for(int col=0;col<9;col++){
						temp=line.substring(0+2*col+1, 0+2*col+2);
						int angle;
						if(temp.equals("v")) angle=-1;
						else angle=1;
						int knum=0;
						for(int k=0;!kanji[k].equals("EN");k++){
							temp=line.substring(0+2*col+2, 0+2*col+3);
							if(temp.equals(kanji[k])){
								init_bann[(9-col)*10+row]=knum*angle;
								break;
							}else if(kanji[k].length()==0){
								knum++;
							}
						}
					}
					row++;
				}
				if(line.length()>=5){
					temp=line.substring(0,5);
				}
				/* 持ち駒の部分読み込み */
				if(temp.equals("後手の持駒")||temp.equals("先手の持駒")){
					int angle;
					if(temp.equals("先手の持駒")) angle=0;
					else angle=1;
					int pos=0,l;
					// Trailing space so the one-character read after the last piece stays in
					// range.
					line=line+" ";	//最後の駒の後に数がなくても読めるように
					for(pos=0;pos<line.length();pos++){
						for(int k=1;k<=13;k++){
							temp=line.substring(pos,pos+1);
							if(temp.equals(kanji_moti[k])){
								pos++;
								temp=line.substring(pos,pos+1);
								if(temp.equals("十")){
									init_motidata[angle][k]=10;
									pos++;
								}
								for(l=1;l<=9;l++){
									temp=line.substring(pos,pos+1);
									if(temp.equals(kanji_suuji[l])){
										init_motidata[angle][k]+=l;
										break;
									}
								}
								// No digit after a piece means one piece, while a bare 十 keeps 10:
								// '歩十二 銀' gives 歩 = 12 and 銀 = 1.
								if(l==10&&init_motidata[angle][k]!=10) init_motidata[angle][k]=1;
							}
						}
					}	
				}
			}
			br.close();
		}catch (IOException e) {
			System.out.println(e);
			return false;
		}
		// The parsed arrays replace bann's arrays, then bann.RestructKiki runs on the new
		// contents.
		bann.bann=init_bann;
		bann.motidata=init_motidata;
		bann.RestructKiki();
		return true;
	}
	/**CSA形式の棋譜ファイルを読み込む
	 * @param str 読み込むファイルのフルパス
	 * @return 読み込みが成功したかどうか
	 */
	public boolean LoadCSA(String str){
		/* 変数の初期化類 */
		bann.BannSyoki(0);
		teban=1;
		init_teban=1;
		isrev=1;
		nowtesuu=0;
		maxtesuu=0;
		myList.removeAll();
		try{
			// FileReader uses the platform default charset, unlike the UTF-8 readers in the other
			// loaders.
			FileReader in=new FileReader(str);
			BufferedReader br = new BufferedReader(in);	
			String line;
			int te;
			
			// Move lines start with + or -; the sign is dropped and the side comes from teban.
			// Lines shorter than seven characters, such as a bare + side marker, are skipped.
			Pattern pattern=Pattern.compile("^[+-](.*)");
			while ((line = br.readLine()) != null) {
				Matcher matcher=pattern.matcher(line);
				if(line.length()<7||matcher.find()==false)
					continue;
				
				// Stops at the first move IsEnable rejects but still returns true; unlike LoadKIF
				// it does not call First, so the board stays at the last applied move.
				te=TransFromCSA(teban,matcher.group(1));
				if(bann.IsEnable(teban, te,true)==false){
					System.out.println("Invalid Move "+matcher.group(1)+" "+te);
					break;
				}
				WriteKihu(te,0);
				bann.Susumeru(teban, te);
				nowtesuu++;
				maxtesuu++;
				teban=teban*-1;
			}
			br.close();
			in.close();
		}catch(IOException e2){
			System.out.println(e2);
			return false ;
		}		
		return true;
	}

	/**CSA形式の棋譜を読み込む
	 * @param str 棋譜
	 * @param input 何番目の棋譜か
	 */
	public void LoadCSAString(String str,int input){
		String comm;
		// With str null the game comes from jsonkihu at index input, and a teban of -1 there means
		// the human moved first.
		if(str==null){
			str=new String(jsonkihu.kihucsa[input]);
			if(jsonkihu.teban[input]==-1) comm="先手：人間、後手：ＣＯＭ";
			else comm="先手：ＣＯＭ、後手：人間";
			myTextArea[0].setText(comm);
			myTextArea[1].setText(Integer.toString(input));
	    }
		/* 変数の初期化類 */
		bann.BannSyoki(0);
		teban=1;
		init_teban=1;
		isrev=1;
		nowtesuu=0;
		maxtesuu=0;
		int te,i=1;
		// str is a run of seven-character moves, sign first, e.g. '+7776FU-3334FU'; reading starts
		// at index 1 so the first sign is skipped.
		int len=str.length();
		myList.removeAll();
		String line;
		len=str.length();
		// Runs while a full six-character move remains. Moves IsEnable rejects are skipped instead
		// of ending the load, and teban flips only on accepted ones.
		while(i+6<=len){
			line=str.substring(i,i+6);
			i+=7;
			te=TransFromCSA(teban,line);
			if(bann.IsEnable(teban, te,true)==true){
				WriteKihu(te,0);
				bann.Susumeru(teban, te);
				nowtesuu++;
				maxtesuu++;
				teban=teban*-1;
			}
		}
		First();
	}
	
	/**CSA形式の棋譜を元に内部形式のデータを作成する
	 * @param teban 手番
	 * @param line 棋譜
	 */
	public int TransFromCSA(int teban,String line){
		//名前テーブル
		String komatable[]={"","FU","KY","KE","GI","KA","HI","TO","NY","NK","NG","UM","RY","KI","OU"};
		int utinum[]={-1,0,1,2,3,5,6,-1,-1,-1,-1,-1,-1,4,-1};
		// Returns -1 for text that is not exactly six characters or whose last two letters name no
		// piece.
		if(line.length()!=6) return -1;
		int oz;
		int nz;
		int sasite;
		String temp;
		oz=Integer.valueOf(line.substring(0,2));
		nz=Integer.valueOf(line.substring(2,4));
		temp=line.substring(4,6);
		// Example: 7776FU gives oz 77, nz 76, sasite = 77*128+76 = 9932.
		sasite=oz*128+nz;
		int i;
		for(i=1;i<=14;i++){
			if(temp.compareTo(komatable[i])==0)
				break;
		}
		if(i==15){
			return -1;
		}
		// A drop (origin 00) stores the hand index in the origin: 0055KA gives 55+5*128 = 695. For
		// board moves, if the origin does not hold the named piece for this side, the move counts
		// as a promotion and 32768 is added, e.g. 8822UM when 88 holds a 角.
		if(oz<11) sasite+=utinum[i]*128;
		//成
		else if(bann.getbann(oz)!=i*teban) sasite+=128*256;
		return sasite;
	}

	/**イベント処理
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// AWT buttons deliver their label as the command, so the labels below are the dispatch
		// keys.
		String str=e.getActionCommand();
		//リストのクリック
		if(e.getSource().equals(myList)){
			// A list double-click's command is the item text, which matches none of the labels
			// below.
			System.out.println("List");
			Direct(myList.getSelectedIndex());
		}
		if(str.equals("＞")){
			Next();
		}else if(str.equals("＜")){
			Prev();
		}else if(str.equals("≪")){
			First();
		}else if(str.equals("≫")){
			Last();
		}else if(str.equals("前")&&jsonnow>1){
			jsonnow--;
			LoadCSAString(null,jsonnow-1);
		}else if(str.equals("次")&&jsonnow<jsonmax){
			jsonnow++;
			LoadCSAString(null,jsonnow-1);
		}else if(str.equals("定跡確認")){
			ConfirmJyouseki(teban,true);
		}else if(str.equals("探索開始")){
			SearchTest(true);
		}else if(str.equals("評価関数")){
			EvalFunctionValue();
		}

	}

	/**棋譜データ再生用。1手進める。
	 * @return 手を進めたかどうか
	 */
	public boolean Next(){
		// Plays kihu[nowtesuu+1]; the second select overrides the first and highlights the move
		// just played.
		if(nowtesuu<maxtesuu){
			myList.select(nowtesuu);
			bann.Susumeru(teban, kihu[nowtesuu+1]);
			nowtesuu++;
			teban=teban*-1;
			myList.select(nowtesuu-1);
			applet.repaint();
			return true;
		}else
			return false;
	}

	/**棋譜データ再生用。1手戻す
	 *
	 */
	public void Prev(){
		// bann.Modosu is paired with the Susumeru of Next; the list then highlights the previous
		// move, or row 0 at the start.
		if(nowtesuu>=1){
			bann.Modosu();
			nowtesuu--;
			teban=teban*-1;
			myList.select(Math.max(0,nowtesuu-1));
			applet.repaint();
		}
	}

	/**棋譜データ再生用　初手を表示
	 *
	 */
	public void First(){
		while(nowtesuu>=1){
			Prev();
		}
	}

	/**棋譜データ再生用　最終手を表示
	 *
	 */
	public void Last(){
		// Ends only when nowtesuu equals maxtesuu, which holds because Next never goes past
		// maxtesuu.
		while(nowtesuu!=maxtesuu){
			Next();
		}
	}

	/**ダイレクト指定用
	 * @param idx 表示したい手数
	 */
	public void Direct(int idx){
		// List rows are 0-based while nowtesuu counts moves, so row 4 means five moves applied:
		// from nowtesuu 2, Next runs three times.
		idx++;
		if(idx>nowtesuu)
			for(int i=nowtesuu;i<idx;i++)
				Next();
		if(idx<nowtesuu){
			for(int i=nowtesuu;i>idx;i--)
				Prev();
			return;

		}
	}

	/**定跡を確認する。
	 * @param lteban 確認したい局面の手番
	 * @param boutput 確認画面に表示するかどうか
	 * @return 定跡の該当データ
	 */
	public JyousekiData ConfirmJyouseki(int lteban,boolean boutput){
		// match is 0 for EMPTY, 1 for MATCH and 2 for either SUBMATCH line; every other response
		// line is joined into one JSON text.
		int match=0;
		Jyouseki jyouseki=new Jyouseki();
		// 本体処理
		String output=new String();
		StringBuffer dlgtext=new StringBuffer();
		StringBuffer tmpbuf=new StringBuffer();
		JyousekiData jdata = null;

		long before = System.nanoTime();
		try{
			URL urlObj = new URL(serverpath);
			// getHash fills hashstring and both subhashstring entries for this position, which are
			// posted with runid=2.
			jyouseki.getHash(lteban, bann);
			HttpURLConnection urlCon = (HttpURLConnection) urlObj.openConnection();
			urlCon.setDoOutput(true);
			PrintWriter out = new PrintWriter(urlCon.getOutputStream());
			out.printf("runid=2&hash=%s&subhash1=%s&subhash2=%s",jyouseki.hashstring,jyouseki.subhashstring[0],jyouseki.subhashstring[1]);
			out.close();
			BufferedReader urlIn = new BufferedReader(
					new InputStreamReader(urlCon.getInputStream()));
			String str;
			while ((str = urlIn.readLine()) != null) {
				if(str.equals("EMPTY")){
					match=0;
				}else if(str.equals("MATCH")){
					match=1;
				}else if(str.equals("SUBMATCH")||str.equals("SUBMATCH2")){
					match=2;
				}else{
					output=output.concat(str);
				}
			}
			urlIn.close();
		}catch(Exception e){
			e.printStackTrace();
			if(boutput)
				myTextArea[0].setText(e.toString());
			return null;
		}
		System.out.println("match="+match+output);
		System.out.printf("%d msec\n",(System.nanoTime()-before)/1000/1000);
		
		if(match!=0){
			jdata=JSON.decode(output, JyousekiData.class);
			jdata.match=match;
			dlgtext.delete(0,dlgtext.length());
			if(match==1){
				dlgtext.append("完全一致\n");				
			}else{
				dlgtext.append("部分一致\n");				
			}
			// s, t and c are parallel arrays; each line shows s[i], the tactics names from t[i]
			// and c[i] in four digits, e.g. 37 becomes 0037.
			for(int i=0;i<jdata.s.length;i++){
				tmpbuf.delete(0,tmpbuf.length());
				getTacticsString(jdata.t[i], tmpbuf,false);
				dlgtext.append(jdata.s[i]+" "+tmpbuf+String.format("%04d",jdata.c[i]));
				dlgtext.append("\n");
			}
		}else dlgtext.append("一致せず");
		if(boutput)
			myTextArea[0].setText(dlgtext.toString());

		// Null both when nothing matched and on error.
		return jdata;
	}

	/**
	 * Sends runid=999 GET requests until a response contains an EMPTY line; count totals the lines
	 * over all requests, and an exception ends the loop.
	 */
	public void DeleteJyouseki(){
		boolean loop=true;
		int count=0;
		try{
			while(true){
				URL urlObj = new URL(serverpath+"?runid=999");
				HttpURLConnection urlCon = (HttpURLConnection) urlObj.openConnection();
				BufferedReader urlIn = new BufferedReader(
						new InputStreamReader(urlCon.getInputStream()));
				String str;
				while ((str = urlIn.readLine()) != null) {
					count++;
					System.out.println(str+"COUNT="+count);
					if(str.equals("EMPTY")) loop=false;
				}
				if(loop==false) break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**定跡データの一括登録
	 */
	public void RegistJyouseki(){
		// For each numbered KIF file, registers every position up to ply 60 with its next move in
		// CSA, as three entries: the full hash as type 0 and the two sub-hashes as types 1 and 2.
		Jyouseki jyouseki=new Jyouseki();
		int count;
		JyousekiDataSend jdata=new JyousekiDataSend();		
		// Keeps WriteKihu from adding list rows while files are replayed.
		hide=true;
		for (int i=238;i<400;i++){
			count=0;
			jdata.Reset();
			try{
				String path=String.format("D:\\棋譜\\定跡用\\%05d.KIF",i);
				if(LoadKIF(path, null)){
					System.out.println(path);
					First();
					// Covers nowtesuu 0 through 60: Next reaching 61 ends the loop, and reaching
					// the last move ends it earlier.
					do{
						if(nowtesuu>=maxtesuu) break;	//最後の局面には次の手がない
						jyouseki.getHash(teban, bann);
						jdata.hashstr[count]=jyouseki.hashstring;
						jdata.type[count]=0;
						jdata.te[count]=kihucsa[nowtesuu+1];
						jdata.m[count]=1;
						jdata.t[count]=0;
						count++;
						jdata.hashstr[count]=jyouseki.subhashstring[0];
						jdata.type[count]=1;
						jdata.te[count]=kihucsa[nowtesuu+1];
						jdata.m[count]=1;
						jdata.t[count]=0;
						count++;
						jdata.hashstr[count]=jyouseki.subhashstring[1];
						jdata.type[count]=2;
						jdata.te[count]=kihucsa[nowtesuu+1];
						jdata.m[count]=1;
						jdata.t[count]=0;
						count++;
						// Thirty entries are ten positions; the batch is sent and count restarts
						// at 0.
						if(count>=30){
							jdata.Adjust(count);
							RegistJyousekiSub(jdata);
							count=0;
						}
					}while(Next()&&nowtesuu<=60);								
					// Sends what is left of the last partial batch once the file is done.
					if(count>0){	//残りを送る
						jdata.Adjust(count);
						RegistJyousekiSub(jdata);
					}
				}else
					System.out.println("LOAD ERROR"+path);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		hide=false;
	}

	/**定跡データの一括登録(サブ)
	 * @param jdata 定跡データ
	 */
	private void RegistJyousekiSub(JyousekiDataSend jdata){
		// The JSON goes as the jsonstr field of a runid=3 POST; response lines are echoed.
		String str = JSON.encode(jdata);
		// POST  request発行部
		try{
			URL urlObj = new URL(serverpath);
			HttpURLConnection urlCon = (HttpURLConnection) urlObj.openConnection();
			urlCon.setDoOutput(true);
			PrintWriter out = new PrintWriter(urlCon.getOutputStream());
			out.printf("runid=3&jsonstr=%s", str);
			out.close();
			BufferedReader urlIn = new BufferedReader(
					new InputStreamReader(urlCon.getInputStream()));
			while ((str = urlIn.readLine()) != null) {
				System.out.println(str);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**定跡データの一括登録（大会の棋譜から）
	 * @param regist_teban 登録する方の手番
	 */
	public void RegistJyousekiTaikai(int regist_teban){
		// Like RegistJyouseki, but over every file in one of two folders chosen by regist_teban.
		// Only positions where that side moves are kept, with one entry each (m=2, t=4) and one
		// POST per file.
		Jyouseki jyouseki=new Jyouseki();
	    JyousekiDataSend jdata=new JyousekiDataSend();
	    hide=true;
	    File dir;
        if(regist_teban==1)
        	dir=new File("D:\\棋譜\\大会用\\先手\\");
		else
			dir=new File("D:\\棋譜\\大会用\\後手\\");

		File []files=dir.listFiles();
		if(files==null){
        	System.out.println("No File");
        	hide=false;
        	return ;
        }
        Arrays.sort(files, new LastModifiedComparator());
        int len=files.length;
        for (int i=0;i<len;i++){
			int count=0;
			jdata.Reset();
			try{
				String path = files[i].getPath();
				if(Load(path)){
					System.out.println(path);
					First();
					do{
						if(nowtesuu>=maxtesuu) break;	//最後の局面には次の手がない
						int te;
						te=kihu[nowtesuu+1];
						// continue in a do-while jumps to the condition, so Next still runs and
						// the record moves past the skipped position.
						if(te==0||bann.IsEnable(teban, te,true)==false||kihucsa[nowtesuu+1]==null)
						    continue;	
						      
						if(teban!=regist_teban)continue;
						jyouseki.getHash(teban, bann);
						jdata.hashstr[count]=jyouseki.hashstring;
						jdata.te[count]=kihucsa[nowtesuu+1];
						jdata.m[count]=2;
						// t=4 is bit 2, which getTacticsString shows as 大会用.
						jdata.t[count]=4;
						count++;	
					}while(Next()&&nowtesuu<=60);								
					if(count==0){
						System.out.println("No Data:"+path);
						continue;
					}
					jdata.Adjust(count);

					String str = JSON.encode(jdata);
					// POST  request発行部
					URL urlObj = new URL(serverpath);
					HttpURLConnection urlCon = (HttpURLConnection) urlObj.openConnection();
					urlCon.setDoOutput(true);
					PrintWriter out = new PrintWriter(urlCon.getOutputStream());
					out.printf("runid=3&jsonstr=%s", str);
					out.close();
					BufferedReader urlIn = new BufferedReader(
							new InputStreamReader(urlCon.getInputStream()));
					// The response is read to the end and discarded.
					while ((str = urlIn.readLine()) != null) {
					}
				}else
					System.out.println("LOAD ERROR"+path);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		hide=false;
	}

	/**思考させる
	 * @param boutput
	 */
	public void SearchTest(boolean boutput){
		int te;
		JyousekiData jdata=null;
		StringBuffer output=new StringBuffer();
		String str=null;
		Date date=new Date();
        // The move is in the low 16 bits of the result; WriteKihu mode 1 turns it into ▲/△ text
        // without recording it.
        te=applet.search(teban,str);
        if(boutput){
        	//出力処理

        	if(jdata!=null&&jdata.match==1) output.append("定跡ヒット\n");
        	else if(jdata!=null&&jdata.match==2) output.append("定跡部分ヒット\n");
        	output.append(WriteKihu(te&0x0000ffff,1)+"\n");
        	output.append(String.format("%d msec\n",new Date().getTime()-date.getTime()));
        	myTextArea[0].setText(output.toString());
        }
	}

	/**棋譜に一手追加する
	 * @param te 内部表現による指し手
	 * @param mode 0=棋譜に追加,1=日本語表記を返す,2=CSA表記を返す
	 * @return 文字列による指し手
	 */
	public String WriteKihu(int te,int mode){
		// Indexed by hand index 0–6 in the order utinum produces, giving the piece of a drop.
		int data[]={BannData.FU,BannData.KY,BannData.KE,BannData.GI,BannData.KI,BannData.KA,BannData.HI};
		int n=0,x,y;
		// 32768 (bit 15) is the promotion flag.
		if(te>32768) n=1;

		//駒の座標を取り出す
		int nz = bann.NXY(te);
		int oz = bann.OXY(te);
		//筋と段に変換
		x=bann.getbannx(nz);
		y=bann.getbanny(nz);

		//同の判定
		int oldsasite=kihu[nowtesuu];

		String string,temp;
		int koma,roz,rnz,rte;
		//reverseした時のため
		rte=bann.ReverseSasite(te);
		roz = bann.OXY(rte);
		rnz = bann.NXY(rte);
		if(oz>=11){
			koma=bann.getbann(oz);
			koma=Math.abs(koma);
		}else{
			koma=data[oz];
		}
		// The mark comes from ply parity (even nowtesuu gives ▲), not from teban.
		string=new String(""+(nowtesuu+1)+":");
		//手番の付加
		string=string.concat(sengo[nowtesuu%2]);
		//表示の作成
		if(nowtesuu>=1&&bann.NXY(te)==bann.NXY(oldsasite))
			temp=String.format("%s　%s%s","同",name[koma],nari[n]);
		else {
			// With isrev other than 1, square 77 is shown as ３三.
			if(isrev==1){
				if(oz>=11)
					temp=String.format("%s%s%s%s",num1[x], num2[y],name[koma],nari[n]);
				else
					temp=String.format("%s%s%s打",num1[x], num2[y],name[koma]);
			}else{
				if(oz>=11)
					temp=String.format("%s%s%s%s",num1[10-x], num2[10-y],name[koma],nari[n]);
				else
					temp=String.format("%s%s%s打",num1[10-x], num2[10-y],name[koma]);
			}
		}
		// Written before the mode checks, so mode 1 and 2 calls also replace kihuKIF[nowtesuu+1].
		kihuKIF[nowtesuu+1]=temp;
		string=string.concat(temp);
		if(mode==1){
			if(nowtesuu%2==0)
				return "▲"+temp;
			else
				return "△"+temp;
		}
		// A promoted piece is komatable[koma+6]: 歩(1) gives TO(7) and 角(5) gives UM(11). Squares
		// are two digits, so results look like 8822UM or 0055KA, always six characters.
		if(oz>=11)
			if(isrev==1)
				temp=String.format("%d%d%s",oz,nz,komatable[koma+6*n]);
			else
				temp=String.format("%d%d%s",roz, rnz,komatable[koma+6*n]);
		else if(isrev==1)
			temp=String.format("00%d%s",nz,komatable[koma+6*n]);
		else
			temp=String.format("00%d%s",rnz,komatable[koma+6*n]);

		if(mode==2) return temp;

		// Mode 0 records into slot nowtesuu+1 but moves neither nowtesuu nor the board; callers do
		// both.
		kihu[nowtesuu+1]=te;
		kihucsa[nowtesuu+1]=temp;
		if(hide==false){
            myList.add(string);
			myList.select(nowtesuu);
		}
		return string;
	}

	/**reverseのため
	 * @param csa
	 * @return 反転したCSA形式の指し手
	 */
	public static String ReverseCSA(String csa){
		// Since a square is file*10+rank, 110 minus it mirrors the board: 77 becomes 33 and 91
		// becomes 19, while a drop origin 00 stays 00. 7776FU becomes 3334FU.
		int oz,nz;
		oz=Integer.valueOf(csa.substring(0,2));
		if(oz!=0) oz=110-oz;
		nz=Integer.valueOf(csa.substring(2,4));
		nz=110-nz;
		String reverse=String.format("%02d%02d%s",oz,nz,csa.substring(4,6));
		return reverse;
	}

	/**対戦の棋譜を読み込む
	 *
	 */
	public void loadTaisen(){
		// 本体処理
		FileDialog loadDlg=new FileDialog(new JFrame(),"ファイルの読込",FileDialog.LOAD);
		loadDlg.toFront();
		loadDlg.setFile("*.txt");
		loadDlg.setVisible(true);
		String filename=loadDlg.getDirectory()+loadDlg.getFile();
		if(loadDlg.getDirectory()==null){
			return ;
		}
		try {
			FileInputStream fis = new FileInputStream(filename);
			InputStreamReader ir = new InputStreamReader(fis, "UTF-8");
			BufferedReader br = new BufferedReader(ir);
		    // Only the first line is read, so it must hold the whole JSONKihu object.
		    String cw = br.readLine();
		    jsonkihu = JSON.decode(cw, JSONKihu.class);
		    jsonnow=1;
		    jsonmax=jsonkihu.kihucsa.length;
		    fis.close();
		    ir.close();
		    fis.close();
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		// Shows the first game.
		LoadCSAString(null,jsonnow-1);
	}

	/**対戦の棋譜を保存する
	 *
	 */
	public void saveTaisen(){
		// Fetches one day's match data (runid=8, with the year, month and day set here) from
		// serverpath2 and writes it to the chosen file.
		String receive_str= "";
		int year = 2010;
		int month = 3;
		int day = 1;
		String temp;
		//保存画面
		FileDialog loadDlg=new FileDialog(new JFrame(),"ファイルの保存",FileDialog.SAVE);
		temp=String.format("%04d%02d%02d.txt",year,month,day);
		loadDlg.setFile(temp);
		loadDlg.toFront();
		loadDlg.setVisible(true);
		String filename=loadDlg.getDirectory()+loadDlg.getFile();
		if(loadDlg.getDirectory()==null){
			return ;
		}
		System.out.println(filename);

		//読み込み処理
		try{
			temp=String.format("%s?runid=8&year=%d&month=%d&day=%d",serverpath2,year,month,day);
			System.out.println(temp);

			URL urlObj = new URL(temp);
			HttpURLConnection urlCon = (HttpURLConnection) urlObj.openConnection();
			BufferedReader urlIn = new BufferedReader(
					new InputStreamReader(urlCon.getInputStream()));
			String str;
			while ((str = urlIn.readLine()) != null) {
				// Lines are joined without line breaks before writing.
				receive_str=receive_str.concat(str);
			}
			FileOutputStream fos;
			fos=new FileOutputStream(filename);
			OutputStreamWriter osw=new OutputStreamWriter(fos,"UTF-8");
			BufferedWriter bw=new BufferedWriter(osw);
			bw.write(receive_str);
			bw.close();
			osw.close();
			fos.close();
			JOptionPane.showMessageDialog(null, "保存が完了しました", "完了", JOptionPane.INFORMATION_MESSAGE);
		}catch(Exception e){
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "保存が失敗しました", "エラー", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent arg0) {
		// Selection changes use the same Direct jump as double-clicks.
		int i=myList.getSelectedIndex();
		Direct(i);
	}
	
	/**戦術ビットからStringBufferに
	 * @param flag
	 * @param flagstring
	 * @param bret
	 * @return
	 */
	public int getTacticsString(int flag,StringBuffer flagstring,boolean bret){
		// Bit i (value 2^i) of flag adds tactics[i]: flag 5 gives '居飛車 大会用 '. The return is flag
		// itself if any of the three bits is set, else 0; bret adds a newline after each name.
		int ret=0;
		int j;
		String tactics[]={"居飛車","振飛車","大会用"};
		for(int i=0;i<3;i++){
			j=(int)Math.pow(2, i);
			if((flag&j)!=0){
				flagstring.append(tactics[i]+" ");
				if(bret) flagstring.append("\n");
				ret|=flag;
			}
		}
		return ret;
	}

	public void makeTumeDaltatra(){
		// For each KIF in the range, the engine plays on from the record's last position, with a
		// mate search before each move; the first position where TumeSearchDebug returns -1 is
		// saved as a level -1 puzzle.
		int start=8915;
		int end=20000;
		int iret=0;
		int sum[]=new int[20];
		Debug debug=new Debug(this.bann,this,applet);
		TumeSearch tume=new TumeSearch(this.bann,debug,search,100000,1024);
		for(int i=start;i<=end;i++){
			String path=String.format("D:\\棋譜\\定跡用\\%05d.KIF",i);
			bann.BannSyoki(0);		
			LoadKIF(path,null);
			System.out.print(path);
			while(nowtesuu<50&&Next());
			Last();
			while (true) {
				//手番が後手の場合は盤面を反転
				boolean rev=false;
				boolean loopb=false;
				// With gote to move, the board is reversed so the mate search runs for teban 1,
				// and it is restored afterwards.
				if(teban==-1){
					rev=true;
					bann.ReverseBann();
					teban=1;
				}
				// A position with either king in check gets -999 and is not searched.
				if((bann.IsOute(teban))||(bann.IsOute(-teban))){
					iret=-999;
				}else{
					iret=tume.TumeSearchDebug(teban,1000,0);
				}
				if(iret==-1){
					// iret is -1 here, so only sum[0] grows.
					sum[iret+1]++;
					System.out.printf("\n tesuu=%d",nowtesuu);
					SaveTumeBoard(iret);
					loopb=true;
				}
				if(rev){
					bann.ReverseBann();
					teban=-1;
				}
				if(loopb) break;
				search.setThinkParam(1, 0,true);
				int te=search.Start(teban, null, 0,true);
				// Stops when bit 0x10000 of the result is set or past ply 400; engine moves go
				// straight to bann without WriteKihu.
				if((te&0x10000)!=0||nowtesuu>400) break;
				bann.Susumeru(teban, te);
				nowtesuu++;
				teban=teban*-1;			
			}
			System.out.println("="+iret);
		}
		System.out.println("LV-1="+sum[0]+" LV0="+sum[1]+"lv1="+sum[2]);
	}

	/**1手詰の局面を作成する
	 *
	 */
	public void makeTumeDaltatraOneMove(){
		// From each record's final position the engine plays up to 100 moves; the first move after
		// which bann.IsTumi holds is taken back, and that position is saved as a one-move puzzle.
		int start=7506;
		int end=10000;

		for(int i=start;i<=end;i++){
			String path=String.format("D:\\棋譜\\定跡用full\\%05d.KIF",i);
			if(LoadKIF(path,null)==false) continue;
			Last();
			bann.RestructKiki();
			int te;
			int after_tesuu=0;
			while(true){
				if(after_tesuu>=100) break;
				search.setThinkParam(1, 0,true);
				te=search.Start(teban, null, 0,true)&0x0000ffff;
				if(te==0) break;
				bann.Susumeru(teban, te);
				teban=teban*-1;
				after_tesuu++;
				if(bann.IsTumi(teban)){
					// After the take-back the mating side is to move; if that is gote the board is
					// reversed, so every saved position has teban 1 to move.
					bann.Modosu();
					teban=teban*-1;
					if(teban==-1){
						bann.ReverseBann();
						teban=teban*-1;
					}
					System.out.println("SAVE"+i);
					SaveTumeBoard(12);
					break;
				}
			}
		}
		JOptionPane.showMessageDialog(null, "保存が完了しました", "完了", JOptionPane.INFORMATION_MESSAGE);
	}

	/**勝ち切れ将棋を作る
	 *
	 */
	public void makeKatikireDaltatra(){
		int start=15001;
		int end=20000;
		// Incremented before each use, so the first saved file is number 1000.
		int count=999;
		for(int i=start;i<=end;i++){
			String path=String.format("D:\\棋譜\\定跡用\\%05d.KIF",i);
			LoadKIF(path,null);
			System.out.println(path);
			Last();
			int after_tesuu=0;
			//最後の局面が後手の手番なら一手戻して指し進める
			if(nowtesuu%2==1){
				Prev();
				bann.RestructKiki();
				while(after_tesuu<50){
					search.setThinkParam(1, 0,true);
					int te=search.Start(teban, null, 0,true);
					if((te&0x10000)!=0) break;
					bann.Susumeru(teban, te);
					after_tesuu++;
					teban=teban*-1;
				}			
			}
			//15手超50手未満で終わり、最終的に先手の手番
			if(after_tesuu>15&&after_tesuu<50&&teban==1){
				count++;//ここまできたら残す
				System.out.println("SAVE"+i);
				// Engine moves went only to bann, so reloading restores the original record before
				// SaveKIF writes it.
				LoadKIF(path, null);
				SaveKIF(String.format("D:\\棋譜\\作成した勝ち切れ将棋\\%05d.kif",count));
			}	
		}
		JOptionPane.showMessageDialog(null, "保存が完了しました", "完了", JOptionPane.INFORMATION_MESSAGE);
	}
	/**
	 * type picks the folder: -1, 0, 1, 2 for levels, then 10, 11 and 12. The new number is one
	 * more than the last file's after sorting, e.g. 00041.csa leads to 00042.csa, or 1 for an
	 * empty folder.
	 */
	public boolean SaveTumeBoard(int type){
		String path="";
		switch(type){
		case -1:
			path="D:\\棋譜\\作成した詰将棋\\level-1";
			break;
		case 0:
			path="D:\\棋譜\\作成した詰将棋\\level0";
			break;
		case 1:
			path="D:\\棋譜\\作成した詰将棋\\level1";
			break;
		case 2:
			path="D:\\棋譜\\作成した詰将棋\\level2";
			break;
		case 10:
			path="D:\\棋譜\\作成した詰将棋\\tumazu";
			break;
		case 11:
			path="D:\\棋譜\\作成した勝ち切れ将棋";
			break;
		case 12:
			path="D:\\棋譜\\作成した詰将棋\\1te";
			break;
		}

		//保存ファイル名を考える
		int num;
		File dir=new File(path);
		File [] files=dir.listFiles(new CSAFilenameFilter());
		if(!(files==null)&&files.length!=0){
			Arrays.sort(files, new LastModifiedComparator());
			File file=files[files.length-1];
			Pattern pattern=Pattern.compile("(.*)\\.csa");
			Matcher matcher=pattern.matcher(file.getName());
			if(matcher.find()){
				num=Integer.valueOf(matcher.group(1))+1;
			}else{
				num=1;
			}
		}else{
			num=1;
		}
		path=String.format("%s\\%05d.csa",path,num);
		System.out.println("PATH"+path);
		try{
			FileOutputStream fos=new FileOutputStream(path);
			OutputStreamWriter osw=new OutputStreamWriter(fos,"UTF-8");
			BufferedWriter bw=new BufferedWriter(osw);
			// Saves the current board and hands from getBoardString, not the move record.
			bw.write(getBoardString());
	   		bw.close();
	   		osw.close();
	   		fos.close();
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**テストスイート用
	 *
	 */
	public void TumeDaltatraTest(){
		// Times search.tume.TumeSearchMain on each stored puzzle in a fixed range, printing
		// milliseconds (nanoTime /1000/1000) per puzzle and in total.
		String path="";
		long sum=0;
        long before;
		for(int i=126;i<=387;i++){
			path=String.format("D:\\棋譜\\作成した詰将棋\\bkup\\201003\\level1\\%05d.csa",i);
			if(LoadBoard(path)==false) continue;
			bann.RestructKiki();
			search.setThinkParam(2, 0,true);
			search.tume.Init();
			before= System.nanoTime();
			search.tume.TumeSearchMain(teban, 10000, 50, false, false,null);
			long t=System.nanoTime()-before;
			System.out.printf("%d:%dmsec\n",i,t/1000/1000);
			sum+=t;
		}
		System.out.printf("total=%d\n",sum/1000/1000);
	}

	/**棋譜の各局面で探索時間を計測する
	 *
	 */
	public void SearchGameTest(){
		// Runs applet.search at each position from the start, the final one included because the
		// body runs before Next is tested.
		StringBuffer str=new StringBuffer();
		First();
		Date date=new Date();
		do{
			long before=new Date().getTime();
			applet.search(teban,null);
			long after=new Date().getTime();
			str.append(String.format("%3d: %5dmsec\n",nowtesuu,after-before));
		}while(Next());
		str.append(String.format("%d msec",new Date().getTime()-date.getTime()));
		System.out.println(String.format("%d msec",new Date().getTime()-date.getTime()));
		myTextArea[0].setText(str.toString());
	}

	/**問題集
	 *
	 */
	public void SearchProblem(){
		int te;
		int ok = 0;
		int ng = 0;
		String path="";
		int ans[]=null;
		// Expected moves use the same int code as kihu; index 0 is unused and a trailing 0 ends
		// each set.
		int answer_2dan[]={0,
			425,789,469,416,693,564,8384,437,34701,811,695,280,5952,141,3233,157,41013,350,683,40991,9922,10806,
			281,330,6539,64,7227,417,1805,417,5933,811,43859,703,810,289,36878,783,662,9782,653,604,583,5912,
			290,300,4504,40775,703,418,142,4891,39733,39989,7223,39565,279,1420,2759,270,38433,416,407,401,405,398,724,2828,
			43187,9922,42302,673,427,534,704,39604,664,673,525,5935,792,10698,410,34325,807,8728,
			35734,681,397,7113,684,427,779,429,406,694,11232,429,4129,7824,0};
		int answer_3dan[]={0,
			4929,24,533,691,715,42421,5407,5041,37281,8116,407,38037,10032,409,4059,35882,534,673,470,41023,652,38039,
			35596,181,49,11351,49,300,36778,721,7989,682,672,556,3482,856,728,524,2202,724,
			791,810,663,217,397,800,9922,398,544,67,11947,407,38079,6697,397,428,42006,39,
			543,9900,406,467,714,10816,8900,9934,544,416,396,703,671,11203,673,6955,728,554,597,856,270,
			418,8008,553,543,4761,1559,545,6090,6846,350,7084,800,3224,853,39594,9695,428,6316,270,416,417,0};
		int	answer_4dan[]={0,
			269,35597,324,674,534,671,831,564,677,44893,10974,39722,397,5419,536,280,9625,35468,290,820,7879,9805,
			7606,666,87,42067,651,733,6191,535,37153,10809,170,472,5280,693,34,780,40610,693,544,5665,657,586,
			10716,682,8783,42167,796,407,44979,10943,801,36946,36895,546,712,2908,10052,43603,415,6570,35981,466,8512,
			457,6975,6697,10973,695,36020,7449,11083,437,799,396,563,537,309,839,5665,699,3979,9160,652,5407,536,8505,
			593,39733,37153,780,3979,684,37181,5667,10071,417,291,6847,0};
		int answer_tukyu[]={0,
			44054,7641,40913,311,2700,37023,73,408,38208,12366,7104,38443,7342,289,653,4275,216,41141,713,733,681,43,
			7084,8384,664,779,38443,407,221,43356,3608,36758,407,661,74,38581,703,41485,9170,8654,674,9922,4772,
			407,8525,4643,171,39604,666,679,42313,4247,735,691,36887,39743,9297,428,7223,711,0};
		for(int mode=1;mode<=4;mode++){
			ok = 0;
			ng = 0;
			for(int i=1;i<=100;i++){
				// Four sets of up to 100 .bod diagrams; search.jiki.jiki is 0 for the first set
				// and 1 for the others.
				if(mode == 1){
					path=String.format("D:\\棋譜\\中級必修\\%d.bod",i);
					ans=answer_tukyu;
					search.jiki.jiki=0;
				}else if(mode == 2){
					path=String.format("D:\\棋譜\\終盤2段\\%d.bod",i);
					ans=answer_2dan;
					search.jiki.jiki=1;
				}else if(mode == 3){
					path=String.format("D:\\棋譜\\終盤3段\\%d.bod",i);
					ans=answer_3dan;
					search.jiki.jiki=1;
				}else if(mode == 4){
					path=String.format("D:\\棋譜\\終盤4段\\%d.bod",i);
					ans=answer_4dan;
					search.jiki.jiki=1;
				}
				if(ans[i]==0) break;
				if(LoadBoard(path)==false) continue;
				long before = System.currentTimeMillis();
				// LoadBoard leaves teban at 1, so every search is for the first player.
				te=applet.search(1,null)&0x0000ffff;
				if(ans[i]==te){
					System.out.printf("%d:OK  %s %dsec(%dsec)\n",i,WriteKihu(te,2),
							System.currentTimeMillis()-before,search.tume.sumtime/search.tume.mul);
					ok++;
				}else{
					System.out.printf("%d:NG  %s(ans:%s) %dsec(%dsec)\n",i,WriteKihu(te,2),WriteKihu(ans[i],2),
							System.currentTimeMillis()-before,search.tume.sumtime/search.tume.mul);
					ng++;
				}
			}
			// Integer percent: 45 right of 60 prints 75 %; an empty set prints 0.
			System.out.printf("%d/%d %d %%\n", ok, ng + ok, (ok + ng) == 0 ? 0 : 100 * ok / (ok + ng));
		}
	}
	
	public void MakeSasiteTest(){
		// Feeds the last recorded move (kihu[nowtesuu], 0 at the start) and depth 5 to MakeSasite,
		// then lists each generated move as text with its priority.
		MakeSasite make=new MakeSasite(bann);
		StringBuffer str=new StringBuffer();
		Sasite sasite=new Sasite();
		BestData route=new BestData();
		int i=0;

	    route.Reset();
		str=new StringBuffer();
        route.te[0]=kihu[nowtesuu];
        route.maxdepth=5;
    	make.Set(route,teban,sasite, 0);
		make.BasicMove();
		str=new StringBuffer();
		for(i=0;i<sasite.num;i++){
				str.append(String.format("%d:%s %d",
		    		i+1,WriteKihu(sasite.te[i],1),sasite.priority[i])+"\n");
		}
		myTextArea[0].setText(str.toString());
    	
	}
	
	public String getBoardString(){
		// Writes P1..P9 rows, each listing files 9 to 1 as +XX, -XX or ' * '. Then come P+ and P-
		// hand lines with one 00XX per piece, and the side to move in Japanese.
		String komatable[]={"","FU","KY","KE","GI","KA","HI","TO","NY","NK","NG","UM","RY","KI","OU"};
		int data[]={BannData.FU,BannData.KY,BannData.KE,BannData.GI,BannData.KI,BannData.KA,BannData.HI};
		String houkou[]={"+","-"};
		String temp="";
		for(int x=1;x<=9;x++){
			temp+="P"+x;
			for(int y=9;y>=1;y--){
				// x counts rows (ranks) and y files, so z = file*10+rank; row P1 starts with
				// square 91.
				int z=x+y*10;			
				int koma=bann.getbann(z);
				if(koma<0) temp+="-"+komatable[Math.abs(koma)];
				else if(koma>0) temp+="+"+komatable[Math.abs(koma)];
				else temp+=" * ";
			}
			temp+="\r\n";
		}
		for(int i=0;i<=1;i++){
			temp+="P"+houkou[i];
			for(int j=0;j<7;j++){
				for(int zz=bann.getmotidata(i, data[j]),k=0;k<zz;k++)
					temp+="00"+komatable[data[j]];
			}
			temp+="\r\n";
		}
		if(teban==-1) temp+="後手\r\n";
		else temp+="先手\r\n";
		return temp;
	}
	
	public void LoadBoardCSA(String input){
		// Reads the format getBoardString writes; only the nine rows and the P+/P- hand lines are
		// parsed, so later lines are ignored.
		String komatable[]={"","FU","KY","KE","GI","KA","HI","TO","NY","NK","NG","UM","RY","KI","OU"};
		int start=0;
		int init_bann[];
		int[][] init_motidata;
		
		init_bann=new int[128];
		init_motidata=new int[2][16];
		start=input.indexOf("P1",start);
		
		for(int x=1;x<=9;x++){
			// Skips the 'P' and row digit; each cell is three characters, a sign or space and then
			// two letters, and ' * ' is skipped by its space.
			start+=2;
			for(int y=9;y>=1;y--){
				int z=x+y*10;			
				String sengo=input.substring(start, start+1);
		        start++;
		        String koma=input.substring(start, start+2);
		        start++;
		        start++;
		        if(!sengo.equals(" ")){
		        	int flag,komanum=0;
		        	if(sengo.equals("-")) flag=-1;
		        	else flag=1;
		            for(int i=0;i<15;i++)
		                if(koma.equals(komatable[i])){
		                	komanum=i*flag;
		                    break;
		                }
		            init_bann[z]=komanum;
		        }
			}
			// Jumps past the next newline, so anything after the ninth cell of a row is ignored.
			start=input.indexOf("\n",start);
			start++;
		}
		start=input.indexOf("P+",start);
		start+=2;
		// Hand pieces come as 00XX groups, and the loop ends at the first group not starting with
		// 00. Counts are stored by komatable index, row 0 for P+ and row 1 for P-.
		while(input.substring(start,start+2).equals("00")){
			start+=2;
		    String koma=input.substring(start, start+2);
		    start+=2;
		    for(int j=0;j<15;j++)
		        if(koma.equals(komatable[j])){
		            init_motidata[0][j]++;
		            break;
		        }		
		}
		start=input.indexOf("P-",start);
		start+=2;
		while(input.substring(start,start+2).equals("00")){
			start+=2;
		    String koma=input.substring(start, start+2);
		    start+=2;
		    for(int j=0;j<15;j++)
		        if(koma.equals(komatable[j])){
		            init_motidata[1][j]++;
		            break;
		        }		
		}
		bann.bann=init_bann;
		bann.motidata=init_motidata;
		bann.RestructKiki();
	}
	
	public boolean SaveCSA(){
		FileDialog saveDlg=new FileDialog(new JFrame(),"ファイルの保存",FileDialog.SAVE);
		saveDlg.toFront();
		saveDlg.setVisible(true);
		String filename=saveDlg.getDirectory()+saveDlg.getFile();
		if(saveDlg.getDirectory()==null){
			return false;
		}
		try{
			FileOutputStream fos;
			fos=new FileOutputStream(filename);
			OutputStreamWriter osw=new OutputStreamWriter(fos,"UTF-8");
			BufferedWriter bw=new BufferedWriter(osw);
			// Only the move list is written, one signed move per CRLF line.
			String str=getCSAString(true);
			bw.write(str);
			bw.close();
			osw.close();
			fos.close();
			JOptionPane.showMessageDialog(null, "保存が完了しました", "完了", JOptionPane.INFORMATION_MESSAGE);
		}catch(Exception e){
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "保存が失敗しました", "エラー", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Writes getKIFString to the given path; a failure shows an error dialog and returns false.
	 */
	public boolean SaveKIF(String filename){
		if(filename==null){
			return false;
		}
		try{
			FileOutputStream fos;
			fos=new FileOutputStream(filename);
			OutputStreamWriter osw=new OutputStreamWriter(fos,"UTF-8");
			BufferedWriter bw=new BufferedWriter(osw);
			String str=getKIFString();
			bw.write(str);
			bw.close();
			osw.close();
			fos.close();
		}catch(Exception e){
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "保存が失敗しました", "エラー", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	public String getCSAString(boolean retstr){
		StringBuffer string=new StringBuffer();
		// Signs alternate from init_teban*isrev: with 1, moves 7776FU and 3334FU give '+7776FU'
		// then '-3334FU'; retstr adds CRLF after each move.
		int lteban=init_teban*isrev;
		for(int i=1;i<=maxtesuu;i++){
			if(lteban==1)
				string.append("+"+kihucsa[i]);
			else
				string.append("-"+kihucsa[i]);
			if(retstr) string.append("\r\n");
			lteban=lteban*-1;
		}
		return string.toString();
	}

	/** 評価関数を呼び出す
	 * 
	 */
	public void EvalFunctionValue(){
		// Shows EvalS.Eval for the side to move, with katasa[0] and katasa[1] labelled first and
		// second player.
		EvalS evals=new EvalS(bann);
		int ret=evals.Eval(teban);
		String string=String.format("終盤評価値%d \n 先手固さ:%d\n 後手固さ:%d",ret,evals.katasa[0],evals.katasa[1]);
		myTextArea[0].setText(string);
	}
	
	/**サーバに毎日の勝ち切れ将棋を登録する
	 * 
	 */
	public void RegistKatikireGAE(){
		// Runs from a start day set in the code up to end_date, uploading one KIF per day in
		// numbered file order, posted three times as levels 1, 2 and 3.
		SendGAE send=new SendGAE();
		StringBuffer buf=null;
		String line;
		int count;
		int end_date=131231;
		String now_date=null;
		Calendar cal=null;

		send.serverpath=serverpath2;
		cal=Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
		cal.set(2013, 0, 1);
		count=793;
		// yymmdd from year-2000, month and day; the fields run from largest to smallest, so
		// integer order matches calendar order.
		now_date=String.format("%02d%02d%02d",cal.get(Calendar.YEAR)-2000,(cal.get(Calendar.MONTH)+1),cal.get(Calendar.DAY_OF_MONTH));
		try{
			while(Integer.valueOf(now_date)<=end_date){
				FileInputStream fis = new FileInputStream("D:\\棋譜\\作成した勝ち切れ将棋\\201107\\"+String.format("%05d",count++)+".kif");
				InputStreamReader in = new InputStreamReader(fis, "UTF-8"); 
				BufferedReader br = new BufferedReader(in);
				buf=new StringBuffer();
				while ((line = br.readLine()) != null) {
					buf.append(line+"\n");
				}
				br.close();
				//送信データ作成
				line=String.format("runid=%d&type=%d&date=%s&level=%d&kif=%s",REGIST_KATIKIRE_POST,3,now_date,1,buf);
				send.Send(line);
				line=String.format("runid=%d&type=%d&date=%s&level=%d&kif=%s",REGIST_KATIKIRE_POST,3,now_date,2,buf);
				send.Send(line);
				line=String.format("runid=%d&type=%d&date=%s&level=%d&kif=%s",REGIST_KATIKIRE_POST,3,now_date,3,buf);
				send.Send(line);
				System.out.println(now_date);
				// cal.add rolls months and years over, so the loop runs across month ends.
				cal.add(cal.DATE,1);				
				now_date=String.format("%02d%02d%02d",cal.get(Calendar.YEAR)-2000,(cal.get(Calendar.MONTH)+1),cal.get(Calendar.DAY_OF_MONTH));
			}	
		}catch(Exception e){
			// Any exception, a missing file included, ends the whole run.
			e.printStackTrace();
		}
	}
	
	/**サーバに詰将棋を登録する
	 * 
	 */
	public void RegistTumeDaltatraGAE(){
		int s_year=2013;
		int s_mon=1;
		int s_day=1;
		int end_date=131231;
		// Each of the four levels keeps its own next file number.
		int count[]={921,825,825,825};
		String url[]={"D:\\棋譜\\作成した詰将棋\\level-1\\%05d.csa",
				"D:\\棋譜\\作成した詰将棋\\level0\\%05d.csa",
				"D:\\棋譜\\作成した詰将棋\\level1\\%05d.csa",
				"D:\\棋譜\\作成した詰将棋\\level2\\%05d.csa"};
		SendGAE send=new SendGAE();
		StringBuffer buf=null;
		String line;
		String now_date=null;
		Calendar cal=null;

		send.serverpath=serverpath2;
		cal=Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
		cal.set(s_year, s_mon-1, s_day);
		
		now_date=String.format("%02d%02d%02d",cal.get(Calendar.YEAR)-2000,(cal.get(Calendar.MONTH)+1),cal.get(Calendar.DAY_OF_MONTH));
		try{
			while(Integer.valueOf(now_date)<=end_date){
				for(int i=0;i<4;i++){
					FileInputStream fis = new FileInputStream(String.format(url[i],count[i]++));
					InputStreamReader in = new InputStreamReader(fis, "UTF-8"); 
					BufferedReader br = new BufferedReader(in);
					buf=new StringBuffer();
					while ((line = br.readLine()) != null) {
						buf.append(line+"\n");
					}
					in.close();
					fis.close();
					//送信データ作成
					line=String.format("runid=%d&type=%d&date=%s&level=%d&kif=%s",REGIST_TUME_POST,1,now_date,i-1,URLEncoder.encode(buf.toString(), "UTF-8"));
					System.out.println(now_date);
					send.Send(line);
				}
				cal.add(cal.DATE,1);				
				now_date=String.format("%02d%02d%02d",cal.get(Calendar.YEAR)-2000,(cal.get(Calendar.MONTH)+1),cal.get(Calendar.DAY_OF_MONTH));
			}	
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	public void GAETest(){
		makeJSONEasyTume();
	}
	
	/**定跡ファイルを作成する
	 */
	public void makeJyousekiFile(){
		// Same collection as RegistJyouseki over a wider file range, but every entry stays in one
		// jdata, written once by jyouseki.makeFile.
		Jyouseki jyouseki=new Jyouseki();
		int count=0;
		JyousekiDataSend jdata=new JyousekiDataSend();		
		hide=true;
		count=0;
		jdata.Reset();
		for (int i=2;i<=500;i++){
			try{
				String path=String.format("D:\\棋譜\\定跡用\\%05d.KIF",i);
				if(LoadKIF(path, null)){
					System.out.println(path);
					First();
					do{
						if(nowtesuu>=maxtesuu) break;	//最後の局面には次の手がない
						jyouseki.getHash(teban, bann);
						jdata.hashstr[count]=jyouseki.hashstring;
						jdata.type[count]=0;
						jdata.te[count]=kihucsa[nowtesuu+1];
						jdata.m[count]=1;
						jdata.t[count]=0;
						count++;
						jdata.hashstr[count]=jyouseki.subhashstring[0];
						jdata.type[count]=1;
						jdata.te[count]=kihucsa[nowtesuu+1];
						jdata.m[count]=1;
						jdata.t[count]=0;
						count++;
						jdata.hashstr[count]=jyouseki.subhashstring[1];
						jdata.type[count]=2;
						jdata.te[count]=kihucsa[nowtesuu+1];
						jdata.m[count]=1;
						jdata.t[count]=0;
						count++;
					}while(Next()&&nowtesuu<=60);								
				}else
					System.out.println("LOAD ERROR"+path);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		jdata.Adjust(count);
		jyouseki.makeFile(jdata,count);
		System.out.println("END");
		hide=false;
	}
	
	public void  makeKihuList(){
		// First pass indexes, by hash, every position from ply 30 on of each game. Second pass
		// moves the game file whose position equals a stored puzzle into another folder.
		int start=10001;
		int end=20000;
		HashMap<String,String>map=new HashMap<String,String>();
		Jyouseki j=new Jyouseki();
		hide=true;
		for(int i=start;i<=end;i++){
			if(i%10==0)
				System.out.println(i);
			String path=String.format("D:\\棋譜\\定跡用\\%05d.KIF",i);
			LoadKIF(path,null);
			First();
			do{
				if(nowtesuu<30) continue;
				// Positions with gote to move are hashed on a reversed board, then reversed back,
				// so each key is for teban 1 like the saved puzzles.
				if(teban==1)
					j.getHash(1, bann);
				else{
					bann.ReverseBann();
					j.getHash(1, bann);
					bann.ReverseBann();
				}
				// A later game with the same hash replaces the earlier file number.
				map.put(j.hashstring, String.valueOf(i));	
			}while(Next());
		}
		for(int k=-1;k<=3;k++){
			start=1;
			end=2000;
			for(int i=start;i<=end;i++){
				// 本体処理
				String path;
				// k of 3 selects the tumazu folder; -1..2 are the level folders.
				if(k!=3)
					path=String.format("D:\\棋譜\\作成した詰将棋\\level%d\\%05d.csa",k,i);
				else 
					path=String.format("D:\\棋譜\\作成した詰将棋\\tumazu\\%05d.csa",i);
				StringBuffer input;
				try{
					input=new StringBuffer();	
					FileInputStream fis = null;
					InputStreamReader in = null;
					BufferedReader br = null;
					fis = new FileInputStream(path);// ファイルオープン
					in = new InputStreamReader(fis, "UTF-8");// 文字コード:UTF-8で入力
					br = new BufferedReader(in);
					String line;
					while ((line = br.readLine()) != null) {
						input.append(line);
						input.append("\n");
					}
					br.close();
				}catch (IOException e) {
					System.out.println(e);
					continue;
				}
				bann.BannSyoki(0);
				teban=1;
				init_teban=1;
				isrev=1;
				nowtesuu=0;
				maxtesuu=0;
				myList.removeAll();
				LoadBoardCSA(input.toString());
				j.getHash(1, bann);
				String ret=map.get(j.hashstring);
				if(ret!=null){
					System.out.println(i+":"+ret);
					File file=new File(String.format("D:\\棋譜\\定跡用\\%05d.KIF",Integer.valueOf(ret)));
					File dir=new File("D:\\棋譜\\詰め済み\\");
					file.renameTo(new File(dir,file.getName()));
				}
			}
		}
		hide=false;
		JOptionPane.showMessageDialog(null, "処理が完了しました", "完了", JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**詰探索に時間がかかる局面を表示する
	 * 
	 */
	private void getTumeSearchTime(){
		// Times TumeSearchMain on each stored puzzle of levels -1..1 and prints those over
		// max_time, 50 ms.
		Debug debug=new Debug(this.bann,this,applet);
		new TumeSearch(this.bann,debug,search,10000,1024);
		long before;
		long time;
		int max_time=50;
		search.setThinkParam(2, -1,true);
		for(int i=1;i<=2000;i++){
			for(int k=-1;k<=1;k++){
				// 本体処理
				String path=String.format("D:\\棋譜\\作成した詰将棋\\level%d\\%05d.csa",k,i);
				if(LoadBoard(path)==false) continue;
				before=System.currentTimeMillis();
				search.tume.TumeSearchMain(1, 1000,30, true,false,null);
				time=System.currentTimeMillis()-before;
				if(time>max_time)
					System.out.printf("Num=%03d:LV=%d time=%d\n",i,k,System.currentTimeMillis()-before);
			}			
		}
	}
	
	/**BBSへ登録
	 */
	public void registBBS(){
		// For each day, reads a KIF keyed '31'+yymmdd from serverpath2, loads it, and posts its
		// start position and moves to a second service.
		String input=new String();
		StringBuffer output=new StringBuffer();
		Calendar cal=null;
		SendGAE read_gae=new SendGAE();
		SendGAE send_bbs=new SendGAE();
		read_gae.serverpath=serverpath2;
		send_bbs.serverpath="http://bbs-server.example/misc/regist_problem.php";
		cal=Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
		cal.set(2013, 0, 1);//ここを開始日に変える
		String key;
		do{
			key=String.format("31%02d%02d%02d",cal.get(Calendar.YEAR)-2000,(cal.get(Calendar.MONTH)+1),cal.get(Calendar.DAY_OF_MONTH));
			//サーバから読み込む
			input=String.format("?runid=12&key=%s",key);
			output.append(read_gae.Read(input));
			// A null filename makes LoadKIF parse the string and rewind, so the board holds the
			// record's initial position.
			LoadKIF(null,output.toString());
			output=new StringBuffer();
			// Sends bann.bann[11..99], 89 values including indexes ending in 0, then 14 hand
			// counts per side, comma-separated.
			for(int i=11;i<=99;i++){
				output.append(String.format("%d,", bann.bann[i]));
			}
			for(int j=0;j<=1;j++){
				for(int i=1;i<=14;i++){
					output.append(String.format("%d,", bann.motidata[j][i]));
				}
			}
			String str=getCSAString(false);
			// Each move is seven characters, so this drops the last move.
			str=str.substring(0,str.length()-7);
			output.append(str);
			send_bbs.Send(String.format("mode=1&mondai_id=KATI%s&kifu=%s",key,output.toString()));
			System.out.println(key);
			cal.add(cal.DATE,1);
		}while(cal.get(cal.YEAR)<=2013);//ここを終了日に変える
	}

	public void makeJSON1Tetume(){
		// Builds a problem list from 1000 one-move puzzles. Each board is hashed for teban 1, and
		// the hash is checked by decoding it into a fresh BannData and comparing squares 11..99
		// and the first player's hand.
		Jyouseki jyouseki=new Jyouseki();
		HashMap<Integer,String>map=new HashMap<Integer,String>();
		int offset=1;//最初の番号
		Tume1TeJSON json=new Tume1TeJSON();
		for(int i=0;i<1000;i++){
			String path=String.format("D:\\棋譜\\作成した詰将棋\\1te\\%05d.csa",i+offset);
			if(LoadBoard(path)==false){
				System.out.println("LoadBoard Error");
				continue;
			}
			jyouseki.getHash(1, bann);
			map.put(i, jyouseki.hashstring);	
			json.problem[json.count]=jyouseki.hashstring;
			json.count++;
			byte[]tmp2=jyouseki.decode(jyouseki.hashstring);
			BannData bann2=new BannData();
			jyouseki.DecodeCheck(tmp2, tmp2.length,bann2,1);
			for(int ii=11;ii<=99;ii++){
				if(bann.bann[ii]!=bann2.bann[ii]){
					System.out.println("NO MATCH bann ERRORi="+i+"bann1="+bann.bann[ii]+" bann2="+bann2.bann[ii]);
					break;
				}
			}
			for(int ii=1;ii<14;ii++){
				if(bann.motidata[0][ii]!=bann2.motidata[0][ii]){
					System.out.println("NO MATCH motidata ERROR"+ii);
					break;
				}
			}
		}
		// The index-to-hash map is saved with Java serialization, then read back and printed as a
		// check.
		try {
			FileOutputStream outFile = null;
			ObjectOutputStream outObject = null;	
			outFile = new FileOutputStream("D:\\object.bin");
			outObject = new ObjectOutputStream(outFile);
			outObject.writeObject(map);	
			outObject.close();
			outFile.close();
 		} catch (Exception e) {
 			e.printStackTrace();
 			return;
 		}
		JOptionPane.showMessageDialog(null, "保存が完了しました", "完了", JOptionPane.INFORMATION_MESSAGE);
		
		HashMap<Integer, String>problem_tumu=null;
		try{
			InputStream is = new FileInputStream("D:\\object.bin");
			ObjectInputStream inObject = new ObjectInputStream(is);
			problem_tumu = (HashMap)inObject.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		String a;
		for(int i=1;i<1000;i++){
			a=problem_tumu.get(i);
			System.out.println(a);
		}
		
		try{
			//保存処理
			FileOutputStream fos;
			fos=new FileOutputStream("d:\\tumeproblem.bin");
			OutputStreamWriter osw=new OutputStreamWriter(fos,"UTF-8");
			BufferedWriter bw=new BufferedWriter(osw);
			// The problem list is written as JSON with JSONIC.
			String output = JSON.encode(json);
			bw.write(output);
			bw.close();
			osw.close();
			fos.close();
			JOptionPane.showMessageDialog(null, "保存が完了しました", "完了", JOptionPane.INFORMATION_MESSAGE);
		}catch(Exception e){
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "保存が失敗しました", "エラー", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public void makeJSONEasyTume(){
		// Same steps as makeJSON1Tetume for a fixed file list, also filling rate; each rate comes
		// from rateList at json.count, the problem's position in the output.
		Jyouseki jyouseki=new Jyouseki();
		HashMap<Integer,String>map=new HashMap<Integer,String>();
		TumeEasyJSON json=new TumeEasyJSON();
		String[] fileList=new String[]{
				"00001.csa","00002.csa","00003.csa","00004.csa","00005.csa",
				"00006.csa","00007.csa","00008.csa","00009.csa","00010.csa",};
		int[] rateList=new int[]{
				0,0,0,0,0,
				0,0,0,0,0,};
		int len=fileList.length;
		for(int i=0;i<len;i++){
			String path=String.format("D:\\棋譜\\作成した詰将棋\\easy\\%s",fileList[i]);
			if(LoadBoard(path)==false){
				System.out.println("LoadBoard Error");
				continue;
			}
			jyouseki.getHash(1, bann);
			map.put(i, jyouseki.hashstring);	
			json.problem[json.count]=jyouseki.hashstring;
			json.rate[json.count]=rateList[json.count];
			json.count++;
			byte[]tmp2=jyouseki.decode(jyouseki.hashstring);
			BannData bann2=new BannData();
			jyouseki.DecodeCheck(tmp2, tmp2.length,bann2,1);
			for(int ii=11;ii<=99;ii++){
				if(bann.bann[ii]!=bann2.bann[ii]){
					System.out.println("NO MATCH bann ERRORi="+i+"bann1="+bann.bann[ii]+" bann2="+bann2.bann[ii]);
					break;
				}
			}
			for(int ii=1;ii<14;ii++){
				if(bann.motidata[0][ii]!=bann2.motidata[0][ii]){
					System.out.println("NO MATCH motidata ERROR"+ii);
					break;
				}
			}
		}
		try {
			FileOutputStream outFile = null;
			ObjectOutputStream outObject = null;	
			outFile = new FileOutputStream("D:\\object.bin");
			outObject = new ObjectOutputStream(outFile);
			outObject.writeObject(map);	
			outObject.close();
			outFile.close();
 		} catch (Exception e) {
 			e.printStackTrace();
 			return;
 		}
		JOptionPane.showMessageDialog(null, "保存が完了しました", "完了", JOptionPane.INFORMATION_MESSAGE);
		
		HashMap<Integer, String>problem_tumu=null;
		try{
			InputStream is = new FileInputStream("D:\\object.bin");
			ObjectInputStream inObject = new ObjectInputStream(is);
			problem_tumu = (HashMap)inObject.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		String a;
		for(int i=1;i<len;i++){
			a=problem_tumu.get(i);
			System.out.println(a);
		}
		
		try{
			//保存処理
			FileOutputStream fos;
			fos=new FileOutputStream("d:\\tumeproblem.bin");
			OutputStreamWriter osw=new OutputStreamWriter(fos,"UTF-8");
			BufferedWriter bw=new BufferedWriter(osw);
			String output = JSON.encode(json);
			bw.write(output);
			bw.close();
			osw.close();
			fos.close();
			JOptionPane.showMessageDialog(null, "保存が完了しました", "完了", JOptionPane.INFORMATION_MESSAGE);
		}catch(Exception e){
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "保存が失敗しました", "エラー", JOptionPane.ERROR_MESSAGE);
		}
	}

}
