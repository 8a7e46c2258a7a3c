/*
 * Keeps a shogi game record in step with the shared BannData board and a move list widget, and
 * converts between an integer move code and KIF, CSA and board-diagram text. Each loader resets
 * the board, then runs IsEnable, WriteKihu and Susumeru on every parsed move in that order. This
 * fills kihu and kihucsa from index 1 while nowtesuu and maxtesuu count up together. Next, Prev,
 * First, Last and Direct then replay stored codes or undo with Modosu, flipping teban each step.
 * Further methods post position hashes to an opening-book endpoint, register positions in batches
 * from record folders, and run search, mate and move-ordering tests that report to the console or
 * the text area.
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
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.tree.DefaultMutableTreeNode;

import net.arnx.jsonic.JSON;

/**
 * Receives events from its own list and buttons; actionPerformed picks the action by comparing
 * label text, so a label set in the constructor and the string compared there must change
 * together.
 */
public class KihuList implements ActionListener, ItemListener {

	BannData bann;
	Search search;
	// 棋譜
	public int nowtesuu; // 現在の手数
	/**
	 * Number of moves in the record; Next stops when nowtesuu reaches it.
	 */
	public int maxtesuu; // 最大手数
	/**
	 * Move codes by move number from 1; index 0 stays 0 and serves as the "previous move" while
	 * move 1 is written. A code is origin*128 + destination, plus 32768 for promotion. A drop uses
	 * origin 0 to 6 instead of a square.
	 */
	public int kihu[] = new int[1000];
	/**
	 * CSA text of each move, with the same move-number index as kihu, for example "7776FU".
	 */
	public String kihucsa[] = new String[1000];
	/**
	 * Side to move: 1 for the side that moves first, -1 for the other; every applied or undone
	 * move negates it.
	 */
	public int teban;
	/**
	 * Side that made move 1; every loader sets it to 1, and getCSAString multiplies it by isrev to
	 * choose the first sign.
	 */
	public int init_teban;
	/**
	 * 1 for normal orientation; any other value makes WriteKihu mirror squares in its notation and
	 * CSA output.
	 */
	public int isrev;
	/**
	 * While true, WriteKihu still records moves but leaves the list widget alone; the batch
	 * registration methods set it for their whole run.
	 */
	public boolean hide;

	private daltatra applet;
	private List myList;
	private JTextArea myTextArea[];
	
	private Button myButton[];

	public JTree myTree;

	/**
	 * Set only by loadTaisen; LoadCSAString reads its kihucsa and teban arrays when given a null
	 * string.
	 */
	private JSONKihu jsonkihu;
	/**
	 * 1-based index of the game shown from jsonkihu; calls pass jsonnow-1 as the array index.
	 */
	private int jsonnow;
	private int jsonmax;
	
	/**
	 * Endpoint for opening-book requests; the runid value picks the operation: 2 looks up hashes,
	 * 3 registers JSON data, and 999 is the repeated delete request.
	 */
	public final static String serverpath = "http://openings.example/openings";
	/**
	 * Used only by saveTaisen, with runid=8 and date parameters in the query.
	 */
	public final static String serverpath2 = "http://localhost:8080/guestbook";

	/**
	 * Piece names by piece code; codes 15 to 28 repeat the names of 1 to 14. WriteKihu indexes it
	 * with the absolute board value.
	 */
	String name[] = { "", "歩", "香", "桂", "銀", "角", "飛", "と", "成香", "成桂",
			"成銀", "馬", "龍", "金", "王", "歩", "香", "桂", "銀", "角", "飛", "と",
			"成香", "成桂", "成銀", "馬", "龍", "金", "王" };

	/**
	 * Full-width file digits by file 1 to 9; index 0 is empty so a file number can index it
	 * directly.
	 */
	String num1[] = { "", "１", "２", "３", "４", "５", "６", "７", "８", "９" };
	/**
	 * Kanji rank numerals by rank 1 to 9, with the same empty index 0.
	 */
	String num2[] = { "", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
	/**
	 * CSA piece codes; for the six unpromoted codes 1 to 6, adding 6 gives the promoted code (FU 1
	 * to TO 7, KA 5 to UM 11), which WriteKihu uses as koma + 6*n.
	 */
	String komatable[] = { "", "FU", "KY", "KE", "GI", "KA", "HI", "TO", "NY",
			"NK", "NG", "UM", "RY", "KI", "OU" };
	/**
	 * Promotion suffix, indexed by WriteKihu's promotion flag n (0 or 1).
	 */
	String nari[] = { "", "成" };
	/**
	 * Side marks indexed by nowtesuu % 2, so odd move numbers get ▲ and even ones △.
	 */
	String sengo[] = { "▲", "△" };

	/**
	 * Places every widget at fixed pixel positions on the applet with a null layout. It registers
	 * this object as listener on the list and on all ten buttons, and sets the side and
	 * orientation fields to their starting values.
	 */
	KihuList(BannData b, daltatra s) {
		bann = b;
		applet = s;
		hide = false;
		teban = 1;
		init_teban = 1;
		isrev = 1;
		// 棋譜リスト
		myList = new List(4, false);
		// List item k holds move k+1; Direct and the selection calls in Next and Prev depend on
		// that offset.
		myList.setLocation(0, 300);
		myList.setSize(100, 150);
		myList.addActionListener(this);
		myList.addItemListener(this);
		applet.setLayout(null);
		applet.add(myList);

		// テキストエリア 結果表示
		myTextArea = new JTextArea[2];
		myTextArea[0] = new JTextArea();
		myTextArea[0].setLocation(540, 130);
		myTextArea[0].setSize(300, 150);
		myTextArea[0].setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		// Only the scroll pane is added to the applet; it gets the same bounds as the text area it
		// wraps.
		JScrollPane scrollpane = new JScrollPane(myTextArea[0],
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

		applet.setLayout(null);
		scrollpane.setLocation(540, 130);
		scrollpane.setSize(300, 150);
		applet.add(scrollpane);
		
		// テキストエリア 対局番号表示
		myTextArea[1] = new JTextArea();
		// Shows the game index passed to LoadCSAString when that method loads from jsonkihu.
		myTextArea[1].setLocation(30, 500);
		myTextArea[1].setSize(40, 20);
		myTextArea[1].setBorder(new EtchedBorder(EtchedBorder.RAISED));
		applet.setLayout(null);
		applet.add(myTextArea[1]);

		DefaultMutableTreeNode root = new DefaultMutableTreeNode("JavaDrive");
		myTree = new JTree(root);
		myTree.setLocation(540, 300);
		myTree.setSize(300, 200);
		// The root node is hidden, so only nodes other code adds under it are shown; the tree is
		// public for that reason.
		myTree.setRootVisible(false);
		myTree.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		final JScrollPane scrollpane2 = new JScrollPane(myTree,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollpane2.setLocation(540, 300);
		scrollpane2.setSize(300, 200);
		applet.add(scrollpane2);

		// ボタン ≪ ＜ ＞ ≫
		String str_button[] = { "≪", "＜", "＞", "≫" };
		myButton = new Button[10];
		// Buttons 0 to 3 are first, previous, next and last; their labels are the commands
		// actionPerformed matches.
		for (int i = 0; i < 4; i++) {
			myButton[i] = new Button(str_button[i]);
			myButton[i].setLocation(0 + 25 * i, 460);
			myButton[i].setSize(25, 20);
			applet.setLayout(null);
			applet.add(myButton[i]);
			myButton[i].addActionListener(this);
		}

		 // 定跡確認ボタン　
		myButton[4] = new Button("定跡確認");
		myButton[4].setLocation(540, 100);
		myButton[4].setSize(75, 20);
		applet.setLayout(null);
		applet.add(myButton[4]);
		myButton[4].addActionListener(this);
		
		// 探索開始
		myButton[5] = new Button("探索開始");
		myButton[5].setLocation(690, 100);
		myButton[5].setSize(75, 20);
		applet.setLayout(null);
		applet.add(myButton[5]);
		myButton[5].addActionListener(this);
		
		// 前の対局
		myButton[6] = new Button("前");
		myButton[6].setLocation(0, 500);
		myButton[6].setSize(25, 20);
		applet.setLayout(null);
		applet.add(myButton[6]);
		myButton[6].addActionListener(this);
		
		// 次の対局
		myButton[7] = new Button("次");
		myButton[7].setLocation(75, 500);
		myButton[7].setSize(25, 20);
		applet.setLayout(null);
		applet.add(myButton[7]);
		myButton[7].addActionListener(this);

		 // 定跡登録ボタン　
		myButton[8] = new Button("定跡登録");
		myButton[8].setLocation(615, 100);
		myButton[8].setSize(75, 20);
		applet.setLayout(null);
		applet.add(myButton[8]);
		myButton[8].addActionListener(this);
		
		// Shows the evaluation of the current board through EvalFunctionValue.
		myButton[9] = new Button("評価関数");
		myButton[9].setLocation(765, 100);
		myButton[9].setSize(75, 20);
		applet.setLayout(null);
		applet.add(myButton[9]);
		myButton[9].addActionListener(this);

	}

	// CSA or KIF ファイル読み込み
	public boolean Load(String filename) {
		// With a null name, a file dialog asks for the file. The parser is then picked by a
		// case-sensitive substring test, so ".csa" or ".CSA" anywhere in the path chooses CSA,
		// ".kif" or ".KIF" chooses KIF, and any other name returns false.
		if (filename == null) {
			// ファイルを開くダイアログ
			FileDialog dialog = new FileDialog(new JFrame(), "ファイルの読込",
					FileDialog.LOAD);
			dialog.toFront();
			dialog.setVisible(true);
			filename = dialog.getDirectory() + dialog.getFile();

			// A cancelled dialog leaves the directory null; the concatenated name built just above
			// is then discarded.
			if (dialog.getDirectory() == null) {
				return false;
			}
		}

		if (filename.indexOf(".csa") != -1 ||  filename.indexOf(".CSA") != -1) {
			return LoadCSA(filename);
		}
		if (filename.indexOf(".kif") != -1 ||  filename.indexOf(".KIF") != -1) {
			return LoadKIF(filename);
		}
		return false;
	}

	// KIF ファイル読み込み
	public boolean LoadKIF(String filename) {
		// KIFファイル 歩　香　桂　銀　角　飛　と　馬　龍
		String name[] = { "", "歩", "香", "桂", "銀", "角", "飛", "と", "成香", "成桂",
				"成銀", "馬", "竜", "金", "玉" };
		// Full-width file digits and kanji rank numerals, matched character by character against
		// the destination written in the KIF line.
		String num1[] = { "", "１", "２", "３", "４", "５", "６", "７", "８", "９" };
		String num2[] = { "", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
		// Drop origin code by piece index: 歩 0, 香 1, 桂 2, 銀 3, 金 4, 角 5, 飛 6. Pieces that are
		// never dropped get -1.
		int utinum[] = { -1, 0, 1, 2, 3, 5, 6, -1, -1, -1, -1, -1, -1, 4, -1 };
		Boolean ret = true;
		// 盤をリセットする
		bann.BannSyoki(BannData.HIRATE);
		teban = 1;
		init_teban = 1;
		isrev = 1;
		nowtesuu = 0;
		maxtesuu = 0;
		myList.removeAll();
		try {
			// Console output is forced to UTF-8 so the Japanese move text in the illegal-move
			// message prints readably.
			PrintStream ps = new PrintStream(System.out, true, "UTF-8");
			FileInputStream fis = new FileInputStream(filename);
			InputStreamReader ir = new InputStreamReader(fis, "UTF-8");
			BufferedReader br = new BufferedReader(ir);
			// Group 1 is the move number, group 2 the move text, and group 3 the origin square in
			// parentheses. Lines without this shape, such as headers, are skipped.
			Pattern p = Pattern.compile("(^\\d+)(.*)\\((\\d+)\\)");
			String str;
			int prev = 0;
			// 棋譜はファイル終端まで読み込んで処理する
			while ((str = br.readLine()) != null) {
				int oxy, nxy, i, koma, k, nari;
				k = 0;
				oxy = 0;
				nxy = 0;
				nari = 0;
				koma = 0;
				// 半角スペースを除去
				str = str.replace(" ", "");
				// 全角スペースを除去
				str = str.replace("　", "");
				// 王 玉 に変換
				str = str.replace("王", "玉");
				// 龍 竜　に変換
				str = str.replace("龍", "竜");
				//  打 -> (00) に変更
				str = str.replace("打", "(00)");
				// ▲を削除
				str = str.replace("▲", "");
				// After this normalization the local name table can match: spaces and side marks
				// are gone, 王 and 龍 become 玉 and 竜, and 打 becomes "(00)", so a drop matches the
				// pattern with origin 0.
				str = str.replace("△", "");

				// Example: "1 ７六歩(77)" becomes "1７六歩(77)", giving group 2 "７六歩" and group 3 "77";
				// below this yields nxy 76, koma 1 and oxy 77.
				Matcher m = p.matcher(str);
				if (m.find()) {
					String str2 = m.group(2);
					 // 同　の場合は prev を移動先にする
					if (str2.substring(k, k + 1).equals("同")) {
						// "同" repeats the previous move's destination, which is held in prev; only
						// one character is consumed.
						nxy = prev;
						k++;
					} else {
						// 項目の番号 筋１から９ 段一から九
						for (i = 1; i <= 9; i++) {
							// Both destination characters are tested in the same loop; the file
							// adds i*10 and the rank adds i, so "７六" gives 70 + 6 = 76.
							if (str2.substring(k, k + 1).equals(num1[i])) {
								nxy += (i * 10);
							}
							if (str2.substring(k + 1, k + 2).equals(num2[i])) {
								nxy += i;
							}
						}
						k += 2;
					}
					// 数字の場合は配置場所　配置なしの場合は打なので
					oxy = Integer.parseInt(m.group(3));
					// 駒の種類を調べる
					for (i = 1; i <= 14; i++) {
						// Piece name lookup starts right after the destination. Promoted names
						// such as 成香 are two characters, so only their first character is compared
						// here.
						if (str2.substring(k, k + 1).equals(name[i])) {
							koma = i;
							break;
						}
					}
					k++;
					// 打の場合は oxy を決める
					if (oxy == 0) {
						// A drop has origin 0 from "(00)", so the piece's drop code becomes the
						// origin. For example "５五角打" gives oxy 5 and te = 5*128 + 55 = 695.
						oxy = utinum[koma];
					}
					// 成りフラグ
					if (str2.substring(k).equals("成")) {
						// Only when the remaining text is exactly "成" is the flag set; "不成" is two
						// characters, so it leaves nari at 0.
						nari = 1;
					}
					// 指し手作成
					int te = oxy * 128 + nxy + nari * 32768;
					// The first illegal move ends reading and makes the result false. Moves before
					// it stay recorded, and First still rewinds them.
					if (bann.IsEnable(teban, te) == false) {
						ps.println("Invalid Move " + te + str);
						ret = false;
						break;
					}
					// WriteKihu must run before Susumeru: it reads the moving piece from the
					// origin square and the previous destination from kihu[nowtesuu].
					WriteKihu(te, 0);
					bann.Susumeru(teban, te);
					nowtesuu++;
					maxtesuu++;
					teban = -teban;
					prev = nxy;
				}
			}
			br.close();
			ir.close();
			fis.close();
		} catch (IOException e) {
			System.out.println(e);
			ret = false;
			return false;
		}
		// Rewinds to the start position so browsing begins at move 1; maxtesuu keeps the full
		// count.
		First();
		return ret;
	}

	// 盤形式 読み込み
	public boolean LoadBoard(String filename) {
		// Builds a fresh board array and hand table from a diagram made of "+" frame lines, "|"
		// rows and hand lines, then swaps them into bann. No moves are recorded.
		int j, x, y;
		int init_bann[] = new int[128];
		int init_motidata[][] = new int[2][16];

		boolean isbann = false;
		String str = "";
		// The piece code is the number of empty entries before the matching character: "・" gives
		// 0, 歩 1, 香 2, and both 玉 and 王 give 14. "EN" ends the search.
		String kanji[] = { "・", "", "歩", "", "香", "", "桂", "", "銀", "", "角",
				"", "飛", "", "と", "", "杏", "", "圭", "", "全", "", "馬", "",
				"龍", "", "金", "", "玉", "王", "", "EN" };
		String kanji_moti[] = { "", "歩", "香", "桂", "銀", "角", "飛", "", "", "",
				"", "", "", "金" };
		String kanji_suuji[] = { "", "一", "二", "三", "四", "五", "六", "七", "八",
				"九" };
		
		j = x = y = 0;

		if (filename == null) {
			// ファイルを開くダイアログ
			FileDialog dialog = new FileDialog(new JFrame(), "ファイルの読込",
					FileDialog.LOAD);
			dialog.toFront();
			dialog.setVisible(true);
			filename = dialog.getDirectory() + dialog.getFile();

			if (dialog.getDirectory() == null) {
				return false;
			}
		}
		// 盤をリセットする
		bann.BannSyoki(BannData.HIRATE);
		teban = 1;
		init_teban = 1;
		isrev = 1;
		nowtesuu = 0;
		maxtesuu = 0;
		myList.removeAll();

		try {
			FileInputStream fis = new FileInputStream(filename);
			InputStreamReader ir = new InputStreamReader(fis, "UTF-8");
			BufferedReader br = new BufferedReader(ir);
			String line;

			while ((line = br.readLine()) != null) {
				// A line starting with '+' is the board frame; the first one opens the grid and
				// the second one closes it. Empty lines are skipped.
				if (line.length() == 0) continue;
				// The first "+" line opens the grid and sets rank 1; the next one closes it.
				if (line.charAt(0) == '+') {
					if (isbann == false) {
						y = 1;
						isbann = true;
						continue;
					} else {
						isbann = false;
						continue;
					}
				}
				if (isbann == true) {
					int sengo = 0;
					// Any row inside the frame that does not start with '|' aborts the load and
					// leaves bann unchanged.
					if (line.charAt(0) != '|') {
						br.close();
						return false;
					}
					// Each square takes two characters: position 2x+1 holds 'v' for the side
					// moving second, and 2x+2 holds the piece. Column x=0 is file 9, so on the
					// first row it maps to square 91.
					for (x = 0; x < 9; x++) {
						str = line.substring(2 * x + 1, 2 * x + 2);
						if (str.equals("v")) {
							sengo = -1;
						} else {
							sengo = 1;
						}
						int j2 = 0;
						for (j = 0; !(kanji[j]).equals("EN"); j++) {
							str = line.substring(2 * x + 2, 2 * x + 3);
							if (str.equals(kanji[j])) {
								init_bann[(9 - x) * 10 + y] = j2 * sengo;
								break;
							}
							if (kanji[j].length() == 0) {
								j2++;
							}
						}
					}
					y++;
				}
				if (line.length() >= 5) {
					str = line.substring(0, 5);
				}
				// The 先手 hand fills motidata index 0 and the 後手 hand index 1.
				if (str.equals("後手の持駒") || str.equals("先手の持駒")) {
					int sengo = 0;
					if (str.equals("先手の持駒")) {
						sengo = 0;
					} else {
						sengo = 1;
					}
					line = line + " ";	// 最後の駒の後に数がなくても読めるように
					for (int j2=0; j2<line.length() ; j2++) {
						for (x = 1; x <= 13; x++) {
							str = line.substring(j2,j2+1);
							if (str.equals(kanji_moti[x])) {
								j2++;
								str = line.substring(j2, j2 + 1);
								// A following 十 sets 10 and a later numeral adds to it, so "歩十二"
								// gives 12. A piece with no count after it gets 1 through the
								// check below.
								if (str.equals("十")) {
									init_motidata[sengo][x] = 10;
									j2++;
								}
								for (y = 1; y <= 9; y++) {
									str = line.substring(j2, j2 + 1);
									if (str.equals(kanji_suuji[y])) {
										init_motidata[sengo][x] += y;
										break;
									}
								}
								// y reaches 10 only when no numeral followed the piece name.
								if (y == 10 && init_motidata[sengo][x] != 10) {
									init_motidata[sengo][x] = 1;
								}
							}
						}
					}
				}
			}
			br.close();
		} catch (IOException e) {
			System.out.println(e);
			return false;
		}
		// teban stays 1 from the reset above, because the diagram's side to move is not read.
		bann.bann = init_bann;
		bann.motidata = init_motidata;
		bann.RestructKiki();
		return true;
	}

	// CSAファイル読み込み
	public boolean LoadCSA(String filename) {
		// 盤をリセットする
		bann.BannSyoki(BannData.HIRATE);
		// Unlike LoadKIF, this leaves the board at the last applied move, because it never calls
		// First. It returns true whenever the file could be read, even if an illegal move stopped
		// it early.
		teban = 1;
		init_teban = 1;
		isrev = 1;
		nowtesuu = 0;
		maxtesuu = 0;
		myList.removeAll();

		try {
			FileReader fr2 = new FileReader(filename);
			String str;
			BufferedReader br2 = new BufferedReader(fr2);
			// Move lines start with '+' or '-'; the group is everything after the sign and must be
			// exactly 6 characters, or TransFromCSA returns -1.
			Pattern p = Pattern.compile("^[+-](.*)");
			while ((str = br2.readLine()) != null) {
				Matcher m = p.matcher(str);
				// Short lines such as a lone side-to-move sign are skipped before matching.
				if (str.length() < 7) {
					continue;
				}
				if (m.find()) {
					int te = TransFromCSA(teban, m.group(1));
					if (bann.IsEnable(teban, te) == false) {
						System.out.println("Invalid Move " + m.group(1) + " "
								+ te);
						break;
					}
					WriteKihu(te, 0);
					bann.Susumeru(teban, te);
					nowtesuu++;
					maxtesuu++;
					teban = -teban;
				}
			}
			br2.close();
			fr2.close();
		} catch (IOException e) {
			System.out.println(e);
			return false;
		}
		return true;
	}

	/**
	 * Parses a compact string of 6-character CSA moves, each preceded by one separator character.
	 * With a null str, it loads game tnum from jsonkihu and shows who played each side and the
	 * game index.
	 */
	public void LoadCSAString(String str, int tnum) {
		int i, len;
		i = 0;
		if (str == null) {
			// ローカルメモリ上のCSA文字列を使う
			str = new String(jsonkihu.kihucsa[tnum]);
			String name;
			// A jsonkihu teban of -1 means the human moved first and the computer second; any
			// other value means the reverse.
			if (jsonkihu.teban[tnum] == -1) {
				name = "先手：人間、後手：ＣＯＭ";
			} else {
				name = "先手：ＣＯＭ、後手：人間";
			}
			myTextArea[0].setText(name);
			myTextArea[1].setText(Integer.toString(tnum));
		}
		// 盤をリセットする
		bann.BannSyoki(BannData.HIRATE);
		teban = 1;
		init_teban = 1;
		isrev = 1;

		nowtesuu = 0;
		maxtesuu = 0;
		len = str.length();

		myList.removeAll();

		// i が初期位置(0)のため +1する
		i++;
		len = str.length();
		// Moves start at index 1 and advance 7 characters each. For "+7776FU-3334FU" the moves
		// read are "7776FU" at 1 and "3334FU" at 8.
		while (i + 6 <= len) {
			String temp = str.substring(i, i + 6);
			i += 7;
			int te = TransFromCSA(teban, temp);
			// An illegal move is skipped without flipping teban, so the following moves are still
			// tried for the same side.
			if (bann.IsEnable(teban, te) == false) {
				continue;
			}
			WriteKihu(te, 0);
			bann.Susumeru(teban, te);
			nowtesuu++;
			maxtesuu++;
			teban = -teban;
		}

		First();
	}

	/**
	 * Example with teban 1: "7776FU" gives oxy 77, nxy 76 and sasite = 77*128 + 76 = 9932. The
	 * board holds 1 at 77, which equals 1*teban, so no promotion flag is added.
	 */
	public int TransFromCSA(int teban, String str) {
		String koma[] = { "", "FU", "KY", "KE", "GI", "KA", "HI", "TO", "NY",
				"NK", "NG", "UM", "RY", "KI", "OU" };
		int utinum[] = { -1, 0, 1, 2, 3, 5, 6, -1, -1, -1, -1, -1, -1, 4, -1 };
		int oxy, nxy, i;
		String kougo;

		if (str.length() != 6) {
			return -1;
		}
		// CSA形式からの変換
		oxy = Integer.valueOf(str.substring(0, 2));
		nxy = Integer.valueOf(str.substring(2, 4));
		kougo = str.substring(4, 6);
		int sasite = oxy * 128 + nxy;

		for (i = 1; i <= 14; i++) {
			if (kougo.compareTo(koma[i]) == 0) {
				break;
			}
		}
		// The loop runs off the table only when the code matches none of the 14 CSA codes.
		if (i == 15) {
			return -1;
		}
		// Origin "00" means a drop. For example "0055KA" gives 55 + 128*5 = 695, the same code
		// LoadKIF builds for "５五角打".
		if (oxy < 11) {
			// 打駒の場合
			// oxy を utinum から出す
			sasite += 128 * utinum[i];
		} else {
			// If the origin holds a different piece than the CSA code names, the code is the
			// promoted form, so the promotion flag is added. For example "8822UM" from 88 holding
			// 5 (KA) differs from 11, so 32768 is added.
			if (bann.getbann(oxy) != i * teban) { // 成駒の場合
				sasite += 32768;
			}
		}
		return sasite;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// 棋譜移動
		if (e.getSource().equals(myList)) {
			// A list action, from a double-click or Enter, arrives here too. Its command is the
			// item text, which starts with a move number, so it never matches a button label
			// below.
			System.out.println("List");
			Direct(myList.getSelectedIndex());
		}
		if (command.equals("＞")) {// 　次
			Next();
		} else if (command.equals("＜")) {// 　前
			Prev();
		} else if (command.equals("≪")) {// 　最初へ
			First();
		} else if (command.equals("≫")) {// 　最後へ
			Last();
		} else if (command.equals("前")) {
			// Game indexes are 1-based here, and LoadCSAString receives the 0-based array index.
			if (jsonnow > 1) {
				jsonnow--;
				LoadCSAString(null, jsonnow-1);
			}
		} else if (command.equals("次")) {
			if (jsonnow < jsonmax) {
				jsonnow++;
				LoadCSAString(null, jsonnow-1);
			}
		} else if (command.equals("定跡確認")) {
			// Looks up the current position for the side to move and shows the result in text area
			// 0.
			ConfirmJyouseki(teban, true);
		} else if (command.equals("定跡登録")) {
			// 何もしない
		} else if (command.equals("探索開始")) {
			SearchTest(true);
		} else if (command.equals("評価関数")) {
			EvalFunctionValue();
		}
	}

	// next
	private boolean Next() {
		// Needs kihu[nowtesuu + 1] filled by WriteKihu. After applying it, item nowtesuu - 1 is
		// selected, which is the move just played.
		if (nowtesuu < maxtesuu) {
			// マークの移動
			myList.select(nowtesuu);
			bann.Susumeru(teban, kihu[nowtesuu + 1]);
			nowtesuu++;
			teban = -teban;
			myList.select(nowtesuu - 1);
			applet.repaint();
			return true;
		}
		return false;
	}

	// prev
	private void Prev() {
		// Modosu undoes the last applied move. The selection is clamped to item 0, so at the start
		// position the first item stays marked.
		if (nowtesuu >= 1) {
			bann.Modosu();
			nowtesuu--;
			teban = -teban;
			myList.select(Math.max(0, nowtesuu - 1));
			applet.repaint();
		}
	}

	// first
	private void First() {
		// Each Prev repaints, so rewinding a long record repaints once per move.
		while (nowtesuu >= 1) {
			Prev();
		}
	}

	// last
	private void Last() {
		// Terminates because each Next applies one move while nowtesuu is below maxtesuu.
		while (nowtesuu != maxtesuu) {
			Next();
		}
	}

	// 直接指定
	private void Direct(int i) {
		// List index i is 0-based and stands for the position after move i+1. Selecting item 4
		// from move 2 calls Next three times, reaching move 5.
		i++;
		if (i > nowtesuu) {
			for (int i2 = nowtesuu; i2 < i; i2++) {
				Next();
			}
		}
		if (i < nowtesuu) {
			for (int i2 = nowtesuu; i2 > i; i2--) {
				Prev();
			}
		}
	}
	
	// 定跡のハッシュ値を出して、定跡に一致する局面あるか調べる
	public JyousekiData ConfirmJyouseki(int teban, boolean output) {
		// Posts the hashes of the current position and reads the reply. The lines EMPTY, MATCH and
		// SUBMATCH or SUBMATCH2 set match to 0, 1 or 2, and any other lines join into one JSON
		// text. That text is decoded into JyousekiData when match is not 0. It returns null after
		// any failure and shows the result when output is true.
		int match;
		JyousekiData jdata = null;
		Jyouseki jyouseki = new Jyouseki();
		String ins;
		StringBuffer tmp;
		StringBuffer tmpstring = new StringBuffer();

		match = 0;
		ins = new String();
		tmp = new StringBuffer();
		try {
			URL aURL = new URL(serverpath);
			jyouseki.getHash(teban, bann);
			HttpURLConnection contiki = (HttpURLConnection) aURL
					.openConnection();
			contiki.setDoOutput(true);
			PrintWriter pw = new PrintWriter(contiki.getOutputStream());
			// getHash fills hashstring and the two subhashstring entries, which are sent as form
			// fields with runid=2.
			pw.printf("runid=2&hash=%s&subhash1=%s&subhash2=%s",
					jyouseki.hashstring, jyouseki.subhashstring[0],
					jyouseki.subhashstring[1]);
			pw.close();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					contiki.getInputStream()));
			String tmp2;
			while ((tmp2 = reader.readLine()) != null) {
				if ( tmp2.equals("EMPTY") ) {
					match = 0;
				}
				else if ( tmp2.equals("MATCH")) {
					match = 1;
				} else if ( tmp2.equals("SUBMATCH") ||  tmp2.equals("SUBMATCH2") ) {
					match = 2;
				} else {
					ins = ins.concat(tmp2);
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			// When output is requested, the exception text replaces the result area and the method
			// returns without touching jdata.
			if (output == true) {
				myTextArea[0].setText(e.toString());
			}
			return null;
		}
		System.out.println("match=" + match + ins);
		if ( match != 0 ) {
			jdata = JSON.decode(ins, JyousekiData.class);
			jdata.match = match;
			tmpstring.delete(0, tmpstring.length());
			if ( match == 1 ) {
				tmpstring.append("完全一致\n");
			} else {
				tmpstring.append("部分一致\n");
			}
			// s, t and c are parallel arrays. Each entry prints s, then the tactic names from the
			// t flags, then c zero-padded to four digits, so 7 prints as "0007".
			for ( int n=0; n<jdata.s.length; n++) {
				tmp.delete(0, tmp.length());
				this.getTacticsString(jdata.t[n], tmp, false);
				tmpstring.append(jdata.s[n] + " " + tmp + String.format("%04d", jdata.c[n]));
				tmpstring.append("\n");
			}
		} else {
			tmpstring.append("一致せず");
		}
		if (output == true) {
			myTextArea[0].setText(tmpstring.toString());
		}
		return jdata;
	}

	/**
	 * Repeats the runid=999 GET until a reply line equals "EMPTY". count keeps growing across
	 * requests and only feeds the console log.
	 */
	public void DeleteJyouseki() {
		boolean loop = true;
		int count = 0;
		try {
			while (loop == true) {
				URL aURL = new URL(serverpath + "?runid=999");
				HttpURLConnection contiki = (HttpURLConnection) aURL
						.openConnection();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						contiki.getInputStream()));
				String tmp;
				while ((tmp = reader.readLine()) != null) {
					count++;
					System.out.println(tmp + "COUNT=" + count);
					if ( tmp.equals("EMPTY") ) {
						loop = false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads numbered KIF files 51 to 199 from a fixed folder. For each position it queues three
	 * records with the same next move: the full hash as type 0 and the two sub-hashes as types 1
	 * and 2. Records go out in batches through RegistJyousekiSub.
	 */
	public void RegistJyouseki() {
		Jyouseki jyouseki = new Jyouseki();
		JyousekiDataSend jdata = new JyousekiDataSend();
		int count = 0;
		hide = true;
		for (int i = 51; i < 200; i++) {
			count = 0;
			jdata.Reset();
			try {
				String path = "D:\\棋譜\\定跡用\\" + String.format("%05d.KIF", i);
				if (LoadKIF(path) == true) {
					System.out.println(path);
					First();
					do {
						// The final position has no following move in kihucsa, so the walk stops
						// before hashing it.
						if (nowtesuu >= maxtesuu) break;	// 最後の局面には次の手がない
						jyouseki.getHash(teban, bann);
						jdata.hashstr[count] = jyouseki.hashstring;
						jdata.type[count] = 0;
						jdata.te[count] = kihucsa[nowtesuu + 1];
						jdata.m[count] = 1;
						jdata.t[count] = 0;
						count++;
						jdata.hashstr[count] = jyouseki.subhashstring[0];
						jdata.type[count] = 1;
						jdata.te[count] = kihucsa[nowtesuu + 1];
						jdata.m[count] = 1;
						jdata.t[count] = 0;
						count++;
						jdata.hashstr[count] = jyouseki.subhashstring[1];
						jdata.type[count] = 2;
						jdata.te[count] = kihucsa[nowtesuu + 1];
						jdata.m[count] = 1;
						jdata.t[count] = 0;
						count++;
						// Each position adds three records, so a batch is sent every 20 positions
						// and count starts again from 0.
						if (count >= 60) {
							jdata.Adjust(count);
							RegistJyousekiSub(jdata);
							count = 0;
						}
					} while (Next() && nowtesuu <= 60);
					if (count > 0) {	// 残りを送る
						jdata.Adjust(count);
						RegistJyousekiSub(jdata);
					}
				} else {
					System.out.println("LOAD ERROR" + path);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		hide = false;
	}

	private void RegistJyousekiSub(JyousekiDataSend jdata) {
		// The whole batch is JSON-encoded into one runid=3 form field, and each reply line is
		// echoed to the console.
		String ins = JSON.encode(jdata);
		try {
			URL aURL = new URL(serverpath);
			HttpURLConnection contiki = (HttpURLConnection) aURL
					.openConnection();
			contiki.setDoOutput(true);
			PrintWriter pw = new PrintWriter(contiki.getOutputStream());
			pw.printf("runid=3&jsonstr=%s", ins);
			pw.close();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					contiki.getInputStream()));
			String tmp;
			while ((tmp = reader.readLine()) != null) {
				System.out.println(tmp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void RegistJyousekiTaikai(int t) {
		Jyouseki jyouseki = new Jyouseki();
		JyousekiDataSend jdata = new JyousekiDataSend();
		int count = 0;
		hide = true;
		File directory;
		if ( t == 1) {
			directory = new File("D:\\棋譜\\大会用\\先手\\");
		} else {
			directory = new File("D:\\棋譜\\大会用\\後手\\");
		}
		// t equal to 1 selects the folder for the side moving first, any other value the folder
		// for the second side. A missing folder gives null here and ends the run.
		File files[] = directory.listFiles();
		if (files == null) {
			System.out.println("No File");
			hide = false;
			return;
		}
		// Files are processed in last-modified order, and each file is sent as one runid=3
		// request.
		Arrays.sort(files, new LastModifiedComparator());
		for (int i = 0, len = files.length; i < len; i++) {
			count = 0;
			jdata.Reset();
			try {
				String path = files[i].getPath();
				if ( Load(path) == true) {
					System.out.println(path);
					First();
					do {
						if (nowtesuu >= maxtesuu) break;	// 最後の局面には次の手がない
						int te = kihu[nowtesuu + 1];
						// In a do-while, continue jumps to the loop condition, so Next still
						// advances past each skipped position.
						if ( te == 0 || bann.IsEnable(teban, te) == false) {
							continue;
						}
						if (kihucsa[nowtesuu + 1] == null) {
							continue;
						}
						// Only positions where the chosen side is to move are recorded.
						if ( teban != t ) {
							continue;
						}
						jyouseki.getHash(teban, bann);
						jdata.hashstr[count] = jyouseki.hashstring;
						jdata.te[count] = kihucsa[nowtesuu + 1];
						jdata.m[count] = 2; /* 大会用定跡は m = 2に設定 */
						// t=4 is the bit that getTacticsString shows as "大会用".
						jdata.t[count] = 4;
						count++;
					} while (Next() && nowtesuu <= 60);
					if ( count == 0 ) {
						System.out.println("No Data:" + path );
						continue;
					}
					jdata.Adjust(count);
					String ins = JSON.encode(jdata);
					URL aURL = new URL(serverpath);
					HttpURLConnection contiki = (HttpURLConnection) aURL
							.openConnection();
					contiki.setDoOutput(true);
					PrintWriter pw = new PrintWriter(contiki.getOutputStream());
					pw.printf("runid=3&jsonstr=%s", ins);
					pw.close();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(contiki.getInputStream()));
					String tmp;
					while ((tmp = reader.readLine()) != null) {
					}
				} else {
					System.out.println("LOAD ERROR" + path);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		hide = false;
	}

	/**
	 * Times applet.search from the current position and shows the move in ▲/△ form through
	 * WriteKihu mode 1, which does not record it.
	 */
	public void SearchTest(boolean output) {
		JyousekiData jdata = null;
		Date dd;
		StringBuffer tmp = new StringBuffer();

		dd = new Date();
		int te = applet.search(teban, null);
		if (output == true) {
			if (jdata != null && jdata.match == 1) {
				tmp.append("定跡ヒット\n");
			} else if (jdata != null && jdata.match == 2) {
				tmp.append("定跡部分ヒット\n");
			}
			tmp.append(WriteKihu(te, 1) + "\n");
			tmp.append(String.format("%d msec\n",
					(new Date().getTime() - dd.getTime())));
			myTextArea[0].setText(tmp.toString());
		}
	}

	/***
	 * 棋譜作成関数
	 */
	public String WriteKihu(int te, int mode) {
		// Drop code by index, 0 to 6 as FU, KY, KE, GI, KI, KA, HI, matching the utinum tables
		// used when parsing. Call this with the board before the move: mode 0 records the move and
		// returns "n:▲..." text, mode 1 returns only the mark and move, and mode 2 returns only
		// the CSA string.
		int data[] = { BannData.FU, BannData.KY, BannData.KE, BannData.GI, BannData.KI, BannData.KA, BannData.HI };
		int n = 0;
		// The promotion flag adds 32768, so only promoting moves exceed it.
		if (te > 32768) {
			n = 1;
		}
		int nz = BannData.NXY(te);
		int oz = BannData.OXY(te);
		// 移動座標
		int x = bann.getbannx(nz);
		int y = bann.getbanny(nz);
		// 一手前の指し手
		int oldsasite = kihu[nowtesuu];
		// 反転
		int rte = bann.ReverseSasite(te);
		int roz = BannData.OXY(rte);
		int rnz = BannData.NXY(rte);
		// 駒種 oz が 11 以上の場合は 盤上の駒
		int koma;
		// Origins below 11 are drop codes, mapped through data; otherwise the piece is read from
		// the origin square.
		if (oz >= 11) {
			koma = Math.abs(bann.getbann(oz));
		} else {
			koma = data[oz];
		}
		// 例:▲７六歩
		String ret = new String(nowtesuu + 1 + ":");
		ret += sengo[nowtesuu % 2];
		String temp;
		// At move 2 and later, a move landing on the previous move's destination is written with
		// "同" instead of coordinates.
		if (nowtesuu >= 1 && BannData.NXY(te) == BannData.NXY(oldsasite)) {
			temp = String.format("%s%s%s", "同", name[koma], nari[n]);
		} else {
			if ( isrev == 1 ) {
				// Destination 76 gives x 7 and y 6, written "７六". The mirrored branch uses 10-x
				// and 10-y instead.
				temp = String.format("%s%s%s%s", num1[x], num2[y], name[koma], nari[n]);
			} else {
				temp = String.format("%s%s%s%s", num1[10 - x], num2[10 - y], name[koma], nari[n]);
			}
		}
		ret = ret.concat(temp);
		if ( mode == 1 ) {
			if ( (nowtesuu % 2) == 0 ) {
				return new StringBuilder("▲").append(temp).toString();
			} else {
				return new StringBuilder("△").append(temp).toString();
			}
		}
		// CSA形式の作成 00歩の場合は持ち駒からの打
		if (oz >= 11) {
			// Example: a pawn from 23 to 22 with promotion has koma 1 and n 1, giving komatable[7]
			// and "2322TO". A drop writes "00" before the destination.
			if ( isrev == 1 ) {
				temp = String.format("%d%d%s", oz, nz, komatable[koma + 6 * n]);
			}
			else {
				temp = String.format("%d%d%s", roz, rnz, komatable[koma + 6 * n]);
			}
		} else {
			if ( isrev == 1 ) {
				temp = String.format("00%d%s", nz, komatable[koma + 6 * n]);
			}
			else {
				temp = String.format("00%d%s", rnz, komatable[koma + 6 * n]);
			}
		}
		if ( mode == 2 ) {
			return temp;
		}
		// Mode 0 stores at nowtesuu+1, so callers raise nowtesuu only after this call.
		kihu[nowtesuu + 1] = te;
		kihucsa[nowtesuu + 1] = temp;
		if ( hide == false ) {
			myList.add(ret);
			myList.select(nowtesuu);
		}
		return ret;
	}

	/**
	 * Subtracting from 110 mirrors both digits, since file and rank each become 10-d: 77 becomes
	 * 33. Origin 00 of a drop stays 00. Both squares are zero-padded to two digits.
	 */
	public static String ReverseCSA(String str) {
		String temp;
		int oz = Integer.valueOf(str.substring(0, 2));
		if ( oz != 0 ) {
			oz = 110 - oz;
		}
		int nz = Integer.valueOf(str.substring(2, 4));
		nz = 110 - nz;
		temp = String.format("%02d%02d%s", oz ,nz, str.substring(4, 6));
		return temp;
	}

	public void loadTaisen() {
		// ファイルを開くダイアログ
		FileDialog dialog = new FileDialog(new JFrame(), "ファイルの読込",
				FileDialog.LOAD);
		dialog.toFront();
		dialog.setFile("*.txt");
		dialog.setVisible(true);
		String filename = dialog.getDirectory() + dialog.getFile();

		if (dialog.getDirectory() == null) {
			return;
		}
		try {
			FileInputStream fis = new FileInputStream(filename);
			InputStreamReader ir = new InputStreamReader(fis, "UTF-8");
			BufferedReader br = new BufferedReader(ir);

			String str = br.readLine();
			// Only the first line is read, as one JSON object; jsonmax is its game count and the
			// first game is shown.
			jsonkihu = JSON.decode(str, JSONKihu.class);
			jsonnow = 1;
			jsonmax = jsonkihu.kihucsa.length;

			fis.close();
			ir.close();

			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		LoadCSAString(null, jsonnow-1);
	}

	public void saveTaisen() {
		String temp, path, aas;
		aas = "";
		int year = 2010;
		int month = 3;
		int day = 1;
		// ファイルを開くダイアログ
		FileDialog dialog = new FileDialog(new JFrame(), "ファイルの保存",
				FileDialog.SAVE);
		// The default file name and the request's date parameters come from fixed year, month and
		// day values.
		temp = String.format("%04d%02d%02d.txt", year, month, day);
		dialog.setFile(temp);
		dialog.toFront();
		dialog.setVisible(true);
		path = dialog.getDirectory() + dialog.getFile();
		if (dialog.getDirectory() == null) {
			return;
		}

		System.out.println(path);
		try {
			temp = String.format("%s?runid=8&year=%d&month=%d&day=%d",serverpath2,year,month,day);
			System.out.println(temp);
			URL aURL = new URL(temp);
			HttpURLConnection contiki = (HttpURLConnection) aURL
					.openConnection();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					contiki.getInputStream()));
			String tmp2;
			// Reply lines are joined without line breaks before being written as UTF-8.
			while ((tmp2 = reader.readLine()) != null) {
				aas = aas.concat(tmp2);
			}
			FileOutputStream fos = new FileOutputStream(path);
			OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");

			BufferedWriter bw = new BufferedWriter(osw);
			bw.write(aas);
			bw.close();
			osw.close();
			fos.close();
			JOptionPane
					.showMessageDialog(null, "保存が完了しました", "完了", JOptionPane.INFORMATION_MESSAGE);

		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "保存が失敗しました", "エラー",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent ie) {
		// A single-click selection moves the board the same way a list action does.
		Direct(myList.getSelectedIndex());
	}

	public int getTacticsString(int flag, StringBuffer flagstring, boolean b) {
		int mask;
		int ret = 0;
		String tactics[] = { "居飛車", "振飛車", "大会用" };
		for (int i=0; i<3; i++ ) {
			// Bits 1, 2 and 4 select the three names; flag 5 appends "居飛車 大会用 ". The return value
			// is flag itself when any of these bits is set, otherwise 0.
			mask = (int) Math.pow(2, i);
			if ( (flag & mask) != 0 ) {
				flagstring.append(tactics[i] + " ");
				if ( b == true ) {
					flagstring.append("\n");
				}
				ret |= flag;
			}
		}
		return ret;
	}

	public void makeTumeDaltatra() {
		// Walks a fixed range of numbered KIF files and skips to move 50. From there it advances
		// one move at a time and runs the mate search with the side to move shown as 1. It saves
		// the board on a qualifying result and then moves on to the next file.
		int start = 17277;
		int end = 20000;
		int iret = 0;
		int sum[] = new int[20];
		Debug debug = new Debug(bann,this,applet);
		TumeSearch tume = new TumeSearch(bann,debug,search,100000);
		for ( int n=start; n<=end; n++ ) {
			String path = String.format("D:\\棋譜\\定跡用\\%05d.KIF", n);
			this.LoadKIF(path);
			System.out.print(path);
			// 50手以降
			while ( nowtesuu < 50) {
				if (Next() == false) {
					break;
				}
			}
			while ( Next() == true ) {
				boolean rev=false;
				boolean loopb = false;
				// When the second side is to move, the board is reversed and teban set to 1 before
				// the search, then both are restored.
				if ( teban == -1 ) {
					rev = true;
					bann.ReverseBann();
					teban = 1;
				}
				iret = tume.TumeSearchDebug(teban, 100, 0);
				// Results -999, 0, 1 and 2 are not saved, and each result value is saved at most
				// 101 times (sum[iret+1] from 0 to 100). For example, a result of -1 counts in
				// sum[0].
				if ( iret != -999 && iret != 0 && iret != 1 && iret != 2 && sum[iret+1]<=100 ) {
					sum[iret+1]++;
					SaveTumeBoard(iret);
					loopb = true;
				}
				if ( rev == true ) {
					bann.ReverseBann();
					teban = -1;
				}
				if ( loopb == true ) {
					break;
				}
			}
			System.out.println("=" + iret);
		}
		System.out.println("LV-1=" + sum[0] + " LV0=" + sum[1] + "lv1=" + sum[2]);
	}
	
	public boolean SaveTumeBoard(int level) {
		int max;
		String path = "";
		// The level picks the output folder; the same numbering is continued within each folder.
		switch ( level ) {
		case -1:
			path = "D:\\棋譜\\作成した詰将棋\\level-1";
			break;
		case 0:
			path = "D:\\棋譜\\作成した詰将棋\\level0";
			break;
		case 1:
			path = "D:\\棋譜\\作成した詰将棋\\level1";
			break;
		case 2:
			path = "D:\\棋譜\\作成した詰将棋\\level2";
			break;
		case 10:
			path = "D:\\棋譜\\作成した詰将棋\\tumazu";
			break;
		}
		
		// ディレクトリ内のファイルリストを取得
		File directory = new File(path);
		File files[] = directory.listFiles(new CSAFilenameFilter());
		if (files != null && files.length > 0) {
			Arrays.sort(files, new LastModifiedComparator());
			// 最終ファイル名に１足した値を出力用ファイルを名にする
			File f = files[files.length - 1];
			// The newest .csa file by modification time gives the next number: "00012.csa" leads
			// to 13. A name without that form, or an empty folder, starts at 1.
			Pattern p2 = Pattern.compile("(.*)\\.csa");
			Matcher m = p2.matcher(f.getName());
			if (m.find()) {
				max = Integer.valueOf(m.group(1));
				max++;
			} else {
				max = 1;
			}
		} else {
			max = 1;
		}

		// The new file gets a five-digit zero-padded number, so 13 becomes "00013.csa".
		path = String.format("%s\\%05d.csa",path,max);
		System.out.println("PATH" + path);
		try {
			FileOutputStream fos = new FileOutputStream(path);
			OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
			BufferedWriter bw = new BufferedWriter(osw);
			bw.write(getBoardString());
			bw.close();
			osw.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public void SearchGameTest() {
		StringBuffer str = new StringBuffer();
		long ms;
		// Rewinds, then searches every position once, logging per-move and total milliseconds in
		// text area 0.
		First();
		Date dd = new Date();
		do {
			ms = new Date().getTime();
			applet.search(teban, null);
			ms = new Date().getTime() - ms;
			str.append(String.format("%3d: %5dmsec\n",nowtesuu,ms));
		} while (Next() == true);
		str.append(String.format("%d msec", (new Date().getTime() - dd.getTime())));
		myTextArea[0].setText(str.toString());
	}

	// 問題を解かせる
	public void SearchProblem() {
		// Only mode 2 is active, so only that folder and answer table are used. Each answer table
		// starts with 0 so problem i can be read at answer[i].
		int mode = 2; // 2なら二段
		int answer[], answer_2dan[], answer_3dan[], answer_4dan[], answer_tukyu[];
		int ok, ng, i, te;
		ok = ng = 0;
		String path = "";
		answer = null;
		answer_2dan = new int[] { 0, 425, 789, 469, 416, 693, 564, 8384, 437,
				34701, 811, 695, 280, 5952, 141, 3233, 157, 41013, 350, 683,
				40991, 9922, 10806, 281, 330, 6539, 64, 7227, 417, 1805, 417,
				5933, 811, 43859, 703, 810, 289, 36878, 783, 662, 9782, 653,
				604, 583, 5912, 290, 300, 4504, 40775, 703, 418, 142, 4891,
				39733, 39989, 7223, 39565, 279, 1420, 2759, 270, 38433, 416,
				407, 401, 405, 398, 724, 2828, 43187, 9922, 42302, 673, 427,
				534, 704, 39604, 664, 673, 525, 5935, 792, 10698, 410, 34325,
				807, 8728, 35734, 681, 397, 7113, 684, 427, 779, 429, 406, 694,
				11232, 429, 4129, 7824 };
		answer_3dan = new int[] { 0, 4929, 24, 533, 691, 715, 42421, 5407,
				5041, 37281, 8116, 407, 38037, 10032, 409, 4059, 35882, 534,
				673, 470, 41023, 652, 38039, 35596, 181, 49, 11351, 49, 300,
				36778, 721, 7989, 682, 672, 556, 3482, 856, 728, 524, 2202,
				724, 791, 810, 663, 217, 397, 800, 9922, 398, 544, 67, 11947,
				407, 38079, 6697, 397, 428, 42006, 39, 543, 9900, 406, 467,
				714, 10816, 8900, 9934, 544, 416, 396, 703, 671, 11203, 673,
				6955, 728, 554, 597, 856, 270, 418, 8008, 553, 543, 4761, 1559,
				545, 6090, 6846, 350, 7084, 800, 3224, 853, 39594, 9695, 428,
				6316, 270, 416, 417 };
		answer_4dan = new int[] { 0, 269, 35597, 324, 674, 534, 671, 831,
				564, 677, 44893, 10974, 39722, 397, 5419, 536, 280, 9625,
				35468, 290, 820, 7879, 9805, 7606, 666, 87, 42067, 651, 733,
				6191, 535, 37153, 10809, 170, 472, 5280, 693, 34, 780, 40610,
				693, 544, 5665, 657, 586, 10716, 682, 8783, 42167, 796, 407,
				44979, 10943, 801, 36946, 36895, 546, 712, 2908, 10052, 43603,
				415, 6570, 35981, 466, 8512, 457, 6975, 6697, 10973, 695,
				36020, 7449, 11083, 437, 799, 396, 563, 537, 309, 839, 5665,
				699, 3979, 9160, 652, 5407, 536, 8505, 593, 39733, 37153, 780,
				3979, 684, 37181, 5667, 10071, 417, 291, 6847 };
		answer_tukyu = new int[] { 0, 44054, 7641, 40913, 311, 2700, 37023,
				73, 408, 38208, 12366, 7104, 38443, 7342, 289, 653, 4275, 216,
				41141, 713, 733, 681, 43, 7084, 8384, 664, 779, 38443, 407,
				221, 43356, 3608, 36758, 407, 661, 74, 38581, 703, 41485, 9170,
				8654, 674, 9922, 4772, 407, 8525, 4643, 171, 39604, 666, 679,
				42313, 4247, 735, 691, 36887, 39743, 9297, 428, 7223, 711 };

		for (i = 1; i <= 100; i++) {
			if (mode == 2) {
				path = String.format("D:\\棋譜\\終盤2段\\%d.bod", i);
				answer = answer_2dan;
			} else if (mode == 3) {
				path = String.format("D:\\棋譜\\終盤3段\\%d.bod", i);
				answer = answer_3dan;
			} else if (mode == 4) {
				path = String.format("D:\\棋譜\\終盤4段\\%d.bod", i);
				answer = answer_4dan;
			}
			// A failed board load skips the problem and counts it neither as OK nor as NG.
			if (LoadBoard(path) == true) {
				long beginTime;
				beginTime = System.currentTimeMillis();
				te = applet.search(1, null);
				// The search result is compared with the expected move code, and both are printed
				// in CSA form through WriteKihu mode 2.
				if (answer[i] == te) {
					System.out.printf("%d:OK  %s %dsec\n", i, WriteKihu(te, 2),
							(System.currentTimeMillis() - beginTime));
					ok++;
				} else {
					System.out.printf("%d:NG  %s(ans:%s) %dsec\n", i,
							WriteKihu(te, 2), WriteKihu(answer[i], 2),
							(System.currentTimeMillis() - beginTime));
					ng++;
				}
			}
		}

		System.out.printf("%d/%d %d %%\n", ok, ng + ok, 100 * ok / (ok + ng));

	}

	public void MakeSasiteTest() {
		// For numbered KIF files from move 30 on, it checks the legality of the search result. It
		// then generates and sorts candidate moves and finds the rank j of the move actually
		// played. ok[k] counts positions where that rank is below (k+1)*10.
		MakeSasite make = new MakeSasite(bann);
		MakeAll all = new MakeAll(bann);
		StringBuffer str = new StringBuffer();
		Sasite sasite = new Sasite();
		BestData route = new BestData();
		int j, hyou, k, m;
		j = 0;
		m = 2;
		int ok[] = new int[50];
		int sum = 0;
		route.Reset();
		for (m = 2; m <= 1000; m++) {
			String path = String.format("D:\\棋譜\\定跡用\\%05d.KIF", m);
			if (Load(path) == true) {
				First();
				search.Reset();
				do {
					sasite.num = 0;
					sasite.allnum = 0;
					sasite.index++;
					route.te[0] = kihu[nowtesuu];
					make.Set(route, teban, sasite, 1);
					// Candidates are built for every position, but the search and ranking run only
					// from move 30 on.
					if (nowtesuu >= 30) {
						long start_time = System.currentTimeMillis();
						int te = applet.search(teban, null);
						long c = System.currentTimeMillis() - start_time;
						if (bann.IsEnable(teban, te) == false || te == 0 ) {
							System.out.println("ERROR\n");
						} else {
							System.out.printf("OK:%d %d %dmsec\n", m, nowtesuu,
									c);
						}
						search.SpecialPrioritySort(sasite, teban, 0);
						for (j = 0; j < sasite.num; j++) {
							if (bann.IsEnable(teban, sasite.te[j]) == false ) {
								System.out.printf("Internal Error %d %d %d%d\n",m, nowtesuu,
										BannData.OXY(sasite.te[j]),
										BannData.NXY(sasite.te[j]));
							}
							// A match at rank j adds 1 to every bucket k with j < (k+1)*10; j = 13
							// counts in buckets 1 to 9. Without a match, j ends at sasite.num.
							if (sasite.te[j] == kihu[nowtesuu + 1]) {
								for (k = 0; k < 10; k++) {
									if (j < (k + 1) * 10) {
										ok[k]++;
									}
								}
								break;
							}
						}
						// Positions where the played move ranks past 30 are logged with their CSA
						// move and candidate count.
						if (j > 30) {
							System.out.printf("%5d %3d %s num=%d\n", m, nowtesuu,
									kihucsa[nowtesuu + 1], sasite.num);
						}
						sum++;
					}
				} while (Next() == true && maxtesuu > nowtesuu + 1);
			}
		}
		for (k = 0; k < 10; k++) {
			hyou = 100 * ok[k] / sum;
			str.append(String.format("%d:     %d/%d %dパーセント\n", k + 1,
					ok[k], sum, hyou));
		}
		myTextArea[0].setText(str.toString());
	}

	/***
	 * 盤の情報を文字列にして返す
	 */
	public String getBoardString() {
		// Square z is x + y*10, with x the rank and y the file. Line P1 lists rank 1 from file 9
		// down to file 1. Each square is three characters: "+FU", "-FU" or " * ".
		String komatable[] = { "", "FU", "KY", "KE", "GI", "KA", "HI", "TO", "NY", "NK","NG", "UM", "RY", "KI", "OU" };
		int data[] = { BannData.FU, BannData.KY, BannData.KE, BannData.GI, BannData.KI, BannData.KA, BannData.HI };
		String houkou[] = { "+", "-" };

		String temp = "";
		for (int x=1; x<=9; x++) {
			temp += "P" + x;
			for (int y=9; y>=1; y--) {
				int z = x + y * 10;
				int koma = bann.getbann(z);
				if ( koma < 0 ) {
					temp += "-" + komatable[Math.abs(koma)];
				} else if ( koma > 0 ) {
					temp += "+" + komatable[Math.abs(koma)];
				} else {
					temp += " * ";
				}
			}
			temp += "\r\n";
		}
		// Hands follow as "P+" for index 0 and "P-" for index 1, each held piece written as "00"
		// plus its code. The last line names the side to move.
		for (int i=0; i<=1; i++) {
			temp += "P" + houkou[i];
			for (int j=0; j<7; j++) {
				int zz = bann.getmotidata(i,data[j]);
				for (int k=0; k<zz; k++) {
					temp += "00" + komatable[data[j]];
				}
			}
			temp += "\r\n";
		}
		if ( teban == -1 ) {
			temp += "後手\r\n";
		} else {
			temp += "先手\r\n";
		}
		return temp;
	}
	
	/***
	 * 盤の情報をもつ文字列を解析して、局面読み込みを行う
	 * @param str
	 */
	public void loadBoard(String str) {
		// Reads text laid out like getBoardString output. Each rank starts after "P1" and two
		// label characters, then 27 fixed-width characters follow. Hands are read from the "00"
		// pairs after "P+" and "P-". Like LoadBoard, it replaces bann's arrays and keeps the
		// record unchanged.
		String komatable[] = { "", "FU", "KY", "KE", "GI", "KA", "HI", "TO", "NY", "NK","NG", "UM", "RY", "KI", "OU" };
		int start;
		start = 0;
		int init_bann[] = new int[128];
		int init_motidata[][] = new int[2][16];
		int flag;
		String temp;

		start = str.indexOf("P1", start);
		for (int x=1; x<=9; x++) {
			start += 2;
			for (int y=9; y>=1; y--) {
				String stemp;
				String koma;
				int z = x + y * 10;
				// The first character of a square is the side; a space marks an empty square,
				// which stays 0.
				stemp = str.substring(start,start+1);
				start++;
				koma = str.substring(start,start+2);
				start += 2;
				if ( !stemp.equals(" ") ) {
					if ( stemp.equals("-") ) {
						flag = -1;
					} else {
						flag = 1;
					}
					int komanum = 0;
					for (int i=0; i<15; i++) {
						if ( koma.equals(komatable[i]) ) {
							komanum = i * flag;
							break;
						}
					}
					init_bann[z] = komanum;
				}
			}
			// 改行まで飛ばす
			start = str.indexOf("\n", start);
			start++;
		}
		start = str.indexOf("P+", start);
		start += 2;
		// Reads pairs until the next two characters are not "00". This stops at the line break
		// after the last held piece.
		while (str.substring(start,start+2).equals("00")) {
			start += 2;
			temp = str.substring(start,start+2);
			start += 2;
			for (int i=0; i<15; i++) {
				if ( temp.equals(komatable[i]) ) {
					init_motidata[0][i]++;
					break;
				}
			}
		}
		start = str.indexOf("P-", start);
		start += 2;
		while (str.substring(start,start+2).equals("00")) {
			start += 2;
			temp = str.substring(start,start+2);
			start += 2;
			for (int i=0; i<15; i++) {
				if ( temp.equals(komatable[i]) ) {
					init_motidata[1][i]++;
					break;
				}
			}
		}
		bann.bann = init_bann;
		bann.motidata = init_motidata;
		bann.RestructKiki();
	}
	
	/***
	 * CSA形式で 棋譜を保存する
	 */
	public boolean Save() {
		// Writes getCSAString as UTF-8 to the chosen file; a cancelled dialog returns false
		// without writing.
		String output;
		FileDialog dialog = new FileDialog(new JFrame(), "ファイルの保存",
				FileDialog.SAVE);
		dialog.toFront();
		dialog.setVisible(true);
		String filename = dialog.getDirectory() + dialog.getFile();

		if (dialog.getDirectory() == null) {
			return false;
		}
		try {
			FileOutputStream fos = new FileOutputStream(filename);
			OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
			
			BufferedWriter bw = new BufferedWriter(osw);
			output = this.getCSAString();
			bw.write(output);
			bw.close();
			osw.close();
			fos.close();
			JOptionPane
					.showMessageDialog(null, "保存が完了しました", "完了", JOptionPane.INFORMATION_MESSAGE);

		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "保存が失敗しました", "エラー",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
	public String getCSAString() {
	    StringBuffer output = new StringBuffer();
		// The sign alternates from the first side: with init_teban 1 and isrev 1 the lines are
		// "+7776FU", then "-3334FU", and so on through move maxtesuu.
		int lteban = init_teban * isrev;
		for(int i=1; i<=maxtesuu; i++) {
		    if ( lteban == 1 ) {
		    	output.append("+" + kihucsa[i] + "\r\n");
			} else {
				output.append("-" + kihucsa[i] + "\r\n");
			}
			lteban *= -1;
		}
		return output.toString();
	}

	/***
	 * 評価関数の値を出す
	 */
	public void EvalFunctionValue() {
		EvalS evals = new EvalS(bann);
		// Shows the value of Eval for the side to move, together with both katasa entries that
		// Eval fills.
		int ret = evals.Eval(teban);
		String temp = String.format("終盤評価値%d \n 先手固さ:%d\n 後手固さ:%d", ret, evals.katasa[0], evals.katasa[1] );
		myTextArea[0].setText(temp);
	}

}
