/*
 * Builds a Swing tree of search events and installs it in KihuList.myTree. Nothing is recorded
 * unless the static output flag is on. EditNaibu attaches each event under node[depth], and a
 * played move becomes node[depth+1], so deeper calls hang beneath the most recent move at each
 * depth. Init starts a new root before a search, and Update puts the result line first and shows
 * the tree.
 */
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * 探索の記録をKihuList.myTreeに表示する
 * 記録はsetOutput(true)の間だけ行う
 */
public class Debug
{
	public static boolean debugon2=false;	//最終反復の探索を記録するか
	public static int kyokumen;		//探索した局面数
	public static int kyokumen2;		//詰探索の局面数
	private static boolean output=false;

	private BannData bann;
	private KihuList kihu;
	private daltatra applet;
	private boolean rev;
	private DefaultMutableTreeNode root;
	private DefaultMutableTreeNode[] node;	//深さごとの現在の節

	public Debug(BannData bann,KihuList kihu,daltatra applet){
		this.bann=bann;
		this.kihu=kihu;
		this.applet=applet;
		// 64 slots, so a recorded depth+1 must stay below 64.
		node=new DefaultMutableTreeNode[64];
		Init(false);
	}

	public static void setOutput(boolean flag){
		output=flag;
	}

	//記録を消す
	public void Init(boolean rev){
		this.rev=rev;
		root=new DefaultMutableTreeNode("探索");
		java.util.Arrays.fill(node,null);
		node[0]=root;
	}

	private String Te(int te){
		// After Init(true), moves are reversed with ReverseSasite before they are shown.
		if (rev){te=bann.ReverseSasite(te);}
		// Moves of 0x8000 or more carry the promotion mark, which is shown with 成.
		return BannData.OXY(te)+""+BannData.NXY(te)+(te>=0x8000 ? "成":"");
	}

	/**探索の記録
	 * @param code 0:手を指す 5:手の評価値 その他:メモ
	 */
	public void EditNaibu(int code,int a,int b,int c,int depth){
		if (!output){return;}
		DefaultMutableTreeNode parent=node[depth];
		if (parent==null){parent=root;}
		switch (code){
			case 0:
				node[depth+1]=new DefaultMutableTreeNode(Te(a));
				parent.add(node[depth+1]);
				break;
			case 5:
				// Relabels the node that code 0 created at this depth with the move and its value.
				if (node[depth+1]!=null){node[depth+1].setUserObject(Te(a)+" "+b);}
				break;
			default:
				parent.add(new DefaultMutableTreeNode(String.format("(%d) %d %d %d",code,a,b,c)));
				break;
		}
	}

	//記録を表示する
	public void Update(int result){
		// Only the low 16 bits of result are shown as the move.
		root.insert(new DefaultMutableTreeNode("結果 "+Te(result&0xffff)+" 局面数 "+kyokumen),0);
		kihu.myTree.setModel(new DefaultTreeModel(root));
		applet.repaint();
	}
}
